/*
 * Abstract base for custom attachments: a subclass fixes its type code in the constructor and
 * supplies parseData and packData, which fromJson and toJson wrap.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 定制化消息附件抽象基类
 */
public abstract class CustomAttachment implements MsgAttachment {
    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    /**
     * A null data object is skipped, leaving subclass fields at their defaults.
     */
    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return cn.welvonia.im.domain.CustomAttachParser.packData(type, packData());
    }

    public int getType() {
        return type;
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
