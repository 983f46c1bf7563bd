/*
 * Each test builds its own room and accounts on a local backend shared by the class, using
 * RoomScreens helpers. ownRoom returns a room id for a phone number and room kind, enter opens the
 * room screen as that number, and as and call run room services. The tests act through the room
 * screen's views and dialogs. Results are confirmed from the UI, from a toast, from the IM
 * library, or from a room detail query to the backend. Every phone number in this class is used by
 * one test only.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.RoomScreens.account;
import static cn.welvonia.activity.RoomScreens.as;
import static cn.welvonia.activity.RoomScreens.call;
import static cn.welvonia.activity.RoomScreens.enter;
import static cn.welvonia.activity.RoomScreens.idle;
import static cn.welvonia.activity.RoomScreens.ownRoom;
import static cn.welvonia.activity.RoomScreens.row;
import static cn.welvonia.activity.RoomScreens.seat;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import server.BackendServer;
import server.ShopEndpoints;

/**
 * The people in a group room: who is in it and their card's actions (with the kick), the
 * room cards of a summons, the VIP broadcast, headwear and the contribution
 * board.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRoomPeopleTest {

    /**
     * One day in milliseconds, used as the expiry of a granted shop item.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Started before the first test and stopped after the last one.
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

    /** The room's online list, on its page swiped to (which reloads it), once it shows count users. */
    private static RecyclerView online(YYSGroupKRoomActivity room, int count) throws Exception {
        ((ViewPager) room.findViewById(R.id.viewPager)).setCurrentItem(0);
        RecyclerView online = room.findViewById(R.id.onlineRecyclerView);
        // Counting adapter items rather than laid-out children means the rows need not be on
        // screen.
        waitFor(() -> online.getAdapter().getItemCount() == count);
        return online;
    }

    /** Whether a text of view or of a view in it contains text. */
    static boolean shows(View view, String text) {
        // Searches depth-first and returns at the first match; a view with neither matching text
        // nor children gives false.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theOnlineListAndCountShowWhoCameIn() throws Exception {
        // The owner enters first and the guest second. The server's onlineNum must then agree with
        // the two rows in the list.
        long crId = ownRoom(server, "13900001330", "common");
        enter(server, "13900001330", crId);
        YYSGroupKRoomActivity room = enter(server, "13900001331", crId);
        online(room, 2);
        ChatRoomInfoDomain info = (ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().queryRoomDetail(String.valueOf(crId), l));
        assertEquals(2, info.getOnlineNum());
    }

    @Test
    public void theOwnerMakesAGuestAdminFromTheOnlineList() throws Exception {
        long crId = ownRoom(server, "13900001332", "common");
        enter(server, "13900001333", crId);
        YYSGroupKRoomActivity room = enter(server, "13900001332", crId);
        // Row 1 is taken to be the guest, and its tv_down opens that user's card dialog with the
        // admin and kick actions.
        row(online(room, 2), 1).findViewById(R.id.tv_down).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_setAdmin).performClick();
        // Polls until the latest toast carries the success text for setting an admin.
        waitFor(() -> "设置管理员成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theOwnerKicksAGuestOutForAWhile() throws Exception {
        long crId = ownRoom(server, "13900001334", "common");
        UserDomain guest = account(server, "13900001335");
        enter(server, "13900001335", crId);
        YYSGroupKRoomActivity room = enter(server, "13900001334", crId);
        row(online(room, 2), 1).findViewById(R.id.tv_down).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_kickRoom).performClick();
        // Gives the kick time to reach the backend before the room is queried.
        idle(30);
        // Queried as the guest, the room reports a kick flag above zero and one user still online.
        ChatRoomInfoDomain seen = (ChatRoomInfoDomain) as(guest, l -> IChatRoomServiceImpl.getInstance().queryRoomDetail(String.valueOf(crId), l));
        assertTrue(seen.getIsKickUser() > 0);
        assertEquals(1, seen.getOnlineNum());
    }

    @Test
    public void aGuestKeptOutOfARoomSeesTheKickCountdownRunOnFromAnotherRoom() throws Exception {
        long crId = ownRoom(server, "13900001343", "common");
        UserDomain guest = account(server, "13900001344");
        // the owner keeps the guest out for 300 seconds
        assertEquals(1L, as(account(server, "13900001343"), l -> IChatRoomServiceImpl.getInstance().kickRoomUser((int) guest.getSsId(), String.valueOf(crId), 300, l)));
        // The guest first enters a room owned by a third account, then asks from inside it to
        // enter the room they are kept out of.
        YYSGroupKRoomActivity room = enter(server, "13900001344", ownRoom(server, "13900001345", "common"));
        room.enterRoom(crId);
        // The kick dialog is recognised by its reason view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.reason) != null);
        Dialog kick = ShadowDialog.getLatestDialog();
        // Two more seconds of main-looper time must not close the dialog, since 300 seconds of the
        // kick remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(kick.isShowing());
    }

    @Test
    public void aSummonsSendsTheRoomCardToTheUsersInTheRoom() throws Exception {
        long crId = ownRoom(server, "13900001336", "common");
        UserDomain guest = account(server, "13900001337");
        enter(server, "13900001337", crId);
        YYSGroupKRoomActivity room = enter(server, "13900001336", crId);
        room.findViewById(R.id.fl_kroom_main_call).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        ((EditText) call.findViewById(R.id.et_kroom_call_friend_dialog)).setText("快来听歌");
        // The summons text is sent as IM messages, so the guest should appear among the sender's
        // recent contacts.
        call.findViewById(R.id.btn_kroom_call_friend_dialog_send).performClick();
        waitFor(() -> {
            // A one-element array lets the anonymous callback pass its result out to the lambda.
            final List<?>[] contacts = new List<?>[1];
            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
                @Override
                public void onSuccess(List<RecentContact> result) {
                    contacts[0] = result;
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
            // The looper must run so the callback can fill contacts[0] before it is read.
            idle(5);
            for (Object contact : contacts[0]) {
                // The guest's IM contact id is "ss" followed by their ssId, for example ss42 for
                // ssId 42.
                if (("ss" + guest.getSsId()).equals(((RecentContact) contact).getContactId())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aVipBroadcastIsHeardInTheRoom() throws Exception {
        UserDomain vip = account(server, "13900001338");
        // The account is set up on the backend before it enters room 100000, which this test does
        // not create.
        ShopEndpoints.operator(server, vip.getSsId(), 300, 500);
        YYSGroupKRoomActivity room = enter(server, "13900001338", 100000L);
        room.findViewById(R.id.bt_editMsg).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.tb_radio).performClick();
        ((EditText) input.findViewById(R.id.private_msg_content)).setText("今晚八点K歌大赛");
        input.findViewById(R.id.send_button).performClick();
        // the server posts it into the room's IM chat room as the broadcast message the room listens for,
        // and the room shows it in its message list
        RecyclerView list = room.findViewById(R.id.msgRecyclerView);
        waitFor(() -> {
            // The list is measured and laid out by hand at 720 by 12800 px so its message rows
            // exist as children to search. Each row's etv_messg_purple text is checked for the
            // broadcast.
            list.measure(0, 0);
            list.layout(list.getLeft(), list.getTop(), list.getLeft() + 720, list.getTop() + 12800); // where the room put it, below the seats
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.etv_messg_purple)).getText().toString().contains("今晚八点K歌大赛")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void headwearIsWornInTheRoom() throws Exception {
        UserDomain me = account(server, "13900001339");
        // Grants shop item 301 until one day from now, before the account enters room 100000.
        ShopEndpoints.grantItem(server, me.getSsId(), 301L, System.currentTimeMillis() + DAY);
        YYSGroupKRoomActivity room = enter(server, "13900001339", 100000L);
        room.findViewById(R.id.ibt_more).performClick();
        idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.llay_tire).performClick();
        Dialog tire = ShadowDialog.getLatestDialog();
        // The dialog's list is looked up on each poll because it may not exist yet. It must reach
        // two rows before row 1 is picked.
        waitFor(() -> tire.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) tire.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        row(tire.findViewById(R.id.recycler_view), 1).performClick();
        // Matching only the suffix ignores the host and port of the image URL.
        waitFor(() -> RoomTempCache.headdressUrlNormal.endsWith("/files/shop/301.png"));
    }

    @Test
    public void theContributionBoardRanksTheRoomsSenders() throws Exception {
        long crId = ownRoom(server, "13900001340", "common");
        UserDomain singer = account(server, "13900001341");
        // The singer takes seat 1. The fan, set up with ShopEndpoints.operator(10, 0), sends gift
        // 2 once to the singer in this room before the owner enters.
        seat(singer, crId, 1);
        UserDomain fan = account(server, "13900001342");
        ShopEndpoints.operator(server, fan.getSsId(), 10, 0);
        as(fan, l -> IChatRoomServiceImpl.getInstance().sendGift(singer.getSsId(), 2L, String.valueOf(crId), 1, 0, l));
        YYSGroupKRoomActivity room = enter(server, "13900001340", crId);
        room.findViewById(R.id.tv_gongxian).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        // The board must list exactly one sender, and shows must find the contribution text
        // anywhere in that row's views.
        waitFor(() -> board.findViewById(R.id.mRecyclerView) != null
                && ((RecyclerView) board.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == 1
                && shows(row(board.findViewById(R.id.mRecyclerView), 0), "贡献10"));
    }
}
