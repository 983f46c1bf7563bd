/*
 * Serializable bean holding the full description of one chat room: a room id and a user id,
 * titles, notice, cover and background images, stream push and pull URLs, tag and display-mode
 * data, timers, counts, access flags and VIP data. Each private field is reached only through its
 * getter and setter, which store and return values unchanged with no range checks, so the ranges
 * given in the field notes are kept by callers, not here. The public static constants name tag ids
 * and showType strings; no method in this class reads them.
 */
package cn.welvonia.domain;

import java.io.Serializable;

public class ChatRoomInfoDomain implements Serializable {
	/**
	 * Fixes the serialization version so a stream written by one build of this class can still be
	 * read by another after compatible field changes; changing the number makes readers reject
	 * older streams with InvalidClassException.
	 */
	public static final long serialVersionUID = -1359078510585805570L;
	private long crId;// CR_ID bigint(20) 编号;bigint
	private long ssId;// 用户ID
	private long phase;// 当前阶段
	/**
	 * Read together with the TAG_ID constants further down: between them they name the tag ids 2,
	 * 3, 4, 5, 7, 8, 9 and 10, and no value 1 or 6 is named in this class.
	 */
	public static final long TAG_ID_PK = 10;//红娘撮合
	/**
	 * Only a constant; the hyRemark field below does not start with this value and stays null
	 * until setHyRemark is called.
	 */
	public static final String HY_REMARK = "hy";
	private String activityRoomInfo;// 活动房间信息
	private long roomTagId;// 表情标签和免费次数id ,只在红娘撮合有效
	/**
	 * Starts at 1 instead of 0, so an instance whose setter is never called reports the first
	 * label type from the note.
	 */
	private int extTagId = 1;// 1红娘标签 2新手标签
	private String extTagUrl;// 表情标签图片地址
	/**
	 * pkPhase starts at 1 and pkSecondTime at -1; readers see these values, not 0, until the
	 * setters run, so -1 marks a timer that was never given a time.
	 */
	private long pkPhase = 1;//红娘撮合阶段
	private long pkSecondTime = -1;// 红娘撮合计时
	private int adminType;//int 房间管理权限 1 房主 2 管理员 3 场控 4 互动成员
	private String vestRemark;//马甲标签，红娘、管家、经纪人
	private String dynamicUrl;//动态地址
	private String previewUrl;//电台动画预览地址
	private String hyRemark;
	private String profilePath;//头像地址
	private int vip;// VIP开关 1开，0关
	private int isKickUser;//是否被踢
	private int onlineNum;//在线人数
	/**
	 * The note for type continues onto the next line, so value 7 belongs to the same list as 2, 3
	 * and 4; the setter accepts any int.
	 */
	private int type; // 类型 2所有人，有消费 // 3 主播，房主 // 4 粉丝（还没付款 的消费的，有关注的） // 7
	// 练歌房
	private int state;//状态 0显示,1下架
	/**
	 * Neither roomRight nor toneQuality is checked against the listed values; an out-of-range int
	 * is stored as given.
	 */
	private int roomRight;// ROOM_RIGHT int 房间权限 1 管理员，2 普通话，3 禁言
	private int toneQuality;// TONE_QUALITY int 音质 1 超高 2 高 3 中 4 低
	/**
	 * Nothing here compares onlineNum with personalRoomMaxNum, so a count above the maximum is
	 * stored without complaint.
	 */
	private int personalRoomMaxNum;// 个人房最大人数
	/**
	 * isPrivateRoom and roomPwd are independent: nothing here requires a password when the flag is
	 * 1 or clears it when the flag is 0.
	 */
	private int isPrivateRoom;// IS_PRIVATE_ROOM 是否是密房,0 否,1是
	private int childChatRoom;// 个人房
	private int freeMicrophone;//	是否可以免费进行上麦的包房，房间列表TV标识也根据这个字段
	private long roomIsCollect;// 房间是否收藏 0 未收藏 、 1 已收藏
	private long expenseSum;// bigint(20) 当前房间最高金额钻石数
	private long callSurplusSecond;// 剩余叫卖时间 秒 0 不在叫卖中
	private long roomCollectNum;// long 房间收藏人数
	private String roomAffiche;// ROOM_AFFICHE varchar(500) 房间公告
	private String roomTitle;// ROOM_TITLE varchar(200) 房间标题
	private long neteaseChatId;// NETEASE_CHAT_ID 对应的网易chatid
	private String roomCover;// ROOM_COVER varchar(200) 房间主页封面 100*200 pixel
	private String streamPushUrl;// STREAM_PUSH_URL varchar(100) 流推送地址
	private String streamPullUrl;// STREAM_PULL_URL varchar(100) 流拉取地址
	/**
	 * Stored as one joined string; this class does no splitting, so callers split on commas
	 * themselves.
	 */
	private String roomTag;// ROOM_TAG varchar(100) 房间标签，多个标签用逗号隔开
	private String roomPwd;// ROOM_PWD varchar(20) 房间密码
	private String roomImage;// ROOM_IMAGE varchar(200) 房间直播图片
	private long addDate;// ADD_DATE bigint(20) 添加时间
	private long editDate;// EDIT_DATE bigint(20) 修改时间
	/**
	 * Its accessors are named isSingChatRoom and setSingChatRoom, so JavaBeans introspection
	 * reports a property called singChatRoom, while tools that read fields directly see
	 * isSingChatRoom; keep both in mind when renaming.
	 */
	private boolean isSingChatRoom = false;//是否是练歌房

