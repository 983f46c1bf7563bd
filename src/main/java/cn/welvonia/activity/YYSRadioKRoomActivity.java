/*
 * Runs the radio-station room screen. onCreate reads the room id, derives the voice channel name
 * "sheng" plus that id, stores it in the room cache and builds the presenter before the views,
 * because the views and dialogs are handed that presenter. A listener not on a seat hears the room
 * through a pull stream drawn on a surface. Taking a seat stops the stream and speaks in the voice
 * channel, and leaving a seat goes back to the audience role or resets the room state. A failed
 * pull stream is tried again once after a fixed pause, and only one retry timer exists at a time.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSKRoomCallFriendDialog;
import cn.welvonia.activity.dialog.YYSRadioEditRoomDialog;
import cn.welvonia.activity.dialog.YYSRadioKRoomMoreDialog;
import cn.welvonia.activity.dialog.YYSRadioKRoomShareDialog;
import cn.welvonia.activity.dialog.YYSSendHBRoomDialog;
import cn.welvonia.activity.dialog.YYSShareSongDialog;
import cn.welvonia.activity.ipresenter.RadioKRoomPresenter;
import cn.welvonia.activity.screenshot.FileObserverUtils;
import cn.welvonia.activity.screenshot.SnapShotTakeCallBack;
import cn.welvonia.adapter.RoomAvatarBoxAdapter;
import cn.welvonia.agora.WorkerThread;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.imp.IComListener;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.widget.CircleImageView;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.RadioControlRippleLayout;
import cn.welvonia.widget.RadioLargeControlRippleLayout;
import cn.welvonia.widget.RadioRippleViewLayout;
import cn.welvonia.widget.blurkit.BlurLayout;
import cn.welvonia.widget.fallingview.FallingView;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The radio-station room: a host seat and one guest seat, the chat, the online list and the
 * station's child rooms. RadioKRoomPresenter drives it through KRoomView; this screen owns the
 * voice channel, the pull stream and the dialogs opened from its buttons.
 */
public class YYSRadioKRoomActivity extends YYSBaseActivity implements View.OnClickListener, KRoomView {

    /** The room's gifts by id: RadioGiftDialog fills it, full-screen gift animations read it. */
    public static Map<Long, GiftDomain> giftMap = new HashMap<>();

    /** Wait before the pull stream is tried again after it failed (MessageEvent 1009). */
    private static final long PULL_RETRY_MILLIS = 3000L;

    /**
     * Public so that dialogs and the presenter's own flow can reach it. It must be set before
     * initViews, which passes it on.
     */
    public RadioKRoomPresenter presenter;
    public ImageButton micButton;
    /**
     * Whether a song's lyrics take the seats' place (the presenter then keeps the seats hidden).
     * This screen has no lyric panel, so it stays false.
     */
    public boolean isLyricShowing = false;

    private String roomId;
    private String channelName;
    /**
     * Defaults to true when the extra is absent, so opening a room without it reports entry and
     * fetches the room info fresh.
     */
    private boolean isReloadData;
    private boolean favorited;
    /**
     * The mute state last applied by setMicrophoneState. The mic button toggles it while one is on
     * a seat.
     */
    private boolean micMuted;
    /**
     * Stays null until showNimRoomInfo runs. Until then sharing does nothing, and a more dialog
     * built in that time gets empty creator and name strings.
     */
    private ChatRoomInfo nimRoomInfo;

    private ImageView backgroundView;
    private ImageView favoriteIcon;
    private TextView topicView;
    private ImageButton giftButton;
    private View audioColumn;
    private FrameLayout secondFrame;
    private FrameLayout sidePanel;
    private FallingView fallingView;
    private SurfaceView playSurfaceView;
    private FrameLayout blurFrame;

    private RecyclerView avatarBoxRecycler;
    private TextView avatarBoxSendView;
    private final List<ShoppingCommodityDomain> commodities = new ArrayList<>();
    private RoomAvatarBoxAdapter avatarBoxAdapter;
    private ShoppingCommodityDomain chosenCommodity;
    /**
     * Set when the headwear panel opens. A value of 0 or below blocks sending.
     */
    private long avatarBoxTargetSsId;

