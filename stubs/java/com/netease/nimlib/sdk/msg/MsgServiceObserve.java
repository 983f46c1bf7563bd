// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.MsgServiceObserve (called members
// only). MsgService tells these observers of what it sends.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgServiceObserve {
    final CopyOnWriteArrayList<Observer<List<IMMessage>>> receive = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<Observer<IMMessage>> status = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<Observer<List<RecentContact>>> recent = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<Observer<CustomNotification>> custom = new CopyOnWriteArrayList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        InvocationFuture.observe(receive, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        InvocationFuture.observe(status, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        InvocationFuture.observe(recent, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        InvocationFuture.observe(custom, observer, register);
    }
}
