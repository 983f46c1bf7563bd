/*
 * Serializable bean for one audio post: its own id, a user id and a room id, the poster's nickname
 * and avatar path, cover and audio URLs, a theme, a visibility value and an add time. Every field
 * is private and passes unchanged through its getter and setter, with no checks on range or null.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 音乐
 */
public class AudioDomain implements Serializable {
	/**
	 * All three ids are primitive longs, so an id that was never set reads as 0 rather than null.
	 */
	private long audioId;// AUDIO_ID bigint(20) 编号

	private long ssId; // SS_ID bigint(20) 用户ID

	private long crId; // CR_ID bigint(20) 房间ID
	private String nickname;//昵称
	private String profilePath;//头像
	private String audioCoverUrl;// AUDIO_COVER_URL varchar(200) 音乐封面

	private String audioUrl;// AUDIO_URL varchar(200) 音乐

	private String theme;// THEME varchar(200) 主题

	/**
	 * Kept as a bare int that no setter limits; a fresh instance holds 0 until setVisibility is
	 * called.
	 */
	private int visibility;// VISIBILITY 可见性

	private long addDate;// ADD_DATE bigint(20) 添加时间

	public long getAudioId() {
		return audioId;
	}

	public void setAudioId(long audioId) {
		this.audioId = audioId;
	}

	public long getSsId() {
		return ssId;
	}

	public void setSsId(long ssId) {
		this.ssId = ssId;
	}

	public long getCrId() {
		return crId;
	}

	public void setCrId(long crId) {
		this.crId = crId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfilePath() {
		return profilePath;
	}

	public void setProfilePath(String profilePath) {
		this.profilePath = profilePath;
	}

	public String getAudioCoverUrl() {
		return audioCoverUrl;
	}

	public void setAudioCoverUrl(String audioCoverUrl) {
		this.audioCoverUrl = audioCoverUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public long getAddDate() {
		return addDate;
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}
}
