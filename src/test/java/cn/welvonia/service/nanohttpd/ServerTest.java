/*
 * Sends a hand-built multipart/form-data POST to the Server on port 8889 and checks three effects.
 * The response must be 200, the part's bytes must be written under NanoHTTPD.UPLOAD_DIR with the
 * client path stripped from the filename, and the last broadcast must be an "insertsong" naming
 * the file. Robolectric's shadow of the application records the broadcasts.
 */
package cn.welvonia.service.nanohttpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerTest {

    @Test
    public void multipartUploadIsSavedUnderItsBareNameAndAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No start call follows, so the constructor alone must leave port 8889 listening; stop in
        // finally shuts it down even on failure.
        Server server = new Server(app);
        try {
            // The payload holds a CRLF of its own, so the parser must end the part only at the
            // full boundary line, not at the first line break.
            byte[] song = {'I', 'D', '3', 0, 1, 2, '\r', '\n', 3};
            String boundary = "h9boundary";
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8889/").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                // The filename is a Windows-style path; the file assertion below expects only
                // song.mp3 to be kept.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\music\\song.mp3\"\r\n"
                        + "Content-Type: audio/mpeg\r\n\r\n").getBytes("UTF-8"));
                out.write(song);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            assertEquals(200, c.getResponseCode());

            assertArrayEquals(song, Files.readAllBytes(new File(NanoHTTPD.UPLOAD_DIR, "song.mp3").toPath()));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals("insertsong", sent.get(sent.size() - 1).getAction());
            assertEquals("song.mp3", sent.get(sent.size() - 1).getStringExtra("songName"));
        } finally {
            server.stop();
        }
    }
}
