/*
 * Renders one microphone seat of a voice room. It inflates one of four seat layouts, chosen by the
 * layoutType attribute. Callers push seat data in through setOnMicPhoneUser or updateEmptyMic, and
 * overlay a room mode with setIsBoss, setDatingView, setPKView or setGoodVoiceView. The flags
 * isBoss, isDating, isPk and isGoodVoice set by those mode calls decide which placeholder and
 * background images later data updates pick. The state methods (select state, charm count, crown,
 * chair backs) read the stored micPhoneUser and do nothing until setOnMicPhoneUser has stored one.
 * Chair rotation progress is kept in AppConfig under a per-seat key, so it outlives this view.
 */
package cn.welvonia.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

/**
 * Ripple的水波动画
 */
public class RippleViewLayout extends FrameLayout {

    /**
     * Kept for inflating, image loading and dp conversion, and for checking whether the host is a
     * YYSGroupKRoomActivity whose micBtn can be updated.
     */
    private Context context;
    private ImageView tireBg; // 头像框

    private CircleImageView micImage; // 头像
    private ImageView bossBg; // boss背景（圈子聊天室频道的boss）
    private ImageView headBg; // 头像背景
    private TextView upMaiText; // 上麦的文字显示
    private ImageView muteState; // 麦的状态（是开着还是关着）
    private ImageView selectState; // 表白or传递的麦
    private ImageView datingNumber; // 约会时编号图标
    private LinearLayout charmLayout; // 魅力值布局
    private TextView charmNum; // 魅力数
    private ImageView crownIcon; // 皇冠
    private ImageView charmIcon; // pk时的战斗力 或 约会时爱意值的图标

    /**
     * Made visible when a user takes the seat. updateEmptyMic stops it, and in layout 2 also hides
     * it for seats 5 to 8.
     */
    private WaveRippleView rippleView;
    private LinearLayout zhiPaiLayout; // 值排的图标
    private ImageView zhiPai01;
    private ImageView zhiPai02;
    private ImageView zhiPai03;
    private ImageView zhiPai04;
    private ImageView zhiPai05;
    /**
     * The five zhiPai slots in fixed order, handed together to MyUtils.loadSeatAvatars.
     */
    private ImageView[] zhiPaiViews;
    /**
     * The pending hide task is kept so that a new setZhiPaiImage call can cancel the previous 4.5
     * second timer before posting its own.
     */
    private Runnable zhiPaiHideRunnable;

    /**
     * Read once in the constructor. Type 1 shows the pkNumber badge and the combat icon, and is
     * the only type setPKStateView handles. Type 2 is the only type with chair handling, and it
     * skips headdress frames. Several methods skip their work for types 1 and 2.
     */
    private int layoutType; // layout_ripple_view.xml - 0 ; layout_ripple_view1.xml - 1 ; layout_ripple_view2.xml - 2 ; layout_ripple_view3.xml - 3
    // pk 麦位号
    private TextView pkNumber; // 麦位号
    /**
     * Set by setMicPhoneId. It picks the badge colour, decides which empty seats are hidden in
     * layout 2, and builds the AppConfig key for this seat's chair rotation.
     */
    private int micPhoneId;
    private boolean isBoss; // 是否是老板位
    private boolean isDating; // 是否是约会时的状态
    private boolean isPk; // 是否是pk状态
    private boolean isGoodVoice; // 是否是好声音的状态

    private GroupKRoomPresenter presenter;
    /**
     * The last user passed to setOnMicPhoneUser, including empty-seat users with ssId 0.
     * updateEmptyMic reads its lock state, and the state methods read its ids and counts.
     */
    private ChatRoomMicPhoneDomain micPhoneUser;

    // 好声音座位
    private ImageView positiveBg;
    /**
     * Together with positiveBg, the back and front chair images. setGoodVoiceStateView toggles
     * them, and playChairAnimation flips from this one to positiveBg.
     */
    private ImageView reverseBg;


    /**
     * Exposed only through getGifView. This class does not drive it.
     */
    private GifMsgView gifView;


    /**
     * Both shorter constructors chain to the three-argument one, so layoutType is read and init
     * runs exactly once however the view is created.
     */
    public RippleViewLayout(Context context) {
        this(context, null);
    }

