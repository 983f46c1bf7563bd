/*
 * Serializable record of one skill: ids, a type name, an icon URL, a description, a state code and
 * a price unit. All are plain accessors with no checks. The priceType and priceTypeNum pair
 * matches the last two arguments of UserDomainUtil.formatSkillPrice, which turns them into the
 * text after the price.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 技能类型
 */
public class UserSkillTypeDomain implements Serializable {
    private long skillId;
    private int skillTypeId;
    private String skillTypeName;
    private String skillTypeIcoUrl;
    private String des;
    /**
     * A bare int code; nothing here gives its values or range, and it reads 0 until set.
     */
    private int skillState;
    /**
     * In formatSkillPrice, 0 appends "首", 1 appends "次" and 2 appends priceTypeNum plus "分钟". Any
     * other value, such as 3, leaves only "NK币/".
     */
    private int priceType;
    /**
     * formatSkillPrice reads this only when priceType is 2. For example, price 10 with 30 here
     * gives "10K币/30分钟".
     */
    private long priceTypeNum;
    /**
     * Plain flag that starts false and changes only through setChecked.
     */
    private boolean checked;

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }

    public int getSkillTypeId() {
        return skillTypeId;
    }

    public void setSkillTypeId(int skillTypeId) {
        this.skillTypeId = skillTypeId;
    }

    public String getSkillTypeName() {
        return skillTypeName;
    }

    public void setSkillTypeName(String skillTypeName) {
        this.skillTypeName = skillTypeName;
    }

    public String getSkillTypeIcoUrl() {
        return skillTypeIcoUrl;
    }

    public void setSkillTypeIcoUrl(String skillTypeIcoUrl) {
        this.skillTypeIcoUrl = skillTypeIcoUrl;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getSkillState() {
        return skillState;
    }

    public void setSkillState(int skillState) {
        this.skillState = skillState;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public long getPriceTypeNum() {
        return priceTypeNum;
    }

    public void setPriceTypeNum(long priceTypeNum) {
        this.priceTypeNum = priceTypeNum;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
