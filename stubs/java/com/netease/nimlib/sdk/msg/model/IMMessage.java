// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.model.IMMessage (a class here, not an
// interface; called members only). A message is made by the builders on the sending side, from the
// logged-in account; the receiving side gets its own copy from received().
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IMMessage {
    private final String uuid;
    private String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private final String content;
    private final MsgAttachment attachment;
    private final String fromAccount;
    private final String fromNick;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private final long time;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private CustomMessageConfig config;

    /** Stand-in internal: an outgoing message of the logged-in account, made by the builders. */
    public IMMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                     MsgAttachment attachment) {
        this.uuid = UUID.randomUUID().toString();
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
        this.fromAccount = AuthService.account();
        NimUserInfo sender = fromAccount == null ? null : NIMClient.getService(UserService.class).getUserInfo(fromAccount);
        this.fromNick = sender == null ? null : sender.getName();
        this.time = System.currentTimeMillis();
    }

    /** Stand-in internal: the receiver's copy of this P2P message (same uuid, session = sender). */
    public IMMessage received() {
        IMMessage copy = new IMMessage(this);
        copy.sessionId = fromAccount;
        return copy;
    }

    /**
     * Stand-in internal: an extension as it arrives over the wire, as JSON (numbers come back sized),
     * its objects and arrays handed on as HashMap and ArrayList.
     */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> overTheWire(Map<String, Object> extension) {
        return extension == null ? null : (Map<String, Object>) plain(JSON.parse(JSON.toJSONString(extension)));
    }

    private static Object plain(Object json) {
        if (json instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) json).entrySet()) {
                map.put((String) entry.getKey(), plain(entry.getValue()));
            }
            return map;
        } else if (json instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) json) {
                list.add(plain(item));
            }
            return list;
        }
        return json;
    }

    /**
     * Stand-in internal: the copy of from that another account receives: same uuid, incoming,
     * delivered, its remote extension as it arrives over the wire.
     */
    protected IMMessage(IMMessage from) {
        this.uuid = from.uuid;
        this.sessionId = from.sessionId;
        this.sessionType = from.sessionType;
        this.msgType = from.msgType;
        this.content = from.content;
        this.attachment = from.attachment;
        this.fromAccount = from.fromAccount;
        this.fromNick = from.fromNick;
        this.time = from.time;
        this.direct = MsgDirectionEnum.In;
        this.status = MsgStatusEnum.success;
        this.remoteExtension = overTheWire(from.remoteExtension);
        this.config = from.config;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    /** File attachments stay on this device, so they count as transferred. */
    public AttachStatusEnum getAttachStatus() {
        return attachment instanceof AudioAttachment || attachment instanceof ImageAttachment
                ? AttachStatusEnum.transferred : AttachStatusEnum.def;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    /** The sender's name when the message was made, as the backend registered it (see UserService). */
    public String getFromNick() {
        return fromNick;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    /** Stand-in internal: the message's config, or null. */
    public CustomMessageConfig getConfig() {
        return config;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    /** No anti-spam check runs in process. */
    public void setNIMAntiSpamOption(NIMAntiSpamOption option) {
    }
}
