package cn.welvonia.activity.ipresenter;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.dialog.YYSShareSongDialog;
import cn.welvonia.domain.BlindFullAnimDomain;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftBannerBean;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.MsgTextDomian;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

public class GroupKRoomPresenter extends BasePresnter implements IGroupKRoomPresenter, DecodeView, RoomMessageView {
    public List<ChatRoomMicPhoneDomain> micPhoneList;
    public Queue<String> avatarUrlQueue = new LinkedList<>();
    public Queue<String> chatQueue = new LinkedList<>();
    public Queue<String> broadcastQueue = new LinkedList<>();
    public Queue<String> bannerQueue = new LinkedList<>();
    public Queue<GiftBannerBean> giftBannerQueue = new LinkedList<>();
    public ChatRoomInfoDomain roomInfo;
    public boolean pendingFlag;
    public ChatRoomMessaePresenter messagePresenter;
    public boolean hasSeatedUser = false;
    public int currentMicIndex = -1;
    public String roomId;
    public boolean onMic;

    private KRoomView roomView;
    private ChatRoomInfo chatRoomInfo;
    private Activity activity3;
    private TextView statusText;
    private ControlRippleLayout controlRippleLayout;
    private RippleViewLayout[] micLayouts;
    private RippleViewBossLayout bossMicLayout;
    private ImageButton btnExtra;
    private ImageButton hostButtonTwo, hostButtonThree;
    private LottieAnimationView giftAnimationView;
    private TextView fullGiftTextView;
    private RadioButton freeModeRadio, lockModeRadio;
    private Button actionButton;
    private RadioGroup modeRadioGroup;
    private RelativeLayout hintLayout;
    private TextView hintTextView;
    private YYSShareSongDialog shareDialog;
    @Override
    public void onMessageReceived(MsgTextDomian msgTextDomian) {
        if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.UPROOMCONTROL.getValue()) {
            this.fetchMicList(true, new ResultListener() {
                @Override
                public void onResult() {
                    // Runs only after the refresh, so hasSeatedUser and the host account are read
                    // from the new list.
                    if (!hasSeatedUser && !getCurRoomControlAccount().equals(AccountCache.getAccount())) {
                        roomView.hideLoading();
                    }

                }
            });
            showRoomNotice(msgTextDomian.getNickname() + "上了主持位");
        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.DOWNROOMCONTROL.getValue()) {


            this.fetchMicList(true, null);

            // No callback is passed here, so hasSeatedUser is read as it stands when the message
            // arrives, without waiting for the refresh.
            if (!this.hasSeatedUser) {
                this.roomView.hideLoading();
            }
            showRoomNotice(msgTextDomian.getNickname() + "下了主持位");
        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.UPCHANNEL.getValue()) {
            this.fetchMicList(true, null);

            // Seat 0 is the host seat and is always announced; numbered seats are announced only
            // when getFreeMicCount() is not exactly 1.
            if (msgTextDomian.getMicrophoneId() == 0) {
                messagePresenter.sendTypedText(msgTextDomian.getNickname() + "上了主持位", 0);
            } else {

                if (1 != getFreeMicCount()) {
                    messagePresenter.sendTypedText(msgTextDomian.getNickname() + "上了" + msgTextDomian.getMicrophoneId() + "号麦", 0);
                }

            }

        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.DOWNCHANNEL.getValue()) {
            this.fetchMicList(true, null);

            if (msgTextDomian.getMicrophoneId() == 0) {
                messagePresenter.sendTypedText(msgTextDomian.getNickname() + "下了主持位", 0);
            } else {

                if (1 != getFreeMicCount()) {
                    messagePresenter.sendTypedText(msgTextDomian.getNickname() + "下了" + msgTextDomian.getMicrophoneId() + "号麦", 0);
                }

            }
        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.MUTE_USERVOICE.getValue() || msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.CANCEL_MUTE_USERVOICE.getValue()) {

            // Mute and lock changes refresh with false, while seat changes pass true.
            this.fetchMicList(false, null);

        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.CANCEL_DOWNREQUEST.getValue()) {

            // Refreshes only when the message concerns this user or this user is on a mic.
            if (msgTextDomian.getSsId() == AccountCache.getSsId() || this.onMic) {
                this.refreshMicList();
            }

        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.LOCK_MIC.getValue()) {

            this.fetchMicList(false, null);

        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.GIFT_ALL_NO.getValue()) {
            // Banners are queued only for gifts sent in a different room, and only when this
            // room's type is 1 or 2; nothing is queued while roomInfo is null.
            if (roomInfo != null && roomInfo.getCrId() != msgTextDomian.getCrId()) {
                if (roomInfo.getType() == 1 || roomInfo.getType() == 2) {
                    GiftBannerBean giftBannerBean = new GiftBannerBean();
                    giftBannerBean.setAnimType(1);
                    giftBannerBean.setIsAllUser(0);
                    giftBannerBean.setGiftUrl(msgTextDomian.getGiftUrl());
                    giftBannerBean.setGiftNum(msgTextDomian.getGiftNum() + "");
                    giftBannerBean.setName(msgTextDomian.getNickName2());
                    giftBannerBean.setToName(msgTextDomian.getToNickName());
                    // Queue before showing so showNextGiftBanner can take banners in arrival
                    // order.
                    giftBannerQueue.add(giftBannerBean);
                    showNextGiftBanner();
                }
            }
        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.CHAT_BROADCAST.getValue()) {
            String userName = msgTextDomian.getNickName2();
            String userIcon = msgTextDomian.getVipUrl();
            String vestUrl = msgTextDomian.getVestRemark();
            String content = msgTextDomian.getContent();
            messagePresenter.sendVipBroadcast(userName, userIcon, vestUrl, content);
        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.BLIND_STEP_CHANGE.getValue()) {
            BlindFullAnimDomain blindFullAnimDomain = msgTextDomian.getBlindFullAnimDomain();
            // This branch and the GOOD_VOICE_PHASE branch differ only in the key used to look up
            // giftDomainMap.
            FullGiftUtil.enqueueGift(giftAnimationView, YYSGroupKRoomActivity.giftDomainMap, 80000L, blindFullAnimDomain, fullGiftTextView);
        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.PK_CHAT_PHASE.getValue()) {
            this.handlePkResults(msgTextDomian.getPkResultDomainList());
        } else if (msgTextDomian.getTypeFlag() == MsgTextDomian.ControlMsgType.GOOD_VOICE_PHASE.getValue()) {
            BlindFullAnimDomain blindFullAnimDomain = msgTextDomian.getBlindFullAnimDomain();
            FullGiftUtil.enqueueGift(giftAnimationView, YYSGroupKRoomActivity.giftDomainMap, 80003L, blindFullAnimDomain, fullGiftTextView);
        }

    }

    public interface ResultListener {
        void onResult();
    }

    private void updateHostControls() {
        this.roomView.setInputEnabled(this.hasSeatedUser);
        if (this.hasSeatedUser) {
            btnExtra.setVisibility(View.VISIBLE);
            hostButtonTwo.setVisibility(View.VISIBLE);
            hostButtonThree.setVisibility(View.VISIBLE);
            try {
                // The hint shows only on a real device when the activity has not hidden it.
                if (!((YYSGroupKRoomActivity) activity3).isHintLayoutHidden()) {
                    if (Sheng.isEmulator()) {
                        hintLayout.setVisibility(View.GONE);
                    } else {
                        hintLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    hintLayout.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                hintLayout.setVisibility(View.GONE);
            }
        } else {
            btnExtra.setVisibility(View.GONE);
            hostButtonTwo.setVisibility(View.GONE);
            hostButtonThree.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
            // Background music mixing is stopped only when a share dialog has been created.
            if (shareDialog != null) {
                this.stopBgmMixing();
            }

        }
    }

    public boolean hasSelfOnMic() {
        // Reset first so a miss leaves -1; getSelfMicrophoneId only reflects the last call of this
        // method.
        this.currentMicIndex = -1;
        for (int i = 0; i < this.micPhoneList.size(); i++) {
            ChatRoomMicPhoneDomain m = this.micPhoneList.get(i);
            // Entries with a null accId are skipped, and the first match wins.
            if (m.getAccId() != null && m.getAccId().equals(AppConfig.getUserAccount())) {
                this.currentMicIndex = m.getMicrophoneId();
                return true;
            }
        }
        return false;
    }

    public boolean hasHostMic() {
        for (ChatRoomMicPhoneDomain mic : micPhoneList) {
            if (mic.getMicrophoneId() == 0)
                return true;
        }

        return false;
    }

    @Override
    public String getCurRoomControlAccount() {
        // Stays "" when no entry holds seat 0; otherwise the seat-0 entry's accId is returned as
        // is.
        String account = "";
        for (int i = 0; i < this.micPhoneList.size(); i++) {
            ChatRoomMicPhoneDomain m = this.micPhoneList.get(i);
            if (m.getMicrophoneId() == 0) {
                account = m.getAccId();
                break;
            }
        }
        return account;
    }

    /**
     * Returns the first match, or -1 when the ssId holds no seat.
     */
    public int getMicrophoneIdBySsId(long ssId) {
        for (ChatRoomMicPhoneDomain mic : micPhoneList) {
            if (ssId == mic.getSsId()) {
                return mic.getMicrophoneId();
            }
        }
        return -1;
    }

    public int getVoiceTypeBySsId(long ssId) {
        // A negative id means the ssId is not seated, so the voice type is -1 as well.
        int microphoneId = getMicrophoneIdBySsId(ssId);
        if (microphoneId < 0)
            return -1;
        for (ChatRoomMicPhoneDomain mic : micPhoneList) {
            if (ssId == mic.getSsId()) {
                return mic.getVoiceType();
            }
        }
        return -1;
    }

    public int getSelfMicrophoneId() {
        return currentMicIndex;
    }

    private int offMicTicks = 0;

    /**
     * Reports under volume 10 are dropped before any ripple or off-mic counting, so quiet noise
     * never animates a seat or advances offMicTicks.
     */
    public void onVolumeChanged(int uid, int volume) {
        if (volume < 10) {
            return;
        }
        String curRoomId = "";
        if (Sheng.getRoomTempCache() == null) {
            curRoomId = "";
        } else {
            curRoomId = Sheng.getRoomTempCache().getRoomId();
        }

        // Seat ids map to layouts as 9 to the boss layout, 1 to 8 to micLayouts[id - 1] (seat 3
        // uses index 2), and 0 to the control layout; other ids get no ripple.
        for (ChatRoomMicPhoneDomain mic : this.micPhoneList) {
            int micIndex = mic.getMicrophoneId();
            if (mic.getSsId() == uid && micIndex == 9) {
                this.bossMicLayout.startRipple();
            } else if (mic.getSsId() == uid && micIndex > 0 && micIndex <= 8) {
                this.micLayouts[micIndex - 1].startRipple();
            } else if (mic.getSsId() == uid && micIndex == 0) {
                this.controlRippleLayout.startRipple();
            }
        }

        // Still speaking while no longer on a mic: after enough reports, drop back to audience role
        if (StringUtils.isNotEmpty(curRoomId) && curRoomId.equals(roomId) && AccountCache.getSsId() == uid) {
            // hasSelfOnMic also rewrites currentMicIndex, so every loud report from self refreshes
            // getSelfMicrophoneId as a side effect.
            if (!this.hasSelfOnMic()) {
                offMicTicks++;
                // The role switch fires on the 16th consecutive loud self report while off every
                // mic; any report taken while on a mic restarts the count.
                if (offMicTicks > 15) {
                    offMicTicks = 0;
                    this.getAgoraWorker().getRtcEngine().setClientRole(2, "");
                }
            } else {
                offMicTicks = 0;
            }
        }
    }

    private boolean hasApplied = false;

    @Override
    public void onMuteChanged(int state) {
        if (this.hasApplied) {
            this.roomView.setConnectionState(state);
        }
    }

    @Override
    public void onRoleChanged(int role) {
        this.roomView.onMemberStateChanged(role, false);
    }

    public void onRoomEntered() {
        if (this.roomInfo != null) {
            this.statusText.setText(String.format("ID:%s  在线人数:%s", this.roomInfo.getShowId(), this.chatRoomInfo.getOnlineUserCount()));
        } else {
            this.statusText.setText(String.format("在线人数:%s", this.chatRoomInfo.getOnlineUserCount()));
        }
        MessageEvent messageEvent = new MessageEvent(9001);
        messageEvent.setEventStr(this.roomInfo.getRoomTitle());
        // roomId must hold a decimal int, or parseInt throws NumberFormatException before the
        // event is posted.
        messageEvent.setEventInt(Integer.parseInt(roomId));
        EventBus.getDefault().post(messageEvent);
        // Set after the event is posted, so subscribers of that event still see the earlier
        // mIsInRoom value.
        Sheng.getInstance().mIsInRoom = true;
    }

    public void refreshRoomInfo() {
        // Without a room id nothing is fetched and the status text keeps its previous count.
        if (this.chatRoomInfo == null || this.chatRoomInfo.getRoomId() == null) {
            return;
        }
        ChatRoomService ch = NIMClient.getService(ChatRoomService.class);
        ch.fetchRoomInfo(this.chatRoomInfo.getRoomId()).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                ChatRoomInfo chatRoomInfo = (ChatRoomInfo) o;
                if (chatRoomInfo != null) {
                    if (roomInfo != null) {
                        statusText.setText(String.format("ID:%s  在线人数:%s", roomInfo.getShowId(), chatRoomInfo.getOnlineUserCount()));
                    } else {
                        statusText.setText(String.format("在线人数:%s", chatRoomInfo.getOnlineUserCount()));
                    }
                } else {
                    // A null result falls back to the count held in the cached chatRoomInfo.
                    statusText.setText(String.format("在线人数:%s", GroupKRoomPresenter.this.chatRoomInfo.getOnlineUserCount()));
                }
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });

    }
}