    public RippleViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Index 0 of the RippleViewLayout styleable is read as the layout type. When no attribute
        // is given, for example when built in code with null attrs, the type stays 0 and the
        // default layout is used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleViewLayout);
        try {
            // 读取布局类型，默认为0
            layoutType = a.getInt(0, 0);
        } finally {
            //取出AttributeSet数组必须要做以下的操作
            a.recycle();
        }
        // Must follow the attribute read, because init picks the layout resource from layoutType.
        init();
    }

    /**
     * Inflating with this view as root attaches the layout, so childView is this layout itself.
     * All lookups below search the inflated tree. The starting state is the plus-mic placeholder,
     * with the mute, select, dating number and zhiPai views hidden.
     */
    private void init() {
        View childView = null;
        if (3 == layoutType) {
           childView = View.inflate(context, R.layout.layout_ripple_view3, this);
        } else if (2 == layoutType) {
            childView = View.inflate(context, R.layout.layout_ripple_view2, this);
        } else if (1 == layoutType) {
            childView = View.inflate(context, R.layout.layout_ripple_view1, this);
        } else {
            // Any value other than 1, 2 or 3, including 0, falls back to the default layout.
            childView = View.inflate(context, R.layout.layout_ripple_view, this);
        }
        // Each of the four layouts must contain the ids looked up here, because several results
        // are dereferenced right away and the rest are used by later methods.
        gifView = (GifMsgView) childView.findViewById(R.id.iv_gif);
        rippleView = (WaveRippleView) childView.findViewById(R.id.wRippleView);
        micImage = (CircleImageView) childView.findViewById(R.id.iv_imgUpMai);
        micImage.setImageResource(R.drawable.img_gkroom_plus_mic);
        upMaiText = (TextView) childView.findViewById(R.id.tv_upMai);
        bossBg = (ImageView) childView.findViewById(R.id.iv_bossBg);
        headBg = (ImageView) childView.findViewById(R.id.iv_headBg);
        muteState = (ImageView) childView.findViewById(R.id.mutestate);
        muteState.setVisibility(View.GONE);
        selectState = (ImageView) childView.findViewById(R.id.iv_select_state);
        selectState.setVisibility(View.GONE);
        datingNumber = (ImageView) childView.findViewById(R.id.iv_dating_number);
        datingNumber.setVisibility(View.GONE);
        charmLayout = (LinearLayout) childView.findViewById(R.id.ll_charm);
        charmNum = (TextView) childView.findViewById(R.id.tv_charmNum);
        crownIcon = (ImageView) childView.findViewById(R.id.iv_crown);
        charmIcon = (ImageView) childView.findViewById(R.id.iv_charm_icon);
        pkNumber = (TextView) childView.findViewById(R.id.tv_pk_number);

        positiveBg = (ImageView) childView.findViewById(R.id.iv_positive_bg);
        reverseBg = (ImageView) childView.findViewById(R.id.iv_reverse_bg);

        tireBg = (ImageView) childView.findViewById(R.id.iv_tireBg);
        zhiPaiLayout = (LinearLayout) childView.findViewById(R.id.ll_zhipai);
        zhiPaiLayout.setVisibility(View.GONE);
        zhiPai01 = (ImageView) childView.findViewById(R.id.zhipai01);
        zhiPai02 = (ImageView) childView.findViewById(R.id.zhipai02);
        zhiPai03 = (ImageView) childView.findViewById(R.id.zhipai03);
        zhiPai04 = (ImageView) childView.findViewById(R.id.zhipai04);
        zhiPai05 = (ImageView) childView.findViewById(R.id.zhipai05);
        zhiPaiViews = new ImageView[] {zhiPai01, zhiPai02, zhiPai03, zhiPai04, zhiPai05};

        // Layout 1 swaps in the combat icon and shows the seat number badge. Every other layout
        // uses the love-charm icon and hides the badge.
        if (1 == layoutType) {
            charmIcon.setImageResource(R.drawable.img_pk_combat);
            pkNumber.setVisibility(VISIBLE);
        } else {
            charmIcon.setImageResource(R.drawable.img_dating_lovecharm);
            pkNumber.setVisibility(GONE);
        }
    }

    /**
     * 设置值排是否显示
     *
     * @param visibility
     */
    public void setLlZhiPaiVisibility(int visibility) {
        // Does not cancel a pending hide task, so a timer from an earlier setZhiPaiImage call can
        // still hide the layout after this call.
        zhiPaiLayout.setVisibility(visibility);
    }

    /**
     * 设置值排的图标
     *
     * @param ssId_list 以逗号分隔的列表
     * @param imgPath_list 图标地址
     */
    public void setZhiPaiImage(String ssId_list, String imgPath_list) {
        // An empty id list is ignored. An empty image list is
        // ignored as well.
        if (TextUtils.isEmpty(ssId_list)) return;
        if (TextUtils.isEmpty(imgPath_list)) return;
        // The layout is shown and all five slots are cleared before loading, so slots this call
        // does not fill stay hidden instead of keeping the previous images.
        zhiPaiLayout.setVisibility(VISIBLE);
        zhiPai01.setVisibility(GONE);
        zhiPai02.setVisibility(GONE);
        zhiPai03.setVisibility(GONE);
        zhiPai04.setVisibility(GONE);
        zhiPai05.setVisibility(GONE);
        MyUtils.loadSeatAvatars(context, ssId_list, imgPath_list,zhiPaiViews);
        // 4.5秒后隐藏布局
        zhiPaiLayout.removeCallbacks(zhiPaiHideRunnable);
        // The old hide task is removed before a new one is created. Repeated calls therefore
        // restart the 4.5 second window instead of hiding at the first call's deadline.
        zhiPaiHideRunnable = new Runnable() {
            @Override
            public void run() {
                zhiPaiLayout.setVisibility(GONE);
            }
        };
        // The delay is in milliseconds. The runnable only hides the layout and leaves the slot
        // images as they are.
        zhiPaiLayout.postDelayed(zhiPaiHideRunnable,  4500); // 4.5秒
    }

    /**
     * 开始动画
     */
    public void startRipple() {
        // Delegates to WaveRippleView. updateEmptyMic is the counterpart that stops it.
        rippleView.startRipple();
    }

    /**
     * 获取麦位用户
     * @return
     */
    public ChatRoomMicPhoneDomain getChatRoomMicPhoneDomain() {
        // Returns the same field as getMicPhoneUser.
        return micPhoneUser;
    }

    /**
     * Starts true and is set from the user's ssId in setOnMicPhoneUser. updateEmptyMic does not
     * change it.
     */
    private boolean seatEmpty = true;
    /**
     * 该麦位是否为空？
     * @return
     */
    public boolean isSeatEmpty() {
        return seatEmpty;
    }

    public void setKRoomPresenter(GroupKRoomPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 麦位号
     */
    public void setMicPhoneId(int micPhoneId) {
        // Seat ids 1, 2, 5 and 6 get the red badge and all others the blue one. For example, 3
        // gives blue and 6 gives red. The text and colour are set in every layout, though the
        // badge is visible only in layout 1.
        this.micPhoneId = micPhoneId;
        pkNumber.setText(micPhoneId + "");
        if (1 == micPhoneId || 2 == micPhoneId || 5 == micPhoneId || 6 == micPhoneId) {
            pkNumber.setBackgroundResource(R.drawable.bg_ovel_pk_number_red);
        } else {
            pkNumber.setBackgroundResource(R.drawable.bg_ovel_pk_number_blue);
        }
    }

    /**
     * 设置麦位上对象
     *
     * @param user
     */
    public void setOnMicPhoneUser(ChatRoomMicPhoneDomain user) {
        // An ssId of 0 marks an empty seat. The user object is still stored, so updateEmptyMic can
        // read its lock state, but no view is changed here. user must not be null, since getSsId
        // is called on it first.
        if (0L == user.getSsId()) { // 当前麦上没人
            micPhoneUser = user;
            seatEmpty = true;
        } else {
            seatEmpty = false;
            // For the local user's own seat in a group room, the activity's mic button is updated
            // too. Other rooms (the radio room) have no such button; their own seat is drawn as any other.
            if (user.getSsId() == AccountCache.getSsId() && context instanceof YYSGroupKRoomActivity) { // 自己
                // For the room owner, the seat's own voiceType decides the mute icon. For anyone
                // else, the cached isMicClosed flag decides it. In each case the activity's micBtn
                // image is set to match the mute icon.
                if (Sheng.getRoomTempCache().isRoomOwner()) { // 是房主
                    if (0 == user.getVoiceType()) { // 闭麦
                        muteState.setVisibility(VISIBLE);
                        ((YYSGroupKRoomActivity)context).micBtn.setBackgroundResource(R.drawable.groom_closemic);
                    } else {
                        muteState.setVisibility(GONE);
                        ((YYSGroupKRoomActivity)context).micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                    }
                } else if (Sheng.getRoomTempCache().isMicClosed()) { // 闭麦
                    muteState.setVisibility(VISIBLE);
                    ((YYSGroupKRoomActivity)context).micBtn.setBackgroundResource(R.drawable.groom_closemic);
                } else {
                    muteState.setVisibility(GONE);
                    ((YYSGroupKRoomActivity)context).micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
                }
            } else { // 麦上是其他用户
                // mute 是否禁麦
                if (0 == user.getVoiceType()) { // 闭麦
                    muteState.setVisibility(VISIBLE);
                } else {
                    muteState.setVisibility(GONE);
                }
            }
            // Stored after the mute logic but before updateDatingNumber, which reads this field
            // and would use the previous user otherwise.
            micPhoneUser = user;
            upMaiText.setText(user.getNickname());
            // Layouts 1 and 2 skip the dating number step.
            if (1 != layoutType && 2 != layoutType) {
                updateDatingNumber();
            }
            micImage.setVisibility(VISIBLE);
            rippleView.setVisibility(VISIBLE);

            // The avatar is requested at 60 by 60. A boss seat outside dating, PK and good-voice
            // modes gets the boss placeholder; every other seat gets the plain plus-mic
            // placeholder.
            String url = YYSCOSClient.pullSizeImagePath(context, user.getProfilePath(),
                    60, 60);
            if (isDating || isPk || isGoodVoice ||!isBoss) {
                ImageLoader.getInstance().loadUrl(context, url, R.drawable.img_gkroom_plus_mic, micImage);
            } else {
                ImageLoader.getInstance().loadUrl(context, url, R.drawable.img_gkroom_plus_mic_boss, micImage);
            }

            // 加载头像框
            if (AppConfig.getLoginUserSsid() == user.getSsId() && !"headdressUrl_Normal".equals(RoomTempCache.headdressUrlNormal)) {
                setTireDrawable(RoomTempCache.headdressUrlNormal, null);
            } else {
                setTireDrawable(user.getHeaddressUrl(), null);
                if (AppConfig.getLoginUserSsid() == user.getSsId()) {
                    RoomTempCache.headdressUrlNormal = user.getHeaddressUrl();
                }
            }
        }
    }

    /**
     * 设置头像框
     *
     * @param headdressUrl
     * @param infoDomain
     */
    public void setTireDrawable(String headdressUrl, ChatRoomInfoDomain infoDomain) {
        // Layout 2 has no frame handling. A non-empty URL shows the frame at 80 by 80 and hides
        // bossBg and headBg; the mode setters later check tireBg visibility so the frame keeps
        // priority. An empty URL falls through to setNormalBg.
        if (2 != layoutType) {
            if (!TextUtils.isEmpty(headdressUrl)) {
                tireBg.setVisibility(VISIBLE);
                bossBg.setVisibility(GONE);
                headBg.setVisibility(GONE);
                String url = YYSCOSClient.pullSizeImagePath(context, headdressUrl,
                        80, 80);
                ImageLoader.getInstance().loadUrl(context, url, 0, tireBg);
            } else {
                setNormalBg(infoDomain);
            }
        }
    }

    /**
     * 设置默认背景的状态
     *
     * @param infoDomain
     */
    private void setNormalBg(ChatRoomInfoDomain infoDomain) {
        // Chooses the background by showType. hand_pattern and pk_pattern show headBg. Any other
        // type hides headBg and uses roomBg: "0" shows the christ images on every seat, and other
        // values show the boss background only on boss seats. A null infoDomain or layout 2
        // changes nothing, and tireBg is not hidden either.
        if (2 != layoutType && null != infoDomain) {
            tireBg.setVisibility(GONE);
            if ("hand_pattern".equals(infoDomain.getShowType())) {
                bossBg.setVisibility(GONE);
                headBg.setVisibility(VISIBLE);
            } else if ("pk_pattern".equals(infoDomain.getShowType())) {
                bossBg.setVisibility(GONE);
                headBg.setVisibility(VISIBLE);
            } else {
                headBg.setVisibility(GONE);
                if ("0".equals(infoDomain.getRoomBg())) {
                    bossBg.setVisibility(VISIBLE);
                    if (isBoss) {
                        bossBg.setImageResource(R.drawable.christ_boss_mas);
                    } else {
                        bossBg.setImageResource(R.drawable.christ_mic_mas);
                    }
                } else {
                    if (isBoss) {
                        bossBg.setVisibility(VISIBLE);
                        bossBg.setImageResource(R.drawable.img_gkroom_boss_bg);
                    } else {
                        bossBg.setVisibility(GONE);
                    }
                }
            }
        }
    }

    public ChatRoomMicPhoneDomain getMicPhoneUser() {
        return micPhoneUser;
    }

    /**
     * Only toggles the seat's icon. It touches neither micPhoneUser nor the activity's micBtn.
     */
    public void setMicMuit(boolean isMicMuit) {
        if (isMicMuit) { // 闭麦
            muteState.setVisibility(VISIBLE);
        } else {
            muteState.setVisibility(GONE);
        }
    }

    /**
     * 清空 麦位数据
     * @param chatRoomMicState 麦位状态
     * @param infoDomain
     */
    public void updateEmptyMic(int chatRoomMicState, ChatRoomInfoDomain infoDomain) {
        // Clears the name and every status overlay, then picks the placeholder. chatRoomMicState 0
        // gives the plain image. State 1 gives the lock variant when the stored user's
        // getLockSate() returns 0, and the plain image otherwise. Any other state leaves micImage
        // unchanged. For example, state 1 with lock state 0 on a boss seat gives
        // img_gkroom_plus_mic_boss_lock.
        upMaiText.setText("");
        muteState.setVisibility(GONE);
        datingNumber.setVisibility(GONE);
        selectState.setVisibility(GONE);
        charmLayout.setVisibility(GONE);
        crownIcon.setVisibility(GONE);
        setNormalBg(infoDomain);
        // Same boss-placeholder rule as setOnMicPhoneUser: a boss seat outside dating, PK and
        // good-voice modes.
        if (!isDating && !isPk && !isGoodVoice && isBoss) {
            if (0 == chatRoomMicState) {
                micImage.setImageResource(R.drawable.img_gkroom_plus_mic_boss);
            } else if (1 == chatRoomMicState){
                int micID = R.drawable.img_gkroom_plus_mic_boss;
                if (micPhoneUser != null && 0 == micPhoneUser.getLockSate()) {
                    micID = R.drawable.img_gkroom_plus_mic_boss_lock;
                }
                micImage.setImageResource(micID);
            }
        } else {
            if (0 == chatRoomMicState) {
                micImage.setImageResource(R.drawable.img_gkroom_plus_mic);
            } else if (1 == chatRoomMicState){
                int micID = R.drawable.img_gkroom_plus_mic;
                if (micPhoneUser != null && 0 == micPhoneUser.getLockSate()) {
                    micID = R.drawable.img_gkroom_plus_mic_lock;
                }
                micImage.setImageResource(micID);
            }
        }
        rippleView.stopRipple();

        // In layout 2, empty seats 5 to 8 hide the avatar and ripple entirely. setOnMicPhoneUser
        // shows them again once someone sits there. Other seats keep the placeholder visible.
        if (2 == layoutType && micPhoneId >= 5 && micPhoneId <=8) {
            micImage.setVisibility(GONE);
            rippleView.setVisibility(GONE);
        }
    }

    public GifMsgView getGifView() {
        return gifView;
    }

    /**
     * 是否是老板位
     * @param isBoss
     */
    public void setIsBoss(boolean isBoss) {
        // Sets the flag that later placeholder choices read, plus the matching placeholder and
        // bossBg. It does not look at tireBg.
        this.isBoss = isBoss;
        headBg.setVisibility(GONE);
        if (isBoss) {
            micImage.setImageResource(R.drawable.img_gkroom_plus_mic_boss);
            bossBg.setVisibility(VISIBLE);
            bossBg.setImageResource(R.drawable.img_gkroom_boss_bg);
        } else {
            micImage.setImageResource(R.drawable.img_gkroom_plus_mic);
            bossBg.setVisibility(GONE);
        }
    }

    /**
     * 是否是老板位
     * @param isBoss
     * @param roomBg
     */
    public void setMaskView(boolean isBoss, String roomBg) {
        // Same choice as the roomBg branch of setNormalBg, but driven by arguments. It then hides
        // bossBg again when a headdress frame is visible, so the frame keeps priority.
        this.isBoss = isBoss;
        headBg.setVisibility(GONE);
        if ("0".equals(roomBg)) {
            bossBg.setVisibility(VISIBLE);
            if (isBoss) {
                bossBg.setImageResource(R.drawable.christ_boss_mas);
            } else {
                bossBg.setImageResource(R.drawable.christ_mic_mas);
            }
        } else {
            if (isBoss) {
                bossBg.setVisibility(VISIBLE);
                bossBg.setImageResource(R.drawable.img_gkroom_boss_bg);
            } else {
                bossBg.setVisibility(GONE);
            }
        }
        if (VISIBLE == tireBg.getVisibility()) {
            bossBg.setVisibility(GONE);
        }
    }

    /**
     * 设置约会时的状态
     * @param isDating
     */
    public void setDatingView(boolean isDating, boolean isMale) {
        // Entering dating mode clears the boss flag, so later placeholders use the plain images.
        // The head background and the charm pill colour follow isMale. These view changes are
        // applied even when isDating is false.
        this.isDating = isDating;
        isBoss = false;
        bossBg.setVisibility(GONE);
        headBg.setVisibility(VISIBLE);
        if (isMale) {
            headBg.setImageResource(R.drawable.img_gkroom_head_male_bg);
            charmLayout.setBackgroundResource(R.drawable.bg_round_dating_male);
        } else {
            headBg.setImageResource(R.drawable.img_gkroom_head_female_bg);
            charmLayout.setBackgroundResource(R.drawable.bg_round_dating_female);
        }
        // The cast requires muteState's parent to be a RelativeLayout in the inflated layout. The
        // mute icon is pushed down by a 48 dp top margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) muteState.getLayoutParams();
        layoutParams.setMargins(0, MyUtils.dpToPx(context, 48),0,0);
        muteState.setLayoutParams(layoutParams);

        if (VISIBLE == tireBg.getVisibility()) {
            headBg.setVisibility(GONE);
        }
    }

    /**
     * 更新约会编号
     */
    private void updateDatingNumber() {
        // micPhoneUser must be non-null here; setOnMicPhoneUser stores it just before calling.
        // Microphone ids 1 to 8 map to number images. Any other id shows the view with whatever
        // image it last had.
        if (isDating) { // 如果是约会状态
            datingNumber.setVisibility(VISIBLE);
            int microphoneId = micPhoneUser.getMicrophoneId();
            if (1 == microphoneId) {
                datingNumber.setImageResource(R.drawable.img_dating_number01);
            } else if (2 == microphoneId) {
                datingNumber.setImageResource(R.drawable.img_dating_number02);
            } else if (3 == microphoneId) {
                datingNumber.setImageResource(R.drawable.img_dating_number03);
            } else if (4 == microphoneId) {
                datingNumber.setImageResource(R.drawable.img_dating_number04);
            } else if (5 == microphoneId) {
                datingNumber.setImageResource(R.drawable.img_dating_number05);
            } else if (6 == microphoneId) {
                datingNumber.setImageResource(R.drawable.img_dating_number06);
            } else if (7 == microphoneId) {
                datingNumber.setImageResource(R.drawable.img_dating_number07);
            } else if (8 == microphoneId) {
                datingNumber.setImageResource(R.drawable.img_dating_number08);
            }
        } else { // 如果不是约会状态则隐藏
            datingNumber.setVisibility(GONE);
        }
    }

    /**
     * 设置约会状态 如 表白选择 Or 传递的状态
     * @param messageType
     * @param isMale
     * @param canSelect 可以选择？
     * @param hasWarm 有表白信息了？
     * @param hasHeart 有信动了？
     * @param hasCrown 是否显示皇冠
     */
    public void setSelectStateView(long messageType, boolean isMale, boolean canSelect, boolean hasWarm, boolean hasHeart, boolean hasCrown) {
        // Works only for occupied seats (ssId above 0). Layouts 1 and 2 just hide selectState and
        // skip the rest, including charm and crown.
        if (null != micPhoneUser && micPhoneUser.getSsId() > 0) {
            selectState.setVisibility(GONE);
            if (1 != layoutType && 2 != layoutType) {
                micPhoneUser.getMicrophoneId();
                long toMicId = micPhoneUser.getToMicrophoneId();
                // Message type 2 shows selectState only when hasWarm is set. With canSelect, the
                // gender's select image appears when toMicId is 1 or more, and the normal image
                // otherwise. Without canSelect, the gender's heart image appears only when
                // hasHeart is set; otherwise the view stays hidden.
                if (2L == messageType) { // 可以选择对象
                    if (hasWarm) { // 已选择对象
                        if (canSelect) { // 可以选择
                            selectState.setVisibility(VISIBLE);
                            if (isMale) {
                                if (toMicId >= 1) {
                                    selectState.setImageResource(R.drawable.img_dating_state_male_select);
                                } else {
                                    selectState.setImageResource(R.drawable.img_dating_state_normal);
                                }
                            } else {
                                if (toMicId >= 1) {
                                    selectState.setImageResource(R.drawable.img_dating_state_female_select);
                                } else {
                                    selectState.setImageResource(R.drawable.img_dating_state_normal);
                                }
                            }
                        } else {
                            if (hasHeart) {
                                selectState.setVisibility(VISIBLE);
                                if (isMale) {
                                    selectState.setImageResource(R.drawable.img_dating_state_male_myxindong);
                                } else {
                                    selectState.setImageResource(R.drawable.img_dating_state_female_myxindong);
                                }
                            }
                        }
                    }
                } else if (3L == messageType) { // 膜拜传递
                    // Message type 3 always shows the view. toMicId 1 to 8 picks the numbered
                    // image, and any other value picks the normal one.
                    selectState.setVisibility(VISIBLE);
                    if (toMicId >= 1 && toMicId <= 8) {
                        if (1 == toMicId) {
                            selectState.setImageResource(R.drawable.img_dating_state_select01);
                        } else if (2 == toMicId) {
                            selectState.setImageResource(R.drawable.img_dating_state_select02);
                        } else if (3 == toMicId) {
                            selectState.setImageResource(R.drawable.img_dating_state_select03);
                        } else if (4 == toMicId) {
                            selectState.setImageResource(R.drawable.img_dating_state_select04);
                        } else if (5 == toMicId) {
                            selectState.setImageResource(R.drawable.img_dating_state_select05);
                        } else if (6 == toMicId) {
                            selectState.setImageResource(R.drawable.img_dating_state_select06);
                        } else if (7 == toMicId) {
                            selectState.setImageResource(R.drawable.img_dating_state_select07);
                        } else if (8 == toMicId) {
                            selectState.setImageResource(R.drawable.img_dating_state_select08);
                        }
                    } else {
                        selectState.setImageResource(R.drawable.img_dating_state_normal);
                    }
                } else {
                    // Any other message type hides the view and resets its image to normal.
                    selectState.setVisibility(GONE);
                    selectState.setImageResource(R.drawable.img_dating_state_normal);
                }
                // 显示魅力值的状态
                long phaseCharmNum = micPhoneUser.getPhaseCharmNum();
                // A positive phaseCharmNum shows the pill. From 1000 upward it is shown in
                // thousands with one decimal, for example 2400 gives "2.4K" while 999 gives "999".
                // String.format uses the default locale, so the decimal separator may differ.
                if (phaseCharmNum > 0) {
                    charmLayout.setVisibility(VISIBLE);
                    if (phaseCharmNum >= 1000) {
                        charmNum.setText(String.format("%.1fK", phaseCharmNum/1000.0f));
                    } else {
                        charmNum.setText(phaseCharmNum + "");
                    }
                } else {
                    charmLayout.setVisibility(GONE);
                }

                // 显示皇冠图标的可能性
                if (hasCrown && phaseCharmNum > 0) {
                    // The crown needs both hasCrown and a positive charm count. isMale picks the
                    // image.
                    crownIcon.setVisibility(VISIBLE);
                    if (isMale) {
                        crownIcon.setImageResource(R.drawable.img_dating_male_crown);
                    } else {
                        crownIcon.setImageResource(R.drawable.img_dating_female_crown);
                    }
                } else {
                    crownIcon.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 设置PK状态 如 PK发起、接受的状态
     * @param messageType
     */
    public void setPKStateView(long messageType) {
        // Only layout 1 and occupied seats. Message types 2 and 3 show the fight number; every
        // other type hides the pill.
        if (null != micPhoneUser && micPhoneUser.getSsId() > 0 && 1 == layoutType) {
            micPhoneUser.getMicrophoneId();
            if (2L == messageType || 3L == messageType) { // 战斗力加值效果
                long fightNum = micPhoneUser.getFightNum();
                if (0 != fightNum) {
                    charmLayout.setVisibility(VISIBLE);
                    // Values strictly between -1000 and 1000 are shown as they are, and others in
                    // thousands with the sign kept. For example, -1500 gives "-1.5K" and 1000
                    // gives "1.0K". A value of 0 hides the pill.
                    if (fightNum < 1000 && fightNum > -1000) {
                        charmNum.setText(fightNum + "");
                    } else {
                        charmNum.setText(String.format("%.1fK", fightNum/1000.0f));
                    }
                } else {
                    charmLayout.setVisibility(GONE);
                }
            } else {
                charmLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置PK圈子聊天室
     * @param isPk
     */
    public void setPKView(boolean isPk, boolean isRedTeam) {
        // Like setDatingView, this clears the boss flag and lets a visible frame override headBg.
        // It also hides selectState. isRedTeam picks the red or blue head background and pill. The
        // mute icon's margins are left alone.
        this.isPk = isPk;
        isBoss = false;
        selectState.setVisibility(GONE);
        bossBg.setVisibility(GONE);
        headBg.setVisibility(VISIBLE);
        if (isRedTeam) {
            headBg.setImageResource(R.drawable.img_pk_head_red_bg);
            charmLayout.setBackgroundResource(R.drawable.bg_round_pk_combat_red);
        } else {
            headBg.setImageResource(R.drawable.img_pk_head_blue_bg);
            charmLayout.setBackgroundResource(R.drawable.bg_round_pk_combat_blue);
        }
        if (VISIBLE == tireBg.getVisibility()) {
            headBg.setVisibility(GONE);
        }
    }

    /**
     * 设置好声音麦位状态
     * @param isGoodVoice
     * @param isReverseBg 是否显示椅背图片
     */
    public void setGoodVoiceView(boolean isGoodVoice, boolean isReverseBg) {
        // Clears the boss flag and hides bossBg and headBg. With isReverseBg true, only the chair
        // images are set and their visibility is left to setGoodVoiceStateView. With false, both
        // chair images are hidden.
        this.isGoodVoice = isGoodVoice;
        isBoss = false;
        bossBg.setVisibility(GONE);
        headBg.setVisibility(GONE);
        // 设置椅子背后的状态
        if (isReverseBg) {
            positiveBg.setImageResource(R.drawable.img_goodvoice_chair_positive_bg);
            reverseBg.setImageResource(R.drawable.img_goodvoice_chair_reverse_bg);
        } else {
            positiveBg.setVisibility(GONE);
            reverseBg.setVisibility(GONE);
        }
    }


    /**
     * 设置好声音的状态 如 表白的状态
     * @param messageType
     * @param isMale
     * @param canSelect
     * @param hasWarm
     * @param hasHeart
     */
    public void setGoodVoiceStateView(long messageType, boolean isMale, boolean canSelect, boolean hasWarm, boolean hasHeart) {
        // Needs a stored user and layout 2. The select-state part runs only for occupied seats,
        // but the chair part below also runs for empty seats with ssId 0.
        if (null != micPhoneUser) {
            selectState.setVisibility(GONE);
            if (2 == layoutType) {
                micPhoneUser.getMicrophoneId();
                long toMicId = micPhoneUser.getToMicrophoneId();
                if (micPhoneUser.getSsId() > 0) {
                    if (2L == messageType) { // 可以选择对象
                        if (hasWarm) { // 已选择对象
                            // Type 2 with hasWarm and canSelect shows selectState only when isMale
                            // is false, using the selected image for toMicId 5 to 8. When isMale
                            // is true it stays hidden. Without canSelect, the myselected image
                            // appears only when hasHeart is set.
                            if (canSelect) { // 可以选择
                                if (!isMale) {
                                    selectState.setVisibility(VISIBLE);
                                    if (toMicId >= 5 && toMicId <= 8) {
                                        selectState.setImageResource(R.drawable.img_goodvoice_state_selected);
                                    } else {
                                        selectState.setImageResource(R.drawable.img_goodvoice_state_normal);
                                    }
                                } else {
                                   selectState.setVisibility(GONE);
                                }
                            } else {
                                if (hasHeart) {
                                    selectState.setVisibility(VISIBLE);
                                    selectState.setImageResource(R.drawable.img_goodvoice_state_myselected);
                                }
                            }
                        }
                    } else if (3L == messageType) { // 膜拜传递
                        // Type 3 always shows the view. Targets 1 to 8 pick the numbered
                        // good-voice image, and anything else picks the normal one.
                        selectState.setVisibility(VISIBLE);
                        if (toMicId >= 1 && toMicId <= 8) {
                            if (1 == toMicId) {
                                selectState.setImageResource(R.drawable.img_goodvoice_state_select01);
                            } else if (2 == toMicId) {
                                selectState.setImageResource(R.drawable.img_goodvoice_state_select02);
                            } else if (3 == toMicId) {
                                selectState.setImageResource(R.drawable.img_goodvoice_state_select03);
                            } else if (4 == toMicId) {
                                selectState.setImageResource(R.drawable.img_goodvoice_state_select04);
                            } else if (5 == toMicId) {
                                selectState.setImageResource(R.drawable.img_goodvoice_state_select05);
                            } else if (6 == toMicId) {
                                selectState.setImageResource(R.drawable.img_goodvoice_state_select06);
                            } else if (7 == toMicId) {
                                selectState.setImageResource(R.drawable.img_goodvoice_state_select07);
                            } else if (8 == toMicId) {
                                selectState.setImageResource(R.drawable.img_goodvoice_state_select08);
                            }
                        } else {
                            selectState.setImageResource(R.drawable.img_goodvoice_state_normal);
                        }
                    } else {
                        selectState.setVisibility(GONE);
                        selectState.setImageResource(R.drawable.img_goodvoice_state_normal);
                    }
                }

                // 椅子的转向状态（0 未转，1 转动中，2 已转到正面）
                if (isMale && micPhoneId >= 5 && micPhoneId <=8) {
                    // Only when isMale is true and the seat is 5 to 8. The per-seat stored value
                    // decides the chair: 0 starts the flip and 2 shows the front. A value of 1,
                    // while the flip is running, leaves the views as the animation sets them. For
                    // example, seat 6 with type 2, toMicId 3 and a stored 0 calls
                    // playChairAnimation, which writes 1 and then 2.
                    int chairRotation = AppConfig.getIntByKey("chairRotationY" + micPhoneId);
                    if (2L == messageType) { // 可以选择对象
                        // Under type 2, a target from 1 to 4 turns the chair toward the front. Any
                        // other target shows the back view but does not reset the stored value.
                        if (toMicId >= 1 && toMicId <= 4) {
                            if (0 == chairRotation) { // 动画状态
                                playChairAnimation();
                            } else if (2 == chairRotation) { // 正面状态
                                positiveBg.setVisibility(VISIBLE);
                                reverseBg.setVisibility(GONE);
                            }
                        } else { // 切换为反向状态
                            positiveBg.setVisibility(GONE);
                            reverseBg.setVisibility(VISIBLE);
                        }
                    } else if (3L == messageType) { // 膜拜传递
                        if (toMicId >= 1 && toMicId <= 4) { // 直接显示正面
                            if (0 == chairRotation) {
                                // Under type 3, a target from 1 to 4 skips the animation: a stored
                                // 0 jumps straight to 2 and the front is shown. Any other target
                                // animates when the stored value is 0, or shows the front when it
                                // is 2.
                                AppConfig.setIntByKey("chairRotationY" + micPhoneId, 2);
                            }
                            positiveBg.setVisibility(VISIBLE);
                            reverseBg.setVisibility(GONE);
                        } else {
                            if (0 == chairRotation) {
                                playChairAnimation();
                            } else if (2 == chairRotation) { // 正面状态
                                positiveBg.setVisibility(VISIBLE);
                                reverseBg.setVisibility(GONE);
                            }
                        }
                    } else {
                        // Any other message type resets the stored value to 0 and shows the back,
                        // so a later type 2 or 3 can flip the chair again.
                        AppConfig.setIntByKey("chairRotationY" + micPhoneId, 0);
                        positiveBg.setVisibility(GONE);
                        reverseBg.setVisibility(VISIBLE);
                    }
                } else {
                    // When the seat or isMale condition fails, both chair images are hidden.
                    positiveBg.setVisibility(GONE);
                    reverseBg.setVisibility(GONE);
                }

            }
        }
    }

    /**
     * 执行椅子的动画
     */
    public void playChairAnimation() {
        // Runs only when the stored value is 0, so a running or finished flip is not restarted.
        // First, the back chair and the avatar turn from 0 to -90 degrees in 300 ms. Then the
        // front chair and the avatar swing from 90 through -20 to 0 degrees over 420 ms, while the
        // now-hidden back chair is rotated from 90 back to 0 in 300 ms.
        int chairRotation = AppConfig.getIntByKey("chairRotationY" + micPhoneId);
        if (0 == chairRotation) {
            positiveBg.setVisibility(GONE);
            reverseBg.setVisibility(VISIBLE);
            ObjectAnimator animatorYOut = ObjectAnimator.ofFloat(reverseBg, "RotationY", 0f, -90f);
            animatorYOut.setDuration(300);
            ObjectAnimator animatorYBack = ObjectAnimator.ofFloat(reverseBg, "RotationY", 90f, 0f);
            animatorYBack.setDuration(300);
            ObjectAnimator animatoryOutImg = ObjectAnimator.ofFloat(micImage, "RotationY", 0f, -90f);
            animatoryOutImg.setDuration(300);

            ObjectAnimator animatorXIn = ObjectAnimator.ofFloat(positiveBg, "RotationY", 90f, -20f, 0f);
            animatorXIn.setDuration(420);
            ObjectAnimator animatorXInImg = ObjectAnimator.ofFloat(micImage, "RotationY", 90f, -20f, 0f);
            animatorXInImg.setDuration(420);

            // Writing 1 when the first phase starts makes calls during the flip see 1 and leave
            // the chair views alone.
            animatorYOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    AppConfig.setIntByKey("chairRotationY" + micPhoneId, 1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The swap happens while both images are edge-on, at -90 and 90 degrees, so
                    // the change of image is not visible.
                    positiveBg.setVisibility(VISIBLE);
                    reverseBg.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animatorXIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The value 2 is written only when the second phase ends. Both
                    // onAnimationCancel handlers are empty, so a cancelled set leaves the stored
                    // value at 1.
                    AppConfig.setIntByKey("chairRotationY" + micPhoneId, 2);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // play(...).with(...) groups animators that start together. before() orders the first
            // pair ahead of the group of three, so the second phase starts when animatorYOut ends.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorYOut).with(animatoryOutImg);
            animatorSet.play(animatorXIn).with(animatorXInImg).with(animatorYBack);
            animatorSet.play(animatorYOut).before(animatorXIn);
            animatorSet.start();
        }
    }

}
