/*
 * Carries what a room share shows: three long ids, the room name and image, a content text and an
 * int invite type. Each is stored under a key matching its field name in both parseData and
 * packData.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 分享房间
 */
public class ShareRoomAttachment extends CustomAttachment {

    private long ssId;

    private long roomId;

    private long showId;

    private String roomName;

    private String roomImage;

    private String content;

    private int inviteType;

    /**
     * Arguments follow field order, with the three ids first and inviteType last; the no-arg
     * constructor called first sets the SHARE_ROOM type before these are copied.
     */
    public ShareRoomAttachment(long ssId, long roomId, long showId,
                               String roomName, String roomImage, String content, int inviteType) {
        this();
        this.ssId = ssId;
        this.roomId = roomId;
        this.showId = showId;
        this.roomName = roomName;
        this.roomImage = roomImage;
        this.content = content;
        this.inviteType = inviteType;
    }

    /**
     * Public so an empty instance can be filled by fromJson or the setters.
     */
    public ShareRoomAttachment() {
        super(CustomAttachmentType.SHARE_ROOM);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Numeric keys that are missing or null read as 0, and text keys as null; an inviteType of
        // 0 is therefore also what an absent key yields.
        ssId = data.getLongValue("ssId");
        roomId = data.getLongValue("roomId");
        showId = data.getLongValue("showId");
        roomName = data.getString("roomName");
        roomImage = data.getString("roomImage");
        content = data.getString("content");
        inviteType = data.getIntValue("inviteType");
    }

    @Override
    protected JSONObject packData() {
        // The key set must match parseData exactly; adding a field means adding it to both
        // methods.
        JSONObject object = new JSONObject();
        object.put("ssId", ssId);
        object.put("roomId", roomId);
        object.put("showId", showId);
        object.put("roomName", roomName);
        object.put("roomImage", roomImage);
        object.put("content", content);
        object.put("inviteType", inviteType);
        return object;
    }

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getShowId() {
        return showId;
    }

    public void setShowId(long showId) {
        this.showId = showId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomImage() {
        return roomImage;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }
}
