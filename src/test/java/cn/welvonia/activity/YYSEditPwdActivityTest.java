/*
 * Signs a user up with the YYSRegisterActivityTest helpers, then opens the password screen and
 * expects it to show the bound phone. It asks for a code, waits until the server has recorded one,
 * and enters it with a matching new password twice. After confirming, it waits for the screen to
 * finish. Success is judged twice: AppConfig must hold the new password, and a phone login with
 * that password must answer a UserDomain.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.answer;
import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import cn.welvonia.utils.AppConfig;
import server.BackendServer;

/** A logged-in user with a bound phone changes the password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class YYSEditPwdActivityTest {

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
    public void theBoundPhoneGetsTheCodeAndTheNewPasswordLogsIn() {
        String mobile = "13900000041";
        signUp(server, mobile, "pw1234");
        YYSEditPwdActivity edit = Robolectric.buildActivity(YYSEditPwdActivity.class).setup().get();
        assertEquals(mobile, ((EditText) edit.findViewById(R.id.et_phone)).getText().toString());
        edit.findViewById(R.id.bt_send).performClick();
        // The code can only be copied into the field once the server holds it; reading it earlier
        // would give null.
        waitFor(() -> server.smsCode(mobile) != null);
        ((EditText) edit.findViewById(R.id.et_code)).setText(server.smsCode(mobile));
        ((EditText) edit.findViewById(R.id.et_password)).setText("newpw99");
        ((EditText) edit.findViewById(R.id.et_confirmPwd)).setText("newpw99");
        edit.findViewById(R.id.bt_confirm).performClick();
        waitFor(edit::isFinishing);

        assertEquals("newpw99", AppConfig.getUserPassword());
        Object login = answer(l -> ILoginServiceImpl.getInstance().loginByPhone(mobile, "newpw99", 1, "", "m1", l));
        // Any other answer, such as an error object, fails this check.
        assertTrue(login instanceof UserDomain);
    }
}
