/*
 * Reusable callback for string replies: a verified reply's content goes to listener.onSuccess, and
 * an unverified or null reply becomes a new Exception. Transport failures pass on the original
 * exception. The listener field must be set before any callback runs.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

class StringResponseCallBack extends ResponseCallBack<CommonDomain<String>> {
    ICommonListener listener;
    @Override
    public void onResponse(boolean isFromCache, CommonDomain<String> t, Request request, @Nullable Response response) {
        if (t != null && t.verifyData()) {
            listener.onSuccess(t.getContent());
        }else{
            listener.onError(new Exception());
        }
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        listener.onError(e);
    }
}
