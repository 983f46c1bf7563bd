/*
 * Carries the room id, password text, extension string and red packet id for joining a room by
 * password, each under a key named after its field in both parseData and packData.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 红包密码消息
 */
public class HBPasswordAttachment extends CustomAttachment {

    private long roomId;

    private String hbPassword;

    private String extension;

    private long hbId;

    /**
     * Arguments follow field order: room id first, red packet id last.
     */
    public HBPasswordAttachment(long roomId, String hbPassword, String extension, long hbId) {
        this();
        this.roomId = roomId;
        this.hbPassword = hbPassword;
        this.extension = extension;
        this.hbId = hbId;
    }

    public HBPasswordAttachment() {
        super(CustomAttachmentType.HB_PASSWORD);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // The two ids read as 0 when missing; the password and extension stay null.
        roomId = jsonObject.getLongValue("roomId");
        hbPassword = jsonObject.getString("hbPassword");
        extension = jsonObject.getString("extension");
        hbId = jsonObject.getLongValue("hbId");
    }

    @Override
    protected JSONObject packData() {
        // Writes the same four keys that parseData reads, so a toJson and parse round trip keeps
        // every field.
        JSONObject object = new JSONObject();
        object.put("roomId", roomId);
        object.put("hbPassword", hbPassword);
        object.put("extension", extension);
        object.put("hbId", hbId);
        return object;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getHbPassword() {
        return hbPassword;
    }

    public void setHbPassword(String hbPassword) {
        this.hbPassword = hbPassword;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getHbId() {
        return hbId;
    }

    public void setHbId(long hbId) {
        this.hbId = hbId;
    }

}
