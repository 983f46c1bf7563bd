/*
 * Holds one red packet as a Serializable bean: its id hbId, the sender ssId and room crId, a token
 * string, two int states, the sender's nickname, profile path and message, a vip value with its
 * icon url, and an extension string. hbId, crId, hbToken and extension share their names and types
 * with HBTokenDomain, so values can be copied between the two field for field.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 红包
 */
public class HBDomain implements Serializable {
    private long hbId;
    private long ssId;
    private long crId;
    /**
     * Stored exactly as given; the bean neither checks nor parses the token.
     */
    private String hbToken;
    /**
     * state and receiveState are separate ints, both 0 until set, and neither is interpreted here.
     */
    private int state;
    private int receiveState;
    private String nickName;
    private String profilePath;
    private String message;
    /**
     * vip is a long, 0 when unset. vipIcoUrl2 is a separate string and is not derived from it.
     */
    private long vip;
    private String vipIcoUrl2;
    private String extension;

    public long getHbId() {
        return hbId;
    }

    public void setHbId(long hbId) {
        this.hbId = hbId;
    }

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

    public long getCrId() {
        return crId;
    }

    public void setCrId(long crId) {
        this.crId = crId;
    }

    public String getHbToken() {
        return hbToken;
    }

    public void setHbToken(String hbToken) {
        this.hbToken = hbToken;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getReceiveState() {
        return receiveState;
    }

    public void setReceiveState(int receiveState) {
        this.receiveState = receiveState;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getVip() {
        return vip;
    }

    public void setVip(long vip) {
        this.vip = vip;
    }

    public String getVipIcoUrl2() {
        return vipIcoUrl2;
    }

    public void setVipIcoUrl2(String vipIcoUrl2) {
        this.vipIcoUrl2 = vipIcoUrl2;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
