/*
 * Timer task that drives the countdown in the auto-closing dialog. Each run hops to the UI thread,
 * writes the seconds left into the text view and advances the counter shared through DialogUtils.
 * When time runs out it stops the timer, closes the dialog and reports a cancel, the same cleanup
 * the timer button listeners do.
 */
package cn.welvonia.utils;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import cn.welvonia.R;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {

    DialogUtils.ClickListener listener;
    Activity activity;
    TextView textView;

    @Override
    public void run() {
        // Timer callbacks run on a background thread, so the view update is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(Html.fromHtml(
                        String.format(activity.getResources()
                                        .getString(R.string.time_remaining),
                                "<font color='#ff6633'>"
                                        + (5 - DialogUtils.secondsElapsed) + "s</font>")));

                DialogUtils.secondsElapsed++;
                // The display runs from 5s down to 0s over six runs. After the run that shows 0s
                // the counter reaches 6 and the dialog closes; if the activity is finishing,
                // nothing is closed and the counter stays at 6.
                if (DialogUtils.secondsElapsed == 6) {
                    if (!activity.isFinishing()) {
                        DialogUtils.secondsElapsed = 0;
                        if (DialogUtils.countdownTimer != null) {
                            DialogUtils.countdownTimer.cancel();
                        }
                        if (DialogUtils.currentDialog != null) {
                            DialogUtils.currentDialog.dismiss();
                        }
                        listener.onCancel();
                    }
                }
            }
        });
    }
}
