package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonListDomain;
import cn.welvonia.domain.ExpressionDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Delivers the getContent() result of a verified CommonListDomain of ExpressionDomain to the
 * listener.
 */
class IChatRoomServiceImpl$52 extends ResponseCallBack {
    ICommonListener listener;

    @Override
    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
        handleResponse(isFromCache,(CommonListDomain<ExpressionDomain>)object,request,response);
    }

    public void handleResponse(boolean isFromCache, CommonListDomain<ExpressionDomain> commonDomain, Request request, @Nullable Response response) {
        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
            listener.onError(new Exception());
        } else {
            listener.onSuccess(commonDomain.getContent());
        }
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
        // The original exception and response are dropped here. The listener always gets a new
        // Exception with no message, so it cannot see the network cause.
        listener.onError(new Exception());
    }
}
