/*
 * Wraps a whole ChatRoomInfoDomain as the payload, mapping it to and from the data object through
 * fastjson bean conversion.
 */
package cn.welvonia.im.domain;

import cn.welvonia.domain.ChatRoomInfoDomain;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

/**
 * 语音房间相关广播消息
 */
public class SingleChatRoomAttachment extends CustomAttachment {


    /**
     * Package-private field, readable from this package directly or through getKRoomDomain; there
     * is no setter.
     */
    ChatRoomInfoDomain chatRoomInfoDomain;

    public SingleChatRoomAttachment(ChatRoomInfoDomain chatRoomInfoDomain) {
        this();
        this.chatRoomInfoDomain = chatRoomInfoDomain;
    }

    SingleChatRoomAttachment() {
        super(CustomAttachmentType.SINGLE_ROOM);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Round-trips data through a string so fastjson can bind its keys onto the bean's
        // properties.
        chatRoomInfoDomain = JSON.parseObject(data.toJSONString(), ChatRoomInfoDomain.class);
    }

    @Override
    protected JSONObject packData() {
        return JSON.parseObject(JSONObject.toJSONString(chatRoomInfoDomain));
    }

    public ChatRoomInfoDomain getKRoomDomain() {
        return chatRoomInfoDomain;
    }
}
