/*
 * One line of a reward history: the giver's nickname, the gift name, a long charm number and a
 * long date, each behind a getter and setter that store values unchanged.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 打赏明细
 */
public class RewardDetailModelDomain implements Serializable {
    private String nickname;
    private String giftName;
    /**
     * charmNum and date are primitive longs, so a record built without them reads 0 for each.
     */
    private long charmNum;
    private long date;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public long getCharmNum() {
        return charmNum;
    }

    public void setCharmNum(long charmNum) {
        this.charmNum = charmNum;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
