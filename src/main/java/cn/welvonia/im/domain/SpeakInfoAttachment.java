/*
 * Carries an anchor account and an info string that go along with a message, under the keys
 * account and info.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 发消息时需要携带的主播信息
 */
public class SpeakInfoAttachment extends CustomAttachment {
    private final String KEY_ACCOUNT = "account";
    private final String KEY_INFO = "info";
    private String account;
    private String info;

    /**
     * Package-private empty form that CustomAttachParser creates before fromJson.
     */
    SpeakInfoAttachment() {
        super(CustomAttachmentType.SPEAK_INFO);
    }

    public SpeakInfoAttachment(String account, String info) {
        this();
        this.account = account;
        this.info = info;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Missing keys leave the fields null; packData writes the same two keys back.
        this.account = data.getString(KEY_ACCOUNT);
        this.info = data.getString(KEY_INFO);
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_ACCOUNT, account);
        jsonObject.put(KEY_INFO, info);
        return jsonObject;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
