/*
 * Holds one shop item together with the user's ownership of it: id and name, an int classify code,
 * a shell price and a perpetual price with a perpetualFlag, a days count, preview, dynamic and
 * voice locations, a vip level and name, and the wear state, item state, buy date and expiry date.
 * All values go in and out through plain accessors with no checks. Because the class is
 * Serializable, a whole item can be passed as one object.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 商城商品(头饰、座驾)
 */
public class ShoppingCommodityDomain implements Serializable {
    private long commodityId;
    private String commodityName;
    private int classify;
    /**
     * shellPrice and perpetualPrice are kept side by side with perpetualFlag and days; the class
     * does not choose between them or compute one from another, so that choice is left to callers.
     */
    private long shellPrice;
    private long perpetualPrice;
    private int perpetualFlag;
    /**
     * days is a long held apart from buyDate and expireDate; no setter recomputes expireDate from
     * buyDate and days, so the three can disagree if set separately.
     */
    private long days;
    private String previewUrl;
    private String dynamicUrl;
    private String voiceUrl;
    /**
     * vip is a long level and vipName its text; the two are set independently, and neither setter
     * updates the other.
     */
    private long vip;
    private String vipName;
    /**
     * wearState and commodityState are int codes with no range checked, and both read 0 until set.
     */
    private int wearState;
    private int commodityState;
    private long buyDate;
    private long expireDate;

    public long getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(long commodityId) {
        this.commodityId = commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public long getShellPrice() {
        return shellPrice;
    }

    public void setShellPrice(long shellPrice) {
        this.shellPrice = shellPrice;
    }

    public long getPerpetualPrice() {
        return perpetualPrice;
    }

    public void setPerpetualPrice(long perpetualPrice) {
        this.perpetualPrice = perpetualPrice;
    }

    public int getPerpetualFlag() {
        return perpetualFlag;
    }

    public void setPerpetualFlag(int perpetualFlag) {
        this.perpetualFlag = perpetualFlag;
    }

    public long getDays() {
        return days;
    }

    public void setDays(long days) {
        this.days = days;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getDynamicUrl() {
        return dynamicUrl;
    }

    public void setDynamicUrl(String dynamicUrl) {
        this.dynamicUrl = dynamicUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public long getVip() {
        return vip;
    }

    public void setVip(long vip) {
        this.vip = vip;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public int getWearState() {
        return wearState;
    }

    public void setWearState(int wearState) {
        this.wearState = wearState;
    }

    public int getCommodityState() {
        return commodityState;
    }

    public void setCommodityState(int commodityState) {
        this.commodityState = commodityState;
    }

    public long getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(long buyDate) {
        this.buyDate = buyDate;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }
}
