/*
 * Tests the two room lists using RoomScreens: the full room list and the favourites tag on the
 * main tab. Each test creates a user's room titled "我的房间" with ownRoom, logs in as a second
 * account and builds the screen with Robolectric. Rows are read through RoomScreens.row, which
 * scrolls the list to the row and lays it out first.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.RoomScreens.call;
import static cn.welvonia.activity.RoomScreens.login;
import static cn.welvonia.activity.RoomScreens.ownRoom;
import static cn.welvonia.activity.RoomScreens.row;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;

import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import server.BackendServer;

/** The room lists: every room on the room list, and one's favourite rooms on the voice tab. */
@RunWith(RobolectricTestRunner.class)
public class RoomListsTest {

    /**
     * One server for the class, started before the tests and stopped after them. Each test uses
     * its own mobile numbers.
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

    private static String title(RecyclerView rooms, int position) {
        return ((TextView) row(rooms, position).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void theRoomListShowsUsersRoomsBesideTheOfficialOnes() throws Exception {
        // The created room is the one titled "我的房间". The list must show it at position 1, after
        // the room at position 0.
        ownRoom(server, "13900001360", "common");
        login(server, "13900001361");
        YYSChatRoomListActivity list = Robolectric.buildActivity(YYSChatRoomListActivity.class).setup().get();
        RecyclerView rooms = list.findViewById(R.id.mRecyclerView);
        waitFor(() -> rooms.getAdapter().getItemCount() >= 2);
        waitFor(() -> "我的房间".equals(title(rooms, 1)));
    }

    @Test
    public void theFavouritesTagListsTheRoomsOneFavourited() throws Exception {
        ownRoom(server, "13900001362", "common");
        login(server, "13900001363");
        // Favourites room "100000" as the second account. The favourites tag must then list
        // exactly this room, whose title is checked below.
        call(l -> IChatRoomServiceImpl.getInstance().favoriteRoom("100000", l));
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        AdapterView<?> tags = main.findViewById(R.id.horListView);
        RecyclerView rooms = main.findViewById(R.id.mRoomRecyclerView);
        // Waits until all five tags and at least two rooms have loaded, so that the click below
        // filters lists that are already filled.
        waitFor(() -> tags.getAdapter().getCount() == 5 && rooms.getAdapter().getItemCount() >= 2);
        // Position 4 is the fifth and last tag. After the click the list must hold only the
        // favourited room.
        tags.performItemClick(null, 4, 4);
        waitFor(() -> rooms.getAdapter().getItemCount() == 1 && "官方大厅".equals(title(rooms, 0)));
    }
}
