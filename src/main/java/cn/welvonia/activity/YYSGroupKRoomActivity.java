/*
 * Runs the group K-song room screen. It builds a three-page pager whose middle page layout depends
 * on the room's show type, and hands eight numbered seats, the control seat and the boss seat to
 * GroupKRoomPresenter. It then reacts to presenter, audio-engine and EventBus callbacks. Mic state
 * is shared through the fields isMicOn, isMicLocked and micIndex, and these are mirrored into
 * RoomTempCache so a re-entered room can restore them. Hand, PK and good-voice rooms move their
 * server stage through updateStage and show a CountDownTimer fed by queryRoomDetail. Pia recording
 * runs a 30-minute RecordTimer, the avatar-box grid pages commodities and gifts one to a chosen
 * user, and room entry checks closed, full, private and restricted rooms before joining the chat
 * room and relaunching this activity.
 */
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
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;
import java.util.ArrayList;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import android.os.Build;
import cn.welvonia.activity.dialog.YYSSendHBRoomDialog;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.activity.dialog.YYSReceiveHBDialog;
import cn.welvonia.domain.HBDomain;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.imp.IComListener;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.utils.FullGiftUtil;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import cn.welvonia.activity.screenshot.FileObserverUtils;
import cn.welvonia.activity.screenshot.SnapShotTakeCallBack;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.im.domain.ShareRoomAttachment;
import cn.welvonia.utils.FinalConfing;
import java.io.File;
import cn.welvonia.agora.WorkerThread;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import java.util.Arrays;
import android.view.KeyEvent;
import android.widget.Toast;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.widget.ToastWiget;
import cn.welvonia.widget.crop.UCrop;
import com.tencent.cos.model.COSRequest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import cn.welvonia.im.account.RoomBgCache;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import cn.welvonia.domain.MuteUserInfoDomain;

/**
 * K群包房
 *
 * Room screen with eight mic seats in two rows of four, plus a grid of avatar-box items that can
 * be bought for the room's target user.
 *
 * @ClassName: YYSGroupKRoomActivity
 *
 * @Description:包厢房间
 * 
 *
 * Room screen for the group K-song room. Mic switching takes one of two paths chosen by
 * isStreamPushUrlSet(): with the flag set it changes the client role and the pushRecordMusic mode
 * directly; without it, it rejoins the channel or mutes the local voice and updates the UI from
 * the mute callback.
 *
 * 群K房
 */
