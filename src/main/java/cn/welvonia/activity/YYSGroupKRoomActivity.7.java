package cn.welvonia.activity;

import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSKRoomMoreDialog;
import cn.welvonia.activity.dialog.YYSKRoomOtherDialog;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.activity.screenshot.FileObserverUtils;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.agora.StreamingClient;
import cn.welvonia.agora.WorkerThread;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.IComListener;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.AudioFilterWindow;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.LyricsLrcView;
import cn.welvonia.widget.LyricsMrcView;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

import io.agora.rtc.IRtcEngineEventHandler;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Room screen for the group K-song room. Mic switching takes one of two paths chosen by
 * isStreamPushUrlSet(): with the flag set it changes the client role and the pushRecordMusic mode
 * directly; without it, it rejoins the channel or mutes the local voice and updates the UI from
 * the mute callback.
 */
public class YYSGroupKRoomActivity extends YYSBaseActivity implements View.OnClickListener, AGEventHandler, IPiaRecordView,LiveRoomBGMView,KRoomView {
    private RadioGroup listRadioGroup;
	private TextView controlNameView;
	private ControlRippleLayout rippleLayout;
	private LyricsMrcView lyricsView;
    private LyricsLrcView lrcView;
	public View lyricLayout;
	public ImageButton closeButton2;
    private FrameLayout piaRecordFrame;
	private AudioFilterWindow audioFilterWindow;
    public ImageButton micBtn;
    public GroupKRoomPresenter presenter;
	private TextView topicTextView;//话题
	private ImageView editTopicIcon;//编辑话题的图标
	private TextView contributionNumView;
	private ImageView coverImage;
    private RippleViewLayout[] micLayouts;//1~8号麦位
    private FrameLayout callLayout;
    private FrameLayout secondFrame;
	private LinearLayout controlBar;
    private ImageButton shareButton;
    private ImageButton redPacketButton;
    private ImageButton giftButton;
    private ImageView favoriteIcon;
    private RippleViewBossLayout bossRippleLayout;
    private List<IRtcEngineEventHandler.AudioVolumeInfo> audioVolumeInfos;
    private int micIndex;//当前麦位序列号
    private ImageView extraIcon;
    private SurfaceView playSurfaceView;
    /**
     * Static, so one map is shared by every instance of this screen and outlives each of them.
     */
    public static Map<Long, GiftDomain> giftDomainMap = new HashMap<>();

