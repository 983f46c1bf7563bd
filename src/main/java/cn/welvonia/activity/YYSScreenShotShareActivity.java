/*
 * Displays a screenshot whose file path arrives in the "snap_shot_path_key" extra and lets the
 * user share it to WeChat or WeChat Moments through ShareSDK. The image is decoded after the first
 * layout pass, because the target size is the ImageView's laid-out height, which is not known
 * before layout. Both share methods build identical image-type ShareParams from shareInfo, which
 * is filled once in initViews. The two methods differ only in the target platform.
 */
package cn.welvonia.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.screenshot.BitmapUtils;
import cn.welvonia.domain.SharedInfoDomain;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * 截屏分享
 */
public class YYSScreenShotShareActivity extends YYSBaseActivity implements View.OnClickListener {

    private String snapShotPath;
    private TextView cancelView;
    private ImageView screenView;
    private ImageView weixinView;
    private ImageView weixinZoneView;

    private SharedInfoDomain shareInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_share);
        initViews();

        // The listener runs once and then removes itself, so later layouts do not decode the file
        // again. Those later layouts include the one caused by setLayoutParams in showScreenshot.
        screenView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showScreenshot();
                ViewTreeObserver obs = screenView.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from API 16 onward; older devices use
                // the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                }else
                {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void initViews() {
        snapShotPath = getIntent().getStringExtra("snap_shot_path_key");
        cancelView = (TextView) findView(R.id.tv_cancel);
        screenView = (ImageView) findView(R.id.iv_screen);
        weixinView = (ImageView) findView(R.id.iv_weixin);
        weixinZoneView = (ImageView) findView(R.id.iv_weixinZone);

        cancelView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        weixinZoneView.setOnClickListener(this);

        shareInfo = new SharedInfoDomain();
        shareInfo.setTitle("声声聊天交友聊天室");
        shareInfo.setText("声声聊天交友聊天室已经玩嗨了啦啦啦啦啦");
        // The shared image is the screenshot file itself, so sharing uses the same path that is
        // shown on screen.
        shareInfo.setImagePath(snapShotPath);
        shareInfo.setWebUrl("http://media.example/props/img_share2.png");
        shareInfo.setSharedType(0);
    }

    private void showScreenshot() {
        // The view's laid-out height is passed to BitmapUtils.decodeScaledBitmap as the size to
        // scale the screenshot to.
        int scaledSize = screenView.getHeight();
        Bitmap bitmap = BitmapUtils.decodeScaledBitmap(snapShotPath, scaledSize);
        // If decoding yields no bitmap, the view keeps its size from the layout file and shows
        // nothing.
        if(bitmap != null) {
            // Resizes the view to the bitmap's pixel size and centres it. This uses LinearLayout
            // params, so it relies on the view's parent being a LinearLayout.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            iconParams.gravity = Gravity.CENTER;
            screenView.setLayoutParams(iconParams);
            screenView.requestLayout();
            screenView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.iv_weixin:
                shareToWechat();
                break;
            case R.id.iv_weixinZone:
                shareToWechatMoments();
                break;
        }
    }

    public void shareToWechat(){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareInfo.getTitle());
        sp.setText(shareInfo.getText());
        sp.setImagePath(shareInfo.getImagePath());
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setUrl(shareInfo.getWebUrl());
        // Each share gets a fresh platform listener before share is called.
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(new SharedActionListener());
        weixin.share(sp); // 执行图文分享
    }

    public void shareToWechatMoments(){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareInfo.getTitle());
        sp.setText(shareInfo.getText());
        sp.setImagePath(shareInfo.getImagePath());
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setUrl(shareInfo.getWebUrl());
        // Selecting WechatMoments instead of Wechat is the only difference from shareToWechat.
        Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
        weixin.setPlatformActionListener(new SharedActionListener());
        weixin.share(sp); // 执行图文分享
    }

    /**
     * Only a completed share is acted on, and only by writing a log line.
     */
    private class SharedActionListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.i("--->","--------------sharedSueecss");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }
}
