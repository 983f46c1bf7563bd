// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser. The
// in-process service hands attachments over as objects, so it never needs a parser itself.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
