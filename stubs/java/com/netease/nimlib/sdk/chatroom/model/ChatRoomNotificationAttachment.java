// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment:
// a member event of a room (entered, kicked, muted...). Nicks are the names the app's backend
// registered (see UserService).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ChatRoomNotificationAttachment implements MsgAttachment {
    private final NotificationType type;
    private final String operator;
    private final String target;
    private final Map<String, Object> extension;

    /** Stand-in internal: made by ChatRoomService. */
    public ChatRoomNotificationAttachment(NotificationType type, String operator, String target,
                                          Map<String, Object> extension) {
        this.type = type;
        this.operator = operator;
        this.target = target;
        this.extension = extension;
    }

    public NotificationType getType() {
        return type;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorNick() {
        return NIMClient.getService(UserService.class).getUserInfo(operator).getName();
    }

    /**
     * Always a one-element list here, even when the target is null; the SDK's attachment can list
     * several targets.
     */
    public ArrayList<String> getTargets() {
        return new ArrayList<>(Collections.singletonList(target));
    }

    public ArrayList<String> getTargetNicks() {
        return new ArrayList<>(Collections.singletonList(NIMClient.getService(UserService.class).getUserInfo(target).getName()));
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public String toJson(boolean send) {
        return null;
    }
}
