/*
 * Covers the profile and social screens against a local BackendServer: user zone, my page,
 * friends, fans, following, blacklist, profile editing, voice sign recording, image saving and a
 * pinch on the image view. Each test registers fresh accounts with login(), which takes a new
 * mobile from the shared accounts counter. Tests switch between accounts by typing that mobile
 * into the login screen again. Service requests go through call, which waits on the main looper
 * for the listener's answer. Screens are awaited through idleUntil, or through row, which also
 * lays a list out so its first row can be read.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import server.BackendServer;

/** K. Profile and social graph: two accounts of the backend stand-in, one logged in at a time. */
@RunWith(RobolectricTestRunner.class)
public class YYSUserZoneActivityTest {

    /**
     * Shared by all tests, so accounts registered by one test stay on the server for the rest.
     */
    private static BackendServer server;
    /**
     * Counts registrations across all tests. Its next value forms the last digits of the next
     * mobile.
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
    public void userZoneShowsTheUserAndTheirRoomAndFollows() throws Exception {
        // The first account creates a room while logged in, then a second account logs in and
        // views the first one's zone.
        UserDomain other = login();
        ChatRoomInfoDomain room = (ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().createRoom(l));
        UserDomain me = login();
        YYSUserZoneActivity zone = Robolectric.buildActivity(YYSUserZoneActivity.class,
                new Intent().putExtra("userzonessid", other.getSsId())).setup().get();
        TextView follow = zone.findViewById(R.id.tv_add_follow);
        // The follow label arrives asynchronously, so the test waits for the not-followed text
        // before reading the name.
        idleUntil(() -> "+关注".contentEquals(follow.getText()));
        assertEquals(other.getNickname(), ((TextView) zone.findViewById(R.id.tv_user_name)).getText().toString());
        TextView currentRoom = zone.findViewById(R.id.tv_currRoom);
        idleUntil(() -> currentRoom.getText().length() > 0);
        // The current room line is built as 【ID:showId】 followed by the room title.
        assertEquals("【ID:" + room.getShowId() + "】" + room.getRoomTitle(), currentRoom.getText().toString());
        // The room list is in the UserRoomFragment among the zone's fragments. The loop keeps the
        // view of the last fragment of that type, and roomTab stays null if there is none.
        View roomTab = null;
        for (android.support.v4.app.Fragment tab : zone.getSupportFragmentManager().getFragments()) {
            roomTab = tab instanceof cn.welvonia.activity.tabfragment.UserRoomFragment ? tab.getView() : roomTab;
        }
        assertEquals(room.getRoomTitle(), ((TextView) row(roomTab.findViewById(R.id.mRecyclerView)).findViewById(R.id.tv_name)).getText().toString());
        follow.performClick();
        idleUntil(() -> "已关注".contentEquals(follow.getText()));
        assertEquals("已关注", follow.getText().toString());
        // Reads the viewer's first page of 20 followed users from the server. The new follow must
        // be first.
        List<UserFollowDomain> following = (List<UserFollowDomain>) call(l -> IPersonServiceImpl.getInstance().queryFollowing(me.getSsId(), 0, 20, l));
        assertEquals(other.getSsId(), following.get(0).getSsId());
    }

    @Test
    public void myPageShowsMeAndOpensMyZone() throws Exception {
        UserDomain me = login();
        YYSMyActivity my = Robolectric.buildActivity(YYSMyActivity.class).setup().get();
        TextView nickname = my.findViewById(R.id.tv_my_nick_name);
        idleUntil(() -> nickname.getText().length() > 0);
        assertEquals(me.getNickname(), nickname.getText().toString());
        my.findViewById(R.id.rel_layout_my_user).performClick();
        Intent zone = shadowOf(my).getNextStartedActivity();
        assertEquals(YYSUserZoneActivity.class.getName(), zone.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing extra fails the ssId check.
        assertEquals(me.getSsId(), zone.getLongExtra("userzonessid", 0));
    }

    @Test
    public void friendsListOpensAChatWithTheFriend() throws Exception {
        UserDomain friend = login();
        // The second account is left logged in and makes the follow, so the friends list shown is
        // that account's.
        login();
        call(l -> IPersonServiceImpl.getInstance().followUser(friend.getSsId(), l));
        YYSMessageFriendActivity friends = Robolectric.buildActivity(YYSMessageFriendActivity.class).setup().get();
        View row = row(friends.findViewById(R.id.mRecyclerView));
        assertEquals(friend.getNickname(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.iv_msg).performClick();
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(YYSSendPrivateMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.getSsId(), chat.getLongExtra("private_msg_ssid", 0));
    }

    @Test
    public void editProfileSavesTheNewNicknameAndSex() throws Exception {
        UserDomain me = login();
        // A fresh account starts with sex 0. Clicking rb_man must save 1.
        assertEquals(0, me.getSex());
        YYSDisplayUserInfoActivity edit = Robolectric.buildActivity(YYSDisplayUserInfoActivity.class,
                new Intent().putExtra("user_info", me)).setup().get();
        ((EditText) edit.findViewById(R.id.et_user_nick)).setText("新名字" + me.getSsId());
        edit.findViewById(R.id.rb_man).performClick();
        edit.findViewById(R.id.btn_user_commit).performClick();
        // The commit updates the session user asynchronously. It is polled here, then checked
        // again on the server through getUserInfo.
        idleUntil(() -> ("新名字" + me.getSsId()).equals(Sheng.getInstance().getCurrentUser().getNickname()));
        assertEquals("新名字" + me.getSsId(), Sheng.getInstance().getCurrentUser().getNickname());
        UserDomain saved = (UserDomain) call(l -> IAccountServiceImpl.getInstance().getUserInfo(me.getSsId(), l));
        assertEquals("新名字" + me.getSsId(), saved.getNickname());
        assertEquals(1, saved.getSex());
    }

    @Test
    public void aVoiceSignRecordedFromTheProfileIsUploadedAndPlays() throws Exception {
        UserDomain me = login();
        // the microphone allowed, and the players' media: a 12 s voice whatever the source
        shadowOf(Sheng.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        YYSDisplayUserInfoActivity edit = Robolectric.buildActivity(YYSDisplayUserInfoActivity.class,
                new Intent().putExtra("user_info", me)).setup().get();
        edit.findViewById(R.id.tv_user_info_record).performClick();
        Intent toRecord = shadowOf(edit).getNextStartedActivityForResult().intent;
        YYSUserVoiceSignRecordActivity record = Robolectric.buildActivity(YYSUserVoiceSignRecordActivity.class, toRecord).setup().get();
        View hold = record.findViewById(R.id.btn_skill_cer_voice_record);
        // A down event on the record button starts the recording. No up event is sent until the
        // countdown has run.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // the microphone's take, 12 s long, as the device writes it to the recorder's file
        Files.write(Paths.get((String) field(field(record, "recorder"), "filePath")), new byte[]{1, 2, 3});
        // held until the counter shows 18'' left, 12 s recorded
        TextView left = record.findViewById(R.id.tv_skill_cer_voice_second);
        // runOneTask runs the next main-looper task, delayed ones included, so the countdown ticks
        // without real waiting. The 5000 bound ends the loop if the text never appears.
        for (int i = 0; i < 5000 && !"18''".contentEquals(left.getText()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        record.findViewById(R.id.btn_skill_cer_complete).performClick();
        // The OK button of the confirm alert is found through its window. The screen then uploads
        // the recording and finishes.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btnOk).performClick();
        idleUntil(record::isFinishing);
        UserDomain saved = (UserDomain) call(l -> IAccountServiceImpl.getInstance().getUserInfo(me.getSsId(), l));
        // The saved duration must be 12, matching the 12000 ms the players report for any source.
        assertEquals(12, saved.getAudioDuration());

        // The recorder screen's result code and intent are handed back to the profile screen by
        // hand.
        shadowOf(edit).receiveResult(toRecord, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        // the profile reloads the voice and prepares its player; until then a tap only asks to wait
        View voice = edit.findViewById(R.id.layout_user_info_voice);
        // Each poll taps again, so a tap that lands after the player is ready starts playback. If
        // that never happens within 500 polls, the assert below fails.
        idleUntil(() -> {
            voice.performClick();
            return edit.getVoiceMediaPlayer() != null && edit.getVoiceMediaPlayer().isPlaying();
        });
        assertTrue(edit.getVoiceMediaPlayer().isPlaying());
    }

    /**
     * Looks up a field declared on the object's own class only, not its superclasses, and reads it
     * past access checks. An absent name throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void blacklistShowsTheBlockedUserAndRemovesIt() throws Exception {
        UserDomain other = login();
        login();
        // call must return the Long 0 as the success answer of addToBlacklist.
        assertEquals(0L, call(l -> IPersonServiceImpl.getInstance().addToBlacklist(other.getSsId(), l)));
        YYSUserBlackActivity black = Robolectric.buildActivity(YYSUserBlackActivity.class).setup().get();
        View row = row(black.findViewById(R.id.mRecyclerView));
        assertEquals(other.getNickname(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // On this list the row's message button removes the block once the alert's OK is pressed.
        row.findViewById(R.id.iv_msg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btnOk).performClick();
        // Waits for any toast, then checks its text. The server's blacklist must then be empty.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("移除黑名单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((List<?>) call(l -> IPersonServiceImpl.getInstance().queryBlacklist(0, 20, l))).isEmpty());
    }

    @Test
    public void fansListShowsTheFanAndFollowsBack() throws Exception {
        UserDomain fan = login();
        UserDomain me = login();
        // The fan follows me, so the session switches to the fan for followUser and back to me
        // before the fans screen opens.
        login(fan);
        call(l -> IPersonServiceImpl.getInstance().followUser(me.getSsId(), l));
        login(me);

        YYSFollowActivity fans = Robolectric.buildActivity(YYSFollowActivity.class,
                new Intent().putExtra("user_id", me.getSsId())).setup().get();
        RecyclerView list = fans.findViewById(R.id.rv_follow_list);
        View row = row(list);
        assertEquals(fan.getNickname(), ((TextView) row.findViewById(R.id.tv_follow_item_nickname)).getText().toString());
        // Follow-back is tapped on the fan's row. The toast and me's following list on the server
        // both confirm it.
        row.findViewById(R.id.iv_follow_item_attention).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        List<UserFollowDomain> following = (List<UserFollowDomain>) call(l -> IPersonServiceImpl.getInstance().queryFollowing(me.getSsId(), 0, 20, l));
        assertEquals(fan.getSsId(), following.get(0).getSsId());
    }

    @Test
    public void aFanWhoLeftIsGoneFromTheFansListOnReturn() throws Exception {
        UserDomain fan = login();
        UserDomain me = login();
        login(fan);
        call(l -> IPersonServiceImpl.getInstance().followUser(me.getSsId(), l));
        login(me);
        // The controller is kept so the screen can be paused and resumed later in the test.
        ActivityController<YYSFollowActivity> fans = Robolectric.buildActivity(YYSFollowActivity.class,
                new Intent().putExtra("user_id", me.getSsId())).setup();
        RecyclerView list = fans.get().findViewById(R.id.rv_follow_list);
        // Waits until the fan is shown, so the empty list at the end comes from the reload on
        // resume and not from an unloaded list.
        row(list);
        login(fan);
        call(l -> IPersonServiceImpl.getInstance().unfollowUser(me.getSsId(), l));
        login(me);
        // Pausing and resuming must reload the fans and drop the one who unfollowed while the
        // screen was open.
        fans.pause().resume();
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void followingListUnfollowsAfterConfirming() throws Exception {
        UserDomain star = login();
        UserDomain me = login();
        call(l -> IPersonServiceImpl.getInstance().followUser(star.getSsId(), l));

        YYSAttentionListActivity attention = Robolectric.buildActivity(YYSAttentionListActivity.class,
                new Intent().putExtra("user_id", me.getSsId())).setup().get();
        row(attention.findViewById(R.id.rv_follow_list)).findViewById(R.id.iv_attention_item_attention).performClick();
        // Idles so the confirm alert is shown before its OK button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btnOk).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((List<?>) call(l -> IPersonServiceImpl.getInstance().queryFollowing(me.getSsId(), 0, 20, l))).isEmpty());
    }

    @Test
    public void imageDetailSavesTheShownImageToTheGallery() throws Exception {
        String url = "http://127.0.0.1:" + BackendServer.PORT + "/files/album/1.png";
        // Uploads an 8x8 PNG by HTTP PUT so the image URL serves real bytes. Response 201 means
        // the server created the file.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, put.getOutputStream());
        assertEquals(201, put.getResponseCode());

        // uri is the image shown, and imgs is the list to page through, here that one URL only.
        YYSImageDetailActivity detail = Robolectric.buildActivity(YYSImageDetailActivity.class, new Intent().putExtra("uri", url)
                .putStringArrayListExtra("imgs", new java.util.ArrayList<>(java.util.Collections.singletonList(url)))).setup().get();
        idleUntil(() -> detail.findViewById(R.id.progressView).getVisibility() == View.GONE); // loaded
        detail.findViewById(R.id.ibt_save).performClick();
        assertEquals("成功保存到sheng文件夹", ShadowToast.getTextOfLatestToast());
        // The first broadcast must be a media scan of the saved file, and that file must not be
        // empty.
        Intent scan = shadowOf(detail).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new java.io.File(scan.getData().getPath()).length() > 0);
    }

    @Test
    public void liftingOneFingerOfAPinchLeavesTheImageWhereItIs() {
        // A bare GestureImageView on the application context, laid out by hand with no activity.
        cn.welvonia.gesture.GestureImageView image = new cn.welvonia.gesture.GestureImageView(Sheng.getInstance());
        image.setImageBitmap(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 108, 108); // the 8 px image sits at 50, 50
        // Shifting 1 into the pointer-index bits marks the second finger in the pointer actions
        // below.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        image.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 50));
        image.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 10, 50));
        image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10)); // the finger left has not moved
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // The X offset must still be 50 after the second finger, at x 50, is lifted while the
        // first stays at x 10.
        assertEquals(50f, values[android.graphics.Matrix.MTRANS_X], 0.01f);
    }

    /** A touch of one finger per x, all at y 10. */
    private static MotionEvent touch(int action, float... xs) {
        // Pointer ids follow the argument order, 0 for the first x, and every y is fixed at 10.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 10;
        }
        // Same obtain overload as a full event: zero times and flags, precision 1, one pointer per
        // x.
        return MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // ---- helpers: accounts, waiting for answers on the main looper ----

