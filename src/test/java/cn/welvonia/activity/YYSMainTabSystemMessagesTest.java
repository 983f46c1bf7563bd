package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.welvonia.R;
import server.BackendServer;
import server.SocialEndpoints;

/** L3 and A11: a new install gets the system messages published after its first look. */
@RunWith(RobolectricTestRunner.class)
public class YYSMainTabSystemMessagesTest {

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
    public void aMessagePublishedAfterTheFirstLookArrivesOnTheNextOne() throws Exception {
        signUp(server, "13900015201", "pw1234");
        ActivityController<YYSMainTabActivity> main = Robolectric.buildActivity(YYSMainTabActivity.class).setup();
        Thread.sleep(300); // the first look is answered meanwhile
        main.pause();
        SocialEndpoints.publishSystemMessage(server, "活动", "周末K歌赛开始了");
        main.resume();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(0);
        TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(1);
        waitFor(badge::isShown);
        assertEquals("1", badge.getText().toString());
    }
}
