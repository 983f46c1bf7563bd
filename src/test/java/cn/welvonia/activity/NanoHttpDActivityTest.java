/*
 * Tests the Wi-Fi upload page end to end under Robolectric by sending a real multipart HTTP POST
 * to the web service on port 8889 while the page is open. After the POST the page must show the
 * song's name. A click on re-upload must delete the stored file and hide the end layout. The test
 * also waits for the page's asset copy to reach external storage.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import cn.welvonia.R;
import cn.welvonia.service.nanohttpd.WebService;

/** The Wi-Fi song upload page: a song sent from a PC shows up and can be taken back. */
@RunWith(RobolectricTestRunner.class)
public class NanoHttpDActivityTest {

    @Test
    public void anUploadedSongIsShownAndReuploadDeletesIt() throws Exception {
        NanoHttpDActivity page = Robolectric.buildActivity(NanoHttpDActivity.class).setup().get();
        // The service is only created, not started, and it is destroyed in the finally block so
        // that a failed POST or assertion still shuts it down.
        ServiceController<WebService> service = Robolectric.buildService(WebService.class).create();
        try {
            String boundary = "q1boundary";
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8889/").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                // A single part named "file" with a non-ASCII filename, encoded as UTF-8. Its
                // boundary must match the Content-Type header, and the trailing "--boundary--"
                // closes the body.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"夜曲.mp3\"\r\n"
                        + "Content-Type: audio/mpeg\r\n\r\nID3\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            assertEquals(200, c.getResponseCode());
            // Runs the work posted to the main looper by the upload so that the page's views are
            // updated before the checks below.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            service.destroy();
        }
        assertEquals("夜曲.mp3", ((TextView) page.findViewById(R.id.song_name)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.song_name_layout).getVisibility());

        page.findViewById(R.id.reup_btn).performClick();
        assertFalse(new File(NanoHttpDActivity.songsDir, "夜曲.mp3").exists());
        assertEquals(View.GONE, page.findViewById(R.id.song_end_layout).getVisibility());

        // the page also copies the app's assets to the storage card
        File copied = new File(Environment.getExternalStorageDirectory(), "config.properties");
        // Checks for the copied file at most 300 times, 10 ms apart, which is about 3 seconds,
        // because the copy need not be done when setup returns.
        for (int i = 0; i < 300 && !copied.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(copied.exists());
    }
}
