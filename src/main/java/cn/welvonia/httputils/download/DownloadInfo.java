/*
 * Mutable state of one download: its URL, a state code, bytes done and total, and an optional
 * listener. The setters for state and progress are package-private, so only code in this package
 * moves a download along. Outside code can read state and progress and swap or drop the listener.
 */
package cn.welvonia.httputils.download;

import cn.welvonia.httputils.listener.DownloadListener;

/**
 * The state of one download, keyed by its URL.
 */
public class DownloadInfo {

    /**
     * The state starts at WAITING; setState stores any int without checking it against these
     * values.
     */
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private final String url;
    /**
     * volatile so that each write from the downloading thread is visible to readers on other
     * threads without locking.
     */
    private volatile int state = WAITING;
    private volatile long downloadLength;
    private volatile long totalLength;
    private DownloadListener listener;

    /**
     * Package-private, so instances come from this package, such as DownloadManager.addTask; the
     * listener may be null.
     */
    DownloadInfo(String url, DownloadListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /**
     * Two separate volatile writes, so a reader sees each value as fresh, but the two are not a
     * single atomic snapshot.
     */
    void setProgress(long downloadLength, long totalLength) {
        this.downloadLength = downloadLength;
        this.totalLength = totalLength;
    }

    DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * After this call getListener returns null, so any code that notifies the listener must check
     * for null first.
     */
    public void removeListener() {
        listener = null;
    }
}
