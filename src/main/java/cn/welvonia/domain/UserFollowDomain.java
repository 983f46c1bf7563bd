/*
 * Serializable per-user record of an id, nickname, profile path, sex, age, VIP fields, a relation
 * code and two boolean flags, all read and written through plain accessors with no checks. Unset
 * numbers read as 0, unset flags as false and unset strings as null.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 关注/粉丝
 */
public class UserFollowDomain implements Serializable {
    private long ssId;
    private String nickname;
    private String profilePath;
    /**
     * UserDomainUtil.letSexShow and letAgeShow draw only SEX_MAN (1) at level 1 and every other
     * value at level 2, so an unset 0 shows as level 2.
     */
    private int sex;
    private int age;
    private long vipIsValid;
    private String vipIcoUrl2;
    /**
     * A bare int code with no constants or checks here; it reads 0 until set.
     */
    private int relation;
    /**
     * Plain flag with no logic in this class; it starts false and changes only through setAite.
     */
    private boolean aite;
    /**
     * Starts false and changes only through setChecked; being a field, it is serialized along with
     * the rest of the record.
     */
    private boolean checked;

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

    public long getVipIsValid() {
        return vipIsValid;
    }

    public void setVipIsValid(long vipIsValid) {
        this.vipIsValid = vipIsValid;
    }

    public String getVipIcoUrl2() {
        return vipIcoUrl2;
    }

    public void setVipIcoUrl2(String vipIcoUrl2) {
        this.vipIcoUrl2 = vipIcoUrl2;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public boolean isAite() {
        return aite;
    }

    public void setAite(boolean aite) {
        this.aite = aite;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
