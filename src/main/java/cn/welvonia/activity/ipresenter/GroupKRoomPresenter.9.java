package cn.welvonia.activity.ipresenter;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSPlaceOrderActivity;
import cn.welvonia.activity.YYSUserZoneActivity;
import cn.welvonia.activity.dialog.YYSSearchFamilyRoomDialog;
import cn.welvonia.activity.dialog.YYSShowImageDialog;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftBannerBean;
import cn.welvonia.domain.MuteUserInfoDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.IComListener;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAgoraMsgService;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.utils.Log;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.KRoomReportDialog;
import cn.welvonia.widget.RippleViewLayout;
import cn.welvonia.widget.blurkit.BlurLayout;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Presenter for the group K room screen; every service call made here is scoped to roomId, so
 * roomId must be set before any seat, notice or selection request.
 */
public class GroupKRoomPresenter extends BasePresnter implements IGroupKRoomPresenter, DecodeView, RoomMessageView {


    public String roomId;

    private RippleViewLayout[] micLayouts;
    private RecyclerView recyclerView;
    private ControlRippleLayout controlRippleLayout;
    private TextView actionText;

    private ChatRoomInfo chatRoomInfo;
    public ChatRoomInfoDomain roomInfo;
    private BaseDialog dialog2;
    private UserInfoHolder userInfoHolder;


    public boolean onMic;
    public Queue<String> pendingGiftQueue = new LinkedList<>();
    public Queue<String> noticeMsgQueue = new LinkedList<>();
    public Queue<String> chatQueue = new LinkedList<>();
    public Queue<String> broadcastQueue = new LinkedList<>();
    public Queue<String> bannerQueue = new LinkedList<>();
    //赠送礼物broadcast的列表
    public Queue<GiftBannerBean> giftBannerQueue = new LinkedList<>();


    public boolean pendingFlag;

    public boolean inOrderQueue;
    private Activity activity3;
    public boolean hasSeatedUser = false;
    /**
     * -1 means the viewer holds no seat; the seat checks below treat 1 to 8 as valid seat numbers.
     */
    public int currentMicIndex = -1;
    MyCountdown countdownTimer = null;
    public ChatRoomMessaePresenter messagePresenter;
    private IAgoraMsgService agoraMsgService;


    private BlurLayout blurLayout;
    private FrameLayout loadingLayout;


    public List<ChatRoomMicPhoneDomain> micPhoneList;


    /**
     * Disables the button until the reply arrives so repeated taps cannot send overlapping seat
     * requests; both the success and error paths re-enable it.
     */
    public void applyMicSeat(String token, int toMicrophoneId, long inviteMicPhoneIdSsId, final IComListener listener, final Button button) {
        button.setClickable(false);
        IChatRoomServiceImpl.getInstance().applyMicrophone(token, roomId, toMicrophoneId, inviteMicPhoneIdSsId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);

            }

            // Only result 1 reaches the listener; 0, 4, 6 and 7 each show their own toast, while
            // null or any other code re-enables the button with no message.
            public void handleResult(Long result) {
                button.setClickable(true);
                if (result != null && result == 1) {
                    listener.onComplete();
                } else if (result != null && result == 0) {
                    showToast("上麦失败~");
                } else if (result != null && result == 4) {
                    showToast("麦上已有人~");
                } else if (result != null && result == 6) {
                    showToast("该座位只限男性哦~");
                } else if (result != null && result == 7) {
                    showToast("该座位只限女性哦~");
                }
            }

