/*
 * Lets the signed-in user set a new password after confirming an SMS code. Views are bound once in
 * onCreate. The send button requests a code and, unless the reply signals the request limit,
 * starts a 90-second countdown that keeps the button disabled. The confirm button checks the four
 * inputs in order, then calls the account service's reset; on a true result it stores the new
 * password in AppConfig and closes the screen. Each click re-reads the inputs into the member
 * fields, and the success callback later reads password from there.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.AppConfig;

public class YYSEditPwdActivity extends YYSBaseActivity implements View.OnClickListener{

    private TimeCount countTimer;
    private ImageView backImage;

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button confirmButton;

    private String phone;
    private String code;
    private String password;
    private String confirmPassword;

    private UserDomain currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pwd);
        initViews();
    }

    private void initViews(){
        currentUser = Sheng.getInstance().getCurrentUser();
        // 90000 ms in total with 1000 ms ticks gives a 90-second resend lock that counts down once
        // per second.
        countTimer = new TimeCount(90000, 1000);

        backImage = (ImageView) findView(R.id.iv_back);
        phoneInput = (EditText) findView(R.id.et_phone);
        passwordInput = (EditText) findView(R.id.et_password);
        confirmPasswordInput = (EditText) findView(R.id.et_confirmPwd);
        codeInput = (EditText) findView(R.id.et_code);
        sendCodeButton = (Button) findView(R.id.bt_send);
        confirmButton = (Button) findView(R.id.bt_confirm);

        backImage.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // When AppConfig holds a viewable mobile number, the phone field is filled from the
        // current user and disabled, so the user cannot edit it.
        if(!TextUtils.isEmpty(AppConfig.getViewMobile())){
            phoneInput.setText(currentUser.getMobile());
            phoneInput.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_send:
                sendVerifyCode();
                break;
            case R.id.bt_confirm:
                submitNewPassword();
                break;
        }
    }

    //提交新密码
    private void submitNewPassword(){
         // Each submit re-reads and trims all four fields; the success callback reads password
         // from the field set here.
         phone = phoneInput.getText().toString().trim();
         code = codeInput.getText().toString().trim();
         password = passwordInput.getText().toString().trim();
         confirmPassword =  confirmPasswordInput.getText().toString().trim();

        // Checks run in order and only the first failure is shown. Both passwords must be
        // non-empty and at least 6 characters after trimming, so "abc12" (5 characters) is
        // rejected before the match check.
        if(TextUtils.isEmpty(phone)){
            showToast("请输入正确的手机号");
        }else if(TextUtils.isEmpty(code)){
            showToast("验证码错误");
        }else if(TextUtils.isEmpty(password) || password.length()<6){
            showToast("请输入正确的新密码");
        }else if(TextUtils.isEmpty(confirmPassword) || confirmPassword.length()<6){
            showToast("请正确输入确认密码");
        }else if(TextUtils.equals(password,confirmPassword)==false){
            showToast("密码不一致");
        }else {
            // Reached only when every check passes; the request sends the mobile held in AppConfig
            // together with the typed code and new password.
            IAccountServiceImpl.getInstance().resetPassword(AppConfig.getViewMobile(), code, password, new ICommonListener() {
                @Override
                public void onSuccess(Object result) {
                    onPasswordReset((Boolean) result);
                }

                @Override
                public void onError(Exception error) {
                    showToast("设置新密码失败");
                }

                public void onPasswordReset(Boolean isSend) {
                    // A false result shows no message and keeps the screen open; only true saves
                    // the password locally and finishes the activity.
                    if (isSend) {
                        showToast("设置新密码成功");
                        AppConfig.setUserPassword(password);
                        finish();
                    }
                }
            });
        }
    }

    //请求验证码
    private void  sendVerifyCode(){
        phone = phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            showToast("请输入正确的手机号");
        }else {
            IAccountServiceImpl.getInstance().sendSmsCode(AppConfig.getViewMobile(), 2, new ICommonListener() {
                @Override
                public void onSuccess(Object result) {
                    onSendCodeResult((Long) result);
                }

                @Override
                public void onError(Exception error) {
                    showToast("未知错误");
                }

                public void onSendCodeResult(Long count) {
                    // A reply of 2 is reported as the daily request limit and leaves the button
                    // usable; any other count starts the countdown, whose ticks disable the
                    // button.
                    if (count == 2) {
                        showToast("超过每天验证码请求上限~");
                    } else {
                        //开始计时
                        countTimer.start();
                    }
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops its callbacks from updating the button after the
        // activity is gone.
        countTimer.cancel();
        super.onDestroy();
    }

    /**
     * Drives the resend button: each tick disables it and shows the whole seconds left, and the
     * finish restores the label and re-enables it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时过程
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            // Integer division truncates, so 89400 ms left is shown as 89s.
            sendCodeButton.setText(millisUntilFinished / 1000+"s"+"重新发送");
        }

        //计时完毕的方法
        @Override
        public void onFinish() {
            sendCodeButton.setText("发送验证码");
           sendCodeButton.setClickable(true);
        }
    }
}
