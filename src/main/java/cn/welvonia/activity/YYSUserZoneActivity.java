/*
 * Shows a user's profile zone. The page has a collapsing header with avatar, name, age, VIP and
 * official badges, follow and fan counts, and an optional family-room row, above a four-page
 * ViewPager of data, skill, room and album fragments. onCreate reads the target ssId and a
 * skill-tab flag from the Intent, builds the views and the pager, and only then binds the tab
 * strip to the pager. Each onResume fires three independent async loads whose callbacks write into
 * the header views and into the shared user and familyRoom fields. A single click listener
 * dispatches every header and toolbar tap by view id, and many branches do nothing until user has
 * loaded.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSPersonShareDialog;
import cn.welvonia.activity.dialog.YYSShowImageDialog;
import cn.welvonia.activity.tabfragment.UserAlbumFragment;
import cn.welvonia.activity.tabfragment.UserDataFragment;
import cn.welvonia.activity.tabfragment.UserRoomFragment;
import cn.welvonia.activity.tabfragment.UserSkillFragment;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.widget.CircleImageView;
import cn.welvonia.widget.MyToolBar;
import cn.welvonia.widget.blurkit.BlurLayout;
import cn.welvonia.widget.flycotablayout.SlidingTabLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class YYSUserZoneActivity extends YYSBaseActivity
		implements AppBarLayout.OnOffsetChangedListener {
	/**
	 * Tab titles in pager order: data, skills, room, album. The adapter and the tab strip both
	 * index this array by position, so it must stay in step with the fragment list built in
	 * setupViewPager.
	 */
	private String[] tabTitles = { "资料", "技能", "房间", "相册" };
	/**
	 * The ssId of the profile being shown, read from the "userzonessid" extra; it is 0 when the
	 * extra is missing. Every load, every fragment and the share link are keyed on it.
	 */
	private long userSsId;
	private CircleImageView avatarImage;
	private TextView nameText;
	private LinearLayout ageLayout;
	private TextView ageText;
	private ImageView vipImage;
	private ImageView officialImage;
	private LinearLayout attentionLayout;
	private TextView attentionCountText;
	private LinearLayout followLayout;
	private TextView followCountText;
	private TextView addFollowText;

	private Button chatButton;
	private ImageButton orderButton;
	private LinearLayout moreLayout;
	private LinearLayout familyLayout;
	private TextView currentRoomText;
	private ImageView currentRoomTag;

	private YYSPersonShareDialog shareDialog;

	/**
	 * Set only when loadUserInfo gets a non-null result, so it stays null until the first load
	 * returns. Click branches that read it check for null first.
	 */
	private UserDomain user;
	/**
	 * Holds the room from the last successful loadRoomInfo. A later empty or failed load hides the
	 * family row but does not clear this field.
	 */
	private ChatRoomInfoDomain familyRoom;

	private List<Fragment> fragments;// fragments集合
	private UserDataFragment dataFragment;// 用户资料
	private UserSkillFragment skillFragment;// 用户技能
	private UserRoomFragment roomFragment;// 用户房间
	private UserAlbumFragment albumFragment;// 用户相册
	private LinearLayout zoneLayout;
	private AppBarLayout appBarLayout;
	private MyToolBar toolBar;
	private FrameLayout blurFrame;
	private BlurLayout blurView;
	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;
	private ImageView closeBackImage;
	private ImageButton myInfoButton;
	/**
	 * Set from the "jumpSkillList" extra. When true, initViews opens the pager on index 1, the
	 * skills page.
	 */
	private boolean jumpToSkillList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yysuser_zone);
		this.userSsId = getIntent().getLongExtra("userzonessid", 0);
		this.jumpToSkillList = getIntent().getBooleanExtra("jumpSkillList",
				false);
		initViews();
		// This needs the adapter already set by initViews. The titles are matched to pages
		// by position.
		tabLayout.setViewPager(viewPager, tabTitles);
		// Reports an analytics event through Umeng's MobclickAgent each time the activity is
		// created.
		MobclickAgent.onEvent(hostActivity, "15");
	}

	private void initViews() {
		zoneLayout = (LinearLayout) findView(R.id.ll_user_zone);
		appBarLayout = (AppBarLayout) findView(R.id.appBarLayout);
		appBarLayout.addOnOffsetChangedListener(this);
		tabLayout = (SlidingTabLayout) findView(R.id.tabs_user_zone);
		viewPager = (ViewPager) findView(R.id.viewpager);
		toolBar = (MyToolBar) findView(R.id.toolbar);
		avatarImage = (CircleImageView) findView(R.id.civ_user_avatar);
		nameText = (TextView) findView(R.id.tv_user_name);
		ageLayout = (LinearLayout) findView(R.id.ll_age);
		ageText = (TextView) findView(R.id.tv_age);
		vipImage = (ImageView) findView(R.id.iv_vip);
		officialImage = (ImageView) findView(R.id.iv_guanfang);
		attentionLayout = (LinearLayout) findView(R.id.ll_user_attention);
		attentionCountText = (TextView) findView(R.id.tv_user_attention);
		followLayout = (LinearLayout) findView(R.id.ll_user_follow);
		followCountText = (TextView) findView(R.id.tv_user_follow);
		addFollowText = (TextView) findView(R.id.tv_add_follow);
		myInfoButton = (ImageButton) findView(R.id.tv_myinfo_btn);
		chatButton = (Button) findView(R.id.btn_user_chat);
		orderButton = (ImageButton) findView(R.id.ibt_user_order);
		moreLayout = (LinearLayout) findView(R.id.ll_user_more);

		familyLayout = (LinearLayout) findView(R.id.ll_zone_family);
		currentRoomText = (TextView) findView(R.id.tv_currRoom);
		currentRoomTag = (ImageView) findView(R.id.iv_currRoom_tag);

		blurFrame = (FrameLayout) findView(R.id.fl_blur);

		blurView = (BlurLayout) findView(R.id.blurLayout);

		closeBackImage = (ImageView) findView(R.id.iv_user_zone_close_back);

		// Starts hidden; loadUserInfo decides the real visibility once login state and the user
		// are known.
		moreLayout.setVisibility(View.GONE);

		// Owner check. When viewing yourself, the follow text is hidden and the info button shown.
		// For anyone else, the info button is hidden and so is the toolbar right button, which is
		// the one that opens the share dialog.
		if (userSsId == Sheng.getInstance().getCurrentUser().getSsId()) {
			addFollowText.setVisibility(View.GONE);
			myInfoButton.setVisibility(View.VISIBLE);
		} else {
			toolBar.hideRightButton();
			myInfoButton.setVisibility(View.GONE);
		}

		setSupportActionBar(toolBar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The toolbar title stays invisible here; onOffsetChanged fades it in as the header
		// collapses.
		toolBar.hideTitle();

		// With four pages, a limit of 3 keeps every fragment alive, so switching tabs never
		// recreates a page and dataFragment stays attached for handleMessageEvent.
		viewPager.setOffscreenPageLimit(3);
		setupViewPager(viewPager);
		bindListeners();
		// Runs after setupViewPager because setCurrentItem needs the adapter already installed.
		if (jumpToSkillList) {
			viewPager.setCurrentItem(1);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.civ_user_avatar:
				// Opens the full-size viewer only when a profile image path exists; taps before
				// the user loads are ignored.
				if (user != null && !TextUtils.isEmpty(user.getProfilePath())) {
					YYSShowImageDialog dialog = new YYSShowImageDialog(
							hostActivity, user.getProfilePath(),
							user.getNickname(), true, true);
					dialog.show();
				}
				break;
			case R.id.ll_user_attention:
				if (user != null) {
					Intent attentionIntent = new Intent(hostActivity,
							YYSAttentionListActivity.class);
					attentionIntent.putExtra("user_id", user.getSsId());
					startActivity(attentionIntent);
				}
				break;
			case R.id.ll_user_follow:
				if (user != null) {
					Intent followIntent = new Intent(hostActivity,
							YYSFollowActivity.class);
					followIntent.putExtra("user_id", user.getSsId());
					startActivity(followIntent);
				}
				break;
			case R.id.tv_add_follow:
				if (!Sheng.getInstance().isLogin()) {
					Intent intent = new Intent(YYSUserZoneActivity.this,
							YYSLoginActivity.class);
					YYSUserZoneActivity.this.startActivity(intent);
				} else {
					// Follow or unfollow is chosen from the button's current label, which
					// loadFollowState, followUser and unfollowUser keep updated. "已关注" (followed)
					// means a tap unfollows; any other label, including "+关注", follows. It uses
					// the userSsId field, so it works even before user loads.
					String followBtnText = addFollowText.getText().toString();
					if ("已关注".equals(followBtnText)) {
						unfollowUser(userSsId);
					} else {
						followUser(userSsId);
					}
				}
				break;
			case R.id.tv_myinfo_btn: // 个人资料
				// Opens the editor only for the owner's own loaded profile, passing the whole
				// UserDomain as an extra.
				if (user != null
						&& Sheng.getInstance().getCurrentUser().getSsId() == user
								.getSsId()) {
					Intent userInfoIntent = new Intent(hostActivity,
							YYSDisplayUserInfoActivity.class);
					userInfoIntent.putExtra("user_info", user);
					hostActivity.startActivity(userInfoIntent);
				}
				break;
			case R.id.ll_zone_family:
				if (familyRoom != null) {
					enterRoom(familyRoom.getCrId(), null);
				}
				break;
			case R.id.btn_user_chat:
				if (Sheng.getInstance().isLogin()) {
					if (user != null) {
						Intent privatechatIntent = new Intent(hostActivity,
								YYSSendPrivateMsgActivity.class);
						privatechatIntent.putExtra("private_msg_ssid",
								user.getSsId());
						privatechatIntent
								.putExtra("private_msg_accid", user.getAccId());
						startActivity(privatechatIntent);
					}
				} else {
					startActivity(new Intent(hostActivity,
							YYSLoginActivity.class));
				}
				break;
			case R.id.ibt_user_order:
				if (Sheng.getInstance().isLogin()) {
					// A zero or negative skill count, or a user not yet loaded, gives a toast
					// instead of opening the order screen.
					if (user == null || user.getSkillNum() <= 0) {
						showToast("TA还没有服务技能哦~");
					} else {
						Intent userSkillIntent = new Intent(hostActivity,
								YYSPlaceOrderActivity.class);
						userSkillIntent.putExtra("tag_order_user_ssid",
								user.getSsId());
						startActivity(userSkillIntent);
					}
				} else {
					startActivity(new Intent(hostActivity,
							YYSLoginActivity.class));
				}
				break;
			case R.id.iv_user_zone_close_back:
				finish();
				break;
			case R.id.toolbar_leftbutton:
				finish();
				break;
			case R.id.toolbar_rightbutton:
				// The dialog is created once and reused. Its share content is rebuilt on every
				// show, so it reflects the latest loaded user. Before the user loads, the title
				// falls back to a fixed name and no image is set. The web link is SHARED_WEB_URL1
				// followed by the ssId digits; for example, ssId 1234 appends "1234".
				if (shareDialog == null) {
					shareDialog = new YYSPersonShareDialog(hostActivity,
							userSsId);
				}
				if (shareDialog != null && !shareDialog.isShowing()) {
					shareDialog.show();
					SharedInfoDomain domain = new SharedInfoDomain();
					domain.setTitle(String.format(
							getString(R.string.share_title),
							user == null ? "声声聊天交友" : user.getNickname()));
					domain.setText(getString(R.string.share_text));
					if (user != null) {
						domain.setImageUrl(user.getProfilePath());
					}
					domain.setWebUrl(SharedInfoDomain.SHARED_WEB_URL1
							+ userSsId);
					domain.setSharedType(0);
					shareDialog.setShareDomain(domain);
				}
				break;
			default:
				break;
			}
		}
	};

	private void bindListeners() {
		avatarImage.setOnClickListener(clickListener);
		// Both toolbar buttons share this one listener; onClick tells them apart by the ids
		// toolbar_leftbutton and toolbar_rightbutton.
		toolBar.setLeftButtonOnClickLinster(clickListener);
		toolBar.setRightButtonOnClickLinster(clickListener);
		chatButton.setOnClickListener(clickListener);
		orderButton.setOnClickListener(clickListener);
		attentionLayout.setOnClickListener(clickListener);
		followLayout.setOnClickListener(clickListener);
		addFollowText.setOnClickListener(clickListener);
		familyLayout.setOnClickListener(clickListener);
		myInfoButton.setOnClickListener(clickListener);
		closeBackImage.setOnClickListener(clickListener);
	}

	private void setupViewPager(ViewPager viewPager) {
		// Each of the four pages is created for the same ssId. The add order here fixes each
		// page's index and must match tabTitles.
		fragments = new ArrayList<Fragment>();
		dataFragment = UserDataFragment.newInstance(this.userSsId);
		skillFragment = UserSkillFragment.newInstance(this.userSsId);
		roomFragment = UserRoomFragment.newInstance(this.userSsId);
		albumFragment = UserAlbumFragment.newInstance(this.userSsId);
		fragments.add(dataFragment);
		fragments.add(skillFragment);
		fragments.add(roomFragment);
		fragments.add(albumFragment);
		viewPager.setAdapter(new DataAdapter(getSupportFragmentManager(),
				fragments, tabTitles));
	}

	/**
	 * Serves pages straight from the given list; the constructor swaps a null list for an empty
	 * one. getPageTitle reads titles[position] with no bounds check, so titles needs at least as
	 * many entries as fragments.
	 */
	class DataAdapter extends FragmentPagerAdapter {
		protected List<Fragment> fragments;
		protected String[] titles;

		public DataAdapter(FragmentManager fragmentManager,
				List<Fragment> fragments, String[] titles) {
			super(fragmentManager);
			this.fragments = (fragments == null ? new ArrayList<Fragment>()
					: fragments);
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return isEmpty() ? null : fragments.get(position);
		}

		@Override
		public int getCount() {
			return isEmpty() ? 0 : fragments.size();
		}

		public boolean isEmpty() {
			return fragments == null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	public void handleMessageEvent(MessageEvent event) {
		// Only events whose state is 2004 are handled: they make the data page reload its user
		// info. All other events are ignored here.
		if (event.getState() == 2004) {
			dataFragment.loadUserInfo();
		}
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Alpha is the fraction of the header scrolled away. For example, with a total range of
		// 400 and an offset of -100, alpha is 100/400 = 0.25. Fully expanded (offset 0) gives 0,
		// and fully collapsed (offset -400) gives 1.0.
		float alpha;
		int scrollRange = appBarLayout.getTotalScrollRange();
		int abs = Math.abs(verticalOffset);
		alpha = (float) abs / scrollRange * 1.0f;
		toolBar.setTitleAlpha(alpha);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the editor, the follow lists, login or chat
		// refreshes the header. The three loads are independent, and their callbacks may arrive in
		// any order.
		loadUserInfo(this.userSsId);
		loadFollowState(this.userSsId);
		loadRoomInfo(this.userSsId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the album page, whatever the request code.
		if (albumFragment != null) {
			albumFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 加关注
	 */
	public void followUser(long userSsId) {
		// Result code 1 means success: it shows a toast and switches the label to followed. Code
		// -1 only shows a toast and leaves the label unchanged. Any other code, or an error, shows
		// the failure toast.
		IPersonServiceImpl.getInstance().followUser(userSsId, new ICommonListener() {
			@Override
			public void onSuccess(Object result) {
				handleFollowResult((Long) result);
			}

			public void handleFollowResult(Long result) {
				if (result == 1L) {
					showToast("关注成功");
					addFollowText.setText("已关注");
				} else if (result == -1L) {
					showToast("已关注");
				} else {
					showToast("关注失败");
				}
			}

			@Override
			public void onError(Exception e) {
				showToast("关注失败");
			}
		});
	}

	/**
	 * 取消关注
	 */
	public void unfollowUser(long userSsId) {
		// Only result 1 counts as success and resets the label to "+关注". Any other code or an
		// error just shows the failure toast.
		IPersonServiceImpl.getInstance().unfollowUser(userSsId, new ICommonListener() {
			@Override
			public void onSuccess(Object result) {
				handleUnfollowResult((Long) result);
			}

			public void handleUnfollowResult(Long result) {
				if (result == 1L) {
					showToast("取消关注成功");
					addFollowText.setText("+关注");
				} else {
					showToast("取消关注失败");
				}
			}

			@Override
			public void onError(Exception e) {
				showToast("取消关注失败");
			}
		});
	}

	/**
	 * 获取关注状态
	 */
	private void loadFollowState(long userSsId) {
		IPersonServiceImpl.getInstance().queryFollowRelation(userSsId,
				new ICommonListener() {
					@Override
					public void onSuccess(Object result) {
						handleFollowState((Long) result);
					}

					public void handleFollowState(Long result) {
						// Relation codes 1 and 2 both show the followed label. Any other code, and
						// any error, shows "+关注", which makes the next tap a follow.
						if (result == 1L || result == 2) {
							addFollowText.setText("已关注");
						} else {
							addFollowText.setText("+关注");
						}
					}

					@Override
					public void onError(Exception e) {
						addFollowText.setText("+关注");
					}
				});
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo(long userSsId) {
		IAccountServiceImpl.getInstance().getUserInfo(userSsId,
				new ICommonListener() {
					@Override
					public void onSuccess(Object result) {
						handleUserInfo((UserDomain) result);
					}

					public void handleUserInfo(UserDomain result) {
						if (result != null) {
							user = result;
							// Requests a 60x60 sized avatar URL; the default head image is passed
							// to the loader as the placeholder.
							String url = YYSCOSClient
									.pullSizeImagePath(hostActivity,
											result.getProfilePath(), 60, 60);
							ImageLoader.getInstance().loadUrl(
									YYSUserZoneActivity.this, url,
									R.drawable.default_head_img, avatarImage);
							// The VIP badge shows only when the valid flag is 1 and the level is
							// above 1. For example, level 1 with a valid flag of 1 stays hidden.
							if (result.getVipIsValid() == 1
									&& result.getVip() > 1) {
								vipImage.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().loadUrl(hostActivity,
										result.getVipIcoUrl2(), 0, vipImage);
							} else {
								vipImage.setVisibility(View.GONE);
							}
							toolBar.setTitle(result.getNickname());
							nameText.setText(result.getNickname());
							// Reads user, which was assigned from result just above, so both refer
							// to the same object.
							ageText.setText(user.getAge() + "");
							// Sex 1 gets one background; any other value, including 0, gets the
							// other.
							if (result.getSex() == 1) {
								ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
							} else {
								ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
							}
							if (result.getOfficialMark() == 1) {
								officialImage.setVisibility(View.VISIBLE);
							} else {
								officialImage.setVisibility(View.GONE);
							}
							attentionCountText.setText(result.getFollowNum()
									+ "");// 关注数
							followCountText.setText(result.getFansNum() + "");// 粉丝数

							// Visibility of the more bar depends on login state. Logged in and
							// viewing yourself hides it. Logged in and viewing someone else shows
							// it, with the order button only when the skill count is above 0.
							// Logged in with no current user hides it. Not logged in shows it,
							// with the order button left as is, so chat and order taps route to
							// login. userSsId here is the method parameter.
							if (Sheng.getInstance().isLogin()) {
								UserDomain currentUser = Sheng.getInstance()
										.getCurrentUser();
								if (currentUser != null) {
									if (userSsId == currentUser.getSsId()) {
										moreLayout.setVisibility(View.GONE);
									} else {
										moreLayout.setVisibility(View.VISIBLE);
										if (0L >= result.getSkillNum()) {
											orderButton.setVisibility(View.GONE);
										} else {
											orderButton
													.setVisibility(View.VISIBLE);
										}
									}
								} else {
									moreLayout.setVisibility(View.GONE);
								}
							} else {
								moreLayout.setVisibility(View.VISIBLE);
							}

							// A frozen flag of 1 hides the share button, shows the blur overlay,
							// and forces one redraw of the blur view 1000 ms later. Any other
							// value hides the overlay but does not bring the right button back.
							if (1 == result.getFrozen()) {
								toolBar.hideRightButton();
								blurFrame.setVisibility(View.VISIBLE);
								blurView.setVisibility(View.VISIBLE);
								blurView.postDelayed(new Runnable() {
									@Override
									public void run() {
										blurView.invalidate();
									}
								}, 1000);
							} else {
								blurFrame.setVisibility(View.GONE);
								blurView.setVisibility(View.GONE);
							}
						} else {
							moreLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(Exception e) {
					}
				});
	}

	/**
	 * 获取用户家族
	 */
	public void loadRoomInfo(long userSsId) {
		// A null result, or one whose crId is 0 or below, hides the family row. Otherwise the row
		// shows "【ID:" + showId + "】" + title; for example, showId 8866 with title "Music" gives
		// "【ID:8866】Music". Tapping the row enters familyRoom by its crId.
		IChatRoomServiceImpl.getInstance().queryPersonalRoom(userSsId, new ICommonListener() {
			@Override
			public void onSuccess(Object result) {
				handleRoomInfo((ChatRoomInfoDomain) result);
			}

			public void handleRoomInfo(ChatRoomInfoDomain result) {
				if (result != null && result.getCrId() > 0L) {
					familyLayout.setVisibility(View.VISIBLE);
					familyRoom = result;
					currentRoomText.setText("【ID:" + result.getShowId() + "】"
							+ result.getRoomTitle());
					ImageLoader.getInstance().loadUrl(hostActivity,
							result.getRoomTagUrl(), R.drawable.img_roomtag_kg,
							currentRoomTag);
				} else
					familyLayout.setVisibility(View.GONE);
			}

			@Override
			public void onError(Exception e) {
				familyLayout.setVisibility(View.GONE);
			}
		});
	}

}
