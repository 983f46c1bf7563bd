/*
 * Signs in twice with the device's third-party account from the login screen. The first sign-in
 * creates an account and goes through the profile screen to the main tab. After the current user
 * is cleared, the second sign-in goes straight to the main tab with the same ssId.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.nextScreen;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import server.BackendServer;

/** Sign-in with this device's QQ account, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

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
    public void qqSignInReachesTheMainTabAndTheNextOneIsTheSameAccount() {
        YYSLoginActivity login = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        login.findViewById(R.id.ll_qq).performClick();
        // the backend made the account on this first sign-in: its profile comes next
        Intent profile = nextScreen(login);
        assertEquals(YYSUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // Read now, while the first sign-in's account is current, to compare with the ssId the
        // second sign-in yields.
        long ssId = Sheng.getInstance().getCurrentUser().getSsId();
        YYSUserInfoActivity info = Robolectric.buildActivity(YYSUserInfoActivity.class, profile).setup().get();
        ((EditText) info.findViewById(R.id.et_user_info_nick)).setText("企鹅");
        info.findViewById(R.id.btn_user_info_commit).performClick();
        assertEquals(YYSMainTabActivity.class.getName(), nextScreen(info).getComponent().getClassName());

        // Clearing the current user acts as signing out, so the next sign-in starts without a
        // session.
        Sheng.getInstance().setCurrentUser(null);
        YYSLoginActivity again = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        again.findViewById(R.id.ll_qq).performClick();
        // This time no profile screen comes first, since the backend already has this account.
        assertEquals(YYSMainTabActivity.class.getName(), nextScreen(again).getComponent().getClassName());
        assertEquals(ssId, Sheng.getInstance().getCurrentUser().getSsId());
    }
}
