package cn.welvonia.domain;

import java.io.Serializable;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * 说话者音量
 */
public class SpeakInfoDomain implements Serializable {
    private int uid;
    private int volume;

    /** 把 [{"uid":1,"volume":80},...] 解析成列表 */
    public static List<SpeakInfoDomain> jsonString2List(String json) {
        return JSON.parseArray(json, SpeakInfoDomain.class);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
