/*
 * Drives the private chat screen end to end against a BackendServer started once for the class,
 * acting as two registered users who take turns by logging in again through the login screen. Each
 * test registers fresh accounts with login(), opens YYSSendPrivateMsgActivity through chat(), acts
 * on its views, then switches user with login(UserDomain) to read the peer's side. Every wait goes
 * through idleUntil, which sleeps and drains the main looper so answers from the backend and the
 * IM client get delivered. call() uses the same loop to turn a listener-based service request into
 * a blocking one.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.tabfragment.MessageFragment;
import cn.welvonia.adapter.ChatMsgListAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.FamilyApplyAttachment;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.MD5Utils;
import server.BackendServer;

/** L. Messaging: two accounts of the backend stand-in; the IM stand-in holds both sides of a chat. */
@RunWith(RobolectricTestRunner.class)
public class YYSSendPrivateMsgActivityTest {

    private static BackendServer server;
    /**
     * Counts the accounts registered by this class; login() increments it so each mobile number is
     * distinct.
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
    public void textMessageReachesThePeer() throws Exception {
        // peer registers first and me second, so me is the logged-in user when the chat with peer
        // opens.
        UserDomain peer = login();
        UserDomain me = login();
        YYSSendPrivateMsgActivity chat = chat(peer);
        ((EditText) chat.findViewById(R.id.edt_chat_input)).setText("你好");
        chat.findViewById(R.id.send_button).performClick();
        // row lays the list out and returns its last child, here the message just sent.
        assertEquals("你好", ((TextView) row(chat.findViewById(R.id.rv_chat_msg)).findViewById(R.id.tv_chatcontent)).getText().toString());

        // Logging in as peer replaces the current user, so the chat opened next with me shows the
        // same conversation from the other side.
        login(peer);
        RecyclerView theirs = chat(me).findViewById(R.id.rv_chat_msg);
        assertEquals("你好", ((TextView) row(theirs).findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    @Test
    public void photoTakenInTheChatReachesThePeer() throws Exception {
        UserDomain peer = login();
        UserDomain me = login();
        // Granting these up front lets the camera click go straight to the capture intent instead
        // of a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        YYSSendPrivateMsgActivity chat = chat(peer);
        chat.findViewById(R.id.llay_chat_camera).performClick();
        // the camera is a device: the test writes the photo where the app asked for it
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.FileOutputStream photo = new java.io.FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // The result carries no data intent, so the app has to pick the photo up from the
        // EXTRA_OUTPUT location it chose itself.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);

        login(peer);
        View row = row(chat(me).findViewById(R.id.rv_chat_msg));
        // On the peer's side the received row must show its image view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void voiceMessageRecordedByHoldingPlaysForThePeer() throws Exception {
        UserDomain peer = login();
        UserDomain me = login();
        View hold = chat(peer).findViewById(R.id.voiceSendBtn);
        // Down and up are 3000 ms apart in event time, and the looper clock is advanced 3 s
        // between them, so the recording lasts as long as a held button would.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));

        login(peer);
        View voice = row(chat(me).findViewById(R.id.rv_chat_msg)).findViewById(R.id.voice_layout);
        // the speaker is a device: Robolectric's player takes any file as 3 s of sound
        List<MediaPlayer> players = new ArrayList<>();
        // MediaInfo(3000, 0) gives every source 3000 ms of duration and no preparation delay; the
        // create listener collects each player the app makes, so the test can ask the first one
        // whether it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        voice.performClick();
        // Playback starts only after asynchronous preparation, so the looper is drained until the
        // first created player reports playing.
        idleUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void aVoiceDialogClosedWithBackStopsItsLevelsOnRelease() throws Exception {
        UserDomain peer = login();
        login();
        YYSSendPrivateMsgActivity chat = chat(peer);
        View hold = chat.findViewById(R.id.voiceSendBtn);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back closes the voice dialog while the button is still held; the release that follows is
        // the case under test.
        ShadowDialog.getLatestDialog().onBackPressed();
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        // The dialog and its refresh runnable are read by reflection; the assertion passes only
        // when no refreshTask post is still pending on the dialog's handler after release.
        Object voiceDialog = field(chat, YYSSendPrivateMsgActivity.class, "voiceDialog");
        android.os.Handler levels = (android.os.Handler) field(voiceDialog, voiceDialog.getClass(), "handler");
        assertFalse(levels.hasCallbacks((Runnable) field(voiceDialog, voiceDialog.getClass(), "refreshTask")));
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared directly on type, not inherited ones;
        // setAccessible opens private fields for reading.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void peerWhoBlacklistedMeGetsNothing() throws Exception {
        UserDomain me = login();
        UserDomain peer = login();
        // peer, the logged-in user, blacklists me by ssId before me opens the chat.
        call(l -> IPersonServiceImpl.getInstance().addToBlacklist(me.getSsId(), l));
        login(me);
        YYSSendPrivateMsgActivity chat = chat(peer);
        idleUntil(() -> false); // the history and the peer's blacklist state come back meanwhile
        RecyclerView list = chat.findViewById(R.id.rv_chat_msg);
        // The row count is taken before sending, so the assertion below shows the refused message
        // was never added to the list.
        int shown = list.getAdapter().getItemCount();
        ((EditText) chat.findViewById(R.id.edt_chat_input)).setText("在吗");
        chat.findViewById(R.id.send_button).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(shown, list.getAdapter().getItemCount());
        // The alert's content view must carry the refusal text.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.content);
        assertEquals("发送失败，您已被对方拉黑！", message.getText().toString());
    }

    @Test
    public void familyOwnerAcceptsAnApplicationInChat() throws Exception {
        UserDomain applicant = login();
        UserDomain owner = login();
        // The owner, logged in last, creates the room that the application refers to.
        ChatRoomInfoDomain family = (ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().createRoom(l));
        login(applicant);
        // As the applicant, the test sends the application directly through the IM message
        // service: a custom P2P attachment addressed to the owner's accId, carrying the room id
        // and title and the applicant's ssId.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createCustomMessage(owner.getAccId(), SessionTypeEnum.P2P,
                new FamilyApplyAttachment(family.getCrId(), family.getRoomTitle(), applicant.getSsId(), "13000000000", "", "", "")), false);
        login(owner);
        RecyclerView list = chat(applicant).findViewById(R.id.rv_chat_msg);
        row(list).findViewById(R.id.tv_agree).performClick();
        // Counted after the tap, so the wait below is for the single answer message the acceptance
        // adds.
        int shown = list.getAdapter().getItemCount();
        idleUntil(() -> list.getAdapter().getItemCount() > shown);
        assertEquals(shown + 1, list.getAdapter().getItemCount()); // the answer to the applicant
        // Called again only to lay the list out with the new row before children are picked by
        // position.
        row(list);
        // The second-to-last child is the original application row, whose state text changes once
        // it is accepted.
        TextView state = list.getChildAt(list.getChildCount() - 2).findViewById(R.id.tv_state);
        assertEquals("已接受", state.getText().toString());
        View answer = list.getChildAt(list.getChildCount() - 1); // the notice of the answer, with nothing to tap
        assertTrue(list.getChildViewHolder(answer) instanceof ChatMsgListAdapter.SimpleNotifyViewHolder);
        assertNull(answer.findViewById(R.id.tv_agree));
    }

    @Test
    public void systemMessageFetchedOnTheMainScreenIsListed() throws Exception {
        login();
        // The wait below ends once the main screen stores a new value here; the test takes that as
        // the sign that the fetch finished.
        AppConfig.setSysMes(1L); // the last fetch was long ago
        Robolectric.buildActivity(YYSMainTabActivity.class).setup();
        idleUntil(() -> AppConfig.getSysMes() != 1L);
        // The screen is opened only after the fetch, and its last row's title must match the
        // message the backend serves.
        YYSSystemMessageActivity system = Robolectric.buildActivity(YYSSystemMessageActivity.class).setup().get();
        View row = row(system.findViewById(R.id.rv_system_message));
        assertEquals("欢迎", ((TextView) row.findViewById(R.id.tv_system_message_item_title)).getText().toString());
    }

    @Test
    public void conversationsListShowsTheUnreadChatAndOpensIt() throws Exception {
        // me registers and then peer, so peer is logged in and sends "hi" to me in the chat below.
        UserDomain me = login();
        UserDomain peer = login();
        YYSSendPrivateMsgActivity chat = chat(me);
        ((EditText) chat.findViewById(R.id.edt_chat_input)).setText("hi");
        chat.findViewById(R.id.send_button).performClick();
        login(me);
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        Fragment messages = null;
        // If several MessageFragment instances are found, the last one is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            messages = f instanceof MessageFragment ? f : messages;
        }
        RecyclerView list = messages.getView().findViewById(R.id.mRecyclerView);
        // This call is here only for its layout pass; the row checked is the first child.
        row(list);
        View row = list.getChildAt(0); // the newest conversation
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unread).getVisibility());
        row.performClick();
        // Tapping the row must start the private chat, with the peer's accId in the same extra
        // that chat() uses.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(YYSSendPrivateMsgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(peer.getAccId(), next.getStringExtra("private_msg_accid"));
    }

    @Test
    public void thePeersPrivateRoomOpenedFromTheChatAsksForItsPassword() throws Exception {
        UserDomain owner = login();
        // The logged-in owner creates a room and then updates its settings, which include an
        // MD5Utils.md5Sixteen hash of a password.
        String crId = String.valueOf(((ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().createRoom(l))).getCrId());
        call(l -> IChatRoomServiceImpl.getInstance().updateChatRoom(crId, 1, "密室", "0", MD5Utils.md5Sixteen("246810"), 1, 2, 1, 0, "common", l));
        // A second, fresh user logs in and opens the chat with the owner.
        login();
        YYSSendPrivateMsgActivity chat = chat(owner);
        // The current-room strip is visible once the chat knows the owner's room; tapping it must
        // raise a dialog holding the password field.
        idleUntil(() -> chat.findViewById(R.id.ll_currRoom).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.ll_currRoom).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_roomPwd) != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_roomPwd) != null);
    }

    private static YYSSendPrivateMsgActivity chat(UserDomain peer) {
        // The two extras identify the peer by ssId and IM accId; setup() runs the activity through
        // create, start and resume.
        Intent intent = new Intent().putExtra("private_msg_ssid", peer.getSsId()).putExtra("private_msg_accid", peer.getAccId());
        return Robolectric.buildActivity(YYSSendPrivateMsgActivity.class, intent).setup().get();
    }

    // ---- helpers: accounts, waiting for answers on the main looper ----

    private static final java.util.Map<Long, String> mobiles = new java.util.HashMap<>();

    /** Registers a new account and logs it in through the login screen. */
    static UserDomain login() throws Exception {
        // The counter is zero-padded to four digits after the seven-digit prefix, so account 12
        // gets 13900000012; the mobiles map keeps each number so login(UserDomain) can switch back
        // to it.
        String mobile = "1390000" + String.format("%04d", ++accounts);
        // Registration needs an SMS code, so one is requested first and then read back from the
        // server with smsCode.
        call(l -> IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, l));
        call(l -> IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", l));
        UserDomain user = login(mobile);
        mobiles.put(user.getSsId(), mobile);
        return user;
    }

