/*
 * Presenter for a two-seat karaoke chat room. The room creator's seat is held as singerUser in
 * singerRippleView, and the other member's seat as bossUser in bossRippleView. It turns incoming
 * IM messages into ChatRoomMsgDomain records and fires the gift, GIF-expression and VIP-notice
 * effects they carry. Entry and system banners go through eight parallel queues that show one
 * banner at a time. It also drives the message input, user card, gift and song-search dialogs, and
 * the lyric and decode flow for a picked song. The activity must construct it, call bindViews
 * before any view work, call enterChatRoom, then call onEnterRoom and initRoomUsers once the room
 * is joined.
 */
package cn.welvonia.activity.ipresenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.activity.YYSPlaceOrderActivity;
import cn.welvonia.activity.YYSSingleKRoomActivity;
import cn.welvonia.activity.YYSUserZoneActivity;
import cn.welvonia.activity.dialog.YYSSearchSongDialog;
import cn.welvonia.adapter.GroupRoomMsgAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.ChatRoomMsgDomain;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.DemandedSongDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.MuteUserInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.imp.SelectedKtvSongCallBack;
import cn.welvonia.imp.impl.DecodeImpl;
import cn.welvonia.service.IAgoraMsgService;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MountsShowUtil;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.AnimationImageView;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.CircleImageView;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.ExpressionViewLayout;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.GifMsgView;
import cn.welvonia.widget.KRoomReportDialog;
import cn.welvonia.widget.SingleKroomGiftDialog;
import cn.welvonia.widget.SingleRippleViewLayout;
import cn.welvonia.widget.UserHeaderWidget;
import cn.ixteren.service.karaoke.NativeMrcParse;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements DecodeView so the DecodeImpl created in the constructor can report decode start,
 * finish and failure back here, which drives the progress dialog and BGM playback.
 */
public class SingleKRoomPresenter  extends BasePresnter implements DecodeView{

	/**
	 * Handles sending and the message list for the room; it is also registered in the room temp
	 * cache so other screens can reach the same instance.
	 */
	public SingleChatRoomMesPresenter chatMesPresenter;
	public String roomId;
	private IAgoraMsgService agoraMsgService;
	private DecodeImpl decoder;  
	  
	private FrameLayout animContainer;
	private SingleRippleViewLayout singerRippleView;
	private SingleRippleViewLayout bossRippleView;
	private BaseDialog editMsgDialog;
	private UserDomain singerUser;
	private UserDomain bossUser;
	private DemandedSongDomain currentSongDomain;
	private Button guestActionButton;
	private ImageButton hostControlButton;
	public ImageButton inviteButton;
	private LottieAnimationView giftAnimationView;
	private LinearLayout enterLayout;
	private EmojiTextView enterText;
	private ImageView bubbleIcon;
	private FrameLayout msgBubbleLayout;
	private CircleImageView avatarImage;
	private ImageView rightAvatarImage;
	private ImageView leftAvatarImage;
	private EmojiTextView bubbleText;
	

	/**
	 * Eight parallel queues: every enqueue adds exactly one value to each, and processQueue polls
	 * one from each, so index N across all eight describes the same banner; adding to only some of
	 * them would misalign every later banner.
	 */
	public Queue<String> nameQueue = new LinkedList<String>();
	public Queue<String>  avatarQueue = new LinkedList<String>();
	public Queue<String> tagQueue = new LinkedList<String>();
	public Queue<String> typeQueue = new LinkedList<String>();
	public Queue<String> imageUrlQueue = new LinkedList<String>();
	public Queue<String>  rideTextQueue = new LinkedList<String>();
	public Queue<String>  rideAvatarQueue = new LinkedList<String>();
	public Queue<String> rideTagQueue = new LinkedList<String>();

	/**
	 * True while a banner is loading or animating; only processQueue sets it, and the fade-out end
	 * or an image load failure clears it.
	 */
	private boolean busy;

	/**
	 * Set from bindViews; when true, onEnterRoom discards cached messages instead of replaying
	 * them, and enqueueEnterAnim queues banners that are not forced.
	 */
	public boolean entryFlag = false;

	private Activity hostActivity;

	private RecyclerView msgRecycler;
	private List<ChatRoomMsgDomain> msgList = new ArrayList<>();
	private GroupRoomMsgAdapter msgAdapter;
	private BaseDialog headMsgDialog;
	public ChatRoomInfo roomInfo;
	/**
	 * True when the logged-in account is the room creator, which puts the local user in the singer
	 * seat; it stays false until onEnterRoom runs.
	 */
	public boolean creator;
	UserInfoHolder userInfoHolder;
	private EditText messageInput;
	private String pendingText = null;
	private YYSSearchSongDialog searchSongDialog;
	private LiveRoomBGMView bgmView;
	private SingleKroomGiftDialog giftDialog;
	private View extraView;
	private BaseDialog redPacketDialog;
	/**
	 * Words that block sending in showMsgInput when any of them appears as a substring of the
	 * text.
	 */
	private List<String> badWords = new ArrayList<>();
	

	/**
	 * roomId must be a decimal number string, because postRoomEnter parses it with
	 * Integer.parseInt and would throw otherwise.
	 */
	public SingleKRoomPresenter(Activity activity,IAgoraMsgService service,String roomId) { 
		super(activity);
		chatMesPresenter = new SingleChatRoomMesPresenter(activity);
		// Publishes the message presenter in the shared room cache before any view exists, so it
		// is reachable as soon as the presenter is built.
		Sheng.getRoomTempCache().setSingleChatRoomMesPres(chatMesPresenter);
		hostActivity = activity;
		this.roomId = roomId;
		agoraMsgService = service;
		// The decoder calls back into this presenter through the DecodeView methods below, so
		// decode results arrive on this object.
		decoder = new DecodeImpl(this);  
		badWords = Sheng.getInstance().getBadWordLists();

	}

	/**
	 * Stores the activity's views and wires them to the message presenter; it must run before
	 * onEnterRoom, showGiftDialog or any banner, since those use the fields set here and the gift
	 * dialog created here.
	 */
	public void bindViews(FrameLayout animContainer, RecyclerView msgRecycler, LinearLayout enterLayout,EmojiTextView enterText, SingleRippleViewLayout singerRippleView, SingleRippleViewLayout bossRippleView,
						  ImageButton hostControlButton,Button guestActionButton,LottieAnimationView giftAnimationView, View extraView,ImageButton inviteButton,boolean isEnter,
						  ImageView bubbleIcon,FrameLayout msgBubbleLayout,CircleImageView avatarImage,ImageView rightAvatarImage, ImageView leftAvatarImage, EmojiTextView bubbleText) {
		// msgRecycler must be assigned before initMsgList, which reads it, and initMsgList must
		// run before setViews below, because it creates msgAdapter.
		this.msgRecycler = msgRecycler;  
		initMsgList();
		this.animContainer = animContainer;
		this.enterLayout = enterLayout;
		this.enterText = enterText;
		this.singerRippleView = singerRippleView;
		this.bossRippleView = bossRippleView;
		this.hostControlButton = hostControlButton;
		this.guestActionButton = guestActionButton;
		this.giftAnimationView = giftAnimationView;
		// Gives the message presenter a back reference plus the same list and adapter, so both
		// presenters add to one list and one adapter.
		chatMesPresenter.setSingleKRoomPresenter(this);
		chatMesPresenter.setViews(msgRecycler,msgAdapter,msgList);
		initRedPacketDialog();
		giftDialog = new SingleKroomGiftDialog(hostActivity, roomId, chatMesPresenter);
		this.extraView = extraView;
		this.inviteButton = inviteButton;

		this.entryFlag = isEnter;
		this.bubbleIcon = bubbleIcon;
		this.msgBubbleLayout = msgBubbleLayout;
		this.avatarImage	 = avatarImage;
		this.rightAvatarImage = rightAvatarImage;
		this.leftAvatarImage = leftAvatarImage;
		this.bubbleText = bubbleText;

	}
	
	
	/**
	 * Creates the adapter over msgList, so later changes to that list through chatMesPresenter
	 * become visible once the adapter is notified.
	 */
	private void initMsgList(){
		FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(context);  
        msgRecycler.setLayoutManager(linearLayoutManager); 
        msgAdapter = new GroupRoomMsgAdapter(hostActivity, msgList);    
        msgRecycler.setAdapter(msgAdapter);  
	}
	
	/**
	 * Delegates entirely to chatMesPresenter.observeRoom; this presenter holds no other resources
	 * of its own to release here.
	 */
	public void release(){
		chatMesPresenter.observeRoom();
	}

	/**
	 * Called after the IM room join succeeds; it records roomInfo, restores or clears cached
	 * messages, announces the entry, and shows the host or guest control to match the role.
	 */
	public void onEnterRoom(EnterChatRoomResultData resultData) {
		roomInfo = resultData.getRoomInfo();
		ChatRoomMember member = resultData.getMember();
		member.setRoomId(roomInfo.getRoomId());
		// A fresh entry starts with an empty cached history; returning to a room already joined
		// replays the cached messages into the list instead.
		if(entryFlag){
			  Sheng.getRoomTempCache().clearMsgs();
		}else{
			chatMesPresenter.replaceMessages(Sheng.getRoomTempCache().getMsgLists());
		}
		postRoomEnter();
		// The creator sees hostControlButton and the guest sees guestActionButton; exactly one of
		// the two is visible after this.
		if (roomInfo.getCreator().equals(AccountCache.getAccount())) {  
			hostControlButton.setVisibility(View.VISIBLE);
			guestActionButton.setVisibility(View.GONE);
		} else {
			hostControlButton.setVisibility(View.GONE);
			guestActionButton.setVisibility(View.VISIBLE);
		}

		// Stored after the buttons are set so that updateMuteState below, which reads it, picks
		// the creator's own seat.
		creator = roomInfo.getCreator().equals(AccountCache.getAccount());

		updateMuteState();
		
	}


