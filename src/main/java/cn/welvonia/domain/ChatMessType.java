package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 聊天室消息类型
 */
public class ChatMessType implements Serializable {

	/**
	 * 收文字消息
	 */
	public static final int TXT_IN = 101;
	/**
	 * 发文字消息
	 */
	public static final int TXT_OUT = 102;
	/**
	 * 收图片消息
	 */
	public static final int IMG_IN = 201;
	/**
	 * 发图片消息
	 */
	public static final int IMG_OUT = 202;
	/**
	 * 收音频消息
	 */
	public static final int AUDIO_IN = 301;
	/**
	 * 发音频消息
	 */
	public static final int AUDIO_OUT = 302;
	/**
	 * 收订单消息
	 */
	public static final int ORDER_TXT_IN = 303;
	/**
	 * 发订单消息
	 */
	public static final int ORDER_TXT_OUT = 304;
	/**
	 * 收语音room
	 */
	public static final int KROOM_TXT_IN = 305;
	/**
	 * 发语音room
	 */
	public static final int KROOM_TXT_OUT = 306;
	/**
	 * 收下单评价的操作消息
	 */
	public static final int ORDER_OPERATE_IN = 307;
	/**
	 * 发下单评价的操作消息
	 */
	public static final int ORDER_OPERATE_OUT = 308;
	/**
	 * 收申请家族消息
	 */
	public static final int FAMILY_APPLY_IN = 309;
	/**
	 * 发申请家族消息
	 */
	public static final int FAMILY_APPLY_OUT = 310;
	/**
	 * 收家族操作消息
	 */
	public static final int FAMILY_OPERATE_IN = 311;
	/**
	 * 发家族操作消息
	 */
	public static final int FAMILY_OPERATE_OUT = 312;
	/**
	 * 收订单完成的操作消息
	 */
	public static final int ORDER_FINISH_IN = 313;
	/**
	 * 发订单完成的操作消息
	 */
	public static final int ORDER_FINISH_OUT = 314;
	/**
	 * 收空房间分享
	 */
	public static final int SHARE_ROOM_IN = 315;
	/**
	 * 发空房间分享
	 */
	public static final int SHARE_ROOM_OUT = 316;
	/**
	 * 收红包
	 */
	public static final int CHAT_HB_IN = 317;
	/**
	 * 发红包
	 */
	public static final int CHAT_HB_OUT = 318;
	/**
	 * 收口令红包
	 */
	public static final int CHAT_HBPASSWORD_IN = 319;
	/**
	 * 发口令红包
	 */
	public static final int CHAT_HBPASSWORD_OUT = 320;
}