	public static final long TAG_ID_MUSIC = 2;//音乐
	public static final long TAG_ID_ENTERTAINMENT = 3;//娱乐
	public static final long TAG_ID_SEND_LIST = 4;//发送
	public static final long TAG_ID_RADIO = 5;//电台标签
	public static final long TAG_ID_GAME = 7;//游戏标签
	public static final long TAG_ID_PIA = 8;//pia戏
	public static final long TAG_ID_FRIEND = 9;//好友标签

	private String commodityName;//商品名字

	private long vipIsValid;// VIP是否有效

	private String welcomeMsg;//房间欢迎语

	private String voiceUrl;//语音地址

	/**
	 * showType is a free String: the SHOW_TYPE constants below name seven values, but setShowType
	 * stores any string, including null, and a fresh instance holds null.
	 */
	private String showType;//有这个类型就有该类型的展示

	private long showId;//该ID表示有其中某个展示的ID（例如：电台的ID，手势的ID）

	public static final String SHOW_TYPE_GOOD_VOICE = "good_voice";//声音好听标签

	public static final String SHOW_TYPE_ASSIGN_ORDER = "assign_order";//派单

	public static final String SHOW_TYPE_HAND_PATTERN = "hand_pattern";//手势

	public static final String SHOW_TYPE_PIA_PATTERN = "pia_pattern";//pia戏

	public static final String SHOW_TYPE_COMMON = "common";//普通聊天

	public static final String SHOW_TYPE_RADIO_STATION = "radio_station";//电台

	public static final String SHOW_TYPE_PK_PATTERN = "pk_pattern";//红娘撮合

	/**
	 * Starts at -1, like pkSecondTime, so a hand timer that was never set can be told apart from
	 * one that has reached 0.
	 */
	private long handSecondTime = -1; // 手势计时

	private String roomBg;//房间背景

	private String roomAfficheTitle;//房间公告标题

	public long getRoomTagId() {
		return roomTagId;
	}

	public void setRoomTagId(long roomTagId) {
		this.roomTagId = roomTagId;
	}

	public int getExtTagId() {
		return extTagId;
	}

	public void setExtTagId(int extTagId) {
		this.extTagId = extTagId;
	}

	public String getExtTagUrl() {
		return extTagUrl;
	}

