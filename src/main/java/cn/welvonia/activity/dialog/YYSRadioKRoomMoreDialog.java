/*
 * Builds a bottom menu of room actions and routes each row tap either to the MoreCallBack passed
 * to showWithPresenter or to an activity, confirmation dialog or report dialog started here. Row
 * visibility is set in several places: initViews, showWithPresenter, refreshFamilyButtons,
 * updateVipIcons and the game-switch callback. Whichever of these runs last decides what a row
 * shows. Chat room and family service results arrive through ICommonListener callbacks, which
 * write the shared roomInfo and gameInfo fields and toggle rows. The click handler ignores taps
 * until showWithPresenter has supplied a callback.
 */
package cn.welvonia.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSFamilyRecruitActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.activity.YYSWebViewActivity;
import cn.welvonia.activity.ipresenter.RadioKRoomPresenter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IFamilyServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.KRoomReportDialog;

import java.util.List;

/**
 * Bottom dialog with additional room options: feedback, room messages or
 * settings, accompaniment, audio filter, share, family, report and exit.
 */

public class YYSRadioKRoomMoreDialog extends BaseDialog {

    /**
     * Actions the host screen performs for rows this dialog does not handle itself; each is called
     * from the shared click listener, after which the dialog dismisses.
     */
    public interface MoreCallBack {
        void onFeedback();

        void onRoomMessage();

        void onBanzou();

        void onFilter();

        void onShare();

        void onCallFriend();

        void onRoomSetting();

        void onHongbao();

        void onTire();
    }

    /**
     * Held as a string but parsed as a long by the report, exit-family and family-status paths, so
     * those rows need it to be numeric.
     */
    private String chatRoomId;

    /**
     * Compared with AccountCache.getAccount() to decide whether the current user owns the room;
     * equals is called on it, so it must be non-null.
     */
    private String ownerAccId;
    /**
     * Filled from the constructor's roomName argument and reused as the family name in the recruit
     * intent, the exit confirmation text and the report dialog.
     */
    private String familyName;
    private RadioKRoomPresenter presenter;

    private MoreCallBack callBack;
    private LinearLayout feedbackLayout;
    private LinearLayout roomMsgLayout;
    private LinearLayout banzouLayout;
    private LinearLayout filterLayout;
    private LinearLayout shareLayout;
    private LinearLayout callFriendLayout;
    private LinearLayout joinFamilyLayout;
    private LinearLayout exitFamilyLayout;
    private LinearLayout roomSettingLayout;
    private LinearLayout roomReportLayout;
    private LinearLayout exitLayout;
    private LinearLayout tireLayout;
    private LinearLayout gameLayout;
    private LinearLayout hongbaoLayout;
    /**
     * First switch entry with code "game" and state 1, filled by loadGameSwitch; the game row's
     * click opens its action URL.
     */
    private SSResSwitchInfoDomain gameInfo;
    /**
     * Read once in initViews from the current user; passed to the family membership query in
     * refreshFamilyButtons.
     */
    private long currentUserId;
    private ImageView banzouIcon;
    private TextView banzouLevelText;
    private ImageView audioIcon;
    private TextView audioLevelText;
    private TextView callFriendText;
    /**
     * Room details from loadRoomInfo, or the presenter's copy when the loaded body is null. While
     * this is still null the accompaniment and filter rows are not gated by vip.
     */
    private ChatRoomInfoDomain roomInfo;

    /**
     * Runs init right away, so every view field is bound once the constructor returns.
     */
    public YYSRadioKRoomMoreDialog(Context context, String chatRoomId,
            String ownerAccountId, String roomName) {
        super(context, R.style.send_gift_dialog);
        this.chatRoomId = chatRoomId;
        this.ownerAccId = ownerAccountId;
        this.familyName = roomName;
        init();
    }

    /**
     * Inflates the layout without attaching it to a parent. Window sizing is applied through
     * applyLayoutParams only after setContentView and view binding, so the sizing acts on the
     * finished content.
     */
    private void init() {
        getWindow().setWindowAnimations(R.style.AnimBottom);
        View root = LayoutInflater.from(context).inflate(
                R.layout.dialog_radio_kroom_more, null, false);
        setContentView(root);
        initViews();
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(ViewGroup.LayoutParams.WRAP_CONTENT);
        applyLayoutParams();
    }

