/*
 * Checks user search on the share screen. Two accounts are signed up and the first one's nickname
 * is kept; the second account, now logged in, opens the screen for a room and types that nickname.
 * Typing alone starts the search, and the list must come back with exactly that one user.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import server.BackendServer;

/** Searching for a user to share a room with. */
@RunWith(RobolectricTestRunner.class)
public class YYSShareFriendActivityTest {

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
    public void theUsersFoundShowInTheList() {
        signUp(server, "13900015801", "pw1234");
        String friend = Sheng.getInstance().getCurrentUser().getNickname();
        signUp(server, "13900015802", "pw1234");
        // The room id and name extras tell the screen which room is being shared.
        YYSShareFriendActivity share = Robolectric.buildActivity(YYSShareFriendActivity.class,
                new Intent().putExtra("chatroomid", 100000L).putExtra("chatroom_name", "官方大厅")).setup().get();
        ((EditText) share.findViewById(R.id.et_search)).setText(friend);
        RecyclerView list = share.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list makes RecyclerView create the row that is read below.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals(friend, ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}
