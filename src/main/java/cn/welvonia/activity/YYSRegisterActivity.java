/*
 * Registers an account from a phone number, an SMS code and a password, then logs in with the same
 * credentials through LoginPresenter and opens the user info screen once IM login succeeds.
 * initViews asks for READ_PHONE_STATE and stores the result; the presenter is built afterwards
 * with that value, and the register call later reads the current value, which the permission
 * result can change. Sending a code starts a 90-second countdown that keeps the send button
 * disabled. The progress dialog shown after registration is closed by the login callbacks.
 */
package cn.welvonia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.presenter.LoginPresenter;
import cn.welvonia.service.view.LoginView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.Platform;

import com.netease.nimlib.sdk.auth.LoginInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YYSRegisterActivity extends YYSBaseActivity implements View.OnClickListener,LoginView {
    private ImageView backView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private EditText passwordEdit;
    private Button registerButton;
    private CheckBox agreeCheckBox;
    private TextView agreementView;
    /**
     * Counts down 90 seconds in 1-second ticks, relabelling the send button on each tick and
     * restoring it at the end.
     */
    private TimeCount countDownTimer;
    private LoginPresenter loginPresenter;
    private String phone;
    private String password;
    /**
     * Starts as the return value of checkAndRequestPermission and is overwritten by
     * onRequestPermissionsResult. It is passed to Platform.getDeviceUuid when registering.
     */
    private boolean readPhoneGranted;
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private int permissionRequestCode = 1;
    private String smsCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        // Runs after initViews so the presenter receives the permission flag set there. Because a
        // boolean is passed by value, a later grant updates the field but not the presenter's
        // copy.
        loginPresenter = new LoginPresenter(this,readPhoneGranted);
    }

    private void initViews() {
        // 90 * 1000 = 90000 ms in total, with one tick every 1000 ms.
        countDownTimer = new TimeCount(90 * 1000, 1000);
        backView = (ImageView) findView(R.id.iv_back);
        phoneEdit = (EditText) findView(R.id.et_phone);
        codeEdit = (EditText) findView(R.id.et_code);
        sendCodeButton = (Button) findView(R.id.bt_send);
        passwordEdit = (EditText) findView(R.id.et_password);
        registerButton = (Button) findView(R.id.bt_register);
        agreeCheckBox = (CheckBox) findView(R.id.cbx_agreed);
        agreementView = (TextView) findView(R.id.tv_agreed);

        backView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);

        readPhoneGranted = checkAndRequestPermission(Manifest.permission.READ_PHONE_STATE, permissionRequestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.bt_send://发送验证码
                sendSmsCode();
                break;
            case R.id.bt_register://注册
                // Registration goes ahead only while the agreement box is checked.
                if(agreeCheckBox.isChecked()){
                    submitRegistration();
                }else{
                    showToast("同意用户协议才能完成注册哦~");
                }
                break;
            case R.id.tv_agreed://用户协议
                Intent intent = new Intent(hostActivity, YYSWebViewActivity.class);
                intent.putExtra("weburltag", "https://protocol.example/registrationProtocol.html");
                startActivity(intent);
                break;
        }
    }


    private void sendSmsCode() {
        // Only emptiness is checked after trimming; the number's format is left to the server.
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        //发送短信验证码
        IAccountServiceImpl.getInstance().sendSmsCode(phone, 0, new ICommonListener<Long>() {
            @Override
            public void onSuccess(Long state) {
                handleSmsResult(state);
            }

            public void handleSmsResult(Long state) {
                // The unboxed state 2 shows the daily-limit toast and starts no countdown; any
                // other value starts the countdown.
                if (state == 2) {
                    showToast("超过每天验证码请求上限~");
                } else {
                    countDownTimer.start();
                }
            }

            @Override
            public void onError(Exception error) {
                showToast("发送失败");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void smsCode(MessageEvent event) {
        if (event.getState() == 1000) {
        }

    }


    private void submitRegistration() {
        // The fields are refreshed here so that onImLoginSuccess stores the exact phone and
        // password used for this registration.
        phone = phoneEdit.getText().toString().trim();
        smsCode = codeEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        // Checks run in the order phone, code, password; the first empty one shows its toast and
        // stops.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            showToast("验证码错误");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast("请输入正确的密码");
            return;
        }
            /* 注册接口 */
        IAccountServiceImpl.getInstance().register(phone, password, smsCode, Platform.getDeviceUuid(readPhoneGranted),new ICommonListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                showToast("注册成功");
                // The dialog stays open until onLoginError, onImLoginSuccess, onImLoginFailed or
                // onImLoginError dismisses it. onLoginSuccess leaves it open while IM login
                // continues.
                DialogUtils.showProgress(hostActivity, "登录中...");
                loginPresenter.login(true, hostActivity, phone, password);
            }

            @Override
            public void onError(Exception error) {
                showToast("注册失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from touching the button after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so its callbacks can reach sendCodeButton of the owning
     * activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the original label and lets the user request a new code.
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Set on every tick, so the button stays disabled for the whole countdown.
            sendCodeButton.setClickable(false);
            // Integer division truncates the seconds; for example, 89500 ms remaining gives 89,
            // shown as "89s重新发送".
            sendCodeButton.setText(millisUntilFinished / 1000 + "s重新发送");
        }
    }

    @Override
    public void onLoginStart() {
    }

    /**
     * 登录成功
     *
     * @param accountDomain 用户数据
     * @param code          代码
     */
    @Override
    public void onLoginSuccess(UserDomain accountDomain, int code) {
    }

    /**
     * 登录错误
     *
     * @param error 错误
     */
    @Override
    public void onLoginError(Exception error) {
        DialogUtils.dismissProgress();
    }

    /**
     * IM 登录成功
     *
     * @param info 信息
     * @param domain
     * @param code code
     */
    @Override
    public void onImLoginSuccess(LoginInfo info, UserDomain domain, int code) {
        DialogUtils.dismissProgress();
        // Saves the registered credentials and login method 1 so later launches can reuse them.
        AppConfig.setKeepPassword(true);
        AppConfig.setUserPassword(password);
        AppConfig.setUserName(phone);
        AppConfig.setLoginMethod(1);
        startActivity(new Intent(this, YYSUserInfoActivity.class));
        loadSystemUnreadCount();
        // Finishing removes registration from the back stack, so Back from the user info screen
        // does not return here.
        finish();
    }

    /**
     * 登录通信服务器失败
     *
     * @param error 错误码
     */
    @Override
    public void onImLoginFailed(int error) {
        DialogUtils.dismissProgress();
        showToast("登录通信服务器失败 "+ error);
    }

    /**
     * IM 登录错误
     *
     * @param error 错误
     */
    @Override
    public void onImLoginError(Exception error) {
        DialogUtils.dismissProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant on the first result for this request code sets the flag to true; a denial,
        // another request code or an empty result array (a cancelled dialog) sets it to false.
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readPhoneGranted = true;
        }else{
            readPhoneGranted = false;
        }
    }
}
