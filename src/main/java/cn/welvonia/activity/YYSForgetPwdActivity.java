/*
 * Lets a user request an SMS code for a phone number and then hands the phone and code to the
 * password-setting screen. Sending starts a 90-second countdown that locks the send button. The
 * screen closes itself when a MessageEvent with state 1002 arrives, which the next screen posts
 * after a successful reset.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;

public class YYSForgetPwdActivity extends YYSBaseActivity implements View.OnClickListener {
    /*返回键*/
    private ImageView backButton;
    /*用户手机号*/
    private EditText phoneEdit;
    /*验证码*/
    private EditText codeEdit;
        /*发送验证码*/
    private Button sendButton;
    /*确定提交*/
    private Button confirmButton;
    /*倒计时*/
    private TimeCount timer;
    /**
     * Set only when a code is requested, so submit uses the number captured at send time, not
     * whatever is in the field later.
     */
    private String phone;//用户输入号码
    private String code;//验证码
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initViews();
    }

    /**
     * 界面、事件初始化
     */
    private void initViews() {
        // 90000 ms in 1000 ms steps gives a 90-second lock with one label update per second.
        timer = new TimeCount(90000, 1000);
        backButton = (ImageView) findView(R.id.iv_back);
        phoneEdit = (EditText) findView(R.id.et_phone);
        codeEdit = (EditText) findView(R.id.et_code);
        sendButton = (Button) findView(R.id.bt_send);
        confirmButton = (Button) findView(R.id.bt_confirm);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                onBackPressed();
            }
            break;
            case R.id.bt_send: {
                sendVerifyCode();
            }
            break;

            case R.id.bt_confirm: {
                submit();
            }
            break;

            default:
                break;
        }
    }

    /**
     * 提交信息
     */
    private void submit() {
        code = codeEdit.getText().toString().trim();
        // An empty phone here means no code was ever requested, even if the phone field is now
        // filled.
        if(TextUtils.isEmpty(phone)){
            showToast("请输入正确的手机号");
        }else if(TextUtils.isEmpty(code)){
            showToast("验证码错误");
        }else {
            // The code is only checked for presence here. The next screen sends it along with the
            // new password.
            Intent intent=new Intent(this,YYSForgetSettingPwdActivity.class);
            intent.putExtra("forget_pwd_phone",phone);
            intent.putExtra("forget_pwd_code",code);
            startActivity(intent);
        }
    }

    /**
     * 结束Activity
     */
    @Override
    public void onMessageEventMainThread(MessageEvent msg) {
        super.onMessageEventMainThread(msg);
        // State 1002 is posted by YYSForgetSettingPwdActivity after a successful reset, so both
        // screens close together.
        if (msg.getState() == 1002) {
            finish();
        }
    }

    /**
     * 请求验证码
     */
    private void sendVerifyCode() {
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入正确的手机号");
        } else {
            final IAccountServiceImpl instance = (IAccountServiceImpl) IAccountServiceImpl.getInstance();
            instance.sendSmsCode(phone, 2, new ICommonListener() {

                @Override
                public void onSuccess(Object object) {
                handleSendResult((Long) object);
                }

                public void handleSendResult(Long result) {
                    // A result of 2 means the daily request limit was hit. Any other result starts
                    // the countdown.
                    if (result == 2) {
                        showToast("超过每天验证码请求上限~");
                    } else {
                        timer.start();
                    }
                }

                @Override
                public void onError(Exception e) {
                    showToast("未知错误");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer touch this screen's button after destroy.
        timer.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Re-disabled on every tick. onFinish is the only place that makes the button
            // clickable again.
            sendButton.setClickable(false);
            // Integer division truncates the remaining time: 45999 ms left shows "45s重新发送".
            sendButton.setText(millisUntilFinished / 1000 + "s重新发送");
        }

        @Override
        public void onFinish() {
            sendButton.setText("发送验证码");
            sendButton.setClickable(true);

        }

    }
}
