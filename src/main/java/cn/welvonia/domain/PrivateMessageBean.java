/*
 * Holds one private message as a flat bean: ids of both parties, text or media details, direction,
 * post time, state and notice kind. Fields are filled through setters only, since the class has
 * just the default constructor.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 私信详细信息
 */
public class PrivateMessageBean implements Serializable {
	private int id;
	private long yyid;
	private long fromYyid;
	private String content;
	/**
	 * An int rather than a boolean, so direction is coded as a number whose values this class does
	 * not fix.
	 */
	private int fromMe;
	/**
	 * Stored as text, unlike the Date in PrivateMessageDomain, so moving data between the two
	 * needs parsing or formatting.
	 */
	private String postTime;
	private String toNickname;
	private int state;
	private String toAvator;
	//消息通知类型 0:极光推送的私信，1:加好友，2:好友申请发送的消息
	private int noticType;
	//私信消息
	private int msgtype,msglen,sendstate;
	private String savepath;

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}

	public int getMsglen() {
		return msglen;
	}

	public void setMsglen(int msglen) {
		this.msglen = msglen;
	}

	public String getToNickname() {
		return toNickname;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public String getToAvator() {
		return toAvator;
	}

	public void setToAvator(String toAvator) {
		this.toAvator = toAvator;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getYyid() {
		return yyid;
	}

	public void setYyid(long yyid) {
		this.yyid = yyid;
	}

	public long getFromYyid() {
		return fromYyid;
	}

	public void setFromYyid(long fromYyid) {
		this.fromYyid = fromYyid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromMe() {
		return fromMe;
	}

	public void setFromMe(int fromMe) {
		this.fromMe = fromMe;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSendstate() {
		return sendstate;
	}

	public void setSendstate(int sendstate) {
		this.sendstate = sendstate;
	}

	@Override
	public String toString() {
		// Prints only id, the two yyid values, content, fromMe, postTime, state and noticType.
		// Names, avatar, media fields and sendstate are left out, so log output does not show
		// them.
		return "PrivateMessageBean{" +
				"id=" + id +
				", yyid=" + yyid +
				", fromYyid=" + fromYyid +
				", content='" + content + '\'' +
				", fromMe=" + fromMe +
				", postTime=" + postTime +
				", state=" + state +
				", noticType=" + noticType +
				'}';
	}

	public int getNoticType() {
		return noticType;
	}

	public void setNoticType(int noticType) {
		this.noticType = noticType;
	}
}
