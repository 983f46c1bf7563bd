/*
 * A CONNECTED custom attachment that carries a user id and a nick. They are read from and written
 * to JSON under the keys "uid" and "nick", so packData produces what parseData reads. The user id
 * is held in account.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 用户连接
 */
public class ConnectedAttachment extends CustomAttachment {
    private final String KEY_UID = "uid";
    private final String KEY_NICK = "nick";
    private String account;
    private String nick;

    /**
     * The parser uses this constructor and then fills the fields through fromJson.
     */
    ConnectedAttachment() {
        super(CustomAttachmentType.CONNECTED);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.account = data.getString(KEY_UID);
        this.nick = data.getString(KEY_NICK);
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_UID, account);
        jsonObject.put(KEY_NICK, nick);
        return jsonObject;
    }
}
