/*
 * Finds the name of the running process by matching its pid against the running app processes
 * listed by ActivityManager.
 */
package cn.welvonia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

public class SystemUtil {
    public static final String getCurrentProcessName(Context context) {
        String processName = null;

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

        // Polls every 100 ms until the current pid appears with a non-empty name; the call blocks
        // until then, and an interrupt is only logged before polling resumes.
        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }

            // return once the process name is found
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }

            // wait and retry
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
