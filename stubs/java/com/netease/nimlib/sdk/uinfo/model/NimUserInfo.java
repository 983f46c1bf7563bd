// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.uinfo.model.NimUserInfo (called getters
// only). Names, avatars and extensions are set on the IM server by the app's backend; none reach the
// in-process service, so only the account is known.
package com.netease.nimlib.sdk.uinfo.model;

public class NimUserInfo {
    private final String account;

    /** Stand-in internal: made by UserService. */
    public NimUserInfo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return null;
    }

    public String getAvatar() {
        return null;
    }

    public String getExtension() {
        return null;
    }
}