public class YYSGroupKRoomActivity extends YYSBaseActivity implements View.OnClickListener,AGEventHandler,
        IPiaRecordView,LiveRoomBGMView,KRoomView {

    /**
     * Countdown shown in countdownDialog. When it finishes, the timer is cancelled and the dialog
     * is dismissed and released.
     */
    private class MyCountdown extends CountDownTimer {
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Hours come from whole seconds divided by 3600, and restSeconds is what is left of
            // the hour. For example, 3725000 ms is 3725 s, which gives hours 1, restSeconds 125,
            // minutes 2 and seconds 125 - 120 = 5, so the text reads "01:02:05".
            long hours = millisUntilFinished / 1000L / 3600L;
            long restSeconds = millisUntilFinished / 1000L % 3600L;
            long minutes = restSeconds / 60L;
            String text = String.format("%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(restSeconds - 60L * minutes));
            YYSGroupKRoomActivity.this.countdownText.setText(text);
        }

        @Override
        public void onFinish() {
            // cancelCountdown stops and clears countdownTask so showRestrictedDialog can start a
            // fresh one. The dialog field is then nulled, so the next restricted-entry attempt
            // builds a new dialog instead of reusing a dismissed one.
            YYSGroupKRoomActivity.this.cancelCountdown();
            if (YYSGroupKRoomActivity.this.countdownDialog != null && YYSGroupKRoomActivity.this.countdownDialog.isShowing()) {
                YYSGroupKRoomActivity.this.countdownDialog.dismiss();
                YYSGroupKRoomActivity.this.countdownDialog = null;
            }
        }
    }

    /**
     * Cooldown for the summon button, created by startCallTimer with a 1000 ms tick. While it
     * runs, the call layout ignores taps and shows the whole seconds left.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is turned off on every tick, not once, so the layout stays disabled for
            // as long as the timer runs.
            YYSGroupKRoomActivity.this.callLayout.setClickable(false);
            YYSGroupKRoomActivity.this.callText.setText(millisUntilFinished / 1000L + "s");
            // The same whole seconds go into RoomTempCache on each tick, so the remaining cooldown
            // survives leaving and re-entering the room.
            Sheng.getRoomTempCache().setCallSurplus(millisUntilFinished / 1000L);
        }

        @Override
        public void onFinish() {
            // On finish the text goes back to the summon label and the layout accepts taps again.
            YYSGroupKRoomActivity.this.callText.setText("召唤");
            YYSGroupKRoomActivity.this.callLayout.setClickable(true);
            // A zero surplus in the cache marks the cooldown as over.
            Sheng.getRoomTempCache().setCallSurplus(0L);
        }
    }

    /**
     * Mic list passed in the "onmicdata_list" intent extra. When it is null or empty, onResume
     * asks the presenter to fetch the list from the server instead.
     */
    List<ChatRoomMicPhoneDomain> micPhoneList;

    // UI控件
    private ImageView backgroundView;
    private ImageView backView;
    private TextView roomNameView; // 房间名称
    private TextView onlineNumView; // 在线人数

    private ImageButton muteButton; // 靜音
    // 表情
    private ImageButton expressionButton;
    private ImageButton moreButton; // 更多
    private ImageButton closeButton;
    private ImageButton micButton;
    private ImageView favoriteIcon; // 收藏
    private ControlRippleLayout rippleLayout; //呼吸灯
    private LinearLayout controlLayout;
    private EmojiTextView emojiText;
    private TextView inRoomTextView;
    private ImageView coverImage;
    private ImageButton bottomButton;
    private ImageButton redPacketButton; //红包
    private ImageButton giftButton; // 礼物
    private TextView contributionNumView;
    // 麦序
    private View contentView;
    private TextView requestMicView;
    private AudioFilterWindow audioFilterWindow;
    private BGDrawableResViewTarget bgDrawableTarget;
    private LyricsLrcView lrcView;
    private TwinklingRefreshLayout mRefreshLayout;
    private ExpressionDialog expressionDialog;
    /**
     * Public so that other room code can show or hide the lyric toggle. It starts GONE in
     * initViews and becomes visible only while a song with lyrics is active.
     */
    public ImageButton lyricSwitchButton; //歌词开关按钮
    private YYSRoomTopicDialog topicDialog;
    /** 头饰 */
    private YYSKRoomTireDialog tireDialog;
    private View headerView;
    private String roomId;
    private LottieAnimationView giftAnimationView;
    private YYSKRoomOtherDialog otherDialog; //其他
    private YYSKRoomCallFriendDialog callFriendDialog;
    private YYSKRoomMoreDialog moreDialog; //更多
    private FrameLayout secondFrame;
    private LinearLayout controlBar; //控制区域
    private TextView topicTextView; //话题
    private ImageView editTopicIcon; // 编辑话题 //编辑话题的图标
    private FrameLayout callLayout;
    private TextView callText;
    private ImageView moveViewIcon;

    /**
     * Mirrors the favorite icon. It is written only by setFavorite, so toggleFavorite reads it to
     * choose between the favorite and unfavorite calls.
     */
    private boolean favorited;
    //计时器
    private TimeCount callTimer;
    private LinearLayout giftBannerLayout;
    private TextView giftBannerText;
    private ImageView giftBannerIcon;
    private TextView giftBannerNumView;
    /**
     * Created in initViews before any view is bound. Nearly every handler reads its room info,
     * seat state and admin type, so it must exist before initRoomData runs.
     */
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
    // 麦位
    private RippleViewLayout[] micLayouts; //1~8号麦位

    /**
     * Last seat index passed to setConnectionState or onMemberStateChanged: 1 to 8 are the
     * numbered seats, 9 is the boss seat, 0 is the control seat, and a negative value means no
     * seat. Values outside 1 to 8 are shown on bossRippleLayout in setConnectionState.
     */
    private int micIndex; //当前麦位序列号
    private ChatRoomInfo chatRoomInfo;
    /**
     * Volume entries from the latest onAudioVolumeIndication call, kept as the list that is
     * serialized to JSON for sendVolumeInfo.
     */
    private List<IRtcEngineEventHandler.AudioVolumeInfo> audioVolumeInfos;
    private ImageButton musicTuneButton;
    private ImageButton musicCutButton;

    public View lyricLayout; // 歌词布局 //歌词区域
    public ImageButton micBtn;

    private YYSKRoomZhoubangActivity zhoubangActivity;
    private ViewPager contentPager;
    private SurfaceView playSurfaceView;
    /**
     * Tracks whether the lyric panel is expanded. ibt_geci_view flips it, and song start, song end
     * and cut-song reset it.
     */
    private boolean isLyricShown = false; //歌词是否显示
    private Button actionButton;
    private RecyclerView giftRecyclerView;
    private RecyclerView onlineRecyclerView; // 在线人数列表
    private RecyclerView queueRecyclerView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Replaced by a new StubStreamingClient on every initStreamingClient call. It is null until
     * the first join, which is why unmuteMic and muteMic check it before calling setMute.
     */
    private StreamingClient streamingClient = null;
    /**
     * Built as "sheng" followed by roomId in initViews. A roomId of "0" gives "sheng0", which
     * retryEnterRoom and setConnectionState treat as a failed join.
     */
    private String channelName = "";
    private boolean isFirstLoad = true;
    public boolean isInBackground = false;
    public boolean isExiting = false;
    /**
     * Read from the "is_reload_data" extra, with true as the default. enterRoom and enterRoomById
     * overwrite it before relaunching, and true means a fresh entry that restarts push, timers and
     * cached lyric state.
     */
    private boolean isReloadData = false;
    /**
     * URL from the last successful cover upload. uploadImage passes it to the pia release dialog
     * when that dialog is showing.
     */
    private String uploadedImageUrl;
    /**
     * Result of the last successful endRecording call. RecordTimer receives the value current at
     * bindViews time, not later updates.
     */
    private AudioAjaxDomain audioAjaxDomain;

    private FallingView fallingView; // 飘屏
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

    /**
     * Only one PK countdown runs at a time. startPkCountdown cancels the old one before creating a
     * new one, and setPKChangeLayout cancels it in phase 1.
     */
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
    private LinearLayout shareSongLayout; // 分享唱歌布局
    private RelativeLayout emulatorHintLayout;
    private ImageView idleIcon; // pia
    private YYSShareSongDialog shareSongDialog;
    private AudioManager audioManager;

    private FrameLayout inRoomVipYellowFrame;
    private CircleImageView inRoomVipYellowHeadView;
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

    private ImageView piaLongIcon; // pia长
    private TextView recordTimeText; // 时间

    // 和局
    private FrameLayout pkDrawFrame; // 和局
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
    /**
     * Offset of the next commodity page. It grows by the number of items each non-empty page
     * returns, so load-more continues from where the list ends.
     */
    private int commodityIndex;
    /**
     * The same list instance is handed to RoomAvatarBoxAdapter, so adding to it and then calling
     * notifyDataSetChanged is how new pages appear.
     */
    private List<ShoppingCommodityDomain> commodityDomains;
    /**
     * Item currently picked in the avatar-box grid. It is null until the first pick, and
     * sendAvatarBoxGift does nothing while it is null.
     */
    private ShoppingCommodityDomain commodityDomain;
    private RoomAvatarBoxAdapter avatarBoxAdapter;

    /**
     * Receiver of the avatar-box gift, set through setTargetUser. sendAvatarBoxGift refuses to
     * send unless this is greater than zero.
     */
    private long roomAccountId;
    private String roomAccountName;

    private TextView orderButtonText;
    private ImageView extraIcon;
    private RippleViewBossLayout bossRippleLayout;

    private RelativeLayout storeMountsLayout;
    private ImageView storeMountsHeadIcon; // 头像
    private TextView storeMountsNameView;
    private TextView storeMountsView;

    private ImageView pkInstructIcon; // pk 规则

    // PK 胜利
    private FrameLayout pkWinFrame;
    private ImageView pkWinTopIcon;
    private FrameLayout pkWinBottomFrame;
    private ImageView pkWinCloseIcon;

    private ImageView pkWinOneIcon;
    private ImageView pkWinTwoIcon;
    private ImageView pkWinLieTwoIcon;
    private ImageView pkWinThreeIcon;
    private ImageView pkWinLieThreeIcon;
    private ImageView pkWinFourIcon;
    private ImageView pkWinLieFourIcon;

    private TextView pkWinOneView;
    private TextView pkWinTwoView;
    private TextView pkWinThreeView;
    private TextView pkWinFourView;

    private FrameLayout pkWinOneFrame;
    private FrameLayout pkWinTwoFrame;
    private FrameLayout pkWinThreeFrame;
    private FrameLayout pkWinFourFrame;

    /**
     * Milliseconds left at the last PK timer tick. startPkCountdown reads it when the server
     * reports zero seconds, and it advances the phase only if this is at most 1000.
     */
    private long pkRemainingMillis;

    private ImageView goodVoicePrepIcon;
    private TextView goodVoiceRestartText;

    private ImageView storeMountsIcon; // 座驾icon

    private UserDomain currentUser;

    private int reconnectCount = 0;

    /**
     * Set together with uploadedImageUrl when an upload succeeds. The UI-thread runnable reads it
     * to update the edit-room dialog's cover.
     */
    private String pendingImageUrl;

    private YYSEditRoomDialog editRoomDialog;
    /**
     * Restricted-entry dialog from showRestrictedDialog. It is non-null and showing while a
     * countdown is visible, and MyCountdown.onFinish dismisses and nulls it.
     */
    private AlertDialog countdownDialog;
    private TextView countdownText;
    MyCountdown countdown = null;
    /**
     * Drives the 30-minute pia recording display. It is stored in RoomTempCache while recording,
     * so a re-entered pia room can rebind the running timer to its new views.
     */
    private RecordTimer recordTimer;

    // 倒计时结束后请求开始pia戏录制
    private CountDownTimer recordStartCountdown = new CountDownTimer(4000L, 1000L) {
        // Runs for 4000 ms with 1000 ms ticks. Each tick shows the whole seconds left, truncated,
        // on the record dialog, and only if the dialog exists.
        @Override
        public void onTick(long millisUntilFinished) {
            if (YYSGroupKRoomActivity.this.piaRecordDialog != null) {
                YYSGroupKRoomActivity.this.piaRecordDialog.setCountdown("" + millisUntilFinished / 1000L);
            }
        }

        @Override
        public void onFinish() {
            // When the countdown ends, a progress dialog covers the startPiaRecord request. Every
            // path through handleResult and onError dismisses it.
            DialogUtils.showProgress(YYSGroupKRoomActivity.this, "准备录制");
            IAudioServiceImpl.getInstance().startPiaRecord(YYSGroupKRoomActivity.this.roomId, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    handleResult((AudioAjaxDomain) o);
                }

                public void handleResult(AudioAjaxDomain domain) {
                    DialogUtils.dismissProgress();
                    if (domain != null) {
                        // The audio code selects the outcome. 200 starts the local timer, and
                        // every other value resets the recording UI and then picks a message: -1,
                        // 2, 3 and 4 have their own toasts, and 400 offers to end the recording
                        // already running.
                        int code = (int) domain.getAudioCode();
                        if (200 == code) {
                            if (YYSGroupKRoomActivity.this.piaRecordDialog != null) {
                                YYSGroupKRoomActivity.this.piaRecordDialog.showStopped();
                            }
                            // An existing timer is reused and only a missing one is created and
                            // bound, so a timer restored from RoomTempCache keeps its views.
                            if (YYSGroupKRoomActivity.this.recordTimer == null) {
                                YYSGroupKRoomActivity.this.recordTimer = YYSGroupKRoomActivity.this.createRecordTimer();
                                YYSGroupKRoomActivity.this.recordTimer.bindViews(YYSGroupKRoomActivity.this, YYSGroupKRoomActivity.this.piaRecordDialog, YYSGroupKRoomActivity.this.idleIcon, YYSGroupKRoomActivity.this.recordTimeText, YYSGroupKRoomActivity.this.piaLongIcon, YYSGroupKRoomActivity.this.audioAjaxDomain, YYSGroupKRoomActivity.this.piaRecordReleaseDialog);
                            }
                            // The timer starts before the views are switched, and the text begins
                            // at zero of the 30-minute limit.
                            YYSGroupKRoomActivity.this.recordTimer.start();
                            YYSGroupKRoomActivity.this.recordTimeText.setText("00:00/30:00");
                            YYSGroupKRoomActivity.this.idleIcon.setVisibility(View.INVISIBLE);
                            YYSGroupKRoomActivity.this.recordTimeText.setVisibility(View.VISIBLE);
                            YYSGroupKRoomActivity.this.piaLongIcon.setVisibility(View.VISIBLE);
                            // The running timer is cached so that re-entering the room in pia mode
                            // can rebind it instead of starting over.
                            Sheng.getRoomTempCache().setPiaRecordTimer(YYSGroupKRoomActivity.this.recordTimer);
                        } else {
                            // Any code other than 200 returns the record controls to the idle
                            // state before the specific message is chosen.
                            if (YYSGroupKRoomActivity.this.piaRecordDialog != null) {
                                YYSGroupKRoomActivity.this.piaRecordDialog.resetRecord();
                            }
                            YYSGroupKRoomActivity.this.recordTimeText.setText("00:00/30:00");
                            YYSGroupKRoomActivity.this.recordTimeText.setVisibility(View.INVISIBLE);
                            YYSGroupKRoomActivity.this.piaLongIcon.setVisibility(View.INVISIBLE);
                            YYSGroupKRoomActivity.this.idleIcon.setVisibility(View.VISIBLE);
                            // -1 and unknown codes show the same retry toast. 400 opens a confirm
                            // dialog whose confirm calls endRecording.
                            if (-1 == code) {
                                YYSGroupKRoomActivity.this.showToast("录制失败，请尝试重新录制");
                            } else if (400 == code) {
                                DialogUtils.showMsgDialog(YYSGroupKRoomActivity.this,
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

                // A network failure resets the same views as a non-200 code, so the idle icon is
                // shown again.
                @Override
                public void onError(Exception e) {
                    DialogUtils.dismissProgress();
                    YYSGroupKRoomActivity.this.showToast("录制失败，请尝试重新录制");
                    if (YYSGroupKRoomActivity.this.piaRecordDialog != null) {
                        YYSGroupKRoomActivity.this.piaRecordDialog.resetRecord();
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
     * Static, so it is shared by every instance of this activity and outlives any single one.
     * Nothing in this class writes to it.
     */
    public static Map<Long,GiftDomain> giftDomainMap = new HashMap<>();

    /**
     * Also static and shared across instances, separate from giftDomainMap.
     */
    public static Map<Long, GiftDomain> giftMap = new HashMap<>();
    /**
     * When true, a tap on micBtn is ignored. disableMicAndSend sets it, enableMicAndSend clears
     * it, and RoomTempCache holds the same value for re-entry.
     */
    public boolean isMicLocked = false; //麦克风是否锁麦 // 麦序锁定
    private ImageButton topMoreButton;

    //--------------------底部布局
    private ImageButton chatButton;     // 聊天
    private View contributionView;

    /**
     * True here means the local mic is closed. initViews sets it from RoomTempCache.isMicClosed,
     * muteMic sets it true, unmuteMic sets it false, and a tap on micBtn unmutes while it is true.
     */
    private boolean isMicOn = true; // 麦序开关

    private ImageButton toolButton;
    private ImageButton kroomExtraButton;

    /**
     * True while backing music is mixing. The streaming client listener sets it on progress and
     * clears it when the track is over, and stopAccompaniment acts only while it is true.
     */
    public boolean accompanying = false;
    private CountDownTimer countDownTimerA;

    private ImageButton backButton;
    /**
     * Hand-pattern selection countdown. startHandCountdown replaces it, and onDestroy cancels it.
     */
    private CountDownTimer handTimer;
    private ImageButton shareButton;
    /**
     * Chooses the uid padding width in onAudioVolumeIndication: 10 digits when true, 8 when false.
     */
    private boolean useLongUid = false;
    /**
     * Alternates between 0 and the last mic-list index on each volume callback, so consecutive
     * callbacks compare the local account with the first and last entries in turn.
     */
    private int speakerIndex = 0;
    private ImageButton speakerButton;
    public boolean isFlagSet = false;
    /**
     * Password prompt for private rooms. It is kept in a field so its own confirm and cancel
     * callbacks can dismiss it.
     */
    private AlertDialog passwordDialog=null;

    /**
     * The active restricted-entry countdown. startKickCountdown assigns it, and cancelCountdown
     * cancels and nulls it.
     */
    MyCountdown countdownTask=null;

    private ImageView headImage;
    private TextView titleText;
    private LinearLayout contentLayout;
    private ImageButton controlButton;
    private TextView numText;


    /**
     * The calls below must keep this order: initViews creates the presenter and finds every view,
     * initRefreshLayout and layoutRippleSeats need those views, initRoomData binds them to the
     * presenter, and only then are the filter window and the red-packet lookup set up.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_group_kroom);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
        initRefreshLayout();
        layoutRippleSeats();
        initRoomData();
        initAudioFilterWindow();
        // The "room_hbToken" extra, if present, opens the matching red packet once its details
        // load. With no token, showRedPacketFromToken does nothing.
        showRedPacketFromToken(getIntent().getStringExtra("room_hbToken"));
    }

    /**
     * Finishes setting up the room once views exist. It binds presenter views, restores or resets
     * lyric, share-song, volume and pia state depending on isReloadData, and hooks audio
     * callbacks.
     */
    private void initRoomData() {
        // Passes the mount banner views to MountsShowUtil. onDestroy releases them again.
        MountsShowUtil.bindViews(storeMountsLayout, storeMountsHeadIcon, storeMountsNameView, storeMountsView, storeMountsIcon);

        // The share-song dialog is created and shown straight away with this presenter. The global
        // music listener below updates it through this field.
        shareSongDialog = new YYSShareSongDialog(this, presenter, null, 1);
        shareSongDialog.show();

        // Hides the floating window while the room screen is in front. onBackPressed asks for it
        // to be shown again.
        FlowWindowUtil.requestHideFlowWindow();

        // Event 9008 carries this activity as its object so EventBus subscribers can reach the
        // open room screen.
        MessageEvent messageEvent = new MessageEvent(9008);
        messageEvent.setObj(this);
        EventBus.getDefault().post(messageEvent);


        // Holds the contribution ranking. The presenter fills it, and tapping tv_gongxian shows it
        // and triggers the three list loads.
        zhoubangActivity = new YYSKRoomZhoubangActivity(this,presenter,null,1);


        /*直播麦位设置*/
        presenter.bindViews(avatarRecyclerView, giftRecyclerView, onlineRecyclerView,refreshLayout, roomNameView, controlLayout, emojiText, coverImage, rippleLayout, onlineNumView, contributionNumView, micLayouts,
                bossRippleLayout, zhoubangActivity,contentView,requestMicView,micBtn,expressionButton,closeButton,giftAnimationView,giftBannerLayout,giftBannerText,giftBannerIcon,giftBannerNumView,
                giftBannerAllLayout,giftBannerAllText,giftBannerAllIcon,giftBannerAllNumView,mRefreshLayout,queueRecyclerView,listRadioGroup,shareSongDialog,emulatorHintLayout,inRoomVipYellowFrame,inRoomVipYellowHeadView,
                inRoomVipYellowVipIcon,inRoomVipYellowVestIcon,contentTextView,piaRecordFrame, blindNickView,pkDrawFrame,pkDrawIcon,pkDrawCloseIcon,pkWinFrame,pkWinTopIcon,pkWinBottomFrame,pkWinCloseIcon,
                pkWinOneIcon,pkWinOneView,pkWinTwoIcon,pkWinLieTwoIcon,pkWinTwoView,pkWinThreeIcon,pkWinLieThreeIcon,pkWinThreeView,pkWinFourIcon,pkWinLieFourIcon,pkWinFourView,pkWinOneFrame,pkWinTwoFrame,
                pkWinThreeFrame,pkWinFourFrame,avatarBoxBlurLayout,blurContainer);
        // Room observation starts only after bindViews, because the observers write into the views
        // passed there.
        presenter.observeRoom();

        // An app version below AppConfig's chat-room version shows a dialog that finishes this
        // screen. The room setup in the else branch is skipped, but the code after it still runs.
        int currentVer = MyUtils.getAppVersionCode(hostActivity);
        if (currentVer < AppConfig.getChatRoomVersion()) {
            DialogUtils.showOneButtonDialog(hostActivity, "请升级最新版本", new DialogUtils.OnClickListener() {
                @Override
                public void onConfirm() {
                    hostActivity.finish();
                }
            });
        } else {


            // Applies the cached room's background and seat styling before any mic data is shown.
            setActivityModel(Sheng.getRoomTempCache().getChatRoomInfoDomain());

            // A fresh entry clears four stored rotation values, so seats 5 to 8 start from zero.
            if (isReloadData) {
                AppConfig.setIntByKey("chairRotationY5",0);
                AppConfig.setIntByKey("chairRotationY6",0);
                AppConfig.setIntByKey("chairRotationY7",0);
                AppConfig.setIntByKey("chairRotationY8",0);
            }

            // Mic data prepared by openChatRoom before launch. It may be null when that query
            // failed.
            micPhoneList =(List <ChatRoomMicPhoneDomain>) getIntent().getSerializableExtra("onmicdata_list");


            if (micPhoneList != null) {
                // The intent list is applied at once so seats show occupants before the server
                // refresh in onResume.
                presenter.applyMicList(micPhoneList, true, null);
            }

            // The next four presenter calls rebuild the mode panels from the cached room info and
            // the intent mic list. setPKSitStateView receives the list even when it is null.
            presenter.applyCachedRoomInfo();
            // 手的状态
            presenter.refreshHandPatternState();
            presenter.setPKSitStateView(micPhoneList);
            // 你就是好声音模式动画
            presenter.refreshGoodVoiceState();
        }

        // Chooses formal mode unless the configuration value "api.formal" is exactly "0".
        if("0".equals(ConfigManager.getConfiguration().getString("api.formal"))){
            isFormalApi = false;
        }else {
            isFormalApi = true;
        }

        /*全局播放监听*/
        audioPreProcessing.setMusicStateListener(new StubStreamingClient.MusicStateListener() {
            // Music state can arrive off the UI thread, so the dialog is updated only inside
            // runOnUiThread.
            @Override
            public void onMusicStateChanged(final long position, final long mDuration, final boolean isPlaying) {

               runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the flag is true and a shared song is marked playing, the dialog's
                        // finish handling runs. Otherwise the position and duration go to its
                        // progress bar.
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

        // On a fresh entry, pushing restarts, entry is reported with "1", and the cached demanded
        // song, lyric visibility and share-song status are cleared.
        if (isReloadData) {
            initPushStream();
            presenter.reportEnterOrLeave("1");
            LyricControlView.getInstance().setDemandedSongDomain(null);
            LyricControlView.getInstance().setLyricVisible(false);
            Sheng.getRoomTempCache().setShareSongStatus(0);
        } else {
            // On return to a room that is still active, the lyric panel is rebuilt from
            // LyricControlView's song, so singing continues with the right view.
            if (LyricControlView.getInstance().isLyricVisible()) {
                DemandedSongDomain demandedSongDomain = LyricControlView.getInstance().getDemandedSongDomain();
                if(demandedSongDomain != null){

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

                    lyricSwitchButton.setVisibility(View.VISIBLE);
                    presenter.setCurrentSongDomain(demandedSongDomain);

                    // Type 1 songs use the LRC view and need a local lyric path. Other types use
                    // the MRC view and need a local intonation path. Without that file the panel
                    // stays collapsed.
                    if (null != demandedSongDomain.getType() && demandedSongDomain.getType() == 1L)
                    {
                        lrcView.setVisibility(View.VISIBLE);
                        lrcView.startRefresh();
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
            // A non-zero cached status means a shared song was active, so its model and status are
            // handed back to the dialog.
            int oldStatus = Sheng.getRoomTempCache().getShareSongStatus();  //获取当前播放状态
            if (oldStatus !=0) {
               MusicModelDomain  musicModelDomain = Sheng.getRoomTempCache().getShareSongCurrentDomain();
               shareSongDialog.setPlaybackState(musicModelDomain,oldStatus);
            }
        }

        //获取音乐管理类
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Registered here for audio-engine callbacks and removed in onDestroy. Registering again
        // without removing would deliver every event twice.
        getEngineEventHandler().addEventHandler(this);

        // The stream volume is read before any restore, so the mute button below reflects the
        // volume on entry.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A room muted in an earlier session is unmuted on fresh entry by restoring the stored
        // volume, but only if that stored value is above zero.
        if (Sheng.getInstance().isSetRoomMute() && isReloadData) {
            int chatRoomVolume = AppConfig.getChatRoomVol();
            if (chatRoomVolume > 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, chatRoomVolume, AudioManager.FLAG_VIBRATE);
                Sheng.getInstance().setIsSetRoomMute(false);
            }
        }

        // In push mode the button follows the pre-processor's mic state, where 0 shows the off
        // icon. Otherwise it follows whether the music stream volume is above zero.
        if (isStreamPushUrlSet()) {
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

        // Only pia rooms need a recording timer. On return to the room, a cached running timer is
        // rebound and its recording UI is shown again.
        ChatRoomInfoDomain chatRoomInfoDomain = Sheng.getRoomTempCache().getChatRoomInfoDomain();
        if (chatRoomInfoDomain != null && "pia_pattern".equals(chatRoomInfoDomain.getShowType())) {
            if (!isReloadData) {
                RecordTimer timer = Sheng.getRoomTempCache().getPiaRecordTimer();
                if (timer != null) {
                    // The cached timer keeps ticking. Rebinding points it at this activity's new
                    // views and dialogs.
                    recordTimer = timer;

                    recordTimer.bindViews(this, piaRecordDialog, idleIcon, recordTimeText, piaLongIcon, audioAjaxDomain,piaRecordReleaseDialog);
                    idleIcon.setVisibility(View.INVISIBLE);
                    recordTimeText.setVisibility(View.VISIBLE);
                    piaLongIcon.setVisibility(View.VISIBLE);
                    piaRecordDialog.showStopped();
                } else {
                    // No cached timer means no recording is running, so a fresh timer is bound and
                    // the cache entry is cleared.
                    recordTimer = createRecordTimer();
                    recordTimer.bindViews(this, piaRecordDialog, idleIcon, recordTimeText, piaLongIcon, audioAjaxDomain,piaRecordReleaseDialog);
                    Sheng.getRoomTempCache().setPiaRecordTimer(null);
                }
            } else {
                // A fresh entry always discards any cached timer.
                recordTimer = createRecordTimer();
                recordTimer.bindViews(this, piaRecordDialog, idleIcon, recordTimeText, piaLongIcon, audioAjaxDomain,piaRecordReleaseDialog);
                Sheng.getRoomTempCache().setPiaRecordTimer(null);
            }


        }

        // The presenter loads the activity entry image into moveViewIcon.
        presenter.loadActivityEntry(moveViewIcon);

       // The blind nick label is placed two thirds down the window. Any failure here, such as
       // layout params of another type, is swallowed.
       try {


           WindowManager wm = this.getWindowManager();
           int windowWidth = wm.getDefaultDisplay().getWidth();
           int windowHeight = wm.getDefaultDisplay().getHeight();


           FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blindNickView.getLayoutParams();
           // Integer division comes first: a height of 1920 gives 640 * 2 = 1280 px.
           params.topMargin = windowHeight/3 *2;

       } catch (Exception e) {


       }
    }

    /**
     * Pager adapter over a fixed list of three pages. Pages are added and removed as the pager
     * asks and are never recreated.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view at the position is removed from the container. The same instance is added
            // back by instantiateItem.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

    }


    /**
     * Reads the intent extras, creates the presenter, inflates the three pager pages, finds every
     * view and attaches click listeners. The middle page layout depends on the cached room's show
     * type.
     */
    private void initViews() {
        currentUser = Sheng.getInstance().getCurrentUser();
        roomId = getIntent().getStringExtra("chatroomid");
        // The default is true, so a launch without the extra is treated as a fresh entry.
        isReloadData = getIntent().getBooleanExtra("is_reload_data", true);
        // The channel name is stored in RoomTempCache too, so enterRoom can tell whether the same
        // room is already joined.
        channelName = String.format("sheng%s", roomId);
        Sheng.getRoomTempCache().setChannelName(channelName);
        // The presenter gets the current isReloadData, so its own first load matches this entry
        // type.
        presenter = new GroupKRoomPresenter(this, agoraMsgService, roomId,isReloadData);

        backgroundView = (ImageView) findView(R.id.wholeLayout);
        backgroundView.setBackgroundResource(R.drawable.kroom_bg03);
        backView = (ImageView) findView(R.id.iv_back);
        roomNameView = (TextView) findView(R.id.tv_roomName);
        onlineNumView = (TextView) findView(R.id.tv_onlineNum);
        topMoreButton = (ImageButton) findView(R.id.ibt_gengduo);
        favoriteIcon = (ImageView) findView(R.id.iv_favorite);

        contentPager = (ViewPager) findView(R.id.viewPager);
        playSurfaceView = (SurfaceView) findView(R.id.play_surface_view);
        blurContainer = (FrameLayout) findView(R.id.fl_room_send_avatar_box);

        avatarBoxBlurLayout = (BlurLayout) findView(R.id.blurLayout);
        avatarBoxBackIcon = (ImageView) findView(R.id.iv_back_avatar_box);
        avatarBoxRefreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_avatar_box);
        avatarBoxRecycler = (RecyclerView) findView(R.id.rv_avatar_box);
        avatarBoxBuyLayout = (LinearLayout) findView(R.id.ll_avatar_box_buy);
        avatarBoxPriceOneView = (TextView) findView(R.id.tv_avatar_box_price_one);
        avatarBoxPriceTwoView = (TextView) findView(R.id.tv_avatar_box_price_two);
        avatarBoxPriceSendView = (TextView) findView(R.id.tv_avatar_box_price_send);

        // Page order is management (0), main room (1) and messages (2). onPageSelected depends on
        // this order.
        List<View> views = new ArrayList<View>();
        View page1 = View.inflate(this, R.layout.layout_kroom_management, null);

        // 按房间的展示模式选择主页面布局
        ChatRoomInfoDomain mRoom = Sheng.getRoomTempCache().getChatRoomInfoDomain();
        View page2;
        // assign_order, good_voice, pk_pattern and hand_pattern each have their own main layout.
        // Any other type or a missing room uses the default one.
        if (mRoom != null && "assign_order".equals(mRoom.getShowType())) {
            page2 = View.inflate(this, R.layout.layout_kroom_main5, null);
        } else if (mRoom != null && "good_voice".equals(mRoom.getShowType())) {
            page2 = View.inflate(this, R.layout.layout_kroom_main4, null);
        } else if (mRoom != null && "pk_pattern".equals(mRoom.getShowType())) {
            // pk
            page2 = View.inflate(this, R.layout.layout_kroom_main3, null);
        } else if (mRoom != null && "hand_pattern".equals(mRoom.getShowType())) {
            page2 = View.inflate(this, R.layout.layout_kroom_main2, null);
        } else {
            page2 = View.inflate(this, R.layout.layout_kroom_main, null);
        }
        View page3 = View.inflate(this, R.layout.layout_kroom_message, null);
        views.add(page1);
        views.add(page2);
        views.add(page3);
        // Opens on the middle page, so the room itself is shown first, with the lists one swipe
        // away on either side.
        MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(views);
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOnPageChangeListener(new MyOnPageChangeListener());
        contentPager.setCurrentItem(1);

        giftRecyclerView = (RecyclerView) findViewIn(page3, R.id.leftRecyclerView);
        actionButton = (Button) findViewIn(page3, R.id.bt_editMsg);
        onlineRecyclerView = (RecyclerView) findViewIn(page1, R.id.onlineRecyclerView);
        refreshLayout = (TwinklingRefreshLayout) findViewIn(page1, R.id.refreshLayout);
        mRefreshLayout = (TwinklingRefreshLayout) findViewIn(page1, R.id.mRefreshLayout);
        queueRecyclerView = (RecyclerView) findViewIn(page1, R.id.roomRecyclerView);

        listRadioGroup = (RadioGroup) findViewIn(page1, R.id.rg_list);

        secondFrame = (FrameLayout) findViewIn(page2, R.id.flay_second);
        rippleLayout = (ControlRippleLayout) findViewIn(page2, R.id.control_img);
        avatarRecyclerView = (RecyclerView) findViewIn(page2, R.id.msgRecyclerView);
        lyricSwitchButton = (ImageButton) findViewIn(page2, R.id.ibt_geci_view);
        lyricSwitchButton.setVisibility(View.GONE);
        contributionView = findViewIn(page2, R.id.tv_gongxian);
        contributionView.setBackgroundResource(R.drawable.kroom_gongxian);
        chatButton = (ImageButton) findViewIn(page2, R.id.ibt_liaotian);
        redPacketButton = (ImageButton) findViewIn(page2, R.id.ibt_hongbao);
        giftButton = (ImageButton) findViewIn(page2, R.id.ibt_liwu);
        giftButton.setBackgroundResource(R.drawable.img_gkroom_gift);

        contributionNumView = (TextView) findViewIn(page2, R.id.tv_gxNum);
        micBtn = (ImageButton) findViewIn(page2, R.id.ibt_mic);

        // The mic button and isMicOn are restored from the cache. A closed mic shows the closed
        // icon and sets isMicOn true.
        if (Sheng.getRoomTempCache().isMicClosed()) {
            micBtn.setBackgroundResource(R.drawable.groom_closemic);
            isMicOn = true;
        } else {
            micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
            isMicOn = false;
        }
        // The lock survives re-entry through the cache, so a locked mic stays locked.
        isMicLocked = Sheng.getRoomTempCache().isMicLocked();
        muteButton = (ImageButton) findViewIn(page2, R.id.ibt_mute);
        moreButton = (ImageButton) findViewIn(page2, R.id.ibt_more);
        closeButton = (ImageButton) findViewIn(page2, R.id.ibt_filter);
        expressionButton = (ImageButton) findViewIn(page2, R.id.ibt_expression);
        contentView = findViewIn(page2, R.id.fra_request_maixu);
        requestMicView = (TextView) findViewIn(page2, R.id.ibt_request_maixu);
        lyricLayout = findViewIn(page2, R.id.lyricLayout);

        // Background images loaded through this target are drawn onto the lyric layout.
        bgDrawableTarget = new BGDrawableResViewTarget(lyricLayout);

        lyricLayout.setVisibility(View.GONE);
        rippleLayout.setVisibility(View.VISIBLE);
        lrcView = (LyricsLrcView) findViewIn(page2, R.id.newLrcView);
        lyricsView = (LyricsMrcView) findViewIn(page2, R.id.newMrcView);

        topicTextView = (TextView) findViewIn(page2, R.id.tv_topic);
        controlBar = (LinearLayout) findViewIn(page2, R.id.llay_topic);
        controlBar.setVisibility(View.VISIBLE);
        editTopicIcon = (ImageView) findViewIn(page2, R.id.iv_edt_topic);

        callLayout = (FrameLayout) findViewIn(page2, R.id.fl_kroom_main_call);
        callText = (TextView) findViewIn(page2, R.id.tv_kroom_main_call);
        moveViewIcon = (ImageView) findViewIn(page2, R.id.llay_move_view);
        orderButtonText = (TextView) findViewIn(page2, R.id.tv_placeOrder);

        extraIcon = (ImageView) findViewIn(page2, R.id.iv_jiedai);

        bossRippleLayout = (RippleViewBossLayout) findViewIn(page2, R.id.mRippleViewBoss);
        micSeat1Layout = (RippleViewLayout) findViewIn(page2, R.id.sit_1);
        micSeat2Layout = (RippleViewLayout) findViewIn(page2, R.id.sit_2);
        micSeat3Layout = (RippleViewLayout) findViewIn(page2, R.id.sit_3);
        micSeat4Layout = (RippleViewLayout) findViewIn(page2, R.id.sit_4);
        micSeat5Layout = (RippleViewLayout) findViewIn(page2, R.id.sit_5);
        micSeat6Layout = (RippleViewLayout) findViewIn(page2, R.id.sit_6);
        micSeat7Layout = (RippleViewLayout) findViewIn(page2, R.id.sit_7);
        micSeat8Layout = (RippleViewLayout) findViewIn(page2, R.id.sit_8);
        // Seat ids 1 to 8 match the numbers used by handleMicSelect and the micLayouts index plus
        // one.
        micSeat1Layout.setMicPhoneId(1);
        micSeat2Layout.setMicPhoneId(2);
        micSeat3Layout.setMicPhoneId(3);
        micSeat4Layout.setMicPhoneId(4);
        micSeat5Layout.setMicPhoneId(5);
        micSeat6Layout.setMicPhoneId(6);
        micSeat7Layout.setMicPhoneId(7);
        micSeat8Layout.setMicPhoneId(8);

        // Seat 8 is styled as the boss seat only in rooms without a special mode. With a null room
        // it keeps its default.
        if (mRoom != null && !"hand_pattern".equals(mRoom.getShowType())
                && !"pk_pattern".equals(mRoom.getShowType())
                && !"good_voice".equals(mRoom.getShowType())
                && !"assign_order".equals(mRoom.getShowType())) {
            micSeat8Layout.setIsBoss(true);
        }

        // The separate boss view is always flagged as a boss seat. handleMicSelect(9) addresses
        // it.
        bossRippleLayout.setIsBoss(true);
        // micLayouts[i] is seat i + 1, so seat id 3 is micLayouts[2]. Every lookup in this class
        // subtracts one.
        micLayouts = new RippleViewLayout[]{micSeat1Layout, micSeat2Layout, micSeat3Layout,
                micSeat4Layout, micSeat5Layout, micSeat6Layout, micSeat7Layout, micSeat8Layout};

        musicTuneButton = (ImageButton) findViewIn(page2, R.id.k_music_tiaoyin);
        musicCutButton = (ImageButton) findViewIn(page2, R.id.k_music_qiege);

        giftAnimationView = (LottieAnimationView) findViewIn(page2, R.id.lottie_gift_full);
        giftBannerLayout = (LinearLayout) findViewIn(page2, R.id.ll_giftBanner);
        giftBannerText = (TextView) findViewIn(page2, R.id.tv_bannerTxt);
        giftBannerIcon = (ImageView) findViewIn(page2, R.id.iv_bannerGift);
        giftBannerNumView = (TextView) findViewIn(page2, R.id.tv_bannerGiftNum);

        giftBannerAllLayout = (LinearLayout) findViewIn(page2, R.id.ll_giftBannerAll);
        giftBannerAllText = (TextView) findViewIn(page2, R.id.tv_bannerTxtAll);
        giftBannerAllIcon = (ImageView) findViewIn(page2, R.id.iv_bannerGiftAll);
        giftBannerAllNumView = (TextView) findViewIn(page2, R.id.tv_bannerGiftNumAll);

        shareSongLayout = (LinearLayout) findViewIn(page2, R.id.ll_share_song);
        emulatorHintLayout = (RelativeLayout) findViewIn(page2, R.id.rl_share_song);

        piaRecordFrame = (FrameLayout) findViewIn(page2, R.id.fy_pia_record);
        idleIcon = (ImageView) findViewIn(page2, R.id.iv_pia);
        piaLongIcon = (ImageView) findViewIn(page2, R.id.iv_pia_long);
        recordTimeText = (TextView) findViewIn(page2, R.id.tv_pia_long);

        // Both pia dialogs receive this activity as their view callback for prepare, finish,
        // discard, cover and publish actions.
        piaRecordDialog = new YYSPiaRecordDialog(this, this);
        piaRecordReleaseDialog = new YYSPiaRecordReleaseDialog(this, this);
        // Builds the camera/album sheet, whose buttons route back into onClick.
        initHeadDialog();

        fallingView = (FallingView) findViewIn(page2, R.id.fallingView);
        controlNameView = (TextView) findViewIn(page2, R.id.control_name);
        // The control seat shows its occupant's name in controlNameView.
        rippleLayout.setTvUpMaiNmae(controlNameView);

        datingPhaseOneIcon = (ImageView) findViewIn(page2, R.id.iv_jieshao);
        datingRestartText = (TextView) findViewIn(page2, R.id.tv_jieshao);

        bgLayout = (RelativeLayout) findViewIn(page2, R.id.rl_xuanzhe);
        handTimeText = (TextView) findViewIn(page2, R.id.tv_xuanzhe_time);
        datingSelectText = (TextView) findViewIn(page2, R.id.tv_xuanzhe);

        announceIcon = (ImageView) findViewIn(page2, R.id.iv_gongbu);
        announceView = (TextView) findViewIn(page2, R.id.tv_gongbu);
        handIcon = (ImageView) findViewIn(page2, R.id.iv_canjia);
        handStatusText = (TextView) findViewIn(page2, R.id.tv_canjiaTxt);

        blindNickView = (TextView) findViewIn(page2, R.id.tv_kroom_blind_full_nick);

        pkCombatView1 = (TextView) findViewIn(page2, R.id.tv_pk_combat01);
        pkCombatView2 = (TextView) findViewIn(page2, R.id.tv_pk_combat02);
        pkLeftResultIcon = (ImageView) findViewIn(page2, R.id.iv_pk_victory01);
        pkRightResultIcon = (ImageView) findViewIn(page2, R.id.iv_pk_victory02);
        pkCombatNumView1 = (TextView) findViewIn(page2, R.id.tv_pk_combatNum01);
        pkCombatNumView2 = (TextView) findViewIn(page2, R.id.tv_pk_combatNum02);
        pkStatusText = (TextView) findViewIn(page2, R.id.tv_pk_time);
        pkOngoingLayout = (LinearLayout) findViewIn(page2, R.id.ll_pk_ongoing);
        pkActionText = (TextView) findViewIn(page2, R.id.tv_pk_ongoing);
        pkJoinView = (TextView) findViewIn(page2, R.id.tv_canjiaPK);
        pkInstructIcon = (ImageView) findViewIn(page2, R.id.iv_pk_instruct);
        pkWinFrame = (FrameLayout) findViewIn(page2, R.id.fl_kroom_main_pk_win);
        pkWinTopIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_top);
        pkWinBottomFrame = (FrameLayout) findViewIn(page2, R.id.fl_kroom_main_pk_win_bottom);
        pkWinCloseIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_close);
        pkDrawFrame = (FrameLayout) findViewIn(page2, R.id.fl_kroom_main_pk_draw);
        pkDrawIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_draw);
        pkDrawCloseIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_draw_close);

        pkWinOneIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_one);
        pkWinOneView = (TextView) findViewIn(page2, R.id.tv_kroom_main_pk_win_one);
        pkWinTwoIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_two);
        pkWinLieTwoIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_lie_two);
        pkWinTwoView = (TextView) findViewIn(page2, R.id.tv_kroom_main_pk_win_two);
        pkWinThreeIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_three);
        pkWinLieThreeIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_lie_three);
        pkWinThreeView = (TextView) findViewIn(page2, R.id.tv_kroom_main_pk_win_three);
        pkWinFourIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_four);
        pkWinLieFourIcon = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_lie_four);
        pkWinFourView = (TextView) findViewIn(page2, R.id.tv_kroom_main_pk_win_four);

        pkWinOneFrame = (FrameLayout) findViewIn(page2, R.id.fl_kroom_main_pk_win_one);
        pkWinTwoFrame = (FrameLayout) findViewIn(page2, R.id.fl_kroom_main_pk_win_two);
        pkWinThreeFrame = (FrameLayout) findViewIn(page2, R.id.fl_kroom_main_pk_win_three);
        pkWinFourFrame = (FrameLayout) findViewIn(page2, R.id.fl_kroom_main_pk_win_four);

        goodVoicePrepIcon = (ImageView) findViewIn(page2, R.id.iv_zhunbei);
        goodVoiceRestartText = (TextView) findViewIn(page2, R.id.tv_zhunbei);
        goodVoiceResultIcon = (ImageView) findViewIn(page2, R.id.iv_biaoyan);
        goodVoicePerformText = (TextView) findViewIn(page2, R.id.tv_biaoyan);

        announceResultIcon = (ImageView) findViewIn(page2, R.id.iv_gongbujieguo);
        announceResultView = (TextView) findViewIn(page2, R.id.tv_gongbujieguo);

        storeMountsLayout = (RelativeLayout) findViewIn(page2, R.id.rl_store_mounts_show);
        storeMountsHeadIcon = (ImageView) findViewIn(page2, R.id.iv_store_mounts_show_head);
        storeMountsNameView = (TextView) findViewIn(page2, R.id.tv_store_mounts_show_name);
        storeMountsView = (TextView) findViewIn(page2, R.id.tv_store_mounts_show_mounts);
        storeMountsIcon = (ImageView) findViewIn(page2, R.id.iv_store_mounts_show_mounts);

        controlLayout = (LinearLayout) findViewIn(page2, R.id.ll_inRoom);
        emojiText = (EmojiTextView) findViewIn(page2, R.id.tv_inRoomName);
        emojiText.getPaint().setFakeBoldText(true);
        inRoomTextView = (TextView) findViewIn(page2, R.id.tv_inRoom_text);
        coverImage = (ImageView) findViewIn(page2, R.id.iv_inRoomVip);

        inRoomVipYellowFrame = (FrameLayout) findViewIn(page2, R.id.fl_inRoomVip_yellow);
        inRoomVipYellowHeadView = (CircleImageView) findViewIn(page2, R.id.iv_inRoomVip_yellow_head);
        inRoomVipYellowVipIcon = (ImageView) findViewIn(page2, R.id.iv_inRoomVip_yellow_vip);
        inRoomVipYellowVestIcon = (ImageView) findViewIn(page2, R.id.iv_inRoomVip_yellow_vest);
        contentTextView = (EmojiTextView) findViewIn(page2, R.id.tv_inRoomName_yellow);

        // Most views share this activity's onClick, which dispatches on view id. roomNameView is
        // registered twice, and the second call only replaces the same listener.
        backView.setOnClickListener(this);
        roomNameView.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        topMoreButton.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        // The control seat has its own listener, which chooses between taking, taking over,
        // leaving and viewing the control seat.
        rippleLayout.setOnClickListener(new RoomControlBtnListener());
        lyricSwitchButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        avatarBoxBackIcon.setOnClickListener(this);
        avatarBoxPriceOneView.setOnClickListener(this);
        avatarBoxPriceTwoView.setOnClickListener(this);
        avatarBoxPriceSendView.setOnClickListener(this);
        redPacketButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        micBtn.setOnClickListener(this);
        requestMicView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        contributionView.setOnClickListener(this);
        controlBar.setOnClickListener(this);
        callLayout.setOnClickListener(this);

        // All eight seats and the boss seat go through onClick and then presenter.handleMicSelect
        // with their seat id.
        micSeat1Layout.setOnClickListener(this);
        micSeat2Layout.setOnClickListener(this);
        micSeat3Layout.setOnClickListener(this);
        micSeat4Layout.setOnClickListener(this);
        micSeat5Layout.setOnClickListener(this);
        micSeat6Layout.setOnClickListener(this);
        micSeat7Layout.setOnClickListener(this);
        micSeat8Layout.setOnClickListener(this);
        bossRippleLayout.setOnClickListener(this);
        orderButtonText.setOnClickListener(this);
        musicCutButton.setOnClickListener(this);
        roomNameView.setOnClickListener(this);

        musicTuneButton.setOnClickListener(this);
        shareSongLayout.setOnClickListener(this);
        piaRecordFrame.setOnClickListener(this);
        handIcon.setOnClickListener(this);
        datingRestartText.setOnClickListener(this);
        datingSelectText.setOnClickListener(this);
        announceView.setOnClickListener(this);
        handStatusText.setOnClickListener(this);
        pkStatusText.setOnClickListener(this);
        pkOngoingLayout.setOnClickListener(this);
        pkJoinView.setOnClickListener(this);
        pkInstructIcon.setOnClickListener(this);
        // 结果弹层的关闭按钮只在部分布局中存在
        if (pkWinCloseIcon != null)
            pkWinCloseIcon.setOnClickListener(this);
        if (pkDrawCloseIcon != null)
            pkDrawCloseIcon.setOnClickListener(this);
        goodVoiceRestartText.setOnClickListener(this);
        goodVoicePerformText.setOnClickListener(this);

        announceResultView.setOnClickListener(this);
    }

    /**
     * The avatar-box grid loads only by paging: pull-to-refresh is off and load-more fetches the
     * next page. The backing list must exist before initAvatarBox hands it to the adapter.
     */
    private void initRefreshLayout() {
        this.commodityDomains = new ArrayList<>();
        avatarBoxRefreshLayout.setEnableRefresh(false);
        avatarBoxRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadCommodities();
            }
        });
        initAvatarBox();
        loadCommodities();
    }

    private void initAvatarBox() {
        // Three columns. With 15 items per page, each page adds five rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(hostActivity, 3);
        avatarBoxRecycler.setLayoutManager(gridLayoutManager);
        avatarBoxAdapter = new RoomAvatarBoxAdapter(this, commodityDomains);
        // A non-null pick fills the price tabs and chooses the send button style. A null pick
        // hides the buy bar.
        avatarBoxAdapter.setChooseItemListener(new RoomAvatarBoxAdapter.IChooseItemListener() {
            @Override
            public void onItemChosen(ShoppingCommodityDomain domain, int position) {
                if (domain != null) {
                    // The buy bar appears on the first pick, when commodityDomain is still null.
                    // Later picks only refresh it.
                    if (YYSGroupKRoomActivity.this.commodityDomain == null) {
                        avatarBoxBuyLayout.setVisibility(View.VISIBLE);
                    }
                    commodityDomain = domain;
                    // Each new pick goes back to the timed tab, so the send path defaults to pay
                    // type 1.
                    updatePriceTabSelection(1);
                    // For example, a shell price of 100 and 7 days gives "100/7天". The permanent
                    // tab shows the perpetual price with its own suffix.
                    String price = domain.getShellPrice() + "/" + domain.getDays() + "天";
                    avatarBoxPriceOneView.setText(price);
                    price = domain.getPerpetualPrice() + "/永久";
                    avatarBoxPriceTwoView.setText(price);
                    avatarBoxAdapter.notifyDataSetChanged();
                    // Items above VIP level 1 get the greyed send style when the user's VIP is not
                    // valid (vipIsValid other than 1) or is below the item's level.
                    // sendAvatarBoxGift uses the same test to refuse.
                    if (domain.getVip() > 1 && (currentUser.getVipIsValid() != 1 || currentUser.getVip() < domain.getVip())) {
                        avatarBoxPriceSendView.setBackgroundResource(cn.welvonia.R.drawable.tv_room_avatar_box_send2);
                    } else {
                        avatarBoxPriceSendView.setBackgroundResource(cn.welvonia.R.drawable.tv_room_avatar_box_send);
                    }
                } else {
                    // A null pick hides the buy bar but leaves commodityDomain as it was.
                    avatarBoxBuyLayout.setVisibility(View.GONE);
                }
            }
        });
        avatarBoxRecycler.setAdapter(avatarBoxAdapter);
    }

    /**
     * Requests 15 commodities of category 1 starting at commodityIndex. Results are appended, so
     * calling this twice with the same offset would add the same page twice.
     */
    private void loadCommodities() {
        // For example, the first call sends offset 0. After 15 items come back the offset becomes
        // 15, and the next load-more asks from 15.
        ShoppingServiceImpl.getInstance().getCommodityList(1, this.commodityIndex, 15, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleCommodityPage((List<ShoppingCommodityDomain>) o);
            }

            @Override
            public void onError(Exception e) {
                // On failure the load-more spinner stops and the offset stays the same, so the
                // next pull retries the same page.
                if (avatarBoxRefreshLayout.isLoadingMore()) {
                    avatarBoxRefreshLayout.finishLoadmore();
                }
            }

            public void handleCommodityPage(List<ShoppingCommodityDomain> commodityDomainList) {
                if (avatarBoxRefreshLayout.isLoadingMore()) {
                    avatarBoxRefreshLayout.finishLoadmore();
                }
                // A null or empty page adds nothing and keeps the offset, so load-more at the end
                // of the catalog is harmless.
                if (commodityDomainList != null && commodityDomainList.size() > 0) {
                    commodityIndex += commodityDomainList.size();
                    commodityDomains.addAll(commodityDomainList);
                    avatarBoxAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 1 selects the timed price tab, 2 the permanent one
    private void updatePriceTabSelection(int type) {
        // The selected state of each tab is what sendAvatarBoxGift reads to choose the pay type.
        // The red color marks the chosen tab. Other values change nothing.
        switch (type) {
            case 1:
                avatarBoxPriceOneView.setSelected(true);
                avatarBoxPriceOneView.setTextColor(Color.parseColor("#ff3153"));
                avatarBoxPriceTwoView.setSelected(false);
                avatarBoxPriceTwoView.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 2:
                avatarBoxPriceOneView.setSelected(false);
                avatarBoxPriceOneView.setTextColor(Color.parseColor("#ffffff"));
                avatarBoxPriceTwoView.setSelected(true);
                avatarBoxPriceTwoView.setTextColor(Color.parseColor("#ff3153"));
                break;
            default:
                break;
        }
    }

    /**
     * Sets who the avatar-box gift goes to. It must be called before the send button, which
     * rejects an id that is zero or less.
     */
    public void setTargetUser(long accountId, String accountName) {
        this.roomAccountId = accountId;
        this.roomAccountName = accountName;
    }

    /**
     * Sends the chosen avatar box to the target user. It checks the VIP requirement and pay type,
     * asks the shopping service to place the order, and maps each result code to a dialog, toast
     * or room message.
     */
    private void sendAvatarBoxGift() {
        if (commodityDomain != null) {
            // 1 = timed purchase, 2 = permanent purchase
            int payType = 1;
            // The same VIP rule as the grid styling. A blocked item returns before any request.
            if (commodityDomain.getVip() > 1 && (currentUser.getVipIsValid() != 1 || currentUser.getVip() < commodityDomain.getVip())) {
                showToast("您当前还不能赠送该头饰哦~");
                return;
            }
            // The permanent tab switches the pay type to 2. With the timed tab, or neither tab
            // selected, the type stays 1.
            if (avatarBoxPriceOneView.isSelected()) {
                String priceStr = commodityDomain.getDays() + "天";
                commodityDomain.getShellPrice();
            } else if (avatarBoxPriceTwoView.isSelected()) {
                payType = 2;
                commodityDomain.getPerpetualPrice();
            }
            final String giftName;
            final String giftImg;
            final long commodityId;
            final long days;
            final String toAccountName;
            final long toAccountId;

            giftName = commodityDomain.getCommodityName();
            commodityId = commodityDomain.getCommodityId();
            giftImg = commodityDomain.getPreviewUrl();
            days = commodityDomain.getDays();
            toAccountName = roomAccountName;
            toAccountId = roomAccountId;

            // The target id must be set and positive. Otherwise a toast asks the user to pick the
            // receiver again.
            if (0 < toAccountId) {
                final int sendPayType = payType;
                // The pay type is copied into a final local so the callback can tell whether the
                // order was permanent.
                ShoppingServiceImpl.getInstance().countCommodityOrders(toAccountId, commodityId, payType, new ICommonListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSendResult((Long) o);
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast("赠送失败");
                    }

                    public void handleSendResult(Long result) {
                        // A null result does nothing. The codes are: 1 success, 2 login expired, 3
                        // balance too low (offers the wallet), 4 and unknown failed, 5 already
                        // owned permanently, 6 item removed.
                        if (result != null) {
                            if (1 == result) {
                                DialogUtils.showTwoButtonDialog(YYSGroupKRoomActivity.this, "赠送成功", "对方可在房间个性装扮中选择商品显示。", "知道了", "告诉TA", new DialogUtils.ClickListener() {

                                    @Override
                                    public void onConfirm() {
                                        // P2P accounts use the "ss" prefix before the numeric id.
                                        // Either button closes the avatar-box overlay, and confirm
                                        // also sends a private note to the receiver.
                                        sendPrivateTextMessage("ss" + toAccountId, "我精心为你挑选了一个个性头饰，你可在房间里的个性装扮中选择商品显示。");
                                        blurContainer.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onCancel() {
                                        blurContainer.setVisibility(View.GONE);
                                    }
                                });
                                // -1 marks a permanent item
                                long durationDays = days;
                                // Permanent orders are sent as -1 days, so room messages can tell
                                // them apart from a real day count such as 7.
                                if (2 == sendPayType) durationDays = -1;
                                showToast("赠送成功，对方可在房间个性装扮中选择商品显示。");
                                // Announces the gift in the room with name, image, days and
                                // receiver. The cast to int assumes the day count fits.
                                presenter.sendRoomMessage(giftName, giftImg, (int) durationDays, toAccountName, toAccountId);
                            } else if (2 == result) {
                                showToast("登录信息失效，请尝试重新登录");
                            } else if (3 == result) {
                                // A low balance offers a jump to the wallet screen. Cancel does
                                // nothing.
                                DialogUtils.showTwoButtonDialog(hostActivity, "赠送失败", "您的贝壳余额不足，请前往充值。", "取消", "充值", new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        startActivity(new Intent(hostActivity, YYSMyWalletActivity.class));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else if (4 == result) {
                                showToast("赠送失败");
                            } else if (5 == result) {
                                showToast("你的好友已经永久拥有了该头饰，无需赠送");
                            } else if (6 == result) {
                                showToast("头饰已下架，无法赠送");
                            } else {
                                showToast("赠送失败");
                            }
                        }
                    }
                });
            } else {
                showToast("您要赠送的用户信息异常，请尝试重新选择TA再试");
            }
        }
    }

    /**
     * Sends a plain P2P text through sendIMMessage. A successful send shows a toast to the sender.
     */
    private void sendPrivateTextMessage(String toAccount, String content) {
        IMMessage msg = MessageBuilder.createTextMessage(toAccount, SessionTypeEnum.P2P, content);
        sendIMMessage(msg, false);
    }

    /**
     * The sender's profile map is attached as the remote extension before sending. resend is
     * passed straight to the message service.
     */
    private void sendIMMessage(IMMessage msg, boolean resend) {
        msg.setRemoteExtension(buildRemoteExtension());

        // Only success is shown to the user. Failure codes and exceptions are logged under the
        // "NIM" tag.
        NIMClient.getService(MsgService.class).sendMessage(msg, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.d("NIM", "私信发送成功");
                showToast("已通过私信告知");
            }

            @Override
            public void onFailed(int code) {
                Log.d("NIM", "私信发送失败 code : " + code);
            }

            @Override
            public void onException(Throwable exception) {
                Log.d("NIM", "私信发送异常" + exception.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Positions the eight seats in two rows of four. PK rooms centre each seat in a quarter of the
     * screen, with a gap down the middle. Other rooms step the seats by a third of the width minus
     * a start margin.
     */
    private void layoutRippleSeats() {
        // All sizes come from dimension resources, so they change with screen density. At 3x,
        // dip90 is 270 px, dip35 105, dip85 255 and dip16 48.
        int seatSize = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip90);
        int seatMarginStart = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip35);
        int seatMarginTop = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip85);
        int seatMarginSpace = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip16);
        int inScreenSeatSize = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip90);

        // For example, a screenWidth of 1080 with a 105 px start margin gives 360 - 105 = 255, so
        // row seats start at 0, 255, 510 and 765.
        int availableWidth = screenWidth/3 - seatMarginStart;
        // Each PK seat gets a quarter of the screen, for example 270 px on a 1080 px screen.
        int inScreenSeatAvailableWidth  = screenWidth/4;

        RelativeLayout.LayoutParams seat1LP = (RelativeLayout.LayoutParams) micSeat1Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat2LP = (RelativeLayout.LayoutParams) micSeat2Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat3LP = (RelativeLayout.LayoutParams) micSeat3Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat4LP = (RelativeLayout.LayoutParams) micSeat4Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat5LP = (RelativeLayout.LayoutParams) micSeat5Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat6LP = (RelativeLayout.LayoutParams) micSeat6Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat7LP = (RelativeLayout.LayoutParams) micSeat7Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat8LP = (RelativeLayout.LayoutParams) micSeat8Layout.getLayoutParams();

        // Only pk_pattern rooms use the quarter layout, matching the PK seat styling in
        // setActivityModel.
        ChatRoomInfoDomain infoDomain = Sheng.getRoomTempCache().getChatRoomInfoDomain();
        if (infoDomain != null && "pk_pattern".equals(infoDomain.getShowType())) {
            // When a quarter fits a seat, each seat is centred in its quarter, with the two middle
            // seats moved half a gap apart. At 1080 px and 3x this gives 0, 246, 564 and 810.
            if (inScreenSeatAvailableWidth >= inScreenSeatSize) {
                int emptyWidth = (inScreenSeatAvailableWidth - inScreenSeatSize )/2;
                seat1LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*3 - inScreenSeatSize)/2 - seatMarginSpace/2;
                seat2LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*5 - inScreenSeatSize)/2 + seatMarginSpace/2;
                seat3LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*7 - inScreenSeatSize)/2;
                seat4LP.setMargins(emptyWidth, 0, 0, 0);

                emptyWidth = (inScreenSeatAvailableWidth - inScreenSeatSize )/2;
                seat5LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*3 - inScreenSeatSize)/2 - seatMarginSpace/2;
                seat6LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*5 - inScreenSeatSize)/2 + seatMarginSpace/2;
                seat7LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*7 - inScreenSeatSize)/2;
                seat8LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
            } else {
                // When a quarter is narrower than a seat, the outer seats touch the screen edges
                // and the inner pair sits half a gap either side of the centre. At 1000 px wide
                // and 3x: 0, 206, 524 and 730.
                int emptyWidth = 0;
                seat1LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*2 - inScreenSeatSize - seatMarginSpace/2;
                seat2LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*2 + seatMarginSpace/2;
                seat3LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*4 - inScreenSeatSize;
                seat4LP.setMargins(emptyWidth, 0, 0, 0);

                emptyWidth = 0;
                seat5LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*2 - inScreenSeatSize - seatMarginSpace/2;
                seat6LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*2 + seatMarginSpace/2;
                seat7LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth =  inScreenSeatAvailableWidth*4 - inScreenSeatSize;
                seat8LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
            }
        } else {
            // Non-PK rooms step seats by availableWidth from a zero start margin.
            int emptyWidth = 0;
            seat1LP.setMargins(emptyWidth, 0, 0, 0);
            emptyWidth = availableWidth;
            seat2LP.setMargins(emptyWidth, 0, 0, 0);
            emptyWidth = availableWidth * 2;
            seat3LP.setMargins(emptyWidth, 0, 0, 0);
            emptyWidth = availableWidth * 3;
            seat4LP.setMargins(emptyWidth, 0, 0, 0);

            emptyWidth = 0;
            // The second row's top margin is the seat size itself, so row two starts right below
            // row one. PK rooms use dip85 instead.
            seat5LP.setMargins(emptyWidth, seatSize, 0, 0);
            emptyWidth = availableWidth;
            seat6LP.setMargins(emptyWidth, seatSize, 0, 0);
            emptyWidth = availableWidth * 2;
            seat7LP.setMargins(emptyWidth, seatSize, 0, 0);
            emptyWidth = availableWidth * 3;
            seat8LP.setMargins(emptyWidth, seatSize, 0, 0);
        }

        // Setting the params again makes the layout pass apply the new margins.
        micSeat1Layout.setLayoutParams(seat1LP);
        micSeat2Layout.setLayoutParams(seat2LP);
        micSeat3Layout.setLayoutParams(seat3LP);
        micSeat4Layout.setLayoutParams(seat4LP);
        micSeat5Layout.setLayoutParams(seat5LP);
        micSeat6Layout.setLayoutParams(seat6LP);
        micSeat7Layout.setLayoutParams(seat7LP);
        micSeat8Layout.setLayoutParams(seat8LP);
    }

    /**
     * One handler for most buttons in the room, the avatar box and the photo sheet, dispatched on
     * view id. Ids not listed, including ones from other layouts, fall through and do nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:// 返回
                onBackPressed();
                break;
            case R.id.tv_roomName:
                // Opens room info with the id and the presenter's admin role, which decides what
                // that screen allows.
                Intent intent = new Intent(YYSGroupKRoomActivity.this, YYSKRoomInfoActivity.class);
                intent.putExtra("roomId",roomId);
                intent.putExtra("adminRole",presenter.getAdminType());
                startActivity(intent);
                break;
            case R.id.ibt_gengduo:
                // otherDialog exists only after showNimRoomInfo has received room info, so earlier
                // taps do nothing.
                if(otherDialog!=null){
                    otherDialog.show();
                    otherDialog.updateVisibility();
                }
                break;
            case R.id.iv_favorite:
                toggleFavorite();
                break;
            case R.id.iv_back_avatar_box:
                // Closes the avatar-box overlay without clearing the chosen item.
                blurContainer.setVisibility(View.GONE);
                break;
            case R.id.tv_avatar_box_price_one:
                //礼物金币价格
                updatePriceTabSelection(1);
                break;
            case R.id.tv_avatar_box_price_two:
                //礼物会员金币价格
                updatePriceTabSelection(2);
                break;
            case R.id.tv_avatar_box_price_send:
                //打赏
                sendAvatarBoxGift();

                break;
            case R.id.tv_gongxian:

                // The board is shown first, and then the contribution count, weekly list and total
                // list load into it.
                zhoubangActivity.show();
                presenter.loadContributionCount();
                presenter.loadContributeList();
                presenter.loadContributeTotalList();

                break;

            case R.id.btn_user_camera:
                //调用摄像头
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // On Android M and later, the photo is taken only if camera and storage
                    // permission are already granted. Otherwise the request helper handles it and
                    // this tap ends.
                    if (PermissionUtils.requestCameraAndStorage(YYSGroupKRoomActivity.this)){
                        takePhoto();
                    }
                }else {
                    takePhoto();
                }
                break;
            case R.id.btn_user_album:
                pickImage();//打开相册
                break;
            case R.id.btn_user_cancel:
                baseDialog.dismiss();
                break;
            case R.id.ll_share_song:
                // 分享歌曲
                if (shareSongDialog == null) {
                    // Recreated only if it was released. The dialog shown at startup is normally
                    // reused.
                    shareSongDialog = new YYSShareSongDialog(this, presenter, null, 1);
                }

                // Android M and later need read-storage permission before the dialog shows. Both
                // branches restore a non-zero cached share status before showing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (PermissionUtils.requestReadStorage(YYSGroupKRoomActivity.this)){
                        int soureType = Sheng.getRoomTempCache().getShareSongStatus();

                        if (soureType != 0) {
                            MusicModelDomain musicModelDomain = Sheng.getRoomTempCache().getShareSongCurrentDomain();
                            shareSongDialog.setPlaybackState(musicModelDomain, soureType);
                        }
                        shareSongDialog.show();
                    }
                }else {
                    int soureType = Sheng.getRoomTempCache().getShareSongStatus();

                    if (soureType != 0) {
                        MusicModelDomain musicModelDomain = Sheng.getRoomTempCache().getShareSongCurrentDomain();
                        shareSongDialog.setPlaybackState(musicModelDomain, soureType);
                    }
                    shareSongDialog.show();
                }
                break;
            // The chat button falls through to the edit-message case, so both open the same input
            // dialog.
            case R.id.ibt_liaotian:
                //消息，点击弹出对话框
            case R.id.bt_editMsg:
                //底部发送消息，点击弹出对话框
                presenter.showInputDialog(null);  //弹出输入框
                break;
            case R.id.ibt_mute:
                // In push mode the button toggles the pre-processor's mic. Otherwise it toggles
                // the device music stream volume.
                boolean micIsOpen = isStreamPushUrlSet();
                if (micIsOpen) {
                    // A mic state of 0 is treated as off: it is switched with closeMic(1), and any
                    // other state with closeMic(0). The icon is set before the call.
                    if (audioPreProcessing.micState() == 0) {
                        muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
                        audioPreProcessing.closeMic(1);
                    } else {
                        muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
                        audioPreProcessing.closeMic(0);
                    }
                } else {
                    // 切换房间声音
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // A volume of zero means the room is muted. Any positive volume is stored and
                    // then set to zero.
                    if (currentVolume == 0) {
                        // 恢复音量
                        int setVolume;
                        // The stored volume is used only if this room set the mute and the value
                        // is positive. For example, with no stored value and a maximum of 15, the
                        // volume comes back at 5.
                        if (Sheng.getInstance().isSetRoomMute()) {
                            setVolume = AppConfig.getChatRoomVol();
                            if (setVolume <= 0) {
                                setVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3;
                            }
                        } else {
                            setVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3;
                        }
                        // Clearing the flag means a later fresh entry will not restore a stale
                        // volume.
                        Sheng.getInstance().setIsSetRoomMute(false);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
                    } else {
                        // 静音，并记下当前音量
                        Sheng.getInstance().setIsSetRoomMute(true);
                        // The current level is saved first, so unmuting can return to it.
                        AppConfig.setChatRoomVol(currentVolume);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
                    }
                }
                break;
            case R.id.ibt_mic:
                // A locked mic ignores the tap. Otherwise isMicOn true, which means closed,
                // unmutes and false mutes.
                if (isMicLocked) {
                    // 麦克风已锁，点击不作反应

                } else {
                    if (isMicOn) {
                        unmuteMic();
                    } else {
                        muteMic();
                    }
                }
                break;
            case R.id.ibt_expression:
                // Created once and reused. An expression with a head image is sent with the static
                // variant.
                if (expressionDialog == null) {
                    expressionDialog = new ExpressionDialog(this, roomId, new ExpressionDialog.ItemClickListener() {
                        @Override
                        public void onExpressionClick(String uid, String name, String realName, String headImg) {
                            if (!TextUtils.isEmpty(headImg)) {
                                presenter.messagePresenter.sendExpressionWithStatic(uid, name, realName, headImg);
                            } else {
                                presenter.messagePresenter.sendExpression(uid, name, realName);
                            }
                        }
                    });
                }
                if (expressionDialog != null) {
                    if (!expressionDialog.isShowing()){
                        expressionDialog.show();
                    }
                }
                break;
            case R.id.ibt_filter:
                if (audioFilterWindow != null) {
                    audioFilterWindow.showWindow(view, true);
                }
                break;
            case R.id.ibt_more:
                //更多信息，点击弹出对话框
                if(moreDialog ==null){
                    moreDialog = new YYSKRoomMoreDialog(this);
                }
                // The dialog is filled each time it opens, so the seated-user flag and room info
                // are current.
                if(!moreDialog.isShowing()){
                    if(presenter!=null) {
                        // The callbacks route to feedback, room info, the related room, backing
                        // search, filter, red packet and headdress. The callbacks that open
                        // screens dismiss the dialog only in some branches.
                        moreDialog.showMore(presenter, presenter.hasSeatedUser, new YYSKRoomMoreDialog.MoreCallBack() {
                            @Override
                            public void onFeedback() {
                                //点击了意见反馈
                                startActivity(new Intent(YYSGroupKRoomActivity.this, YYSFeedbackActivity.class));
                                moreDialog.dismiss();
                            }

                            @Override
                            public void onRoomMsg() {
                                //点击了房间信息
                                Intent intent = new Intent(hostActivity, YYSKRoomInfoActivity.class);
                                intent.putExtra("roomId", roomId);
                                intent.putExtra("adminRole", presenter.getAdminType());
                                startActivity(intent);
                            }

                            // For example, a roomId of "123456" enters room 1234. A roomId of two
                            // characters or fewer does nothing, and Long.parseLong throws if the
                            // remaining prefix is not numeric.
                            @Override
                            public void onFamily() {
                                // 房间号去掉末两位后进入对应房间
                                if (!TextUtils.isEmpty(roomId) && roomId.length() > 2) {
                                    ((YYSGroupKRoomActivity) hostActivity).enterRoom(Long.parseLong(roomId.substring(0, roomId.length() - 2)));
                                }

                            }

                            @Override
                            public void onBanzou() {
                                presenter.showSongSearch(YYSGroupKRoomActivity.this);
                                moreDialog.dismiss();
                            }

                            @Override
                            public void onFilter() {
                                //点击了美声滤镜
                                audioFilterWindow.showWindow(view, true);
                                moreDialog.dismiss();
                            }

                            @Override
                            public void onHongbao() {
                                new YYSSendHBRoomDialog(hostActivity, roomId, presenter,null).show();
                            }

                            @Override
                            public void onTire() {
                                showHeaddressDialog();
                                moreDialog.dismiss();
                            }
                        });
                        // Room info and the game switch load after the callbacks are set, so their
                        // results update an open dialog.
                        moreDialog.loadRoomInfo(roomId);
                        moreDialog.loadGameSwitch();
                    }
                }
                break;
            // Seat taps pass the seat id from 1 to 8, and the presenter decides whether to take a
            // seat, leave it or show the user.
            case R.id.sit_1:
                presenter.handleMicSelect(1);
                break;
            case R.id.sit_2:
                presenter.handleMicSelect(2);

                break;
            case R.id.sit_3:
                presenter.handleMicSelect(3);
                break;
            case R.id.sit_4:
                presenter.handleMicSelect(4);
                break;
            case R.id.sit_5:
                presenter.handleMicSelect(5);
                break;
            case R.id.sit_6:
                presenter.handleMicSelect(6);
                break;
            case R.id.sit_7:
                presenter.handleMicSelect(7);
                break;
            case R.id.sit_8:
                presenter.handleMicSelect(8);
                break;

            case R.id.llay_topic:               //房间话题点击事件
                // Admin roles 1 to 4 can edit the topic. Everyone else gets a read-only topic
                // dialog.
                int adminRole2 = presenter.getAdminType();
                if (adminRole2 == 1 || adminRole2 == 2 || adminRole2 == 3
                        || adminRole2 == 4) {
                    if (topicDialog==null) {
                        topicDialog = new YYSRoomTopicDialog(YYSGroupKRoomActivity.this);
                    }
                    // Edits need presenter.roomInfo for the room's crId. Without it the tap does
                    // nothing.
                    final ChatRoomInfoDomain info = presenter.roomInfo;
                    if (info != null) {
                        if (!topicDialog.isShowing()){
                            // The dialog opens with the current title and text. Confirm sends both
                            // to updateRoomAffiche, and the result is handled on return.
                            topicDialog.showTopic(info.getRoomAfficheTitle(), info.getRoomAffiche(), new YYSRoomTopicDialog.CallBack() {
                                @Override
                                public void onConfirm(final String title, final String topic) {
                                    // 修改房间话题信息
                                    IChatRoomServiceImpl.getInstance().updateRoomAffiche(info.getCrId(), title, topic,
                                            new ICommonListener() {
                                                @Override
                                                public void onSuccess(Object resObj) {
                                                    handleTopicResult((Long) resObj);
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }

                                                public void handleTopicResult(Long result) {
                                                    // Result codes: 0 does nothing, 1 is success, 2
                                                    // means no permission. Success refetches the mic
                                                    // list and shows the new title locally without
                                                    // waiting for a room refresh.
                                                    if (result == 0) {

                                                    } else if (result == 1) {// 操作成功
                                                        showToast("修改成功！");
                                                        int countMaxGuests = 0;
                                                        if (presenter != null) {
                                                            ChatRoomInfoDomain roomInfoDomain = presenter.getRoomInfo();
                                                            if (roomInfoDomain != null) {
                                                                countMaxGuests = roomInfoDomain.getFreeMicrophone();
                                                            }
                                                        }
                                                        presenter.fetchMicList(true, null);
                                                        topicTextView.setText(title);
                                                    } else if (result == 2) {// 没有权限
                                                        showToast("你又没有权限！");
                                                    }
                                                }
                                            });
                                }
                            });
                        }
                    }
                } else {    //普通成员
                    // Ordinary members see the same title and text but cannot change them.
                    final ChatRoomInfoDomain info = presenter.roomInfo;
                    if (info != null) {
                        DialogUtils.showRoomTopicDialog(YYSGroupKRoomActivity.this, info.getRoomAfficheTitle(), info.getRoomAffiche());
                    }
                }
                break;
            case R.id.ibt_request_maixu:     //申请上麦
                // Type 1 asks the presenter for a place in the mic queue. The PK join button uses
                // type 0.
                presenter.onMicClicked(1);
                break;
            case R.id.ibt_liwu:     //点击了礼物
                // Opens the gift panel for the whole room with no preset receiver (id 0).
                presenter.showGift(true, false, 0L);
                break;
            case R.id.fl_kroom_main_call:
                // 仅房间管理角色可召集好友
                int adminRole = presenter.getAdminType();
                // Only admin roles 1 to 4 can summon friends. The dialog is built on first use,
                // and its send callback goes to summonUsers.
                if (adminRole == 1 || adminRole == 2
                        || adminRole == 3 || adminRole == 4) {
                    if (callFriendDialog==null){
                        callFriendDialog = new YYSKRoomCallFriendDialog(YYSGroupKRoomActivity.this, new YYSKRoomCallFriendDialog.CallFriendSendListener() {
                            @Override
                            public void onSend(String friendIds) {
                                // 召集好友
                                summonUsers(friendIds);
                            }
                        });
                    }
                    // The dialog is created once, and showWithMessage runs on every tap.
                    callFriendDialog.showWithMessage();
                }
                break;
            case R.id.mRippleViewBoss:
                // The boss seat is id 9, one past the eight numbered seats.
                presenter.handleMicSelect(9);
                break;

            case R.id.tv_placeOrder:
                requestOrder();
                break;
            //准备
            case R.id.tv_zhunbei:
                // In a good-voice room, the host self may restart from the performing (2) or
                // results (3) phase, which goes back to stage 1.
                ChatRoomInfoDomain roomInfo3 = presenter.getRoomInfo();
                if (roomInfo3 != null && (roomInfo3.getPhase() == 3L ||
                        2L == roomInfo3.getPhase())
                        && (presenter.isHostSelf())) {
                    String title3 = "当前正在进行";
                    if (2L == roomInfo3.getPhase()) {
                        title3 = "当前正在表演阶段";
                    } else if (3L == roomInfo3.getPhase()) {
                        title3 = "当前正在公布结果阶段";
                    }
                    DialogUtils.showMsg2Dialog(hostActivity, title3, "是否重新开始？",
                            new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    enterNextStage(1);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;

            //表演
            case R.id.tv_biaoyan:
                // Moving from preparing (1) to performing needs hasEmptySeatsInSwappedGroups to
                // return true. Otherwise a toast says at least one person is needed in each group.
                ChatRoomInfoDomain roomInfo2 = presenter.getRoomInfo();
                if (roomInfo2 != null && roomInfo2.getPhase() == 1L && (presenter.isHostSelf())) {
                    if (presenter.hasEmptySeatsInSwappedGroups()) {
                        DialogUtils.showMsg2Dialog(hostActivity, "当前正在准备阶段",
                                "是否进入下一个阶段？",
                                new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        enterNextStage(2);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        showToast("至少需要上下各一人才可开始表演~");
                    }
                }
                break;

            //公布结果
            case R.id.tv_gongbujieguo:
                // Results can be announced only from phase 2, and only by the host self.
                ChatRoomInfoDomain roomInfo = presenter.getRoomInfo();
                if (roomInfo != null && roomInfo.getPhase() == 2L && (presenter.isHostSelf())) {
                    DialogUtils.showMsg2Dialog(hostActivity, "当前正在表演阶段",
                            "是否进入下一个阶段？",
                            new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    enterNextStage(3);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;

            //介绍
            case R.id.tv_jieshao:
                // In a dating room, from phase 2 or 3 the host self can go back to introductions
                // (stage 1). The title and message name the current phase.
                ChatRoomInfoDomain roomInfo2_ = presenter.getRoomInfo();
                if (roomInfo2_ != null &&
                        (roomInfo2_.getPhase() == 3L || 2L == roomInfo2_.getPhase()) &&
                        (presenter.isHostSelf())) {
                    String title2_ = "当前正在进行";
                    String message2_ = "是否进入下一个环节？";

                    if (2L == roomInfo2_.getPhase()) {
                        title2_ = "当前正在心动选择环节";
                        message2_ = "是否重新开始自我介绍？";

                    } else if (3L == roomInfo2_.getPhase()) {
                        title2_ = "当前正在公布心动环节";
                        message2_ = "是否进入下一个环节？";

                    }
                    DialogUtils.showMsg2Dialog(hostActivity, title2_,
                            message2_,
                            new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    jumpToStage(1);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
            //选择
            case R.id.tv_xuanzhe:
                // Selection (stage 2) is allowed only from phase 1, and only if
                // hasEmptySeatsInBothGroups returns true. Otherwise a toast asks for at least one
                // person of each gender.
                ChatRoomInfoDomain roomInfo2_xuanzhe = presenter.getRoomInfo();
                if (roomInfo2_xuanzhe != null && roomInfo2_xuanzhe.getPhase() == 1L && (presenter.isHostSelf())) {
                    //检查是否满足进入心动选择的人数
                    if (presenter.hasEmptySeatsInBothGroups()) {
                        DialogUtils.showMsg2Dialog(hostActivity, "当前正在自我介绍环节",
                                "是否进入下一个环节？",
                                new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        jumpToStage(2);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        showToast("至少需要男女各一人才可进入心动选择~");
                    }

                }
                break;
            //公布
            case R.id.tv_gongbu:
                // Announcing choices (stage 3) is allowed only from phase 2.
                ChatRoomInfoDomain roomInfo3_gongbu = presenter.getRoomInfo();
                if (roomInfo3_gongbu != null && roomInfo3_gongbu.getPhase() == 2L && (presenter.isHostSelf())) {
                    DialogUtils.showMsg2Dialog(hostActivity, "当前正在心动选择环节",
                            "是否进入下一个环节？",
                            new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    jumpToStage(3);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
            // The join icon always asks for the queue. The status text does so only for the host
            // self.
            case R.id.iv_canjia:
                presenter.onMicClicked(1);
                break;
            case R.id.tv_canjiaTxt:
                if (presenter.isHostSelf()) {
                    presenter.onMicClicked(1);
                }
                break;


            // PK界面
            //准备期间
            case R.id.tv_pk_time:
                // From PK phase 1 the host self can start the PK (round 2), but only when
                // hasEmptySeatsInBothGroups returns true for the two teams.
                ChatRoomInfoDomain roomInfo_pk = presenter.getRoomInfo();
                if ((roomInfo_pk != null) && (roomInfo_pk.getPkPhase() == 1L) && (presenter.isHostSelf())) {
                    //检查当前房间,是否可以开始PK
                    if(presenter.hasEmptySeatsInBothGroups()) {
                        DialogUtils.showMsg2Dialog(hostActivity, "当前正在准备阶段",
                                "是否开始PK？",
                                new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        enterNextRound(2);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }else {
                        showToast("两队至少需要各一人才能开始PK~");
                    }
                }
                break;
            //PK进行中 / 惩罚阶段
            case R.id.ll_pk_ongoing:
                // PK phase 2 offers a restart and phase 3 offers to skip the punishment. Both go
                // back to round 1.
                ChatRoomInfoDomain roomInfo_pkOngoing = presenter.getRoomInfo();
                if (roomInfo_pkOngoing != null && roomInfo_pkOngoing.getPkPhase() == 2L && (presenter.isHostSelf())) {
                    DialogUtils.showMsg2Dialog(hostActivity, "当前正在PK进行中",
                            "确定重新开始？",
                            new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    enterNextRound(1);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }else if (roomInfo_pkOngoing != null && roomInfo_pkOngoing.getPkPhase() == 3L && (presenter.isHostSelf())){
                    DialogUtils.showMsg2Dialog(hostActivity, "当前正在惩罚阶段",
                            "确定跳过惩罚？",
                            new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    enterNextRound(1);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
                break;
            // Type 0 is the PK sign-up request. General mic requests use type 1.
            case R.id.tv_canjiaPK:
                presenter.onMicClicked(0);
                break;

            //挑战说明
            case R.id.iv_pk_instruct:
                // The rules open in the in-app web view with the URL passed as the "weburltag"
                // extra.
                Intent intentWeView = new Intent(hostActivity, YYSWebViewActivity.class);
                intentWeView.putExtra("weburltag", "https://help.example/guifan/KRtzsm/index.html");
                startActivity(intentWeView);
                break;

            //切歌
            case R.id.k_music_qiege:
                // Cutting the song brings back the control bar, control seat, name, extra icon and
                // boss seat, and hides the lyric panel and its toggle.
                controlBar.setVisibility(View.VISIBLE);
                rippleLayout.setVisibility(View.VISIBLE);
                //恢复控制层显示
                if (controlNameView != null) {
                    controlNameView.setVisibility(View.VISIBLE);
                }
                if (extraIcon != null) {
                    extraIcon.setVisibility(View.VISIBLE);
                }
                if (bossRippleLayout != null) {
                    bossRippleLayout.setVisibility(View.VISIBLE);
                }
                lyricLayout.setVisibility(View.GONE);
                lyricSwitchButton.setVisibility(View.GONE);
                // Lyric rendering stops before mixing stops, so neither view keeps refreshing
                // against a stopped track.
                pauseRendering();
                isLyricShown = false;

                // Mixing stops and accompanying is cleared, so onMemberStateChanged and
                // stopAccompaniment will not try to stop it again.
                audioPreProcessing.stopMusicmixing();
                accompanying = false;

                // The shared lyric controller forgets the song, so a later return to the room will
                // not restore its lyrics.
                LyricControlView.getInstance().setDemandedSongDomain(null);
                LyricControlView.getInstance().setPlaying(false);

                // The emulator hint may be shown again now that lyrics are gone.
                updateEmulatorLayout();
                break;

            //歌词开关按钮
            case R.id.ibt_geci_view:
                // Collapsing restores the control area and switches the toggle icon. Expanding
                // hides the control area and the emulator hint.
                if (isLyricShown) {//歌词已经展开,点击按钮进行回收
                    lyricLayout.setVisibility(View.GONE);
                    //呼吸灯显示
                    rippleLayout.setVisibility(View.VISIBLE);
                    //修改控制层为显示
                    if (controlNameView != null) {
                        controlNameView.setVisibility(View.VISIBLE);
                    }
                    if (extraIcon != null) {
                        extraIcon.setVisibility(View.VISIBLE);
                    }
                    if (bossRippleLayout != null) {
                        bossRippleLayout.setVisibility(View.VISIBLE);
                    }
                    controlBar.setVisibility(View.VISIBLE);                 //控制区域显示
                    lyricSwitchButton.setBackgroundResource(R.drawable.img_gkroom_geci_no);
                    isLyricShown = false;

                    updateEmulatorLayout();
                } else {//歌词未展开，点击按钮进行展开
                    // Expanding makes the control seat and its labels INVISIBLE, not GONE, so the
                    // seat keeps its place in the layout.
                    lyricLayout.setVisibility(View.VISIBLE);
                    //呼吸灯隐藏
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
                    controlBar.setVisibility(View.GONE);                  //控制区域隐藏
                    lyricSwitchButton.setBackgroundResource(R.drawable.img_gkroom_geci);
                    isLyricShown = true;
                    // The hint is hidden while lyrics are open. Collapsing calls
                    // updateEmulatorLayout to decide whether it comes back.
                    emulatorHintLayout.setVisibility(View.GONE);
                }
                break;
            // Recording needs a VIP level above 1. Level 1 or lower gets a one-button notice, and
            // higher levels open the record dialog.
            case R.id.fy_pia_record:
                // 会员等级判断
                if (1L >= Sheng.getInstance().getCurrentUser().getVip()){
                    DialogUtils.showOneButtonDialog(YYSGroupKRoomActivity.this,"您需要达到富豪1才可以开启此功能",new DialogUtils.OnClickListener() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                }else {
                    piaRecordDialog.show();
                }
                break;
//            PK 胜利
            case R.id.iv_kroom_main_pk_win_close:
                // Closing the win overlay also resets the close icon's alpha and the bottom
                // frame's height to 0, so the next win animation starts from the collapsed state.
                pkWinFrame.setVisibility(View.GONE);
                pkWinCloseIcon.setAlpha(0f);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pkWinBottomFrame.getLayoutParams();
                layoutParams.height = 0;
                pkWinBottomFrame.setLayoutParams(layoutParams);
                break;
//            和局
            case R.id.iv_kroom_main_pk_draw_close:
                // The draw overlay is reset the same way, except that it has no bottom frame.
                pkDrawFrame.setVisibility(View.GONE);
                pkDrawCloseIcon.setAlpha(0f);
                break;
        }
    }

    /**
     * Handles the order button. A user on a numbered seat is refused, the host self is refused, a
     * user on the boss seat (9) leaves it, a user waiting in the mic queue is refused, and anyone
     * else joins the order queue with handleMicAction(1).
     */
    private void requestOrder() {
        //判断是否有权限点单
        boolean isMicPhone = presenter.onMic;
        boolean isSuperMicPhone = presenter.isHostSelf();
        boolean isOneOrder = presenter.pendingFlag;
        boolean isWaitOrder = presenter.inOrderQueue;
        int sequenceNum = presenter.currentMicIndex;
        // isMicPhone is the presenter's onMic flag, checked before the host test, so an on-mic
        // host always gets the refusal toast.
        if (isMicPhone) {
            if (isSuperMicPhone) {
                showToast("\u60a8\u5f53\u524d\u6b63\u5728\u9ea6\u4e0a\uff0c\u6682\u65e0\u6cd5\u8fdb\u884c\u70b9\u5355~");
            } else if (sequenceNum == 9){
                //下单位
                presenter.leaveMicSeat(sequenceNum, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                    @Override
                    public void onComplete() {
                        // Once leaving the boss seat completes, local seat state is reset with
                        // seat 9 and fromServer false, which takes the push-mode role switch when
                        // that mode is on.
                        onMemberStateChanged(sequenceNum, false);
                    }
                });
            }else {
                showToast("\u60a8\u5f53\u524d\u6b63\u5728\u9ea6\u4e0a\uff0c\u6682\u65e0\u6cd5\u8fdb\u884c\u70b9\u5355~");
            }
        } else {
            // pendingFlag marks a user already waiting for a mic, who is told to leave that queue
            // first.
            if (isOneOrder) {
                showToast("\u60a8\u5f53\u524d\u6b63\u5728\u8fde\u9ea6\u7b49\u5f85\u961f\u5217\uff0c\u8bf7\u9000\u51fa\u540e\u518d\u8bd5~");
            } else {
                // Type 1 asks the presenter to join the order queue.
                presenter.handleMicAction(1);
            }
        }
    }

    /**
     * Sets the order button text. A user on seat 9 sees the leave-seat
     * label even while waiting; size is shown only while waiting to order.
     */
    public void updateOrderButtonText(int size) {
        // The leave label wins for a user on seat 9. Otherwise the label shows the queue size only
        // while the user waits; for example, size 3 shows the waiting label followed by 3.
        boolean isMicPhone = presenter.onMic;
        boolean isWaitOrder = presenter.inOrderQueue;
        int sequenceNum = presenter.currentMicIndex;
        if (isMicPhone && sequenceNum == 9) {
            orderButtonText.setText("\u4e0b\u70b9\u5355\u4f4d");
        } else {
            if (isWaitOrder) {
                orderButtonText.setText("\u7b49\u5f85\u70b9\u5355\uff1a" + size);
            } else {
                orderButtonText.setText("\u6211\u8981\u70b9\u5355");
            }
        }
    }

    /** 抢红包 */
    private void showRedPacketFromToken(String hbId) {
        // Does nothing for a null or empty token. Otherwise it fetches the packet and picks a
        // dialog from its receive state and packet state.
        if (!TextUtils.isEmpty(hbId)) {
            IHBServiceImpl.getInstance().getHBInfo(roomId, hbId, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    hbResult((HBDomain) o);
                }

                public void hbResult(HBDomain hbDomain) {
                    if (hbDomain != null) {
                        // The dialog is skipped if the screen is already finishing when the reply
                        // arrives.
                        if (!isFinishing()) {
                            long hbId = hbDomain.getHbId();
                            int receiveState = hbDomain.getReceiveState();
                            int state = hbDomain.getState();
                            // Receive state -1 is checked first and opens the full dialog. The
                            // packet id is then stored under its own key with -4.
                            if (receiveState == -1) {
                                YYSReceiveHBDialog hbDialog = new
                                        YYSReceiveHBDialog(hostActivity, hbId);
                                hbDialog.setHBWithout(hbDomain);
                                hbDialog.show();
                                // The key is the packet id as text, so each packet keeps its own
                                // stored value.
                                AppConfig.setLongByKey("" + hbId, -4L);
                            } else if (state == -2) {
                                //领取已失效
                                YYSReceiveHBDialog hbDialog = new
                                        YYSReceiveHBDialog(hostActivity, hbId);
                                // Packet state -2 shows the receive record. States -1 and -3 show
                                // the full dialog. Any other state shows nothing.
                                hbDialog.setHBRecord(hbDomain);
                                hbDialog.show();
                            } else if (state == -1 || state == -3) {
                                //红包已失效
                                YYSReceiveHBDialog hbDialog = new
                                        YYSReceiveHBDialog(hostActivity, hbId);
                                hbDialog.setHBWithout(hbDomain);
                                hbDialog.show();
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }


    /**
     * 展示全屏礼物动效
     */
    public void showGiftAnimation(String url, int spanTime) {
        // Only spans of 520 or more with a URL start the falling effect. 520 and unlisted spans
        // last 60, 1314 lasts 90, and 3344 lasts 120, the value passed to enqueueFallingGift.
        int duration = 60;
        if (!TextUtils.isEmpty(url) && spanTime >= 520) {
            if (520 == spanTime) {
            } else if (1314 == spanTime) {
                duration = 90;
            } else if (3344 == spanTime) {
                duration = 120;
            }
            // The effect is queued on fallingView, so several gifts in a row play one after
            // another.
            FullGiftUtil.enqueueFallingGift(fallingView, url, duration);
        }
    }

    /** 头饰 */
    public void showHeaddressDialog() {
        // Built once. Picking an item asks the shopping service to wear it, and only result 1
        // stores the image as the user's normal headdress.
        if (tireDialog == null) {
            tireDialog = new YYSKRoomTireDialog(hostActivity, new YYSKRoomTireDialog.ItemClickListener() {
                @Override
                public void onCommoditySelected(long commodityId, String commodityPic) {
                    ShoppingServiceImpl.getInstance().wearCommodity(commodityId, new ICommonListener() {
                        @Override
                        public void onSuccess(Object o) {
                            buyResult((Long) o);
                        }

                        public void buyResult(Long resultCode) {
                            // 2 means the headdress has expired. Null and other codes show the
                            // generic failure toast.
                            if (resultCode != null && resultCode == 1) {
                                //设置成功
                                RoomTempCache.headdressUrlNormal = commodityPic;
                            } else if (resultCode != null && resultCode == 2) {
                                //头饰已失效
                                showToast("\u5934\u9970\u5df2\u5931\u6548~");
                            } else {
                                //设置失败
                                showToast("\u8bbe\u7f6e\u5931\u8d25~");
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            //设置失败
                            showToast("\u8bbe\u7f6e\u5931\u8d25~");
                        }
                    });
                }
            });
        }
        // The hot list is reloaded on every show.
        tireDialog.show();
        tireDialog.loadHotCommodities();
    }

    /**
     * 进入下一阶段
     */
    public void enterNextStage(int type) {
        // Moves the good-voice phase on the server to the given stage (1 preparing, 2 performing,
        // 3 results). The new phase arrives later through showRoomInfo, so success shows nothing
        // here.
        IChatRoomServiceImpl.getInstance().updateStage(roomId, type, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                stageResult((Long) o);
            }

            public void stageResult(Long resultCode) {
                // 3 means no one is on a mic. Null and other codes show the stage failure toast.
                if (resultCode != null && resultCode == 1) {
                    //进入阶段成功
                } else if (resultCode != null && resultCode == 3) {
                    //无麦
                    showToast("\u5f53\u524d\u65e0\u9ea6\u4e0a\u7528\u6237~");
                } else {
                    //失败
                    showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
            }
        });
    }

    /**
     * 刷新好声音界面变更
     */
    public void setGoodVoiceChangeLayout(ChatRoomInfoDomain roomInfoDomain) {
        // Updates the good-voice controls for phase 1, 2 or 3. The host self gets actionable
        // labels and everyone else gets status labels. Other show types and phases change nothing.
        if (roomInfoDomain != null && "good_voice".equals(roomInfoDomain.getShowType())) {
            // isHostSelf decides both the label text and whether the matching clicks in onClick do
            // anything.
            boolean isMicUser = presenter.isHostSelf();
            long phase = roomInfoDomain.getPhase();
            // Preparing: the prep icon and both later-stage buttons are shown active.
            if (phase == 1) {
                //准备阶段
                goodVoicePrepIcon.setVisibility(View.VISIBLE);
                goodVoiceRestartText.setVisibility(View.GONE);
                goodVoiceResultIcon.setVisibility(View.GONE);
                goodVoicePerformText.setVisibility(View.VISIBLE);
                goodVoicePerformText.setTextColor(Color.parseColor("#ffffff"));
                goodVoicePerformText.setBackgroundResource(R.drawable.bg_round_textview5);
                announceResultIcon.setVisibility(View.GONE);
                announceResultView.setVisibility(View.VISIBLE);
                announceResultView.setText("\u516c\u5e03\u7ed3\u679c");
                announceResultView.setTextColor(Color.parseColor("#ffffff"));
                announceResultView.setBackgroundResource(R.drawable.bg_round_textview5);
                if (isMicUser) {
                    goodVoicePerformText.setText("\u70b9\u51fb\u8fdb\u5165\u8868\u6f14\u65f6\u95f4");
                } else {
                    goodVoicePerformText.setText("\u8868\u6f14\u65f6\u95f4");
                }
            } else if (phase == 2) {
                //表演阶段
                goodVoicePrepIcon.setVisibility(View.GONE);
                // Performing: restart and results are shown. For non-hosts the restart text is
                // dimmed with the #66 alpha color and the alternate background.
                goodVoiceRestartText.setVisibility(View.VISIBLE);
                goodVoiceResultIcon.setVisibility(View.VISIBLE);
                goodVoicePerformText.setVisibility(View.GONE);
                announceResultIcon.setVisibility(View.GONE);
                announceResultView.setVisibility(View.VISIBLE);
                announceResultView.setTextColor(Color.parseColor("#ffffff"));
                announceResultView.setBackgroundResource(R.drawable.bg_round_textview5);
                if (isMicUser) {
                    announceResultView.setText("\u70b9\u51fb\u8fdb\u5165\u516c\u5e03\u7ed3\u679c");
                    goodVoiceRestartText.setText("\u91cd\u65b0\u5f00\u59cb");
                    goodVoiceRestartText.setTextColor(Color.parseColor("#ffffff"));
                    goodVoiceRestartText.setBackgroundResource(R.drawable.bg_round_textview5);
                } else {
                    announceResultView.setText("\u516c\u5e03\u7ed3\u679c");
                    goodVoiceRestartText.setText("\u51c6\u5907\u9636\u6bb5");
                    goodVoiceRestartText.setTextColor(Color.parseColor("#66ffffff"));
                    goodVoiceRestartText.setBackgroundResource(R.drawable.bg_round_textview6);
                }
            } else if (phase == 3) {
                //公布阶段
                goodVoicePrepIcon.setVisibility(View.GONE);
                // Results: the results icon replaces its button, and the performance button is
                // dimmed because that stage is over.
                goodVoiceRestartText.setVisibility(View.VISIBLE);
                goodVoiceRestartText.setTextColor(Color.parseColor("#ffffff"));
                goodVoiceRestartText.setBackgroundResource(R.drawable.bg_round_textview5);
                goodVoiceResultIcon.setVisibility(View.GONE);
                goodVoicePerformText.setVisibility(View.VISIBLE);
                goodVoicePerformText.setText("\u8868\u6f14\u65f6\u95f4");
                goodVoicePerformText.setTextColor(Color.parseColor("#66ffffff"));
                goodVoicePerformText.setBackgroundResource(R.drawable.bg_round_textview6);
                announceResultIcon.setVisibility(View.VISIBLE);
                announceResultView.setVisibility(View.GONE);
                if (isMicUser) {
                    goodVoiceRestartText.setText("\u91cd\u65b0\u8fdb\u5165\u51c6\u5907\u9636\u6bb5");
                } else {
                    goodVoiceRestartText.setText("\u51c6\u5907\u9636\u6bb5");
                }
            }
        }
    }

    /**
     * Same request as enterNextStage, used by the PK buttons (1 restart or skip, 2 start PK) and
     * with the same result codes.
     */
    public void enterNextRound(int type) {
        IChatRoomServiceImpl.getInstance().updateStage(roomId, type, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                roundResult((Long) o);
            }

            public void roundResult(Long resultCode) {
                if (resultCode != null && resultCode == 1) {
                    //进入阶段成功
                } else if (resultCode != null && resultCode == 3) {
                    //无麦
                    showToast("\u5f53\u524d\u65e0\u9ea6\u4e0a\u7528\u6237~");
                } else {
                    //失败
                    showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
            }
        });
    }

    /**
     * Updates the PK status for phases 1 to 3 and restarts the countdown in phases 2 and 3. Phase
     * 1 stops any running PK timer so its onFinish cannot advance the phase.
     */
    public void setPKChangeLayout(ChatRoomInfoDomain info) {
        if (info != null && "pk_pattern".equals(info.getShowType())) {
            boolean isMicUser = presenter.isHostSelf();
            long pkPhase = info.getPkPhase();
            if (pkPhase == 1) {
                //准备阶段
                pkOngoingLayout.setVisibility(View.GONE);
                if (isMicUser) {
                    pkStatusText.setText("\u70b9\u51fb\u5f00\u59cb");
                } else {
                    pkStatusText.setText("\u672a\u5f00\u59cb");
                }
                // The timer is cancelled but not nulled, and a later startPkCountdown replaces it.
                if(pkTimer != null){
                    pkTimer.cancel();
                }
            } else if (pkPhase == 2) {
                //pk阶段
                pkOngoingLayout.setVisibility(View.VISIBLE);
                if (isMicUser) {
                    pkActionText.setText("\u70b9\u51fb\u91cd\u65b0\u5f00\u59cb");
                } else {
                    pkActionText.setText("PK\u8fdb\u884c\u4e2d");
                }
                // The remaining time is read from the server with queryRoomDetail, not kept
                // locally, so every client counts toward the same end.
                refreshPkTimer();
            } else if (pkPhase == 3) {
                //pk结束，惩罚时间
                pkOngoingLayout.setVisibility(View.VISIBLE);
                if (isMicUser) {
                    pkActionText.setText("\u70b9\u51fb\u8df3\u8fc7\u60e9\u7f5a");
                } else {
                    pkActionText.setText("\u60e9\u7f5a\u65f6\u95f4");
                }
                // Punishment time also counts down. When it finishes, the host self moves the PK
                // back to phase 1.
                refreshPkTimer();
            }
        }
    }

    /**
     * Shows each team's PK score padded to seven digits in phases 2 and 3 and zeros otherwise. In
     * phase 3 the team labels are swapped for win, lose or draw icons.
     */
    public void updatePkScore(long phase, ChatRoomMicPhoneDomain microUser) {
        if (microUser != null) {
            long score1 = microUser.getFightNumQueueA();
            long score2 = microUser.getFightNumQueueB();
            if (phase == 2 || phase == 3) {
                // For example, a score of 4321 is shown as "0004321" when padZero adds leading
                // zeros to reach seven characters.
                pkCombatNumView1.setText(MyUtils.padZero("" + score1, 7));
                pkCombatNumView2.setText(MyUtils.padZero("" + score2, 7));
            } else {
                pkCombatNumView1.setText("0000000");
                pkCombatNumView2.setText("0000000");
            }
            // Equal scores show the draw image on both sides. Otherwise the higher side gets the
            // victory image and the other the failure image.
            if (phase == 3) {
                if (score1 == score2) {
                    pkCombatView1.setVisibility(View.GONE);
                    pkCombatView2.setVisibility(View.GONE);
                    pkLeftResultIcon.setVisibility(View.VISIBLE);
                    pkRightResultIcon.setVisibility(View.VISIBLE);
                    pkLeftResultIcon.setImageResource(R.drawable.img_pk_flat_bg);
                    pkRightResultIcon.setImageResource(R.drawable.img_pk_flat_bg);
                } else if (score1 > score2) {
                    pkCombatView1.setVisibility(View.GONE);
                    pkCombatView2.setVisibility(View.GONE);
                    pkLeftResultIcon.setVisibility(View.VISIBLE);
                    pkRightResultIcon.setVisibility(View.VISIBLE);
                    pkLeftResultIcon.setImageResource(R.drawable.img_pk_victory_bg);
                    pkRightResultIcon.setImageResource(R.drawable.img_pk_failure_bg);
                } else {
                    pkCombatView1.setVisibility(View.GONE);
                    pkCombatView2.setVisibility(View.GONE);
                    pkLeftResultIcon.setVisibility(View.VISIBLE);
                    pkRightResultIcon.setVisibility(View.VISIBLE);
                    pkLeftResultIcon.setImageResource(R.drawable.img_pk_failure_bg);
                    pkRightResultIcon.setImageResource(R.drawable.img_pk_victory_bg);
                }
            } else {
                // Outside phase 3 the team labels come back and the result icons are hidden.
                pkCombatView1.setVisibility(View.VISIBLE);
                pkCombatView2.setVisibility(View.VISIBLE);
                pkLeftResultIcon.setVisibility(View.GONE);
                pkRightResultIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the PK join button from a sign-up status: 1 means a list exists, 2 means none, and 3 to
     * 5 invite the user to join. Other statuses leave the text as it was. Only pk_pattern rooms
     * are affected.
     */
    public void updatePkSignUp(int hasSignUpUser, List<ChatRoomMicPhoneDomain> microList) {
        ChatRoomInfoDomain info = presenter.getRoomInfo();
        if (info != null && "pk_pattern".equals(info.getShowType())) {
            boolean isMicUser = presenter.isHostSelf();
            boolean isMic = presenter.onMic;
            // The button is made visible before the status is read, so it shows even when a status
            // changes nothing.
            pkJoinView.setVisibility(View.VISIBLE);
            // With status 1 and a non-null list, a user not on a mic who is in the list sees the
            // grey count; if absent, they see the red join label.
            if (hasSignUpUser == 1) {
                if (microList != null) {
                    // Entries are matched on ssId against the logged-in ssid. The count is the
                    // whole list size, for example "5" followed by the signed-up suffix.
                    if (!isMic) {
                        boolean isNotIn = true;
                        for (ChatRoomMicPhoneDomain microUser : microList) {
                            if (microUser != null && microUser.getSsId() == AppConfig.getLoginUserSsid()) {
                                pkJoinView.setText(microList.size() + "\u4eba\u5df2\u62a5\u540d");
                                pkJoinView.setTextColor(Color.parseColor("#ffffff"));
                                pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_gray);
                                isNotIn = false;
                                break;
                            }
                        }
                        if (isNotIn) {
                            pkJoinView.setText("\u6211\u8981\u53c2\u6218");
                            pkJoinView.setTextColor(Color.parseColor("#ff3153"));
                            pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_red);
                        }
                    } else {
                        // An on-mic host self sees the count, and any other on-mic user sees the
                        // joined label.
                        if (isMicUser) {
                            pkJoinView.setText(microList.size() + "\u4eba\u5df2\u62a5\u540d");
                            pkJoinView.setTextColor(Color.parseColor("#ffffff"));
                            pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_gray);
                        } else {
                            pkJoinView.setText("\u5df2\u53c2\u52a0");
                            pkJoinView.setTextColor(Color.parseColor("#ffffff"));
                            pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_gray);
                        }
                    }
                }
            } else if (hasSignUpUser == 2) {
                // Status 2 always shows zero signed up in grey.
                pkJoinView.setText("0\u4eba\u5df2\u62a5\u540d");
                pkJoinView.setTextColor(Color.parseColor("#ffffff"));
                pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_gray);
            } else if (hasSignUpUser == 3 || hasSignUpUser == 4 || hasSignUpUser == 5) {
                // Statuses 3, 4 and 5 all show the red join label.
                pkJoinView.setText("\u6211\u8981\u53c2\u6218");
                pkJoinView.setTextColor(Color.parseColor("#ff3153"));
                pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_red);
            }
        }
    }

    /**
     * 跳转到新的阶段
     */
    public void jumpToStage(int phase) {
        // Moves the dating phase on the server. It treats code 4 as a stage that cannot be jumped
        // to, in addition to the codes enterNextStage handles.
        IChatRoomServiceImpl.getInstance().updateStage(roomId, phase, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                jumpResult((Long) o);
            }

            public void jumpResult(Long resultCode) {
                if (resultCode != null && resultCode == 1) {
                    //进入阶段成功
                } else if (resultCode != null && resultCode == 3) {
                    //无麦
                    showToast("\u5f53\u524d\u65e0\u9ea6\u4e0a\u7528\u6237~");
                } else if (resultCode != null && resultCode == 4) {
                    //不可跳转当前阶段
                    showToast("\u4e0d\u53ef\u8df3\u8f6c\u5f53\u524d\u9636\u6bb5~");
                } else {
                    //失败
                    showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
            }
        });
    }

    /**
     * 相亲界面样式变更
     */
    public void setDatingChangeLayout(ChatRoomInfoDomain roomInfo) {
        // Updates the dating controls for phase 1 introduction, 2 selection and 3 announcement. It
        // starts the selection countdown in phase 2 and cancels countDownTimerA in phase 3.
        if (roomInfo != null && "hand_pattern".equals(roomInfo.getShowType())) {
            boolean isMicUser = presenter.isHostSelf();
            long phase = roomInfo.getPhase();
            if (phase == 1) {
                //自我介绍阶段
                datingPhaseOneIcon.setVisibility(View.VISIBLE);
                datingRestartText.setVisibility(View.GONE);
                bgLayout.setVisibility(View.GONE);
                datingSelectText.setVisibility(View.VISIBLE);
                datingSelectText.setTextColor(Color.parseColor("#ffffff"));
                datingSelectText.setBackgroundResource(R.drawable.bg_round_textview5);
                announceIcon.setVisibility(View.GONE);
                announceView.setVisibility(View.VISIBLE);
                announceView.setText("\u516c\u5e03\u5fc3\u52a8");
                announceView.setTextColor(Color.parseColor("#ffffff"));
                announceView.setBackgroundResource(R.drawable.bg_round_textview5);
                if (isMicUser) {
                    datingSelectText.setText("\u70b9\u51fb\u8fdb\u5165\u5fc3\u52a8\u9009\u62e9");
                } else {
                    datingSelectText.setText("\u5fc3\u52a8\u9009\u62e9");
                }
            } else if (phase == 2) {
                //心动选择阶段
                datingPhaseOneIcon.setVisibility(View.GONE);
                datingRestartText.setVisibility(View.VISIBLE);
                bgLayout.setVisibility(View.VISIBLE);
                datingSelectText.setVisibility(View.GONE);
                announceIcon.setVisibility(View.GONE);
                announceView.setVisibility(View.VISIBLE);
                announceView.setTextColor(Color.parseColor("#ffffff"));
                announceView.setBackgroundResource(R.drawable.bg_round_textview5);
                if (isMicUser) {
                    announceView.setText("\u70b9\u51fb\u8fdb\u5165\u516c\u5e03\u5fc3\u52a8");
                    datingRestartText.setText("\u91cd\u65b0\u5f00\u59cb");
                    datingRestartText.setTextColor(Color.parseColor("#ffffff"));
                    datingRestartText.setBackgroundResource(R.drawable.bg_round_textview5);
                } else {
                    announceView.setText("\u516c\u5e03\u5fc3\u52a8");
                    datingRestartText.setText("\u81ea\u6211\u4ecb\u7ecd");
                    datingRestartText.setTextColor(Color.parseColor("#66ffffff"));
                    datingRestartText.setBackgroundResource(R.drawable.bg_round_textview6);
                }
                // Selection has a server-side time limit, so the countdown is fetched fresh from
                // room detail.
                refreshHandTimer();
            } else if (phase == 3) {
                //公布心动阶段
                datingPhaseOneIcon.setVisibility(View.GONE);
                datingRestartText.setVisibility(View.VISIBLE);
                datingRestartText.setTextColor(Color.parseColor("#ffffff"));
                datingRestartText.setBackgroundResource(R.drawable.bg_round_textview5);
                bgLayout.setVisibility(View.GONE);
                datingSelectText.setVisibility(View.VISIBLE);
                datingSelectText.setText("\u5fc3\u52a8\u9009\u62e9");
                datingSelectText.setTextColor(Color.parseColor("#66ffffff"));
                datingSelectText.setBackgroundResource(R.drawable.bg_round_textview6);
                announceIcon.setVisibility(View.VISIBLE);
                announceView.setVisibility(View.GONE);
                if (isMicUser) {
                    datingRestartText.setText("\u91cd\u65b0\u8fdb\u5165\u81ea\u6211\u4ecb\u7ecd");
                } else {
                    datingRestartText.setText("\u81ea\u6211\u4ecb\u7ecd");
                }
                // Only countDownTimerA is cancelled here. The selection countdown itself is
                // handTimer, which startHandCountdown replaces.
                if (countDownTimerA != null) {
                    countDownTimerA.cancel();
                }
            }
        }
    }

    /**
     * Sets the hand-raise button from a status: 1 means a list exists, 2 means empty, and 3 to 5
     * mean open. It returns early outside hand_pattern rooms.
     */
    public void updateHandPattern(int pkStatus, List<ChatRoomMicPhoneDomain> chatRoomMicPhoneDomains) {

        ChatRoomInfoDomain roomInfo = presenter.getRoomInfo();
        if (roomInfo == null || !"hand_pattern".equals(roomInfo.getShowType())) {
            return;
        }
        boolean onMic = presenter.onMic;
        boolean hasSeatedUser = presenter.hasSeatedUser;

        // Status 1 with a list: when no one is seated, the join icon shows unless the user's ssId
        // is already in the list, in which case the joined text shows.
        if (pkStatus == 1) {
            if (chatRoomMicPhoneDomains != null) {
                if (!hasSeatedUser) {
                    // whether the current user is already in the list
                    boolean selfOnMic = false;
                    for (ChatRoomMicPhoneDomain micPhone : chatRoomMicPhoneDomains) {
                        if (micPhone != null && micPhone.getSsId() == AppConfig.getLoginUserSsid()) {
                            selfOnMic = true;
                            break;
                        }
                    }
                    if (!selfOnMic) {
                        handIcon.setVisibility(View.VISIBLE);
                        handStatusText.setVisibility(View.GONE);
                    } else {
                        handIcon.setVisibility(View.GONE);
                        handStatusText.setVisibility(View.VISIBLE);
                        handStatusText.setText("\u5df2\u53c2\u52a0");
                    }
                } else {
                    // With seated users, an on-mic user sees how many are waiting (the list size)
                    // and others see the joined text.
                    if (onMic) {
                        handIcon.setVisibility(View.GONE);
                        handStatusText.setVisibility(View.VISIBLE);
                        handStatusText.setText(chatRoomMicPhoneDomains.size() + "\u4eba\u7b49\u5f85\u53c2\u4e0e");
                    } else {
                        handIcon.setVisibility(View.GONE);
                        handStatusText.setVisibility(View.VISIBLE);
                        handStatusText.setText("\u5df2\u53c2\u52a0");
                    }
                }
            }

        } else if (pkStatus == 2) {
            // Status 2 shows zero waiting.
            handIcon.setVisibility(View.GONE);
            handStatusText.setVisibility(View.VISIBLE);
            handStatusText.setText("0\u4eba\u7b49\u5f85\u53c2\u4e0e");

        } else if (pkStatus == 3 || pkStatus == 4 || pkStatus == 5) {

            // Statuses 3 to 5 show the join icon and hide the text.
            handIcon.setVisibility(View.VISIBLE);
            handStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the dating selection countdown from the server's remaining seconds. When time runs
     * out, an on-mic client asks the server for hand phase 3.
     */
    private void startHandCountdown(final ChatRoomInfoDomain chatRoomInfoDomain) {

        long handSecondTime = chatRoomInfoDomain.getHandSecondTime();

        // Only values from 1 to 300 seconds start a timer. For example, 90 runs for 90000 ms,
        // while 0, a negative value or 301 shows "00:00" and advances at once.
        if (300 >= handSecondTime && 0 < handSecondTime) {

            // Cancel the old timer first, otherwise two timers would write the same text and both
            // call setHandChatPhase when they finish.
            if (handTimer != null) {
                handTimer.cancel();
            }

            // The 200 ms tick keeps the displayed second close to the server value, since
            // CountDownTimer skips ticks that run late.
            handTimer = new CountDownTimer(handSecondTime * 1000, 200) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // formatSeconds receives whole seconds, so 89999 ms shows as 89 seconds.
                    handTimeText.setText(MyUtils.formatSeconds(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // when the countdown ends the host moves the hand status on
                    if (presenter.onMic) {
                        // Only a client whose presenter has onMic set sends the phase change. The
                        // result and errors are ignored, and the new phase arrives through room
                        // updates.
                        IChatRoomServiceImpl.getInstance().setHandChatPhase(roomId, 3, new ICommonListener<Long>() {
                            @Override
                            public void onSuccess(Long result) {
                                handleResult(result);
                            }


                            public void handleResult(Long result) {

                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                    }

                }
            };
            handTimer.start();


        } else {
            // An expired or out-of-range time means selection is already over, so an on-mic client
            // advances right away.
            handTimeText.setText("00:00");

            if (presenter.onMic) {
                IChatRoomServiceImpl.getInstance().setHandChatPhase(roomId, 3, new ICommonListener<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        handleResult(result);
                    }


                    public void handleResult(Long result) {

                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }
    }

    /**
     * Shows the PK countdown from the server's pkSecondTime. When it ends, an on-mic client moves
     * phase 2 to 3 or phase 3 back to 1.
     */
    private void startPkCountdown(final ChatRoomInfoDomain chatRoomInfoDomain) {

        long pkSecondTime = chatRoomInfoDomain.getPkSecondTime();
        final long pkPhase = chatRoomInfoDomain.getPkPhase();

        // A positive time starts a timer. Zero or less takes the immediate branch below.
        if (pkSecondTime > 0) {

            if (pkTimer != null) {
                pkTimer.cancel();
            }

            // The phase is captured when the timer starts, so onFinish advances from the phase
            // that was current then, even if the room changed since.
            pkTimer = new CountDownTimer(pkSecondTime * 1000, 200) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The last remaining time is recorded for the zero-time branch to check.
                    pkRemainingMillis = millisUntilFinished;
                    pkStatusText.setText(MyUtils.formatSeconds(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // when the countdown ends the host moves the PK phase on
                    if (presenter.onMic) {
                        // Phase 2 (PK) goes to 3 (punishment) and phase 3 goes back to 1
                        // (preparing). Other phases do nothing on finish.
                        if (pkPhase == 2) {
                            IChatRoomServiceImpl.getInstance().setPkPhase(roomId, 3, new ICommonListener<Long>() {
                                @Override
                                public void onSuccess(Long result) {
                                    handleResult(result);

                                }


                                public void handleResult(Long result) {
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                        } else if (pkPhase == 3) {
                            IChatRoomServiceImpl.getInstance().setPkPhase(roomId, 1, new ICommonListener<Long>() {
                                @Override
                                public void onSuccess(Long result) {
                                    handleResult(result);

                                }

                                public void handleResult(Long result) {
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });

                        }
                    }
                }
            };
            pkTimer.start();
        } else {
            // With no time left, the phase advances only if the previous timer had reached its
            // last second. For example, a last tick at 800 ms passes, one at 5000 ms does not, and
            // the initial value 0 passes.
            pkStatusText.setText("00:00");
            if (presenter.onMic) {
                if (pkPhase == 2 && pkRemainingMillis <= 1000) {
                    IChatRoomServiceImpl.getInstance().setPkPhase(roomId, 3, new ICommonListener<Long>() {
                        @Override
                        public void onSuccess(Long result) {
                            handleResult(result);
                        }


                        public void handleResult(Long result) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                } else if (pkPhase == 3 && pkRemainingMillis <= 1000) {
                    IChatRoomServiceImpl.getInstance().setPkPhase(roomId, 1, new ICommonListener<Long>() {
                        @Override
                        public void onSuccess(Long result) {
                            handleResult(result);

                        }

                        public void handleResult(Long result) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });

                }
            }
        }
    }

    /**
     * Starts the camera only when the device has one, writing the photo to
     * FinalConfing.roomCoverPath under request code 3004. The sheet is dismissed either way.
     */
    @SuppressLint("NewApi")
    public void takePhoto() {

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output file is given as a file URI, and onActivityResult crops that same path
            // for 3004.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(FinalConfing.roomCoverPath)));
            startActivityForResult(intent, 3004);
        }
        baseDialog.dismiss();
    }

    /**
     * Opens the gallery with ACTION_PICK under request code 3003. If no app handles the intent, it
     * falls back to ACTION_GET_CONTENT with the same code.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        PackageManager pManager = getPackageManager();
        // fall back to GET_CONTENT when no gallery handles ACTION_PICK
        if (intent.resolveActivity(pManager) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 3003);
        } else {
            startActivityForResult(intent, 3003);
        }
        // The photo sheet closes whether or not an app was found.
        baseDialog.dismiss();
    }

    /**
     * Does the same reset as the cut-song button, but only while accompanying is true, so calling
     * it when nothing is mixing changes no views.
     */
    public void stopAccompaniment() {
        if (accompanying) {
            controlBar.setVisibility(View.VISIBLE);
            rippleLayout.setVisibility(View.VISIBLE);
            if (controlNameView != null) {
                controlNameView.setVisibility(View.VISIBLE);
            }
            if (extraIcon != null) {
                extraIcon.setVisibility(View.VISIBLE);
            }
            if (bossRippleLayout != null) {
                bossRippleLayout.setVisibility(View.VISIBLE);
            }
            lyricLayout.setVisibility(View.GONE);
            lyricSwitchButton.setVisibility(View.GONE);
            pauseRendering();
            isLyricShown = false;
            audioPreProcessing.stopMusicmixing();
            accompanying = false;
            LyricControlView.getInstance().setDemandedSongDomain(null);
            LyricControlView.getInstance().setPlaying(false);

            updateEmulatorLayout();
        }
    }

    /**
     * The second value is in seconds. A new timer ticks every 1000 ms. An existing timer is
     * cancelled and replaced by one that runs for the new value.
     */
    public void startCallTimer(long second) {
        if (callTimer != null) {
            callTimer.cancel();
        }
        // For example, 45 seconds becomes a 45000 ms timer with one tick per second.
        callTimer = new TimeCount(second * 1000, 1000);
        callTimer.start();
    }

    /**
     * Restores the summon cooldown from the server's remaining seconds. Zero or a failed query
     * leaves the call button as it is.
     */
    public void refreshCallTimer() {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId,
                new ICommonListener<ChatRoomInfoDomain>() {
                    @Override
                    public void onSuccess(ChatRoomInfoDomain info) {
                        handleRoomInfo(info);
                    }


                    public void handleRoomInfo(ChatRoomInfoDomain info) {
                        if (info != null && info.getCallSurplusSecond() > 0) {
                            startCallTimer(info.getCallSurplusSecond());
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * Fetches room detail and hands it to startHandCountdown, which chooses between a timer and an
     * immediate phase change. Errors are ignored.
     */
    public void refreshHandTimer() {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId,
                new ICommonListener<ChatRoomInfoDomain>() {
                    @Override
                    public void onSuccess(ChatRoomInfoDomain info) {
                        handleRoomInfo(info);
                    }


                    public void handleRoomInfo(ChatRoomInfoDomain info) {
                        if (info != null) {
                            startHandCountdown(info);
                        }

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * Fetches room detail and hands it to startPkCountdown, so the PK timer follows the server's
     * remaining time.
     */
    public void refreshPkTimer() {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId,
                new ICommonListener<ChatRoomInfoDomain>() {
                    @Override
                    public void onSuccess(ChatRoomInfoDomain info) {
                        handleRoomInfo(info);
                    }


                    public void handleRoomInfo(ChatRoomInfoDomain info) {
                        if (info != null) {
                            startPkCountdown(info);
                        }

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }


    /**
     * Stores the flag and swaps the icon. It is called after server success, and presumably by the
     * presenter when room info loads.
     */
    public void setFavorite(boolean favorited) {
        this.favorited = favorited;
        if (favorited) {
            favoriteIcon.setImageResource(cn.welvonia.R.drawable.img_gkroom_favorite_selected);
        } else {
            favoriteIcon.setImageResource(cn.welvonia.R.drawable.img_gkroom_favorite_no);
        }
    }

    /**
     * A favorited room asks for confirmation before unfavoriting. An unfavorited room is favorited
     * without asking.
     */
    private void toggleFavorite() {
        if (favorited) {
            DialogUtils.showMsgDialog(this, "\u60a8\u786e\u5b9a\u8981\u53d6\u6d88\u6536\u85cf\u8be5\u623f\u95f4\uff1f",
                    new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            IChatRoomServiceImpl.getInstance().cancelFavoriteRoom(roomId, new ICommonListener<Long>() {
                                @Override
                                public void onSuccess(Long result) {
                                    handleResult(result);
                                }


                                public void handleResult(Long result) {
                                    if (result != null && result == 1) {
                                        showToast("\u53d6\u6d88\u6536\u85cf\u6210\u529f~");
                                        // Result 1 sets the cached collect state to 2 for not
                                        // favorited and updates the icon. Anything else shows a
                                        // failure toast.
                                        Sheng.getRoomTempCache().setCollectState(2L);
                                        setFavorite(false);
                                    } else {
                                        showToast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25~");
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    showToast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25~");
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            IChatRoomServiceImpl.getInstance().favoriteRoom(roomId, new ICommonListener<Long>() {
                @Override
                public void onSuccess(Long result) {
                    handleResult(result);
                }

                public void handleResult(Long result) {
                    if (result != null && result == 1) {
                        showToast("\u6536\u85cf\u6210\u529f~");
                        // Success sets the cached collect state to 1 for favorited.
                        Sheng.getRoomTempCache().setCollectState(1L);
                        setFavorite(true);
                    } else {
                        showToast("\u6536\u85cf\u5931\u8d25~");
                    }
                }

                @Override
                public void onError(Exception e) {
                    showToast("\u6536\u85cf\u5931\u8d25~");
                }
            });
        }
    }

    /**
     * @param content text of the summons
     */
    private void summonUsers(String content) {
        // Summoning does two things. Room cards go to the online users in the background, and the
        // call request goes to the server, whose reply starts the cooldown.
        sendRoomShareToUsers(content);
        // Both requests start right away. The card sending does not wait for the server call.
        IChatRoomServiceImpl.getInstance().callRoomUsers(roomId, content, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            public void handleResult(Long result) {
                // A result above 3 is used as the cooldown in seconds. For example, 60 shows a
                // success toast and starts a 60 second timer, while 3 or less does nothing.
                if (result != null && result > 3) {
                    showToast("\u53ec\u5524\u6210\u529f~");
                    startCallTimer(result);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Sends a room share card to up to 50 online users, starting at offset 0.
     */
    private void sendRoomShareToUsers(final String content) {
        IChatRoomServiceImpl.getInstance().getOnlineUsers(roomId, 0, 50, new ICommonListener<List<ChatRoomUserInfoDomain>>() {
            @Override
            public void onSuccess(List<ChatRoomUserInfoDomain> result) {
                handleList(result);
            }


            public void handleList(final List<ChatRoomUserInfoDomain> list) {
                if (list != null && list.size() > 0) {

                    // send a room card to each user, half a second apart
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The batch flag is set around the loop on the worker thread, so other
                            // code can see that a bulk send is running.
                            AppConfig.setBatchSending(true);
                            ChatRoomInfoDomain roomInfo = presenter.getRoomInfo();
                            // One card per user, sent as "ss" plus the ssId. The room info is read
                            // once before the loop.
                            for (ChatRoomUserInfoDomain user : list) {
                                sendRoomCard("ss" + user.getSsId(), content, roomInfo);
                                // A 500 ms pause between sends means 50 users take about 25
                                // seconds. Sleeping here is why the loop runs on its own thread,
                                // not the UI thread.
                                SystemClock.sleep(500);
                            }
                            AppConfig.setBatchSending(false);
                        }
                    }).start();

                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Builds a share-room attachment and sends it as a P2P custom message. roomId must be numeric,
     * because Long.parseLong is applied to it.
     */
    public void sendRoomCard(String account, String content, ChatRoomInfoDomain roomInfo) {
        long userId = Sheng.getInstance().getCurrentUser().getSsId();
        // A null room info falls back to show id 0, a plain room label and an empty image, so the
        // card can still be built.
        ShareRoomAttachment attachment = new ShareRoomAttachment(userId, Long.parseLong
                (roomId), roomInfo == null ? 0 : roomInfo.getShowId(), roomInfo == null ? "\u623f\u95f4" :
                roomInfo.getRoomTitle(), roomInfo == null ? "" :
                roomInfo.getRoomImage(), content, 2);
        IMMessage messageCustom = MessageBuilder.createCustomMessage(account, SessionTypeEnum
                .P2P, attachment);
        // Sent with resend false through sendPrivateMessage, which only logs the outcome.
        sendPrivateMessage(messageCustom, false);
    }

    /**
     * Builds the extension attached to every private message from this screen. Only nickname and
     * profile path come from the current user.
     */
    private Map<String, Object> buildRemoteExtension() {
        UserDomain currentUser = Sheng.getInstance().getCurrentUser();
        Map<String, Object> extension = new HashMap<>();
        extension.put("nickName", currentUser.getNickname());
        extension.put("userPrifileUrl", currentUser.getProfilePath());
        // VIP and family entries are fixed values (-1, empty and 0), not read from the user.
        extension.put("vip", -1);
        extension.put("vipIcoUrl", "");
        extension.put("vipIcoUrl2", "");
        extension.put("vip_valid", 0);
        extension.put("familyid", "-1");
        extension.put("familyname", "");
        return extension;
    }

    /**
     * Same send path as sendIMMessage but silent: success, failure and exceptions are only logged.
     * It is used for batch room cards.
     */
    public void sendPrivateMessage(final IMMessage message, boolean resend) {
        message.setRemoteExtension(buildRemoteExtension());

        NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.d("NIM", "\u79c1\u4fe1\u53d1\u9001\u6210\u529f");
            }

            @Override
            public void onFailed(int code) {
                Log.d("NIM", "\u79c1\u4fe1\u53d1\u9001\u5931\u8d25 code : " + code);
            }

            @Override
            public void onException(Throwable exception) {
                Log.d("NIM", "\u79c1\u4fe1\u53d1\u9001\u5f02\u5e38" + exception.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screenshot watching runs only while the screen is resumed. onPause stops it.
        FileObserverUtils.setSnapShotCallBack(new SnapShotTakeCallBack(this));
        FileObserverUtils.startWatching();

        // User info observation is switched on here and off in onDestroy.
        presenter.observeUserInfo(true);

        presenter.refreshMicList();

        presenter.loadOnlineUsers();
        presenter.refreshRoomInfo();
        presenter.loadContributionCount();

        // Without an intent mic list, the list is fetched from the server. The refresh calls above
        // run on every resume in any case.
        if (micPhoneList == null || (micPhoneList != null && micPhoneList.size() == 0)) {
            presenter.fetchMicList(true, null);
        }


    }

    /**
     * Creates a new streaming client over the push kits, hooks its music progress to the lyric UI,
     * and attaches it to the audio pre-processor with gain and effect reset and the saved volumes.
     */
    private void initStreamingClient() {

        // Each call replaces the previous client. The pre-processor is switched to the new one a
        // few lines below.
        streamingClient = new StubStreamingClient(pushStreamKits);

        // The listener runs off the UI thread, so all view changes happen in runOnUiThread.
        streamingClient.setMusicStateListener(new StubStreamingClient.MusicStateListener() {

            @Override
            public void onMusicStateChanged(long duration, long currentPostion, boolean isOver) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A finished track restores the control area and clears accompanying. It
                        // does not clear LyricControlView's song.
                        if (isOver) {
                            controlBar.setVisibility(View.VISIBLE);
                            rippleLayout.setVisibility(View.VISIBLE);
                            if (controlNameView != null) {
                                controlNameView.setVisibility(View.VISIBLE);
                            }
                            if (extraIcon != null) {
                                extraIcon.setVisibility(View.VISIBLE);
                            }
                            if (bossRippleLayout != null) {
                                bossRippleLayout.setVisibility(View.VISIBLE);
                            }
                            lyricLayout.setVisibility(View.GONE);
                            lyricSwitchButton.setVisibility(View.GONE);
                            pauseRendering();
                            isLyricShown = false;
                            accompanying = false;
                            updateEmulatorLayout();
                        } else {
                            // Every progress update sets accompanying true, which is how later mic
                            // moves and cut-song know mixing is active.
                            LyricControlView.getInstance().setProgress(currentPostion);
                            accompanying = true;
                            LyricControlView.getInstance().setPlaying(accompanying);
                        }
                    }
                });

            }

        });

        // The client must be set before registerPreProcessing, so processing runs through it.
        audioPreProcessing.setStreamingClient(streamingClient);
        audioPreProcessing.registerPreProcessing();
        // Mic gain and effect start at 0 on every join. Saved accompaniment and mic volumes are
        // applied from AppConfig.
        audioPreProcessing.enableMicGain(0);
        audioPreProcessing.setAudioEffect(0);

        // get the volume when audio pre process
        audioPreProcessing.setAccompyVolValue(AppConfig.getAccomyVolume());
        audioPreProcessing.setMicVolValue(AppConfig.getMicroVolume());
    }


    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    /**
     * When the audio channel is left outside push mode and the screen is not finishing, this
     * device falls back to playing the room's pull stream on the surface.
     */
    @Override
    public void onLeaveChannel() {
        if (!isFinishing()) {
            if (!isStreamPushUrlSet()) {
                String playUrlTemp = String.format("%s.live.example/live/sheng%s", "http://pullhdl", roomId);
                pullStreamService.play(playUrlTemp, playSurfaceView);
            }
        }
    }

    /**
     * Forwards speaker volumes to the presenter. When the alternating mic-list entry belongs to
     * this account, it also sends them as JSON through agoraMsgService first. An empty mic list
     * ignores the callback.
     */
    @Override
    public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        if (presenter.micPhoneList.size()>0) {
            // Toggles between the first and last index. With three entries the calls check 2, 0, 2
            // and so on, and with one entry they always check 0.
            speakerIndex = (this.speakerIndex == 0 ? presenter.micPhoneList.size() - 1 : 0);
            String accId=presenter.micPhoneList.get(this.speakerIndex).getAccId();
            // Only the client whose account sits at that index broadcasts the volumes.
            // chatRoomInfo must already have been set by showNimRoomInfo, since its room id is
            // read below without a check.
            if (AccountCache.getAccount().equals(accId)) {
                for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                    // uid 0 stands for the local speaker and is replaced by this account's user
                    // id, so the presenter can match it to a seat.
                    if (info.uid == 0) {
                        info.uid = AccountCache.getUserId();
                    }
                    String vmId = String.valueOf(info.uid);
                    // 不足位数的 uid 补齐前缀
                    if (useLongUid) {
                        // Short uids get a fixed prefix. With useLongUid false, uid 12345 has five
                        // digits and becomes 10012345. Values already at eight digits or more are
                        // left alone.
                        if (vmId.length() < 10) {
                            info.uid = 1000000000 + info.uid;
                        }
                    } else {
                        if (vmId.length() < 8) {
                            info.uid = 10000000 + info.uid;
                        }
                    }
                }
                // The same array, uids normalized, is wrapped and serialized as a JSON array under
                // "info" before sending.
                audioVolumeInfos = Arrays.asList(speakers);
                JSONObject jo_params = new JSONObject();
                jo_params.put("info", audioVolumeInfos.toArray());
                String params = jo_params.getJSONArray("info").toString();
                // Volume info goes out with the room id and this account.
                agoraMsgService.sendVolumeInfo(chatRoomInfo.getRoomId(), AccountCache.getAccount(), params);
                for (final IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Readings below 10 are ignored, so quiet noise does not light up the
                            // seats.
                            if (info.volume >= 10) {
                                presenter.onVolumeChanged(info.uid, info.volume);
                            }
                        }
                    });
                }
            }
            // Every client, broadcasting or not, normalizes and forwards each reading on the UI
            // thread. Entries already prefixed above keep their values, because their length now
            // meets the threshold.
            for (final IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info.uid == 0) {
                            info.uid = AccountCache.getUserId();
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

    @Override
    public void onExtraEvent(final int eventId, Object... data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (eventId == 9 || eventId == 20 || eventId == 21 || eventId != 22) {}
            }
        });
    }

    /**
     * The end of the mixing track is passed to the presenter, which decides what plays next.
     */
    @Override
    public void onAudioMixingFinished() {
        presenter.onBgmFinished();
    }

    /**
     * Writes the current channel name back into the room cache, for example after another room
     * overwrote it.
     */
    public void saveChannelName(){
        Sheng.getRoomTempCache().setChannelName(channelName);
    }

    /**
     * The room uses the push-URL path only when its info exists and streamPushUrl is exactly "1".
     * Null info or any other value means the join-and-mute path.
     */
    private boolean isStreamPushUrlSet() {
       return presenter.getRoomInfo() != null && presenter.getRoomInfo().getStreamPushUrl() != null && presenter.getRoomInfo().getStreamPushUrl().equals("1");
    }

	/**
	 * 重试进入房间
	 */
	public void retryEnterRoom() {
        // Tone quality comes from room info, or 0 when none is loaded.
        int roomQuality = 0;
        // The pull stream stops before joining, so the room audio is not played twice.
        pullStreamService.stop();
        roomQuality = presenter.getRoomInfo() == null ? 0 : presenter.getRoomInfo().getToneQuality();
        // Retrying configures audio with second argument 0, while setConnectionState uses 1.
        configureAudio(roomQuality, 0);
        initStreamingClient();
        // "sheng0" comes from a roomId of "0". The join is skipped and a toast asks the user to
        // leave and retry.
        if ("sheng0".equals(channelName)) {
            showToast("加入房间失败，退出重试~");
        } else {
            joinChannel(channelName, getCurrentUserId());
        }
    }

    @Override
    public void setConnectionState(int index) {
        // In push mode only the client role and push mode change: index 0 takes role 1 and push
        // mode 1, and any other index takes 0 and 0. Both paths stop the pull stream and store the
        // index first.
        if (isStreamPushUrlSet()) {
            pullStreamService.stop();
            this.micIndex = index;
            if (index==0) {
                setClientRole(1);
                audioPreProcessing.pushRecordMusic(1);
            } else {
                setClientRole(0);
                audioPreProcessing.pushRecordMusic(0);
            }
        }else {
            // Without a push URL, audio is configured, a new streaming client is built and the
            // channel joined, unless the channel name is the invalid "sheng0".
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
        // A seat other than 0 always starts muted. In push mode the UI is set at once; otherwise
        // it waits for the muteLocalVoice result.
        if (index!=0){
            if (isStreamPushUrlSet()){
                micBtn.setBackgroundResource(R.drawable.groom_closemic);
                Sheng.getRoomTempCache().setMicClosed(true);
                isMicOn=true;
                // For example, index 3 marks micLayouts[2] as muted, while index 9 or a negative
                // index marks the boss seat.
                if (micIndex > 0 && micIndex <= 8) {
                    micLayouts[micIndex - 1].setMicMuit(true);
                } else {
                    bossRippleLayout.setMicMuit(true);
                }
                return;
            }
            // The UI updates whatever error code comes back, so a failed mute still shows the mic
            // as closed.
            muteLocalVoice(true, new WorkerThread.MuteLocalVoiceListener() {
                @Override
                public void onMuteResult(int err) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            micBtn.setBackgroundResource(R.drawable.groom_closemic);
                            Sheng.getRoomTempCache().setMicClosed(true);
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

    /**
     * Type 0 unlocks the mic and sends command "1". Type 1 locks it and sends "0". Other types are
     * ignored.
     */
    @Override
    public void onChatRoomError(final int result, int type, String error) {
        if (type == 0) {
            enableMicAndSend(result, error);
        } else if (type == 1) {
            disableMicAndSend(result, error);
        }
    }

    private void enableMicAndSend(final int result, final String error) {
        if (isStreamPushUrlSet()) {
            // isMicOn true means the mic is already closed, so only the lock is cleared and the
            // command sent. An open mic also gets its role, push mode and icon restored.
            if (isMicOn) {
                isMicLocked=false;
                Sheng.getRoomTempCache().setMicLocked(false);
                presenter.sendRoomCommand("1", result, error);
            } else {
                isMicLocked=false;
                Sheng.getRoomTempCache().setMicLocked(false);//解除麦序锁定状态
                micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                setClientRole(1);
                audioPreProcessing.pushRecordMusic(1);
                presenter.sendRoomCommand("1", result, error);
            }
            return;
        }

        // On the join path, a closed mic just unlocks. An open mic is unmuted through the engine
        // first.
        if (isMicOn){
            isMicLocked=false;
            Sheng.getRoomTempCache().setMicLocked(false);
            presenter.sendRoomCommand("1", result, error);
        }else{
            isMicLocked=false;
            Sheng.getRoomTempCache().setMicLocked(false);//解除麦序锁定状态
            muteLocalVoice(false, new WorkerThread.MuteLocalVoiceListener() {
                @Override
                public void onMuteResult(int err) {
                    if (err == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                            }
                        });
                    }
                    // The command is sent whether or not the unmute succeeded. Only the icon
                    // depends on err being 0.
                    presenter.sendRoomCommand("1", result, error);
                }
            });
        }
    }

    /**
     * Locks the mic and sends command "0". A mic that is still open (isMicOn false) is closed
     * first, with role 0 and push mode 0 in push mode.
     */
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
                setClientRole(0);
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
            // On the join path, an open mic is muted through the engine, and the lock is set
            // inside the callback.
            muteLocalVoice(true, new WorkerThread.MuteLocalVoiceListener() {
                @Override
                public void onMuteResult(int err) {
                    // The lock is set for any error code, but the icon and the command wait for
                    // err 0.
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
     * Opens the local mic for any seat id of 0 or more: 1 to 8 are numbered seats, 9 the boss
     * seat, 0 the control seat. A negative id, meaning no seat, does nothing.
     */
    private void unmuteMic() {
        if (isStreamPushUrlSet()) {
            // In push mode the role, push mode, flags and seat icon change at once. isMicOn
            // becomes false because the mic is now open.
            if (presenter.getSelfMicrophoneId()>= 0) {
                if (streamingClient != null) {
                    streamingClient.setMute(false);
                }
                setClientRole(1);
                audioPreProcessing.pushRecordMusic(1);
                isMicOn=false;
                Sheng.getRoomTempCache().setMicClosed(false);
                micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                // The numbered seat uses micLayouts[id - 1], the boss seat its own view, and the
                // control seat state 3.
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

        // On the join path the streaming client is unmuted first, and the engine result then
        // decides whether the flags and icons change.
        if (presenter.getSelfMicrophoneId()>= 0) {
            if (streamingClient != null) {
                streamingClient.setMute(false);
            }
            // Flags are set inside the callback, before runOnUiThread, so they change on the
            // callback's thread.
            muteLocalVoice(false, new WorkerThread.MuteLocalVoiceListener() {
                @Override
                public void onMuteResult(int err) {
                    if (err == 0) {
                        isMicOn=false;
                        Sheng.getRoomTempCache().setMicClosed(false);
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
                        // A failed unmute leaves every flag as it was and shows the error code.
                        showToast("解除禁音失败" + err);
                    }
                }
            });
        }
    }

    /**
     * Closes the local mic, the mirror of unmuteMic: role 0, push mode 0, a closed icon, and
     * control-seat state 2 for id 0.
     */
    private void muteMic() {
        if (isStreamPushUrlSet()) {
            if (presenter.getSelfMicrophoneId()>= 0) {
                if (streamingClient != null) {
                    streamingClient.setMute(true);
                }
                setClientRole(0);
                audioPreProcessing.pushRecordMusic(0);
                micBtn.setBackgroundResource(R.drawable.groom_closemic);
                Sheng.getRoomTempCache().setMicClosed(true);
                if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                    micLayouts[presenter.getSelfMicrophoneId()-1].setMicMuit(true);// 麦控静音状态
                } else if (presenter.getSelfMicrophoneId() == 9) {
                    bossRippleLayout.setMicMuit(true);
                } else if (presenter.getSelfMicrophoneId() == 0) {
                    rippleLayout.setMicMuit(2);
                }
                // In push mode isMicOn turns true after the seat icon is updated.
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
                public void onMuteResult(int err) {
                    if (err == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                micBtn.setBackgroundResource(R.drawable.groom_closemic);
                                Sheng.getRoomTempCache().setMicClosed(true);
                                if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                                    micLayouts[presenter.getSelfMicrophoneId()-1].setMicMuit(true);
                                } else if (presenter.getSelfMicrophoneId() == 9) {
                                    bossRippleLayout.setMicMuit(true);
                                } else if (presenter.getSelfMicrophoneId() == 0) {
                                    rippleLayout.setMicMuit(2);
                                }
                            }
                        });
                        // On the join path isMicOn turns true only when err is 0, and it is set on
                        // the callback thread.
                        isMicOn=true;
                    } else {
                        showToast("禁音失败" + err);
                    }
                }
            });
        }
    }

    /**
     * Keeps the chat room info and rebuilds the "other" dialog with its creator and name, then
     * loads family status. A null info only clears the field.
     */
    @Override
    public void showNimRoomInfo(ChatRoomInfo info) {
        this.chatRoomInfo = info;
        if (chatRoomInfo!=null){
            // A new dialog is made each time info arrives, so it always carries the current
            // creator and name.
            otherDialog = new YYSKRoomOtherDialog(this, roomId, info.getCreator(), info.getName());
            otherDialog.setKRoomPresenter(presenter);
            otherDialog.loadFamilyStatus();
        }
    }

    @Override
    public void showBgmInfo(String songId, int type, String songName) {
        updateRoomFromMessage(songId, type, songName);
    }

    /**
     * Loads lyrics for a song and switches the room into song view. An empty lyric string shows
     * the control seat instead of the panel. musicId 1 picks the LRC view and any other value the
     * MRC view.
     */
    @Override
    public void updateRoomFromMessage(final String musicLrc, final int musicId, final String musicLinks) {
        // The presenter gets the lyric, id and links first. The view switching below does not wait
        // for the lyrics to load.
        presenter.loadLyric(musicLrc, musicId, musicLinks);
        // The control bar is hidden and the toggle shown in both branches, so even a song without
        // lyrics hides the topic bar.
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
        lyricSwitchButton.setVisibility(View.VISIBLE);
        // musicId 1 starts the LRC view and stops showing the MRC view; otherwise the reverse.
        // Only the visible view is started.
        if (musicId == (long) 1) {
            lyricsView.setVisibility(View.GONE);
            lrcView.setVisibility(View.VISIBLE);
            lrcView.startRefresh();
        } else {
            lrcView.setVisibility(View.GONE);
            lyricsView.setVisibility(View.VISIBLE);
            lyricsView.start();
        }
    }

    /**
     * Stops both lyric views. It is safe to call when only one of them was running.
     */
    public void pauseRendering() {
        lyricsView.stop();
        lrcView.stopRefresh();
    }

    /**
     * 判断歌词是否可见
     */
    public boolean isRoomViewVisible() {
        // Reports whether the lyric layout is currently VISIBLE. INVISIBLE and GONE both count as
        // hidden.
        return (lyricLayout.getVisibility() == View.VISIBLE) ? true : false;
    }

    /**
     * Any current mix is stopped first. Mixing then starts only if the file exists at the given
     * path, otherwise a toast says it is missing.
     */
    @Override
    public void playBgmFile(String musicUrl) {
        audioPreProcessing.stopMusicmixing();
        boolean result = IFSServiceImpl.fileExists(musicUrl);
        if (result) {
            audioPreProcessing.startMusicmixing(musicUrl);
        } else {
            showToast("歌曲文件不存在~");
        }
    }

    /**
     * Each filter choice is applied to the pre-processor at once and saved to AppConfig, so
     * initStreamingClient can restore the volumes on the next join.
     */
    private void initAudioFilterWindow() {
        audioFilterWindow = new AudioFilterWindow(this, new AudioFilterWindow.OnSelectedAudioTypeListener() {
            @Override
            public void onSelectedAudioType(int audioFilterType) {
                audioPreProcessing.setAudioEffect(audioFilterType);
                // Filter type and voice type are both saved through setEffectVolume, so the later
                // choice replaces the earlier one in that setting.
                AppConfig.setEffectVolume(audioFilterType);
            }
            @Override
            public void onSelectedVoiceType(int type) {
                audioPreProcessing.setEffect(type);
                AppConfig.setEffectVolume(type);
            }
            @Override
            public void onSoundVolumeChanged(float value) {
                audioPreProcessing.setAccompyVolValue(value);
                AppConfig.setAccomyVolume(value);
            }
            @Override
            public void onMicroVolumeChanged(float value) {
                audioPreProcessing.setMicVolValue(value);
                AppConfig.setMicroVolume(value);
            }
        });
    }

    /**
     * Handles the local user leaving a mic seat: it records the index, stops any accompaniment and
     * restores the control area, broadcasts event 9005, and clears the cached lock and closed
     * flags before resetting audio.
     */
    @Override
    public void onMemberStateChanged(int state, boolean fromServer) {
        micIndex=state;
        // While accompanying, mixing stops and the control area returns. The accompanying flag
        // itself is not cleared here.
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
            lyricSwitchButton.setVisibility(View.GONE);
            controlBar.setVisibility(View.VISIBLE);
        }
        // Event 9005 with -1 tells subscribers that the seat state changed.
        MessageEvent event=new MessageEvent(9005);
        event.setEventInt(-1);//麦位状态设置
        EventBus.getDefault().post(event);
        // Leaving a seat clears the lock and closed flags in the cache, so the next seat starts
        // open.
        Sheng.getRoomTempCache().setMicLocked(false);
        Sheng.getRoomTempCache().setMicClosed(false);
        // A push-mode change made locally only drops the client role. Server-side changes, or the
        // join path, go through resetRoomState.
        if (isStreamPushUrlSet() && !fromServer){
            setClientRole(0);
        } else {
            resetRoomState();
        }
    }

    /**
     * The seat and chat room are left first, then a toast is shown and the screen closes.
     */
    @Override
    public void onKicked(final int state) {
        exitRoomForIndex(state);
        showToast("你已被房主请出房间！");
        finish();
    }

    /**
     * Returns the second frame on the main page, where the presenter can place extra content.
     */
    @Override
    public View getSecondView() {
        return secondFrame;
    }

    // 设置话题栏的显示相关内容
    @Override
    public void showRoomInfo(ChatRoomInfoDomain roomDomain) {
        // Admin roles 1 to 4 see the edit icon and an editable topic; a topic shows as is, or as a
        // prompt if empty. Others see the topic followed by " >", or nothing if it is empty.
        final int adminType=roomDomain.getAdminType();
        final String topic = roomDomain.getRoomAfficheTitle();
        if (adminType == 1 || adminType == 2 || adminType == 3 || adminType == 4) {
            editTopicIcon.setVisibility(View.VISIBLE);
            // The summon button shows only for roles 1 and 2 in room types 1 or 2 that are not
            // child rooms. Showing it also cancels any restricted-entry countdown task.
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
                topicTextView.setText(topic+"  >");
            }
        }
        // By Java precedence this reads as (type neither 1 nor 2) or child room, and either hides
        // the list tabs.
        if (roomDomain.getType()!=1 && roomDomain.getType()!= 2 || roomDomain.getChildChatRoom()==1) {
            listRadioGroup.setVisibility(View.GONE);
        } else {
            listRadioGroup.setVisibility(View.VISIBLE);
        }
        // Child rooms hide the favorite icon.
        if (roomDomain.getChildChatRoom()!=1) {
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }
        // All three mode layouts are refreshed. Each returns early unless the room's show type
        // matches.
        setDatingChangeLayout(roomDomain);
        setPKChangeLayout(roomDomain);
        setGoodVoiceChangeLayout(roomDomain);
        // The pia record button shows only for an on-mic user in a pia room.
        if (presenter.onMic && "pia_pattern".equals(roomDomain.getShowType())) {
            piaRecordFrame.setVisibility(View.VISIBLE);
        } else {
            piaRecordFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void setInputEnabled(boolean inputEnabled) {
        // Disabling input closes the more-dialog if it is open. Enabling changes nothing.
        if (!inputEnabled && moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    /**
     * A positive index leaves a numbered seat through leaveMicSeat, 0 leaves through leaveHostSeat, and
     * a negative index is a listener. Local state is reset before the server call, and the empty
     * callbacks mean its result is not awaited.
     */
    public void exitRoomForIndex(int index) {
        //每次退房维护麦序
        presenter.micPhoneList.clear();
        // The mic list is cleared and both queues left before any seat request, so the UI stops
        // showing the user on a mic.
        presenter.quitMicAndOrderQueues();
        // A positive index leaves a numbered or boss seat, and 0 leaves the control seat. In both
        // cases local state is reset with fromServer true, so resetRoomState runs.
        if (index > 0) {
            onMemberStateChanged(index, true); //客户端
            presenter.leaveMicSeat(index, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                @Override
                public void onComplete() {

                }
            }); //服务器
        } else if (index == 0) {
            onMemberStateChanged(index, true); //客户端
            presenter.leaveHostSeat(Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {

                @Override
                public void onComplete() {

                }
            }); //服务器
        } else {
            // A listener in push mode resets audio. Every listener then stops the pull stream and
            // drops the surface reference.
            if (isStreamPushUrlSet()) {
                resetRoomState();
            }
            pullStreamService.stop();// 停止拉流
            playSurfaceView = null;
        }
        // The chat room is left only if its info arrived. After that the room cache is cleared and
        // the app no longer counts as in a room.
        if (chatRoomInfo != null) {
            NIMClient.getService(ChatRoomService.class).exitChatRoom(chatRoomInfo.getRoomId());
        }
        Sheng.getRoomTempCache().clear();//退房即重置 房间缓存
        Sheng.getInstance().mIsInRoom = false;
    }

    /**
     * Plays the room's pull stream on a fresh entry, outside push mode. A re-entry keeps whatever
     * is already playing.
     */
    @Override
    public void showLoading() {
        if (isReloadData && !isStreamPushUrlSet()) {
            String url = String.format("%s.live-stream.example/live/sheng%s", "http://pullhdl", roomId);
            pullStreamService.play(url, playSurfaceView);
        }
    }

    /**
     * Starts the same pull stream outside push mode, whether or not the entry was fresh.
     */
    @Override
    public void hideLoading() {
        if (!isStreamPushUrlSet()) {
            String url = String.format("%s.live-stream.example/live/sheng%s", "http://pullhdl", roomId);
            pullStreamService.play(url, playSurfaceView);
        }
    }

    @Override
    protected void onStop() {
       super.onStop();
    }

    /**
     * Stops screenshot watching, caches the room cover (or an empty string when it is null), and
     * posts event 9007 with the mic list size before the base pause.
     */
    @Override
    protected void onPause() {
        FileObserverUtils.stopWatching();
        // The cover is cached so views shown after leaving, such as the floating window, can show
        // it.
        if (presenter.getRoomInfo()!= null) {
            final String image =presenter.getRoomInfo().getRoomImage() == null ? "" : presenter.getRoomInfo().getRoomImage();
            Sheng.getRoomTempCache().setRoomImage(image);//对房间封面进行缓存
        }

        // Event 9007 carries the current mic count, or 0 if there is no presenter.
        MessageEvent event=new MessageEvent(9007);
        event.setEventInt(presenter!=null?presenter.micPhoneList.size():0);
        EventBus.getDefault().post(event);
        super.onPause();
    }


    /**
     * Handles EventBus states: 2002 sends a preset gift, 1009 retries the audio join for the
     * control-mic holder, 2008 silences the room and the local mic, and 2009 restores room sound.
     */
    @Override
    public void handleMessageEvent(MessageEvent event) {
        // For 2002 the event's int is the gift id.
        if (event.getState() == 2002) {
            /*************赠送礼物************/
            int giftId = event.getEventInt();
            presenter.sendPresetGift(giftId);
        } else if (event.getState() == 1009){
            // A retry happens only while the presenter reports a control-mic holder.
            if(presenter.hasHostMic()){
                retryEnterRoom();
            }
        } else if (event.getState() == 2008) {
            // 关闭声音
            if(isStreamPushUrlSet()){
                // 2008 mutes only if the sound is currently on, in either mode. An open, unlocked
                // mic is then muted too.
                if(audioPreProcessing.micState()!=0){
                    muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
                    audioPreProcessing.closeMic(0);
                }
            }else{
                int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(vol!=0){
                    Sheng.getInstance().setIsSetRoomMute(true);
                    AppConfig.setChatRoomVol(vol);
                    audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,0,android.media.AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
                }
            }
            // A locked mic is left alone. An open one (isMicOn false) is closed with muteMic.
            if(!isMicLocked){
                if(!isMicOn){
                    muteMic();
                }
            }
        } else if (event.getState() == 2009) {
            // 恢复声音
            if(isStreamPushUrlSet()){
                // 2009 restores sound only if it is currently off. The volume comes back as the
                // stored value if positive, otherwise a third of the maximum; for example, 15 max
                // with none stored gives 5.
                if(audioPreProcessing.micState()==0){
                    muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
                    audioPreProcessing.closeMic(1);
                }
            }else{
                int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(vol==0){
                    int defaultVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/3;
                    if(Sheng.getInstance().isSetRoomMute()){
                        int recordVol = AppConfig.getChatRoomVol();
                        if(recordVol>0){
                            defaultVol = recordVol;
                        }
                    }
                    Sheng.getInstance().setIsSetRoomMute(false);
                    audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,defaultVol,android.media.AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
                }
            }
        }
    }



    /**
     * Leaves the user's current seat if there is one, otherwise leaves as a listener (-1). It then
     * reports leaving with "0" and closes the screen.
     */
    public void exitRoom() {
        if(presenter.hasSelfOnMic()){
            exitRoomForIndex(presenter.getSelfMicrophoneId());
        }else{
            exitRoomForIndex(-1);
        }
        presenter.reportEnterOrLeave("0");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen and shows the floating window only when the overlay permission
        // check passes. Without it, the press is consumed and nothing happens.
        if (PermissionUtils.checkOverlayPermission(this)) {
            FlowWindowUtil.requestShowFlowWindow();
            super.onBackPressed();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the avatar-box overlay is open, back only closes the overlay.
            if(blurContainer.getVisibility()==View.VISIBLE){
                blurContainer.setVisibility(View.GONE);
                return  true;
            }
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, observation stops, the mic list is cleared and every timer this
        // screen owns is cancelled, so none fires on dead views.
        super.onDestroy();
        presenter.observeUserInfo(false);
        presenter.micPhoneList.clear();
        if (pkTimer != null) {
            pkTimer.cancel();
        }
        if (handTimer != null) {
            handTimer.cancel();
        }
        if (callTimer != null) {
            callTimer.cancel();
        }
        cancelCountdown();
        if(shareSongDialog!=null){
            shareSongDialog.releaseAddDialog();
        }
        // Removing the handler registered in initRoomData stops engine callbacks reaching this
        // finished screen.
        getEngineEventHandler().removeEventHandler(this);
        MountsShowUtil.release();

    }

    /**
     * Treats the status as the seat being left and resets it with fromServer false, so push mode
     * only drops the client role.
     */
    @Override
    public void setMicrophoneState(int status) {
        // 被踢下麦: 按麦位复位本地麦状态
        onMemberStateChanged(status, false);
    }

    /**
     * Restarts stream pushing through the base class.
     */
    public void startStreamPush() {
        initPushStream();
    }

    /**
     * Resets local state as if the control seat (0) were left, with fromServer false.
     */
    @Override
    public void clearMessages() {
        onMemberStateChanged(0, false);
    }


    /**
     * Takes the control mic: it marks the mic open, requests the seat, and once granted either
     * switches to broadcaster role in push mode or starts the RTMP push and unmutes through the
     * engine.
     */
    private void startRoomSession() {
        isMicOn = false;
        Sheng.getRoomTempCache().setMicClosed(false);
        // Everything below waits until the presenter's mic request completes.
        presenter.requestMic(new IComListener() {
            @Override
            public void onComplete() {

                // Outside push mode, pushing starts before the unmute, under this room's push
                // address.
                if(!isStreamPushUrlSet()){
                    audioPreProcessing.startPushStream(String.format("%s.stream.example/live/sheng%s","rtmp://push",roomId));
                }
                // In push mode the seat icon is unmuted at once and role 1 is taken. The control
                // seat (0) has no seat icon to update here.
                if(isStreamPushUrlSet()){
                    if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                        micLayouts[presenter.getSelfMicrophoneId()-1].setMicMuit(false);
                    }else if(presenter.getSelfMicrophoneId() == 9){
                        bossRippleLayout.setMicMuit(false);
                    }
                    isMicOn = false;
                    setClientRole(1);
                }else{
                    // On the join path, the icon and isMicOn wait for a successful unmute.
                    muteLocalVoice(false, new WorkerThread.MuteLocalVoiceListener() {
                        @Override
                        public void onMuteResult(int err) {
                            if(err==0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                                        if (presenter.getSelfMicrophoneId() > 0 && presenter.getSelfMicrophoneId() <= 8) {
                                            micLayouts[presenter.getSelfMicrophoneId() - 1].setMicMuit(false);
                                        }else if(presenter.getSelfMicrophoneId() == 9){
                                            bossRippleLayout.setMicMuit(false);
                                        }
                                        isMicOn = false;
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

    }


    /**
     * Exposes the gift button so other room code can use it, for example to anchor a view.
     */
    public ImageButton getGiftIbt() {
        return giftButton;
    }

    /**
     * Only RESULT_OK results are dispatched, except that a failed crop is still reported. The base
     * call runs in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 3001 and 3003 are gallery picks, whose URI is in the result data.
                case 3001://相册 裁剪
                case 3003://相册 裁剪
                    cropImage(data.getData());
                    break;
                // 3002 and 3004 are camera shots written to roomCoverPath, so the crop reads that
                // file.
                case 3002://相机 裁剪
                case 3004://相机 裁剪
                    cropImage(Uri.fromFile(new File(FinalConfing.roomCoverPath)));
                    break;
                // A finished crop goes on to upload.
                case UCrop.REQUEST_CROP://裁剪完成
                    handleCropResult(data);
                    break;
                case 96://裁剪错误
                    handleCropError(data);
                    break;
                default:
                    break;
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            // A crop that ended with UCrop.RESULT_ERROR still shows its error.
            handleCropError(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops to a square (1:1) into cropped.png in the cache directory, using this app's crop
     * activity. Each crop overwrites the previous file.
     */
    private void cropImage(Uri sourceUri) {
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "cropped.png"));
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1.0F, 1.0F)// 设置裁剪比例
                .withActivityClass(YYSCropActivity.class).start(this);
    }

    /**
     * Turns the crop output URI into a file path and uploads it. A null output shows a toast
     * instead.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            String imageRealPath = MyUtils.getFilePathFromUri(this.hostActivity, resultUri);
            uploadImage(imageRealPath);
        } else {
            Toast.makeText(this.hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the crop library's error message if there is one, otherwise a generic toast.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this.hostActivity, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the image under a progress dialog. Each of the three outcomes dismisses it; progress
     * callbacks are ignored.
     */
    private void uploadImage(String filePath) {
        DialogUtils.showProgress(this.hostActivity, "上传中...");
        YYSCOSClient.getInstance().uploadImage(filePath, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long l, long l1) {

            }
            @Override
            public void fileCannotRead() {
                showToast("文件不可用");
                DialogUtils.dismissProgress();
            }
            @Override
            public void upLoadSuccess(String name) {
                // An empty name counts as failure. Otherwise both URL fields are set before the
                // UI-thread update reads them.
                if (!TextUtils.isEmpty(name)) {
                    pendingImageUrl = name;
                    uploadedImageUrl = pendingImageUrl;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 更新封面预览
                            if (editRoomDialog != null && editRoomDialog.isShowing()) {
                                // The edit-room dialog takes priority. The pia release dialog gets
                                // the cover only when the edit dialog is not showing.
                                editRoomDialog.updateRoomCover(pendingImageUrl);
                            } else if (YYSGroupKRoomActivity.this.piaRecordReleaseDialog != null && YYSGroupKRoomActivity.this.piaRecordReleaseDialog.isShowing()) {
                                YYSGroupKRoomActivity.this.piaRecordReleaseDialog.setCoverUrl(YYSGroupKRoomActivity.this.uploadedImageUrl);
                            }

                        }
                    });
                } else {
                    showToast("上传图片失败");
                }
                // Dismissal runs after the runnable is posted, not after it runs.
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadFailed(String msg) {
                showToast("上传图片失败" + msg);
                DialogUtils.dismissProgress();
            }
        });
    }


    /**
     * Registers the open edit-room dialog, so uploads can update its cover preview.
     */
    public void setEditRoomDialog(YYSEditRoomDialog editRoomDialog) {
        this.editRoomDialog = editRoomDialog;
    }

    /**
     * Sends a user who is not logged in to login. Otherwise it decides between reusing the joined
     * room and a fresh entry.
     */
    public void enterRoom(Long chatRoomId){
        if(!Sheng.getInstance().isLogin()||!AccountCache.isLogined()){
            startActivity(new Intent(hostActivity, YYSLoginActivity.class));
        }else{
            Intent intent = new Intent();
            String id = chatRoomId+"";
            String currentChannelName = Sheng.getRoomTempCache().getChannelName();
            String currentRoomId = Sheng.getRoomTempCache().getRoomId();
            // Re-entering the room already cached, on a channel whose name lacks "onesheng",
            // reopens it without reload. Any other room, or an empty cache, goes through
            // enterChatRoom with reload.
            if (StringUtils.isNotEmpty(currentRoomId)) {
                if(!currentChannelName.contains("onesheng")&&id.equals(currentRoomId)){
                    isReloadData = false;
                    openChatRoom(id);
                }else{
                    isReloadData = true;
                    enterChatRoom(id);
                }
            }else{
                isReloadData= true;
                enterChatRoom(id);
            }

        }
    }



    /**
     * Same login check as enterRoom, but it always enters fresh through the string overload.
     */
    public void enterRoomById(long chatRoomId){
        if(!Sheng.getInstance().isLogin()||!AccountCache.isLogined()){
            startActivity(new Intent(hostActivity, YYSLoginActivity.class));
        }else{
            Intent intent = new Intent();
            String id = chatRoomId+"";
            String currentChannelName = Sheng.getRoomTempCache().getChannelName();
            String currentRoomId = Sheng.getRoomTempCache().getRoomId();
            isReloadData = true;
            enterRoomById(id);
        }
    }

    /**
     * Queries room detail to choose the target screen, loads the mic list, and launches it with
     * the list and the current isReloadData.
     */
    @Override
    public void openChatRoom(final String chatRoomId) {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(chatRoomId, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain domain) {
                // 先查询房间基本信息，判断房间类型
                final boolean isRadio = domain != null && "radio_station".equals(domain.getShowType());
                // assign_order rooms load mic list category 2, and all others category 1.
                int category = (domain != null && "assign_order".equals(domain.getShowType())) ? 2 : 1;
                IChatRoomServiceImpl.getInstance().queryMicList(chatRoomId, category, new ICommonListener<List<ChatRoomMicPhoneDomain>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMicPhoneDomain> list) {

                        // A progress dialog is open only on a fresh entry, so it is dismissed only
                        // then.
                        if(isReloadData){
                            DialogUtils.dismissProgress();
                        }
                        // Radio-station rooms open the radio screen, and all others this screen,
                        // with the same extras.
                        if (isRadio) {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", isReloadData);
                            intent.putExtra("chatroomid", chatRoomId);
                            intent.putExtra("onmicdata_list", (java.io.Serializable) list);
                            intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", isReloadData);
                            intent.putExtra("chatroomid", chatRoomId);
                            intent.putExtra("onmicdata_list", (java.io.Serializable) list);
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        // If the mic list fails, this screen opens anyway with reload false and no
                        // list, and onResume then fetches one.
                        if(isReloadData){
                            DialogUtils.dismissProgress();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", false);
                        intent.putExtra("chatroomid", chatRoomId);
                        intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                if(isReloadData){
                    DialogUtils.dismissProgress();
                }
                Intent intent = new Intent();
                intent.putExtra("is_reload_data", false);
                intent.putExtra("chatroomid", chatRoomId);
                intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Checks a room before joining: closed rooms, full personal rooms, private rooms and
     * restricted users each stop or divert entry. A passing room is cached, and the chat room is
     * joined 100 ms after event 9006.
     */
    private void enterChatRoom(final String chatRoomId) {
        DialogUtils.showProgress(this.hostActivity, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(chatRoomId, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain roomInfo) {

                if (roomInfo != null) {
                    // A room whose state is not 1 is closed, except to its owner. The toast names
                    // the room when it has a title.
                    if (roomInfo.getState() != 1 && roomInfo.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
                        DialogUtils.dismissProgress();
                        if (TextUtils.isEmpty(roomInfo.getRoomTitle())) {
                            showToast("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            showToast("房间" + roomInfo.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                        return;
                    }
                    // A special ssid skips the full, private and restriction checks and joins
                    // directly.
                    if (StringUtils.isSpecialSsid(AppConfig.getLoginUserSsid())) {
                        enterYunxinRoom(roomInfo.getCrId() + "", roomInfo.getNeteaseChatId() + "", isReloadData,roomInfo);
                    } else {
                        // A personal room (type 0) at or over its limit turns away users with
                        // admin type 0.
                        if(roomInfo.getType() == 0 && roomInfo.getOnlineNum() >= roomInfo.getPersonalRoomMaxNum()&&roomInfo.getAdminType()==0) {
                            DialogUtils.dismissProgress();
                            ToastWiget.show("该房间已满员，请稍后再试");
                        } else if (roomInfo != null && roomInfo.getIsKickUser() <= 0) {
                            // A private room asks for a password only on fresh entry, and never
                            // asks its owner.
                            if (roomInfo.getIsPrivateRoom() == 1&&isReloadData&&AccountCache.getUserId()!=roomInfo.getSsId()) {
                                DialogUtils.dismissProgress();
                                passwordDialog = DialogUtils.showPasswordDialog(getContext(), "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(String str) {
                                        // The input is hashed with md5Sixteen and compared with
                                        // the stored room password. A mismatch keeps the dialog
                                        // open with an error toast.
                                        if (roomInfo.getRoomPwd().equals(MD5Utils.md5Sixteen(str))) {
                                            passwordDialog.dismiss();
                                            // Event 9006 is posted first. The join then runs 100
                                            // ms later on the main thread, posted through
                                            // backView.
                                            MessageEvent event = new MessageEvent(9006);
                                            EventBus.getDefault().post(event);
                                            backView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    roomInfo.setSingChatRoom(false);
                                                    Sheng.getRoomTempCache().setChatRoomInfoDomain(roomInfo);
                                                    Sheng.getRoomTempCache().setYunxinId(roomInfo.getNeteaseChatId() + "");
                                                    enterYunxinRoom(roomInfo.getCrId() + "", roomInfo.getNeteaseChatId() + "", isReloadData,roomInfo);
                                                }
                                            }, 100L);

                                        } else {
                                            showToast("密码错误~");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        passwordDialog.dismiss();
                                    }
                                });
                            } else {
                                // Rooms that need no password take the same 9006-then-delay path.
                                MessageEvent event = new MessageEvent(9006);
                                EventBus.getDefault().post(event);
                                backView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        roomInfo.setSingChatRoom(false);
                                        Sheng.getRoomTempCache().setChatRoomInfoDomain(roomInfo);
                                        Sheng.getRoomTempCache().setYunxinId(roomInfo.getNeteaseChatId() + "");
                                        enterYunxinRoom(roomInfo.getCrId() + "", roomInfo.getNeteaseChatId() + "", isReloadData,roomInfo);
                                    }
                                }, 100L);


                            }
                        } else if (roomInfo != null && roomInfo.getIsKickUser() > 0) {
                            DialogUtils.dismissProgress();
                            // A restricted user of a private room must still give the right
                            // password before seeing the restriction countdown. Confirming the
                            // countdown clears the room cache.
                            if (roomInfo.getIsPrivateRoom() == 1) {
                                passwordDialog = DialogUtils.showPasswordDialog(getContext(), "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(String str) {
                                        if (roomInfo.getRoomPwd().equals(MD5Utils.md5Sixteen(str))) {
                                            passwordDialog.dismiss();
                                            showRestrictedDialog(new DialogUtils.OnClickListener() {
                                                @Override
                                                public void onConfirm() {
                                                    Sheng.getRoomTempCache().clear();
                                                }
                                            }, roomInfo.getIsKickUser());
                                        } else {
                                            showToast("密码错误~");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        passwordDialog.dismiss();
                                    }
                                });

                            } else {
                                showRestrictedDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        Sheng.getRoomTempCache().clear();
                                    }
                                }, roomInfo.getIsKickUser());
                            }
                        }
                    }
                } else {
                    DialogUtils.dismissProgress();
                }
            }
            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
                showToast("进入房间失败");
            }
        });

    }

    /**
     * A dialog is built only when none is showing. While one is up, a repeated call is ignored and
     * the running countdown keeps its own end time. lefttime is the kick value in seconds.
     */
    public void showRestrictedDialog(final DialogUtils.OnClickListener listener,int lefttime){
        if (countdownDialog == null || !countdownDialog.isShowing()) {
            // Builder.show() creates and shows the dialog, and its window content is then replaced
            // with the countdown layout.
            countdownDialog = new AlertDialog.Builder(hostActivity).show();

            Window window = countdownDialog.getWindow();
            window.setContentView(R.layout.alter_lefttimer_dialog);
            // A transparent background lets the custom layout draw its own shape.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Back cannot dismiss it, so the button is the only way to close it before the
            // countdown ends.
            countdownDialog.setCancelable(false);
            countdownText = (TextView) window.findViewById(R.id.content);
            final TextView textViewReason = (TextView) window.findViewById(R.id.reason);
            textViewReason.setText("您被限制加入该房间");
            final Button button = (Button) window.findViewById(R.id.dialog_button);
            //为按钮绑定点击事件监听器
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countdownDialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            // Any dismissal, by button or countdown end, cancels the countdown task.
            countdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelCountdown();
                }
            });
            // The countdown starts with the given seconds and writes into countdownText.
            startKickCountdown(lefttime);
        }

    }

    public void startKickCountdown(int lefttime){
        // Seconds become milliseconds with a long multiply. For example, 3725 runs 3725000 ms with
        // one-second ticks. The previous task is not cancelled here.
        countdownTask = new MyCountdown(lefttime * 1000L,1000);
        countdownTask.start();
    }

    /**
     * Stops the restricted-entry countdown, if any, and clears the field. Calling it twice is
     * harmless.
     */
    private void cancelCountdown(){
        if(countdownTask!=null){
            countdownTask.cancel();
        }
        countdownTask = null;
    }

    /**
     * Same checks as enterChatRoom, except that a restricted user of a private room gets the
     * countdown without a password prompt.
     */
    private void enterRoomById(final String crId) {
        DialogUtils.showProgress(hostActivity, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(crId, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                final ChatRoomInfoDomain chatRoomInfoDomain = (ChatRoomInfoDomain)obj;
                if (chatRoomInfoDomain != null) {
                    // State 1 (open) or being the owner passes. Otherwise the closed toast is
                    // shown.
                    if (chatRoomInfoDomain.getState() == 1 || chatRoomInfoDomain.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
                        // A special ssid joins at once without the capacity or restriction checks.
                        if (StringUtils.isSpecialSsid(AppConfig.getLoginUserSsid())) {
                            enterYunxinRoom(String.valueOf(chatRoomInfoDomain.getCrId()),
                                    String.valueOf(chatRoomInfoDomain.getNeteaseChatId()),isReloadData,chatRoomInfoDomain);
                        } else if (chatRoomInfoDomain.getType() == 0 && chatRoomInfoDomain.getOnlineNum() >= chatRoomInfoDomain.getPersonalRoomMaxNum() && chatRoomInfoDomain.getAdminType() == 0) {
                            DialogUtils.dismissProgress();
                            ToastWiget.show("该房间已满员，请稍后再试");
                        } else if (chatRoomInfoDomain != null && chatRoomInfoDomain.getIsKickUser() <= 0) {
                            // A private room with reload and a non-owner still takes the
                            // 9006-then-delay path here, with no password prompt.
                            if (chatRoomInfoDomain.getIsPrivateRoom() == 1 && isReloadData && AccountCache.getUserId() != chatRoomInfoDomain.getSsId()) {
                                DialogUtils.dismissProgress();
                                // Event 9006 is posted first. The actual entry waits 100 ms on the
                                // main thread via backView, so backView must already be bound.
                                MessageEvent eventPassword =
                                        new MessageEvent(9006);
                                EventBus.getDefault().post(eventPassword);
                                backView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatRoomInfoDomain.setSingChatRoom(false);
                                        Sheng.getRoomTempCache().setChatRoomInfoDomain(chatRoomInfoDomain);
                                        Sheng.getRoomTempCache().setYunxinId(String.valueOf(chatRoomInfoDomain
                                                .getNeteaseChatId()));
                                        enterYunxinRoom(String.valueOf(chatRoomInfoDomain.getCrId()),
                                                String.valueOf(chatRoomInfoDomain.getNeteaseChatId()),isReloadData, chatRoomInfoDomain);

                                    }
                                }, 100);
                            } else {
                                MessageEvent eventPassword =
                                        new MessageEvent(9006);
                                EventBus.getDefault().post(eventPassword);
                                backView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatRoomInfoDomain.setSingChatRoom(false);
                                        Sheng.getRoomTempCache().setChatRoomInfoDomain(chatRoomInfoDomain);
                                        Sheng.getRoomTempCache().setYunxinId(String.valueOf(chatRoomInfoDomain
                                                .getNeteaseChatId()));
                                        enterYunxinRoom(String.valueOf(chatRoomInfoDomain.getCrId()),
                                                String.valueOf(chatRoomInfoDomain.getNeteaseChatId()),isReloadData, chatRoomInfoDomain);
                                    }
                                }, 100);
                            }
                        } else if (chatRoomInfoDomain != null && chatRoomInfoDomain.getIsKickUser() > 0) {
                            DialogUtils.dismissProgress();
                            // Both branches open the same restriction countdown.
                            if (chatRoomInfoDomain.getIsPrivateRoom() == 1) {
                                showRestrictedDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        Sheng.getRoomTempCache().clear();
                                    }
                                }, chatRoomInfoDomain.getIsKickUser());
                            } else {
                                showRestrictedDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        Sheng.getRoomTempCache().clear();
                                    }
                                }, chatRoomInfoDomain.getIsKickUser());
                            }
                        }
                    } else {
                        DialogUtils.dismissProgress();
                        if (TextUtils.isEmpty(chatRoomInfoDomain.getRoomTitle())) {
                            showToast("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            showToast("房间" + chatRoomInfoDomain.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                    }
                } else {
                    DialogUtils.dismissProgress();
                }

            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
                showToast("进入房间失败");
            }
        });
    }

    /**
     * Joins the chat room with the user's display data as the notify extension, caches the result,
     * and then reopens the room screen. It runs only on a fresh entry or when no chat room result
     * is cached; otherwise it does nothing.
     */
    public void enterYunxinRoom(final String roomId, final String yunxinId, boolean isReloadData, final ChatRoomInfoDomain chatRoomInfoDomain) {
        if(isReloadData||Sheng.getRoomTempCache().getYunxinRoomInfo()==null){
            EnterChatRoomData data = new EnterChatRoomData(yunxinId);
            final UserDomain userDomain = Sheng.getInstance().getCurrentUser();
            // VIP and profile values come from the user. Vest, remark, commodity, dynamic and
            // voice values come from the room info, which must not be null.
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("vipIcoUrl",userDomain.getVipIcoUrl());
            dataMap.put("vipIcoUrl2",userDomain.getVipIcoUrl2());
            dataMap.put("vipIsValid",userDomain.getVipIsValid());
            dataMap.put("profilePath",userDomain.getProfilePath());
            dataMap.put("vestRemark",chatRoomInfoDomain.getVestRemark());
            dataMap.put("hyRemark",chatRoomInfoDomain.getHyRemark());
            dataMap.put("commodityName",chatRoomInfoDomain.getCommodityName());
            dataMap.put("dynamicUrl",chatRoomInfoDomain.getDynamicUrl());
            dataMap.put("voiceUrl",chatRoomInfoDomain.getVoiceUrl());
            data.setNotifyExtension(dataMap);
            // Success stores the entry result, so later re-entries can skip joining, and then
            // opens the screen through openChatRoom.
            NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    EnterChatRoomResultData result = (EnterChatRoomResultData)o;
                    Sheng.getRoomTempCache().setYunxinRoomInfo(result);
                    openChatRoom(roomId);
                }

                @Override
                public void onFailed(int code) {
                    // 13003 means the user is blacklisted and 404 a failed entry. Other codes are
                    // shown as a number. Each failure dismisses the progress dialog.
                    if (code == 13003) {
                        ToastWiget.show("你已被房主拉入黑名单，暂时不能进入！");
                    } else if (code == 404) {
                        ToastWiget.show("进入房间失败");
                    } else {
                        ToastWiget.show("进入房间异常" + code);
                    }

                    DialogUtils.dismissProgress();
                }

                @Override
                public void onException(Throwable throwable) {
                    DialogUtils.dismissProgress();
                    ToastWiget.show("进入房间异常");
                }
            });
        }
    }

    /**
     * Emulators never see the hint. Elsewhere it is shown when someone is seated, and otherwise
     * left as it was.
     */
    public void updateEmulatorLayout() {
        if(Sheng.isEmulator()) {
            // hide emulator hint layout
            emulatorHintLayout.setVisibility(View.GONE);
        } else if(presenter.hasSeatedUser) {
            emulatorHintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styles the room from its info: the background and seat masks come from roomBg, and the seat
     * mode views from the show type. A null info changes nothing.
     */
    @Override
    public void setActivityModel(ChatRoomInfoDomain chatRoomInfoDomain) {
        if (chatRoomInfoDomain != null) {
            String roomBg=chatRoomInfoDomain.getRoomBg();
            // roomBg is parsed as an int before any check, so a null or non-numeric value throws
            // here. A cached bitmap for that number replaces the drawable.
            Bitmap bitmap=RoomBgCache.getCoverBitmap(Integer.parseInt(roomBg));
            // Background "0" uses its own gift, contribution and mask style "0". Other values use
            // style "1" with drawables chosen by number.
            if("0".equals(roomBg)){
                if(bitmap!=null){
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }else {
                    backgroundView.setBackgroundResource(R.drawable.christ_kroom_bg);
                }
                giftButton.setBackgroundResource(R.drawable.christ_gift);
                contributionView.setBackgroundResource(R.drawable.christ_gongx);
                rippleLayout.setImgUpMaiMas("0");
                micSeat1Layout.setMaskView(false, "0");
                micSeat2Layout.setMaskView(false, "0");
                micSeat3Layout.setMaskView(false, "0");
                micSeat4Layout.setMaskView(false, "0");
                micSeat5Layout.setMaskView(false, "0");
                micSeat6Layout.setMaskView(false, "0");
                micSeat7Layout.setMaskView(false, "0");
                // Seat 8 gets the masked boss style, except in assign_order rooms, which clear it
                // again.
                micSeat8Layout.setMaskView(true, "0");
                if ("assign_order".equals(chatRoomInfoDomain.getShowType())) {
                    micSeat8Layout.setMaskView(false, "0");
                }
            }else {
                // Without a cached bitmap, values 1 to 8 pick a drawable. Any other value keeps
                // the background from initViews.
                if(bitmap!=null){
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }else {
                    if("1".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.kroom_bg03);
                    }else if("2".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.nightblue_kroom_bg);
                    }else if("3".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.purple_kroom_bg);
                    }else if("4".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.green_kroom_bg);
                    }else if("5".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.pia_kroom_bg);
                    }else if("6".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.dating_kroom_bg);
                    }else if("7".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.pk_kroom_bg);
                    }else if("8".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.goodvoice_kroom_bg);
                    }
                }
                giftButton.setBackgroundResource(R.drawable.img_gkroom_gift);
                contributionView.setBackgroundResource(R.drawable.kroom_gongxian);
                rippleLayout.setImgUpMaiMas("1");
                micSeat1Layout.setMaskView(false, "1");
                micSeat2Layout.setMaskView(false, "1");
                micSeat3Layout.setMaskView(false, "1");
                micSeat4Layout.setMaskView(false, "1");
                micSeat5Layout.setMaskView(false, "1");
                micSeat6Layout.setMaskView(false, "1");
                micSeat7Layout.setMaskView(false, "1");
                micSeat8Layout.setMaskView(true, "1");
                if ("assign_order".equals(chatRoomInfoDomain.getShowType())) {
                    micSeat8Layout.setMaskView(false, "1");
                }
            }

            // Dating rooms split the seats into two groups: seats 1, 2, 5 and 6 pass false, and
            // seats 3, 4, 7 and 8 pass true.
            if ("hand_pattern".equals(chatRoomInfoDomain.getShowType())) {
                rippleLayout.setDatingView(true);
                micSeat1Layout.setDatingView(true, false);
                micSeat2Layout.setDatingView(true, false);
                micSeat3Layout.setDatingView(true, true);
                micSeat4Layout.setDatingView(true, true);
                micSeat5Layout.setDatingView(true, false);
                micSeat6Layout.setDatingView(true, false);
                micSeat7Layout.setDatingView(true, true);
                micSeat8Layout.setDatingView(true, true);
            }
            // PK rooms set seats 1, 2, 5 and 6 to true (one team) and 3, 4, 7 and 8 to false (the
            // other).
            if ("pk_pattern".equals(chatRoomInfoDomain.getShowType())) {
                rippleLayout.setDatingView(true);
                micSeat1Layout.setPKView(true, true);
                micSeat2Layout.setPKView(true, true);
                micSeat3Layout.setPKView(true, false);
                micSeat4Layout.setPKView(true, false);
                micSeat5Layout.setPKView(true, true);
                micSeat6Layout.setPKView(true, true);
                micSeat7Layout.setPKView(true, false);
                micSeat8Layout.setPKView(true, false);
            }
            // Good-voice rooms split top and bottom rows: seats 1 to 4 pass false and seats 5 to 8
            // pass true.
            if ("good_voice".equals(chatRoomInfoDomain.getShowType())) {
                rippleLayout.setDatingView(true);
                micSeat1Layout.setGoodVoiceView(true, false);
                micSeat2Layout.setGoodVoiceView(true, false);
                micSeat3Layout.setGoodVoiceView(true, false);
                micSeat4Layout.setGoodVoiceView(true, false);
                micSeat5Layout.setGoodVoiceView(true, true);
                micSeat6Layout.setGoodVoiceView(true, true);
                micSeat7Layout.setGoodVoiceView(true, true);
                micSeat8Layout.setGoodVoiceView(true, true);
            }
        }

    }

    /**
     * Switches the record dialog to its recording view and starts the 4-second countdown, whose
     * finish asks the server to start recording.
     */
    @Override
    public void showRecordPrepare(){
        if(piaRecordDialog!=null) {
            piaRecordDialog.showRecording();
        }
        recordStartCountdown.start();
    }

    /**
     * 1800000 ms is the 30-minute limit, with a 200 ms tick so the mm:ss display stays smooth.
     */
    private RecordTimer createRecordTimer() {
        return new RecordTimer(1800000, 200);
    }

    /**
     * Warns that at least ten seconds must be recorded. The confirm callback does nothing, and the
     * cancel callback discards the take.
     */
    @Override
    public void showRecordTooShortDialog(){
        DialogUtils.showTwoButtonDialog(YYSGroupKRoomActivity.this, "提示", "您至少需要录制10秒钟", "放弃录制", "继续录制", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                // The timer is cancelled only when the dialog exists, but the small record
                // indicator is reset either way.
                if(piaRecordDialog!=null){
                    if(recordTimer!=null) {
                        recordTimer.cancel();
                    }
                    piaRecordDialog.resetRecord();
                }
                recordTimeText.setText("00:00/30:00");
                recordTimeText.setVisibility(View.INVISIBLE);
                piaLongIcon.setVisibility(View.INVISIBLE);
                idleIcon.setVisibility(View.VISIBLE);
                // The server recording is cancelled after the local reset. Its result is not used.
                IAudioServiceImpl.getInstance().cancelPiaRecord(roomId, new ICommonListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The result of cancelPiaRecord is not used, and errors are ignored.
                        final AudioAjaxDomain audioAjaxDomain = (AudioAjaxDomain)obj;
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        });
    }

    /**
     * Stops the pia recording on the server. With code 200 it resets the recording UI and opens
     * the release dialog with the recorded audio. Any other code resets the UI and shows a failure
     * toast.
     */
    final void endRecording(){
        DialogUtils.showProgress(YYSGroupKRoomActivity.this, "正在结束录制");
        IAudioServiceImpl.getInstance().endPiaRecord(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                final AudioAjaxDomain audioAjaxDomain = (AudioAjaxDomain)obj;
                DialogUtils.dismissProgress();
                if(audioAjaxDomain!=null){
                    // On success the timer stops and the result is kept in the field. The release
                    // form is cleared before the new audio URL is set.
                    if(200L==audioAjaxDomain.getAudioCode()){
                        if(recordTimer!=null) {
                            recordTimer.cancel();
                        }
                        if(piaRecordDialog!=null){
                            piaRecordDialog.resetRecord();
                        }
                        recordTimeText.setText("00:00/30:00");
                        recordTimeText.setVisibility(View.INVISIBLE);
                        piaLongIcon.setVisibility(View.INVISIBLE);
                        idleIcon.setVisibility(View.VISIBLE);
                        // This field is the value that later RecordTimer.bindViews calls receive.
                        YYSGroupKRoomActivity.this.audioAjaxDomain = audioAjaxDomain;
                        piaRecordReleaseDialog.resetForm();
                        piaRecordReleaseDialog.setAudioUrl(audioAjaxDomain.getAudioMemo());
                        piaRecordReleaseDialog.show();
                    }else {
                        // Failure resets the same views. 502 has its own message, and -1, 503 and
                        // others share the generic one.
                        if(recordTimer!=null) {
                            recordTimer.cancel();
                        }
                        if(piaRecordDialog!=null){
                            piaRecordDialog.resetRecord();
                        }
                        recordTimeText.setText("00:00/30:00");
                        recordTimeText.setVisibility(View.INVISIBLE);
                        piaLongIcon.setVisibility(View.INVISIBLE);
                        idleIcon.setVisibility(View.VISIBLE);
                        if(-1L==audioAjaxDomain.getAudioCode()){
                            showToast("结束录制失败");
                        }else if(502L==audioAjaxDomain.getAudioCode()){
                            showToast("生成录制文件失败");
                        }else if(503L==audioAjaxDomain.getAudioCode()){
                            showToast("结束录制失败");
                        }else {
                            showToast("结束录制失败");
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
                showToast("结束录制失败");
            }
        });
    }

    /**
     * Confirms finishing. Confirm ends the recording through endRecording, and cancel keeps
     * recording.
     */
    @Override
    public void showFinishRecordDialog(){
        DialogUtils.showTwoButtonDialog(YYSGroupKRoomActivity.this, "提示", "您确定是否已录制完成", "继续录制", "确定完成", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                endRecording();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Confirm discards the take: it cancels the timer, resets the dialog and indicator, then
     * cancels on the server. Cancel keeps recording.
     */
    @Override
    public void showDiscardRecordDialog() {

        DialogUtils.showTwoButtonDialog(this, "\u63d0\u793a", "\u60a8\u662f\u5426\u8981\u653e\u5f03\u6b64\u6bb5\u5f55\u97f3", "\u53d6\u6d88", "\u786e\u5b9a", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                if (piaRecordDialog != null) {
                    if (recordTimer != null) {
                        recordTimer.cancel();
                    }
                    piaRecordDialog.resetRecord();
                }
                recordTimeText.setText("00:00/30:00");
                recordTimeText.setVisibility(View.INVISIBLE);
                piaLongIcon.setVisibility(View.INVISIBLE);
                idleIcon.setVisibility(View.VISIBLE);

                // cancelPiaRecord is called for the room after the reset. Neither of its callbacks does
                // anything with the result.
                IAudioServiceImpl.getInstance().cancelPiaRecord(roomId, new ICommonListener() {
                    @Override
                    public void onSuccess(Object object) {
                        AudioAjaxDomain audioDomain = (AudioAjaxDomain) object;

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The pia release dialog uses the same gallery flow as the room cover, under request code
     * 3003.
     */
    @Override
    public void pickCoverImage() {
        pickImage();
    }

    /**
     * Builds the camera, album and cancel sheet once. It slides in from the bottom at a height of
     * 137 dp, and its buttons are handled in onClick.
     */
    private void initHeadDialog() {
        baseDialog = new BaseDialog(this, cn.welvonia.R.style.send_gift_dialog);
        baseDialog.setContentView(cn.welvonia.R.layout.dialog_user_info_head);
        baseDialog.getWindow().setWindowAnimations(cn.welvonia.R.style.AnimBottom);
        // Gravity type, width percent and height are all set before applyLayoutParams, which puts
        // them into effect.
        baseDialog.setGravityType(0);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setWidthPercent(0.0);
        baseDialog.setHeightDp(137.0F);
        baseDialog.applyLayoutParams();
        cameraButton = (Button) baseDialog.findViewById(cn.welvonia.R.id.btn_user_camera);
        albumButton = (Button) baseDialog.findViewById(cn.welvonia.R.id.btn_user_album);
        cancelButton = (Button) baseDialog.findViewById(cn.welvonia.R.id.btn_user_cancel);
        // All three buttons share this activity's onClick, by id.
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Publishes the recorded audio with theme, visibility and cover under a progress dialog. Only
     * result 1 counts as success and closes the release dialog.
     */
    @Override
    public void publishRecord(final String theme, final int visibility, final String coverUrl, final String audioUrl) {

        DialogUtils.showProgress(this, "\u6b63\u5728\u53d1\u5e03");

        IAudioServiceImpl.getInstance().publishAudio(roomId, theme, visibility, coverUrl, audioUrl, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {

                handlePublishResult((Long) object);

            }

            public void handlePublishResult(Long result) {

                DialogUtils.dismissProgress();

                if (result != null) {

                    // A null result only dismisses the progress dialog, with no toast.
                    if (1 == result.intValue()) {
                        showToast("\u53d1\u5e03\u6210\u529f");
                        piaRecordReleaseDialog.dismiss();
                    } else {
                        showToast("\u53d1\u5e03\u5931\u8d25");
                    }

                }

            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();

                showToast("\u53d1\u5e03\u5931\u8d25");
            }

        });
    }

    /**
     * Counts a pia recording up to 30 minutes against views bound after construction. The bound
     * views belong to whichever activity instance last called bindViews, which lets a cached timer
     * move to a new screen.
     */
    public class RecordTimer extends CountDownTimer {

        private ImageView startIcon;

        private TextView timeText;

        private ImageView stopIcon;

        private YYSGroupKRoomActivity activity;

        private YYSPiaRecordDialog recordDialog;

        private AudioAjaxDomain audioResult;

        private YYSPiaRecordReleaseDialog releaseDialog;

        public RecordTimer(long time, long countDown) {
            super(time, countDown);
        }

        /**
         * Must be called before start(). onTick and onFinish use these references without null
         * checks, apart from the record dialog.
         */
        public void bindViews(YYSGroupKRoomActivity activity,
                              YYSPiaRecordDialog recordDialog, ImageView startIcon,
                              TextView timeText, ImageView stopIcon,
                              AudioAjaxDomain audioResult,
                              YYSPiaRecordReleaseDialog releaseDialog) {
            this.activity = activity;
            this.recordDialog = recordDialog;
            this.startIcon = startIcon;
            this.timeText = timeText;
            this.stopIcon = stopIcon;
            // The audio result is copied at bind time, so later changes to the activity field are
            // not seen here.
            this.audioResult = audioResult;
            this.releaseDialog = releaseDialog;
        }

        @Override
        public void onTick(long time) {

            if (recordDialog != null) {
                // Elapsed time is the 30 minutes minus what is left. For example, 1740000 ms left
                // means 60000 ms recorded, shown as "01:00/30:00", with 60 seconds passed to the
                // dialog.
                long recordTime = 1000 * 30 * 60 - time;
                String recordTimeStr = MyUtils.formatDateWithPattern(recordTime,
                        "mm:ss") + "/30:00";
                // Nothing is updated without a bound record dialog, so the small indicator also
                // waits for one.
                recordDialog.setRecordInfo(recordTimeStr, (int) (recordTime / 1000));
                timeText.setText(recordTimeStr);
            }

        }

        /**
         * At the 30-minute limit the record dialog closes and the user picks between publishing
         * and giving up. Publishing ends the recording the same way endRecording does.
         */
        @Override
        public void onFinish() {

            if (recordDialog != null) {
                recordDialog.dismiss();
            }
            DialogUtils.showTwoButtonDialog(activity,
                    "\u5df2\u8fbe\u5230\u6700\u5927\u65f6\u9650", "\u60a8\u786e\u5b9a\u662f\u5426\u53d1\u5e03", "\u653e\u5f03\u53d1\u5e03", "\u53d1\u5e03",
                    new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {

                            // This uses the outer activity for the progress dialog, while the
                            // choice dialog above uses the bound activity.
                            DialogUtils.showProgress(
                                    YYSGroupKRoomActivity.this, "\u6b63\u5728\u7ed3\u675f\u5f55\u5236");

                            IAudioServiceImpl.getInstance().endPiaRecord(roomId, new ICommonListener() {
                                @Override
                                public void onSuccess(Object object) {

                                    handleStopResult((AudioAjaxDomain) object);

                                }

                                public void handleStopResult(AudioAjaxDomain audioAjaxDomain) {
                                    // 检测录音停止是否成功

                                    DialogUtils.dismissProgress();

                                    if (audioAjaxDomain != null) {
                                        if (200 == audioAjaxDomain.getAudioCode()) {

                                            // The timer has already finished, but it is cancelled
                                            // anyway before its views are reset.
                                            RecordTimer.this.cancel();

                                            if (recordDialog != null) {
                                                recordDialog.resetRecord();
                                            }
                                            timeText.setText("00:00/30:00");
                                            timeText.setVisibility(View.INVISIBLE);
                                            stopIcon.setVisibility(View.INVISIBLE);
                                            startIcon.setVisibility(View.VISIBLE);

                                            // The result is kept on the timer, not the activity,
                                            // and the release dialog opens with its audio URL.
                                            audioResult = audioAjaxDomain;
                                            releaseDialog.resetForm();
                                            releaseDialog.setAudioUrl(audioAjaxDomain.getAudioMemo());
                                            releaseDialog.show();
                                        } else {
                                            RecordTimer.this.cancel();

                                            if (recordDialog != null) {
                                                recordDialog.resetRecord();
                                            }
                                            timeText.setText("00:00/30:00");
                                            timeText.setVisibility(View.INVISIBLE);
                                            stopIcon.setVisibility(View.INVISIBLE);
                                            startIcon.setVisibility(View.VISIBLE);

                                            if (-1 == audioAjaxDomain.getAudioCode()) {
                                                showToast("\u7ed3\u675f\u5f55\u5236\u5931\u8d25");
                                            } else if (502 == audioAjaxDomain.getAudioCode()) {
                                                showToast("\u751f\u6210\u5f55\u5236\u6587\u4ef6\u5931\u8d25");
                                            } else if (503 == audioAjaxDomain.getAudioCode()) {
                                                showToast("\u7ed3\u675f\u5f55\u5236\u5931\u8d25");
                                            } else {
                                                showToast("\u7ed3\u675f\u5f55\u5236\u5931\u8d25");
                                            }
                                        }
                                    }

                                }

                                @Override
                                public void onError(Exception e) {

                                    DialogUtils.dismissProgress();

                                    showToast("\u7ed3\u675f\u5f55\u5236\u5931\u8d25");
                                }

                            });
                        }

                        @Override
                        public void onCancel() {

                            // Giving up publishing resets the recording UI and calls cancelPiaRecord for
                            // the room. Its result is ignored.
                            if (recordDialog != null) {
                                recordDialog.resetRecord();
                            }

                            IAudioServiceImpl.getInstance().cancelPiaRecord(roomId, new ICommonListener() {
                                @Override
                                public void onSuccess(Object object) {

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });

                            timeText.setText("00:00/30:00");
                            timeText.setVisibility(View.INVISIBLE);
                            stopIcon.setVisibility(View.INVISIBLE);
                            startIcon.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Reloads the online list each time the first (management) page is selected, so it is fresh
     * when viewed.
     */
    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only page 0 triggers a load. The room and message pages change nothing here.
            if (position == 0) {
                presenter.loadOnlineUsers();
            }
        }

    }

    /**
     * Handles taps on the control seat. Depending on who holds it and the user's admin type, it
     * asks to take it, take it over, or leave it, shows the holder's info, or refuses.
     */
    class RoomControlBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With no control-mic holder, any non-zero admin type may take the seat after
            // confirming.
            if (!presenter.hasHostMic()
                    && presenter.getAdminType() != 0) {
                // 没有主持位时申请上主持位
                DialogUtils.showMsgDialog(YYSGroupKRoomActivity.this, "\u662f\u5426\u786e\u5b9a\u4e0a\u4e3b\u6301\u4f4d\uff1f", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        // A user already on an ordinary mic must leave it before the session
                        // starts. startRoomSession runs only after leaveMicSeat has completed.
                        if (presenter.hasSelfOnMic()) {
                            // 先下麦
                            presenter.leaveMicSeat(
                                    presenter.currentMicIndex,
                                    Sheng.getInstance().getCurrentUserLoginKey(),
                                    new IComListener() {
                                        @Override
                                        public void onComplete() {
                                            startRoomSession();
                                        }
                                    }
                            );

                        } else {
                            // A user not on a mic requests the seat, then connects as index 0, and
                            // outside push mode also starts the RTMP push.
                            presenter.requestMic(new IComListener() {
                                @Override
                                public void onComplete() {
                                    // Index 0 makes setConnectionState take the broadcaster role
                                    // in push mode, and join without muting on the join path.
                                    setConnectionState(0);
                                    // Pushing starts after the connection state is set, and only
                                    // when there is no push URL.
                                    if (!isStreamPushUrlSet()) {
                                        YYSBaseActivity.audioPreProcessing.startPushStream(
                                                String.format("%s.media.example/live/sheng%s", "rtmp://push",
                                                        roomId)
                                        );
                                    }
                                }
                            });

                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });


            } else if (presenter.hasHostMic() && !presenter.onMic && presenter.getAdminType() == 2) {
                // 接替当前主持
                DialogUtils.showMsgDialog(YYSGroupKRoomActivity.this, "\u662f\u5426\u63a5\u66ff\u5f53\u524d\u4e3b\u6301\uff1f", new DialogUtils.ClickListener() {

                    @Override
                    public void onConfirm() {
                        // Admin type 2 may take over from the current holder. Once granted, the
                        // room is told the control changed from the previous holder's account.
                        presenter.requestMic(new IComListener() {
                            @Override
                            public void onComplete() {
                                // The notice needs chatRoomInfo, which showNimRoomInfo sets when
                                // room info arrives.
                                agoraMsgService.notifyHostChanged(
                                        chatRoomInfo,
                                        presenter.getCurRoomControlAccount());
                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                    }
                });

            } else if (presenter.hasHostMic() && presenter.onMic) {
                // 自己是主持时可以下主持位
                DialogUtils.showMsgDialog(YYSGroupKRoomActivity.this, "\u662f\u5426\u786e\u5b9a\u4e0b\u4e3b\u6301\u4f4d\uff1f", new DialogUtils.ClickListener() {

                    @Override
                    public void onConfirm() {
                        // The holder may leave after confirming. When the server confirms, local
                        // state resets as index 0 and pushing stops.
                        presenter.leaveHostSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                new IComListener() {
                                    @Override
                                    public void onComplete() {
                                        // fromServer false keeps the push-mode role switch, and
                                        // the RTMP push is stopped right after.
                                        onMemberStateChanged(0, false);

                                        YYSBaseActivity.audioPreProcessing.stopPushStream();
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (presenter.hasHostMic()
                    && presenter.getAdminType() != 2) {

                // With a holder present, admins other than type 2 tap to see the holder's info
                // card, built from the seat's user data.
                ChatRoomMicPhoneDomain domain = rippleLayout
                        .getChatRoomMicPhoneDomain();

                // An empty seat view has no domain, so the tap does nothing.
                if (domain != null) {
                    MuteUserInfoDomain muteUserInfoDomain = new MuteUserInfoDomain(
                            domain.getVoiceType(), domain.getSsId(),
                            domain.getAccId(), domain.getAdminType());
                    // The card gets the holder's voice type, ids and admin type so it can offer
                    // mute and other actions.
                    presenter.showUserInfoDialog(muteUserInfoDomain, domain.getSsId(),
                            domain.getNickname());
                }
            } else if (!presenter.hasHostMic()
                    && presenter.getAdminType() == 0) {
                // With no holder and admin type 0, the user is told they have no permission to
                // take the control seat.
                showToast("\u60a8\u6ca1\u6709\u6743\u9650\u4e0a\u4e3b\u6301\u4f4d~");
            }
        }
    }
}