 	/**
 	 * Starts a ripple on whichever seat holds the speaking user, but only when volume is 100 or
 	 * more; quieter reports, and users in neither seat, are ignored.
 	 */
 	public void onVolumeChanged(int uid,int volume){
		// Voice uids map to IM accounts by adding the "ss" prefix, for example uid 1234 becomes
		// "ss1234", which is then compared with each seat's accId.
		String accId = "ss"+uid;
		if(volume >=100){
			//마이크 걸친놈들에게만 적용한다. 다른놈걸은 안받는다.
			if (singerUser!=null&&accId.equals(singerUser.getAccId())) {
				singerRippleView.startRipple();
				Log.debug("threadNamethreadName"+Thread.currentThread().getName());
			}
			if (bossUser!=null&&accId.equals(bossUser.getAccId())) {
				bossRippleView.startRipple(); 
			}
		}
	}
	/**
	 * Fills both seats. The local user takes the creator's seat (singer) or the guest seat (boss),
	 * and the other seat is filled from the first room member returned by an async member query.
	 * Does nothing until onEnterRoom has set roomInfo.
	 */
	public void initRoomUsers(String creator) {  
		if (roomInfo==null) {
			return;
		}
		// Creator path: the local user sings, and the first GUEST member found becomes the boss.
		if (roomInfo.getCreator().equals(AccountCache.getAccount())) { 
			NimUserInfo user = AccountCache.getUserInfo();
			singerUser = new UserDomain();
			singerUser.setNickname(user.getName());
			singerUser.setProfilePath(user.getAvatar());
			singerUser.setAccId(user.getAccount());
			// The numeric id is derived by deleting every "ss" from the account, for example
			// "ss1234" gives 1234; accounts without "ss" keep the default ssId.
			if(!TextUtils.isEmpty(user.getAccount())&&user.getAccount().contains("ss")){
				singerUser.setSsId(Long.parseLong(user.getAccount().replace("ss", "")));
			}
			singerRippleView.setOnSingerUser(singerUser);
			// Asynchronous; bossUser stays null until this returns, so a gift or flying animation
			// sent earlier finds no boss seat.
			AccountCache.fetchRoomMembers(roomInfo.getRoomId() ,MemberQueryType.GUEST,new ICommonListener() {
				@Override
				public void onSuccess(Object t) {
					handleResult((List<ChatRoomMember>) t);
				}

				public void handleResult(List<ChatRoomMember> t) {
		 			if (t!=null&&t.size()>0) {
		 				// Only the first member is used; any further guests are ignored by the
		 				// two-seat layout.
		 				ChatRoomMember user = t.get(0);
		 				bossUser = new UserDomain();
						bossUser.setNickname(user.getNick());
						bossUser.setProfilePath(user.getAvatar());
						bossUser.setAccId(user.getAccount());
						if(!TextUtils.isEmpty(user.getAccount())&&user.getAccount().contains("ss")){
							bossUser.setSsId(Long.parseLong(user.getAccount().replace("ss", "")));
						}
						bossRippleView.setOnBossUser(bossUser);
						bossRippleView.setClickable(true);
						bossRippleView.setEnabled(true);
						bossRippleView.setInviteVisible(View.GONE);
						// Records the boss as the receiver account in the room cache, so the
						// opposite party is known from there too.
						Sheng.getRoomTempCache().setReceiverAccount(user.getAccount());
						bossRippleView.refreshBoss();
					    ((YYSSingleKRoomActivity)hostActivity).stopWaiting();
					}
		 			// Runs even when no guest was found, so the singer's headdress is still
		 			// queried with the boss ssId left at -1.
		 			refreshMicSeats();
				}

				@Override
				public void onError(Exception e) { 
				} 
			});
		} else {
			// Guest path: the local user is the boss, and the first ONLINE_NORMAL member is taken
			// as the singer.
			if (roomInfo!=null) {
				NimUserInfo user = AccountCache.getUserInfo();
				bossUser = new UserDomain();
				bossUser.setNickname(user.getName());
				bossUser.setProfilePath(user.getAvatar());
				bossUser.setAccId(user.getAccount());
				if(!TextUtils.isEmpty(user.getAccount())&&user.getAccount().contains("ss")){
					bossUser.setSsId(Long.parseLong(user.getAccount().replace("ss", "")));
				}
				bossRippleView.setOnBossUser(bossUser);
				bossRippleView.setClickable(true);
				bossRippleView.setEnabled(true);
				bossRippleView.setInviteVisible(View.GONE);
				bossRippleView.refreshBoss();
				// If this query returns nobody, the room is treated as closed via onRoomClosed
				// with the creator's account, which shows the closing dialog.
				AccountCache.fetchRoomMembers(roomInfo.getRoomId() ,MemberQueryType.ONLINE_NORMAL,new ICommonListener() {
					@Override
					public void onSuccess(Object t) {
						handleResult((List<ChatRoomMember>) t);
					}
					public void handleResult(List<ChatRoomMember> t) {
						if (t!=null&&t.size()>0) {
			 				ChatRoomMember user = t.get(0);
			 				singerUser = new UserDomain();
							singerUser.setNickname(user.getNick());
							singerUser.setProfilePath(user.getAvatar());
							singerUser.setAccId(user.getAccount());
							if(!TextUtils.isEmpty(user.getAccount())&&user.getAccount().contains("ss")){
								singerUser.setSsId(Long.parseLong(user.getAccount().replace("ss", "")));
							}
							singerRippleView.setOnSingerUser(singerUser);
							// Records the singer as the receiver account, in the same way as the
							// boss in the creator path.
							Sheng.getRoomTempCache().setReceiverAccount(user.getAccount());
			 			}else{
			 				//这里处理一下如果为空
			 				onRoomClosed(roomInfo.getCreator(),roomInfo.getName());
			 			}
			 			// Called after both seats are settled so the headdress query has the real
			 			// ssIds.
			 			refreshMicSeats();
					} 
					@Override
					public void onError(Exception e) {
					} 
				});
			}
		}

	}


	/**
	 * Reads users from the ripple views rather than the presenter fields, so it reflects whatever
	 * the seat views last received.
	 */
	public void refreshMicSeats(){
		UserDomain singerUser = singerRippleView.getSingerInfo();
		UserDomain bossUser = bossRippleView.getBosInfo();
		// -1 marks an empty seat in the headdress query.
		long ssId1 = -1,ssId2 = -1;
		if (singerUser!=null) {
			ssId1 = singerUser.getSsId();
		}
		if (bossUser!=null) {
			ssId2 = bossUser.getSsId();
		}
		// The service returns one entry per seat; index 0 is applied to the singer and index 1 to
		// the boss, and fewer than two entries change nothing.
		IChatRoomServiceImpl.getInstance().queryPairMicList(ssId1,ssId2,new ICommonListener() {
			@Override
			public void onSuccess(Object t) {
				handleResult((List<ChatRoomMicPhoneDomain>) t);
			}

			public void handleResult(List<ChatRoomMicPhoneDomain> t) {
				if (t!=null&&t.size()>=2) {
		    		singerRippleView.setTireDrawable(t.get(0).getHeaddressUrl(),false);
		    		bossRippleView.setTireDrawable(t.get(1).getHeaddressUrl(),true);
				}
			}
			@Override
			public void onError(Exception e) {
			}
		});
	}
	/**
	 * Sends content as a peer message to whichever seat the logged-in user does not occupy; if
	 * either seat is empty, or the user is in neither, nothing is sent.
	 */
	public void sendToOpponent(String content){
		UserDomain singerUser = singerRippleView.getSingerInfo();
		UserDomain bossUser = bossRippleView.getBosInfo();
		if (singerUser!=null&&bossUser!=null) {
			// Singer sends to the boss; the early return stops a second send in the rare case both
			// seats hold the same ssId.
			if (AppConfig.getLoginUserSsid()==singerUser.getSsId()) {
				agoraMsgService.sendPeerMessage(roomInfo,bossUser.getAccId(),content);
				return;
			}
			if (AppConfig.getLoginUserSsid()==bossUser.getSsId()) {
				agoraMsgService.sendPeerMessage(roomInfo,singerUser.getAccId(),content);
				return;
			}
		}
	}
	/**
	 * Clears one seat when a member leaves. If the account is the room creator, the singer seat is
	 * cleared and a one-button dialog leaves the room; any other account clears the boss seat.
	 */
	public void onRoomClosed(String account,String name) {
		// Without roomInfo every call falls to the else branch and only the boss seat is cleared.
		if (roomInfo!=null&&roomInfo.getCreator().equals(account)) {
			singerRippleView.clearSinger();
			DialogUtils.showOneButtonDialog(context, "主播"+ name + "房间已关闭", new DialogUtils.OnClickListener() {
				@Override
				public void onConfirm() {
					((YYSSingleKRoomActivity)hostActivity).exitRoom();
					hostActivity.finish();
				}
			});
		}else {
			// Clears the boss seat only; the activity stays open so another guest can take it.
			bossRippleView.clearBoss();
		}
	     
	}
	public UserDomain getSinger() {
		return singerUser;
	}

