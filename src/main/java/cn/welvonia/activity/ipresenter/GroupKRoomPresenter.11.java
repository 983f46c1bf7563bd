package cn.welvonia.activity.ipresenter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSWebViewActivity;
import cn.welvonia.activity.dialog.YYSKRoomHugUserDialog;
import cn.welvonia.activity.dialog.YYSSearchSongDialog;
import cn.welvonia.activity.dialog.YYSShareSongDialog;
import cn.welvonia.agora.WorkerThread;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.DemandedSongDomain;
import cn.welvonia.domain.GiftBannerBean;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.domain.MuteUserInfoDomain;
import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.imp.SelectedKtvSongCallBack;
import cn.welvonia.imp.impl.DecodeImpl;
import cn.welvonia.service.IAgoraMsgService;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;
import cn.welvonia.widget.UserHeaderWidget;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class GroupKRoomPresenter extends BasePresnter implements IGroupKRoomPresenter,DecodeView, RoomMessageView {

    public List<ChatRoomMicPhoneDomain> micPhoneList;// 麦上人
    public boolean pendingFlag;

    public boolean inOrderFlag;
    public Queue<String> pendingGiftQueue = new LinkedList<String>();
    public Queue<String> noticeMsgQueue = new LinkedList<String>();
    public Queue<String> giftMsgQueue = new LinkedList<String>();
    public Queue<String> chatQueue = new LinkedList<String>();
    public Queue<String> broadcastQueue = new LinkedList<String>();
    public Queue<GiftBannerBean> giftBannerQueue = new LinkedList<GiftBannerBean>();
    public ChatRoomMessaePresenter messagePresenter;
    public ChatRoomInfoDomain roomInfo;
    private TextView countdownView;
    private Activity activity3;
    private RecyclerView onlineListView;
    private RecyclerView micListView;
    private LiveRoomBGMView bgmView;// 背景音乐
    private IAgoraMsgService agoraMsgService;
    private KRoomView roomView;
    public String roomId; // 房间id
    private ChatRoomInfo chatRoomInfo;
    private RecyclerView extraRecyclerView;
    private ImageButton btnExtra;
    private RadioGroup modeRadioGroup;
    private RadioButton freeModeRadio;
    private RadioButton lockModeRadio;
    private RippleViewLayout[] micLayouts;
    private RippleViewBossLayout bossMicLayout;
    private YYSShareSongDialog shareDialog;
    private DemandedSongDomain currentSong; // 已点歌曲信息
    private int pageIndex = 0;
    private DecodeImpl decoder;
    private boolean firstEnter = false;
    private YYSKRoomHugUserDialog hugUserDialog;
    private AlertDialog alertDialog2;

    public void sendRoomNotice(String content) {
        // Both the success and the error result are ignored, so the caller gets no feedback on the
        // topic change.
        IChatRoomServiceImpl.getInstance().setRoomTopic(roomId, content, new ICommonListener() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Prefers the loaded roomInfo and falls back to the room temp cache. Returns 0 when neither is
     * set.
     */
    public int getFreeMicCount() {
        int num = 0;
        if (null != roomInfo) {
            num = roomInfo.getFreeMicrophone();
        } else {
            ChatRoomInfoDomain chatRoomInfoDomain = Sheng.getRoomTempCache().getChatRoomInfoDomain();
            if (chatRoomInfoDomain != null)
                num = chatRoomInfoDomain.getFreeMicrophone();
        }
        return num;
    }

    /**
     * Seats are numbered 1 to 9. Seats 1 to 8 map to micLayouts[seatIndex - 1] and seat 9 is the
     * boss seat, so any other value is rejected before a dialog is built.
     */
    public void showMicOperateDialog(final int seatIndex) {
        if (seatIndex <= 0 || seatIndex > 9) {
            showToast("麦序异常");
            return;
        }

        // 打开底部栏
        final BaseDialog dialog2 = new BaseDialog(context, R.style.send_gift_dialog);
        Window window = dialog2.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        dialog2.setContentView(R.layout.handle_online_user_hug_dialog);
        dialog2.setGravityType(0);
        dialog2.setWidthPercent(0.0);
        dialog2.setHeightDp(90.0F);
        dialog2.applyLayoutParams();
        dialog2.show();
        // 注册控件
        TextView hugMicText = (TextView) dialog2.findViewById(R.id
                .tv_hug_online_user_hug_dialog);
        TextView lockMicText = (TextView) dialog2.findViewById(R.id.tv_lock_online_user_hug_dialog);
        // Zero-based index into micLayouts. For example, seat 3 reads micLayouts[2]. It is only
        // used for seats 1 to 8.
        final int realSeatIndex = seatIndex - 1;

        // A missing layout or mic domain throws here and is swallowed, so the dialog still opens
        // with the lock label from the layout.
        try {
            if (seatIndex > 0 && seatIndex <= 8) {
                RippleViewLayout rippleLayout = micLayouts[realSeatIndex];
                // Lock state 0 labels the button "解锁" and state 1 labels it "锁定". Any other state
                // leaves the layout's own text.
                if (rippleLayout.getChatRoomMicPhoneDomain().getLockSate() == 0)
                    lockMicText.setText("解锁");
                else if (1 == rippleLayout.getChatRoomMicPhoneDomain().getLockSate()) {
                    lockMicText.setText("锁定");
                }
            } else if (seatIndex == 9) {
                RippleViewBossLayout rr = bossMicLayout;
                if (rr.getMicPhoneUser().getLockSate() == 0)
                    lockMicText.setText("解锁");
                else if (1 == rr.getMicPhoneUser().getLockSate()) {
                    lockMicText.setText("锁定");
                }
            }
        } catch (Exception e) {

        }


        // 点击抱走
        hugMicText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                if (hugUserDialog == null) {
                    hugUserDialog = new YYSKRoomHugUserDialog(activity3);
                }
                hugUserDialog.setHugParams(GroupKRoomPresenter.this, agoraMsgService, chatRoomInfo, seatIndex,
                        roomId);
                hugUserDialog.show();
            }
        });

        // 点击锁麦
        lockMicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                // Locking is allowed only in free-mic mode, where the count is exactly 1. If
                // neither roomInfo nor the cached room info is available, the count is 0 and the
                // request is refused.
                int num = getFreeMicCount();

                if (1 != num) {
                    showToast("当前房间模式不是自由麦模式哦~");
                    return;
                }

                if (micLayouts == null) {
                    return;
                }

                if (realSeatIndex < 0) {
                    return;
                }
                ChatRoomMicPhoneDomain chatRoomMicPhoneDomain = null;
                try {
                    // Same seat mapping as above. A failed lookup leaves the domain null, and then
                    // no request is sent.
                    if (seatIndex > 0 && seatIndex <= 8)
                        chatRoomMicPhoneDomain = micLayouts[realSeatIndex].getChatRoomMicPhoneDomain();
                    else if (seatIndex == 9)
                        chatRoomMicPhoneDomain = bossMicLayout.getMicPhoneUser();
                } catch (Exception e) {

                }

                if (null != chatRoomMicPhoneDomain) {
                    int lockStatus = chatRoomMicPhoneDomain.getLockSate();
                    int afterLock;
                    // Toggles the state: 0 becomes 1 and 1 becomes 0. Any unknown state is sent as
                    // 0.
                    if (lockStatus == 0)
                        afterLock = 1;
                    else if (1 == lockStatus)
                        afterLock = 0;
                    else afterLock = 0;
                    IChatRoomServiceImpl.getInstance().countRoomOnline(roomId, seatIndex, afterLock, new ICommonListener() {
                        // 0：失败  1：成功  2：无权限
                        public void handleResult(Long ret) {
                            switch (ret.intValue()) {
                                case 0:
                                    showToast("操作失败");
                                    break;
                                case 1:
                                    showToast("操作成功");
                                    break;
                                case 2:
                                    showToast("你没有锁麦权限哦~");
                                    break;

                                default:
                                    break;
                            }
                            // The mic list is refreshed after every outcome so the seat shows the
                            // server's lock state, not the local guess.
                            fetchMicList(false, null);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // The service must deliver a Long here. The value is read as a result
                            // code, not as a count.
                            handleResult((Long) result);
                        }

                        @Override
                        public void onError(Exception e) {
                            showToast("锁麦失败");
                            // Refreshed on error too, since the seat state may have changed on the
                            // server anyway.
                            fetchMicList(false, null);
                        }
                    });


                }
            }
        });

    }

    public void showInviteOnMicDialog(final int position) {
        // 显示对话框 接受邀请
        DialogUtils.showTwoButtonDialog(activity3, "提示", "是否接受上麦邀请", "取消", "确定",
                new DialogUtils.ClickListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // 接受邀请上麦
                        IChatRoomServiceImpl.getInstance().countRoomGuests(roomId, position, 1, new ICommonListener() {
                            public void handleResult(Long ret) {
                                // The cast fails if the hosting activity is not a
                                // YYSGroupKRoomActivity. It is caught so the result below is still
                                // handled.
                                try {
                                    ((YYSGroupKRoomActivity) activity3).postUnreadCount();
                                } catch (Exception e) {

                                }
                                switch (ret.intValue()) {
                                    case 0://0：失败
                                        showToast("上麦失败");
                                        break;
                                    case 1://1：成功
                                        // Only a successful join updates the connection state for
                                        // this position. Codes 2 to 6 only show a toast.
                                        roomView.setConnectionState(position);
                                        break;
                                    case 2:
                                        showToast("你没有上麦权限哦~");
                                        break;
                                    case 3:
                                        showToast("你已经在麦上了哦~");
                                        break;
                                    case 4:
                                        showToast("麦上已经有人了哦~");
                                        break;
                                    case 5:
                                        showToast("不是自由麦模式哦~");
                                        break;
                                    case 6:
                                        showToast("该位置已上锁~");
                                        break;
                                }

                                // Runs for every code, including unknown ones, so the seat list
                                // always matches the server after a join attempt.
                                fetchMicList(true, null);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                handleResult((Long) result);
                            }

                            @Override
                            public void onError(Exception e) {
                                showToast("上麦失败");
                                fetchMicList(true, null);
                            }
                        });
                    }
                });

    }

    public interface ResultListener {
        void onResult();
    }

    class UserInfoHolder {
        public UserInfoHolder(Dialog dialog) {
            avatarView = (ImageView) dialog.findViewById(R.id.user_icon);
            nameView = (TextView) dialog.findViewById(R.id.userName);
            vipLevelView = (ImageView) dialog.findViewById(R.id.viplevel);

            ageLayout = (LinearLayout) dialog.findViewById(R.id.ll_age);
            ageView = (TextView) dialog.findViewById(R.id.tv_age);
            rewardButton = (UserHeaderWidget) dialog.findViewById(R.id.reward);
            rewardButton.setBackgroundResource(R.drawable.reward);
            rewardButton.setText("打赏");
            rewardButton.setVisibility(View.VISIBLE);
            focusButton = (UserHeaderWidget) dialog.findViewById(R.id.focus);
            focusButton.setBackgroundResource(R.drawable.focus);
            focusButton.setText("关注");
            focusButton.setVisibility(View.VISIBLE);
            homePageButton = (UserHeaderWidget) dialog.findViewById(R.id.mainPage);
            homePageButton.setBackgroundResource(R.drawable.homepage);
            homePageButton.setText("主页");
            homePageButton.setVisibility(View.VISIBLE);
            muteButton = (UserHeaderWidget) dialog.findViewById(R.id.mute);
            muteButton.setBackgroundResource(R.drawable.muteicon);
            muteButton.setText("静音");
            muteButton.setVisibility(View.VISIBLE);
            kickMicButton = (UserHeaderWidget) dialog.findViewById(R.id.kickMic);
            kickMicButton.setBackgroundResource(R.drawable.offmic);
            kickMicButton.setText("抱下麦");
            kickMicButton.setVisibility(View.VISIBLE);
            kickRoomButton = (UserHeaderWidget) dialog.findViewById(R.id.kickRoom);
            kickRoomButton.setBackgroundResource(R.drawable.kickroom);
            kickRoomButton.setText("请出房间");
            kickRoomButton.setVisibility(View.GONE);
            sendAvatarButton = (UserHeaderWidget) dialog.findViewById(R.id.send_avatar_box);
            sendAvatarButton.setBackgroundResource(R.drawable.bg_send_avatar_box);
            sendAvatarButton.setText("送头饰");
            sendAvatarButton.setVisibility(View.VISIBLE);
            // 房间内抱人
            hugRoomButton = (UserHeaderWidget) dialog.findViewById(R.id.uhw_hug_room);
            hugRoomButton.setBackgroundResource(R.drawable.img_kroom_hugroom);
            hugRoomButton.setText("抱去房间");
            hugRoomButton.setVisibility(View.VISIBLE);

            lookView = (TextView) dialog.findViewById(R.id.looklook);


            bottomOrderLayout = dialog.findViewById(R.id.ly_bottom_order);
            payOrderButton = (Button) dialog.findViewById(R.id.payOrder);
            reportIcon = (ImageView) dialog.findViewById(R.id.iv_jubao);

            selectXindongView = (TextView) dialog.findViewById(R.id.tv_select_xindong);
            selectGoodVoiceView = (TextView) dialog.findViewById(R.id.tv_select_goodvoice);
        }

        public ImageView avatarView;
        public TextView nameView;
        public ImageView vipLevelView;
        public LinearLayout ageLayout;
        public TextView ageView;
        public TextView lookView;
        public UserHeaderWidget rewardButton;
        public UserHeaderWidget focusButton;
        public UserHeaderWidget homePageButton;
        public UserHeaderWidget muteButton;
        public UserHeaderWidget kickMicButton;
        public UserHeaderWidget kickRoomButton;
        public UserHeaderWidget sendAvatarButton;
        // 房间内抱人
        public UserHeaderWidget hugRoomButton;

        public View bottomOrderLayout;
        public Button payOrderButton;
        public ImageView reportIcon;

        public TextView selectXindongView;
        public TextView selectGoodVoiceView;
        public MuteUserInfoDomain userDomain;
        public String accountId;
        public String nickName;

        public MuteUserInfoDomain getDomain() {
            return userDomain;
        }

        public void setDomain(MuteUserInfoDomain userDomain) {
            this.userDomain = userDomain;
        }
    }

    public class SeletedSongCallBack implements SelectedKtvSongCallBack {

        @Override
        public void onSongSelected(DemandedSongDomain demandedSongDomain) {
            YYSShareSongDialog.isSongPlaying = false;
            if (null != shareDialog)
                shareDialog.stopPlayback();
            // Stops the share-song preview and the current decode before the new song starts, so
            // two tracks never decode at once.
            decoder.stopDecoding();
            if (null != searchSongDialog && searchSongDialog.isShowing())
                searchSongDialog.dismiss();
            // The song must be stored before the lyric view and BGM view read it.
            currentSong = demandedSongDomain;
            LyricControlView.getInstance().setDemandedSongDomain(currentSong);
            // Type 1 shows the lyric file in mode 1. Every other type shows the intonation file in
            // mode 2.
            if (currentSong.getType()
                    .equals(1L) || currentSong.getType()
                    .intValue() == 1L) {  //歌词
                bgmView.showBgmInfo(currentSong.getLrcLocalPath(), 1, currentSong.getOmName());
            } else {
                bgmView.showBgmInfo(currentSong.getIntonationUrlLocalPath(), 2, currentSong.getOmName());
            }
            // Decoding starts last, after the lyric and BGM views already point at the new song.
            decoder.startDecode(demandedSongDomain.getKaraokeLocalPath());
        }

    }

    private YYSSearchSongDialog searchSongDialog;

    public void loadActivityEntry(final ImageView activityEnterView) {
        // The entry stays hidden unless the switch list reports state 1 for code "room0001". An
        // empty, null or failed result keeps it hidden.
        activityEnterView.setVisibility(View.GONE);
        IChatRoomServiceImpl.getInstance().queryRoomHistoryLog("room0001", new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleSwitchList((List<SSResSwitchInfoDomain>) result);
            }

            ;

            @Override
            public void onError(Exception e) {

            }

            ;

            public void handleSwitchList(List<SSResSwitchInfoDomain> ssResSwitchDomains) {

                if (null != ssResSwitchDomains && ssResSwitchDomains.size() > 0) {
                    for (final SSResSwitchInfoDomain switchDomain : ssResSwitchDomains) {
                        // Only the first entry with this code is applied, because the loop breaks
                        // after it.
                        if (switchDomain.getCode().equals("room0001")) {
                            if (switchDomain.getState() == 0) {
                                activityEnterView.setVisibility(View.GONE);
                            } else if (1 == switchDomain.getState()) {
                                activityEnterView.setVisibility(View.VISIBLE);
                            }
                            ImageLoader.getInstance().loadUrl(context, switchDomain.getImageUrl(), 0,
                                    activityEnterView);
                            activityEnterView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // 跳到相应的页面
                                    Intent intent = new Intent(context, YYSWebViewActivity.class);
                                    // Opens the switch's action URL in the web view with share
                                    // flag 0.
                                    intent.putExtra("weburltag", switchDomain.getActionUrl());
                                    intent.putExtra("websharetag", 0);
                                    context.startActivity(intent);
                                }
                            });
                            break;
                        }
                    }
                }
            }
        });

    }

    public String getRoomID() {
        return this.roomId;
    }

    public void inviteToMic(String toAccid, int connectionState) {

        // Refuses to target the current user by comparing account ids.
        if (Sheng.getInstance().getCurrentUser().getAccId().equals(toAccid)) {
            showToast("不能抱自己哦~");
        } else {
            agoraMsgService.kickRoomUser(chatRoomInfo, toAccid, connectionState);
            // The toast is shown right after the call, without waiting for any delivery result.
            showToast("上麦邀请已发送");
        }
    }

    /**
     * Keeps the shared song and its connection id in the room temp cache so they live outside this
     * presenter.
     */
    public void saveShareSong(MusicModelDomain shareSongInfo, int connid) {
        Sheng.getRoomTempCache().setShareSongConnId(connid);
        Sheng.getRoomTempCache().setShareSongCurrentDomain(shareSongInfo);
    }

    public void stopBgmMixing() {
        getAgoraWorker().getRtcEngine().stopAudioMixing();

    }

    /**
     * All mixing calls go through the one worker thread held by Sheng.
     */
    protected final WorkerThread getAgoraWorker() {
        return Sheng.getInstance().getWorkerThread();
    }

    public void pauseBgmMixing() {
        getAgoraWorker().getRtcEngine().pauseAudioMixing();
    }

    public void resumeBgmMixing() {
        getAgoraWorker().getRtcEngine().resumeAudioMixing();
    }

    public void startBgmMixing(String musicUrl) {
        // Loopback false lets remote users hear the mix. Replace false keeps the microphone mixed
        // in. Cycle 1 plays the file once.
        getAgoraWorker().getRtcEngine().startAudioMixing(musicUrl, false, false, 1);
    }

    public void setBgmVolume(int volume) {
        getAgoraWorker().getRtcEngine().adjustAudioMixingVolume(volume);
    }

    /**
     * Tells the share dialog that playback ended. Nothing happens if no share dialog was created.
     */
    public void onBgmFinished() {
        if (null != shareDialog) {
            Log.debug("GroupKRoomPresenter onBGMFinish() mShareSongDialog.playFinish()");
            shareDialog.onPlayFinished();
        }
    }

    // 计时器
    private class MyCountdown extends CountDownTimer {

        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, minutes and seconds and drops the leftover
            // milliseconds. For example, 3,725,000 ms is 3725 s, which gives hour 1, temp 125,
            // minute 2 and second 5, shown as "01:02:05". Hours are not capped at 24.
            long hour = (millisUntilFinished / 1000) / 3600;
            long temp = (millisUntilFinished / 1000) % 3600;
            long minute = temp / 60;
            long second = temp % 60;

            countdownView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
        }

        @Override
        public void onFinish() {
            // Cancels the countdown first, then clears the dialog and sets it to null so a later
            // countdown can create a new one.
            cancelCountdown();
            if (null != alertDialog2 && alertDialog2.isShowing()) {
                alertDialog2.dismiss();
                alertDialog2 = null;
            }

            // Skips entering the room when the activity is already finishing.
            if (!activity3.isFinishing()) {
                if (roomInfo != null) {
                    // With room info loaded, this joins the chat by its netease chat id and
                    // refreshes the mic list. Without it, the room info is loaded instead.
                    messagePresenter.enterRoom(String.valueOf(roomInfo.getNeteaseChatId()), firstEnter);
                    fetchMicList(true, null);
                    // Stream push starts only when the push URL field is exactly "1".
                    if (roomInfo.getStreamPushUrl() != null && roomInfo.getStreamPushUrl().equals("1"))
                        ((YYSGroupKRoomActivity) activity3).startStreamPush();
                } else {
                    loadRoomInfo(true);
                }
            }
        }
    }

    private class MyViewPagerAdapter extends PagerAdapter {

        public MyViewPagerAdapter(List<View> views) {
            this.pageViews = views;
        }

        /**
         * The page count comes from this array, so pageViews must hold at least two views. Both
         * titles are empty.
         */
        private String[] pageTitles = new String[]{"", ""};
        public List<View> pageViews;

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
