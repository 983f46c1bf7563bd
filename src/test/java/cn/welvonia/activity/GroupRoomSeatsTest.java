/*
 * Tests a group room's seats against a local backend started for the class. The host seat is taken
 * through its confirm dialog, and seat clicks open cards whose controls are checked. Results are
 * confirmed through labels, toasts and messages, or by reading the server's seat list and room
 * details. In the seat list, index 0 is the host seat and index n is seat n. Two tests call
 * setZhiPaiImage on the seat views directly and check which parts become visible.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.RoomScreens.account;
import static cn.welvonia.activity.RoomScreens.as;
import static cn.welvonia.activity.RoomScreens.call;
import static cn.welvonia.activity.RoomScreens.enter;
import static cn.welvonia.activity.RoomScreens.idle;
import static cn.welvonia.activity.RoomScreens.messages;
import static cn.welvonia.activity.RoomScreens.ownRoom;
import static cn.welvonia.activity.RoomScreens.seat;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.RippleViewLayout;
import server.BackendServer;

/** The group room's seats: locking, the host seat, the owner's and an admin's, the order room's seats and the PK room's teams, a seat's voice and the play modes' stages. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class GroupRoomSeatsTest {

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

    /** The reloads a seat change sets off in the room are answered before the next test's screens start. */
    @After
    public void settle() throws Exception {
        idle(30);
    }

    private static List<ChatRoomMicPhoneDomain> seats(long crId) throws Exception {
        return (List<ChatRoomMicPhoneDomain>) call(l -> IChatRoomServiceImpl.getInstance().queryMicList(String.valueOf(crId), 1, l));
    }

    /** The user in the room takes the host seat, as its button does, and the host seat shows them. */
    private static void takeHostSeat(YYSGroupKRoomActivity room) throws Exception {
        // control_img is the host seat; clicking it opens a confirm dialog whose btnOk takes the
        // seat.
        room.findViewById(R.id.control_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        TextView host = room.findViewById(R.id.control_name);
        // Done once the host name label shows the current user's nickname.
        waitFor(() -> Sheng.getInstance().getCurrentUser().getNickname().equals(host.getText().toString()));
    }

    @Test
    public void theHostLocksAnEmptySeatAndNobodyCanTakeIt() throws Exception {
        long crId = ownRoom(server, "13900001320", "common");
        YYSGroupKRoomActivity room = enter(server, "13900001320", crId);
        takeHostSeat(room);
        room.findViewById(R.id.sit_3).performClick();
        // The lock label's text is checked before it is clicked.
        TextView lock = ShadowDialog.getLatestDialog().findViewById(R.id.tv_lock_online_user_hug_dialog);
        assertEquals("锁定", lock.getText().toString());
        lock.performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        // After the success toast, the server reports lockSate 0 for seat 3. takeFreeMic on seat 3
        // by another account then answers 6.
        assertEquals(0, seats(crId).get(3).getLockSate());
        assertEquals(6L, as(account(server, "13900001321"), l -> IChatRoomServiceImpl.getInstance().takeFreeMic(String.valueOf(crId), 3, 0, l)));
    }

    @Test
    public void theOwnerTakesTheHostSeatRunsTheSeatsAndLeavesIt() throws Exception {
        long crId = ownRoom(server, "13900001322", "common");
        // Seat 2 is filled before the owner enters, so the seat card has an occupant and must show
        // mute and kickMic.
        seat(account(server, "13900001319"), crId, 2);
        YYSGroupKRoomActivity room = enter(server, "13900001322", crId);
        takeHostSeat(room);
        String me = Sheng.getInstance().getCurrentUser().getNickname();
        // The join message list must contain the nickname followed by the host-seat text.
        waitFor(() -> messages(room, R.id.etv_message_join).contains(me + "上了主持位"));
        room.findViewById(R.id.sit_2).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, card.findViewById(R.id.mute).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.kickMic).getVisibility());
        card.dismiss();
        room.findViewById(R.id.control_img).performClick();
        assertEquals("是否确定下主持位？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Leaving is confirmed by the empty-host label and by seat 0 on the server holding ssId 0.
        waitFor(() -> "暂无主持".equals(((TextView) room.findViewById(R.id.control_name)).getText().toString()));
        assertEquals(0, seats(crId).get(0).getSsId());
    }

    @Test
    public void anAdminTakesTheHostSeat() throws Exception {
        UserDomain owner = account(server, "13900001318");
        long crId = ownRoom(server, "13900001318", "common");
        UserDomain admin = account(server, "13900001317");
        // setRoomAdmin with 1 is called as the owner before the admin account enters.
        as(owner, l -> IChatRoomServiceImpl.getInstance().setRoomAdmin(String.valueOf(crId), 1, admin.getSsId(), l));
        YYSGroupKRoomActivity room = enter(server, "13900001317", crId);
        takeHostSeat(room);
        assertEquals(admin.getSsId(), seats(crId).get(0).getSsId());
    }

    @Test
    public void anOrderRoomShowsWhoSitsOnItsSeats() throws Exception {
        long crId = ownRoom(server, "13900001323", "assign_order");
        UserDomain singer = account(server, "13900001324");
        seat(singer, crId, 1);
        YYSGroupKRoomActivity room = enter(server, "13900001323", crId);
        RippleViewLayout first = room.findViewById(R.id.sit_1);
        // Waits until the assign_order room has bound the singer's seat data to sit_1.
        waitFor(() -> first.getChatRoomMicPhoneDomain() != null && first.getChatRoomMicPhoneDomain().getSsId() == singer.getSsId());
    }

    @Test
    public void theHostSeatsRankingRowShownAgainStaysItsFullTime() throws Exception {
        long crId = ownRoom(server, "13900001390", "common");
        YYSGroupKRoomActivity room = enter(server, "13900001390", crId);
        ControlRippleLayout host = room.findViewById(R.id.control_img);
        // The same ranking is shown twice, 3 s apart. The check comes 6 s after the first call but
        // only 3 s after the second, so the row must still be visible on the second call's own
        // time.
        host.setZhiPaiImage("1,2", "http://127.0.0.1/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        host.setZhiPaiImage("1,2", "http://127.0.0.1/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_zhipai).getVisibility());
    }

    @Test
    public void aSeatedUserMutedByTheHostIsMutedOnTheServer() throws Exception {
        UserDomain owner = account(server, "13900001325");
        long crId = ownRoom(server, "13900001325", "common");
        seat(account(server, "13900001326"), crId, 2);
        YYSGroupKRoomActivity room = enter(server, "13900001326", crId);
        // Seat 2 starts with voiceType 1 on the server.
        assertEquals(1, seats(crId).get(2).getVoiceType());
        // the host's mute command (muteInfo 1, with the host's key), as the seated user's room takes it
        room.onChatRoomError(0, 1, owner.getLoginKey());
        // The room's handling of the command must set voiceType for seat 2 to 0 on the server.
        waitFor(() -> seats(crId).get(2).getVoiceType() == 0);
    }

    @Test
    public void aMemberOfAFreeMicPkRoomJoinsTheRedTeam() throws Exception {
        long crId = ownRoom(server, "13900001340", "pk_pattern");
        // Another account holds the host seat before the member enters, so the join button can
        // appear.
        takeHostSeat(enter(server, "13900001340", crId));
        YYSGroupKRoomActivity room = enter(server, "13900001341", crId);
        TextView join = room.findViewById(R.id.tv_canjiaPK);
        waitFor(() -> join.getVisibility() == View.VISIBLE && "我要参战".contentEquals(join.getText()));
        // the red word stands on a light fill
        int fill = ((GradientDrawable) join.getBackground()).getColor().getDefaultColor();
        // Color.luminance ranges from 0 to 1, and the fill must be more than twice as bright as
        // the text; for example, a fill of 0.8 passes against text of 0.3.
        assertTrue(Color.luminance(fill) > 2 * Color.luminance(join.getCurrentTextColor()));
        join.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_red).performClick();
        // After the red team is chosen, the button must show the sign-up count of one.
        waitFor(() -> "1人已报名".contentEquals(join.getText()));
    }

    @Test
    public void theHostMovesTheGoodVoiceStageOn() throws Exception {
        long crId = ownRoom(server, "13900001327", "good_voice");
        // Seats 1 and 5 are filled before the owner enters and starts the performance from the
        // host seat.
        seat(account(server, "13900001328"), crId, 1);
        seat(account(server, "13900001329"), crId, 5);
        YYSGroupKRoomActivity room = enter(server, "13900001327", crId);
        takeHostSeat(room);
        room.findViewById(R.id.tv_biaoyan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Polls the room detail until the server reports phase 2.
        waitFor(() -> ((ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().queryRoomDetail(String.valueOf(crId), l))).getPhase() == 2);
    }

    @Test
    public void theHostStartsAPkWithOnePlayerOnEachTeam() throws Exception {
        long crId = ownRoom(server, "13900001342", "pk_pattern");
        seat(account(server, "13900001343"), crId, 1); // red
        seat(account(server, "13900001344"), crId, 3); // blue
        YYSGroupKRoomActivity room = enter(server, "13900001342", crId);
        takeHostSeat(room);
        room.findViewById(R.id.tv_pk_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> ((ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().queryRoomDetail(String.valueOf(crId), l))).getPkPhase() == 2);
        // The poll above has already seen pkPhase 2; this query checks it is still 2.
        assertEquals(2, ((ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().queryRoomDetail(String.valueOf(crId), l))).getPkPhase());
    }

    @Test
    public void aSeatShowsTheOneFaceOfAThrownDice() throws Exception {
        long crId = ownRoom(server, "13900001380", "common");
        YYSGroupKRoomActivity room = enter(server, "13900001380", crId);
        RippleViewLayout first = room.findViewById(R.id.sit_1);
        // Face 4 with the backend's dice image prefix. ll_zhipai and zhipai01 must be visible
        // right after the call, with no looper time run.
        first.setZhiPaiImage("4", "http://127.0.0.1:" + BackendServer.PORT + "/files/expression/dice_");
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_zhipai).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.zhipai01).getVisibility());
    }
}
