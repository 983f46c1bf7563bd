/*
 * Represents one private message with boxed Long ids, a Date post time, and sender, avatar and
 * media details. Instances are ordered by id, largest first, through compareTo, so sorting a list
 * puts the highest ids at the front. All other members only read or write fields.
 */
package cn.welvonia.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 私信详细信息
 */
@SuppressWarnings("serial")
public class PrivateMessageDomain implements Serializable,Comparable<PrivateMessageDomain>{
	/**
	 * A public constant equal to 0. No member of this class reads it, so its meaning comes from
	 * the code that compares against it.
	 */
	public static final int PRIVATE_MESSAGE_JPUSH = 0;
	/**
	 * The Long ids are boxed and may be null. compareTo unboxes id, so every instance being sorted
	 * needs an id set, or a NullPointerException is thrown.
	 */
	private Long id;
	private Long yyid;
	private Long fromYyid;
	private String fromNickName;
	private String avator;
	private String avatorLocalFilePath;
	private String content;
	private Date postDate;
	private int fromMe;
	private int sendState;//发送状态
	//私信消息
	private int msgType;
	private int msgLen;
	private String savePath;
	private String toNickName;
	public String getToyyAvator() {
		return toyyAvator;
	}

	public void setToyyAvator(String toyyAvator) {
		this.toyyAvator = toyyAvator;
	}

	private String toyyAvator;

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

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getYyid() {
		return yyid;
	}

	public void setYyid(Long yyid) {
		this.yyid = yyid;
	}

	public Long getFromYyid() {
		return fromYyid;
	}

	public void setFromYyid(Long fromYyid) {
		this.fromYyid = fromYyid;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getAvatorLocalFilePath() {
		return avatorLocalFilePath;
	}

	public void setAvatorLocalFilePath(String avatorLocalFilePath) {
		this.avatorLocalFilePath = avatorLocalFilePath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getPostDate() {
		return postDate;
	}

	public void setPostDate(Date postDate) {
		this.postDate = postDate;
	}

	public int getFromMe() {
		return fromMe;
	}

	public void setFromMe(int fromMe) {
		this.fromMe = fromMe;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	@Override
	public String toString() {
		return "PrivateMessageDomain{" +
				"id=" + id +
				", yyid=" + yyid +
				", fromYyid=" + fromYyid +
				", fromNickName='" + fromNickName + '\'' +
				", avator='" + avator + '\'' +
				", avatorLocalFilePath='" + avatorLocalFilePath + '\'' +
				", content='" + content + '\'' +
				", postDate=" + postDate +
				", fromMe=" + fromMe +
				'}';
	}

	// 按id倒序排列
	@Override
	public int compareTo(PrivateMessageDomain another) {
		// Returns -1 when this id is larger, 0 when equal and 1 when smaller, which gives
		// descending order. For example, with ids 7 and 3, 7 - 3 = 4 > 0 gives -1, so 7 sorts
		// first. equals is not overridden, so a TreeSet or TreeMap treats two messages with equal
		// ids as one entry even though they are different objects.
		return this.getId().longValue() - another.getId().longValue() > 0L ? -1 : (this.getId().longValue() == another.getId().longValue()) ? 0 : 1;
	}
}
