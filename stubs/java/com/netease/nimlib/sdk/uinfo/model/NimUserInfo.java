// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.uinfo.model.NimUserInfo (called getters
// only). The name and avatar are those the app's backend registered (see UserService); no extension
// reaches the in-process service.
package com.netease.nimlib.sdk.uinfo.model;

public class NimUserInfo {
    private final String account;
    private final String name;
    private final String avatar;

    /** Stand-in internal: made by UserService. */
    public NimUserInfo(String account, String name, String avatar) {
        this.account = account;
        this.name = name;
        this.avatar = avatar;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExtension() {
        return null;
    }
}
