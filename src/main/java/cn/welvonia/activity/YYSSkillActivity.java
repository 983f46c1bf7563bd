/*
 * Shows one user skill's detail page: profile, cover image, optional video, voice clip, tags,
 * price, rating, song count and a paged comment list. Skill data and song count are fetched again
 * on every resume through UserSkillInfoImpl, and applyUserSkill stores the result in skillModel,
 * which renderSkill and every click handler read. Comments arrive ten at a time, and commentOffset
 * tracks how many have been received. The voice MediaPlayer, its voicePrepared flag and
 * SkillHandler cooperate: prepareVoice loads the clip, toggleVoice plays or pauses it, and the
 * handler cycles the icon frames while it plays. readExtras must run before initData, because the
 * comment adapter and the first comment request use the list and skillId it sets.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSPersonShareDialog;
import cn.welvonia.activity.dialog.YYSShowImageDialog;
import cn.welvonia.adapter.SkillCommentAdapter;
import cn.welvonia.domain.ChatUserSkillComment;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.domain.UserSkillSongSheetDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.RoomUtil;
import cn.welvonia.utils.VideoCacheUtil;
import cn.welvonia.widget.FlowLayout;
import cn.welvonia.widget.FullyLinearLayoutManager;
import cn.welvonia.widget.RatingBar;
import cn.welvonia.widget.SkillGiftDialog;
import cn.welvonia.widget.videolistplayer.videolist.widget.ScaleType;
import cn.welvonia.widget.videolistplayer.videolist.widget.TextureVideoView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.text.StrBuilder;

/**
 * 技能Activity
 * 
 */
