package cn.welvonia.widget;

import android.widget.Toast;

import cn.welvonia.Sheng;

/** Shows a toast from anywhere, on the application context. */
public class ToastWiget {

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /** duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void show(String text, int duration) {
        Toast.makeText(Sheng.getInstance(), text, duration).show();
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToastWithDuration(String text, int duration) {
        show(text, duration);
    }
}
