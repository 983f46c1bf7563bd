/*
 * Thin wrapper over android.util.Log. One-argument calls fill in TAG, and two-argument calls take
 * the caller's tag. The print methods log at info level.
 */
package cn.welvonia.utils;

/**
 * 应用日志, 统一使用 TAG
 */
public class Log {
    public static final String TAG = "welvonia";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null, because android.util.Log throws
        // on a null message. The other methods do the same.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void debugTagged(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void printTagged(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
