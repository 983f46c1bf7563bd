/*
 * Reports the in-room flag held on the shared Sheng instance.
 */
package cn.welvonia.utils;

import cn.welvonia.Sheng;

public final class RoomUtil {
    /**
     * 用户是否在房间里
     */
    public static boolean isInRoom(){
        return Sheng.getInstance().mIsInRoom;
    }
}
