/*
 * Sends the shop requests: listing commodities of a given type, and buying one commodity for the
 * current user. Both calls share one pattern. A checksum over the sent values goes in a checkSum
 * header, the request is posted through OkHttpUtils, and a callback forwards the decoded content
 * to onSuccess, or any failure to onError. The list reply is decoded as a CommonListDomain of
 * ChangeCoinDomain and the purchase reply as a CommonDomain<Long>.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.ChangeCoinDomain;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.CommonListDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.ICommoditySheetService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ICommoditySheetServiceImpl implements ICommoditySheetService {

    /**
     * The single shared instance, created lazily by getInstance. Unlike the audio service, this
     * class exposes its concrete type to callers.
     */
    private static ICommoditySheetServiceImpl instance;

    private ICommoditySheetServiceImpl() {

    }

    public static ICommoditySheetServiceImpl getInstance() {
        if (instance == null) {
            synchronized (ICommoditySheetServiceImpl.class) {
                instance = new ICommoditySheetServiceImpl();
            }
        }
        return instance;
    }

    /**
     * Read fresh from the current user on each call. Only purchaseCommodity needs it; the list
     * request sends no login key.
     */
    private String getLoginKey(){
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    public void getChangeCoinList(int type, final ICommonListener listener) {
        // The checksum covers only type. Type is sent twice: once formatted into the URL and once
        // as a form param.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(type));
        // The URL is built with String.format, but the tag is the unformatted template, so
        // requests for different types share one tag.
        OkHttpUtils.post(String.format(HttpURL.getCommodityUrl, type))
                .tag(HttpURL.getCommodityUrl)
                .params("type", type + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                        handleResponse(isFromCache,(CommonListDomain<ChangeCoinDomain>)object,request,response);
                    }

                    // A null or unverified list wrapper yields a bare Exception; otherwise the
                    // list wrapper's getContent() result goes to onSuccess.
                    public void handleResponse(boolean isFromCache, CommonListDomain<ChangeCoinDomain> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }

                    // Failures from the HTTP layer pass straight through to the listener, possibly
                    // as a null exception.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }
                });

    }

    public void purchaseCommodity(long commodityId, final ICommonListener listener) {
        // The type is fixed at 1 both in the checksum and in the posted type param, so the two
        // always match. For example, commodityId 7 gives a checksum over (login key, 1, 7).
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey(), 1, commodityId));
        // Here the login key is formatted into the URL as well as posted as a param, while the tag
        // stays the raw template.
        OkHttpUtils.post(String.format(HttpURL.buyCommodityUrl,getLoginKey()))
                .tag(HttpURL.buyCommodityUrl)
                .params("loginKey",getLoginKey())
                .params("type","1")
                .params("commodityId",commodityId+"")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                        handleResponse(isFromCache,(CommonDomain<Long>)object,request,response);
                    }

                    // On success the listener gets the Long content of the reply; a null or
                    // unverified wrapper gives a message-less Exception instead.
                    public void handleResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        if (commonDomain == null || commonDomain.verifyData() == false) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(commonDomain.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
                        listener.onError(exception);
                    }

                });
    }
}
