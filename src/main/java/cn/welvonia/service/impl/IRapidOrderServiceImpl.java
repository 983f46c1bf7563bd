/*
 * Posts the current user's rapid-order requests to fixed HttpURL endpoints and passes each parsed
 * result to a listener supplied by the caller. Unlike the follow and VIP services, URLs are never
 * formatted: the login key and every argument travel as form parameters, and a checksum over the
 * same values in the same order goes in a header. Each callback casts the body to a CommonDomain
 * or CommonListDomain of the expected content. It calls onSuccess with the content only when the
 * body is present and verifyData passes; any other outcome reaches onError. Every method needs
 * Sheng to have a current user, or reading the key throws NullPointerException.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.CommonListDomain;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.RapidOrderDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IRapidOrderService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class IRapidOrderServiceImpl implements IRapidOrderService

{

    /**
     * Typed as the concrete class rather than the interface, so getInstance hands callers the full
     * set of public methods declared here.
     */
    private static IRapidOrderServiceImpl instance = null;

    private IRapidOrderServiceImpl(){
    }

    /**
     * The lock is taken only while the field is null. Once set, the stored instance is returned
     * without locking.
     */
    public static IRapidOrderServiceImpl getInstance(){
        if (instance == null) {
            synchronized (IRapidOrderServiceImpl.class) {
                instance = new IRapidOrderServiceImpl();
            }
        }
        return instance;
    }
    /**
     * Read fresh on each call. Every method below calls it twice, once to sign and once for the
     * loginKey form parameter.
     */
    private String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    /**
     * Signs the key, skillTypeId, serviceNum, serviceStartTime and orderDesc in the same order the
     * form parameters are added. The request sends no URL values.
     */
    public void createRapidOrder(Integer skillTypeId, Long serviceNum, String serviceStartTime, String orderDesc, final ICommonListener listener) {

        // Holds the joined text before hashing. getCheckSum runs on it where the header is set,
        // which gives the same header value as hashing here.
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(),skillTypeId, serviceNum, serviceStartTime, orderDesc);

        String url = HttpURL.submitRapidOrderUrl;
        // The boxed ids go through String.valueOf(Object), so a null skillTypeId or serviceNum is
        // sent as the text "null". The two strings are passed on exactly as given.
        OkHttpUtils
                .post(url)
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("skillTypeId", String.valueOf(skillTypeId))
                .params("serviceNum", String.valueOf(serviceNum))
                .params("serviceStartTime", serviceStartTime)
                .params("orderDesc", orderDesc)
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        // The body comes parsed into the type that handleResponse names.
                        handleResponse(isFromCache, (CommonDomain<Long>) body, request, response);
                    }
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Signs all ten values in parameter order, starting with the key, and sends the same values as
     * form parameters in that order. On success the listener receives an OrderDomain.
     */
    public void createOrderWithPrice(Integer skillTypeId, Integer priceType, Long priceTypeNum, int serviceNum,
                                     float price, Long toSsId, String serviceStartTime, String orderDesc, Long roId, final ICommonListener<OrderDomain> listener) {
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), skillTypeId, priceType, priceTypeNum,
                serviceNum, price, toSsId, serviceStartTime, orderDesc, roId);
        String url = HttpURL.submitOrder2Url;
        // price is a float and String.valueOf uses Float.toString, so 12.5f is sent as "12.5" and
        // 12f as "12.0". Boxed nulls such as a missing roId are sent as "null".
        OkHttpUtils
                .post(url)
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("skillTypeId", String.valueOf(skillTypeId))
                .params("priceType", String.valueOf(priceType))
                .params("priceTypeNum", String.valueOf(priceTypeNum))
                .params("serviceNum", String.valueOf(serviceNum))
                .params("price", String.valueOf(price))
                .params("toSsId", String.valueOf(toSsId))
                .params("serviceStartTime", serviceStartTime)
                .params("orderDesc", orderDesc)
                .params("roId", String.valueOf(roId))
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<OrderDomain>)body, request, response);
                    }

                    // The content is an OrderDomain. A null body or a failed verifyData gives
                    // onError a new Exception with no message.
                    public void handleResponse(boolean isFromCache, CommonDomain<OrderDomain> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }
    /**
     * Signs the key, offset and count in order. Because they are boxed, a null offset or count is
     * sent as the text "null".
     */
    public void getRapidOrderList(Integer offset, Integer count, final ICommonListener<List<RapidOrderDomain>> listener) {
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(), offset, count);
        String url = HttpURL.rapidOrdersUrl;
        OkHttpUtils
                .post(url)
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("offset", String.valueOf(offset))
                .params("count", String.valueOf(count))
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonListDomain<RapidOrderDomain>)body, request, response);
                    }
                    // The body is parsed as a CommonListDomain rather than a CommonDomain. Its
                    // content goes to a listener typed for a list of RapidOrderDomain.
                    public void handleResponse(boolean isFromCache, CommonListDomain<RapidOrderDomain> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });

    }
    /**
     * Signs the key then roId. roId goes through string concatenation, so a null id becomes "null"
     * and 42 becomes "42".
     */
    public void grabRapidOrder(Long roId, final ICommonListener<Long> listener) {
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey(),roId);
        String url = HttpURL.robRapidOrderUrl;
        OkHttpUtils
                .post(url)
                .tag(url)
                .params("loginKey",getLoginKey())
                .params("roId", "" + roId)
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<Long>)body, request, response);
                    }

                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
        }

    /**
     * Hashes the checksum up front, unlike the methods above that hash where the header is set.
     * offset and count are ints, so 0 and 20 are sent as "0" and "20".
     */
    public void getChatUserSkills(int offset, int count, final ICommonListener<List<ChatUserSkillModelDomain>> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), offset, count));
        String url = HttpURL.rapidOrderUserListUrl;
        OkHttpUtils
                .post(url)
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("offset", "" + offset)
                .params("count", "" + count)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {

                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonListDomain<ChatUserSkillModelDomain>)body, request, response);
                    }

                    // Like getRapidOrderList, this parses a CommonListDomain. Its content is a
                    // list of ChatUserSkillModelDomain.
                    public void handleResponse(boolean isFromCache, CommonListDomain<ChatUserSkillModelDomain> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Signs the login key alone, since the only value sent is the loginKey form parameter.
     */
    public void getCurrentRapidOrder(final ICommonListener<RapidOrderDomain> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey()));
        String url = HttpURL.getRapidOrderUrl;
        OkHttpUtils
                .post(url)
                .tag(url)
                .params("loginKey",getLoginKey())
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<RapidOrderDomain> )body, request, response);
                    }
                    // The content is a single RapidOrderDomain. Failures follow the same two paths
                    // as every other callback here.
                    public void handleResponse(boolean isFromCache, CommonDomain<RapidOrderDomain> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }
    /**
     * Key-only signing, like getCurrentRapidOrder. The join is kept and hashed where the header is
     * set, which gives the same header value as hashing up front.
     */
    public void checkRapidOrderState(final ICommonListener<Long> listener) {
        String checkSum = CheckSumUtils.joinWithAmpersand(getLoginKey());
        String url = HttpURL.updateRapidOrderStateUrl;
        OkHttpUtils
                .post(url)
                .tag(url)
                .params("loginKey",getLoginKey())
                .headers("checkSum", CheckSumUtils.getCheckSum(checkSum))
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<Long>) body, request, response);
                    }
                    // On success the Long content is passed unchanged. A null or unverified body
                    // produces a new Exception with no message.
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    public void cancelRapidOrder(final ICommonListener<Long> listener) {
        // Key-only signing, as in getCurrentRapidOrder.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey()));
        // Posts only the loginKey form parameter. On success the Long content goes to the listener
        // unchanged.
        String url = HttpURL.cancelStateUrl;
        OkHttpUtils
                .post(url)
                .tag(url)
                .params("loginKey",getLoginKey())
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<Long> )body, request, response);

                    }
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

}
