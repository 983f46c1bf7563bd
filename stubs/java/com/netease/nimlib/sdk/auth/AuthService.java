// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.auth.AuthService. There is no IM server
// to check tokens: any non-empty account logs in. The accounts that have logged in are the users the
// in-process service knows.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import java.util.HashSet;
import java.util.Set;

public class AuthService {
    private static volatile String account;
    private static final Set<String> known = new HashSet<>();

    /** Stand-in internal: the logged-in account, or null. */
    public static String account() {
        return account;
    }

    /** Stand-in internal: whether this account has ever logged in. */
    public static synchronized boolean isKnown(String account) {
        return known.contains(account);
    }

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || info.getAccount() == null || info.getAccount().isEmpty()) {
            // 302: account or token refused
            return new AbortableFuture<>(302, null);
        }
        synchronized (AuthService.class) {
            known.add(info.getAccount());
            account = info.getAccount();
        }
        tell(StatusCode.LOGINED);
        return new AbortableFuture<>(200, info);
    }

    public void logout() {
        account = null;
        tell(StatusCode.UNLOGIN);
    }

    private static void tell(StatusCode code) {
        InvocationFuture.dispatch(NIMClient.getService(AuthServiceObserver.class).onlineStatus, code);
    }
}
