/*
 * Shows a bottom sheet of share targets and, when a target user is given, also offers blacklist
 * and report actions for that user. The constructor stores the target id and builds the window,
 * which picks one of two item lists. Each tap dismisses the sheet first and then acts on the list
 * position. Share actions read fields from the SharedInfoDomain set through setShareDomain and
 * pass them to ShareSDK with a SharedActionListener. A completed share calls the optional
 * SharedSuccessListener, while the blacklist action goes through a confirm dialog to the person
 * service and reports its result by toast.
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

public class YYSPosterShareDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = YYSPosterShareDialog.class.getSimpleName();
    private HorizontalListView shareListView;
    private Button cancelButton;
    /**
     * Items are kept in display order, and the position of a tapped item indexes this list, so the
     * position branches in both click listeners depend on this order.
     */
    private List<AudioFilterDomain> shareItems;
    private SharedInfoDomain shareInfo;
    private SharedSuccessListener successListener;
    private Context hostContext;
    /**
     * Zero selects the share-only list; any other value is the user offered for blacklisting and
     * reporting, and it is compared against the logged-in user.
     */
    private long targetUserId;
    private IAccountService accountService;

    /**
     * initWindow runs at the end of the constructor, so targetUserId must be assigned before it
     * for the right item list to be chosen.
     */
    public YYSPosterShareDialog(Context context, long targetUserId) {
        super(context, R.style.send_gift_dialog);
        this.hostContext = context;
        this.targetUserId = targetUserId;
        accountService = IAccountServiceImpl.getInstance();
        initWindow();
    }

    /**
     * The share methods read this field at tap time, so it can be set at any point before an item
     * is tapped; until then a share tap only logs an error.
     */
    public void setShareDomain(SharedInfoDomain domain) {
        this.shareInfo = domain;
    }

    /**
     * Layout setup has to come before findViews, because the list and the cancel button are looked
     * up in the content view set here.
     */
    protected void initWindow() {
        setContentView(R.layout.layout_person_share_dialog);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(106.0F);
        applyLayoutParams();

        findViews();
        // Without a target user only the plain share items are offered
        if (targetUserId == 0) {
            setupShareItems();
        } else {
            setupPosterShareItems();
        }
    }

    private void findViews() {
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        shareListView = (HorizontalListView) findView(R.id.list_share_view);
        cancelButton.setOnClickListener(this);
    }

    private void setupPosterShareItems() {
        shareItems = new ArrayList<>();
        // Icons and titles are paired by index, so both arrays must keep the same length and
        // order; the loop runs over imgResIds.length.
        int[] imgResIds = {
                R.drawable.img_add_black,
                R.drawable.img_share_jubao,
                R.drawable.img_share_weixinzone,
                R.drawable.img_share_weixin,
                R.drawable.img_share_qq,
                R.drawable.img_share_qqzone
        };
        String[] titles = {"加入黑名单", "举报用户", "分享到朋友圈", "分享到微信好友", "分享到手机QQ", "分享到QQ空间"};
        for (int i = 0; i < imgResIds.length; i++) {
            shareItems.add(new AudioFilterDomain(0, imgResIds[i], titles[i]));
        }
        shareListView.setAdapter(new ShareIconAdapter(shareItems, context));
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet is dismissed on every tap, including a self-targeted one, so any
                // follow-up dialog or toast appears after the sheet is closed.
                dismiss();

                if (position == 0) {
                    // Blacklisting oneself shows a toast and returns before the confirm dialog is
                    // shown.
                    if (targetUserId == AppConfig.getLoginUserSsid()) {
                        showToast("不能拉黑自己哦~");
                        return;
                    }
                    DialogUtils.showMsg2Dialog(context, "拉黑后将不会收到对方消息，", "可在 设置-黑名单 中解除，是否确定？", new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            addToBlacklist();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else if (position == 1) {
                    if (targetUserId == AppConfig.getLoginUserSsid()) {
                        showToast("不能举报自己哦~");
                        return;
                    }
                    new KRoomReportDialog(context, targetUserId, 1, "该用户").show();
                }

                // Positions 0 and 1 also reach this chain but match no share branch. Positions 2
                // to 5 map to Moments, WeChat friends, QQ and QZone, the same targets as positions
                // 0 to 3 in the plain list.
                if (shareInfo == null) {
                    Log.e(TAG, "未设置分享内容");
                } else if (position == 2) {
                    shareToMoments();
                } else if (position == 3) {
                    shareToWechat();
                } else if (position == 4) {
                    shareToQQ();
                } else if (position == 5) {
                    shareToQZone();
                }
            }
        });
    }

    private void setupShareItems() {
        shareItems = new ArrayList<>();
        int[] imgResIds = {
                R.drawable.img_share_weixinzone,
                R.drawable.img_share_weixin,
                R.drawable.img_share_qq,
                R.drawable.img_share_qqzone
        };
        String[] titles = {"分享到朋友圈", "分享到微信好友", "分享到手机QQ", "分享到QQ空间"};
        for (int i = 0; i < imgResIds.length; i++) {
            shareItems.add(new AudioFilterDomain(0, imgResIds[i], titles[i]));
        }
        shareListView.setAdapter(new ShareIconAdapter(shareItems, context));
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();

                if (shareInfo == null) {
                    Log.e(TAG, "未设置分享内容");
                } else if (position == 0) {
                    shareToMoments();
                } else if (position == 1) {
                    shareToWechat();
                } else if (position == 2) {
                    shareToQQ();
                } else if (position == 3) {
                    shareToQZone();
                }
            }
        });
    }

    private void addToBlacklist() {
        // The service answers through ICommonListener: onSuccess passes its object on as a Long
        // result code, and onError shows the same failure toast as an unknown code.
        IPersonServiceImpl.getInstance().addToBlacklist(targetUserId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleAddResult((Long) object);
            }

            // 0 means added, -2 means already blacklisted
            public void handleAddResult(Long result) {
                // A null result or any code other than 0 and -2 counts as failure; for example, a
                // result of 5 shows the failure toast.
                if (result != null && result == 0) {
                    showToast("加入黑名单成功");
                } else if (result != null && result == -2) {
                    showToast("该用户已经在黑名单了");
                } else {
                    showToast("加入黑名单失败");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("加入黑名单失败");
            }
        });
    }

    /**
     * Only the cancel button is registered with this listener in findViews, so any other id passes
     * through the switch without effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Sends only the image at shareInfo's image path as SHARE_IMAGE. shareInfo is dereferenced
     * with no check, so calling this directly before setShareDomain throws a NullPointerException.
     */
    public void shareToQQ() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(shareInfo.getImagePath());
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform tencent = ShareSDK.getPlatform(QQ.NAME);
        tencent.setPlatformActionListener(new SharedActionListener());
        tencent.share(sp);
    }

    public void shareToQZone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(shareInfo.getImagePath());
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform tencent = ShareSDK.getPlatform(QZone.NAME);
        tencent.setPlatformActionListener(new SharedActionListener());
        tencent.share(sp);
    }

    /**
     * WeChat friends also receives the title, and Moments also receives the text and web URL,
     * while QQ and QZone send the image alone.
     */
    public void shareToWechat() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareInfo.getTitle());
        sp.setImagePath(shareInfo.getImagePath());
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new SharedActionListener());
        wechat.share(sp);
    }

    public void shareToMoments() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(shareInfo.getText());
        sp.setImagePath(shareInfo.getImagePath());
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setUrl(shareInfo.getWebUrl());
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(new SharedActionListener());
        wechatMoments.share(sp);
    }

    /**
     * A new instance is created for each share. Only onComplete acts, and errors and cancels are
     * ignored, so the success callback fires only for completed shares.
     */
    private class SharedActionListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.i(TAG, "-------------->>>>sharedSueecss");
            // successListener is read when the share completes, so a listener set after the share
            // starts but before it completes is still called; without one, completion is only
            // logged.
            if (successListener != null) {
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
     * Optional; passing null turns the callback off.
     */
    public void setSharedSuccessListener(SharedSuccessListener listener) {
        successListener = listener;
    }

    public interface SharedSuccessListener {
        public void onShareSuccess();
    }
}
