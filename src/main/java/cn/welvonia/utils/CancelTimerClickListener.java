/*
 * Handles the cancel button of the auto-closing countdown dialog. It resets the shared counter,
 * stops the shared timer, dismisses the shared dialog and then calls onCancel.
 */
package cn.welvonia.utils;

import android.view.View;

final class CancelTimerClickListener implements View.OnClickListener {
    DialogUtils.ClickListener listener;

    @Override
    public void onClick(View v) {
        DialogUtils.secondsElapsed = 0;
        if (DialogUtils.countdownTimer != null) {
            DialogUtils.countdownTimer.cancel();
        }
        DialogUtils.currentDialog.dismiss();
        listener.onCancel();
    }
}
