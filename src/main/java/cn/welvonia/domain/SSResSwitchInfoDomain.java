/*
 * Describes one resource switch: a string code, int state and type, an image location, an action
 * location, two description strings and an int newShow value, each with an unchecked getter and
 * setter in a Serializable bean.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 资源开关
 */
public class SSResSwitchInfoDomain implements Serializable {
    /**
     * Nothing in this class ties code to state or type; each int field takes any value and reads 0
     * when unset.
     */
    private String code;
    private int state;
    private int type;
    private String imageUrl;
    private String actionUrl;
    private String des;
    /**
     * des and des1 are separate strings; setting one leaves the other unchanged.
     */
    private String des1;
    private int newShow;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public String getDes1() {
        return des1;
    }

    public void setDes1(String des1) {
        this.des1 = des1;
    }

    public int getNewShow() {
        return newShow;
    }

    public void setNewShow(int newShow) {
        this.newShow = newShow;
    }
}
