/*
 * A lazily created singleton that uploads a local file by HTTP PUT and builds sized image URLs by
 * appending an imageView2 query. The upload URL is the configured base URL, a folder per media
 * kind, and a random UUID plus the file's extension. upload checks the file, streams it through a
 * custom request body that throttles progress reports, and enqueues the call on the shared OkHttp
 * client. Every listener callback is posted to the main-thread Handler, so listeners run on the UI
 * thread whichever thread did the check or the network work.
 */
package cn.welvonia.service.cos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.welvonia.httputils.OkHttpUtils;

import com.config.app.core.ConfigManager;
import com.tencent.cos.model.COSRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Puts image, audio and video files on the file store at cdn.file.base.url, each under a new
 * name in its own folder, and hands back the URL it can be fetched from. Listeners hear the
 * outcome on the main thread.
 */
public class YYSCOSClient {

    private static YYSCOSClient instance;

    private final String baseUrl = ConfigManager.getConfiguration().getString("cdn.file.base.url");
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized YYSCOSClient getInstance() {
        if (instance == null) {
            instance = new YYSCOSClient();
        }
        return instance;
    }

    /**
     * The URL of the image scaled and cropped to width x height dp. An empty url comes back as
     * it is.
     */
    public static String pullSizeImagePath(Context context, String url, int width, int height) {
        return sizedUrl(context, url, 1, width, height);
    }

    /** Like pullSizeImagePath, but scaled to fit the box with its proportions kept. */
    public static String pullSizeImagePathEqualRatio(Context context, String url, int width, int height) {
        return sizedUrl(context, url, 2, width, height);
    }

    private static String sizedUrl(Context context, String url, int mode, int width, int height) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Appends with & if the URL already has a query, else with ?; the dp sizes are converted
        // to pixels and truncated, so width 100 at density 2.75 gives ...?imageView2/1/w/275/h/...
        return url + (url.contains("?") ? "&" : "?") + "imageView2/" + mode + "/w/" + (int) (width * density)
                + "/h/" + (int) (height * density);
    }

    public void uploadImage(String filePath, COSUploadListener listener) {
        upload(filePath, "image", "image/*", listener);
    }

    public void uploadAudio(String filePath, COSUploadListener listener) {
        upload(filePath, "audio", "audio/*", listener);
    }

    public void uploadVideo(String filePath, COSUploadListener listener) {
        upload(filePath, "video", "video/*", listener);
    }

    private void upload(String filePath, String folder, final String type, final COSUploadListener listener) {
        // A null path, a directory or an unreadable file each report fileCannotRead through the
        // main handler, and nothing is sent.
        final File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile() || !file.canRead()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.fileCannotRead();
                }
            });
            return;
        }
        // a new name, keeping the file's extension
        int dot = file.getName().lastIndexOf('.');
        // E.g. song.m4a uploaded as audio becomes base/audio/<uuid>.m4a; a name with no dot gets
        // no extension, and only the part after the last dot is kept.
        final String url = baseUrl + "/" + folder + "/" + UUID.randomUUID() + (dot < 0 ? "" : file.getName().substring(dot));
        // Only handed to onProgress; the PUT itself doesn't use it.
        final COSRequest cosRequest = new COSRequest();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(type);
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Copies the file in 8 KB chunks on OkHttp's thread, counting the bytes sent.
                byte[] buffer = new byte[8192];
                long reported = 0;
                long sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        long now = SystemClock.elapsedRealtime();
                        // at most five reports a second, and always the last one
                        if (now - reported < 200 && sent != file.length()) {
                            continue;
                        }
                        reported = now;
                        // Copied into a final local because the posted Runnable reads it later,
                        // while sent keeps changing.
                        final long done = sent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(cosRequest, done, file.length());
                            }
                        });
                    }
                }
            }
        };
        OkHttpUtils.getClient().newCall(new Request.Builder().url(url).put(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.upLoadFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Closed at once because the body isn't read; only the status code is used
                // afterwards.
                response.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any 2xx status counts as stored and returns the built URL; any other
                        // status reaches the listener as text such as "HTTP 403".
                        if (response.isSuccessful()) {
                            listener.upLoadSuccess(url);
                        } else {
                            listener.upLoadFailed("HTTP " + response.code());
                        }
                    }
                });
            }
        });
    }
}
