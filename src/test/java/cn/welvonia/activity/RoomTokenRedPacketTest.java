/*
 * Runs the token red envelope flow against a local BackendServer. packet has one account send an
 * envelope into room 100000, and another account then logs in and reaches it from the envelope
 * list, the room entry dialog or the detail screen. The last test builds a new room instead, has
 * its owner kick a guest, and checks that the guest's kick dialog stays up. The tests switch
 * Sheng's current user to choose which account the next service call or screen acts for.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSPlaceOrderActivityTest.call;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.item;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.topUp;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.voiceTab;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSReceiveHBDialog;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.HBTokenDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.ICommoditySheetServiceImpl;
import cn.welvonia.service.impl.IHBServiceImpl;
import server.BackendServer;

/** A room's token red envelope is listed, opened in its room, grabbed and recorded. */
@RunWith(RobolectricTestRunner.class)
public class RoomTokenRedPacketTest {

    /**
     * Started once for the whole class and shared by every test, so accounts and envelopes made in
     * one test stay on the backend for the next.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Also stored in YYSPlaceOrderActivityTest.server, the class whose static helpers call,
        // item and topUp are imported here, so they work against this same running backend.
        server = YYSPlaceOrderActivityTest.server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theListShowsTheTokenOfTheRoomsPacketAndOpensItsRoom() throws Exception {
        // The sender's envelope is made first; login then replaces the current user with the
        // receiver, who is the one viewing the list.
        HBTokenDomain sent = packet("13900000601");
        login(server, "13900000602");
        YYSHBListActivity list = Robolectric.buildActivity(YYSHBListActivity.class).setup().get();
        RecyclerView packets = list.findViewById(R.id.mRecyclerView);
        // The list fills asynchronously, so the test polls until the adapter has at least one row
        // before reading row 0.
        waitFor(() -> packets.getAdapter().getItemCount() > 0);
        View row = item(packets, 0);
        // The row shows room ID 100000 and the token wrapped in ### and ####; only
        // sent.getHbToken() varies between runs.
        assertEquals("【我的口令红包，房间ID:100000】 ###" + sent.getHbToken() + "####",
                ((TextView) row.findViewById(R.id.tv_hbPassword)).getText().toString());
        // Tapping the token frame must start the room screen with the room ID and the token as
        // extras; waitForActivity returns that started Intent, not a running activity.
        row.findViewById(R.id.fra_hbPassword).performClick();
        Intent room = waitForActivity(list, YYSGroupKRoomActivity.class);
        assertEquals("100000", room.getStringExtra("chatroomid"));
        assertEquals(sent.getHbToken(), room.getStringExtra("room_hbToken"));
    }

    @Test
    public void theRoomEnteredWithTheTokenOffersThePacketToGrab() throws Exception {
        HBTokenDomain sent = packet("13900000611");
        login(server, "13900000612");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        // Enters room 100000 the way the voice tab does and passes the token along, which should
        // make the room offer the envelope.
        voiceTab(main).enterChatRoom(100000L, sent.getHbToken());
        // The Intent the main screen started is fed back into buildActivity, so the room is
        // created with the same extras, token included.
        YYSGroupKRoomActivity room = Robolectric.buildActivity(YYSGroupKRoomActivity.class,
                waitForActivity(main, YYSGroupKRoomActivity.class)).setup().get();
        // The grab dialog appears only after the room has loaded, so the test polls for it instead
        // of expecting it right after setup.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YYSReceiveHBDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_robHB).performClick();
        Intent detail = waitForActivity(room, YYSHBDetailActivity.class);
        assertEquals(sent.getHbId(), detail.getLongExtra("hb_detail_hbId", 0));
        // After the one grab, the receiver's coin balance is expected to be exactly 10, that is
        // the 20 sent for two receivers at 10 each.
        assertEquals(10L, ((MoneyDomain) call(l -> IAccountServiceImpl.getInstance().getMoneyInfo(l))).getCoin());
    }

    @Test
    public void theDetailListsTheGrabWithItsTime() throws Exception {
        HBTokenDomain sent = packet("13900000621");
        login(server, "13900000622");
        // Grabs through the service instead of the dialog; the call returns the amount won,
        // expected 10, before the detail screen is opened on the envelope's hbId.
        assertEquals(10L, call(l -> IHBServiceImpl.getInstance().receiveRedPacket(sent.getHbId(), l)));
        YYSHBDetailActivity detail = Robolectric.buildActivity(YYSHBDetailActivity.class,
                new Intent().putExtra("hb_detail_hbId", sent.getHbId())).setup().get();
        RecyclerView grabs = detail.findViewById(R.id.mRecyclerView);
        waitFor(() -> grabs.getAdapter().getItemCount() > 0);
        View grab = item(grabs, 0);
        assertEquals(Sheng.getInstance().getCurrentUser().getNickname(), ((TextView) grab.findViewById(R.id.tv_name)).getText().toString());
        // 刚刚 is the time text for a grab made a moment before the screen loaded.
        assertEquals("刚刚", ((TextView) grab.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("10", ((TextView) grab.findViewById(R.id.tv_coin)).getText().toString());
    }

    @Test
    public void aGuestKeptOutOfTheTokensRoomSeesTheKickCountdownRunOn() throws Exception {
        login(server, "13900000631");
        UserDomain owner = Sheng.getInstance().getCurrentUser();
        // The owner makes a new room. Its ID is kept as a String because updateChatRoom and
        // kickRoomUser take it that way, while enterRoom needs it parsed to a long.
        String crId = String.valueOf(((ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().createRoom(l))).getCrId());
        call(l -> IChatRoomServiceImpl.getInstance().updateChatRoom(crId, 0, "我的房间", "0", "", 1, 2, 1, 0, "common", l));
        login(server, "13900000632");
        UserDomain guest = Sheng.getInstance().getCurrentUser();
        // setCurrentUser switches back to the owner without logging in again, so the kick is made
        // as the owner. The guest object is kept for its ssId and for switching back.
        Sheng.getInstance().setCurrentUser(owner);
        // the owner keeps the guest out for 300 seconds
        assertEquals(1L, call(l -> IChatRoomServiceImpl.getInstance().kickRoomUser((int) guest.getSsId(), crId, 300, l)));
        // Back as the guest, who is still inside the 300 second ban when the room is entered.
        Sheng.getInstance().setCurrentUser(guest);
        YYSHBListActivity list = Robolectric.buildActivity(YYSHBListActivity.class).setup().get();
        // as a tap on a token of that room does
        list.enterRoom(Long.parseLong(crId), "");
        // The check waits for a dialog that holds the reason view, not just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.reason) != null);
        Dialog kick = ShadowDialog.getLatestDialog();
        // Advances the main looper clock two seconds; the dialog must still be showing, so the
        // countdown has not dismissed it by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(kick.isShowing());
    }

    /** mobile buys 60 diamonds and sends a token red envelope of 20 for two in the official hall. */
    private static HBTokenDomain packet(String mobile) throws Exception {
        login(server, mobile);
        // Tops up the sender and buys item 101, with the purchase expected to return 1, so the
        // account can cover the 20 it sends.
        topUp(Sheng.getInstance().getCurrentUser(), 202);
        assertEquals(1L, call(l -> ICommoditySheetServiceImpl.getInstance().purchaseCommodity(101, l)));
        // Sends into room 100000 for two receivers with 20 in total. The returned HBTokenDomain
        // holds the token and hbId the tests use later. The sender stays the current user until
        // the caller logs someone else in.
        return (HBTokenDomain) call(l -> IHBServiceImpl.getInstance().sendRedPacketWithWish("100000", 2, 20, "恭喜发财", "", l));
    }
}
