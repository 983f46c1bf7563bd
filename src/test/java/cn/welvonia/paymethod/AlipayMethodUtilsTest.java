/*
 * Checks AlipayMethodUtils.pay2 end to end. A JDK HttpServer on a local port serves a fixed signed
 * order string, pay2 fetches it, and the callback result is read after idling the main looper.
 */
package cn.welvonia.paymethod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlipayMethodUtilsTest {

    @Test
    public void signedOrderComesBackUnpaid() throws Exception {
        // the pay server signs the order; the Alipay client then answers
        HttpServer payServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        payServer.createContext("/sheng-pay/servlet/RSATrade", exchange -> {
            byte[] body = "partner=\"1\"&out_trade_no=\"7\"&sign=\"s\"".getBytes("UTF-8");
            // The body length is known up front, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        payServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final AtomicReference<Object> answer = new AtomicReference<>();
            // The server was bound to port 0, so the system chose a free port, which is read back
            // here to build the order URL.
            String url = "http://127.0.0.1:" + payServer.getAddress().getPort()
                    + "/sheng-pay/servlet/RSATrade?productId=7&ssId=1&orderStyle=1&total_fee=6";
            AlipayMethodUtils.getAlipayInstance().pay2(url, activity, new AlipayCallBack() {
                @Override
                public void onResult(int status) {
                    answer.set(status);
                }

                @Override
                public void onFailure() {
                    answer.set("failure");
                }
            });
            // Polls up to 500 times at 10 ms each, idling the main looper so the result posted
            // there is delivered.
            for (int i = 0; i < 500 && answer.get() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The expected result is the cancelled status, and its message must map to the
            // cancelled text.
            assertEquals(AlipayMethodUtils.STATUS_CANCELLED, answer.get());
            assertEquals("支付已取消", AlipayMethodUtils.getResultMessage(AlipayMethodUtils.STATUS_CANCELLED));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            payServer.stop(0);
        }
    }
}
