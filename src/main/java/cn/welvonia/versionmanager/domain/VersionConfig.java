/*
 * Holds the download directory and full APK file path; the update manager sets both and the
 * download thread reads them to decide where the file is written.
 */
package cn.welvonia.versionmanager.domain;

public class VersionConfig {
    private String savePath;
    private String saveFileName;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }
}
