/*
 * Contract the version-check presenter drives: it supplies the current version name and download
 * configuration, and receives version info, errors and download progress events.
 */
package cn.welvonia.versionmanager.uiview;

import cn.welvonia.versionmanager.domain.VersionConfig;
import cn.welvonia.versionmanager.domain.VersionServiceInfoDomain;

public interface IVersionView {
    void showVersionInfo(VersionServiceInfoDomain versionInfo);

    void showError(Exception e);

    void onDownloadStart();

    void onDownloadProgress(int progress);

    void onDownloadFinish();

    void onDownloadFailed();

    String  getVersionName();

    VersionConfig getdownloadConfig();
}
