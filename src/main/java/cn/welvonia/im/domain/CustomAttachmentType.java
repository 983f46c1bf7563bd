package cn.welvonia.im.domain;

/**
 * 扩展消息类型名称和ID的映射关系表
 */
public interface CustomAttachmentType {
    /**
     * 用户连接。
     */
    int CONNECTED = 2;

    /**
     * 用户断开连接。
     */
    int DISCONNECTED = 3;

    /**
     * 设置主播信息
     */
    int SPEAK_INFO = 6;

    /**
     * 服务下单
     */
    int ORDER = 20;

    /**
     * 收藏语音房，分享语音房
     */
    int SINGLE_ROOM = 21;

    /**
     * 订单操作
     */
    int ORDER_OPERATE = 22;

    /**
     * 订单完结
     */
    int ORDER_FINISH = 23;

    /**
     * 家族申请
     */
    int FAMILY_APPLY = 24;

    /**
     * 家族同意或者拒绝操作
     */
    int FAMILY_OPERATE = 25;

    /**
     * 分享语音房间
     */
    int SHARE_ROOM = 26;

    /**
     * 通知用户票劵过期
     */
    int TICKET_INVALID = 27;

    /**
     * 通知用户红包状态变化
     */
    int HB = 28;

    /**
     * 加入房间 房间输入密码
     */
    int HB_PASSWORD = 29;
}
