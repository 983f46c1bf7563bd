/*
 * Client calls for the shop: listing commodities, buying one, listing the user's own items by
 * state, wearing an item or changing its wear state, and countCommodityOrders. Each method builds
 * a POST through OkHttpUtils with form params and a checkSum header computed from the same values
 * joined with ampersands, then runs it with a ResponseCallBack. Replies arrive as CommonDomain
 * objects; content passing verifyData goes to the listener's onSuccess, anything else goes to
 * onError. Methods that act for the user read the login key from Sheng's current user, so a
 * current user must be set before they are called. One shared instance is reached through
 * getInstance.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.httputils.request.PostRequest;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IShoppingService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 【商城】
 */
public class ShoppingServiceImpl implements IShoppingService {

    /**
     * Single shared service, created lazily by getInstance and not replaced afterwards.
     */
    private static IShoppingService instance;

    private ShoppingServiceImpl() {
    }

    /**
     * Checks the field, then checks it again under the class lock, so a thread that waited on the
     * lock while another created the instance returns that one instead of building a second.
     */
    public static final IShoppingService getInstance() {
        if (instance == null) {
            synchronized (ShoppingServiceImpl.class) {
                if (instance == null)
                    instance = new ShoppingServiceImpl();
            }
        }
        return instance;
    }

    /**
     * Reads the key fresh from the current user on each call, assuming a current user is set; each
     * user-bound method below calls it twice, once for the checksum and once for the loginKey
     * param.
     */
    public String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    @Override
    public void getCommodityList(final int type, int page, int size, final ICommonListener<List<ShoppingCommodityDomain>> listener) {
        // The checksum joins the posted values in the order they are added as params (type, page,
        // size become classify, offset, count); adding, dropping or reordering a param means
        // changing this join to match.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(type, page, size));
        String url = HttpURL.commodityListUrl;
        // With no arguments String.format returns the URL unchanged as long as it holds no %
        // sequences. Numbers become strings by concatenation, so page 3 is posted as offset "3"
        // with no conversion.
        PostRequest request = OkHttpUtils.post(String.format(url))
                .tag(url)
                .params("classify", type + "")
                .params("offset", page + "")
                .params("count", size + "")
                .headers("checkSum", checkSum);
        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                // The cast is unchecked: generics are erased, so only the CommonDomain type is
                // checked here and the list elements are not checked until the listener reads
                // them.
                handleResult(isFromCache, (CommonDomain<List<ShoppingCommodityDomain>>) object, request, response);
            }

