/*
 * Serializable bean pairing an int count with a list of AudioDomain records; the list field is
 * public, so it can be read or replaced without its accessors.
 */
package cn.welvonia.domain;

import java.io.Serializable;
import java.util.List;

public class AudioRecentDomain implements Serializable{
    private int audioNum;//音频最大ID值

    public List<AudioDomain> list;

    public int getAudioNum() {
        return audioNum;
    }

    public void setAudioNum(int audioNum) {
        this.audioNum = audioNum;
    }

    public List<AudioDomain> getList() {
        return list;
    }

    public void setList(List<AudioDomain> list) {
        this.list = list;
    }
}
