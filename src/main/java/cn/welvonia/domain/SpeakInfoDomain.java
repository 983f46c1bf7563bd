/*
 * Holds one speaker's uid and volume, and turns a JSON array into a list of such entries through
 * fastjson.
 */
package cn.welvonia.domain;

import java.io.Serializable;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/**
 * 说话者音量
 */
public class SpeakInfoDomain implements Serializable {
    private int uid;
    private int volume;

    /** 把 [{"uid":1,"volume":80},...] 解析成列表; 不是这种列表时返回 null */
    public static List<SpeakInfoDomain> jsonString2List(String json) {
        // Only JSONException is caught and turned into null; any other exception thrown during
        // parsing reaches the caller, so callers deal with both a null list and a thrown error.
        try {
            return JSON.parseArray(json, SpeakInfoDomain.class);
        } catch (JSONException e) {
            return null;
        }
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
