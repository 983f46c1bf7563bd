package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback for a Long result. Listener must be set before a reply arrives, otherwise either method
 * throws NullPointerException.
 */
class ShareSongService$1 extends ResponseCallBack<CommonDomain<Long>> {
    ICommonListener listener;

    @Override
    public void onResponse(boolean isFromCache, CommonDomain<Long> domain, Request request, @Nullable Response response) {
        // A null domain or a failed verifyData gives onError.
        if (domain != null && domain.verifyData()) {
            listener.onSuccess(domain.getContent());

        } else {
            listener.onError(new Exception());
        }
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        listener.onError(e);
    }
}
