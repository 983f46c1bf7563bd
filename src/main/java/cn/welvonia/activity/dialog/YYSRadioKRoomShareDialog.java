/*
 * Shows a bottom share sheet for a room and sends its share content to WeChat, WeChat Moments, QQ
 * or an in-app friend picker. setKRoomPresenter builds the SharedInfoDomain that every platform
 * method reads, so it has to run before a platform button is tapped; the friend row also reads the
 * presenter directly. Each platform share goes to ShareSDK with a new SharedActionListener. Only
 * completed shares reach the optional SharedSuccessListener, and errors and cancels are dropped.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSShareFriendActivity;
import cn.welvonia.activity.ipresenter.RadioKRoomPresenter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.service.IAccountService;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FilterImageView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * 分享
 *
 */

public class YYSRadioKRoomShareDialog extends BaseDialog implements View.OnClickListener{
    /**
     * Kept as an Activity so the friend-share screen can be started from it.
     */
    private Activity activity;

    private FilterImageView wechatButton;
    private FilterImageView wechatMomentsButton;
    private FilterImageView qqButton;
    private FilterImageView shareFriendButton;

    /**
     * Built by setKRoomPresenter and null until then; every share method reads it without a check.
     */
    private SharedInfoDomain shareInfo;

    private IAccountService accountService;
    private long currentUserId;

    private RadioKRoomPresenter presenter;

    private String roomId;
    private String roomOwnerId;
    private String roomName;

    /**
     * Window setup and view binding happen here, so the buttons are live as soon as the dialog is
     * constructed.
     */
    public YYSRadioKRoomShareDialog(Activity context, String rid,
            String ownerId, String topic) {
        super(context, R.style.send_gift_dialog);
        this.activity = context;
        this.roomId = rid;
        this.roomOwnerId = ownerId;
        this.roomName = topic;

        this.accountService = IAccountServiceImpl.getInstance();
        initWindow();
    }

    /**
     * Without room info, the title uses a fixed room word and show id 0 in the share_title2
     * format; otherwise it uses the room title and show id. The web URL appends roomId to the room
     * share base. Shared type 0 matches neither the 3 nor the 4 branch in the platform methods, so
     * each platform takes its default path.
     */
    public void setKRoomPresenter(RadioKRoomPresenter presenter) {
        this.presenter = presenter;
        ChatRoomInfoDomain roomInfo = presenter.getRoomInfo();
        
        
        shareInfo = new SharedInfoDomain();
        shareInfo.setTitle(String.format(MyUtils.getStringRes(R.string.share_title2),
                roomInfo == null ? "房间" : roomInfo.getRoomTitle(),
                        roomInfo == null ? 0L : roomInfo.getShowId()));
       
        
        shareInfo.setText(MyUtils.getStringRes(R.string.share_text));
        // The image is set only when room info exists; otherwise each platform method substitutes
        // its fixed fallback image.
        if (presenter.getRoomInfo() != null) {
            shareInfo.setImageUrl(presenter.getRoomInfo().getRoomImage());
        }
        shareInfo.setWebUrl(SharedInfoDomain.SHARED_WEB_URL_ROOM2 + roomId);
        shareInfo.setSharedType(0); 
    }

    protected void initWindow() {
        // The content view is set before bindViews because findViewById needs it; the sheet height
        // is fixed at 106 dp.
        setContentView(R.layout.layout_radio_share_dialog);
        getWindow().setWindowAnimations(R.style.AnimBottom);

        setCanceledOnTouchOutside(true);

        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(106f);
        applyLayoutParams();
        bindViews();
    }

    private void bindViews() {
        this.wechatMomentsButton = (FilterImageView) this.findViewById(R.id.fiv_weixinZone);
        this.wechatButton = (FilterImageView) this.findViewById(R.id.fiv_weixin);
        this.qqButton = (FilterImageView) this.findViewById(R.id.fiv_qq);
        this.shareFriendButton = (FilterImageView) this.findViewById(R.id.fiv_share_friend);
        this.wechatMomentsButton.setOnClickListener(this);
        this.wechatButton.setOnClickListener(this);
        this.qqButton.setOnClickListener(this);
        this.shareFriendButton.setOnClickListener(this);
        this.currentUserId = Sheng.getInstance().getCurrentUser().getSsId();
    }

    @Override
    public void onClick(View v) {
        // The sheet closes before dispatch, so it is gone whichever platform flow opens next.
        this.dismiss();

            switch (v.getId()) {
            case R.id.fiv_weixinZone: {
                shareToWechatMoments();
                break;
            }
            case R.id.fiv_weixin: {
                shareToWechat();
                break;
            }
            case R.id.fiv_qq: {
                shareToQQ();
                break;
            }
            case R.id.fiv_share_friend: {//分享给好友
                // An empty roomId sends room id 0, and missing room info sends show id 0 and an
                // empty image.
                Intent intent = new Intent(activity, YYSShareFriendActivity.class);
                intent.putExtra("chatroomid", StringUtils.isEmpty(roomId)?0:Long.parseLong(roomId));
                intent.putExtra("chatshowid", presenter.getRoomInfo() == null ? 0 : presenter.getRoomInfo().getShowId());
                intent.putExtra("chatroom_name", roomName);
                intent.putExtra("chatroom_iamge", presenter.getRoomInfo() == null ? "" : presenter.getRoomInfo().getRoomImage());
                activity.startActivity(intent);
                break;
            }
            case R.id.fiv_qqZone: {
                shareToQZone();
                break;
            }
            }

    }

