package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Delivers one ChatRoomInfoDomain on a verified body. A null or unverified body goes to onError
 * with a message-less Exception.
 */
class IChatRoomServiceImpl$4 extends ResponseCallBack {
    /**
     * Dereferenced on every path, so it must be assigned before the request completes.
     */
    ICommonListener listener;

    @Override
    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
        handleResponse(isFromCache,(CommonDomain<ChatRoomInfoDomain>)object,request,response);
    }

    public void handleResponse(boolean isFromCache, CommonDomain<ChatRoomInfoDomain> commonDomain, Request request, @Nullable Response response) {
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
