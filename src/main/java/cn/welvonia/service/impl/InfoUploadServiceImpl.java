/*
 * Sends the current user's device and location details to the server in one signed POST and
 * reports the server's Boolean answer to a listener. getInstance hands out one lazily created
 * shared object. uploadUserLocation reads the login key and stops early if it is empty. It then
 * computes a checksum over the key and every field in a fixed order, puts the key into the URL
 * template, and sends the fields as form parameters with the checksum in a "checkSum" header. The
 * response callback turns a verified reply into onSuccess and anything else into onError.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.welvonia.Sheng;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IInfoUploadService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class InfoUploadServiceImpl implements IInfoUploadService {

    /**
     * Created by the first getInstance call and returned unchanged by every later one.
     */
    private static IInfoUploadService instance;

    private InfoUploadServiceImpl() {}

    public static IInfoUploadService getInstance() {
        // The outer test skips the lock once the object exists, and the inner test stops a thread
        // that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (InfoUploadServiceImpl.class) {
                if (instance == null) {
                    instance = new InfoUploadServiceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on each call rather than cached, so the key always belongs to whichever user is
     * current at that moment.
     */
    public String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    @Override
    public void uploadUserLocation(final String province, final String mac, final int system, final String appVersion,
                                   final String iccId, final int network, final String imsi, final String imei,
                                   final double longitude, final double latitude, final ICommonListener<Boolean> listener) {

        // A null or empty key sends no request, and the listener gets an error whose message
        // carries the key value.
        if (TextUtils.isEmpty(getLoginKey())) {
            listener.onError(new Exception("loginKey is empty, value=" + getLoginKey()));
            return;
        }

        // Signed in this order: key, province, mac, system, appVersion, iccId, network, imsi,
        // imei, longitude, latitude. Reordering or dropping a value changes the checksum.
        String checkSum = CheckSumUtils.getCheckSum(
                CheckSumUtils.joinWithAmpersand(getLoginKey(), province, mac, system, appVersion, iccId, network, imsi, imei, longitude, latitude));

        String url = HttpURL.saveUserExtInfoUrl;
        // Only the key goes into the URL template. The other values travel as form fields, with
        // numbers turned to text by + "", so a latitude of 31.2 is sent as "31.2".
        OkHttpUtils.post(String.format(url, getLoginKey()))
                .tag(url)
                .params("province", province)
                .params("mac", mac)
                .params("system", system + "")
                .params("appVersion", appVersion)
                .params("iccId", iccId)
                .params("network", network + "")
                .params("imsi", imsi)
                .params("imei", imei)
                .params("longitude", longitude + "")
                .params("latitude", latitude + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Boolean>>() {

                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Boolean> domain, Request request, @Nullable Response response) {
                        // A null body and one that fails verifyData both reach onError with a
                        // message-less Exception.
                        if (domain != null && domain.verifyData()) {
                            listener.onSuccess(domain.getContent());

                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // The exception is passed on as received and may be null.
                        listener.onError(e);
                    }
                });
    }
}