    /**
     * Looks up the number that login() recorded for user's ssId; a user not registered through
     * login() has no entry here.
     */
    static UserDomain login(UserDomain user) throws Exception {
        return login(mobiles.get(user.getSsId()));
    }

    private static UserDomain login(String mobile) throws Exception {
        // Clearing the current user first makes the isLogin wait below end only on this login, not
        // on the previous one.
        Sheng.getInstance().setCurrentUser(null);
        YYSLoginActivity login = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        // The screen logs in asynchronously; the user returned is whatever Sheng holds once
        // isLogin turns true.
        idleUntil(() -> Sheng.getInstance().isLogin());
        return Sheng.getInstance().getCurrentUser();
    }

    /**
     * Blocks on a listener-based service call: request gets a listener, and the main looper is
     * drained until the listener answers. The result is the success object, "" for a null success,
     * the Exception on error, or null if no answer came within idleUntil's rounds.
     */
    static Object call(Consumer<ICommonListener> request) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        request.accept(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                // A null success is stored as "" because a null in done would look like no answer
                // and keep the wait going.
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                done.set(exception);
            }
        });
        idleUntil(() -> done.get() != null);
        return done.get();
    }

    /** The last row once the list shows one. */
    static View row(RecyclerView list) throws Exception {
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // RecyclerView creates child views only during layout, so the list is measured and laid
        // out at 720x1280 before children are read. The last child is the last visible row, which
        // is the last item only while every item fits.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(list.getChildCount() - 1);
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep and a looper drain, about five seconds; the
        // sleep gives answers from other threads time to arrive. It returns without failing if the
        // condition never holds, so the caller's assertion is what fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One final drain runs even when the condition already held, so work it posted also
        // completes.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
