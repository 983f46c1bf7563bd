/*
 * Holds a chat square entry as two longs, neteaseChatId and num, each with a plain getter and
 * setter; both read 0 until set.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 聊天广场
 */
public class SSSquareModelDomain implements Serializable {
    private long neteaseChatId;
    private long num;

    public long getNeteaseChatId() {
        return neteaseChatId;
    }

    public void setNeteaseChatId(long neteaseChatId) {
        this.neteaseChatId = neteaseChatId;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }
}