            @Override
            public void onError(Exception e) {
                button.setClickable(true);
                showToast("上麦失败~");
            }
        });
    }


    /**
     * A negative microphoneId means no request is sent at all, so the listener never fires;
     * kickMicButton relies on this when the target is not seated.
     */
    public void leaveMicSeat(final int microphoneId, String token, final IComListener listener) {
        if (microphoneId >= 0) {
            IChatRoomServiceImpl.getInstance().leaveMicrophone(roomId, microphoneId, token, new ICommonListener() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((Long) result);
                }

                // The listener runs before the seat views refresh, and only for result 1; the host
                // activity must be a YYSGroupKRoomActivity for the casts below.
                public void handleResult(Long result) {
                    if (result != null && result == 1) {
                        listener.onComplete();

                        ((YYSGroupKRoomActivity) activity3).updateSeatState(5, null);
                        ((YYSGroupKRoomActivity) activity3).updateSeatList(5, (List) null);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }


    /**
     * User type and color are sent as strings. The reply is unboxed without a null check.
     */
    public void sendRoomCommand(final String roomCommand, int colorType, final String roomNotice) {
        IChatRoomServiceImpl.getInstance().updateRoomNotice(roomId, AccountCache.getUserType() + "", roomNotice, colorType + "", roomCommand, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            public void handleResult(Long result) {
                if (result == 1) {
                }
            }

            @Override
            public void onError(Exception e) {


            }
        });


    }


    /**
     * Needs a logged-in current user.
     */
    private String getCurrentLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }


    /**
     * One dialog instance is reused; a call while it is showing does nothing. The content view and
     * holder are rebuilt on each open, so every listener below binds to the user being opened, not
     * an earlier one.
     */
    public void showUserInfoDialog(final MuteUserInfoDomain mDomain, final long micId, final String cc) {

        if (dialog2 == null || !dialog2.isShowing()) {
            if (dialog2 == null) {
                dialog2 = new BaseDialog(activity3, R.style.send_gift_dialog);
            }
            dialog2.setContentView(R.layout.alert_headmsg_dialog2);
            dialog2.setCanceledOnTouchOutside(true);
            dialog2.setGravityType(2);
            dialog2.setDialogWidth(247.0f);
            dialog2.setDialogHeight(-2.0f);
            dialog2.applyLayoutParams();
            dialog2.show();
            userInfoHolder = new UserInfoHolder(dialog2);
            // The voice type is refreshed from the current seat state before the mute button is
            // styled, so the label matches the seat, not the stale value passed in.
            mDomain.setVoiceType(getVoiceTypeBySsId(mDomain.getSsId()));
            userInfoHolder.setDomain(mDomain);
            // Voice type 0 offers unmuting; any other value offers muting.
            if (userInfoHolder.getDomain().getVoiceType() == 0) {
                userInfoHolder.muteButton.setBackgroundResource(R.drawable.mute_icon);
                userInfoHolder.muteButton.setText("解除静音");
            } else {
                userInfoHolder.muteButton.setBackgroundResource(R.drawable.cancelmute);
                userInfoHolder.muteButton.setText("静音");
            }
            userInfoHolder.reportIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    new KRoomReportDialog(context, userInfoHolder.getDomain().getSsId(), 1, userInfoHolder.nameView.getText().toString()).show();
                }
            });
            userInfoHolder.homePageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    Intent autograph = new Intent(context, YYSUserZoneActivity.class);
                    autograph.putExtra("userzonessid", userInfoHolder.getDomain().getSsId());
                    context.startActivity(autograph);
                }
            });
            userInfoHolder.rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    showGift(true, true, micId);
                }
            });
            userInfoHolder.payOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    Intent placeOrderIntent = new Intent(context, YYSPlaceOrderActivity.class);
                    placeOrderIntent.putExtra("tag_order_user_ssid", userInfoHolder.getDomain().getSsId());
                    context.startActivity(placeOrderIntent);
                }
            });

            // Buttons depend on the viewer's role: a viewer without room control never sees mute
            // or kick-mic, and reward only when the target holds a seat (id 0 or above).
            if (!getCurRoomControlAccount().equals(AccountCache.getAccount())) {
                userInfoHolder.muteButton.setVisibility(View.GONE);
                userInfoHolder.kickMicButton.setVisibility(View.GONE);
                userInfoHolder.focusButton.setVisibility(View.VISIBLE);
                userInfoHolder.homePageButton.setVisibility(View.VISIBLE);
                if (getMicrophoneIdBySsId(userInfoHolder.getDomain().getSsId()) >= 0) {
                    userInfoHolder.rewardButton.setVisibility(View.VISIBLE);
                } else {
                    userInfoHolder.rewardButton.setVisibility(View.GONE);
                }

                if (roomInfo != null && roomInfo.getAdminType() > userInfoHolder.getDomain().getAdminType()) {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                } else if (userInfoHolder.rewardButton.isShown()) {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                } else {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                }

            } else if (getCurRoomControlAccount().equals(AccountCache.getAccount()) && chatRoomInfo != null && chatRoomInfo.getCreator() != null && chatRoomInfo.getCreator().equals(AccountCache.getAccount())) {
                userInfoHolder.focusButton.setVisibility(View.VISIBLE);
                userInfoHolder.homePageButton.setVisibility(View.VISIBLE);
                userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                if (getMicrophoneIdBySsId(userInfoHolder.userDomain.getSsId()) < 0) {
                    userInfoHolder.muteButton.setVisibility(View.GONE);
                    userInfoHolder.kickMicButton.setVisibility(View.GONE);
                    userInfoHolder.rewardButton.setVisibility(View.GONE);
                } else {
                    userInfoHolder.muteButton.setVisibility(View.VISIBLE);
                    userInfoHolder.kickMicButton.setVisibility(View.VISIBLE);
                    userInfoHolder.rewardButton.setVisibility(View.VISIBLE);
                }

            } else if (getCurRoomControlAccount().equals(AccountCache.getAccount())) {
                userInfoHolder.muteButton.setVisibility(View.VISIBLE);
                userInfoHolder.kickMicButton.setVisibility(View.VISIBLE);
                userInfoHolder.focusButton.setVisibility(View.VISIBLE);
                userInfoHolder.homePageButton.setVisibility(View.VISIBLE);
                if (getMicrophoneIdBySsId(userInfoHolder.userDomain.getSsId()) > 0) {
                    userInfoHolder.rewardButton.setVisibility(View.VISIBLE);
                } else {
                    userInfoHolder.rewardButton.setVisibility(View.GONE);
                }

                if (roomInfo != null && roomInfo.getAdminType() > userInfoHolder.getDomain().getAdminType()) {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                } else {
                    userInfoHolder.kickRoomButton.setVisibility(View.GONE);
                }
            }

            userInfoHolder.muteButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    Log.debugTagged("wangwu", "禁音状态" + userInfoHolder.getDomain().getVoiceType());
                    // Sends the voice type read when the dialog opened together with the viewer's
                    // own currentMicIndex, not the target's seat.
                    agoraMsgService.updateRoomSeat(chatRoomInfo, userInfoHolder.getDomain().getAccId(), (int) userInfoHolder.getDomain().getVoiceType(), currentMicIndex, getCurrentLoginKey());

                }
            });


            userInfoHolder.kickMicButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    // The seat is looked up at click time and captured so onComplete can still
                    // report it after leaveMicSeat has refreshed the seat list.
                    final int microphoneId = getMicrophoneIdBySsId(userInfoHolder.getDomain().getSsId());
                    leaveMicSeat(microphoneId, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                        @Override
                        public void onComplete() {
                            agoraMsgService.setRoomVolume(chatRoomInfo, userInfoHolder.getDomain().getAccId(), microphoneId);
                        }
                    });

                }
            });


            userInfoHolder.kickRoomButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    kickUser(userInfoHolder.userDomain.getSsId(), 300L, userInfoHolder.userDomain.getAccId(), getMicrophoneIdBySsId(userInfoHolder.getDomain().getSsId()));

                }
            });

            userInfoHolder.sendAvatarButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    // The blur layer and loading overlay are shown before the activity receives
                    // the target user; cc is passed through unchanged.
                    blurLayout.invalidate();
                    loadingLayout.setVisibility(View.VISIBLE);
                    ((YYSGroupKRoomActivity) activity3).setTargetUser(userInfoHolder.userDomain.getSsId(), cc);
                }
            });


            // Hug is offered only to room admins (adminType 1 or more), only for a target other
            // than the control account, and only in assign_order rooms.
            if (roomInfo != null && roomInfo.getAdminType() >= 1 && !getCurRoomControlAccount().equals(userInfoHolder.userDomain.getAccId()) && "assign_order".equals(roomInfo.getShowType())) {
                userInfoHolder.hugRoomButton.setVisibility(View.VISIBLE);
            } else {
                userInfoHolder.hugRoomButton.setVisibility(View.GONE);
            }

            userInfoHolder.hugRoomButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();

                    // Without room info, a target account and the message service, the click only
                    // closes the dialog.
                    if (chatRoomInfo != null && !TextUtils.isEmpty(userInfoHolder.userDomain.getAccId()) && agoraMsgService != null) {
                        YYSSearchFamilyRoomDialog mSearchRoomDailog = new YYSSearchFamilyRoomDialog(activity3, chatRoomInfo, userInfoHolder.userDomain.getAccId(), Sheng.getInstance().getCurrentUser().getNickname(), agoraMsgService);
                        mSearchRoomDailog.show();
                        mSearchRoomDailog.searchRooms("", 0);
                    }

                }
            });


            bindUserInfo(userInfoHolder);

            bindSkillInfo(userInfoHolder);


            // A profile reply of 0 shows the follow state; any other value, including null, shows
            // already followed. The tag carries the target's ssId for followClickListener, which
            // is attached only after a successful reply.
            IPersonServiceImpl.getInstance().queryPersonProfile(userInfoHolder.userDomain.getSsId(), new ICommonListener() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((Long) result);
                }

                @Override
                public void onError(Exception e) {
                }


                public void handleResult(Long result) {
                    userInfoHolder.focusButton.setTag(userInfoHolder.userDomain.getSsId());
                    if (result != null && result.intValue() == 0) {
                        userInfoHolder.focusButton.setText("关注");
                        userInfoHolder.focusButton.setBackgroundResource(R.drawable.focus);
                    } else {
                        userInfoHolder.focusButton.setText("已关注");
                        userInfoHolder.focusButton.setBackgroundResource(R.drawable.cancelfocus);
                    }
                    userInfoHolder.focusButton.setOnClickListener(followClickListener);
                }
            });


            // Heartbeat selection appears only in hand_pattern rooms in phase 2, when the viewer
            // sits on seat 1 to 8 and that seat has not already chosen a seat in 1 to 8. Seat n
            // maps to micLayouts[n - 1], so seat 1 reads index 0.
            if (roomInfo != null && "hand_pattern".equals(roomInfo.getShowType()) && roomInfo.getPhase() == 2 && hasSeatedUser && currentMicIndex >= 1 && currentMicIndex <= 8) {
                ChatRoomMicPhoneDomain chatDomain = micLayouts[currentMicIndex - 1].getChatRoomMicPhoneDomain();
                if (chatDomain != null && chatDomain.getToMicrophoneId() >= 1 && chatDomain.getToMicrophoneId() <= 8) {
                    userInfoHolder.selectXindongView.setVisibility(View.GONE);
                } else {
                    userInfoHolder.selectXindongView.setVisibility(View.VISIBLE);
                }
            } else {
                userInfoHolder.selectXindongView.setVisibility(View.GONE);
            }

            userInfoHolder.selectXindongView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    // Conditions are checked again on click because seats may change while the
                    // dialog is open; the target's seat is also resolved at click time.
                    if (hasSeatedUser && currentMicIndex >= 1 && currentMicIndex <= 8) {
                        int tobeMicId = getMicrophoneIdBySsId(mDomain.getSsId());
                        if (tobeMicId >= 1 && tobeMicId <= 8) {
                            selectHeartbeatSeat(currentMicIndex, tobeMicId);
                        }
                    }
                }
            });

            // Good voice selection adds a cross-half rule: seats 1 to 4 may only pick 5 to 8 and
            // the reverse. For example, seat 3 may pick seat 6 but not seat 2.
            if (roomInfo != null && "good_voice".equals(roomInfo.getShowType()) && roomInfo.getPhase() == 2 && hasSeatedUser && currentMicIndex >= 1 && currentMicIndex <= 8) {
                ChatRoomMicPhoneDomain chatDomain = micLayouts[currentMicIndex - 1].getChatRoomMicPhoneDomain();
                if (chatDomain != null && chatDomain.getToMicrophoneId() >= 1 && chatDomain.getToMicrophoneId() <= 8) {
                    userInfoHolder.selectGoodVoiceView.setVisibility(View.GONE);
                } else {
                    int tobeMicId = getMicrophoneIdBySsId(mDomain.getSsId());
                    if ((currentMicIndex >= 1 && currentMicIndex <= 4 && tobeMicId >= 5 && tobeMicId <= 8)
                            || (currentMicIndex >= 5 && currentMicIndex <= 8 && tobeMicId >= 1 && tobeMicId <= 4)) {
                        userInfoHolder.selectGoodVoiceView.setVisibility(View.VISIBLE);
                    } else {
                        userInfoHolder.selectGoodVoiceView.setVisibility(View.GONE);
                    }
                }
            } else {
                userInfoHolder.selectGoodVoiceView.setVisibility(View.GONE);
            }

            userInfoHolder.selectGoodVoiceView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    // Only the 1 to 8 range is checked again here; the cross-half rule is applied
                    // only through the button's visibility.
                    if (hasSeatedUser && currentMicIndex >= 1 && currentMicIndex <= 8) {
                        int tobeMicId = getMicrophoneIdBySsId(mDomain.getSsId());
                        if (tobeMicId >= 1 && tobeMicId <= 8) {
                            selectMicSeat(currentMicIndex, tobeMicId);
                        }

                    }

                }
            });
            userInfoHolder.avatarView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The avatar preview opens only when the holder has a non-empty account id.
                    if (!TextUtils.isEmpty(userInfoHolder.accountId)) {
                        new YYSShowImageDialog(activity3, userInfoHolder.accountId, userInfoHolder.nickName, true, true).show();
                    }
                }
            });

        }
    }


    // 选择好声音
    public void selectMicSeat(final long fromMicrophoneId, final long toMicrophoneId) {
        // On result 1 the room is notified through the control seat's account, but only if that
        // seat has a domain; the mic list is refreshed either way. Any other result, null
        // included, shows the failure toast.
        IChatRoomServiceImpl.getInstance().countRoomGifts(roomId, fromMicrophoneId, toMicrophoneId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            public void handleResult(Long result) {
                if (result != null && result == 1) {
                    if (controlRippleLayout.getChatRoomMicPhoneDomain() != null) {
                        agoraMsgService.recordRoomTime(chatRoomInfo, controlRippleLayout.getChatRoomMicPhoneDomain().getAccId(), fromMicrophoneId, toMicrophoneId);
                    }
                    fetchMicList(false, null);
                } else {
                    showToast("选择失败~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("选择失败~");
            }
        });
    }

    // 选择心动
    public void selectHeartbeatSeat(final long fromMicrophoneId, final long toMicrophoneId) {
        // Same flow as selectMicSeat but for heartbeat picks, using a different count call and
        // sync message.
        IChatRoomServiceImpl.getInstance().countRoomUsers(roomId, fromMicrophoneId, toMicrophoneId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            public void handleResult(Long result) {
                if (result != null && result == 1) {
                    if (controlRippleLayout.getChatRoomMicPhoneDomain() != null) {
                        agoraMsgService.sendRoomTimeSync(chatRoomInfo, controlRippleLayout.getChatRoomMicPhoneDomain().getAccId(), fromMicrophoneId, toMicrophoneId);
                    }
                    fetchMicList(false, null);
                } else {
                    showToast("心动选择失败~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("心动选择失败~");
            }
        });
    }

    /**
     * The listener is called for result 1 and on error, where it receives the exception. Any other
     * result, null included, shows only the failure toast.
     */
    public void reportUser(long userId, String reportContent, int position, final ICommonListener listener) {

        IChatRoomServiceImpl.getInstance().queryRoomByName(userId, reportContent, position, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            @Override
            public void onError(Exception e) {
                showToast("举报失败");
                listener.onSuccess(e);
            }

            public void handleResult(Long result) {
                if (result != null && result.intValue() == 1) {
                    showToast("举报成功");
                    listener.onSuccess(result);
                } else {
                    showToast("举报失败");
                }
            }
        });
    }

}
