package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback that delivers a Long content. It follows the same success and error rules as the inline
 * callbacks.
 */
class UserSkillInfoImpl$11 extends ResponseCallBack {
    /**
     * Must be set before any response arrives; while it is null, every callback throws
     * NullPointerException.
     */
    ICommonListener listener;

    @Override
    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
        handleResult(isFromCache, (CommonDomain) o, request, response);
    }

    /**
     * A null body or failed verifyData() becomes a new Exception with no message.
     */
    public void handleResult(boolean isCache, CommonDomain<Long> baseResult, Request request, @Nullable Response response) {
        if (baseResult == null || !baseResult.verifyData()) {
            this.listener.onError(new Exception());
        } else {
            this.listener.onSuccess(baseResult.getContent());
        }
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        this.listener.onError(e);
    }
}
