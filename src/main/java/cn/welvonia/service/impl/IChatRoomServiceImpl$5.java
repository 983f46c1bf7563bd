package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.CommonListDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Works on a CommonListDomain rather than a CommonDomain. The listener receives its getContent()
 * result for ChatRoomInfoDomain entries.
 */
class IChatRoomServiceImpl$5 extends ResponseCallBack {
    /**
     * Dereferenced on every path, so it must be assigned before the request completes.
     */
    ICommonListener listener;

    @Override
    public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
        handleResponse(isFromCache,(CommonListDomain<ChatRoomInfoDomain>)object,request,response);
    }

    /**
     * A null or unverified list body goes to onError with a bare Exception.
     */
    public void handleResponse(boolean isFromCache, CommonListDomain<ChatRoomInfoDomain> commonDomain, Request request, @Nullable Response response) {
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
