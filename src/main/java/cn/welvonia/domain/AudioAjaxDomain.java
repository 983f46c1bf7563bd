/*
 * Serializable bean holding a numeric code and a text memo for one audio station, each read and
 * written through a plain getter and setter.
 */
package cn.welvonia.domain;

import java.io.Serializable;

public class AudioAjaxDomain implements Serializable {
    private long audioCode;// 电台编号

    private String audioMemo;// 电台描述

    public long getAudioCode() {
        return audioCode;
    }

    public void setAudioCode(long audioCode) {
        this.audioCode = audioCode;
    }

    public String getAudioMemo() {
        return audioMemo;
    }

    public void setAudioMemo(String audioMemo) {
        this.audioMemo = audioMemo;
    }

}
