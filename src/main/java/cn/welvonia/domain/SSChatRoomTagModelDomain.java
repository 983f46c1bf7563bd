/*
 * Pairs an int room tag id with its tag text; both are read and written through plain accessors,
 * and an unset id reads 0 while an unset tag is null.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 房间标签
 */
public class SSChatRoomTagModelDomain implements Serializable {
    private int roomTagId;
    private String roomTag;

    public int getRoomTagId() {
        return roomTagId;
    }

    public void setRoomTagId(int roomTagId) {
        this.roomTagId = roomTagId;
    }

    public String getRoomTag() {
        return roomTag;
    }

    public void setRoomTag(String roomTag) {
        this.roomTag = roomTag;
    }
}
