/*
 * Fetches the current user's VIP center data and passes it to a listener. It signs the login key
 * alone, fills the key into the vipCenterMessageUrl template and posts with the checksum header.
 * It hands over the VipCenterDomain content only when the body is present and verifyData passes.
 * It needs Sheng to have a current user, or reading the key throws NullPointerException.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.VipCenterDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IVipService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class IVipServiceImpl implements IVipService {
    private IVipServiceImpl() {
    }

    private static IVipService instance = null;


    /**
     * Takes the lock only while the field is still null. Later calls return the stored instance.
     */
    public static IVipService getInstance() {
        if (instance == null) {
            synchronized (IVipServiceImpl.class) {
                instance = new IVipServiceImpl();
            }
        }
        return instance;
    }
    public String getLoginKey(){
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }
    @Override
    public void queryVipInfo(final ICommonListener listener) {
        // Only the key is signed, and the key is the only value sent, formatted into the URL.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(getLoginKey()));
        String url = HttpURL.vipCenterMessageUrl;
        OkHttpUtils
                .post(String.format(url, getLoginKey()))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object body, Request request, @Nullable Response response) {
                        handleResponse(isFromCache, (CommonDomain<VipCenterDomain>) body, request, response);
                    }

                    // A null or unverified body gives onError a new Exception with no message.
                    // Errors from the HTTP layer pass through and may be null.
                    public void handleResponse(boolean isFromCache, CommonDomain<VipCenterDomain> body, Request request, @Nullable Response response) {
                        if ((body != null) && (body.verifyData())) {
                            listener.onSuccess(body.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }
}
