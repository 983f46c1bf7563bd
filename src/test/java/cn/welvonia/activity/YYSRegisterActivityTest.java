/*
 * Tests the sign-up screen against a local BackendServer and holds static helpers for other tests.
 * signUp types the mobile, has the server send an SMS code, reads that code back from the server,
 * and submits the form; nextScreen then waits for the screen it starts. answer turns a listener
 * callback into a returned value, and waitFor polls a condition while pumping the main looper, so
 * every wait here and in callers idles that looper.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.utils.AppConfig;
import server.BackendServer;

/** Signing up; its signUp/waitFor serve the other account and session tests. */
@RunWith(RobolectricTestRunner.class)
public class YYSRegisterActivityTest {

    /**
     * Shared by the class; it is started in startServer and stopped in stopServer.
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

    @Test
    public void registeringWithTheSmsCodeLogsInAndOpensTheProfileScreen() {
        Intent next = signUp(server, "13900000011", "pw1234");

        assertEquals(YYSUserInfoActivity.class.getName(), next.getComponent().getClassName());
        // After sign-up, AppConfig records login method 1 and keeps the registered mobile.
        assertEquals(1, AppConfig.getLoginMethod());
        assertEquals("13900000011", AppConfig.getViewMobile());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndTheScreenStays() {
        YYSRegisterActivity register = Robolectric.buildActivity(YYSRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13900000012");
        ((EditText) register.findViewById(R.id.et_code)).setText("000000");
        ((EditText) register.findViewById(R.id.et_password)).setText("pw1234");
        ((CheckBox) register.findViewById(R.id.cbx_agreed)).setChecked(true);
        // The code 000000 was never sent to this number, so the server refuses it and the screen
        // shows the 验证码错误~ toast.
        register.findViewById(R.id.bt_register).performClick();
        waitFor(() -> "验证码错误~".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(register.isFinishing());
    }

    /** Registers mobile on the register screen (which then logs in); the screen started next. */
    static Intent signUp(BackendServer server, String mobile, String password) {
        YYSRegisterActivity register = Robolectric.buildActivity(YYSRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText(mobile);
        // bt_send asks the server for a code, which it records per mobile; the loop waits until
        // smsCode(mobile) returns one.
        register.findViewById(R.id.bt_send).performClick();
        waitFor(() -> server.smsCode(mobile) != null);
        ((EditText) register.findViewById(R.id.et_code)).setText(server.smsCode(mobile));
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) register.findViewById(R.id.cbx_agreed)).setChecked(true);
        register.findViewById(R.id.bt_register).performClick();
        return nextScreen(register);
    }

    /** The next activity the screen starts (permission requests skipped), waiting for it. */
    static Intent nextScreen(Activity screen) {
        // A one-slot array lets the lambda keep the found intent between polls.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Started intents with no component are skipped and the next one is taken; when none
            // is queued, false is returned so waitFor idles the looper and tries again.
            while (next[0] == null || next[0].getComponent() == null) {
                if ((next[0] = shadowOf(screen).getNextStartedActivity()) == null) {
                    return false;
                }
            }
            return true;
        });
        return next[0];
    }

    /** What a service call hands its listener: the result, or the exception. */
    static Object answer(Consumer<ICommonListener> call) {
        AtomicReference<Object> done = new AtomicReference<>();
        call.accept(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                // A null result is stored as "" so the slot becomes non-null and the wait ends;
                // callers therefore get "" for a null answer.
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                // A null exception is replaced by a new Exception for the same reason, so an error
                // is never mistaken for no answer.
                done.set(exception == null ? new Exception() : exception);
            }
        });
        waitFor(() -> done.get() != null);
        return done.get();
    }

    /** Runs the main looper until done holds (answers come back on it), for up to 5 s. */
    static void waitFor(BooleanSupplier done) {
        // At most 500 rounds of 10 ms sleep plus a looper idle, which is the 5 s limit.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so one made true by the last idle
        // still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
