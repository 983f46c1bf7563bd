/*
 * Signs a user in by phone number and password or through WeChat or QQ, handing the work to
 * LoginPresenter and getting the results back through the LoginView callbacks. onLoginStart shows
 * a progress dialog. The error callbacks close it and show a toast. onImLoginSuccess saves the
 * preferences, posts event 1005, records the current user, opens either the profile form or the
 * main tabs, sends device information and finishes. The presenter is built with the phone-state
 * permission flag, and it is built again once the permission answer comes back.
 */
package cn.welvonia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.InfoUploadServiceImpl;
import cn.welvonia.service.presenter.LoginPresenter;
import cn.welvonia.service.view.LoginView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.netease.nimlib.sdk.auth.LoginInfo;

import org.greenrobot.eventbus.EventBus;

public class YYSLoginActivity extends YYSBaseActivity implements View.OnClickListener,
        LoginView {

    private ImageView backIcon;
    private EditText phoneEdit, passwordEdit;
    private Button loginButton;
    private CheckBox keepPasswordBox;
    private TextView forgetPasswordText;
    private LinearLayout weixinLayout, qqLayout, registerLayout;

    /**
     * Captured when the login button is pressed and saved on IM success only for login type 1.
     */
    private String phoneNumber, password;
    private LoginPresenter loginPresenter;
    private boolean phonePermissionGranted;
    /**
     * Request code 1 is the only code onRequestPermissionsResult acts on.
     */
    private int permissionRequestCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initViews must come first, because it sets phonePermissionGranted, which the presenter
        // below is built with.
        initViews();
        loginPresenter = new LoginPresenter(this, phonePermissionGranted);

        // Writes a static field shared through RoomTempCache, so every reader of that field sees
        // this value, not just this screen.
        RoomTempCache.headdressUrlNormal = "headdressUrl_Normal";

        fillSavedAccount();
    }

    private void initViews() {
        backIcon = (ImageView) findView(R.id.iv_back);
        phoneEdit = (EditText) findView(R.id.et_login_phone);
        passwordEdit = (EditText) findView(R.id.et_login_password);
        loginButton = (Button) findView(R.id.btn_login);
        keepPasswordBox = (CheckBox) findView(R.id.cbx_keepPwd);
        forgetPasswordText = (TextView) findView(R.id.tv_forgetPwd);
        weixinLayout = (LinearLayout) findView(R.id.ll_weixin);
        qqLayout = (LinearLayout) findView(R.id.ll_qq);
        registerLayout = (LinearLayout) findView(R.id.ll_register);

        backIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);

        weixinLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);

        // The listener is attached before setChecked below, so restoring the saved state also
        // writes that same value back through AppConfig.
        keepPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.setKeepPassword(isChecked);
            }
        });
        boolean keepPwd = AppConfig.getKeepPassword();
        keepPasswordBox.setChecked(keepPwd);
        // Can be false until the user answers the request; the answer arrives in
        // onRequestPermissionsResult, which rebuilds the presenter.
        phonePermissionGranted = checkAndRequestPermission(Manifest.permission.READ_PHONE_STATE, permissionRequestCode);
    }

    /**
     * The saved user name is filled in whenever it is non-empty. The password is filled in only
     * when keep-password is on and a password is stored, and otherwise the field is cleared
     * explicitly.
     */
    private void fillSavedAccount() {
        String userName = AppConfig.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            phoneEdit.setText(userName);
        }
        boolean keepPwd = AppConfig.getKeepPassword();
        String userPwd = AppConfig.getUserPassword();
        if (keepPwd && !TextUtils.isEmpty(userPwd)) {
            passwordEdit.setText(userPwd);
        } else {
            passwordEdit.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_forgetPwd:
                startActivity(new Intent(hostActivity, YYSForgetPwdActivity.class));
                break;
            case R.id.btn_login:
                loginWithPassword();
                break;
            case R.id.ll_weixin:
                loginPresenter.thirdPartyLogin(Wechat.NAME, true);
                break;
            case R.id.ll_qq:
                loginPresenter.thirdPartyLogin(QQ.NAME, true);
                break;
            case R.id.ll_register:
                startActivity(new Intent(hostActivity, YYSRegisterActivity.class));
                break;
        }
    }

    private void loginWithPassword() {
        // The keyboard is hidden before checking the fields, so it closes even when a toast stops
        // the login.
        MyUtils.hideKeyboard(YYSLoginActivity.this, loginButton);
        phoneNumber = phoneEdit.getText().toString();
        password = passwordEdit.getText().toString();
        // TextUtils.isEmpty only rejects null or zero length, so input made of spaces passes and
        // goes to the presenter.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("手机号或用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return;
        }
        loginPresenter.login(false, hostActivity, phoneNumber, password);
    }

    @Override
    public void onMessageEventMainThread(MessageEvent event) {
        super.onMessageEventMainThread(event);
        // Event state 1002 clears the password field; events arrive through the base class's
        // main-thread handler.
        if (event.getState() == 1002) {
            passwordEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoginStart() {
        // Closed again by onLoginError, onImLoginSuccess, onImLoginError or onImLoginFailed.
        DialogUtils.showProgress(this, "登录中...");
    }

    @Override
    public void onLoginSuccess(final UserDomain user, final int loginType) {
    }

    /**
     * Sends the MAC address and network type along with fixed values; the result is only logged,
     * so a failure does not affect the login flow.
     */
    private void uploadUserInfo() {
        String macAddress = Platform.getLocalMacAddress();
        int networkType = Platform.getNetworkType(this);
        InfoUploadServiceImpl.getInstance().uploadUserLocation("", macAddress, 1, "V1.75.1670.645300", "",
                networkType, "", "", 0.0, 0.0, new ICommonListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleUploadResult((Boolean) data);
                    }

                    public void handleUploadResult(Boolean result) {
                        Log.debug("上传用户信息成功");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.debug("上传用户信息失败");
                    }
                });
    }

    @Override
    public void onLoginError(Exception e) {
        // Checking isFinishing keeps the dialog calls away from an activity that is already
        // finishing.
        if (!isFinishing()) {
            DialogUtils.dismissProgress();
        }
    }

    @Override
    public void onImLoginSuccess(LoginInfo loginInfo, UserDomain user, int loginType) {
        if (!isFinishing()) {
            DialogUtils.dismissProgress();
        }
        AppConfig.setKeepPassword(keepPasswordBox.isChecked());
        AppConfig.setLoginMethod(loginType);

        // Only type 1 stores the typed name and password. The password is stored whatever the
        // checkbox says, and fillSavedAccount shows it only when keep-password is on.
        if (loginType == 1) {
            AppConfig.setUserPassword(password);
            AppConfig.setUserName(phoneNumber);
        }

        // The event is posted before the current user is set on Sheng, so a subscriber that reads
        // it at once may still see the previous user.
        final MessageEvent refreshLoginEvent = new MessageEvent(1005);
        EventBus.getDefault().post(refreshLoginEvent);
        Sheng.getInstance().setCurrentUser(user);
        // Only a value of exactly 1 goes to the main tabs; every other value opens the profile
        // form.
        if (user.getInfoComplete() != 1) {
            startActivity(new Intent(YYSLoginActivity.this, YYSUserInfoActivity.class));
        } else {
            Intent intent = new Intent();
            intent.setClass(YYSLoginActivity.this, YYSMainTabActivity.class);
            startActivity(intent);
        }

        uploadUserInfo();
        loadSystemUnreadCount();
        // finish comes last so that Back from the next screen does not return to the login form.
        finish();
    }

    @Override
    public void onImLoginError(Exception e) {
        if (!isFinishing()) {
            DialogUtils.dismissProgress();
        }
        showToast("登录通信服务器异常 ");
    }

    @Override
    public void onImLoginFailed(int code) {
        if (!isFinishing()) {
            DialogUtils.dismissProgress();
        }
        showToast("登录通信服务器失败 " + code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A matching code replaces the presenter built in onCreate with one that has the answered
        // flag. Any other code only sets the flag to false and keeps the old presenter.
        if (requestCode == permissionRequestCode) {
            phonePermissionGranted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            loginPresenter = new LoginPresenter(this, phonePermissionGranted);
        } else {
            phonePermissionGranted = false;
        }
    }
}
