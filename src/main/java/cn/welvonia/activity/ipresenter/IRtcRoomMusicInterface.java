/*
 * Public interface that declares no methods.
 */
package cn.welvonia.activity.ipresenter;

public interface IRtcRoomMusicInterface {
}
