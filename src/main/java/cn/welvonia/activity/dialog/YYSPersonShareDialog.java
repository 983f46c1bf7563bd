/*
 * Bottom dialog listing share targets for a user's profile, with blacklist and report actions
 * added when the target is someone else. The constructor builds the layout at once and picks the
 * item set from targetUserId. Every item click dismisses the dialog, then dispatches on the list
 * position to a share method. Each share method builds ShareSDK parameters from the
 * SharedInfoDomain given through setShareDomain and passes them to one platform. Completed shares
 * are reported through the optional SharedSuccessListener, while errors and cancels are ignored.
 */
package cn.welvonia.activity.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.welvonia.R;
import cn.welvonia.adapter.ShareIconAdapter;
import cn.welvonia.domain.AudioFilterDomain;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAccountService;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.HorizontalListView;
import cn.welvonia.widget.KRoomReportDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心分享
 */

public class YYSPersonShareDialog extends BaseDialog implements
        View.OnClickListener {
    private static final String logTag = YYSPersonShareDialog.class
            .getSimpleName();
    private Context hostContext;
    private IAccountService accountService;
    private HorizontalListView shareListView;
    private List<AudioFilterDomain> shareItems;
    private Button cancelButton;
    private SharedInfoDomain shareInfo;// 分享的信息
    private SharedSuccessListener successListener;
    private long targetUserId;// 目标人的id

    /**
     * The view is built inside the constructor, so setShareDomain and setSharedSuccessListener
     * only need to be called before an item is clicked, because shareInfo and successListener are
     * read at click or completion time.
     */
    public YYSPersonShareDialog(Context context, long targetUserId) {
        super(context, R.style.send_gift_dialog);
        hostContext = context;
        this.targetUserId = targetUserId;
        accountService = IAccountServiceImpl.getInstance();
        initWindow();
    }

    public void setShareDomain(SharedInfoDomain shareDomain) {
        this.shareInfo = shareDomain;
    }

    /**
     * 初始化界面
     */
    protected void initWindow() {
        setContentView(R.layout.layout_person_share_dialog);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(106.0F);
        applyLayoutParams();

        // Must run before the item initializers, because both of them set the adapter and click
        // listener on shareListView.
        findViews();


        // Zero gives the own-profile list of four share targets. Any other id puts blacklist and
        // report at positions 0 and 1, which shifts the share targets to positions 2 to 5.
        if (targetUserId==0){
            initSelfShareItems();
        }else{
            initOtherShareItems();
        }



    }

    private void findViews() {
        cancelButton = (Button) findViewById(R.id.bt_cancel);

        shareListView = (HorizontalListView) findView(R.id.list_share_view);


        cancelButton.setOnClickListener(this);

    }

    /**
     *初始化其他人的分享列表
     */
    private void initOtherShareItems() {
        // Icons and names are parallel arrays and the loop walks iconIds, so names needs at least
        // as many entries. Their order must match the position checks in onItemClick.
        shareItems =new ArrayList<>();
        int[] iconIds = {R.drawable.img_add_black,R.drawable.img_share_jubao, R.drawable.img_share_weixinzone,
                R.drawable.img_share_weixin, R.drawable.img_share_qq,R.drawable.img_share_qqzone };
        String[] names = {"加入黑名单","举报用户","分享到朋友圈","分享到微信好友","分享到手机QQ","分享到QQ空间"};

        for (int i = 0; i < iconIds.length; i++) {
            shareItems.add(new AudioFilterDomain(0,iconIds[i],names[i]));
        }

        shareListView.setAdapter(new ShareIconAdapter(shareItems, context));

        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The sheet closes on every click, including the early returns for self-targeted
                // blacklist or report.
                dismiss();

                // Blacklist and report both refuse when targetUserId equals the logged-in user's
                // id, which covers a nonzero own id passed to the constructor.
                if (position==0){
                    //加入黑名单
                    if (targetUserId == AppConfig.getLoginUserSsid()){
                        showToast("不能拉黑自己哦~");
                        return;
                    }
                    // Blacklisting runs only after the user confirms; cancelling does nothing.
                    DialogUtils.showMsg2Dialog(context, "拉黑后将不会收到对方消息，","可在 设置-黑名单 中解除，是否确定？",
                            new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    addToBlacklist();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });


                }else if (position == 1){
                    //举报用户
                    if (targetUserId == AppConfig.getLoginUserSsid()){
                        showToast("不能举报自己哦~");
                        return;
                    }
                    KRoomReportDialog reportDialog = new KRoomReportDialog(context, targetUserId, 1, "该用户");
                    reportDialog.show();
                }

                // With no share content set, a share click only logs and leaves the sheet closed.
                if (shareInfo == null) {
                    Log.e(logTag, "未设置分享内容");
                    return;
                } else if (position==2){
                    //点击了分享到朋友圈
                    shareToMoments();

                }else if(position==3){
                    //点击了微信好友
                    shareToWechat();

                }else if(position==4){
                    //点击了手机QQ
                    shareToQq();

                }else if (position==5){
                    //点击了QQ空间
                    shareToQzone();
                }


            }
        });


    }

    /**
     * 初始化自己的分享列表
     */
    private void initSelfShareItems() {
        shareItems =new ArrayList<>();
        int[] iconIds = {R.drawable.img_share_weixinzone,
                R.drawable.img_share_weixin, R.drawable.img_share_qq,R.drawable.img_share_qqzone };
        String[] names = {"分享到朋友圈","分享到微信好友","分享到手机QQ","分享到QQ空间"};

        for (int i = 0; i < iconIds.length; i++) {
            shareItems.add(new AudioFilterDomain(0,iconIds[i],names[i]));
        }

        shareListView.setAdapter(new ShareIconAdapter(shareItems, context));

        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                dismiss();
                // Here the null check comes before the position check, so positions 0 to 3 map
                // straight to the four share targets.
                if (shareInfo == null) {
                    Log.e(logTag, "未设置分享内容");
                    return;
                }
                if (position==0){
                    //点击了分享到朋友圈
                    shareToMoments();

                }else if(position==1){
                    //点击了微信好友
                    shareToWechat();

                }else if(position==2){
                    //点击了手机QQ
                    shareToQq();

                }else if (position==3){
                    //点击了QQ空间
                    shareToQzone();
                }



            }
        });


    }

    /**
     * 加入黑名单
     */
    private void addToBlacklist() {
        // Sends targetUserId to the person service; the outcome is reported only by toasts,
        // because this dialog is already dismissed.
        IPersonServiceImpl.getInstance().addToBlacklist(targetUserId, new ICommonListener<Long>() {
            @Override
            public void onSuccess(Long data) {
                handleResult(data);

            }

            public void handleResult(Long data) {
                // Result codes: 0 means added, -2 means already blacklisted, and null or any other
                // value shows the failure toast, as onError does.
                if (data != null && data == 0)
                    showToast("加入黑名单成功");
                else if (data != null && data == -2)
                    showToast("该用户已经在黑名单了");
                else {
                    showToast("加入黑名单失败");
                }

            }

            @Override
            public void onError(Exception e) {
                showToast("加入黑名单失败");
            }
        });

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();

                break;

        }

    }

    /**
     * Expects shareInfo to be non-null, which the click handlers check first. When getImageUrl is
     * empty the fixed default image is used, the music URL is added only for shared type 3, and
     * getWebUrl becomes the title link.
     */
    public void shareToQq() {
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(shareInfo.getText());
        sp.setTitle(shareInfo.getTitle());

        String url = shareInfo.getImageUrl();
        String defaultImgUrl = "http://static.example/props/default_share.png";// 默认图片地址
        if (StringUtils.isEmpty(url))
            sp.setImageUrl(defaultImgUrl);
        else
            sp.setImageUrl(url);


        if (shareInfo.getSharedType() == 3)// 音频分享类型
            sp.setMusicUrl(shareInfo.getMusicUrl());

        sp.setTitleUrl(shareInfo.getWebUrl()); // 标题的超链接

        // A new SharedActionListener per call routes completion to successListener.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new SharedActionListener());

        qq.share(sp);
    }

    /**
     * Like shareToQq but never adds a music URL, and it also fills the site name and site URL from
     * the title and web URL.
     */
    public void shareToQzone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareInfo.getTitle());
        sp.setText(shareInfo.getText());

        String url = shareInfo.getImageUrl();
        String defaultImgUrl = "http://static.example/props/default_share.png";// 默认图片地址
        if (StringUtils.isEmpty(url))
            sp.setImageUrl(defaultImgUrl);
        else
            sp.setImageUrl(url);

        sp.setTitleUrl(shareInfo.getWebUrl()); // 标题的超链接
        sp.setSite(shareInfo.getTitle());
        sp.setSiteUrl(shareInfo.getWebUrl());

        Platform qz = ShareSDK.getPlatform(QZone.NAME);
        qz.setPlatformActionListener(new SharedActionListener());
        qz.share(sp);
    }

    /**
     * Title and image, with the default image fallback, are set for every type. Type 3 sends share
     * type 5 with only the music URL; type 4 sends share type 6 and any other value share type 4,
     * both with the text and web URL.
     */
    public void shareToWechat() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareInfo.getTitle());

        String url = shareInfo.getImageUrl();
        String defaultImgUrl = "http://static.example/props/default_share.png";// 默认图片地址

        if (StringUtils.isEmpty(url))
            sp.setImageUrl(defaultImgUrl);
        else
            sp.setImageUrl(url);

        if (shareInfo.getSharedType() == 3) {// 音频分享类型
            sp.setShareType(5);
            sp.setMusicUrl(shareInfo.getMusicUrl());
        } else if (shareInfo.getSharedType() == 4) {
            sp.setShareType(6);
            sp.setText(shareInfo.getText());
            sp.setUrl(shareInfo.getWebUrl());
        } else {
            sp.setShareType(4);
            sp.setText(shareInfo.getText());
            sp.setUrl(shareInfo.getWebUrl());
        }

        Platform wc = ShareSDK.getPlatform(Wechat.NAME);
        wc.setPlatformActionListener(new SharedActionListener());

        wc.share(sp);
    }

    /**
     * Text, image and web URL are set for every type. For type 3 the title stays plain and the
     * music URL is added; otherwise the title is the title, a newline, then the text, so "Song"
     * and "Listen" give "Song\nListen".
     */
    public void shareToMoments() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(shareInfo.getText());
        String url = shareInfo.getImageUrl();
        String defaultImgUrl = "http://static.example/props/default_share.png";// 默认图片地址
        if (StringUtils.isEmpty(url))
            sp.setImageUrl(defaultImgUrl);
        else
            sp.setImageUrl(url);

        if (shareInfo.getSharedType() == 3) {// 音频分享类型
            sp.setShareType(5);
            sp.setTitle(shareInfo.getTitle());
            sp.setMusicUrl(shareInfo.getMusicUrl());
        } else if (shareInfo.getSharedType() == 4) {
            sp.setShareType(6);
            sp.setTitle(shareInfo.getTitle() + "\n" + shareInfo.getText());
        } else {
            sp.setShareType(4);
            sp.setTitle(shareInfo.getTitle() + "\n" + shareInfo.getText());
        }

        sp.setUrl(shareInfo.getWebUrl());

        Platform wcm = ShareSDK.getPlatform(WechatMoments.NAME);
        wcm.setPlatformActionListener(new SharedActionListener());

        wcm.share(sp);
    }

    // 分享成功监听器
    public void setSharedSuccessListener(SharedSuccessListener successListener) {
        this.successListener = successListener;
    }

    /**
     * Called once per share that completes.
     */
    public interface SharedSuccessListener {
        void onShareSuccess();
    }

    /**
     * Only onComplete acts, and only when a successListener is set; onError and onCancel are
     * empty, so failed or cancelled shares give no feedback.
     */
    private class SharedActionListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i,
                               HashMap<String, Object> hashMap) {
            Log.i(logTag, "-------------->>>>sharedSueecss");
            if (successListener != null)
                successListener.onShareSuccess();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
        }

        @Override
        public void onCancel(Platform platform, int i) {
        }
    }
}
