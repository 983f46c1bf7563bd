/*
 * Checks that a system message published on a local BackendServer after the main tab's first fetch
 * reaches the app when the tab resumes, and that the system message screen then lists it. The test
 * signs up, sets up YYSMainTabActivity, lets the first fetch come back, pauses the activity,
 * publishes one message and resumes it. kept() reads back what the app stores through UserDaoImpl
 * until exactly one message is there. YYSSystemMessageActivity is built afterwards and its list is
 * laid out by hand for the title check.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.welvonia.R;
import cn.welvonia.dao.callbak.SystemMessageCallback;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.SystemMessageDomain;
import server.BackendServer;
import server.SocialEndpoints;

/** A new install gets the system messages published after its first look. */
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
        // The real sleep and the one-second looper idle let the first fetch's answer be handled
        // before the message exists on the server.
        Thread.sleep(300); // the first look is answered meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // and time passes
        // Publishing only between pause and resume means the message can reach the app only
        // through a load made after the resume.
        main.pause();
        SocialEndpoints.publishSystemMessage(server, "活动", "周末K歌赛开始了");
        main.resume();
        waitFor(() -> kept().size() == 1);

        YYSSystemMessageActivity inbox = Robolectric.buildActivity(YYSSystemMessageActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.rv_system_message);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying the list out in a 720 by 1280 box by hand makes the RecyclerView
        // bind its rows, so getChildAt(0) holds the first item.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals("活动", ((TextView) list.getChildAt(0).findViewById(R.id.tv_system_message_item_title)).getText().toString());
    }

    /** The system messages the app has kept, as its screens load them. */
    private static List<SystemMessageDomain> kept() {
        // Turns the callback-based loadSystemMessages into a blocking call. The one-element array
        // is a flag that the anonymous callback can set, and waitFor polls it. A failed load also
        // sets the flag, so kept() then returns an empty list instead of waiting on.
        List<SystemMessageDomain> loaded = new ArrayList<>();
        boolean[] done = new boolean[1];
        UserDaoImpl.getInstance().loadSystemMessages(new SystemMessageCallback() {
            @Override
            public void onMessagesLoaded(List<SystemMessageDomain> messages) {
                loaded.addAll(messages);
                done[0] = true;
            }

            @Override
            public void onLoadFailed() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return loaded;
    }
}
