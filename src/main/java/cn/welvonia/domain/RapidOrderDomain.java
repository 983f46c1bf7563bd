/*
 * Holds one rapid order: its id, the requesting user's ssId, nickname and profile path, the skill
 * type name, a priceType code, service count, start time, description, an int state, the time it
 * was added and a recordCount. Unlike OrderDomain, it keeps only one user's identity and has a
 * priceType where OrderDomain has a price. Every field has a getter and setter that neither check
 * nor convert, and the class is Serializable.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 快速订单
 */
public class RapidOrderDomain implements Serializable {
    private long id;
    private long ssId;
    private String nickname;
    private String profilePath;
    private String skillTypeName;
    /**
     * priceType is stored as a long, like OrderDomain's price but under a different name; nothing
     * here maps one to the other.
     */
    private long priceType;
    private long serviceNum;
    private long serviceStartTime;
    private String orderDesc;
    private int state;
    private long addDate;
    /**
     * recordCount is held on each order object, so every entry in a list carries its own copy, and
     * the class keeps no link between entries.
     */
    private int recordCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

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

    public String getSkillTypeName() {
        return skillTypeName;
    }

    public void setSkillTypeName(String skillTypeName) {
        this.skillTypeName = skillTypeName;
    }

    public long getPriceType() {
        return priceType;
    }

    public void setPriceType(long priceType) {
        this.priceType = priceType;
    }

    public long getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(long serviceNum) {
        this.serviceNum = serviceNum;
    }

    public long getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(long serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
}
