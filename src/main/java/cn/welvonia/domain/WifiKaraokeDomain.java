/*
 * Serializable record of one locally stored accompaniment: id, song and artist names, a local file
 * path and an add time. All fields have plain accessors; the two numeric fields are boxed Long, so
 * they can be absent.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * WiFi传歌的伴奏
 */
public class WifiKaraokeDomain implements Serializable {
    /**
     * A boxed Long, so it stays null until set, and unboxing it into a long while it is still null
     * throws NullPointerException.
     */
    private Long id;
    private String songName;
    private String artistName;
    private String karaokeLocalFilePath;
    /**
     * Boxed like id: it is null when unset, and code doing arithmetic on it must check for null
     * first.
     */
    private Long addTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getKaraokeLocalFilePath() {
        return karaokeLocalFilePath;
    }

    public void setKaraokeLocalFilePath(String karaokeLocalFilePath) {
        this.karaokeLocalFilePath = karaokeLocalFilePath;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }
}
