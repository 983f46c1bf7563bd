package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), the share and third-party
 * sign-in service, which can't be had here: it hands out the platform of a name.
 */
public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
