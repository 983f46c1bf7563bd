package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.AudioDomain;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Passes one verified AudioDomain to the listener. A null or unverified body becomes onError with
 * an Exception that has no message.
 */
class IAudioServiceImpl$5 extends ResponseCallBack {
    /**
     * Every callback path dereferences this, so it must be assigned before a response or error
     * arrives.
     */
    ICommonListener listener;

    @Override
    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
        handleResponse(isFromCache,(CommonDomain<AudioDomain>)object,request,response);
    }

    public void handleResponse(boolean isFromCache, CommonDomain<AudioDomain> commonDomain, Request request, @Nullable Response response) {
        if (commonDomain == null || commonDomain.verifyData() == false) {//请求失败
            listener.onError(new Exception());
        } else {
            listener.onSuccess(commonDomain.getContent());
        }
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception exception) {
        listener.onError(exception);
    }
}
