/*
 * Implements the account service as one lazily created instance: phone and third-party login,
 * logout, platform authorization and login to the NIM instant-messaging SDK. Each HTTP method
 * builds a checkSum header from the same values it sends, in a fixed order. It posts through
 * OkHttpUtils and turns the parsed CommonDomain reply into a listener call, onSuccess with the
 * content or onError. Logout reads the login key of Sheng's current user, so it needs a user
 * already logged in. The NIM login reports through INIMLoginListener and, on success, also
 * switches on status-bar notifications.
 */
package cn.welvonia.service.impl;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSSendPrivateMsgActivity;
import cn.welvonia.application.LoginApi;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.httputils.request.PostRequest;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.INIMLoginListener;
import cn.welvonia.service.ILoginService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.ToastWiget;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ILoginServiceImpl implements ILoginService {
    /**
     * Holds the instance handed out by getInstance; null until the first call.
     */
    private static ILoginService instance;

    private ILoginServiceImpl() {
    }

    /**
     * Creates the instance on the first call, while the field is still null, and returns the
     * stored one on later calls; callers get the ILoginService interface, not this class.
     */
    public static ILoginService getInstance() {

        if (null == instance) {
            synchronized (ILoginServiceImpl.class) {
                instance = new ILoginServiceImpl();
            }
        }
        return instance;
    }

    /**
     * Reads the login key from the current user kept by Sheng; with no current user set, the
     * chained call throws NullPointerException. Logout calls it twice, once for the checksum and
     * once for the URL, so both must see the same user.
     */
    public String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    /**
     * The password is never posted as typed: md5Sixteen is applied both in the checksum and in the
     * form field, so the signed value and the sent value match. The checksum order (username,
     * hashed password, system, appVersion, machineCode) must stay as the server expects;
     * reordering it breaks the signature while the form still looks right.
     */
    @Override
    public void loginByPhone(String username, String password, Integer system, String appVersion, String machineCode, final ICommonListener listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(username, MD5Utils.md5Sixteen(password), system, appVersion, machineCode));

        String url = HttpURL.loginUrl;

        PostRequest postRequest = OkHttpUtils.post(url)
                .tag(url)
                .params("username", username)
                .params("password", MD5Utils.md5Sixteen(password))
                .params("system", String.valueOf(system))
                .params("appVersion", appVersion)
                .params("machineCode", machineCode)
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonDomain<UserDomain>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<UserDomain> o, Request request, @Nullable Response response) {

                CommonDomain<UserDomain> user = o;
                // When isFromCache is true the method returns without calling the listener, so the caller
                // gets neither success nor error.
                if (isFromCache) {
                    return;
                }
                // A reply that parsed to null or fails verifyData is reported with an empty
                // Exception, so the listener gets no message from it.
                if (user == null || !user.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(user.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // The listener hears of the failure before the toast is chosen, and e may be null.
                // The server error code is read from the response; each known code picks its own
                // Chinese toast, and any other code shows the generic login-failed text.
                listener.onError(e);
                int errorCode = MyUtils.getResponseErrorCode(response);
                if (errorCode == 4000000) {
                    ToastWiget.show("用户名为空~", Toast.LENGTH_SHORT);
                } else if (errorCode == 4000001) {
                    ToastWiget.show("密码为空~", Toast.LENGTH_SHORT);
                } else if (errorCode == 4000002) {
                    ToastWiget.show("账户不存在~", Toast.LENGTH_SHORT);
                } else if (errorCode == 4000003) {
                    ToastWiget.show("密码错误~", Toast.LENGTH_SHORT);
                } else if (errorCode == 4000004) {
                    ToastWiget.show("账号冻结~", Toast.LENGTH_SHORT);
                } else if (errorCode == 4000109) {
                    ToastWiget.show("信息可能包含<>/等特殊字符，请修改重试", Toast.LENGTH_SHORT);
                } else {
                    ToastWiget.show("登录失败~", Toast.LENGTH_SHORT);
                }
            }
        });

    }

    @Override
    public void logout(final ICommonListener listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey()));

        String url = HttpURL.logoutUrl;

        // The login key is put into the URL template with String.format, while the tag is the raw
        // template, so every logout request carries the same tag whatever the key.
        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonDomain<Long>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> o, Request request, @Nullable Response response) {

                CommonDomain<Long> userId = o;
                if (userId == null || !userId.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(userId.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });

    }

    /**
     * Same flow as phone login with eight values, and the checksum joins them in exactly the order
     * the form lists them. Here only error code 4000004, the one phone login maps to its
     * account-frozen text, shows a toast; every other failure only reaches the listener.
     */
    @Override
    public void loginByThirdParty(String openId, String accessToken, String nickname, String profilePath,
                                Long thirdPartyId, Integer system, String appVersion, String machineCode,
                                final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(openId, accessToken, nickname,
                profilePath, thirdPartyId, system, appVersion, machineCode));

        String url = HttpURL.thirdPartyLoginUrl;
        PostRequest postRequest = OkHttpUtils.post(url)
                .tag(url)
                .params("openId", openId)
                .params("accessToken", accessToken)
                .params("nickname", nickname)
                .params("profilePath", profilePath)
                .params("thirdPartyId", String.valueOf(thirdPartyId))
                .params("system", String.valueOf(system))
                .params("appVersion", appVersion)
                .params("machineCode", machineCode)
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonDomain<UserDomain>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<UserDomain> o, Request request, @Nullable Response response) {

                CommonDomain<UserDomain> user = o;
                if (user == null || !user.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(user.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
                int errorCode = MyUtils.getResponseErrorCode(response);
                if (errorCode == 4000004) {
                    ToastWiget.show("账号冻结~", Toast.LENGTH_SHORT);
                }
            }
        });

    }

    /**
     * Sends no HTTP request itself. It configures a LoginApi for the named platform, hands it the
     * listener and starts it with the Sheng instance, so the outcome arrives only through what
     * LoginApi calls on that listener.
     */
    @Override
    public void authorizePlatform(String platformName, boolean authMineUserOnly, final ICommonListener listener) {

        LoginApi loginApi = new LoginApi();
        loginApi.setPlatform(platformName, authMineUserOnly);
        loginApi.setOnLoginListener(listener);
        loginApi.login(Sheng.getInstance());
    }

    /**
     * Starts the NIM login with the given account and token and returns the AbortableFuture at
     * once, so the caller can abort it; the result comes later through one of the three callbacks
     * below.
     */
    @Override
    public AbortableFuture<LoginInfo> loginIM(String yunxinId, String yunxinToken, final INIMLoginListener listener) {

        final LoginInfo info = new LoginInfo(yunxinId, yunxinToken);

        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(info);
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {

                // The MessageEvent with code 1008 is posted on the default EventBus before the
                // listener is told, so subscribers see it first.
                EventBus.getDefault().post(new MessageEvent(1008));

                listener.onSuccess(param);

                // 开启通知栏
                NIMClient.toggleNotification(true);
                // 更新通知栏配置
                StatusBarNotificationConfig config = new StatusBarNotificationConfig();
                // Tapping a notification opens YYSSendPrivateMsgActivity.
                config.notificationEntrance = YYSSendPrivateMsgActivity.class;
                config.notificationSmallIconId = R.drawable.ic_launcher;

                // 呼吸灯配置
                config.ledARGB = Color.GREEN;
                // The LED cycle is 1000 ms on plus 1500 ms off, 2.5 seconds in all.
                config.ledOnMs = 1000;
                config.ledOffMs = 1500;
                //是否开启消息提醒
                config.vibrate = true;
                NIMClient.updateStatusBarNotificationConfig(config);
            }

            @Override
            public void onFailed(int code) {
                // A failed login is logged and its SDK status code goes to onStatusCode, not
                // onError, so listeners must handle both paths.
                Log.debug("loginNIMAccount() onFailed() code = " + code);
                listener.onStatusCode(code);
            }

            @Override
            public void onException(Throwable exception) {
                // Thrown errors are wrapped in an Exception so the listener's onError receives one
                // type.
                listener.onError(new Exception(exception));
            }
        });

        return loginRequest;

    }
}
