/*
 * Shows a settings screen with the login state, the auto-login preference, the phone binding, the
 * identity verification state and the cache size, and routes each row's click to another screen or
 * to a dialog. onCreate takes the services and the session user, binds the views and draws them
 * once. onResume re-reads the session user and starts two async loads. The user-info load merges
 * details into currentUser and redraws through updateViews. The identity load sets the state label
 * and stores the bean that onClick reads. Logout runs through a confirm dialog and the login
 * service, and session state is cleared only after the service reports success.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.service.util.FlowWindowUtil;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserIdAuthBean;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAccountService;
import cn.welvonia.service.ILoginService;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.ILoginServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DataCleanUtil;
import cn.welvonia.utils.DialogUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.greenrobot.eventbus.EventBus;

public class YYSSettingActivity extends YYSBaseActivity implements View.OnClickListener {
    private IAccountService accountService;
    private ILoginService loginService;

    private ImageView backButton;
    private LinearLayout phoneLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout aboutLayout;
    private LinearLayout clearCacheLayout;
    private LinearLayout modifyPwdLayout;
    private LinearLayout userBlackLayout;

    private TextView phoneText;
    private TextView cacheSizeText;
    private TextView exitButton;
    private CheckBox autoLoginCheckBox;
    /**
     * Snapshot of the session user, replaced in onResume and again by the merged result of
     * loadUserInfo. updateViews and onClick dereference it without a null check.
     */
    private UserDomain currentUser;

    // 认证相关成员变量
    private LinearLayout identityLayout;
    /**
     * Stays null until loadIdentityAuthState gets a non-null bean. While it is null, a logged-in
     * user's tap on the identity row opens nothing.
     */
    private UserIdAuthBean userIdAuth;
    private TextView authStateText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: updateViews reads currentUser and every view field, so the services
        // and user must be fetched and the views found before it runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initServices();
        initViews();
        updateViews();
    }

    /**
     * Takes the services and a snapshot of the session user. updateViews calls currentUser
     * without checking for null, so this must run before it.
     */
    private void initServices() {
        accountService = IAccountServiceImpl.getInstance();
        loginService = ILoginServiceImpl.getInstance();
        currentUser = Sheng.getInstance().getCurrentUser();
    }

    /**
     * Finds the views and sends their clicks to onClick. The auto-login checkbox is not registered
     * here because updateViews gives it its own listener.
     */
    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        phoneLayout = (LinearLayout) findView(R.id.layout_setting_phone);
        feedbackLayout = (LinearLayout) findView(R.id.layout_setting_feedback);
        aboutLayout = (LinearLayout) findView(R.id.layout_setting_about);
        clearCacheLayout = (LinearLayout) findView(R.id.layout_setting_clear);
        exitButton = (TextView) findView(R.id.btn_setting_exit);
        phoneText = (TextView) findView(R.id.tv_setting_phone);
        cacheSizeText = (TextView) findView(R.id.tv_setting_cache_size);
        autoLoginCheckBox = (CheckBox) findView(R.id.cb_setting_auto);
        modifyPwdLayout = (LinearLayout) findView(R.id.ll_modify_pwd);
        userBlackLayout = (LinearLayout) findView(R.id.ll_userBlack);
        identityLayout = (LinearLayout) findView(R.id.layout_setting_identity);
        authStateText = (TextView) findView(R.id.tv_auth_state);

        backButton.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        userBlackLayout.setOnClickListener(this);
    }

    //更新界面
    private void updateViews() {
        // The label follows the same isLogin check that onExitClicked uses, so the button text and
        // its action stay in step.
        if (!Sheng.getInstance().isLogin()) {
            exitButton.setText("登录");
        } else {
            exitButton.setText("退出登录");
        }
        // The checked state is restored from the saved preference before the listener is attached
        // in this call. Each later toggle writes the new value straight to AppConfig.
        autoLoginCheckBox.setChecked(AppConfig.getKeepPassword());
        autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.setKeepPassword(isChecked);
            }
        });
        // getMobileExists picks the phone row's state. A value of 1 means bound, and the row stays
        // clickable and shows the mobile number. A value of 2 means unbound, and the row shows
        // "未绑定". Any other value makes the row unclickable and leaves its text as it was.
        if (1 == currentUser.getMobileExists()) {
            phoneLayout.setClickable(true);
            phoneText.setText("已绑定");
            phoneText.setText(currentUser.getMobile());
        } else if (2 == currentUser.getMobileExists()) {
            phoneLayout.setClickable(true);
            phoneText.setText("未绑定");
        } else {
            phoneLayout.setClickable(false);
        }

        try {
            // The shown size is the cache dir plus the files dir, and the files dir is counted
            // only when external storage reports MEDIA_MOUNTED. For example, 2 MB of cache and 1
            // MB of files give a formatted 3 MB total. If anything here throws, the label keeps
            // its previous text.
            long size = DataCleanUtil.getFolderSize(getCacheDir());
            String cacheSize;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                size += DataCleanUtil.getFolderSize(getFilesDir());
            }
            cacheSize = DataCleanUtil.formatFileSize(size);
            cacheSizeText.setText("全部清除（" + cacheSize + "）");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the account service for the current user's details by ssId, merges them into the
     * session user through UserDomainUtil, and redraws. On error it redraws with the data already
     * held.
     */
    private void loadUserInfo() {
        final UserDomain user = Sheng.getInstance().getCurrentUser();
        accountService.getUserInfo(currentUser.getSsId(), new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                // The cast assumes the service returns a UserDomain; any other type throws
                // ClassCastException inside the callback.
                onUserInfoLoaded((UserDomain) data);
            }

            public void onUserInfoLoaded(UserDomain userDetails) {
                // Replacing currentUser here means later taps on the phone and password rows see
                // the refreshed getMobileExists value.
                currentUser = UserDomainUtil.updateUserInfo(user, userDetails);
                updateViews();
            }

            @Override
            public void onError(Exception e) {
                updateViews();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the phone-row case uses this shared intent; the other cases build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.layout_setting_identity:  // 实名认证
                if (Sheng.getInstance().isLogin()) {
                    if (userIdAuth != null) {
                        int state = userIdAuth.getState();
                        // The state picks the target screen. States -1, 1 and 3 open the
                        // verification page, and state 2 opens the success page. Any other state,
                        // such as 0, which loadIdentityAuthState also makes unclickable, does
                        // nothing.
                        if (state != -1 && state != 1 && state != 3) {
                            if (state == 2) {
                                // 已认证，跳转到认证成功页面
                                Intent successIntent = new Intent(YYSSettingActivity.this, YYSIdentityAuthSuccessActivity.class);
                                startActivity(successIntent);
                            }
                        } else {
                            // 未认证，跳转到认证页面
                            Intent authIntent = new Intent(YYSSettingActivity.this, YYSIdentityAuthenActivity.class);
                            startActivity(authIntent);
                        }
                    }
                } else {
                    // 未登录，跳转到登录页面
                    Intent loginIntent = new Intent(YYSSettingActivity.this, YYSLoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.layout_setting_phone:
                // A bound phone (1) opens the reset-binding screen, and any other value opens the
                // bind screen. updateViews has already made the row unclickable for values other
                // than 1 and 2.
                if (1 == currentUser.getMobileExists()) {
                    intent.setClass(this, YYSPhoneBindResetActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(this, YYSPhoneBindActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_modify_pwd:
                if (Sheng.getInstance().isLogin()) {
                    // Changing the password needs both a login and a bound phone. A logged-in user
                    // without a bound phone gets a dialog whose confirm opens the bind screen
                    // instead.
                    if (1 == currentUser.getMobileExists()) {
                        Intent updatePwdIntent;
                        updatePwdIntent = new Intent(this, YYSEditPwdActivity.class);
                        startActivity(updatePwdIntent);
                    } else {
                        // 未绑定手机号时提示去绑定
                        DialogUtils.showMsg2Dialog(this,
                                "绑定手机号后才能修改密码哦~", "去绑定？",
                                new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        startActivity(new Intent(hostActivity, YYSPhoneBindActivity.class));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                } else {
                    startActivity(new Intent(this, YYSLoginActivity.class));
                }
                break;
            case R.id.ll_userBlack:
                // 用户黑名单
                startActivity(new Intent(this, YYSUserBlackActivity.class));
                break;
            case R.id.layout_setting_feedback:
                intent = new Intent(this, YYSFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_setting_about:
                intent = new Intent(this, YYSAboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_setting_clear:
                showClearCacheDialog();
                break;
            case R.id.btn_setting_exit:
                onExitClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading the session user here picks up changes made by the login or binding screens
        // while this one was hidden. Only the exit label is updated at once; the full redraw waits
        // for loadUserInfo's callback.
        currentUser = Sheng.getInstance().getCurrentUser();
        if (!Sheng.getInstance().isLogin()) {
            exitButton.setText("登录");
        } else {
            exitButton.setText("退出登录");
        }
        // loadUserInfo reads currentUser.getSsId(), so the refresh of currentUser above has to
        // come first.
        loadUserInfo();

        // 加载认证状态
        loadIdentityAuthState();
    }

    /**
     * 加载实名认证状态
     */
    private void loadIdentityAuthState() {
        // The row is made clickable again before each request, so only a fresh state of 0 can
        // disable it. On error or a null bean, both the row and the label stay as they were.
        identityLayout.setClickable(true);
        IAccountServiceImpl.getInstance().getIdAuthInfo(new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                onAuthStateLoaded((UserIdAuthBean) data);
            }

            public void onAuthStateLoaded(UserIdAuthBean authBean) {
                if (authBean != null) {
                    userIdAuth = authBean;
                    int state = authBean.getState();
                    // The labels use the same state groups as the click handler. States -1, 1 and
                    // 3 show "点击认证", 2 shows "已认证", and 0 shows "认证中". Any other state hides the
                    // label.
                    if (state != -1 && state != 1 && state != 3) {
                        if (state != 2) {
                            if (state == 0) {
                                authStateText.setVisibility(View.VISIBLE);
                                authStateText.setText("认证中");
                                identityLayout.setClickable(false);
                            } else {
                                authStateText.setVisibility(View.GONE);
                            }
                        } else {
                            authStateText.setVisibility(View.VISIBLE);
                            authStateText.setText("已认证");
                        }
                    } else {
                        authStateText.setVisibility(View.VISIBLE);
                        authStateText.setText("点击认证");
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * 显示清除缓存确认对话框
     */
    private void showClearCacheDialog() {
        DialogUtils.showTwoButtonDialog(this,
                "清除缓存",
                "确定清除全部缓存吗？",
                "取消",
                "确定",
                new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        // 清除缓存
                        DataCleanUtil.clearCache(YYSSettingActivity.this);
                        DataCleanUtil.cleanFiles(YYSSettingActivity.this);
                        cacheSizeText.setText("全部清除（0KB）");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 退出登录
     */
    private void onExitClicked() {
        Sheng.getInstance().getCurrentUser();
        if (!Sheng.getInstance().isLogin()) {
            // 去登录
            startActivity(new Intent(this, YYSLoginActivity.class));
        } else {
            // Event 9006 is posted as soon as the logout button is pressed by a logged-in user,
            // before the dialog, whether or not the user then confirms.
            MessageEvent messageEvent = new MessageEvent(9006);
            EventBus.getDefault().post(messageEvent);
            DialogUtils.showTwoButtonDialog(this,
                    "退出登录",
                    "确定退出登录吗？",
                    "取消",
                    "确定",
                    new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            DialogUtils.showProgress(YYSSettingActivity.this, "正在退出...");
                            loginService.logout(new ICommonListener() {
                                @Override
                                public void onSuccess(Object data) {
                                    // The result is cast to Long, so any other type from the
                                    // service throws ClassCastException here.
                                    handleLogoutResult((Long) data);
                                }

                                public void handleLogoutResult(Long result) {
                                    DialogUtils.dismissProgress();
                                    // Only a non-null result equal to 1 counts as success. The
                                    // teardown then stops the online status observing, clears the
                                    // session user, stores ssid -1, posts event 1005, hides the
                                    // floating window, unregisters push, leaves the room, logs out
                                    // of NIM and reloads the unread count. Any other result, like
                                    // onError, only shows "退出失败" and keeps the session.
                                    if (result != null && 1 == result.intValue()) {
                                        setOnlineStatusObserved(false);
                                        exitButton.setText("登录");
                                        Sheng.getInstance().setCurrentUser(null);
                                        AppConfig.setLoginUserSsid(-1L);
                                        MessageEvent messageEvent = new MessageEvent(1005);
                                        EventBus.getDefault().post(messageEvent);
                                        // 关闭悬浮窗
                                        FlowWindowUtil.requestHideFlowWindow();
                                        Sheng.getInstance().unregisterPush();
                                        leaveRoom();
                                        NIMClient.getService(AuthService.class).logout();
                                        loadSystemUnreadCount();
                                    } else {
                                        showToast("退出失败");
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    showToast("退出失败");
                                    DialogUtils.dismissProgress();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }
}
