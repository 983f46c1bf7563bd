/*
 * Shows a room's shared-song list, loaded through ShareMusicDaoImpl, and controls its playback.
 * Audio goes to the presenter chosen by roomType (1 for the group presenter, 2 for the radio
 * presenter) and to the static audioPreProcessing of YYSBaseActivity. Network songs are mixed
 * straight from their URL by the presenter. Local songs are decoded by DecodeImpl first, and they
 * only start in onDecodeFinished, on the WAV it produces. The fields shareMusicDomain, isPlay and
 * isPause decide the play-button icon, the highlighted row and the state sent to the presenter;
 * the host calls setPlaybackState, updatePlayProgress and onPlayFinished to keep them in step.
 */
package cn.welvonia.activity.dialog;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.activity.ipresenter.RadioKRoomPresenter;
import cn.welvonia.adapter.ShareSongAdapter;
import cn.welvonia.dao.callbak.ShareMusicCallback;
import cn.welvonia.dao.imp.impl.ShareMusicDaoImpl;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.impl.DecodeImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.ixteren.agora.AudioVideoPreProcessing;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Implements DecodeView so DecodeImpl reports decode start, failure and finish back here; onClick
 * handles the six widgets registered in initView.
 */
public class YYSShareSongDialog extends BaseDialog implements View.OnClickListener, DecodeView {
    private YYSBaseActivity activity;
    private GroupKRoomPresenter groupPresenter;
    private RadioKRoomPresenter radioPresenter;
    /**
     * 1 sends audio calls to groupPresenter and 2 to radioPresenter; with any other value the
     * presenter calls are skipped, but the static pre-processor is still called.
     */
    private int roomType;
    private ImageView btnBack;
    private LinearLayout btnClear;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter in initListView and is only cleared and
     * refilled, never reassigned, so the adapter sees each reload once notifyDataSetChanged runs.
     */
    private List<MusicModelDomain> datas;
    private ShareSongAdapter adapter;
    private ImageView ivPlay;
    private ImageView ivChange;
    private ImageView ivMode;
    private SeekBar sbVolume;
    private TextView tvName;//播放歌曲名称
    private TextView tvProcess;//播放进度
    private SeekBar sbProcess;//进度条
    private TextView tvDuration;//歌曲时长
    private LinearLayout llProgress;//播放进度
    private Button btnAdd;
    private YYSShareSongAddDialog shareSongAddDialog;

    private MusicModelDomain shareMusicDomain;//当前播放的歌曲
    /**
     * isPlay and isPause together choose what the play button does: isPlay pauses, isPause
     * resumes, and with neither set it starts the first listed song.
     */
    private boolean isPlay;//是否播放
    /**
     * onPlayFinished and playNextSong reread this from AppConfig before choosing a song, so the
     * stored value decides the next pick.
     */
    private int playMode;//播放模式 0//顺序 1//随机 2//单曲
    private boolean isDragging;//正在拖动进度条
    private boolean isPause;//暂停播放
    /**
     * Set only by setPlaybackState; if that runs before initSeekBar, initSeekBar restores the icon
     * and highlight from the state passed in.
     */
    private boolean isSelect;//已从外部设置当前歌曲
    /**
     * Read by onDecodeFinished: when the latest playMusic call took a network song, a decode
     * result that finishes later is not started.
     */
    private boolean isNetSong;//标识是不是网络歌曲
    /**
     * Makes the first show() dismiss at once, so that call only builds the views and loads the
     * list.
     */
    private boolean isFirst = true;//首次显示
    /**
     * Lets the load callbacks end the pull-to-refresh animation only for loads that a pull
     * started.
     */
    private boolean isRefreshing;//下拉刷新中
    //音量设置
    private int volumeProgress;
    //读取歌曲时长
    private MediaMetadataRetriever metadataRetriever;
    /**
     * Bound to the main looper in the constructor, so the work in onPlayFinished runs on the UI
     * thread whatever thread calls it.
     */
    private Handler mHandler;
    //转码
    private DecodeImpl decodeImpl;
    /**
     * Static, so every instance shares it; playMusic sets it true for any non-null song and
     * nothing in this class resets it.
     */
    public static boolean isSongPlaying = false;

    /**
     * Both presenters are stored as given and either may be null. The handler and decoder are made
     * here, before onCreate, so they already exist when onPlayFinished or a decode callback
     * arrives.
     */
    public YYSShareSongDialog(YYSBaseActivity activity, GroupKRoomPresenter startPresenter, RadioKRoomPresenter startRadioPresenter, int roomType) {
  super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.groupPresenter = startPresenter;
        this.radioPresenter = startRadioPresenter;
        this.roomType = roomType;
        // 初始化
        mHandler = new Handler(getContext().getMainLooper());
        decodeImpl = new DecodeImpl(YYSShareSongDialog.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_song);
        getWindow().setWindowAnimations(R.style.AnimCenter);
        setGravityType(2);
        setWidthPercent(0.0);
        setHeightPercent(0.0);
        applyLayoutParams();
        initData();
        initView();
        initDialog();
    }

