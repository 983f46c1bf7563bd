/*
 * Implements the order service as one lazily created instance that wraps each order and complaint
 * endpoint in a single HTTP POST. Every method follows one pattern: join its values into a
 * checkSum header, usually with the current user's login key first; format the login key, and for
 * paged queries offset and count, into the URL template; post through OkHttpUtils; then make one
 * listener call, onSuccess with the reply's content or onError. The order-state and complaint-type
 * queries neither sign nor send the login key, so they need no logged-in user. Every other method
 * reads the key from Sheng's current user.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.CommonListDomain;
import cn.welvonia.domain.ComplaintDomain;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.OrderStateDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.httputils.request.PostRequest;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IOrderService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Callers reach it only through getInstance, since the constructor is private.
 */
public class IOrderServiceImpl implements IOrderService {
    private static IOrderService instance;

    private IOrderServiceImpl() {
    }

    /**
     * Creates the instance on the first call, while the field is null, and returns the stored one
     * afterwards as the IOrderService interface.
     */
    public static IOrderService getInstance() {

        if (null == instance) {
            synchronized (IOrderServiceImpl.class) {
                instance = new IOrderServiceImpl();
            }
        }
        return instance;
    }

    /**
     * Each call reads the current user again and throws NullPointerException if there is none.
     * Methods that call it twice sign and format with the same key only if the user does not
     * change in between.
     */
    private String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    /**
     * Creates an order for the account toSsId. The checksum signs ten values: the login key, then
     * the nine form fields in form order, ending with roId.
     */
    @Override
    public void createOrder(Integer skillTypeId, Integer priceType, Long priceTypeNum, Integer serviceNum,
                            float price, Long toSsId, String serviceStartTime, String orderDesc,
                            final ICommonListener listener) {

        // roId is fixed at -1 and is both signed and posted, as the form text "-1"; callers cannot
        // set it.
        Integer roId = -1;
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), skillTypeId, priceType,
                priceTypeNum, serviceNum, price, toSsId, serviceStartTime, orderDesc, roId));

        String url = HttpURL.submitOrderUrl;

        // price is a float, so String.valueOf gives Java's float text: 12.5f is posted as "12.5"
        // and 10f as "10.0". The checksum join receives the same float. Null wrapper arguments are
        // posted as the text "null".
        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("skillTypeId", String.valueOf(skillTypeId))
                .params("priceType", String.valueOf(priceType))
                .params("priceTypeNum", String.valueOf(priceTypeNum))
                .params("serviceNum", String.valueOf(serviceNum))
                .params("price", String.valueOf(price))
                .params("toSsId", String.valueOf(toSsId))
                .params("serviceStartTime", serviceStartTime)
                .params("orderDesc", orderDesc)
                .params("roId", String.valueOf(roId))
                .headers("checkSum", checkSum);
        // The reply parses as CommonDomain<OrderDomain>, so a verified reply delivers the created
        // order's OrderDomain.
        postRequest.execute(new ResponseCallBack<CommonDomain<OrderDomain>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<OrderDomain> o, Request request, @Nullable Response response) {

                CommonDomain<OrderDomain> order = o;
                // A null or unverifiable reply becomes onError with an empty Exception; only a
                // verified reply yields content.
                if (order == null || !order.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(order.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });

    }

    /**
     * Looks up one order by id. The login key and orderId are signed, the key goes into the URL
     * and orderId into the form, and the reply content is read as a Long.
     */
    @Override
    public void queryOrderById(Long orderId, final ICommonListener listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), orderId));

        String url = HttpURL.payOrderUrl;

        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("orderId", String.valueOf(orderId))
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonDomain<Long>>() {

            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> o, Request request, @Nullable Response response) {
                CommonDomain<Long> order = o;
                if (order == null || !order.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(order.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });
    }

    /**
     * Accept, reject and confirm share one shape: sign the key and orderId, post orderId, and pass
     * the Long content of a verified reply to onSuccess. Only the URL template differs.
     */
    @Override
    public void acceptOrder(Long orderId, final ICommonListener listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), orderId));

        String url = HttpURL.acceptOrderUrl;

        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("orderId", String.valueOf(orderId))
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonDomain<Long>>() {

            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> o, Request request, @Nullable Response response) {
                CommonDomain<Long> order = o;
                if (order == null || !order.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(order.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });
    }

    /**
     * Same request as acceptOrder, sent to the refusal URL template.
     */
    @Override
    public void rejectOrder(Long orderId, final ICommonListener listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), orderId));

        String url = HttpURL.refuseOrderUrl;

        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("orderId", String.valueOf(orderId))
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonDomain<Long>>() {

            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> o, Request request, @Nullable Response response) {
                CommonDomain<Long> order = o;
                if (order == null || !order.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(order.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });
    }

    /**
     * Same request as acceptOrder, sent to the confirmation URL template.
     */
    @Override
    public void confirmOrder(Long orderId, final ICommonListener listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), orderId));

        String url = HttpURL.confirmOrderUrl;

        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("orderId", String.valueOf(orderId))
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonDomain<Long>>() {

            // A null or unverified body goes to onError with an empty Exception. isFromCache is never
            // checked.
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> o, Request request, @Nullable Response response) {
                CommonDomain<Long> orderId = o;
                if (orderId == null || !orderId.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(orderId.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });

    }

    @Override
    public void queryMyOrders(Integer offset, Integer count, final ICommonListener listener) {

        // offset and count are signed after the key and go into the URL, not the form. The
        // template must take three placeholders in this order: String.format ignores extra
        // arguments and throws on missing ones.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), offset, count));

        String url = HttpURL.myOrdersUrl;

        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey(), offset, count))
                .tag(url)
                .headers("checkSum", checkSum);

        // The reply parses as CommonListDomain, and onSuccess receives its content for the
        // requested page.
        postRequest.execute(new ResponseCallBack<CommonListDomain<OrderDomain>>() {

            @Override
            public void onResponse(boolean isFromCache, CommonListDomain<OrderDomain> o, Request request, @Nullable Response response) {
                CommonListDomain<OrderDomain> orderList = o;
                if (orderList == null || !orderList.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(orderList.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });
    }

    /**
     * Paged like queryMyOrders: the key, offset and count are signed in that order, and no form
     * fields are posted.
     */
    @Override
    public void queryAcceptedOrders(Integer offset, Integer count, final ICommonListener listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), offset, count));

        String url = HttpURL.myAcceptOrdersUrl;

        // The URL template needs the same three placeholders, in the same order, as the my-orders
        // query.
        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey(), offset, count))
                .tag(url)
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonListDomain<OrderDomain>>() {

            @Override
            public void onResponse(boolean isFromCache, CommonListDomain<OrderDomain> o, Request request, @Nullable Response response) {
                CommonListDomain<OrderDomain> OrderList = o;
                if (OrderList == null || !OrderList.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(OrderList.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });
    }

    /**
     * Takes no offset or count, and the login key is the only signed value.
     */
    @Override
    public void queryOrderList(final ICommonListener<List<OrderDomain>> listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey()));

        String url = HttpURL.myOrder2Url;

        // The key is formatted into the URL and also posted as the loginKey form field, so
        // getLoginKey runs three times for this request.
        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("loginKey", getLoginKey())
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonListDomain<OrderDomain>>() {

            @Override
            public void onResponse(boolean isFromCache, CommonListDomain<OrderDomain> o, Request request, @Nullable Response response) {
                CommonListDomain<OrderDomain> orderList = o;
                if (orderList == null || !orderList.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(orderList.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });
    }

    /**
     * Fetches order states between two accounts. Only ssId1 and ssId2 are signed, in that order,
     * so swapping the arguments changes the signature.
     */
    @Override
    public void queryOrderStates(Long ssId1, Long ssId2, final ICommonListener<List<OrderStateDomain>> listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(ssId1, ssId2));
        String url = HttpURL.oneOnOneOrderStateUrl;

        // The URL is posted unchanged, without String.format, because no key goes into it.
        PostRequest postRequest = OkHttpUtils.post(url)
                .tag(url)
                .params("ssId1", String.valueOf(ssId1))
                .params("ssId2", String.valueOf(ssId2))
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonListDomain<OrderStateDomain>>() {

            @Override
            public void onResponse(boolean isFromCache, CommonListDomain<OrderStateDomain> o, Request request, @Nullable Response response) {
                CommonListDomain<OrderStateDomain> orderStateList = o;
                if (orderStateList == null || !orderStateList.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(orderStateList.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });

    }

    /**
     * Fetches complaint types. The only signed value is the caller's timeStamp, which is also
     * posted unchanged as a form field, so no logged-in user is needed.
     */
    @Override
    public void queryComplaintTypes(String timeStamp, final ICommonListener listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(timeStamp));

        String url = HttpURL.complaintTypesUrl;

        PostRequest postRequest = OkHttpUtils.post(url)
                .tag(url)
                .params("timeStamp", timeStamp)
                .headers("checkSum", checkSum);

        postRequest.execute(new ResponseCallBack<CommonListDomain<ComplaintDomain>>() {

            @Override
            public void onResponse(boolean isFromCache, CommonListDomain<ComplaintDomain> o, Request request, @Nullable Response response) {
                CommonListDomain<ComplaintDomain> order = o;
                if (order == null || !order.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(order.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });
    }


    /**
     * Files a complaint of type typeId against orderId. The key, typeId, orderId and value are
     * signed in that order and the last three are posted. value goes through String.valueOf, so a
     * null value is posted as the text "null".
     */
    @Override
    public void submitComplaint(Long typeId, Long orderId, String value, final ICommonListener listener) {

        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), typeId, orderId, value));
        String url = HttpURL.insertComplaintUrl;

        PostRequest postRequest = OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("typeId", String.valueOf(typeId))
                .params("orderId", String.valueOf(orderId))
                .params("value", String.valueOf(value))
                .headers("checkSum", checkSum);

        // A verified reply passes its Long content to onSuccess; anything else reaches onError.
        postRequest.execute(new ResponseCallBack<CommonDomain<Long>>() {

            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> o, Request request, @Nullable Response response) {

                CommonDomain<Long> order = o;
                if (order == null || !order.verifyData()) {
                    listener.onError(new Exception());
                    return;
                }

                listener.onSuccess(order.getContent());
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                listener.onError(e);
            }

        });
    }
}
