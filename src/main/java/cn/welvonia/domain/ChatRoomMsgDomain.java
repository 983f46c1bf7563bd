/*
 * Carries one chat-room message: sender and receiver ids, sender display and VIP data, the message
 * text or media references, and extra data for gifts, expressions, admin actions and purchase
 * notices. The integer constants at the top name the codes meant for msgType, which tells a reader
 * what kind of message it is. It is a mutable Serializable bean whose accessors store and return
 * values unchanged, except that getNickName strips line breaks on the way out; fields unrelated to
 * a message's kind stay at 0, false or null.
 */
package cn.welvonia.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 聊天室message messageType
 */
public class ChatRoomMsgDomain implements Serializable {

    /**
     * Code 4 fills the slot between TYPE_NOTIFICATION and TYPE_BOSS_QUIT, so the codes run from 0
     * to 18 with no gaps; a new code needs a value outside that range to avoid clashing.
     */
    public static final int SUOND_MSG = 4;
    public static final int TYPE_MESSAGE = 0;        // 文字消息
    public static final int TYPE_LOG = 1;            // 日志信息
    public static final int TYPE_USERJOIN = 2;       // 入房间通知
    public static final int TYPE_NOTIFICATION = 3;   // 通知信息
    public static final int TYPE_BOSS_QUIT = 5;      // 管理员退出消息
    public static final int TYPE_SINGER_QUIT = 6;    // 老板退出消息
    public static final int TYPE_GIFT_NORMAL = 7;    // 在房间送普通礼物
    public static final int TYPE_GIFT_FULL_SCREEN = 8;       // 全屏礼物消息
    public static final int TYPE_CHANGE_KROOMBG = 9;       // 在房间更换背景
    public static final int TYPE_MESSAGE_ADDIMG = 10;       // 文字与表情混合的消息
    public static final int TYPE_DYNAMIC_EXPRESSION = 11;   // 动态表情
    public static final int TYPE_VIP_UPDATE = 12;           // vip等级更改消息
    public static final int TYPE_SENDGIFT_ALLMIC = 13;      // 送全麦礼物
    public static final int TYPE_DYNAMIC_EXPRESSION_RESULT = 14;    // 动态表情结果通知
    public static final int TYPE_BROADCAST = 15;    // 广播消息
    public static final int TYPE_SEND_HEADDRESS = 16; // 发送头环消息
    public static final int TYPE_STATIC_EXPRESSION = 17;   // 静态表情

    /**
     * 18 is the highest code defined here; msgType is a plain int, so an unknown code passes
     * through this bean unchanged.
     */
    public static final int TYPE_STATIC_EXPRESSION_RESULT = 18;    // 静态表情结果通知

    private int days;  //房间内购买信息房间内展示时间


