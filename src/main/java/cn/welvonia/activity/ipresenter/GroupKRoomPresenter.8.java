package cn.welvonia.activity.ipresenter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.adapter.RoomWaitSitAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.IComListener;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAgoraMsgService;
import cn.welvonia.service.impl.IAudioServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.GiftDialog;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Presenter for the group K-room screen: it keeps the seat views, the mic queue and the order
 * queue in step with the chat-room service and forwards seat changes to YYSGroupKRoomActivity,
 * which activity3 must be.
 */
public class GroupKRoomPresenter extends BasePresnter implements IGroupKRoomPresenter, DecodeView, RoomMessageView {


    private TextView actionText;

    private View contentView;

    private Button actionButton;

    private RecyclerView listView;

    public List<ChatRoomMicPhoneDomain> micPhoneList;

    private RoomWaitSitAdapter micAdapter;

    private RoomWaitSitAdapter orderAdapter;

    private RadioButton freeModeRadio;

    private RadioButton lockModeRadio;

    private RadioGroup modeRadioGroup;

    private FrameLayout piaLayout;

    private TextView statusText;

    public Queue<String> avatarUrlQueue = new LinkedList<String>();

    public Queue<String> extraUrlQueue = new LinkedList<String>();

    public Queue<String> pendingGiftQueue = new LinkedList<String>();

    public Queue<String> noticeMsgQueue = new LinkedList<String>();

    public Queue<String> chatQueue = new LinkedList<String>();

    public Queue<String> broadcastQueue = new LinkedList<String>();

    public Queue<String> bannerQueue = new LinkedList<String>();

    public boolean hasSeatedUser = false;

    private TextView queueCountText;

    private EmojiTextView announceText;

    private RippleViewLayout[] micLayouts;

    private RippleViewBossLayout bossMicLayout;

    private ControlRippleLayout controlRippleLayout;

    private LinearLayout enterRoomLayout;

    private BaseDialog dialog;

    private ChatRoomInfo chatRoomInfo;
    public boolean onMic;
    private TextView hintText;
    public boolean pendingFlag;
    public boolean inOrderQueue;
    /**
     * Queue sizes from the previous refresh, so the red animation starts only when a queue has
     * grown since then.
     */
    private int lastMicCount, lastOrderCount;
    private boolean hasApplied = false;
    public ChatRoomInfoDomain roomInfo;
    private int micCount;
    private ImageView imageView;

    private GiftDialog giftDialog;

    private Activity activity3;
    public String roomId;  // 房间号

    private IAgoraMsgService agoraMsgService;

    // 按麦位号刷新对应的麦位视图：下标0为主持位，1~8为普通麦位，9为老板位
    private void updateSeatViews(Long[] micIds, List<ChatRoomMicPhoneDomain> list) {
        // Position i is bound to micLayouts[i - 1], so micIds must arrive in seat order; ids
        // outside 0 to 9, or a nonzero id in position 0, are skipped, and a null element throws on
        // unboxing.
        for (int i = 0; i < micIds.length; i++) {
            if (i == 0) {
                if (micIds[i].longValue() == 0L) {
                    controlRippleLayout.bindRoomInfo(roomInfo);
                }
            } else if (micIds[i] > 0L && micIds[i] <= 8L) {
                micLayouts[i - 1].bindRoomInfo(getFreeMicCount(), roomInfo);
            } else if (micIds[i].longValue() == 9L) {
                bossMicLayout.bindRoomInfo(getFreeMicCount(), roomInfo);
            }
        }
    }

