/*
 * Runs a two-seat singing room. It reads the room data from the launching intent and builds the
 * room views inside a one-page ViewPager. It hands those views to a SingleKRoomPresenter and
 * enters the chat room. Once the first layout pass has happened, and only when reloadData is set,
 * it registers for engine events, wires a StubStreamingClient into the audio preprocessing and
 * joins the voice channel named after the room id. Button taps are routed to the presenter, to
 * lazily built dialogs, or to the audio preprocessing. State is shared with other screens through
 * Sheng.getRoomTempCache() and the LyricControlView singleton, so a reopened instance can restore
 * lyrics. Leaving goes through exitRoom, or keeps the room alive behind a floating window when the
 * singer is present.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.ExpressionDialog;
import cn.welvonia.activity.dialog.YYSKRoomShareDialog;
import cn.welvonia.activity.dialog.YYSKRoomTireDialog;
import cn.welvonia.activity.dialog.YYSSingleOrderListDialog;
import cn.welvonia.activity.ipresenter.SingleKRoomPresenter;
import cn.welvonia.activity.screenshot.FileObserverUtils;
import cn.welvonia.activity.screenshot.SnapShotTakeCallBack;
import cn.welvonia.activity.service.util.FlowWindowUtil;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.agora.StreamingClient;
import cn.welvonia.agora.StubStreamingClient;
import cn.welvonia.agora.WorkerThread;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.DemandedSongDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.im.domain.SingleChatRoomAttachment;
import cn.welvonia.im.domain.TicketInvalidAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MountsShowUtil;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.AudioFilterWindow;
import cn.welvonia.widget.CircleImageView;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.LyricsLrcView;
import cn.welvonia.widget.LyricsMrcView;
import cn.welvonia.widget.SingleRippleViewLayout;
import cn.welvonia.widget.fallingview.FallingView;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 单禾K房
 */

public class YYSSingleKRoomActivity extends YYSBaseActivity implements View.OnClickListener, AGEventHandler, LiveRoomBGMView {

    /**
     * Full-screen background that shows the room cover, loaded in initViews with kroom_bg04 as the
     * fallback drawable.
     */
    private ImageView wholeLayout;
    private ImageView quitButtonIcon;           // 退出icon
    private ImageButton backButton;
    private TextView roomNameView;
    private Chronometer timer;                  // 秒表计时器
    private ImageButton shareButton;            // 分享
    private ImageButton expressionButton;       // 贴图

    private SingleRippleViewLayout bossRipple;      // 点唱者头像布局
    private SingleRippleViewLayout singerRipple;    // 演唱者头像布局
    private ImageButton lyricsButton;  // 歌词显示按钮
    private LinearLayout inRoomLayout;  // 进入房间
    private EmojiTextView inRoomNameView; // 名字进入房间
    private TextView inRoomText;            // 进入房间
    private ImageView inRoomVipIcon;    // VIP图片
    private ImageButton chatButton;     // 聊天按钮
    private ImageButton giftButton;     // 赠送礼物按钮
    private ImageButton accompanimentButton;    // 配乐按钮
    private ImageButton orderListButton;    // 订歌列表按钮
    private Button orderButton;            // 订歌按钮
    private AudioFilterWindow audioFilterWindow;    // 音效与音量设置

    private LinearLayout lyricLayout;
    private LyricsLrcView lrcView;

    private LyricsMrcView mrcView;

    private RecyclerView messageList;

    private TextView waitingText;

    /**
     * True while the lyric panel is meant to be visible. The lyrics button toggles it. showBgmInfo
     * and the restore path in setupRoom set it to true, and cutting a song or the music finishing
     * sets it to false.
     */
    private boolean lyricsShowing = false;

    private ImageButton cutButton;
    private LottieAnimationView giftAnimation; // 全屏礼物动画

    private ImageButton volumeButton;

    private ViewPager viewPager;

    private SurfaceView surfaceView;

    private YYSKRoomShareDialog shareDialog; // 分享对话框
    private ExpressionDialog expressionDialog; // 贴图表情
    private YYSKRoomTireDialog headwearDialog; // 头饰

    /**
     * Assigned only in setupStreaming, which runs from joinChatRoom, so it stays null when the
     * channel is not joined.
     */
    private StreamingClient streamingClient = null;                // 声音接口

    private ChatRoomInfoDomain roomInfo;       // 房间信息
    /**
     * Voice channel name, built in initViews as "onesheng" followed by the room crId; for example
     * crId 42 gives "onesheng42". joinChatRoom refuses to join when the result is "onesheng0".
     */
    private String roomTag = "";               // 房间信息的唯一标识

    /**
     * Account of the other party, read from the intent. It is the target of the invite and
     * ticket-invalid messages, and if it equals the current account the microphone is muted when
     * the channel is joined.
     */
    private String bossAccid;
    private String bossAvatar;

    public ImageButton audioFilterButton;   // 音效设置按钮
    public ImageButton micButton;             // 麦克风按钮
    public ImageButton tireButton;       // 头饰按钮
    /**
     * Changes only inside the mute callbacks, on the UI thread, once the engine reports a result,
     * not at the moment the mic button is tapped.
     */
    private boolean micMuted = false;

    public SingleKRoomPresenter presenter;    // P层

    private View roomView;  // 房间界面

    private FrameLayout giftLayout;     // 礼物块
    private FallingView fallingView;    // 下落控件

