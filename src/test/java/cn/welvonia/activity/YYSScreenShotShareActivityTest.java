/*
 * Checks the screenshot flow in room 100000: it creates Pictures/Screenshots, writes a blank 720
 * by 1280 PNG there, and fires the CLOSE_WRITE event on the room's static file observer by hand.
 * The room should then start YYSScreenShotShareActivity, whose image must fill more than two
 * thirds of its window height.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.voiceTab;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.FileObserver;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.activity.screenshot.FileObserverUtils;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSScreenShotShareActivityTest {

    /**
     * Shared by the class; it is started in startServer and stopped in stopServer.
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
    public void aScreenshotTakenInARoomFillsTheShareScreen() throws Exception {
        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        // mkdirs returns false if the folder already exists, so the test needs storage in which it
        // does not exist yet.
        assertTrue(screenshots.mkdirs());
        login(server, "13900000711");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        voiceTab(main).enterChatRoom(100000L, null);
        YYSGroupKRoomActivity room = Robolectric.buildActivity(YYSGroupKRoomActivity.class,
                waitForActivity(main, YYSGroupKRoomActivity.class)).setup().get();

        // The phone saves a screenshot while the room is open, and the system tells the room's
        // observer (Robolectric's file observer reports no CLOSE_WRITE, so the test tells it).
        ImageIO.write(new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB), "png", new File(screenshots, "shot.png"));
        // Reads the static fileObserver field of FileObserverUtils through reflection; get(null)
        // works because the field is static, and it must already hold an observer once the room is
        // open.
        Field observer = FileObserverUtils.class.getDeclaredField("fileObserver");
        observer.setAccessible(true);
        ((FileObserver) observer.get(null)).onEvent(FileObserver.CLOSE_WRITE, "shot.png");
        YYSScreenShotShareActivity share = Robolectric.buildActivity(YYSScreenShotShareActivity.class,
                waitForActivity(room, YYSScreenShotShareActivity.class)).setup().get();
        View shot = share.findViewById(R.id.iv_screen);
        View screen = share.getWindow().getDecorView();
        // Waits until the share screen has laid out the image, since its height is 0 before that.
        waitFor(() -> shot.getHeight() > 0);
        // The integer math takes two thirds rounded down, so with a decor height of 1280 the image
        // must be taller than 853; the message shows both heights.
        assertTrue(shot.getHeight() + " of " + screen.getHeight(), shot.getHeight() > screen.getHeight() * 2 / 3);
    }
}
