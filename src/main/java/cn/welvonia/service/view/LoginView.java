/*
 * Callbacks LoginPresenter calls: onLoginStart before a request, then the app login results, then
 * the IM stage results; loginType is 1 phone, 2 QQ, 3 WeChat.
 */
package cn.welvonia.service.view;

import cn.welvonia.domain.UserDomain;

import com.netease.nimlib.sdk.auth.LoginInfo;

public interface LoginView{

    public void onLoginStart();

    public void onImLoginFailed(int code);

    public void onLoginSuccess(UserDomain domain,int loginType);

    public void onImLoginSuccess(LoginInfo info,UserDomain domain,int loginType);

    public void onLoginError(Exception e);

    public void onImLoginError(Exception e);
}
