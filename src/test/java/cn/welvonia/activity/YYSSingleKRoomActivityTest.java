/*
 * Tests the one-to-one singing room that a private chat opens, with accounts from
 * VoiceTabFragmentTest.login taking turns against a BackendServer started once for the class. The
 * owner taps the room entry in YYSSendPrivateMsgActivity, and waitForActivity returns the intent
 * for YYSSingleKRoomActivity. That intent's "privat_room_domain" extra carries the
 * ChatRoomInfoDomain, and the intent is then used to build the room screen for either user.
 * Presence is checked with imMembers on the room's IM chat id, and what was said is read from the
 * IM server's history through said.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.GroupRoomPeopleTest.shows;
import static cn.welvonia.activity.RoomScreens.row;
import static cn.welvonia.activity.YYSRadioKRoomActivityTest.imMembers;
import static cn.welvonia.activity.YYSSendPrivateMsgActivityTest.row;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.utils.AppConfig;
import server.BackendServer;
import server.ShopEndpoints;

@RunWith(RobolectricTestRunner.class)
public class YYSSingleKRoomActivityTest {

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
    public void theChatOpensMyOneToOneRoomWhichIEnterAndQuit() throws Exception {
        login(server, "13900000161");
        // The intent targets the first account and is built before the second logs in, so the
        // second user opens a chat with the first.
        Intent chat = new Intent().putExtra("private_msg_ssid", Sheng.getInstance().getCurrentUser().getSsId())
                .putExtra("private_msg_accid", Sheng.getInstance().getCurrentUser().getAccId());
        login(server, "13900000162");
        YYSSendPrivateMsgActivity privateChat = Robolectric.buildActivity(YYSSendPrivateMsgActivity.class, chat).setup().get();
        // half a second on, a screen starts the voice engine's worker
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        privateChat.findViewById(R.id.llay_chat_room).performClick();
        Intent intent = waitForActivity(privateChat, YYSSingleKRoomActivity.class);
        ChatRoomInfoDomain room = (ChatRoomInfoDomain) intent.getSerializableExtra("privat_room_domain");
        // The room opened belongs to the logged-in user, not to the chat peer.
        assertEquals(Sheng.getInstance().getCurrentUser().getSsId(), room.getSsId());

        YYSSingleKRoomActivity single = Robolectric.buildActivity(YYSSingleKRoomActivity.class, intent).setup().get();
        String imRoom = String.valueOf(room.getNeteaseChatId());
        // Entering is confirmed when the IM room counts one member; quitting must both finish the
        // screen and bring the count back to zero.
        waitFor(() -> imMembers(imRoom) == 1);
        single.findViewById(R.id.ibt_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> single.isFinishing() && imMembers(imRoom) == 0);
    }

    @Test
    public void theInvitedGuestSeesTheOwnerOnTheSingerSeatAndTheirOwnEntryByName() throws Exception {
        login(server, "13900000164");
        UserDomain guest = Sheng.getInstance().getCurrentUser();
        login(server, "13900000163");
        UserDomain owner = Sheng.getInstance().getCurrentUser();
        // openRoomFor leaves the owner inside their own room, and the invitation goes out from
        // there.
        YYSSingleKRoomActivity ownerRoom = openRoomFor(guest);
        ownerRoom.findViewById(R.id.boss_img).performClick(); // the invitation goes to the guest's chat

        // Logging the guest in again makes the guest the current user.
        login(server, "13900000164");
        YYSSendPrivateMsgActivity guestChat = Robolectric.buildActivity(YYSSendPrivateMsgActivity.class, new Intent()
                .putExtra("private_msg_ssid", owner.getSsId()).putExtra("private_msg_accid", owner.getAccId())).setup().get();
        // The last row of the guest's chat is the invitation, and tapping its room frame opens the
        // owner's room.
        row(guestChat.findViewById(R.id.rv_chat_msg)).findViewById(R.id.fra_mes_room).performClick();
        YYSSingleKRoomActivity guestRoom = Robolectric.buildActivity(YYSSingleKRoomActivity.class,
                waitForActivity(guestChat, YYSSingleKRoomActivity.class)).setup().get();
        TextView singer = guestRoom.findViewById(R.id.singer_img).findViewById(R.id.tv_upMai);
        // The singer seat shows the owner's nickname once the room state arrives; the last message
        // row must be the guest's own entry notice with their nickname.
        waitFor(() -> owner.getNickname().contentEquals(singer.getText()));
        RecyclerView messages = guestRoom.findViewById(R.id.msgRecyclerView);
        waitFor(() -> messages.getAdapter().getItemCount() > 0);
        assertTrue(shows(row(messages, messages.getAdapter().getItemCount() - 1), guest.getNickname() + " 进入房间"));
    }

    @Test
    public void anOutdatedAppAsksForTheUpgradeAndClosesTheRoom() throws Exception {
        login(server, "13900000165");
        // The test relies on a stored room version of 9999 to make the app count as outdated; the
        // empty intent names no room.
        AppConfig.setChatRoomVersion(9999f);
        ActivityController<YYSSingleKRoomActivity> room = Robolectric.buildActivity(YYSSingleKRoomActivity.class, new Intent()).setup();
        // half a second on, a screen starts the voice engine's worker
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Pressing the dialog button must close the room; the controller then runs the rest of the
        // lifecycle, and the activity must be finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        room.pause().stop().destroy();
        assertTrue(room.get().isFinishing());
    }

    @Test
    public void aGiftIsAnnouncedWithTheCountItWasSentWith() throws Exception {
        login(server, "13900000167");
        UserDomain guest = Sheng.getInstance().getCurrentUser();
        login(server, "13900000166");
        UserDomain owner = Sheng.getInstance().getCurrentUser();
        // The owner's room intent is reused below so the guest enters the same room.
        Intent ownRoom = openRoomFor(guest).getIntent();
        String imRoom = imRoom(ownRoom);

        login(server, "13900000167");
        // Sets up the guest's balance on the server; the gift dialog must show it as 100 before
        // anything is sent.
        ShopEndpoints.operator(server, guest.getSsId(), 100, 0);
        YYSSingleKRoomActivity guestRoom = Robolectric.buildActivity(YYSSingleKRoomActivity.class, ownRoom).setup().get();
        TextView singer = guestRoom.findViewById(R.id.singer_img).findViewById(R.id.tv_upMai);
        waitFor(() -> owner.getNickname().contentEquals(singer.getText()));
        guestRoom.findViewById(R.id.ibt_liwu).performClick();
        Dialog gifts = ShadowDialog.getLatestDialog();
        waitFor(() -> "100".contentEquals(((TextView) gifts.findViewById(R.id.tv_yuanbaoNum)).getText()));
        ViewPager pages = gifts.findViewById(R.id.vp_gift); // the first gift is chosen with the list
        // Sending waits until the gift pages are loaded, so that a gift is selected.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        gifts.findViewById(R.id.btn_sendGift).performClick();
        // the count is changed while the gift is on its way
        gifts.findViewById(R.id.tv_giftNum).performClick();
        ((RadioButton) gifts.findViewById(R.id.rb_5)).setChecked(true);
        // The dialog closes once the gift has gone out. The announcement must carry X1, the count
        // at send time, not the 5 picked afterwards.
        waitFor(() -> !gifts.isShowing());
        List<String> said = said(imRoom);
        assertTrue(said.toString(), said.contains("X1"));
    }

    /** The logged-in owner opens their one-to-one room from their chat with guest, and is in it. */
    private static YYSSingleKRoomActivity openRoomFor(UserDomain guest) throws Exception {
        // Opens the owner's chat with guest; the owner must already be the logged-in user.
        YYSSendPrivateMsgActivity ownerChat = Robolectric.buildActivity(YYSSendPrivateMsgActivity.class, new Intent()
                .putExtra("private_msg_ssid", guest.getSsId()).putExtra("private_msg_accid", guest.getAccId())).setup().get();
        // The looper is advanced half a second before tapping, as in the first test, so the voice
        // engine's worker has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ownerChat.findViewById(R.id.llay_chat_room).performClick();
        Intent ownRoom = waitForActivity(ownerChat, YYSSingleKRoomActivity.class);
        YYSSingleKRoomActivity room = Robolectric.buildActivity(YYSSingleKRoomActivity.class, ownRoom).setup().get();
        // Returns only once the IM room counts the owner as its single member.
        waitFor(() -> imMembers(imRoom(ownRoom)) == 1);
        return room;
    }

    private static String imRoom(Intent room) {
        // Reads the IM chat id from the intent's ChatRoomInfoDomain, as text for the IM calls.
        return String.valueOf(((ChatRoomInfoDomain) room.getSerializableExtra("privat_room_domain")).getNeteaseChatId());
    }

    /** The texts said in imRoom, as the IM server keeps them. */
    private static List<String> said(String imRoom) throws Exception {
        List<String> said = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        // Asks for up to 100 text messages, going older from Long.MAX_VALUE so the latest ones are
        // covered. The callback copies each content and then sets done, and waitFor drains the
        // looper until that happens.
        NIMClient.getService(ChatRoomService.class).pullMessageHistoryExType(imRoom, Long.MAX_VALUE, 100,
                QueryDirectionEnum.QUERY_OLD, new MsgTypeEnum[]{MsgTypeEnum.text}).setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
            @Override
            public void onResult(int code, List<ChatRoomMessage> messages, Throwable exception) {
                for (ChatRoomMessage message : messages) {
                    said.add(message.getContent());
                }
                done.set(true);
            }
        });
        waitFor(done::get);
        return said;
    }
}
