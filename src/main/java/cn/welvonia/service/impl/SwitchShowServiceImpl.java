/*
 * Fetches switch-show settings as a list of SSResSwitchInfoDomain for a given login key through
 * one POST carrying a checksum header, and hands the verified list or an error to the caller's
 * listener. The service is reached through getInstance.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.httputils.request.PostRequest;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.ISwitchShowService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class SwitchShowServiceImpl implements ISwitchShowService {
    private static ISwitchShowService instance;

    private SwitchShowServiceImpl() {

    }

    /**
     * Creates an instance whenever the field is null at the first check, then returns the field.
     */
    public static ISwitchShowService getInstance() {
        if (instance == null) {
            synchronized (SwitchShowServiceImpl.class) {
                instance = new SwitchShowServiceImpl();
            }
        }
        return instance;
    }

    @Override
    public void querySwitchShowInfo(String loginKey, final ICommonListener<List<SSResSwitchInfoDomain>> listener) {
        // The checksum covers only the login key, which is also the sole posted value, sent under
        // the name "code".
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey));
        String url = HttpURL.activitySwitchShow2Url;
        // The URL is used as it stands, without String.format.
        PostRequest request = OkHttpUtils.post(url)
                .tag(url)
                .params("code", loginKey)
                .headers("checkSum", checkSum);
        request.execute(new ResponseCallBack() {
            @Override
            public void onResponse(boolean isFromCache, Object object, Request request, @Nullable Response response) {
                handleListResult(isFromCache, (CommonDomain<List<SSResSwitchInfoDomain>>) object, request, response);
            }

            public void handleListResult(boolean isFromCache, CommonDomain<List<SSResSwitchInfoDomain>> object, Request request, @Nullable Response response) {
                // A null body and one failing verifyData both end in onError with a bare
                // Exception.
                if (object != null && object.verifyData()) {
                    listener.onSuccess(object.getContent());
                } else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // The library's exception is dropped and replaced by an empty Exception, so
                // listeners here never see the underlying cause, unlike the shopping and photo
                // calls, which pass it on.
                listener.onError(new Exception());
            }
        });
    }
}