	public boolean isCreator() {
		return creator;
	}

	/**
	 * Applies the cached mic state to the local user's own seat and to the activity's audio. Mode
	 * 2 mutes, and every other value unmutes.
	 */
	public void updateMuteState() {
		int roomMode = Sheng.getRoomTempCache().getMicState();
		// The creator controls the singer seat and everyone else the boss seat; a seat view that
		// is not bound yet leaves both the view and the audio untouched.
		if (creator) {
			if (roomMode == 2) {
				if (singerRippleView!=null) {
					singerRippleView.setMuitVoice(true);
					((YYSSingleKRoomActivity)context).setMicMuted(true);
				}
			} else {
				if (singerRippleView!=null) {
					singerRippleView.setMuitVoice(false);
					((YYSSingleKRoomActivity)context).setMicMuted(false);
				}
			}
		} else {
			if (roomMode == 2) {
				if (bossRippleView!=null) {
					bossRippleView.setMuitVoice(true);
					((YYSSingleKRoomActivity)context).setMicMuted(true);
				}
			} else {
				if (bossRippleView!=null) {
					bossRippleView.setMuitVoice(false);
					((YYSSingleKRoomActivity)context).setMicMuted(false);
				}
			}
		}
	}

	/**
	 * Announces through EventBus that the user is in this room, carrying the room name and numeric
	 * room id, and sets the global in-room flag.
	 */
	protected void postRoomEnter(){
		MessageEvent eventbus_ = new MessageEvent(9001);
		eventbus_.setEventStr(((YYSSingleKRoomActivity) hostActivity).getRoomName());
		// Throws NumberFormatException if roomId is not numeric, because it is parsed here.
		eventbus_.setEventInt(Integer.parseInt(roomId));
		EventBus.getDefault().post(eventbus_);
		Sheng.getInstance().mIsInRoom = true;
	}

	

	

	/**
	 * Builds a ChatRoomMsgDomain from an IM message and, as a side effect, starts any gift, GIF or
	 * banner effect it carries. The result is always added to the room cache and returned, even
	 * when parsing fails.
	 */
	public ChatRoomMsgDomain convertMessage(IMMessage imMsg){
		ChatRoomMsgDomain msgDomian = new ChatRoomMsgDomain();

		try {
			String msgStr = null;
			int type = 0;
			// The sender's numeric id comes from chatMesPresenter.parseUserId on the IM account.
			msgDomian.setSsId(chatMesPresenter.parseUserId(imMsg.getFromAccount()));
			switch (imMsg.getMsgType()) { 
				// Audio messages become type 4 with the local file path as both the text and the
				// save path, and the duration as the length.
				case audio: {
					msgStr = ((AudioAttachment) imMsg.getAttachment()).getPath();
					msgDomian.setMsgLen((int) ((AudioAttachment) imMsg.getAttachment()).getDuration());
					msgDomian.setSavePath(msgStr);
					type = 4;
					break;
				}
				// Text messages must carry an integer "type" in the remote extension; a missing
				// map or key throws, and the catch block then marks the message as type 100000.
				case text: {
					msgStr = imMsg.getContent();
					Map<String, Object> remoteInfo = imMsg.getRemoteExtension();
					// The sub-type chosen here becomes msgType unless the default branch below
					// replaces it.
					type = (Integer) remoteInfo.get("type");
					switch (type) {
						case 0: {
  
							break;
						}
						// Type 3 keeps an optional integer "extra" on the domain; if it is absent,
						// the domain's extra value is left as it was.
						case 3: {
							Object extra = remoteInfo.get("extra");
							if (extra!=null) {
								msgDomian.setExtra((Integer)extra);
							}
							break;
						}  
						case 7: { 
	        	      		
							break;
						} 
						// Gift message. If giftId is -1 or lower, the count is read from text such
						// as "X 520" and decides between a full-screen animation and a flying gift
						// between seats. Otherwise the gift goes to FullGiftUtil's queue.
						case 8: {
							long giftId = (Integer) remoteInfo.get("giftId");
							String giftImage = (String) remoteInfo.get("imgurl");
	         	           	String name = (String)remoteInfo.get("toName");
	         	           	int ssId = (Integer)remoteInfo.get("ssId");
	         	           	int toSsId = (Integer)remoteInfo.get("toSsId");
	         	           
	         	           	msgDomian.setImgUrl(giftImage);
	         	           	msgDomian.setToName(name);
	         	          
	         	           	String mesg = msgStr;
	         	           	if (creator) { 
							}
	         	           	// Any non-negative giftId is looked up among the activity's gift
	         	           	// domains by FullGiftUtil.
	         	           	if(giftId>-1){  
	         	           		FullGiftUtil.enqueueGift(giftAnimationView, YYSSingleKRoomActivity.giftDomains, giftId, null, null);
	         	           	}else{
								//老的礼物显示
								if (!TextUtils.isEmpty(mesg)&&mesg.contains("X")) {
									// Counting example: "X 520" becomes "520" after removing "X"
									// and spaces, which gives 520 and a full-screen animation; "X
									// 10" gives a flying gift; text that does not parse also falls
									// back to a flying gift.
									try {
										String countText = mesg.replace("X", "").replace(" ", "");
										int giftCount = Integer.parseInt(countText);
										if (giftCount>=520) {
											//播放全屏礼物
											((YYSSingleKRoomActivity) hostActivity).showGiftAnimation(giftImage,giftCount);
										}else{
											showFlyingGift(giftImage,ssId,toSsId);
										}
									} catch (Exception e) {
										showFlyingGift(giftImage,ssId,toSsId);
									}
								}else{    
									showFlyingGift(giftImage,ssId,toSsId);
								}
	         	           	}
							break;
			           	} 
						// Type 11 plays a GIF expression on the recipient's seat with no static
						// image, passing an empty staticUrl.
						case 11: {
							String giftImage = (String) remoteInfo.get("imgurl");
							int toSsId = (Integer)remoteInfo.get("toSsId");
							String expressionName = (String) remoteInfo.get("expressionName");
							String result = (String) remoteInfo.get("result");
							loadGif(giftImage,toSsId,expressionName,result,"");
							break;
						}
						// Type 12 turns a level-up into a banner through queueSystemMsg; when
						// vipName is empty, only the nickname and the base text are used.
						case 12: {
        	           		String nickName = (String) remoteInfo.get("nickName");

    						String vipUrl =  (String) remoteInfo.get("vipUrl");

    						String vipName =  (String) remoteInfo.get("vipName");

    						String vipMessage = "";
    						// Two forms of the notice text: with no vipName only the nickname
    						// prefix is used, otherwise the level name is appended.
    						if(TextUtils.isEmpty(vipName)){
    							vipMessage = nickName + " 恭喜升级";
    						}else{
    							vipMessage = nickName + " 恭喜升级到"+vipName;
    						}
	
    						queueSystemMsg(vipMessage,vipUrl);
	
							break;
			           	} 
						// Types 14 and 18 only copy expression fields onto the domain for the list
						// to show; unlike types 11 and 17 they start no animation here.
						case 14: {
						String nickName = (String) remoteInfo.get("nickName");
							String expressionName = (String) remoteInfo.get("expressionName");
							String result = (String) remoteInfo.get("result");
							msgDomian.setExpressionName(expressionName);
							msgDomian.setExpressionResult(result);
							break;
						}
						// Type 17 behaves like type 11 but also passes staticUrl, so a static
						// result image can be placed on the seat once the GIF ends.
						case 17: {
							String giftImage = (String) remoteInfo.get("imgurl");
							int toSsId = (Integer)remoteInfo.get("toSsId");
							String expressionName = (String) remoteInfo.get("expressionName");
							String result = (String) remoteInfo.get("result");
							String staticUrl = (String) remoteInfo.get("staticUrl");
							loadGif(giftImage,toSsId,expressionName,result,staticUrl);
							break;
						}
						case 18: {
							String expressionName = (String) remoteInfo.get("expressionName");
							String result    = (String) remoteInfo.get("result");
							String staticUrl = (String) remoteInfo.get("staticUrl");
							msgDomian.setExpressionName(expressionName);
							msgDomian.setExpressionResult(result);
							msgDomian.setStaticUrl(staticUrl);
							break;
						}
						// Type 200 stores the integer "hbId" as the red bag id.
						case 200:{
							msgDomian.setRedBagId((Integer)remoteInfo.get("hbId")); 
							break;
						}
						case 202: {
							break;
						} 
						// Unknown sub-types are forced to 100000, the same value the catch block
						// uses.
						default: {
							type = 100000;
						}
					}
					break;
				}
				default:
					break;
			}
			// Applied after the switch, so every branch shares the text, the type and the
			// timestamp taken from the IM message time.
			msgDomian.setMsg(msgStr);
			msgDomian.setMsgType(type);
			msgDomian.setPostDate(new Date(imMsg.getTime()));

			// The sender's profile fields are read for every message type. Audio messages without
			// a remote extension skip them, so those fields keep their defaults.
			Map<String, Object> remoteExt = imMsg.getRemoteExtension();
			if(remoteExt != null) {
				Object name = remoteExt.get("nickName");
				Object avator = remoteExt.get("userPrifileUrl");

				Object vip = remoteExt.get("vip");
				Object vipUrl = remoteExt.get("vipIcoUrl");
				Object vipUrl2 = remoteExt.get("vipIcoUrl2");
				Object vipValid = remoteExt.get("vip_valid");

				msgDomian.setNickName(name == null ? "" : (String)name);
				msgDomian.setAvator(avator == null ? "" : (String)avator);


				// Icon choice: vipIcoUrl2 wins when present; otherwise vipIcoUrl has "nn.png"
				// replaced by "zz.png", for example ".../v3nn.png" becomes ".../v3zz.png"; with
				// neither, the URL is empty.
				if(vipUrl2 == null && vipUrl != null){
					msgDomian.setVipUrl(((String)vipUrl).replace("nn.png","zz.png"));
				}else if(vipUrl2 != null){
					msgDomian.setVipUrl((String)vipUrl2);
				}else{
					msgDomian.setVipUrl("");
				}

				msgDomian.setVipId(vip == null ? 0 : (Integer)vip);
				msgDomian.setVipValid(vipValid == null ? 0 : (Integer)vipValid);
			}
			
		} catch (Exception e) {
			// Any cast or null error in parsing lands here; only the type is overwritten, and
			// fields set before the error stay on the domain.
			msgDomian.setMsgType(100000);  
		}  
		// Cached even on failure, so onEnterRoom can later replay exactly what was converted.
		Sheng.getRoomTempCache().addMsg(msgDomian);
		return msgDomian;
	}

