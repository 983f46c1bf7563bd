package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent), which reports to
 * servers that can't be reached here: page and event reports are dropped.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
