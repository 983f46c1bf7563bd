package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 本地保存的扩展内容
 */
public class ChatMsgLocalExtension implements Serializable {

	/**
	 * 家族申请状态
	 */
	public static final String FAMILY_APPLY_STATE = "familyApplyState";
	/**
	 * 已操作的订单消息
	 */
	public static final String OPERATED_ORDER = "operatedOrder";
	/**
	 * 订单状态
	 */
	public static final String ORDER_STATE = "orderState";
	/**
	 * 口令红包已失效
	 */
	public static final String TICKET_INVALID = "ticketInvalid";
}
