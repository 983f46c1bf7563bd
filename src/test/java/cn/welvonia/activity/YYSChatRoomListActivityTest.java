/*
 * Logs a user in through the VoiceTabFragmentTest helpers against a BackendServer started once for
 * the class, then builds the room list screen and waits for its adapter to fill. The RecyclerView
 * is then laid out by hand so that rows exist as child views. The test checks the first row's
 * name, taps the row, and expects the started YYSGroupKRoomActivity intent to carry chatroomid
 * "100000".
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSChatRoomListActivityTest {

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
    public void theOfficialRoomsAreListedAndATapEntersOne() throws Exception {
        login(server, "13900000111");
        YYSChatRoomListActivity list = Robolectric.buildActivity(YYSChatRoomListActivity.class).setup().get();
        RecyclerView rooms = list.findViewById(R.id.mRecyclerView);
        // The rows arrive from the server answer after setup, so without this wait getChildAt(0)
        // below would have nothing to return.
        waitFor(() -> rooms.getAdapter().getItemCount() > 0);
        // Robolectric runs no layout pass of its own, so measuring and laying the list out at
        // 720x1280 is what makes the adapter's rows into children.
        rooms.measure(0, 0);
        rooms.layout(0, 0, 720, 1280);
        assertEquals("官方大厅", ((TextView) rooms.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        rooms.getChildAt(0).performClick();
        Intent room = waitForActivity(list, YYSGroupKRoomActivity.class);
        assertEquals("100000", room.getStringExtra("chatroomid"));
    }
}
