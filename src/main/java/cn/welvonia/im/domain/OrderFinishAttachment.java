/*
 * Carries only the id of a finished order under the key orderId.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

public class OrderFinishAttachment extends CustomAttachment {
    private final String KEY_ORDER_ID = "orderId";
    private long orderId;

    /**
     * Package-private empty form for CustomAttachParser to fill through fromJson.
     */
    OrderFinishAttachment() {
        super(CustomAttachmentType.ORDER_FINISH);
    }

    public OrderFinishAttachment(long orderId) {
        this();
        this.orderId = orderId;
    }

    @Override
    protected void parseData(JSONObject data) {
        // getLongValue turns a missing or null orderId into 0 instead of throwing, unlike
        // OrderOperateAttachment, which reads the same key with getLong.
        orderId = data.getLongValue(KEY_ORDER_ID);
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_ORDER_ID, orderId);
        return jsonObject;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
