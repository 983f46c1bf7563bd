/*
 * Tests for the main screen's header, its rapid-order circle, and the search screen, all run
 * against a local BackendServer. The search tests type a keyword, find each tab's result list
 * through list, and lay the list out by hand before reading or clicking its rows. They cover
 * finding users and rooms, entering a found room, a password-protected room, and a keyword with no
 * results. Each test logs in with its own mobile number.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.adapter.SearchUserRoomAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IRapidOrderServiceImpl;
import cn.welvonia.utils.MD5Utils;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSSearchActivityTest {

    /**
     * Shared by the class; it is started in startServer and stopped in stopServer.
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
    public void theHeaderOpensMyPageAndTheSearch() throws Exception {
        login(server, "13900000141");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        // The head icon and tab_left_img each start a screen from the main activity; the test only
        // checks that each intent was started.
        main.findViewById(R.id.iv_my_head).performClick();
        waitForActivity(main, YYSMyActivity.class);
        main.findViewById(R.id.tab_left_img).performClick();
        waitForActivity(main, YYSSearchActivity.class);
    }

    @Test
    public void theFastOrderCircleLeadsToTheGrabbersOfMyOpenRapidOrder() throws Exception {
        login(server, "13900000145");
        AtomicReference<Object> done = new AtomicReference<>();
        // Creates an open rapid order for the current user, so the main screen has an order to
        // show in its circle.
        IRapidOrderServiceImpl.getInstance().createRapidOrder(1, 1L, "2026-12-16 20:00:00", "唱首歌", listener(done));
        waitFor(() -> done.get() != null);
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        // the circle shows the open order's countdown once it has loaded
        waitFor(() -> main.findViewById(R.id.tv_timeNum).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.circleProgress).performClick();
        waitForActivity(main, YYSGrabSingerActivity.class);
    }

    @Test
    public void aKeywordFindsUsersAndRoomsAndAFoundRoomCanBeEntered() throws Exception {
        login(server, "13900000142");
        YYSSearchActivity search = Robolectric.buildActivity(YYSSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("官方");
        RecyclerView users = list(search, 0);
        // Only setText is used and no button is clicked, so the search is expected to run on the
        // text change alone.
        waitFor(() -> users.getAdapter().getItemCount() == 1);

        ((TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView rooms = list(search, 1);
        waitFor(() -> rooms.getAdapter().getItemCount() == 1);
        // measure(0, 0) passes unspecified sizes, and layout then creates the row views, so
        // getChildAt(0) is not null.
        rooms.measure(0, 0);
        rooms.layout(0, 0, 720, 1280);
        assertEquals("官方大厅", ((TextView) rooms.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        rooms.getChildAt(0).performClick();
        Intent room = waitForActivity(search, YYSGroupKRoomActivity.class);
        // The room id is passed as the string extra chatroomid.
        assertEquals("100000", room.getStringExtra("chatroomid"));
    }

    @Test
    public void aPrivateRoomAsksForItsPassword() throws Exception {
        login(server, "13900000143");
        AtomicReference<Object> done = new AtomicReference<>();
        IChatRoomServiceImpl.getInstance().createRoom(listener(done));
        waitFor(() -> done.get() != null);
        ChatRoomInfoDomain own = (ChatRoomInfoDomain) done.get();
        done.set(null);
        // Makes the room private, with the 16-character MD5 of 246810 as its password, and sets
        // its type to "common".
        IChatRoomServiceImpl.getInstance().updateChatRoom(String.valueOf(own.getCrId()), 1, "密室", "",
                MD5Utils.md5Sixteen("246810"), 1, 2, 1, 0, "common", listener(done));
        waitFor(() -> done.get() != null);
        // A different user searches, so entering the room goes through the password check.
        login(server, "13900000144");
        YYSSearchActivity search = Robolectric.buildActivity(YYSSearchActivity.class).setup().get();
        ((TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ((EditText) search.findViewById(R.id.et_search)).setText("密室");
        RecyclerView rooms = list(search, 1);
        waitFor(() -> rooms.getAdapter().getItemCount() == 1);
        rooms.measure(0, 0);
        rooms.layout(0, 0, 720, 1280);
        rooms.getChildAt(0).performClick();

        // Waits for the dialog that has the password field, because another dialog may still be
        // the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_roomPwd) != null);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_roomPwd)).setText("111111");
        password.findViewById(R.id.btnOk).performClick();
        // The toast is checked straight after the click with no waitFor, so the wrong password
        // must be refused during the click itself.
        assertEquals("密码错误~", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.et_roomPwd)).setText("246810");
        // The same dialog stays open after the refusal and is reused with the right password.
        password.findViewById(R.id.btnOk).performClick();
        Intent room = waitForActivity(search, YYSGroupKRoomActivity.class);
        assertEquals(String.valueOf(own.getCrId()), room.getStringExtra("chatroomid"));
    }

    @Test
    public void aKeywordThatFindsNobodyReplacesTheEarlierUsersWithTheNoDataLine() throws Exception {
        login(server, "13900000146");
        YYSSearchActivity search = Robolectric.buildActivity(YYSSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        input.setText("官方");
        RecyclerView users = list(search, 0);
        waitFor(() -> users.getAdapter().getItemCount() == 1);
        // The second keyword matches nobody, and the list that held one user must drop to zero.
        input.setText("无此昵称的人");
        waitFor(() -> users.getAdapter().getItemCount() == 0);
        ViewPager pages = search.findViewById(R.id.viewPager);
        // The ViewPager's children need not be in tab order, so the page holding the users list is
        // chosen by matching its RecyclerView.
        View page = pages.getChildAt(0).findViewById(R.id.mRecyclerView) == users ? pages.getChildAt(0) : pages.getChildAt(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data_layout).getVisibility());
    }

    /** The result list of tab 0 (users) or 1 (rooms). */
    private static RecyclerView list(YYSSearchActivity search, int tab) {
        ViewPager pages = search.findViewById(R.id.viewPager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView list = pages.getChildAt(i).findViewById(R.id.mRecyclerView);
            // The rooms list is the one whose adapter is a SearchUserRoomAdapter, and any other
            // adapter counts as the users list; null is returned when no page matches.
            if ((list.getAdapter() instanceof SearchUserRoomAdapter) == (tab == 1)) {
                return list;
            }
        }
        return null;
    }
}
