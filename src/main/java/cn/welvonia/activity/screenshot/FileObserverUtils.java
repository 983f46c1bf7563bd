package cn.welvonia.activity.screenshot;

import android.os.Environment;
import android.os.FileObserver;

import java.io.File;

/**
 * Watches the screenshots folder and hands each new screenshot's path to the callback set last.
 */
public class FileObserverUtils {

    private static final String SCREENSHOTS_DIR = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "Screenshots").getAbsolutePath();

    private static ISnapShotCallBack snapShotCallBack;
    private static FileObserver fileObserver;

    public static void setSnapShotCallBack(ISnapShotCallBack callBack) {
        snapShotCallBack = callBack;
    }

    public static void startWatching() {
        stopWatching();
        // A file counts once it is fully written (CLOSE_WRITE), so the callback gets a whole image.
        fileObserver = new FileObserver(SCREENSHOTS_DIR, FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (path != null && snapShotCallBack != null) {
                    snapShotCallBack.onSnapShotTaken(SCREENSHOTS_DIR + File.separator + path);
                }
            }
        };
        fileObserver.startWatching();
    }

    public static void stopWatching() {
        if (fileObserver != null) {
            fileObserver.stopWatching();
            fileObserver = null;
        }
    }
}
