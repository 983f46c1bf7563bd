package cn.welvonia.service.view;

import cn.welvonia.domain.UserDomain;

import com.netease.nimlib.sdk.auth.LoginInfo;

public interface LoginView{

    public void initWorkerThread2();

    public void setAudioBitrate(int code);

    public void onLoginSuccess(UserDomain domain,int loginType);

    public void onImLoginSuccess(LoginInfo info,UserDomain domain,int loginType);

    public void onLoginError(Exception e);

    public void onImLoginError(Exception e);
}
