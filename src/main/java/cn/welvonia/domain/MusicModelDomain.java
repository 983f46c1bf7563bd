/*
 * Describes one song in an anchor's music list: its id, owner, name, resource path, pin time and
 * whether it is a network pick. The isAdded and isPlaying flags are never set by either
 * constructor, so they start false. Each boolean is reachable through two accessor pairs that read
 * and write the same field.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 音乐
 */
public class MusicModelDomain implements Serializable {

	/**
	 * Fixed stream id: serialized copies can be read back after compatible field changes only
	 * while this number stays the same.
	 */
	private static final long serialVersionUID = 4479372299030082530L;
	//音乐id
	private Long id;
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
	//是否是网选歌曲
	private boolean isNetSong;
	//标记当前音乐为添加状态
	private boolean isAdded;
	//标记当前音乐准在播放状态中
	private boolean isPlaying;

	public MusicModelDomain(Long id, long ssId, String profilePath, String accId, String musicName, String musicUrl, long topDate, boolean isNetSong) {
		this.id = id;
		this.ssId = ssId;
		this.profilePath = profilePath;
		this.accId = accId;
		this.musicName = musicName;
		this.musicUrl = musicUrl;
		this.topDate = topDate;
		this.isNetSong = isNetSong;
	}

	/**
	 * Leaves id null and every other field at 0, false or null, so getId can return null.
	 */
	public MusicModelDomain() {

	}

	public boolean isNetSong() {
		return isNetSong;
	}

	public void setNetSong(boolean netSong) {
		isNetSong = netSong;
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

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Boxes the primitive ssId, so the result is never null; an object from the no-arg constructor
	 * reports 0.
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

	/**
	 * Same field as isAdded()/setAdded(). JavaBeans naming maps isAdded() to a property called
	 * added and getIsAdded() to one called isAdded, so both names reach this flag.
	 */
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

	public boolean getIsNetSong() {
		return this.isNetSong;
	}

	public void setIsNetSong(boolean isNetSong) {
		this.isNetSong = isNetSong;
	}

}