	/**
	 * Joins the IM chat room by its NetEase id as a string; the join result comes back through
	 * onEnterRoom.
	 */
	public void enterChatRoom(ChatRoomInfoDomain info){
		chatMesPresenter.enterRoom(String.valueOf(info.getNeteaseChatId()), entryFlag, info);
	}


	/**
	 * flag forces the banner; otherwise a banner is queued only when entryFlag is true.
	 */
	public void enqueueEnterAnim(String userName, String userAvator, boolean flag, String tag, String type, String imageUrl, String mountsName, String mountsUrl, String mountsTag){ 
		if(flag){
			this.queueEnterAnim(userName,userAvator,tag,type,imageUrl,mountsName,mountsUrl, mountsTag);
		}else{ 
			if(entryFlag){
				this.queueEnterAnim(userName, userAvator, tag, type, imageUrl, mountsName, mountsUrl, mountsTag);
			}
		}
	}
	/**
	 * 进场的动画
	 * @param name
	 * @param avatar
	 */
	private void queueEnterAnim(String name,String avatar, String tag,String type, String imageUrl, String mountsName,String mountsUrl, String mountsTag){
		// With neither an avatar nor a mount name, no banner is shown; a plain text tip about
		// entering the room is sent into the chat instead.
		if(TextUtils.isEmpty(avatar) && TextUtils.isEmpty(mountsName)){
			chatMesPresenter.sendTypedTip(name + " " + "进入房间", 0);
		}else{
		// One value is added to each of the eight queues, keeping them aligned, before the queue
		// is processed.
		nameQueue.add(name);
		avatarQueue.add(avatar);
		tagQueue.add(tag);
		typeQueue.add(type);
		imageUrlQueue.add(imageUrl);
		rideTextQueue.add(mountsName);
		rideAvatarQueue.add(mountsUrl);
		rideTagQueue.add(mountsTag);
		processQueue();
		}
	}

	/**
	 * 系统提示类的动画
	 */
	public void queueSystemMsg(String message,String url){
		// A system notice is queued only if it has a message or an icon URL. The icon takes the
		// avatar slot and all other fields are empty, so processQueue takes its plain path.
		if(!TextUtils.isEmpty(message) || !TextUtils.isEmpty(url)) {
			nameQueue.add(message);
			avatarQueue.add(url);
			tagQueue.add("");
			typeQueue.add("");
			imageUrlQueue.add("");
			rideTextQueue.add("");
			rideAvatarQueue.add("");
			rideTagQueue.add("");
			processQueue();
		}
	}
	
	/**
	 * Runs one banner at a time. busy is set here and cleared at the end of the fade-out in
	 * showBubble or showEnterAnim, or when a banner image fails to load, which then calls
	 * processQueue again for the next entry. The
	 * synchronized re-check stops two callers that both saw busy false from starting two banners
	 * at once.
	 */
	private void processQueue(){
		// Returns at once while a banner is active; the active banner calls processQueue again
		// when it finishes or fails, which drains the queues one entry at a time.
		if(!busy){
			if(nameQueue.size() > 0 &&avatarQueue.size()>0){
				
				// Only the flag update is synchronized; the polls that follow happen after the
				// lock is released.
				synchronized(this){
					if(busy){
						return;
					}
					busy = true;
				}
				
				// Exactly one value is taken from each queue, matching the one added per queue on
				// enqueue.
				final String name = nameQueue.poll();
				final String avatar = avatarQueue.poll();
				final String tag = tagQueue.poll();
				final String type = typeQueue.poll();
				final String imageUrl = imageUrlQueue.poll();
				final String rideText = rideTextQueue.poll();
				final String rideAvatar = rideAvatarQueue.poll();
				final String rideTag = rideTagQueue.poll();
				// A non-empty mount name selects the mount branch: the entry is handed to
				// MountsShowUtil's queue, and a bubble banner with up to three images is shown.
				if(!TextUtils.isEmpty(rideText)){

					MountsShowUtil mountsShowUtil = new MountsShowUtil();
					// MountsShowDomain is an inner class, so it is built through a MountsShowUtil
					// instance.
					MountsShowUtil.MountsShowDomain domain = mountsShowUtil.new MountsShowDomain(imageUrl, name, rideText, rideAvatar, rideTag);
					MountsShowUtil.enqueue(domain);
					// Type "hy" loads three images in a chain, first the badge, then the tag, then
					// the avatar. The bubble is shown only if all three load, and any failure
					// skips this banner.
					if ("hy".equals(type)) {
						String url = "";
						if (!TextUtils.isEmpty(imageUrl)) {
							// A non-empty image URL is turned into a 20×20 sized image path
							// through YYSCOSClient; an empty one is passed on as it is.
							url = YYSCOSClient.pullSizeImagePath(hostActivity, imageUrl, 20, 20);
						} else {
							url = imageUrl;
						}
						// 将贵族图片显示出来
						ImageLoader.getInstance().loadBitmap(context, url, 0, new ImageLoader.LoadBitmapListener() {
							@Override
							public void onResourceReady(final Bitmap gjbitmap) {
								// The tag value is loaded as an image URL for the left icon.
								ImageLoader.getInstance().loadBitmap(context, tag, 0, new ImageLoader.LoadBitmapListener() {
									@Override
									public void onResourceReady(final Bitmap qibitmap) {
										ImageLoader.getInstance().loadBitmap(context, avatar, 0, new ImageLoader.LoadBitmapListener() {
											@Override
											public void onResourceReady(final Bitmap bitmap) {
												// The badge goes in the centre image, the tag on the
												// left and the avatar on the right, and both side
												// images are made visible before showBubble measures
												// them.
												avatarImage.setImageBitmap(gjbitmap);
												leftAvatarImage.setVisibility(View.VISIBLE);
												leftAvatarImage.setImageBitmap(qibitmap);
												rightAvatarImage.setVisibility(View.VISIBLE);
												rightAvatarImage.setImageBitmap(bitmap);
												String msg = name + " " + "乘坐【" + rideText+"】坐骑驾到";
												showBubble(msg);
											}

											@Override
											public void onLoadStarted() {
											}

											@Override
											public void onLoadFailed() {
												// Clearing busy before calling processQueue is what
												// lets the next queued banner start after a failed
												// load.
												busy = false;
												processQueue();
											}
										});
									}

									@Override
									public void onLoadStarted() {
									}

									@Override
									public void onLoadFailed() {
										busy = false;
										processQueue();
									}
								});
							}

							@Override
							public void onLoadStarted() {
							}

							@Override
							public void onLoadFailed() {
								busy = false;
								processQueue();
							}
						});
					} else {
						// Non-"hy" mounts load the mount image and then the avatar. The left image
						// is hidden, so showBubble reserves room only for the right one.
						ImageLoader.getInstance().loadBitmap(context, imageUrl, 0, new ImageLoader.LoadBitmapListener() {
							@Override
							public void onResourceReady(final Bitmap rightBitmap) {
								ImageLoader.getInstance().loadBitmap(context, avatar, 0, new ImageLoader.LoadBitmapListener() {
									@Override
									public void onResourceReady(final Bitmap bitmap) {
										avatarImage.setImageBitmap(rightBitmap);
										rightAvatarImage.setVisibility(View.VISIBLE);
										rightAvatarImage.setImageBitmap(bitmap);
										leftAvatarImage.setVisibility(View.GONE);
										String msg = name + " " + "乘坐【" + rideText+"】坐骑驾到";
										showBubble(msg);
									}

									@Override
									public void onLoadStarted() {
									}

									// An avatar failure is tolerated here: the bubble still shows
									// with only the mount image, and the right image hidden.
									@Override
									public void onLoadFailed() {
										avatarImage.setImageBitmap(rightBitmap);
										rightAvatarImage.setVisibility(View.GONE);
										leftAvatarImage.setVisibility(View.GONE);
										String msg = name + " " + "乘坐【" + rideText+"】坐骑驾到";
										showBubble(msg);
									}
								});
							}

							@Override
							public void onLoadStarted() {
							}

							@Override
							public void onLoadFailed() {
								// A failure of the mount image, by contrast, drops this banner and
								// moves on.
								busy = false;
								processQueue();
							}
						});
					}
				}else if ("hy".equals(type)) {
					// A "hy" entry without a mount shows the same three-image bubble as the mount
					// branch, using a welcome text instead of the mount text.
					String url = "";
					if (!TextUtils.isEmpty(imageUrl)) {
						url = YYSCOSClient.pullSizeImagePath(hostActivity, imageUrl, 20, 20);
					}else{
						url = imageUrl;
					}
					// Same chain as the mount "hy" branch: badge, then tag, then avatar, and any
					// failure skips to the next entry.
					ImageLoader.getInstance().loadBitmap(context, url, 0, new ImageLoader.LoadBitmapListener() {
						@Override
						public void onResourceReady(final Bitmap gjbitmap) {
							ImageLoader.getInstance().loadBitmap(context, tag, 0, new ImageLoader.LoadBitmapListener() {
								@Override
								public void onResourceReady(final Bitmap qibitmap) {
									ImageLoader.getInstance().loadBitmap(context, avatar, 0, new ImageLoader.LoadBitmapListener() {
										@Override
										public void onResourceReady(final Bitmap bitmap) {
											avatarImage.setImageBitmap(gjbitmap);
											leftAvatarImage.setVisibility(View.VISIBLE);
											leftAvatarImage.setImageBitmap(qibitmap);
											rightAvatarImage.setVisibility(View.VISIBLE);
											rightAvatarImage.setImageBitmap(bitmap);
											String msg = name + " " + "欢迎回家";
											showBubble(msg);
										}

										@Override
										public void onLoadStarted() {
										}

										@Override
										public void onLoadFailed() {
											busy = false;
											processQueue();
										}
									});
								}

								@Override
								public void onLoadStarted() {

								}

								@Override
								public void onLoadFailed() {
									busy = false;
									processQueue();
								}
							});
						}

						@Override
						public void onLoadStarted() {

						}

						@Override
						public void onLoadFailed() {
							busy = false;
							processQueue();
						}
					});

				}else {
					// Plain entries load only the avatar into bubbleIcon, then run the slide-in
					// banner in showEnterAnim.
					ImageLoader.getInstance().loadBitmap(context, avatar, 0, new ImageLoader.LoadBitmapListener() {
						@Override
						public void onResourceReady(final Bitmap bitmap) {
							bubbleIcon.setImageBitmap(bitmap);
							showEnterAnim(name, true);
						}
						@Override
						public void onLoadStarted() {
						}
						@Override
						public void onLoadFailed() {
							// A failed avatar still shows the banner, with append set to false,
							// which gives a wider text area; busy is cleared later by
							// showEnterAnim's fade-out.
							showEnterAnim(name, false);
						}
					});
				}
			}
		}
	}

