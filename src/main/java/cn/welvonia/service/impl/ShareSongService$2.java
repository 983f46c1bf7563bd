/*
 * Handles the reply to a request for a list of MusicModelDomain. A verified reply sends the list
 * to onSuccess, a null or unverified reply sends a message-less Exception to onError, and a failed
 * call forwards its exception, which may be null.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

class ShareSongService$2 extends ResponseCallBack<CommonDomain<List<MusicModelDomain>>> {
    /**
     * Both callbacks call this, so it must be assigned before a reply arrives.
     */
    ICommonListener listener;

    @Override
    public void onResponse(boolean isFromCache, CommonDomain<List<MusicModelDomain>> domain, Request request, @Nullable Response response) {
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
