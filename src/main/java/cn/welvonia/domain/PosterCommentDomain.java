/*
 * Holds one comment on a poster: the commenter's nickname and profile path, vip fields, an icon
 * string, the comment text and the time it was added, each with a plain getter and setter in a
 * Serializable bean.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 海报评论
 */
public class PosterCommentDomain implements Serializable {
    private String nickname;
    private String profilePath;
    /**
     * vip and vipIsValid are longs here, while UserDomain keeps its matching fields as int;
     * copying into UserDomain goes through its long setters, which narrow to int.
     */
    private long vip;
    private long vipIsValid;
    private String vipIcoUrl2;
    private String commentContent;
    /**
     * addDate is a primitive long, so an unset value reads as 0.
     */
    private long addDate;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    public long getVip() {
        return vip;
    }

    public void setVip(long vip) {
        this.vip = vip;
    }

    public long getVipIsValid() {
        return vipIsValid;
    }

    public void setVipIsValid(long vipIsValid) {
        this.vipIsValid = vipIsValid;
    }

    public String getVipIcoUrl2() {
        return vipIcoUrl2;
    }

    public void setVipIcoUrl2(String vipIcoUrl2) {
        this.vipIcoUrl2 = vipIcoUrl2;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }
}