    private YYSShareSongDialog shareSongDialog;
    private YYSRadioKRoomMoreDialog moreDialog;
    private YYSKRoomCallFriendDialog callFriendDialog;
    /**
     * Non-null only while a retry is pending, which keeps repeated failure events from stacking
     * timers.
     */
    private CountDownTimer pullRetryCountdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_kroom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        roomId = getIntent().getStringExtra("chatroomid");
        isReloadData = getIntent().getBooleanExtra("is_reload_data", true);
        // For example, room id 123 gives the channel "sheng123". The pull-stream path in
        // playPullStream ends with the same "sheng" plus id.
        channelName = String.format("sheng%s", roomId);
        Sheng.getRoomTempCache().setChannelName(channelName);
        // Must come before initViews, because bindViews and the dialogs created there take this
        // presenter.
        presenter = new RadioKRoomPresenter(this, agoraMsgService, roomId, isReloadData);

        initViews();
        presenter.startChat();
        @SuppressWarnings("unchecked")
        List<ChatRoomMicPhoneDomain> micList = (List<ChatRoomMicPhoneDomain>) getIntent().getSerializableExtra("onmicdata_list");
        // Seats handed over by the opening screen in "onmicdata_list" are applied only when that
        // extra is present.
        if (micList != null) {
            presenter.applyMicList(micList, false, null);
        }
        // A fresh open reports entry with "1" (leaving reports "0") and fetches the info.
        // Otherwise the info already held is loaded and no entry is reported.
        if (isReloadData) {
            presenter.reportEnterOrLeave("1");
            presenter.fetchRoomInfo(true);
        } else {
            presenter.loadRoomInfo();
        }
    }

    private void initViews() {
        backgroundView = findView(R.id.wholeLayout);
        favoriteIcon = findView(R.id.iv_favorite);
        topicView = findView(R.id.tv_topic);
        giftButton = findView(R.id.ibt_gift);
        micButton = findView(R.id.ibt_mic);
        audioColumn = findView(R.id.iv_audio_column);
        secondFrame = findView(R.id.fl_second);
        sidePanel = findView(R.id.fl_side_panel);
        fallingView = findView(R.id.falling_view);
        playSurfaceView = findView(R.id.play_surface_view);
        blurFrame = findView(R.id.fl_room_send_avatar_box);
        avatarBoxRecycler = findView(R.id.rv_avatar_box);
        avatarBoxSendView = findView(R.id.tv_avatar_box_price_send);

        // Every listed view shares this one listener, and onClick tells them apart by id.
        for (int id : new int[]{R.id.iv_back, R.id.ibt_gengduo, R.id.ibt_share, R.id.ibt_gift, R.id.ibt_mic,
                R.id.tv_chat, R.id.tv_onlineNum, R.id.iv_favorite, R.id.iv_back_avatar_box, R.id.tv_avatar_box_price_send,
                R.id.host_mic, R.id.large_mic, R.id.rl_mic_hint}) {
            findViewById(id).setOnClickListener(this);
        }

        // Built before bindViews, because it is passed there and later also shown from the more
        // dialog's accompaniment entry.
        shareSongDialog = new YYSShareSongDialog(this, null, presenter, 2);
        // The radio room has a single guest seat, so the seat array holds one layout.
        RadioRippleViewLayout[] micLayouts = {(RadioRippleViewLayout) findView(R.id.sit_1)};
        presenter.bindViews((RecyclerView) findView(R.id.rv_chat), (RecyclerView) findView(R.id.rv_side_chat),
                (RecyclerView) findView(R.id.rv_online), (TwinklingRefreshLayout) findView(R.id.refresh_online),
                (TextView) findView(R.id.tv_roomName), (LinearLayout) findView(R.id.ll_enter),
                (EmojiTextView) findView(R.id.tv_enter), (ImageView) findView(R.id.iv_enter_avatar),
                (RadioControlRippleLayout) findView(R.id.host_mic), (TextView) findView(R.id.tv_roomId),
                (TextView) findView(R.id.tv_onlineNum), (TextView) findView(R.id.tv_contribution_num), micLayouts,
                new YYSKRoomZhoubangActivity(this, null, presenter, 2), findView(R.id.empty_view),
                (TextView) findView(R.id.tv_host_name), (ImageButton) findView(R.id.ibt_tool_one),
                (ImageButton) findView(R.id.ibt_tool_two), (ImageButton) findView(R.id.ibt_tool_three),
                (LottieAnimationView) findView(R.id.lottie_gift), (LinearLayout) findView(R.id.ll_gift_banner),
                (TextView) findView(R.id.tv_gift_banner), (ImageView) findView(R.id.iv_gift_banner),
                (TextView) findView(R.id.tv_gift_banner_num), (LinearLayout) findView(R.id.ll_gift_banner_all),
                (TextView) findView(R.id.tv_gift_banner_all), (ImageView) findView(R.id.iv_gift_banner_all),
                (TextView) findView(R.id.tv_gift_banner_all_num), (TwinklingRefreshLayout) findView(R.id.refresh_room),
                (RecyclerView) findView(R.id.rv_child_room), (RadioGroup) findView(R.id.rg_list), shareSongDialog,
                (RelativeLayout) findView(R.id.rl_mic_hint), (TextView) findView(R.id.tv_wait_count),
                (CircleImageView) findView(R.id.iv_room_avatar), (RecyclerView) findView(R.id.rv_contribution),
                (ImageView) findView(R.id.iv_waiting), (CircleImageView) findView(R.id.iv_first_seat),
                (CircleImageView) findView(R.id.iv_second_seat), (ImageView) findView(R.id.iv_first_seat_icon),
                (FrameLayout) findView(R.id.fl_float_text), (CircleImageView) findView(R.id.iv_ride_avatar),
                (ImageView) findView(R.id.iv_ride_seat), (ImageView) findView(R.id.iv_ride_mount),
                (EmojiTextView) findView(R.id.tv_float_text), (RadioLargeControlRippleLayout) findView(R.id.large_mic),
                (BlurLayout) findView(R.id.blurLayout), blurFrame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screenshots are watched only between onResume and onPause.
        FileObserverUtils.setSnapShotCallBack(new SnapShotTakeCallBack(this));
        FileObserverUtils.startWatching();
        // Turned on at each resume but off only in onDestroy, so user info is still observed while
        // the screen is paused.
        presenter.observeUserInfo(true);
        presenter.loadOnlineUsers();
        presenter.refreshRoomInfo();
    }

    @Override
    protected void onPause() {
        FileObserverUtils.stopWatching();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending retry so that its onFinish cannot replay the stream after the screen
        // is gone.
        cancelCountdown();
        presenter.observeUserInfo(false);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ibt_gengduo:
                showMoreDialog();
                break;
            case R.id.ibt_share:
                if (nimRoomInfo != null) {
                    YYSRadioKRoomShareDialog shareDialog = new YYSRadioKRoomShareDialog(this, roomId,
                            nimRoomInfo.getCreator(), nimRoomInfo.getName());
                    shareDialog.setKRoomPresenter(presenter);
                    shareDialog.show();
                }
                break;
            case R.id.ibt_gift:
                presenter.showGiftDialog(true, false, 0L);
                break;
            case R.id.ibt_mic:
                // On a seat the button toggles the own mic: muted opens it (1) and open closes it
                // (0). Off a seat, the presenter handles the click.
                if (presenter.isSelfOnMic) {
                    setMicrophoneState(micMuted ? 1 : 0);
                } else {
                    presenter.onMicClicked();
                }
                break;
            case R.id.host_mic:
            case R.id.large_mic:
                onHostSeatClicked();
                break;
            case R.id.rl_mic_hint:
                // the wait list: the host puts a waiting listener on the mic from it
                presenter.onMicClicked();
                break;
            case R.id.tv_chat:
                presenter.showChatInput("");
                break;
            case R.id.tv_onlineNum:
                // The online panel toggles, and the online list is reloaded only when the panel
                // opens.
                boolean open = sidePanel.getVisibility() != View.VISIBLE;
                sidePanel.setVisibility(open ? View.VISIBLE : View.GONE);
                if (open) {
                    presenter.loadOnlineUsers();
                }
                break;
            case R.id.iv_favorite:
                toggleFavorite();
                break;
            case R.id.iv_back_avatar_box:
                blurFrame.setVisibility(View.GONE);
                break;
            case R.id.tv_avatar_box_price_send:
                sendAvatarBox();
                break;
            default:
                break;
        }
    }

    /** The host seat: its holder leaves it; while it is free, a room manager takes it and speaks. */
    private void onHostSeatClicked() {
        // Three cases. The holder is asked to confirm leaving. When hasEmptyMicSlot() is false, a
        // user with a non-zero admin type is asked to confirm taking the seat. When
        // hasEmptyMicSlot() is true and the user is not the holder, the click does nothing.
        if (presenter.isHostMicOwner) {
            DialogUtils.showMsgDialog(this, "是否确定下主持位？", new DialogUtils.ClickListener() {
                @Override
                public void onConfirm() {
                    presenter.releaseHostMic(Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                        @Override
                        public void onComplete() {
                            presenter.refreshMicList(false, null);
                            // fromServer is false, so when the voice channel is joined this only
                            // switches back to the audience role instead of resetting the room
                            // state.
                            onMemberStateChanged(0, false);
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (!presenter.hasEmptyMicSlot()) {
            // Admin type 0 gets a refusal toast and no dialog.
            if (presenter.getAdminTypeValue() == 0) {
                showToast("您没有权限上主持位~");
                return;
            }
            DialogUtils.showMsgDialog(this, "是否确定上主持位？", new DialogUtils.ClickListener() {
                @Override
                public void onConfirm() {
                    presenter.requestMicNow(new IComListener() {
                        @Override
                        public void onComplete() {
                            presenter.refreshMicList(false, null);
                            // Seat index 0: this stops the pull stream and speaks in the channel
                            // with the mic closed.
                            setConnectionState(0);
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void showMoreDialog() {
        // Built only once, with the creator and name known at the first open. It is not rebuilt
        // when the room info arrives later.
        if (moreDialog == null) {
            moreDialog = new YYSRadioKRoomMoreDialog(this, roomId,
                    nimRoomInfo == null ? "" : nimRoomInfo.getCreator(), nimRoomInfo == null ? "" : nimRoomInfo.getName());
        }
        int admin = presenter.getAdminTypeValue();
        // Only admin types 1 to 4 count as managers: 2 is a manager, while 0 or 5 is not. Only
        // managers can summon the room's users.
        final boolean manager = admin >= 1 && admin <= 4;
        moreDialog.showWithPresenter(presenter, manager, new YYSRadioKRoomMoreDialog.MoreCallBack() {
            @Override
            public void onFeedback() {
                moreDialog.dismiss();
                startActivity(new Intent(hostActivity, YYSFeedbackActivity.class));
            }

            @Override
            public void onRoomMessage() {
                moreDialog.dismiss();
                Intent intent = new Intent(hostActivity, YYSKRoomInfoActivity.class);
                intent.putExtra("roomId", roomId);
                intent.putExtra("adminRole", presenter.getAdminTypeValue());
                intent.putExtra("roomType", 2);
                startActivity(intent);
            }

            @Override
            public void onBanzou() {
                moreDialog.dismiss();
                shareSongDialog.show();
            }

            @Override
            public void onFilter() {
                // the filter row is hidden in the radio room
                moreDialog.dismiss();
            }

            @Override
            public void onShare() {
                moreDialog.dismiss();
                // Goes through the share button's own path, so the same null check on the room
                // info applies.
                onClick(findViewById(R.id.ibt_share));
            }

            @Override
            public void onCallFriend() {
                moreDialog.dismiss();
                if (manager) {
                    if (callFriendDialog == null) {
                        // The summon dialog is created on first use and reused afterwards.
                        callFriendDialog = new YYSKRoomCallFriendDialog(hostActivity, new YYSKRoomCallFriendDialog.CallFriendSendListener() {
                            @Override
                            public void onSend(String message) {
                                callRoomUsers(message);
                            }
                        });
                    }
                    callFriendDialog.showWithMessage();
                }
            }

            @Override
            public void onRoomSetting() {
                moreDialog.dismiss();
                new YYSRadioEditRoomDialog(hostActivity, roomId, presenter.getAdminTypeValue(), false).show();
            }

            @Override
            public void onHongbao() {
                moreDialog.dismiss();
                new YYSSendHBRoomDialog(hostActivity, roomId, null, presenter).show();
            }

            @Override
            public void onTire() {
                moreDialog.dismiss();
                startActivity(new Intent(hostActivity, YYSMyAvatarBoxActivity.class));
            }
        });
    }

    private void callRoomUsers(String message) {
        IChatRoomServiceImpl.getInstance().callRoomUsers(roomId, message, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                // above 3 the answer is the cooldown in seconds: the summons went out
                if (result != null && (Long) result > 3) {
                    showToast("召唤成功~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("召唤失败~");
            }
        });
    }

    private void toggleFavorite() {
        // One listener serves both requests. The state flips only on an answer of 1, and the toast
        // reads the new value because setFavorite runs first.
        ICommonListener<Long> listener = new ICommonListener<Long>() {
            @Override
            public void onSuccess(Long result) {
                if (result != null && result == 1) {
                    setFavorite(!favorited);
                    showToast(favorited ? "收藏成功~" : "取消收藏成功~");
                } else {
                    showToast("操作失败~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("操作失败~");
            }
        };
        if (favorited) {
            IChatRoomServiceImpl.getInstance().cancelFavoriteRoom(roomId, listener);
        } else {
            IChatRoomServiceImpl.getInstance().favoriteRoom(roomId, listener);
        }
    }

    /** Updates the field and the icon only. */
    public void setFavorite(boolean favorited) {
        this.favorited = favorited;
        favoriteIcon.setImageResource(favorited ? R.drawable.img_gkroom_favorite_selected : R.drawable.img_gkroom_favorite_no);
    }

    public ImageButton getGiftIbt() {
        return giftButton;
    }

    public boolean isLyricVisible() {
        return LyricControlView.getInstance().isLyricVisible();
    }

    /** The audio column moves while someone is on a seat. */
    public void setAudioColumnActive(boolean active) {
        audioColumn.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    /** Full-screen falling gifts: 520 and up fall for 60, 1314 for 90, 3344 for 120. */
    public void showGiftAnimation(String url, int count) {
        if (!TextUtils.isEmpty(url) && count >= 520) {
            // Any other count of 520 or more, for example 999, falls for 60. An empty url or a
            // count below 520 shows nothing.
            int duration = 1314 == count ? 90 : 3344 == count ? 120 : 60;
            FullGiftUtil.enqueueFallingGift(fallingView, url, duration);
        }
    }

    /** Opens the headwear panel to send one to the user of ssId. */
    public void showSendAvatarBox(long ssId, String nickName) {
        // Target and choice are reset on each open, so an earlier pick is never sent to the new
        // user.
        avatarBoxTargetSsId = ssId;
        chosenCommodity = null;
        avatarBoxSendView.setText("赠送给 " + nickName);
        blurFrame.setVisibility(View.VISIBLE);
        // The adapter is set up and the list requested only on the first open. Later opens reuse
        // the commodities already loaded.
        if (avatarBoxAdapter == null) {
            avatarBoxRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            avatarBoxAdapter = new RoomAvatarBoxAdapter(this, commodities);
            avatarBoxAdapter.setChooseItemListener(new RoomAvatarBoxAdapter.IChooseItemListener() {
                @Override
                public void onItemChosen(ShoppingCommodityDomain domain, int position) {
                    chosenCommodity = domain;
                    avatarBoxAdapter.notifyDataSetChanged();
                }
            });
            avatarBoxRecycler.setAdapter(avatarBoxAdapter);
            ShoppingServiceImpl.getInstance().getCommodityList(1, 0, 15, new ICommonListener<List<ShoppingCommodityDomain>>() {
                @Override
                public void onSuccess(List<ShoppingCommodityDomain> list) {
                    if (list != null) {
                        commodities.addAll(list);
                        avatarBoxAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Exception e) {
                    showToast("头饰加载失败~");
                }
            });
        }
    }

    private void sendAvatarBox() {
        // Both a chosen headwear and a positive target are needed before any request goes out.
        if (chosenCommodity == null || avatarBoxTargetSsId <= 0) {
            showToast("请先选择头饰~");
            return;
        }
        // 1: the timed price
        ShoppingServiceImpl.getInstance().countCommodityOrders(avatarBoxTargetSsId, chosenCommodity.getCommodityId(), 1,
                new ICommonListener<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        // 1 closes the panel and 3 reports a low balance. Any other answer or an
                        // error keeps the panel open with the failure toast.
                        if (result != null && result == 1) {
                            showToast("赠送成功，对方可在房间个性装扮中选择商品显示。");
                            blurFrame.setVisibility(View.GONE);
                        } else if (result != null && result == 3) {
                            showToast("您的贝壳余额不足，请前往充值。");
                        } else {
                            showToast("赠送失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast("赠送失败");
                    }
                });
    }

    /** The host (re)joins the voice channel as a broadcaster. */
    public void rejoinRoom() {
        // The stream stops first so the listener playback does not run beside the channel audio.
        // Tone quality 0 is used when no room info is held.
        stopPullStream();
        ChatRoomInfoDomain room = presenter.getRoomInfo();
        configureAudio(room == null ? 0 : room.getToneQuality(), 1);
        joinChannel(channelName, getCurrentUserId());
    }

    public void stopPullStream() {
        pullStreamService.stop();
    }

    /** The room is no longer a radio station: open it as what it is now. */
    public void enterRoomQuick(Long chatRoomId) {
        // The current voice room is left before the other room opens, then this screen closes.
        leaveRoom();
        openChatRoom(String.valueOf(chatRoomId));
        finish();
    }

    /** Another room, chosen from the station's child rooms. */
    public void enterRoom(Long chatRoomId) {
        enterRoom(chatRoomId, null);
    }

    /** Steps down from a seat if on one, leaves the room and closes the screen. */
    public void leaveAndFinish() {
        if (presenter.isSelfOnMic) {
            // The seat release is sent without waiting for its answer. Leaving the room and
            // reporting "0" follow at once.
            presenter.releaseMic(presenter.myMicIndex, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                @Override
                public void onComplete() {
                }
            });
        }
        leaveRoom();
        presenter.reportEnterOrLeave("0");
        finish();
    }

    /** Stops a pending retry of the pull stream. */
    public void cancelCountdown() {
        if (pullRetryCountdown != null) {
            pullRetryCountdown.cancel();
            pullRetryCountdown = null;
        }
    }

    @Override
    public void handleMessageEvent(MessageEvent event) {
        // 1009: the pull stream failed; a listener tries again after a pause
        if (event.getState() == 1009 && !presenter.isSelfOnMic && pullRetryCountdown == null) {
            // The interval equals the whole duration, so onTick adds nothing and only onFinish
            // matters.
            pullRetryCountdown = new CountDownTimer(PULL_RETRY_MILLIS, PULL_RETRY_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    pullRetryCountdown = null;
                    hideLoading();
                }
            };
            pullRetryCountdown.start();
        }
    }

    private boolean isStreamPushing() {
        ChatRoomInfoDomain room = presenter.getRoomInfo();
        // Only the exact string "1" counts as pushing. null or any other value lets the pull
        // stream play.
        return room != null && "1".equals(room.getStreamPushUrl());
    }

    private void playPullStream() {
        // The path ends in "sheng" plus the room id, the same name as the voice channel.
        pullStreamService.play(String.format("%s.live-stream.example/live/sheng%s", "http://pullhdl", roomId), playSurfaceView);
    }

    @Override
    public void showRoomInfo(ChatRoomInfoDomain domain) {
        String topic = domain.getRoomAfficheTitle();
        topicView.setText(TextUtils.isEmpty(topic) ? "" : topic);
        // The favorite icon is hidden only for a child room, where getChildChatRoom is 1.
        favoriteIcon.setVisibility(domain.getChildChatRoom() != 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNimRoomInfo(ChatRoomInfo info) {
        this.nimRoomInfo = info;
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        // Disabling input also closes an open more dialog. Enabling it changes nothing here.
        if (!enabled && moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    @Override
    public View getSecondView() {
        return secondFrame;
    }

    /** type 0: the mic may be opened again; type 1: the mic is closed. */
    @Override
    public void onChatRoomError(int result, int type, String error) {
        // Any type other than 0 or 1 is ignored.
        if (type == 0) {
            setMicrophoneState(1);
        } else if (type == 1) {
            setMicrophoneState(0);
        }
    }

    /** Left a seat: back to listening. */
    @Override
    public void onMemberStateChanged(int micIndex, boolean fromServer) {
        // Event 9005 with int -1 is posted to other listeners, the cached mic lock is released and
        // the button shows the closed mic.
        MessageEvent event = new MessageEvent(9005);
        event.setEventInt(-1);
        EventBus.getDefault().post(event);
        Sheng.getRoomTempCache().setMicLocked(false);
        micButton.setBackgroundResource(R.drawable.groom_closemic);
        // A local step down in a joined channel only switches to the audience role. A
        // server-driven change, or one while the channel is not joined, resets the room state
        // instead.
        if (channelJoined && !fromServer) {
            setClientRole(0);
        } else {
            resetRoomState();
        }
    }

    /** Took seat index: speak in the voice channel with the mic closed until opened. */
    @Override
    public void setConnectionState(int index) {
        // Cancelling any pending retry keeps the timer from restarting the pull stream after the
        // seat is taken.
        cancelCountdown();
        stopPullStream();
        if (channelJoined) {
            setClientRole(1);
        } else {
            rejoinRoom();
        }
        // The mic always starts closed after taking a seat, until the user opens it.
        setMicrophoneState(0);
    }

    /** 0 closes the own mic, anything else opens it. */
    @Override
    public void setMicrophoneState(final int state) {
        // Does nothing, and leaves micMuted unchanged, while no channel is joined.
        if (!channelJoined) {
            return;
        }
        muteLocalVoice(state == 0, new WorkerThread.MuteLocalVoiceListener() {
            @Override
            public void onMuteResult(int err) {
                // The result may come from another thread, so the field and the button are updated
                // on the UI thread. They follow the requested state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        micMuted = state == 0;
                        micButton.setBackgroundResource(micMuted ? R.drawable.groom_closemic : R.drawable.img_gkroom_mic);
                    }
                });
            }
        });
    }

    @Override
    public void setActivityModel(ChatRoomInfoDomain domain) {
        if (domain != null) {
            // "0" picks one background, and any other value, null included, picks the other.
            backgroundView.setBackgroundResource("0".equals(domain.getRoomBg()) ? R.drawable.christ_kroom_bg : R.drawable.kroom_bg03);
        }
    }

    @Override
    public void showLoading() {
        // Plays only on a fresh open of a room that is not pushing. hideLoading below plays
        // whenever the room is not pushing, reload or not.
        if (isReloadData && !isStreamPushing()) {
            playPullStream();
        }
    }

    @Override
    public void hideLoading() {
        if (!isStreamPushing()) {
            playPullStream();
        }
    }

    /** Drops the room's kept messages; the shown list is the presenter's. */
    @Override
    public void clearMessages() {
        Sheng.getRoomTempCache().clearMsgs();
    }
}
