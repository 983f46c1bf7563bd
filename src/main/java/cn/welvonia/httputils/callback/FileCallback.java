package cn.welvonia.httputils.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the answer's body as destFileDir/destFileName (the folder is made when missing) and hands
 * the file to onResponse. Progress is reported on the main thread as it is written.
 */
public abstract class FileCallback extends ResponseCallBack<File> {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** progress runs from 0 to 1; networkSpeed is in bytes per second. */
    public abstract void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed);

    @Override
    protected File convert(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        long start = SystemClock.elapsedRealtime();
        long reported = 0;
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = SystemClock.elapsedRealtime();
                // at most five reports a second, and always the last one
                if (now - reported < 200 && done != total) {
                    continue;
                }
                reported = now;
                final long current = done;
                final long speed = current * 1000 / Math.max(1, now - start);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(current, total, total > 0 ? (float) current / total : 0, speed);
                    }
                });
            }
        }
        return file;
    }
}
