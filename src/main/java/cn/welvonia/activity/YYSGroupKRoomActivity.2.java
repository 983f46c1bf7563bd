package cn.welvonia.activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import cn.welvonia.activity.dialog.YYSPiaRecordDialog;
import cn.welvonia.activity.dialog.YYSPiaRecordReleaseDialog;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.progress.target.BGDrawableResViewTarget;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * K群包房
 */

public class YYSGroupKRoomActivity extends YYSBaseActivity implements LiveRoomBGMView, View.OnClickListener, AGEventHandler, IPiaRecordView, KRoomView {

    /**
     * Static, so one map is shared by every instance of this activity and keeps its entries after
     * the activity finishes.
     */
    public static Map<Long, GiftDomain> giftMap = new HashMap<>();

    public GroupKRoomPresenter presenter;
    private YYSPiaRecordDialog piaRecordDialog;
    private YYSPiaRecordReleaseDialog piaRecordReleaseDialog;

    // UI控件
    private ImageView backgroundView;
    private ImageView avatarView;
    private TextView roomNameView;  // 房间名称
    private TextView onlineNumView; // 在线人数

    // 麦位
    private RippleViewLayout[] micLayouts;
    private RippleViewLayout micSeat1Layout;
    private RippleViewLayout micSeat2Layout;
    private RippleViewLayout micSeat3Layout;
    private RippleViewLayout micSeat4Layout;
    private RippleViewLayout micSeat5Layout;
    private RippleViewLayout micSeat6Layout;
    private RippleViewLayout micSeat7Layout;
    private RippleViewLayout micSeat8Layout;
    public boolean isMicLocked = false;

    private ImageButton muteButton; // 靜音
    private ImageButton moreButton;  // 更多
    private ImageButton topMoreButton;
    private ImageButton closeButton;
    private RecyclerView onlineRecyclerView;    // 在线人数列表
    private RecyclerView queueRecyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private TwinklingRefreshLayout avatarBoxRefreshLayout;
    private TwinklingRefreshLayout mRefreshLayout;

    //--------------------底部布局
    private ImageButton chatButton;     // 聊天
    private ImageButton redPacketButton; //红包
    private ImageButton giftButton; // 礼物

    private RecyclerView giftRecyclerView;
    public ImageButton micBtn;

    // 表情
    private ImageButton expressionButton;
    private Button actionButton;
    private View contributionView;
    // 麦序
    private View contentView;
    private TextView requestMicView;
    private TextView controlNameView;
    private ImageView favoriteIcon;   // 收藏

    private ControlRippleLayout rippleLayout;


    public View lyricLayout;  // 歌词布局
    private TextView orderButtonText;
    private LyricsLrcView lrcView;
    private LyricsMrcView lyricsView;

    private TextView topicTextView;
    private ImageView editTopicIcon;   // 编辑话题
    private LinearLayout controlBar;

    private ImageButton musicTuneButton;
    private ImageButton musicCutButton;

    public ImageButton lyricViewButton;
    private RecyclerView avatarRecyclerView;
    private LinearLayout giftBannerLayout;
    private TextView giftBannerText;
    private ImageView giftBannerIcon;
    private TextView giftBannerNumView;

    private LinearLayout giftBannerAllLayout;
    private TextView giftBannerAllText;
    private ImageView giftBannerAllIcon;
    private TextView giftBannerAllNumView;


    private FrameLayout secondFrame;
    private FrameLayout callLayout;
    private TextView callText;
    private ImageView moveViewIcon;

    private ViewPager contentPager;
    private SurfaceView playSurfaceView;

    private LinearLayout shareSongLayout; // 分享唱歌布局
    private RelativeLayout emulatorHintLayout;
    private ImageView idleIcon;  // pia
    private ImageView piaLongIcon;   // pia长
    private TextView recordTimeText;    // 时间
    private FrameLayout piaRecordFrame;

    private FallingView fallingView;    // 飘屏

    private String channelName = "";
    private String roomId;
    private boolean isMicOn = true;
    private boolean isReloadData = false;
    private BGDrawableResViewTarget bgDrawableTarget;
    private LottieAnimationView giftAnimationView;