    /**
     * Notifies the success listener when a share completes.
     * 
     */
    private class SharedActionListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action,
                HashMap<String, Object> result) {
            Log.i("YYSKRoomOtherDialog", "-------------->>>>sharedSueecss");
            if (successListener != null) {
                successListener.onSharedSuccess();
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    }

    /**
     * shared to qq
     * 
     */
    public void shareToQQ() {
        // Music URL is attached only for shared type 3. The web URL is passed as the title URL,
        // and a fixed image is used when the share has none.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(shareInfo.getText());
        sp.setTitle(shareInfo.getTitle());
        String imageUrl = shareInfo.getImageUrl();
        sp.setImageUrl(StringUtils.isEmpty(imageUrl)?
                "http://static.example/props/img_share.png": 
                imageUrl);//网络图片rul
        if (shareInfo.getSharedType() == 3) {//音乐分享
            sp.setMusicUrl(shareInfo.getMusicUrl());
        }
        
        sp.setTitleUrl(shareInfo.getWebUrl()); 
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new SharedActionListener());//设置分享事件回调
        qq.share(sp);
    }

    /**
     * shared to qzone
     * 
     */
    public void shareToQZone() {
        // The web URL serves as both the title URL and the site URL, and the title doubles as the
        // site name.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareInfo.getTitle());
        sp.setText(shareInfo.getText());
        String imageUrl = shareInfo.getImageUrl();
        sp.setImageUrl(StringUtils.isEmpty(imageUrl)?
                "http://static.example/props/img_share.png": 
                imageUrl);//网络图片rul
        sp.setTitleUrl(shareInfo.getWebUrl());
        sp.setSite(shareInfo.getTitle());
        sp.setSiteUrl(shareInfo.getWebUrl());

        Platform qZone = ShareSDK.getPlatform(QZone.NAME);
        qZone.setPlatformActionListener(new SharedActionListener());//设置分享事件回调
        qZone.share(sp);
    }

    /**
     * shared to wechat
     * 
     */
    public void shareToWechat() {
        // Shared type 3 maps to share type 5 with a music URL, 4 maps to 6, and anything else,
        // including the 0 set by setKRoomPresenter, maps to 4.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareInfo.getTitle());
        String imageUrl = shareInfo.getImageUrl();
        sp.setImageUrl(StringUtils.isEmpty(imageUrl)?
                "http://static.example/props/img_share.png": 
                imageUrl);//网络图片rul

        if (shareInfo.getSharedType() == 3) {//音乐分享
            sp.setShareType(5);
            sp.setMusicUrl(shareInfo.getMusicUrl());
        }else if(shareInfo.getSharedType() == 4){
            sp.setShareType(6);
        }
        else{//默认分享
            sp.setShareType(4);
        }
        sp.setText(shareInfo.getText());
        sp.setUrl(shareInfo.getWebUrl());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new SharedActionListener());
        wechat.share(sp);
    }

    /**
     * shared to wechat moments
     * 
     */
    public void shareToWechatMoments() {
        // Uses the same type mapping as shareToWechat. For any type other than 3, the text is
        // appended to the title on a new line: title "A" and text "B" become "A\nB".
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(shareInfo.getText());
        String imageUrl = shareInfo.getImageUrl();
        sp.setImageUrl(StringUtils.isEmpty(imageUrl)?
                "http://static.example/props/img_share.png": 
                imageUrl);//网络图片rul
        if (shareInfo.getSharedType() == 3) {//音乐分享
            sp.setShareType(5);
            sp.setTitle(shareInfo.getTitle());
            sp.setMusicUrl(shareInfo.getMusicUrl());
        } else if (shareInfo.getSharedType() == 4) {
            sp.setShareType(6);
            sp.setTitle(shareInfo.getTitle() + "\n"
                    + shareInfo.getText());
        } else {//默认分享
            sp.setShareType(4);
            sp.setTitle(shareInfo.getTitle() + "\n"
                    + shareInfo.getText());
        }
        sp.setUrl(shareInfo.getWebUrl());

        Platform wxZone = ShareSDK.getPlatform(WechatMoments.NAME);
        wxZone.setPlatformActionListener(new SharedActionListener());//设置分享事件回调
        wxZone.share(sp);
    }

    /**
     * Optional; with no listener set, completed shares are only logged.
     */
    public void setSharedSuccessListener(SharedSuccessListener listener) {
        this.successListener = listener;
    }

    private SharedSuccessListener successListener;

    /**
     * 分享成功回调
     * 
     */
    public interface SharedSuccessListener {
        /**
         * Called from SharedActionListener.onComplete for whichever platform finished the share.
         */
        void onSharedSuccess();
    }

}
