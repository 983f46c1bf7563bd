/*
 * Shows one host seat in a radio room with the larger layout: avatar, nickname, headdress frame
 * and mute icon, along with a wave ripple and a GIF view exposed through getGifView.
 * setOnMicPhoneUser fills the seat, and clearMicPhoneUser puts back the placeholder avatar and
 * text. setZhiPaiImage flashes a strip of five avatar views that hides itself 4500 ms after the
 * latest call. For the logged-in user's seat, filling it also updates the hosting activity's mic
 * button and the shared headdress value in RoomTempCache. Headdress frames are requested at 120 by
 * 120.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

public class RadioLargeControlRippleLayout extends FrameLayout {

    private GifMsgView gifView;
    private WaveRippleView rippleView;

    private ImageView upMaiImage;
    private TextView upMaiText;
    private ImageView tireImage;

    private ChatRoomMicPhoneDomain micPhoneUser;
    private ImageView muteImage;
    private Context context;

    //指派
    private LinearLayout zhiPaiLayout;
    private ImageView zhiPai01;
    private ImageView zhiPai02;
    private ImageView zhiPai03;
    private ImageView zhiPai04;
    private ImageView zhiPai05;

    public RadioLargeControlRippleLayout(Context context) {
        this(context, null);
    }

    public RadioLargeControlRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioLargeControlRippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.layout_radio_large_controlripple_view, this);
        gifView = (GifMsgView) view.findViewById(R.id.iv_gif);
        rippleView = (WaveRippleView) view.findViewById(R.id.wRippleView);
        upMaiImage = (ImageView) view.findViewById(R.id.iv_imgUpMai);
        upMaiText = (TextView) view.findViewById(R.id.tv_upMai);
        muteImage = (ImageView) view.findViewById(R.id.mutestate);
        muteImage.setVisibility(GONE);
        upMaiImage.setImageResource(R.drawable.img_gkroom_plus_mic);
        tireImage = (ImageView) view.findViewById(R.id.iv_tireBg);



        zhiPaiLayout = (LinearLayout) view.findViewById(R.id.ll_zhipai);
        // Hidden until setZhiPaiImage or setLlZhiPaiVisibility shows it.
        zhiPaiLayout.setVisibility(GONE);
        zhiPai01 = (ImageView) view.findViewById(R.id.zhipai01);
        zhiPai02 = (ImageView) view.findViewById(R.id.zhipai02);
        zhiPai03 = (ImageView) view.findViewById(R.id.zhipai03);
        zhiPai04 = (ImageView) view.findViewById(R.id.zhipai04);
        zhiPai05 = (ImageView) view.findViewById(R.id.zhipai05);
        // The order here is the order in which MyUtils.loadSeatAvatars receives the five views.
        zhiPaiImages = new ImageView[]{zhiPai01, zhiPai02, zhiPai03, zhiPai04, zhiPai05};

    }

    public void setLlZhiPaiVisibility(int visibility) {
        zhiPaiLayout.setVisibility(visibility);
    }


    private ImageView[] zhiPaiImages;
    /**
     * Holds the hide task from the most recent setZhiPaiImage call, or null before the first;
     * removeCallbacks needs this exact instance to cancel it.
     */
    private Runnable zhiPaiHideRunnable;

    /**
     * Returns silently if seats or cropImageUrls is empty. Every call replaces any pending hide
     * with its own hide 4500 ms later.
     */
    public void setZhiPaiImage(String seats, String cropImageUrls) {
        if (TextUtils.isEmpty(seats) || TextUtils.isEmpty(cropImageUrls))
            return;
        zhiPaiLayout.setVisibility(VISIBLE);
        // All five are hidden before loading, so a view that loadSeatAvatars leaves untouched does
        // not keep showing an avatar from an earlier call.
        zhiPai01.setVisibility(GONE);
        zhiPai02.setVisibility(GONE);
        zhiPai03.setVisibility(GONE);
        zhiPai04.setVisibility(GONE);
        zhiPai05.setVisibility(GONE);
        MyUtils.loadSeatAvatars(context, seats, cropImageUrls, zhiPaiImages);
        // Dropping the previous task before posting a new one means only the latest call's hide
        // runs: calls at 0 ms and 2000 ms hide the strip at 6500 ms.
        if (zhiPaiHideRunnable != null) {
            zhiPaiLayout.removeCallbacks(zhiPaiHideRunnable);
        }
        zhiPaiHideRunnable = new Runnable() {
            @Override
            public void run() {
                zhiPaiLayout.setVisibility(GONE);
            }
        };
        zhiPaiLayout.postDelayed(zhiPaiHideRunnable, 4500);
    }

    public void startRipple() {

        rippleView.start();

    }

    public ChatRoomMicPhoneDomain getChatRoomMicPhoneDomain () {
        return micPhoneUser;
    }

    public void setOnMicPhoneUser(ChatRoomMicPhoneDomain micPhoneUser) {
        // Stored before any check, so getChatRoomMicPhoneDomain already returns it even if a later
        // step throws; a null argument fails at getSsId below.
        this.micPhoneUser = micPhoneUser;
        // The seat's ssId is checked against AccountCache.getUserId(). On a match, the room's
        // connected state sets both the mute icon and the activity's mic button background.
        if (micPhoneUser.getSsId() == AccountCache.getUserId()) {
            // Both branches cast the context to YYSRadioKRoomActivity, so this view must be
            // inflated inside that activity or the cast throws ClassCastException.
            if (Sheng.getRoomTempCache().isConnected()) {
                muteImage.setVisibility(VISIBLE);
                ((YYSRadioKRoomActivity)context).micButton.setBackgroundResource(R.drawable.groom_closemic);
            } else {
                muteImage.setVisibility(GONE);
                ((YYSRadioKRoomActivity)context).micButton.setBackgroundResource(R.drawable.img_gkroom_mic);
            }
        }
        upMaiText.setText(micPhoneUser.getNickname());

        String micPhoneImage =  YYSCOSClient.pullSizeImagePath(getContext(), micPhoneUser.getProfilePath(), 75, 75);
        ImageLoader.getInstance().loadImage(getContext(), micPhoneImage, R.drawable.img_gkroom_plus_mic, upMaiImage);

        // Example: the logged-in user sits down while the cache still holds "headdressUrl_Normal",
        // so the else branch shows the seat's headdress and stores it. On the next call the cache
        // holds that URL, so the first branch shows it, even if the seat now reports another. For
        // other users the cache is never read or written.
        if (AppConfig.getLoginUserSsid() == micPhoneUser.getSsId() && !"headdressUrl_Normal".equals(RoomTempCache.headdressUrlNormal)) {
            setTireDrawable(RoomTempCache.headdressUrlNormal);
        } else {
            setTireDrawable(micPhoneUser.getHeaddressUrl());
            if (AppConfig.getLoginUserSsid() == micPhoneUser.getSsId()) {
                RoomTempCache.headdressUrlNormal = micPhoneUser.getHeaddressUrl();
            }
        }
    }

    public void setTireDrawable(String tireUrl) {
        // Null or empty hides the frame; any other URL is passed through pullSizeImagePath with
        // 120 by 120 before loading.
        if (!TextUtils.isEmpty(tireUrl)) {
            tireImage.setVisibility(View.VISIBLE);
            tireUrl = YYSCOSClient.pullSizeImagePath(context, tireUrl, 120, 120);
            ImageLoader.getInstance().loadImage(context, tireUrl, 0, tireImage);
        } else {
            tireImage.setVisibility(View.GONE);
        }
    }

    public void setMicMuit(int micMute) {
        // The mute icon appears only for the value 2; any other value hides it.
        if (2 == micMute) {
            muteImage.setVisibility(VISIBLE);
        } else {
            muteImage.setVisibility(GONE);
        }
    }

    /**
     * Restores the empty-seat look only; the ripple, the GIF view, the strip, the pending hide
     * task and RoomTempCache keep their state.
     */
    public void clearMicPhoneUser() {
        micPhoneUser = null;
        upMaiText.setText("暂无主持");
        muteImage.setVisibility(GONE);
        upMaiImage.setImageResource(R.drawable.img_gkroom_plus_mic);
        tireImage.setVisibility(GONE);
    }

    public GifMsgView getGifView() {
        return gifView;
    }
}
