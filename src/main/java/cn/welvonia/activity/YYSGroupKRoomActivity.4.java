package cn.welvonia.activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.ExpressionDialog;
import cn.welvonia.activity.dialog.YYSKRoomCallFriendDialog;
import cn.welvonia.activity.dialog.YYSKRoomMoreDialog;
import cn.welvonia.activity.dialog.YYSKRoomOtherDialog;
import cn.welvonia.activity.dialog.YYSPiaRecordDialog;
import cn.welvonia.activity.dialog.YYSRoomTopicDialog;
import cn.welvonia.activity.dialog.YYSSendHBRoomDialog;
import cn.welvonia.activity.dialog.YYSShareSongDialog;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.widget.AudioFilterWindow;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.RippleViewBossLayout;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: YYSGroupKRoomActivity
 *
 * @Description:包厢房间
 * 
 */



public class YYSGroupKRoomActivity extends YYSBaseActivity implements View.OnClickListener,
        AGEventHandler
        , IPiaRecordView, LiveRoomBGMView, KRoomView {


    /**
     * Static, so one gift map is shared by every instance of this activity and outlives it, not
     * owned by a single room.
     */
    public  static Map<Long, GiftDomain> giftDomainMap = new HashMap<>();

    private ExpressionDialog expressionDialog;
    private YYSKRoomOtherDialog otherDialog;
    private YYSKRoomMoreDialog moreDialog;

    private ImageView avatarView;
    private TextView roomNameView;
    private TextView onlineNumView;
    private TextView topicTextView;

    private ImageButton micButton;
    private ImageButton muteButton;

    public GroupKRoomPresenter presenter;

    private YYSKRoomZhoubangActivity zhoubangActivity;
    private String roomId;

    private BaseDialog baseDialog;

    private FrameLayout blurContainer;

    private ControlRippleLayout rippleLayout;   //呼吸灯
    public View lyricLayout;    //歌词区域
    public ImageButton closeButton2;    //歌词开关按钮
    private TextView controlNameView;
    private ImageButton kroomExtraButton;
    private RippleViewBossLayout bossRippleLayout;
    private LinearLayout controlLayout;
    private LinearLayout controlBar;        //控制区域
    private EmojiTextView emojiText;
    private ImageButton redPacketButton;
    private ImageButton giftButton;
    private ImageView extraIcon;
    private RelativeLayout emulatorHintLayout;

    private boolean isLyricShown = false;    //歌词是否显示

    private AudioManager audioManager2;
    private AudioFilterWindow audioFilterWindow;

    private YYSShareSongDialog shareSongDialog;

    private boolean isMicOn = true;
    public boolean isMicLocked = false;  //麦克风是否锁麦


    private YYSPiaRecordDialog piaRecordDialog;

    private YYSKRoomCallFriendDialog callFriendDialog;

    private YYSRoomTopicDialog topicDialog;

    public boolean accompanying = false;

    // PK 胜利
    private FrameLayout pkWinFrame;
    private FrameLayout pkWinBottomFrame;
    private ImageView pkWinCloseIcon;

    // 和局
    private FrameLayout pkDrawFrame; // 和局
    private ImageView pkDrawCloseIcon;

    @Override
    public void onClick(View view) {

        // Single click dispatcher for every view that registers this activity as its listener. A
        // view id that has no case here is silently ignored.
        switch (view.getId()) {
            case R.id.iv_back:// 返回
                onBackPressed();
                break;
            case R.id.tv_roomName:
                // The info screen receives the room id and the current admin role as extras, so it
                // shows what this user is allowed to change.
                Intent intent = new Intent(YYSGroupKRoomActivity.this, YYSKRoomInfoActivity.class);
                intent.putExtra("roomId",roomId);
                intent.putExtra("adminRole",presenter.getAdminRole());
                startActivity(intent);
                break;
            case R.id.ibt_gengduo:
                if(otherDialog!=null){
                    // The dialog is shown before refreshView, so the refresh updates a window that
                    // is already visible. A null dialog makes the tap do nothing.
                    otherDialog.show();
                    otherDialog.refreshView();
                }
                break;
            case R.id.iv_favorite:
                toggleFavorite();
                break;
            case R.id.iv_back_avatar_box:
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

                // The rank dialog is shown first, then the summary, daily and weekly contribution
                // ranks are reloaded on every open.
                zhoubangActivity.show();
                presenter.refreshRankInfo();
                presenter.loadDayContributionRank();
                presenter.loadWeekContributionRank();

                break;

            case R.id.btn_user_camera:
                //调用摄像头
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (PermissionUtils.checkCameraPermission(YYSGroupKRoomActivity.this)){
                        stopPullStream();
                    }
                }else {
                    stopPullStream();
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
                    shareSongDialog = new YYSShareSongDialog(this, presenter, null, 1);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (PermissionUtils.checkStoragePermission(YYSGroupKRoomActivity.this)){
                        // A cached source type of 0 means no song is cached for sharing. The
                        // dialog then opens without a new song being set.
                        int soureType = Sheng.getRoomTempCache().getShareSongSourceType();

                        if (soureType != 0) {
                            MusicModelDomain musicModelDomain = Sheng.getRoomTempCache().getShareSongCurrentDomain();
                            shareSongDialog.setSong(musicModelDomain, soureType);
                        }
                        shareSongDialog.show();
                    }
                }else {
                    int soureType = Sheng.getRoomTempCache().getShareSongSourceType();

                    if (soureType != 0) {
                        MusicModelDomain musicModelDomain = Sheng.getRoomTempCache().getShareSongCurrentDomain();
                        shareSongDialog.setSong(musicModelDomain, soureType);
                    }
                    shareSongDialog.show();
                }
                break;
            // No break here. A tap on ibt_liaotian falls through and opens the same input dialog
            // as bt_editMsg.
            case R.id.ibt_liaotian:
                //消息，点击弹出对话框
            case R.id.bt_editMsg:
                //底部发送消息，点击弹出对话框
                presenter.showInputDialog(null);  //弹出输入框
                break;
            case R.id.ibt_mute:
                // This button has two meanings. When the mic is available it toggles the engine's
                // mic; otherwise it toggles the whole STREAM_MUSIC volume of the device.
                boolean micIsOpen = isMicAvailable();
                if (micIsOpen) {
                    // A micState of 0 leads to closeMic(1) and the "on" icon. Any other state
                    // leads to closeMic(0) and the "off" icon.
                    if (audioPreProcessing.micState() == 0) {
                        muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
                        audioPreProcessing.closeMic(1);
                    } else {
                        muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
                        audioPreProcessing.closeMic(0);
                    }
                } else {
                    // 切换房间声音
                    int currentVolume = audioManager2.getStreamVolume(3);
                    if (currentVolume == 0) {
                        // 恢复音量
                        int setVolume;
                        // The saved volume is restored only if the mute was set here and the saved
                        // value is positive. Otherwise a third of the maximum is used, with
                        // integer division: a max of 15 gives 5, and a max of 2 gives 0.
                        if (Sheng.getInstance().isSetRoomMute()) {
                            setVolume = AppConfig.getRoomVolume();
                            if (setVolume <= 0) {
                                setVolume = audioManager2.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3;
                            }
                        } else {
                            setVolume = audioManager2.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3;
                        }
                        // The flag is cleared on unmute, so a volume saved earlier is never reused
                        // after the user raised the volume some other way.
                        Sheng.getInstance().setIsSetRoomMute(false);
                        audioManager2.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        muteButton.setBackgroundResource(R.drawable.img_gkroom_on_vol);
                    } else {
                        // 静音，并记下当前音量
                        Sheng.getInstance().setIsSetRoomMute(true);
                        AppConfig.setRoomVolume(currentVolume);
                        audioManager2.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        muteButton.setBackgroundResource(R.drawable.img_gkroom_off_vol);
                    }
                }
                break;
            case R.id.ibt_mic:
                // While the mic is locked, taps are swallowed and neither the mic nor its icon
                // changes.
                if (isMicLocked) {
                    // 麦克风已锁，点击不作反应

                } else {
                    // isMicOn only selects the call: enableMic when true, disableMic otherwise.
                    // The flag is not changed in this handler.
                    if (isMicOn) {
                        enableMic();
                    } else {
                        disableMic();
                    }
                }
                break;
            case R.id.ibt_expression:
                // Created on first tap and then reused. roomId and the callback are captured at
                // creation, so later changes to roomId do not reach this dialog.
                if (expressionDialog == null) {
                    expressionDialog = new ExpressionDialog(this, roomId, new ExpressionDialog.ItemClickListener() {
                        @Override
                        public void onExpressionClick(String uid, String name, String realName, String headImg) {
                            // Expressions that carry a head image go through roomMessenger. Those
                            // without an image go through the presenter.
                            if (!TextUtils.isEmpty(headImg)) {
                                presenter.roomMessenger.sendExpression(uid, name, realName, headImg);
                            } else {
                                presenter.sendExpression(uid, name, realName);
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
                if(!moreDialog.isShowing()){
                    if(presenter!=null) {
                        moreDialog.showMore(presenter, presenter.roomState, new YYSKRoomMoreDialog.MoreCallBack() {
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
                                intent.putExtra("adminRole", presenter.getAdminRole());
                                startActivity(intent);
                            }

                            @Override
                            public void onFamily() {
                                // 房间号去掉末两位后进入对应房间
                                if (!TextUtils.isEmpty(roomId) && roomId.length() > 2) {
                                    ((YYSGroupKRoomActivity) hostActivity).enterRoom(Long.parseLong(roomId.substring(0, roomId.length() - 2)));
                                }

                            }

                            @Override
                            public void onBanzou() {
                                presenter.requestMic(YYSGroupKRoomActivity.this);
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
                                initWorkerThread2();
                                moreDialog.dismiss();
                            }
                        });
                        // Room info is loaded and the window is initialised only after showMore
                        // has bound the callbacks.
                        moreDialog.loadRoomInfo(roomId);
                        moreDialog.initWindow();
                    }
                }
                break;
            case R.id.sit_1:
                // Seats 1 to 8 map to the eight sit_N views. Seat 9 is the boss ripple view below.
                presenter.onSeatClick(1);
                break;
            case R.id.sit_2:
                presenter.onSeatClick(2);

                break;
            case R.id.sit_3:
                presenter.onSeatClick(3);
                break;
            case R.id.sit_4:
                presenter.onSeatClick(4);
                break;
            case R.id.sit_5:
                presenter.onSeatClick(5);
                break;
            case R.id.sit_6:
                presenter.onSeatClick(6);
                break;
            case R.id.sit_7:
                presenter.onSeatClick(7);
                break;
            case R.id.sit_8:
                presenter.onSeatClick(8);
                break;

            case R.id.llay_topic:               //房间话题点击事件
                int adminRole2 = presenter.getAdminRole();
                // Roles 1 to 4 can edit the topic. Every other role only gets a read-only topic
                // dialog.
                if (adminRole2 == 1 || adminRole2 == 2 || adminRole2 == 3
                        || adminRole2 == 4) {
                    if (topicDialog==null) {
                        topicDialog = new YYSRoomTopicDialog(YYSGroupKRoomActivity.this);
                    }
                    final ChatRoomInfoDomain info = presenter.chatRoomInfo;
                    // With no room info loaded yet, the tap does nothing for either kind of role.
                    if (info != null) {
                        if (!topicDialog.isShowing()){
                            topicDialog.showTopic(info.getRoomAfficheTitle(), info.getRoomAffiche(), new YYSRoomTopicDialog.CallBack() {
                                @Override
                                public void onConfirm(final String title, final String topic) {
                                    // 修改房间话题信息
                                    IChatRoomServiceImpl.getInstance().createRoomRecord(info.getCrId(), title, topic,
                                            new ICommonListener() {
                                                @Override
                                                public void onSuccess(Object resObj) {
                                                    // resObj is cast to Long and unboxed in the
                                                    // comparisons below, so the listener has to deliver
                                                    // a non-null Long.
                                                    handleTopicResult((Long) resObj);
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }

                                                public void handleTopicResult(Long result) {
                                                    // Result codes: 0 changes nothing, 1 means success,
                                                    // 2 means no permission. Any other value is ignored
                                                    // without feedback.
                                                    if (result == 0) {

                                                    } else if (result == 1) {// 操作成功
                                                        showToast("修改成功！");
                                                        // After a successful edit, the mic seats are rebuilt
                                                        // from the room's free-microphone count. The count
                                                        // is 0 when no presenter or room info is available.
                                                        int countMaxGuests = 0;
                                                        if (presenter != null) {
                                                            ChatRoomInfoDomain roomInfoDomain = presenter.getRoomInfo();
                                                            if (roomInfoDomain != null) {
                                                                countMaxGuests = roomInfoDomain.getFreeMicrophone();
                                                            }
                                                        }
                                                        presenter.refreshMicSeats(countMaxGuests);
                                                        // Only the title is written to the local view. The
                                                        // topic body is shown from chatRoomInfo the next
                                                        // time the dialog opens.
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
                    final ChatRoomInfoDomain info = presenter.chatRoomInfo;
                    if (info != null) {
                        DialogUtils.showRoomTopicDialog(YYSGroupKRoomActivity.this, info.getRoomAfficheTitle(), info.getRoomAffiche());
                    }
                }
                break;
            case R.id.ibt_request_maixu:     //申请上麦
                presenter.requestMicQueue(0);
                break;
            case R.id.ibt_liwu:     //点击了礼物
                presenter.showGiftDialog(true, false, 0L);
                break;
            case R.id.fl_kroom_main_call:
                // 仅房间管理角色可召集好友
                int adminRole = presenter.getAdminRole();
                // Calling friends has the same role 1 to 4 gate as editing the topic. Other roles
                // get no response.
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
                    // The dialog is created once, and initWindow runs on every tap.
                    callFriendDialog.initWindow();
                }
                break;
            case R.id.mRippleViewBoss:
                // The boss ripple view acts as seat 9 in the same seat-click path as sit_1 to
                // sit_8.
                presenter.onSeatClick(9);
                break;

            case R.id.tv_placeOrder:
                requestOrder();
                break;
            //准备
            case R.id.tv_zhunbei:
                ChatRoomInfoDomain roomInfo3 = presenter.getRoomInfo();
                // Performance mode phases are 1 = preparation, 2 = performing, 3 = results. Only
                // the host can restart, and only from phase 2 or 3, after confirming.
                if (roomInfo3 != null && (roomInfo3.getPhase() == 3L ||
                        2L == roomInfo3.getPhase())
                        && (presenter.isHost)) {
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
                ChatRoomInfoDomain roomInfo2 = presenter.getRoomInfo();
                // Moving from phase 1 to 2 also requires canStartPerformance. Otherwise the host
                // gets a toast and the phase does not change.
                if (roomInfo2 != null && roomInfo2.getPhase() == 1L && (presenter.isHost)) {
                    if (presenter.canStartPerformance()) {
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
                ChatRoomInfoDomain roomInfo = presenter.getRoomInfo();
                // Results can be published only from phase 2, by the host.
                if (roomInfo != null && roomInfo.getPhase() == 2L && (presenter.isHost)) {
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
                ChatRoomInfoDomain roomInfo2_ = presenter.getRoomInfo();
                // Dating mode uses the same phase numbers with jumpToStage: 1 = self-introduction,
                // 2 = heart choice, 3 = announcement. Only phase 2 or 3 can return to 1.
                if (roomInfo2_ != null &&
                        (roomInfo2_.getPhase() == 3L || 2L == roomInfo2_.getPhase()) &&
                        (presenter.isHost)) {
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
                ChatRoomInfoDomain roomInfo2_xuanzhe = presenter.getRoomInfo();
                if (roomInfo2_xuanzhe != null && roomInfo2_xuanzhe.getPhase() == 1L && (presenter.isHost)) {
                    //检查是否满足进入心动选择的人数
                    if (presenter.hasEnoughMembers()) {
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
                ChatRoomInfoDomain roomInfo3_gongbu = presenter.getRoomInfo();
                if (roomInfo3_gongbu != null && roomInfo3_gongbu.getPhase() == 2L && (presenter.isHost)) {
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
            case R.id.iv_canjia:
                presenter.requestMicQueue(0);
                break;
            case R.id.tv_canjiaTxt:
                // Unlike iv_canjia, this label requests the mic queue only for the host. Other
                // users' taps do nothing.
                if (presenter.isHost) {
                    presenter.requestMicQueue(0);
                }
                break;


            // PK界面
            //准备期间
            case R.id.tv_pk_time:
                ChatRoomInfoDomain roomInfo_pk = presenter.getRoomInfo();
                // PK phases are 1 = preparation, 2 = in progress, 3 = punishment. Starting moves
                // from 1 to 2 and needs members on both teams.
                if ((roomInfo_pk != null) && (roomInfo_pk.getPkPhase() == 1L) && (presenter.isHost)) {
                    //检查当前房间,是否可以开始PK
                    if(presenter.hasEnoughMembers()) {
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
                ChatRoomInfoDomain roomInfo_pkOngoing = presenter.getRoomInfo();
                // The same view restarts from phase 2 or skips the punishment from phase 3. Both
                // go back to round 1, and only for the host.
                if (roomInfo_pkOngoing != null && roomInfo_pkOngoing.getPkPhase() == 2L && (presenter.isHost)) {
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
                }else if (roomInfo_pkOngoing != null && roomInfo_pkOngoing.getPkPhase() == 3L && (presenter.isHost)){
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
            case R.id.tv_canjiaPK:
                presenter.requestMicQueue(0);
                break;

            //挑战说明
            case R.id.iv_pk_instruct:
                // Opens the PK challenge explanation page in the in-app web view.
                Intent intentWeView = new Intent(hostActivity, YYSWebViewActivity.class);
                intentWeView.putExtra("weburltag", "https://help.example/guifan/KRtzsm/index.html");
                startActivity(intentWeView);
                break;

            //切歌
            case R.id.k_music_qiege:
                // Switching songs first restores the control layer hidden by the lyric view and
                // collapses the lyrics, whatever state they were in.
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
                closeButton2.setVisibility(View.GONE);
                resetLyricView();
                isLyricShown = false;

                // Mixing is stopped and accompanying is cleared together, so the flag never claims
                // an accompaniment after the mix has ended.
                audioPreProcessing.stopMusicmixing();
                accompanying = false;

                // The shared lyric controller is reset to no song and not playing, so other views
                // reading it see the song as ended.
                LyricControlView.getInstance().setDemandedSongDomain(null);
                LyricControlView.getInstance().setPlaying(false);

                // Runs last so the emulator hint is laid out against the final visibilities set
                // above.
                updateEmulatorLayout();
                break;

            //歌词开关按钮
            case R.id.ibt_geci_view:
                // On collapse the control views come back and the emulator layout is recomputed.
                // On expand the ripple and labels go INVISIBLE and keep their space, while the
                // control bar goes GONE and releases its space.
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
                    closeButton2.setBackgroundResource(R.drawable.img_gkroom_geci_no);
                    isLyricShown = false;

                    updateEmulatorLayout();
                } else {//歌词未展开，点击按钮进行展开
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
                    closeButton2.setBackgroundResource(R.drawable.img_gkroom_geci);
                    isLyricShown = true;
                    // The emulator hint is always hidden while lyrics are expanded. It is
                    // recomputed only when the lyrics collapse.
                    emulatorHintLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.fy_pia_record:
                // 会员等级判断
                if (1L >= Sheng.getInstance().getCurrentUser().getVip()){
                    DialogUtils.showOneButtonDialog(YYSGroupKRoomActivity.this,"您需要达到富豪1才可以开启此功能",new DialogUtils.OnClickListener() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                }else {
                    // This handler never creates piaRecordDialog, so it has to be non-null by the
                    // time this button is tapped.
                    piaRecordDialog.show();
                }
                break;
//            PK 胜利
            case R.id.iv_kroom_main_pk_win_close:
                pkWinFrame.setVisibility(View.GONE);
                // Alpha is reset to 0 so the close icon starts hidden the next time the win frame
                // appears.
                pkWinCloseIcon.setAlpha(0f);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pkWinBottomFrame.getLayoutParams();
                // A height of 0 collapses the bottom frame instead of only hiding it, so it takes
                // no space until its height is set again.
                layoutParams.height = 0;
                pkWinBottomFrame.setLayoutParams(layoutParams);
                break;
//            和局
            case R.id.iv_kroom_main_pk_draw_close:
                pkDrawFrame.setVisibility(View.GONE);
                // Same reset for the draw frame. There is no bottom frame to collapse here.
                pkDrawCloseIcon.setAlpha(0f);
                break;
        }
    }

}
