/*
 * Holds what a share action sends: an int sharedType, a title and text, a web location, an image
 * location or local image path, and a music location, each behind a plain getter and setter. The
 * class also exposes share-page prefixes built from HttpURL.apiBaseUrl, and callers append an id
 * to them.
 */
package cn.welvonia.domain;

import java.io.Serializable;

import cn.welvonia.url.HttpURL;

/**
 * 分享内容: 0 网页, 3 音乐
 */
public class SharedInfoDomain implements Serializable {
    /**
     * sharedType is an int with no check against the listed kinds, so any value is stored as
     * given.
     */
    private int sharedType;
    private String title;
    private String text;
    private String webUrl;
    /**
     * imageUrl and imagePath are separate fields; setting one leaves the other as it was.
     */
    private String imageUrl;
    private String imagePath;
    private String musicUrl;
    /** 个人主页分享页, 后接用户 ssId */
    public static final String SHARED_WEB_URL1 = HttpURL.apiBaseUrl + "/share/user/";
    /** 房间分享页, 后接房间 crId */
    public static final String SHARED_WEB_URL_ROOM = HttpURL.apiBaseUrl + "/share/room/";
    /** 电台房间分享页, 后接房间 id */
    public static final String SHARED_WEB_URL_ROOM2 = HttpURL.apiBaseUrl + "/share/radio/room/";
    /** 作品分享页, 后接作品 id */
    public static final String SHARED_WEB_URL_AUDIO = HttpURL.apiBaseUrl + "/share/audio/";
    /** 活动作品分享页, 后接作品 id */
    public static final String SHARED_WEB_URL_ACTIVITY_AUDIO = HttpURL.apiBaseUrl + "/share/activity/audio/";

    /**
     * The static prefixes are computed once, when the class initializes, so a later change to
     * HttpURL.apiBaseUrl does not alter them; appending "42" to SHARED_WEB_URL1 gives apiBaseUrl +
     * "/share/user/42".
     */
    public int getSharedType() {
        return sharedType;
    }

    public void setSharedType(int sharedType) {
        this.sharedType = sharedType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }
}
