/*
 * Plays one video from the "videoPath" extra through a proxy URL from VideoCacheUtil. Once
 * prepared, it starts on its own only on Wi-Fi while RoomUtil reports no room; otherwise it shows
 * a play button. Taps on the video pause it, the play button resumes it unless a room is active,
 * and the back icon finishes with RESULT_CANCELED. The surrounding layout also gets this listener,
 * but onClick has no case for it, so no result is set from there.
 */
package cn.welvonia.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.RoomUtil;
import cn.welvonia.utils.VideoCacheUtil;
import cn.welvonia.widget.videolistplayer.videolist.widget.ScaleType;
import cn.welvonia.widget.videolistplayer.videolist.widget.TextureVideoView;

/**
 * Description： 技能认证展示页面
 */

public class YYSSkillShowVideoActivity extends YYSBaseActivity implements View.OnClickListener,
        TextureVideoView.MediaPlayerCallback {

    private ImageView backButton;
    private TextureVideoView videoView;
    private ImageButton playButton;
    private LinearLayout layout;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_show_video);
        readExtras();
        initViews();
        loadVideo();
    }

    private void readExtras() {
        videoPath = getIntent().getStringExtra("videoPath");
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        videoView = (TextureVideoView) findView(R.id.video_skill_cer_show);
        playButton = (ImageButton) findView(R.id.ib_skill_cer_show_video_play);
        layout = (LinearLayout) findView(R.id.layout_skill_cer_show);
        backButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        layout.setOnClickListener(this);
    }

    private void loadVideo() {
        // The suffix check is case-sensitive: "a.mp4" loads, while "a.MP4" or a null path shows
        // the error toast and leaves the callback unregistered.
        if (videoPath != null && videoPath.endsWith(".mp4")) {
            videoView.setScaleType(ScaleType.FIT_CENTER);
            // The view is given the proxy URL; videoPath itself stays in use only for the null
            // checks in pauseVideo and playVideo.
            String url = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(videoPath);
            videoView.setVideoPath(url);
            // Registers this activity for the prepared, completion and error events handled below.
            videoView.setMediaPlayerCallback(this);
        } else {
            showToast("视频信息异常");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Example: on mobile data, or on Wi-Fi inside a room, the video is prepared but not
        // started, and the play button is shown instead.
        if (MyUtils.isWifiConnected(Sheng.getInstance()) && !RoomUtil.isInRoom()) {
            videoView.start();
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the play button again when playback ends, so the video can be restarted through
        // playVideo.
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int seconds) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // An error hides the play button, leaving no way to retry playback from this page.
        playButton.setVisibility(View.GONE);
        showToast("视频信息异常");
        return false;
    }

    private void pauseVideo() {
        // Tapping the video acts only when videoView.isPlaying() is true; the play button then reappears.
        if (videoPath != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void playVideo() {
        if (RoomUtil.isInRoom()) {
            // With a room active, the dialog only informs the user; its confirm handler does
            // nothing and playback is not started.
            DialogUtils.showKnownDialog(YYSSkillShowVideoActivity.this, "当前正在聊天室中，" +
                    "需要先关闭聊天室再进行哦~", new DialogUtils.OnClickListener() {
                @Override
                public void onConfirm() {
                }
            });
        } else {
            // Only null is checked here; unlike loadVideo, no .mp4 suffix is required.
            if (videoPath != null) {
                videoView.start();
                playButton.setVisibility(View.GONE);
            } else {
                showToast("视频信息异常");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.video_skill_cer_show:
                pauseVideo();
                break;
            case R.id.ib_skill_cer_show_video_play:
                playVideo();
                break;
        }
    }

    private static class UIHandler extends Handler {
    }
}
