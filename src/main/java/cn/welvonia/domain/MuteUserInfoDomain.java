/*
 * Describes one lock or unlock of an anchor's microphone: the anchor's ssId and accId, plus the
 * rank of whoever acted.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 锁麦/取消锁麦(种子用户屏蔽主播声音)
 */
public class MuteUserInfoDomain implements Serializable{
	//锁麦类型 0表示锁麦 1 表示取消锁麦
	private long voiceType;
	//主播ssid
	private long ssId;
	//被操作的主播
	private String accId;
	//控麦操作者权限标识，1为超级管理员，2为种子用户账号
	private int adminType;

	/**
	 * This is the only constructor, so all four values must be given together. voiceType is a
	 * long, though its field comment lists only 0 and 1.
	 */
	public MuteUserInfoDomain(long voiceType, long ssId, String accId, int adminType) {
		this.voiceType = voiceType;
		this.ssId = ssId;
		this.accId = accId;
		this.adminType = adminType;
	}

	public long getVoiceType() {
		return voiceType;
	}

	public void setVoiceType(long voiceType) {
		this.voiceType = voiceType;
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

	public int getAdminType() {
		return adminType;
	}

	public void setAdminType(int adminType) {
		this.adminType = adminType;
	}
}
