/*
 * Serializable bean holding room background and radio-station animation resources for two client
 * platforms: one Android animation URL and three iOS URLs at 1x, 2x and 3x scale, plus cover
 * fields in a short and a full form. Every accessor stores or returns its field unchanged, and id
 * is the only field given an initial value.
 */
package cn.welvonia.domain;

import java.io.Serializable;

public class ChatRoomBgDomain implements Serializable {

	private String androidRadioStationUrl;//安卓电台动画资源地址

	private String iosRadioStation1xUrl;//IOS电台动画1x地址

	private String iosRadioStation2xUrl;//IOS电台动画2x地址

	private String iosRadioStation3xUrl;//IOS电台动画3x地址

	/**
	 * Unlike every other field here, which starts null, id starts at 1, so an instance whose id is
	 * never set still reports 1.
	 */
	private int id = 1; // 默认ID值为1

	/**
	 * Each platform has a short cover field and a Full variant; iOS splits the Full form into 1x,
	 * 2x and 3x entries while Android keeps a single one, and the setters store whatever string
	 * they receive.
	 */
	private String iosCover; // 当前IOS版本

	private String androidCover; // 当前安卓版本

	private String ios1xCoverFull; // 当前ioS版本

	private String ios2xCoverFull; // 当前ioS版本

	private String ios3xCoverFull; // 当前ioS版本

	private String androidCoverFull; // 当前安卓版本

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIos2xCoverFull() {
		return ios2xCoverFull;
	}

	public void setIos2xCoverFull(String ios2xCoverFull) {
		this.ios2xCoverFull = ios2xCoverFull;
	}

	public String getIos3xCoverFull() {
		return ios3xCoverFull;
	}

	public void setIos3xCoverFull(String ios3xCoverFull) {
		this.ios3xCoverFull = ios3xCoverFull;
	}

	public String getIosCover() {
		return iosCover;
	}

	public void setIosCover(String iosCover) {
		this.iosCover = iosCover;
	}

	public String getAndroidCoverFull() {
		return androidCoverFull;
	}

	public void setAndroidCoverFull(String androidCoverFull) {
		this.androidCoverFull = androidCoverFull;
	}

	public String getAndroidCover() {
		return androidCover;
	}

	public void setAndroidCover(String androidCover) {
		this.androidCover = androidCover;
	}

	public String getIos1xCoverFull() {
		return ios1xCoverFull;
	}

	public void setIos1xCoverFull(String ios1xCoverFull) {
		this.ios1xCoverFull = ios1xCoverFull;
	}

	public String getAndroidRadioStationUrl() {
		return androidRadioStationUrl;
	}

	public void setAndroidRadioStationUrl(String androidRadioStationUrl) {
		this.androidRadioStationUrl = androidRadioStationUrl;
	}

	public String getIosRadioStation1xUrl() {
		return iosRadioStation1xUrl;
	}

	public void setIosRadioStation1xUrl(String iosRadioStation1xUrl) {
		this.iosRadioStation1xUrl = iosRadioStation1xUrl;
	}

	public String getIosRadioStation2xUrl() {
		return iosRadioStation2xUrl;
	}

	public void setIosRadioStation2xUrl(String iosRadioStation2xUrl) {
		this.iosRadioStation2xUrl = iosRadioStation2xUrl;
	}

	public String getIosRadioStation3xUrl() {
		return iosRadioStation3xUrl;
	}

	public void setIosRadioStation3xUrl(String iosRadioStation3xUrl) {
		this.iosRadioStation3xUrl = iosRadioStation3xUrl;
	}
}
