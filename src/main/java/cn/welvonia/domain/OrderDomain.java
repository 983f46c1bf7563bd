/*
 * Holds one order between two users as a mutable bean: an order id, the ids, nicknames and profile
 * paths for both the ssId side and the toSsId side, the skill type name, price, service count,
 * service start time, a description, an int state and the time it was added. Every getter returns
 * the field as stored, and every setter overwrites it with no range or null check. Because the
 * class is Serializable, a whole order can be written with Java serialization.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 订单
 */
public class OrderDomain implements Serializable {
    /**
     * Numeric fields are primitive long or int, so an order read before they are set reports 0
     * rather than null, and an unset value cannot be told apart from a real zero.
     */
    private long orderId;
    private long ssId;
    private String nickname;
    private String profilePath;
    /**
     * The to-prefixed fields mirror ssId, nickname and profilePath for the second party; the class
     * keeps the two sets independent and never swaps or compares them.
     */
    private long toSsId;
    private String toNickname;
    private String toProfilePath;
    private String skillTypeName;
    private long price;
    private long serviceNum;
    private long serviceStartTime;
    private String orderDesc;
    /**
     * state is a plain int code; no allowed range is checked here, so any int is stored.
     */
    private int state;
    private long addDate;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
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

    public long getToSsId() {
        return toSsId;
    }

    public void setToSsId(long toSsId) {
        this.toSsId = toSsId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public String getToProfilePath() {
        return toProfilePath;
    }

    public void setToProfilePath(String toProfilePath) {
        this.toProfilePath = toProfilePath;
    }

    public String getSkillTypeName() {
        return skillTypeName;
    }

    public void setSkillTypeName(String skillTypeName) {
        this.skillTypeName = skillTypeName;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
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
}
