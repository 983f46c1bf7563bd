/*
 * Serializable bean for one user's spending record in one room: the user and room ids, a spending
 * total, profile data such as nickname, avatar, sex, age and birthday, and VIP data made of a
 * switch, a validity value, a name and two icon URLs. Getters and setters pass values through
 * unchanged.
 */
package cn.welvonia.domain;

import java.io.Serializable;

public class ChatRoomExpenseInfoBean implements Serializable{
    /**
     * id has no note of its own; it is separate from ssId and roomId and, like them, reads 0 until
     * set.
     */
    private long id;
    private long ssId;//用户ID
    /**
     * age and birthday are set independently and no accessor derives one from the other, so they
     * can disagree if a caller updates only one of them.
     */
    private int age;//年龄
    private long roomId;//房间ID 
    /**
     * A long, so large totals fit; setSumPrice has no check, so any value, including a negative
     * one, is stored as given.
     */
    private long sumPrice;//消费金额（真实金额）钻石数 
    private String nickname;//用户昵称 
    private String profilePath;//用户头像路径 
    private int sex;//性别 
    private long birthday;//用户生日 
    /**
     * vip and vipIsValid are longs rather than booleans; the note gives 1 and 0 for vip, but both
     * setters accept any long.
     */
    private long vip;//v开关 1：开 0：关 
    private long vipIsValid;//vip是否有效 
    private String vipIcoUrl;//vip图标地址 
    private String vipName;//vip名字 
    private String vipIcoUrl2;//长图标地址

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

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(long sumPrice) {
        this.sumPrice = sumPrice;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public long getVip() {
        return vip;
    }

    public void setVip(long vip) {
        this.vip = vip;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
    
    public long getVipIsValid() {
        return vipIsValid;
    }

    public void setVipIsValid(long vipIsValid) {
        this.vipIsValid = vipIsValid;
    }

    public String getVipIcoUrl() {
        return vipIcoUrl;
    }

    public void setVipIcoUrl(String vipIcoUrl) {
        this.vipIcoUrl = vipIcoUrl;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getVipIcoUrl2() {
        return vipIcoUrl2;
    }

    public void setVipIcoUrl2(String vipIcoUrl2) {
        this.vipIcoUrl2 = vipIcoUrl2;
    }
}
