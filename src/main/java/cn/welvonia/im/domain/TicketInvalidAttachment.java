/*
 * Carries only the ticket-expiry type code: incoming data is ignored and its payload is always an
 * empty data object.
 */
package cn.welvonia.im.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 票券过期
 */
public class TicketInvalidAttachment extends CustomAttachment {
    public TicketInvalidAttachment() {
        super(CustomAttachmentType.TICKET_INVALID);
    }

    @Override
    protected void parseData(JSONObject data) {

    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }
}
