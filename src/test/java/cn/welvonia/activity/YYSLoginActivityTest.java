/*
 * Registers a phone account through the account service, logs in on the login screen, and checks
 * which screen follows and what the login stores in AppConfig. The service calls report through
 * listener() into an AtomicReference that await() polls. The screen's next intent is polled the
 * same way.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.AppConfig;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSLoginActivityTest {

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

    @Test
    public void phoneLoginStoresTheMethodAndLeavesTheLoginScreen() throws Exception {
        String mobile = "13900000001";
        AtomicReference<Object> done = new AtomicReference<>();
        IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, listener(done));
        await(done);
        // Cleared so that the next await waits for the register result, not the SMS one.
        done.set(null);
        IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", listener(done));
        await(done);

        YYSLoginActivity login = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = null;
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // posted work runs; intents without a component are skipped.
        for (int i = 0; i < 500 && (next == null || next.getComponent() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }

        // A new account has not filled in its profile yet, so the profile screen comes next.
        assertEquals(YYSUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, AppConfig.getLoginMethod());
        assertEquals(mobile, AppConfig.getUserName());
    }

    private static ICommonListener listener(final AtomicReference<Object> done) {
        return new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                // A null success result is stored as an empty string, because null in the
                // reference means still waiting.
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                done.set(exception);
            }
        };
    }

    private static void await(AtomicReference<Object> ref) throws InterruptedException {
        // Stops once the reference is set or after 500 rounds of 10 ms, idling the main looper so
        // callbacks posted there can run.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
