/*
 * Holds a family application: two long ids plus the family name, contact and description strings,
 * converted to and from the data object under keys named after the fields.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 家族申请
 */
public class FamilyApplyAttachment extends CustomAttachment {
    private long ssId;

    private long familyId;

    private String familyName;

    private String phone;

    private String qq;

    private String wechat;

    private String desc;

    /**
     * Arguments come in a different order than the fields: familyId and familyName first, then
     * ssId, then phone, qq, wechat and desc.
     */
    public FamilyApplyAttachment(long familyId, String familyName, long ssId,
                                 String phone, String qq, String wechat, String desc) {
        this();
        this.ssId = ssId;
        this.familyId = familyId;
        this.familyName = familyName;
        this.phone = phone;
        this.qq = qq;
        this.wechat = wechat;
        this.desc = desc;
    }

    /**
     * Public, unlike some sibling attachments, so it can be built empty from any package and
     * filled by setters or fromJson.
     */
    public FamilyApplyAttachment() {
        super(CustomAttachmentType.FAMILY_APPLY);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getLongValue yields 0 for a missing or null id, while getString leaves missing text
        // fields null.
        familyId = data.getLongValue("familyId");
        familyName = data.getString("familyName");
        ssId = data.getLongValue("ssId");
        qq = data.getString("qq");
        phone = data.getString("phone");
        wechat = data.getString("wechat");
        desc = data.getString("desc");
    }

    @Override
    protected JSONObject packData() {
        // Key names must stay identical to those read in parseData, or a round trip through
        // CustomAttachParser loses the value.
        JSONObject object = new JSONObject();
        object.put("familyId", familyId);
        object.put("ssId", ssId);
        object.put("familyName", familyName);
        object.put("phone", phone);
        object.put("qq", qq);
        object.put("wechat", wechat);
        object.put("desc", desc);
        return object;
    }

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
}
