/*
 * Holds one participant's standing in a Music PK: identity, avatar, queue, fight value, running
 * total and the public-screen remark. It can only be built through its eight-argument constructor,
 * and the setters change single values afterwards.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * <p>Music PK的结果</p>
 */
public class PKResultDomain implements Serializable {

	//主播ssid
	private long ssId;
	//性别
	private int sex;
	//头像地址
	private String proFilePath;
	//昵称
	private String nickname;
	//队列
	private String queue;
	//战斗量
	private long fightNum;
	//战斗总量
	private long sumFightNum;
	//盲选 公屏输出的文案
	private String remark;

	/**
	 * Arguments are positional. fightNum and sumFightNum are both long, and proFilePath, nickname,
	 * queue and remark are all Strings, so swapped neighbours compile without error. Nothing here
	 * keeps sumFightNum at or above fightNum.
	 */
	public PKResultDomain(long ssId, int sex, String proFilePath, String nickname, String queue, long fightNum, long sumFightNum, String remark) {
		this.ssId = ssId;
		this.sex = sex;
		this.proFilePath = proFilePath;
		this.nickname = nickname;
		this.queue = queue;
		this.fightNum = fightNum;
		this.sumFightNum = sumFightNum;
		this.remark = remark;
	}

	public long getSsId() {
		return ssId;
	}

	public void setSsId(long ssId) {
		this.ssId = ssId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getProFilePath() {
		return proFilePath;
	}

	public void setProFilePath(String proFilePath) {
		this.proFilePath = proFilePath;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public long getFightNum() {
		return fightNum;
	}

	public void setFightNum(long fightNum) {
		this.fightNum = fightNum;
	}

	public long getSumFightNum() {
		return sumFightNum;
	}

	public void setSumFightNum(long sumFightNum) {
		this.sumFightNum = sumFightNum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