	public void setExtTagUrl(String extTagUrl) {
		this.extTagUrl = extTagUrl;
	}

	public long getPkPhase() {
		return pkPhase;
	}

	public void setPkPhase(long pkPhase) {
		this.pkPhase = pkPhase;
	}

	public long getPkSecondTime() {
		return pkSecondTime;
	}

	public void setPkSecondTime(long pkSecondTime) {
		this.pkSecondTime = pkSecondTime;
	}

	public long getHandSecondTime() {
		return handSecondTime;
	}

	public void setHandSecondTime(long handSecondTime) {
		this.handSecondTime = handSecondTime;
	}

	public long getPhase() {
		return phase;
	}

	public void setPhase(long phase) {
		this.phase = phase;
	}

	public String getHyRemark() {
		return hyRemark;
	}

	public void setHyRemark(String hyRemark) {
		this.hyRemark = hyRemark;
	}

	public String getProfilePath() {
		return profilePath;
	}

	public void setProfilePath(String profilePath) {
		this.profilePath = profilePath;
	}

	public long getShowId() {
		return showId;
	}

	public void setShowId(long showId) {
		this.showId = showId;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public int getPersonalRoomMaxNum() {
		return personalRoomMaxNum;
	}

	public void setPersonalRoomMaxNum(int personalRoomMaxNum) {
		this.personalRoomMaxNum = personalRoomMaxNum;
	}

	public String getVestRemark() {
		return vestRemark;
	}

	public void setVestRemark(String vestRemark) {
		this.vestRemark = vestRemark;
	}

	public int getChildChatRoom() {
		return childChatRoom;
	}

	public void setChildChatRoom(int childChatRoom) {
		this.childChatRoom = childChatRoom;
	}

	public String getWelcomeMsg() {
		return welcomeMsg;
	}

	public void setWelcomeMsg(String welcomeMsg) {
		this.welcomeMsg = welcomeMsg;
	}

	public int getFreeMicrophone() {
		return freeMicrophone;
	}

	public void setFreeMicrophone(int freeMicrophone) {
		this.freeMicrophone = freeMicrophone;
	}

	public long getRoomCollectNum() {
		return roomCollectNum;
	}

	public void setRoomCollectNum(long roomCollectNum) {
		this.roomCollectNum = roomCollectNum;
	}

	public long getExpenseSum() {
		return expenseSum;
	}

	public void setExpenseSum(long expenseSum) {
		this.expenseSum = expenseSum;
	}

	public long getVipIsValid() {
		return vipIsValid;
	}

	public void setVipIsValid(long vipIsValid) {
		this.vipIsValid = vipIsValid;
	}

	public long getRoomIsCollect() {
		return roomIsCollect;
	}

	public void setRoomIsCollect(long roomIsCollect) {
		this.roomIsCollect = roomIsCollect;
	}

	public long getCallSurplusSecond() {
		return callSurplusSecond;
	}

	public void setCallSurplusSecond(long callSurplusSecond) {
		this.callSurplusSecond = callSurplusSecond;
	}

	public String getRoomImage() {
		return roomImage;
	}

	public boolean isSingChatRoom() {
		return isSingChatRoom;
	}

	public void setSingChatRoom(boolean isSingChatRoom) {
		this.isSingChatRoom = isSingChatRoom;
	}

	public void setRoomImage(String roomImage) {
		this.roomImage = roomImage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsKickUser() {
		return isKickUser;
	}

	public void setIsKickUser(int isKickUser) {
		this.isKickUser = isKickUser;
	}

	public long getSsId() {
		return ssId;
	}

	public void setSsId(long ssId) {
		this.ssId = ssId;
	}

	public long getCrId() {
		return crId;
	}

	public void setCrId(long crId) {
		this.crId = crId;
	}

	public String getRoomTitle() {
		return roomTitle;
	}

	public void setRoomTitle(String roomTitle) {
		this.roomTitle = roomTitle;
	}

	public String getRoomCover() {
		return roomCover;
	}

	public void setRoomCover(String roomCover) {
		this.roomCover = roomCover;
	}

	public String getStreamPushUrl() {
		return streamPushUrl;
	}

	public void setStreamPushUrl(String streamPushUrl) {
		this.streamPushUrl = streamPushUrl;
	}

	public String getStreamPullUrl() {
		return streamPullUrl;
	}

	public void setStreamPullUrl(String streamPullUrl) {
		this.streamPullUrl = streamPullUrl;
	}

	public int getRoomRight() {
		return roomRight;
	}

	public void setRoomRight(int roomRight) {
		this.roomRight = roomRight;
	}

	public String getRoomPwd() {
		return roomPwd;
	}

	public void setRoomPwd(String roomPwd) {
		this.roomPwd = roomPwd;
	}

	public String getRoomTag() {
		return roomTag;
	}

	public void setRoomTag(String roomTag) {
		this.roomTag = roomTag;
	}

	public String getRoomTagUrl() {
		return roomTagUrl;
	}

	public void setRoomTagUrl(String roomTagUrl) {
		this.roomTagUrl = roomTagUrl;
	}

	/**
	 * Declared below its accessors; where a field sits in the class body does not affect access
	 * from methods, and like the other reference fields it is null until set.
	 */
	private String roomTagUrl;// ROOM_TAG_URL varchar(100) 房间标签对应icon 12*15 pixel

	public int getIsPrivateRoom() {
		return isPrivateRoom;
	}

	public void setIsPrivateRoom(int isPrivateRoom) {
		this.isPrivateRoom = isPrivateRoom;
	}

	public int getOnlineNum() {
		return onlineNum;
	}

	public void setOnlineNum(int onlineNum) {
		this.onlineNum = onlineNum;
	}

	public String getRoomAffiche() {
		return roomAffiche;
	}

	public void setRoomAffiche(String roomAffiche) {
		this.roomAffiche = roomAffiche;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getAddDate() {
		return addDate;
	}

	/**
	 * personalRoomShow is declared further down with an explicit 0, the same value an int field
	 * gets by default.
	 */
	public int getPersonalRoomShow() {
		return personalRoomShow;
	}

	public void setPersonalRoomShow(int personalRoomShow) {
		this.personalRoomShow = personalRoomShow;
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}

	public long getEditDate() {
		return editDate;
	}

	public void setEditDate(long editDate) {
		this.editDate = editDate;
	}

	private int personalRoomShow = 0;

	public long getNeteaseChatId() {
		return neteaseChatId;
	}

	public void setNeteaseChatId(long neteaseChatId) {
		this.neteaseChatId = neteaseChatId;
	}

	public int getAdminType() {
		return adminType;
	}

	public void setAdminType(int adminType) {
		this.adminType = adminType;
	}

	public int getToneQuality() {
		return toneQuality;
	}

	public void setToneQuality(int toneQuality) {
		this.toneQuality = toneQuality;
	}

	/**
	 * vip is an int while vipIsValid is a long, so copying vipIsValid into an int needs an
	 * explicit cast.
	 */
	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getRoomAfficheTitle() {
		return roomAfficheTitle;
	}

	public void setRoomAfficheTitle(String roomAfficheTitle) {
		this.roomAfficheTitle = roomAfficheTitle;
	}

	public String getRoomBg() {
		return roomBg;
	}

	public void setRoomBg(String roomBg) {
		this.roomBg = roomBg;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getDynamicUrl() {
		return dynamicUrl;
	}

	public void setDynamicUrl(String dynamicUrl) {
		this.dynamicUrl = dynamicUrl;
	}

    public String getActivityRoomInfo() {
        return activityRoomInfo;
    }

    public void setActivityRoomInfo(String activityRoomInfo) {
        this.activityRoomInfo = activityRoomInfo;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * Like the other String fields, commodityName has no default and is null until
     * setCommodityName is called.
     */
    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }
}
