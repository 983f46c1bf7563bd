/*
 * Click handler that dismisses its stored dialog and then reports onConfirm to its stored
 * listener; both fields must be set first.
 */
package cn.welvonia.utils;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmClickListener implements android.view.View.OnClickListener {

    DialogUtils.ClickListener listener;
    AlertDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        listener.onConfirm();
    }
}