            public void handleResult(boolean isFromCache, CommonDomain<List<ShoppingCommodityDomain>> object, Request request, @Nullable Response response) {
                // A null body and one failing verifyData both reach onError as a new Exception
                // with no message, so callers cannot tell them apart; isFromCache is ignored, so a
                // cached reply is handled like a fresh one.
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
                } else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Passes the library's exception through as given; it is marked @Nullable, so
                // listeners may receive null here.
                listener.onError(e);
            }
        });
    }

    @Override
    public void buyCommodity(long commodityId, int wear, int numbers, final ICommonListener<Long> listener) {
        // Joined as login key, commodityId, wear, numbers, matching the param order; wear and
        // numbers are posted under the names param1 and param2.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), commodityId, wear, numbers));
        String url = HttpURL.purchaseCommodityUrl;
        PostRequest request = OkHttpUtils.post(String.format(url))
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("commodityId", commodityId + "")
                .params("param1", wear + "")
                .params("param2", numbers + "")
                .headers("checkSum", checkSum);
        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                // Same handling as the list calls, with the content being a single Long.
                handleResult(isFromCache, (CommonDomain<Long>) object, request, response);
            }

            public void handleResult(boolean isFromCache, CommonDomain<Long> object, Request request, @Nullable Response response) {
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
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

    @Override
    public void getMyCommodities(int type, int page, int size, final ICommonListener<List<ShoppingCommodityDomain>> listener) {
        // Joined as loginKey, page, size, type, matching the param order offset, count, classify;
        // type is last here, whereas getCommodityList puts it first.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), page, size, type));
        //我的未到期的商品listurl
        String url = HttpURL.myUnExpiredCommodities2Url;
        PostRequest request = OkHttpUtils.post(String.format(url))
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("offset", page + "")
                .params("count", size + "")
                .params("classify", type + "")
                .headers("checkSum", checkSum);
        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                handleResult(isFromCache, (CommonDomain<List<ShoppingCommodityDomain>>) object, request, response);

            }

            public void handleResult(boolean isFromCache, CommonDomain<List<ShoppingCommodityDomain>> object, Request request, @Nullable Response response) {
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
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

    @Override
    public void getMyExpiredCommodities(int page, int size, final ICommonListener<List<ShoppingCommodityDomain>> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), page, size));
        // Same shape as getMyExpiredCommodities's siblings: login key, offset and count go to
        // HttpURL.myExpiredCommoditiesUrl.
        String url = HttpURL.myExpiredCommoditiesUrl;
        PostRequest request = OkHttpUtils.post(String.format(url))
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("offset", page + "")
                .params("count", size + "")
                .headers("checkSum", checkSum);
        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                handleResult(isFromCache, (CommonDomain<List<ShoppingCommodityDomain>>) object, request, response);
            }

            public void handleResult(boolean isFromCache, CommonDomain<List<ShoppingCommodityDomain>> object, Request request, @Nullable Response response) {
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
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

    @Override
    public void getMyWearableCommodities(int page, int size, final ICommonListener<List<ShoppingCommodityDomain>> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), page, size));
        // Posts to HttpURL.myWearableCommoditiesUrl with the same checksum inputs as
        // getMyExpiredCommodities.
        String url = HttpURL.myWearableCommoditiesUrl;
        PostRequest request = OkHttpUtils.post(String.format(url))
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("offset", page + "")
                .params("count", size + "")
                .headers("checkSum", checkSum);
        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                handleResult(isFromCache, (CommonDomain<List<ShoppingCommodityDomain>>) object, request, response);
            }

            public void handleResult(boolean isFromCache, CommonDomain<List<ShoppingCommodityDomain>> object, Request request, @Nullable Response response) {
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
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

    @Override
    public void wearCommodity(long commodityId, final ICommonListener<Long> listener) {
        // Only the login key and commodityId go into the checksum and the params; the Long content
        // is handed on as given.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), commodityId));
        String url = HttpURL.wearCommodityUrl;
        PostRequest request = OkHttpUtils.post(String.format(url))
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("commodityId", commodityId + "")
                .headers("checkSum", checkSum);
        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                handleResult(isFromCache, (CommonDomain<Long>) object, request, response);
            }

            public void handleResult(boolean isFromCache, CommonDomain<Long> object, Request request, @Nullable Response response) {
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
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

    @Override
    public void updateWearState(long commodityId, int type, int wear, final ICommonListener<Long> listener) {
        // wear is sent under the name "wear" and is joined last in the
        // checksum.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), commodityId, type, wear));
        // Posts to wearCommodity2Url, a different endpoint from wearCommodity's, and sends type
        // under the name "classify".
        String url = HttpURL.wearCommodity2Url;
        PostRequest request = OkHttpUtils.post(String.format(url))
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("commodityId", commodityId + "")
                .params("classify", type + "")
                .params("wear", wear + "")
                .headers("checkSum", checkSum);
        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                handleResult(isFromCache, (CommonDomain<Long>) object, request, response);
            }

            public void handleResult(boolean isFromCache, CommonDomain<Long> object, Request request, @Nullable Response response) {
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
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

    @Override
    public void countCommodityOrders(long ssId, long commodityId, int type, final ICommonListener<Long> listener) {
        // Joined as loginKey, ssId, commodityId, type; ssId is posted as "toSsId" and type as
        // "param".
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), ssId, commodityId, type));
        String url = HttpURL.sendCommodityUrl;
        PostRequest request = OkHttpUtils.post(String.format(url))
                .tag(url)
                .params("loginKey", getLoginKey())
                .params("toSsId", ssId + "")
                .params("commodityId", commodityId + "")
                .params("param", type + "")
                .headers("checkSum", checkSum);
        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                handleResult(isFromCache, (CommonDomain<Long>) object, request, response);
            }

            public void handleResult(boolean isFromCache, CommonDomain<Long> object, Request request, @Nullable Response response) {
                // Unlike the other methods, a cached reply is dropped without calling the
                // listener, so only a network reply reaches onSuccess or onError; if only a cached
                // reply arrives, the listener hears nothing.
                if (isFromCache)
                    return;
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
                } else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Failures are reported to the listener whether or not isFromCache is set.
                listener.onError(e);
            }
        });
    }
}
