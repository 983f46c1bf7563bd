/*
 * Launches the start activity once under Robolectric against a local backend shared by the class.
 * It advances the paused main looper past the start screen's delay and follows the intent it fires
 * into the login activity. The login screen's visible texts are gathered by a recursive walk and
 * printed. The decor view is then laid out at a fixed pixel size and saved as a PNG, whose file
 * size is asserted.
 */
package cn.welvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.welvonia.activity.YYSLoginActivity;
import cn.welvonia.activity.YYSStartActivity;
import server.BackendServer;

/**
 * The start: the manifest's launcher under Robolectric, with the backend stand-in running. Prints
 * the screen reached and its visible texts, and draws it to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    /**
     * Started before the first test and stopped after the last one.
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
    public void firstLaunchShowsTheSplashThenTheLoginScreen() throws Exception {
        YYSStartActivity start = Robolectric.buildActivity(YYSStartActivity.class).setup().get();
        // Runs everything the start activity posted within 1600 ms of virtual time; the next
        // activity must have been started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // This is null if no activity was started in that time, and the next line then fails.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(YYSLoginActivity.class.getName(), next.getComponent().getClassName());

        // Passing the captured intent gives the login activity the extras the start activity sent.
        Activity login = Robolectric.buildActivity(YYSLoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collectTexts(login.getWindow().getDecorView(), texts);
        System.out.println("Screen reached: " + login.getClass().getSimpleName() + "\nTexts:" + texts);
        // A PNG over 1000 bytes is accepted as a drawn screen rather than an empty bitmap.
        assertTrue(screenshot(login, new File("target/screenshots/start.png")).length() > 1000);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so empty inputs still show what they ask for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("\n  ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static File screenshot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // 720x1280 px is the 360x640 dp of the @Config qualifiers at xhdpi (2 px per dp).
        int w = 720, h = 1280;
        // EXACTLY specs force the decor to the bitmap's size whatever the window reports, and
        // measure and layout must run before draw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // Creates target/screenshots when it is absent; if it cannot be made, the FileOutputStream
        // below throws.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
