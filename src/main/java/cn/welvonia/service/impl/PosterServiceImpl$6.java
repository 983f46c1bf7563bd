package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.PosterProductionDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback for a single PosterProductionDomain. Listener must be set before a reply arrives,
 * otherwise either method throws NullPointerException.
 */
class PosterServiceImpl$6 extends ResponseCallBack<CommonDomain<PosterProductionDomain>> {
    ICommonListener listener;

    @Override
    public void onResponse(boolean isFromCache, CommonDomain<PosterProductionDomain> domain, Request request, @Nullable Response response) {
        // A null domain or a failed verifyData both end in onError.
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
