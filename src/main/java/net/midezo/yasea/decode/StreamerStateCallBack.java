package net.midezo.yasea.decode;

/**
 * Implementations are called on the UI thread of the activity given to init.
 */
public interface StreamerStateCallBack {
    void onRtmpConnecting();//连接rtmp服务器

    void onRtmpConnected();//连接成功

    void onAudioStreaming();//开始推流

    void onRtmpStop();//关闭停止推流

    void onDisConnected();//关闭推流连接

    void onNetWorkException();//连接错误
}
