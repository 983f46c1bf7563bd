// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.attachment.AudioAttachment: a local
// audio file and its length in milliseconds.
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;

public class AudioAttachment implements MsgAttachment {
    private final String path;
    private final long duration;

    /** Stand-in internal: made by the message builders. */
    public AudioAttachment(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        object.put("path", path);
        object.put("dur", duration);
        return object.toJSONString();
    }
}
