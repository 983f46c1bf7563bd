/*
 * Progress callbacks for an APK download: start, integer progress, then finish or failure.
 */
package cn.welvonia.versionmanager.listener;

public interface IDownloadApkCallBack {
    void onDownloadStart();

    void onDownloadProgress(int progress);

    void onDownloadFinish();

    void onDownloadFailed();
}
