/*
 * Holds one accompaniment track as a mutable bean: an int id, the track and singer names, an int
 * type code, string locations for the cover, the audio and the intonation data, an lrc string and
 * a separate local path for lrc data. Each field is private and reached only through a getter and
 * setter that store and return values unchanged, without checks. Because the class is
 * Serializable, an instance can be written with Java serialization; unset fields keep their
 * defaults, 0 for ints and null for strings.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 伴奏
 */
public class KaraokeDomain implements Serializable {
    private int omId;
    private String omName;
    private String singerName;
    private int type;
    private String coverPath;
    private String karaokeUrl;
    private String lrc;
    private String intonationUrl;
    /**
     * Kept apart from lrc, so a lyric string and a local file path can both be held at once;
     * nothing here keeps the two in step.
     */
    private String lrclocalFilePath;

    public int getOmId() {
        return omId;
    }

    public void setOmId(int omId) {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getKaraokeUrl() {
        return karaokeUrl;
    }

    public void setKaraokeUrl(String karaokeUrl) {
        this.karaokeUrl = karaokeUrl;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getIntonationUrl() {
        return intonationUrl;
    }

    public void setIntonationUrl(String intonationUrl) {
        this.intonationUrl = intonationUrl;
    }

    public String getLrclocalFilePath() {
        return lrclocalFilePath;
    }

    public void setLrclocalFilePath(String lrclocalFilePath) {
        this.lrclocalFilePath = lrclocalFilePath;
    }
}
