package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb): the
 * signed-in user's id, token, name and icon. Nothing signs in here, so every value is null.
 */
public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }
}
