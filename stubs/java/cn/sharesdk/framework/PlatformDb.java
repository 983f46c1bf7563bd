package cn.sharesdk.framework;

import java.util.UUID;

/**
 * Stand-in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb): the
 * signed-in user's id, token, name and icon. The first sign-in keeps this device's account on the
 * platform (a user id and a nickname); each sign-in gives a new token. No icon is known.
 */
public class PlatformDb {

    private String userId;
    private String token;
    private String userName;

    /** Stand-in internal: a sign-in on the named platform. */
    synchronized void signIn(String platformName) {
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            userName = platformName + "用户" + userId.substring(0, 6);
        }
        token = UUID.randomUUID().toString().replace("-", "");
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return null;
    }
}
