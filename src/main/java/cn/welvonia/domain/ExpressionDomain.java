/*
 * Holds one room expression as a Serializable bean: a name, icon, static and animated url strings,
 * a picture name, and two int counts, totalNum and showNum. Each field is stored as given through
 * its setter.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 房间表情
 */
public class ExpressionDomain implements Serializable {
    private String name;
    private String iconUrl;
    private String staticUrl;
    private String aniUrl;
    private String picName;
    /**
     * Both counts default to 0 and are stored independently. Nothing here keeps showNum within
     * totalNum or links either count to the urls.
     */
    private int totalNum;
    private int showNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getStaticUrl() {
        return staticUrl;
    }

    public void setStaticUrl(String staticUrl) {
        this.staticUrl = staticUrl;
    }

    public String getAniUrl() {
        return aniUrl;
    }

    public void setAniUrl(String aniUrl) {
        this.aniUrl = aniUrl;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }
}
