/*
 * Carries the state of one skill order: the order and skill ids, a profile path, a state code with
 * its readable text, price type and count, service count, start time and skill name. Only the
 * default constructor exists, so every long starts at 0 and every String at null until its setter
 * runs.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 技能表领主订单状态
 */
public class OrderStateDomain implements Serializable {
	private long orderId;
	private long ssId;
	private String profilePath;
	/**
	 * orderState holds the code and orderStateDes its display text. The class neither links nor
	 * checks the two, so callers set both.
	 */
	private String orderState;
	private String orderStateDes;
	private long addDate;
	private int priceType;
	private long priceTypeNum;
	private long skillId;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getSsId() {
		return ssId;
	}

	public void setSsId(long ssId) {
		this.ssId = ssId;
	}

	public String getProfilePath() {
		return profilePath;
	}

	public void setProfilePath(String profilePath) {
		this.profilePath = profilePath;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getOrderStateDes() {
		return orderStateDes;
	}

	public void setOrderStateDes(String orderStateDes) {
		this.orderStateDes = orderStateDes;
	}

	public long getAddDate() {
		return addDate;
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public long getPriceTypeNum() {
		return priceTypeNum;
	}

	public void setPriceTypeNum(long priceTypeNum) {
		this.priceTypeNum = priceTypeNum;
	}
	public long getServiceNum() {
		return serviceNum;
	}

	public void setServiceNum(long serviceNum) {
		this.serviceNum = serviceNum;
	}

	/**
	 * These fields are declared after the accessors that use them. Java resolves fields anywhere
	 * in the class body, so this order has no effect.
	 */
	private long serviceNum;
	private long serviceStartTime;
	private String skillTypeName;
	public long getServiceStartTime() {
		return serviceStartTime;
	}

	public void setServiceStartTime(long serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}

	public String getSkillTypeName() {
		return skillTypeName;
	}

	public void setSkillTypeName(String skillTypeName) {
		this.skillTypeName = skillTypeName;
	}
	public long getSkillId() {
		return skillId;
	}

	public void setSkillId(long skillId) {
		this.skillId = skillId;
	}

}