    private RelativeLayout mountsLayout;//坐骑展示
    private ImageView mountsHeadView;
    private TextView mountsNameView;
    private TextView mountsTextView;
    private ImageView mountsIconView;

    private FrameLayout yellowVipLayout;// 明黄贵族
    private CircleImageView yellowVipHeadView;
    private ImageView inRoomYellowVipIcon;
    private ImageView inRoomYellowVestIcon;
    private EmojiTextView inRoomYellowNameView;

    /**
     * Static, so it outlives any single activity instance and is shared by every instance of this
     * class.
     */
    public static Map<Long, GiftDomain> giftDomains = new HashMap<>();

    /**
     * Read from the intent extra is_reload_data, which defaults to true. When true, setupRoom
     * clears the shared song state and the layout listener joins the voice channel. When false,
     * lyrics of a song still playing are restored and no channel join is started here.
     */
    public boolean reloadData = false;

    /**
     * Four animation frames for the waiting label; waitingIndex cycles through 0..3.
     */
    private String[] waitingTexts = {"等待中", ".等待中.", "..等待中..", "...等待中..."};
    private int waitingIndex = 0;
    /**
     * Self-rescheduling animation: each message queues the next one 500 ms later before it draws a
     * frame. Once sendInviteMessage starts it, the loop runs until stopWaiting or onDestroy
     * removes all pending messages.
     */
    Handler waitingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            waitingHandler.sendEmptyMessageDelayed(1, 500);
            // After frame 3 the index becomes 4, so the next message resets it to 0 and the text
            // goes back to the first frame.
            if (waitingIndex > 3) {
                waitingIndex = 0;
            }
            waitingText.setText(waitingTexts[waitingIndex]);
            waitingIndex++;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content root and its observer are captured here and passed to setupRoom, which hangs
        // the one-shot layout listener on this observer.
        final View root = findViewById(android.R.id.content);
        ViewTreeObserver vto = root.getViewTreeObserver();
        setContentView(R.layout.activity_single_kroom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Releases presenters cached from an earlier single room before initViews creates a new
        // presenter for this one.
        Sheng.getRoomTempCache().releaseSinglePresenters();

        // When the installed version code is lower than AppConfig.getChatRoomVersion(), only an
        // upgrade dialog appears and confirming it closes the activity. None of the setup below
        // runs, so presenter stays null; onPause and onBackPressed check for exactly that.
        if (MyUtils.getAppVersionCode(hostActivity) < AppConfig.getChatRoomVersion()) {
            DialogUtils.showOneButtonDialog(hostActivity, "请升级最新版本", new DialogUtils.OnClickListener() {
                @Override
                public void onConfirm() {
                    hostActivity.finish();
                }
            });
        } else {
            // Order matters: initViews creates the presenter and looks up every view that
            // setupRoom binds, and initAudioFilter must run before the audio filter button can
            // open its window.
            initViews();
            setupRoom(vto, root);
            initPushStream();
            initAudioFilter();
            updateRoomTitle();
        }
    }

