/*
 * Holds the claim record for one red packet: the sender's nickname, profile path and message,
 * receiveCoin, a state, and a list of HBRecordRobDomain entries, one per person who grabbed it.
 * The whole record serializes only if the list implementation assigned to it is serializable too.
 */
package cn.welvonia.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 红包领取记录
 */
public class HBRecordDomain implements Serializable {
    private String nickName;
    private String profilePath;
    private String message;
    private long receiveCoin;
    private int state;
    /**
     * Null until set. An empty list and null are different states, so readers must handle both.
     */
    private List<HBRecordRobDomain> list;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getReceiveCoin() {
        return receiveCoin;
    }

    public void setReceiveCoin(long receiveCoin) {
        this.receiveCoin = receiveCoin;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<HBRecordRobDomain> getList() {
        return list;
    }

    public void setList(List<HBRecordRobDomain> list) {
        this.list = list;
    }
}
