/*
 * Small centered dialog for typing the invite text that is sent to friends from a room. Views are
 * bound in onCreate, which the dialog runs the first time it is shown. showWithMessage shows the
 * dialog and then fills the box with message. Send rejects empty text with a toast; otherwise it
 * passes the text to the CallFriendSendListener and closes the dialog.
 */
package cn.welvonia.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.welvonia.R;
import cn.welvonia.widget.BaseDialog;

/**
 * Description:房间内呼叫好友发送消息弹框
 */
public class YYSKRoomCallFriendDialog extends BaseDialog implements View.OnClickListener {


    private EditText messageEditText;
    private Button sendButton;
    private Button cancelButton;

    /**
     * This is the default invite text. After a send it holds the last sent text, which showWithMessage
     * shows next time.
     */
    private String message = "我在房间等你来嗨~";

    private CallFriendSendListener sendListener;

    public YYSKRoomCallFriendDialog(Context context, CallFriendSendListener sendListener) {
        super(context, R.style.send_gift_dialog);
        this.sendListener = sendListener;
    }

    /**
     * The views exist only after this runs, and it first runs inside show; messageEditText is null
     * before then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_kroom_call_friend);
        getWindow().setWindowAnimations(R.style.AnimCenter);
        setGravityType(2);
        setHeightDp(123.0F);
        setWidthDp(231.0F);

        applyLayoutParams();

        bindViews();
    }


    private void bindViews() {
        messageEditText = (EditText) findView(R.id.et_kroom_call_friend_dialog);
        sendButton = (Button) findView(R.id.btn_kroom_call_friend_dialog_send);
        cancelButton = (Button) findView(R.id.btn_kroom_call_friend_dialog_cancel);

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void showWithMessage() {
        // show must come first: on the first call it runs onCreate, which binds messageEditText;
        // setting the text before that would fail.
        show();
        messageEditText.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_kroom_call_friend_dialog_send:
                // The field is overwritten before the empty check, so a rejected empty send also
                // leaves message empty for the next showWithMessage.
                message = messageEditText.getText().toString();

                if (TextUtils.isEmpty(message)) {
                    showToast("内容不能为空!");
                    return;
                }
                if (sendListener != null) {
                    sendListener.onSend(message);
                }
                dismiss();
                break;
            case R.id.btn_kroom_call_friend_dialog_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Receives the non-empty text that was in the box when Send was tapped.
     */
    public interface CallFriendSendListener{
        void onSend(String message);
    }

}
