/*
 * Serializable record of the user's name and avatar path, two VIP numbers, a consumed total, two
 * named value tiers with an icon, and a content URL. It holds only plain accessors with no
 * computation or checks, so any relation between the numbers is left to the code that fills and
 * reads it.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * VIP中心
 */
public class VipCenterDomain implements Serializable {
    private String nickname;
    private String profilePath;
    /**
     * Held as long, but UserDomainUtil.vipNameOfVipLevel takes an int, so it must be narrowed
     * before that call; for example, 3 gives "VIP3".
     */
    private long vip;
    /**
     * Same long type and name as UserFollowDomain.vipIsValid; no meaning is fixed for it here, and
     * it reads 0 until set.
     */
    private long vipIsValid;
    /**
     * A double, so a sum such as 0.1 + 0.2 is not exactly equal to the literal 0.3; equality tests
     * against it need a tolerance.
     */
    private double consumeTotalNum;
    private String vipFirstName;
    private String vipFirstIcoUrl2;
    /**
     * Nothing here enforces any order among vipFirstValue, vipSecondValue and consumeTotalNum; all
     * three are free doubles that start at 0.0.
     */
    private double vipFirstValue;
    private String vipSecondName;
    private double vipSecondValue;
    private String vipContentUrl;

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

    public long getVip() {
        return vip;
    }

    public void setVip(long vip) {
        this.vip = vip;
    }

    public long getVipIsValid() {
        return vipIsValid;
    }

    public void setVipIsValid(long vipIsValid) {
        this.vipIsValid = vipIsValid;
    }

    public double getConsumeTotalNum() {
        return consumeTotalNum;
    }

    public void setConsumeTotalNum(double consumeTotalNum) {
        this.consumeTotalNum = consumeTotalNum;
    }

    public String getVipFirstName() {
        return vipFirstName;
    }

    public void setVipFirstName(String vipFirstName) {
        this.vipFirstName = vipFirstName;
    }

    public String getVipFirstIcoUrl2() {
        return vipFirstIcoUrl2;
    }

    public void setVipFirstIcoUrl2(String vipFirstIcoUrl2) {
        this.vipFirstIcoUrl2 = vipFirstIcoUrl2;
    }

    public double getVipFirstValue() {
        return vipFirstValue;
    }

    public void setVipFirstValue(double vipFirstValue) {
        this.vipFirstValue = vipFirstValue;
    }

    public String getVipSecondName() {
        return vipSecondName;
    }

    public void setVipSecondName(String vipSecondName) {
        this.vipSecondName = vipSecondName;
    }

    public double getVipSecondValue() {
        return vipSecondValue;
    }

    public void setVipSecondValue(double vipSecondValue) {
        this.vipSecondValue = vipSecondValue;
    }

    public String getVipContentUrl() {
        return vipContentUrl;
    }

    public void setVipContentUrl(String vipContentUrl) {
        this.vipContentUrl = vipContentUrl;
    }
}
