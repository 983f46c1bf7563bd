// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.attachment.ImageAttachment: a local
// image file; with no upload server its url is the file's own URI.
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class ImageAttachment implements MsgAttachment {
    private final String path;

    /** Stand-in internal: made by the message builders. */
    public ImageAttachment(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return Uri.fromFile(new File(path)).toString();
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        object.put("path", path);
        return object.toJSONString();
    }
}
