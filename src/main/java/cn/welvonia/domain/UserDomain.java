/*
 * Holds a user's profile and session data as one mutable bean: ids, account and display names,
 * images, sex, age and birthday, self-introduction text and audio, mobile fields, profile and
 * skill counters, follow and fan counts, flags for official mark, frozen state and vip, vip icon
 * locations, and a token with a loginKey. Most accessors copy values straight in and out; only
 * setVip and setVipIsValid convert, taking a long and narrowing it into the int field. Because the
 * class is Serializable, the whole user can be passed or stored as one object.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 用户
 */
public class UserDomain implements Serializable {
    /**
     * ssId is a long and accId a String; they are separate identifiers, and no setter keeps them
     * in step.
     */
    private long ssId;
    private String accId;
    private String username;
    private String nickname;
    private String profilePath;
    private String bgPath;
    private int sex;
    /**
     * age and birthday are stored separately; setBirthday does not recompute age, so both must be
     * set for them to agree.
     */
    private int age;
    private long birthday;
    private String info;
    private String audioInfo;
    private long audioDuration;
    /**
     * mobile, mobileExists and viewMobile are three independent fields, a string, an int flag and
     * a second string, and setting one leaves the others as they were.
     */
    private String mobile;
    private int mobileExists;
    private String viewMobile;
    private int userPhotoState;
    private int infoComplete;
    private long skillNum;
    private int officialMark;
    private long followNum;
    private long fansNum;
    private int frozen;
    /**
     * vip and vipIsValid are int fields fed by long setters while their getters return int, so the
     * value read back can differ from the one passed in.
     */
    private int vip;
    private int vipIsValid;
    private String vipIcoUrl;
    private String vipIcoUrl2;
    /**
     * token and loginKey are plain strings overwritten by their setters; nothing here clears them,
     * so they stay on the object until set again.
     */
    private String token;
    private String loginKey;

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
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

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(String audioInfo) {
        this.audioInfo = audioInfo;
    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getMobileExists() {
        return mobileExists;
    }

    public void setMobileExists(int mobileExists) {
        this.mobileExists = mobileExists;
    }

    public String getViewMobile() {
        return viewMobile;
    }

    public void setViewMobile(String viewMobile) {
        this.viewMobile = viewMobile;
    }

    public int getUserPhotoState() {
        return userPhotoState;
    }

    public void setUserPhotoState(int userPhotoState) {
        this.userPhotoState = userPhotoState;
    }

    public int getInfoComplete() {
        return infoComplete;
    }

    public void setInfoComplete(int infoComplete) {
        this.infoComplete = infoComplete;
    }

    public long getSkillNum() {
        return skillNum;
    }

    public void setSkillNum(long skillNum) {
        this.skillNum = skillNum;
    }

    public int getOfficialMark() {
        return officialMark;
    }

    public void setOfficialMark(int officialMark) {
        this.officialMark = officialMark;
    }

    public long getFollowNum() {
        return followNum;
    }

    public void setFollowNum(long followNum) {
        this.followNum = followNum;
    }

    public long getFansNum() {
        return fansNum;
    }

    public void setFansNum(long fansNum) {
        this.fansNum = fansNum;
    }

    public int getFrozen() {
        return frozen;
    }

    public void setFrozen(int frozen) {
        this.frozen = frozen;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(long vip) {
        // The cast keeps only the low 32 bits: passing 5 stores 5, passing 4294967301L (2^32 + 5)
        // also stores 5, and 2147483648L becomes -2147483648. The long parameter lets callers pass
        // long values, such as PosterCommentDomain's vip, directly.
        this.vip = (int) vip;
    }

    public int getVipIsValid() {
        return vipIsValid;
    }

    public void setVipIsValid(long vipIsValid) {
        // Narrowed the same way as setVip, so 1L stays 1, while a long above Integer.MAX_VALUE
        // wraps around to a different int.
        this.vipIsValid = (int) vipIsValid;
    }

    public String getVipIcoUrl() {
        return vipIcoUrl;
    }

    public void setVipIcoUrl(String vipIcoUrl) {
        this.vipIcoUrl = vipIcoUrl;
    }

    public String getVipIcoUrl2() {
        return vipIcoUrl2;
    }

    public void setVipIcoUrl2(String vipIcoUrl2) {
        this.vipIcoUrl2 = vipIcoUrl2;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }
}
