/*
 * Drives phone and QQ or WeChat login for a LoginView in two stages. The app service login comes
 * first, and the account id and token it returns are then used to log into the IM service. Only IM
 * success caches and saves the user and credentials, stores the login ssid and starts push setup.
 * A failure at any stage resets the stored ssid to -1 and reports to the view. The loginType sent
 * to the view is 1 for phone, 2 for QQ and 3 for WeChat.
 */
package cn.welvonia.service.presenter;

import android.content.Context;

import cn.welvonia.Sheng;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.ThridPartInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.account.AccountPropert;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.INIMLoginListener;
import cn.welvonia.service.ILoginService;
import cn.welvonia.service.ServiceValue;
import cn.welvonia.service.impl.ILoginServiceImpl;
import cn.welvonia.service.view.LoginView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class LoginPresenter{

    private ILoginService loginService;

    private LoginView view;

    /**
     * Fixed at construction; it selects how Platform derives the device uuid sent with every login
     * request.
     */
    private boolean useNewPlatform;

    public LoginPresenter(LoginView view,boolean useNewPlatform){
        this.loginService = ILoginServiceImpl.getInstance();
        this.view  = view;
        this.useNewPlatform = useNewPlatform;
    }

    public void login(boolean autoLogin,Context context,String mobile,String password){

        view.onLoginStart();

        loginService.loginByPhone(mobile, password, ServiceValue.LOGIN_TYPE, "",Platform.getDeviceUuid(useNewPlatform) ,new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {

                UserDomain userDomain = (UserDomain) obj;
                handleLoginResult(userDomain);

            }

            public void handleLoginResult(UserDomain domain){

                loginIm(domain.getAccId(),domain.getToken(),domain,1);

                // The phone path starts IM login before calling onLoginSuccess, while the
                // third-party paths call onLoginSuccess first.
                view.onLoginSuccess(domain,1);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                view.onLoginError(e);

                // -1 is the stored ssid meaning no user is logged in.
                AppConfig.setLoginUserSsid(-1L);
            }
        });
    }

    private void loginIm(String account,String token,final UserDomain domain,final int loginType){

        loginService.loginIM(account,token,new INIMLoginListener() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                // A null LoginInfo does nothing at all: no view callback and no state change.
                if(loginInfo!=null){

                    AccountCache.setAccount(loginInfo.getAccount());
                    //保存用户信息
                    saveUser(domain);
                    saveAccount(loginInfo.getAccount(),loginInfo.getToken());
                    AccountCache.setUserId((int)domain.getSsId());

                    // The logged-in ssid is stored only here, after both the service login and the
                    // IM login have succeeded.
                    AppConfig.setLoginUserSsid(domain.getSsId());

                    AppConfig.setViewMobile(domain.getViewMobile());

                    Sheng.getInstance().initXGPush(domain.getSsId());

                    view.onImLoginSuccess(loginInfo,domain,loginType);
                }
            }

            @Override
            public void onStatusCode(int i) {
                // Any status code reported by the IM login is treated as failure.
                AppConfig.setLoginUserSsid(-1L);

                view.onImLoginFailed(i);
            }

            @Override
            public void onError(Exception e) {
                AppConfig.setLoginUserSsid(-1L);

                view.onImLoginError(e);
            }
        });
    }

    private void saveUser(UserDomain domain){
        UserDaoImpl.getInstance().saveUser(domain);
    }

    private void saveAccount(String account,String token){
        AccountPropert.setUserAccount(account);
        AccountPropert.setUserToken(token);
    }

    /**
     * Authorizes with the named platform first, then picks the matching login based on the
     * platform name in the result.
     */
    public void thirdPartyLogin(String platformType, boolean autoLogin){

        loginService.authorizePlatform(platformType, autoLogin, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                ThridPartInfoDomain domain = (ThridPartInfoDomain) obj;

                handleThirdPartyInfo(domain);
            }

            public void handleThirdPartyInfo(ThridPartInfoDomain domain){
                // The names are compared by reference with the SDK NAME constants. Any other
                // platform only clears the stored ssid and sends no view callback.
                if(domain.getPlatformName()== QQ.NAME) {
                    loginWithQQ(domain);
                }else if(domain.getPlatformName() == Wechat.NAME) {
                    loginWithWechat(domain);
                }else{
                    AppConfig.setLoginUserSsid(-1L);
                }
            }

            @Override
            public void onError(Exception e) {
                view.onLoginError(e);

                AppConfig.setLoginUserSsid(-1L);
            }
        });
    }

    private void loginWithQQ(ThridPartInfoDomain domain){

        view.onLoginStart();

        // The QQ and WeChat requests differ only in this long argument (1L here, 2L for WeChat)
        // and in the loginType passed on (2 versus 3).
        loginService.loginByThirdParty(domain.getOpenId(), domain.getAccessToken(),domain.getNickName(),domain.getProfilePath(),1L,1,"",Platform.getDeviceUuid(useNewPlatform),new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                UserDomain userDomain = (UserDomain) obj;
                handleRegisterResult(userDomain);

            }

            public void handleRegisterResult(UserDomain domain){
                view.onLoginSuccess(domain,2);

                loginIm(domain.getAccId(),domain.getToken(),domain,2);
            }

            @Override
            public void onError(Exception e) {
                view.onLoginError(e);
                AppConfig.setLoginUserSsid(-1L);
            }
        });
    }

    private void loginWithWechat(ThridPartInfoDomain domain){
        view.onLoginStart();

        loginService.loginByThirdParty(domain.getOpenId(),domain.getAccessToken(),domain.getNickName(),domain.getProfilePath(),2L,1,"",Platform.getDeviceUuid(useNewPlatform),new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                UserDomain userDomain = (UserDomain) obj;
                handleRegisterResult(userDomain);
            }

            public void handleRegisterResult(UserDomain domain){
                view.onLoginSuccess(domain,3);

                loginIm(domain.getAccId(),domain.getToken(),domain,3);
            }

            @Override
            public void onError(Exception e) {
                view.onLoginError(e);
                AppConfig.setLoginUserSsid(-1L);
            }
        });
    }
}
