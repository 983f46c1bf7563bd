/*
 * Wraps a whole OrderDomain as the attachment payload, converting it with fastjson bean mapping
 * instead of naming keys by hand.
 */
package cn.welvonia.im.domain;

import cn.welvonia.domain.OrderDomain;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

/**
 * 服务下单
 */
public class OrderAttachment extends CustomAttachment {
    private OrderDomain orderDomain;

    public OrderAttachment(OrderDomain orderDomain) {
        this();
        this.orderDomain = orderDomain;
    }

    OrderAttachment() {
        super(CustomAttachmentType.ORDER);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Re-serialising data and parsing it as OrderDomain maps its keys onto the bean's
        // properties.
        orderDomain = JSON.parseObject(data.toJSONString(), OrderDomain.class);
    }

    @Override
    protected JSONObject packData() {
        // Turns the bean into a JSONObject whose keys are its serialised property names.
        return JSON.parseObject(JSONObject.toJSONString(orderDomain));
    }

    public OrderDomain getOrderDomain() {
        return orderDomain;
    }

    public void setOrderDomain(OrderDomain orderDomain) {
        this.orderDomain = orderDomain;
    }
}
