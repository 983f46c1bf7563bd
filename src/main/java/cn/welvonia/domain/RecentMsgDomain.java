/*
 * Pairs a nimlib RecentContact with profile data shown beside it: an ssId, nickname, avatar and a
 * fromeAccount string, each set and read through plain accessors.
 */
package cn.welvonia.domain;

import java.io.Serializable;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 最近联系人
 */
public class RecentMsgDomain implements Serializable {
    private long ssId;
    private String nickName;
    private String avatar;
    private String fromeAccount;
    /**
     * recentContact is stored and returned as the same reference, so changes made through it show
     * in every holder of this object.
     */
    private RecentContact recentContact;

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFromeAccount() {
        return fromeAccount;
    }

    public void setFromeAccount(String fromeAccount) {
        this.fromeAccount = fromeAccount;
    }

    public RecentContact getRecentContact() {
        return recentContact;
    }

    public void setRecentContact(RecentContact recentContact) {
        this.recentContact = recentContact;
    }
}
