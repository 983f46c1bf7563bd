/*
 * Runs one download through OkHttpUtils' GET and a FileCallback that writes into folder, and
 * copies each callback into the shared DownloadInfo before telling its listener. start() sets
 * WAITING with zero progress, then queues the request tagged with this task. Progress moves the
 * info to DOWNLOADING. A response moves it to FINISH and, for a KaraokeDomain song, records the
 * file through KaraokeBeanDaoHelper. An error moves it to ERROR. cancel() raises a volatile flag
 * that each callback checks first, and cancels any running or queued OkHttp call carrying this
 * task as its tag.
 */
package cn.welvonia.httputils.download;

import android.support.annotation.Nullable;

import cn.welvonia.dao.KaraokeBeanDaoHelper;
import cn.welvonia.domain.KaraokeDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.FileCallback;
import cn.welvonia.httputils.listener.DownloadListener;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one URL into the manager's folder, under the name generateFilePathFromUrl gives, and
 * keeps its DownloadInfo and listener up to date.
 */
public class DownloadTask {

    /**
     * The listener reads state and sizes from this object, and the callbacks below write them.
     */
    final DownloadInfo info;
    private final String folder;
    /**
     * Typed as Object; only a KaraokeDomain is passed on to saveDownloaded when the download
     * succeeds.
     */
    final Object song;
    /**
     * volatile, so a cancel() made on one thread is seen by callbacks running on another.
     */
    private volatile boolean cancelled;

    DownloadTask(DownloadInfo info, String folder, Object song) {
        this.info = info;
        this.folder = folder;
        this.song = song;
    }

    /** The file name a URL is saved under: its last path segment, without the query. */
    public static String generateFilePathFromUrl(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Built from the same folder and name that start() gives the FileCallback, so it points where
     * the download is saved.
     */
    File getFile() {
        return new File(folder, generateFilePathFromUrl(info.getUrl()));
    }

    void start() {
        // Reset first, so a restarted task reports from zero rather than with an earlier run's
        // sizes.
        info.setState(DownloadInfo.WAITING);
        info.setProgress(0, 0);
        // Tagging the request with this task is what lets cancel() find its calls in the
        // dispatcher by identity.
        OkHttpUtils.get(info.getUrl()).tag(this).execute(new FileCallback(folder, generateFilePathFromUrl(info.getUrl())) {
            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                // Once cancelled, no callback touches info or the listener, so late events cannot
                // overwrite the state.
                if (cancelled) {
                    return;
                }
                info.setState(DownloadInfo.DOWNLOADING);
                info.setProgress(currentSize, totalSize);
                DownloadListener listener = info.getListener();
                if (listener != null) {
                    listener.onProgress(info);
                }
            }

            @Override
            public void onResponse(boolean isFromCache, File file, Request request, @Nullable Response response) {
                if (cancelled) {
                    return;
                }
                if (song instanceof KaraokeDomain) {
                    KaraokeBeanDaoHelper.getInstance().saveDownloaded((KaraokeDomain) song, info.getUrl(), file.getPath());
                }
                info.setState(DownloadInfo.FINISH);
                // Both sizes are set to the saved file's length, so the info reads as complete at
                // the size actually written.
                info.setProgress(file.length(), file.length());
                DownloadListener listener = info.getListener();
                if (listener != null) {
                    listener.onFinish(info);
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                if (cancelled) {
                    return;
                }
                info.setState(DownloadInfo.ERROR);
                DownloadListener listener = info.getListener();
                if (listener != null) {
                    // A null exception gives a null message instead of throwing.
                    listener.onError(info, e == null ? null : e.getMessage(), e);
                }
            }
        });
    }

    /** Stops the download for good; its callbacks are dropped from now on. */
    void cancel() {
        cancelled = true;
        // Both running and queued calls are searched, because the request may not have started
        // yet; a call matches only when its tag is this very task (==).
        for (Call call : OkHttpUtils.getClient().dispatcher().runningCalls()) {
            if (call.request().tag() == this) {
                call.cancel();
            }
        }
        for (Call call : OkHttpUtils.getClient().dispatcher().queuedCalls()) {
            if (call.request().tag() == this) {
                call.cancel();
            }
        }
    }
}
