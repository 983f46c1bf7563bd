/*
 * Holds the result of a third-party login: platform name, openId, accessToken, nickname and
 * profile path, all strings with plain getters and setters; any field left unset is null.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 第三方登录信息
 */
public class ThridPartInfoDomain implements Serializable {
    private String platformName;
    /**
     * openId and accessToken are kept exactly as given; the class neither checks nor trims them,
     * and an empty string is stored as is.
     */
    private String openId;
    private String accessToken;
    private String nickName;
    private String profilePath;

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }
}
