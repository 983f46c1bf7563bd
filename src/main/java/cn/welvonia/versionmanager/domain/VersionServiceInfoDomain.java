/*
 * Serializable result of a version check: whether an update is needed, the description text and
 * the download URL, each with a plain getter and setter.
 */
package cn.welvonia.versionmanager.domain;

import java.io.Serializable;

/**
 * 版本检查结果: 是否需要更新、新版本说明和下载地址
 */
public class VersionServiceInfoDomain implements Serializable {
    /**
     * Boxed, so it stays null until set, and unboxing a null into a boolean throws.
     */
    private Boolean needUpdate;
    private String description;
    private String url;

    public Boolean getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(Boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
