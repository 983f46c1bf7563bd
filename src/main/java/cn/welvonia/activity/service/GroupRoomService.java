/*
 * Base service that wraps three chat-room server calls used to give up a room position: the host
 * seat, a mic seat, or a place in the mic queue. Each call converts the room id to a string and
 * casts a success result to Long. The handleResult bodies do nothing, so callers get no result and
 * no error back.
 */
package cn.welvonia.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;

public class GroupRoomService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The login key comes from the caller.
     */
    public void leaveHostSeat(int roomId, String loginKey) {
        IChatRoomServiceImpl.getInstance().leaveHostSeat(String.valueOf(roomId), loginKey, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((Long)obj);
            }

            public void handleResult(Long result) {
                if (result == 1) {
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Sends the current user's login key, not a caller-supplied value as leaveHostSeat does.
     */
    public void leaveMicSeat(int roomId, int seatNum) {
        IChatRoomServiceImpl.getInstance().leaveMicrophone(String.valueOf(roomId), seatNum ,Sheng.getInstance().getCurrentUserLoginKey(),new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((Long)obj);
            }

            public void handleResult(Long resultStatus) {
                if (resultStatus != null && resultStatus == 1) {
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Used when the user holds no seat, so only their place in the microphone queue is dropped.
     */
    public void quitMicQueue(int roomId) {
        IChatRoomServiceImpl.getInstance().quitMicQueue(String.valueOf(roomId), new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((Long)obj);
            }

            public void handleResult(Long result) {
                if (result == 1) {
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }
}
