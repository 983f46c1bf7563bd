package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback for endpoints that answer with a Long. listener has to be assigned before the request
 * completes.
 */
class IOrderServiceImpl$9 extends ResponseCallBack {
    ICommonListener listener;

    @Override
    public void onResponse(boolean b, Object o, Request request, @Nullable Response response) {
        handleLongResult(b, (CommonDomain<Long>) o, request, response);
    }

    /**
     * A null body, or one failing verifyData, becomes an empty Exception. Otherwise the Long is
     * passed on as is.
     */
    public void handleLongResult(boolean b, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
        if (longCommonDomain == null || !longCommonDomain.verifyData()) {
            listener.onError(new Exception());
            return;
        }

        listener.onSuccess(longCommonDomain.getContent());
    }

    @Override
    public void onError(boolean b, Call call, @Nullable Response response, @Nullable Exception e) {
        listener.onError(e);
    }
}
