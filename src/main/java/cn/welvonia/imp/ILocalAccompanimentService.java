/*
 * Starts a scan that records the device's local songs.
 */
package cn.welvonia.imp;

/**
 * 本地伴奏
 */
public interface ILocalAccompanimentService {
    void scanLocalSongs();
}