    private static final java.util.Map<Long, String> mobiles = new java.util.HashMap<>();

    /** Registers a new account and logs it in through the login screen. */
    static UserDomain login() throws Exception {
        // The counter is padded to four digits, so the third account gets 13800000003.
        String mobile = "1380000" + String.format("%04d", ++accounts);
        call(l -> IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, l));
        // The SMS code is read from the server after sendSmsCode. The fixed password pw1234 is the
        // one login(String) types in.
        call(l -> IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", l));
        UserDomain user = login(mobile);
        // Records the mobile by ssId so login(UserDomain) can switch back to this account later.
        mobiles.put(user.getSsId(), mobile);
        return user;
    }

    /**
     * Only works for users made by login(), since the mobile comes from the map it fills.
     */
    static UserDomain login(UserDomain user) throws Exception {
        return login(mobiles.get(user.getSsId()));
    }

    private static UserDomain login(String mobile) throws Exception {
        // Clears the session first, so the isLogin wait below reflects this login and not the
        // previous account's.
        Sheng.getInstance().setCurrentUser(null);
        YYSLoginActivity login = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> Sheng.getInstance().isLogin());
        return Sheng.getInstance().getCurrentUser();
    }

    /**
     * Runs an async service request and waits on the main looper for its answer. It returns the
     * success object, an empty string for a null success, or the Exception from onError, which is
     * returned and not thrown. It returns null if neither arrives within idleUntil's limit.
     */
    static Object call(Consumer<ICommonListener> request) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        request.accept(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                // A null success is stored as an empty string, because a null in done would look
                // like no answer yet to the wait below.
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

    /** The first row once the list shows one. */
    static View row(RecyclerView list) throws Exception {
        // Waits for the adapter to have rows, then measures and lays the list out at 720x1280 so
        // its child views exist and child 0 can be returned.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(0);
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, sleeping 10 ms and draining the main looper each round, so
        // about 5 s at most. On timeout it returns without failing, and the caller's assert
        // reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs any work posted by the last check or just before the condition held.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
