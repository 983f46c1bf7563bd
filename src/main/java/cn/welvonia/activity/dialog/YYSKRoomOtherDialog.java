/*
 * Bottom sheet for sharing a room and for room-level actions, built around a fixed room id, owner
 * account id and room name. setKRoomPresenter must run before any share method or the share-friend
 * and edit taps, since it builds sharedInfo and stores the presenter they read. updateVisibility
 * then decides which edit and family rows show, loading membership asynchronously for rooms of
 * type 1. Each tap first dismisses the sheet and then either hands share params to a ShareSDK
 * platform, whose completion reaches the optional SharedSuccessListener, or opens another screen,
 * dialog or confirmation.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSEditRoomDialog;
import cn.welvonia.activity.YYSFamilyRecruitActivity;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSShareFriendActivity;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAccountService;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IFamilyServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FilterImageView;
import cn.welvonia.widget.KRoomReportDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class YYSKRoomOtherDialog extends BaseDialog implements View.OnClickListener {
    private FilterImageView weixinZoneButton, weixinButton, qqButton;
    private FilterImageView shareFriendButton;
    private LinearLayout joinFamilyLayout, exitFamilyLayout, editRoomLayout, familyHallLayout;
    private FilterImageView jubaoButton, closeRoomButton, exitFamilyButton, editRoomButton;
    private FilterImageView joinFamilyButton;
    private FilterImageView familyHallButton;
    /**
     * Decimal room id string. The report, family and family-hall paths parse it with
     * Long.parseLong, so a non-numeric value throws there; the share-friend path maps an empty id
     * to 0 first.
     */
    private String roomId;
    private String roomName;
    /**
     * Current user's id, read once in bindViews and sent with the membership query.
     */
    private long ssId;
    /**
     * Null until setKRoomPresenter builds it, and every share method reads it.
     */
    private SharedInfoDomain sharedInfo;
    private SharedSuccessListener successListener;
    private GroupKRoomPresenter presenter;
    private Activity activity;
    /**
     * Compared with AccountCache.getAccount() to tell whether the viewer is this account; it must
     * be non-null, since equals is called on it.
     */
    private String toUserAccId;
    private IAccountService accountService;

    /**
     * The room fields are assigned before initWindow because its bindViews already reads
     * toUserAccId.
     */
    public YYSKRoomOtherDialog(Activity activity, String roomId, String toUserAccId, String roomName) {
        super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.roomId = roomId;
        this.toUserAccId = toUserAccId;
        this.roomName = roomName;
        accountService = IAccountServiceImpl.getInstance();
        initWindow();
    }

    /**
     * The title is formatted from share_title2 with the room title and show id, or with a fixed
     * room label and 0 when there is no room info. In that case no image is set, and the share
     * methods substitute a default image. The web URL is the room share base plus roomId. Shared
     * type 0 makes the Wechat shares use share type 4 with no music.
     */
    public void setKRoomPresenter(GroupKRoomPresenter presenter) {
        this.presenter = presenter;
        ChatRoomInfoDomain roomInfo = presenter.getRoomInfo();
        sharedInfo = new SharedInfoDomain();
        sharedInfo.setTitle(String.format(MyUtils.getStringRes(R.string.share_title2),
                roomInfo == null ? "房间" : roomInfo.getRoomTitle(), roomInfo == null ? 0L : roomInfo.getShowId()));
        sharedInfo.setText(MyUtils.getStringRes(R.string.share_text));
        if (presenter.getRoomInfo() != null) {
            sharedInfo.setImageUrl(presenter.getRoomInfo().getRoomImage());
        }
        sharedInfo.setWebUrl(SharedInfoDomain.SHARED_WEB_URL_ROOM2 + roomId);
        sharedInfo.setSharedType(0);
    }

    protected void initWindow() {
        // Content is set first so that bindViews can find the views.
        setContentView(R.layout.layout_kroom_other_dialog);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(213);
        applyLayoutParams();
        bindViews();
    }

    /**
     * Sets the initial row state: if toUserAccId is the logged-in account, the join row hides and
     * the edit row shows, otherwise the reverse. updateVisibility may later override both rows.
     */
    private void bindViews() {
        weixinZoneButton = (FilterImageView) findViewById(R.id.fiv_weixinZone);
        weixinButton = (FilterImageView) findViewById(R.id.fiv_weixin);
        qqButton = (FilterImageView) findViewById(R.id.fiv_qq);
        shareFriendButton = (FilterImageView) findViewById(R.id.fiv_share_friend);
        joinFamilyLayout = (LinearLayout) findViewById(R.id.ll_joinfamily);
        exitFamilyLayout = (LinearLayout) findViewById(R.id.ll_exitfamily);
        editRoomLayout = (LinearLayout) findViewById(R.id.ll_edit_room);
        familyHallLayout = (LinearLayout) findViewById(R.id.ll_familyhall);
        joinFamilyButton = (FilterImageView) findViewById(R.id.fiv_joinfamily);
        exitFamilyButton = (FilterImageView) findViewById(R.id.fiv_exitfamily);
        jubaoButton = (FilterImageView) findViewById(R.id.fiv_jubao);
        closeRoomButton = (FilterImageView) findViewById(R.id.fiv_close_room);
        editRoomButton = (FilterImageView) findViewById(R.id.fiv_edit_room);
        familyHallButton = (FilterImageView) findViewById(R.id.fiv_familyhall);
        weixinZoneButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        shareFriendButton.setOnClickListener(this);
        joinFamilyButton.setOnClickListener(this);
        exitFamilyButton.setOnClickListener(this);
        jubaoButton.setOnClickListener(this);
        closeRoomButton.setOnClickListener(this);
        editRoomButton.setOnClickListener(this);
        familyHallButton.setOnClickListener(this);

        ssId = Sheng.getInstance().getCurrentUser().getSsId();
        if (toUserAccId.equals(AccountCache.getAccount())) {
            joinFamilyLayout.setVisibility(View.GONE);
            editRoomLayout.setVisibility(View.VISIBLE);
        } else {
            joinFamilyLayout.setVisibility(View.VISIBLE);
            editRoomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until setKRoomPresenter has run. Admin types 1 to 4 show the edit row and any
     * other value hides it, replacing bindViews' choice, e.g. the owner with admin type 0 loses
     * the edit row. The family rows change only when room info exists: type 1 starts
     * loadFamilyStatus, any other type hides the join row, and getChildChatRoom() equal to 1 shows
     * the family-hall row.
     */
    public void updateVisibility() {
        if (presenter != null) {
            int type = presenter.getAdminType();
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                editRoomLayout.setVisibility(View.VISIBLE);
            } else {
                editRoomLayout.setVisibility(View.GONE);
            }
            if (presenter.getRoomInfo() != null) {
                if (presenter.getRoomInfo().getType() == 1) {
                    loadFamilyStatus();
                } else {
                    joinFamilyLayout.setVisibility(View.GONE);
                }

                if (presenter.getRoomInfo().getChildChatRoom() == 1) {
                    familyHallLayout.setVisibility(View.VISIBLE);
                } else {
                    familyHallLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The sheet closes before dispatch, so every branch, including the confirmation dialogs,
        // runs with the sheet already gone.
        dismiss();
        switch (v.getId()) {
            case R.id.fiv_weixinZone:
                shareToWechatMoments();
                break;
            case R.id.fiv_weixin:
                shareToWechat();
                break;
            case R.id.fiv_qq:
                shareToQq();
                break;
            case R.id.fiv_qqZone:
                shareToQZone();
                break;
            case R.id.fiv_share_friend:
                Intent intent = new Intent(activity, YYSShareFriendActivity.class);
                // Falls back to 0 for an empty room id or missing show id, and to an empty string
                // for a missing image.
                intent.putExtra("chatroomid", StringUtils.isEmpty(roomId) ? 0 : Long.parseLong(roomId));
                intent.putExtra("chatshowid", presenter.getRoomInfo() != null ? presenter.getRoomInfo().getShowId() : 0);
                intent.putExtra("chatroom_name", roomName);
                intent.putExtra("chatroom_iamge", presenter.getRoomInfo() == null ? "" : presenter.getRoomInfo().getRoomImage());
                activity.startActivity(intent);
                break;
            case R.id.fiv_joinfamily:
                Intent familyIntent = new Intent(context, YYSFamilyRecruitActivity.class);
                familyIntent.putExtra("chatroomid", roomId);
                familyIntent.putExtra("toUserAccId", toUserAccId);
                familyIntent.putExtra("familyName", roomName);
                context.startActivity(familyIntent);
                break;
            case R.id.fiv_exitfamily:
                // exitFamily runs only on confirm; cancel does nothing.
                DialogUtils.showMsgDialog(activity, "您确定要退出家族" + roomName, new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        exitFamily();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.fiv_jubao:
                // The report dialog receives the parsed room id, the fixed code 2 and the room
                // name.
                new KRoomReportDialog(activity, Long.parseLong(roomId), 2, roomName).show();
                break;
            case R.id.fiv_close_room:
                // The exit confirmation appears only when the host is YYSGroupKRoomActivity; with
                // any other host, the tap just closes the sheet.
                if (activity instanceof YYSGroupKRoomActivity) {
                    DialogUtils.showMsgDialog(activity, "确定要完全退出房间！", new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            ((YYSGroupKRoomActivity) activity).exitRoom();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                break;
            case R.id.fiv_edit_room:
                // The dialog is shown and then registered with the host activity, which is cast to
                // YYSGroupKRoomActivity without a type check.
                YYSEditRoomDialog editRoomDialog = new YYSEditRoomDialog(activity, roomId, presenter);
                editRoomDialog.show();
                ((YYSGroupKRoomActivity) activity).setEditRoomDialog(editRoomDialog);
                break;
            //家族扩展房
            case R.id.fiv_familyhall:
                // The target room id is roomId without its last two characters, e.g. "123401"
                // enters room 1234; ids of two characters or fewer are ignored.
                if (!TextUtils.isEmpty(roomId) && roomId.length() > 2) {
                    ((YYSGroupKRoomActivity) activity).enterRoom(
                            Long.parseLong(roomId.substring(0, roomId.length() - 2)));
                }
                break;
        }
    }

    /**
     * Only a server result of exactly 1 shows the success toast; any other value, or an error,
     * shows the failure toast.
     */
    private void exitFamily() {
        IFamilyServiceImpl.getInstance().exitFamily(Long.parseLong(roomId), new ICommonListener<Long>() {
            @Override
            public void onSuccess(Long data) {
                onExitFamilyResult(data);
            }

            public void onExitFamilyResult(Long result) {
                if (result == 1) {
                    showToast("退出家族成功");
                } else {
                    showToast("退出家族失败");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("退出家族失败");
            }
        });
    }

    /**
     * The owner never sees the join row. For anyone else, the returned family id decides: equal to
     * roomId shows the exit row, another positive id hides both, -1 shows join, and null, 0, other
     * negatives or an error hide both. E.g. with roomId "500", a result of 500 shows exit, 42
     * hides both and -1 shows join.
     */
    public void loadFamilyStatus() {
        if (toUserAccId.equals(AccountCache.getAccount())) {
            joinFamilyLayout.setVisibility(View.GONE);
        } else {
            IFamilyServiceImpl.getInstance().queryJoinedFamily(ssId, Long.parseLong(roomId), new ICommonListener<Long>() {
                @Override
                public void onSuccess(Long data) {
                    onFamilyStatus(data);
                }

                public void onFamilyStatus(Long familyId) {
                    if (familyId != null && familyId > 0) {
                        if (familyId == Long.parseLong(roomId)) {
                            joinFamilyLayout.setVisibility(View.GONE);
                            exitFamilyLayout.setVisibility(View.VISIBLE);
                        } else {
                            joinFamilyLayout.setVisibility(View.GONE);
                            exitFamilyLayout.setVisibility(View.GONE);
                        }
                    } else if (familyId != null && familyId == -1) {//非家族成员
                        joinFamilyLayout.setVisibility(View.VISIBLE);
                        exitFamilyLayout.setVisibility(View.GONE);
                    } else {
                        joinFamilyLayout.setVisibility(View.GONE);
                        exitFamilyLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    joinFamilyLayout.setVisibility(View.GONE);
                    exitFamilyLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Only completion is reported, to successListener if one is set; errors and cancels are
     * dropped.
     */
    private class SharedActionListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.i("YYSKRoomOtherDialog", "-------------->>>>sharedSueecss");
            if (successListener != null) {
                successListener.onSharedSuccess();
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }

    /**
     * Sends sharedInfo's text and title, with the web URL as the title link. An empty image URL is
     * replaced by a fixed default image, and the music URL is added only for shared type 3.
     */
    public void shareToQq() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(sharedInfo.getText());
        sp.setTitle(sharedInfo.getTitle());
        String imageUrl = sharedInfo.getImageUrl();
        sp.setImageUrl(StringUtils.isEmpty(imageUrl) ? "http://cdn.example/props/img_share2.png" : imageUrl);
        if (sharedInfo.getSharedType() == 3) {
            sp.setMusicUrl(sharedInfo.getMusicUrl());
        }
        sp.setTitleUrl(sharedInfo.getWebUrl());
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        plat.setPlatformActionListener(new SharedActionListener()); // 设置分享事件回调
        // 执行图文分享
        plat.share(sp);
    }


    /**
     * Same defaults as the QQ share, plus the title as site name and the web URL as site URL;
     * music is never added.
     */
    public void shareToQZone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(sharedInfo.getTitle());
        sp.setText(sharedInfo.getText());
        String imageUrl = sharedInfo.getImageUrl();
        sp.setImageUrl(StringUtils.isEmpty(imageUrl) ? "http://cdn.example/props/img_share2.png" : imageUrl);
        sp.setTitleUrl(sharedInfo.getWebUrl());
        sp.setSite(sharedInfo.getTitle());

        sp.setSiteUrl(sharedInfo.getWebUrl());

        Platform qZone = ShareSDK.getPlatform(QZone.NAME);
        qZone.setPlatformActionListener(new SharedActionListener());
        qZone.share(sp);
    }

    /**
     * Maps sharedInfo's type to the share type: 3 becomes 5 with the music URL, 4 becomes 6, and
     * anything else becomes 4.
     */
    public void shareToWechat() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(sharedInfo.getTitle());
        String imageUrl = sharedInfo.getImageUrl();
        sp.setImageUrl(StringUtils.isEmpty(imageUrl) ? "http://cdn.example/props/img_share2.png" : imageUrl);
        if (sharedInfo.getSharedType() == 3) {
            sp.setShareType(5);
            sp.setMusicUrl(sharedInfo.getMusicUrl());
        } else if (sharedInfo.getSharedType() == 4) {
            sp.setShareType(6);
        } else {
            sp.setShareType(4);
        }
        sp.setText(sharedInfo.getText());
        sp.setUrl(sharedInfo.getWebUrl());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

        wechat.setPlatformActionListener(new SharedActionListener());
        wechat.share(sp);
    }

    /**
     * Uses the same type mapping as shareToWechat. For every type except 3, the title is the title
     * and the text joined by a newline, e.g. "A" and "B" give A, a newline, then B; type 3 uses
     * the title alone.
     */
    public void shareToWechatMoments() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(sharedInfo.getText());
        String imageUrl = sharedInfo.getImageUrl();
        sp.setImageUrl(StringUtils.isEmpty(imageUrl) ? "http://cdn.example/props/img_share2.png" : imageUrl);
        if (sharedInfo.getSharedType() == 3) {
            sp.setShareType(5);
            sp.setTitle(sharedInfo.getTitle());
            sp.setMusicUrl(sharedInfo.getMusicUrl());
        } else if (sharedInfo.getSharedType() == 4) {
            sp.setShareType(6);
            sp.setTitle(sharedInfo.getTitle() + "\n" + sharedInfo.getText());
        } else {
            sp.setShareType(4);
            sp.setTitle(sharedInfo.getTitle() + "\n" + sharedInfo.getText());
        }
        sp.setUrl(sharedInfo.getWebUrl());
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(new SharedActionListener());
        wechatMoments.share(sp);
    }

    /**
     * Replaces any earlier listener; passing null stops completion notices.
     */
    public void setSharedSuccessListener(SharedSuccessListener listener) {
        this.successListener = listener;
    }

    /**
     * Fired from SharedActionListener.onComplete, which all four share methods register.
     */
    public interface SharedSuccessListener {
        void onSharedSuccess();
    }
}
