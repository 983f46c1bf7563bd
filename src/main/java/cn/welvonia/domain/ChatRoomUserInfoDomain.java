/*
 * Describes a chat-room user's profile as shown in a room: identity and display data, follow, fan
 * and skill counts, mute and family flags, VIP presentation and the user's room role. It is a
 * mutable Serializable bean with no constructor logic and no validation, so numbers start at 0 and
 * strings at null. Birthday and age are stored separately and nothing here keeps them consistent.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 用户聊天实体类
 */
public class ChatRoomUserInfoDomain implements Serializable {
    /**
     * 用户id
     */
    private long ssId;

    /**
     * 用户名
     */
    private String username;

    /**
     * 昵称
     */
    private String nickname;

    /**
     * 性别
     */
    private int sex;

    /**
     * 生日
     */
    private long birthday;

    /**
     * 头像路径
     */
    private String profilePath;

    /**
     * 等级
     */
    private int grade;

    /**
     * 登录验证
     */
    private String token;

    /**
     * 关注的人
     */
    private long followNum;

    /**
     * 粉丝
     */
    private long fansNum;

    /**
     * 技能
     */
    private long skillNum;

    /**
     * 禁言
     */
    private int muted;

    /**
     * 是否家族
     */
    private int isFamily;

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

    /**
     * 聊天室主播acc
     */
    private String accId;

    /**
     * 0：房主 1：管理员 2：场控 3：主播 4:游客
     */
    private int adminType;

    /**
     * 年龄
     */
    private int age;

    /**
     * 用户个人的虚构备注
     */
    private String vestRemark;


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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Raw long; this class sets no unit or epoch for it, and a user without a birthday set reads
     * 0.
     */
    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /**
     * Login verification string kept in the same bean as public profile data, so it is written out
     * whenever the bean is serialized; null when not set.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public long getSkillNum() {
        return skillNum;
    }

    public void setSkillNum(long skillNum) {
        this.skillNum = skillNum;
    }

    public long getVip() {
        return vip;
    }

    public void setVip(long vip) {
        this.vip = vip;
    }

    /**
     * The field note names this the room host's account, whereas the seat and message beans keep
     * the user's own accid under the same name; confirm which account a caller fills in.
     */
    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    /**
     * Legend here: 0 owner, 1 admin, 2 field control, 3 host, 4 guest. Codes 3 and 4 mean super
     * owner and super admin in ChatRoomMicPhoneDomain, and the default 0 reads as owner.
     */
    public int getAdminType() {
        return adminType;
    }

    public void setAdminType(int adminType) {
        this.adminType = adminType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Int flag rather than boolean; the class does not say which non-zero values mean muted, and
     * it starts at 0.
     */
    public int getMuted() {
        return muted;
    }

    public void setMuted(int muted) {
        this.muted = muted;
    }

    public int getIsFamily() {
        return isFamily;
    }

    public void setIsFamily(int isFamily) {
        this.isFamily = isFamily;
    }

    /**
     * 0 valid and 1 expired per the legend, so a new instance reads as having a valid VIP level
     * even while vip is still 0.
     */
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

    public String getVestRemark() {
        return vestRemark;
    }

    public void setVestRemark(String vestRemark) {
        this.vestRemark = vestRemark;
    }
}
