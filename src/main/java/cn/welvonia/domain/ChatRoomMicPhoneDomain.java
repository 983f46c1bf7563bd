/*
 * Holds the state of one chat-room microphone seat: seat and room ids, the seated user's profile
 * and VIP display data, lock and role codes, and per-seat scores for one-side and two-team
 * contests. It is a mutable Serializable bean; each field is read and written through its own
 * getter and setter, none of which validate, so value ranges are the caller's concern.
 * Construction sets queue to "C" and leaves every other field at its Java default, and toString
 * reports only the identity, profile, role and VIP fields.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 聊天室麦位实体类
 */
public class ChatRoomMicPhoneDomain implements Serializable {

    private String headdressUrl;

    /**
     * The constructor sets this to the literal "C", so a new seat reports "C" rather than null
     * until setQueue replaces it; setQueue accepts any string, null included.
     */
    private String queue;

    public String getHeaddressUrl() {
        return headdressUrl;
    }

    public void setHeaddressUrl(String headdressUrl) {
        this.headdressUrl = headdressUrl;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    /**
     * Only constructor, taking no arguments; besides queue, numeric fields start at 0 and strings
     * at null, so a seat built without setAdminType carries role code 0, which the field legend
     * lists as room owner.
     */
    public ChatRoomMicPhoneDomain() {
        queue = "C";
    }

    /**
     * 组队pk 本方
     */
    private long fightNum;

    /**
     * 两队pk A队
     */
    private long fightNumQueueA;
    /**
     * 两队pk B队
     */
    private long fightNumQueueB;

    /**
     * 每次点亮心都会增加的魅力值
     */
    private long phaseCharmNum;

    /**
     * 要去哪里
     */
    private long toMicrophoneId;

    /**
     * 麦位锁状态标识 0未锁 1锁
     */
    private int lockSate;

    /**
     * 0：房主 1：管理员 2：场控 3:超级房主 4：超级管理员
     */
    private int adminType;

    /**
     * 麦位用户的accid
     */
    private String accId;

    /**
     * 聊天室id
     */
    private long crId;

    /**
     * 麦位id
     */
    private int microphoneId;

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 用户头像地址
     */
    private String profilePath;

    /**
     * 用户性别
     */
    private int sex;

    /**
     * 用户年龄
     */
    private int age;

    /**
     * 用户id
     */
    private long ssId;

    /**
     * 用户名
     */
    private String username;

    /**
     * 声音类型
     */
    private int voiceType;

    /**
     * vip等级 0,1,2,3,4.....
     */
    private long vip;

    /**
     * vip等级对应icourl 头像名字右边的标志
     */
    private String vipIcoUrl;

    /**
     * vip等级对应icourl 个人主页的标志
     */
    private String vipIcoUrl2;

    /**
     * vip等级对应昵称
     */
    private String vipName;

    /**
     * vip等级是否有效 0有效,1过期
     */
    private long vipIsValid;

    public String getVipIcoUrl2() {
        return vipIcoUrl2;
    }

    public void setVipIcoUrl2(String vipIcoUrl2) {
        this.vipIcoUrl2 = vipIcoUrl2;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public long getCrId() {
        return crId;
    }

    public void setCrId(long crId) {
        this.crId = crId;
    }

    public int getMicrophoneId() {
        return microphoneId;
    }

    public void setMicrophoneId(int microphoneId) {
        this.microphoneId = microphoneId;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    /**
     * Returns the lock flag as stored; the legend gives 0 unlocked and 1 locked, and the default 0
     * means a new seat reads as unlocked.
     */
    public int getLockSate() {
        return lockSate;
    }

    public void setLockSate(int lockSate) {
        this.lockSate = lockSate;
    }

    public int getAdminType() {
        return adminType;
    }

    /**
     * Stores the role code unchecked; here 3 and 4 mean super owner and super admin, while
     * ChatRoomUserInfoDomain uses 3 and 4 for host and guest, so the same number means different
     * roles across the two beans.
     */
    public void setAdminType(int adminType) {
        this.adminType = adminType;
    }

    public long getVip() {
        return vip;
    }

    public void setVip(long vip) {
        this.vip = vip;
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

    /**
     * 0 means valid and 1 expired per the legend, so a default-constructed seat reads as having a
     * valid VIP level.
     */
    public long getVipIsValid() {
        return vipIsValid;
    }

    public void setVipIsValid(long vipIsValid) {
        this.vipIsValid = vipIsValid;
    }

    /**
     * 组队pk 本方
     */
    public long getFightNum() {
        // The one-side score and the two team totals are independent fields; nothing in this bean
        // adds them up or keeps them consistent.
        return fightNum;
    }

    public void setFightNum(long fightNum) {
        this.fightNum = fightNum;
    }

    /**
     * 两队pk A队
     */
    public long getFightNumQueueA() {
        return fightNumQueueA;
    }

    public void setFightNumQueueA(long fightNumQueueA) {
        this.fightNumQueueA = fightNumQueueA;
    }

    /**
     * 两队pk B队
     */
    public long getFightNumQueueB() {
        return fightNumQueueB;
    }

    public void setFightNumQueueB(long fightNumQueueB) {
        this.fightNumQueueB = fightNumQueueB;
    }

    /**
     * 每次点亮心都会增加的魅力值
     */
    public long getPhaseCharmNum() {
        return phaseCharmNum;
    }

    public void setPhaseCharmNum(long phaseCharmNum) {
        this.phaseCharmNum = phaseCharmNum;
    }

    /**
     * 要去哪里
     */
    public long getToMicrophoneId() {
        // Destination seat id is a long while getMicrophoneId returns an int, so passing this
        // value to setMicrophoneId needs an explicit narrowing cast.
        return toMicrophoneId;
    }

    public void setToMicrophoneId(long toMicrophoneId) {
        this.toMicrophoneId = toMicrophoneId;
    }

    @Override
    public String toString() {
        // Omits headdressUrl, queue, lockSate, the contest scores, phaseCharmNum and
        // toMicrophoneId, so two seats that differ only in those fields print identically.
        return "ChatRoomMicPhoneDomain{" +
                "ssId=" + ssId +
                ", crId=" + crId +
                ", microphoneId=" + microphoneId +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", age=" + age +
                ", profilePath='" + profilePath + '\'' +
                ", accId='" + accId + '\'' +
                ", voiceType=" + voiceType +
                ", adminType=" + adminType +
                ", vip=" + vip +
                ", vipIcoUrl='" + vipIcoUrl + '\'' +
                ", vipIcoUrl2='" + vipIcoUrl2 + '\'' +
                ", vipName='" + vipName + '\'' +
                ", vipIsValid=" + vipIsValid +
                '}';
    }


}
