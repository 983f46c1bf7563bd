/*
 * Holds one downloaded accompaniment as a Serializable bean: a Long id, an omId and omName, the
 * singer name, a type, a Long addDate, and three local file paths for the accompaniment audio, the
 * lyric file and the intonation data. Every field is boxed or a String, so each one reads as null
 * until it is set.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 已下载的伴奏
 */
public class KaraokeBean implements Serializable {
    /**
     * id is a Long, so an unset id shows up as null rather than 0.
     */
    private Long id;
    private Integer omId;
    private String omName;
    private String singerName;
    private Integer type;
    private Long addDate;
    /**
     * The three paths are held separately. Setting one leaves the others unchanged, and none is
     * checked to exist on disk.
     */
    private String karaokeLocalPath;
    private String lrcLocalPath;
    private String intonationUrlLocalPath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOmId() {
        return omId;
    }

    public void setOmId(Integer omId) {
        this.omId = omId;
    }

    public String getOmName() {
        return omName;
    }

    public void setOmName(String omName) {
        this.omName = omName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getAddDate() {
        return addDate;
    }

    public void setAddDate(Long addDate) {
        this.addDate = addDate;
    }

    public String getKaraokeLocalPath() {
        return karaokeLocalPath;
    }

    public void setKaraokeLocalPath(String karaokeLocalPath) {
        this.karaokeLocalPath = karaokeLocalPath;
    }

    public String getLrcLocalPath() {
        return lrcLocalPath;
    }

    public void setLrcLocalPath(String lrcLocalPath) {
        this.lrcLocalPath = lrcLocalPath;
    }

    public String getIntonationUrlLocalPath() {
        return intonationUrlLocalPath;
    }

    public void setIntonationUrlLocalPath(String intonationUrlLocalPath) {
        this.intonationUrlLocalPath = intonationUrlLocalPath;
    }
}
