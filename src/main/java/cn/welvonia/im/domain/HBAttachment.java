/*
 * Carries a red packet id and its blessing text, stored under the keys hbId and blessing in the
 * data object.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 红包信息
 */
public class HBAttachment extends CustomAttachment {
    private long hbId;
    private String blessing;

    public HBAttachment(long hbId, String blessing) {
        this();
        this.hbId = hbId;
        this.blessing = blessing;
    }

    public HBAttachment() {
        super(CustomAttachmentType.HB);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing hbId reads as 0 and a missing blessing as null, so an id of 0 cannot be told
        // apart from an absent one.
        hbId = data.getLongValue("hbId");
        blessing = data.getString("blessing");
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put("hbId", hbId);
        object.put("blessing", blessing);
        return object;
    }

    public long getHbId() {
        return hbId;
    }

    public void setHbId(long hbId) {
        this.hbId = hbId;
    }

    public String getBlessing() {
        return blessing;
    }

    public void setBlessing(String blessing) {
        this.blessing = blessing;
    }
}
