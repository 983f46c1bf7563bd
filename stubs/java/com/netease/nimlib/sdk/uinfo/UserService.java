// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.uinfo.UserService: the users known are
// the accounts that have logged in to the in-process service.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {
    /** Null for an account that never logged in. */
    public NimUserInfo getUserInfo(String account) {
        return AuthService.isKnown(account) ? new NimUserInfo(account) : null;
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo info = getUserInfo(account);
            if (info != null) {
                result.add(info);
            }
        }
        return new InvocationFuture<>(200, result);
    }
}
