/*
 * Shows a voice-recording dialog with a fake volume meter. show builds and opens a new dialog and
 * starts a 500 ms loop in which refreshTask posts a message and the handler picks a random level
 * from 1 to 6 and shows drawable v<level>. updateRecording and updateCancel switch the icon and
 * text between the recording and cancel states, and dismiss closes the dialog and stops the loop.
 * The Handler binds to the looper of the thread that builds this object, so construct it on a
 * thread with a looper, normally the main thread.
 */
package cn.welvonia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;

import java.util.Random;

public class DialogManager {
    private Context context;

    private Dialog dialog;
    private ImageView dialogIcon;
    private ImageView dialogVoice;
    private TextView dialogText;
    Random random = new Random();


    /**
     * The task reposts itself before sending the message, so it repeats every 500 ms until
     * removeCallbacksAndMessages in dismiss clears it.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(refreshTask, 500);
            handler.sendEmptyMessage(10);
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                // nextInt(6) gives 0 to 5, so levels run from 1 to 6.
                setVolumeLevel(random.nextInt(6) + 1);
            }
        }
    };

    public DialogManager(Context context) {
        this.context = context;
    }

    public void show() {
        // Each call builds a fresh dialog and starts another refresh chain, so pair every show
        // with a dismiss.
        dialog = new Dialog(context, R.style.Theme_audioDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_manager, null);
        dialog.setContentView(view);

        dialogIcon = (ImageView) dialog.findViewById(R.id.dialog_icon);
        dialogVoice = (ImageView) dialog.findViewById(R.id.dialog_voice);
        dialogText = (TextView) dialog.findViewById(R.id.recorder_dialogtext);

        dialog.show();
        handler.postDelayed(refreshTask, 500);

    }

    public void updateRecording() {
        // Both updates do nothing unless the dialog is showing, so calls made before show or after
        // dismiss are ignored.
        if (dialog != null && dialog.isShowing()) {
            dialogIcon.setVisibility(View.VISIBLE);
            dialogVoice.setVisibility(View.VISIBLE);
            dialogText.setVisibility(View.VISIBLE);

            dialogIcon.setImageResource(R.drawable.recorder);
            dialogText.setText(context.getString(R.string.voice_move_off));
        }
    }

    public void updateCancel() {
        if (dialog != null && dialog.isShowing()) {
            dialogIcon.setVisibility(View.VISIBLE);
            dialogVoice.setVisibility(View.GONE);
            dialogText.setVisibility(View.VISIBLE);

            dialogIcon.setImageResource(R.drawable.img_private_recorder_cancel);
            dialogText.setText(context.getString(R.string.voice_over_off));
        }
    }

    //释放时源隐藏对话框
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // Callbacks are cleared even when the dialog was not showing, which stops the loop in
        // every case.
        handler.removeCallbacksAndMessages(null);
    }

    //按等级显示名为 v<level> 的图片资源
    public void setVolumeLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            // The drawable is looked up by the name v<level>; getIdentifier returns 0 when no such
            // drawable exists, so v1 to v6 must exist for the levels the loop produces.
            int res = context.getResources().getIdentifier("v" + level, "drawable", context.getPackageName());
            dialogVoice.setImageResource(res);
        }
    }

}
