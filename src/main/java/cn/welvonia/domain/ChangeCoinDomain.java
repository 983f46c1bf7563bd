/*
 * Serializable bean for one coin exchange option: a product id string, a description, coin and
 * money amounts, a ratio, a primary key, and add and edit times, each exposed through a getter and
 * setter.
 */
package cn.welvonia.domain;

import java.io.Serializable;

public class ChangeCoinDomain implements Serializable {
	private String appleId;//	购买产品的ID值
	private String des;//	金额描述

	/**
	 * coin, id and rmb are boxed Longs, so each stays null until set, while ratio and both times
	 * are primitives that start at 0; nothing here derives ratio from coin and rmb, so all three
	 * are stored independently.
	 */
	private Long coin;//	可兑换金币数
	private Long id;//	主键
	private double ratio;//	比率
	private Long rmb;//	人民币值，例如说6元，就是填成6
	private long addDate;//	添加时间
	private long editDate;//	修改时间

	public String getAppleId() {
		return appleId;
	}

	public void setAppleId(String appleId) {
		this.appleId = appleId;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public Long getCoin() {
		return coin;
	}

	public void setCoin(Long coin) {
		this.coin = coin;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public Long getRmb() {
		return rmb;
	}

	public void setRmb(Long rmb) {
		this.rmb = rmb;
	}

	public long getAddDate() {
		return addDate;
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
}
