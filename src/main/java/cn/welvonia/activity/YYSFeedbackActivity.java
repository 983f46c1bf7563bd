/*
 * Lets the user type feedback of up to 300 characters and submits it through the account service.
 * The input filter caps the length, and a counter updates on each text change. A result of 1 shows
 * a success toast and closes the screen, while any other result or an error shows a failure toast.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;

/**
 * 反馈
 */
public class YYSFeedbackActivity extends YYSBaseActivity{

    private EditText feedbackEdit;
    private ImageButton backButton;
    private TextView lengthText;
    private Button submitButton;
    /**
     * Limit for the input filter. The counter text in onTextChanged hard-codes the same 300, so
     * both must change together.
     */
    private final  int maxLength=300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yysfeedback);
        initViews();
    }

    private void initViews() {
        backButton = findView(R.id.ibt_back);
        feedbackEdit = findView(R.id.edt_feedback);
        lengthText = findView(R.id.tv_feedback_length);
        submitButton = findView(R.id.btn_submit);
        // LengthFilter cuts off typed or pasted input beyond maxLength characters, so the counter
        // cannot pass 300.
        feedbackEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength)});
        initListeners();
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YYSFeedbackActivity.this.finish();
            }
        });

        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 300, for example "42/300" after 42 characters.
                lengthText.setText(s.length()+"/300");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {
        // The text is sent as typed, with no trimming and no check for empty input.
        String feedback = feedbackEdit.getText().toString();
        IAccountServiceImpl.getInstance().submitFeedback(feedback, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleFeedbackResult((Long) o);
            }

            public void handleFeedbackResult(Long result) {
                // Only 1 counts as success; 0, 2 and every other value fall through to the failure
                // toast.
                switch (result.intValue()){
                    case 0:
                    case 2:
                    default:
                        showToast("反馈失败");
                        break;
                    case 1:
                        showToast("反馈成功");
                        finish();
                        break;
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("反馈失败");
            }
        });
    }

}
