/*
 * Shows a room's background-music details and plays a background-music file by path.
 */
package cn.welvonia.imp;

/**
 * 房间背景音乐
 */
public interface LiveRoomBGMView {
    void showBgmInfo(String songId, int type, String songName);

    void playBgmFile(String filePath);
}
