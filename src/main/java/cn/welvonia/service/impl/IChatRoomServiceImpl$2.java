package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Delivers a Long on a verified body. Anything else goes to onError with a bare Exception.
 */
class IChatRoomServiceImpl$2 extends ResponseCallBack {
    /**
     * Dereferenced on every path, so it must be assigned before the request completes.
     */
    ICommonListener listener;

    @Override
    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
        handleResponse(isFromCache,(CommonDomain<Long>)object,request,response);
    }

    public void handleResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
            listener.onError(new Exception());
        } else {
            listener.onSuccess(commonDomain.getContent());
        }
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
        // The exception passed on may be null.
        listener.onError(exception);
    }
}
