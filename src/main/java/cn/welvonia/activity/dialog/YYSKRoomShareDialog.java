/*
 * Shows a bottom sheet that shares a room to WeChat Moments, WeChat, QQ or QQ Zone through
 * ShareSDK, or opens YYSShareFriendActivity to pass the room to in-app friends. The caller builds
 * it with the room's type, id and name, must call setShareDomain before the user taps, and may
 * register a SharedSuccessListener. A tap dismisses the sheet, then onClick picks a share method
 * by view id. Each share method copies fields of the stored SharedInfoDomain into
 * Platform.ShareParams and hands them to a ShareSDK platform with a new SharedActionListener,
 * which calls the success listener on completion. Room type 2 hides the friends row and uses a
 * shorter sheet.
 */
package cn.welvonia.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.activity.YYSShareFriendActivity;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.service.IAccountService;
import cn.welvonia.service.impl.IAccountServiceImpl;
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
 * 分享到社交平台
 */
public class YYSKRoomShareDialog extends BaseDialog implements View.OnClickListener
{
    private static final String TAG = YYSKRoomShareDialog.class.getSimpleName();
    /**
     * Kept so onClick can build and start the friend-share Intent.
     */
    private Context hostContext;
    private FilterImageView weixinZoneView;
    private FilterImageView weixinView;
    private FilterImageView qqView;
    private FilterImageView qqZoneView;
    private FilterImageView shareFriendView;
    private LinearLayout friendLayout;
    private Button cancelButton;
    /**
     * Stays null until setShareDomain is called; while it is null, a tap only closes the dialog
     * and logs an error.
     */
    private SharedInfoDomain shareInfo;
    /**
     * Optional, and read only at the moment a share completes, so it may be set after the dialog
     * is shown.
     */
    private SharedSuccessListener successListener;
    /**
     * Value 2 selects the compact layout without the friends row; both initWindow and initViews
     * branch on it.
     */
    private int roomType;
    private long roomId;
    private String roomName;
    private IAccountService accountService;
    /**
     * The room fields are assigned before initWindow runs because initWindow and initViews branch
     * on roomType; if the call came first, roomType would still be 0 and the full-height layout
     * would always be used.
     */
    public YYSKRoomShareDialog(Context context, int roomType, long roomId, String roomName)
    {
        super(context, R.style.send_gift_dialog);
        this.hostContext=context;
        this.roomType = roomType;
        this.roomId = roomId;
        this.roomName = roomName;
        accountService = IAccountServiceImpl.getInstance();
        initWindow();
    }
    /**
     * 设置分享参数
     * @param info
     */
    public void setShareDomain(SharedInfoDomain info)
    {
        this.shareInfo = info;
    }
    protected void initWindow() {
        setContentView(R.layout.layout_share_dialog);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0);
        // 房间类型 2 不显示分享给好友一栏，高度较小
        if(roomType == 2){
            setHeightDp(106);

        }else{
            setHeightDp(213);
        }
        // Called after the gravity, width and height setters, so the values chosen above are in
        // place when it runs.
        applyLayoutParams();
        // Runs after setContentView, so the findViewById lookups find the children of the inflated
        // layout.
        initViews();
    }

    /**
     * Routes all six buttons, cancel included, to this dialog's onClick, then hides or shows the
     * friends row.
     */
    private void initViews()
    {
        weixinZoneView = (FilterImageView) findViewById(R.id.fiv_weixinZone);
        weixinView = (FilterImageView) findViewById(R.id.fiv_weixin);
        qqView = (FilterImageView)  findViewById(R.id.fiv_qq);
        qqZoneView = (FilterImageView) findViewById(R.id.fiv_qqZone);
        shareFriendView = (FilterImageView) findViewById(R.id.fiv_share_friend);
        friendLayout = (LinearLayout) findViewById(R.id.ll_friend);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        weixinZoneView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        shareFriendView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Must stay in step with the height choice in initWindow: 106 dp fits only the platform
        // row, and 213 dp also fits the friends row.
        if(roomType == 2){
            friendLayout.setVisibility(View.GONE);
        }else{
            friendLayout.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void onClick(View v)
    {
        // The dialog is dismissed before the null check, so it closes even when no share info was
        // set. The cancel button relies on this alone, because its id lands in the default branch.
        dismiss();
        if(shareInfo == null)
        {
            Log.e(TAG, "未设置分享内容");
            return;
        }
        switch (v.getId())
        {
            case R.id.fiv_weixinZone:
                shareToWechatMoments();
                break;
            case R.id.fiv_weixin:
                shareToWechat();
                break;
            case R.id.fiv_qq:
                shareToQQ();
                break;
            case R.id.fiv_qqZone:
                shareToQZone();
                break;
            case R.id.fiv_share_friend:
                //跳转分享给好友界面
                Intent intent = new Intent(hostContext, YYSShareFriendActivity.class);
                // The extras carry the room id, the name and the share image URL. The receiving
                // screen must look them up under these exact key strings, chatroom_iamge included.
                intent.putExtra("chatroomid",roomId);
                intent.putExtra("chatroom_name",roomName);
                intent.putExtra("chatroom_iamge",shareInfo.getImageUrl());
                hostContext.startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * 分享到QQ
     */
    public void shareToQQ()
    {
        // Builds a QQ share from the text, the title, the image and a title link to the web URL.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(shareInfo.getText());
        params.setTitle(shareInfo.getTitle());
        String imageUrl = shareInfo.getImageUrl();
        // When StringUtils.isBlank(imageUrl) holds, the fixed default image is sent in place of the
        // domain's URL. All four share methods do the same.
        if(StringUtils.isBlank(imageUrl))
            imageUrl = "http://assets.example/props/default_share.png";
        params.setImageUrl(imageUrl);
        // Shared type 3 adds the music URL; every other type sends the same fields without it.
        if(shareInfo.getSharedType() == 3){
            params.setMusicUrl(shareInfo.getMusicUrl());
        }
        params.setTitleUrl(shareInfo.getWebUrl());
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // Each share gets a new listener, and that listener's onComplete is what reaches
        // successListener.
        qq.setPlatformActionListener(new SharedActionListener());
        qq.share(params);
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQZone()
    {
        // QQ Zone has no shared-type branch, so a type 3 share goes out without its music URL. The
        // title and web URL double as the site name and site URL.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(shareInfo.getTitle());
        params.setText(shareInfo.getText());
        String imageUrl = shareInfo.getImageUrl();
        if(StringUtils.isBlank(imageUrl))
            imageUrl = "http://assets.example/props/default_share.png";
        params.setImageUrl(imageUrl);
        params.setTitleUrl(shareInfo.getWebUrl());
        params.setSite(shareInfo.getTitle());
        params.setSiteUrl(shareInfo.getWebUrl());
        Platform qZone = ShareSDK.getPlatform(QZone.NAME);
        qZone.setPlatformActionListener(new SharedActionListener());
        qZone.share(params);
    }

    /**
     * 分享到微信好友
     */
    public void shareToWechat()
    {
        // Maps the domain's shared type onto ShareSDK's share type: 3 becomes 5 and carries the
        // music URL, 4 becomes 6, and any other value, such as 1, becomes 4.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(shareInfo.getTitle());
        String imageUrl = shareInfo.getImageUrl();
        if(StringUtils.isBlank(imageUrl))
            imageUrl = "http://assets.example/props/default_share.png";
        params.setImageUrl(imageUrl);
        if(shareInfo.getSharedType() == 3){
            params.setShareType(5);
            params.setMusicUrl(shareInfo.getMusicUrl());
        }else if(shareInfo.getSharedType() == 4){
            params.setShareType(6);
        }else {
            params.setShareType(4);
        }

        params.setText(shareInfo.getText());
        params.setUrl(shareInfo.getWebUrl());
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(new SharedActionListener());
        weixin.share(params);
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareToWechatMoments()
    {
        // Uses the same type mapping as shareToWechat, but only type 3 uses the plain title. Any
        // other type uses title, newline, text, so the title "Room" and the text "Join" are shown
        // as "Room" and "Join" on two lines.
        Platform.ShareParams params = new Platform.ShareParams();

        params.setText(shareInfo.getText());
        String imageUrl = shareInfo.getImageUrl();
        if(StringUtils.isBlank(imageUrl))
            imageUrl = "http://assets.example/props/default_share.png";
        params.setImageUrl(imageUrl);
        if(shareInfo.getSharedType() == 3){
            params.setShareType(5);
            params.setTitle(shareInfo.getTitle());
            params.setMusicUrl(shareInfo.getMusicUrl());
        }else if(shareInfo.getSharedType() == 4){
            params.setShareType(6);
            params.setTitle(shareInfo.getTitle()+"\n"+shareInfo.getText());
        }else{
            params.setShareType(4);
            params.setTitle(shareInfo.getTitle()+"\n"+shareInfo.getText());
        }

        params.setUrl(shareInfo.getWebUrl());

        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        moments.setPlatformActionListener(new SharedActionListener());
        moments.share(params);
    }
    /**
     * Only onComplete acts: it forwards the success to the dialog's successListener when one is
     * registered.
     */
    private class SharedActionListener implements PlatformActionListener{
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.i(TAG,"-------------->>>>sharedSueecss");
            if(successListener != null) {
                successListener.onShareSuccess();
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
     * Replaces any earlier listener; passing null stops success reporting.
     */
    public void setSharedSuccessListener(SharedSuccessListener successListener){
        this.successListener = successListener;
    }
    /**
     * Called from onComplete of a finished share, with no detail of which platform was used.
     */
    public interface SharedSuccessListener{
        void onShareSuccess();
    }
}
