/*
 * Posts an order's session id, style, product, total fee and body as a form to the given URL,
 * reads the answer as a string, and passes it to BillingClient.pay. A true result is posted on the
 * default EventBus as MessageEvent 1004. A false result shows a cancelled toast, and a request
 * error shows a retry toast. One lazily created instance serves all calls, and pay keeps no state
 * between them.
 */
package cn.welvonia.paymethod;

import android.app.Activity;

import cn.welvonia.domain.MessageEvent;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.widget.ToastWiget;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Pays through WeChat: the pay server makes the unified order, which goes to the WeChat client. A
 * paid order is announced as MessageEvent 1004, which the paying screens wait for.
 */
public class WeixinPayUtils {

    private static WeixinPayUtils instance;

    public static synchronized WeixinPayUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeixinPayUtils();
        }
        return instance;
    }

    /**
     * totalFee is sent under the form name total_fee; the other params keep their own names.
     */
    public void pay(String url, String ssId, String orderStyle, String productId, String totalFee, String body) {
        OkHttpUtils.post(url)
                .params("ssId", ssId)
                .params("orderStyle", orderStyle)
                .params("productId", productId)
                .params("total_fee", totalFee)
                .params("body", body)
                .execute(new ResponseCallBack<String>() {
                    @Override
                    protected String convert(Response response) throws Exception {
                        // The raw body is the order, passed on unparsed.
                        return response.body().string();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String prepayOrder, Request request, Response response) {
                        if (BillingClient.pay(prepayOrder)) {
                            // Subscribers to event 1004 learn of the payment this way; pay itself
                            // returns nothing to its caller.
                            EventBus.getDefault().post(new MessageEvent(1004));
                        } else {
                            // Shown only when a response came back and BillingClient.pay returned
                            // false.
                            ToastWiget.showToast("支付已取消");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        ToastWiget.showToast("支付失败请稍后重试~~");
                    }
                });
    }
}
