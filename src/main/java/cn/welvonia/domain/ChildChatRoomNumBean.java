/*
 * Reports how many child rooms are open against the allowed maximum, as two plain ints with no
 * check that the open count stays at or below the maximum.
 */
package cn.welvonia.domain;

import java.io.Serializable;

public class ChildChatRoomNumBean implements Serializable {

    private int openChildRoomNum;   //已经开通多少个子房间

    private int maxChildRoomNum;  //最多能开通多少个子房间

    public int getOpenChildRoomNum() {
        return openChildRoomNum;
    }

    public void setOpenChildRoomNum(int openChildRoomNum) {
        this.openChildRoomNum = openChildRoomNum;
    }

    public int getMaxChildRoomNum() {
        return maxChildRoomNum;
    }

    public void setMaxChildRoomNum(int maxChildRoomNum) {
        this.maxChildRoomNum = maxChildRoomNum;
    }
}
