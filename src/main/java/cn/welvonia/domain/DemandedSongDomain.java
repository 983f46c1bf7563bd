/*
 * Records one entry in the list of requested songs, pairing the song id, name and singer with
 * local file paths for the karaoke track, intonation data and lrc lyrics. addDate, type and omId
 * are boxed Long and Integer, so each can be null, unlike the primitive fields of the other beans.
 * Values are stored and returned unchanged.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 已点歌曲的domain
 */
public class DemandedSongDomain  implements Serializable {

    /**
     * 卡拉oK地址
     */
    private String karaokeLocalPath;

    /**
     * 歌手名字
     */
    private String singerName;

    /**
     * 音调地址
     */
    private String intonationUrlLocalPath;

    /**
     * lrc歌词存储地址
     */
    private String lrcLocalPath;

    /**
     * 歌的名字
     */
    private String omName;

    /**
     * 如果是非系统点歌  已点添加日期  否则为1
     */
    private Long addDate;


    /**
     * 为1表示是云点歌   为0表示云点某一个已点歌未唱
     */
    private Integer type;

    /**
     * 歌的id
     */
    private Integer omId;

    public String getKaraokeLocalPath() {
        return karaokeLocalPath;
    }

    public void setKaraokeLocalPath(String karaokeLocalPath) {
        this.karaokeLocalPath = karaokeLocalPath;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getIntonationUrlLocalPath() {
        return intonationUrlLocalPath;
    }

    public void setIntonationUrlLocalPath(String intonationUrlLocalPath) {
        this.intonationUrlLocalPath = intonationUrlLocalPath;
    }

    public String getLrcLocalPath() {
        return lrcLocalPath;
    }

    public void setLrcLocalPath(String lrcLocalPath) {
        this.lrcLocalPath = lrcLocalPath;
    }

    public String getOmName() {
        return omName;
    }

    public void setOmName(String omName) {
        this.omName = omName;
    }

    /**
     * May return null, and assigning it to a primitive long then throws NullPointerException; per
     * the legend the value 1 marks a system-requested song rather than a date, so test for 1
     * before reading it as a time.
     */
    public Long getAddDate() {
        return addDate;
    }

    public void setAddDate(Long addDate) {
        this.addDate = addDate;
    }

    /**
     * type == 1 throws NullPointerException when type is null, whereas
     * Integer.valueOf(1).equals(getType()) just yields false.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getOmId() {
        return omId;
    }

    public void setOmId(Integer omId) {
        this.omId = omId;
    }

    @Override
    public String toString() {
        // Prints all eight fields, with null boxed values shown as null.
        return "DemandedSongDomain{" +
                "karaokeLocalPath='" + karaokeLocalPath + '\'' +
                ", singerName='" + singerName + '\'' +
                ", intonationUrlLocalPath='" + intonationUrlLocalPath + '\'' +
                ", lrcLocalPath='" + lrcLocalPath + '\'' +
                ", omName='" + omName + '\'' +
                ", addDate=" + addDate +
                ", type=" + type +
                ", omId=" + omId +
                '}';
    }
}
