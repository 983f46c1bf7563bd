/*
 * Runs OkHttpUtils requests against a local BackendServer that is started once for the class. The
 * tests cover a signed two-step phone registration and a refused request. Callbacks arrive on the
 * main looper, so each test parks the answer or the error in an AtomicReference, and await idles
 * the looper until it is filled. await is public so that other request tests can reuse it.
 */
package cn.welvonia.httputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpUtilsTest {

    /**
     * One server serves every test in the class, and each test uses its own mobile number against
     * it.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until ref is set, so answers posted there arrive. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds. On timeout it returns null, which
        // the caller's assertion then reports.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void signedRegistrationIsAnsweredWithTheNewUser() throws Exception {
        String mobile = "13800000001";
        final AtomicReference<Object> sent = new AtomicReference<>();
        // The checkSum header is computed over the same values that are sent as params, the mobile
        // number and type 1, joined in the same order.
        OkHttpUtils.post(HttpURL.getSmsCodeUrl).params("mobile", mobile).params("type", "1")
                .headers("checkSum", CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(mobile, 1)))
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, Response response) {
                        // Errors are stored too, so a failed call ends the wait at once and shows
                        // up in the assertion instead of as a timeout.
                        sent.set(t.getContent());
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        sent.set(e);
                    }
                });
        // The server answers with a content of 1 once the code has been issued.
        assertEquals(1L, await(sent));

        // The server exposes the code it issued, so the test can register without receiving a real
        // SMS.
        String code = server.smsCode(mobile);
        final AtomicReference<Object> answer = new AtomicReference<>();
        OkHttpUtils.post(HttpURL.phoneRegisterUrl).params("mobile", mobile).params("password", "pw").params("code", code)
                .params("machineCode", "m1")
                .headers("checkSum", CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(mobile, "pw", code, "m1")))
                .execute(new ResponseCallBack<CommonDomain<UserDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<UserDomain> t, Request request, Response response) {
                        answer.set(t.getContent());
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        answer.set(e);
                    }
                });
        UserDomain user = (UserDomain) await(answer);
        assertEquals(mobile, user.getUsername());
        // The login key that later calls send is expected to be 32 characters long.
        assertEquals(32, user.getLoginKey().length());
    }

    @Test
    public void refusedRequestGoesToOnErrorWithItsBody() throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        final AtomicReference<Object> parsed = new AtomicReference<>();
        // This number never asked for a code in this class, so 123456 cannot match an issued one
        // and the registration is refused.
        OkHttpUtils.post(HttpURL.phoneRegisterUrl).params("mobile", "13800000002").params("password", "pw")
                .params("code", "123456").params("machineCode", "m1")
                .headers("checkSum", CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand("13800000002", "pw", "123456", "m1")))
                .execute(new ResponseCallBack<CommonDomain<UserDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<UserDomain> t, Request request, Response response) {
                        parsed.set(t);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // The error body is still JSON, and its code field is read here. If
                        // reading fails, the exception is stored instead so that the wait still
                        // ends.
                        try {
                            answer.set(JSON.parseObject(response.body().string()).getIntValue("code"));
                        } catch (Exception readFailed) {
                            answer.set(readFailed);
                        }
                    }
                });
        // 4000122 is the code the server puts in the refusal body, and parsed staying null shows
        // that onResponse never ran.
        assertEquals(4000122, await(answer));
        assertNull(parsed.get());
    }
}
