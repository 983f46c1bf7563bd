/*
 * Declares playback control: play a stream URL into a given SurfaceView, and stop.
 */
package cn.welvonia.service;

import android.view.SurfaceView;

public interface IPullStreamService {

    /**
     * 停止播放
     */
    public void stop();

    /**
     * 播放音视频流
     */
    public void play(String url, SurfaceView mGLSurfaceView);
}
