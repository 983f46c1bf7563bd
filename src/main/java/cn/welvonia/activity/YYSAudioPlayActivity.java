/*
 * Plays one audio item through MediaPlayer and shows its cover, a blurred copy of it as
 * background, its title, time labels and a seek bar. onCreate reads the AudioDomain and adminRole
 * from the Intent, initViews wires the listeners, and showAudio fills the views and calls
 * preparePlayer, which streams through the cache proxy and prepares asynchronously. The prepared
 * flag gates togglePlay, and while audio plays progressTicker reruns updateProgress each second on
 * progressHandler. Play and pause post MessageEvent 2008 and 2009 on EventBus, and onDestroy
 * releases the player and posts 2009. When adminRole is 1 or more, the audio's visibility can be
 * switched between 2 and 1.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.dialog.YYSPersonShareDialog;
import cn.welvonia.activity.screenshot.BitmapUtils;
import cn.welvonia.domain.AudioDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAudioServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.VideoCacheUtil;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.CircleImageView;

import com.qzs.android.fuzzybackgroundlibrary.Fuzzy_Background;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class YYSAudioPlayActivity extends YYSBaseActivity implements View.OnClickListener {
    private YYSPersonShareDialog shareDialog;
    private ImageView backButton;
    private ImageView shareButton;
    private CircleImageView img_head;
    //开关
    private ImageButton playButton;
    //播放时间
    private TextView curTimeText;
    private SeekBar seekBar;
    private TextView totalTimeText;
    private TextView bufferText;
    private ImageView visibIcon;
    /**
     * Null when the Intent has no "domainaudio" extra; showAudio, and so preparePlayer, then do
     * nothing and no player is created.
     */
    private AudioDomain audio;
    /**
     * Created during field initialization, so it runs progressTicker on the activity's main
     * thread; togglePlay schedules the ticker and the ticker reschedules itself.
     */
    private Handler progressHandler = new Handler();
    private ImageView img_bigBlur;
    /**
     * Position in milliseconds read by the previous updateProgress call; an unchanged value while
     * playing means playback has stalled.
     */
    private int lastPosition = 0;
    /**
     * Created lazily in preparePlayer; onDestroy releases it and sets the field back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Becomes true only in onPrepared; until then togglePlay shows a not-ready toast instead of
     * touching the player.
     */
    private boolean prepared = false;
    /**
     * Read from the "adminRole" extra, defaulting to 0; a value of 1 or more shows the visibility
     * icon and lets it open the visibility dialog.
     */
    private int adminRole;
    private TextView audioNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        Intent intent = getIntent();
        this.audio = (AudioDomain) intent.getSerializableExtra("domainaudio");
        adminRole = intent.getIntExtra("adminRole", 0);
        initViews();
        showAudio();
    }

    private void initViews() {
        //返回
        this.backButton = (ImageView) this.findView(R.id.btn_back);
        //分享
        this.shareButton = (ImageView) this.findView(R.id.btn_share);
        //是否管理员可见
        this.visibIcon = (ImageView) this.findView(R.id.iv_visib);
        //音频标题
        this.audioNotice = (TextView) this.findView(R.id.tv_audio_notic);
        //封面背景图
        this.img_bigBlur = (ImageView) this.findView(R.id.img_bigBlur);
        //封面图片
        this.img_head = (CircleImageView) this.findView(R.id.img_head);
        //开关
        this.playButton = (ImageButton) this.findView(R.id.ibt_play);
        //播放时间
        this.curTimeText = (TextView) this.findView(R.id.tv_cur_time);
        //进度条
        this.seekBar = (SeekBar) this.findView(R.id.sb_progress);
        //播放总时间
        this.totalTimeText = (TextView) this.findView(R.id.tv_total_time);

        this.bufferText = (TextView) this.findView(R.id.tv_buffer);
        this.backButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.visibIcon.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer == null) {
                    return;
                }
                // Maps the 0 to 100 seek bar percent to milliseconds: for a 200000 ms track at
                // progress 25, 200000 * 25 / 100 gives 50000.
                int seekTo = (int) (((float) (mediaPlayer.getDuration() * seekBar.getProgress())) / 100.0);

                mediaPlayer.seekTo(seekTo);
                // The icon shows the current state: audio_play while playing, audio_pause while
                // paused, the same convention togglePlay uses.
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.audio_play);
                } else {
                    playButton.setImageResource(R.drawable.audio_pause);
                }

            }
        });
    }

    private void showAudio() {
        if (this.audio != null) {
            // Visibility 2 shows the admin icon and every other value the public one, the same
            // mapping setAudioVisibility applies after a change to 2 or 1.
            if (this.audio.getVisibility() == 2) {
                this.visibIcon.setImageResource(R.drawable.img_roomaudio_admin);
            } else {
                this.visibIcon.setImageResource(R.drawable.img_roomaudio_public);
            }
            if (!TextUtils.isEmpty(audio.getTheme())) {
                this.audioNotice.setText(this.audio.getTheme());
            }
            // The cover is loaded twice: into the round head image with a default placeholder, and
            // as a raw bitmap for the background.
            ImageLoader.getInstance().displayImage(this, this.audio.getAudioCoverUrl(), R.drawable.circle_head_default, this.img_head);
            ImageLoader.getInstance().loadBitmap(this, this.audio.getAudioCoverUrl(), R.drawable.trancolor, new ImageLoader.LoadBitmapListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onResourceReady(Bitmap cover) {
                    // Scales the cover to the stored screen width and height, then blurs it with
                    // radius 15 for the full-screen background.
                    Bitmap scaled = BitmapUtils.scaleBitmap(cover, screenWidth, screenHeight);
                    final Bitmap blurred = Fuzzy_Background.with(YYSAudioPlayActivity.this).bitmap(scaled).radius(15).blur();
                    img_bigBlur.setImageBitmap(blurred);
                }

                @Override
                public void onLoadFailed() {
                }
            });

            // INVISIBLE rather than GONE keeps the icon's space in the layout for users below role
            // 1.
            if (1 <= adminRole) {
                this.visibIcon.setVisibility(View.VISIBLE);
            } else {
                this.visibIcon.setVisibility(View.INVISIBLE);
            }
            // Reached only with a non-null audio, so a player is created only when there is
            // something to play.
            this.preparePlayer();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_share:
                if (audio == null) {
                    break;
                }
                shareAudio(audio);
                break;
            case R.id.iv_visib:
                if (audio == null) {
                    break;
                }
                // Repeats the role check from showAudio so the dialog opens only for adminRole 1
                // or more.
                if (adminRole < 1) {
                    break;
                }
                showVisibilityDialog(audio.getAudioId());
                break;
            case R.id.ibt_play:
                // Event 2008 is posted by togglePlay only when playback actually starts.
                this.togglePlay();
                break;
        }

    }

    private void shareAudio(AudioDomain audio) {
        // The dialog is created on the first share and reused afterwards.
        if (shareDialog == null) {
            shareDialog = new YYSPersonShareDialog(hostActivity, 0L);
        }

        if (shareDialog != null) {
            // Share data is set only when the dialog is newly shown; taps while it is already
            // showing do nothing.
            if (!shareDialog.isShowing()) {
                shareDialog.show();
                SharedInfoDomain sharedInfoDomain = new SharedInfoDomain();
                // An empty theme falls back to a fixed title, so the share never goes out with a
                // blank one.
                if (TextUtils.isEmpty(audio.getTheme())) {
                    sharedInfoDomain.setTitle("声声聊天交友");
                } else {
                    sharedInfoDomain.setTitle(audio.getTheme());
                }
                sharedInfoDomain.setText(getString(R.string.share_text));
                sharedInfoDomain.setImageUrl(audio.getAudioCoverUrl());
                sharedInfoDomain.setMusicUrl(audio.getAudioUrl());
                // The web link is the shared audio URL prefix followed by the audio id.
                sharedInfoDomain.setWebUrl(SharedInfoDomain.SHARED_WEB_URL_AUDIO + audio.getAudioId());
                sharedInfoDomain.setSharedType(3);
                shareDialog.setShareDomain(sharedInfoDomain);
            }
        }
    }

    private void showVisibilityDialog(final long audioId) {
        final BaseDialog dialog = new BaseDialog(this, R.style.send_gift_dialog);
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        dialog.setContentView(R.layout.handle_audio_visib_dialog);
        dialog.setGravityType(0);
        dialog.setWidthPercent(0.0);
        dialog.setHeightDp(140.0F);
        dialog.applyLayoutParams();
        dialog.show();
        TextView toAdmin = (TextView) dialog.findViewById(R.id.tv_toAdmin);
        TextView toPublic = (TextView) dialog.findViewById(R.id.tv_public);
        TextView cancle = (TextView) dialog.findViewById(R.id.tv_cancle);

        toAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Admin-only is sent as 2 and public as 1, matching the values showAudio maps to
                // icons.
                setAudioVisibility(audioId, 2);

            }
        });

        toPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setAudioVisibility(audioId, 1);
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void setAudioVisibility(long audioId, int visibility) {
        // Sends the audio's crId as a string; audio is non-null here because onClick checks it
        // before opening the dialog.
        IAudioServiceImpl.getInstance().updateAudioVisibility(audioId, String.valueOf(audio.getCrId()), visibility, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Long) o);
            }

            public void handleResult(Long result) {

                // Only a result of 1 counts as success; null or any other value shows the failure
                // toast, and the icon changes only on success.
                if (result != null && result == 1) {
                    showToast("设置成功");
                    if (visibility == 2) {
                        visibIcon.setImageResource(R.drawable.img_roomaudio_admin);
                    } else {
                        visibIcon.setImageResource(R.drawable.img_roomaudio_public);
                    }
                } else {
                    showToast("设置失败");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("设置失败");
            }
        });
    }

    private void togglePlay() {
        // Needs both a player and a finished prepareAsync; before onPrepared the player cannot
        // start or pause.
        if (this.mediaPlayer != null && this.prepared) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.playButton.setImageResource(R.drawable.audio_pause);
                EventBus.getDefault().post(new MessageEvent(2009));
            } else {
                this.mediaPlayer.start();
                // Removing pending callbacks first keeps a single ticker chain after repeated
                // pause and resume; after a pause the chain stops by itself on its next run.
                progressHandler.removeCallbacks(this.progressTicker);
                progressHandler.postDelayed(this.progressTicker, 1000);
                this.playButton.setImageResource(R.drawable.audio_play);
                EventBus.getDefault().post(new MessageEvent(2008));
            }
        } else {
            this.showToast("音频还没准备好噢");
        }
    }

    private void preparePlayer() {
        if (this.audio != null) {

            if (!TextUtils.isEmpty(this.audio.getAudioUrl())) {
                // A player left from an earlier call is reused rather than replaced.
                if (this.mediaPlayer == null) {
                    this.mediaPlayer = new MediaPlayer();
                }

                try {
                    mediaPlayer.stop();
                    // reset returns the player to the idle state, the only state in which
                    // setDataSource is allowed.
                    mediaPlayer.reset();
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // play through the local caching proxy
                    String proxyUrl = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(this.audio.getAudioUrl());
                    mediaPlayer.setDataSource(proxyUrl);
                    //异步准备
                    mediaPlayer.prepareAsync();
                    // The loading dialog stays up until onPrepared or onError dismisses it.
                    DialogUtils.showProgress(this, "加载中...");
                    this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            DialogUtils.dismissProgress();
                            // Fills the total-time label and shows 00:00 as the current time
                            // before any playback starts.
                            updateProgress(false);
                            prepared = true;
                        }
                    });
                    this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Passing true puts the total duration in the current-time label, and
                            // the pause icon shows that playback has stopped.
                            updateProgress(true);
                            playButton.setImageResource(R.drawable.audio_pause);
                        }
                    });
                    this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning false makes MediaPlayer call onCompletion after an error;
                            // the loading dialog is dismissed here as well.
                            DialogUtils.dismissProgress();
                            return false;
                        }
                    });
                    this.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        }
                    });
                } catch (IOException e) {
                    // Failures are only printed; prepared stays false, so togglePlay keeps showing
                    // the not-ready toast.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Updates both time labels and the seek bar; completed is true at completion, when the current label
     * shows the total duration.
     */
    private void updateProgress(boolean completed) {
        int duration = this.mediaPlayer.getDuration();
        int currentPosition = this.mediaPlayer.getCurrentPosition();
        // A stall is a position past 0 that has not changed since the last tick; the buffering
        // text appears only while the player is still playing, and any movement hides it.
        if (this.lastPosition == currentPosition && currentPosition > 0) {
            //卡顿
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                bufferText.setVisibility(View.VISIBLE);
            }
        } else {
            bufferText.setVisibility(View.GONE);
        }
        this.lastPosition = currentPosition;
        // For example, 125400 ms gives 125 seconds, which is 2 minutes with 5 seconds left over,
        // shown as 02:05.
        int currentSeconds = (currentPosition / 1000);

        int totalSeconds = duration / 1000;

        int currentMinutes = currentSeconds / 60;

        int totalMinutes = totalSeconds / 60;
        //当前播放进度
        String currentText = String.format("%02d:%02d", currentMinutes, currentSeconds - currentMinutes * 60);
        //播放总时间
        String totalText = String.format("%02d:%02d", totalMinutes, totalSeconds - (totalMinutes * 60));
        //设置播放总时间
        this.totalTimeText.setText(totalText);
        if (completed) {
            this.curTimeText.setText(totalText);
        } else {
            this.curTimeText.setText(currentText);
        }
        // Progress is a whole percent; e.g. 65 / 200 * 100 = 32.5, stored as 32. For audio under
        // one second totalSeconds is 0, float division does not throw, and 0/0 casts to 0.
        int progress = (int) (((float) currentSeconds) / totalSeconds * 100.0);
        this.seekBar.setProgress(progress);
    }

    /**
     * Reposts itself every 1000 ms only while audio is playing, so pause or completion ends the
     * chain until togglePlay starts it again.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                updateProgress(false);
                progressHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop and release free the player; setting the field to null keeps later null checks from
        // touching the released object.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        // Posts 2009 on every destroy, whether or not the audio was ever played.
        EventBus.getDefault().post(new MessageEvent(2009));

    }

}
