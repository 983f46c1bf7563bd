/*
 * Connects an IVersionView to an APKUpdataimpl updater: it pulls inputs from the view, starts the
 * updater's version check or download, and forwards each updater callback unchanged to the
 * matching view method. The view is the only source of the current version name and download
 * configuration, and the only receiver of results.
 */
package cn.welvonia.versionmanager.presenter;

import cn.welvonia.versionmanager.IAPKUpdata;
import cn.welvonia.versionmanager.domain.VersionConfig;
import cn.welvonia.versionmanager.domain.VersionServiceInfoDomain;
import cn.welvonia.versionmanager.imp.APKUpdataimpl;
import cn.welvonia.versionmanager.listener.CommonListener;
import cn.welvonia.versionmanager.listener.IDownloadApkCallBack;
import cn.welvonia.versionmanager.uiview.IVersionView;

public class IVersionCheckPresenter {
    private IVersionView view;
    private IAPKUpdata updater;

    public IVersionCheckPresenter(IVersionView iVersionView) {
        this.view = iVersionView;
        // The updater is created here, not passed in, so every presenter has its own instance.
        updater = new APKUpdataimpl();
    }

    public void checkVersion() {
        String apkVersion = view.getVersionName();
        // The view's version name is sent with a fixed second argument, and success and failure go
        // straight to showVersionInfo and showError.
        updater.checkVersion(apkVersion,"imei",new CommonListener<VersionServiceInfoDomain>() {
            @Override
            public void onSuccess(VersionServiceInfoDomain data) {
                view.showVersionInfo(data);
            }

            @Override
            public void onFailure(Exception e) {
                view.showError(e);
            }
        });
    }

    public void downloadApk(String vurl) {
        VersionConfig config  = view.getdownloadConfig();
        updater.downloadApk(vurl, config, new IDownloadApkCallBack() {
            @Override
            public void onDownloadStart() {
                view.onDownloadStart();
            }

            @Override
            public void onDownloadProgress(int progress) {
                view.onDownloadProgress(progress);
            }

            @Override
            public void onDownloadFinish() {
                view.onDownloadFinish();
            }

            @Override
            public void onDownloadFailed() {
                view.onDownloadFailed();
            }
        });
    }

    public void cancelDownload(){
        updater.cancelDownload();
    }
}
