/*
 * Sends family membership requests to the server as OkHttpUtils POST calls and reports each result
 * to an ICommonListener. Each method joins its argument values with
 * CheckSumUtils.joinWithAmpersand, hashes that string with getCheckSum, and sends the result in
 * the checkSum header next to the form params. The values and their order in the joined string
 * therefore define what is signed. The login key is read through getLoginKey at each use. In every
 * callback, a parsed CommonDomain that passes verifyData goes to onSuccess with its content, and
 * anything else ends in onError.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.VerificationBean;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IFamilyService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class IFamilyServiceImpl implements IFamilyService {

    /**
     * Holds the one instance that getInstance hands out. It is typed as the interface, so callers
     * see only IFamilyService.
     */
    private static IFamilyService instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private IFamilyServiceImpl() {

    }

    /**
     * Creates the instance on the first call that finds the field null, then returns that same
     * object. The lock is entered only while the field is still null.
     */
    public static IFamilyService getInstance() {
        if (instance == null) {
            synchronized (IFamilyServiceImpl.class) {
                instance = new IFamilyServiceImpl();
            }
        }
        return instance;
    }

    /**
     * Reads the key from Sheng's current user at each call, so a request built after the current
     * user changes carries that user's key. Most methods here call this twice, once for the
     * checksum and once for the param.
     */
    private String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    /**
     * 我的家族查询（包括申请状态）
     *
     * @param iGetVerificationStatus
     */
    @Override
    public void queryMyFamily(final ICommonListener iGetVerificationStatus) {
        // The checksum covers only the login key, which is the one param this request sends.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey());
        String URL = HttpURL.agentIsCheckUrl;
        // The tag is the endpoint URL itself, so every request to this endpoint carries the same
        // tag.
        OkHttpUtils.post(URL).tag(URL)
                .params("loginKey", getLoginKey())
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack<CommonDomain<VerificationBean>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<VerificationBean> commonDomain, Request request, @Nullable Response response) {
                        // A null body and a body that fails verifyData both end in a bare
                        // Exception with no message. The listener cannot tell these two cases
                        // apart.
                        if (commonDomain != null && commonDomain.verifyData()) {
                            VerificationBean content = commonDomain.getContent();
                            iGetVerificationStatus.onSuccess(content);
                        } else {
                            iGetVerificationStatus.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Failures from the HTTP layer pass e through unchanged. It is marked
                        // @Nullable, so listeners must accept a null exception here.
                        iGetVerificationStatus.onError(e);
                    }
                });
    }

    /**
     * 申请加入家族
     *
     * @param roomId        直播间ID
     * @param phone         手机号
     * @param wx            微信号
     * @param qq            qq号
     * @param description   描述
     * @param iApplyJoin
     */
    @Override
    public void applyToJoinFamily(String roomId, String phone, String wx, String qq, String description, final ICommonListener<Long> iApplyJoin) {
        // Values are joined in the same order as the params below: login key, roomId, phone, wx,
        // qq, description. Reordering either list changes the signed string.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), roomId, phone, wx, qq, description);
        String URL = HttpURL.agentJoinUrl;
        // String.format puts the login key into the URL only if the URL holds a format specifier.
        // With none, Java ignores the extra argument and the URL is used as is. The tag stays the
        // unformatted URL in both cases.
        OkHttpUtils.post(String.format(URL, getLoginKey())).tag(URL)
                .params("loginKey", getLoginKey())
                .params("roomId", roomId)
                .params("mobile", phone)
                .params("wx", wx)
                .params("qq", qq)
                .params("des", description)
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long content = commonDomain.getContent();
                            // The Long content from the response is passed to the listener without
                            // further checks.
                            iApplyJoin.onSuccess(content);
                        } else {
                            iApplyJoin.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iApplyJoin.onError(e);
                    }
                });
    }

    /**
     * 同意加入家族
     *
     * @param ssId
     * @param roomId
     * @param iJoinFamily
     */
    @Override
    public void agreeJoinFamily(Long ssId, Long roomId, final ICommonListener<Long> iJoinFamily) {
        // ssId and roomId are boxed Longs. A null one goes out as the text "null", because
        // String.valueOf(Object) turns null into "null".
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), ssId, roomId);
        // This posts ssId and roomId to agentAgreeJoinUrl.
        String URL = HttpURL.agentAgreeJoinUrl;
        // ssId and roomId are sent as text through String.valueOf. For example, ssId 12 is posted
        // as "12".
        OkHttpUtils.post(String.format(URL, getLoginKey())).tag(URL)
                .params("loginKey", getLoginKey())
                .params("ssId", String.valueOf(ssId))
                .params("roomId", String.valueOf(roomId))
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long content = commonDomain.getContent();
                            iJoinFamily.onSuccess(content);
                        } else {
                            iJoinFamily.onError(new Exception());
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iJoinFamily.onError(e);
                    }
                });
    }

    /**
     * Matches agreeJoinFamily param for param but posts to agentDenyJoinUrl. The checksum order is
     * login key, ssId, roomId, the same order as the params.
     */
    @Override
    public void denyJoinFamily(Long ssId, Long roomId, final ICommonListener<Long> iDenyJoin) {
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), ssId, roomId);
        String URL = HttpURL.agentDenyJoinUrl;
        OkHttpUtils.post(String.format(URL, getLoginKey())).tag(URL)
                .params("loginKey", getLoginKey())
                .params("ssId", String.valueOf(ssId))
                .params("roomId", String.valueOf(roomId))
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long content = commonDomain.getContent();
                            // A verified response gives the listener the server's Long content.
                            // Any other outcome reaches onError, as in agreeJoinFamily.
                            iDenyJoin.onSuccess(content);
                        } else {
                            iDenyJoin.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iDenyJoin.onError(e);
                    }
                });
    }

    /**
     * 退出家族
     *
     * @param roomId
     * @param iExitFamily
     */
    @Override
    public void exitFamily(Long roomId, final ICommonListener iExitFamily) {
        // the checksum covers the login key although it is not sent as a parameter
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), roomId));
        String URL = HttpURL.agentLogoutUrl;
        // Only roomId travels as a form field here. The checksum was already hashed above, so the
        // header takes it directly. The login key can reach the server only through the formatted
        // URL.
        OkHttpUtils.post(String.format(URL, getLoginKey())).tag(URL)
                .params("roomId", String.valueOf(roomId))
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long content = commonDomain.getContent();
                            iExitFamily.onSuccess(content);
                        } else {
                            // The listener is a raw ICommonListener, so onSuccess receives the
                            // Long content untyped.
                            iExitFamily.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iExitFamily.onError(e);
                    }
                });
    }

    /**
     * 查询已加入的家族
     *
     * @param ssId
     * @param roomId
     * @param iJoinedFamily
     */
    @Override
    public void queryJoinedFamily(Long ssId, Long roomId, final ICommonListener iJoinedFamily) {
        // Only the two ids are signed, ssId before roomId, matching the ssId then roomId
        // params.
        String checkSum = CheckSumUtils.joinWithAmpersand(ssId, roomId);
        String URL = HttpURL.agentIsJoinUrl;
        // No login key is read for this query. Neither the params nor the checksum include it, and
        // the URL is not passed through String.format.
        OkHttpUtils.post(URL).tag(URL)
                .params("ssId", String.valueOf(ssId))
                .params("roomId", String.valueOf(roomId))
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long content = commonDomain.getContent();
                            iJoinedFamily.onSuccess(content);
                        } else {
                            iJoinedFamily.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Failure handling is the same as in the other methods here: e goes
                        // straight to the listener, with no user-facing message.
                        iJoinedFamily.onError(e);
                    }
                });
    }

}
