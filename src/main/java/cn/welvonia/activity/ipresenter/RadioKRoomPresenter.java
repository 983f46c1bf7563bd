/*
 * Runs the screen of a voice room that has a host seat (seat 0) and numbered seats shown by
 * micLayouts. It binds the activity's views, reacts to room and control messages that arrive
 * through RadioChatRoomMessagePresenter and the NIM SDK, and calls the chat-room services to take,
 * leave, lock and queue for seats. Seat state is held in micPhones, which applyMicList rebuilds
 * after refreshMicList queries the server; the flags isSelfOnMic, myMicIndex and isHostMicOwner
 * are derived from it. Entrance notices and gift banners wait in queues and play one at a time,
 * each finished or failed animation pulling the next entry. bindViews must run after the
 * constructor and before any callback, because nearly every method touches the views it stores.
 */
package cn.welvonia.activity.ipresenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.activity.YYSKRoomZhoubangActivity;
import cn.welvonia.activity.YYSMyWalletActivity;
import cn.welvonia.activity.YYSPlaceOrderActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.activity.YYSUserZoneActivity;
import cn.welvonia.activity.YYSWebViewActivity;
import cn.welvonia.activity.dialog.YYSKRoomHugUserDialog;
import cn.welvonia.activity.dialog.YYSSearchSongDialog;
import cn.welvonia.activity.dialog.YYSShareSongDialog;
import cn.welvonia.adapter.ChildRoomAdapter;
import cn.welvonia.adapter.GroupRoomMsgAdapter;
import cn.welvonia.adapter.KRoomOnlineAdapter;
import cn.welvonia.adapter.RadiomContributionAdapter;
import cn.welvonia.adapter.RoomWaitSitAdapter;
import cn.welvonia.agora.WorkerThread;
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.ChatRoomMsgDomain;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.DemandedSongDomain;
import cn.welvonia.domain.GiftBannerBean;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.MsgTextDomian;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.domain.MuteUserInfoDomain;
import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.domain.SpeakInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.IComListener;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.imp.SelectedKtvSongCallBack;
import cn.welvonia.imp.impl.DecodeImpl;
import cn.welvonia.service.IAgoraMsgService;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.MountsShowUtil;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.AnimationImageView;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.CircleImageView;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.ExpressionViewLayout;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.GifMsgView;
import cn.welvonia.widget.KRoomReportDialog;
import cn.welvonia.widget.RadioControlRippleLayout;
import cn.welvonia.widget.RadioGiftDialog;
import cn.welvonia.widget.RadioLargeControlRippleLayout;
import cn.welvonia.widget.RadioRippleViewLayout;
import cn.welvonia.widget.UserHeaderWidget;
import cn.welvonia.widget.blurkit.BlurLayout;
import cn.ixteren.service.karaoke.NativeMrcParse;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives decode progress for the chosen karaoke track through the DecodeView callbacks, and room
 * events through the RoomMessageView callbacks. The constructor hands this object to
 * messagePresenter, which is where those room events come from. Both sets of callbacks touch
 * views, so they rely on bindViews having run first.
 */
public class RadioKRoomPresenter extends BasePresnter implements IRadioKRoomPresenter, DecodeView, RoomMessageView {
    /**
     * Built in the constructor with this presenter as its callback target, then wired to the chat
     * recyclers and the shared msgList in bindViews. Every outgoing text, gift, tip, expression
     * and broadcast goes through it.
     */
    public RadioChatRoomMessagePresenter messagePresenter;
    /**
     * Server-side room id passed to every IChatRoomServiceImpl call. updateRoomHeader runs
     * Integer.parseInt on it, so it must hold a plain integer or the header update throws.
     */
    public String roomId;
    /**
     * True while the current user holds seat 0. applyMicList sets it from each seat query,
     * requestMicNow sets it after taking the host seat, and releaseHostMic clears it after
     * leaving.
     */
    public boolean isHostMicOwner;
    /**
     * Room details; null until loadRoomInfo copies them from the room cache or fetchRoomInfo
     * receives them from the server. Methods such as getFreeMicrophone, getAdminTypeValue and
     * updateRoomHeader check it for null and fall back to defaults.
     */
    public ChatRoomInfoDomain roomInfoDomain;
    /**
     * Holds only occupied seats: applyMicList adds an entry only when its ssId is not 0, so an
     * empty seat has no entry here. The seat lookups (checkSelfOnMic, getMicIndexBySsId,
     * getCurRoomControlAccount) all scan this list.
     */
    public List<ChatRoomMicPhoneDomain> micPhones;
    private KRoomView roomView;
    private RecyclerView chatRecycler;
    private RecyclerView sideRecycler;
    private GroupRoomMsgAdapter msgAdapter;
    /**
     * Passed to msgAdapter and also to messagePresenter.bindViews, so the presenter and both chat
     * recyclers work on the same list instance.
     */
    private List<ChatRoomMsgDomain> msgList;
    private RoomWaitSitAdapter waitSitAdapter;
    private BaseDialog waitSitDialog;
    private RecyclerView waitSitRecycler;
    private Button cancelQueueButton;
    private YYSSearchSongDialog searchSongDialog;
    private BaseDialog chatInputDialog;
    private BaseDialog muteDialog;
    private RecyclerView onlineRecycler;
    private KRoomOnlineAdapter onlineAdapter;
    private ImageButton toolButtonOne;
    private RecyclerView contributionRecycler;
    private TwinklingRefreshLayout onlineRefreshLayout;
    private TwinklingRefreshLayout roomRefreshLayout;
    private RadiomContributionAdapter contributionAdapter;
    /**
     * Sends the seat control signals (put on seat, take off seat, kick, apply for mic, voice
     * state) to the other members once a server call has succeeded.
     */
    private IAgoraMsgService agoraMsgService;
    /**
     * Views of the user card that is open now. showUserCard replaces it each time it opens a card,
     * and followClickListener writes the new follow state into it, so that listener acts on the
     * latest card.
     */
    private UserInfoHolder userInfoHolder;
    // 自己是否在排队队列中
    private boolean inQueue;
    /**
     * Last index passed to requestMic. The wait-list item click reads it: a value above 0 puts the
     * queued user onto that seat, while 0 falls back to the first free seat.
     */
    private int requestedMicIndex;
    /**
     * Set before takeFreeMic is sent and cleared in both its success and error callbacks, so a
     * second tap while a request is pending only shows a toast.
     */
    private boolean isRequestingMic;      // 防止请求上麦 狂点

    private AlertDialog passwordDialog = null;
    private boolean isHostRole = false;
    /**
     * Number of seconds the user is barred from the room, copied from room.getIsKickUser().
     * startCountdown multiplies it by 1000 to get the timer length.
     */
    private int kickType = 0;                    // 服务器限制时长
    /**
     * Stays true until the first non-empty seat list has been applied. It limits the loading
     * overlay to that first update and keeps the seat-1 visibility switching from running during
     * it.
     */
    private boolean firstMicUpdate = true;
    public boolean isSelfOnMic = false;  // 标记麦上是否有自己
    /**
     * Reset to -1 at the start of every checkSelfOnMic, then set to the microphone id of the entry
     * whose account matches, so it is only as fresh as the last seat refresh.
     */
    public int myMicIndex = -1; // 记录自己在麦上的位置
    private float volumeThreshold = 50.0F;
    private TextView timerView;
    private List<ChatRoomInfoDomain> childRooms = new ArrayList<>();
    private ChildRoomAdapter childRoomAdapter;
    private YYSShareSongDialog shareSongDialog;
    private RelativeLayout micHintLayout;
    private TextView waitCountView;
    private CircleImageView roomAvatarView;
    private List<ChatRoomExpenseInfoBean> contributionList;
    private ImageView waitingIcon;
    private int lastWaitCount;
    private TextView hostNameView;
    private CircleImageView firstSeatAvatar;
    private CircleImageView secondSeatAvatar;
    private ImageView firstSeatIcon;
    private YYSKRoomHugUserDialog hugUserDialog;
    private TextView queueCountView;
    // 入场通知的排队数据
    public Queue<String> nameQueue = new LinkedList<>();
    /**
     * These eight string queues are parallel: queueEnterNotice and queueAnnouncement push exactly
     * one entry onto each, and processEnterQueue polls one from each. Adding to only some of them
     * would pair names with the wrong avatars.
     */
    public Queue<String> avatarQueue = new LinkedList<>();
    public Queue<String> avatarUrl2Queue = new LinkedList<>();
    public Queue<String> typeQueue = new LinkedList<>();
    public Queue<String> imageUrlQueue = new LinkedList<>();
    public Queue<String> seatNameQueue = new LinkedList<>();
    public Queue<String> extra1Queue = new LinkedList<>();
    public Queue<String> extra2Queue = new LinkedList<>();
    /**
     * Gift banners waiting to play; processGiftBanner takes one at a time while isBannerRunning is
     * false.
     */
    public Queue<GiftBannerBean> giftBannerQueue = new LinkedList<>();
    private FrameLayout floatTextLayout;
    private CircleImageView rideAvatar;
    private ImageView rideSeatAvatar;
    private ImageView rideMountAvatar;
    private ChatRoomInfo nimRoomInfo;
    private TextView contributionCountView;
    private YYSKRoomZhoubangActivity rankActivity;
    private DemandedSongDomain currentSong;
    private View emptyView;
    private ImageButton toolButtonTwo;
    private ImageButton toolButtonThree;
    private TextView roomTitleView;
    private LinearLayout bannerLayout;
    private TextView bannerText;
    private ImageView bannerIcon;
    private TextView bannerNum;
    private LinearLayout bannerWideLayout;
    private TextView bannerWideText;
    private ImageView bannerWideIcon;
    private TextView bannerWideNum;
    private EmojiTextView enterTextView;
    private LinearLayout enterLayout;
    private ImageView enterAvatar;

