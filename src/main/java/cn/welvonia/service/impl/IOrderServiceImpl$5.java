package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback for endpoints that answer with a Long. listener must be set before a response arrives,
 * or either callback throws NullPointerException.
 */
class IOrderServiceImpl$5 extends ResponseCallBack {
    ICommonListener listener;

    @Override
    public void onResponse(boolean b, Object o, Request request, @Nullable Response response) {
        handleLongResult(b, (CommonDomain<Long>) o, request, response);
    }

    /**
     * A null or unverified body goes to onError with an empty Exception. b is never checked.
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