    /**
     * Binds the mount display and the presenter to the views, enters the chat room and stores the
     * room ids in the temp cache. It also defers the voice channel join to the first layout pass,
     * starts the room timer and decides whether to clear or restore the lyrics of a song from the
     * shared LyricControlView.
     */
    private void setupRoom(ViewTreeObserver vto, final View root) {
        MountsShowUtil.bindViews(mountsLayout, mountsHeadView, mountsNameView, mountsTextView, mountsIconView);
        FlowWindowUtil.requestHideFlowWindow();

        // Posts an EventBus event with code 9008 carrying this activity, so subscribers can reach
        // the current room screen.
        MessageEvent event = new MessageEvent(9008);
        event.setObj(this);
        EventBus.getDefault().post(event);

        presenter.bindViews(giftLayout, messageList, inRoomLayout,
                inRoomNameView, singerRipple, bossRipple, orderListButton, orderButton, giftAnimation, roomView, micButton,
                reloadData, inRoomVipIcon, yellowVipLayout, yellowVipHeadView, inRoomYellowVipIcon, inRoomYellowVestIcon, inRoomYellowNameView);
        // enterChatRoom runs after bindViews and before release, so the presenter has both its
        // views and the room when it starts.
        presenter.enterChatRoom(roomInfo);
        presenter.observeUserInfo(true);
        presenter.release();
        // Both ids are stored as strings through String.valueOf for other screens reading the temp
        // cache.
        Sheng.getRoomTempCache().setRoomId(String.valueOf(roomInfo.getCrId()));
        Sheng.getRoomTempCache().setYunxinId(String.valueOf(roomInfo.getNeteaseChatId()));

        // The listener removes itself first, so the join runs once, after the first layout pass.
        // Below API 16 only the deprecated removeGlobalOnLayoutListener name exists.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (reloadData) {
                    joinChatRoom();
                }
            }
        });

        // The base is set to now, but the tick listener below overwrites the displayed text with
        // its own counter, so the shown time comes from counting ticks.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            // Lives in the anonymous listener, so each new activity instance counts from 0; after
            // 65 ticks MyUtils.formatDurationHms receives 65.
            long ticks = 0;

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                chronometer.setText(MyUtils.formatDurationHms(++ticks));
            }
        });

        // A reload drops any song remembered in the LyricControlView singleton. Otherwise, if a
        // song is still playing, its lyrics panel is shown again and the presenter is told which
        // song is current.
        if (reloadData) {
            LyricControlView.getInstance().setDemandedSongDomain(null);
            LyricControlView.getInstance().setPlaying(false);
        } else {
            if (LyricControlView.getInstance().isPlaying()) {
                DemandedSongDomain demandedSongDomain = LyricControlView.getInstance().getDemandedSongDomain();
                if (demandedSongDomain != null) {
                    lyricsButton.setVisibility(View.VISIBLE);
                    lyricsShowing = true;
                    presenter.setCurrentSongDomain(demandedSongDomain);
                    // Type 1 uses the line-based lrcView and shows the panel only if a local lrc
                    // file path is set. Any other type, including null, uses mrcView and depends
                    // on the local intonation file path instead.
                    if (demandedSongDomain.getType() != null && demandedSongDomain.getType() == 1) {
                        lrcView.setVisibility(View.VISIBLE);
                        lrcView.startRefresh();
                        if (!TextUtils.isEmpty(demandedSongDomain.getLrcLocalPath())) {
                            lyricLayout.setVisibility(View.VISIBLE);
                        } else {
                            lyricLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mrcView.setVisibility(View.VISIBLE);
                        mrcView.start();
                        if (!TextUtils.isEmpty(demandedSongDomain.getIntonationUrlLocalPath())) {
                            lyricLayout.setVisibility(View.VISIBLE);
                        } else {
                            lyricLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the intent extras and publishes room data to the temp cache. It creates the presenter,
     * inflates the single room page into the ViewPager, looks up every view and sends all taps to
     * onClick. Must run before setupRoom, which uses everything assigned here.
     */
    private void initViews() {
        // Defaults to true, so an intent without this extra joins the voice channel.
        reloadData = getIntent().getBooleanExtra("is_reload_data", true);
        roomInfo = (ChatRoomInfoDomain) getIntent().getSerializableExtra("privat_room_domain");
        // An empty domain replaces a missing extra so the room-info calls below and in setupRoom
        // never run on null.
        if (roomInfo == null) {
            roomInfo = new ChatRoomInfoDomain();
        }
        roomInfo.setSingChatRoom(true);
        bossAccid = getIntent().getStringExtra("privat_bossaccid");
        bossAvatar = getIntent().getStringExtra("privat_bossavatar");
        // A null room image is stored as an empty string; onPause later replaces it with the
        // singer's profile path.
        Sheng.getRoomTempCache().setRoomImage(roomInfo.getRoomImage() != null ? roomInfo.getRoomImage() : "");

        Sheng.getRoomTempCache().setChatRoomInfoDomain(roomInfo);
        Sheng.getRoomTempCache().setBossAccid(bossAccid);
        Sheng.getRoomTempCache().setBossAvatar(bossAvatar);

        roomTag = String.format("onesheng%s", roomInfo.getCrId());
        // The presenter receives the room crId as a string built by concatenation, plus
        // agoraMsgService from the base activity.
        presenter = new SingleKRoomPresenter(this, agoraMsgService, roomInfo.getCrId() + "");

        wholeLayout = (ImageView) findView(R.id.wholeLayout);
        ImageLoader.getInstance().loadUrl(this, roomInfo.getRoomCover(), R.drawable.kroom_bg04, wholeLayout);
        quitButtonIcon = (ImageView) findView(R.id.ibt_quit);
        roomNameView = (TextView) findView(R.id.tv_roomName);
        timer = (Chronometer) findView(R.id.chron_time);
        viewPager = (ViewPager) findView(R.id.viewPager);
        surfaceView = (SurfaceView) findView(R.id.play_surface_view);
        backButton = (ImageButton) findView(R.id.back);

        // The pager holds exactly one page, roomView, so all room views below are looked up inside
        // that inflated layout rather than the activity layout.
        List<View> views = new ArrayList<>();
        roomView = View.inflate(this, R.layout.single_kroom_layout, null);
        views.add(roomView);
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(views);
        viewPager.setAdapter(adapter);

        // 房间布局
        fallingView = (FallingView) findViewIn(roomView, R.id.fallingView);
        giftLayout = (FrameLayout) findViewIn(roomView, R.id.flay_normal_gift);
        bossRipple = (SingleRippleViewLayout) findViewIn(roomView, R.id.boss_img);
        singerRipple = (SingleRippleViewLayout) findViewIn(roomView, R.id.singer_img);
        waitingText = (TextView) findViewIn(roomView, R.id.waiting);
        shareButton = (ImageButton) findViewIn(roomView, R.id.ibt_shared);
        expressionButton = (ImageButton) findViewIn(roomView, R.id.ibt_expression);

        // Start state: waiting label hidden, boss seat avatar state false, singer seat avatar
        // state true.
        waitingText.setVisibility(View.GONE);
        bossRipple.setAvatarState(false);
        singerRipple.setAvatarState(true);

        messageList = (RecyclerView) findViewIn(roomView, R.id.msgRecyclerView);
        lyricsButton = (ImageButton) findViewIn(roomView, R.id.ibt_geci_view);
        // Hidden until a song starts through showBgmInfo or the restore path in setupRoom.
        lyricsButton.setVisibility(View.GONE);
        chatButton = (ImageButton) findViewIn(roomView, R.id.ibt_liaotian);
        giftButton = (ImageButton) findViewIn(roomView, R.id.ibt_liwu);
        accompanimentButton = (ImageButton) findViewIn(roomView, R.id.ibt_banzou);
        orderListButton = (ImageButton) findViewIn(roomView, R.id.ibt_orderlist);
        orderButton = (Button) findViewIn(roomView, R.id.ibt_order);
        audioFilterButton = (ImageButton) findViewIn(roomView, R.id.ibt_audiofilter);
        micButton = (ImageButton) findViewIn(roomView, R.id.ibt_mic);
        tireButton = (ImageButton) findViewIn(roomView, R.id.ibt_trie);

        lyricLayout = (LinearLayout) findViewIn(roomView, R.id.lyricLayout);
        // The lyric panel starts hidden and is shown only once a song has lyrics to display.
        lyricLayout.setVisibility(View.GONE);
        lrcView = (LyricsLrcView) findViewIn(roomView, R.id.newLrcView);

        mrcView = (LyricsMrcView) findViewIn(roomView, R.id.newMrcView);

        volumeButton = (ImageButton) findViewIn(roomView, R.id.k_music_tiaoyin);
        cutButton = (ImageButton) findViewIn(roomView, R.id.k_music_qiege);

        giftAnimation = (LottieAnimationView) findViewIn(roomView, R.id.lottie_gift_full);

        //坐骑展示
        mountsLayout = (RelativeLayout) findViewIn(roomView, R.id.rl_store_mounts_show);
        mountsHeadView = (ImageView) findViewIn(roomView, R.id.iv_store_mounts_show_head);
        mountsNameView = (TextView) findViewIn(roomView, R.id.tv_store_mounts_show_name);
        mountsTextView = (TextView) findViewIn(roomView, R.id.tv_store_mounts_show_mounts);
        mountsIconView = (ImageView) findViewIn(roomView, R.id.iv_store_mounts_show_mounts);
        // 进入房间
        inRoomLayout = (LinearLayout) findViewIn(roomView, R.id.ll_inRoom);
        inRoomNameView = (EmojiTextView) findViewIn(roomView, R.id.tv_inRoomName);
        // Fake bold is set on the paint directly so the entering user's name renders bold.
        inRoomNameView.getPaint().setFakeBoldText(true);
        inRoomText = (TextView) findViewIn(roomView, R.id.tv_inRoom_text);
        inRoomVipIcon = (ImageView) findViewIn(roomView, R.id.iv_inRoomVip);

        // 明黄贵族
        yellowVipLayout = (FrameLayout) findViewIn(roomView, R.id.fl_inRoomVip_yellow);
        yellowVipHeadView = (CircleImageView) findViewIn(roomView, R.id.iv_inRoomVip_yellow_head);
        inRoomYellowVipIcon = (ImageView) findViewIn(roomView, R.id.iv_inRoomVip_yellow_vip);
        inRoomYellowVestIcon = (ImageView) findViewIn(roomView, R.id.iv_inRoomVip_yellow_vest);
        inRoomYellowNameView = (EmojiTextView) findViewIn(roomView, R.id.tv_inRoomName_yellow);


        quitButtonIcon.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        bossRipple.setOnClickListener(this);
        singerRipple.setOnClickListener(this);
        lyricsButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        accompanimentButton.setOnClickListener(this);
        orderListButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        audioFilterButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        tireButton.setOnClickListener(this);
        roomNameView.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The empty boss seat shows its invite prompt; tapping the seat while empty sends the
        // invite.
        bossRipple.setInviteVisible(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches every registered tap by view id; ids without a case fall into default and do
        // nothing.
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ibt_quit:
                // On confirm, exitRoom runs first, while the presenter and seat views still hold
                // the room state it reads, and only then does the activity finish. The creator
                // then tells bossAccid that the ticket is invalid.
                DialogUtils.showMsgDialog(this, "确定退出？", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        exitRoom();
                        finish();
                        //通知对方，ticket失效
                        if (presenter.isCreator()) {
                            // A P2P custom message to bossAccid with a TicketInvalidAttachment and
                            // the local extension ticketInvalid=true. Its config disables the
                            // unread count and push notification.
                            IMMessage msg = MessageBuilder.createCustomMessage(bossAccid, SessionTypeEnum.P2P, new TicketInvalidAttachment());
                            Map<String, Object> map = new HashMap<>();
                            map.put("ticketInvalid", true);
                            msg.setLocalExtension(map);
                            CustomMessageConfig config = new CustomMessageConfig();
                            config.enableUnreadCount = false;
                            config.enablePush = false;
                            msg.setConfig(config);
                            NIMClient.getService(MsgService.class).sendMessage(msg, false);
                        }

                        if (!presenter.isCreator() && presenter.getSinger() != null) {
                            finish();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.ibt_liaotian: // 聊天
                presenter.showMsgInput();
                break;
            case R.id.ibt_mic: // 麦克风
                // Toggles the opposite of micMuted. The flag, the temp cache mic state (3 after
                // unmuting, 2 after muting) and the presenter's mute display change only when the
                // engine callback arrives, posted to the UI thread.
                if (micMuted) {
                    muteLocalVoice(false, new WorkerThread.MuteLocalVoiceListener() {
                        @Override
                        public void onMuteResult(int res) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    micMuted = false;
                                    Sheng.getRoomTempCache().setMicState(3);
                                    presenter.updateMuteState();
                                }
                            });
                        }
                    });
                } else {
                    muteLocalVoice(true, new WorkerThread.MuteLocalVoiceListener() {
                        @Override
                        public void onMuteResult(int res) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    micMuted = true;
                                    Sheng.getRoomTempCache().setMicState(2);
                                    presenter.updateMuteState();
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.ibt_expression: // 发贴图
                // Built once on first use and reused. The room id falls back to an empty string
                // when roomInfo is null.
                if (expressionDialog == null) {
                    String roomId = roomInfo != null ? roomInfo.getCrId() + "" : "";
                    expressionDialog = new ExpressionDialog(this, roomId, new ExpressionDialog.ItemClickListener() {
                        @Override
                        public void onExpressionClick(String imagePath, String url, String md5, String id) {
                            // Expressions with an id go through the chat presenter; those without
                            // one are sent as an expression message carrying path, url and md5.
                            if (!TextUtils.isEmpty(id)) {
                                presenter.chatMesPresenter.sendStaticExpression(imagePath, url, md5, id);
                            } else {
                                presenter.sendExpression(imagePath, url, md5);
                            }
                        }
                    });
                }
                if (expressionDialog != null && !expressionDialog.isShowing()) {
                    expressionDialog.show();
                }
                break;
            case R.id.ibt_liwu: // 送礼物
                presenter.showGiftDialog();
                break;
            case R.id.k_music_qiege: // 切歌
                // Cutting a song hides the lyric UI, stops both lyric views and the music mixing,
                // and clears the LyricControlView singleton so a later instance does not restore
                // this song.
                lyricLayout.setVisibility(View.GONE);
                lyricsButton.setVisibility(View.GONE);
                stopLyrics();
                lyricsShowing = false;
                audioPreProcessing.stopMusicmixing();
                LyricControlView.getInstance().setDemandedSongDomain(null);
                LyricControlView.getInstance().setPlaying(false);
                break;
            case R.id.ibt_geci_view: // 歌词列表
                // The button background follows the state: img_gkroom_geci when the panel is
                // shown, img_gkroom_geci_no when it is hidden.
                if (lyricsShowing) {
                    lyricLayout.setVisibility(View.GONE);
                    lyricsButton.setBackgroundResource(R.drawable.img_gkroom_geci_no);
                    lyricsShowing = false;
                } else {
                    lyricLayout.setVisibility(View.VISIBLE);
                    lyricsButton.setBackgroundResource(R.drawable.img_gkroom_geci);
                    lyricsShowing = true;
                }
                break;
            case R.id.bt_editMsg: // 发送消息
                presenter.showMsgInput();
                break;
            case R.id.singer_img: // 演唱者头像
                // A card opens only when the singer's ssId differs from the value
                // AccountCache.getUserId() returns; tapping your own seat does nothing.
                if (singerRipple.getSingerInfo() != null && singerRipple.getSingerInfo().getSsId() != AccountCache.getUserId())
                    presenter.showUserCard(singerRipple.getSingerInfo().getSsId());
                break;
            case R.id.boss_img: // 点唱者邀请上麦
                // An occupied seat opens the user card unless the user is yourself. An empty seat
                // hides its invite prompt, sends the invite and disables itself, so further taps
                // cannot send another.
                if (bossRipple.hasUser()) {
                    if (bossRipple.getBosInfo() != null && bossRipple.getBosInfo().getSsId() != AccountCache.getUserId()) {
                        presenter.showUserCard(bossRipple.getBosInfo().getSsId());
                    }
                } else {
                    bossRipple.setInviteVisible(View.GONE);
                    sendInviteMessage(roomInfo);
                    bossRipple.setClickable(false);
                    bossRipple.setEnabled(false);
                }
                break;
            case R.id.ibt_shared: // 房间分享
                // The dialog is created once with type 2. The share data is rebuilt on every show,
                // with the singer's profile image when a singer is seated and a web link made of
                // SHARED_WEB_URL_ROOM plus the crId.
                if (shareDialog == null) {
                    shareDialog = new YYSKRoomShareDialog(this, 2, roomInfo.getCrId(), roomInfo.getRoomTitle());
                }
                if (shareDialog != null && !shareDialog.isShowing()) {
                    shareDialog.show();
                    SharedInfoDomain sharedInfo = new SharedInfoDomain();
                    sharedInfo.setTitle(getString(R.string.share_title3));
                    sharedInfo.setText(getString(R.string.share_text));
                    if (singerRipple.getSingerInfo() != null) {
                        sharedInfo.setImageUrl(singerRipple.getSingerInfo().getProfilePath());
                    }
                    sharedInfo.setWebUrl(SharedInfoDomain.SHARED_WEB_URL_ROOM + roomInfo.getCrId());
                    sharedInfo.setSharedType(0);
                    shareDialog.setShareDomain(sharedInfo);
                }
                break;
            case R.id.ibt_orderlist: // 房间订歌列表
                // Only the room creator can open the order list; for anyone else the tap does
                // nothing.
                if (presenter.isCreator()) {
                    new YYSSingleOrderListDialog(hostActivity, presenter).show();
                }
                break;
            case R.id.ibt_order: // 下单
                // Ordering needs a seated singer, whose ssId is passed to YYSPlaceOrderActivity
                // under tag_order_user_ssid.
                if (presenter.getSinger() != null) {
                    Intent orderIntent = new Intent(hostActivity, YYSPlaceOrderActivity.class);
                    orderIntent.putExtra("tag_order_user_ssid", presenter.getSinger().getSsId());
                    startActivity(orderIntent);
                }
                break;
            case R.id.ibt_trie: // 头饰
                showHeadwearDialog();
                break;
            case R.id.ibt_audiofilter: // 音效设置
                // The window is anchored to the tapped button; it exists only if initAudioFilter
                // ran in onCreate.
                audioFilterWindow.showWindow(view, true);
                break;
            case R.id.ibt_banzou: // 伴奏搜索
                presenter.showSongSearch(this);
                break;
            default:
                break;
        }
    }

    /*
    全屏礼物飘落动画
     */
    public void showGiftAnimation(final String giftName, int giftId) {
        // Needs a non-empty gift name and an id of at least 520; lower ids show nothing. The
        // falling-item count is 60 for 520, 90 for 1314 and 120 for 3344, and any other id of 520
        // or more also gets 60; for example id 1000 gives 60.
        if (!TextUtils.isEmpty(giftName) && giftId >= 520) {
            int cnt;
            if (520 == giftId) {
                cnt = 60;
            } else if (1314 == giftId) {
                cnt = 90;
            } else if (3344 == giftId) {
                cnt = 120;
            } else {
                cnt = 60;
            }
            FullGiftUtil.enqueueFallingGift(fallingView, giftName, cnt);
        }
    }

    /**
     * Empty; channel join, user offline, leave and extra engine events have no effect on this
     * screen.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onExtraEvent(int id, Object... obj) {
    }

    @Override
    public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        // Nothing is reported until the presenter holds room info. Each speaker gets its own
        // UI-thread runnable, which captures the array element after its uid has been rewritten.
        if (presenter.roomInfo != null) {
            for (final io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo volumeInfo : speakers) {
                // In these reports uid 0 stands for the local user. It is replaced in place with
                // AccountCache.getUserId() so the presenter can match it like any other id.
                if (volumeInfo.uid == 0) {
                    volumeInfo.uid = AccountCache.getUserId();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.onVolumeChanged(volumeInfo.uid, volumeInfo.volume);
                    }
                });
            }
        }
    }

    @Override
    public void onAudioMixingFinished() {
    }

    /**
     * Receives playback progress from the streaming client. When a song finishes, the lyric UI is
     * torn down on the UI thread. Otherwise the position and playing flag go to the
     * LyricControlView singleton on the calling thread, which is what lets a later instance with
     * reloadData false restore the lyrics.
     */
    private StubStreamingClient.MusicStateListener musicStateListener = new StubStreamingClient.MusicStateListener() {
        @Override
        public void onMusicStateChanged(long duration, long position, boolean finished) {
            if (finished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyricLayout.setVisibility(View.GONE);
                        lyricsButton.setVisibility(View.GONE);
                        // These resets change only the live preprocessing and are not written to
                        // AppConfig, so the next setupStreaming reads the user's saved volumes
                        // again.
                        audioPreProcessing.setAudioEffect(0);
                        audioPreProcessing.setMicVolValue(1.3f);
                        audioPreProcessing.setAccompyVolValue(0.8f);
                        stopLyrics();
                        lyricsShowing = false;
                    }
                });
            } else {
                LyricControlView.getInstance().updateProgress(position);
                LyricControlView.getInstance().setPlaying(true);
            }
        }
    };

    /**
     * The dialog is built once; every show reloads the hot commodities. A selection is sent to
     * wearCommodity, and the Long result decides the outcome: 1 stores the url in the static
     * RoomTempCache.headdressUrlNormal, refreshes the mic seats and sends the url to the opponent.
     * 2 shows an expired toast, and any other value, including null, shows a failure toast.
     */
    public void showHeadwearDialog() {
        if (headwearDialog == null) {
            headwearDialog = new YYSKRoomTireDialog(this.hostActivity, new YYSKRoomTireDialog.ItemClickListener() {

                @Override
                public void onCommoditySelected(final long headdressId, final String url) {
                    ShoppingServiceImpl.getInstance().wearCommodity(headdressId, new ICommonListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            handleResult((Long) obj);
                        }

                        @Override
                        public void onError(Exception e) {
                            showToast("设置失败~");
                        }

                        public void handleResult(Long useCount) {
                            if (useCount != null && useCount == 1) {
                                RoomTempCache.headdressUrlNormal = url;
                                presenter.refreshMicSeats();
                                presenter.sendToOpponent(url);
                            } else if (useCount != null && useCount == 2) {
                                showToast("头饰已失效~");
                            } else {
                                showToast("设置失败~");
                            }
                        }
                    });
                }
            });
        }
        headwearDialog.show();
        headwearDialog.loadHotCommodities();
    }

    /**
     * Stops both lyric views whichever one is running, so callers need not know the song type.
     */
    public void stopLyrics() {
        mrcView.stop();
        lrcView.stopRefresh();
    }

    /**
     * 显示当前歌曲信息
     */
    @Override
    public void showBgmInfo(String songId, int type, String songName) {
        // The presenter starts the lyric for this song first. The panel is visible only for a
        // non-empty songId, while the lyrics button is shown either way. Type 1 shows lrcView and
        // hides mrcView, and any other type does the reverse.
        presenter.startLyric(songId, type, songName);
        if (TextUtils.isEmpty(songId)) {
            lyricLayout.setVisibility(View.GONE);
        } else {
            lyricLayout.setVisibility(View.VISIBLE);
        }
        lyricsButton.setVisibility(View.VISIBLE);
        if (type == 1) {
            mrcView.setVisibility(View.GONE);
            lrcView.setVisibility(View.VISIBLE);
            lrcView.startRefresh();
        } else {
            lrcView.setVisibility(View.GONE);
            mrcView.setVisibility(View.VISIBLE);
            mrcView.start();
        }
        lyricsButton.setVisibility(View.VISIBLE);
        lyricsShowing = true;
    }

    @Override
    public void playBgmFile(String filePath) {
        // Mixing starts only if IFSServiceImpl finds the file; otherwise a toast is shown and
        // playback does not change.
        if (IFSServiceImpl.fileExists(filePath)) {
            audioPreProcessing.startMusicmixing(filePath);
        } else {
            showToast("歌曲文件不存在~");
        }
    }

    private void initAudioFilter() {
        // Each choice is applied to the live preprocessing and saved in AppConfig. The saved
        // volumes are what setupStreaming reads on the next join. Both the audio type and the
        // voice type id are saved through AppConfig.setEffectVolume.
        audioFilterWindow = new AudioFilterWindow(this, new AudioFilterWindow.OnSelectedAudioTypeListener() {
            @Override
            public void onSelectedAudioType(int id) {
                audioPreProcessing.setAudioEffect(id);
                AppConfig.setEffectVolume(id);
            }

            @Override
            public void onSelectedVoiceType(int id) {
                audioPreProcessing.setEffect(id);
                AppConfig.setEffectVolume(id);

            }

            @Override
            public void onSoundVolumeChanged(float volume) {
                audioPreProcessing.setAccompyVolValue(volume);
                AppConfig.setAccomyVolume(volume);
            }

            @Override
            public void onMicroVolumeChanged(float volume) {
                audioPreProcessing.setMicVolValue(volume);
                AppConfig.setMicroVolume(volume);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screenshot watching is active only while the activity is in the foreground; onPause
        // stops it.
        FileObserverUtils.setSnapShotCallBack(new SnapShotTakeCallBack(this));
        FileObserverUtils.startWatching();

    }

    @Override
    protected void onPause() {
        // A null presenter means the version check in onCreate stopped setup, so only the watcher
        // is stopped.
        if (presenter == null) {
            FileObserverUtils.stopWatching();
            super.onPause();
            return;
        }
        // While a singer is seated, the cached room image becomes the singer's profile path, with
        // an empty string for null.
        if (presenter.getSinger() != null) {
            String url = presenter.getSinger().getProfilePath();
            Sheng.getRoomTempCache().setRoomImage(url == null ? "" : url);
        }
        FileObserverUtils.stopWatching();
        // Posts event code 9007 whose int is 2 when both seats are occupied and 0 otherwise.
        MessageEvent event = new MessageEvent(9007);
        boolean singerInMic = singerRipple.hasUser();
        boolean bossInMic = bossRipple.hasUser();
        event.setEventInt(singerInMic && bossInMic ? 2 : 0);
        EventBus.getDefault().post(event);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Without a presenter the default back runs. With no singer the room is exited and closed.
        // With a singer and overlay permission, a floating window is requested and the activity
        // closes without exitRoom, so the room stays joined. With a singer but no permission, back
        // does nothing.
        if (presenter == null) {
            super.onBackPressed();
        } else if (presenter.getSinger() == null) { // 演唱者不存在
            exitRoom();
            super.onBackPressed();
        } else if (PermissionUtils.checkOverlayPermission(this)) {
            FlowWindowUtil.requestShowFlowWindow();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops user info observing and removes pending waiting-animation messages so none touch
        // views after destruction. It also unregisters the engine handler added in joinChatRoom
        // and releases the mount views bound in setupRoom.
        super.onDestroy();
        if (presenter != null) {
            presenter.observeUserInfo(false);
        }
        waitingHandler.removeCallbacksAndMessages(null);
        getEngineEventHandler().removeEventHandler(this);
        MountsShowUtil.release();
    }

    public void sendInviteMessage(ChatRoomInfoDomain roomInfoDomain) {
        // Nothing happens when bossAccid is empty. Otherwise a P2P custom message wrapping the
        // room info goes to that account, and the boss seat shows a masked placeholder with only
        // the stored avatar while the waiting animation starts after 300 ms, then steps every 500
        // ms.
        String account = bossAccid;// 点唱者数据
        if (!StringUtils.isEmpty(account)) {
            SingleChatRoomAttachment attachment = new SingleChatRoomAttachment(roomInfoDomain);
            IMMessage message = MessageBuilder.createCustomMessage(account, SessionTypeEnum.P2P, attachment);
            NIMClient.getService(MsgService.class).sendMessage(message, false);
            waitingText.setVisibility(View.VISIBLE);
            UserDomain bossInfo = new UserDomain(); // 处理点唱者数据
            bossInfo.setNickname("");
            bossInfo.setProfilePath(bossAvatar);
            bossInfo.setAccId("");
            bossRipple.setOnBossUser(bossInfo);
            bossRipple.showMask();
            waitingHandler.sendEmptyMessageDelayed(1, 300);
        }
    }

    /**
     * Keeps the page views in a list. instantiateItem adds the view itself and returns it as the
     * page key, which is why isViewFromObject compares by identity.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> pages = null;

        public MyViewPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        public int getCount() {
            // A null list reports zero pages instead of throwing.
            return pages == null ? 0 : pages.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Registers this activity for engine callbacks before the join, so volume reports reach
     * onAudioVolumeIndication, and prepares streaming before the channel join is requested. A room
     * whose tag is "onesheng0" is not joined; the user only sees a toast. When the current account
     * is bossAccid, the microphone starts muted.
     */
    private void joinChatRoom() {
        getEngineEventHandler().addEventHandler(this);
        configureAudio(0, 1);
        setupStreaming();
        if ("onesheng0".equals(roomTag)) {
            showToast("加入房间失败，退出重试~");
        } else {
            joinChannel(roomTag, getCurrentUserId());
        }

        if (bossAccid != null && bossAccid.equals(AccountCache.getAccount())) {
            setMicMuted(true);
        }
    }

    private void setupStreaming() {
        // A new client wraps pushStreamKits on each join, and musicStateListener is attached
        // before the preprocessing is registered with it.
        streamingClient = new StubStreamingClient(pushStreamKits);
        streamingClient.setMusicStateListener(musicStateListener);
        audioPreProcessing.setStreamingClient(streamingClient);
        audioPreProcessing.registerPreProcessing();
        // The effect starts at 0, while both volumes come from AppConfig, where the audio filter
        // window saves them.
        audioPreProcessing.setAudioEffect(0);
        audioPreProcessing.setAccompyVolValue(AppConfig.getAccomyVolume());
        audioPreProcessing.setMicVolValue(AppConfig.getMicroVolume());
    }

    /**
     * Unlike the mic button, this sets the button drawable itself (groom_closemic when muted,
     * img_gkroom_mic otherwise). It does not change the temp cache mic state or call the
     * presenter. The flag changes only in the engine callback.
     */
    public void setMicMuted(final boolean mute) {
        muteLocalVoice(mute, new WorkerThread.MuteLocalVoiceListener() {
            @Override
            public void onMuteResult(int res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mute) {
                            micButton.setBackgroundResource(R.drawable.groom_closemic);
                        } else {
                            micButton.setBackgroundResource(R.drawable.img_gkroom_mic);
                        }
                        micMuted = mute;
                    }
                });
            }
        });
    }

    /*
    停止等待动画
     */
    public void stopWaiting() {
        // Removing every pending message ends the self-rescheduling loop in waitingHandler before
        // the label is hidden.
        waitingHandler.removeCallbacksAndMessages(null);
        waitingText.setVisibility(View.GONE);
    }

    public void exitRoom() {
        // Resets room state first, then reads which seats are occupied. When the presenter has
        // room info, the creator notifies the boss seat holder and anyone else notifies the
        // singer, each notice carrying the current user's name. After that the seats and temp
        // cache are cleared and the NIM chat room is exited. Without room info only resetRoomState
        // runs.
        resetRoomState();
        boolean singerInMic = singerRipple.hasUser();
        boolean bossInMic = bossRipple.hasUser();
        if (presenter.roomInfo != null) {
            if (presenter.roomInfo.getCreator().equals(AccountCache.getAccount())) {
                if (bossInMic && bossRipple.getBosInfo() != null) {
                    agoraMsgService.sendLeaveRoomNotice(presenter.roomInfo.getRoomId(),
                            bossRipple.getBosInfo().getAccId(), AccountCache.getUserInfo().getName());
                }
            } else {
                if (singerInMic && singerRipple.getSingerInfo() != null) {
                    agoraMsgService.sendLeaveRoomNotice(presenter.roomInfo.getRoomId(),
                            singerRipple.getSingerInfo().getAccId(), AccountCache.getUserInfo().getName());
                }
            }
            Sheng.getRoomTempCache().setMicState(3);
            singerRipple.clearSinger();
            bossRipple.clearBoss();
            Sheng.getRoomTempCache().reset();
            NIMClient.getService(ChatRoomService.class).exitChatRoom(presenter.roomInfo.getRoomId());
        }
    }


    /**
     * Builds the title as singer name, 与, boss name and 的陪伴房; nothing is set when the current user
     * or roomInfo is null.
     */
    public void updateRoomTitle() {
        UserDomain userDomain = Sheng.getInstance().getCurrentUser();
        if (userDomain != null && roomInfo != null) {
            String bossName;
            String singerName;
            UserService userService = NIMClient.getService(UserService.class);
            // 点唱者昵称
            if (userDomain.getSsId() == roomInfo.getSsId()) {
                if (userService.getUserInfo(bossAccid) == null) {
                    bossName = "";
                } else {
                    bossName = userService.getUserInfo(bossAccid).getName();
                }
            } else {
                if (userService.getUserInfo("ss" +
                        roomInfo.getSsId()) == null) {
                    bossName = "";
                } else {
                    bossName = userService.getUserInfo("ss" +
                            roomInfo.getSsId()).getName();
                }
            }
            if (bossName == null) {
                bossName = "";
            }
            // Names over 5 characters are cut to 5 plus "...", so "ABCDEFG" becomes "ABCDE...";
            // the singer nickname below is cut the same way.
            if (bossName.length() > 5) {
                bossName = bossName.substring(0, 5) + "...";
            }

            // The singer part of the title is the current user's own nickname, with null treated
            // as empty.
            String singerNickname = userDomain.getNickname();
            if (singerNickname == null) {
                singerNickname = "";
            }
            if (singerNickname.length() > 5) {
                singerNickname = singerNickname.substring(0, 5) + "...";
            }

            singerName = singerNickname;

            roomNameView.setText(singerName + "与" + bossName + "的陪伴房");
        }
    }

    /**
     * Returns whatever the title view shows: the composed title after updateRoomTitle ran, or the
     * layout's initial text otherwise.
     */
    public String getRoomName() {
        return roomNameView.getText().toString();
    }
}
