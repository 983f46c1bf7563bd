/*
 * Tests the voice tab on the main screen against an in-process BackendServer and provides static
 * helpers that other test classes import. login registers a mobile once, then logs it in through
 * the real login screen. waitFor polls a condition while idling the main looper, and
 * waitForActivity drains started intents until one targets a given class. listener turns an
 * ICommonListener callback into a value in an AtomicReference. The tests cover entering the
 * official hall, a closed room refusing other users, and the error shown for a room that cannot be
 * loaded.
 */
package cn.welvonia.activity.tabfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSLoginActivity;
import cn.welvonia.activity.YYSMainTabActivity;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IAccountServiceImpl;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceTabFragmentTest {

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
    public void voiceTabListsTheRoomsAndATapEntersTheRoom() throws Exception {
        login(server, "13900000101");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        RecyclerView rooms = main.findViewById(R.id.mRoomRecyclerView);
        waitFor(() -> rooms.getAdapter().getItemCount() > 0);
        rooms.measure(0, 0);
        rooms.layout(0, 0, 720, 1280);
        assertEquals("官方大厅", ((TextView) rooms.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Tapping the icon starts entry to room 100000.
        rooms.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        Intent next = waitForActivity(main, YYSGroupKRoomActivity.class);
        assertEquals("100000", next.getStringExtra("chatroomid"));
        assertTrue(next.getBooleanExtra("is_reload_data", false));
        // the IM chat room of the hall (its neteaseChatId) has been entered before the room opens
        assertEquals("800100000", Sheng.getRoomTempCache().getYunxinRoomInfo().getRoomInfo().getRoomId());
    }

    @Test
    public void aClosedRoomLetsNobodyButItsOwnerIn() throws Exception {
        login(server, "13900000102");
        AtomicReference<Object> done = new AtomicReference<>();
        // createRoom reports the new room as a ChatRoomInfoDomain, whose crId is used below.
        IChatRoomServiceImpl.getInstance().createRoom(listener(done));
        waitFor(() -> done.get() != null);
        ChatRoomInfoDomain own = (ChatRoomInfoDomain) done.get();
        // Reset so the next wait sees the update's own callback rather than createRoom's.
        done.set(null);
        // state 0: the owner closes the room
        IChatRoomServiceImpl.getInstance().updateChatRoom(String.valueOf(own.getCrId()), 0, "歇业", "", "", 0, 2, 1, 0, "common", listener(done));
        waitFor(() -> done.get() != null);
        // A different account then tries to enter the closed room.
        login(server, "13900000103");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        // Calls the tab's entry method directly with the room id and a null second argument, with
        // no tap involved.
        voiceTab(main).enterChatRoom(own.getCrId(), null);
        waitFor(() -> "房间歇业已关闭,请去其他房间逛逛吧~".equals(ShadowToast.getTextOfLatestToast()));
        // Drains every started intent and checks that none opens the group room; an intent without
        // a component is compared as null.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(YYSGroupKRoomActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void aRoomThatCannotBeLoadedTakesTheSpinnerAwayAndSaysSo() throws Exception {
        login(server, "13900000104");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        // no room has this id: the room detail query fails
        voiceTab(main).enterChatRoom(987654321L, null);
        waitFor(() -> "进入房间失败".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must have been dismissed once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the first VoiceTabFragment in the activity's fragment manager, or null if none is
     * attached.
     */
    public static VoiceTabFragment voiceTab(YYSMainTabActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VoiceTabFragment) {
                return (VoiceTabFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Mobiles this class's login has already registered. Set.add returns false for a repeat, which
     * skips the SMS and register calls.
     */
    private static final Set<String> registered = new HashSet<>();

    /** Registers mobile on the server (the first time) and logs it in through the login screen. */
    public static void login(BackendServer server, String mobile) throws Exception {
        // The user granted the audio permissions the screens ask for: a second request while the
        // main tabs' own request is unanswered would be refused, and that closes the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (registered.add(mobile)) {
            AtomicReference<Object> done = new AtomicReference<>();
            // The SMS code must be issued before register, which reads it back with
            // server.smsCode.
            IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, listener(done));
            waitFor(() -> done.get() != null);
            done.set(null);
            IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", listener(done));
            waitFor(() -> done.get() != null);
        }
        // The login goes through the screen itself, so the app's own login handling sets the
        // current user that the wait below checks.
        YYSLoginActivity login = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        // The login is done once the current user's username equals the mobile.
        waitFor(() -> mobile.equals(Sheng.getInstance().getCurrentUser().getUsername()));
    }

    /** The next started activity of type, once from has started it. */
    public static Intent waitForActivity(android.app.Activity from, Class<?> type) throws Exception {
        // Each round empties the started-intent queue and keeps the last intent whose component
        // names type. Other intents are consumed and are gone for later calls, and intents without
        // a component are skipped.
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        // This is not null, since waitFor has already asserted the condition.
        return found.get();
    }

    /**
     * Checks the condition, then sleeps 10 ms and idles the main looper, for up to 500 rounds
     * (about 5 s). The final assertTrue checks once more, so a condition met in the last round
     * passes; otherwise it fails with "timed out".
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * A null success is stored as "" so a wait on done.get() != null still ends. An error stores
     * the exception, which also ends the wait, leaving callers to compare or cast the value.
     */
    public static ICommonListener listener(final AtomicReference<Object> done) {
        return new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                done.set(exception);
            }
        };
    }
}