    /**
     * Every row shares onMoreClickListener, which dispatches on view id, so a new row needs both a
     * binding here and a case in that switch.
     */
    private void initViews() {
        feedbackLayout = (LinearLayout) findView(R.id.llay_feedback);
        roomMsgLayout = (LinearLayout) findView(R.id.ll_roommsg);
        banzouLayout = (LinearLayout) findView(R.id.llay_banzou);
        filterLayout = (LinearLayout) findView(R.id.llay_filter);
        shareLayout = (LinearLayout) findView(R.id.llay_share);
        callFriendLayout = (LinearLayout) findView(R.id.llay_call_friend);
        joinFamilyLayout = (LinearLayout) findView(R.id.llay_join_family);
        exitFamilyLayout = (LinearLayout) findView(R.id.llay_exit_family);
        roomSettingLayout = (LinearLayout) findView(R.id.ll_room_setting);
        roomReportLayout = (LinearLayout) findView(R.id.ll_room_report);
        exitLayout = (LinearLayout) findView(R.id.llay_exit);
        tireLayout = (LinearLayout) findView(R.id.llay_tire);
        gameLayout = (LinearLayout) findView(R.id.llay_game);
        hongbaoLayout = (LinearLayout) findView(R.id.llay_hongbao);

        banzouIcon = (ImageView) findView(R.id.iv_banzou);
        banzouLevelText = (TextView) findView(R.id.tv_banzou_level);

        audioIcon = (ImageView) findView(R.id.iv_audio);
        audioLevelText = (TextView) findView(R.id.tv_audio_level);

        callFriendText = (TextView) findView(R.id.tv_call_friend);

        feedbackLayout.setOnClickListener(onMoreClickListener);
        roomMsgLayout.setOnClickListener(onMoreClickListener);
        banzouLayout.setOnClickListener(onMoreClickListener);
        filterLayout.setOnClickListener(onMoreClickListener);
        shareLayout.setOnClickListener(onMoreClickListener);
        callFriendLayout.setOnClickListener(onMoreClickListener);
        joinFamilyLayout.setOnClickListener(onMoreClickListener);
        exitFamilyLayout.setOnClickListener(onMoreClickListener);
        roomSettingLayout.setOnClickListener(onMoreClickListener);
        roomReportLayout.setOnClickListener(onMoreClickListener);
        exitLayout.setOnClickListener(onMoreClickListener);
        tireLayout.setOnClickListener(onMoreClickListener);
        gameLayout.setOnClickListener(onMoreClickListener);
        hongbaoLayout.setOnClickListener(onMoreClickListener);

        currentUserId = Sheng.getInstance().getCurrentUser().getSsId();
        // Owners never get the join-family row; showWithPresenter and refreshFamilyButtons may
        // change this visibility again later.
        if (ownerAccId.equals(AccountCache.getAccount())) { // 自己创建的直播间
            joinFamilyLayout.setVisibility(View.GONE);
        } else {
            joinFamilyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap is ignored entirely while callBack is null, even on rows that never call it. Otherwise
     * the matching action runs, and the dialog always dismisses after the switch.
     */
    private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (callBack != null) {
                switch (v.getId()) {
                case R.id.llay_feedback:
                    callBack.onFeedback();
                    break;
                case R.id.ll_roommsg:
                    callBack.onRoomMessage();
                    break;
                case R.id.llay_banzou:
                    // For a type 0 room whose vip is 5 or lower (e.g. vip 5), a toast replaces the
                    // action; vip 6, any other room type, or no loaded roomInfo calls onBanzou.
                    if (roomInfo != null && roomInfo.getType() == 0
                            && roomInfo.getVip() <= 5) {
                        showToast("房主需达到骑士1以上才开放哦~");
                    } else {
                        callBack.onBanzou();
                    }

                    break;
                case R.id.llay_filter:
                    // Same vip gate as the accompaniment row, applied to the filter action.
                    if (roomInfo != null && roomInfo.getType() == 0
                            && roomInfo.getVip() <= 5) {
                        showToast("房主需达到骑士1以上才开放哦~");
                    } else {
                        callBack.onFilter();
                    }
                    break;
                case R.id.llay_hongbao:
                    callBack.onHongbao();
                    break;
                case R.id.llay_tire:
                    callBack.onTire();
                    break;
                case R.id.llay_game:
                    // gameInfo is set only by loadGameSwitch. Before that, or when no game switch is
                    // on, the click just dismisses the dialog.
                    if (gameInfo != null) {
                        Intent intent = new Intent(context,
                                YYSWebViewActivity.class);
                        intent.putExtra("weburltag", gameInfo.getActionUrl());
                        intent.putExtra("websharetag", 1);
                        intent.putExtra("webshare_url",
                                "https://share.example/web-share/h5Share/Gameshare.html");
                        context.startActivity(intent);
                    }
                    break;
                case R.id.llay_share:
                    callBack.onShare();
                    break;
                case R.id.llay_call_friend:
                    callBack.onCallFriend();
                    break;
                case R.id.llay_join_family:
                    // Hands the room id, owner account and familyName to the recruit screen; this
                    // row is shown only to non-owners.
                    Intent intent = new Intent(context,
                            YYSFamilyRecruitActivity.class);
                    intent.putExtra("chatroomid", chatRoomId);
                    intent.putExtra("toUserAccId", ownerAccId);
                    intent.putExtra("familyName", familyName);
                    context.startActivity(intent);
                    break;
                case R.id.llay_exit_family:
                    // 退出家族
                    DialogUtils.showMsgDialog(context,
                            "您确定要退出家族" + familyName, new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    exitFamily();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
                case R.id.ll_room_setting:
                    // 房间设置
                    callBack.onRoomSetting();
                    break;
                case R.id.ll_room_report:
                    // chatRoomId must parse as a long here; the room name is passed as the report
                    // dialog's name argument.
                    new KRoomReportDialog(context,
                            Long.parseLong(chatRoomId), 2, familyName).show();
                    break;
                case R.id.llay_exit:
                    // Exiting is offered only when the host is YYSRadioKRoomActivity; in any other
                    // context the tap just dismisses this dialog.
                    if (context instanceof YYSRadioKRoomActivity) {
                        DialogUtils.showMsgDialog(context, "确定要完全退出房间！",
                                new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        ((YYSRadioKRoomActivity) context)
                                                .leaveAndFinish();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                    break;
                default:
                    break;

                }
                dismiss();
            }
        }
    };

    /**
     * show() runs before the visibility changes, so the rows are adjusted on an already visible
     * dialog. presenter must be non-null because getAdminTypeValue is read below without a check.
     */
    public void showWithPresenter(RadioKRoomPresenter presenter,
            boolean showManagerOptions, MoreCallBack callBack) {
        this.presenter = presenter;
        this.callBack = callBack;
        this.show();
        // showManagerOptions only decides the accompaniment row; the filter row is hidden in both
        // branches.
        if (showManagerOptions) {
            banzouLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);

        } else {
            banzouLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        }
        // A type 1 room starts the asynchronous membership check; any other type hides the join
        // row. With no room info, the rows keep what initViews set.
        if (presenter != null && presenter.getRoomInfo() != null) {
            if (presenter.getRoomInfo().getType() == 1) { // 家族房间
                refreshFamilyButtons();
            } else {
                joinFamilyLayout.setVisibility(View.GONE);
            }
        }
        int originType = presenter.getAdminTypeValue();
        // Admin types 1 to 4 see room settings instead of room messages; any other value, e.g. 0,
        // gets the room-message row.
        if (originType == 1
                || originType == 2
                || originType == 3
                || originType == 4) { // 管理员以上
            roomSettingLayout.setVisibility(View.VISIBLE);
            roomMsgLayout.setVisibility(View.GONE);
        } else { // 其他普通
            roomSettingLayout.setVisibility(View.GONE);
            roomMsgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the "game" switches. An error hides the game row. A successful reply with no
     * matching entry leaves the row as it was, and gameInfo stays null.
     */
    public void loadGameSwitch() {
        IChatRoomServiceImpl.getInstance().querySwitches("game",
                new ICommonListener<List<SSResSwitchInfoDomain>>() {
                    @Override
                    public void onError(Exception e) {
                        gameLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(List<SSResSwitchInfoDomain> list) {
                        handleGameSwitches(list);
                    }

                    public void handleGameSwitches(
                            List<SSResSwitchInfoDomain> list) {
                        // Only the first entry with code "game" and state 1 is used; a null or
                        // empty list changes nothing.
                        if (list != null && list.size() > 0) {
                            for (SSResSwitchInfoDomain item : list) {
                                if ("game".equals(item.getCode())
                                        && 1 == item.getState()) {
                                    gameInfo = item;
                                    gameLayout.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends the room id as a long to the exit request. A result of 1 is reported as success and
     * any other value as failure, both by toast.
     */
    private void exitFamily() {
        IFamilyServiceImpl.getInstance().exitFamily(
                Long.valueOf(chatRoomId), new ICommonListener<Long>() {
                    @Override
                    public void onError(Exception e) {
                        showToast("退出家族失败");
                    }

                    @Override
                    public void onSuccess(Long aLong) {
                        handleExitFamilyResult(aLong);
                    }

                    public void handleExitFamilyResult(Long result) {
                        if (result == 1L) {
                            showToast("退出家族成功");
                        } else {
                            showToast("退出家族失败");
                        }
                    }

                });
    }

    /**
     * Owners never see the join row. For other users, the membership query sets both family rows,
     * and a query error hides both.
     */
    public void refreshFamilyButtons() {
        if (ownerAccId.equals(AccountCache.getAccount())) { // 自己创建的家族房间
            joinFamilyLayout.setVisibility(View.GONE);
        } else {
            // 查询是否已经加入家族
            IFamilyServiceImpl.getInstance().queryJoinedFamily(currentUserId,
                    Long.parseLong(chatRoomId), new ICommonListener<Long>() {
                        @Override
                        public void onError(Exception e) {
                            joinFamilyLayout.setVisibility(View.GONE);
                            exitFamilyLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(Long aLong) {
                            handleFamilyStatus(aLong);
                        }

                        public void handleFamilyStatus(Long result) {
                            // A positive result equal to this room id (e.g. room 42, result 42)
                            // shows only the exit row, and a different positive id hides both
                            // rows. A result of -1 shows only the join row. Null, 0 and other
                            // negatives hide both.
                            if (result != null && result > 0) {
                                if (result == Long.parseLong(chatRoomId)) {
                                    joinFamilyLayout.setVisibility(View.GONE);
                                    exitFamilyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    joinFamilyLayout.setVisibility(View.GONE);
                                    exitFamilyLayout.setVisibility(View.GONE);
                                }
                            } else if (result != null && result == -1L) {
                                joinFamilyLayout.setVisibility(View.VISIBLE);
                                exitFamilyLayout.setVisibility(View.GONE);
                            } else {
                                joinFamilyLayout.setVisibility(View.GONE);
                                exitFamilyLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Acts only on type 0 rooms: vip above 5 gets the normal icons with level labels hidden, and 5
     * or below gets the grey icons with the labels shown. The call-friend row is hidden regardless
     * of vip, and null or other room types leave every view unchanged.
     */
    private void updateVipIcons(ChatRoomInfoDomain roomInfo) {
        if (roomInfo != null && roomInfo.getType() == 0) {
            if (roomInfo.getVip() > 5) {
                banzouIcon.setImageResource(R.drawable.img_gkroom_banzou);
                banzouLevelText.setVisibility(View.GONE);
            } else {
                banzouIcon.setImageResource(R.drawable.img_gkroom_banzou_gray);
                banzouLevelText.setVisibility(View.VISIBLE);
            }
            if (roomInfo.getVip() > 5) {
                audioIcon.setImageResource(R.drawable.img_gkroom_audiofilter);
                audioLevelText.setVisibility(View.GONE);
            } else {
                audioIcon.setImageResource(R.drawable.img_gkroom_audiofilter_gray);
                audioLevelText.setVisibility(View.VISIBLE);
            }
            callFriendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On error, only the icons are refreshed from the presenter's room info and roomInfo keeps its
     * previous value, so the click gate does not change. On success, a null body falls back to the
     * presenter's copy.
     */
    public void loadRoomInfo(String rid) {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(rid,
                new ICommonListener<ChatRoomInfoDomain>() {
                    @Override
                    public void onError(Exception e) {
                        YYSRadioKRoomMoreDialog.this.updateVipIcons(presenter.getRoomInfo());
                    }

                    @Override
                    public void onSuccess(ChatRoomInfoDomain domain) {
                        onRoomInfoLoaded(domain);
                    }

                    public void onRoomInfoLoaded(ChatRoomInfoDomain roomInfo) {
                        if (roomInfo == null) {
                            YYSRadioKRoomMoreDialog.this.roomInfo = presenter
                                    .getRoomInfo();
                        } else {
                            YYSRadioKRoomMoreDialog.this.roomInfo = roomInfo;
                        }
                        updateVipIcons(YYSRadioKRoomMoreDialog.this.roomInfo);
                    }
                });
    }

    /**
     * A later showWithPresenter call can make the accompaniment row visible again.
     */
    public void hideRoomOptions() {
        banzouLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);
    }

    /**
     * Disabling shows the caller's hint in place of the label and stops the row taking clicks;
     * enabling restores the fixed label and clickability.
     */
    public void setCallFriendEnabled(boolean enabled, String hint) {
        if (!enabled) {
            callFriendText.setText(hint);
            callFriendLayout.setClickable(false);
        } else {
            callFriendText.setText("召唤伙伴");
            callFriendLayout.setClickable(true);
        }
    }
}
