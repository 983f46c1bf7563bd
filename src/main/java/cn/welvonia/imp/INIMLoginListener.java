/*
 * Hears a login attempt: LoginInfo on success, a status code, or an exception.
 */
package cn.welvonia.imp;

import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * 云信登录结果
 */
public interface INIMLoginListener {
    void onSuccess(LoginInfo loginInfo);

    void onStatusCode(int code);

    void onError(Exception e);
}
