/*
 * Checks the phone-reset screen against an in-process BackendServer. changePhone registers a user
 * with a fixed password, opens the screen, types the given password and new number, fetches the
 * SMS code the server recorded for the new number, and submits. With the right password the screen
 * closes, and a phone login with the new number then succeeds. With a wrong password a toast
 * appears and the screen stays open.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.answer;
import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.ILoginServiceImpl;
import server.BackendServer;

/** The bound phone is changed with the password and a code sent to the new phone. */
@RunWith(RobolectricTestRunner.class)
public class YYSPhoneBindResetActivityTest {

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
    public void theNewPhoneBecomesTheLoginName() {
        YYSPhoneBindResetActivity reset = changePhone("13900000061", "pw1234", "13900000062");
        waitFor(reset::isFinishing);

        // Logging in with the new number and the old password shows the server moved the login
        // name to the new phone.
        Object login = answer(l -> ILoginServiceImpl.getInstance().loginByPhone("13900000062", "pw1234", 1, "", "m1", l));
        assertEquals("13900000062", ((UserDomain) login).getMobile());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        YYSPhoneBindResetActivity reset = changePhone("13900000071", "wrong1", "13900000072");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
    }

    /**
     * signUp always sets pw1234, so passing any other password exercises the refusal path. The
     * method returns right after the click, leaving each test to wait for its own outcome.
     */
    private static YYSPhoneBindResetActivity changePhone(String mobile, String password, String newMobile) {
        signUp(server, mobile, "pw1234");
        YYSPhoneBindResetActivity reset = Robolectric.buildActivity(YYSPhoneBindResetActivity.class).setup().get();
        // The screen must prefill the registered number, which confirms it picked up the account
        // signUp created.
        assertEquals(mobile, ((EditText) reset.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) reset.findViewById(R.id.et_password)).setText(password);
        ((EditText) reset.findViewById(R.id.et_newPhone)).setText(newMobile);
        reset.findViewById(R.id.bt_send).performClick();
        // The code for the new number is sent asynchronously; this waits until the server holds
        // it.
        waitFor(() -> server.smsCode(newMobile) != null);
        ((EditText) reset.findViewById(R.id.et_code)).setText(server.smsCode(newMobile));
        reset.findViewById(R.id.bt_bind).performClick();
        return reset;
    }
}
