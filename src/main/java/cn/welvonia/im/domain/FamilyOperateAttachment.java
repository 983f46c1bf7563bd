/*
 * Carries the answer to a family request: whether it was accepted, the id of the message it
 * answers and the family name, kept under fixed keys shared by parseData and packData.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 家族操作
 */
public class FamilyOperateAttachment extends CustomAttachment {
    /**
     * Shared by parseData and packData so both directions use the same spelling; messageId is the
     * key for the answered message.
     */
    private final String KEY_ACCEPT = "accept";
    private final String KEY_MSG_ID = "messageId";
    private final String KEY_FAMILY_NAME = "familyName";
    private boolean accept;

    private String messageId;

    private String familyName;

    /**
     * Package-private empty form used by CustomAttachParser ahead of fromJson.
     */
    FamilyOperateAttachment() {
        super(CustomAttachmentType.FAMILY_OPERATE);
    }

    public FamilyOperateAttachment(String messageId, boolean accept, String familyName) {
        this();
        this.accept = accept;
        this.messageId = messageId;
        this.familyName = familyName;
    }

    @Override
    protected void parseData(JSONObject data) {
        // getBooleanValue treats a missing accept key as false, so an absent answer reads as a
        // refusal.
        accept = data.getBooleanValue(KEY_ACCEPT);
        messageId = data.getString(KEY_MSG_ID);
        familyName = data.getString(KEY_FAMILY_NAME);
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_ACCEPT, accept);
        jsonObject.put(KEY_MSG_ID, messageId);
        jsonObject.put(KEY_FAMILY_NAME, familyName);
        return jsonObject;
    }


    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
}
