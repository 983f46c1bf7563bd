/*
 * Carries the account and nickname of a disconnected user under the keys uid and nick, reading
 * them in parseData and writing the same keys in packData.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 用户断开连接
 */
public class DisConnectedAttachment extends CustomAttachment {
    private final String KEY_UID = "uid";
    private final String KEY_NICK = "nick";
    private String account;
    private String nick;


    /**
     * Package-private so CustomAttachParser can create an empty instance before fromJson fills it.
     */
    DisConnectedAttachment() {
        super(CustomAttachmentType.DISCONNECTED);
    }

    public DisConnectedAttachment(String account, String nick) {
        this();
        this.account = account;
        this.nick = nick;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Missing keys leave the fields null.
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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
