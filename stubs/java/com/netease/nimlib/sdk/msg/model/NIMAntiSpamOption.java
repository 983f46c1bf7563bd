// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption (called
// fields only; there is no anti-spam check in process).
package com.netease.nimlib.sdk.msg.model;

public class NIMAntiSpamOption {
    public boolean enable;
    public String content;
}
