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

/**
 * Shared service for family requests. Each method posts a form with a checkSum header and reports
 * the outcome to the listener it was given.
 */
public class IFamilyServiceImpl implements IFamilyService {

    private static IFamilyService instance = null;

    private IFamilyServiceImpl() {

    }

    /**
     * Returns the shared instance, built on the first call and reused after that.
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
     * Read again on every call rather than stored, so each request carries the key of whoever is
     * logged in at that moment.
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
    public void queryFamilyList(final ICommonListener iGetVerificationStatus) {
        // The checksum input holds only the login key, the same single value sent as a param.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey());
        String URL = HttpURL.agentIsCheckUrl;
        // The tag is the URL constant itself, so anything that cancels or finds this request by
        // tag must use HttpURL.agentIsCheckUrl.
        OkHttpUtils.post(URL).tag(URL)
                .params("loginKey", getLoginKey())
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack<CommonDomain<VerificationBean>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<VerificationBean> commonDomain, Request request, @Nullable Response response) {
                        // Success needs a parsed body that verifyData() accepts. Any other reply
                        // reaches the listener as a bare Exception with no message, so callers
                        // cannot tell failure reasons apart.
                        if (commonDomain != null && commonDomain.verifyData()) {
                            VerificationBean content = commonDomain.getContent();
                            iGetVerificationStatus.onSuccess(content);
                        } else {
                            iGetVerificationStatus.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // e is @Nullable here, so listeners must accept onError(null).
                        iGetVerificationStatus.onError(e);
                    }
                });
    }

    /**
     * 创建家族
     *
     * @param ssId          直播间ID
     * @param phone         手机号
     * @param wx            微信号
     * @param qq            qq号
     * @param description   描述
     * @param iCreateFamily
     */
    @Override
    public void createFamily(String ssId, String phone, String wx, String qq, String description, final ICommonListener<Long> iCreateFamily) {
        // The checksum values follow the same order as the params below. Changing one list without
        // the other makes the header disagree with the body.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), ssId, phone, wx, qq, description);
        String URL = HttpURL.agentJoinUrl;
        // The address is the template formatted with the login key. If the template has no
        // placeholder, String.format returns it unchanged and ignores the argument. The tag stays
        // the unformatted template.
        OkHttpUtils.post(String.format(URL, getLoginKey())).tag(URL)
                .params("loginKey", getLoginKey())
                .params("roomId", ssId)
                .params("mobile", phone)
                .params("wx", wx)
                .params("qq", qq)
                .params("des", description)
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    // isFromCache is not checked, so a reply served from cache reaches the
                    // listener just like a network reply.
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long content = commonDomain.getContent();
                            iCreateFamily.onSuccess(content);
                        } else {
                            iCreateFamily.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iCreateFamily.onError(e);
                    }
                });
    }

    /**
     * 同意加入家族
     *
     * @param familyId
     * @param userId
     * @param iJoinFamily
     */
    @Override
    public void countFamilyMembers(Long familyId, Long userId, final ICommonListener<Long> iJoinFamily) {
        // familyId and userId are boxed Longs. A null one goes out as the text "null", because
        // String.valueOf(Object) turns null into "null".
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), familyId, userId);
        // This posts to agentAgreeJoinUrl. familyId is sent as ssId and userId as roomId.
        String URL = HttpURL.agentAgreeJoinUrl;
        OkHttpUtils.post(String.format(URL, getLoginKey())).tag(URL)
                .params("loginKey", getLoginKey())
                .params("ssId", String.valueOf(familyId))
                .params("roomId", String.valueOf(userId))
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

    @Override
    public void queryFamilyMemberTotal(Long ssId, Long roomId, final ICommonListener<Long> iCountFamilyMembers) {
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), ssId, roomId);
        // This posts to agentDenyJoinUrl, with ssId and roomId signed in the same order they are
        // sent.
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
                            iCountFamilyMembers.onSuccess(content);
                        } else {
                            iCountFamilyMembers.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iCountFamilyMembers.onError(e);
                    }
                });
    }

    /**
     * 查询家族成员总数
     *
     * @param roomId
     * @param iCountTotal
     */
    @Override
    public void queryFamilyById(Long roomId, final ICommonListener iCountTotal) {
        // the checksum covers the login key although it is not sent as a parameter
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), roomId));
        String URL = HttpURL.agentLogoutUrl;
        // No loginKey param is sent, so the key reaches the server only if the template formats it
        // into the address.
        OkHttpUtils.post(String.format(URL, getLoginKey())).tag(URL)
                .params("roomId", String.valueOf(roomId))
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long content = commonDomain.getContent();
                            iCountTotal.onSuccess(content);
                        } else {
                            iCountTotal.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iCountTotal.onError(e);
                    }
                });
    }

    /**
     * 踢出某个家族成员
     *
     * @param familyId
     * @param userId
     * @param iRemoveMember
     */
    @Override
    public void removeFamilyMember(Long familyId, Long userId, final ICommonListener iRemoveMember) {
        // Only the two ids are signed, familyId before userId, matching the ssId then roomId
        // params.
        String checkSum = CheckSumUtils.joinWithAmpersand(familyId, userId);
        String URL = HttpURL.agentIsJoinUrl;
        // The URL is used as is, with no login key formatted in.
        OkHttpUtils.post(URL).tag(URL)
                .params("ssId", String.valueOf(familyId))
                .params("roomId", String.valueOf(userId))
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long content = commonDomain.getContent();
                            iRemoveMember.onSuccess(content);
                        } else {
                            iRemoveMember.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iRemoveMember.onError(e);
                    }
                });
    }

}
