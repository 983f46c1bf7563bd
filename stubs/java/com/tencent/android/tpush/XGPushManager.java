package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the XG push service's entry point (com.tencent.android.tpush.XGPushManager), a push
 * service that can't be had here: registering, unregistering and the activity reports do nothing,
 * and no push ever arrives.
 */
public class XGPushManager {

    public static void registerPush(Context context, String account) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }
}
