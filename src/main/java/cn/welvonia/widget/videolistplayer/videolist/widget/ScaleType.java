package cn.welvonia.widget.videolistplayer.videolist.widget;

/** How TextureVideoView fits the video into the view. */
public enum ScaleType {
    /** The whole video, centred, keeping its aspect ratio. */
    FIT_CENTER
}
