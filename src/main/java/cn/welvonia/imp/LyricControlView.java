/*
 * One lazily created, process-wide holder of lyric playback state, read and written through plain
 * getters and setters. The fields are independent, and setting one notifies no one, so callers
 * must read the values back themselves. The parser is made once with the holder and is never
 * replaced.
 */
package cn.welvonia.imp;

import cn.welvonia.activity.ipresenter.YYMusicLyricParser;
import cn.welvonia.domain.DemandedSongDomain;

/**
 * 歌词显示的共享状态: 当前点的歌、是否在播放、播放位置、歌词是否显示, 以及歌词解析器
 */
public class LyricControlView {
    private static LyricControlView instance;

    /**
     * final, so every caller of getLyricParser gets the same parser instance.
     */
    private final YYMusicLyricParser lyricParser = new YYMusicLyricParser();
    private DemandedSongDomain demandedSongDomain;
    private boolean playing;
    private boolean lyricVisible;
    private long position;

    /**
     * synchronized, so two threads that arrive first cannot each create an instance.
     */
    public static synchronized LyricControlView getInstance() {
        if (instance == null) {
            instance = new LyricControlView();
        }
        return instance;
    }

    public YYMusicLyricParser getLyricParser() {
        return lyricParser;
    }

    public DemandedSongDomain getDemandedSongDomain() {
        return demandedSongDomain;
    }

    public void setDemandedSongDomain(DemandedSongDomain demandedSongDomain) {
        this.demandedSongDomain = demandedSongDomain;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isLyricVisible() {
        return lyricVisible;
    }

    public void setLyricVisible(boolean lyricVisible) {
        this.lyricVisible = lyricVisible;
    }

    /**
     * 当前播放位置(毫秒)
     */
    public long getPosition() {
        return position;
    }

    public void setProgress(long position) {
        this.position = position;
    }

    /**
     * Has the same effect as setProgress; both store the value that getPosition returns.
     */
    public void updateProgress(long position) {
        setProgress(position);
    }
}
