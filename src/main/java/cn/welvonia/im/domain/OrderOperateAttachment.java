/*
 * Carries an accept or reject decision on an order, with the id of the message it answers and the
 * order id.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 服务订单操作
 */
public class OrderOperateAttachment extends CustomAttachment {

    private String KEY_ACCEPT = "accept";
    /**
     * The uuId field travels under the key messageId, not uuid.
     */
    private String KEY_UUID = "messageId";
    private String KEY_ORDER_ID = "orderId";
    private boolean accept;
    private String uuId;
    private long orderId;

    /**
     * Package-private empty form used by CustomAttachParser.
     */
    OrderOperateAttachment() {
        super(CustomAttachmentType.ORDER_OPERATE);
    }

    public OrderOperateAttachment(boolean accept, String uuId, long orderId) {
        this();
        this.accept = accept;
        this.uuId = uuId;
        this.orderId = orderId;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing accept key reads as false.
        this.accept = data.getBooleanValue(KEY_ACCEPT);
        this.uuId = data.getString(KEY_UUID);
        // getLong returns a boxed value, so a missing orderId fails on unboxing;
        // CustomAttachParser.parse catches that and returns this attachment with accept and uuId
        // already set.
        this.orderId = data.getLong(KEY_ORDER_ID);
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_ACCEPT, accept);
        jsonObject.put(KEY_UUID, uuId);
        jsonObject.put(KEY_ORDER_ID, orderId);
        return jsonObject;
    }

    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
