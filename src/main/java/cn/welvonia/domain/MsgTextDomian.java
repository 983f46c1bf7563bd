/*
 * Carries one room message: a chat line, a control notice, a gift announcement, a stream-start
 * notice or a Music PK result. The only constructor fills the thirteen core values at once. The PK
 * phase, the PK result list and the full-server animation data are left at 0 or null and are
 * attached afterwards through their setters. Nested ControlMsgType gives fixed integer codes for
 * control notices, and the class holds no logic beyond reading and writing its fields.
 */
package cn.welvonia.domain;

import java.io.Serializable;
import java.util.List;

public class MsgTextDomian implements Serializable {
	private long ssId;
	private	int microphoneId;//花费送礼者麦序
	private String nickname;//花费送礼者昵称
	//系统相关消息传送标识
	private int typeFlag;
	//花费等级(VIP)，开播时VIP radio 的type（id）
	private String vipUrl;
	//开播时VIP输出文本内容
	private String vestRemark;

	//聊天相关消息属性
	private String content;

	/**
	 * Arguments are positional, and several neighbouring String parameters share a type
	 * (nickName2, toNickName and giftUrl, then vipUrl, vestRemark and content). Passing two of
	 * them in the wrong order still compiles and only shows up as wrong text. There is no other
	 * constructor, so every value must be supplied, with 0 or null where a message kind does not
	 * use it.
	 */
	public MsgTextDomian(long ssId, int microphoneId, String nickname, int typeFlag, long crId, String roomTitle, String nickName2, String toNickName, String giftUrl, int giftNum, String vipUrl, String vestRemark, String content) {
		this.ssId = ssId;
		this.microphoneId = microphoneId;
		this.nickname = nickname;
		this.typeFlag = typeFlag;
		this.crId = crId;
		this.roomTitle = roomTitle;
		this.nickName2 = nickName2;
		this.toNickName = toNickName;
		this.giftUrl = giftUrl;
		this.giftNum = giftNum;
		this.vipUrl = vipUrl;
		this.vestRemark = vestRemark;
		this.content = content;
	}

	/**
	 * 公聊闯关进度
	 */
	private long phase;
	/**
	 *Music pK的结果
	 */
	private List<PKResultDomain> pkResultDomainList;
	/**
	 * 给房间内全服发送消息的礼物（土豪）动画相关属性
	 */
	private BlindFullAnimDomain blindFullAnimDomain;
	/**
	 * 开播 线路id
	 */
	private long crId;
	/**
	 * 开播房间标题
	 */
	private String roomTitle;
	/**
	 * 接收到的礼物型房间公告，赠送礼物者的昵称
	 */
	private String nickName2;
	/**
	 * 接收到的礼物型房间公告，赠送礼物的昵称
	 */
	private String toNickName;
	/**
	 * 接收到的礼物型房间公告，赠送礼物的图片路径
	 */
	private String giftUrl;
	/**
	 * 接收到的礼物型房间公告，赠送礼物的数量
	 */
	private int giftNum;

	public List<PKResultDomain> getPkResultDomainList() {
		return pkResultDomainList;
	}

	public void setPkResultDomainList(List<PKResultDomain> pkResultDomainList) {
		this.pkResultDomainList = pkResultDomainList;
	}

	public long getPhase() {
		return phase;
	}

	public void setPhase(long phase) {
		this.phase = phase;
	}

	public BlindFullAnimDomain getBlindFullAnimDomain() {
		return blindFullAnimDomain;
	}

	public void setBlindFullAnimDomain(BlindFullAnimDomain blindFullAnimDomain) {
		this.blindFullAnimDomain = blindFullAnimDomain;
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

	public String getNickName2() {
		return nickName2;
	}

	public void setNickName2(String nickName2) {
		this.nickName2 = nickName2;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getGiftUrl() {
		return giftUrl;
	}

	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public long getSsId() {
		return ssId;
	}

	public void setSsId(long ssId) {
		this.ssId = ssId;
	}

	public int getMicrophoneId() {
		return microphoneId;
	}

	public void setMicrophoneId(int microphoneId) {
		this.microphoneId = microphoneId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getTypeFlag() {
		return typeFlag;
	}

	public void setTypeFlag(int typeFlag) {
		this.typeFlag = typeFlag;
	}

	public String getVipUrl() {
		return vipUrl;
	}

	public void setVipUrl(String vipUrl) {
		this.vipUrl = vipUrl;
	}

	public String getVestRemark() {
		return vestRemark;
	}

	public void setVestRemark(String vestRemark) {
		this.vestRemark = vestRemark;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Each constant wraps a fixed code from 1 to 15, for example CHAT_BROADCAST is 10 and
	 * TIRE_CHANGE is 15. The codes travel as plain ints, so renumbering a constant changes what
	 * any stored or sent value means.
	 */
	public static enum ControlMsgType {
		UPROOMCONTROL(1), DOWNROOMCONTROL(2),//添加/踢出 主管
		UPCHANNEL(3), DOWNCHANNEL(4),//加入/取消麦序
		CANCEL_DOWNREQUEST(5), CANCEL_MUTE_USERVOICE(6), MUTE_USERVOICE(7),
		LOCK_MIC(8),  GIFT_ALL_NO(9), CHAT_BROADCAST(10),
		BLIND_STEP_CHANGE(11),PK_CHAT_PHASE(12),
		GOOD_VOICE_PHASE(13),TEACHER_TURN_AROUND(14),
		TIRE_CHANGE(15);

		private int value;

		ControlMsgType(int type) {
			this.value = type;
		}

		/**
		 * Use this rather than ordinal(): the codes start at 1, so ordinal() is one lower for
		 * every constant (UPROOMCONTROL is 1 here but has ordinal 0).
		 */
		public int getValue() {
			return value;
		}
	}

}
