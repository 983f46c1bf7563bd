/*
 * Checks three launch paths of the start screen against a local BackendServer. The first is an
 * automatic login from a kept password that ends on the main tab. The second is the voice engine's
 * worker thread existing after the permission answers. The third is a room link whose roomId
 * reaches the main tab as an extra. State in the Sheng singleton and AppConfig outlives each test,
 * so the later two tests turn the kept password off before launching.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.Sheng;
import cn.welvonia.utils.AppConfig;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSStartActivityTest {

    /**
     * Started once before all tests and stopped once after them, so accounts made by one test
     * remain on the server for the others.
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
    public void aKeptPasswordLogsInAgainAtLaunchAndOpensTheMainTab() {
        YYSRegisterActivityTest.signUp(server, "13900000111", "pw1234");
        Sheng.getInstance().setCurrentUser(null); // a new launch: the settings stay, nobody is logged in
        YYSStartActivity start = Robolectric.buildActivity(YYSStartActivity.class).setup().get();
        // The login finishes asynchronously, so the test waits for isLogin. It then advances the
        // looper 1.6 s so delayed posts run before nextScreen reads the started intent.
        YYSRegisterActivityTest.waitFor(() -> Sheng.getInstance().isLogin());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertEquals(YYSMainTabActivity.class.getName(), YYSRegisterActivityTest.nextScreen(start).getComponent().getClassName());
        assertEquals("13900000111", Sheng.getInstance().getCurrentUser().getMobile());
    }

    @Test
    public void theVoiceEngineStartsWithTheMicrophoneAllowedAndStorageRefused() {
        // Turns the kept password off so a login kept from another test does not apply at this
        // launch.
        AppConfig.setKeepPassword(false);
        // Storage is not granted here. The refusal for it is delivered by hand below, since
        // Robolectric shows no system permission dialog.
        shadowOf(Sheng.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        YYSStartActivity start = Robolectric.buildActivity(YYSStartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the system's answer to the storage question
        start.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A non-null worker thread shows the voice engine was started even with storage refused.
        assertNotNull(Sheng.getInstance().getWorkerThread());
    }

    @Test
    public void roomLinkReachesTheMainTabWithItsRoomId() {
        AppConfig.setKeepPassword(false);
        AppConfig.setLoginMethod(1);
        // The roomId query parameter of this link must come out as the chatroomid string extra of
        // the next screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welvonia://room?roomId=42"));
        YYSStartActivity start = Robolectric.buildActivity(YYSStartActivity.class, link).setup().get();
        // the microphone asked for while the phone-state question is open does not close the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The screen must still be open after 600 ms. Another second of looper time then lets it
        // start the main tab.
        assertFalse(start.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(YYSMainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("chatroomid"));
    }
}
