package cn.welvonia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.ExpressionDialog;
import cn.welvonia.activity.dialog.YYSKRoomCallFriendDialog;
import cn.welvonia.activity.dialog.YYSKRoomMoreDialog;
import cn.welvonia.activity.dialog.YYSKRoomOtherDialog;
import cn.welvonia.activity.dialog.YYSKRoomTireDialog;
import cn.welvonia.activity.dialog.YYSPiaRecordDialog;
import cn.welvonia.activity.dialog.YYSPiaRecordReleaseDialog;
import cn.welvonia.activity.dialog.YYSRoomTopicDialog;
import cn.welvonia.activity.dialog.YYSShareSongDialog;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.activity.service.util.FlowWindowUtil;
import cn.welvonia.adapter.RoomAvatarBoxAdapter;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.agora.StreamingClient;
import cn.welvonia.agora.StubStreamingClient;
import cn.welvonia.domain.AudioAjaxDomain;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.DemandedSongDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.progress.target.BGDrawableResViewTarget;
import cn.welvonia.service.impl.IAudioServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MountsShowUtil;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.AudioFilterWindow;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.CircleImageView;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.LyricsLrcView;
import cn.welvonia.widget.LyricsMrcView;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;
import cn.welvonia.widget.blurkit.BlurLayout;
import cn.welvonia.widget.fallingview.FallingView;

import com.airbnb.lottie.LottieAnimationView;
import com.config.app.core.ConfigManager;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

