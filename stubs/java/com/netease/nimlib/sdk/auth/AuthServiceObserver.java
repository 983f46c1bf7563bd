// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.auth.AuthServiceObserver: observers hear
// each login status change.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.concurrent.CopyOnWriteArrayList;

public class AuthServiceObserver {
    final CopyOnWriteArrayList<Observer<StatusCode>> onlineStatus = new CopyOnWriteArrayList<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        InvocationFuture.observe(onlineStatus, observer, register);
    }
}
