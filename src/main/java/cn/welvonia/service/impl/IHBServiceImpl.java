/*
 * Sends red-packet and public-square requests to the server as OkHttpUtils POST calls and reports
 * the parsed result to an ICommonListener. Each method joins its arguments with
 * CheckSumUtils.joinWithAmpersand in the order its params are added, hashes the result with
 * getCheckSum, and sends it in the checkSum header. Requests made on behalf of the user also sign
 * and send the login key from getLoginKey. enterOrLeaveSquare, getHbList and checkHbToken sign and
 * send only their own arguments. The two send methods behave differently from the rest: they drop
 * cached responses, and they show a server error message as a toast instead of calling the
 * listener.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.HBDomain;
import cn.welvonia.domain.HBRecordDomain;
import cn.welvonia.domain.HBTokenDomain;
import cn.welvonia.domain.SSSquareModelDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IHBService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.ToastWiget;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class IHBServiceImpl implements IHBService {

    /**
     * Holds the single instance returned by getInstance. It is typed as the IHBService interface.
     */
    private static IHBService instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private IHBServiceImpl() {
    }

    /**
     * Builds the instance on the first call that sees a null field, and returns that object on
     * later calls. The lock is taken only while the field is null.
     */
    public static IHBService getInstance() {
        if (instance == null) {
            synchronized (IHBServiceImpl.class) {
                instance = new IHBServiceImpl();
            }
        }
        return instance;
    }

    /**
     * Public here, unlike the private helper in the family service. It reads the key again from
     * the current user on each call, and each request that needs the key calls it twice: once for
     * the checksum and once for the param.
     */
    public String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    /**
     * 发红包
     *
     * @param crId
     * @param num
     * @param coin
     * @param message
     * @param iSendHB
     */
    @Override
    public void sendRedPacket(String crId, long num, long coin, String message, final ICommonListener iSendHB) {
        // Signed in the order login key, crId, num, coin, message, the same order as the params.
        // num and coin are longs and are posted as decimal text through num + "", so num 5 is sent
        // as "5".
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), crId, num, coin, message);
        // The joined string is replaced by its getCheckSum result, so the header carries only that
        // value, not the raw joined fields.
        checkSum = CheckSumUtils.getCheckSum(checkSum);
        String URL = HttpURL.sendHbUrl;
        // The tag is the endpoint URL, so repeated sends share one tag.
        OkHttpUtils.post(URL).tag(URL)
                .params("loginKey", getLoginKey())
                .params("crId", crId)
                .params("num", num + "")
                .params("coin", coin + "")
                .params("message", message)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        // A response served from cache is dropped without calling the listener, so
                        // a send is reported only from a fresh network answer. Without this check,
                        // a stored earlier result would reach onSuccess as if a new packet had
                        // just been sent.
                        if (isFromCache) {
                            return;
                        }
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long content = commonDomain.getContent();
                            iSendHB.onSuccess(content);
                        } else {
                            // A null body or a failed verifyData gives the listener a bare
                            // Exception with no message.
                            iSendHB.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // If the error response yields a non-empty message, it is shown as a short
                        // toast and the listener gets neither onError nor onSuccess. Callers must
                        // not wait on the listener in that case. A null or empty message, both
                        // covered by TextUtils.isEmpty, falls through to onError with e, which may
                        // itself be null.
                        String msg = MyUtils.getResponseErrorMessage(response);
                        if (!TextUtils.isEmpty(msg)) {
                            ToastWiget.show(msg, Toast.LENGTH_SHORT);
                        } else {
                            iSendHB.onError(e);
                        }
                    }
                });
    }

    /**
     * 进出公聊广场
     *
     * @param flag
     * @param ssId
     * @param iSquare
     */
    @Override
    public void enterOrLeaveSquare(long flag, long ssId, final ICommonListener iSquare) {
        // Only flag and ssId are signed and sent; no login key is involved. Both are longs posted
        // as decimal text, so ssId 42 becomes "42". The checksum order, flag then ssId, matches
        // the params.
        String checkSum = CheckSumUtils.joinWithAmpersand(flag, ssId);
        checkSum = CheckSumUtils.getCheckSum(checkSum);
        String URL = HttpURL.hbSquareUrl;
        OkHttpUtils.post(URL).tag(URL)
                .params("flag", flag + "")
                .params("ssId", ssId + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<SSSquareModelDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<SSSquareModelDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            SSSquareModelDomain model = commonDomain.getContent();
                            // The SSSquareModelDomain content goes to the listener as parsed.
                            // Unlike the send methods, cached responses are also delivered here.
                            iSquare.onSuccess(model);
                        } else {
                            iSquare.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iSquare.onError(e);
                    }
                });
    }

    /**
     * 红包列表
     *
     * @param timeStamp
     * @param iQueryHBList
     */
    @Override
    public void getHbList(String timeStamp, final ICommonListener iQueryHBList) {
        // The checksum covers the caller's timeStamp string alone. This method neither creates nor
        // checks that value.
        String checkSum = CheckSumUtils.joinWithAmpersand(timeStamp);
        checkSum = CheckSumUtils.getCheckSum(checkSum);
        String URL = HttpURL.hbList2Url;
        OkHttpUtils.post(URL).tag(URL)
                .params("timeStamp", timeStamp)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<HBDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<HBDomain>> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            List<HBDomain> gifts = commonDomain.getContent();
                            // The list of HBDomain items is handed to the listener as parsed from
                            // the content.
                            iQueryHBList.onSuccess(gifts);
                        } else {
                            iQueryHBList.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iQueryHBList.onError(e);
                    }
                });
    }

    /**
     * 领取红包
     *
     * @param hbId
     * @param iQueryHBStatus
     */
    @Override
    public void receiveRedPacket(long hbId, final ICommonListener iQueryHBStatus) {
        // Signed as login key then hbId, matching the params. queryRedPacketDetail and
        // queryRedPacketRecord build the same checksum for the same user and hbId; they differ
        // only in URL and response type.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), hbId);
        checkSum = CheckSumUtils.getCheckSum(checkSum);
        String URL = HttpURL.receiveHbUrl;
        OkHttpUtils.post(URL).tag(URL)
                .params("loginKey", getLoginKey())
                .params("hbId", hbId + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            Long model = commonDomain.getContent();
                            // A verified response gives the listener the server's Long content;
                            // any other outcome gives a bare Exception.
                            iQueryHBStatus.onSuccess(model);
                        } else {
                            iQueryHBStatus.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iQueryHBStatus.onError(e);
                    }
                });
    }

    /**
     * 查询红包个人阐述
     *
     * @param hbId
     * @param iQueryHBDetail
     */
    @Override
    public void queryRedPacketDetail(long hbId, final ICommonListener iQueryHBDetail) {
        // Same signing and params as receiveRedPacket, but posted to hbInfoUrl and parsed as a
        // single HBDomain.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), hbId);
        checkSum = CheckSumUtils.getCheckSum(checkSum);
        String URL = HttpURL.hbInfoUrl;
        OkHttpUtils.post(URL).tag(URL)
                .params("loginKey", getLoginKey())
                .params("hbId", hbId + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<HBDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<HBDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            HBDomain model = commonDomain.getContent();
                            // The HBDomain content goes to the listener unchanged.
                            iQueryHBDetail.onSuccess(model);
                        } else {
                            iQueryHBDetail.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iQueryHBDetail.onError(e);
                    }
                });
    }

    /**
     * 查询红包包领取情况
     *
     * @param hbId
     * @param iQueryHBRevDetail
     */
    @Override
    public void queryRedPacketRecord(long hbId, final ICommonListener iQueryHBRevDetail) {
        // This posts to receiveHbRecordUrl and hands the listener an HBRecordDomain.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), hbId);
        checkSum = CheckSumUtils.getCheckSum(checkSum);
        String URL = HttpURL.receiveHbRecordUrl;
        // The only difference from the two requests above is the endpoint URL, because loginKey
        // and hbId are sent identically.
        OkHttpUtils.post(URL).tag(URL)
                .params("loginKey", getLoginKey())
                .params("hbId", hbId + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<HBRecordDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<HBRecordDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            HBRecordDomain model = commonDomain.getContent();
                            // The HBRecordDomain content is passed on as parsed. Errors follow the
                            // same path as in the other query methods.
                            iQueryHBRevDetail.onSuccess(model);
                        } else {
                            iQueryHBRevDetail.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iQueryHBRevDetail.onError(e);
                    }
                });
    }

    /**
     * 发红包带祝福语
     *
     * @param crId
     * @param num
     * @param coin
     * @param message
     * @param extension
     * @param iSendHB
     */
    @Override
    public void sendRedPacketWithWish(String crId, long num, long coin, String message, String extension, final ICommonListener iSendHB) {
        // Same signing as sendRedPacket, with extension appended last, which matches its position
        // as the last param. Adding or moving a field on one side only changes the signed string.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), crId, num, coin, message, extension);
        checkSum = CheckSumUtils.getCheckSum(checkSum);
        // Posts to sendTokenHbUrl and expects an HBTokenDomain back, instead of the Long content
        // that sendRedPacket returns.
        String URL = HttpURL.sendTokenHbUrl;
        OkHttpUtils.post(URL).tag(URL)
                .params("loginKey", getLoginKey())
                .params("crId", crId)
                .params("num", num + "")
                .params("coin", coin + "")
                .params("message", message)
                .params("extension", extension)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<HBTokenDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<HBTokenDomain> commonDomain, Request request, @Nullable Response response) {
                        // As in sendRedPacket, a cached answer is ignored so that a stored result
                        // is never reported as a fresh send.
                        if (isFromCache) {
                            return;
                        }
                        if (commonDomain != null && commonDomain.verifyData()) {
                            HBTokenDomain content = commonDomain.getContent();
                            iSendHB.onSuccess(content);
                        } else {
                            iSendHB.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Same split as sendRedPacket: a non-empty server message becomes a toast
                        // and the listener is not called; otherwise onError receives e.
                        String msg = MyUtils.getResponseErrorMessage(response);
                        if (!TextUtils.isEmpty(msg)) {
                            ToastWiget.show(msg, Toast.LENGTH_SHORT);
                        } else {
                            iSendHB.onError(e);
                        }
                    }
                });
    }

    /**
     * 红包领取前检查
     *
     * @param crId
     * @param hbToken
     * @param iQueryHBStatus
     */
    @Override
    public void checkHbToken(String crId, String hbToken, final ICommonListener iQueryHBStatus) {
        // Signs crId and hbToken only, without the login key, in the same order as the params.
        String checkSum = CheckSumUtils.joinWithAmpersand(crId, hbToken);
        checkSum = CheckSumUtils.getCheckSum(checkSum);
        String URL = HttpURL.tokenHbUsabilityUrl;
        OkHttpUtils.post(URL).tag(URL)
                .params("crId", crId)
                .params("hbToken", hbToken)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<HBTokenDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<HBTokenDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            HBTokenDomain model = commonDomain.getContent();
                            // The HBTokenDomain from a verified response goes to the listener.
                            // Every other outcome reaches onError.
                            iQueryHBStatus.onSuccess(model);
                        } else {
                            iQueryHBStatus.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        iQueryHBStatus.onError(e);
                    }
                });
    }

    @Override
    public void getHBInfo(String crId, String hbId, final ICommonListener iQueryHBRevDetail) {
        // The third signed value is hbId, and the same text is posted below under the param name
        // hbToken. The checksum and that field therefore carry identical values.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), crId, hbId);
        checkSum = CheckSumUtils.getCheckSum(checkSum);
        String URL = HttpURL.tokenHbInfoUrl;
        // Unlike checkHbToken, this request adds the login key both to the params and, as the
        // first value, to the checksum.
        OkHttpUtils.post(URL).tag(URL)
                .params("loginKey", getLoginKey())
                .params("crId", crId)
                .params("hbToken", hbId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<HBDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<HBDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain != null && commonDomain.verifyData()) {
                            HBDomain model = commonDomain.getContent();
                            iQueryHBRevDetail.onSuccess(model);
                        } else {
                            iQueryHBRevDetail.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // As with the other non-send methods, failures always reach the listener
                        // and no toast is shown.
                        iQueryHBRevDetail.onError(e);
                    }
                });
    }
}