    @Override
    public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        if (presenter.micPhoneList.size()>0) {
            speakerIndex = (this.speakerIndex == 0 ? presenter.micPhoneList.size() - 1 : 0);
            String accId=presenter.micPhoneList.get(this.speakerIndex).getAccId();
            if (AccountCache.getAccount().equals(accId)) {
                for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                    // Agora reports the local speaker with uid 0; it is replaced by the user-type
                    // value before padding.
                    if (info.uid == 0) {
                        info.uid = AccountCache.getUserType();
                    }
                    String vmId = String.valueOf(info.uid);
                    // 不足位数的 uid 补齐前缀
                    if (useLongUid) {
                        // With long uids 12345 becomes 1000012345. The sum stays inside int range
                        // because any uid shorter than 10 digits is below 1000000000.
                        if (vmId.length() < 10) {
                            info.uid = 1000000000 + info.uid;
                        }
                    } else {
                        // With short uids 12345 becomes 10012345.
                        if (vmId.length() < 8) {
                            info.uid = 10000000 + info.uid;
                        }
                    }
                }
                // Arrays.asList wraps the same array, so the padded uids set above are what gets
                // serialised.
                audioVolumeInfos = Arrays.asList(speakers);
                JSONObject jo_params = new JSONObject();
                jo_params.put("info", audioVolumeInfos.toArray());
                // Sends the JSON array text of the volume entries, not the wrapping object.
                String params = jo_params.getJSONArray("info").toString();
                agoraMsgService.sendVolumeInfo(chatRoomInfo.getRoomId(), AccountCache.getAccount(), params);
                for (final IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Volumes below 10 never reach the presenter.
                            if (info.volume >= 10) {
                                presenter.onVolumeChanged(info.uid, info.volume);
                            }
                        }
                    });
                }
            }
            // Runs for every report whether or not the account check matched. Padding is repeated
            // on the UI thread, and a uid already padded has enough digits to be left as it is.
            for (final IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info.uid == 0) {
                            info.uid = AccountCache.getUserType();
                        }
                        String vmId = String.valueOf(info.uid);
                        if (useLongUid) {
                            if (vmId.length() < 10) {
                                info.uid = 1000000000 + info.uid;
                            }
                        } else {
                            if (vmId.length() < 8) {
                                info.uid = 10000000 + info.uid;
                            }
                        }
                        if (info.volume >= 10) {
                            presenter.onVolumeChanged(info.uid, info.volume);
                        }
                    }
                });
            }
        }
    }
    private boolean isLyricShown = false;
    private StreamingClient streamingClient = null;
    private String channelName = "";
    private String roomId;
    private YYSKRoomMoreDialog moreDialog;//更多
    private YYSKRoomOtherDialog otherDialog;//其他
    private ChatRoomInfo chatRoomInfo;
    private RelativeLayout emulatorHintLayout;
    public boolean accompanying = false;
    private boolean isReloadData = false;
    /**
     * Chooses the uid padding width: 10 digits when true, 8 when false.
     */
    private boolean useLongUid = false;

    @Override
    public void onEvent2(final int eventId, Object... data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (eventId == 9 || eventId == 20 || eventId == 21 || eventId != 22) {}
            }
        });
    }
    @Override
    public void onAudioMixingFinished() {
        presenter.onBgmFinished();
    }
    public void saveChannelName(){
        Sheng.getRoomTempCache().setChannelName(channelName);
    }
    /**
     * True only when room info exists and its push-url field is exactly "1"; the field is used as
     * a mode flag, not as an address.
     */
    private boolean isStreamPushUrlSet() {
       boolean pushUrl=presenter.getRoomInfo() != null && presenter.getRoomInfo().getStreamPushUrl() != null && presenter.getRoomInfo().getStreamPushUrl().equals("1");
       return pushUrl;
    }
	/**
	 * 重试进入房间
	 */
	public void retryEnterRoom() {
        // Rebuilds the audio setup with role argument 0 and rejoins; missing room info falls back
        // to quality 0. The channel name "sheng0" is never joined; a failure toast is shown
        // instead.
        int roomQuality = 0;
        pullStreamService.stop();
        roomQuality = presenter.getRoomInfo() == null ? 0 : presenter.getRoomInfo().getToneQuality();
        configureAudio(roomQuality, 0);
        initStreamingClient();
        if ("sheng0".equals(channelName)) {
            showToast("加入房间失败，退出重试~");
        } else {
            joinChannel(channelName, getCurrentUserId());
        }
    }
    private int speakerIndex = 0;
    /**
     * In the flag-on path index 0 gets role 1 and any other index role 0. In the flag-off path the
     * client is rebuilt and the channel rejoined instead, with role argument 1.
     */
    @Override
    public void setConnectionState(int index) {
        if (isStreamPushUrlSet()) {
            pullStreamService.stop();
            this.micIndex = index;
            if (index==0) {
                setClientRole2(1);
                audioPreProcessing.pushRecordMusic(1);
            } else {
                setClientRole2(0);
                audioPreProcessing.pushRecordMusic(0);
            }
        }else {
            pullStreamService.stop();
            this.micIndex = index;
            int roomQuality = 0;
            roomQuality = presenter.getRoomInfo() == null ? 0 : presenter.getRoomInfo().getToneQuality();
            configureAudio(roomQuality, 1);
            initStreamingClient();
            if ("sheng0".equals(channelName)) {
                showToast("加入房间失败，退出重试~");
            } else {
                joinChannel(channelName, getCurrentUserId());
            }
        }
        // A nonzero index always ends muted. Indexes 1 to 8 map to micLayouts[index - 1]; every
        // other nonzero index, negatives included, updates the boss layout.
        if (index!=0){
            if (isStreamPushUrlSet()){
                micBtn.setBackgroundResource(R.drawable.groom_closemic);
                Sheng.getRoomTempCache().setMicMuted(true);
                isMicOn=true;
                if (micIndex > 0 && micIndex <= 8) {
                    micLayouts[micIndex - 1].setMicMuit(true);
                } else {
                    bossRippleLayout.setMicMuit(true);
                }
                // The flag-on path applies the muted UI at once and stops here; the other path
                // waits for the mute callback and updates the UI whatever error code it reports.
                return;
            }
            muteLocalVoice(true, new WorkerThread.MuteLocalVoiceListener() {
                @Override
                public void onResult(int err) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            micBtn.setBackgroundResource(R.drawable.groom_closemic);
                            Sheng.getRoomTempCache().setMicMuted(true);
                            isMicOn=true;
                            if (micIndex > 0 && micIndex <= 8) {
                                micLayouts[micIndex - 1].setMicMuit(true);
                            } else {
                                bossRippleLayout.setMicMuit(true);
                            }
                        }
                    });
                }
            });
        }
    }
    @Override
    public void onUserOffline(final int uid, int reason) {

    }
    @Override
    public void onChatRoomError(final int result, int type, String error) {
        if (type == 0) {
            enableMicAndSend(result, error);
        } else if (type == 1) {
            disableMicAndSend(result, error);
        }
    }
    /**
     * While muted (isMicOn true) only the lock is cleared and command "1" sent; the mic itself
     * stays muted.
     */
    private void enableMicAndSend(final int result, final String error) {
        if (isStreamPushUrlSet()) {
            if (isMicOn) {
                isMicLocked=false;
                Sheng.getRoomTempCache().setMicLocked(false);
                presenter.sendRoomCommand("1", result, error);
            } else {
                isMicLocked=false;
                Sheng.getRoomTempCache().setMicLocked(false);//解除麦序锁定状态
                micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                setClientRole2(1);
                audioPreProcessing.pushRecordMusic(1);
                presenter.sendRoomCommand("1", result, error);
            }
            return;
        }

        if (isMicOn){
            isMicLocked=false;
            Sheng.getRoomTempCache().setMicLocked(false);
            presenter.sendRoomCommand("1", result, error);
        }else{
            isMicLocked=false;
            Sheng.getRoomTempCache().setMicLocked(false);//解除麦序锁定状态
            // The command is sent whatever the unmute result; only the icon depends on err being
            // 0.
            muteLocalVoice(false, new WorkerThread.MuteLocalVoiceListener() {
                @Override
                public void onResult(int err) {
                    if (err == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                            }
                        });
                    }
                    presenter.sendRoomCommand("1", result, error);
                }
            });
        }
    }
    private void disableMicAndSend(final int result, final String error) {
        if (isStreamPushUrlSet()) {
            if (isMicOn){
                isMicLocked=true;
                Sheng.getRoomTempCache().setMicLocked(true);//锁定麦序
                presenter.sendRoomCommand("0", result, error);
            }else {
                isMicLocked=true;
                Sheng.getRoomTempCache().setMicLocked(true);//锁定麦序
                micBtn.setBackgroundResource(R.drawable.groom_closemic);
                setClientRole2(0);
                audioPreProcessing.pushRecordMusic(0);
                presenter.sendRoomCommand("0", result, error);
            }
            return;
        }

        if (isMicOn) {
            isMicLocked=true;
            Sheng.getRoomTempCache().setMicLocked(true);//锁定麦序
            presenter.sendRoomCommand("0", result, error);
        } else {
            // The lock is set on any result here, but the icon and command "0" follow only when
            // err is 0.
            muteLocalVoice(true, new WorkerThread.MuteLocalVoiceListener() {
                @Override
                public void onResult(int err) {
                    isMicLocked=true;
                    Sheng.getRoomTempCache().setMicLocked(true);//锁定麦序
                    if (err == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                micBtn.setBackgroundResource(R.drawable.groom_closemic);
                            }
                        });
                        presenter.sendRoomCommand("0", result, error);
                    }
                }
            });
        }
    }
    /**
     * Despite the name, true means muted: muteMic sets it true and unmuteMic sets it false.
     */
    private boolean isMicOn=true;// 麦序开关
    public boolean isMicLocked = false;// 麦序锁定
    /**
     * Does nothing for a negative mic id. Ids 1 to 8 map to micLayouts, 9 to the boss layout and 0
     * to the main ripple layout with state 3; muteMic uses state 2 for the same slot.
     */
    private void unmuteMic() {
        if (isStreamPushUrlSet()) {
            if (presenter.getSelfMicrophoneId()>= 0) {
                if (streamingClient != null) {
                    streamingClient.setMute(false);
                }
                setClientRole2(1);
                audioPreProcessing.pushRecordMusic(1);
                isMicOn=false;
                Sheng.getRoomTempCache().setMicMuted(false);
                micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                    micLayouts[presenter.getSelfMicrophoneId()-1].setMicMuit(false);
                } else if (presenter.getSelfMicrophoneId() == 9) {
                    bossRippleLayout.setMicMuit(false);
                }  else if (presenter.getSelfMicrophoneId() == 0) {
                    rippleLayout.setMicMuit(3);
                }
            }
            return;
        }

        if (presenter.getSelfMicrophoneId()>= 0) {
            if (streamingClient != null) {
                streamingClient.setMute(false);
            }
            // State and UI change only when err is 0; a failure shows a toast with the code and
            // leaves isMicOn as it was.
            muteLocalVoice(false, new WorkerThread.MuteLocalVoiceListener() {
                @Override
                public void onResult(int err) {
                    if (err == 0) {
                        isMicOn=false;
                        Sheng.getRoomTempCache().setMicMuted(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                                if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                                    micLayouts[presenter.getSelfMicrophoneId()-1].setMicMuit(false);
                                } else if (presenter.getSelfMicrophoneId() == 9) {
                                    bossRippleLayout.setMicMuit(false);
                                }  else if (presenter.getSelfMicrophoneId() == 0) {
                                    rippleLayout.setMicMuit(3);
                                }
                            }
                        });
                    } else {
                        showToast("解除禁音失败" + err);
                    }
                }
            });
        }
    }
    /**
     * Mirror of unmuteMic with the same id mapping and the same two paths.
     */
    private void muteMic() {
        if (isStreamPushUrlSet()) {
            if (presenter.getSelfMicrophoneId()>= 0) {
                if (streamingClient != null) {
                    streamingClient.setMute(true);
                }
                setClientRole2(0);
                audioPreProcessing.pushRecordMusic(0);
                micBtn.setBackgroundResource(R.drawable.groom_closemic);
                Sheng.getRoomTempCache().setMicMuted(true);
                if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                    micLayouts[presenter.getSelfMicrophoneId()-1].setMicMuit(true);// 麦控静音状态
                } else if (presenter.getSelfMicrophoneId() == 9) {
                    bossRippleLayout.setMicMuit(true);
                } else if (presenter.getSelfMicrophoneId() == 0) {
                    rippleLayout.setMicMuit(2);
                }
                isMicOn=true;
            }
            return;
        }

        if (presenter.getSelfMicrophoneId()>= 0) {
            if (streamingClient != null) {
                streamingClient.setMute(true);
            }
            muteLocalVoice(true, new WorkerThread.MuteLocalVoiceListener() {
                @Override
                public void onResult(int err) {
                    if (err == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                micBtn.setBackgroundResource(R.drawable.groom_closemic);
                                Sheng.getRoomTempCache().setMicMuted(true);
                                if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                                    micLayouts[presenter.getSelfMicrophoneId()-1].setMicMuit(true);
                                } else if (presenter.getSelfMicrophoneId() == 9) {
                                    bossRippleLayout.setMicMuit(true);
                                } else if (presenter.getSelfMicrophoneId() == 0) {
                                    rippleLayout.setMicMuit(2);
                                }
                            }
                        });
                        // Set on the callback thread, outside the UI runnable, and only when err
                        // is 0.
                        isMicOn=true;
                    } else {
                        showToast("禁音失败" + err);
                    }
                }
            });
        }
    }
    @Override
    public void showNimRoomInfo(ChatRoomInfo info) {
        // A null info is stored as null and leaves any earlier dialog in place.
        this.chatRoomInfo = info;
        if (chatRoomInfo!=null){
            otherDialog = new YYSKRoomOtherDialog(this, roomId, info.getCreator(), info.getName());
            otherDialog.setKRoomPresenter(presenter);
            otherDialog.initData();
        }
    }
    @Override
    public void updateRoomFromMessage(final String musicLrc, final int musicId, final String musicLinks) {
        presenter.loadLyric(musicLrc, musicId, musicLinks);
        if (TextUtils.isEmpty(musicLrc)) {
            lyricLayout.setVisibility(View.GONE);
            isLyricShown = false;
            rippleLayout.setVisibility(View.VISIBLE);
            if (controlNameView != null) {
                controlNameView.setVisibility(View.VISIBLE);
            }
            if (extraIcon != null){
                extraIcon.setVisibility(View.VISIBLE);
            }
            if (bossRippleLayout != null) {
                bossRippleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            lyricLayout.setVisibility(View.VISIBLE);
            isLyricShown = true;
            emulatorHintLayout.setVisibility(View.GONE);
            rippleLayout.setVisibility(View.INVISIBLE);
            if (controlNameView != null) {
                controlNameView.setVisibility(View.INVISIBLE);
            }
            if (extraIcon != null){
                extraIcon.setVisibility(View.INVISIBLE);
            }
            if (bossRippleLayout!=null) {
                bossRippleLayout.setVisibility(View.INVISIBLE);
            }
        }
        controlBar.setVisibility(View.GONE);
        closeButton2.setVisibility(View.VISIBLE);
        // Music id 1 uses the LRC view; every other id uses the MRC view.
        if (musicId == (long) 1) {
            lyricsView.setVisibility(View.GONE);
            lrcView.setVisibility(View.VISIBLE);
            lrcView.start();
        } else {
            lrcView.setVisibility(View.GONE);
            lyricsView.setVisibility(View.VISIBLE);
            lyricsView.start();
        }
    }
    public void pauseRendering() {
        lyricsView.pause();
        lrcView.pause();
    }
    /**
     * 判断歌词是否可见
     */
    public boolean isRoomViewVisible() {
        boolean visible = (lyricLayout.getVisibility() == View.VISIBLE) ? true : false;
        return visible;
    }
    @Override
    public void leaveChannel(String musicUrl) {
        audioPreProcessing.stopMusicmixing();
        boolean result = IFSServiceImpl.fileExists(musicUrl);
        if (result) {
            audioPreProcessing.startMusicmixing(musicUrl);
        } else {
            showToast("歌曲文件不存在~");
        }
    }
    private void initAudioFilterWindow() {
        // Both effect choices persist through setEffectVolume, so whichever was chosen last is the
        // one stored.
        audioFilterWindow = new AudioFilterWindow(this, new AudioFilterWindow.OnSelectedAudioTypeListener() {
            @Override
            public void onAudioEffectSelected(int audioFilterType) {
                audioPreProcessing.setAudioEffect(audioFilterType);
                AppConfig.setEffectVolume(audioFilterType);
            }
            @Override
            public void onEffectSelected(int type) {
                audioPreProcessing.setEffect(type);
                AppConfig.setEffectVolume(type);
            }
            @Override
            public void onAccompanyVolumeChanged(float value) {
                audioPreProcessing.setAccompyVolValue(value);
                AppConfig.setAccomyVolume(value);
            }
            @Override
            public void onMicVolumeChanged(float value) {
                audioPreProcessing.setMicVolValue(value);
                AppConfig.setMicroVolume(value);
            }
        });
    }
    @Override
    public void onMemberStateChanged(int state, boolean fromServer) {
        micIndex=state;
        if (accompanying) {
            audioPreProcessing.stopMusicmixing();
            rippleLayout.setVisibility(View.VISIBLE);
            if (controlNameView != null) {
                controlNameView.setVisibility(View.VISIBLE);
            }
            if (extraIcon != null){
                extraIcon.setVisibility(View.VISIBLE);
            }
            if (bossRippleLayout != null) {
                bossRippleLayout.setVisibility(View.VISIBLE);
            }
            lyricLayout.setVisibility(View.GONE);
            closeButton2.setVisibility(View.GONE);
            controlBar.setVisibility(View.VISIBLE);
        }
        MessageEvent event=new MessageEvent(9005);
        event.setEventInt(-1);//麦位状态设置
        EventBus.getDefault().post(event);
        Sheng.getRoomTempCache().setMicLocked(false);
        Sheng.getRoomTempCache().setMicMuted(false);
        if (isStreamPushUrlSet() && !fromServer){
            setClientRole2(0);
        } else {
            resetRoomState();
        }
    }

    @Override
    public void onKicked(final int state) {
        exitRoomForIndex(state);
        showToast("你已被房主请出房间！");
        finish();
    }
    @Override
    public View getSecondView() {
        return secondFrame;
    }
    // 设置话题栏的显示相关内容
    @Override
    public void showRoomInfo(ChatRoomInfoDomain roomDomain) {
        final int adminType=roomDomain.getAdminType();
        final String topic = roomDomain.getRoomAfficheTitle();
        // Admin types 1 to 4 may edit the topic. Only types 1 and 2 in room types 1 or 2 outside a
        // child room get the call layout, which also cancels the countdown.
        if (adminType == 1 || adminType == 2 || adminType == 3 || adminType == 4) {
            editTopicIcon.setVisibility(View.VISIBLE);
            if ((adminType == 1 || adminType == 2) && (roomDomain.getType() == 1 || roomDomain.getType() == 2) && roomDomain.getChildChatRoom() != 1) {
                callLayout.setVisibility(View.VISIBLE);
                cancelCountdown();
            } else {
                callLayout.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(topic)) {
                topicTextView.setText("设置话题");
            } else {
                topicTextView.setText(topic);
            }
        } else {
            editTopicIcon.setVisibility(View.GONE);
            if (StringUtils.isEmpty(topic)) {
                topicTextView.setText("");
            } else {
                // Non-admins see the topic with a trailing arrow; an empty topic shows nothing.
                topicTextView.setText(topic+"  >");
            }
        }
        // && binds tighter than ||: the list is hidden unless the room type is 1 or 2 and the room
        // is not a child room.
        if (roomDomain.getType()!=1 && roomDomain.getType()!= 2 || roomDomain.getChildChatRoom()==1) {
            listRadioGroup.setVisibility(View.GONE);
        } else {
            listRadioGroup.setVisibility(View.VISIBLE);
        }
        if (roomDomain.getChildChatRoom()!=1) {
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }
        setDatingChangeLayout(roomDomain);
        setPKChangeLayout(roomDomain);
        setGoodVoiceChangeLayout(roomDomain);
        // Shown only while on mic in a room whose show type is "pia_pattern".
        if (presenter.onMic && "pia_pattern".equals(roomDomain.getShowType())) {
            piaRecordFrame.setVisibility(View.VISIBLE);
        } else {
            piaRecordFrame.setVisibility(View.GONE);
        }
    }
    @Override
    public void setInputEnabled(boolean inputEnabled) {
        // Only disabling matters: an open more-dialog is closed. Enabling does nothing here.
        if (!inputEnabled && moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismissDialog();
        }
    }
    /**
     * A positive index leaves a numbered seat through leaveMicSeat, 0 leaves through leaveMic, and
     * a negative index is a listener. Local state is reset before the server call, and the empty
     * callbacks mean its result is not awaited.
     */
    public void exitRoomForIndex(int index) {
        //每次退房维护麦序
        presenter.micPhoneList.clear();
        // The mic list is cleared first, so later volume reports skip all processing until it is
        // refilled.
        presenter.listenRoom();
        if (index > 0) {
            // fromServer true makes onMemberStateChanged run resetRoomState() in both paths.
            onMemberStateChanged(index, true); //客户端
            presenter.leaveMicSeat(index, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                @Override
                public void onComplete() {

                }
            }); //服务器
        } else if (index == 0) {
            onMemberStateChanged(index, true); //客户端
            presenter.leaveMic(Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {

                @Override
                public void onComplete() {

                }
            }); //服务器
        } else {
            if (isStreamPushUrlSet()) {
                resetRoomState();
            }
            pullStreamService.stop();// 停止拉流
            playSurfaceView = null;
        }
        // Leaves the NIM chat room only if its info arrived through showNimRoomInfo.
        if (chatRoomInfo != null) {
            NIMClient.getService(ChatRoomService.class).exitChatRoom(chatRoomInfo.getRoomId());
        }
        Sheng.getRoomTempCache().clear();//退房即重置 房间缓存
        Sheng.getInstance().mIsInRoom = false;
    }
    @Override
    public void showLoading() {
        // Plays the pull stream only on a reload in the flag-off path. The URL path ends in
        // "sheng" plus roomId, so roomId 123 gives ".../live/sheng123".
        if (isReloadData && !isStreamPushUrlSet()) {
            String url = String.format("%s.live-stream.example/live/sheng%s", "http://pullhdl", roomId);
            pullStreamService.play(url, playSurfaceView);
        }
    }
    @Override
    public void hideLoading() {
        // Starts the same pull stream whenever the flag is off.
        if (!isStreamPushUrlSet()) {
            String url = String.format("%s.live-stream.example/live/sheng%s", "http://pullhdl", roomId);
            pullStreamService.play(url, playSurfaceView);
        }
    }
    @Override
    protected void onStop() {
       super.onStop();
    }
    @Override
    protected void onPause() {
        // Caches the cover image, storing null as "", and posts event 9007 with the current
        // mic-list size before the base pause runs.
        FileObserverUtils.stopObserving();
        if (presenter.getRoomInfo()!= null) {
            final String image =presenter.getRoomInfo().getRoomImage() == null ? "" : presenter.getRoomInfo().getRoomImage();
            Sheng.getRoomTempCache().setRoomImage(image);//对房间封面进行缓存
        }

        MessageEvent event1=new MessageEvent(9007);
        event1.setEventInt(presenter!=null?presenter.micPhoneList.size():0);
        EventBus.getDefault().post(event1);
        super.onPause();
    }

}