    private void initData() {

        // One retriever is reused by show and playMusic to read each track's duration.
        metadataRetriever = new MediaMetadataRetriever();
        //播放模式
        playMode = AppConfig.getShareSongMode();
        //设置音量进度
        int volProgress = AppConfig.getShareSongVolume();
        // AppConfig returns -1 when no volume was saved; 30 is used then.
        if (-1 == volProgress) {
            volProgress = 30;
        }
        volumeProgress = volProgress;
        // The accompaniment gain is twice the percentage: 30 gives 0.6, 50 gives 1.0 and 100 gives
        // 2.0.
        float accomyVolume = (float) (volumeProgress * 2) / 100;
        // The room mixer gets the raw slider value and the pre-processor gets the derived gain, so
        // network and local songs both start at the saved level.
        if (1 == roomType) {
            //语音交友
            if (groupPresenter != null) {
                groupPresenter.setBgmVolume(volumeProgress);
            }
        } else if (2 == roomType) {
            if (radioPresenter != null) {
                radioPresenter.adjustAudioMixingVolume(volumeProgress);
            }
        }
        YYSBaseActivity.audioPreProcessing.setAccompyVolValue(accomyVolume);
        AppConfig.setAccomyVolume(accomyVolume);
        //歌曲列表
        datas = new ArrayList<>();
    }

    private void initView() {
        btnBack = (ImageView) findView(R.id.iv_back);
        btnClear = (LinearLayout) findView(R.id.ll_share_song_clear);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_share_song);
        recyclerView = (RecyclerView) findView(R.id.rv_share_song);
        ivPlay = (ImageView) findView(R.id.iv_share_song_play);
        ivChange = (ImageView) findView(R.id.iv_share_song_change);
        ivMode = (ImageView) findView(R.id.iv_share_song_mode);
        sbVolume = (SeekBar) findView(R.id.sb_share_song_volume);
        tvName = (TextView) findView(R.id.tv_share_song_name);
        llProgress = (LinearLayout) findView(R.id.ll_share_song_progress);
        tvProcess = (TextView) findView(R.id.tv_share_song_process);
        sbProcess = (SeekBar) findView(R.id.sb_share_song_process);
        tvDuration = (TextView) findView(R.id.tv_share_song_duration);
        btnAdd = (Button) findView(R.id.btn_share_song_add);

        btnBack.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivChange.setOnClickListener(this);
        ivMode.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    private void initDialog() {
        // Built once here with this dialog as its owner; onClick builds it again only if it is
        // null.
        shareSongAddDialog = new YYSShareSongAddDialog(activity, groupPresenter, radioPresenter, roomType, this);
        initSeekBar();
        initListView();
    }

    private void initSeekBar() {
        // Restores state passed in through setPlaybackState. With isSelect false the play icon is
        // left as the layout set it.
        if (isSelect) {
            if (isPlay) {
                ivPlay.setBackgroundResource(R.drawable.iv_share_song_puase);
            }
            if (isPause) {
                ivPlay.setBackgroundResource(R.drawable.iv_share_song_play);
            }
            // datas is still empty here, so this only sets the name and progress rows; loadDatas
            // applies the row highlight later when it refills the list and calls adjustSongState
            // again.
            adjustSongState();
        }

        updatePlayMode(playMode);

        // Set before the listener is attached, so restoring the slider does not send the volume a
        // second time.
        sbVolume.setProgress(volumeProgress);
        //音量拖动
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int process, boolean b) {
                // Each move saves the value, then pushes it to the room mixer and the local
                // pre-processor together, so the change is heard at once whichever kind of song is
                // playing.
                volumeProgress = process;
                AppConfig.setShareSongVolume(volumeProgress);
                float accomyVolume = (float) (process * 2) / 100;
                AppConfig.setAccomyVolume(accomyVolume);
                if (1 == roomType) {
                    //语音交友
                    if (groupPresenter != null) {
                        groupPresenter.setBgmVolume(volumeProgress);
                    }
                } else if (2 == roomType) {
                    if (radioPresenter != null) {
                        radioPresenter.adjustAudioMixingVolume(volumeProgress);
                    }
                }
                YYSBaseActivity.audioPreProcessing.setAccompyVolValue(accomyVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //播放进度
        sbProcess.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int process, boolean b) {
                // The label follows the thumb only during a drag. The bar's max is the track
                // duration in milliseconds, so 83000 shows 01:23.
                if (isDragging) {
                    String time = MyUtils.formatDateWithPattern(process, "mm:ss");
                    tvProcess.setText(time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops updatePlayProgress from moving the bar under the user's finger.
                isDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only local songs seek, through the static pre-processor, to the drop position;
                // for a network song the drag changes nothing, and adjustSongState disables the
                // bar for such songs anyway.
                if (shareMusicDomain != null) {
                    if (!shareMusicDomain.getIsNetSong()) {
                        AudioVideoPreProcessing.seekMusic(seekBar.getProgress());
                    }
                }
                // Cleared after the seek, so the next progress update takes over the bar again.
                isDragging = false;
            }
        });
    }

