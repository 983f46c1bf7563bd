/*
 * A dialog button listener that opens the system app-details settings page for its activity's own
 * package.
 */
package cn.welvonia.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

final class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
    Activity activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent();
        // The same action string as Settings.ACTION_APPLICATION_DETAILS_SETTINGS.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Log.d(PermissionUtils.tag, "getPackageName(): " + activity.getPackageName());
        // A "package:<name>" URI selects which app's details page opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(),
                null));

        activity.startActivity(intent);
    }

}
