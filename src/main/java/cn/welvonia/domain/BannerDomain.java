/*
 * Holds one carousel slide as a Serializable bean: two image url strings, an int action type with
 * its action url, and a description. Setters store values exactly as given.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 轮播图
 */
public class BannerDomain implements Serializable {
    private String imgUrl;
    private String imgUrl2;
    /**
     * Defaults to 0 when never set. This bean does not interpret the value or tie it to actionUrl.
     */
    private int actionType;
    private String actionUrl;
    private String des;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl2() {
        return imgUrl2;
    }

    public void setImgUrl2(String imgUrl2) {
        this.imgUrl2 = imgUrl2;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