    private LottieAnimationView giftLottieView;
    private RadioControlRippleLayout hostMicLayout;
    private FrameLayout blurFrame;
    private RadioLargeControlRippleLayout largeMicLayout;
    private BlurLayout blurLayout;
    private LiveRoomBGMView bgmView;
    private EmojiTextView floatTextView;
    private RecyclerView childRoomRecycler;
    /********服务器限制时间********/
    MyCountdown kickCountdown = null;
    private TextView roomIdView;
    // 入场通知动画是否在播放
    private boolean isMessageAnimating;
    private RadioGiftDialog giftDialog;
    private BaseDialog redPacketDialog;
    private boolean isBannerRunning;      // 礼物横幅是否在播放
    /**
     * Set after joinQueue succeeds and cleared after cancelQueue succeeds; onMuteChanged forwards
     * connection state to the view only while it is true.
     */
    private boolean isMicGranted = false;// 是否点击了加入队列
    /**
     * Views for the numbered seats: seat n is drawn by micLayouts[n - 1], while seat 0 is drawn by
     * hostMicLayout and largeMicLayout together.
     */
    private RadioRippleViewLayout[] micLayouts;
    /**
     * Replaced in the constructor by the list from Sheng. The send button rejects any message that
     * contains one of these words as a substring.
     */
    private List<String> badWords = new ArrayList<>();
    private RadioGroup tabRadioGroup;
    private AlertDialog kickDialog;
    /**
     * Registered through observeUserInfo. It reacts only to an update for the current account: it
     * reads the VIP fields from the JSON extension, announces a VIP join when the level rises,
     * then saves the new values into the current user.
     */
    private Observer<List<NimUserInfo>> userInfoObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> nimUserInfos) {
            // Updates can arrive after the activity has closed; without this guard the handler
            // would post a message for a room that is gone.
            if (hostActivity == null || hostActivity.isFinishing()) {
                return;
            }
            if (nimUserInfos != null && !nimUserInfos.isEmpty()) {
                for (NimUserInfo info : nimUserInfos) {
                    // getAccount() is called on each entry, and only an entry for the signed-in
                    // account with a non-null extension is handled. Entries for other users are
                    // skipped.
                    if (info.getAccount().equals(Sheng.getInstance().getCurrentUser().getAccId()) &&
                            info.getExtension() != null) {
                        JSONObject jsonObject = JSONObject.parseObject(info.getExtension());
                        // fastjson returns null for input it cannot turn into an object; the whole
                        // batch is then dropped without updating the user.
                        if (jsonObject == null) {
                            return;
                        }
                        long vip = jsonObject.getLongValue("vip");
                        long vipIsValid = jsonObject.getLongValue("vipIsValid");
                        String vipIcoUrl = jsonObject.getString("vipIcoUrl");
                        String vipIcoUrl2 = jsonObject.getString("vipIcoUrl2");
                        UserDomain user = Sheng.getInstance().getCurrentUser();
                        if (user != null) {
                            // Announces only a real upgrade to a valid level above 1. For example,
                            // stored vip 2 with an update of vip 3 and vipIsValid 1 sends the join
                            // notice, while the same update with vipIsValid 0 only saves the
                            // values.
                            if (vip > user.getVip() && vipIsValid == 1 && vip > 1) {
                                String vipName = "";
                                try {
                                    vipName = UserDomainUtil.vipNameOfVipLevel((int) vip);
                                } catch (Exception e) {

                                }
                                // The second icon URL is preferred and the first is used only when
                                // the second is empty.
                                String vipUrl = TextUtils.isEmpty(vipIcoUrl2) ? vipIcoUrl : vipIcoUrl2;
                                messagePresenter.sendVipJoin(vipUrl, vipName);
                            }
                            // The values are saved even when nothing is announced, so a later
                            // update compares against the newest level.
                            user.setVip(vip);
                            user.setVipIsValid(vipIsValid);
                            user.setVipIcoUrl(vipIcoUrl);
                            user.setVipIcoUrl2(vipIcoUrl2);
                            Sheng.getInstance().setCurrentUser(user);
                        }
                        // Returns after the current account's entry, so any later entries in the
                        // same batch are not examined.
                        return;
                    }
                }
            }
        }
    };
    /**
     * The same Activity passed to the base constructor. Many methods cast it to
     * YYSRadioKRoomActivity, so the presenter only works inside that activity.
     */
    private Activity hostActivity;
    /**
     * Decodes the selected karaoke track. It reports back through onDecodeStart, onDecodeFinished
     * and onDecodeFailed, which the class implements.
     */
    private DecodeImpl decoder;
    private TextView onlineCountView;
    /**
     * Attached to the follow button only after queryFollowRelation answers. The button's tag must
     * hold the target ssId as a Long, and its current label decides whether a tap follows or
     * unfollows.
     */
    View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The tag is set in showUserCard's follow-relation callback; a tap before that
            // callback would find no Long tag here.
            final long ssId = (Long) (v.getTag());
            final String pushtext = ((UserHeaderWidget) v).getText().toString();
            // The button text doubles as state: "关注" means not yet followed, "已关注" means followed,
            // and any other text does nothing.
            if (pushtext.equals("关注")) {
                IPersonServiceImpl.getInstance().followUser(ssId, new ICommonListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((Long) o);
                    }

                    private void handleResult(Long value) {
                        // 1 means the follow succeeded and -1 means the user was already followed;
                        // in the -1 case only the background changes, and any other value shows a
                        // failure toast.
                        if (value != null && value.intValue() == 1) { //修改成功
                            userInfoHolder.followButton.setText("已关注");
                            userInfoHolder.followButton.setBackgroundResource(R.drawable.cancelfocus);
                        } else if (value != null && value.intValue() == -1) { // 重复关注
                            userInfoHolder.followButton.setBackgroundResource(R.drawable.cancelfocus);
                        } else {
                            showToast("关注失败...");
                        }
                    }

                    @Override
                    public void onError(Exception ex) {

                    }
                });

            } else if (pushtext.equals("已关注")) {
                //取消关注
                IPersonServiceImpl.getInstance().unfollowUser(ssId, new ICommonListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((Long) o);
                    }

                    private void handleResult(Long value) {
                        // Only a result of 1 flips the button back to the unfollowed look; other
                        // results leave it unchanged and show nothing.
                        if (value != null && value.intValue() == 1) { //修改成功
                            userInfoHolder.followButton.setText("关注");
                            userInfoHolder.followButton.setBackgroundResource(R.drawable.focus);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {

                    }
                });

            }


        }
    };
    private EditText chatInputEdit;

    /**
     * The context must be a YYSRadioKRoomActivity, because it is cast to KRoomView here. No views
     * are bound yet, so callers must call bindViews before anything that touches the UI.
     */
    public RadioKRoomPresenter(Activity context, IAgoraMsgService agoraMsgService, String roomId, boolean isHostRole) {
        super(context);
        messagePresenter = new RadioChatRoomMessagePresenter(context, this);
        hostActivity = context;
        this.roomId = roomId;
        this.roomView = (YYSRadioKRoomActivity) context;
        this.agoraMsgService = agoraMsgService;
        this.isHostRole = isHostRole;
        decoder = new DecodeImpl(this);
        micPhones = new ArrayList<>();
        msgList = new ArrayList<>();
        // Replaces the empty list made at the field declaration with the list held by Sheng.
        this.badWords = Sheng.getInstance().getBadWordLists();
    }

    /**
     * Stores every view the presenter draws into and builds the recyclers, dialogs and
     * contribution bar. The order matters: initRecyclers must run before
     * messagePresenter.bindViews because it creates msgAdapter, which is handed over next.
     */
    public void bindViews(RecyclerView mainChatRecycler, RecyclerView sideChatRecycler,
                          RecyclerView onlineRecycler, TwinklingRefreshLayout onlineRefreshLayout,
                          TextView roomTitleView, LinearLayout enterLayout, EmojiTextView enterTextView,
                          ImageView enterAvatar, RadioControlRippleLayout hostMicLayout, TextView roomIdView,
                          TextView onlineCountView, TextView contributionCountView,
                          RadioRippleViewLayout[] micLayouts, YYSKRoomZhoubangActivity rankActivity,
                          View emptyView, TextView hostNameView, ImageButton toolButtonOne, ImageButton toolButtonTwo, ImageButton toolButtonThree,
                          LottieAnimationView lottieAnimationView, LinearLayout bannerLayout, TextView bannerText, ImageView bannerIcon,
                          TextView bannerNum, LinearLayout bannerWideLayout, TextView bannerWideText, ImageView bannerWideIcon,
                          TextView bannerWideNum, TwinklingRefreshLayout roomRefreshLayout,
                          RecyclerView childRoomRecycler, RadioGroup tabRadioGroup, YYSShareSongDialog shareSongDialog,
                          RelativeLayout micHintLayout, TextView waitCountView, CircleImageView roomAvatarView,
                          RecyclerView contributionRecycler, ImageView waitingIcon, CircleImageView firstSeatAvatar,
                          CircleImageView secondSeatAvatar, ImageView firstSeatIcon, FrameLayout floatTextLayout,
                          CircleImageView rideAvatar, ImageView rideSeatAvatar, ImageView rideMountAvatar, EmojiTextView floatTextView,
                          RadioLargeControlRippleLayout largeMicLayout, BlurLayout blurLayout, FrameLayout blurFrame) {
        this.chatRecycler = mainChatRecycler;
        this.sideRecycler = sideChatRecycler;
        this.onlineRecycler = onlineRecycler;
        this.childRoomRecycler = childRoomRecycler;
        this.tabRadioGroup = tabRadioGroup;
        this.onlineRefreshLayout = onlineRefreshLayout;
        this.roomRefreshLayout = roomRefreshLayout;
        // Needs chatRecycler, sideRecycler, onlineRecycler, childRoomRecycler, tabRadioGroup and
        // both refresh layouts, so those fields are assigned before this call.
        initRecyclers();
        this.roomTitleView = roomTitleView;
        this.enterLayout = enterLayout;
        this.enterTextView = enterTextView;
        this.enterAvatar = enterAvatar;
        this.roomIdView = roomIdView;
        this.onlineCountView = onlineCountView;
        this.contributionCountView = contributionCountView;
        this.micLayouts = micLayouts;
        this.rankActivity = rankActivity;
        this.hostNameView = hostNameView;
        this.emptyView = emptyView;
        this.toolButtonOne = toolButtonOne;
        this.toolButtonTwo = toolButtonTwo;
        this.toolButtonThree = toolButtonThree;
        this.hostMicLayout = hostMicLayout;
        this.giftLottieView = lottieAnimationView;
        this.bannerLayout = bannerLayout;
        this.bannerText = bannerText;
        this.bannerIcon = bannerIcon;
        this.bannerNum = bannerNum;
        this.bannerWideLayout = bannerWideLayout;
        this.bannerWideText = bannerWideText;
        this.bannerWideIcon = bannerWideIcon;
        this.bannerWideNum = bannerWideNum;
        this.shareSongDialog = shareSongDialog;
        this.micHintLayout = micHintLayout;
        this.waitCountView = waitCountView;
        this.roomAvatarView = roomAvatarView;
        this.contributionRecycler = contributionRecycler;
        this.waitingIcon = waitingIcon;
        this.firstSeatAvatar = firstSeatAvatar;
        this.secondSeatAvatar = secondSeatAvatar;
        this.firstSeatIcon = firstSeatIcon;
        this.floatTextLayout = floatTextLayout;
        this.rideAvatar = rideAvatar;
        this.rideSeatAvatar = rideSeatAvatar;
        this.rideMountAvatar = rideMountAvatar;
        this.floatTextView = floatTextView;
        this.largeMicLayout = largeMicLayout;
        this.blurLayout = blurLayout;
        this.blurFrame = blurFrame;
        // Gives messagePresenter a back reference before it receives the recyclers, adapter and
        // list it will fill.
        messagePresenter.setGroupKRoomPresenter(this);
        messagePresenter.bindViews(mainChatRecycler, sideChatRecycler, msgAdapter, msgList);
        // The queue dialog, red-packet dialog and gift dialog are built once here and reused;
        // requestMic and showRedPacketDialog expect them to exist.
        initWaitSitDialog();
        initRedPacketDialog();
        giftDialog = new RadioGiftDialog(hostActivity, roomId, messagePresenter);
        // Starts a network request for the contribution bar as soon as the views are bound.
        initContribution();
    }

    /**
     * Sets up the chat, online-user and child-room lists, their click and pull-to-refresh
     * handlers, and the tab switch between online users and rooms.
     */
    public void initRecyclers() {
        //主题消息（送礼，上麦）
        FixLinearLayoutManager mainManager = new FixLinearLayoutManager(context);
        // FixLinearLayoutManager is the project's own layout manager and is used for every
        // vertical list here.
        chatRecycler.setLayoutManager(mainManager);
        msgAdapter = new GroupRoomMsgAdapter(hostActivity, msgList);
        chatRecycler.setAdapter(msgAdapter);
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        //侧边消息
        LinearLayoutManager sideManager = new FixLinearLayoutManager(context);
        sideManager.setStackFromEnd(false);
        sideRecycler.setLayoutManager(sideManager);
        // The side list shares msgAdapter with the main chat list, so both show the same msgList.
        sideRecycler.setAdapter(msgAdapter);
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        //在线用户
        FixLinearLayoutManager onlineManager = new FixLinearLayoutManager(context);
        onlineRecycler.setLayoutManager(onlineManager);
        onlineAdapter = new KRoomOnlineAdapter(hostActivity);
        onlineRecycler.setAdapter(onlineAdapter);
        //房间列表
        childRoomAdapter = new ChildRoomAdapter(hostActivity, childRooms);
        childRoomRecycler.setAdapter(childRoomAdapter);
        childRoomRecycler.setLayoutManager(new FixLinearLayoutManager(context));
        // The roomListType reported by the adapter decides the menu height and whether the admin
        // toggle is shown in showUserMenu.
        onlineAdapter.setOnItemClickListener(new KRoomOnlineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomUserInfoDomain result, int location, int roomListType) {
                showUserMenu(result, roomListType);
            }
        });
        // Tapping a child room asks the activity to enter it by crId; a null item is ignored.
        childRoomAdapter.setOnItemClickListener(new ChildRoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomInfoDomain domain, int location) {
                if (domain != null) {
                    ((YYSRadioKRoomActivity) hostActivity).enterRoom(domain.getCrId());
                }
            }
        });
        // Both lists only support pull-to-refresh; load-more is turned off, and loadOnlineUsers
        // already asks for every user at once.
        onlineRefreshLayout.setEnableLoadmore(false);
        onlineRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadOnlineUsers();
            }
        });
        roomRefreshLayout.setEnableLoadmore(false);
        roomRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadRoomList();
            }
        });
        // Only one of the two refresh layouts is visible at a time, and switching tabs reloads
        // that tab's data from the server.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i) {
                    case R.id.rb_online:
                        onlineRefreshLayout.setVisibility(View.VISIBLE);
                        roomRefreshLayout.setVisibility(View.GONE);
                        loadOnlineUsers();  // 切换的时候刷新
                        break;
                    case R.id.rb_room:
                        onlineRefreshLayout.setVisibility(View.GONE);
                        roomRefreshLayout.setVisibility(View.VISIBLE);
                        loadRoomList();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the horizontal contribution bar. A tap on it opens the rank view and asks for three
     * things: the count, the current list (query type 1) and the total list (query type 2).
     */
    public void initContribution() {
        contributionRecycler.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        contributionList = new ArrayList<>();
        contributionAdapter = new RadiomContributionAdapter(hostActivity, contributionList);
        contributionRecycler.setAdapter(contributionAdapter);
        contributionAdapter.setItemClickLisenter(new RadiomContributionAdapter.ItemClickInterface() {
            @Override
            public void onItemClick() {
                rankActivity.show();
                loadContributionCount();
                loadContributionList();
                loadTotalContribution();
            }
        });
        // Fills the bar without touching rankActivity, unlike loadContributionList.
        loadInitialContribution();
    }

    /**
     * Must follow bindViews; it starts messagePresenter.
     */
    public void startChat() {
        messagePresenter.start();
    }

    /**
     * Passed straight to the activity so it can decide how to react to a chat-room failure.
     */
    @Override
    public void onMessageError(int type, int errorCode, String errorMsg) {
        roomView.onChatRoomError(type, errorCode, errorMsg);
    }

    /**
     * speakRole is forwarded to the activity as the new microphone state.
     */
    @Override
    public void onKicked(int speakRole) {
        roomView.setMicrophoneState(speakRole);
    }


    /****************************NIM Message********************************/
    @Override
    public void onEnterRoomResult(EnterChatRoomResultData result) {
        // nimRoomInfo must be stored before updateRoomHeader, which reads its online count, and
        // before any later call that needs the NIM room id.
        nimRoomInfo = result.getRoomInfo();
        roomView.showNimRoomInfo(nimRoomInfo);
        // Stamps the entering member with this room's id before anything else uses the result.
        result.getMember().setRoomId(nimRoomInfo.getRoomId());
        updateRoomHeader();

        // A host-role join clears the cached messages and, only for rooms whose type is not 0,
        // loads history; any other join replays the messages already held in the room cache. A
        // null roomInfoDomain means no history is loaded.
        if (isHostRole) {
            Sheng.getRoomTempCache().clearMsgs();
            if (roomInfoDomain != null && roomInfoDomain.getType() != 0) {     // 不是普通房间的时候，才需要历史消息
                messagePresenter.loadHistory();
            }
        } else {
            messagePresenter.showMessages(Sheng.getRoomTempCache().getMsgLists(), false);
        }
    }

    @Override
    public void clearMessages() {
        roomView.clearMessages();
    }

    /**
     * The tip is parsed as a JSON list of speaker volumes; each entry is handed to onSpeakVolume
     * to light the ripple of that speaker's seat.
     */
    @Override
    public void onSystemNotice(String tip) {
        if (tip != null) {
            List<SpeakInfoDomain> speakInfoDomainList = SpeakInfoDomain.jsonString2List(tip);
            if (speakInfoDomainList != null) {
                for (SpeakInfoDomain info : speakInfoDomainList) {
                    onSpeakVolume(info.getUid(), info.getVolume());
                }
            }
        }
    }

    /**
     * Dispatches on the control type flag. Seat changes reload the seat list and may post a system
     * tip, queue changes reload the queue, broadcasts are relayed, and gift notices from other
     * rooms become wide banners.
     */
    @Override
    public void onMessageReceived(MsgTextDomian msg) {
        if (msg.getTypeFlag() == MsgTextDomian.ControlMsgType.UPROOMCONTROL.getValue()) {
            // The callback runs after the new seat list is applied, so isSelfOnMic is current when
            // deciding whether to hide the loading overlay.
            refreshMicList(true, new ResultListener() {
                @Override
                public void onResult() {
                    // getCurRoomControlAccount returns an empty string when seat 0 is empty, which
                    // never equals a real account, so the overlay is hidden for every listener who
                    // is neither on a seat nor the host.
                    if (!isSelfOnMic && !getCurRoomControlAccount().equals(AccountCache.getAccount())) {
                        roomView.hideLoading();
                    }
                }
            });
            // This toast uses the sender's nickname from the message, not data from the seat
            // refresh.
            showToast(msg.getNickname() + "上了主持位");
        } else if (msg.getTypeFlag() == MsgTextDomian.ControlMsgType.DOWNROOMCONTROL.getValue()) {
            refreshMicList(true, null);
            if (!isSelfOnMic) {
                roomView.hideLoading();
            }
            showToast(msg.getNickname() + "下了主持位");
        } else if (msg.getTypeFlag() == MsgTextDomian.ControlMsgType.UPCHANNEL.getValue()) {
            refreshMicList(true, null);
            // Microphone id 0 is the host seat, so its tip says host seat instead of a seat
            // number.
            if (msg.getMicrophoneId() == 0) {
                messagePresenter.sendSystemTip(msg.getNickname() + "上了主持位", 0);
            } else {
                // Seat tips are posted only when the room is not in free-mic mode
                // (getFreeMicrophone() returns 1 in that mode); free-mic rooms get no
                // numbered-seat tip.
                if (1 != getFreeMicrophone()) {
                    messagePresenter.sendSystemTip(msg.getNickname() + "上了" + msg.getMicrophoneId() + "号麦", 0);
                }
            }

        } else if (msg.getTypeFlag() == MsgTextDomian.ControlMsgType.DOWNCHANNEL.getValue()) {
            refreshMicList(true, null);
            if (msg.getMicrophoneId() == 0) {
                messagePresenter.sendSystemTip(msg.getNickname() + "下了主持位", 0);
            } else {
                if (1 != getFreeMicrophone()) {
                    messagePresenter.sendSystemTip(msg.getNickname() + "下了" + msg.getMicrophoneId() + "号麦", 0);
                }
            }

        } else if (msg.getTypeFlag() == MsgTextDomian.ControlMsgType.MUTE_USERVOICE.getValue() ||
                msg.getTypeFlag() == MsgTextDomian.ControlMsgType.CANCEL_MUTE_USERVOICE.getValue()
        ) {
            // A mute change only alters voice state, so the list is reloaded without refreshing
            // the queue (isShow false).
            refreshMicList(false, null);
        } else if (msg.getTypeFlag() == MsgTextDomian.ControlMsgType.CANCEL_DOWNREQUEST.getValue()) {
            // Only the waiting list can change here, so the seat list is not queried.
            refreshQueue();
        } else if (msg.getTypeFlag() == MsgTextDomian.ControlMsgType.LOCK_MIC.getValue()) {
            refreshMicList(false, null);
        } else if (msg.getTypeFlag() == MsgTextDomian.ControlMsgType.GIFT_ALL_NO.getValue()) {
            // Shows a banner only when the gift came from a different room (crId differs) and this
            // room is of type 1 or 2; otherwise nothing happens.
            if (roomInfoDomain != null && roomInfoDomain.getCrId() != msg.getCrId() &&
                    (roomInfoDomain.getType() == 1 ||
                            roomInfoDomain.getType() == 2)) {
                GiftBannerBean bean = new GiftBannerBean();
                // Type 1 selects the wide sliding banner in showGiftBanner, and isAllUser 0 gives
                // the text form that names both sender and receiver.
                bean.setAnimType(1);
                bean.setIsAllUser(0);
                bean.setGiftUrl(msg.getGiftUrl());
                bean.setGiftNum("" + msg.getGiftNum());
                bean.setName(msg.getNickName2());
                bean.setToName(msg.getToNickName());
                // Queued rather than shown directly, so a banner already on screen finishes first.
                giftBannerQueue.add(bean);
                processGiftBanner();
            }
        } else if (msg.getTypeFlag() == MsgTextDomian.ControlMsgType.CHAT_BROADCAST.getValue()) {
            // The broadcast fields are read from the message and relayed unchanged through
            // messagePresenter.
            String nickName = msg.getNickName2();
            String url = msg.getVipUrl();
            String vip = msg.getVestRemark();
            String content = msg.getContent();
            messagePresenter.sendBroadcast(nickName, url, vip, content);
        }
    }

    // 是否在麦上,对按钮状态的控制
    private void refreshMicButtons() {
        // Seat tools and the input box follow isSelfOnMic, so this must run after that flag is
        // recomputed. On a seat, the hint is hidden while lyrics show or on an emulator. Off a
        // seat, tools and hint are hidden and any audio mixing is stopped.
        roomView.setInputEnabled(isSelfOnMic);
        if (isSelfOnMic) {
            toolButtonOne.setVisibility(View.VISIBLE);
            toolButtonTwo.setVisibility(View.VISIBLE);
            toolButtonThree.setVisibility(View.VISIBLE);
            // isLyricVisible needs the activity cast; if the cast or the call throws, the catch
            // below hides the hint instead of crashing.
            try {
                if (!((YYSRadioKRoomActivity) hostActivity).isLyricVisible()) {
                    if (Sheng.isEmulator()) {
                        micHintLayout.setVisibility(View.GONE);
                    } else {
                        micHintLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    micHintLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                micHintLayout.setVisibility(View.GONE);
            }
        } else {
            toolButtonOne.setVisibility(View.GONE);
            toolButtonTwo.setVisibility(View.GONE);
            toolButtonThree.setVisibility(View.GONE);
            micHintLayout.setVisibility(View.GONE);
            // Audio mixing is stopped only when a share-song dialog was bound.
            if (shareSongDialog != null) {
                stopAudioMixing();
            }
        }
    }

    //获取所有麦上人 比较是否自己在麦上
    public boolean checkSelfOnMic() {
        // Finds the current account among the occupied seats by accId. As a side effect it resets
        // myMicIndex to -1 and, on a match, sets it to that seat's microphone id; entries with a
        // null accId are skipped.
        boolean isOn = false;
        myMicIndex = -1;
        for (int i = 0; i < micPhones.size(); i++) {
            String accid = AppConfig.getUserAccount();
            if (micPhones.get(i).getAccId() != null)
                if (micPhones.get(i).getAccId().equals(accid)) {
                    myMicIndex = micPhones.get(i).getMicrophoneId();
                    isOn = true;
                    break;
                }
        }

        return isOn;
    }

    // 主持位上是否有人
    public boolean hasEmptyMicSlot() {
        // Returns true when micPhones holds an entry for seat 0. applyMicList adds only seats with
        // a nonzero ssId, so true here means the host seat is occupied; onMicClicked and
        // requestMicQueue refuse to queue when it is false.
        boolean isEmpty = false;
        for (ChatRoomMicPhoneDomain chatRoomMicPhoneDomain : micPhones) {
            if (chatRoomMicPhoneDomain.getMicrophoneId() == 0) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }


    // 当前主持位上用户的账号
    @Override
    public String getCurRoomControlAccount() {
        // Starts as an empty string, which is returned when no seat-0 entry exists. Callers
        // compare it with equals, so an empty host seat matches no account.
        String RoomControlAccount = "";
        for (ChatRoomMicPhoneDomain chatRoomMicPhoneDomain : micPhones) {
            if (chatRoomMicPhoneDomain.getMicrophoneId() == 0) {
                RoomControlAccount = chatRoomMicPhoneDomain.getAccId();
                break;
            }
        }
        return RoomControlAccount;
    }


    /**
     * 根据用户Id判断用户在麦上的位置
     *
     * @param userId
     * @return 用户所在麦位号, 如果用户没有在麦上,返回-1
     */
    public int getMicIndexBySsId(long userId) {
        // Returns the microphone id of the first entry with this ssId, or -1. Because micPhones
        // holds only occupied seats, -1 means the user is on no seat.
        int micIndex = -1;
        for (ChatRoomMicPhoneDomain chatRoomMicPhoneDomain : micPhones) {
            if (userId == chatRoomMicPhoneDomain.getSsId()) {
                micIndex = chatRoomMicPhoneDomain.getMicrophoneId();
                break;
            }
        }
        return micIndex;
    }

    /**
     * 根据用户Id判断该用户在麦上后的禁言状态
     */
    public int getVoiceTypeBySsId(long userId) {
        // Returns -1 for a user who is not on a seat. showUserCard stores this value as the card's
        // voice type before choosing the mute button label.
        if (getMicIndexBySsId(userId) >= 0) {
            for (ChatRoomMicPhoneDomain chatRoomMicPhoneDomain : micPhones) {
                if (userId == chatRoomMicPhoneDomain.getSsId()) {
                    return chatRoomMicPhoneDomain.getVoiceType();
                }
            }
        }
        return -1;

    }

    /**
     * 获取房间内用户所占麦位信息
     *
     * @return 用户所占麦位号, 如果用户没有在麦上,返回-1
     */
    public int getMyMicIndex() {
        // Reflects only the last checkSelfOnMic, which runs on every seat refresh.
        return myMicIndex;
    }

    // 有用户在音麦说话
    public void onSpeakVolume(int userId, int volume) {
        // Volumes under 10 are ignored. A louder speaker lights the ripple of their seat:
        // micLayouts[index - 1] for a numbered seat, both host layouts for seat 0. The rest of the
        // method guards against the current user sending audio while not seated.
        if (volume >= 10) {
            // 麦克风光圈出现
            String roomIdString;
            // The cached room id is compared with roomId below, so the self check only counts
            // while the cache belongs to this room.
            if (Sheng.getRoomTempCache() == null) {
                roomIdString = "";
            } else {
                roomIdString = Sheng.getRoomTempCache().getRoomId();
            }
            for (ChatRoomMicPhoneDomain chatRoomMicPhoneDomain : micPhones) {
                int index = chatRoomMicPhoneDomain.getMicrophoneId();
                // A speaker who is not in micPhones matches no entry and lights nothing.
                if (chatRoomMicPhoneDomain.getSsId() == userId && index != 0) {
                    micLayouts[index - 1].startRipple();
                } else if (chatRoomMicPhoneDomain.getSsId() == userId && index == 0) {
                    hostMicLayout.startRipple();
                    largeMicLayout.startRipple();
                }
            }
            // 自己有声音却不在麦上时计数，超过阈值切回观众角色
            if (StringUtils.isNotEmpty(roomIdString) && roomIdString.equals(roomId)
                    && AccountCache.getUserId() == userId) {
                // checkSelfOnMic also rewrites myMicIndex on every loud self report. After 16
                // consecutive reports (the counter must exceed 15) the RTC engine role is set to 2
                // and the counter restarts; a single report while seated resets it to 0.
                if (!checkSelfOnMic()) {
                    unheardTicks++;
                    if (unheardTicks > 15) {
                        unheardTicks = 0;
                        getWorkerThread().getRtcEngine().setClientRole(2, "");
                    }
                } else {
                    unheardTicks = 0;
                }
            }
        }
    }

    /**
     * Before the user has successfully joined the queue, connection state changes are not passed
     * to the view.
     */
    @Override
    public void onMuteChanged(int connectionState) {
        if (isMicGranted) {
            roomView.setConnectionState(connectionState);
        }
    }

    /**
     * The value is passed on with false as the second argument; confirmStepDown also calls this
     * with myMicIndex.
     */
    @Override
    public void onRoleChanged(int clientRole) {
        roomView.onMemberStateChanged(clientRole, false);
    }

    private int unheardTicks = 0;      // 自己有声音但不在麦上的次数

    /*****************界面交互******************/

    // 顶部的Header刷新
    public void updateRoomHeader() {
        // Requires nimRoomInfo, because both branches read its online count. The room id and
        // avatar are shown only when roomInfoDomain is known.
        if (roomInfoDomain != null) {
            onlineCountView.setText(String.format("在线: %s", Integer.valueOf(nimRoomInfo.getOnlineUserCount())));
            roomIdView.setText(String.format("ID:  %s", Long.valueOf(roomInfoDomain.getShowId())));
            // Asks for a 30x30 rendition of the room image before loading it into the round
            // avatar.
            String imgsize = YYSCOSClient.pullSizeImagePath(hostActivity, roomInfoDomain.getRoomImage(), 30, 30);
            ImageLoader.getInstance().loadUrl(hostActivity, imgsize, R.drawable.default_head_img, roomAvatarView);
        } else {
            onlineCountView.setText(String.format("在线: %s", Integer.valueOf(nimRoomInfo.getOnlineUserCount())));
            roomIdView.setText("ID: ");
        }

        // Posts event 9001 on EventBus carrying the room title (empty when the details are
        // unknown) and the numeric room id.
        MessageEvent messageEvent = new MessageEvent(9001);
        messageEvent.setEventStr(roomInfoDomain != null ? roomInfoDomain.getRoomTitle() : "");
        // parseInt throws NumberFormatException if roomId is not an integer, so a non-numeric room
        // id breaks this header update.
        messageEvent.setEventInt(Integer.parseInt(roomId));
        EventBus.getDefault().post(messageEvent);
        Sheng.getInstance().mIsInRoom = true;
    }

    /**
     * 刷新房间在线人数
     */
    public void refreshRoomInfo() {
        // Does nothing before a room has been entered. Otherwise it asks NIM for fresh room info
        // and redraws the online count; failures and exceptions are ignored.
        if (nimRoomInfo == null || nimRoomInfo.getRoomId() == null) {
            return;
        }
        NIMClient.getService(ChatRoomService.class).fetchRoomInfo(nimRoomInfo.getRoomId())
                .setCallback(new RequestCallback<ChatRoomInfo>() {
                    @Override
                    public void onSuccess(ChatRoomInfo roomInfo) {
                        handleRoomInfo(roomInfo);
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }

                    // A null result falls back to the online count already stored in nimRoomInfo
                    // and clears the shown id.
                    private void handleRoomInfo(ChatRoomInfo roomInfo) {
                        if (roomInfo != null) {
                            if (roomInfoDomain != null) {
                                onlineCountView.setText(String.format("在线: %s", Integer.valueOf(roomInfo.getOnlineUserCount())));
                                roomIdView.setText(String.format("ID:  %s", Long.valueOf(roomInfoDomain.getShowId())));
                                String imgsize = YYSCOSClient.pullSizeImagePath(hostActivity, roomInfoDomain.getRoomImage(), 30, 30);
                                ImageLoader.getInstance().loadUrl(hostActivity, imgsize, R.drawable.default_head_img, roomAvatarView);
                            } else {
                                onlineCountView.setText(String.format("在线: %s", Integer.valueOf(roomInfo.getOnlineUserCount())));
                                roomIdView.setText("ID: ");
                            }

                        } else {
                            onlineCountView.setText(String.format("在线: %s", Integer.valueOf(nimRoomInfo.getOnlineUserCount())));
                            roomIdView.setText("ID: ");
                        }
                    }
                });
    }

    //主题消息（送礼，上麦）
    public ChatRoomMsgDomain convertMessage(IMMessage msg, boolean isHistory) {
        // Converts a NIM message into a ChatRoomMsgDomain. Audio becomes type 4; text takes its
        // type from the remote extension's "type" key. Live messages (isHistory false) also
        // trigger effects such as gift animations, banners and GIFs. Any exception, including a
        // missing key or wrong cast, marks the message 100000. The result is added to the room
        // cache whether or not the conversion succeeded.
        ChatRoomMsgDomain message = new ChatRoomMsgDomain();
        try {
            String customText = null;
            int type = 0;
            message.setAccId(msg.getFromAccount());
            // The sender's ssId is derived from the NIM account by messagePresenter.
            message.setSsId(messagePresenter.parseSsId(msg.getFromAccount()));
            MsgTypeEnum msgType = msg.getMsgType();
            switch (msgType) {
                case audio:
                    // For audio, the attachment path is kept both as the message text and as the
                    // save path, with the duration as its length.
                    customText = ((AudioAttachment) msg.getAttachment()).getPath();
                    message.setMsgLen((int) ((AudioAttachment) msg.getAttachment()).getDuration());
                    message.setSavePath(customText);
                    type = 4;
                    break;
                case text: {
                    customText = msg.getContent();
                    // 区分 文本消息和自定义消息
                    Map<String, Object> map = msg.getRemoteExtension();
                    // A missing "type" key or a null extension throws here; the outer catch then
                    // marks the message 100000 instead of crashing.
                    type = (int) map.get("type");
                    switch (type) {
                        case 0:    // 普通文本消息
                            break;
                        case 3: {
                            Object extraValue = map.get("extra");
                            if (extraValue != null) {
                                // Only type 3 carries an integer "extra"; it is stored only when
                                // present.
                                message.setExtra((int) extraValue);
                            }
                            break;
                        }
                        case 7:
                            break;
                        case 8: {   // 礼物消息
                            // The gift id is read as an Integer and widened to long. A gift id
                            // above -1 plays a full-screen Lottie effect through FullGiftUtil;
                            // otherwise the count parsed from the text decides between a
                            // full-screen animation and a flight between seats.
                            long giftId = ((Integer) map.get("giftId")).intValue();
                            String imageUrl = (String) map.get("imgurl");
                            String toName = (String) map.get("toName");
                            int ssId = (int) map.get("ssId");
                            int toSsId = (int) map.get("toSsId");
                            message.setImgUrl(imageUrl);
                            message.setToName(toName);
                            // Both seat indexes may be -1 when the sender or receiver is not
                            // seated; showGiftAnimationAt then keeps its default start point for
                            // that end.
                            int index = getMicIndexBySsId((long) ssId);
                            int toIndex = getMicIndexBySsId((long) toSsId);
                            // History messages are only rendered in the list and never replay gift
                            // animations.
                            if (!isHistory) {
                                if (giftId > -1L) {
                                    FullGiftUtil.enqueueGift(giftLottieView, YYSRadioKRoomActivity.giftMap, giftId, null, null);
                                } else {
                                    if (!TextUtils.isEmpty(customText) && customText.contains("X")) {
                                        try {
                                            // The count is read from text such as "X 520":
                                            // removing "X" and spaces gives 520, which is 520 or
                                            // more, so the full-screen animation plays. "X 10"
                                            // gives 10 and plays the seat-to-seat flight, as does
                                            // text that is not a number.
                                            int num = Integer.parseInt(customText.replace("X", "").replace(" ", ""));
                                            if (num >= 520) {
                                                //全屏礼物
                                                ((YYSRadioKRoomActivity) hostActivity).showGiftAnimation(imageUrl, num);
                                            } else {
                                                //指定送礼
                                                showGiftAnimationAt(imageUrl, index, toIndex);
                                            }
                                        } catch (Exception ex) {
                                            //指定送礼
                                            showGiftAnimationAt(imageUrl, index, toIndex);
                                        }
                                    } else {
                                        //指定送礼
                                        showGiftAnimationAt(imageUrl, index, toIndex);
                                    }
                                }

                                long currentTime = System.currentTimeMillis();
                                // Throttles the contribution total. A gift is counted only when at
                                // least 1000 ms have passed since the last recorded time. For
                                // example, gifts at 0 ms and 400 ms schedule a single refresh,
                                // which runs 1000 ms after the first.
                                if (currentTime - AppConfig.getExpenseSumTime() >= 1000L) {
                                    AppConfig.setExpenseSumTime(currentTime);
                                    contributionCountView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadContributionCount();
                                        }
                                    }, 1000L);
                                }
                            }
                            break;
                        }
                        // Mode switch notice: microphone value 0 is queue mode and 1 is free-mic
                        // mode. The tip is posted only when the new value differs from the stored
                        // room details, and the room is re-fetched either way.
                        case 9:    // 房间麦模式切换
                            try {
                                String nickName2 = (String) map.get("nickName");
                                int Microphone = (int) map.get("freeMicrophone");
                                String msgStr = "";
                                if (Microphone == 0) {
                                    msgStr = "排麦模式";
                                } else if (1 == Microphone) {
                                    msgStr = "自由麦模式";
                                }

                                // A null roomInfoDomain skips the tip, but fetchRoomInfo still
                                // runs after the try block.
                                if (roomInfoDomain != null && roomInfoDomain.getFreeMicrophone() != Microphone) {
                                    messagePresenter.sendSystemTip(nickName2 + "已将房间切换为" + msgStr, 0);
                                }
                            } catch (Exception ex) {

                            }
                            // isSelfRejoin false makes fetchRoomInfo only refresh details and the
                            // seat list, without re-entering the chat room.
                            fetchRoomInfo(false);
                            break;
                        case 11:   // 多表情
                            if (!isHistory) {
                                // The GIF is played over the receiver's seat, looked up from
                                // toSsId. Type 11 passes no static URL, so no static result image
                                // follows.
                                int toSsId = (int) map.get("toSsId");
                                showGifMessage((String) map.get("imgurl"), getMicIndexBySsId((long) toSsId), toSsId,
                                        (String) map.get("expressionName"), (String) map.get("result"), "");
                            }
                            break;
                        case 12: //开通VIP
                            if (!isHistory) {
                                String nickName = (String) map.get("nickName");
                                String vipUrl = (String) map.get("vipUrl");
                                String vipName = (String) map.get("vipName");
                                String vip = nickName + " 恭喜升级到" + vipName;
                                // With an empty level name the notice reads only as a
                                // congratulation, without the level.
                                queueAnnouncement(TextUtils.isEmpty(vipName) ? nickName + " 恭喜升级" : vip, vipUrl);
                            }
                            break;
                        case 13: //礼物动效
                            if (!isHistory) {
                                // Type 13 builds a small-banner entry (animType 0). The sender
                                // name comes from the "nickName" key of the same extension map,
                                // and an empty string is used when it is missing.
                                int isAllUser = (int) map.get("isAllUser");
                                String gifPath = (String) map.get("imgurl");
                                String numText = (String) map.get("numText");
                                String name = (String) map.get("toName");
                                Map<String, Object> extension = msg.getRemoteExtension();
                                Object value = null;
                                if (extension != null) {
                                    value = extension.get("nickName");
                                }
                                GiftBannerBean bean = new GiftBannerBean();
                                bean.setAnimType(0);
                                bean.setIsAllUser(isAllUser);
                                bean.setGiftUrl(gifPath);
                                // A null count is stored as an empty string, which showGiftBanner
                                // then shows as "X".
                                bean.setGiftNum(numText == null ? "" : numText);
                                bean.setName(value == null ? "" : (String) value);
                                bean.setToName(name);
                                giftBannerQueue.add(bean);
                                processGiftBanner();
                            }
                            break;
                        // Static expressions only store their name and result on the message; the
                        // list item presumably renders them, and nothing is animated here.
                        case 14: { // 静态表情
                            String nickName = (String) map.get("nickName");
                            String expressionName = (String) map.get("expressionName");
                            String result = (String) map.get("result");
                            message.setExpressionName(expressionName);
                            message.setExpressionResult(result);
                            break;
                        }
                        case 15: { //广播
                            String broadCastVip = (String) map.get("vipUrl");
                            String vestRemarkBroadCast = (String) map.get("vestRemarkBroadCast");
                            message.setVipUrl2(broadCastVip);
                            message.setVestRemarkBroadCast(vestRemarkBroadCast);
                            break;
                        }
                        case 16: { //背包
                            String bagPackerName = (String) map.get("toName");
                            // toSsId is read as an Integer; days arrives as text and is parsed
                            // only when not empty, so non-numeric text throws and the message
                            // falls to type 100000.
                            long toSsId2 = ((Integer) map.get("toSsId")).intValue();
                            String bagName = (String) map.get("commodityName");
                            String bagIco = (String) map.get("previewUrl");
                            String day = (String) map.get("days");
                            message.setToName(bagPackerName);
                            message.setToSsId(toSsId2);
                            message.setCommodityName(bagName);
                            message.setPreviewUrl(bagIco);
                            if (!TextUtils.isEmpty(day)) {
                                message.setDays(Integer.parseInt(day));
                            }
                            break;
                        }
                        // Like type 11 but with a static URL, so when the GIF ends the seat also
                        // shows the static result image.
                        case 17: //多表情
                            if (!isHistory) {
                                int toSsId = (int) map.get("toSsId");
                                showGifMessage((String) map.get("imgurl"), getMicIndexBySsId((long) toSsId), toSsId,
                                        (String) map.get("expressionName"), (String) map.get("result"),
                                        (String) map.get("staticUrl"));
                            }
                            break;
                        case 18: { // 静态表情
                            String expressionName2 = (String) map.get("expressionName");
                            String result2 = (String) map.get("result");
                            String imageDefUrl = (String) map.get("staticUrl");
                            message.setExpressionName(expressionName2);
                            message.setExpressionResult(result2);
                            message.setStaticUrl(imageDefUrl);
                            break;
                        }
                        // The red packet id must arrive as an Integer; any other type throws and
                        // the message becomes 100000.
                        case 200: //红包
                            message.setRedBagId(((Integer) map.get("hbId")).intValue());
                            break;
                        case 202:
                            break;
                        default:
                            // Unknown text subtypes are marked 100000, the same value the catch
                            // uses for failures.
                            type = 100000;
                            break;
                    }
                    break;
                }
                default:
                    break;
            }

            // Any message type other than audio and text reaches here with null text and type 0.
            message.setMsg(customText);
            message.setMsgType(type);
            message.setPostDate(new Date(msg.getTime()));
            // The extension is read again, so the sender fields are filled for audio messages too.
            Map<String, Object> map = msg.getRemoteExtension();
            if (map != null) {
                Object nickName = map.get("nickName");
                Object avatar = map.get("userPrifileUrl");
                Object adminType = map.get("adminType");
                Object vip = map.get("vip");
                Object vipIcoUrl = map.get("vipIcoUrl");
                Object vipIcoUrl2 = map.get("vipIcoUrl2");
                Object vipValid = map.get("vip_valid");
                Object vestRemark = map.get("vestRemark");
                message.setNickName(nickName == null ? "" : (String) nickName);
                message.setAvator(avatar == null ? "" : (String) avatar);
                // Numeric fields must arrive as Integer; a Long value would throw
                // ClassCastException and the whole message would become type 100000.
                message.setAdminType(adminType == null ? 0 : ((Integer) adminType).intValue());
                message.setVipId(vip == null ? 0L : ((Integer) vip).intValue());
                // Picks the VIP icon: vipIcoUrl2 when present; otherwise vipIcoUrl with "nn.png"
                // replaced by "zz.png" (for example ".../v3nn.png" becomes ".../v3zz.png");
                // otherwise an empty string.
                if (vipIcoUrl2 == null && vipIcoUrl != null) {
                    message.setVipUrl(((String) vipIcoUrl).replace("nn.png", "zz.png"));
                } else if (vipIcoUrl2 != null) {
                    message.setVipUrl((String) vipIcoUrl2);
                } else {
                    message.setVipUrl("");
                }
                message.setVipValid(vipValid == null ? 0L : ((Integer) vipValid).intValue());
                message.setVestRemark(vestRemark == null ? "" : (String) vestRemark);
                message.setMesUUId(msg.getUuid());
            }
        } catch (Exception e) {
            // Only the type is overwritten here; fields filled before the failure stay on the
            // message.
            message.setMsgType(100000);
        }
        // 缓存历史消息
        Sheng.getRoomTempCache().addMsg(message);
        // The message has already been added to the room cache, so a host-role join can replay it
        // through getMsgLists.
        return message;
    }

    public void updateMemberInfo(long id, String name, String url, boolean isHistory, String expreUrl,
                                String typeText, String imageUrl, String seatName, String extra1, String extra2) {
        // Ids rejected by StringUtils.isFilteredId produce no notice. History entries are always
        // queued, and live entries only for a host-role presenter.
        if (!StringUtils.isFilteredId(id)) {
            if (isHistory) {
                queueEnterNotice(name, url, expreUrl, typeText, imageUrl, seatName, extra1, extra2);
            } else {
                if (isHostRole) {
                    queueEnterNotice(name, url, expreUrl, typeText, imageUrl, seatName, extra1, extra2);
                }
            }
        }
    }

    private void queueEnterNotice(String name, String url, String expreUrl, String typeText,
                                  String imageUrl, String seatName, String extra1, String extra2) {
        // 没有头像也没有坐骑时只发一条文字提示
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(seatName)) {
            // No avatar and no mount means no animation, so the notice goes into the chat as a
            // plain system tip.
            messagePresenter.sendSystemTip(name + " 进入房间", 0);
        } else {
            // One entry is pushed to each parallel queue in the same order that processEnterQueue
            // polls them.
            nameQueue.add(name);
            avatarQueue.add(url);
            avatarUrl2Queue.add(expreUrl);
            typeQueue.add(typeText);
            imageUrlQueue.add(imageUrl);
            seatNameQueue.add(seatName);
            extra1Queue.add(extra1);
            extra2Queue.add(extra2);
            processEnterQueue();
        }
    }

    public void queueAnnouncement(String name, String comeOnboardHead) {
        // Skipped only when both the text and the avatar are empty. The six other queues get empty
        // strings so the queues stay aligned, and the empty type and seat name send it down the
        // plain entrance path.
        if (!(TextUtils.isEmpty(name) && TextUtils.isEmpty(comeOnboardHead))) {
            nameQueue.add(name);
            avatarQueue.add(comeOnboardHead);
            avatarUrl2Queue.add("");
            typeQueue.add("");
            imageUrlQueue.add("");
            seatNameQueue.add("");
            extra1Queue.add("");
            extra2Queue.add("");
            processEnterQueue();
        }
    }

    private void processEnterQueue() {
        // Plays one notice at a time. A non-empty seat name shows the mount float; type "hy" loads
        // three images; anything else is a plain entrance. Each path ends by clearing
        // isMessageAnimating and calling back into this method, so the queue drains one entry
        // after another.
        if (!isMessageAnimating && nameQueue.size() > 0 && avatarQueue.size() > 0) {
            // The flag is checked again under the lock so that two calls racing past the outer
            // test cannot both start an animation.
            synchronized (this) {
                if (isMessageAnimating) return;
                isMessageAnimating = true;
            }
            // The eight polls must happen together so the queues stay aligned even when a later
            // load fails.
            final String name = nameQueue.poll();
            final String url = avatarQueue.poll();
            final String url2 = avatarUrl2Queue.poll();
            String type = typeQueue.poll();
            final String imageUrl = imageUrlQueue.poll();
            final String seatName = seatNameQueue.poll();
            final String extra1 = extra1Queue.poll();
            final String extra2 = extra2Queue.poll();
            if (!TextUtils.isEmpty(seatName)) {
                MountsShowUtil mountsShowUtil = new MountsShowUtil();
                // Every mount notice is also handed to MountsShowUtil's own queue before the float
                // text is prepared.
                MountsShowUtil.enqueue(mountsShowUtil.new MountsShowDomain(imageUrl, name, seatName, extra1, extra2));
                // Type "hy" with a mount loads three bitmaps in a chain: the image (asked for at
                // 20x20), then url2, then the avatar. The float is shown only when all three
                // arrive, and any failure skips this entry.
                if ("hy".equals(type)) {
                    String newImageUrl = imageUrl;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        newImageUrl = YYSCOSClient.pullSizeImagePath(hostActivity, imageUrl, 20, 20);
                    }
                    ImageLoader.getInstance().loadBitmap(context, newImageUrl, 0, new ImageLoader.LoadBitmapListener() {
                        @Override
                        public void onResourceReady(final Bitmap bmp1) {
                            ImageLoader.getInstance().loadBitmap(context, url2, 0, new ImageLoader.LoadBitmapListener() {
                                @Override
                                public void onResourceReady(final Bitmap bmp2) {
                                    ImageLoader.getInstance().loadBitmap(context, url, 0, new ImageLoader.LoadBitmapListener() {
                                        @Override
                                        public void onResourceReady(final Bitmap bmp3) {
                                            rideAvatar.setImageBitmap(bmp1);

                                            rideMountAvatar.setVisibility(View.VISIBLE);
                                            rideMountAvatar.setImageBitmap(bmp2);

                                            rideSeatAvatar.setVisibility(View.VISIBLE);
                                            rideSeatAvatar.setImageBitmap(bmp3);

                                            showFloatText(name + " 乘坐【" + seatName + "】坐骑驾到");
                                        }

                                        @Override
                                        public void onLoadStarted() {

                                        }

                                        @Override
                                        public void onLoadFailed() {
                                            // A failed load must clear the flag and pull the next
                                            // entry; otherwise the queue would stay blocked with
                                            // no animation running.
                                            isMessageAnimating = false;
                                            processEnterQueue();
                                        }
                                    });
                                }

                                @Override
                                public void onLoadStarted() {

                                }

                                @Override
                                public void onLoadFailed() {
                                    isMessageAnimating = false;
                                    processEnterQueue();
                                }
                            });
                        }

                        @Override
                        public void onLoadStarted() {

                        }

                        @Override
                        public void onLoadFailed() {
                            isMessageAnimating = false;
                            processEnterQueue();
                        }
                    });

                } else {
                    // Without type "hy" only two bitmaps are chained and the mount image is
                    // hidden. A failed avatar load still shows the text, with the seat avatar
                    // hidden as well.
                    ImageLoader.getInstance().loadBitmap(context, imageUrl, 0, new ImageLoader.LoadBitmapListener() {
                        @Override
                        public void onResourceReady(final Bitmap bmp1) {
                            ImageLoader.getInstance().loadBitmap(context, url, 0, new ImageLoader.LoadBitmapListener() {
                                @Override
                                public void onResourceReady(Bitmap bmp2) {
                                    rideAvatar.setImageBitmap(bmp1);

                                    rideSeatAvatar.setVisibility(View.VISIBLE);
                                    rideSeatAvatar.setImageBitmap(bmp2);

                                    rideMountAvatar.setVisibility(View.GONE);
                                    showFloatText(name + " 乘坐【" + seatName + "】坐骑驾到");
                                }

                                @Override
                                public void onLoadStarted() {

                                }

                                // The entry is not skipped here: the text still plays, and
                                // showFloatText grows its allowance for the hidden images.
                                @Override
                                public void onLoadFailed() {
                                    rideAvatar.setImageBitmap(bmp1);

                                    rideSeatAvatar.setVisibility(View.GONE);
                                    rideMountAvatar.setVisibility(View.GONE);
                                    showFloatText(name + " 乘坐【" + seatName + "】坐骑驾到");
                                }
                            });
                        }

                        @Override
                        public void onLoadStarted() {

                        }

                        @Override
                        public void onLoadFailed() {
                            isMessageAnimating = false;
                            processEnterQueue();
                        }
                    });
                }
            } else {
                // The same three-image chain as the "hy" mount case, but the text is a
                // welcome-home line instead of a mount arrival.
                if ("hy".equals(type)) {
                    String newImageUrl = imageUrl;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        newImageUrl = YYSCOSClient.pullSizeImagePath(hostActivity, imageUrl, 20, 20);
                    }
                    ImageLoader.getInstance().loadBitmap(context, newImageUrl, 0, new ImageLoader.LoadBitmapListener() {
                        @Override
                        public void onResourceReady(final Bitmap bmp1) {
                            ImageLoader.getInstance().loadBitmap(context, url2, 0, new ImageLoader.LoadBitmapListener() {
                                @Override
                                public void onResourceReady(final Bitmap bmp2) {
                                    ImageLoader.getInstance().loadBitmap(context, url, 0, new ImageLoader.LoadBitmapListener() {
                                        @Override
                                        public void onResourceReady(final Bitmap bmp3) {
                                            rideAvatar.setImageBitmap(bmp1);

                                            rideMountAvatar.setVisibility(View.VISIBLE);
                                            rideMountAvatar.setImageBitmap(bmp2);

                                            rideSeatAvatar.setVisibility(View.VISIBLE);
                                            rideSeatAvatar.setImageBitmap(bmp3);

                                            showFloatText(name + " 欢迎回家");
                                        }

                                        @Override
                                        public void onLoadStarted() {

                                        }

                                        @Override
                                        public void onLoadFailed() {
                                            isMessageAnimating = false;
                                            processEnterQueue();
                                        }
                                    });
                                }

                                @Override
                                public void onLoadStarted() {

                                }

                                @Override
                                public void onLoadFailed() {
                                    isMessageAnimating = false;
                                    processEnterQueue();
                                }
                            });
                        }

                        @Override
                        public void onLoadStarted() {

                        }

                        @Override
                        public void onLoadFailed() {
                            isMessageAnimating = false;
                            processEnterQueue();
                        }
                    });
                } else {
                    // Plain entrance: the avatar is optional, and a failed load still shows the
                    // text, passing false so the taller text allowance is used.
                    ImageLoader.getInstance().loadBitmap(context, url, 0, new ImageLoader.LoadBitmapListener() {
                        @Override
                        public void onResourceReady(Bitmap bitmap) {
                            enterAvatar.setImageBitmap(bitmap);
                            showEnterAnimation(name, true);
                        }

                        @Override
                        public void onLoadStarted() {

                        }

                        @Override
                        public void onLoadFailed() {
                            showEnterAnimation(name, false);
                        }
                    });
                }
            }
        }
    }

    private void showFloatText(final String text) {
        // Width allowance in dp: 110 plus 49 when the seat avatar is hidden and 30 when the mount
        // image is hidden, so the text gets the room the images do not use. For example, with both
        // hidden it is 189 dp.
        int viewHeight = 110;
        viewHeight += rideSeatAvatar.getVisibility() == View.VISIBLE ? 0 : 49;
        viewHeight += rideMountAvatar.getVisibility() == View.VISIBLE ? 0 : 30;

        floatTextView.setEmojiText(text);

        // The float layout starts 259 dp to the left of its rest position and slides in from
        // there.
        final float width = MyUtils.dpToPx((Context) hostActivity, 259.0F);
        final float height = MyUtils.dpToPx((Context) hostActivity, (float) viewHeight);
        // The measured text plus the view's padding, in pixels, is compared against the allowance
        // below to decide whether the text must scroll.
        final float textWidth = floatTextView.getPaint().measureText(text) + floatTextView.getTotalPaddingLeft() + floatTextView.getTotalPaddingRight();

        final ObjectAnimator moveIn = ObjectAnimator.ofFloat(floatTextLayout, "translationX", -width, 0.0F);
        moveIn.setDuration(200L);

        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(floatTextLayout, "alpha", 1.0F, 1.0F);
        // Short text holds for 4000 ms. Long text holds in proportion to its length: with an
        // allowance of 300 px and text 600 px wide the ratio is 2, giving 8000 ms.
        animator1.setDuration(height < textWidth ? Math.round(4000 * (textWidth / height)) : 4000);

        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(floatTextLayout, "alpha", 1.0F, 0.0F);
        animator2.setDuration(1000L);

        // In the long-text case these listeners drive the sequence: slide in, hold while
        // scrolling, fade out. In the short-text case the AnimatorSet plays them, and the same
        // height < textWidth checks stop the listeners from starting anything a second time.
        moveIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                floatTextLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each listener removes itself after its end event, so it fires only once.
                moveIn.removeListener(this);
                if (height < textWidth) {
                    animator1.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (height < textWidth) {
                    // Scrolls the text left by the overflow. For example, an allowance of 300 px
                    // and text 600 px wide move 300 px over 6000 ms (600 / 300 x 3000).
                    ObjectAnimator moveText = ObjectAnimator.ofFloat(floatTextView, "translationX", 0.0F, -(textWidth - height));
                    moveText.setDuration(Math.round(textWidth / height * 3000.0F));
                    moveText.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (height < textWidth) {
                    animator2.start();
                }
                animator1.removeListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets alpha and the text offset so the next notice starts from the resting
                // state.
                floatTextLayout.setVisibility(View.GONE);
                floatTextLayout.setAlpha(1.0F);
                if (height < textWidth) {
                    floatTextView.setTranslationX(0.0F);
                }
                // Clearing the flag before the recursive call lets processEnterQueue start the
                // next queued notice.
                isMessageAnimating = false;
                animator2.removeListener(this);
                processEnterQueue();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(moveIn, animator1, animator2);

        // Long text is chained by the listeners starting from moveIn; short text uses the
        // AnimatorSet, where the listeners' conditions keep animator1 and animator2 from being
        // started a second time.
        if (height < textWidth) {
            moveIn.start();
        } else {
            animatorSet.start();
        }
    }

    //设置入场动画文本
    private void showEnterAnimation(String name, boolean isLoadImg) {
        // Same sequence as showFloatText, but the hold is fixed at 3000 ms and any scrolling lasts
        // 2000 ms.
        String text = name + " 进入房间";
        // The allowance is 159 dp with an avatar and 174 dp without, because the text gets the
        // space the missing avatar would take.
        int viewHeight = isLoadImg ? 159 : 174;

        enterTextView.setEmojiText(text);

        final float width = MyUtils.dpToPx((Context) hostActivity, 233.0F);
        final float height = MyUtils.dpToPx((Context) hostActivity, (float) viewHeight);
        final float textWidth = enterTextView.getPaint().measureText(text) + enterTextView.getTotalPaddingLeft() + enterTextView.getTotalPaddingRight();

        final ObjectAnimator moveIn = ObjectAnimator.ofFloat(enterLayout, "translationX", -width, 0.0F);
        moveIn.setDuration(200L);

        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(enterLayout, "alpha", 1.0F, 1.0F);
        animator1.setDuration(3000L);

        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(enterLayout, "alpha", 1.0F, 0.0F);
        animator2.setDuration(1000L);

        moveIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                enterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moveIn.removeListener(this);
                if (height < textWidth) {
                    animator1.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (height < textWidth) {
                    ObjectAnimator moveText = ObjectAnimator.ofFloat(enterTextView, "translationX", 0.0F, -(textWidth - height));
                    moveText.setDuration(2000L);
                    moveText.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (height < textWidth) {
                    animator2.start();
                }
                animator1.removeListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                enterLayout.setVisibility(View.GONE);
                enterLayout.setAlpha(1.0F);
                if (height < textWidth) {
                    enterTextView.setTranslationX(0.0F);
                }
                isMessageAnimating = false;
                animator2.removeListener(this);
                processEnterQueue();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(moveIn, animator1, animator2);

        if (height < textWidth) {
            moveIn.start();
        } else {
            animatorSet.start();
        }
    }

    private void processGiftBanner() {
        // Plays one banner at a time. The gift image is loaded first; a failed load clears the
        // flag and moves on, and a loaded image goes to showGiftBanner, which clears the flag once
        // its animation is done.
        if (!isBannerRunning && giftBannerQueue.size() > 0) {
            // The flag is checked again under the lock so that two racing callers cannot both
            // start a banner.
            synchronized (this) {
                if (isBannerRunning) return;
                isBannerRunning = true;
            }

            final GiftBannerBean bean = giftBannerQueue.poll();
            ImageLoader.getInstance().loadBitmap(context, bean.getGiftUrl(), 0, new ImageLoader.LoadBitmapListener() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    showGiftBanner(bean, bitmap);
                }

                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onLoadFailed() {
                    isBannerRunning = false;
                    processGiftBanner();
                }
            });
        }
    }

    private void showGiftBanner(GiftBannerBean bean, Bitmap bitmap) {
        // animType 0 is the small banner that grows and fades in over one second and then stays
        // 4.5 seconds. Any other type is the wide banner that slides in from the right, pauses,
        // and slides out to the left.
        if (bean.getAnimType() == 0) {
            // isAllUser 1 uses the text form that names only the sender; otherwise the form with
            // sender and receiver is used. The names are highlighted with an HTML font tag.
            if (bean.getIsAllUser() == 1) {
                bannerText.setText(Html.fromHtml(String.format(hostActivity.getResources().getString(R.string.roomBanner_txt1), "<font color='#fff04d'>" + bean.getName() + "</font>")));
            } else {
                bannerText.setText(Html.fromHtml(String.format(hostActivity.getResources().getString(R.string.roomBanner_txt2), "<font color='#fff04d'>" + bean.getName() + "</font>", "<font color='#fff04d'>" + bean.getToName() + "</font>")));
            }
            bannerIcon.setImageBitmap(bitmap);
            // The count is prefixed with "X" unless it already contains one, so "10" and "X10"
            // both show as "X10".
            if (bean.getGiftNum().contains("X")) {
                bannerNum.setText(bean.getGiftNum());
            } else {
                bannerNum.setText("X" + bean.getGiftNum());
            }

            // The two scale animators have no listeners; alphaIn alone decides when the banner
            // hides, and all three run for the same 1000 ms.
            final ObjectAnimator enlargeX = ObjectAnimator.ofFloat(bannerLayout, "scaleX", 0.5F, 1.0F);
            enlargeX.setDuration(1000L);

            final ObjectAnimator enlargeY = ObjectAnimator.ofFloat(bannerLayout, "scaleY", 0.5F, 1.0F);
            enlargeY.setDuration(1000L);

            final ObjectAnimator alphaIn = ObjectAnimator.ofFloat(bannerLayout, "alpha", 0.2F, 1.0F);
            alphaIn.setDuration(1000L);

            alphaIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    bannerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    alphaIn.removeListener(this);
                    // After the fade-in, the banner stays 4500 ms before hiding and releasing the
                    // next one.
                    bannerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bannerLayout.setVisibility(View.GONE);
                            isBannerRunning = false;
                            processGiftBanner();
                        }
                    }, 4500L);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            enlargeX.start();
            enlargeY.start();
            alphaIn.start();
        } else {
            int maxLength = DensityUtil.dipToPx(hostActivity, 220.0F);
            TextPaint paint = bannerWideText.getPaint();
            // Each name gets half of 220 dp minus the width of the separator " 打赏 ". For example,
            // with 220 dp equal to 660 px and a separator of 60 px, each name is ellipsized at 300
            // px.
            int nameLength = (int) (maxLength - paint.measureText(" 打赏 ")) / 2;

            String name = TextUtils.ellipsize(bean.getName(), paint, nameLength, TextUtils.TruncateAt.END).toString();
            String toName = TextUtils.ellipsize(bean.getToName(), paint, nameLength, TextUtils.TruncateAt.END).toString();

            bannerWideText.setText(Html.fromHtml(String.format(hostActivity.getResources().getString(R.string.roomBanner_txt2), "<font color='#fff04d'>" + name + "</font>", "<font color='#fff04d'>" + toName + "</font>")));
            bannerWideIcon.setImageBitmap(bitmap);
            bannerWideNum.setText("X" + bean.getGiftNum());

            WindowManager wm = (WindowManager) hostActivity.getSystemService(Context.WINDOW_SERVICE);
            // The screen width is both the start offset (off the right edge) and the end offset
            // (off the left edge).
            final int width = wm.getDefaultDisplay().getWidth();

            final ObjectAnimator moveIn = ObjectAnimator.ofFloat(bannerWideLayout, "translationX", width, 0.0F);
            // Animates from 0 to 0, so it only serves as a 4.5-second timer between the slide in
            // and the slide out.
            final ObjectAnimator wait = ObjectAnimator.ofFloat(bannerWideLayout, "translationX", 0.0F, 0.0F);
            final ObjectAnimator moveOut = ObjectAnimator.ofFloat(bannerWideLayout, "translationX", 0.0F, -width);

            moveIn.setDuration(2000L);
            wait.setDuration(4500L);
            moveOut.setDuration(2000L);

            moveIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    bannerWideLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each stage starts the next from its end listener: 2 s in, 4.5 s pause, 2 s
                    // out.
                    wait.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            wait.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    moveOut.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            moveOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    bannerWideLayout.setVisibility(View.GONE);
                    // Resets the offset so the layout sits at rest before the next banner.
                    bannerWideLayout.setTranslationX(0.0F);
                    isBannerRunning = false;
                    processGiftBanner();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            moveIn.start();
        }
    }

    public void mentionUser(String nickName) {
        // Mentioning a user means opening, or adding to, the chat input with "@nickname "
        // inserted.
        showChatInput(nickName);
    }

    public void showChatInput(final String nickName) {
        //聊天窗口已打开时只插入@昵称
        if (chatInputDialog != null && chatInputDialog.isShowing() && !TextUtils.isEmpty(nickName)) {
            // Inserts at the selection start, so text already typed on either side of the cursor
            // is kept.
            int ix = chatInputEdit.getSelectionStart();     //获取当前光标所在位置
            chatInputEdit.getText().insert(ix, "@" + nickName + " ");
        } else {
            if (chatInputDialog == null) {
                chatInputDialog = new BaseDialog(context, R.style.dialog_tran);
                chatInputDialog.setContentView(R.layout.layout_room_editmess);
                chatInputDialog.setCanceledOnTouchOutside(true);
                chatInputDialog.setGravityType(0);
                chatInputDialog.setWidthPercent(0.0);
                // The keyboard is kept visible while the dialog is open.
                chatInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            // 45 dp holds only the input row; the expression button enlarges the dialog to 252 dp
            // to make room for the panel.
            chatInputDialog.setHeightDp(45.0F);
            chatInputDialog.applyLayoutParams();
            chatInputDialog.show();

            // Looked up again after show() so the field refers to the view in the shown dialog.
            chatInputEdit = (EditText) chatInputDialog.findViewById(R.id.private_msg_content);
            if (!TextUtils.isEmpty(nickName)) {
                int ix = chatInputEdit.getSelectionStart();     //获取当前光标所在位置
                chatInputEdit.getText().insert(ix, "@" + nickName + " ");
            }

            final ToggleButton tb_vip = (ToggleButton) chatInputDialog.findViewById(R.id.tb_radio);
            final Button expression = (Button) chatInputDialog.findViewById(R.id.expression);
            final Button send = (Button) chatInputDialog.findViewById(R.id.send_button);
            final ExpressionViewLayout expresViewLayout = (ExpressionViewLayout) chatInputDialog.findViewById(R.id.expresViewLayout);
            expresViewLayout.setInputMes(chatInputEdit);
            expresViewLayout.setVisibility(View.GONE);
            // getCurrentSsId comes from the base presenter and tells the expression panel whose
            // expressions to load.
            expresViewLayout.setService((long) getCurrentSsId());
            expresViewLayout.refresh();

            // The broadcast toggle is hidden; the hint still follows its checked state.
            tb_vip.setVisibility(View.GONE);
            if (tb_vip.isChecked()) {
                chatInputEdit.setHint("300贝壳一条仅限会员");
            } else {
                chatInputEdit.setHint("请输入聊天内容");
            }

            tb_vip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        chatInputEdit.setHint("300贝壳一条仅限会员");
                    } else {
                        chatInputEdit.setHint("请输入聊天内容");
                    }
                }
            });
            // Tapping the text field collapses the expression panel and shrinks the dialog back to
            // 45 dp.
            chatInputEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatInputDialog.setHeightDp(45.0F);
                    chatInputDialog.applyLayoutParams();
                    expresViewLayout.setVisibility(View.GONE);
                }
            });
            expression.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!expresViewLayout.isShown()) {

                        // The keyboard is hidden before the dialog grows to 252 dp, so the panel
                        // and the keyboard are not shown together.
                        MyUtils.hideKeyboard(context, chatInputEdit);
                        chatInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        chatInputDialog.setHeightDp(252.0F);
                        chatInputDialog.applyLayoutParams();
                        expresViewLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In broadcast mode the sender must have VIP level above 1 and non-blank text.
                    // Otherwise the text is checked against badWords and, if clean, sent as a
                    // normal message.
                    if (tb_vip.isChecked()) {
                        long vipLevel = Sheng.getInstance().getCurrentUser().getVip();
                        if (vipLevel > 1L) {
                            String et_intput = chatInputEdit.getText().toString();
                            if (et_intput.trim().length() > 0) {
                                if (chatInputDialog != null) {
                                    // The dialog closes and the field clears only after the text
                                    // has been handed off; a blank input leaves both as they are.
                                    chatInputDialog.dismiss();
                                    sendBroadcastMessage(et_intput);
                                    chatInputEdit.setText("");
                                }

                            } else {
                                showToast("请输入发送的广播内容~");
                            }
                        } else {
                            showToast("会员才能发送广播哦~");
                        }
                    } else {
                        String et_intput = chatInputEdit.getText().toString();
                        if (et_intput.trim().length() > 0) {
                            // A plain substring match: with "abc" in the list, "xabcx" is refused
                            // and nothing is sent.
                            for (String badWord : badWords) {
                                if (et_intput.contains(badWord)) {
                                    showToast("发送失败：文本含有违禁字!");
                                    return;
                                }
                            }
                            if (chatInputDialog != null) {
                                chatInputDialog.dismiss();
                                messagePresenter.sendTextMessage(et_intput);
                                chatInputEdit.setText("");
                            }
                        } else {
                            showToast("说点什么吧~");
                        }
                    }
                }
            });

        }
    }

    /**
     * 发送聊天广播消息
     */
    private void sendBroadcastMessage(final String et_intput) {
        // Sends the broadcast text through checkRoomPassword together with the room id. Result 1
        // succeeds quietly. Result 3 offers to open the wallet, result 4 reports no permission,
        // and any other result or an error shows a failure toast.
        IChatRoomServiceImpl.getInstance().checkRoomPassword(roomId, et_intput, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Long) o);
            }

            private void handleResult(Long value) {
                // Compares the Long with a primitive long, which unboxes it; the null check must
                // come first to avoid a NullPointerException.
                if (value == null || value != 1L) {
                    if (value != null && value == 3L) {
                        DialogUtils.showMsgDialog(context, "余额不足,去充值？", new DialogUtils.ClickListener() {
                            @Override
                            public void onConfirm() {
                                context.startActivity(new Intent(context, YYSMyWalletActivity.class));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else if (value != null && value == 4L) {
                        showToast("当前没有权限~");
                    } else {
                        showToast("发送失败~");
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                showToast("发送失败~");
            }
        });
    }

    /**
     * Builds the bottom queue dialog once and keeps its views. Showing it refreshes the queue, and
     * tapping a queued user seats them through takeMicWithTicket, followed by a put-on-seat
     * signal.
     */
    private void initWaitSitDialog() {
        waitSitDialog = new BaseDialog(context, R.style.dialog_tran);
        waitSitDialog.setContentView(R.layout.dialog_room_wait_sit);
        waitSitDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        waitSitDialog.setGravityType(0);
        waitSitDialog.setCanceledOnTouchOutside(true);
        waitSitDialog.setWidthPercent(0.0);
        waitSitDialog.setHeightDp(340.0F);
        // The list is reloaded on each show, so the dialog never opens with a stale queue.
        waitSitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                refreshQueue();
            }
        });
        waitSitDialog.applyLayoutParams();
        queueCountView = (TextView) waitSitDialog.findViewById(R.id.tips_posit_tv);
        waitSitRecycler = (RecyclerView) waitSitDialog.findViewById(R.id.rv_wait_sit);
        // This layout's ViewPager is hidden and the plain list is shown instead.
        ViewPager pager = (ViewPager) waitSitDialog.findViewById(R.id.viewPager);
        pager.setVisibility(View.GONE);
        waitSitRecycler.setVisibility(View.VISIBLE);
        cancelQueueButton = (Button) waitSitDialog.findViewById(R.id.cancle_micphone_req);
        waitSitRecycler.setLayoutManager(new LinearLayoutManager(context));
        waitSitAdapter = new RoomWaitSitAdapter(context, new ArrayList<ChatRoomMicPhoneDomain>());
        waitSitRecycler.setAdapter(waitSitAdapter);
        waitSitAdapter.setOnItemClickListener(new RoomWaitSitAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final ChatRoomMicPhoneDomain result, int location, final Button sitButton) {
                // A requested seat above 0 (from requestMic) is filled directly. Otherwise a free
                // seat is searched, and only the first layout (seat 1) is accepted.
                if (requestedMicIndex > 0) {
                    // The put-on-seat signal goes out only after the server confirms with result
                    // 1.
                    takeMicWithTicket(Sheng.getInstance().getCurrentUserLoginKey(), requestedMicIndex, result.getSsId(), new IComListener() {
                        @Override
                        public void onComplete() {
                            agoraMsgService.sendPutOnSeat(nimRoomInfo, result.getAccId(), requestedMicIndex);
                        }
                    }, sitButton);
                    waitSitDialog.dismiss();
                } else {
                    final int freeIndex = findFreeMicIndex();
                    // findFreeMicIndex returns an array index, so 0 means seat 1 and the call
                    // passes freeIndex + 1 as the seat number.
                    if (freeIndex > -1 && freeIndex == 0) {
                        takeMicWithTicket(Sheng.getInstance().getCurrentUserLoginKey(), freeIndex + 1, result.getSsId(), new IComListener() {
                            @Override
                            public void onComplete() {
                                agoraMsgService.sendPutOnSeat(nimRoomInfo, result.getAccId(), freeIndex + 1);
                            }
                        }, sitButton);
                    } else {
                        showToast("没有空闲位置了~");
                    }
                }
            }
        });
    }

    // 找空闲位置
    private int findFreeMicIndex() {
        // Returns the array position of the first empty seat layout, not a seat number, or -1 when
        // every seat is taken or the layouts are not bound.
        if (micLayouts != null) {
            for (int i = 0; i < micLayouts.length; i++) {
                if (micLayouts[i].isEmptySeat()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void onMicClicked() {
        // Seat holders, queued users and the host all open the queue dialog through requestMic(0).
        // Other users join the queue directly, but only while the host seat is occupied.
        if (isHostMicOwner || isSelfHostMic()) {
            requestMic(0);
        } else {
            if (inQueue) {
                requestMic(0);
            } else {
                if (isSelfOnMic) {
                    requestMic(0);
                } else { // 普通申请排麦
                    if (hasEmptyMicSlot()) {
                        joinQueue();
                    } else {
                        showToast("主持目前不在~");
                    }

                }
            }
        }

    }

    // 自己在麦上时确认下麦
    public void confirmStepDown() {
        // Asks before leaving. On confirmation the seat in myMicIndex is released, and after the
        // server's result 1 the same index is passed to onRoleChanged.
        DialogUtils.showMsgDialog(context, "您当前正在麦上,确定下麦？", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                releaseMic(myMicIndex, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                    @Override
                    public void onComplete() {
                        onRoleChanged(myMicIndex);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void requestMic(final int index) {
        // Stored first so the queue dialog's item click knows which seat to fill.
        requestedMicIndex = index;
        // A tap on a numbered seat: an occupied seat opens a step-down confirmation (own seat) or
        // the user card (someone else). An empty seat sends a non-host into requestMicQueue, while
        // the host falls through to the queue dialog.
        if (index > 0) {
            ChatRoomMicPhoneDomain micPhoneDomain = micLayouts[index - 1].getChatRoomMicPhoneDomain();
            if (!micLayouts[index - 1].isEmptySeat() && micPhoneDomain != null) {
                if (AccountCache.getAccount() != null && AccountCache.getAccount().equals(micPhoneDomain.getAccId())) {
                    confirmStepDown();
                    return;
                }
                // The user card gets the seat's voice type, ssId, account and admin type.
                MuteUserInfoDomain domain = new MuteUserInfoDomain(micPhoneDomain.getVoiceType(), micPhoneDomain.getSsId(), micPhoneDomain.getAccId(), micPhoneDomain.getAdminType());
                showUserCard(domain, micPhoneDomain.getSsId(), micPhoneDomain.getNickname());
                return;
            }
            if (!isHostMicOwner) {
                requestMicQueue(index);
                return;
            }
            // Status 2 sets the queue adapter's host form and hides the join/leave button, since
            // the host does not queue.
            waitSitAdapter.setPkStatus(2);
            cancelQueueButton.setVisibility(View.GONE);
        } else if (isHostMicOwner) {
            waitSitAdapter.setPkStatus(2);
            cancelQueueButton.setVisibility(View.GONE);
        } else {
            // Status 1 is the listener's view of the queue. The join/leave button is hidden only
            // when the user already sits in seat 1 (micLayouts[0]); if reading that seat throws,
            // the button is shown.
            waitSitAdapter.setPkStatus(1);
            try {
                ChatRoomMicPhoneDomain chatRoomMicPhoneDomain = micLayouts[0].getChatRoomMicPhoneDomain();
                if (chatRoomMicPhoneDomain != null
                        && Sheng.getInstance().getCurrentUser().getSsId() == chatRoomMicPhoneDomain.getSsId()) {
                    cancelQueueButton.setVisibility(View.GONE);
                } else {
                    cancelQueueButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                cancelQueueButton.setVisibility(View.VISIBLE);
            }
            refreshQueue();
        }
        // Mode 0 opens the queue dialog, where the button joins or leaves depending on inQueue.
        // Mode 1 opens the seat action dialog, which shows a seat-order toast for index 0.
        if (getFreeMicrophone() == 0) {     // 排麦模式
            waitSitDialog.show();
            // Re-enabled here on every open; a tap disables it until the join or leave request
            // answers, so one tap sends one request.
            cancelQueueButton.setEnabled(true);
            cancelQueueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelQueueButton.setEnabled(false);
                    if (inQueue) {
                        cancelQueue();      // 退出排队
                    } else {
                        joinQueue();
                    }
                }
            });
        } else if (1 == getFreeMicrophone()) {
            showMicActionDialog(index);
        }
    }

    // 申请上麦：排麦模式走排队，自由麦模式直接上麦
    private void requestMicQueue(final int index) {
        // Queue mode needs an occupied host seat and asks for confirmation before joining, but
        // only for a user who is neither queued nor seated. Free-mic mode calls takeFreeMic for
        // this seat with flag 0, and one request is allowed at a time.
        int free = getFreeMicrophone();
        if (free == 0) {
            if (!hasEmptyMicSlot()) {
                showToast("主持目前不在~");
            } else {
                if (!inQueue && !checkSelfOnMic()) {
                    DialogUtils.showMsgDialog(context, "是否确定上麦？", new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            joinQueue();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        } else if (1 == free) {
            if (isRequestingMic) {
                showToast("正在处理上麦请求，请稍后再试");
            } else {
                isRequestingMic = true;
                // Flag 0 here and flag 1 in showInviteDialog are the only difference between a
                // self request and accepting an invitation.
                IChatRoomServiceImpl.getInstance().takeFreeMic(roomId, index, 0, new ICommonListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((Long) result);
                    }

                    private void handleResult(Long resultValue) {
                        // Cleared before anything else so a failure in the code below cannot leave
                        // requests blocked.
                        isRequestingMic = false;
                        // The pull stream stops before the result is handled; a cast failure is
                        // ignored.
                        try {
                            ((YYSRadioKRoomActivity) hostActivity).stopPullStream();
                        } catch (Exception e) {
                        }
                        switch (resultValue.intValue()) {
                            case 0: // 操作失败
                                showToast("上麦失败");
                                break;
                            case 1: // 操作成功
                                roomView.setConnectionState(index);
                                break;
                            case 2: // 不具备上麦权限
                                showToast("你没有上麦权限哦~");
                                break;
                            case 3: // 已经在麦上
                                showToast("你已经在麦上了哦~");
                                break;
                            case 4: // 麦上已经有人
                                showToast("麦上已经有人了哦~");
                                break;
                            case 5: // 非自由麦模式
                                showToast("不是自由麦模式哦~");
                                break;
                            case 6: // 该麦已经上锁
                                showToast("该位置已上锁~");
                                break;
                            default:
                                break;
                        }
                        // The seat list is reloaded whatever the result, so the screen shows the
                        // server's seat state.
                        refreshMicList(true, null);
                    }

                    @Override
                    public void onError(Exception ex) {
                        isRequestingMic = false;
                        showToast("上麦失败");
                        refreshMicList(true, null);
                    }
                });
            }
        }

    }

    public ChatRoomInfoDomain getRoomInfo() {
        return roomInfoDomain;
    }

    /**
     * Loads the room details stored by an earlier screen. When a host-role presenter finds the
     * push flag "1" it rejoins the stream, and it always enters the NIM chat room. With no cached
     * details nothing happens.
     */
    public void loadRoomInfo() {
        roomInfoDomain = Sheng.getRoomTempCache().getChatRoomInfoDomain();
        if (roomInfoDomain != null) {
            roomView.showRoomInfo(roomInfoDomain);
            // The online list's type follows the user's admin type in this room, which defaults to
            // 0.
            onlineAdapter.setListType(getAdminTypeValue());
            roomTitleView.setText(roomInfoDomain.getRoomTitle());
            ((YYSRadioKRoomActivity) hostActivity).setFavorite(roomInfoDomain.getRoomIsCollect() == 1L);
            // The NIM chat id is cached as a string alongside the room details.
            Sheng.getRoomTempCache().setYunxinId(String.valueOf(roomInfoDomain.getNeteaseChatId()));
            if (isHostRole && roomInfoDomain.getStreamPushUrl() != null && roomInfoDomain.getStreamPushUrl().equals("1")) {
                ((YYSRadioKRoomActivity) hostActivity).rejoinRoom();
            }
            messagePresenter.enterRoom(String.valueOf(roomInfoDomain.getNeteaseChatId()), isHostRole);
        }
    }


    /**
     * True only when the stream push field holds the string "1".
     */
    private boolean isStreamPushing() {
        return getRoomInfo() != null && getRoomInfo().getStreamPushUrl() != null
                && getRoomInfo().getStreamPushUrl().equals("1");
    }

    /**
     * Fetches room details. Rooms whose show type is not "radio_station" are handed to the
     * activity for quick entry after leaving the queue. Open rooms, and rooms owned by the user,
     * are then entered or refreshed; any other state closes the screen with a toast. isSelfRejoin
     * true runs the full entry path, false only refreshes.
     */
    public void fetchRoomInfo(final boolean isSelfRejoin) {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleRoomInfo((ChatRoomInfoDomain) result);
            }

            private void handleRoomInfo(final ChatRoomInfoDomain room) {
                if (room != null) {
                    // If the handoff throws, the catch falls through and this room is handled like
                    // a radio room.
                    if (!"radio_station".equals(room.getShowType())) {//不是电台房间
                        try {
                            // The queue is left without waiting for the reply, whose result is
                            // ignored.
                            IChatRoomServiceImpl.getInstance().quitMicQueue(roomId, new ICommonListener() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleResult((Long) result);
                                }

                                private void handleResult(Long resultValue) {

                                }

                                @Override
                                public void onError(Exception ex) {

                                }
                            });
                            ((YYSRadioKRoomActivity) hostActivity).enterRoomQuick(room.getCrId());
                            return;
                        } catch (Exception e) {

                        }
                    }

                    // The previous mode comes from the cache and is overridden by roomInfoDomain
                    // when present. It stays -1 only when neither is available, which skips the
                    // mode-change refresh.
                    int freeMicrophone = -1;
                    try {
                        freeMicrophone = Sheng.getRoomTempCache().getChatRoomInfoDomain().getFreeMicrophone();
                    } catch (Exception e) {

                    }
                    // The activity receives the new details before roomInfoDomain is replaced, so
                    // it sees the server copy first.
                    roomView.setActivityModel(room);
                    if (roomInfoDomain != null) {
                        freeMicrophone = roomInfoDomain.getFreeMicrophone();
                    }

                    // 麦模式发生变化时刷新麦列表
                    if (-1 != freeMicrophone && freeMicrophone != room.getFreeMicrophone()) {
                        // Both modes trigger the same full seat reload when the mode has changed.
                        if (room.getFreeMicrophone() == 0) {
                            refreshMicList(true, null);
                        } else if (1 == room.getFreeMicrophone()) {
                            refreshMicList(true, null);
                        }
                    }
                    // From here on the new details are the source for getFreeMicrophone,
                    // getAdminTypeValue and the room cache.
                    roomInfoDomain = room;
                    onlineAdapter.setListType(getAdminTypeValue());
                    roomTitleView.setText(room.getRoomTitle());
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(roomInfoDomain);
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(roomInfoDomain.getNeteaseChatId()));
                    // State 1 is the only state that lets others in; the owner (same ssId) gets in
                    // regardless.
                    if (room.getState() == 1 || roomInfoDomain.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) { //允许主播进自己房间
                        // A plain refresh redraws the room info; a rejoin skips it and goes
                        // through the entry steps below.
                        if (!isSelfRejoin)
                            roomView.showRoomInfo(roomInfoDomain);
                        // A rejoin without a restriction. A guest entering a private room as host
                        // role must enter the password first. Otherwise the host role may rejoin
                        // the stream, while others reload seats, before entering the NIM room.
                        if (room != null && room.getIsKickUser() <= 0 && isSelfRejoin) {
                            // Only the host role is asked for a password, and never the room
                            // owner.
                            if (room.getIsPrivateRoom() == 1 && isHostRole
                                    && Sheng.getInstance().getCurrentUser().getSsId() != roomInfoDomain.getSsId()) { //自己房间不用输入密码
                                passwordDialog = DialogUtils.showPasswordDialog(context, "输入6位房间密码", 0,
                                        new DialogUtils.EtClickListener() {
                                            @Override
                                            public void onConfirm(String password) {
                                                // The typed password is hashed with md5Sixteen and
                                                // compared with the stored value. A match enters the
                                                // room; a mismatch shows a toast and keeps the
                                                // dialog open.
                                                if (room.getRoomPwd().equals(MD5Utils.md5Sixteen(password))) {
                                                    passwordDialog.dismiss();
                                                    if (roomInfoDomain.getStreamPushUrl() != null
                                                            && roomInfoDomain.getStreamPushUrl().equals("1")) {
                                                        ((YYSRadioKRoomActivity) hostActivity).rejoinRoom();
                                                    }
                                                    messagePresenter.enterRoom(String.valueOf(room.getNeteaseChatId()), isHostRole);
                                                    // Only a non-host-role presenter reloads the seats
                                                    // after a successful password.
                                                    if (!isHostRole) {
                                                        refreshMicList(true, null);
                                                    }
                                                } else {
                                                    showToast("密码错误~");
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                ((Activity) context).finish();
                                            }
                                        });
                            } else {
                                if (isHostRole) {
                                    if (roomInfoDomain.getStreamPushUrl() != null
                                            && roomInfoDomain.getStreamPushUrl().equals("1")) {
                                        ((YYSRadioKRoomActivity) hostActivity).rejoinRoom();
                                    }
                                } else {
                                    refreshMicList(true, null);
                                }
                                messagePresenter.enterRoom(String.valueOf(room.getNeteaseChatId()), isHostRole);
                            }
                        } else if (room != null && room.getIsKickUser() > 0) {
                            // A restricted user is shown the countdown dialog. For a private room
                            // the correct password comes first, and cancelling the password dialog
                            // only closes it.
                            if (room.getIsPrivateRoom() == 1) {
                                passwordDialog = DialogUtils.showPasswordDialog(context, "输入6位房间密码", 0,
                                        new DialogUtils.EtClickListener() {
                                            @Override
                                            public void onConfirm(String password) {
                                                if (room.getRoomPwd().equals(MD5Utils.md5Sixteen(password))) {
                                                    passwordDialog.dismiss();
                                                    // kickType must be set before showKickDialog,
                                                    // because startCountdown reads it to size the timer.
                                                    kickType = room.getIsKickUser();
                                                    showKickDialog(new DialogUtils.OnClickListener() {
                                                        @Override
                                                        public void onConfirm() {
                                                            ((YYSRadioKRoomActivity) context).finish();
                                                            Sheng.getRoomTempCache().reset();
                                                        }
                                                    });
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
                                // Confirming the countdown dialog closes the activity and resets
                                // the shared room cache.
                                kickType = room.getIsKickUser();
                                showKickDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        ((YYSRadioKRoomActivity) context).finish();
                                        Sheng.getRoomTempCache().reset();
                                    }
                                });
                            }
                        }
                    } else {
                        ((YYSRadioKRoomActivity) hostActivity).leaveAndFinish();
                        // A closed room leaves first, then explains why, naming the room when it
                        // has a title.
                        if (TextUtils.isEmpty(room.getRoomTitle())) {
                            showToast("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            showToast("房间" + room.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                    }
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    /**
     * The admin level in this room, or 0 while the details are unknown.
     */
    public int getAdminTypeValue() {
        return roomInfoDomain != null ? roomInfoDomain.getAdminType() : 0;
    }

    // 刷新在线用户
    public void loadOnlineUsers() {
        // Offset 0 with Integer.MAX_VALUE as the count asks for every online user in one request,
        // which is why load-more is disabled. The refresh spinner stops on success and on error.
        IChatRoomServiceImpl.getInstance().queryRoomUsers(roomId, 0, Integer.MAX_VALUE, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<ChatRoomUserInfoDomain>) result);
            }

            private void handleResult(List<ChatRoomUserInfoDomain> list) {
                onlineAdapter.setOnLineUsers(list);
                onlineRefreshLayout.finishRefreshing();
            }

            @Override
            public void onError(Exception ex) {
                onlineRefreshLayout.finishRefreshing();
            }
        });
    }

    // 刷新房间列表
    public void loadRoomList() {
        // On success the shared childRooms list is emptied and refilled in place, so the adapter
        // holding it sees the change after notifyDataSetChanged.
        IChatRoomServiceImpl.getInstance().queryChildRooms(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<ChatRoomInfoDomain>) result);
            }

            private void handleResult(List<ChatRoomInfoDomain> list) {
                childRooms.clear();
                childRooms.addAll(list);
                childRoomAdapter.notifyDataSetChanged();
                roomRefreshLayout.finishRefreshing();
            }

            @Override
            public void onError(Exception ex) {
                roomRefreshLayout.finishRefreshing();
            }
        });
    }

    public void updateTireDrawable(long userId, String tireUrl) {
        // Skipped for rooms whose show type is "good_voice". Seat 0 updates both host layouts,
        // seat 1 updates micLayouts[0], and any other index changes nothing.
        if (micLayouts != null && roomInfoDomain != null && !"good_voice".equals(roomInfoDomain.getShowType())) {
            int index = getMicIndexBySsId(userId);
            if (index == 0) {
                hostMicLayout.setTireDrawable(tireUrl);
                largeMicLayout.setTireDrawable(tireUrl);
            } else if (index == 1) {
                micLayouts[index - 1].setTireDrawable(tireUrl);
            }
        }
    }

    // 显示麦位用户
    public void refreshMicList(final boolean isShow, final ResultListener listener) {
        // Queries the seats with argument 1 and applies them through applyMicList. On error
        // micPhones is emptied and the buttons redrawn, but isSelfOnMic keeps its old value.
        IChatRoomServiceImpl.getInstance().queryMicList(roomId, 1, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<ChatRoomMicPhoneDomain>) result);
            }

            private void handleResult(List<ChatRoomMicPhoneDomain> result) {
                applyMicList(result, isShow, listener);
            }

            @Override
            public void onError(Exception ex) {
                // Clearing without recomputing means later lookups see no seated users until the
                // next successful refresh.
                micPhones.clear();
                refreshMicButtons();
            }
        });
    }

    /**
     * Rebuilds micPhones from a seat query and redraws the seats. tmpMicIndex records which of
     * seats 0 and 1 are occupied: each starts at its own number and becomes -1 when someone sits
     * there. After that the self flags, queue, callback and audio column are updated.
     */
    public void applyMicList(List<ChatRoomMicPhoneDomain> result, boolean isShow, ResultListener listener) {
        // For example, with seat 0 empty and seat 1 held by ssId 42 the array ends as {0, -1}:
        // updateMicVisibility clears the host layouts and leaves seat 1 as drawn.
        Long[] tmpMicIndex = {0L, 1L};
        // A null or empty reply clears micPhones and leaves both slots at their start values, so
        // both seats are redrawn as empty.
        if (result != null && result.size() > 0) {
            micPhones.clear();
            // Only the first two entries are read, matching the two slots in tmpMicIndex.
            for (int i = 0; i < result.size() && i < 2; i++) {
                // An entry with ssId 0 is an empty seat. A numbered seat still receives its domain
                // (lock state and so on), while an empty seat 0 clears isHostMicOwner.
                if (0L == result.get(i).getSsId()) {//麦位上没人
                    int index = result.get(i).getMicrophoneId();
                    if (result.get(i).getMicrophoneId() != 0) {
                        micLayouts[index - 1].setOnMicPhoneUser(result.get(i));
                    } else {
                        isHostMicOwner = false;
                    }
                } else {
                    // Only occupied seats are added, which the seat lookups rely on.
                    micPhones.add(result.get(i));
                    if (result.get(i).getMicrophoneId() == 0) {
                        // Ownership of the host seat is decided by ssId, whereas checkSelfOnMic
                        // matches accounts.
                        if (result.get(i).getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
                            isHostMicOwner = true;
                        } else {
                            isHostMicOwner = false;
                        }
                        // Both host views receive the same occupant; which one is visible is
                        // decided elsewhere.
                        hostMicLayout.setOnMicPhoneUser(result.get(i));
                        largeMicLayout.setOnMicPhoneUser(result.get(i));
                    } else {
                        int index = result.get(i).getMicrophoneId();
                        micLayouts[index - 1].setMicMuit(true);
                        micLayouts[index - 1].setOnMicPhoneUser(result.get(i));

                        // On updates after the first, a seated seat 1 swaps layouts: with lyrics
                        // showing all three seat views are hidden, otherwise seat 1 and the small
                        // host view show and the large one hides.
                        if (1 == index && !firstMicUpdate && hostActivity instanceof YYSRadioKRoomActivity) {
                            if (((YYSRadioKRoomActivity) hostActivity).isLyricShowing) {
                                micLayouts[index - 1].setVisibility(View.GONE);
                                largeMicLayout.setVisibility(View.GONE);
                                hostMicLayout.setVisibility(View.GONE);
                            } else {
                                micLayouts[index - 1].setVisibility(View.VISIBLE);
                                largeMicLayout.setVisibility(View.GONE);
                                hostMicLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The microphone id indexes a two-slot array, so only ids 0 and 1 are accepted
                    // here.
                    tmpMicIndex[result.get(i).getMicrophoneId()] = -1L;   //不需要隐藏

                    // When the current user is seated, event 9005 is posted on EventBus with the
                    // microphone id.
                    if (result.get(i).getSsId() == AccountCache.getUserId()) {
                        MessageEvent messageEvent = new MessageEvent(9005);
                        messageEvent.setEventInt(result.get(i).getMicrophoneId());
                        EventBus.getDefault().post(messageEvent);
                    }
                }
            }
            this.isSelfOnMic = checkSelfOnMic();    // 每一次刷新后都需要判断是否在麦上

            // The loading overlay appears only on the very first update, and only when no stream
            // is being pushed and the user is not seated.
            if (!isStreamPushing() && firstMicUpdate && !isSelfOnMic) {
                roomView.showLoading();
            }
            // Set after the first non-empty reply whatever it contains, so later replies never
            // show the overlay.
            firstMicUpdate = false;
            // A seated user no longer needs the activity's countdown, so it is cancelled.
            if (isSelfOnMic) {
                ((YYSRadioKRoomActivity) context).cancelCountdown();
            }
        } else {
            micPhones.clear();
            this.isSelfOnMic = checkSelfOnMic();
        }

        // Seats are redrawn before the buttons, and refreshMicButtons reads the isSelfOnMic just
        // computed.
        updateMicVisibility(tmpMicIndex, result);
        refreshMicButtons();

        // isShow decides whether the queue is also reloaded; mute and lock changes pass false.
        if (isShow) {
            refreshQueue();
        }
        if (listener != null) {
            listener.onResult();
        }

        // The audio column is active only while at least one seat is occupied. A presenter hosted
        // by another activity type fails the cast, which is ignored.
        try {
            YYSRadioKRoomActivity activity = (YYSRadioKRoomActivity) hostActivity;
            if (micPhones.size() > 0) {
                activity.setAudioColumnActive(true);
            } else {
                activity.setAudioColumnActive(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the slots left by applyMicList: 0 in slot 0 clears both host layouts and the two
     * waiting avatars; a positive value in slot 1 draws the seat as empty in the current mode and
     * switches to the large host layout unless lyrics are showing. A slot of -1 is occupied and
     * left alone.
     */
    private void updateMicVisibility(Long[] tmpMicIndex, List<ChatRoomMicPhoneDomain> result) {
        for (int i = 0; i < tmpMicIndex.length; i++) {
            if (i == 0) {
                if (tmpMicIndex[i] == 0L) {
                    hostMicLayout.clearMicPhoneUser();
                    largeMicLayout.clearMicPhoneUser();
                    firstSeatAvatar.setVisibility(View.GONE);
                    secondSeatAvatar.setVisibility(View.GONE);
                }
            } else {
                if (tmpMicIndex[i] > 0L) {
                    // The empty seat is drawn according to the room's mic mode from
                    // getFreeMicrophone.
                    micLayouts[i - 1].showEmptySeat(getFreeMicrophone());
                    if (1 == i) {
                        if (hostActivity instanceof YYSRadioKRoomActivity) {
                            if (((YYSRadioKRoomActivity) hostActivity).isLyricShowing) {
                                largeMicLayout.setVisibility(View.GONE);
                            } else {
                                largeMicLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        hostMicLayout.setVisibility(View.GONE);
                        firstSeatAvatar.setVisibility(View.GONE);
                        secondSeatAvatar.setVisibility(View.GONE);
                        micLayouts[i - 1].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Takes the host seat. Result 1 marks ownership, resets the queue text, reloads the queue and
     * runs the callback; result 4 reports the seat as taken, and anything else as a failure.
     * Errors are silent.
     */
    public void requestMicNow(final IComListener iComListener) {
        IChatRoomServiceImpl.getInstance().takeHostSeat(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long result) {
                if (result != null && result == 1L) {
                    isHostMicOwner = true;
                    // The text is reset at once, and refreshQueue then replaces it with the real
                    // count.
                    queueCountView.setText("当前排队人数: 0");
                    refreshQueue();
                    iComListener.onComplete();
                } else if (result != null && result == 4L) {
                    showToast("主持位已有人");
                } else {
                    showToast("上麦失败");
                }
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    /**
     * 管理员踢人出房间
     */
    public void kickMicUser(long userSsId, long kickTime, final String accId, final int micIndex) {
        // Asks the server to restrict the user, passing the ssId cast to int. On result 1 the
        // member is removed from the NIM room and a kick signal is sent. The seat release below
        // does not wait for this result.
        IChatRoomServiceImpl.getInstance().kickRoomUser((int) userSsId, roomId, kickTime, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long adminKickTime) {
                if (adminKickTime != null && adminKickTime.intValue() == 1) {
                    NIMClient.getService(ChatRoomService.class).kickMember(nimRoomInfo.getRoomId(), accId, null); //云信踢人
                    agoraMsgService.sendKickMessage(nimRoomInfo, accId, micIndex);
                }
            }

            @Override
            public void onError(Exception ex) {
            }
        });
        // Only a seated user is released. releaseMic gets the micIndex supplied by the caller, and
        // its completion does nothing.
        if (getMicIndexBySsId(userSsId) >= 0) {
            releaseMic(micIndex, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                @Override
                public void onComplete() {
                }
            });
        }
    }

    /**
     * 下主持位
     */
    public void releaseHostMic(String loginKey, final IComListener callback) {
        IChatRoomServiceImpl.getInstance().leaveHostSeat(roomId, loginKey, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long resultValue) {
                // Unboxes the result, so a null reply throws inside the callback; only 1 clears
                // ownership and calls back.
                if (resultValue == 1L) {
                    isHostMicOwner = false;
                    callback.onComplete();
                }
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    // 刷新等待队列界面
    private void refreshQueueButton() {
        // The button label follows inQueue, which findSelfIndex sets during refreshQueue.
        if (inQueue) {
            cancelQueueButton.setText("退出队列");
        } else {
            cancelQueueButton.setText("加入队列");
        }
    }

    // 加入队列逻辑
    public void joinQueue() {
        // Applies for the queue. A positive reply tells the host's account through
        // agoraMsgService, reloads the queue and sets isMicGranted; a reply of 0 or less shows a
        // failure toast.
        IChatRoomServiceImpl.getInstance().applyMicQueue(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long nums) {
                // Re-enabled in both callbacks so the button works again after a tap, whatever the
                // outcome.
                cancelQueueButton.setEnabled(true);
                if (nums > 0L) {
                    // The signal goes to the account on seat 0; an empty account is sent when no
                    // host is seated.
                    agoraMsgService.sendApplyMicMessage(nimRoomInfo, getCurRoomControlAccount());
                    refreshQueue();
                    isMicGranted = true;
                } else {
                    showToast("上麦失败");
                }
            }

            @Override
            public void onError(Exception ex) {
                cancelQueueButton.setEnabled(true);
            }
        });
    }

    /**
     * Leaves the queue without updating the screen; cancelQueue is the variant that also refreshes
     * the queue and clears isMicGranted.
     */
    public void quitMicQueue() {
        IChatRoomServiceImpl.getInstance().quitMicQueue(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long resultValue) {

            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    // 退出队列逻辑
    public void cancelQueue() {
        // Only a result of 1 reloads the queue and clears isMicGranted. Other results only
        // re-enable the button.
        IChatRoomServiceImpl.getInstance().quitMicQueue(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long resultValue) {
                cancelQueueButton.setEnabled(true);
                if (resultValue == 1L) {
                    refreshQueue();
                    isMicGranted = false;
                }
            }

            @Override
            public void onError(Exception ex) {
                cancelQueueButton.setEnabled(true);
            }
        });
    }

    /**
     * Returns the user's 0-based position in the waiting list, or -1. It also sets inQueue, so
     * refreshQueueButton and onMicClicked read the result of the last queue refresh.
     */
    private int findSelfIndex(List<ChatRoomMicPhoneDomain> wtis) {
        if (wtis != null) {
            for (int i = 0; i < wtis.size(); i++) {
                if (wtis.get(i).getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
                    inQueue = true;
                    return i;
                }
            }
            inQueue = false;
            return -1;
        }
        inQueue = false;
        return -1;
    }

    /**
     * Reads the occupant from the host layout on screen rather than micPhones, so it follows the
     * last applied seat list.
     */
    private boolean isSelfHostMic() {
        ChatRoomMicPhoneDomain chatRoomMicPhoneDomain = hostMicLayout.getChatRoomMicPhoneDomain();
        return (chatRoomMicPhoneDomain != null && chatRoomMicPhoneDomain.getMicrophoneId() == 0 && chatRoomMicPhoneDomain.getSsId() == Sheng.getInstance().getCurrentUser().getSsId());
    }

    // 刷新等待队列
    public void refreshQueue() {
        // Reloads the waiting list. It shows the first two waiting avatars and the count, then
        // fills the dialog text with the user's own position (for example "2" for the second
        // entry) or the queue length, and finally redraws the queue button and the seat tools.
        IChatRoomServiceImpl.getInstance().getMicQueue(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<ChatRoomMicPhoneDomain>) result);
            }

            private void handleResult(List<ChatRoomMicPhoneDomain> wtis) {
                // Must run before the checks below, because it sets inQueue.
                int selfIndex = findSelfIndex(wtis);
                if (wtis != null) {
                    waitSitAdapter.setChatRoomMicPhone(wtis);
                    // With at least one user waiting, the first avatar and the wait count replace
                    // the idle icon; an empty list restores the idle text and icon.
                    if (1 <= wtis.size()) {
                        firstSeatAvatar.setVisibility(View.VISIBLE);
                        String headSize = YYSCOSClient.pullSizeImagePath(hostActivity, wtis.get(0).getProfilePath(), 30, 30);
                        ImageLoader.getInstance().loadUrl(hostActivity, headSize, R.drawable.default_head_img, firstSeatAvatar);
                        waitCountView.setText("等待:" + wtis.size());
                        waitingIcon.setVisibility(View.INVISIBLE);
                        firstSeatIcon.setVisibility(View.VISIBLE);
                    } else {
                        firstSeatAvatar.setVisibility(View.GONE);
                        waitCountView.setText("语音热线");
                        waitingIcon.setVisibility(View.VISIBLE);
                        firstSeatIcon.setVisibility(View.INVISIBLE);
                    }
                    if (2 <= wtis.size()) {
                        secondSeatAvatar.setVisibility(View.VISIBLE);
                        String headSize = YYSCOSClient.pullSizeImagePath(hostActivity, wtis.get(1).getProfilePath(), 30, 30);
                        ImageLoader.getInstance().loadUrl(hostActivity, headSize, R.drawable.default_head_img, secondSeatAvatar);
                    } else {
                        secondSeatAvatar.setVisibility(View.GONE);
                    }

                    if (inQueue) {
                        if (selfIndex >= 0) {
                            queueCountView.setText("你在队列中的位置: " + (selfIndex + 1));
                        } else {
                            queueCountView.setText("当前排队人数: " + wtis.size());
                        }
                    } else {
                        boolean isHostMic = isSelfHostMic();
                        if (!isHostMicOwner && !isHostMic) {
                            if (isSelfOnMic && !isHostMic) {
                                queueCountView.setText("当前排队人数: " + wtis.size());
                            } else {
                                queueCountView.setText("当前排队人数: " + wtis.size());
                            }
                        } else {
                            queueCountView.setText("当前排队人数: " + wtis.size());
                            // Only the host branch records the last wait count.
                            lastWaitCount = wtis.size();
                        }
                    }
                } else if (isHostMicOwner) {
                    queueCountView.setText("当前排队人数: 0");
                } else {
                    queueCountView.setText("当前排队人数: 0");
                }
                refreshQueueButton();
                refreshMicButtons();
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    /**
     * Needs at least one seated user. The gift dialog always gets the current seats and target,
     * but it is shown only when erroUser is true.
     */
    public void showGiftDialog(boolean erroUser, boolean isPlaying, long toSsId) {
        if (micPhones != null && micPhones.size() > 0) {
            giftDialog.refreshMics(erroUser, isPlaying, toSsId, this.micPhones);
            // The user card's reward button passes true, which both refreshes and shows the
            // dialog.
            if (erroUser) {
                giftDialog.show();
            }
        } else {
            showToast("暂无用户在麦上~");
        }
    }

    /**
     * 管理员安排用户上麦
     */
    public void takeMicWithTicket(String loginKey, int microphoneId, long ssId, final IComListener callback, final Button sitButton) {
        // The seat button is disabled while the request runs and re-enabled in both callbacks, so
        // a double tap cannot seat a user twice.
        sitButton.setClickable(false);
        IChatRoomServiceImpl.getInstance().putOnMicrophone(loginKey, roomId, microphoneId, ssId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long value) {
                // Only result 1 runs the callback that sends the put-on-seat signal.
                sitButton.setClickable(true);
                if (value != null && value == 1L) {
                    callback.onComplete();
                } else if (value != null && value == 1L) {
                    showToast("麦上已有人~");
                }
            }

            @Override
            public void onError(Exception ex) {
                sitButton.setClickable(true);
            }
        });
    }

    /**
     * 下麦
     */
    public void releaseMic(int position, String loginKey, final IComListener callback) {
        // A negative position, such as -1 for an unseated user, sends no request and the callback
        // never runs.
        if (position >= 0) {
            IChatRoomServiceImpl.getInstance().leaveMicrophone(roomId, position, loginKey, new ICommonListener() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((Long) result);
                }

                private void handleResult(Long value) {
                    if (value != null && value == 1L) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onError(Exception ex) {
                }
            });
        }
    }

    public void sendGiftEffect(String miniurl, int giftId, String userId) {
        // Sends the sender's user id, the target, the gift id and the image URL to setMicVoice;
        // the reply is not acted on.
        IChatRoomServiceImpl.getInstance().setMicVoice(roomId, String.valueOf(AccountCache.getUserId()), userId, String.valueOf(giftId), miniurl, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long value) {
                if (value == 1L) {

                }
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    /**
     * Login key of the signed-in user, sent with voice state changes.
     */
    private String getLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    /**
     * Opens the user card when none is showing. The dialog is reused but its content and holder
     * are rebuilt each time. Buttons are shown by role: a viewer who is not the host, the host who
     * also created the room, or another host. Profile, skills and follow state load in the
     * background.
     */
    public void showUserCard(MuteUserInfoDomain info, final long toSsId, final String nickName) {
        if (muteDialog == null || !muteDialog.isShowing()) {
            if (muteDialog == null) {
                // Created once and reused, but setContentView below replaces its views, which is
                // why a new holder is built each time.
                muteDialog = new BaseDialog(hostActivity, R.style.send_gift_dialog);
            }
            muteDialog.setContentView(R.layout.alert_headmsg_dialog2);
            muteDialog.setCanceledOnTouchOutside(true);
            muteDialog.setGravityType(2);
            muteDialog.setWidthDp(247.0F);
            muteDialog.setHeightDp(-2.0F);
            muteDialog.applyLayoutParams();
            muteDialog.show();

            userInfoHolder = new UserInfoHolder(muteDialog);
            // The voice type is refreshed from the live seat list, which gives -1 for a user who
            // is not seated.
            info.setVoiceType(this.getVoiceTypeBySsId(info.getSsId()));
            userInfoHolder.setDomain(info);
            // Voice type 0 shows the unmute label and icon; any other value, including -1, shows
            // the mute label.
            if (userInfoHolder.getDomain().getVoiceType() == 0L) {
                userInfoHolder.muteButton.setBackgroundResource(R.drawable.mute_icon);
                userInfoHolder.muteButton.setText("解除静音");
            } else {
                userInfoHolder.muteButton.setBackgroundResource(R.drawable.cancelmute);
                userInfoHolder.muteButton.setText("静音");
            }
            userInfoHolder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muteDialog.dismiss();
                    new KRoomReportDialog(context, userInfoHolder.getDomain().getSsId(),
                            1, userInfoHolder.nameView.getText().toString()).show();
                }
            });
            userInfoHolder.homePageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muteDialog.dismiss();
                    Intent i3 = new Intent(context, YYSUserZoneActivity.class);
                    i3.putExtra("userzonessid", userInfoHolder.getDomain().getSsId());
                    context.startActivity(i3);
                }
            });
            userInfoHolder.rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muteDialog.dismiss();
                    showGiftDialog(true, true, toSsId);
                }
            });
            userInfoHolder.payOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    muteDialog.dismiss();
                    Intent i = new Intent(context, YYSPlaceOrderActivity.class);
                    i.putExtra("tag_order_user_ssid", userInfoHolder.getDomain().getSsId());
                    context.startActivity(i);
                }
            });
            // The branch depends on whether the current user holds seat 0.
            if (!getCurRoomControlAccount().equals(AccountCache.getAccount())) {
                userInfoHolder.muteButton.setVisibility(View.GONE);
                userInfoHolder.kickMicButton.setVisibility(View.GONE);
                userInfoHolder.followButton.setVisibility(View.VISIBLE);
                userInfoHolder.homePageButton.setVisibility(View.VISIBLE);
                // A viewer may reward only seated users; a user not on a seat gets no reward
                // button.
                if (getMicIndexBySsId(userInfoHolder.getDomain().getSsId()) >= 0) { // 看麦上的人
                    userInfoHolder.rewardButton.setVisibility(View.VISIBLE);
                } else {    // 看麦下的人
                    userInfoHolder.rewardButton.setVisibility(View.GONE);
                }
                // The kick-from-room button ends hidden in every branch, so the card never offers
                // it.
                if (roomInfoDomain != null && roomInfoDomain.getAdminType() > userInfoHolder.getDomain().getAdminType()) {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                } else if (userInfoHolder.rewardButton.isShown()) {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                } else {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                }
            } else if (getCurRoomControlAccount().equals(AccountCache.getAccount()) && (nimRoomInfo != null && nimRoomInfo.getCreator() != null) && (nimRoomInfo.getCreator().equals(AccountCache.getAccount()))) { // 房主控麦
                // The host who also created the room may mute, take off the seat and reward only
                // users who are seated.
                userInfoHolder.followButton.setVisibility(View.VISIBLE);
                userInfoHolder.homePageButton.setVisibility(View.VISIBLE);
                userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                if (getMicIndexBySsId(userInfoHolder.domain.getSsId()) < 0) { // 看麦下的人
                    userInfoHolder.muteButton.setVisibility(View.GONE);
                    userInfoHolder.kickMicButton.setVisibility(View.GONE);
                    userInfoHolder.rewardButton.setVisibility(View.GONE);
                } else {
                    userInfoHolder.muteButton.setVisibility(View.VISIBLE);
                    userInfoHolder.kickMicButton.setVisibility(View.VISIBLE);
                    userInfoHolder.rewardButton.setVisibility(View.VISIBLE);
                }
            } else if (getCurRoomControlAccount().equals(AccountCache.getAccount())) { // 其他人控麦
                // A host who did not create the room always sees mute and take-off.
                userInfoHolder.muteButton.setVisibility(View.VISIBLE);
                userInfoHolder.kickMicButton.setVisibility(View.VISIBLE);
                userInfoHolder.followButton.setVisibility(View.VISIBLE);
                userInfoHolder.homePageButton.setVisibility(View.VISIBLE);
                // Uses > 0, so the user in the host seat (index 0) gets no reward button here.
                if (getMicIndexBySsId(userInfoHolder.domain.getSsId()) > 0) {
                    userInfoHolder.rewardButton.setVisibility(View.VISIBLE);
                } else {
                    userInfoHolder.rewardButton.setVisibility(View.GONE);
                }
                if (roomInfoDomain != null && roomInfoDomain.getAdminType() > userInfoHolder.getDomain().getAdminType()) {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                } else {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                }
            }

            //静音
            userInfoHolder.muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muteDialog.dismiss();
                    Log.debugTagged("hwalden", "禁音状态" + userInfoHolder.getDomain().getVoiceType());
                    // The current voice type, the caller's own seat index and login key are sent;
                    // the receivers decide the new state from that value.
                    agoraMsgService.sendSeatVoiceState(nimRoomInfo, userInfoHolder.getDomain().getAccId(), (int) userInfoHolder.getDomain().getVoiceType(), myMicIndex, getLoginKey());
                }
            });
            //下麦
            userInfoHolder.kickMicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muteDialog.dismiss();
                    // The index is looked up when the button is tapped, and the take-off signal is
                    // sent only after the server confirms the release.
                    final int micIndex = getMicIndexBySsId(userInfoHolder.getDomain().getSsId());
                    releaseMic(micIndex, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                        @Override
                        public void onComplete() {
                            agoraMsgService.sendTakeOffSeat(nimRoomInfo, userInfoHolder.getDomain().getAccId(), micIndex);
                        }
                    });
                }
            });

            //房间踢人
            userInfoHolder.kickRoomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muteDialog.dismiss();
                    // Passes 300 as kickTime together with the user's current seat index, which is
                    // -1 when the user is not seated.
                    kickMicUser(userInfoHolder.domain.getSsId(), 300L,
                            userInfoHolder.domain.getAccId(), getMicIndexBySsId(userInfoHolder.getDomain().getSsId()));
                }
            });

            //送头饰
            userInfoHolder.sendAvatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muteDialog.dismiss();
                    // The blur layer is invalidated before it is shown, so it blurs the current
                    // screen and not an old frame.
                    blurLayout.invalidate();
                    blurFrame.setVisibility(View.VISIBLE);
                    ((YYSRadioKRoomActivity) hostActivity).showSendAvatarBox(userInfoHolder.domain.getSsId(), nickName);
                }
            });

            // Both loads fill the holder created above; they must not outlive this card, since a
            // new card gets a new holder.
            loadUserProfile(userInfoHolder);
            loadUserSkills(userInfoHolder);

            // 获取关注或者取消关注来判断显示
            IPersonServiceImpl.getInstance().queryFollowRelation(userInfoHolder.domain.getSsId(), new ICommonListener() {
                // The tag must be set before the listener is attached, because followClickListener
                // reads the target ssId from it.
                @Override
                public void onSuccess(Object result) {
                    handleResult((Long) result);
                }

                private void handleResult(Long value) {
                    userInfoHolder.followButton.setTag(userInfoHolder.domain.getSsId());
                    // Only a reply of 0 means not followed; null or any other value shows the
                    // followed state.
                    if (value != null && value.intValue() == 0) {
                        userInfoHolder.followButton.setText("关注");
                        userInfoHolder.followButton.setBackgroundResource(R.drawable.focus);
                    } else {
                        userInfoHolder.followButton.setText("已关注");
                        userInfoHolder.followButton.setBackgroundResource(R.drawable.cancelfocus);
                    }
                    userInfoHolder.followButton.setOnClickListener(followClickListener);
                }

                @Override
                public void onError(Exception ex) {

                }
            });
        }
    }


    /**
     * Fills the card from the server profile: name, VIP icon when vipIsValid is 1, a background by
     * sex (1 and everything else), age, a 58x58 avatar, and the order area only when the skill
     * count is not 0.
     */
    public void loadUserProfile(final UserInfoHolder holder) {
        IAccountServiceImpl.getInstance().getUserInfo(holder.getDomain().getSsId(), new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((UserDomain) result);
            }

            private void handleResult(UserDomain user) {
                if (user.getNickname() != null) {
                    holder.nameView.setText(user.getNickname());
                } else {
                    holder.nameView.setText("");
                }
                if (user.getVipIsValid() == 1L) {
                    holder.vipView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrl(context, user.getVipIcoUrl2(), 0, holder.vipView);
                } else {
                    holder.vipView.setVisibility(View.GONE);
                }
                if (user.getSex() == 1) {
                    holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
                }
                holder.ageText.setText("" + user.getAge());
                String cosPath = YYSCOSClient.pullSizeImagePath(context, user.getProfilePath(), 58, 58);
                ImageLoader.getInstance().loadCircleUrl(hostActivity, cosPath, R.drawable.circle_head_default, holder.avatarView);
                if (user.getSkillNum() == 0L) {
                    holder.bottomOrderLayout.setVisibility(View.GONE);
                } else {
                    holder.bottomOrderLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    /**
     * Joins the skill type names, each followed by a space. An empty or null list leaves the text
     * untouched.
     */
    public void loadUserSkills(final UserInfoHolder holder) {
        UserSkillInfoImpl.getInstance().loadSkillModelsBySsId("" + holder.getDomain().getSsId(), new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<ChatUserSkillModelDomain>) result);
            }

            private void handleResult(List<ChatUserSkillModelDomain> chatUserSkillModelDomains) {
                StringBuffer skillString = new StringBuffer();
                if (chatUserSkillModelDomains != null && chatUserSkillModelDomains.size() > 0) {
                    for (int i = 0; i < chatUserSkillModelDomains.size(); i++) {
                        skillString.append(chatUserSkillModelDomains.get(i).getSkillTypeName() + " ");
                    }
                    holder.skillView.setText(skillString.toString());
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    /**
     * The argument order differs from messagePresenter.sendGift, which takes the title first.
     */
    public void sendGiftMessage(String giftImgUrl, String giftTitle, int giftId, String toName, long toSsId) {
        messagePresenter.sendGift(giftTitle, toName, toSsId, giftId, giftImgUrl);
    }


    /**************************贡献榜*********************/
    public void loadContributionList() {
        // Query type 1. The rank view is updated only while it is showing, but the bar list is
        // refreshed whenever the reply is not null; an error sends null to the rank view.
        IChatRoomServiceImpl.getInstance().queryRoomContributionList(roomId, 1, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<ChatRoomExpenseInfoBean>) result);
            }

            private void handleResult(List<ChatRoomExpenseInfoBean> chatRoomExpenseInfoBeans) {
                if (rankActivity.isShowing()) {
                    rankActivity.setGongxianList(chatRoomExpenseInfoBeans);
                }
                if (chatRoomExpenseInfoBeans != null) {
                    contributionList.clear();
                    contributionList.addAll(chatRoomExpenseInfoBeans);
                    contributionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception ex) {
                rankActivity.setGongxianList(null);
            }
        });
    }

    /**
     * Same query as loadContributionList but only fills the bar, so it is safe to run before the
     * rank view exists.
     */
    private void loadInitialContribution() {
        IChatRoomServiceImpl.getInstance().queryRoomContributionList(roomId, 1, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<ChatRoomExpenseInfoBean>) result);
            }

            private void handleResult(List<ChatRoomExpenseInfoBean> list) {
                if (list != null) {
                    contributionList.clear();
                    contributionList.addAll(list);
                    contributionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    public void loadTotalContribution() {
        // Query type 2 feeds only the total tab of the rank view, and only while it is showing.
        IChatRoomServiceImpl.getInstance().queryRoomContributionList(roomId, 2, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<ChatRoomExpenseInfoBean>) result);
            }

            private void handleResult(List<ChatRoomExpenseInfoBean> chatRoomExpenseInfoBeans) {
                if (rankActivity != null && rankActivity.isShowing()) {
                    rankActivity.setGongxianTotalList(chatRoomExpenseInfoBeans);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (rankActivity != null && rankActivity.isShowing()) {
                    rankActivity.setGongxianTotalList(null);
                }
            }
        });
    }

    /**
     * Shows the room's spending total; a null reply or an error leaves the old number.
     */
    public void loadContributionCount() {
        IChatRoomServiceImpl.getInstance().queryRoomExpenseSum(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long sum) {
                if (sum != null) {
                    contributionCountView.setText("" + sum);
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    /**
     * Builds a new bottom menu for an online user on every call. Height depends on the list type
     * (182 dp for 2 to 4, 140 dp for 1). Type 1 hides the admin toggle. Other actions toggle chat
     * muting and restrict the user from the room.
     */
    public void showUserMenu(final ChatRoomUserInfoDomain userInfo, int roomlisttype) {
        final BaseDialog userMenu = new BaseDialog(context, R.style.send_gift_dialog);
        userMenu.getWindow().setWindowAnimations(R.style.AnimBottom);
        userMenu.setContentView(R.layout.handle_onlineuser_dialog);
        userMenu.setGravityType(0);
        userMenu.setWidthPercent(0.0);
        // For any other list type the height is not set here.
        if (roomlisttype == 2 || roomlisttype == 3 || roomlisttype == 4) {
            userMenu.setHeightDp(182.0F);
        } else if (roomlisttype == 1) {
            userMenu.setHeightDp(140.0F);
        }
        userMenu.applyLayoutParams();
        userMenu.show();
        TextView manager = (TextView) userMenu.findViewById(R.id.tv_setAdmin);
        TextView forbbiden = (TextView) userMenu.findViewById(R.id.tv_banPost);
        TextView kick = (TextView) userMenu.findViewById(R.id.tv_kickRoom);
        TextView cancle = (TextView) userMenu.findViewById(R.id.tv_cancle);
        if (roomlisttype == 1) {
            manager.setVisibility(View.GONE);
        }
        // Admin type 1 offers revoking and 0 offers granting; any other value leaves the default
        // text and attaches no listener.
        int adminType = userInfo.getAdminType();
        if (adminType == 1) {
            manager.setText("取消管理员身份");
            manager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userMenu.dismiss();
                    setAdmin(0, userInfo.getSsId());
                }
            });
        } else if (adminType == 0) {
            manager.setText("设为管理员");
            manager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userMenu.dismiss();
                    setAdmin(1, userInfo.getSsId());
                }
            });
        }
        // The label and the action both come from getMuted(): 1 means muted, so tapping unmutes;
        // any other value mutes.
        if (userInfo.getMuted() == 1) {
            forbbiden.setText("取消禁言");
        } else {
            forbbiden.setText("禁言发言");
        }
        forbbiden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMenu.dismiss();
                messagePresenter.setMemberMuted("" + nimRoomInfo.getRoomId(), userInfo.getAccId(), userInfo.getMuted() != 1);
            }
        });
        kick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMenu.dismiss();
                // Passes 300 as kickTime together with the user's seat index, which kickMicUser
                // uses to release the seat as well.
                kickMicUser(userInfo.getSsId(), 300L,
                        userInfo.getAccId(), getMicIndexBySsId(userInfo.getSsId()));
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMenu.dismiss();
            }
        });

    }

    /**
     * Grants (1) or revokes (0) admin. Result 1 succeeds and 2 means no permission; every reply
     * reloads the online list, while an error only shows a toast.
     */
    public void setAdmin(final int adminType, long userSsId) {
        IChatRoomServiceImpl.getInstance().setRoomAdmin(roomId, adminType, userSsId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long value) {
                // The result Long is unboxed, so a null reply throws inside the callback before
                // the list reloads.
                if (adminType == 1) {
                    if (value == 1L) {
                        showToast("设置管理员成功");
                    } else if (value == 2L) {
                        showToast("您目前没有该权限");
                    } else {
                        showToast("设置失败");
                    }
                } else {
                    if (value == 1L) {
                        showToast("取消管理员成功");
                    } else if (value == 2L) {
                        showToast("您目前没有该权限");
                    } else {
                        showToast("取消失败");
                    }
                }
                loadOnlineUsers();
            }

            @Override
            public void onError(Exception ex) {
                showToast("设置失败");
            }
        });
    }

    /**
     * Built once in bindViews; showRedPacketDialog only shows it.
     */
    public void initRedPacketDialog() {
        redPacketDialog = new BaseDialog(context, R.style.dialog_tran);
        redPacketDialog.setContentView(R.layout.dialog_send_red_packet);
        redPacketDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        redPacketDialog.setGravityType(0);
        redPacketDialog.setCanceledOnTouchOutside(true);
        redPacketDialog.setWidthPercent(0.0);
        redPacketDialog.setHeightDp(303.0F);
        redPacketDialog.applyLayoutParams();
    }

    public void showRedPacketDialog() {
        if (redPacketDialog != null) redPacketDialog.show();
    }

    /**
     * Stores the BGM view that onSongSelected and onDecodeFinished use later; the search dialog is
     * created once and reloaded on each open.
     */
    public void showSongSearch(LiveRoomBGMView bgmView2) {
        bgmView = bgmView2;
        if (searchSongDialog == null) {
            searchSongDialog = new YYSSearchSongDialog((YYSBaseActivity) hostActivity, new SeletedSongCallBack());
        }
        searchSongDialog.show();
        searchSongDialog.reloadAll();
    }

    /**
     * 加载歌词或打分歌谱
     */
    public void loadLyric(String lyrics, int karaokeType, String trackNo) {
        // Clears the playing flag first, then sets it only when the local file exists and parses:
        // type 1 uses the lyric parser, type 2 uses NativeMrcParse. A missing file or any other
        // type leaves playback off.
        LyricControlView.getInstance().setPlaying(false);
        //若本地文件存在就解析
        if (IFSServiceImpl.fileExists(lyrics)) {
            //歌词
            if (karaokeType == 1) {
                // parseLyric returns 0 on success and -1 on failure.
                if (parseLyric(lyrics, trackNo) < 0) {
                    LyricControlView.getInstance().setPlaying(false);
                } else {
                    LyricControlView.getInstance().setPlaying(true);
                }
            } else if (karaokeType == 2) {//打分歌谱
                // A negative return from init counts as failure.
                if (NativeMrcParse.init(lyrics) < 0) {
                    LyricControlView.getInstance().setPlaying(false);
                } else {
                    LyricControlView.getInstance().setPlaying(true);
                }
            }
        }
    }

    /**
     * 加载歌词文件
     */
    public int parseLyric(String lrcPath, String trackNo) {
        // Turns the parser's boolean into 0 or -1 so loadLyric can treat both formats alike.
        return LyricControlView.getInstance().getLyricParser().parse(lrcPath, trackNo) ? 0 : -1;
    }

    public DemandedSongDomain getCurrentSongDomain() {
        return this.currentSong;
    }

    public void setCurrentSongDomain(DemandedSongDomain demandedSongDomain) {
        this.currentSong = demandedSongDomain;
    }


    /******decode回调**********/
    @Override
    public void onDecodeFailed() {
        // The progress dialog opened in onDecodeStart is closed even on failure.
        DialogUtils.dismissProgress();
    }

    @Override
    public void onDecodeFinished() {
        // Plays the decoded WAV through the BGM view, which showSongSearch must have set before
        // the song was picked.
        bgmView.playBgmFile(DecodeImpl.getWavPath());
        DialogUtils.dismissProgress();
    }

    @Override
    public void updateProgress(int progress) {

    }

    /**
     * Opens a blocking progress dialog that onDecodeFinished or onDecodeFailed closes.
     */
    @Override
    public void onDecodeStart() {
        DialogUtils.showProgress(context, "加载中...");
    }

    /**
     * 被限制进入房间时的倒计时弹窗
     */
    public void showKickDialog(final DialogUtils.OnClickListener onClickListener) {
        // Shows the countdown dialog unless one is already showing or the activity is finishing.
        // The dialog cannot be cancelled. Its button closes it and runs the listener, and any
        // dismissal stops the timer.
        if ((kickDialog == null || !kickDialog.isShowing()) && !hostActivity.isFinishing()) {
            // AlertDialog.Builder.show() creates and shows the dialog at once; its content is
            // replaced through the window right after.
            kickDialog = new AlertDialog.Builder(hostActivity).show();
            Window window = kickDialog.getWindow();
            window.setContentView(R.layout.alter_lefttimer_dialog);
            window.setBackgroundDrawable(new ColorDrawable(0));
            kickDialog.setCancelable(false);
            // timerView is a field because MyCountdown.onTick writes into it.
            timerView = (TextView) window.findViewById(R.id.content);
            TextView reasonView = (TextView) window.findViewById(R.id.reason);
            reasonView.setText("您被限制加入该房间");
            Button button = (Button) window.findViewById(R.id.dialog_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kickDialog.dismiss();
                    if (onClickListener != null) {
                        onClickListener.onConfirm();
                    }
                }
            });
            // Every dismissal, whether by the button or in onFinish, cancels the timer so it
            // cannot tick on a closed dialog.
            kickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    stopCountdown();
                }
            });
            startCountdown();
        }
    }

    /**
     * 开始计时
     */
    public void startCountdown() {
        // kickType holds seconds. For example, 90 gives a 90 000 ms timer ticking every second.
        kickCountdown = new MyCountdown(kickType * 1000L, 1000L);
        kickCountdown.start();
    }

    /**
     * Safe to call repeatedly: it cancels only an existing timer and then drops the reference.
     */
    private void stopCountdown() {
        if (kickCountdown != null) {
            kickCountdown.cancel();
        }
        kickCountdown = null;
    }

    public void sendMicStatus(int micIndex) {
        // Sends type 9 with the seat index through messagePresenter.
        messagePresenter.sendMicrophoneStatus(9, micIndex);
    }

    /**
     * Flies a gift image across the screen. The start is the gift button, or the centre of the
     * sender's seat; the end is the centre of the receiver's seat. Seat 0 uses whichever host
     * layout is visible, seat n uses micLayouts[n - 1], and an index of -1 leaves that end
     * unchanged.
     */
    private void showGiftAnimationAt(final String imgUrl, int startMic, int endMic) {
        if (imgUrl != null) {
            AnimationImageView animationImageView = new AnimationImageView(context);
            ImageLoader.getInstance().loadUrl(hostActivity, imgUrl, 0, animationImageView);
            int[] startPosition = new int[2];
            int[] endPosition = new int[2];
            // The gift button's window position is the default start and is overwritten when the
            // sender is seated.
            final ImageButton giftIbt = ((YYSRadioKRoomActivity) hostActivity).getGiftIbt();
            if (giftIbt != null) {
                giftIbt.getLocationInWindow(startPosition);
            }
            int xFactor = 0;
            int yFactor = 0;
            if (0 == startMic) {
                if (largeMicLayout.getVisibility() == View.VISIBLE) {
                    largeMicLayout.getLocationInWindow(startPosition);
                    xFactor = largeMicLayout.getWidth() / 2;
                    yFactor = largeMicLayout.getHeight() / 2;
                } else {
                    hostMicLayout.getLocationInWindow(startPosition);
                    xFactor = hostMicLayout.getWidth() / 2;
                    yFactor = hostMicLayout.getHeight() / 2;
                }
                // Adds half the size to reach the centre. For example, a layout at (100, 400) of
                // 80x80 px gives (140, 440).
                startPosition[0] += xFactor;
                startPosition[1] += yFactor;
            } else if (0 < startMic) {
                RadioRippleViewLayout view = micLayouts[startMic - 1];
                view.getLocationInWindow(startPosition);
                xFactor = view.getWidth() / 2;
                yFactor = view.getHeight() / 2;
                startPosition[0] += xFactor;
                startPosition[1] += yFactor;
            }

            if (0 == endMic) {
                if (largeMicLayout.getVisibility() == View.VISIBLE) {
                    largeMicLayout.getLocationInWindow(endPosition);
                    xFactor = largeMicLayout.getWidth() / 2;
                    yFactor = largeMicLayout.getHeight() / 2;
                } else {
                    hostMicLayout.getLocationInWindow(endPosition);
                    xFactor = hostMicLayout.getWidth() / 2;
                    yFactor = hostMicLayout.getHeight() / 2;
                }

                endPosition[0] += xFactor;
                endPosition[1] += yFactor;
            } else if (0 < endMic) {
                RadioRippleViewLayout view = micLayouts[endMic - 1];
                view.getLocationInWindow(endPosition);
                xFactor = view.getWidth() / 2;
                yFactor = view.getHeight() / 2;
                endPosition[0] += xFactor;
                endPosition[1] += yFactor;
            }

            // Both points are moved 65 dp up before use.
            animationImageView.setStartPosition(new Point(startPosition[0], startPosition[1] - MyUtils.dp2px(65.0F)));
            // The image is added to the view from getSecondView, so it draws over the room layout.
            final ViewGroup parent = (ViewGroup) roomView.getSecondView();
            parent.addView(animationImageView);
            // The curve passes through a point two thirds across and two thirds down the screen.
            animationImageView.setCenterPosition(new Point(MyUtils.getScreenWidth(context) * 2 / 3, MyUtils.getScreenHeight(context) * 2 / 3));
            animationImageView.setEndPosition(new Point(endPosition[0], endPosition[1] - MyUtils.dp2px(65.0F)));
            animationImageView.startAnimation();
        }

    }

    /**
     * Preloads the GIF and sums the delay of every frame to get its length; for example, frames of
     * 100, 100 and 200 ms give 400 ms. It then plays the GIF over the seat given by index and,
     * when it ends, may show a static result image and send a result message.
     */
    private void showGifMessage(String expreUrl, final int index, final int ssId, final String expressionName, final String result, final String staticUrl) {
        if (!StringUtils.isEmpty(expreUrl)) {
            ImageLoader.getInstance().preloadUrl(hostActivity, expreUrl, 0, new RequestListener<GifDrawable>() {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                    // A separate decoder parses the same bytes to read frame delays, which
                    // GifDrawable does not expose here.
                    StandardGifDecoder gifDecode = new StandardGifDecoder(new GifBitmapProvider(Glide.get(context).getBitmapPool()));
                    GifHeaderParser headerParser = new GifHeaderParser();
                    headerParser.setData(resource.getBuffer());
                    gifDecode.setData(headerParser.parseHeader(), resource.getBuffer());

                    // 累加每一帧的时长得到动图总时长
                    int duration = 0;
                    for (int i = 0; i < resource.getFrameCount(); i++) {
                        duration = duration + gifDecode.getDelay(i);
                    }
                    GifMsgView gifView;
                    if (index == 0) {
                        if (largeMicLayout.getVisibility() == View.VISIBLE) {
                            gifView = largeMicLayout.getGifView();
                            largeMicLayout.setLlZhiPaiVisibility(View.GONE);
                        } else {
                            gifView = hostMicLayout.getGifView();
                            hostMicLayout.setLlZhiPaiVisibility(View.GONE);
                        }
                    } else if (index > 0) {
                        RadioRippleViewLayout view = micLayouts[index - 1];
                        gifView = view.getGifView();
                        view.setLlZhiPaiVisibility(View.GONE);
                    } else {
                        // A target who is not seated (index -1) has nowhere to show the GIF, so
                        // nothing plays.
                        return false;
                    }
                    gifView.setImageDrawable(resource);
                    gifView.setDuration(duration);
                    // Only the client whose user equals ssId (the target passed by the caller)
                    // sends the result message; every other client only shows the static image.
                    // This way the result is sent once and not by every viewer.
                    if (ssId == Sheng.getInstance().getCurrentUser().getSsId()) {
                        gifView.setAnimatorFinishListener(new GifMsgView.AnimatorFinishListener() {
                            @Override
                            public void onAnimationFinish() {
                                // With a static URL the result becomes an image on the seat and a
                                // static-result message; without one, only the expression result
                                // is sent.
                                if (!TextUtils.isEmpty(staticUrl)) {
                                    if (!TextUtils.isEmpty(expressionName) && !TextUtils.isEmpty(result)) {
                                        if (index == 0) {
                                            if (largeMicLayout.getVisibility() == View.VISIBLE) {
                                                largeMicLayout.setZhiPaiImage(result, staticUrl);
                                            } else {
                                                hostMicLayout.setZhiPaiImage(result, staticUrl);
                                            }
                                        } else if (index > 0) {
                                            micLayouts[index - 1].setZhiPaiImage(result, staticUrl);
                                        }
                                        messagePresenter.sendStaticResult(expressionName, result, staticUrl);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(expressionName) && !TextUtils.isEmpty(result)) {
                                        messagePresenter.sendExpressionResult(expressionName, result);
                                    }
                                }
                            }
                        });
                    } else {
                        gifView.setAnimatorFinishListener(new GifMsgView.AnimatorFinishListener() {
                            @Override
                            public void onAnimationFinish() {
                                if (!TextUtils.isEmpty(staticUrl)) {
                                    if (!TextUtils.isEmpty(expressionName) && !TextUtils.isEmpty(result)) {
                                        if (index == 0) {
                                            if (largeMicLayout.getVisibility() == View.VISIBLE) {
                                                largeMicLayout.setZhiPaiImage(result, staticUrl);
                                            } else {
                                                hostMicLayout.setZhiPaiImage(result, staticUrl);
                                            }
                                        } else if (index > 0) {
                                            micLayouts[index - 1].setZhiPaiImage(result, staticUrl);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    resource.start();
                    gifView.startAnimation();
                    // Returning false lets Glide complete the request normally.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }
            });
        }
    }

    /**
     * Pass true to start and false to stop observing; the same observer object is used for both,
     * so the calls must be paired.
     */
    public void observeUserInfo(final boolean isRegister) {
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoObserver, isRegister);
    }

    public void sendExpression(String imageUrl, String expressionName, String code) {
        messagePresenter.sendExpression(imageUrl, expressionName, code);
    }

    /**
     * Reports the flag to the server and ignores the reply.
     */
    public void reportEnterOrLeave(String flag) {
        IChatRoomServiceImpl.getInstance().enterOrLeaveRoom(roomId, flag, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    /**
     * Reports that accId left and ignores the reply.
     */
    public void reportMemberExit(String accId) {
        IChatRoomServiceImpl.getInstance().reportMemberExit(roomId, accId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    /**
     * Reads the mic mode: 0 is queue mode and 1 is free-mic mode. It prefers roomInfoDomain, then
     * the cached details, and falls back to 0 when neither exists.
     */
    public int getFreeMicrophone() {
        int freeMicrophone;
        if (roomInfoDomain != null) {
            freeMicrophone = roomInfoDomain.getFreeMicrophone();
        } else {
            ChatRoomInfoDomain infoDomain = Sheng.getRoomTempCache().getChatRoomInfoDomain();
            freeMicrophone = infoDomain != null ? infoDomain.getFreeMicrophone() : 0;
        }
        return freeMicrophone;
    }

    public void showMicActionDialog(final int index) {
        // Only seats 1 to 8 are accepted; index 0, for example from requestMic(0) in free-mic
        // mode, shows this toast.
        if (index <= 0 || 8 < index) {
            showToast("麦序异常");
            return;
        }
        final BaseDialog handleDialog = new BaseDialog(context, R.style.send_gift_dialog);
        handleDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        handleDialog.setContentView(R.layout.handle_online_user_hug_dialog);
        handleDialog.setGravityType(0);
        handleDialog.setWidthPercent(0.0);
        handleDialog.setHeightDp(90.0F);
        handleDialog.applyLayoutParams();
        handleDialog.show();

        TextView huggliTv = (TextView) handleDialog.findViewById(R.id.tv_hug_online_user_hug_dialog);
        TextView lockTv = (TextView) handleDialog.findViewById(R.id.tv_lock_online_user_hug_dialog);
        // Converts the seat number to its array slot. The lock label is chosen from that seat's
        // current lock state; if reading it throws, the layout's default text stays.
        int index2 = index - 1;
        try {
            RadioRippleViewLayout view = this.micLayouts[index2];
            if (view.getChatRoomMicPhoneDomain().getLockSate() == 0) {
                lockTv.setText("解锁");
            } else if (1 == view.getChatRoomMicPhoneDomain().getLockSate()) {
                lockTv.setText("锁定");
            }
        } catch (Exception e) {

        }
        huggliTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDialog.dismiss();
                if (hugUserDialog == null) {
                    hugUserDialog = new YYSKRoomHugUserDialog(hostActivity);
                }
            }
        });

        lockTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDialog.dismiss();
                // Locking is allowed only in free-mic mode; the seat is checked again when tapped,
                // since it may have changed.
                if (1 != getFreeMicrophone()) {
                    showToast("当前房间模式不是自由麦模式哦~");
                } else {
                    int i = index - 1;
                    if (micLayouts == null || i >= micLayouts.length || i < 0) {
                        return;
                    }

                    ChatRoomMicPhoneDomain chatRoomMicPhoneDomain = micLayouts[i].getChatRoomMicPhoneDomain();
                    if (chatRoomMicPhoneDomain == null) {
                        return;
                    }

                    int state = chatRoomMicPhoneDomain.getLockSate();
                    // 状态开关
                    int newState = 0;
                    if (state == 0) {
                        newState = 1;
                    } else if (1 == state) {
                        newState = 0;
                    }
                    // The seat number (index), not the array slot, is sent. Every reply and every
                    // error reloads the seats without refreshing the queue.
                    IChatRoomServiceImpl.getInstance().setMicrophoneLock(roomId, index, newState, new ICommonListener() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((Long) result);
                        }

                        private void handleResult(Long longRes) {
                            switch (longRes.intValue()) {
                                case 0: // 操作失败
                                    showToast("操作失败");
                                    break;
                                case 1: // 操作成功
                                    showToast("操作成功");
                                    break;
                                case 2: // 不具备锁麦权限
                                    showToast("你没有锁麦权限哦~");
                                    break;
                                default:
                                    break;
                            }
                            refreshMicList(false, null);
                        }


                        @Override
                        public void onError(Exception ex) {
                            showToast("锁麦失败");
                            refreshMicList(false, null);
                        }
                    });
                }
            }
        });

    }

    public void showInviteDialog(final int finalIndex) {
        DialogUtils.showTwoButtonDialog(hostActivity, "提示", "是否接受上麦邀请", "取消", "确定", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                // Accepting the invitation calls takeFreeMic with flag 1 and handles the same
                // result codes as a self request, then reloads the seats.
                IChatRoomServiceImpl.getInstance().takeFreeMic(roomId, finalIndex, 1, new ICommonListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((Long) result);
                    }

                    private void handleResult(Long longRes) {
                        try {
                            ((YYSRadioKRoomActivity) hostActivity).stopPullStream();
                        } catch (Exception e) {

                        }
                        switch (longRes.intValue()) {
                            case 0: // 操作失败
                                showToast("上麦失败");
                                break;
                            case 1: // 操作成功
                                roomView.setConnectionState(finalIndex);
                                break;
                            case 2: // 不具备上麦权限
                                showToast("你没有上麦权限哦~");
                                break;
                            case 3: // 已经在麦上
                                showToast("你已经在麦上了哦~");
                                break;
                            case 4: // 麦上已经有人
                                showToast("麦上已经有人了哦~");
                                break;
                            case 5: // 非自由麦模式
                                showToast("不是自由麦模式哦~");
                                break;
                            case 6: // 该麦已经上锁
                                showToast("该位置已上锁~");
                                break;
                            default:
                                break;
                        }
                        refreshMicList(true, null);
                    }


                    @Override
                    public void onError(Exception ex) {
                        showToast("上麦失败");
                        refreshMicList(true, null);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void loadRoomBanner(final ImageView banner) {
        // Hidden until the switch reply arrives, so the banner never appears with stale content.
        banner.setVisibility(View.GONE);
        IChatRoomServiceImpl.getInstance().querySwitches("room0001", new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<SSResSwitchInfoDomain>) result);
            }

            private void handleResult(List<SSResSwitchInfoDomain> list) {
                if (list != null && list.size() > 0) {
                    for (final SSResSwitchInfoDomain domain : list) {
                        // Only the entry whose code is "room0001" is used: state 1 shows the
                        // banner, 0 hides it, and other states keep it hidden. The loop returns
                        // after the first match.
                        if (domain.getCode().equals("room0001")) {
                            if (domain.getState() == 0) {
                                banner.setVisibility(View.GONE);
                            } else if (1 == domain.getState()) {
                                banner.setVisibility(View.VISIBLE);
                            }

                            // The image and the click target are set whatever the state, so a
                            // hidden banner is ready if it is shown later.
                            ImageLoader.getInstance().loadUrl(context, domain.getImageUrl(), 0, banner);
                            banner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, YYSWebViewActivity.class);
                                    intent.putExtra("weburltag", domain.getActionUrl());
                                    intent.putExtra("websharetag", 0);
                                    context.startActivity(intent);
                                }
                            });
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    public String getRoomID() {
        return roomId;
    }

    /**
     * The RTC worker thread is owned by Sheng; every audio-mixing call below goes through its
     * engine.
     */
    protected final WorkerThread getWorkerThread() {
        return Sheng.getInstance().getWorkerThread();
    }

    public void startAudioMixing(String filePath) {
        getWorkerThread().getRtcEngine().startAudioMixing(filePath, false, false, 1);
    }

    public void stopAudioMixing() {
        getWorkerThread().getRtcEngine().stopAudioMixing();
    }

    public void pauseAudioMixing() {
        getWorkerThread().getRtcEngine().pauseAudioMixing();
    }

    public void resumeAudioMixing() {
        getWorkerThread().getRtcEngine().resumeAudioMixing();
    }

    public void adjustAudioMixingVolume(int volume) {
        getWorkerThread().getRtcEngine().adjustAudioMixingVolume(volume);
    }

    /**
     * Asks the share-song dialog, when bound, to reload its list.
     */
    public void refreshShareSong() {
        if (shareSongDialog != null) {
            shareSongDialog.reloadSongs();
        }
    }

    /**
     * Stores the song and its position in the room cache.
     */
    public void saveShareSong(MusicModelDomain domain, int position) {
        Sheng.getRoomTempCache().setShareSongStatus(position);
        Sheng.getRoomTempCache().setShareSongCurrentDomain(domain);
    }

    /********服务器限制时间********/
    private class MyCountdown extends CountDownTimer {
        /**
         * Counts down kickType seconds, writing the time left into timerView as hh:mm:ss; when
         * time runs out it closes the dialog and re-enters the room.
         */
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long leftTime) {
            // For example, 3 725 000 ms left is 3725 s: 1 hour, then 125 s left over gives 2
            // minutes and 5 seconds, shown as "01:02:05".
            long hour = (leftTime / 1000L) / 3600L;
            long minute = ((leftTime / 1000L) % 3600L) / 60L;
            long second = ((leftTime / 1000L) % 3600L) % 60L;
            String surplusTime = String.format("%02d:%02d:%02d", Long.valueOf(hour), Long.valueOf(minute), Long.valueOf(second));
            timerView.setText(surplusTime);
        }

        @Override
        public void onFinish() {
            // Drops the timer reference before closing the dialog, whose dismiss listener would
            // call stopCountdown again.
            stopCountdown();
            if (kickDialog != null && kickDialog.isShowing()) {
                kickDialog.dismiss();
                kickDialog = null;
            }
            if (!hostActivity.isFinishing()) {
                // With known details the room is entered again, the seats reloaded and the stream
                // rejoined when the push flag is "1"; without details fetchRoomInfo(true) runs the
                // full entry path.
                if (roomInfoDomain != null) {
                    messagePresenter.enterRoom(String.valueOf(roomInfoDomain.getNeteaseChatId()), isHostRole);
                    refreshMicList(true, null);
                    if (roomInfoDomain.getStreamPushUrl() != null && roomInfoDomain.getStreamPushUrl().equals("1")) {
                        ((YYSRadioKRoomActivity) hostActivity).rejoinRoom();
                    }
                } else {
                    fetchRoomInfo(true);
                }
            }
        }

    }

    /**
     * Called by applyMicList after the new seat list is applied, so listeners see the current
     * isSelfOnMic.
     */
    public interface ResultListener {
        void onResult();
    }

    /**
     * Called by the song search dialog when a song is picked. It stops any decode in progress,
     * closes the search, stores the song, shows lyrics or the scoring score for it, and starts
     * decoding the karaoke file, which ends in onDecodeFinished.
     */
    public class SeletedSongCallBack implements SelectedKtvSongCallBack {

        @Override
        public void onSongSelected(DemandedSongDomain demandedSongDomain) {
            // The previous decode must stop before a new one starts, or its finish callback could
            // play the wrong track.
            decoder.stopDecoding();
            if (searchSongDialog != null && searchSongDialog.isShowing()) {
                searchSongDialog.dismiss();
            }
            currentSong = demandedSongDomain;
            LyricControlView.getInstance().setDemandedSongDomain(demandedSongDomain);
            // 类型1显示歌词，其他显示打分歌谱
            if (currentSong.getType().equals(1L) || currentSong.getType().intValue() == 1) {
                // Type 1 (checked both as a Long and as an int) shows the local lyric file in mode
                // 1; any other type shows the local scoring file in mode 2.
                bgmView.showBgmInfo(currentSong.getLrcLocalPath(), 1, currentSong.getOmName());
            } else {
                bgmView.showBgmInfo(currentSong.getIntonationUrlLocalPath(), 2, currentSong.getOmName());
            }
            decoder.startDecode(demandedSongDomain.getKaraokeLocalPath());
        }
    }

    /**
     * Looks up the user card's views in the given dialog and sets their default icons and labels.
     * showUserCard changes visibility afterwards and binds the actions.
     */
    class UserInfoHolder {
        /**
         * The card's target; the follow, mute, take-off and kick actions all read the ssId and
         * account from it.
         */
        public MuteUserInfoDomain domain;
        public ImageView avatarView;
        public TextView nameView;
        public ImageView vipView;
        public LinearLayout ageLayout;
        public TextView ageText;
        public UserHeaderWidget rewardButton;
        public UserHeaderWidget followButton;
        public UserHeaderWidget homePageButton;
        public UserHeaderWidget muteButton;
        public UserHeaderWidget kickMicButton;
        public UserHeaderWidget kickRoomButton;
        public UserHeaderWidget sendAvatarButton;
        public TextView skillView;
        public View bottomOrderLayout;
        public Button payOrderButton;
        public ImageView reportButton;

        public MuteUserInfoDomain getDomain() {
            return domain;
        }

        public void setDomain(MuteUserInfoDomain domain) {
            this.domain = domain;
        }

        public UserInfoHolder(Dialog muteDialog) {
            avatarView = (ImageView) muteDialog.findViewById(R.id.user_icon);
            nameView = (TextView) muteDialog.findViewById(R.id.userName);
            vipView = (ImageView) muteDialog.findViewById(R.id.viplevel);
            ageLayout = (LinearLayout) muteDialog.findViewById(R.id.ll_age);
            ageText = (TextView) muteDialog.findViewById(R.id.tv_age);
            rewardButton = (UserHeaderWidget) muteDialog.findViewById(R.id.reward);
            rewardButton.setBackgroundResource(R.drawable.reward);
            rewardButton.setText("打赏"); // 送礼物
            rewardButton.setVisibility(View.VISIBLE);

            followButton = (UserHeaderWidget) muteDialog.findViewById(R.id.focus);
            followButton.setBackgroundResource(R.drawable.focus);
            followButton.setText("关注");
            followButton.setVisibility(View.VISIBLE);

            homePageButton = (UserHeaderWidget) muteDialog.findViewById(R.id.mainPage);
            homePageButton.setBackgroundResource(R.drawable.homepage);
            homePageButton.setText("主页");
            homePageButton.setVisibility(View.VISIBLE);

            muteButton = (UserHeaderWidget) muteDialog.findViewById(R.id.mute);
            muteButton.setBackgroundResource(R.drawable.muteicon);
            muteButton.setText("静音");
            muteButton.setVisibility(View.VISIBLE);

            kickMicButton = (UserHeaderWidget) muteDialog.findViewById(R.id.kickMic);
            kickMicButton.setBackgroundResource(R.drawable.offmic);
            kickMicButton.setText("抱下麦");
            kickMicButton.setVisibility(View.VISIBLE);

            kickRoomButton = (UserHeaderWidget) muteDialog.findViewById(R.id.kickRoom);
            kickRoomButton.setBackgroundResource(R.drawable.kickroom);
            kickRoomButton.setText("请出房间");
            // Starts hidden, and none of the showUserCard branches makes it visible.
            kickRoomButton.setVisibility(View.GONE);

            sendAvatarButton = (UserHeaderWidget) muteDialog.findViewById(R.id.send_avatar_box);
            sendAvatarButton.setBackgroundResource(R.drawable.bg_send_avatar_box);
            sendAvatarButton.setText("送头饰");
            sendAvatarButton.setVisibility(View.VISIBLE);

            skillView = (TextView) muteDialog.findViewById(R.id.looklook);
            bottomOrderLayout = muteDialog.findViewById(R.id.ly_bottom_order);
            payOrderButton = (Button) muteDialog.findViewById(R.id.payOrder);
            reportButton = (ImageView) muteDialog.findViewById(R.id.iv_jubao);
        }
    }
}
