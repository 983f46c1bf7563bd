/*
 * Uploads a small file through the YYSCOSClient singleton to a local BackendServer, fetches the
 * URL that the listener reports with OkHttpUtils, and requires the downloaded bytes to equal the
 * uploaded ones. Each asynchronous result goes from its callback to the test thread in an
 * AtomicReference, which OkHttpUtilsTest.await reads.
 */
package cn.welvonia.service.cos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.OkHttpUtilsTest;
import cn.welvonia.httputils.callback.FileCallback;

import com.tencent.cos.model.COSRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YYSCOSClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadedImageIsFetchedBackFromItsUrl() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        try {
            File photo = folder.newFile("photo.jpg");
            byte[] bytes = {1, 2, 3, 4, 5};
            Files.write(photo.toPath(), bytes);
            // Every callback but progress stores a value, so an unreadable or failed upload still
            // sets it, with a marker string that fails the prefix check below.
            final AtomicReference<String> url = new AtomicReference<>();
            YYSCOSClient.getInstance().uploadImage(photo.getPath(), new COSUploadListener() {
                @Override
                public void onProgress(COSRequest request, long sent, long total) {
                }

                @Override
                public void fileCannotRead() {
                    url.set("unreadable");
                }

                @Override
                public void upLoadSuccess(String uploaded) {
                    url.set(uploaded);
                }

                @Override
                public void upLoadFailed(String message) {
                    url.set("failed: " + message);
                }
            });
            // The value await returns is the assertion message, so a failure marker shows in the
            // report; the URL must point into the local server's image path on port 18480.
            assertTrue(OkHttpUtilsTest.await(url), url.get().startsWith("http://127.0.0.1:18480/files/image/"));

            final AtomicReference<Object> fetched = new AtomicReference<>();
            OkHttpUtils.get(url.get()).execute(new FileCallback(folder.getRoot().getPath(), "back.jpg") {
                @Override
                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                }

                @Override
                public void onResponse(boolean isFromCache, File file, Request request, Response response) {
                    fetched.set(file);
                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    fetched.set(e);
                }
            });
            // The error callback stores the exception, so a failed download fails at this cast
            // rather than at the byte comparison.
            assertArrayEquals(bytes, Files.readAllBytes(((File) OkHttpUtilsTest.await(fetched)).toPath()));
        } finally {
            // Stopping in finally shuts the server down even when an assertion throws.
            server.stop();
        }
    }
}