    private void initListView() {
        //RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ShareSongAdapter(activity, datas);
        //单击播放
        adapter.setItemClickListener(new ShareSongAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MusicModelDomain m, int position) {
                // A negative position or a null song is ignored, and so is any click while the
                // presenter for this room type is null.
                if (position < 0 || m == null) {
                    return;
                }
                if (1 == roomType) {
                    //语音交友
                    if (groupPresenter == null) {
                        return;
                    }
                } else if (2 == roomType) {
                    if (radioPresenter == null) {
                        return;
                    }
                }
                //歌曲文件不存在，删除
                isPause = false;
                try {
                    // Any exception here, such as the one new File throws for a null path, is
                    // swallowed, and the song then goes on to playback.
                    MusicModelDomain shareDomain = datas.get(position);
                    if (!shareDomain.getIsNetSong()) {
                        String musicUrl = shareDomain.getMusicUrl();
                        File musicFile = new File(musicUrl);
                        // Only local songs are checked. A missing file offers a prompt whose
                        // confirm passes the song to deleteMusic and reloads; the click never plays
                        // it.
                        if (!musicFile.exists()) {
                            if (isShowing()) {
                                DialogUtils.showMsgDialog(activity, "分享歌曲文件不存在，是否删除？", new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        ShareMusicDaoImpl.getInstance().deleteMusic(m);
                                        loadDatas();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                }

                //播放
                shareMusicDomain = m;
                adjustSongState();
                // This reports isPlay as it is now, which may still be false; playMusic then
                // reports the play state for the new song.
                updateDatingState();
                playMusic(m);
            }
        });
        //长按删除
        adapter.setItemLongClickListener(new ShareSongAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(MusicModelDomain m, int position) {
                // The position and null checks run inside onConfirm, after the user has agreed.
                DialogUtils.showMsgDialog(activity, "是否确认删除", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        if (position < 0 || m == null) {
                            return;
                        }
                        // A current song that is playing or paused, matched by id, cannot be
                        // deleted; a current song that is stopped can.
                        if (isPlay || isPause) {
                            if (shareMusicDomain != null) {
                                if (shareMusicDomain.getId().longValue() == m.getId().longValue()) {
                                    showToast("不能删除正在播放的歌曲哦~");
                                    return;
                                }
                            }
                        }
                        ShareMusicDaoImpl.getInstance().deleteMusic(m);
                        loadDatas();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

            }
        });
        //置顶
        adapter.setTopSongListener(new ShareSongAdapter.TopSongShareSongListener() {
            @Override
            public void onTopButtonClick(MusicModelDomain m, int position, ImageView btnTop) {
                // Position 0 is already the first row, so nothing happens.
                if (position <= 0 || m == null) {
                    //要置顶的是第一首歌
                    return;
                }
                if (1 == roomType) {
                    //语音交友
                    if (groupPresenter == null) {
                        return;
                    }
                } else if (2 == roomType) {
                    if (radioPresenter == null) {
                        return;
                    }
                }

                btnTop.setClickable(false);
                // The new timestamp is saved through the DAO and the list is reloaded, so the
                // shown order is whatever loadMusic returns for the stored top dates.
                m.setTopDate(System.currentTimeMillis());
                ShareMusicDaoImpl.getInstance().updateTopDate(m);
                btnTop.setClickable(true);
                loadDatas();
            }
        });
        recyclerView.setAdapter(adapter);
        //刷新  下拉刷新
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Marks this load as started by a pull, so the callbacks end the refresh
                // animation.
                isRefreshing = true;
                loadDatas();
            }
        });