    private String commodityName;   //购买头环的名字

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }


    /**
     * 用户id
     */
    private long ssId;  //发送人id

    /**
     * 用户id
     */
    private long toSsId;  //收一人id

    /**
     * 用户id
     */
    private String accId;

    /**
     * 用户头像路径
     */
    private String avator;

    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * vip显示的图片
     */
    private String vipUrl;

    /**
     * vip显示的图片
     */
    private String vipUrl2;

    /**
     * vip 等级
     */
    private long vipId;

    /**
     * vip是否有效
     */
    private long vipValid;

    /**
     * 消息类型
     */
    private int msgType;

    /**
     * 消息内容
     */
    private String msg;
    /**
     * 消息音频时长
     */
    private int msgLen;

    /**
     * 语音保存路径 不要持久化这个字段
     */
    private String savePath;

    /**
     * 是否有红包
     */
    private long redBagId;

    /**
     * 消息发送状态
     */
    private boolean sendState;

    /**
     * 发送时间
     */
    private Date postDate;

    /**
     * 0: 普通用户 1：管理员
     */
    private int adminType;

    /**
     * 图片preview
     */
    private String imgUrl;

    /**
     * 图片preview
     */
    private String previewUrl;

    /**
     * 送给谁 不要持久化这个字段
     */
    private String toName;

    /**
     * 房间管理员的操作  0:静音用户  1:取消禁言：2踢人
     */
    private int extra;

    /**
     * 是不是同一个消息
     */
    private String mesUUId;


    /**
     * 用户个人的虚构备注
     */
    private String vestRemark;

    /**
     * 界面显示的用户个人的虚构备注
     */
    private String vestRemarkBroadCast;


    private String staticUrl;       //表情压缩包下载地址

    private String expressionName;     //发送表情的名字（e.g.左耳白色喵）

    private String expressionResult;   //发送表情的前端展示名字（e.g.左耳白色喵*7）

    public String getStaticUrl() {
        return staticUrl;
    }

    public void setStaticUrl(String staticUrl) {
        this.staticUrl = staticUrl;
    }

    public String getExpressionName() {
        return expressionName;
    }

    public void setExpressionName(String expressionName) {
        this.expressionName = expressionName;
    }

    public String getExpressionResult() {
        return expressionResult;
    }

    public void setExpressionResult(String expressionResult) {
        this.expressionResult = expressionResult;
    }

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getNickName() {
        // Removes every carriage return and line feed, so "Ann\r\nLee" comes back as "AnnLee"; a
        // null nickname is returned as null instead of reaching replaceAll. The stored field keeps
        // the raw text, so serialization still writes the line breaks.
        return null == nickName ? nickName : nickName.replaceAll("\r|\n", "");
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getVipId() {
        return vipId;
    }

    public void setVipId(long vipId) {
        this.vipId = vipId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the raw code; a message whose type was never set reads 0, which is TYPE_MESSAGE, so
     * an unset type looks like ordinary text.
     */
    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgLen() {
        return msgLen;
    }

    public void setMsgLen(int msgLen) {
        this.msgLen = msgLen;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getRedBagId() {
        return redBagId;
    }

    public void setRedBagId(long redBagId) {
        this.redBagId = redBagId;
    }

    /**
     * Starts false, so a message reports sendState false until setSendState(true) is called.
     */
    public boolean isSendState() {
        return sendState;
    }

    public void setSendState(boolean sendState) {
        this.sendState = sendState;
    }

    /**
     * Returns the stored Date object itself, not a copy, so a caller that mutates it also changes
     * this message's time; null until set.
     */
    public Date getPostDate() {
        return postDate;
    }

    public void setPostDate(Date postDate) {
        this.postDate = postDate;
    }

    /**
     * Only 0 and 1 are listed for this bean, while the seat and user-info beans use 0 to 4 with 0
     * as room owner, so the same number can mean different roles across these classes.
     */
    public int getAdminType() {
        return adminType;
    }

    public void setAdminType(int adminType) {
        this.adminType = adminType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getVipValid() {
        return vipValid;
    }

    public void setVipValid(long vipValid) {
        this.vipValid = vipValid;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    /**
     * Admin action code per the legend; the default 0 also means mute, so a message that never set
     * it cannot be told apart from a mute action by this field alone.
     */
    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public String getVipUrl() {
        return vipUrl;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    /**
     * Equal strings mark copies of the same message; compare with equals, and expect null when
     * never set.
     */
    public String getMesUUId() {
        return mesUUId;
    }

    public void setMesUUId(String mesUUId) {
        this.mesUUId = mesUUId;
    }

    public String getVipUrl2() {
        return vipUrl2;
    }

    public void setVipUrl2(String vipUrl2) {
        this.vipUrl2 = vipUrl2;
    }

    public String getVestRemark() {
        return vestRemark;
    }

    public void setVestRemark(String vestRemark) {
        this.vestRemark = vestRemark;
    }

    public String getVestRemarkBroadCast() {
        return vestRemarkBroadCast;
    }

    public void setVestRemarkBroadCast(String vestRemarkBroadCast) {
        this.vestRemarkBroadCast = vestRemarkBroadCast;
    }

    public long getToSsId() {
        return toSsId;
    }

    public void setToSsId(long toSsId) {
        this.toSsId = toSsId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * Display length in days for a purchase notice, paired with commodityName; it stays 0 for
     * message kinds that never set it.
     */
    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
