/*
 * Declares sign-in and sign-out. loginIM returns a NetEase AbortableFuture the caller can abort
 * and reports through an INIMLoginListener. The other methods return void and report through an
 * ICommonListener.
 */
package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.INIMLoginListener;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.auth.LoginInfo;

public interface ILoginService {

    /**
     * IM login
     */
    AbortableFuture<LoginInfo> loginIM(final String account, final String token,
                                       final INIMLoginListener iListener);

    /**
     * IM logout
     */
    void logout(ICommonListener iCommonListener);

    // System account login
    void loginByPhone(String username, String password, Integer system, String appVersion,
                      String machineCode, ICommonListener iCommonListener);

    /**
     * Ends with the same system, appVersion and machineCode values as loginByPhone; thirdPartyId
     * and system are boxed and can be null.
     */
    void loginByThirdParty(String openId, String accessToken, String nickname, String profilePath,
                         Long thirdPartyId, Integer system, String appVersion, String machineCode,
                         ICommonListener iCommonListener);

    /**
     * authMineUserOnly is a primitive boolean, so it always has a value.
     */
    void authorizePlatform(String platformName, boolean authMineUserOnly, ICommonListener iCommonListener);
}
