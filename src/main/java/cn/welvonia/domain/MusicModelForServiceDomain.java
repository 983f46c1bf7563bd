/*
 * Holds the same song data as MusicModelDomain, but with a String id and no network-song flag. It
 * is built only through the default constructor and its setters. isAdded and isPlaying each have
 * two accessor pairs over one field, so setAdded and setIsAdded change the same value.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 音乐
 */
public class MusicModelForServiceDomain implements Serializable {
	//音乐id
	private String id;
	//主播ssid
	private long ssId;
	// 头像地址
	private String profilePath;
	//主播账号
	private String accId;
	//音乐名称
	private String musicName;
	//音乐资源路径
	private String musicUrl;
	//置顶时间
	private long topDate;
	//标记当前音乐为添加状态
	private boolean isAdded;
	//标记当前音乐准在播放状态中
	private boolean isPlaying;

	/**
	 * id is a String here, unlike the Long id of MusicModelDomain, so converting between the two
	 * needs an explicit parse or toString.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTopDate() {
		return topDate;
	}

	public void setTopDate(long topDate) {
		this.topDate = topDate;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean playing) {
		isPlaying = playing;
	}

	public boolean isAdded() {
		return isAdded;
	}

	public void setAdded(boolean added) {
		isAdded = added;
	}

	/**
	 * Returns a boxed copy of the primitive ssId, never null, and 0 until setSsId is called.
	 */
	public Long getSsId() {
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

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public boolean getIsAdded() {
		return this.isAdded;
	}

	public void setIsAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public boolean getIsPlaying() {
		return this.isPlaying;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

}