    private ImageView datingPhaseOneIcon;
    private TextView datingRestartText;

    private ImageView announceIcon;
    private TextView announceView;
    private ImageView handIcon;
    private TextView handStatusText;
    private RelativeLayout bgLayout;
    private TextView handTimeText;
    private TextView datingSelectText;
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
    private ImageView extraIcon;
    private TextView contributionNumView;

    private RadioGroup listRadioGroup;

    private FrameLayout inRoomVipYellowFrame;
    private CircleImageView avatarImage;
    private EmojiTextView contentTextView;
    private EmojiTextView emojiText;
    private TextView inRoomTextView;
    private ImageView coverImage;

    private ImageView announceResultIcon;
    private TextView announceResultView;

    private ImageView goodVoicePrepIcon;
    private TextView goodVoiceRestartText;
    private ImageView goodVoiceResultIcon;
    private TextView goodVoicePerformText;

    private FrameLayout avatarBoxFrame;
    private BlurLayout avatarBoxBlurLayout;
    private ImageView avatarBoxBackIcon;
    private RecyclerView avatarBoxRecycler;

    private LinearLayout avatarBoxBuyLayout;
    private TextView avatarBoxPriceOneView;
    private TextView avatarBoxPriceTwoView;
    private TextView avatarBoxPriceSendView;

    private RippleViewBossLayout bossRippleLayout;

    private LinearLayout controlLayout;

    private RelativeLayout storeMountsLayout;
    private ImageView storeMountsHeadIcon;    // 头像

    private TextView storeMountsNameView;
    private TextView storeMountsView;
    private ImageView storeMountsIcon;    // 座驾icon

    private ImageView inRoomVipYellowVipIcon;
    private ImageView inRoomVipYellowVestIcon;

    private ImageView pkInstructIcon;   // pk 规则

    private FrameLayout pkWinFrame;
    private ImageView pkWinTopIcon;
    private FrameLayout pkWinBottomFrame;
    private ImageView pkWinCloseIcon;

    private FrameLayout pkDrawFrame;
    private ImageView pkDrawIcon;
    private ImageView pkDrawCloseIcon;

    private ImageView pkWinOneIcon;
    private TextView pkWinOneView;
    private ImageView pkWinTwoIcon;
    private ImageView pkWinLieTwoIcon;
    private TextView pkWinTwoView;
    private ImageView pkWinThreeIcon;
    private ImageView pkWinLieThreeIcon;
    private TextView pkWinThreeView;
    private ImageView micIconA;
    private ImageView micIconB;
    private TextView pkWinFourView;

    private FrameLayout pkWinOneFrame;
    private FrameLayout pkWinTwoFrame;
    private FrameLayout pkWinThreeFrame;
    private FrameLayout pkWinFourFrame;