    public void requestMic(final IComListener listener) {
        IChatRoomServiceImpl.getInstance().takeHostSeat(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                Long result = (Long) o;
                // Result 1 means this user took the host seat and 4 means the seat is already
                // taken; the listener runs only on 1 and never on error.
                if (result != null && result.longValue() == 1) {
                    onMic = true;
                    // The queue display is zeroed first, then refreshMicList replaces it with the
                    // server's counts.
                    queueCountText.setText("当前排队人数: 0");
                    actionText.setText("0");
                    refreshMicList();

                    listener.onComplete();

                    if (roomInfo != null &&
                            "pia_pattern".equals(roomInfo.getShowType())) {
                        piaLayout.setVisibility(View.VISIBLE);
                    } else {
                        piaLayout.setVisibility(View.GONE);
                    }
                    ((YYSGroupKRoomActivity) activity3).setDatingChangeLayout(roomInfo);
                    ((YYSGroupKRoomActivity) activity3).updateHandPattern(2, null);
                    ((YYSGroupKRoomActivity) activity3).setPKChangeLayout(roomInfo);
                    ((YYSGroupKRoomActivity) activity3).updatePkSignUp(2, null);
                    ((YYSGroupKRoomActivity) activity3).setGoodVoiceChangeLayout(roomInfo);

                    // The audio service is told after the UI has switched, and its result is
                    // ignored.
                    IAudioServiceImpl.getInstance().notifyHostSeatTaken(roomId, new ICommonListener() {
                        @Override
                        public void onSuccess(Object o) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                } else if (result != null && result.longValue() == 4) {
                    showToast("主持位已有人");
                } else {
                    showToast("上麦失败");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    public void kickUser(final long ssId, long microphoneId, final String account, final int type) {
        // ssId is narrowed to int for this call. The user is removed from the NIM room and the
        // kick message sent only when the server returns 1.
        IChatRoomServiceImpl.getInstance().kickRoomUser((int) ssId, this.roomId, microphoneId, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                Long result = (Long) o;
                if (result != null && result.intValue() == 1) {
                    NIMClient.getService(ChatRoomService.class).kickMember(chatRoomInfo.getRoomId(), account, null);

                    agoraMsgService.sendKickMessage(chatRoomInfo, account,type);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        // 用户在麦位上时让其下麦
        int imicPhoneId = getMicrophoneIdBySsId(ssId);
        // A negative id means the user holds no seat. This runs as soon as the kick request is
        // sent, without waiting for its result.
        if (imicPhoneId >= 0) {
            leaveMicSeat(type, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                @Override
                public void onComplete() {

                }
            });
        }
    }


    public void leaveMic(String password, final IComListener listener) {
        IChatRoomServiceImpl.getInstance().leaveHostSeat(roomId, password, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                Long result = (Long) o;
                // Code 3 goes to the activity on leaving the seat, as against 2 on taking it, 1
                // with a fresh queue list and 4 after quitting the mic queue.
                if (result.longValue() == 1) {
                    onMic = false;
                    listener.onComplete();

                    // The pia layout is hidden only in pia mode, mirroring requestMic, which shows
                    // it only in that mode.
                    if (roomInfo != null &&
                            "pia_pattern".equals(roomInfo.getShowType())) {
                        piaLayout.setVisibility(View.GONE);
                    }
                    ((YYSGroupKRoomActivity) activity3).setDatingChangeLayout(roomInfo);
                    ((YYSGroupKRoomActivity) activity3).updateHandPattern(3, null);
                    ((YYSGroupKRoomActivity) activity3).setPKChangeLayout(roomInfo);
                    ((YYSGroupKRoomActivity) activity3).updatePkSignUp(3, null);
                    ((YYSGroupKRoomActivity) activity3).setGoodVoiceChangeLayout(roomInfo);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    public void handleMicAction(int micAction) {
        // The queue dialog takes precedence over the requested action. Every path re-enables
        // actionButton, including errors.
        if (shouldShowQueueDialog()) {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
            actionButton.setEnabled(true);
        } else if (micAction == 1) {
            // 上麦
            if (getFreeMicCount() == 1) {
                // With exactly one free seat the user asks for seat 9, which updateSeatViews binds
                // to bossMicLayout, instead of joining the queue.
                requestMicSeat(9);
            } else {
                IChatRoomServiceImpl.getInstance().applyMicQueue(roomId, new ICommonListener() {
                    @Override
                    public void onSuccess(Object o) {
                        Long result = (Long) o;
                        actionButton.setEnabled(true);
                        // Any positive result counts as joined; hasApplied is set and the control
                        // account is told before the list is reloaded.
                        if (result > 0) {
                            hasApplied = true;
                            agoraMsgService.sendApplyMicMessage(chatRoomInfo, getCurRoomControlAccount());
                            refreshMicList();
                        } else {
                            showToast("上麦失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        actionButton.setEnabled(true);
                    }
                });
            }
        } else {
            // Any micAction other than 1 joins the order queue.
            IChatRoomServiceImpl.getInstance().applyOrderQueue(roomId, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    Long result = (Long) o;
                    actionButton.setEnabled(true);
                    if (result > 0) {
                        hasApplied = true;
                        agoraMsgService.sendApplyMicMessage(chatRoomInfo, getCurRoomControlAccount());
                        refreshMicList();
                    } else {
                        showToast("上麦失败");
                    }
                }

                @Override
                public void onError(Exception e) {
                    actionButton.setEnabled(true);
                }
            });
        }
    }


    public void applyMicWith( String s) {
        // Same as joining the mic queue in handleMicAction, but sends s along and leaves
        // actionButton untouched.
        IChatRoomServiceImpl.getInstance().applyMicQueueWith(roomId, s, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                Long result = (Long) o;
                if (result > 0) {
                    hasApplied = true;
                    agoraMsgService.sendApplyMicMessage(chatRoomInfo, getCurRoomControlAccount());
                    refreshMicList();
                } else {
                    showToast("上麦失败");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    public void listenRoom() {
        // Leaves the mic queue unconditionally and the order queue only when the last order
        // refresh found this user in it; both results are ignored.
        IChatRoomServiceImpl.getInstance().quitMicQueue(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                Long result = (Long) o;

            }

            @Override
            public void onError(Exception e) {

            }
        });
        if (inOrderQueue) {
            IChatRoomServiceImpl.getInstance().quitOrderQueue(roomId, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    Long result = (Long) o;

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }


    public void stepDownMic() {
        IChatRoomServiceImpl.getInstance().quitMicQueue(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                Long result = (Long) o;
                actionButton.setEnabled(true);
                // The activity hears code 4 only when the server returns 1; errors only re-enable
                // the button.
                if (result.longValue() == 1) {
                    hasApplied = false;
                    refreshMicList();
                    ((YYSGroupKRoomActivity) activity3).updateHandPattern(4, null);
                    ((YYSGroupKRoomActivity) activity3).updatePkSignUp(4, null);
                }
            }

            @Override
            public void onError(Exception e) {
                actionButton.setEnabled(true);
            }
        });
    }

    public void stepDownOrder() {
        IChatRoomServiceImpl.getInstance().quitOrderQueue(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                Long result = (Long) o;

                actionButton.setEnabled(true);
                if (result.longValue() == 1) {
                    hasApplied = false;
                    refreshMicList();
                }
            }

            @Override
            public void onError(Exception e) {
                actionButton.setEnabled(true);
            }
        });
    }


    /**
     * Sets pendingFlag as a side effect: true exactly when the current user is in micList, false
     * for a null or non-matching list. Callers must call this before reading pendingFlag.
     */
    private int findMicIndex(List<ChatRoomMicPhoneDomain> micList) {
        if (null != micList) {
            for (int i = 0; i < micList.size(); i++) {
                if (micList.get(i).getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
                    pendingFlag = true;
                    return i;
                }
            }
        } else {
            pendingFlag = false;
            return -1;
        }
        pendingFlag = false;
        return -1;
    }

    /**
     * Same as findMicIndex, but drives inOrderQueue for the order queue.
     */
    private int findOrderIndex(List<ChatRoomMicPhoneDomain> micList) {
        if (null != micList) {
            for (int i = 0; i < micList.size(); i++) {
                if (micList.get(i).getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
                    inOrderQueue = true;
                    return i;
                }
            }
        } else {
            inOrderQueue = false;
            return -1;
        }
        inOrderQueue = false;
        return -1;
    }

    /**
     * The user is host only when the host layout holds a mic-0 occupant whose ssId is the current
     * user's.
     */
    private boolean isHostSelf() {
        ChatRoomMicPhoneDomain chatRoomMicPhoneDomain = controlRippleLayout.getChatRoomMicPhoneDomain();
        if (chatRoomMicPhoneDomain != null &&
                chatRoomMicPhoneDomain.getMicrophoneId() == 0 &&
                chatRoomMicPhoneDomain.getSsId() == Sheng.getInstance().getCurrentUser()
                        .getSsId()) {
            return true;
        }
        return false;
    }

    public void refreshMicList() {
        IChatRoomServiceImpl.getInstance().getMicQueue(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                List<ChatRoomMicPhoneDomain> list = (List<ChatRoomMicPhoneDomain>) o;
            ((YYSGroupKRoomActivity) activity3).updateHandPattern(1, list);
            ((YYSGroupKRoomActivity) activity3).updatePkSignUp(1, list);
                // Must run before the pendingFlag checks below, since it sets that flag.
                int index = findMicIndex(list);
                contentView.setBackgroundResource(R.drawable.request_mic_list);
                actionText.clearAnimation();
                // Reset before the list is read so refreshOrderList, which adds micCount to its
                // own total, never counts a stale size.
                micCount = 0;
                if (list != null) {
                    micAdapter.setChatRoomMicPhone(list);
                    micCount = list.size();
                    freeModeRadio.setText("连麦队列: " + list.size());
                    if (pendingFlag) {
                        if (index >= 0) {
                            // The index is zero-based, so the first user in the queue sees
                            // position 1.
                            queueCountText.setText("你在队列中的位置: " + (index + 1));
                            actionText.setText("" + list.size());
                        } else {
                            queueCountText.setText("当前排队人数: " + list.size());
                            actionText.setText("上麦");
                        }
                    } else {

                        boolean hostSelf = isHostSelf();
                        if (onMic || hostSelf) {
                            queueCountText.setText("当前排队人数: " + list.size());
                            actionText.setText("" + list.size());
                            // Only the host or a seated user sees the growth animation, and
                            // lastMicCount advances only on this path.
                            if (list.size() > lastMicCount) {
                                contentView.setBackgroundResource(R.drawable.mic_view_animred);
                                MyUtils.startMicListAnimation(context, contentView, actionText);
                            } else if (list.size() == 0) {
                                contentView.setBackgroundResource(R.drawable.request_mic_list);
                                actionText.clearAnimation();
                            }
                            lastMicCount = list.size();
                        } else {
                            if (hasSeatedUser || hostSelf) {
                                queueCountText.setText("当前排队人数: " + list.size());
                                actionText.setText("下麦");
                            } else {
                                queueCountText.setText("当前排队人数: " + list.size());
                                actionText.setText("上麦");
                            }
                        }
                    }
                    
                } else {
                    if (onMic) {
                        actionText.setText("0");
                    } else {
                        actionText.setText("上麦");
                    }
                    queueCountText.setText("当前排队人数: 0");
                }
                // The queue panel shows only when no seat is free.
                if (getFreeMicCount() == 0) {
                    contentView.setVisibility(View.VISIBLE);
                }else {
                    contentView.setVisibility(View.GONE);
                }

                if (pendingFlag) {
                    actionButton.setText("退出队列");
                } else {
                    actionButton.setText("加入队列");
                }

                updateHostControls();
                
                // Chained after micCount is set so the order total includes the current mic queue.
                if (roomInfo != null && "assign_order".equals(roomInfo.getShowType())) {
                    refreshOrderList();
                }
            }

            @Override
            public void onError(Exception e) {
                contentView.setVisibility(View.VISIBLE);
            }
        });
    }


    public void refreshOrderList() {
        IChatRoomServiceImpl.getInstance().getOrderQueue(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                List<ChatRoomMicPhoneDomain> list =(List<ChatRoomMicPhoneDomain>) o;
                int index = findOrderIndex(list);
                contentView.setBackgroundResource(R.drawable.request_mic_list);
                actionText.clearAnimation();
                int oldCount = micCount;
                if (list != null) {
                    ((YYSGroupKRoomActivity) activity3).setAudioBitrate(list.size());
                    // For example, 3 users in the mic queue and 2 in the order queue show 5 to the
                    // host.
                    int totalCount = micCount + list.size();
                    orderAdapter.setChatRoomMicPhone(list);
                    lockModeRadio.setText("点单队列: " + list.size());
                    if (inOrderQueue) {
                        if (index >= 0) {
                            actionText.setText("" + list.size());
                        }
                    } else {
                        boolean hostSelf = isHostSelf();
                        if (onMic || hostSelf) {
                            actionText.setText("" + totalCount);
                            if (list.size() > lastOrderCount) {
                                contentView.setBackgroundResource(R.drawable.mic_view_animred);
                                MyUtils.startMicListAnimation(context, contentView, actionText);
                            } else if (totalCount == 0) {
                                contentView.setBackgroundResource(R.drawable.request_mic_list);
                                actionText.clearAnimation();
                            }
                            lastOrderCount = list.size();
                        }
                    }

                }
                // Only the in-queue text is set here; otherwise the button keeps what
                // refreshMicList gave it.
                if (inOrderQueue) {
                    actionButton.setText("退出队列");
                }
                updateHostControls();
                
            }

            @Override
            public void onError(Exception e) {
                contentView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showGift(boolean btnWall, boolean svga, long roomId) {

        // The gift dialog needs at least one seated user; without btnWall the data is bound but
        // the dialog is not shown.
        if (micPhoneList != null && micPhoneList.size() > 0) {
            giftDialog.bindData(btnWall, svga, roomId, micPhoneList);
            if (btnWall) {

                giftDialog.show();
            }
        } else {
            showToast("暂无用户在麦上~");
        }
    }



}
