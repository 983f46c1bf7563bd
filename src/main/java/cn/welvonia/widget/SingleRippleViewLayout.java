/*
 * Provides a FrameLayout seat for a single-host room that inflates one layout holding the avatar,
 * name, ripple animation, mute icon, mask, invite text, GIF view, headdress image and a row of
 * five small avatars. The seat is filled by setOnSingerUser or setOnBossUser and reset by
 * clearSinger or clearBoss, which share the empty flag read by hasUser. Headdress URLs for the
 * logged-in user go through the static RoomTempCache.headdressUrl, so setTireDrawable(url, isBoss)
 * does nothing until the matching user has been set. The small-avatar row hides itself 4.5 seconds
 * after the latest setZhiPaiImage call.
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
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

public class SingleRippleViewLayout extends FrameLayout {

	private WaveRippleView waveRippleView;

	private ImageView avatarImage;

	private ImageView muitVoiceIcon;

	private TextView nameText;

	private TextView inviteText;

	private View maskView;

	private GifMsgView gifView;

	private LinearLayout zhiPaiLayout;
	private ImageView zhiPaiIcon1;
	private ImageView zhiPaiIcon2;
	private ImageView zhiPaiIcon3;
	private ImageView zhiPaiIcon4;
	private ImageView zhiPaiIcon5;
	/**
	 * Holds the five icons in order 01 to 05; this array, not the single fields, is what
	 * loadSeatAvatars fills.
	 */
	private ImageView[] zhiPaiIcons;
	/**
	 * The pending hide task, kept so that a later setZhiPaiImage call can cancel it before
	 * scheduling a new one.
	 */
	private Runnable zhiPaiHideRunnable;

	private UserDomain singerUser;
	private UserDomain bossUser;

	/**
	 * Shared by both roles: whichever clear method runs last makes hasUser return false, whatever
	 * the other user field still holds.
	 */
	private boolean empty = true;
	private Context context;

	private ImageView tireBgImage;

	public SingleRippleViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// context must be assigned before initView, because the inflate call uses it.
		initView();
	}

	public SingleRippleViewLayout(Context context) {
		this(context, null);
	}

	public SingleRippleViewLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		// Passing this as root attaches the inflated children directly to this layout, so the
		// lookups below search this seat only.
		View view = View.inflate(context, R.layout.layout_single_ripple_view, this);
		gifView = (GifMsgView) view.findViewById(R.id.iv_gif);
		waveRippleView = (WaveRippleView) view.findViewById(R.id.wRippleView);
		avatarImage = (ImageView) view.findViewById(R.id.iv_imgUpMai);
		muitVoiceIcon = (ImageView) view.findViewById(R.id.singe_muit);
		nameText = (TextView) view.findViewById(R.id.tv_upMai);
		inviteText = (TextView) view.findViewById(R.id.tv_invite);
		maskView = view.findViewById(R.id.maskHeader);
		nameText.setText("");
		tireBgImage = (ImageView) view.findViewById(R.id.iv_tireBg);
		zhiPaiLayout = (LinearLayout) view.findViewById(R.id.ll_zhipai);
		zhiPaiLayout.setVisibility(GONE);
		zhiPaiIcon1 = (ImageView) view.findViewById(R.id.zhipai01);
		zhiPaiIcon2 = (ImageView) view.findViewById(R.id.zhipai02);
		zhiPaiIcon3 = (ImageView) view.findViewById(R.id.zhipai03);
		zhiPaiIcon4 = (ImageView) view.findViewById(R.id.zhipai04);
		zhiPaiIcon5 = (ImageView) view.findViewById(R.id.zhipai05);
		zhiPaiIcons = new ImageView[5];
		zhiPaiIcons[0] = zhiPaiIcon1;
		zhiPaiIcons[1] = zhiPaiIcon2;
		zhiPaiIcons[2] = zhiPaiIcon3;
		zhiPaiIcons[3] = zhiPaiIcon4;
		zhiPaiIcons[4] = zhiPaiIcon5;
	}

	/**
	 * 设置头像上面质押的显示和隐藏
	 */
	public void setLlZhiPaiVisibility(int visibility){
		zhiPaiLayout.setVisibility(visibility);
	}

	public void setZhiPaiImage(String avatarUrls, String defaultAvatar) {
		// Needs a non-empty avatarUrls and default; otherwise the area is left untouched.
		if (!TextUtils.isEmpty(avatarUrls) && !TextUtils.isEmpty(defaultAvatar)) {
			// All five icons are hidden first, so icons from an earlier, longer list do not stay
			// on screen; loadSeatAvatars decides which ones to fill.
			zhiPaiLayout.setVisibility(VISIBLE);
			zhiPaiIcon1.setVisibility(GONE);
			zhiPaiIcon2.setVisibility(GONE);
			zhiPaiIcon3.setVisibility(GONE);
			zhiPaiIcon4.setVisibility(GONE);
			zhiPaiIcon5.setVisibility(GONE);
			MyUtils.loadSeatAvatars(context, avatarUrls, defaultAvatar, zhiPaiIcons);
			//延迟4.5秒钟质押区域消失
			zhiPaiLayout.removeCallbacks(zhiPaiHideRunnable);
			zhiPaiHideRunnable = new Runnable() {
				@Override
				public void run() {
					zhiPaiLayout.setVisibility(GONE);
				}
			};
			zhiPaiLayout.postDelayed(zhiPaiHideRunnable, 4500);
		}
	}

	/**
	 * true shows a transparent placeholder; false shows the default seat avatar and the invite
	 * prompt.
	 */
	public void setAvatarState(boolean isUse) {
		if (isUse) {
			avatarImage.setImageResource(R.drawable.trancolor);
		} else {
			avatarImage.setImageResource(R.drawable.single_room_user_avat);
			nameText.setText("点击沙发发出邀请");
		}
	}

	public void setMuitVoice(boolean isVoice) {
		if (isVoice) {
			muitVoiceIcon.setVisibility(View.VISIBLE);
		} else {
			muitVoiceIcon.setVisibility(View.GONE);
		}
	}

	public void startRipple(){
		waveRippleView.startRipple();
	}

	public void setOnSingerUser(UserDomain singerUser) {
		this.singerUser = singerUser;
		empty = false;

		nameText.setText(singerUser.getNickname());
		// singerUser must be non-null; the transparent drawable is the placeholder while the
		// profile image loads.
		ImageLoader.getInstance().loadUrl(getContext(), singerUser.getProfilePath(), R.drawable.trancolor, avatarImage);
	}

	public void clearSinger() {
		singerUser = null;
		empty = true;
		nameText.setText("");
		avatarImage.setImageResource(R.drawable.trancolor);
		waveRippleView.stopRipple();
		tireBgImage.setVisibility(GONE);
	}

	/**
	 * For the logged-in user, a cached headdress other than the marker "headdressUrl_Normal" wins
	 * over url; otherwise url is shown and, if this seat holds the logged-in user, stored.
	 * Example: logged-in boss with the marker cached and url A shows A and caches A; a later call
	 * with url B still shows A.
	 */
	public void setTireDrawable(String url, boolean isBoss) {
		if (isBoss) {
			if (bossUser != null) {
				if (AppConfig.getLoginUserSsid() == bossUser.getSsId() && !"headdressUrl_Normal".equals(RoomTempCache.headdressUrl)) {
					setTireDrawable(RoomTempCache.headdressUrl);
				} else {
					setTireDrawable(url);
					//如果自己是老板,那么就记录字符串，想要的时候就取出来用
					if(AppConfig.getLoginUserSsid() == bossUser.getSsId()){
						RoomTempCache.headdressUrl = url;
					}
				}
			}
		} else {
			if (singerUser != null) {
				if (AppConfig.getLoginUserSsid() == singerUser.getSsId() && !"headdressUrl_Normal".equals(RoomTempCache.headdressUrl)) {
					setTireDrawable(RoomTempCache.headdressUrl);
				} else {
					setTireDrawable(url);
					//如果自己是主播,那么就记录字符串，想要的时候就取出来用
					if(AppConfig.getLoginUserSsid() == singerUser.getSsId()){
						RoomTempCache.headdressUrl = url;
					}
				}
			}
		}
	}

	public void setTireDrawable(String url) {
		if (!TextUtils.isEmpty(url)) {
			tireBgImage.setVisibility(VISIBLE);
			// Requests a 120 by 120 sized image path, then loads it with placeholder 0.
			String tmpUrl = YYSCOSClient.pullSizeImagePath(context, url, 120, 120);
			ImageLoader.getInstance().loadUrl(context, tmpUrl,0, tireBgImage);
		} else {
			// A null or empty url hides the headdress instead of clearing its image.
			tireBgImage.setVisibility(GONE);
		}
	}

	public void setOnBossUser(UserDomain bossUser) {
		this.bossUser = bossUser;
		empty = false;
		// bossUser must be non-null; unlike the singer, the default seat avatar is the
		// placeholder.
		nameText.setText(bossUser.getNickname());
		//设置头像
		ImageLoader.getInstance().loadUrl(getContext(), bossUser.getProfilePath(), R.drawable.single_room_user_avat, avatarImage);
	}
	public UserDomain getBosInfo(){
		return bossUser;
	}
	public UserDomain getSingerInfo(){
		return singerUser;
	}
	public void clearBoss() {
		bossUser = null;
		empty = true;
		// Unlike clearSinger, restores the default avatar and invite prompt so the seat reads as
		// inviting again.
		nameText.setText("点击沙发发出邀请");
		avatarImage.setImageResource(R.drawable.single_room_user_avat);
		waveRippleView.stopRipple();
		tireBgImage.setVisibility(GONE);
	}

	public boolean hasUser() {
		return !empty;
	}

	/** Shows the headdress kept in RoomTempCache again when the boss seat holds the logged-in user. */
	public void refreshBoss() {
		// Does nothing while the cache holds the marker or another user sits in the boss seat.
		if (bossUser != null && AppConfig.getLoginUserSsid() == bossUser.getSsId()
				&& !"headdressUrl_Normal".equals(RoomTempCache.headdressUrl)) {
			setTireDrawable(RoomTempCache.headdressUrl);
		}
	}

	public void showMask() {
		maskView.setVisibility(View.VISIBLE);
	}

	public void hideMask() {
		maskView.setVisibility(View.GONE);
	}

	public void setInviteVisible(int visible) {
		inviteText.setVisibility(visible);
	}
	
	/**
	 * Exposed so callers drive the GIF view directly; this class never touches it after lookup.
	 */
	public GifMsgView getGifView() {
		return gifView;
	}


}
