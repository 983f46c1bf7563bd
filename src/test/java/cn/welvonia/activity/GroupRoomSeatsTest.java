package cn.welvonia.activity;

import static cn.welvonia.activity.RoomScreens.account;
import static cn.welvonia.activity.RoomScreens.as;
import static cn.welvonia.activity.RoomScreens.call;
import static cn.welvonia.activity.RoomScreens.enter;
import static cn.welvonia.activity.RoomScreens.idle;
import static cn.welvonia.activity.RoomScreens.ownRoom;
import static cn.welvonia.activity.RoomScreens.seat;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.List;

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
import cn.welvonia.widget.RippleViewLayout;
import server.BackendServer;

/** The group room's seats: locking (E2), the host seat (E2), the order room's seats (E3), a seat's voice (E14) and the play modes' stages (E13). */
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

    private static List<ChatRoomMicPhoneDomain> seats(long crId) throws Exception {
        return (List<ChatRoomMicPhoneDomain>) call(l -> IChatRoomServiceImpl.getInstance().queryRoomsByCategory(String.valueOf(crId), 1, l));
    }

    /** The owner in their room takes the host seat, as its button does, and the room shows it. */
    private static void takeHostSeat(YYSGroupKRoomActivity room) throws Exception {
        room.findViewById(R.id.control_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle(30);
        // the room reloads its seats, as another member's seat change makes it do
        room.presenter.fetchMicList(false, null);
        waitFor(room.presenter::isHostSelf);
    }

    @Test
    public void theHostLocksAnEmptySeatAndNobodyCanTakeIt() throws Exception {
        long crId = ownRoom(server, "13900001320", "common");
        YYSGroupKRoomActivity room = enter(server, "13900001320", crId);
        takeHostSeat(room);
        room.findViewById(R.id.sit_3).performClick();
        TextView lock = ShadowDialog.getLatestDialog().findViewById(R.id.tv_lock_online_user_hug_dialog);
        assertEquals("锁定", lock.getText().toString());
        lock.performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, seats(crId).get(3).getLockSate());
        assertEquals(6L, as(account(server, "13900001321"), l -> IChatRoomServiceImpl.getInstance().countRoomGuests(String.valueOf(crId), 3, 0, l)));
    }

    @Test
    public void theHostLeavesTheHostSeat() throws Exception {
        long crId = ownRoom(server, "13900001322", "common");
        YYSGroupKRoomActivity room = enter(server, "13900001322", crId);
        takeHostSeat(room);
        assertEquals(Sheng.getInstance().getCurrentUser().getSsId(), seats(crId).get(0).getSsId());
        room.findViewById(R.id.control_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle(30);
        assertEquals(0, seats(crId).get(0).getSsId());
    }

    @Test
    public void anOrderRoomShowsWhoSitsOnItsSeats() throws Exception {
        long crId = ownRoom(server, "13900001323", "assign_order");
        UserDomain singer = account(server, "13900001324");
        seat(singer, crId, 1);
        YYSGroupKRoomActivity room = enter(server, "13900001323", crId);
        RippleViewLayout first = room.findViewById(R.id.sit_1);
        waitFor(() -> first.getChatRoomMicPhoneDomain() != null && first.getChatRoomMicPhoneDomain().getSsId() == singer.getSsId());
    }

    @Test
    public void aSeatedUserMutedByTheHostIsMutedOnTheServer() throws Exception {
        UserDomain owner = account(server, "13900001325");
        long crId = ownRoom(server, "13900001325", "common");
        seat(account(server, "13900001326"), crId, 2);
        YYSGroupKRoomActivity room = enter(server, "13900001326", crId);
        assertEquals(1, seats(crId).get(2).getVoiceType());
        // the host's mute command (muteInfo 1, with the host's key), as the seated user's room takes it
        room.onChatRoomError(0, 1, owner.getLoginKey());
        waitFor(() -> seats(crId).get(2).getVoiceType() == 0);
    }

    @Test
    public void theHostMovesTheGoodVoiceStageOn() throws Exception {
        long crId = ownRoom(server, "13900001327", "good_voice");
        seat(account(server, "13900001328"), crId, 1);
        seat(account(server, "13900001329"), crId, 5);
        YYSGroupKRoomActivity room = enter(server, "13900001327", crId);
        takeHostSeat(room);
        room.findViewById(R.id.tv_biaoyan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> ((ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().queryRoomDetail(String.valueOf(crId), l))).getPhase() == 2);
    }
}
