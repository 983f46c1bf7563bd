/*
 * Helpers that check and request Android runtime permissions. requestPermission uses its request
 * code as an index into the permissions array and into the R.array.permissions strings shown in
 * its rationale dialog. The other helpers check named permissions and, on Android M and above,
 * request them with fixed request codes. checkOverlayPermission prompts the user toward the
 * overlay settings screen, picking the intent with isMiui, which reads the system build.prop.
 */
package cn.welvonia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import cn.welvonia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PermissionUtils {
    /**
     * Also used as the log tag by the permission click listeners in this package.
     */
    static final String tag = PermissionUtils.class.getSimpleName();


    /**
     * The order matters: an index here is also the request code and the index into
     * R.array.permissions. For example, request code 4 selects CAMERA.
     */
    private static final String[] permissions = {
            "android.permission.RECORD_AUDIO",
            "android.permission.GET_ACCOUNTS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public interface PermissionGrant {
        void onGranted(int requestCode);
    }

    /**
     * Returns true only below Android M. On M and above it returns false even when the permission
     * is held, and a grant is reported only through permissionGrant.onGranted. Below M the
     * callback is not called.
     */
    public static boolean requestPermission(Activity activity, final int requestCode, PermissionGrant permissionGrant) {
        boolean grantedAtInstall = false;

        if (null == activity) {
            return grantedAtInstall;
        }

        Log.i(tag, "requestPermission requestCode:" + requestCode);

        // Valid codes are 0 to 8, one for each array entry.
        if (requestCode < 0 || requestCode >= permissions.length) {
            Log.w(tag,
                    "requestPermission illegal requestCode:" + requestCode);
            return grantedAtInstall;
        }

        final String permission = permissions[requestCode];
        // Before API 23 permissions are granted at install, so nothing is checked or requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grantedAtInstall = true;// 小于版本23，直接执行
        } else {
            int checkSelfPermission;
            try {
                checkSelfPermission = ActivityCompat.checkSelfPermission(
                        activity, permission);
            } catch (RuntimeException e) {
                Toast.makeText(activity, "please open this permission",
                        Toast.LENGTH_SHORT).show();
                Log.e(tag, "RuntimeException:" + e.getMessage());
                return grantedAtInstall;
            }
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                Log.i(tag,
                        "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                // 没有权限。

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    Log.i(tag,
                            "requestPermission shouldShowRequestPermissionRationale");

                    showRationale(activity, requestCode, permission);

                } else {
                    Log.d(tag, "requestCameraPermission else");
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission}, requestCode);
                }

            } else {
                Log.d(tag,
                        "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
                Toast.makeText(activity, "opened:" + permissions[requestCode], Toast.LENGTH_SHORT).show();
                // 有所需权限
                if (null != permissionGrant) {
                    permissionGrant.onGranted(requestCode);
                }
            }
        }

        return grantedAtInstall;
    }


    /**
     * R.array.permissions needs an entry at every index requestPermission accepts, or the lookup
     * throws.
     */
    private static void showRationale(final Activity activity, final int requestCode, final String permission) {
        showMessageOKCancel(activity, "Rationale: " + activity.getResources().getStringArray(R.array.permissions)[requestCode],
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permission},
                                requestCode);
                        Log.d(tag, "showMessageOKCancel requestPermissions:" + permission);
                    }
                });
    }

    private static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * 请求Camera权限
     */
    public static boolean requestCameraAndStorage(Activity activity) {
        // Returns true only if both camera and write storage are already held. Otherwise, on M and
        // above, it requests both with code 1111 and returns false.
        boolean result = true;

        if (ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
            }
            result = false;
        }
        return result;
    }

    /**
     * 请求读取存储权限
     *
     * @return
     */
    public static boolean requestReadStorage(Activity activity) {
        // Returns true only if the permission is already held; otherwise, on M and above, it
        // requests it with code 1114.
        boolean result = false;

        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1114);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 检查是否有绘制权限
     *
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean checkOverlayPermission(final Context context) {
        // Below M this returns true. Otherwise it shows the dialog and returns false at once, and
        // the outcome depends on what the user does in settings.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings.canDrawOverlays(context)) {
            DialogUtils.showMsgDialog(context, "开启显示悬浮窗权限", new DialogUtils.ClickListener() {
                @Override
                public void onConfirm() {
                    try {
                        // On MIUI the intent carries a package: URI naming this app; elsewhere it
                        // is sent without data.
                        if (isMiui()) {
                            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                            context.startActivity(intent);
                        }

                    } catch (Exception e) {
                        Log.e(tag, "open overlay settings failed", e);
                        Toast.makeText(context, "please open this permission",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {
                    ((Activity) context).finish();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 判断是否为小米系统
     *
     * @return
     */
    public static boolean isMiui() {
        // Returns true if build.prop in the system root directory defines any of the three MIUI
        // keys; a read failure counts as not MIUI.
        FileInputStream in = null;
        try {
            Properties props = new Properties();
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            props.load(in);
            return props.getProperty("ro.miui.ui.version.code", null) != null
                    || props.getProperty("ro.miui.ui.version.name", null) != null
                    || props.getProperty("ro.miui.internal.storage", null) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    /**
     * 请求获取手机卡权限
     *
     * @return
     */
    public static boolean requestReadPhoneState(Context context) {
        // Uses request code 15.
        return checkAndRequest(context, android.Manifest.permission.READ_PHONE_STATE, 15);
    }

    /**
     * 请求权限
     *
     * @param context
     * @param permission
     * @param requestCode
     * @return
     */
    public static boolean checkAndRequest(Context context, String permission, int requestCode) {
        boolean result = false;
        // The context is cast to Activity for the request, so on M and above a non-Activity
        // context throws here. The method returns true only when the permission is already held.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Whether every entry of permissions is held. It only checks: a Context can't ask, and the
     * screens ask for what they need themselves (YYSBaseActivity asks for the media permissions).
     */
    public static boolean checkPermissions(Context context) {
        // Returns false at the first permission not held.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