        //加载歌曲
        loadDatas();
    }

    /**
     * Sets every row's playing flag from shareMusicDomain, matched by id. The name and progress
     * rows are shown only when the current song is local; a network song hides them and disables
     * the seek bar. With no current song every flag clears and both rows hide. Any exception is
     * swallowed.
     */
    private void adjustSongState() {
        try {
            if (datas != null) {
                Iterator<MusicModelDomain> iterator = datas.iterator();
                if (shareMusicDomain == null) {
                    while (iterator.hasNext()) {
                        MusicModelDomain domain = iterator.next();
                        domain.setPlaying(false);
                    }
                    tvName.setVisibility(View.GONE);
                    llProgress.setVisibility(View.GONE);
                } else {
                    while (iterator.hasNext()) {
                        MusicModelDomain domain = iterator.next();
                        // Ids are compared by value, not by reference, so after a reload the fresh
                        // copy of the current song is still highlighted.
                        if (shareMusicDomain.getId().longValue() == domain.getId().longValue()) {
                            domain.setPlaying(true);
                            if (domain.getIsNetSong()) {
                                //网络歌曲
                                sbProcess.setEnabled(false);
                            } else {
                                sbProcess.setEnabled(true);
                            }
                        } else {
                            domain.setPlaying(false);
                        }
                    }

                    //音乐名
                    tvName.setText(shareMusicDomain.getMusicName());
                    if (shareMusicDomain.getIsNetSong()) {
                        //网络歌曲
                        tvName.setVisibility(View.GONE);
                        llProgress.setVisibility(View.GONE);
                    } else {
                        tvName.setVisibility(View.VISIBLE);
                        llProgress.setVisibility(View.VISIBLE);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the index of the current song by id. It returns -1 when the list is empty, no song
     * is current, or the current song is no longer listed. For example, ids 7, 9, 4 with 9 current
     * give 1.
     */
    private int findCurrentSong() {
        if (datas != null && datas.size() > 0) {
            Iterator<MusicModelDomain> iterator = datas.iterator();
            if (shareMusicDomain == null) {
                return -1;
            } else {
                int index = 0;
                while (iterator.hasNext()) {
                    MusicModelDomain domain = iterator.next();
                    if (shareMusicDomain.getId().longValue() == domain.getId().longValue()) {
                        return index;
                    }
                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * Sends the current song, which may be null after clearList, to the presenter for this room,
     * with state 1 when isPlay is set and 2 otherwise.
     */
    private void updateDatingState() {
        final int MUSIC_PLAY = 1;
        final int MUSIC_PAUSE = 2;
        int state;
        if (isPlay) {
            state = MUSIC_PLAY;
        } else {
            state = MUSIC_PAUSE;
        }
        if (1 == roomType) {
            //语音交友
            if (groupPresenter != null) {
                groupPresenter.saveShareSong(shareMusicDomain, state);
            }
        } else if (2 == roomType) {
            if (radioPresenter != null) {
                radioPresenter.saveShareSong(shareMusicDomain, state);
            }
        }
    }

    /**
     * 更新分享歌曲播放状态
     *
     * @param m     分享歌曲
     * @param state 状态
     */
    public void setPlaybackState(MusicModelDomain m, int state) {
        // Records state from outside without touching the audio or the views. State 0 changes only
        // the song, 1 marks it playing and 2 paused; any other value acts like 0.
        isSelect = true;
        shareMusicDomain = m;
        switch (state) {
            case 0:
                break;
            case 1:
                isPlay = true;
                isPause = false;
                break;
            case 2:
                isPlay = false;
                isPause = true;
                break;
        }
    }

    private void loadDatas() {
        // With the presenter for this room missing, a toast is shown and the list stays as it was.
        if (1 == roomType) {
            //语音交友
            if (groupPresenter == null) {
                showToast("聊天室异常");
                return;
            }
        } else if (2 == roomType) {
            if (radioPresenter == null) {
                showToast("聊天室异常");
                return;
            }
        }
        ShareMusicDaoImpl.getInstance().loadMusic(new ShareMusicCallback() {
            @Override
            public void onLoaded(List<MusicModelDomain> domains) {
                //下拉刷新
                if (isRefreshing) {
                    // The refresh animation ends on success and on failure alike, but only for
                    // loads a pull started.
                    refreshLayout.finishRefreshing();
                }
                isRefreshing = false;
                // A null result keeps the old list; a real list replaces the contents of datas in
                // place and the highlight is applied again.
                if (domains != null) {
                    datas.clear();
                    datas.addAll(domains);
                    adjustSongState();
                }
            }

            @Override
            public void onFailed() {
                if (isRefreshing) {
                    refreshLayout.finishRefreshing();
                }
                isRefreshing = false;
            }
        });
    }

    @Override
    public void show() {
        // super.show creates the dialog on first use, so onCreate has run and the views exist
        // before the code below.
        super.show();
        // The list is reloaded every time the dialog appears.
        loadDatas();
        if (shareMusicDomain != null) {
            if (isPlay) {
                //播放中，显示暂停按钮
                ivPlay.setBackgroundResource(R.drawable.iv_share_song_puase);
            } else {
                //未播放，显示播放按钮
                ivPlay.setBackgroundResource(R.drawable.iv_share_song_play);
            }
            //进度条
            try {
                // Any exception, such as Long.valueOf failing on a null duration, leaves the
                // duration label and the bar max as they were.
                metadataRetriever.setDataSource(shareMusicDomain.getMusicUrl());
                String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long durationTime = Long.valueOf(duration);
                String time = MyUtils.formatDateWithPattern(durationTime, "mm:ss");
                tvDuration.setText(time);
                // The max is the duration in milliseconds, so the drag handler's progress is a
                // position in the track.
                sbProcess.setMax((int) durationTime);
            } catch (Exception e) {
            }
        }
        //首次显示后立即关闭
        if (isFirst) {
            dismiss();
            isFirst = false;
        }
    }

    public void reloadSongs() {
        // Unlike loadDatas, this has no presenter check and does not end a refresh animation; a
        // returned list replaces datas and a failure changes nothing.
        ShareMusicDaoImpl.getInstance().loadMusic(new ShareMusicCallback() {
            @Override
            public void onLoaded(List<MusicModelDomain> domains) {
                isRefreshing = false;
                if (domains != null) {
                    datas.clear();
                    datas.addAll(domains);
                    adjustSongState();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void clearList() {
        // On confirm, this clears the stored list, stops both mixers, drops the current song,
        // resets the timers and the bar, tells the presenter, and empties the shown list.
        DialogUtils.showMsgDialog(activity, "确定清空列表？", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                //清除本地列表
                ShareMusicDaoImpl.getInstance().clearMusic();

                //停止播放
                isPlay = false;
                isPause = false;
                ivPlay.setBackgroundResource(R.drawable.iv_share_song_play);

                if (1 == roomType) {
                    //语音交友
                    if (groupPresenter != null) {
                        groupPresenter.stopBgmMixing();
                    }
                } else if (2 == roomType) {
                    if (radioPresenter != null) {
                        radioPresenter.stopAudioMixing();
                    }
                }

                //停止播放
                YYSBaseActivity.audioPreProcessing.stopMusicmixing();

                //重置播放音乐
                shareMusicDomain = null;
                tvProcess.setText("00:00");
                tvDuration.setText("00:00");
                sbProcess.setProgress(0);

                // isPlay is already false, so the presenter receives the pause state with a null
                // song.
                updateDatingState();

                datas.clear();
                // With shareMusicDomain null and datas empty, this hides the name and progress
                // rows.
                adjustSongState();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void updatePlayProgress(long totalDuration, long progress) {
        try {
            // Only progress is applied, to the label and to the bar, for example 65000 shows
            // 01:05; nothing changes while a drag is active.
            if (!isDragging) {//正在拖动，不更新处理
                String time = MyUtils.formatDateWithPattern(progress, "mm:ss");
                tvProcess.setText(time);
                sbProcess.setProgress((int) progress);
            }
        } catch (Exception e) {
        }
    }

    public void onPlayFinished() {
        // On the main thread, picks and starts the next song. Mode 0 takes the next index and
        // wraps to 0, mode 1 takes a random index, and mode 2 replays the same song. With three
        // songs and the current one at index 2, the next index is 3, which is out of range, so
        // index 0 plays. If the current song is no longer listed, findCurrentSong gives -1 and
        // index 0 plays.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    isPlay = false;
                    if (datas != null) {
                        int size = datas.size();
                        Log.debug("YYSShareSongDialog playFinish() mHandler.post run() mPlayMode = " + playMode);
                        MusicModelDomain domain = shareMusicDomain;
                        // The mode is reread from AppConfig, so a change saved by the mode button
                        // applies to this pick.
                        playMode=AppConfig.getShareSongMode();
                        switch (playMode) {
                            case 0:
                                //顺序播放
                                int index = findCurrentSong() + 1;
                                if (index >= size || index < 0) {
                                    index = 0;
                                }
                                if (datas.size() > 0) {
                                    domain = datas.get(index);
                                }
                                break;
                            case 1:
                                //随机播放
                                Random random = new Random();
                                // nextInt gives 0 to size-1, for example 0 to 4 for five songs,
                                // and it may pick the song that just ended.
                                int nextIndex = random.nextInt(size);
                                if (datas.size() > 0) {
                                    domain = datas.get(nextIndex);
                                }
                                break;
                            case 2:
                                //单曲循环
                                break;
                        }
                        // If a local file is gone, the chain stops here with isPlay false. The
                        // prompt only appears while the dialog is showing; confirming passes the
                        // song to deleteMusic and reloads the list.
                        if (!domain.getIsNetSong()) {
                            String musicUrl = domain.getMusicUrl();
                            File musicFile = new File(musicUrl);
                            if (!musicFile.exists()) {
                                if (isShowing()) {
                                    final MusicModelDomain missingSong = domain;
                                    DialogUtils.showMsgDialog(activity, "分享歌曲文件不存在，是否删除？", new DialogUtils.ClickListener() {
                                        @Override
                                        public void onConfirm() {
                                            ShareMusicDaoImpl.getInstance().deleteMusic(missingSong);
                                            loadDatas();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }
                                return;
                            }
                        }
                        // Assigned before the helpers so the report and the highlight both use the
                        // new song.
                        shareMusicDomain = domain;
                        updateDatingState();
                        adjustSongState();
                        //设置播放进度0
                        try {
                            // The icon shows play until playMusic sets the pause icon for a song
                            // it starts.
                            ivPlay.setBackgroundResource(R.drawable.iv_share_song_play);
                            tvProcess.setText("00:00");
                            tvDuration.setText("00:00");
                        } catch (Exception e) {
                        }
                        playMusic(domain);
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Network songs go to sendSong for the room mixer. Local songs stop any current mixing,
     * restart decoding and wait for onDecodeFinished to play the WAV. The presenter is told the
     * play state for shareMusicDomain, not for domain, so callers set that field first.
     */
    private void playMusic(MusicModelDomain domain) {
        final int MUSIC_PLAY = 1;
        if (domain == null) {
            showToast("音乐信息异常");
        } else {
            isSongPlaying = true;
            if (1 == roomType) {
                groupPresenter.saveShareSong(shareMusicDomain, MUSIC_PLAY);
            } else if (2 == roomType) {
                radioPresenter.saveShareSong(shareMusicDomain, MUSIC_PLAY);
            }
            if (domain.getIsNetSong()) {
                isNetSong = true;
                sendSong(domain.getMusicUrl());
                //初始化进度
                sbProcess.setEnabled(false);
                tvProcess.setText("00:00");
                tvDuration.setText("00:00");
                sbProcess.setProgress(0);
            } else {
                decodeImpl.stopDecoding();
                isPlay = true;
                isPause = false;
                isNetSong = false;
                //停止播放
                YYSBaseActivity.audioPreProcessing.stopMusicmixing();
                if (1 == roomType) {
                    //语音交友
                    groupPresenter.stopBgmMixing();
                } else if (2 == roomType) {
                    radioPresenter.stopAudioMixing();
                }
                //开始转码
                decodeImpl.startDecode(domain.getMusicUrl());
                ivPlay.setBackgroundResource(R.drawable.iv_share_song_puase);
                //进度条
                try {
                    // The duration is read the same way as in show; a failure keeps the previous
                    // labels and max.
                    metadataRetriever.setDataSource(domain.getMusicUrl());
                    String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long durationTime = Long.valueOf(duration);
                    String time = MyUtils.formatDateWithPattern(durationTime, "mm:ss");
                    tvDuration.setText(time);
                    sbProcess.setMax((int) durationTime);
                } catch (Exception e) {
                }
            }
        }
    }

    private void sendSong(String url) {
        // Stops the room's pull stream, sets the flags and icon to playing, and restarts the room
        // mixer on the URL. An empty URL only shows a toast and leaves the state unchanged.
        if (1 == roomType) {
            //语音交友
            if (groupPresenter == null) {
                showToast("聊天室异常");
                return;
            }
        } else if (2 == roomType) {
            if (radioPresenter == null) {
                showToast("聊天室异常");
                return;
            }
        }
        if (TextUtils.isEmpty(url)) {
            showToast("歌曲信息异常");
        } else {
            //停止拉流
            try {
                // The activity is cast to the room's own type; any exception from the cast or the
                // stop is swallowed, and mixing still starts.
                if (1 == roomType) {
                    //语音交友
                    ((YYSGroupKRoomActivity) activity).pullStreamService.stop();

                } else if (2 == roomType) {
                    ((YYSRadioKRoomActivity) activity).stopPullStream();
                }
            } catch (Exception e) {
            }
            isPlay = true;
            isPause = false;
            ivPlay.setBackgroundResource(R.drawable.iv_share_song_puase);
            //停止播放
            YYSBaseActivity.audioPreProcessing.stopMusicmixing();
            if (1 == roomType) {
                //语音交友
                groupPresenter.stopBgmMixing();
                groupPresenter.startBgmMixing(url);
            } else if (2 == roomType) {
                radioPresenter.stopAudioMixing();
                radioPresenter.startAudioMixing(url);
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int MUSIC_PLAY = 1;
        final int MUSIC_PAUSE = 2;
        // Pause, resume and first-start each send the presenter the matching state, so the room
        // sees the same state as the button.
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.ll_share_song_clear:
                clearList();
                break;
            case R.id.iv_share_song_play:
                // When playing, this pauses: a network song pauses the room mixer and a local song
                // pauses the pre-processor, then state 2 is reported. Nothing changes while the
                // presenter for this room is null.
                if (isPlay) {//暂停
                    if (1 == roomType) {
                        //语音交友
                        if (groupPresenter != null) {
                            //语音交友 暂停
                            if (datas != null) {
                                if (shareMusicDomain != null) {
                                    if (shareMusicDomain.isNetSong()) {
                                        groupPresenter.pauseBgmMixing();
                                    } else {
                                        YYSBaseActivity.audioPreProcessing.pauseMusicmixing();
                                    }
                                }
                            }

                            isPlay = false;
                            isPause = true;
                            ivPlay.setBackgroundResource(R.drawable.iv_share_song_play);
                            groupPresenter.saveShareSong(shareMusicDomain, MUSIC_PAUSE);
                        }
                    } else if (2 == roomType) {
                        if (radioPresenter != null) {
                            //电台 pause stream
                            if (datas != null) {
                                if (shareMusicDomain != null) {
                                    if (shareMusicDomain.isNetSong()) {
                                        radioPresenter.pauseAudioMixing();
                                    } else {
                                        YYSBaseActivity.audioPreProcessing.pauseMusicmixing();
                                    }
                                }
                            }

                            isPlay = false;
                            isPause = true;
                            ivPlay.setBackgroundResource(R.drawable.iv_share_song_play);
                            radioPresenter.saveShareSong(shareMusicDomain, MUSIC_PAUSE);
                        }
                    }
                    break;
                } else if (isPause) {//播放
                    if (1 == roomType) {
                        if (groupPresenter != null) {
                            isPlay = true;
                            isPause = false;
                            ivPlay.setBackgroundResource(R.drawable.iv_share_song_puase);
                            groupPresenter.saveShareSong(shareMusicDomain, MUSIC_PLAY);

                            if (datas != null) {
                                if (shareMusicDomain != null) {
                                    if (shareMusicDomain.isNetSong()) {
                                        groupPresenter.resumeBgmMixing();
                                    } else {
                                        YYSBaseActivity.audioPreProcessing.remuseMusicmixing();
                                    }
                                }
                            }
                        }
                    } else if (2 == roomType) {
                        if (radioPresenter != null) {
                            isPlay = true;
                            isPause = false;
                            ivPlay.setBackgroundResource(R.drawable.iv_share_song_puase);
                            radioPresenter.saveShareSong(shareMusicDomain, MUSIC_PLAY);

                            if (datas != null) {
                                if (shareMusicDomain != null) {
                                    if (shareMusicDomain.isNetSong()) {
                                        radioPresenter.resumeAudioMixing();
                                    } else {
                                        YYSBaseActivity.audioPreProcessing.remuseMusicmixing();
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                //播放第一首歌
                if (datas != null && datas.size() > 0) {
                    MusicModelDomain domain = datas.get(0);
                    if (domain == null) {
                        showToast("歌曲信息异常");
                        return;
                    }
                    shareMusicDomain = domain;
                    updateDatingState();
                    adjustSongState();//刷新列表
                    playMusic(domain);
                }
                break;
            case R.id.iv_share_song_change:
                playNextSong();
                break;
            case R.id.iv_share_song_mode:
                // Cycles 0, 1, 2, then back to 0, and saves the mode so that onPlayFinished and
                // playNextSong pick it up.
                playMode=playMode+1;
                if (2 < playMode) {
                    playMode = 0;
                }
                AppConfig.setShareSongMode(playMode);
                updatePlayMode(playMode);
                break;
            case R.id.btn_share_song_add:
                if (shareSongAddDialog == null) {
                    shareSongAddDialog = new YYSShareSongAddDialog(activity, groupPresenter, radioPresenter, roomType, this);
                }
                shareSongAddDialog.show();
                break;
        }
    }

    @Override
    public void updateProgress(int mProgress) {

    }

    /**
     * 更新播放模式
     */
    private void updatePlayMode(int playMode) {
        // Any value outside 0 to 2 leaves the icon unchanged.
        switch (playMode) {
            case 0:
                //顺序播放
                ivMode.setBackgroundResource(R.drawable.iv_share_song_mode_list);
                break;
            case 1:
                //随机播放
                ivMode.setBackgroundResource(R.drawable.iv_share_song_mode_random);
                break;
            case 2:
                //单曲循环
                ivMode.setBackgroundResource(R.drawable.iv_share_song_mode_loop);
                break;
        }
    }

    /**
     * 切换下一首歌
     */
    private void playNextSong() {
        // Stops both mixers and marks the song not playing; playMusic sets it playing
        // again. If the next local file is missing, playback stays stopped.
        if (1 == roomType) {
            //语音交友
            if (groupPresenter != null) {
                groupPresenter.stopBgmMixing();
            }
        } else if (2 == roomType) {
            if (radioPresenter != null) {
                radioPresenter.stopAudioMixing();
            }
        }
        YYSBaseActivity.audioPreProcessing.stopMusicmixing();
        ivPlay.setBackgroundResource(R.drawable.iv_share_song_play);
        isPlay = false;
        if (datas != null) {
            int size = datas.size();
            // The pick matches onPlayFinished: next with wrap for mode 0, random for mode 1, the
            // same song for mode 2. With an empty list, domain stays the current song.
            MusicModelDomain domain = shareMusicDomain;
           playMode=AppConfig.getShareSongMode();
            switch (playMode) {
                case 0:
                    //顺序播放
                    int index = findCurrentSong() + 1;
                    if (index >= size || index < 0) {
                        index = 0;
                    }
                    if (datas.size() > 0) {
                        domain = datas.get(index);
                    }
                    break;
                case 1:
                    //随机播放
                    Random random = new Random();
                    // The size check comes before nextInt, which needs a positive bound.
                    if (datas.size() > 0) {
                        int nextIndex = random.nextInt(size);
                        domain = datas.get(nextIndex);
                    }
                    break;
                case 2:
                    //单曲循环
                    break;
            }
            // An exception in the check, such as for a null domain, is swallowed and the code goes
            // on; playMusic then shows a toast for a null song.
            try {
                //歌曲文件不存在，删除
                if (!domain.getIsNetSong()) {
                    String musicUrl = domain.getMusicUrl();
                    File musicFile = new File(musicUrl);
                    if (!musicFile.exists()) {
                        if (isShowing()) {
                            final MusicModelDomain missingSong = domain;
                            DialogUtils.showMsgDialog(activity, "分享歌曲文件不存在，是否删除？", new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    ShareMusicDaoImpl.getInstance().deleteMusic(missingSong);
                                    loadDatas();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                        return;
                    }
                }
            } catch (Exception e) {
            }
            // Set before the report, the highlight and playMusic, which all read it.
            shareMusicDomain = domain;
            updateDatingState();
            adjustSongState();//刷新列表
            playMusic(domain);
        }
    }


    @Override
    public void onDecodeStart() {
        // Called by DecodeImpl: shows a loading prompt and disables seeking until decoding ends.
        DialogUtils.showProgress(context, "加载中...");
        sbProcess.setEnabled(false);
    }

    @Override
    public void onDecodeFailed() {
        // Seeking stays disabled after a failed decode, and nothing starts playing.
        DialogUtils.dismissProgress();
        sbProcess.setEnabled(false);
    }

    @Override
    public void onDecodeFinished() {
        DialogUtils.dismissProgress();
        // Only a local current song starts the pre-processor on the decoded WAV. Seeking is
        // enabled again even when the WAV is missing and a toast is shown.
        if (!isNetSong) {
            //停止播放
            YYSBaseActivity.audioPreProcessing.stopMusicmixing();
            //转码完成，开始播放
            String wavPath = DecodeImpl.getWavPath();
            File wavFile = new File(wavPath);
            if (wavFile != null && wavFile.exists()) {
                YYSBaseActivity.audioPreProcessing.startMusicmixing(DecodeImpl.getWavPath());
            } else {
                showToast("歌曲转码失败");
            }
            //设置拖动
            sbProcess.setEnabled(true);
        }
    }

    public void stopPlayback() {
        // Clears the flags and the current song, removes every highlight, stops both mixers and
        // resets the icon. Unlike clearList, it neither tells the presenter nor empties the list.
        try {
            isPlay = false;
            isPause = false;
            shareMusicDomain = null;
            adjustSongState();
            if (1 == roomType) {
                if (groupPresenter != null) {
                    groupPresenter.stopBgmMixing();
                }
            } else if (2 == roomType) {
                if (radioPresenter != null) {
                    radioPresenter.stopAudioMixing();
                }
            }
            YYSBaseActivity.audioPreProcessing.stopMusicmixing();
            ivPlay.setBackgroundResource(R.drawable.iv_share_song_play);
        } catch (Exception e) {

        }
    }

    public void releaseAddDialog() {
        // Hands resource release to the add dialog if one was built.
        if (shareSongAddDialog != null) {
            shareSongAddDialog.releaseResources();
        }
    }

}