public class YYSSkillActivity extends YYSBaseActivity implements
		View.OnClickListener, TextureVideoView.MediaPlayerCallback {

	/**
	 * Count of comments received so far, sent as the offset of the next page request;
	 * appendComments grows it and nothing resets it, so every load-more continues past the last
	 * page.
	 */
	private long commentOffset;

	private String ssId;
	private String skillId;
	private ImageView backView;
	private List<ChatUserSkillComment> comments;
	private ImageView moreView;
	private TwinklingRefreshLayout refreshLayout;
	private CountDownTimer refreshTimer;
	private RecyclerView commentList;
	private SkillCommentAdapter commentAdapter;
	private LinearLayout userInfoLayout;
	private ImageView headView;
	private TextView nickNameView;
	private ImageView sexView;
	private TextView ageView;
	private TextureVideoView videoView;
	private ImageView coverView;
	private ImageButton playButton;
	private TextView skillNameView;
	private TextView priceView;
	private TextView stateView;
	private TextView orderNumView;
	private RatingBar ratingBar;
	private TextView scoreView;
	private TextView labelsView;
	private RelativeLayout voiceLayout;
	private ImageView voicePlayIcon;
	private TextView voiceLengthView;
	private RelativeLayout songLayout;
	private LinearLayout songFlowLayout;
	private TextView songNumView;
	private View bottomView;
	private Button chatButton;
	private Button giftButton;
	private Button orderButton;
	private SkillGiftDialog giftDialog;
	private ChatUserSkillModelDomain skillModel;

	private String audioUrl;
	/**
	 * True only after the asynchronous prepare finishes; prepareVoice and onPause clear it, and
	 * toggleVoice refuses to play while it is false.
	 */
	private boolean voicePrepared;
	private MediaPlayer voicePlayer;
	private SkillHandler voiceHandler;
	private YYSPersonShareDialog shareDialog;
	/**
	 * Set from the isFromZone extra; when true, tapping the user info closes this screen instead
	 * of opening another user zone.
	 */
	private boolean fromZone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill);
		// Extras are read first because initData binds the comments list created here and requests
		// comments for skillId.
		readExtras();
		initViews();
		initData();
	}

	private void readExtras() {
		Intent intent = getIntent();
		ssId = intent.getStringExtra("ssId");
		skillId = intent.getStringExtra("skillId");
		fromZone = intent.getBooleanExtra("isFromZone", false);
		comments = new ArrayList<>();
	}

	private void initViews() {
		backView = (ImageView) findView(R.id.iv_back);
		moreView = (ImageView) findView(R.id.iv_dot);
		refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_skill);
		userInfoLayout = (LinearLayout) findView(R.id.layout_skill_user_info);
		headView = (ImageView) findView(R.id.iv_skill_head);
		nickNameView = (TextView) findView(R.id.tv_skill_nick_name);
		sexView = (ImageView) findView(R.id.iv_skill_sex);
		ageView = (TextView) findView(R.id.tv_skill_age);
		videoView = (TextureVideoView) findView(R.id.sv_skill_video);
		coverView = (ImageView) findView(R.id.iv_skill_cover);
		playButton = (ImageButton) findView(R.id.ib_skill_play);
		skillNameView = (TextView) findView(R.id.tv_skill_name);
		priceView = (TextView) findView(R.id.tv_skill_price);
		stateView = (TextView) findView(R.id.tv_skill_state);
		orderNumView = (TextView) findView(R.id.tv_skill_order_num);
		ratingBar = (RatingBar) findView(R.id.rating_skill);
		scoreView = (TextView) findView(R.id.tv_skill_score);
		labelsView = (TextView) findView(R.id.tv_skill_labels);
		voiceLayout = (RelativeLayout) findView(R.id.layout_skill_voice);
		voicePlayIcon = (ImageView) findView(R.id.iv_skill_voice_play);
		voiceLengthView = (TextView) findView(R.id.tv_skill_voice_length);
		songLayout = (RelativeLayout) findView(R.id.layout_skill_song);
		songFlowLayout = (LinearLayout) findView(R.id.ll_skill_song_flow);
		commentList = (RecyclerView) findView(R.id.rv_skill_comment);
		songNumView = (TextView) findView(R.id.tv_skill_song_num);
		chatButton = (Button) findView(R.id.bt_liao);
		giftButton = (Button) findView(R.id.bt_gift);
		orderButton = (Button) findView(R.id.bt_order);
		bottomView = findView(R.id.lin_bottomView);

		backView.setOnClickListener(this);
		moreView.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		playButton.setOnClickListener(this);
		videoView.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		songLayout.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		coverView.setOnClickListener(this);
	}

	private void initData() {
		// Created before any click can send it VOICE_START or VOICE_PAUSE from toggleVoice.
		voiceHandler = new SkillHandler(YYSSkillActivity.this);
		initCommentList();
		startRefreshTimer();
		initRefreshLayout();
		// Only the first page is requested here; later pages come from the load-more listener,
		// each using the current commentOffset.
		loadComments(skillId);
		giftDialog = new SkillGiftDialog(this);
	}

	private void initCommentList() {
		commentAdapter = new SkillCommentAdapter(YYSSkillActivity.this, comments);
		commentList.setLayoutManager(new FullyLinearLayoutManager(this));
		commentList.setNestedScrollingEnabled(false);
		commentList.setAdapter(commentAdapter);
	}

	private void startRefreshTimer() {
		// With a Long.MAX_VALUE duration and a 60000 ms interval the timer in effect never
		// finishes, so it redraws the comment rows once a minute until onDestroy cancels it.
		refreshTimer = new CountDownTimer(Long.MAX_VALUE, 60000) {

			@Override
			public void onTick(long millisUntilFinished) {
				commentAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {

			}
		};
		refreshTimer.start();
	}
	private void initRefreshLayout() {
		// Pull-to-refresh is off; only load-more at the bottom is active, and it fetches the next
		// page from commentOffset.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
				loadComments(skillId);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so changes made in screens opened from here show on return;
		// each reload renders the skill again and prepares the voice clip again.
		loadSkill(skillId);
		loadSongCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A player that is paused but still prepared is left alone; a playing one is stopped and
		// marked unprepared, so toggleVoice refuses it until the next onResume prepares it again
		// through loadSkill.
		if (voicePlayer != null && voicePlayer.isPlaying()) {
			voicePlayer.stop();
			voicePrepared = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_liao:
			// Chat, gift and order buttons all do nothing until skillModel has loaded, and send
			// logged-out users to the login screen.
			if (skillModel != null) {
				if (Sheng.getInstance().isLogin()) {
					Intent intent = new Intent(hostActivity, YYSSendPrivateMsgActivity.class);
					intent.putExtra("private_msg_ssid",
							skillModel.getSsId());
					intent.putExtra("private_msg_accid",
							skillModel.getAccId());
					startActivity(intent);
				} else {
					startActivity(new Intent(YYSSkillActivity.this, YYSLoginActivity.class));
				}
			}
			break;
		case R.id.iv_dot:
			// The share dialog is built once, lazily, and needs skillModel for its ssId, so taps
			// before the skill loads do nothing.
			if (shareDialog == null && skillModel != null)
				shareDialog = new YYSPersonShareDialog(hostActivity, skillModel.getSsId());
			if (shareDialog != null && !shareDialog.isShowing()){
				shareDialog.show();
				SharedInfoDomain shareInfo = new SharedInfoDomain();
				shareInfo.setTitle(String.format(getString(R.string.share_title),(skillModel == null?"声声聊天交友":skillModel.getNickname())));
				shareInfo.setText(getString(R.string.share_text));
				if (skillModel != null)
					shareInfo.setImageUrl(skillModel.getProfilePath());
				// The shared web link is the base URL followed by the skill owner's ssId, or 0
				// when no model is present.
				shareInfo.setWebUrl(SharedInfoDomain.SHARED_WEB_URL1 + (skillModel == null?0:skillModel.getSsId()));
				shareInfo.setSharedType(0);
				shareDialog.setShareDomain(shareInfo);
				return;
			}
			break;
		case R.id.bt_gift:
			if (skillModel != null) {
				if (Sheng.getInstance().isLogin()) {
					giftDialog.setTargetUserId(skillModel.getSsId());
					giftDialog.show();
				} else {
					startActivity(new Intent(YYSSkillActivity.this, YYSLoginActivity.class));
				}
			}
			break;
		case R.id.bt_order:
			if (skillModel != null) {
				if (Sheng.getInstance().isLogin()) {
					Intent intent = new Intent(hostActivity, YYSPlaceOrderActivity.class);
					intent.putExtra("tag_order_user_ssid",
							skillModel.getSsId());
					intent.putExtra("tag_order_skill_type",
							skillModel.getSkillTypeId());
					startActivity(intent);
				} else {
					startActivity(new Intent(YYSSkillActivity.this, YYSLoginActivity.class));
				}
			}
			break;
		case R.id.layout_skill_voice:
			toggleVoice();
			break;
		case R.id.sv_skill_video:
			stopVideo();
			break;
		case R.id.iv_skill_cover:
			if (skillModel != null && !TextUtils.isEmpty(skillModel.getSkillCover())) {
				new YYSShowImageDialog(hostActivity, skillModel.getSkillCover(), skillModel.getNickname(), true, true).show();
			}
			break;
		case R.id.ib_skill_play:
			toggleVideo();
			break;
		case R.id.layout_skill_user_info:
			openUserZone();
			break;
		case R.id.layout_skill_song:
			if (skillModel != null) {
				Intent intent = new Intent(hostActivity, YYSMusicListDetailActivity.class);
				intent.putExtra("tag_order_user_ssid",
						skillModel.getSsId());
				intent.putExtra("user_skill_id",
						skillModel.getSkillId());
				intent.putExtra("tag_order_skill_type",
						skillModel.getSkillTypeId());
				// Music list type 3 is sent when the skill belongs to the signed-in user,
				// otherwise type 2.
				if(skillModel.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()){//查看自己
					intent.putExtra("type_order_music",
							3);
				}else {
					intent.putExtra("type_order_music",
							2);
				}
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	private void loadSongCount() {

		try {
			// A null or non-numeric skillId makes Long.valueOf throw, and the catch below then
			// shows a count of zero.
			long skillIdValue = Long.valueOf(skillId);
			UserSkillInfoImpl.getInstance().loadSongSheetsBySkill(
					skillIdValue, 0, Integer.MAX_VALUE,
					new ICommonListener() {
						@Override
						public void onSuccess(Object result) {
							// The result is cast unchecked to a list of song sheets; its size
							// becomes the displayed count.
							updateSongCount((List<UserSkillSongSheetDomain>)result);
						}

						@Override
						public void onError(Exception e) {
							songNumView.setText("TA擅长的歌(0)");
						}
					});
		} catch (Exception e) {
			songNumView.setText("TA擅长的歌(0)");
		}
	}

	private void loadSkill(final String skillId) {


		// On failure the previous skillModel and the views already drawn are kept; only a toast is
		// shown.
		UserSkillInfoImpl.getInstance().queryUserSkillById(skillId, new ICommonListener() {
			@Override
			public void onSuccess(Object result) {
				applyUserSkill((ChatUserSkillModelDomain) result);
			}

			@Override
			public void onError(Exception e) {
				showToast("获取技能信息失败");
			}
		});


	}

	public void updateSongCount(List<UserSkillSongSheetDomain> skillList) {
		// A null or empty list shows zero; a list of 3 sheets shows "(3)".
		if (skillList != null && skillList.size() > 0) {
			songNumView.setText("TA擅长的歌" + "(" + skillList.size() + ")");
		} else {
			songNumView.setText("TA擅长的歌(0)");
		}
	}

	public void applyUserSkill(ChatUserSkillModelDomain userSkillInfo) {
		// The model is stored even when null, which turns the click handlers into no-ops, while
		// renderSkill leaves the views as they are.
		skillModel = userSkillInfo;
		renderSkill();
	}

	private void renderSkill() {
		if (skillModel == null) {
			return;
		}

		// The bottom action bar is hidden for logged-out users and for the owner viewing their own
		// skill.
		if (Sheng.getInstance().isLogin()) {
			if (Sheng.getInstance().getCurrentUser().getSsId() == skillModel
					.getSsId()) {
				bottomView.setVisibility(View.GONE);
			} else {
				bottomView.setVisibility(View.VISIBLE);
			}
		} else {
			bottomView.setVisibility(View.GONE);
		}

		// Only skill type 1 shows the song section; the tag flow layout is hidden in both
		// branches, so tags added by showSkillTags stay out of view.
		if (1 == skillModel.getSkillTypeId()) {
			songLayout.setVisibility(View.VISIBLE);
			songFlowLayout.setVisibility(View.GONE);
		} else {
			songLayout.setVisibility(View.GONE);
			songFlowLayout.setVisibility(View.GONE);
		}

		String profilePath = skillModel.getProfilePath();

		// The avatar is requested at a 40 by 40 size through YYSCOSClient before loading.
		String profileURL = YYSCOSClient.pullSizeImagePath(hostActivity, profilePath, 40, 40);

		ImageLoader.getInstance().displayHeadImage(YYSSkillActivity.this, profileURL,
				R.drawable.icon_mypager, headView);

		nickNameView.setText(skillModel.getNickname());

		// Any sex value other than 0 or 1 gets the same icon as 0 but a different age text colour.
		int sex = skillModel.getSex();
		if (sex == 0) {
			sexView.setImageResource(R.drawable.img_order_woman);
		} else if (1 == sex) {
			sexView.setImageResource(R.drawable.img_order_man);
		} else {
			sexView.setImageResource(R.drawable.img_order_woman);
		}

		if (sex == 0) {
			ageView.setTextColor(Color.parseColor("#ff409a"));
		} else if (1 == sex) {
			ageView.setTextColor(Color.parseColor("#1295da"));
		} else {
			ageView.setTextColor(Color.parseColor("#000000"));
		}

		ageView.setText(skillModel.getAge()+"");
		YYSCOSClient.getInstance();
		String coverURL = YYSCOSClient.pullSizeImagePathEqualRatio(YYSSkillActivity.this,
				skillModel.getSkillCover(), 360, 360);

		ImageLoader.getInstance().displayImage(YYSSkillActivity.this,
				coverURL, R.drawable.fail_default_img,
				coverView);
		//大神视频
		if (!TextUtils.isEmpty(skillModel.getVideoUrl())) {
			videoView.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			coverView.setVisibility(View.VISIBLE);
			setupVideo();
		} else {
			videoView.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			coverView.setVisibility(View.VISIBLE);
		}
		skillNameView.setText(skillModel.getSkillTypeName());
		String price = UserDomainUtil.formatSkillPrice(skillModel.getPrice(),
				skillModel.getPriceType(), skillModel.getPriceTypeNum());

		priceView.setText(price);

		if (1 == skillModel.getOnlineSate()) {
			stateView.setText("在线");
			stateView.setTextColor(Color.parseColor("#feb129"));
		} else {
			stateView.setText("离线");
			stateView.setTextColor(Color.parseColor("#000000"));
		}

		List<String> skillTags = skillModel.getSkillTags();
		// Tags are joined with "/": ["a", "b", "c"] gives "a/b/c"; a null or empty list gives an
		// empty label.
		boolean isFirst = true;
		String labelStr = "";
		if (skillTags != null && skillTags.size() > 0) {
			for (String skillTag : skillTags) {
				if (!isFirst) {
					labelStr = labelStr + "/";
				}
				labelStr = labelStr + skillTag;
				isFirst = false;
			}
		}
		labelsView.setText(labelStr);

		orderNumView
				.setText(formatOrderNum(skillModel.getOrderNum()));
		
		ratingBar.setStar(skillModel.getSkillScore());
		scoreView.setText(String.valueOf(skillModel.getSkillScore()));

		StringBuilder skillTagBuilder = new StringBuilder();
		List<String> tagList = skillModel.getSkillTags();
		if (tagList != null) {
			int count = tagList.size();
			for (int i = 0; i < count; i++) {
				if (i != 0) {
					skillTagBuilder.append("/");
				}
				skillTagBuilder.append(tagList.get(i));
			}
		}

		audioUrl = skillModel.getAudioUrl();
		// The literal text "null" counts as no audio, like an empty URL; INVISIBLE keeps the
		// layout's space reserved.
		if(TextUtils.isEmpty(audioUrl) || "null".equals(audioUrl)){
			voiceLayout.setVisibility(View.INVISIBLE);
		} else {
			prepareVoice();
		}
		// The duration gets a '' suffix, so 15 is shown as 15''.
		voiceLengthView.setText(skillModel.getAudioDuration() + "''");

		showSkillTags(skillModel.getMusicTags());
	}

	/**
	 * 准备视频播放
	 */
	private void setupVideo() {
		videoView.setScaleType(ScaleType.FIT_CENTER);
		videoView.setMediaPlayerCallback(this);
		// Playback reads through the proxy cache server's URL for the video rather than the remote
		// URL itself.
		String localUrl = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(skillModel.getVideoUrl());
		videoView.setVideoPath(localUrl);
	}

	/**
	 * 准备音频播放
	 */
	private void prepareVoice() {
		if (skillModel == null || TextUtils.isEmpty(skillModel.getAudioUrl())) {
			voiceLayout.setVisibility(View.INVISIBLE);
		}
		if (voicePlayer == null) {
			voicePlayer = new MediaPlayer();
		}
		try {
			// The flag is cleared first so toggleVoice cannot start the player while it is being
			// reset; stop and reset return a reused player to a state where a new data source can
			// be set.
			voicePrepared = false;
			voicePlayer.stop();
			voicePlayer.reset();
			voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			String localUrl = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(skillModel.getAudioUrl());
			voicePlayer.setDataSource(localUrl);
			voicePlayer.prepareAsync();
			voicePlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Only this callback marks the clip playable; until then toggleVoice
							// shows the not-ready toast.
							voicePrepared = true;
						}
					});
			voicePlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadComments(String userId) {
		// The parameter receives skillId, and offset and page size 10 are sent as strings.
		UserSkillInfoImpl.getInstance().loadSkillComments(userId,
				String.valueOf(commentOffset), String.valueOf(10),
				new ICommonListener() {
					@Override
					public void onSuccess(Object result) {
						appendComments((List<ChatUserSkillComment>)result);
					}

					@Override
					public void onError(Exception e) {
						// On error only the load-more spinner stops; the offset is unchanged, so
						// the next load-more asks for the same page again.
						refreshLayout.finishLoadmore();
					}
				});
	}

	public void appendComments(List<ChatUserSkillComment> comments) {
		// The parameter shadows the field; this.comments is the list the adapter was built with.
		// After pages of 10 and 4 comments, the offset is 14; an empty page leaves it unchanged.
		this.comments.addAll(comments);
		commentAdapter.notifyDataSetChanged();
		refreshLayout.finishLoadmore();
		commentOffset += comments.size();
	}


	/**
	 * 设置歌曲技能标签
	 * @param names
	 */
	private void showSkillTags(List<String> names) {
		// A new FlowLayout replaces the old one on each render, so repeated renders in onResume do
		// not duplicate tags.
		FlowLayout flowLayout=new FlowLayout(YYSSkillActivity.this);
		songFlowLayout.removeAllViews();
		songFlowLayout.addView(flowLayout);

		// After addView into the LinearLayout, the flow layout's params are LinearLayout params,
		// which makes this cast hold.
		LinearLayout.LayoutParams flowLayoutParams= (LinearLayout.LayoutParams) flowLayout.getLayoutParams();
		flowLayoutParams.width= FlowLayout.LayoutParams.MATCH_PARENT;
		flowLayoutParams.height= FlowLayout.LayoutParams.WRAP_CONTENT;
		flowLayout.setLayoutParams(flowLayoutParams);
		for (String name : names) {
			TextView skillLabel=new TextView(YYSSkillActivity.this);
			skillLabel.setBackgroundResource(R.drawable.tv_song_skill);
			skillLabel.setText(name);
			// FlowLayout.LayoutParams is an inner class, so it is created through the flowLayout
			// instance.
			FlowLayout.LayoutParams layoutParams=flowLayout.new LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			// Margins and padding of 5 dp are converted to pixels for the current screen density.
			layoutParams.leftMargin = DensityUtil.dipToPx(YYSSkillActivity.this, 5);
			layoutParams.topMargin = DensityUtil.dipToPx(YYSSkillActivity.this, 5);
			layoutParams.bottomMargin = DensityUtil.dipToPx(YYSSkillActivity.this, 5);
			skillLabel.setPadding(DensityUtil.dipToPx(YYSSkillActivity.this, 5), DensityUtil.dipToPx(YYSSkillActivity.this, 5), DensityUtil.dipToPx(YYSSkillActivity.this, 5), DensityUtil.dipToPx(YYSSkillActivity.this, 5));
			skillLabel.setLayoutParams(layoutParams);
			flowLayout.addChildView(skillLabel,layoutParams);
		}
	}

	private String formatOrderNum(Long orderNum) {
		StrBuilder sb = new StrBuilder();
		// An order count of 12 gives the text for "12 orders taken", with the number placed
		// between the two fixed words.
		sb.append("接单").append(orderNum).append("次");
		return sb.toString();
	}

	/**
	 * 切换影集播放状态
	 */
	private void toggleVideo() {
		// Playback is blocked while the user is in a chat room; the dialog's confirm does nothing
		// beyond closing.
		if (RoomUtil.isInRoom()) {
			DialogUtils.showKnownDialog(YYSSkillActivity.this, "当前正在聊天室中，需要先关闭聊天室再进行哦~", new DialogUtils.OnClickListener() {
				@Override
				public void onConfirm() {

				}
			});
			return;
		}

		if (videoView != null) {
			// The voice clip is paused first so that audio and video never play together, and its
			// icon is set straight to the resting frame.
			if (voicePlayer != null && voicePlayer.isPlaying()) {
				voicePlayer.pause();
				voicePlayIcon
						.setBackgroundResource(R.drawable.skill_voice_three);
			}

			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
				coverView.setVisibility(View.VISIBLE);
			} else {
				videoView.setVisibility(View.VISIBLE);
				videoView.start();
				coverView.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 切换声音播放状态
	 */
	private void toggleVoice() {

		if (RoomUtil.isInRoom()) {
			DialogUtils.showKnownDialog(YYSSkillActivity.this, "当前正在聊天室中，需要先关闭聊天室再进行哦~", new DialogUtils.OnClickListener() {
				@Override
				public void onConfirm() {

				}
			});
			return;
		}
		
		// Playback is refused while the player is missing or its asynchronous prepare has not
		// finished.
		if (voicePlayer == null || !voicePrepared) {
			showToast("音频还没有准备好哦");
			return;
		}
		// A playing video is paused and its cover and play button are restored before the voice
		// starts.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			coverView.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
		}
		if (voicePlayer.isPlaying()) {
			voicePlayer.pause();
			// This message lets the handler draw the resting frame; VOICE_START below begins the
			// 500 ms frame cycle.
			voiceHandler.sendEmptyMessage(YYSSkillActivity.VOICE_PAUSE);
		} else {
			voicePlayer.start();
			voiceHandler.sendEmptyMessage(YYSSkillActivity.VOICE_START);
		}
	}

	/**
	 * 停止视频播放
	 */
	private void stopVideo() {
		// Tapping the video only pauses it; resuming goes through the play button and toggleVideo.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			playButton.setVisibility(View.VISIBLE);
			coverView.setVisibility(View.VISIBLE);
		}
	}
	
	public void showVoiceFrame(int what){
		switch (what) {
		case YYSSkillActivity.VOICE_START:
			voicePlayIcon.setBackgroundResource(R.drawable.skill_voice_one);
			break;
		case YYSSkillActivity.VOICE_ANIM2:
			voicePlayIcon.setBackgroundResource(R.drawable.skill_voice_two);
			break;
		case YYSSkillActivity.VOICE_PAUSE:
			voicePlayIcon.setBackgroundResource(R.drawable.skill_voice_three);
			break;
		default:
			break;
		}
	}
	
	public MediaPlayer getVoiceMediaPlayer(){
		return voicePlayer;
	}

	//开启个人主页
	private void openUserZone() {

			if(skillModel != null) {
				if(fromZone){
					finish();
				}else {
					Intent intent = new Intent(hostActivity, YYSUserZoneActivity.class);
					intent.putExtra("userzonessid",skillModel.getSsId());
					startActivity(intent);
				}
			}else{
				showToast("用户信息异常，无法查看");
			}

	}

	/**
	 * These are message codes for SkillHandler, and each one also picks an icon frame in
	 * showVoiceFrame.
	 */
	private static final int VOICE_START = 1000;
	private static final int VOICE_ANIM2 = 1001;
	private static final int VOICE_PAUSE = 1002;

	/**
	 * The handler is static and holds the activity weakly, so delayed frame messages do not keep a
	 * finished activity alive.
	 */
	private static class SkillHandler extends Handler{
		private final WeakReference<YYSSkillActivity> activityRef;
		public SkillHandler(YYSSkillActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			YYSSkillActivity activity = activityRef.get();
			if(activity !=null){
				MediaPlayer voiceMediaPlayer = activity.getVoiceMediaPlayer();
				// While the player is playing, frames cycle START, ANIM2, PAUSE, START, one step
				// every 500 ms, so a full cycle takes 1.5 s.
				switch (msg.what) {
				case VOICE_START:
					if (voiceMediaPlayer != null && voiceMediaPlayer.isPlaying()) {
						sendEmptyMessageDelayed(VOICE_ANIM2, 500);
					}else{
						// Once playback has stopped, the message code is rewritten so the resting
						// frame is drawn and no further message is queued.
						msg.what = YYSSkillActivity.VOICE_PAUSE;
					}
					activity.showVoiceFrame(msg.what);
					break;
				case VOICE_ANIM2:
					if (voiceMediaPlayer != null && voiceMediaPlayer.isPlaying()) {
						sendEmptyMessageDelayed(VOICE_PAUSE, 500);
					}else{
						msg.what = YYSSkillActivity.VOICE_PAUSE;
					}
					activity.showVoiceFrame(msg.what);
					break;
				case VOICE_PAUSE:
					// The PAUSE frame is also the third step of the cycle; when the player is
					// still playing, the next START is queued.
					if (voiceMediaPlayer != null && voiceMediaPlayer.isPlaying()) {
						sendEmptyMessageDelayed(VOICE_START, 500);
					}
					
					activity.showVoiceFrame(msg.what);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 视频准备播放
	 * @param mp
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The play button appears only once the video is ready, and toggleVideo then starts it.
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * 视频发生了size改变
	 * @param mp
	 * @param width
	 * @param height
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending frame messages are dropped and the minute timer is cancelled before the voice
		// player is released, so neither touches a released player.
		voiceHandler.removeCallbacksAndMessages(null);
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (voicePlayer != null) {
			voicePlayer.stop();
			voicePlayer.release();
		}
		if(videoView != null){
			videoView.stop();
		}
	}

}
