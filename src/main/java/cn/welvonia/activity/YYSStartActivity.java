/*
 * Shows the launch screen for 1500 ms, reading a roomId from the URI when launched with
 * ACTION_VIEW and starting an auto-login through LoginPresenter based on stored settings.
 * jumpRunnable then opens either the login screen or the main tab screen, passing the room id
 * along, and finishes this activity. onDestroy removes the pending runnable so it cannot fire
 * afterwards. When the IM login succeeds, device info is uploaded and the unread count loaded.
 */
package cn.welvonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.InfoUploadServiceImpl;
import cn.welvonia.service.presenter.LoginPresenter;
import cn.welvonia.service.view.LoginView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.lang.ref.WeakReference;

/**
 * 启动页
 */
public class YYSStartActivity extends YYSBaseActivity implements LoginView {
    private String chatRoomId;
    private ImageView startImage;
    private LoginPresenter loginPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            // The room id is read only for ACTION_VIEW launches; a URI without roomId leaves
            // chatRoomId null, and it is then not passed on.
            Uri uri = Uri.parse(intent.getData().toString());
            if (uri != null) {
                chatRoomId = uri.getQueryParameter("roomId");
            }
        }
        startImage = (ImageView) findView(R.id.iv_start);
        loginPresenter=new LoginPresenter(this,false);
        autoLogin();
        // The start screen stays for 1500 ms while any auto-login begun in autoLogin runs.
        jumpHandler.postDelayed(jumpRunnable, 1500);
    }

    @Override
    protected void onDestroy() {
        // Removing the runnable stops a pending jump from starting another screen after this one
        // is destroyed.
        jumpHandler.removeCallbacks(jumpRunnable);
        super.onDestroy();
    }

    @Override
    public void onLoginStart() {

    }

    /**
     * Field initializers run before onCreate, so this handler already exists when onCreate posts
     * to it.
     */
    private MyHandler jumpHandler = new MyHandler(this);

    private void autoLogin() {
        boolean isAutoLogin=AppConfig.getKeepPassword();
        // Without keep-password no login is attempted and the stored user ssid is set to -1.
        if (!isAutoLogin){
            AppConfig.setLoginUserSsid(-1L);
        }else {
            String userName = AppConfig.getUserName();
            String psw  = AppConfig.getUserPassword();
            int loginMethod=AppConfig.getLoginMethod();
            switch (loginMethod) {
                // Values 1 to 4 choose password, QQ, WeChat or Weibo login, the latter three
                // through thirdPartyLogin.
                case 1://账号密码登录
                    loginPresenter.login(false, hostActivity, userName, psw);
                    break;
                case 2://qq登录
                    loginPresenter.thirdPartyLogin(QQ.NAME,false);
                    break;
                case 3://微信登录
                    loginPresenter.thirdPartyLogin(Wechat.NAME,false);
                    break;
                case 4://微博登录
                    loginPresenter.thirdPartyLogin(SinaWeibo.NAME,false);
                    break;
                default://未定义登录
                    AppConfig.setLoginUserSsid(-1L);
                    break;
            }
            // Reached for every stored method, including unknown ones that only reset the ssid.
            setOnlineStatusObserved(true);
        }
    }
    Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears anything else still queued on jumpHandler before leaving.
            jumpHandler.removeCallbacksAndMessages(null);
            // Only a stored method of exactly -1 leads to the login screen, after which the stored
            // method is set to 0; every other value opens the main tabs.
            if (AppConfig.getLoginMethod()==-1) {
                Intent intent = new Intent(YYSStartActivity.this, YYSLoginActivity.class);
                startActivity(intent);
                AppConfig.setLoginMethod(0);
            } else {
                Intent intent = new Intent(YYSStartActivity.this, YYSMainTabActivity.class);
                if (!TextUtils.isEmpty(chatRoomId)) {
                    intent.putExtra("chatroomid", chatRoomId);
                }
                startActivity(intent);
            }
            finish();
        }
    };

    /**
     * 静态内部类 + 弱引用，不持有 Activity 的强引用，避免内存泄漏。
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> activityRef;

        public MyHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = activityRef.get();
        }
    }
    @Override
    public void onLoginSuccess(UserDomain userDomain, int status) {

    }

    @Override
    public void onLoginError(Exception exception) {

    }

    private void  uploadUserLocation(){
        String mac = Platform.getLocalMacAddress();
        int networkType = Platform.getNetworkType(this);
        // Sends the MAC address and network type with fixed values and coordinates 0.0, 0.0; the
        // outcome is only logged.
        InfoUploadServiceImpl.getInstance().uploadUserLocation("", mac, 1, "V1.75.1670.645300", "", networkType, "", "", 0.0, 0.0, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleUploadResult((Boolean) object);
            }
            public void handleUploadResult(Boolean data){
                Log.debug("上传用户信息成功");
            }
            @Override
            public void onError(Exception exception) {
                Log.debug("上传用户信息失败");
            }
        });
    }
    @Override
    public void onImLoginSuccess(LoginInfo loginInfo, UserDomain userDomain, int status) {
        // These calls run independently of the 1500 ms timer, which does not wait for them before
        // leaving.
        uploadUserLocation();
        loadSystemUnreadCount();
    }

    @Override
    public void onImLoginError(Exception exception) {

    }
    @Override
    public void onImLoginFailed(int code) {


    }
}
