// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.uinfo.UserService: the users known are
// the accounts the app's backend has made (with their names and avatars) and the accounts that have
// logged in to the in-process service.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    private static final Map<String, NimUserInfo> users = new HashMap<>();

    /**
     * Stand-in internal: the app's backend makes an IM account or changes its name and avatar, as it
     * does on the IM server when it makes an account and when a profile changes.
     */
    public static synchronized void register(String account, String name, String avatar) {
        users.put(account, new NimUserInfo(account, name, avatar));
    }

    /** Null for an account that the backend never made and that never logged in. */
    public NimUserInfo getUserInfo(String account) {
        synchronized (UserService.class) {
            if (users.containsKey(account)) {
                return users.get(account);
            }
        }
        return AuthService.isKnown(account) ? new NimUserInfo(account, null, null) : null;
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
