/*
 * Robolectric tests for the radio room screen, run against a local BackendServer that is started
 * once for the class and stopped after it. Each test logs in through helpers from
 * VoiceTabFragmentTest or RoomScreens and sets up a radio_station room through the chat room
 * service or RoomScreens. It then builds YYSRadioKRoomActivity from the intent the app started,
 * clicks views, and polls with waitFor until the screen or server state matches. imMembers asks
 * the NIM chat room service for the online count, so the host test can check IM presence as well
 * as the UI. Each test logs in with its own mobile numbers.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.voiceTab;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.widget.RadioControlRippleLayout;
import server.BackendServer;
import server.ShopEndpoints;

@RunWith(RobolectricTestRunner.class)
public class YYSRadioKRoomActivityTest {

    /**
     * Shared by every test in the class; it is created in startServer and stopped in stopServer,
     * so rooms and accounts made by one test stay on it for the next.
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
    public void theHostEntersTheRadioRoomAndLeavesItThroughMore() throws Exception {
        login(server, "13900000131");
        // The listener built by listener(done) fills this slot when the service answers, and
        // waitFor polls it until it is non-null.
        AtomicReference<Object> done = new AtomicReference<>();
        IChatRoomServiceImpl.getInstance().createRoom(listener(done));
        waitFor(() -> done.get() != null);
        ChatRoomInfoDomain own = (ChatRoomInfoDomain) done.get();
        // The slot must be cleared before it is reused, or the waitFor after updateChatRoom would
        // end at once on the createRoom result still held in it.
        done.set(null);
        // Renames the new room to 夜听 and gives it the type "radio_station", and the test then
        // expects entering it to start YYSRadioKRoomActivity.
        IChatRoomServiceImpl.getInstance().updateChatRoom(String.valueOf(own.getCrId()), 0, "夜听", "", "", 1, 2, 0, 0, "radio_station", listener(done));
        waitFor(() -> done.get() != null);

        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        voiceTab(main).enterChatRoom(own.getCrId(), null);
        // waitForActivity only hands back the intent the main screen started; Robolectric does not
        // launch it, so the next line builds the activity from that intent.
        Intent intent = waitForActivity(main, YYSRadioKRoomActivity.class);
        YYSRadioKRoomActivity radio = Robolectric.buildActivity(YYSRadioKRoomActivity.class, intent).setup().get();
        String imRoom = String.valueOf(own.getNeteaseChatId());
        // The room counts as entered only once the name fetched from the server is shown and the
        // IM room reports exactly one online member, the host.
        waitFor(() -> "夜听".contentEquals(((TextView) radio.findViewById(R.id.tv_roomName)).getText()) && imMembers(imRoom) == 1);

        // Leaving goes through two dialogs: the more button opens one whose exit item opens a
        // confirmation, and its OK button leaves the room.
        radio.findViewById(R.id.ibt_gengduo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llay_exit).performClick();
        // getLatestDialog is read again because the exit click replaced the more dialog with the
        // confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOk).performClick();
        waitFor(() -> radio.isFinishing());
        // After the host leaves, the IM room should report 0 members; imMembers also yields 0 when
        // the fetch fails.
        assertEquals(0, imMembers(imRoom));
    }

    @Test
    public void aSecondUserEnteringShowsInTheOnlineList() throws Exception {
        long crId = RoomScreens.ownRoom(server, "13900000132", "radio_station");
        // The owner enters first, and the second user then logs in and enters the same room, so
        // the online list should hold both.
        enter("13900000132", crId);
        YYSRadioKRoomActivity radio = enter("13900000133", crId);
        radio.findViewById(R.id.tv_onlineNum).performClick();
        RecyclerView online = radio.findViewById(R.id.rv_online);
        waitFor(() -> online.getAdapter().getItemCount() == 2);
        assertEquals("在线: 2", ((TextView) radio.findViewById(R.id.tv_onlineNum)).getText().toString());
        // Row 1 is checked against the current user, who is still 13900000133 because enter logged
        // that user in last.
        TextView name = RoomScreens.row(online, 1).findViewById(R.id.tv_name);
        assertEquals(Sheng.getInstance().getCurrentUser().getNickname(), name.getText().toString());
    }

    @Test
    public void aRedEnvelopeSentInTheRadioRoomIsAnnouncedInItsChat() throws Exception {
        long crId = RoomScreens.ownRoom(server, "13900000134", "radio_station");
        // Sets the owner's account up on the server through ShopEndpoints.operator before any red
        // envelope is sent from it.
        ShopEndpoints.operator(server, RoomScreens.account(server, "13900000134").getSsId(), 100, 0);
        YYSRadioKRoomActivity radio = enter("13900000134", crId);
        radio.findViewById(R.id.ibt_gengduo).performClick();
        RoomScreens.idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.llay_hongbao).performClick();
        Dialog packet = ShadowDialog.getLatestDialog();
        ((EditText) packet.findViewById(R.id.et_total_amount)).setText("10");
        ((EditText) packet.findViewById(R.id.et_totalNum)).setText("2");
        // The envelope is sent with a total amount of 10 split into 2 shares.
        packet.findViewById(R.id.bt_sendHb).performClick();
        RecyclerView chat = radio.findViewById(R.id.rv_chat);
        // last is -1 while the chat is still empty, so the guard keeps RoomScreens.row from being
        // asked for a negative position until a message arrives.
        waitFor(() -> {
            int last = chat.getAdapter().getItemCount() - 1;
            return last >= 0 && ((TextView) RoomScreens.row(chat, last).findViewById(R.id.etv_message)).getText().toString().contains("撒了一个红包");
        });
    }

    @Test
    public void aSecondDrawOnTheHostSeatStaysItsFullTime() throws Exception {
        long crId = RoomScreens.ownRoom(server, "13900000136", "radio_station");
        YYSRadioKRoomActivity radio = enter("13900000136", crId);
        RadioControlRippleLayout host = radio.findViewById(R.id.host_mic);
        // Base address of the card images on the local server; setZhiPaiImage is handed the card
        // ids "1,2" and later "3,4" along with it.
        String faces = "http://127.0.0.1:" + BackendServer.PORT + "/files/expression/card_";
        host.setZhiPaiImage("1,2", faces);
        // idleFor moves the main looper's clock 3000 ms forward, so callbacks the first draw
        // posted for that span run before the second draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        host.setZhiPaiImage("3,4", faces);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // ll_zhipai must still be visible 3000 ms after the second draw, even though the first
        // draw's 3000 ms have already passed.
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_zhipai).getVisibility());
    }

    /** mobile logs in and enters the radio room crId as the app does. */
    private static YYSRadioKRoomActivity enter(String mobile, long crId) throws Exception {
        // RoomScreens.login leaves mobile as the current user and returns the login screen, from
        // which enterRoom starts the room screen.
        YYSLoginActivity login = RoomScreens.login(server, mobile);
        login.enterRoom(crId, null);
        Intent intent = waitForActivity(login, YYSRadioKRoomActivity.class);
        YYSRadioKRoomActivity radio = Robolectric.buildActivity(YYSRadioKRoomActivity.class, intent).setup().get();
        // Lets the new room screen run its startup work before the caller reads its views.
        RoomScreens.idle(50);
        return radio;
    }

    static int imMembers(String imRoom) throws Exception {
        // -1 means no answer yet; onSuccess stores the online count, onFailed stores 0, and
        // onException stores nothing, so an exception leaves -1 and the waitFor below times out
        // and fails the test.
        AtomicReference<Integer> count = new AtomicReference<>(-1);
        NIMClient.getService(ChatRoomService.class).fetchRoomInfo(imRoom).setCallback(new RequestCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo info) {
                count.set(info.getOnlineUserCount());
            }

            @Override
            public void onFailed(int code) {
                count.set(0);
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        waitFor(() -> count.get() >= 0);
        return count.get();
    }
}
