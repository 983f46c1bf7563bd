package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), the share and third-party
 * sign-in service, which can't be had here: it hands out the platform of a name, each with the one
 * db that keeps this device's account on it.
 */
public class ShareSDK {

    private static final Map<String, PlatformDb> dbs = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        PlatformDb db = dbs.get(name);
        if (db == null) {
            db = new PlatformDb();
            dbs.put(name, db);
        }
        return new Platform(name, db);
    }
}
