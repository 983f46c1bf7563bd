/*
 * Drives the KTV room as a user would, against one local BackendServer shared by all three tests.
 * Each test gets its room through enter(), which registers a fresh account by SMS code, logs in on
 * the login screen and builds the room activity from the intent the login screen starts. started()
 * finds such intents on the shadow's queue of started activities. The tests then check chat
 * through the send dialog and the message observer, and the floating window that back leaves
 * behind.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.RoomScreens.messages;
import static cn.welvonia.activity.YYSRegisterActivityTest.answer;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.ipresenter.ChatRoomMessaePresenter;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import cn.welvonia.activity.service.FlowWindowService;
import cn.welvonia.service.impl.IAccountServiceImpl;
import server.BackendServer;
import server.GroupRoomEndpoints;

/** Room chat and the floating room window, in the official KTV room. */
@RunWith(RobolectricTestRunner.class)
public class YYSGroupKRoomChatAndFlowWindowTest {

    private static BackendServer server;
    /**
     * Counts the accounts enter() has made; its value becomes the last four digits of each new
     * mobile, so each call registers a number not yet used on the shared server.
     */
    private static int accounts;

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
    public void aTextSentInTheRoomShowsToTheSenderAndToTheNextMember() throws Exception {
        YYSGroupKRoomActivity room = enter();
        room.findViewById(R.id.bt_editMsg).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.private_msg_content)).setText("大家好");
        input.findViewById(R.id.send_button).performClick();
        waitFor(() -> messages(room, R.id.etv_message).contains("大家好"));
        View seats = room.findViewById(R.id.sit_5); // the second row
        // getLocationInWindow fills x then y, so index 1 below compares the top of the message
        // list with the bottom of the seat view.
        int[] list = new int[2], seat = new int[2];
        room.findViewById(R.id.msgRecyclerView).getLocationInWindow(list);
        seats.getLocationInWindow(seat);
        assertTrue(list[1] >= seat[1] + seats.getHeight()); // the message list lies below the seats

        // The first account closes the room through the more menu and its confirm button; a second
        // fresh account then enters and must still see the earlier text.
        room.findViewById(R.id.ibt_gengduo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fiv_close_room).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        YYSGroupKRoomActivity next = enter();
        waitFor(() -> messages(next, R.id.etv_message).contains("大家好"));
    }

    @Test
    public void aTextArrivingWithAnUnmuteNoticeInOneBatchStillShows() throws Exception {
        YYSGroupKRoomActivity room = enter();
        ChatRoomMessaePresenter chat = room.presenter.messagePresenter;
        String me = Sheng.getInstance().getCurrentUser().getAccId();
        // A member-mute-removal notice naming the current account comes in the same list as a
        // text, so the observer must handle the notice without dropping the message after it.
        ChatRoomMessage unmuted = new ChatRoomMessage(chat.roomId, MsgTypeEnum.notification, null,
                new ChatRoomNotificationAttachment(NotificationType.ChatRoomMemberMuteRemove, me, me, null));
        ChatRoomMessage text = ChatRoomMessageBuilder.createChatRoomTextMessage(chat.roomId, "有人在吗");
        text.setRemoteExtension(Collections.<String, Object>singletonMap("type", 0));
        // MsgObserve is an inner class, so it is built on the presenter instance; calling onEvent
        // directly feeds the batch as the IM SDK would.
        chat.new MsgObserve().onEvent(Arrays.asList(unmuted, text));
        waitFor(() -> messages(room, R.id.etv_message).contains("有人在吗"));
    }

    @Test
    public void backFromTheRoomShowsTheFloatingWindowWhoseTapReopensTheRoom() throws Exception {
        Robolectric.buildService(FlowWindowService.class).create(); // as the main tabs start it
        YYSGroupKRoomActivity room = enter();
        // Overlay drawing is allowed before back is pressed, since the window is looked for among
        // the window manager's views right after.
        ShadowSettings.setCanDrawOverlays(true);
        room.onBackPressed();
        View window = null;
        // Keeps the last added view whose tree holds the flow-room enter button; the other added
        // views are passed over.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(room.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            window = view.findViewById(R.id.ly_flow_room_enter) != null ? view : window;
        }
        assertTrue(window.isShown());
        assertEquals("官方K歌房", ((TextView) window.findViewById(R.id.tv_flow_room_name)).getText().toString());
        window.findViewById(R.id.ly_flow_room_enter).performClick();
        started(room, YYSGroupKRoomActivity.class);
    }

    /** A new account signs up, logs in through the login screen and enters the KTV room. */
    private static YYSGroupKRoomActivity enter() throws Exception {
        // Example: the first call in a run formats 1 as 0001, the second 0002, so only the last
        // four digits change.
        String mobile = "1390015" + String.format("%04d", ++accounts);
        answer(l -> IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, l));
        // The register call takes the code the local server recorded for this mobile, so the SMS
        // step must come first.
        answer(l -> IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", l));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        YYSLoginActivity login = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the voice engine's worker starts
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        // Login starts the profile screen first; taking that intent off the queue lets the later
        // search find the room intent.
        started(login, YYSUserInfoActivity.class);
        login.enterRoom(GroupRoomEndpoints.openKtvRoom(server), null);
        // The intent the login screen started for the room is the one the real room activity is
        // built from.
        return Robolectric.buildActivity(YYSGroupKRoomActivity.class, started(login, YYSGroupKRoomActivity.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> wanted) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            // Each poll removes one started intent; intents for other screens or without a
            // component are dropped, so they are lost to any later call.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(wanted.getName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }
}
