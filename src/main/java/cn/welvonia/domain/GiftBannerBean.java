/*
 * Carries the data for one gift banner as a Serializable bean: the animation type, sender and
 * receiver names, gift count, gift image url, room title, room id crId and an isAllUser flag.
 * Setters store every value as given.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 礼物横幅
 */
public class GiftBannerBean implements Serializable {
    private int animType;
    private String name;
    private String toName;
    /**
     * giftNum is a String, not a number, so it is kept exactly as received and any arithmetic
     * needs parsing first.
     */
    private String giftNum;
    private String giftUrl;
    private String roomTitle;
    private long crId;
    /**
     * An int rather than a boolean. The bean accepts any value and defaults to 0.
     */
    private int isAllUser;

    public int getAnimType() {
        return animType;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public long getCrId() {
        return crId;
    }

    public void setCrId(long crId) {
        this.crId = crId;
    }

    public int getIsAllUser() {
        return isAllUser;
    }

    public void setIsAllUser(int isAllUser) {
        this.isAllUser = isAllUser;
    }
}
