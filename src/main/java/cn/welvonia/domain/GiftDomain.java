/*
 * Holds one gift as a Serializable bean: its id, name, int price, settle type, amount, two url
 * strings, and an optional BlindFullAnimDomain for the full-screen animation. The nested object is
 * also Serializable, so serializing a gift carries both parties' data along with it.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 礼物
 */
public class GiftDomain implements Serializable {
    private long giftId;
    private String giftName;
    private int price;
    private int settleType;
    private int amount;
    private String url;
    private String url2;
    /**
     * Null unless set, so code that reads it must handle a gift that has no animation parties.
     */
    private BlindFullAnimDomain blindFullAnimDomain;

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSettleType() {
        return settleType;
    }

    public void setSettleType(int settleType) {
        this.settleType = settleType;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public BlindFullAnimDomain getBlindFullAnimDomain() {
        return blindFullAnimDomain;
    }

    public void setBlindFullAnimDomain(BlindFullAnimDomain blindFullAnimDomain) {
        this.blindFullAnimDomain = blindFullAnimDomain;
    }
}