    private UserDomain currentUser;
    /**
     * Pager adapter over a fixed list of prebuilt pages; each position always maps to the same
     * View object.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view itself; it stays in the list and is added again when the pager
            // re-instantiates that position.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is both added and returned as the page key, which is what lets
            // isViewFromObject match by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity is enough here because instantiateItem returns the page view itself as the
            // key.
            return (arg0 == arg1);
        }
    }


    /**
     * Reads the room from the intent, builds the three pager pages, binds every view and registers
     * click handlers. The view fields stay null until this has run.
     */
    private void initViews() {
        // The current user is read once, when the views are set up.
        currentUser = Sheng.getInstance().getCurrentUser();
        roomId = getIntent().getStringExtra("chatroomid");
        // Defaults to true when the intent carries no such extra.
        isReloadData = getIntent().getBooleanExtra("is_reload_data", true);
        // Built from the intent's room id, e.g. "123" gives "sheng123". A missing extra leaves
        // roomId null, and String.format then yields "shengnull".
        channelName = String.format("sheng%s", roomId);
        // Stored in the room cache before the presenter is created, so the channel name is already
        // in place when the presenter is constructed.
        Sheng.getRoomTempCache().setChannelName(channelName);
        // Has to follow the intent reads above, because roomId and isReloadData are passed
        // straight into the constructor.
        presenter = new GroupKRoomPresenter(this, agoraMsgService, roomId,isReloadData);

        backgroundView = (ImageView) findView(R.id.wholeLayout);
        backgroundView.setBackgroundResource(R.drawable.kroom_bg03);
        avatarView = (ImageView) findView(R.id.iv_back);
        roomNameView = (TextView) findView(R.id.tv_roomName);
        onlineNumView = (TextView) findView(R.id.tv_onlineNum);
        topMoreButton = (ImageButton) findView(R.id.ibt_gengduo);
        favoriteIcon = (ImageView) findView(R.id.iv_favorite);

        contentPager = (ViewPager) findView(R.id.viewPager);
        playSurfaceView = (SurfaceView) findView(R.id.play_surface_view);
        avatarBoxFrame = (FrameLayout) findView(R.id.fl_room_send_avatar_box);

        avatarBoxBlurLayout = (BlurLayout) findView(R.id.blurLayout);
        avatarBoxBackIcon = (ImageView) findView(R.id.iv_back_avatar_box);
        avatarBoxRefreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_avatar_box);
        avatarBoxRecycler = (RecyclerView) findView(R.id.rv_avatar_box);
        avatarBoxBuyLayout = (LinearLayout) findView(R.id.ll_avatar_box_buy);
        avatarBoxPriceOneView = (TextView) findView(R.id.tv_avatar_box_price_one);
        avatarBoxPriceTwoView = (TextView) findView(R.id.tv_avatar_box_price_two);
        avatarBoxPriceSendView = (TextView) findView(R.id.tv_avatar_box_price_send);

        List<View> views = new ArrayList<View>();
        // Pages are inflated without a parent; the pager attaches them itself in instantiateItem.
        View page1 = View.inflate(this, R.layout.layout_kroom_management, null);

        // 按房间的展示模式选择主页面布局
        ChatRoomInfoDomain mRoom = Sheng.getRoomTempCache().getChatRoomInfoDomain();
        View page2;
        // The constant string is the receiver of equals, so a null show type falls through to the
        // default layout, as does a null room. Each branch picks a different main layout, yet
        // every page2 lookup below runs against whichever one was chosen, so each variant has to
        // define the IDs used there.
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
        // The add order fixes the page indices: 0 management, 1 main room, 2 messages.
        views.add(page1);
        views.add(page2);
        views.add(page3);
        MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(views);
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Opens on the main room page, with management to the left and messages to the right. The
        // adapter must already be set for this index to exist.
        contentPager.setCurrentItem(1);

        // Lookups search inside each inflated page, since these views live in the pager's pages
        // rather than in the activity's own layout.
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
        lyricViewButton = (ImageButton) findViewIn(page2, R.id.ibt_geci_view);
        // The lyric toggle button starts hidden.
        lyricViewButton.setVisibility(View.GONE);
        contributionView = findViewIn(page2, R.id.tv_gongxian);
        contributionView.setBackgroundResource(R.drawable.kroom_gongxian);
        chatButton = (ImageButton) findViewIn(page2, R.id.ibt_liaotian);
        redPacketButton = (ImageButton) findViewIn(page2, R.id.ibt_hongbao);
        giftButton = (ImageButton) findViewIn(page2, R.id.ibt_liwu);
        giftButton.setBackgroundResource(R.drawable.img_gkroom_gift);

        contributionNumView = (TextView) findViewIn(page2, R.id.tv_gxNum);
        micBtn = (ImageButton) findViewIn(page2, R.id.ibt_mic);

