/*
 * Checks that ImageLoader.loadUrl accepts a local file path. A 20 by 20 red PNG is written to the
 * cache directory and loaded into an ImageView, and the view's bitmap must be red at its centre.
 * Native graphics mode gives the bitmaps real pixels, which the PNG encoding and getPixel need.
 */
package cn.welvonia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ImageLoaderTest {

    @Test
    public void loadUrlPutsLocalImageIntoView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(20, 20));

        ImageLoader.getInstance().loadUrl(context, file.getAbsolutePath(), 0, view);
        // The load finishes asynchronously. The loop runs queued main-thread work and sleeps until
        // a drawable appears, giving up after 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull(view.getDrawable());
        // (10, 10) is the centre pixel; the cast expects the loader to set a BitmapDrawable.
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10));
    }
}
