package cn.welvonia.httputils.listener;

import cn.welvonia.httputils.download.DownloadInfo;

/**
 * Hears one download on the main thread. The user tag is whatever the caller wants to find again
 * in the callbacks (a row view, for instance).
 */
public abstract class DownloadListener {

    private Object userTag;

    public abstract void onProgress(DownloadInfo downloadInfo);

    public abstract void onFinish(DownloadInfo downloadInfo);

    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }
}
