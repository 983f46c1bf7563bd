/*
 * Told when a room's mode changes, and handed the edit-mode dialog it uses.
 */
package cn.welvonia.imp;

import cn.welvonia.activity.dialog.YYSSelectEditRoomModeDialog;

/**
 * 选择房间模式
 */
public interface IRoomModeView {
    void onRoomModeChanged(long roomId);

    void setEditDialog(YYSSelectEditRoomModeDialog dialog);
}
