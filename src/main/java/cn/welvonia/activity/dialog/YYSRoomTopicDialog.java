/*
 * Edits a room's topic and content in a dialog and hands both back through a callback supplied by
 * the caller. showTopic stores the callback, shows the dialog and then fills the fields. show()
 * must come first, because the views are only bound in onCreate, which runs when the dialog is
 * first shown. A live counter beside the topic turns red past 12 characters, and confirming is
 * refused while the trimmed topic is longer than 12.
 */
package cn.welvonia.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.widget.BaseDialog;

public class YYSRoomTopicDialog extends BaseDialog {
    private CallBack callBack;
    private TextView cancelButton;
    private TextView doneButton;
    private EditText topicEdit;
    private TextView lengthView;
    private EditText contentEdit;

    public YYSRoomTopicDialog(Context context) {
        super(context, R.style.send_gift_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_room_topic);
        getWindow().setWindowAnimations(R.style.AnimRight);
        setGravityType(2);
        setWidthPercent((double) 0);
        setHeightPercent((double) 0);
        applyLayoutParams();
        bindViews();
    }

    private void bindViews() {
        cancelButton = (TextView) findView(R.id.tv_cancel);
        doneButton = (TextView) findView(R.id.tv_done);
        topicEdit = (EditText) findView(R.id.edt_topic);
        lengthView = (TextView) findView(R.id.tv_length);
        contentEdit = (EditText) findView(R.id.edt_content);
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);

        topicEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The counter uses the raw length, spaces included, while the confirm check trims
            // first. A 13-character topic ending in a space shows red yet still confirms as 12
            // characters.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int start, int before) {
                // topics longer than 12 characters are highlighted and cannot be confirmed
                if (charSequence.length() > 12) {
                    lengthView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.red2, null));
                } else {
                    lengthView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.textcolor1, null));
                }
                lengthView.setText(charSequence.length() + "");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_done:
                    // With no callback set, the done button does nothing and the dialog stays
                    // open.
                    if (null != callBack) {
                        String topic = topicEdit.getText().toString().trim();
                        if (topic.length() > 12) {
                            // Returns without dismissing, so the user can shorten the topic and
                            // try again.
                            return;
                        }
                        String content = contentEdit.getText().toString().trim();
                        // The callback runs before dismiss and receives the trimmed topic and
                        // content.
                        callBack.onConfirm(topic, content);
                        dismiss();
                    }
                    break;
            }
        }
    };

    public interface CallBack {
        void onConfirm(String topic, String content);
    }

    /**
     * Fields are set after show() because topicEdit and contentEdit stay null until onCreate has
     * bound them.
     */
    public void showTopic(String topic, String content, CallBack callBack) {
        this.callBack = callBack;
        show();
        topicEdit.setText(topic);
        contentEdit.setText(content);
    }
}
