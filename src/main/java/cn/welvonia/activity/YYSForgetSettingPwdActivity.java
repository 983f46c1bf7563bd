/*
 * Second step of password recovery: it takes the phone and SMS code from the intent, checks the
 * two password fields, and asks the account service to reset the password. On success it posts
 * MessageEvent 1002, so the earlier code-request screen closes too, then finishes itself.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.MyUtils;

import org.greenrobot.eventbus.EventBus;

public class YYSForgetSettingPwdActivity extends YYSBaseActivity implements View.OnClickListener {
    /*返回键*/
    private ImageView backButton;
    /*请输入密码*/
    private EditText passwordEdit;
    /*请确认密码*/
    private EditText confirmPwdEdit;
    /*确认发送*/
    private Button confirmButton;
    /*输入的新密码*/
    private String password;
    /*确认密码*/
    private String confirmPassword;
    private String phone;
    private String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_setting_pwd);

        initViews();
    }

    /**
     * 界面、事件初始化
     */
    private void initViews() {
        // Keys must match those written by YYSForgetPwdActivity.submit.
        phone = getIntent().getStringExtra("forget_pwd_phone");
        code = getIntent().getStringExtra("forget_pwd_code");
        backButton = (ImageView) findView(R.id.iv_back);
        passwordEdit = (EditText) findView(R.id.et_password);
        confirmPwdEdit = (EditText) findView(R.id.et_confirmPwd);
        confirmButton = (Button) findView(R.id.btn_confirm);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                onBackPressed();
            }
            break;
            case R.id.btn_confirm: {
                submitNewPassword();
            }
            break;

            default:
                break;
        }
    }

    /**
     * 提交新密码
     */
    private void submitNewPassword() {
        // The keyboard is hidden before validation so toasts are not covered by it.
        MyUtils.hideKeyboard(YYSForgetSettingPwdActivity.this, confirmButton);
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPwdEdit.getText().toString().trim();
        // Both fields are trimmed and must have at least 6 characters. Each field gets its own
        // message.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast("请输入正确的新密码");
            return;
        }
        if (TextUtils.isEmpty(confirmPassword) || confirmPassword.length() < 6) {
            showToast("请正确输入确认密码");
            return;
        }
        // Equal lengths are not enough: the trimmed texts must match exactly.
        if (!TextUtils.equals(password, confirmPassword)) {
            showToast("密码不一致");
            return;
        } else {
            final IAccountServiceImpl instance = (IAccountServiceImpl) IAccountServiceImpl.getInstance();
            instance.resetForgottenPassword(phone, code, password, new ICommonListener() {

                @Override
                public void onSuccess(Object object) {
                handleSetResult((Boolean) object);
                }

                public void handleSetResult(Boolean result) {
                    // Only a true result acts. A false result shows no message and keeps the
                    // screen open.
                    if (result) {
                        showToast("设置新密码成功");
                        // State 1002 is what YYSForgetPwdActivity waits for in order to finish.
                        MessageEvent evt = new MessageEvent(1002);
                        EventBus.getDefault().post(evt);
                        finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    showToast("设置新密码失败");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
