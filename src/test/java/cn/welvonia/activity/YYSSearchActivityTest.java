package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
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
import cn.welvonia.adapter.SearchUserRoomAdapter;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSSearchActivityTest {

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
    public void theHeaderOpensMyPageAndTheSearch() throws Exception {
        login(server, "13900000141");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        main.findViewById(R.id.iv_my_head).performClick();
        waitForActivity(main, YYSMyActivity.class);
        main.findViewById(R.id.tab_left_img).performClick();
        waitForActivity(main, YYSSearchActivity.class);
    }

    @Test
    public void aKeywordFindsUsersAndRoomsAndAFoundRoomCanBeEntered() throws Exception {
        login(server, "13900000142");
        YYSSearchActivity search = Robolectric.buildActivity(YYSSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("官方");
        RecyclerView users = list(search, 0);
        waitFor(() -> users.getAdapter().getItemCount() == 1);

        ((TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView rooms = list(search, 1);
        waitFor(() -> rooms.getAdapter().getItemCount() == 1);
        rooms.measure(0, 0);
        rooms.layout(0, 0, 720, 1280);
        assertEquals("官方大厅", ((TextView) rooms.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        rooms.getChildAt(0).performClick();
        Intent room = waitForActivity(search, YYSGroupKRoomActivity.class);
        assertEquals("100000", room.getStringExtra("chatroomid"));
    }

    /** The result list of tab 0 (users) or 1 (rooms). */
    private static RecyclerView list(YYSSearchActivity search, int tab) {
        ViewPager pages = search.findViewById(R.id.viewPager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView list = pages.getChildAt(i).findViewById(R.id.mRecyclerView);
            if ((list.getAdapter() instanceof SearchUserRoomAdapter) == (tab == 1)) {
                return list;
            }
        }
        return null;
    }
}
