/*
 * Shows one host seat in a radio room: the seated user's avatar, name, headdress frame and mute
 * icon, plus a wave ripple and a GIF view that callers reach through getGifView. setOnMicPhoneUser
 * fills the seat from a ChatRoomMicPhoneDomain, and clearMicPhoneUser returns it to the empty
 * placeholder. setZhiPaiImage briefly shows a strip of five avatar views, which hides itself 4500
 * ms later. When the seat belongs to the logged-in user, filling it also sets the hosting
 * activity's mic button and reads or writes the shared headdress value in RoomTempCache.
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

public class RadioControlRippleLayout extends FrameLayout {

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

    public RadioControlRippleLayout(Context context) {
        this(context, null);
    }

    public RadioControlRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioControlRippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.layout_radio_controlripple_view, this);
        gifView = (GifMsgView) view.findViewById(R.id.iv_gif);
        rippleView = (WaveRippleView) view.findViewById(R.id.wRippleView);
        upMaiImage = (ImageView) view.findViewById(R.id.iv_imgUpMai);
        upMaiText = (TextView) view.findViewById(R.id.tv_upMai);
        muteImage = (ImageView) view.findViewById(R.id.mutestate);
        muteImage.setVisibility(GONE);
        upMaiImage.setImageResource(R.drawable.img_gkroom_plus_mic);
        tireImage = (ImageView) view.findViewById(R.id.iv_tireBg);



        zhiPaiLayout = (LinearLayout) view.findViewById(R.id.ll_zhipai);
        // The strip starts hidden; only setZhiPaiImage and setLlZhiPaiVisibility can show it.
        zhiPaiLayout.setVisibility(GONE);
        zhiPai01 = (ImageView) view.findViewById(R.id.zhipai01);
        zhiPai02 = (ImageView) view.findViewById(R.id.zhipai02);
        zhiPai03 = (ImageView) view.findViewById(R.id.zhipai03);
        zhiPai04 = (ImageView) view.findViewById(R.id.zhipai04);
        zhiPai05 = (ImageView) view.findViewById(R.id.zhipai05);
        // Fixed order of the five views handed to MyUtils.loadSeatAvatars.
        zhiPaiImages = new ImageView[]{zhiPai01, zhiPai02, zhiPai03, zhiPai04, zhiPai05};

    }

    public void setLlZhiPaiVisibility(int visibility) {
        zhiPaiLayout.setVisibility(visibility);
    }


    private ImageView[] zhiPaiImages;

    /**
     * Kept as a single instance, so removeCallbacks in setZhiPaiImage can cancel the hide queued
     * by an earlier call.
     */
    private final Runnable hideZhiPai = new Runnable() {
        @Override
        public void run() {
            zhiPaiLayout.setVisibility(GONE);
        }
    };

    /**
     * Does nothing if seats or cropImageUrls is empty. The strip hides itself 4500 ms after each
     * call.
     */
    public void setZhiPaiImage(String seats, String cropImageUrls) {
        if (TextUtils.isEmpty(seats) || TextUtils.isEmpty(cropImageUrls))
            return;
        // Each view is hidden first, so any that loadSeatAvatars does not make visible stay
        // hidden.
        zhiPaiLayout.setVisibility(VISIBLE);
        zhiPai01.setVisibility(GONE);
        zhiPai02.setVisibility(GONE);
        zhiPai03.setVisibility(GONE);
        zhiPai04.setVisibility(GONE);
        zhiPai05.setVisibility(GONE);
        MyUtils.loadSeatAvatars(context, seats, cropImageUrls, zhiPaiImages);
        // Cancelling before re-posting restarts the timer: calls at 0 ms and 3000 ms hide the
        // strip at 7500 ms, not at 4500 ms.
        zhiPaiLayout.removeCallbacks(hideZhiPai);
        zhiPaiLayout.postDelayed(hideZhiPai, 4500);
    }

    public void startRipple() {

        rippleView.start();

    }

    public ChatRoomMicPhoneDomain getChatRoomMicPhoneDomain () {
        return micPhoneUser;
    }

    public void setOnMicPhoneUser(ChatRoomMicPhoneDomain micPhoneUser) {
        // A null argument throws at getSsId below; clearMicPhoneUser is the way to empty the seat.
        this.micPhoneUser = micPhoneUser;
        // Compares the seat's ssId with AccountCache.getUserId(). On a match, the room's
        // connected state drives both the mute icon and the activity's mic button.
        if (micPhoneUser.getSsId() == AccountCache.getUserId()) {
            // The casts below work only when this view was inflated with a YYSRadioKRoomActivity
            // as its context; any other context throws ClassCastException.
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

        // For the logged-in user, a value in RoomTempCache.headdressUrlNormal other than the
        // literal "headdressUrl_Normal" wins over the seat's own headdress. Otherwise the seat's
        // headdress is shown and, for that user, stored, so the first call caches the value and
        // later calls reuse it. If the cached value is null or empty, setTireDrawable hides the
        // frame.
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
        // A null or empty URL hides the frame instead of loading; otherwise the URL goes through
        // pullSizeImagePath with 100 by 100 before loading.
        if (!TextUtils.isEmpty(tireUrl)) {
            tireImage.setVisibility(View.VISIBLE);
            tireUrl = YYSCOSClient.pullSizeImagePath(context, tireUrl, 2*50, 2*50);
            ImageLoader.getInstance().loadImage(context, tireUrl, 0, tireImage);
        } else {
            tireImage.setVisibility(View.GONE);
        }
    }

    public void setMicMuit(int micMute) {
        // Only the value 2 shows the mute icon; every other value hides it.
        if (2 == micMute) {
            muteImage.setVisibility(VISIBLE);
        } else {
            muteImage.setVisibility(GONE);
        }
    }

    /**
     * Resets the visible seat to its empty look; the ripple, the GIF view, the strip and
     * RoomTempCache are left as they are.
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
