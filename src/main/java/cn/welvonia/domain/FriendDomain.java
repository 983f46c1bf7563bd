/*
 * Holds one blacklisted user as a Serializable bean, keyed by the long ssId, with a nickname,
 * profile path, sex and age. sex and age are primitive ints, so an unset value reads as 0 and
 * cannot be told apart from a real 0.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 黑名单用户
 */
public class FriendDomain implements Serializable {
    private long ssId;
    private String nickname;
    private String profilePath;
    private int sex;
    private int age;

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
}
