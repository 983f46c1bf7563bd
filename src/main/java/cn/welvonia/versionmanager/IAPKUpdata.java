package cn.welvonia.versionmanager;

import cn.welvonia.versionmanager.domain.VersionConfig;
import cn.welvonia.versionmanager.listener.CommonListener;
import cn.welvonia.versionmanager.listener.IDownloadApkCallBack;

/**
 * 版本更新
 */
public abstract class IAPKUpdata {

    /**
     * check version by current version and channel
     *
     * @param version
     * @param channel
     * @param listener
     */
    public abstract void checkVersion(String version, String channel, CommonListener listener);

    /**
     * download apk
     *
     * @param savePath
     * @param config
     * @param callBack
     */
    public abstract void downloadApk(String savePath, VersionConfig config, IDownloadApkCallBack callBack);

    public abstract void cancelDownload();

}
