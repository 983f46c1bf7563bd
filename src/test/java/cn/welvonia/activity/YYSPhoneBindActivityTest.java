/*
 * Runs against an in-process BackendServer started once for the class and stopped after it. A
 * third-party login with an empty phone is saved locally. The bind screen then sends a code to a
 * new number, and the test reads that code back from the server, enters it and submits. Success is
 * checked twice: on the app side through the family recruit form, and on the server through a
 * fresh user-info fetch.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.answer;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.ILoginServiceImpl;
import server.BackendServer;

/** An account signed in through a third party (no phone) binds one. */
@RunWith(RobolectricTestRunner.class)
public class YYSPhoneBindActivityTest {

    /**
     * Shared across the class; startServer must have run before any service call in the test
     * reaches it.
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
    public void theCodeSentToThePhoneBindsIt() {
        UserDomain user = (UserDomain) answer(l -> ILoginServiceImpl.getInstance().loginByThirdParty("qq-openid-1", "token",
                "qq用户", "", 1L, 1, "", "m1", l));
        UserDaoImpl.getInstance().saveUser(user);
        // The mobile-exists flag starts at 2 here, and the last assertion expects the server to
        // report 1 after binding.
        assertEquals(2, user.getMobileExists());
        String mobile = "13900000051";
        YYSPhoneBindActivity bind = Robolectric.buildActivity(YYSPhoneBindActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText(mobile);
        bind.findViewById(R.id.bt_send).performClick();
        // The code is sent asynchronously; polling until the server has recorded one for this
        // number keeps the read below from getting null.
        waitFor(() -> server.smsCode(mobile) != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(server.smsCode(mobile));
        bind.findViewById(R.id.bt_register).performClick();
        // The bind screen is expected to close itself once binding succeeds; waiting here keeps
        // the later checks from racing it.
        waitFor(bind::isFinishing);
        // the app knows it at once: the family recruit form no longer asks to bind one
        YYSFamilyRecruitActivity recruit = Robolectric.buildActivity(YYSFamilyRecruitActivity.class).setup().get();
        assertEquals("已绑定", ((TextView) recruit.findViewById(R.id.et_mobile)).getText().toString());

        UserDomain now = (UserDomain) answer(l -> IAccountServiceImpl.getInstance().getUserInfo(user.getSsId(), l));
        assertEquals(1, now.getMobileExists());
    }
}
