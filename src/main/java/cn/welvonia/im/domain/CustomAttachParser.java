/*
 * Turns the JSON text of an incoming custom message into a typed attachment, and builds that same
 * text when one is sent. parse reads the integer type, picks the matching CustomAttachment
 * subclass and passes it the nested data object through fromJson. CustomAttachment.toJson calls
 * packData here to wrap a subclass payload back into the same type and data envelope, so both
 * sides must use these key names.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 扩展消息附件解析器
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // A missing type gives a null Integer whose unboxing throws; the catch below turns
            // that, and any unparseable text, into a null result.
            int type = object.getInteger("type");
            JSONObject data = object.getJSONObject("data");
            // Type codes not listed here leave attachment null, so the method returns null without
            // reading data.
            switch (type) {
                case CustomAttachmentType.SPEAK_INFO:
                    attachment = new SpeakInfoAttachment();
                    break;
                case CustomAttachmentType.CONNECTED:
                    attachment = new ConnectedAttachment();
                    break;
                case CustomAttachmentType.DISCONNECTED:
                    attachment = new DisConnectedAttachment();
                    break;
                case CustomAttachmentType.ORDER:
                    attachment = new OrderAttachment();
                    break;
                case CustomAttachmentType.SINGLE_ROOM:
                    attachment = new SingleChatRoomAttachment();
                    break;
                case CustomAttachmentType.ORDER_OPERATE:
                    attachment = new OrderOperateAttachment();
                    break;
                case CustomAttachmentType.ORDER_FINISH:
                    attachment = new OrderFinishAttachment();
                    break;
                case CustomAttachmentType.FAMILY_APPLY:
                    attachment = new FamilyApplyAttachment();
                    break;
                case CustomAttachmentType.FAMILY_OPERATE:
                    attachment = new FamilyOperateAttachment();
                    break;
                case CustomAttachmentType.SHARE_ROOM:
                    attachment = new ShareRoomAttachment();
                    break;
                case CustomAttachmentType.TICKET_INVALID:
                    attachment = new TicketInvalidAttachment();
                    break;
                case CustomAttachmentType.HB:
                    attachment = new HBAttachment();
                    break;
                case CustomAttachmentType.HB_PASSWORD:
                    attachment = new HBPasswordAttachment();
                    break;
            }
            // If fromJson throws, the attachment built above is still returned, holding only the
            // fields read before the failure.
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {

        }

        return attachment;
    }

    /**
     * For example, type 28 with data {"hbId":5} gives {"type":28,"data":{"hbId":5}}. A null data
     * leaves the key out, which parse then reads back as no payload.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put("type", type);
        if (data != null) {
            object.put("data", data);
        }
        return object.toJSONString();
    }
}
