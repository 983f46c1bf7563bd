/*
 * Static helpers that build and show dialogs over custom layouts. Most of them first check that
 * the context is a live activity, then show an AlertDialog and replace its window content with a
 * layout. They then center the window, fill the text views and wire buttons so each button
 * dismisses the dialog and calls one of three listener interfaces. The context is cast to
 * Activity, so passing a context that is not an Activity throws ClassCastException. Three static
 * fields hold the state of the auto-closing countdown dialog, which the timer click listeners and
 * CountdownTask in this package share.
 */
package cn.welvonia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.viewdomain.DialogMaker;
import cn.welvonia.domain.MessageEvent;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {

    /**
     * Single-callback listener used by the one-button dialogs; it is called after the dialog has
     * been dismissed.
     */
    public interface OnClickListener {
        public void onConfirm();
    }

    /**
     * Two-button callback. For the countdown dialog, a timeout also arrives as onCancel.
     */
    public interface ClickListener {
        public void onConfirm();

        public void onCancel();
    }

    /**
     * Callback for the password dialog; onConfirm receives the EditText contents as a string.
     */
    public interface EtClickListener {
        public void onCancel();

        public void onConfirm(String text);
    }

    /**
     * Delegates the progress display to DialogMaker, and does nothing when the context is null or
     * its activity is finishing.
     */
    public static void showProgress(Context activity, String msg) {
        if (activity != null && !((Activity) activity).isFinishing()) {
            DialogMaker.show(activity, msg, true);
        }
    }

    public static void dismissProgress() {
        DialogMaker.dismiss();
    }

    /**
     * Asks whether to quit the app. Confirm posts a MessageEvent with code 9006 on the default
     * EventBus, dismisses the dialog and then ends the process with System.exit(0).
     */
    public static void showExitDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is shown before its content is replaced, because AlertDialog installs its own
        // layout when it is first shown and would overwrite an earlier setContentView.
        final android.app.AlertDialog inputDialog = new android.app.AlertDialog.Builder(
                activity, R.style.dialog_half_tran).show();
        inputDialog.setCanceledOnTouchOutside(false);
        Window window = inputDialog.getWindow();
        // Clearing these flags lets the window take focus and input, so the soft input mode set
        // next can take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.exit_app);
        LayoutParams p = inputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);

        TextView tipcontent = (TextView) window.findViewById(R.id.tipContent);
        tipcontent.setText("确定退出声声聊天交友吗？");

        TextView okBtn = (TextView) window.findViewById(R.id.okBtn);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancelBtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The event is posted before the process exits, so subscribers hear of the exit
                // first.
                MessageEvent event = new MessageEvent(9006);
                EventBus.getDefault().post(event);

                inputDialog.dismiss();
                System.exit(0);

                Sheng.getInstance().finishActivity();

            }
        });

    }

    /**
     * Non-cancelable dialog with one button. The button dismisses the dialog and then calls the
     * listener, which may be null.
     */
    public static void showOneButtonDialog(
            final Context activity,
            String msg,
            final OnClickListener listener) {
        if (activity == null || ((Activity) activity).isFinishing()) {
            return;
        }
        final AlertDialog inputDialog = new AlertDialog.Builder(activity).show();
        Window window = inputDialog.getWindow();
        window.setContentView(R.layout.alter_one_dialog);
        // A transparent window background lets the custom layout draw its own shape instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inputDialog.setCancelable(false);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(msg);
        Button dialog_button = (Button) window.findViewById(R.id.dialog_button);
        dialog_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Same as showOneButtonDialog, but the button label is also set from text.
     */
    public static void showOneButtonWithTextDialog(
            final Context activity,
            String msg,
            String text,
            final OnClickListener listener) {
        if (activity == null || ((Activity) activity).isFinishing()) {
            return;
        }
        final AlertDialog inputDialog = new AlertDialog.Builder(activity).show();
        Window window = inputDialog.getWindow();
        window.setContentView(R.layout.alter_one_dialog);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inputDialog.setCancelable(false);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(msg);
        Button dialog_button = (Button) window.findViewById(R.id.dialog_button);
        dialog_button.setText(text);
        dialog_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Centered one-button dialog with a fixed button label. Unlike the two methods above, it never
     * calls setCancelable(false), so it can close without ever calling the listener.
     */
    public static void showKnownDialog(
            final Context activity,
            String msg,
            final OnClickListener listener) {
        if (activity == null || ((Activity) activity).isFinishing()) {
            return;
        }
        final AlertDialog inputDialog = new AlertDialog.Builder(activity).show();
        Window window = inputDialog.getWindow();
        window.setContentView(R.layout.alter_one_dialog);
        LayoutParams p = inputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(msg);
        Button dialog_button = (Button) window.findViewById(R.id.dialog_button);
        dialog_button.setText("我知道了");
        dialog_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * One-button dialog with a content line and a message line. The listener is called without a
     * null check, so it must be non-null.
     */
    public static void showOneButton2Dialog(
            final Context activity, String content, String msg,
            final OnClickListener listener) {
        if (activity == null || ((Activity) activity).isFinishing()) {
            return;
        }
        final AlertDialog inputDialog = new AlertDialog.Builder(activity).show();
        Window window = inputDialog.getWindow();
        window.setContentView(R.layout.alter_one2_dialog);
        LayoutParams p = inputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView contenttv = (TextView) window.findViewById(R.id.content);
        contenttv.setText(content);
        TextView tv_msg = (TextView) window.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        Button dialog_button = (Button) window.findViewById(R.id.dialog_button);
        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                listener.onConfirm();
            }
        });
    }

    /**
     * Password-entry dialog. It returns the dialog so the caller can close it, because OK does not
     * dismiss it.
     */
    public static AlertDialog showPasswordDialog(
            final Context activity,
            String tip,
            final int inputType,
            final EtClickListener listener) {
        // The dialog is created before the activity check, so a dialog object is returned even
        // when nothing is shown.
        final AlertDialog inputDialog = new AlertDialog.Builder(activity).create();
        if (activity == null || ((Activity) activity).isFinishing()) {
            return inputDialog;
        }
        inputDialog.show();
        Window window = inputDialog.getWindow();
        inputDialog.setCancelable(false);
        window.setContentView(R.layout.alite_pwd_dialog);
        LayoutParams p = inputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView content = (TextView) window.findViewById(R.id.tipTxt);
        content.setText(tip);
        final EditText et = (EditText) window.findViewById(R.id.et_roomPwd);
        // An inputType of 1 switches the field to plain visible text; any other value keeps the
        // layout's own input type.
        if (inputType == 1) {
            et.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        Button cancle = (Button) window.findViewById(R.id.btnCancle);
        Button ok = (Button) window.findViewById(R.id.btnOk);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel notifies the listener before dismissing, the reverse of the other
                // dialogs.
                listener.onCancel();
                inputDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK only hands over the typed text; the dialog stays open until the caller
                // dismisses the returned instance, for example after checking the password.
                listener.onConfirm(et.getText().toString());
            }
        });
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // ALWAYS_VISIBLE keeps the keyboard up for the password field while the dialog is shown.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return  inputDialog;
    }

    /**
     * Confirm/cancel dialog. Each button dismisses the dialog first and then calls the listener,
     * which must be non-null.
     */
    public static void showMsgDialog(final Context activity, CharSequence msg,
                                     final ClickListener listener) {
        if (activity == null || ((Activity) activity).isFinishing()) {
            return;
        }
        final AlertDialog inputDialog = new AlertDialog.Builder(activity).show();
        Window window = inputDialog.getWindow();
        window.setContentView(R.layout.alite_msg_dialog);
        LayoutParams p = inputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(msg);

        Button cancle = (Button) window.findViewById(R.id.btnCancle);
        Button ok = (Button) window.findViewById(R.id.btnOk);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                listener.onCancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                listener.onConfirm();
            }
        });
    }

    /**
     * Like showMsgDialog, with separate content and message fields, and it returns the dialog. The
     * only check is whether the activity is finishing, so the context must not be null.
     */
    public static AlertDialog showMsg2Dialog(final Context activity,
                                     CharSequence content, CharSequence msg, final ClickListener listener) {
        final AlertDialog inputDialog = new AlertDialog.Builder(activity).create();

        // When the activity is finishing, the created but unshown dialog is returned.
        if (((Activity) activity).isFinishing()) {
            return inputDialog;
        }

        inputDialog.show();
        Window window = inputDialog.getWindow();
        window.setContentView(R.layout.alite_msg2_dialog);
        LayoutParams p = inputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView content1 = (TextView) window.findViewById(R.id.content);
        content1.setText(content);

        TextView msg1 = (TextView) window.findViewById(R.id.tv_msg);
        msg1.setText(msg);

        Button cancle = (Button) window.findViewById(R.id.btnCancle);
        Button ok = (Button) window.findViewById(R.id.btnOk);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                listener.onCancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                listener.onConfirm();
            }
        });

        return  inputDialog;
    }

    /**
     * Reuses the showMsgDialog layout and also fills tipTxt and both button labels. It returns
     * null when the activity is null or finishing, so callers must null-check.
     */
    public static AlertDialog showTwoButtonDialog(final Context activity, String tip,
                                                  String msg, String cancleTxt, String okTxt, final ClickListener listener) {
        if (activity == null || ((Activity) activity).isFinishing()) {
            return null;
        }
        final AlertDialog inputDialog = new AlertDialog.Builder(activity).show();
        Window window = inputDialog.getWindow();
        window.setContentView(R.layout.alite_msg_dialog);
        LayoutParams p = inputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv = (TextView) window.findViewById(R.id.tipTxt);
        tv.setText(tip);
        TextView tv2 = (TextView) window.findViewById(R.id.content);
        tv2.setText(msg);

        Button cancle = (Button) window.findViewById(R.id.btnCancle);
        cancle.setText(cancleTxt);
        Button ok = (Button) window.findViewById(R.id.btnOk);
        ok.setText(okTxt);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                listener.onCancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                listener.onConfirm();
            }
        });
        return  inputDialog;
    }

    /**
     * Topic popup that closes from its cancel icon or from a tap outside, and reports nothing
     * back.
     */
    public static void showRoomTopicDialog(
            final Context activity, CharSequence topic, CharSequence content) {
        if (activity == null || ((Activity) activity).isFinishing()) {
            return;
        }
        final AlertDialog inputDialog = new AlertDialog.Builder(activity).show();
        Window window = inputDialog.getWindow();
        // Outside taps are allowed to close this dialog, unlike the exit dialog.
        inputDialog.setCanceledOnTouchOutside(true);
        window.setContentView(R.layout.alert_room_topic_dialog);
        LayoutParams p = inputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView topicView = (TextView) window.findViewById(R.id.tv_topic);
        TextView contentView = (TextView) window.findViewById(R.id.tv_content);
        ImageView ivCancel = (ImageView) window.findViewById(R.id.iv_cancel);

        topicView.setText(topic);
        contentView.setText(content);
        ivCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });
    }

    // 自动关闭倒计时对话框的状态
    static AlertDialog currentDialog;
    /**
     * Together with currentDialog above, this holds the state of one auto-closing dialog at a
     * time. The timer button listeners dismiss currentDialog without a null check, so it must be
     * set before those buttons can be clicked.
     */
    static Timer countdownTimer;
    /**
     * Counts CountdownTask runs; the displayed time is 5 minus this value. Both timer buttons, and
     * the timeout when the activity is not finishing, reset it to 0, so the next countdown starts
     * from 5s.
     */
    public static int secondsElapsed = 0;
}
