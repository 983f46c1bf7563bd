/*
 * Shows one microphone seat in a chat room: the user's avatar, nickname, headdress frame or host
 * mask, mute icon, ripple, GIF view, and a short-lived row of up to five seat avatars. The
 * layoutType attribute chooses which layout file the constructor inflates into this FrameLayout
 * and binds. setOnMicPhoneUser fills the seat from a user, and resetUpMai returns it to an empty
 * seat. datingMode, set through setDatingView, stops the later mask rules from showing the host
 * mask. An outside TextView given to setTvUpMaiNmae receives the same nickname text.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

public class ControlRippleLayout extends FrameLayout {

    private Context context;

    /**
     * The flags and views are bound in initViews; every layout variant must contain all the ids
     * looked up there, or later calls hit null views.
     */
    private GifMsgView gifView;
    private WaveRippleView rippleView;
    private ImageView upMaiImage;
    private ImageView upMaiMaskImage;
    private ImageView muteImage;
    private TextView nicknameText;
    private ChatRoomMicPhoneDomain micPhoneUser;
    private ImageView tireBgImage;
    private TextView upMaiNameView;
    private LinearLayout zhiPaiLayout;
    private ImageView zhiPaiImage1;
    private ImageView zhiPaiImage2;
    private ImageView zhiPaiImage3;
    private ImageView zhiPaiImage4;
    private ImageView zhiPaiImage5;
    private ImageView[] zhiPaiImages;

    private int layoutType;
    private boolean datingMode;
    /**
     * Holds the pending hide task so that the next setZhiPaiImage call can cancel it.
     */
    private Runnable hideZhiPaiRunnable;

    public ControlRippleLayout(Context context) {
        this(context, null);
    }

    public ControlRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ControlRippleLayout);
        try {
            // Attribute index 0 of the ControlRippleLayout styleable; the default of 0 selects the
            // plain layout.
            layoutType = typedArray.getInt(0, 0);
        } finally {
            typedArray.recycle();
        }
        initViews();
    }

    private void initViews() {
        View view = null;
        // Type 3 uses view2, types 1 and 2 use view1, and any other value uses the base layout.
        if (layoutType == 3) {
            // Inflating with this as the root attaches the views and returns this layout, so the
            // lookups below search this view.
            view = View.inflate(context, R.layout.layout_controlripple_view2, this);
        } else if (layoutType == 1 || layoutType == 2) {
            view = View.inflate(context, R.layout.layout_controlripple_view1, this);
        } else {
            view = View.inflate(context, R.layout.layout_controlripple_view, this);
        }
        gifView = (GifMsgView) view.findViewById(R.id.iv_gif);
        rippleView = (WaveRippleView) view.findViewById(R.id.wRippleView);
        upMaiImage = (ImageView) view.findViewById(R.id.iv_imgUpMai);
        upMaiMaskImage = (ImageView) view.findViewById(R.id.iv_imgUpMai_mas);
        nicknameText = (TextView) view.findViewById(R.id.tv_upMai);
        muteImage = (ImageView) view.findViewById(R.id.mutestate);
        // Starting state: mute icon hidden, plus-mic placeholder shown and seat-avatar row hidden.
        muteImage.setVisibility(GONE);
        upMaiImage.setImageResource(R.drawable.img_gkroom_plus_mic);
        tireBgImage = (ImageView) view.findViewById(R.id.iv_tireBg);
        zhiPaiLayout = (LinearLayout) view.findViewById(R.id.ll_zhipai);
        zhiPaiLayout.setVisibility(GONE);
        zhiPaiImage1 = (ImageView) view.findViewById(R.id.zhipai01);
        zhiPaiImage2 = (ImageView) view.findViewById(R.id.zhipai02);
        zhiPaiImage3 = (ImageView) view.findViewById(R.id.zhipai03);
        zhiPaiImage4 = (ImageView) view.findViewById(R.id.zhipai04);
        zhiPaiImage5 = (ImageView) view.findViewById(R.id.zhipai05);
        // Array order is slot 1 to 5 and is handed to loadSeatAvatars as given.
        zhiPaiImages = new ImageView[]{zhiPaiImage1, zhiPaiImage2, zhiPaiImage3, zhiPaiImage4, zhiPaiImage5};

    }

    public void setLlZhiPaiVisibility(int visibility) {
        zhiPaiLayout.setVisibility(visibility);
    }

    public void setZhiPaiImage(String seatAvatar, String chairs) {
        // If seatAvatar or chairs is empty, nothing changes. All five images are
        // hidden first so none linger from an earlier call, and the whole row hides itself 4.5 s
        // later.
        if (TextUtils.isEmpty(seatAvatar) || TextUtils.isEmpty(chairs)) return;
        zhiPaiLayout.setVisibility(VISIBLE);
        zhiPaiImage1.setVisibility(GONE);
        zhiPaiImage2.setVisibility(GONE);
        zhiPaiImage3.setVisibility(GONE);
        zhiPaiImage4.setVisibility(GONE);
        zhiPaiImage5.setVisibility(GONE);
        MyUtils.loadSeatAvatars(context,seatAvatar,chairs,zhiPaiImages);
        // Removing the earlier task restarts the 4.5 s timer, so an older call cannot hide a newer
        // row early. On the first call the field is still null, which removeCallbacks ignores.
        zhiPaiLayout.removeCallbacks(hideZhiPaiRunnable);
        hideZhiPaiRunnable = new Runnable() {
            @Override
            public void run() {
                zhiPaiLayout.setVisibility(GONE);
            }
        };
        zhiPaiLayout.postDelayed(hideZhiPaiRunnable, 4500);
    }

    /**
     * 设置上麦人昵称
     *
     * @param tvUpMai
     */
    public void setTvUpMaiNmae(TextView tvUpMai) {
        // Only the reference is kept, and null is allowed; setOnMicPhoneUser and resetUpMai copy
        // the nickname into it.
        this.upMaiNameView = tvUpMai;
    }

    /**
     * 开启水波纹
     */
    public void startRipple() {
        rippleView.startRipple();
    }

    /**
     * 获取RoomMic用户
     *
     * @return
     */
    public ChatRoomMicPhoneDomain getChatRoomMicPhoneDomain() {
        return micPhoneUser;
    }

    /**
     * 设置上麦用户
     */
    public void setOnMicPhoneUser(ChatRoomMicPhoneDomain micPhoneUser) {
        this.micPhoneUser = micPhoneUser;
        // micPhoneUser must not be null. When this branch is taken, context must be a
        // YYSGroupKRoomActivity, or the cast throws.
        if (micPhoneUser.getSsId() == AccountCache.getUserId()) {
            // Only the logged-in user's own seat follows the connection flag here; the mute icon
            // on other seats is left to setMicMuit.
            if (Sheng.getRoomTempCache().isConnected())

            {
                muteImage.setVisibility(VISIBLE);
                ((YYSGroupKRoomActivity) context).micBtn.setBackgroundResource(R.drawable.groom_closemic);
            } else {
                muteImage.setVisibility(GONE);
                ((YYSGroupKRoomActivity) context).micBtn.setBackgroundResource(R.drawable.img_gkroom_mic);
            }
        }
        nicknameText.setText(micPhoneUser.getNickname());
        if (upMaiNameView != null) {
            upMaiNameView.setText(micPhoneUser.getNickname());
        }
        // The avatar URL is requested at 75x75, with the plus-mic drawable passed alongside it to
        // the loader.
        String url = YYSCOSClient.pullSizeImagePath(getContext(), micPhoneUser.getProfilePath(), 75, 75);
        ImageLoader.getInstance().loadUrl(getContext(), url, R.drawable.img_gkroom_plus_mic, upMaiImage);
        // For the logged-in user, a cached headdress other than the literal "headdressUrl_Normal"
        // is used instead of the one in micPhoneUser. Otherwise micPhoneUser's headdress is shown and, for that
        // user, cached.
        if (AppConfig.getLoginUserSsid() == micPhoneUser.getSsId() && !"headdressUrl_Normal".equals(RoomTempCache.headdressUrlNormal)) {
            setTireDrawable(RoomTempCache.headdressUrlNormal, null);
        } else {
            setTireDrawable(micPhoneUser.getHeaddressUrl(), null);
            if (AppConfig.getLoginUserSsid() == micPhoneUser.getSsId()) {
                RoomTempCache.headdressUrlNormal = micPhoneUser.getHeaddressUrl();
            }
        }
    }

    /**
     * 设置头饰框
     */
    public void setTireDrawable(String tireUrl, ChatRoomInfoDomain info) {
        // Layout type 2 ignores this call entirely. A URL shows the 100x100 frame and hides the
        // mask. An empty URL hides the frame, and the host mask then shows only outside dating
        // mode when info's room background is "0"; setOnMicPhoneUser passes null info, so that
        // branch never shows the mask there.
        if (layoutType != 2) {
            if (!TextUtils.isEmpty(tireUrl)) {
                tireBgImage.setVisibility(VISIBLE);
                upMaiMaskImage.setVisibility(INVISIBLE);
                String url = YYSCOSClient.pullSizeImagePath(context, tireUrl, 100, 100);
                ImageLoader.getInstance().loadUrl(context, url, 0, tireBgImage);
            } else {
                tireBgImage.setVisibility(GONE);
                if (!datingMode && info != null) {
                    if ("0".equals(info.getRoomBg())) {
                        upMaiMaskImage.setVisibility(VISIBLE);
                        upMaiMaskImage.setImageResource(R.drawable.christ_host);
                    }
                }
            }
        }
    }

    /**
     * 设置Mic
     */
    public void setMicMuit(int state) {
        // Only state 2 shows the mute icon; any other value hides it.
        if (2 == state) {
            muteImage.setVisibility(VISIBLE);
        } else {
            muteImage.setVisibility(GONE);
        }

    }

    /**
     * 重置上麦信息
     */
    public void resetUpMai(ChatRoomInfoDomain info) {
        // getChatRoomMicPhoneDomain returns null after this, so callers must not assume a seat
        // user.
        micPhoneUser = null;

        nicknameText.setText("暂无主持");
        if (upMaiNameView != null) {
            upMaiNameView.setText("暂无主持");
        }
        muteImage.setVisibility(GONE);
        upMaiImage.setImageResource(R.drawable.img_gkroom_plus_mic);

        tireBgImage.setVisibility(GONE);
        // Same mask rule as in setTireDrawable; when it does not apply, the mask keeps its current
        // visibility.
        if (!datingMode && info != null) {
            if ("0".equals(info.getRoomBg())) {
                upMaiMaskImage.setVisibility(VISIBLE);
                upMaiMaskImage.setImageResource(R.drawable.christ_host);
            }
        }
    }

    public GifMsgView getGifView() {
        return gifView;
    }

    /**
     * 在没有或者卸载头饰框的情况设置头像遮罩
     *
     * @param imgUpMai_Mas
     */
    public void setImgUpMaiMas(String imgUpMai_Mas) {
        // While a headdress frame shows, the mask is left alone, so this method never shows both
        // together; datingMode is not checked here.
        if (tireBgImage.getVisibility() == VISIBLE) return;
        if ("0".equals(imgUpMai_Mas)) {
            upMaiMaskImage.setVisibility(VISIBLE);
            upMaiMaskImage.setImageResource(R.drawable.christ_host);
        } else {
            upMaiMaskImage.setVisibility(INVISIBLE);
        }
    }

    public void setDatingView(boolean datingMode) {
        // The flag only affects later setTireDrawable and resetUpMai calls; the mask is hidden
        // straight away.
        this.datingMode = datingMode;
        upMaiMaskImage.setVisibility(INVISIBLE);
    }


}