	/**
	 * Slides the bubble in, holds it, then fades it out, scrolling text that is too long across
	 * the visible width. busy is cleared and processQueue called only at the end of the fade-out.
	 */
	private void showBubble(final String message){

		// Visibility of the side images must already be set: each hidden image gives its width
		// back to the text, 49dp on the right and 30dp on the left.
		int rightHeadW = rightAvatarImage.getVisibility()==View.VISIBLE?0:49;
		int leftHeadW = leftAvatarImage.getVisibility()==View.VISIBLE?0:30;

		// Text width in dp: both images visible gives 110, only the right visible gives 140, and
		// neither visible gives 189.
		final int effWidth = 110 + rightHeadW+leftHeadW;

		bubbleText.setEmojiText(message);

		// The slide starts 259dp off-screen to the left and ends at translation 0.
		float start = MyUtils.dpToPx((Context) hostActivity, 259);
		final float finish = MyUtils.dpToPx((Context) hostActivity, effWidth);
		// Pixel width the text needs, including padding; it is compared with finish to decide
		// whether to scroll.
		final float messageWidth = bubbleText.getPaint()
				.measureText(message) + bubbleText.getTotalPaddingLeft()+bubbleText.getTotalPaddingRight();
		final ObjectAnimator animator1 = ObjectAnimator.ofFloat(msgBubbleLayout,
				"translationX", - start, 0);
		animator1.setDuration(200);

		final ObjectAnimator animator2 = ObjectAnimator.ofFloat(msgBubbleLayout,
				"alpha", 1F, 1F);
		// The hold grows in proportion to overflow. Example: text 600px in a 300px area gives 4000
		// × 2 = 8000 ms; text that fits holds for 4000 ms.
		animator2.setDuration(finish<messageWidth ? Math.round(4000*(messageWidth/finish)) : 4000);

		final ObjectAnimator animator3 = ObjectAnimator.ofFloat(msgBubbleLayout,
				"alpha", 1F, 0F);
		animator3.setDuration(1000);

		// Each listener removes itself after its end, so it fires once per banner.
		animator1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				msgBubbleLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animator1.removeListener(this);
				// Starting the next step by hand happens only in the overflow case; when the text
				// fits, the AnimatorSet below sequences the steps, and the guards in these
				// listeners keep them from starting a step a second time.
				if(finish<messageWidth) {
					animator2.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		animator2.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Scrolls the text left by exactly the overflow. Example: 600px text in a 300px
				// area moves by -300px over round(2 × 3000) = 6000 ms, inside the 8000 ms hold.
				if(finish<messageWidth) {
					final ObjectAnimator bubbleTransAnimator = ObjectAnimator
							.ofFloat(bubbleText, "translationX", 0, -(messageWidth - finish));
					bubbleTransAnimator.setDuration(Math.round(messageWidth/finish*3000));
					bubbleTransAnimator.start();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(finish<messageWidth) {
					animator3.start();
				}
				animator2.removeListener(this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		animator3.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				msgBubbleLayout.setVisibility(View.GONE);
				msgBubbleLayout.setAlpha(1F);
				// The scroll offset is reset only when a scroll ran, so the next banner starts
				// unshifted.
				if(finish<messageWidth) {
					bubbleText.setTranslationX(0);
				}
				// Runs in both paths and is the point where the banner queue moves on to its next
				// entry.
				busy = false;
				animator3.removeListener(this);
				processQueue();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		// The set is used only when the text fits; otherwise animator1 starts alone and the
		// listeners chain the rest.
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(animator1,animator2,animator3);
		if(finish<messageWidth) {
			animator1.start();
		}else{
			animatorSet.start();
		}
	}
	/**
	 * Same three-step banner as showBubble, on enterLayout with the fixed room-entry text, a fixed
	 * 3000 ms hold and a 2000 ms scroll.
	 */
	private void showEnterAnim(final String name, boolean append) {
		String message = name + " "+ "进入房间";
		// append is true when the avatar icon loaded; it narrows the text area to 159dp instead of
		// 174dp.
		int effWidth = append ? 159 : 174;
		enterText.setEmojiText(message);
		float start = MyUtils.dpToPx((Context) hostActivity, 233);
		float finish = MyUtils.dpToPx((Context) hostActivity, effWidth);
		float messageWidth = enterText.getPaint()
				.measureText(message) + enterText.getTotalPaddingLeft()+enterText.getTotalPaddingRight();
		final ObjectAnimator animator1 = ObjectAnimator.ofFloat(enterLayout,
				"translationX", - start, 0);
		animator1.setDuration(200);

		final ObjectAnimator animator2 = ObjectAnimator.ofFloat(enterLayout,
				"alpha", 1F, 1F);
		// Unlike showBubble, the hold does not grow with overflow; long names scroll within the
		// fixed time.
		animator2.setDuration(3000);

		final ObjectAnimator animator3 = ObjectAnimator.ofFloat(enterLayout,
				"alpha", 1F, 0F);
		animator3.setDuration(1000);

		animator1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				enterLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animator1.removeListener(this);
				if(finish<messageWidth) {
					animator2.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		animator2.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if(finish<messageWidth) {
					// Scrolls by the overflow, for example -(500 - 400) = -100px when 500px of
					// text meets a 400px area.
					ObjectAnimator bubbleTransAnimator = ObjectAnimator.ofFloat(enterText, "translationX", 0, -(messageWidth - finish));
					bubbleTransAnimator.setDuration(2000);
					bubbleTransAnimator.start();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(finish<messageWidth) {
					animator3.start();
				}
				animator2.removeListener(this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		animator3.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				enterLayout.setVisibility(View.GONE);
				enterLayout.setAlpha(1F);
				if(finish<messageWidth) {
					enterText.setTranslationX(0);
				}
				// Clears busy after the fade-out and asks for the next queued banner, just as
				// showBubble does.
				busy = false;
				animator3.removeListener(this);
				processQueue();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(animator1,animator2,animator3);
		// When the text overflows, the steps are chained by the listeners, and the set is not
		// used.
		if(finish<messageWidth) {
			animator1.start();
		}else{
			animatorSet.start();
		}
	}

	/**
	 * Opens the one-line message input, with an expression panel that can be toggled. The dialog
	 * is built once, but views are looked up and listeners attached again on every call.
	 */
	public void showMsgInput() { 
		// First call only: creates the dialog with a translucent style and keeps the soft keyboard
		// visible.
		if (editMsgDialog==null) {
			editMsgDialog =  new BaseDialog(context,R.style.dialog_tran);
			editMsgDialog.setContentView(R.layout.layout_room_editmess);
			editMsgDialog.setCanceledOnTouchOutside(true);
			editMsgDialog.setGravityType(0);
			editMsgDialog.setWidthPercent(0);
			editMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		editMsgDialog.setHeightDp(45);
		editMsgDialog.applyLayoutParams();
		editMsgDialog.show();
		// Re-bound on each call so the send handler reads the current dialog's input field.
		messageInput = (EditText) editMsgDialog.findViewById(R.id.private_msg_content); 
		Button expressionButton = (Button) editMsgDialog.findViewById(R.id.expression);
		Button sendButton = (Button) editMsgDialog.findViewById(R.id.send_button);  
		final ExpressionViewLayout expressionView = (ExpressionViewLayout) editMsgDialog.findViewById(R.id.expresViewLayout);
		expressionView.setInputMes(messageInput);
		expressionView.setVisibility(View.GONE);
		expressionView.setService((long) getCurrentSsId());
		expressionView.refresh();
		messageInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editMsgDialog.setHeightDp(45);
				editMsgDialog.applyLayoutParams();
				expressionView.setVisibility(View.GONE);
			}
		});
		// Opening expressions hides the keyboard and grows the dialog from 45dp to 252dp; tapping
		// the text field shrinks it back and hides the panel.
		expressionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!expressionView.isShown()) {
					MyUtils.hideKeyboard(context, messageInput);
					editMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					editMsgDialog.setHeightDp(252);
					editMsgDialog.applyLayoutParams();
					expressionView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Sending runs the checks in order: blank text shows a prompt toast, a blocked word shows
		// a failure toast and stops, and only then is the text sent and the field cleared.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = messageInput.getText().toString();
				if(content.trim().length() > 0) {
					// Substring match, so a blocked word inside a longer word also blocks the
					// message.
					for (String word : badWords) {
						if (content.contains(word)) {
							showToast("发送失败：文本含有违禁字!");
							return;
						}
					}
					// The send only happens while the dialog reference exists; it is dismissed
					// first, then the text is sent, then the field is cleared.
					if (editMsgDialog!=null) {
						editMsgDialog.dismiss();
						chatMesPresenter.sendText(content);
						messageInput.setText("");
					}
				}else{
					showToast("说点什么吧~");
				}
			}
		});

	}
 
	/**
	 * Targets the opposite seat: the creator gifts the boss and a guest gifts the singer. Either
	 * may be null if initRoomUsers has not filled it yet.
	 */
	public void showGiftDialog() {
		if (creator) {
			giftDialog.setTargetUser(0,bossUser);
		}else{
			giftDialog.setTargetUser(0,singerUser);
		}
		giftDialog.show();
	}
	/**
	 * Builds a new user card dialog on every call and replaces userInfoHolder. Shared handlers
	 * such as followClickListener therefore update the most recently opened card.
	 */
	public void showUserCard( final long ssid){
		headMsgDialog = new BaseDialog(context,R.style.send_gift_dialog);
		headMsgDialog.setContentView(R.layout.alert_headmsg_dialog2);
		headMsgDialog.setCanceledOnTouchOutside(true);
		headMsgDialog.setGravityType(2);
		headMsgDialog.setWidthDp(247);
		headMsgDialog.setHeightDp(-2);
		headMsgDialog.applyLayoutParams();
		headMsgDialog.show();
		// Must come after setContentView, because the holder looks up its views in the dialog.
		userInfoHolder = new UserInfoHolder(headMsgDialog);
		userInfoHolder.reportIcon.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				headMsgDialog.dismiss();
				new KRoomReportDialog(context, ssid, 1, userInfoHolder.nameText.getText().toString()).show();
			}
		});

		// The follow label depends on an async query; until it returns, the button keeps the
		// holder's initial text and has no follow handler.
		IPersonServiceImpl.getInstance().queryFollowRelation(ssid,new ICommonListener() {
			@Override
			public void onSuccess(Object t) {
				handleResult((Long)t);
			}

			public void handleResult(Long status) {
				userInfoHolder.focusWidget.setTag(ssid);
				// Only a status of exactly 0 shows the follow label; null or any other value shows
				// the followed label.
				if (status  !=null && status==0) {
					userInfoHolder.focusWidget.setText("关注");
				}else{
					userInfoHolder.focusWidget.setText("已关注");
				}
				// The ssid is stored as the view tag so the shared followClickListener knows whom
				// to follow.
				userInfoHolder.focusWidget.setOnClickListener(followClickListener);
			}

			@Override
			public void onError(Exception e) {
			}
		});
	

		userInfoHolder.mainPageWidget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				headMsgDialog.dismiss();
				Intent intent = new Intent(context,YYSUserZoneActivity.class);
				intent.putExtra("userzonessid",ssid);
				context.startActivity(intent);
			}
		});

		userInfoHolder.payOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,YYSPlaceOrderActivity.class);
				intent.putExtra("tag_order_user_ssid",ssid); 
				context.startActivity(intent);
			}
		});
		userInfoHolder.rewardWidget.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						headMsgDialog.dismiss();
						showGiftDialog();
					}
				});
		// Profile and skills load asynchronously and fill the holder when they return.
		loadUserInfo(ssid, userInfoHolder);
		loadUserSkills(ssid,userInfoHolder); 
			
	}
	/**
	 * Shared by all user cards. It reads the target ssid from the view tag and chooses follow or
	 * unfollow by the button's current label text.
	 */
	View.OnClickListener followClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be a Long set in showUserCard; a button without that tag fails this
			// unboxing.
			final long ssid = (long)v.getTag();
			String flag = ((UserHeaderWidget)v).getText().toString();
			// Labels other than the two handled ones, such as the holder's initial text, do
			// nothing.
			if (flag.equals("关注")) {
				IPersonServiceImpl.getInstance().followUser(ssid,new ICommonListener() {
					@Override
					public void onSuccess(Object t) {
						handleResult((Long)t);
					}
					public void  handleResult(Long status) {
						// Status 1 means success, -1 is silently ignored, and any other value
						// shows a failure toast.
						if(status!=null&&status==1){
							userInfoHolder.focusWidget.setText("已关注");
						}else if(status!=null&&status==-1){
							
						}else{
							showToast("关注失败...");
						}
					}
					@Override
					public void onError(Exception e) {
					}
				});
			}else if(flag.equals("已关注")){
				// Unfollow updates the label only on status 1; other outcomes change nothing and
				// show no message.
				IPersonServiceImpl.getInstance().unfollowUser(ssid,new ICommonListener() {
					@Override
					public void onSuccess(Object t) {
						handleResult((Long)t);
					}
					public void  handleResult(Long status) {
						if(status!=null&&status==1){
							userInfoHolder.focusWidget.setText("关注");
						}
					}
					@Override
					public void onError(Exception e) {
					}
				});
			}
			
			
		}
	};

	/**
	 * Fills the card header from the account service: avatar, nickname (empty if null), VIP icon
	 * only when vipIsValid is 1, sex background and age.
	 */
	public void loadUserInfo(long ssid, UserInfoHolder holder) {
		IAccountServiceImpl.getInstance().getUserInfo(ssid,new ICommonListener() {
			
			@Override
			public void onSuccess(Object t) {
				handleResult((UserDomain)t);
			}

			public void handleResult(UserDomain t) { 
				ImageLoader.getInstance().loadHeadImage(hostActivity, t.getProfilePath(), R.drawable.circle_head_default, holder.headImage);

				if (t.getNickname()!=null) {
						holder.nameText.setText(t.getNickname());
				}else{
					holder.nameText.setText("");
				}
				// Only the value 1 shows the icon, loaded from vipIcoUrl2; any other value hides
				// it.
				if(t.getVipIsValid() == 1){
					holder.vipIcon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadImage(context, t.getVipIcoUrl2(),0, holder.vipIcon);
				}else{
					holder.vipIcon.setVisibility(View.GONE);
				}
				// Sex 1 gets one background, and every other value gets the other.
				if (t.getSex()==1) { 
					holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
				}else{
					holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
				}
				holder.ageText.setText(t.getAge()+"");

				ImageLoader.getInstance().loadHeadImage(hostActivity, t.getProfilePath(), R.drawable.circle_head_default, holder.headImage);
			}

			@Override
			public void onError(Exception e) {
			}
		});
	}

	/**
	 * Lists the user's skill type names in the card, each followed by a space; for example "A" and
	 * "B" give "A B ". An empty or null list leaves the text unchanged.
	 */
	public void loadUserSkills(long ssid, UserInfoHolder holder) {
		UserSkillInfoImpl.getInstance().loadSkillModelsBySsId(ssid+"",new ICommonListener() {
			
			@Override
			public void onSuccess(Object t) {
				handleResult((List<ChatUserSkillModelDomain>)t);
			}

			public void handleResult(List<ChatUserSkillModelDomain> t) {
				StringBuffer bfs = new StringBuffer();
				if (t!=null&&t.size()>0) {
					for (int i = 0; i < t.size(); i++) {
						bfs.append(t.get(i).getSkillTypeName()+" ");
					}
					holder.lookText.setText(bfs.toString());
				}
			}
			@Override
			public void onError(Exception e) {
			}
		});
	}
	/**
	 * View holder for the user card. The mute, mic-kick and room-kick widgets are configured but
	 * always hidden in this presenter.
	 */
	class UserInfoHolder {
		public TextView nameText;
		public ImageView headImage;
		public TextView ageText;
		public ImageView vipIcon;
		public LinearLayout ageLayout;
		public UserHeaderWidget rewardWidget,focusWidget,mainPageWidget;
		public UserHeaderWidget muteWidget,kickMicWidget;
		public UserHeaderWidget kickRoomWidget;
		public MuteUserInfoDomain muteInfo;
		public TextView lookText;
		public  Button payOrderButton;
        public ImageView reportIcon;

		public MuteUserInfoDomain getDomain() {
			return muteInfo;
		}
		public void setDomain(MuteUserInfoDomain domain) {
			this.muteInfo = domain;
		}

		/**
		 * Looks up every view by id in the given dialog, so the dialog's content view must already
		 * be set.
		 */
		public UserInfoHolder(Dialog dialog) {
			headImage = (ImageView) dialog.findViewById(R.id.user_icon);
			nameText = (TextView) dialog.findViewById(R.id.userName);
			vipIcon = (ImageView) dialog.findViewById(R.id.viplevel);
			ageLayout = (LinearLayout) dialog.findViewById(R.id.ll_age);
			ageText = (TextView)dialog.findViewById(R.id.tv_age);
			rewardWidget = (UserHeaderWidget)dialog.findViewById(R.id.reward);
			rewardWidget.setBackgroundResource(R.drawable.reward);
			rewardWidget.setText("打赏");
			rewardWidget.setVisibility(View.VISIBLE);
			
			focusWidget = (UserHeaderWidget)dialog.findViewById(R.id.focus);
			focusWidget.setBackgroundResource(R.drawable.focus);
			focusWidget.setText("加关注");
			focusWidget.setVisibility(View.VISIBLE);

			mainPageWidget = (UserHeaderWidget)dialog.findViewById(R.id.mainPage);
			mainPageWidget.setBackgroundResource(R.drawable.homepage);
			mainPageWidget.setText("主页");
			mainPageWidget.setVisibility(View.VISIBLE);

		// These three widgets are labelled and hidden here, and no click handlers are attached in
		// this file.
		muteWidget = (UserHeaderWidget) dialog.findViewById(R.id.mute);
		muteWidget.setBackgroundResource(R.drawable.muteicon);
		muteWidget.setText("静音");
			muteWidget.setVisibility(View.GONE);

		kickMicWidget = (UserHeaderWidget)dialog.findViewById(R.id.kickMic);
		kickMicWidget.setBackgroundResource(R.drawable.offmic);
		kickMicWidget.setText("抱下麦");
			kickMicWidget.setVisibility(View.GONE);

		kickRoomWidget = (UserHeaderWidget)dialog.findViewById(R.id.kickRoom);
		kickRoomWidget.setBackgroundResource(R.drawable.kickroom);
			kickRoomWidget.setText("请出房间");
			kickRoomWidget.setVisibility(View.GONE);
			lookText = (TextView)dialog.findViewById(R.id.looklook);
			payOrderButton = (Button)dialog.findViewById(R.id.payOrder);
            reportIcon = (ImageView)dialog.findViewById(R.id.iv_jubao);
		}

	}

	/**
	 * Configures the bottom red-packet dialog at 303dp high with the bottom animation; this method
	 * only builds it and does not show it.
	 */
	public void initRedPacketDialog() {
		redPacketDialog = new BaseDialog(context,R.style.dialog_tran);
		redPacketDialog.setContentView(R.layout.dialog_send_red_packet);
		redPacketDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
		redPacketDialog.setGravityType(0);
		redPacketDialog.setCanceledOnTouchOutside(true);
		redPacketDialog.setWidthPercent(0);
		redPacketDialog.setHeightDp(303);
		redPacketDialog.applyLayoutParams();
	}


	/**
	 * Receives a song picked in the search dialog. It stops any decode in progress, loads the
	 * lyric source into the BGM view, and starts decoding the karaoke file, whose completion is
	 * reported back through DecodeView.
	 */
	public class  SeletedSongCallBack  implements SelectedKtvSongCallBack{

		@Override
		public void onSongSelected(DemandedSongDomain song) {
			// Stops the previous decode first so its finish callback cannot play a stale track
			// over the new song.
			decoder.stopDecoding();
			if (searchSongDialog!=null&&searchSongDialog.isShowing()) {
				searchSongDialog.dismiss();
			}
			currentSongDomain = song; 
			//初始化LyricControlView
			LyricControlView.getInstance().setDemandedSongDomain(song);
			// Type 1 songs use the LRC lyric file with mode 1; every other type uses the
			// intonation file with mode 2. These are the same two modes startLyric accepts.
			if (currentSongDomain.getType().equals(1L)||currentSongDomain.getType().intValue()==1) {
				bgmView.showBgmInfo(currentSongDomain.getLrcLocalPath(),1, currentSongDomain.getOmName());
			}else{
				bgmView.showBgmInfo(currentSongDomain.getIntonationUrlLocalPath(),2, currentSongDomain.getOmName());
			}
			// bgmView is set by showSongSearch, which creates the dialog that calls back here, so
			// it is available when a song is chosen.
			decoder.startDecode(song.getKaraokeLocalPath());
		}
		
	}

	/**
	 * Flies a gift image from the sender's seat to the other seat inside animContainer. A sender
	 * that matches the boss ssId flies from the boss seat; any other sender flies from the singer
	 * seat.
	 */
	private void showFlyingGift(String url,long fromSsId,long toSsId){
		if(url != null){
			AnimationImageView animationImageView = new AnimationImageView(context);
			ImageLoader.getInstance().loadImage(hostActivity, url, 0, animationImageView);
			int startLocation[] = new int[2];
			int endLocation[] = new int[2];
			// Both seats must be filled, since the path runs from one seat to the other.
			if (bossUser==null||singerUser==null) {
				return;
			}
			if (bossUser.getSsId()==fromSsId) {
				bossRippleView.getLocationInWindow(startLocation);
				singerRippleView.getLocationInWindow(endLocation);
			}else{
				singerRippleView.getLocationInWindow(startLocation);
				bossRippleView.getLocationInWindow(endLocation);
			}
			
			// Both positions are shifted by half a seat view's width and height, then lifted by
			// 69dp in the start and end points below.
			startLocation[0] = startLocation[0]+bossRippleView.getWidth()/2;
			startLocation[1] = startLocation[1]+bossRippleView.getHeight()/2;
			endLocation[0] = endLocation[0]+singerRippleView.getWidth()/2;
			endLocation[1] = endLocation[1]+singerRippleView.getHeight()/2;
			
			animationImageView.setStartPosition(new Point(startLocation[0], startLocation[1] - MyUtils.dpToPxByApp(69)));

			animContainer.addView(animationImageView);

			animationImageView.setCenterPosition(new Point(400, 1620));
			
			animationImageView.setEndPosition(new Point(endLocation[0], endLocation[1] - MyUtils.dpToPxByApp(69)));

			animationImageView.startAnimation();
		}
	}
	
	/**
	 * Plays a GIF expression on the recipient's seat for exactly one GIF loop, then places the
	 * static result image and, if the local user is the recipient, sends the result message. An
	 * empty URL does nothing.
	 */
	private void loadGif(final String url,final long toSsId, final String expressionName,final String expressionResult,final String staticUrls){
		if (!StringUtils.isEmpty(url)) {
    	      ImageLoader.getInstance().loadGifImage(hostActivity, url, 0,
                      new RequestListener<GifDrawable>() {
                          @Override
                          public boolean onResourceReady(GifDrawable resource, Object model,
                                           Target<GifDrawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                              // A separate decoder over the GIF's bytes is used only to read
                              // per-frame delays, which the drawable does not expose here.
                              StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(Glide.get(context).getBitmapPool()));
                              GifHeaderParser parser = new GifHeaderParser();
                              parser.setData(resource.getBuffer());
                              decoder.setData(parser.parseHeader(),resource.getBuffer());
                              // total play time of all frames
                              int allTime = 0;
                              // Loop length is the sum of frame delays; for example three frames
                              // of 100 ms give a GifMsgView duration of 300 ms.
                              for (int i = 0; i < resource.getFrameCount(); i++) {
                                  allTime = allTime + decoder.getDelay(i);
                              }
                              GifMsgView msgView = null;
                              // The boss seat is chosen when the boss ssId matches; any other
                              // recipient, including an empty boss seat, goes to the singer seat,
                              // and that seat's zhipai area is hidden while the GIF plays.
                              if (bossUser!=null&& bossUser.getSsId() == toSsId) {
                                  msgView = bossRippleView.getGifView();
                                  bossRippleView.setLlZhiPaiVisibility(View.GONE);
                              } else {
                                  msgView = singerRippleView.getGifView();
                                  singerRippleView.setLlZhiPaiVisibility(View.GONE);
                              }
                              msgView.setDuration(allTime);
                              msgView.setImageDrawable(resource);
                              // Only the recipient's client sends the result, so each expression
                              // produces one result message instead of one per viewer.
                              if(toSsId == Sheng.getInstance().getCurrentUser().getSsId()) {
                                  msgView.setAnimatorFinishListener(new GifMsgView.AnimatorFinishListener() {
                                      @Override
                                      public void onAnimationFinish() {
                                          if (!TextUtils.isEmpty(staticUrls)) {
                                              //是静态表情的时候才执行这段逻辑
                                              if (!TextUtils.isEmpty(expressionName) && !TextUtils.isEmpty(expressionResult)) {
                                                  //发表情包及静态图
                                                  if(bossUser != null && bossUser.getSsId() == toSsId){
                                                      bossRippleView.setZhiPaiImage(expressionResult, staticUrls);
                                                  }else{
                                                      singerRippleView.setZhiPaiImage(expressionResult, staticUrls);
                                                  }
                                                  chatMesPresenter.sendStaticExpressionResult(expressionName, expressionResult, staticUrls);
                                              }
                                          } else {
                                              if (!TextUtils.isEmpty(expressionName) && !TextUtils.isEmpty(expressionResult)) {
                                                  //发送普通表情
                                                  chatMesPresenter.sendExpressionResult(expressionName, expressionResult);
                                              }
                                          }
                                      }

                                  });
                              } else {
                                  // Other viewers only show the static image, and only when a
                                  // static URL, a name and a result are all present.
                                  msgView.setAnimatorFinishListener(new GifMsgView.AnimatorFinishListener() {
                                      @Override
                                      public void onAnimationFinish() {
                                          if (!TextUtils.isEmpty(staticUrls) && !TextUtils.isEmpty(expressionName) && !TextUtils.isEmpty(expressionResult)) {
                                              if(bossUser != null && bossUser.getSsId() == toSsId){
                                                  bossRippleView.setZhiPaiImage(expressionResult, staticUrls);
                                              }else{
                                                  singerRippleView.setZhiPaiImage(expressionResult, staticUrls);
                                              }
                                          }
                                      }

                                  });
                              }
                              resource.start();
                              msgView.startPlay();
                              // Returning false lets Glide also deliver the resource to its target
                              // as usual.
                              return false;
                          }

                          @Override
                          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                              return false;
                          }
                      });
		}
	}
	/**
	 * Registers the observer when observe is true and unregisters it when false; calls should be
	 * paired with the activity lifecycle.
	 */
	public void observeUserInfo(boolean observe) {
		NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoObserver, observe);
	}

	/**
	 * Watches profile updates and, for the logged-in user only, reads VIP data from the JSON
	 * extension, sends a notice on a real upgrade, and stores the new VIP values in the current
	 * user.
	 */
	private Observer<List<NimUserInfo>> userInfoObserver = new Observer<List<NimUserInfo>>() {
		@Override
		public void onEvent(List<NimUserInfo> users) {
			if (hostActivity != null && !hostActivity.isFinishing() &&
					users != null && !users.isEmpty()) {
				for(NimUserInfo nimUserInfo : users){
					// Updates for other accounts, or without an extension, are skipped; the loop
					// stops at the first matching account.
					if(nimUserInfo.getAccount().equals(Sheng.getInstance().getCurrentUser().getAccId()) && nimUserInfo.getExtension() != null){
						JSONObject ext = JSONObject.parseObject(nimUserInfo.getExtension());
						if(ext != null){
							long vip = ext.getLongValue("vip");
							long vipIsValid = ext.getLongValue("vipIsValid");
							String vipIcoUrl = ext.getString("vipIcoUrl");
							String vipIcoUrl2 = ext.getString("vipIcoUrl2");
							UserDomain userDomain = Sheng.getInstance().getCurrentUser();
							if(userDomain != null){
								// Upgrade example: stored vip 2, new vip 3 with vipIsValid 1 sends
								// a notice; a new vip of 1, an invalid vip, or no increase sends
								// none.
								if(vip > userDomain.getVip() && vipIsValid == 1 && vip > 1){
									String vipName = "";
									try{
										vipName = UserDomainUtil.vipNameOfVipLevel((int)vip);
									}catch (Exception e){
									}
									// The notice uses vipIcoUrl2 when it is non-empty, else
									// vipIcoUrl; if the level name lookup throws, the notice is
									// sent with an empty name.
									String vipIcoHost = TextUtils.isEmpty(vipIcoUrl2) ? vipIcoUrl : vipIcoUrl2;
									chatMesPresenter.sendVipNotice(vipIcoHost,vipName);
								}
								// Stored even without an upgrade, so the next comparison uses the
								// latest level.
								userDomain.setVip(vip);
								userDomain.setVipIsValid(vipIsValid);
								userDomain.setVipIcoUrl(vipIcoUrl);
								userDomain.setVipIcoUrl2(vipIcoUrl2);
								Sheng.getInstance().setCurrentUser(userDomain);
							}
						}
						break;
					}
				}
			}
		}
	};

	public void sendExpression(String imgurl,String expressionName,String result){
		chatMesPresenter.sendExpression(imgurl,expressionName,result);
	}
	/**
	 * Only closes the progress dialog; no retry or message is shown.
	 */
	@Override
	public void onDecodeFailed() {
		DialogUtils.dismissProgress();
	}
	@Override
	public void onDecodeFinished() {
		// The decoded WAV at DecodeImpl's fixed path is handed to the BGM view, then the progress
		// dialog opened in onDecodeStart is closed.
		bgmView.playBgmFile(DecodeImpl.getWavPath());
		DialogUtils.dismissProgress();
	}

	@Override
	public void updateProgress(int progress) {
		
	}
	/**
	 * Opens the progress dialog that onDecodeFinished or onDecodeFailed closes.
	 */
	@Override
	public void onDecodeStart() {
		DialogUtils.showProgress(context, "加载中...");
	}

	/**
	 * Marks lyrics as not playing, then loads the file with the parser chosen by lyricLoadType and
	 * sets playing to true only if that succeeds.
	 */
	public void startLyric( String filePath,int lyricLoadType,String placeholderText){
		LyricControlView.getInstance().setPlaying(false);
		// A missing file, or a type other than 1 or 2, leaves playing false.
		if (IFSServiceImpl.fileExists(filePath)) {
			// Type 1 goes through the Java lyric parser, with placeholderText passed on; type 2
			// uses the native MRC parser, where a negative result means failure.
			if (lyricLoadType==1) {
				   if (parseLyric(filePath,placeholderText)<0) {
	                    LyricControlView.getInstance().setPlaying(false);
	                }else{
	                    LyricControlView.getInstance().setPlaying(true);
	                }
			}else if (lyricLoadType==2) {
				if (NativeMrcParse.init(filePath)<0) {
                    LyricControlView.getInstance().setPlaying(false);
                }else{
                    LyricControlView.getInstance().setPlaying(true);
                }
			}
		}
		
	}
	/**
	 * Maps the parser's boolean to 0 on success and -1 on failure, matching the native parser's
	 * convention so startLyric can test both the same way.
	 */
	public int parseLyric(String file,String placeholderText) {
		return LyricControlView.getInstance().getLyricParser().parse(file,placeholderText)? 0 : -1;
	}


	public DemandedSongDomain getCurrentSongDomain() {
		return currentSongDomain;
	}
	public void setCurrentSongDomain(DemandedSongDomain currentSongDomain) {
		this.currentSongDomain = currentSongDomain;
	}

	/**
	 * Sends a report and always shows a toast. callback.onSuccess fires only for status 1,
	 * callback.onError fires on a service error, and any other status calls neither.
	 */
	public void reportRoom(long ssid, String reason, int reportType, final ICommonListener callback) {
		IChatRoomServiceImpl.getInstance().sendReport(ssid,reason,reportType,new ICommonListener() {
			@Override
			public void onSuccess(Object t) {
				handleResult((Long)t);
			}

			public void handleResult(Long status) {
				// Only status 1 counts as success; null or any other value shows the failure
				// toast.
				if(status!=null&&status==1){
					showToast("举报成功");
					callback.onSuccess(status);
				}else{
					showToast("举报失败");
				}
			}
			@Override
			public void onError(Exception e) {
				showToast("举报失败");
				callback.onError(e);
			}
		});
	}

	/**
	 * Stores the BGM view that song selection needs, then shows the search dialog and reloads its
	 * contents.
	 */
	public void showSongSearch( LiveRoomBGMView bgmView) {
		this.bgmView =bgmView;
		// The dialog and its callback are created once and reused on later calls; reloadAll
		// refreshes the list each time it is shown.
		if (searchSongDialog==null) {
			searchSongDialog = new YYSSearchSongDialog((YYSBaseActivity)hostActivity,new SeletedSongCallBack());
		}
		searchSongDialog.show();
		searchSongDialog.reloadAll();
	}
}