        // Mic state is restored from the room cache: when the mic is on, the button shows the
        // close-mic image, and isMicOn is kept in step with the cache.
        if (Sheng.getRoomTempCache().isMicOn()) {
            micBtn.setBackgroundResource(R.drawable.groom_closemic);
            isMicOn = true;
        } else {
            micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
            isMicOn = false;
        }
        // Lock state is likewise taken from the room cache when the views are set up.
        isMicLocked = Sheng.getRoomTempCache().isMicLocked();
        muteButton = (ImageButton) findViewIn(page2, R.id.ibt_mute);
        moreButton = (ImageButton) findViewIn(page2, R.id.ibt_more);
        closeButton = (ImageButton) findViewIn(page2, R.id.ibt_filter);
        expressionButton = (ImageButton) findViewIn(page2, R.id.ibt_expression);
        contentView = findViewIn(page2, R.id.fra_request_maixu);
        requestMicView = (TextView) findViewIn(page2, R.id.ibt_request_maixu);
        lyricLayout = findViewIn(page2, R.id.lyricLayout);

        // Needs lyricLayout to have been found on the line above.
        bgDrawableTarget = new BGDrawableResViewTarget(lyricLayout);

        // The lyric area starts hidden and the control ripple starts visible.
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
        // Seat IDs run 1 to 8 and match the sit_1 to sit_8 layout IDs.
        micSeat1Layout.setMicPhoneId(1);
        micSeat2Layout.setMicPhoneId(2);
        micSeat3Layout.setMicPhoneId(3);
        micSeat4Layout.setMicPhoneId(4);
        micSeat5Layout.setMicPhoneId(5);
        micSeat6Layout.setMicPhoneId(6);
        micSeat7Layout.setMicPhoneId(7);
        micSeat8Layout.setMicPhoneId(8);

        // Seat 8 becomes a boss seat only for a known room whose show type is none of the four
        // special modes, and that includes a null show type. With no cached room the default
        // layout is still used, but seat 8 stays a regular seat.
        if (mRoom != null && !"hand_pattern".equals(mRoom.getShowType())
                && !"pk_pattern".equals(mRoom.getShowType())
                && !"good_voice".equals(mRoom.getShowType())
                && !"assign_order".equals(mRoom.getShowType())) {
            micSeat8Layout.setIsBoss(true);
        }

        // The separate boss seat is marked as boss in every mode.
        bossRippleLayout.setIsBoss(true);
        // Array index i holds seat i + 1, e.g. micLayouts[0] is seat 1 and micLayouts[7] is seat
        // 8.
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

        piaRecordDialog = new YYSPiaRecordDialog(this, this);
        piaRecordReleaseDialog = new YYSPiaRecordReleaseDialog(this, this);
        initHeadDialog();

        fallingView = (FallingView) findViewIn(page2, R.id.fallingView);
        controlNameView = (TextView) findViewIn(page2, R.id.control_name);
        // Hands the name view to the ripple layout, so the lookup just above must run first.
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
        micIconA = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_four);
        micIconB = (ImageView) findViewIn(page2, R.id.iv_kroom_main_pk_win_lie_four);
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
        // Fake bold draws the name bold through the paint, whatever the font's own weight.
        emojiText.getPaint().setFakeBoldText(true);
        inRoomTextView = (TextView) findViewIn(page2, R.id.tv_inRoom_text);
        coverImage = (ImageView) findViewIn(page2, R.id.iv_inRoomVip);

        inRoomVipYellowFrame = (FrameLayout) findViewIn(page2, R.id.fl_inRoomVip_yellow);
        avatarImage = (CircleImageView) findViewIn(page2, R.id.iv_inRoomVip_yellow_head);
        inRoomVipYellowVipIcon = (ImageView) findViewIn(page2, R.id.iv_inRoomVip_yellow_vip);
        inRoomVipYellowVestIcon = (ImageView) findViewIn(page2, R.id.iv_inRoomVip_yellow_vest);
        contentTextView = (EmojiTextView) findViewIn(page2, R.id.tv_inRoomName_yellow);

        // These listeners are set without null checks, so any view listed here that the chosen
        // main layout lacks throws a NullPointerException while the room opens.
        avatarView.setOnClickListener(this);
        roomNameView.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        topMoreButton.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        // The control ripple gets its own listener instead of the activity's onClick.
        rippleLayout.setOnClickListener(new RoomControlBtnListener());
        lyricViewButton.setOnClickListener(this);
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

}