import io.agora.rtc.IRtcEngineEventHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YYSGroupKRoomActivity extends YYSBaseActivity implements View.OnClickListener,AGEventHandler,
        IPiaRecordView,LiveRoomBGMView,KRoomView {

    /**
     * Countdown shown in countdownDialog2. When it finishes, the timer is cancelled and the dialog
     * is dismissed and released.
     */
    private class MyCountdown extends CountDownTimer {
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, minutes and seconds. For example, 3725000 ms
            // is 3725 s, which gives hours 1, restSeconds 125, minutes 2 and seconds 5, shown as
            // "01:02:05". Hours do not wrap at 24, so 100 hours or more prints three digits.
            long hours = millisUntilFinished / 1000L / 3600L;
            long restSeconds = millisUntilFinished / 1000L % 3600L;
            long minutes = restSeconds / 60L;
            // Seconds are restSeconds minus the whole minutes already counted, which is always in
            // the range 0 to 59.
            String text = String.format("%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(restSeconds - 60L * minutes));
            YYSGroupKRoomActivity.this.countdownText.setText(text);
        }

        @Override
        public void onFinish() {
            YYSGroupKRoomActivity.this.cancelCountdown2();
            // The reference is cleared only when the dialog was still showing.
            if (YYSGroupKRoomActivity.this.countdownDialog2 != null && YYSGroupKRoomActivity.this.countdownDialog2.isShowing()) {
                YYSGroupKRoomActivity.this.countdownDialog2.dismiss();
                YYSGroupKRoomActivity.this.countdownDialog2 = null;
            }
        }
    }

    /**
     * Cooldown for the call button. The button stays unclickable on every tick, and the remaining
     * whole seconds are mirrored into the room temp cache.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            YYSGroupKRoomActivity.this.callLayout.setClickable(false);
            YYSGroupKRoomActivity.this.callText.setText(millisUntilFinished / 1000L + "s");
            Sheng.getRoomTempCache().setCallCountdown(millisUntilFinished / 1000L);
        }

        @Override
        public void onFinish() {
            YYSGroupKRoomActivity.this.callText.setText("召唤");
            YYSGroupKRoomActivity.this.callLayout.setClickable(true);
            // 0 in the cache means no cooldown is active.
            Sheng.getRoomTempCache().setCallCountdown(0L);
        }
    }

    List<ChatRoomMicPhoneDomain> micPhoneList;

    private ImageView backgroundView;
    private ImageView avatarView;
    private TextView roomNameView;
    private TextView onlineNumView;

    private ImageButton muteButton;
    private ImageButton expressionButton;
    private ImageButton moreButton;
    private ImageButton closeButton;
    private ImageButton micButton;
    private ImageView favoriteIcon;
    private ControlRippleLayout rippleLayout;
    private LinearLayout controlLayout;
    private EmojiTextView emojiText;
    private TextView inRoomTextView;
    private ImageView coverImage;
    private ImageButton bottomButton;
    private ImageButton redPacketButton;
    private ImageButton giftButton;
    private TextView contributionNumView;
    private View contentView;
    private TextView requestMicView;
    private AudioFilterWindow audioFilterWindow;
    private BGDrawableResViewTarget bgDrawableTarget;
    private LyricsLrcView lrcView;
    private TwinklingRefreshLayout mRefreshLayout;
    private ExpressionDialog expressionDialog;
    public ImageButton closeButton2;
    private YYSRoomTopicDialog topicDialog;
    private YYSKRoomTireDialog tireDialog;
    private View headerView;
    private String roomId;
    private LottieAnimationView giftAnimationView;
    private YYSKRoomOtherDialog otherDialog;
    private YYSKRoomCallFriendDialog callFriendDialog;
    private YYSKRoomMoreDialog moreDialog;
    private FrameLayout secondFrame;
    private LinearLayout controlBar;
    private TextView topicTextView;
    private ImageView editTopicIcon;
    private FrameLayout callLayout;
    private TextView callText;
    private ImageView moveViewIcon;

    private boolean favorited;
    //计时器
    private TimeCount callTimer;
    private LinearLayout giftBannerLayout;
    private TextView giftBannerText;
    private ImageView giftBannerIcon;
    private TextView giftBannerNumView;
    public GroupKRoomPresenter presenter;
    private LyricsMrcView lyricsView;
    private RecyclerView avatarRecyclerView;

    private RippleViewLayout micSeat1Layout;
    private RippleViewLayout micSeat2Layout;
    private RippleViewLayout micSeat3Layout;
    private RippleViewLayout micSeat4Layout;
    private RippleViewLayout micSeat5Layout;
    private RippleViewLayout micSeat6Layout;
    private RippleViewLayout micSeat7Layout;
    private RippleViewLayout micSeat8Layout;
    private RippleViewLayout[] micLayouts;

    private int micIndex;
    private ChatRoomInfo chatRoomInfo;
    private List<IRtcEngineEventHandler.AudioVolumeInfo> audioVolumeInfos;
    private ImageButton musicTuneButton;
    private ImageButton musicCutButton;

    public View lyricLayout;
    public ImageButton micBtn;

    private YYSKRoomZhoubangActivity zhoubangActivity;
    private ViewPager contentPager;
    private SurfaceView playSurfaceView;
    private boolean isLyricShown = false;
    private Button actionButton;
    private RecyclerView giftRecyclerView;
    private RecyclerView onlineRecyclerView;
    private RecyclerView queueRecyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private StreamingClient streamingClient = null;
    private String channelName = "";
    private boolean isFirstLoad = true;
    public boolean isInBackground = false;
    public boolean isExiting = false;
    private boolean isReloadData = false;
    private String uploadedImageUrl;
    private AudioAjaxDomain audioAjaxDomain;

    private FallingView fallingView;
    private TextView controlNameView;
    private RelativeLayout bgLayout;
    private TextView handTimeText;
    private TextView datingSelectText;
    private ImageView announceIcon;
    private TextView announceView;
    private ImageView handIcon;
    private TextView handStatusText;
    private CountDownTimer handCountDownTimer;
    private TextView datingRestartText;
    private ImageView datingPhaseOneIcon;

    private CountDownTimer pkTimer;

    private TextView blindNickView;

    private TextView pkCombatView1;
    private TextView pkCombatView2;

    private ImageView pkLeftResultIcon;
    private ImageView pkRightResultIcon;

    private TextView pkCombatNumView1;
    private TextView pkCombatNumView2;

    private TextView pkStatusText;

    private LinearLayout pkOngoingLayout;
    private TextView pkActionText;
    private TextView pkJoinView;

    private LinearLayout giftBannerAllLayout;
    private TextView giftBannerAllText;
    private ImageView giftBannerAllIcon;
    private TextView giftBannerAllNumView;

    private RadioGroup listRadioGroup;
    private AlertDialog tipDialog = null;
    private LinearLayout shareSongLayout;
    private RelativeLayout emulatorHintLayout;
    private ImageView idleIcon;
    private YYSShareSongDialog shareSongDialog;
    private AudioManager audioManager2;

    private FrameLayout inRoomVipYellowFrame;
    private CircleImageView avatarView2;
    private ImageView inRoomVipYellowVipIcon;
    private ImageView inRoomVipYellowVestIcon;
    private EmojiTextView contentTextView;

    private boolean isFormalApi = false;

    private YYSPiaRecordDialog piaRecordDialog;

    private FrameLayout piaRecordFrame;

    private YYSPiaRecordReleaseDialog piaRecordReleaseDialog;
    private BaseDialog baseDialog;

    private Button cameraButton;
    private Button albumButton;
    private Button cancelButton;

    private ImageView piaLongIcon;
    private TextView recordTimeText;

    private FrameLayout pkDrawFrame;
    private ImageView pkDrawIcon;
    private  ImageView  pkDrawCloseIcon;

    private ImageView goodVoiceResultIcon;
    private TextView goodVoicePerformText;

    private ImageView announceResultIcon;
    private TextView  announceResultView;

    private FrameLayout blurContainer;
    private BlurLayout avatarBoxBlurLayout;

    private ImageView avatarBoxBackIcon;
    private TwinklingRefreshLayout avatarBoxRefreshLayout;
    private RecyclerView avatarBoxRecycler;
    private LinearLayout avatarBoxBuyLayout;
    private TextView avatarBoxPriceOneView;
    private TextView avatarBoxPriceTwoView;
    private TextView avatarBoxPriceSendView;
    private int commodityIndex;
    private List<ShoppingCommodityDomain> commodityDomains;
    private ShoppingCommodityDomain commodityDomain;
    private RoomAvatarBoxAdapter avatarBoxAdapter;

    private long roomAccountId;
    private String roomAccountName;

    private TextView orderButtonText;
    private ImageView extraIcon;
    private RippleViewBossLayout bossRippleLayout;

    private RelativeLayout storeMountsLayout;
    private ImageView storeMountsHeadIcon;
    private TextView storeMountsNameView;
    private TextView storeMountsView;

    private ImageView pkInstructIcon;

    private FrameLayout pkWinFrame;
    private ImageView pkWinTopIcon;
    private FrameLayout pkWinBottomFrame;
    private ImageView pkWinCloseIcon;

    private ImageView pkWinOneIcon;
    private ImageView pkWinTwoIcon;
    private ImageView pkWinLieTwoIcon;
    private ImageView pkWinThreeIcon;
    private ImageView pkWinLieThreeIcon;
    private ImageView micIconA;
    private ImageView micIconB;

    private TextView pkWinOneView;
    private TextView pkWinTwoView;
    private TextView pkWinThreeView;
    private TextView pkWinFourView;

    private FrameLayout pkWinOneFrame;
    private FrameLayout pkWinTwoFrame;
    private FrameLayout pkWinThreeFrame;
    private FrameLayout pkWinFourFrame;

    private long pkRemainingMillis;

    private ImageView goodVoicePrepIcon;
    private TextView goodVoiceRestartText;

    private ImageView storeMountsIcon;

    private UserDomain currentUser;

    private int reconnectCount = 0;

    private String pendingImageUrl;

    private YYSEditRoomDialog editRoomDialog;
    private AlertDialog countdownDialog2;
    private TextView countdownText;
    MyCountdown countdown = null;
    private RecordTimer recordTimer;

    // 倒计时结束后请求开始pia戏录制
    private CountDownTimer recordStartCountdown = new CountDownTimer(4000L, 1000L) {
        // Integer division truncates, so 3999 ms remaining is shown as "3".
        @Override
        public void onTick(long millisUntilFinished) {
            if (YYSGroupKRoomActivity.this.piaRecordDialog != null) {
                YYSGroupKRoomActivity.this.piaRecordDialog.setCountdownText("" + millisUntilFinished / 1000L);
            }
        }

        @Override
        public void onFinish() {
            DialogUtils.showProgressDialog(YYSGroupKRoomActivity.this, "准备录制");
            IAudioServiceImpl.getInstance().startPiaRecord(YYSGroupKRoomActivity.this.roomId, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    handleResult((AudioAjaxDomain) o);
                }

                // getAudioCode() is narrowed to int before matching. 200 starts the record timer;
                // every other code resets the recording UI to idle. A null domain only dismisses
                // the progress dialog and leaves the UI as it was.
                public void handleResult(AudioAjaxDomain domain) {
                    DialogUtils.dismissProgressDialog();
                    if (domain != null) {
                        int code = (int) domain.getAudioCode();
                        if (200 == code) {
                            if (YYSGroupKRoomActivity.this.piaRecordDialog != null) {
                                YYSGroupKRoomActivity.this.piaRecordDialog.showStopped();
                            }
                            // The timer is created lazily and reused on later starts. It is then
                            // stored in the room temp cache, so the pia branch at the end of
                            // initRoomData can pick up a recording still running when the activity
                            // is created again.
                            if (YYSGroupKRoomActivity.this.recordTimer == null) {
                                YYSGroupKRoomActivity.this.recordTimer = YYSGroupKRoomActivity.this.createRecordTimer();
                            }
                            YYSGroupKRoomActivity.this.recordTimer.start();
                            YYSGroupKRoomActivity.this.recordTimeText.setText("00:00/30:00");
                            YYSGroupKRoomActivity.this.idleIcon.setVisibility(View.INVISIBLE);
                            YYSGroupKRoomActivity.this.recordTimeText.setVisibility(View.VISIBLE);
                            YYSGroupKRoomActivity.this.piaLongIcon.setVisibility(View.VISIBLE);
                            Sheng.getRoomTempCache().setPiaRecordTimer(YYSGroupKRoomActivity.this.recordTimer);
                        } else {
                            if (YYSGroupKRoomActivity.this.piaRecordDialog != null) {
                                YYSGroupKRoomActivity.this.piaRecordDialog.showIdle();
                            }
                            YYSGroupKRoomActivity.this.recordTimeText.setText("00:00/30:00");
                            YYSGroupKRoomActivity.this.recordTimeText.setVisibility(View.INVISIBLE);
                            YYSGroupKRoomActivity.this.piaLongIcon.setVisibility(View.INVISIBLE);
                            YYSGroupKRoomActivity.this.idleIcon.setVisibility(View.VISIBLE);
                            if (-1 == code) {
                                YYSGroupKRoomActivity.this.showToast("录制失败，请尝试重新录制");
                            } else if (400 == code) {
                                DialogUtils.showConfirmDialog(YYSGroupKRoomActivity.this,
                                        "录制已经开始了，是否结束录制",
                                        new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        YYSGroupKRoomActivity.this.endRecording();
                                    }

                                    @Override
                                    public void onCancel() {}
                                });
                            } else if (2 == code) {
                                YYSGroupKRoomActivity.this.showToast("登陆失效，请尝试重新登陆");
                            } else if (3 == code) {
                                YYSGroupKRoomActivity.this.showToast("pia戏模式下才可以录制哦");
                            } else if (4 == code) {
                                YYSGroupKRoomActivity.this.showToast("场控才可以录制哦");
                            } else {
                                YYSGroupKRoomActivity.this.showToast("录制失败，请尝试重新录制");
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    DialogUtils.dismissProgressDialog();
                    YYSGroupKRoomActivity.this.showToast("录制失败，请尝试重新录制");
                    if (YYSGroupKRoomActivity.this.piaRecordDialog != null) {
                        YYSGroupKRoomActivity.this.piaRecordDialog.showIdle();
                    }
                    YYSGroupKRoomActivity.this.recordTimeText.setText("00:00/30:00");
                    YYSGroupKRoomActivity.this.recordTimeText.setVisibility(View.INVISIBLE);
                    YYSGroupKRoomActivity.this.piaLongIcon.setVisibility(View.INVISIBLE);
                    YYSGroupKRoomActivity.this.idleIcon.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Static, so the map is shared by every instance of this activity and outlives each one.
     */
    public static Map<Long,GiftDomain> giftDomainMap = new HashMap<>();


    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_group_kroom);
        // Keeps the screen on for as long as this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views must be found before the refresh layout, the seats and the room data are set up,
        // since those steps use the view fields.
        initViews();
        initRefreshLayout();
        layoutRippleSeats();
        initRoomData();
        initAudio();
        // The token comes from the intent and is null when the extra is missing.
        fetchAndEnterRoom(getIntent().getStringExtra("room_hbToken"));
    }

    private void initRoomData() {
        MountsShowUtil.bindViews(storeMountsLayout, storeMountsHeadIcon, storeMountsNameView, storeMountsView, storeMountsIcon);

        shareSongDialog = new YYSShareSongDialog(this, presenter, null, 1);
        shareSongDialog.show();

        FlowWindowUtil.requestHideFlowWindow();

        // The event carries a reference to this activity to every EventBus subscriber of type
        // 9008.
        MessageEvent messageEvent = new MessageEvent(9008);
        messageEvent.setObj(this);
        EventBus.getDefault().post(messageEvent);


        zhoubangActivity = new YYSKRoomZhoubangActivity(this,presenter,null,1);


        /*直播麦位设置*/
        presenter.initRoomViews(avatarRecyclerView, giftRecyclerView, onlineRecyclerView,refreshLayout, roomNameView, controlLayout, emojiText, coverImage, rippleLayout, onlineNumView, contributionNumView, micLayouts,
                bossRippleLayout, zhoubangActivity,contentView,requestMicView,micBtn,expressionButton,closeButton,giftAnimationView,giftBannerLayout,giftBannerText,giftBannerIcon,giftBannerNumView,
                giftBannerAllLayout,giftBannerAllText,giftBannerAllIcon,giftBannerAllNumView,mRefreshLayout,queueRecyclerView,listRadioGroup,shareSongDialog,emulatorHintLayout,inRoomVipYellowFrame,avatarView2,
                inRoomVipYellowVipIcon,inRoomVipYellowVestIcon,contentTextView,piaRecordFrame, blindNickView,pkDrawFrame,pkDrawIcon,pkDrawCloseIcon,pkWinFrame,pkWinTopIcon,pkWinBottomFrame,pkWinCloseIcon,
                pkWinOneIcon,pkWinOneView,pkWinTwoIcon,pkWinLieTwoIcon,pkWinTwoView,pkWinThreeIcon,pkWinLieThreeIcon,pkWinThreeView,micIconA,micIconB,pkWinFourView,pkWinOneFrame,pkWinTwoFrame,
                pkWinThreeFrame,pkWinFourFrame,avatarBoxBlurLayout,blurContainer);

        int currentVer = MyUtils.getAppVersionCode(hostActivity);
        // If the installed version code is below the configured chat room version, room state is
        // not loaded and confirming the dialog finishes the activity. The code after this if/else
        // still runs either way.
        if (currentVer < AppConfig.getChatRoomVersion()) {
            DialogUtils.showOneButtonDialog(hostActivity, "请升级最新版本", new DialogUtils.OnClickListener() {
                @Override
                public void onConfirm() {
                    hostActivity.finish();
                }
            });
        } else {


            setActivityModel(Sheng.getRoomTempCache().getChatRoomInfoDomain());

            // On a reload the four chairRotationY keys are reset to 0 before room data is applied.
            if (isReloadData) {
                AppConfig.setIntByKey("chairRotationY5",0);
                AppConfig.setIntByKey("chairRotationY6",0);
                AppConfig.setIntByKey("chairRotationY7",0);
                AppConfig.setIntByKey("chairRotationY8",0);
            }

            // The list may be null when the extra is absent. Only updateMicPhoneList is guarded
            // against that; setPKSitStateView receives the value as is.
            micPhoneList =(List <ChatRoomMicPhoneDomain>) getIntent().getSerializableExtra("onmicdata_list");


            if (micPhoneList != null) {
                presenter.updateMicPhoneList(micPhoneList, true, null);
            }

            presenter.refreshRoomInfo2();
            // 手的状态
            presenter.refreshHandPatternState();
            presenter.setPKSitStateView(micPhoneList);
            // 你就是好声音模式动画
            presenter.refreshGoodVoiceState();
        }

        // Only the exact string "0" selects the non-formal API. Any other value, including a
        // missing key, sets isFormalApi to true.
        if("0".equals(ConfigManager.getConfiguration().getString("api.formal"))){
            isFormalApi = false;
        }else {
            isFormalApi = true;
        }

        /*全局播放监听*/
        audioPreProcessing.setMusicStateListener(new StubStreamingClient.MusicStateListener() {
            @Override
            public void onMusicStateChanged(final long position, final long mDuration, final boolean isPlaying) {

               // The music state callback may arrive off the main thread, so view updates are
               // posted with runOnUiThread. That is why the parameters are final.
               runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isPlaying){
                            if(shareSongDialog != null){

                                if(YYSShareSongDialog.isSongPlaying){

                                    shareSongDialog.onPlayFinished();
                                }
                            }
                        }
                        else{

                            if(YYSShareSongDialog.isSongPlaying){
                                if(shareSongDialog != null) {
                                    shareSongDialog.updatePlayProgress(position, mDuration);
                                }
                            }

                        }
                    }
                });
            }
        });

        // A reload clears the lyric state held in the LyricControlView singleton and resets the
        // share-song status to 0. Otherwise both are restored below, because they outlive this
        // activity.
        if (isReloadData) {
            initPushStream();
            presenter.updateRoomAnnounce("1");
            LyricControlView.getInstance().setDemandedSongDomain(null);
            LyricControlView.getInstance().setLyricVisible(false);
            Sheng.getRoomTempCache().setShareSongStatus(0);
        } else {
            if (LyricControlView.getInstance().isLyricVisible()) {
                DemandedSongDomain demandedSongDomain = LyricControlView.getInstance().getDemandedSongDomain();
                if(demandedSongDomain != null){

                    // When a song's lyrics were visible, the seat controls are hidden and the
                    // second close button is shown, so the lyric view takes their place.
                    controlBar.setVisibility(View.GONE);
                    rippleLayout.setVisibility(View.INVISIBLE);

                    if (controlNameView != null) {
                        controlNameView.setVisibility(View.INVISIBLE);
                    }

                    if (extraIcon != null) {
                        extraIcon.setVisibility(View.INVISIBLE);
                    }

                    if (bossRippleLayout != null) {
                        bossRippleLayout.setVisibility(View.INVISIBLE);
                    }

                    closeButton2.setVisibility(View.VISIBLE);
                    presenter.setCurrentSongDomain(demandedSongDomain);

                    // getType() is a boxed Long, so the null check must stay ahead of the == 1L
                    // comparison; unboxing a null would throw. Type 1 uses the LRC view and any
                    // other type uses the MRC view.
                    if (null != demandedSongDomain.getType() && demandedSongDomain.getType() == 1L)
                    {
                        lrcView.setVisibility(View.VISIBLE);
                        lrcView.startRefresh();
                        // The lyric panel is shown only when the song's local lyric file path is
                        // non-empty. For other types the intonation file path decides this
                        // instead.
                        if (!TextUtils.isEmpty(demandedSongDomain.getLrcLocalPath())) {
                            lyricLayout.setVisibility(View.VISIBLE);
                            isLyricShown = true;
                        } else {
                            lyricLayout.setVisibility(View.GONE);
                            isLyricShown = false;
                        }
                    } else
                    {
                        lyricsView.setVisibility(View.VISIBLE);
                        lyricsView.start();
                        if (!TextUtils.isEmpty(demandedSongDomain.getIntonationUrlLocalPath())) {
                            lyricLayout.setVisibility(View.VISIBLE);
                            isLyricShown = true;
                        } else {
                            lyricLayout.setVisibility(View.GONE);
                            isLyricShown = false;
                        }
                    }
                    emulatorHintLayout.setVisibility(View.GONE);

                }
            }
            // A status of 0 means nothing was playing. Any other value restores that track and
            // status into the new share-song dialog.
            int oldStatus = Sheng.getRoomTempCache().getShareSongStatus();  //获取当前播放状态
            if (oldStatus !=0) {
               MusicModelDomain  musicModelDomain = Sheng.getRoomTempCache().getShareSongCurrentDomain();
               shareSongDialog.setPlaybackState(musicModelDomain,oldStatus);
            }
        }

        //获取音乐管理类
        audioManager2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Registers this activity to receive engine events through its AGEventHandler methods.
        getEngineEventHandler().addEventHandler(this);

        int currentVolume = audioManager2.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The stored chat room volume is restored only on a reload while the room-mute flag is
        // set. The flag is cleared only when a positive stored volume was actually applied.
        if (Sheng.getInstance().isSetRoomMute() && isReloadData) {
            int chatRoomVolume = AppConfig.getChatRoomVol();
            if (chatRoomVolume > 0) {
                audioManager2.setStreamVolume(AudioManager.STREAM_MUSIC, chatRoomVolume, AudioManager.FLAG_VIBRATE);
                Sheng.getInstance().setIsSetRoomMute(false);
            }
        }

        // In room-volume mode the icon follows the mic state, and micState() 0 shows the off icon;
        // a null audioPreProcessing shows the on icon. Otherwise the icon follows the system music
        // stream volume.
        if (shouldUseRoomVolume()) {
            if (audioPreProcessing != null && audioPreProcessing.micState() == 0)
                muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
            else
                muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
        } else if (currentVolume > 0) {
            muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
        } else {
            muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
        }

        contentView.setVisibility(View.GONE);

        ChatRoomInfoDomain chatRoomInfoDomain = Sheng.getRoomTempCache().getChatRoomInfoDomain();
        if (chatRoomInfoDomain != null && "pia_pattern".equals(chatRoomInfoDomain.getShowType())) {
            // When data is not being reloaded, a timer cached in the room temp cache belongs to a
            // recording still in progress. It is rebound to this activity's views, and the
            // recording UI is shown instead of the idle icon.
            if (!isReloadData) {
                RecordTimer timer = Sheng.getRoomTempCache().getPiaRecordTimer();
                if (timer != null) {
                    recordTimer = timer;

                    recordTimer.bindViews(this, piaRecordDialog, idleIcon, recordTimeText, piaLongIcon, audioAjaxDomain,piaRecordReleaseDialog);
                    idleIcon.setVisibility(View.INVISIBLE);
                    recordTimeText.setVisibility(View.VISIBLE);
                    piaLongIcon.setVisibility(View.VISIBLE);
                    piaRecordDialog.showStopped();
                } else {
                    recordTimer = createRecordTimer();
                    recordTimer.bindViews(this, piaRecordDialog, idleIcon, recordTimeText, piaLongIcon, audioAjaxDomain,piaRecordReleaseDialog);
                    Sheng.getRoomTempCache().setPiaRecordTimer(null);
                }
            } else {
                // On a reload any cached timer is dropped and the cache is cleared, so no
                // recording state carries over.
                recordTimer = createRecordTimer();
                recordTimer.bindViews(this, piaRecordDialog, idleIcon, recordTimeText, piaLongIcon, audioAjaxDomain,piaRecordReleaseDialog);
                Sheng.getRoomTempCache().setPiaRecordTimer(null);
            }


        }

        presenter.loadActivityEntry(moveViewIcon);

       // Any exception here, such as layout params that are not FrameLayout.LayoutParams, is
       // swallowed. The margin is then left as it was and the rest of setup is already done.
       try {


           WindowManager wm = this.getWindowManager();
           int windowWidth = wm.getDefaultDisplay().getWidth();
           int windowHeight = wm.getDefaultDisplay().getHeight();


           FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blindNickView.getLayoutParams();
           // Places the view two thirds of the way down the window. Integer division runs first,
           // so a height of 1920 gives 640 * 2 = 1280.
           params.topMargin = windowHeight/3 *2;

       } catch (Exception e) {


       }
    }
}
