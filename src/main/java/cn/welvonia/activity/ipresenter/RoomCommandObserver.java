/*
 * Filters IM custom notifications by room. Each content string is logged and parsed as JSON, and a
 * command whose "roomid" differs from the presenter's roomId returns early. For a matching room,
 * the "command" integer is read.
 */
package cn.welvonia.activity.ipresenter;

import android.util.Log;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONObject;

/**
 * 房间指令监听
 *
 */

class RoomCommandObserver implements Observer<CustomNotification> {
    final RoomAgoraPresenter presenter;

    RoomCommandObserver(RoomAgoraPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onEvent(CustomNotification commandNotification) {
        if(commandNotification != null){
            String content = commandNotification.getContent();
            Log.i("RoomCommand", "receive command type:" + content);

            // Invalid JSON, a missing key or a null roomId on the presenter all end in the catch
            // block, where they are only logged.
            try {
                // 解析指令
                JSONObject jsonObject = new JSONObject(content);

                // 房间号
                String roomid = jsonObject.getString("roomid");
                if(!presenter.roomId.equals(roomid)){
                    return;
                }

                // 读取指令
                jsonObject.getInt("command");
            } catch (Exception e) {
                Log.e("RoomCommand", e.toString());
            }
        }
    }
}
