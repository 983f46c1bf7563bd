/*
 * Holds one person who grabbed a red packet: nickname, profile path, receive time, coins received
 * and a bestLuck int. Instances are kept as elements of HBRecordDomain's list.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 抢到红包的人
 */
public class HBRecordRobDomain implements Serializable {
    private String nickName;
    private String profilePath;
    private long receiveTime;
    private long receiveCoin;
    /**
     * An int flag rather than a boolean, 0 until set. The bean does not compare receiveCoin across
     * entries to decide it.
     */
    private int bestLuck;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public long getReceiveCoin() {
        return receiveCoin;
    }

    public void setReceiveCoin(long receiveCoin) {
        this.receiveCoin = receiveCoin;
    }

    public int getBestLuck() {
        return bestLuck;
    }

    public void setBestLuck(int bestLuck) {
        this.bestLuck = bestLuck;
    }
}
