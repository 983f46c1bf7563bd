package cn.welvonia.paymethod;

import android.app.Activity;

import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Pays through Alipay: the pay server signs the order named by the URL, and the signed order goes
 * to the Alipay client. The callback hears the result on the main thread.
 */
public class AlipayMethodUtils {

    public static final int STATUS_PAID = 9000;
    public static final int STATUS_CANCELLED = 6001;

    private static AlipayMethodUtils instance;

    public static synchronized AlipayMethodUtils getAlipayInstance() {
        if (instance == null) {
            instance = new AlipayMethodUtils();
        }
        return instance;
    }

    public static String getResultMessage(int status) {
        switch (status) {
            case STATUS_PAID:
                return "支付成功";
            case 8000:
                return "支付结果确认中";
            case STATUS_CANCELLED:
                return "支付已取消";
            case 6002:
                return "网络连接出错";
            default:
                return "支付失败";
        }
    }

    /** orderUrl: the pay server's RSATrade URL for the order; its answer is the signed order. */
    public void pay2(String orderUrl, Activity activity, final AlipayCallBack callBack) {
        OkHttpUtils.get(orderUrl).execute(new ResponseCallBack<String>(activity) {
            @Override
            protected String convert(Response response) throws Exception {
                return response.body().string();
            }

            @Override
            public void onResponse(boolean isFromCache, String signedOrder, Request request, Response response) {
                callBack.onResult(BillingClient.pay(signedOrder) ? STATUS_PAID : STATUS_CANCELLED);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                callBack.onFailure();
            }
        });
    }
}
