/*
 * A dialog button listener that requests every permission in its list for its activity with
 * request code 100; the result arrives in that activity's onRequestPermissionsResult.
 */
package cn.welvonia.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    Activity activity;
    List permissions;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        ActivityCompat.requestPermissions(activity,
                (String[]) permissions.toArray(new String[permissions.size()]),
                100);
        Log.d(PermissionUtils.tag, "showMessageOKCancel requestPermissions");
    }
}
