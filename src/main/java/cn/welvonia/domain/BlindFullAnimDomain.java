/*
 * Describes the two parties shown in the blind-box full-screen animation. Fields ending in 1
 * belong to one party and fields ending in 2 to the other, each with an id, nickname, profile path
 * and sex. It is Serializable and is nested in GiftDomain through its blindFullAnimDomain field.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 盲盒全屏动画的双方
 */
public class BlindFullAnimDomain implements Serializable {
    /**
     * The boxed types keep null apart from 0, so an id or sex that was never set reads back as
     * null.
     */
    private Long ssId1;
    private String nickname1;
    private String proFilePath1;
    private Integer sex1;
    /**
     * The second party repeats the first party's four fields, and the suffix digit is the only
     * difference between their accessor names.
     */
    private Long ssId2;
    private String nickname2;
    private String proFilePath2;
    private Integer sex2;

    public Long getSsId1() {
        return ssId1;
    }

    public void setSsId1(Long ssId1) {
        this.ssId1 = ssId1;
    }

    public String getNickname1() {
        return nickname1;
    }

    public void setNickname1(String nickname1) {
        this.nickname1 = nickname1;
    }

    public String getProFilePath1() {
        return proFilePath1;
    }

    public void setProFilePath1(String proFilePath1) {
        this.proFilePath1 = proFilePath1;
    }

    public Integer getSex1() {
        return sex1;
    }

    public void setSex1(Integer sex1) {
        this.sex1 = sex1;
    }

    public Long getSsId2() {
        return ssId2;
    }

    public void setSsId2(Long ssId2) {
        this.ssId2 = ssId2;
    }

    public String getNickname2() {
        return nickname2;
    }

    public void setNickname2(String nickname2) {
        this.nickname2 = nickname2;
    }

    public String getProFilePath2() {
        return proFilePath2;
    }

    public void setProFilePath2(String proFilePath2) {
        this.proFilePath2 = proFilePath2;
    }

    public Integer getSex2() {
        return sex2;
    }

    public void setSex2(Integer sex2) {
        this.sex2 = sex2;
    }
}
