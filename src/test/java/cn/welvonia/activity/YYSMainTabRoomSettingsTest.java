/*
 * Runs Robolectric tests of what the main tab screen fetches from a local BackendServer that is
 * started once for the class and stopped after all tests. The tests cover the list of room
 * backgrounds kept in RoomBgCache, a background cover picture that must load again after the
 * activity is recreated, and a required room version that makes entering a room show an upgrade
 * prompt. Each test logs in a different phone number through RoomScreens.login and builds
 * YYSMainTabActivity. It then advances the main looper and polls with waitFor until static state
 * in RoomBgCache or AppConfig reaches the expected value.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.RoomScreens.login;
import static cn.welvonia.activity.tabfragment.StarTabFragmentTest.starTab;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.activity.dialog.YYSSelectRoomModeDialog;
import cn.welvonia.im.account.RoomBgCache;
import cn.welvonia.utils.AppConfig;
import server.BackendServer;
import server.RoomInfoEndpoints;

/** What the main tab loads for the rooms: the room backgrounds and the rooms' app version. */
@RunWith(RobolectricTestRunner.class)
public class YYSMainTabRoomSettingsTest {

    /**
     * Shared by every test in the class; created and started before the first test and stopped
     * after the last.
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
    public void theMainTabLoadsTheRoomBackgrounds() throws Exception {
        login(server, "13900001301");
        Robolectric.buildActivity(YYSMainTabActivity.class).setup();
        // Lets main-thread tasks scheduled within the next six seconds of looper time run; waitFor
        // then polls until the cached background list holds exactly seven entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> RoomBgCache.roomBgDomains.size() == 7);
        // The first cached background must have id 0, the same id whose cover picture the next
        // test uploads.
        assertEquals(0, RoomBgCache.roomBgDomains.get(0).getId());
    }

    @Test
    public void theRoomsMoreSettingsLoadTheBackgroundsAfterTheMainTabIsRecreated() throws Exception {
        // the operator's picture of background 0
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/files/roombg/0.png").openConnection();
        // Uploads an 8 by 8 PNG to the backend's file store with an HTTP PUT and requires 201
        // Created, since the later cover checks wait on that picture existing.
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, put.getOutputStream());
        assertEquals(201, put.getResponseCode());
        login(server, "13900001303");
        ActivityController<YYSMainTabActivity> main = Robolectric.buildActivity(YYSMainTabActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits until the first main tab's load has put the cover of background 0 into the cache.
        waitFor(() -> RoomBgCache.getCoverBitmap(0) != null);
        // the phone is turned: the main tab is destroyed, which drops the bitmaps, and made anew
        main.recreate();
        // The cover is gone right after recreate, so a non-null cover later can only come from a
        // new load.
        assertNull(RoomBgCache.getCoverBitmap(0));
        // 我的房间, then 更多设置 in the room mode dialog, before the new main tab's own load
        starTab(main.get()).getView().findViewById(R.id.ll_myRoom).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YYSSelectRoomModeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moreSetting).performClick();
        waitFor(() -> RoomBgCache.getCoverBitmap(0) != null);
    }

    @Test
    public void aRoomNeedingANewerAppAsksForTheUpgrade() throws Exception {
        // The backend reports a required room version of 2; once AppConfig holds 2.0f, room 100000
        // is entered from the login screen, and the room activity built from the captured intent
        // must show the upgrade text in its dialog.
        RoomInfoEndpoints.requireRoomVersion(server, "2");
        YYSLoginActivity login = login(server, "13900001302");
        Robolectric.buildActivity(YYSMainTabActivity.class).setup();
        waitFor(() -> AppConfig.getChatRoomVersion() == 2.0f);
        login.enterRoom(100000L, null);
        Intent intent = waitForActivity(login, YYSGroupKRoomActivity.class);
        Robolectric.buildActivity(YYSGroupKRoomActivity.class, intent).setup();
        assertEquals("请升级最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
    }
}
