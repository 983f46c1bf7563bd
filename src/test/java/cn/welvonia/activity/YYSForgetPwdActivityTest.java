/*
 * Runs the forgot-password flow end to end under Robolectric against a local BackendServer, which
 * is started once for the class and stopped after it. A user signed up through the shared helper
 * enters the phone number and requests a code. The test types the code the server recorded and
 * follows the intent to the setting screen. It then sets a new password there and checks that both
 * screens finish and that logging in with the new password returns the same mobile.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.answer;
import static cn.welvonia.activity.YYSRegisterActivityTest.nextScreen;
import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.ILoginServiceImpl;
import server.BackendServer;

/** A forgotten password is set anew with an SMS code, over two screens. */
@RunWith(RobolectricTestRunner.class)
public class YYSForgetPwdActivityTest {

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
    public void theNewPasswordIsSetWithTheSmsCodeAndBothScreensClose() {
        String mobile = "13900000031";
        // The account starts with the old password, so the login at the end can only succeed if
        // the reset really replaced it.
        signUp(server, mobile, "pw1234");
        YYSForgetPwdActivity forget = Robolectric.buildActivity(YYSForgetPwdActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.et_phone)).setText(mobile);
        forget.findViewById(R.id.bt_send).performClick();
        // The code is sent in the background, so the test polls until the server has recorded one
        // for this number.
        waitFor(() -> server.smsCode(mobile) != null);
        ((EditText) forget.findViewById(R.id.et_code)).setText(server.smsCode(mobile));
        forget.findViewById(R.id.bt_confirm).performClick();
        // The intent the first screen started is reused at 56 to build the setting screen, so
        // whatever extras it carries reach that screen.
        Intent next = nextScreen(forget);
        assertEquals(YYSForgetSettingPwdActivity.class.getName(), next.getComponent().getClassName());

        YYSForgetSettingPwdActivity setting = Robolectric.buildActivity(YYSForgetSettingPwdActivity.class, next).setup().get();
        ((EditText) setting.findViewById(R.id.et_password)).setText("newpw99");
        ((EditText) setting.findViewById(R.id.et_confirmPwd)).setText("newpw99");
        setting.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes the setting screen asynchronously, so the test waits for it before
        // checking the first screen.
        waitFor(setting::isFinishing);

        assertTrue(forget.isFinishing());
        // The login runs with listener l, and its result is checked as a UserDomain.
        Object login = answer(l -> ILoginServiceImpl.getInstance().loginByPhone(mobile, "newpw99", 1, "", "m1", l));
        assertEquals(mobile, ((UserDomain) login).getMobile());
    }
}
