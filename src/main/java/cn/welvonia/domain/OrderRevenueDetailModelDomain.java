/*
 * Holds one line of an order revenue breakdown: who served, which skill, the amount earned and
 * when the order finished.
 */
package cn.welvonia.domain;

import java.io.Serializable;

public class OrderRevenueDetailModelDomain implements Serializable {
	private long ssId;
	private String nickname;
	private String skillTypeName;
	/**
	 * A boxed Double, so it is null until set. Unboxing it into a double while null throws
	 * NullPointerException.
	 */
	private Double income;// 服务金额
	private long date;// 完成时间

	public long getSsId() {
		return ssId;
	}

	public void setSsId(long ssId) {
		this.ssId = ssId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSkillTypeName() {
		return skillTypeName;
	}

	public void setSkillTypeName(String skillTypeName) {
		this.skillTypeName = skillTypeName;
	}

	public Double getIncome() {
		return income;
	}

	public void setIncome(Double income) {
		this.income = income;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

}
