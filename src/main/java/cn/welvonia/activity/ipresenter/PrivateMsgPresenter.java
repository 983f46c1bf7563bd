/*
 * Runs one private (P2P) chat screen on the NetEase NIM SDK. Sent, received and paged-history
 * messages go into one in-memory list that the chat adapter draws, and an order-state list feeds
 * the order adapter. Order, family-application and room-ticket messages write their results into
 * each message's local extension. That extension is saved and copied to the matching list item,
 * which lets items show accepted, rejected or invalid states. The constructor wires both adapters.
 * enterChat sets the chatting account, logging in first when needed. observeMessages(true/false)
 * attaches and detaches the observers, and leaveChat clears the chatting state. Tapping a shared
 * room runs a chain: backend room checks, password or kick-countdown dialogs, entering the NIM
 * chat room, then starting a room activity.
 */
package cn.welvonia.activity.ipresenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.SingleKRoomCommentActivity;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.activity.YYSSingleKRoomActivity;
import cn.welvonia.adapter.ChatMsgListAdapter;
import cn.welvonia.adapter.OrderStateAdapter;
import cn.welvonia.business.MessageAudioControl;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.OrderStateDomain;
import cn.welvonia.domain.PrivateMessageBean;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.domain.FamilyApplyAttachment;
import cn.welvonia.im.domain.FamilyOperateAttachment;
import cn.welvonia.im.domain.OrderAttachment;
import cn.welvonia.im.domain.OrderFinishAttachment;
import cn.welvonia.im.domain.OrderOperateAttachment;
import cn.welvonia.im.domain.SingleChatRoomAttachment;
import cn.welvonia.im.domain.TicketInvalidAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IFamilyServiceImpl;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.ToastWiget;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PrivateMsgPresenter extends BasePresnter {
	/**
	 * Log tag for the order accept and reject callbacks in ChatAdapterListener.
	 */
	private final String tag = getClass().getSimpleName();
	private ChatMsgListAdapter msgAdapter;
	private OrderStateAdapter orderAdapter;
	/**
	 * The chat adapter is built over this same list instance, so every add, remove or sort here
	 * must be followed by a notify call. After receipt the list is time-sorted ascending, so index
	 * 0 is the oldest message and the last index is the newest.
	 */
	private List<IMMessage> messageList = new ArrayList<IMMessage>();
	/**
	 * Shared with the order adapter; refreshOrderList empties it and refills it from the server
	 * result.
	 */
	private List<OrderStateDomain> orderStates = new ArrayList<OrderStateDomain>();
	/**
	 * Read only by queryAnchor, and only when the message list is empty.
	 */
	private IMMessage anchorMessage;
	/**
	 * Uuid of the audio message now playing. It is compared in playAudioMessage and deleteMessage,
	 * returned to the adapter through getCurPlayMsgId, and set to "-1L" when playback stops.
	 */
	private String curPlayMsgId = ""; // 当前播放的音频消息id

	private UserDomain toUser;
	private String peerAccId;
	private Long peerSsId;
	private UserDomain currentUser;
	private MessageAudioControl audioControl;

	/**
	 * Page size for each history query.
	 */
	private int queryLimit = 20;
	/**
	 * What codes for uiHandler; only the refresh and stop-audio codes cause a redraw.
	 */
	private final int msgCodeInit = 1001;
	private final int msgCodeRefresh = 1002;
	private final int msgCodeStopAudio = 1003;
	private IPrivateMsgView view;
	/**
	 * Stays true until the first successful history page, which scrolls the list to the newest
	 * message exactly once.
	 */
	private boolean firstPageLoaded = true;

	// 语音播放停止等情况下刷新消息列表
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only codes 1002 and 1003 redraw the list, and any other code is ignored. Audio
			// callbacks post here rather than touching the adapter directly.
			if (msg.what != msgCodeInit && (msg.what == msgCodeRefresh || msg.what == msgCodeStopAudio)) {
				msgAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * peerAccId and peerSsId come from the given user and are not changed later, so user must be
	 * non-null. Both adapters wrap this presenter's own lists, so later list changes appear once
	 * notified.
	 */
	public PrivateMsgPresenter(Activity context, IPrivateMsgView view_, UserDomain user) {
		super(context);
		this.toUser = user;
		peerAccId = user.getAccId();
		peerSsId = user.getSsId();
		view = view_;
		currentUser = Sheng.getInstance().getCurrentUser();
		audioControl = MessageAudioControl.getInstance(context);

		// 消息适配器
		msgAdapter = new ChatMsgListAdapter(activity, toUser, messageList);
		// Item taps, resend, audio and order/family buttons in the list come back through
		// ChatAdapterListener.
		msgAdapter.setChatActionListener(new ChatAdapterListener());
		view.setMsgAdapter(msgAdapter);
		// 订单适配器
		orderAdapter = new OrderStateAdapter(context, orderStates);
		orderAdapter.setActionListener(orderActionListener);
		view.setOrderAdapter(orderAdapter);

	}

	/** 是不是被拉黑了 */
	private boolean blockedByPeer = false;

	/**
	 * The blocked flag is checked before sending text, image and custom messages and when a
	 * recording ends. Order, order-operate, family and finish messages do not check it.
	 */
	public void setBlocked(boolean blocked) {
		blockedByPeer = blocked;
	}

	/**
	 * Only the adapter's display info changes; peerAccId and peerSsId still come from the user
	 * given to the constructor.
	 */
	public void setToUserDomain(UserDomain toUser) {
		this.toUser = toUser;
		if (null != msgAdapter) {
			msgAdapter.setToUserInfo(toUser);
		}

	}

	/** 离开聊天界面 */
	public void leaveChat() {
		// Passing SessionTypeEnum.None clears the SDK's chatting-session state for this peer. Any
		// playing audio is then stopped.
		NIMClient.getService(MsgService.class).setChattingAccount(peerAccId, SessionTypeEnum.None);
		if (audioControl != null) {
			audioControl.stop();
		}
	}

	/**
	 * The user-info fetch only logs names and avatars. When the SDK is logged out, it logs in with
	 * the cached account and token, then sets the chatting account and loads the first history
	 * page. When already logged in, only the chatting account is set, and this method queries no
	 * history.
	 */
	public void enterChat() {
		StatusCode status = NIMClient.getStatus();
		Log.d("NIM", "StatusCode: " + status);
		List<String> accounts = new ArrayList<String>();
		// The NIM account for the current user is "ss" followed by the ssId, e.g. ssId 42 gives
		// "ss42".
		accounts.add("ss" + Sheng.getInstance().getCurrentUser().getSsId());

		NIMClient.getService(UserService.class).fetchUserInfo(accounts)
				.setCallback(new RequestCallback<List<NimUserInfo>>() {
					@Override
					public void onSuccess(List<NimUserInfo> param) {
						for (NimUserInfo userInfo : param) {
							Log.d("NIM", "UserInfo Name: " + userInfo.getName() + " Avatar: "
									+ userInfo.getAvatar());
						}
					}

					@Override
					public void onFailed(int code) {

					}

					@Override
					public void onException(Throwable exception) {

					}
				});

		if (status == StatusCode.UNLOGIN) {
			UserDomain userModel = Sheng.getInstance().getCurrentUser();
			if (null != userModel) {
				NIMClient.getService(AuthService.class)
						.login(new LoginInfo(userModel.getAccId(), userModel.getToken()))
						.setCallback(new RequestCallback<LoginInfo>() {

							@Override
							public void onSuccess(LoginInfo param) {
								// 登录成功后设置聊天窗口
								NIMClient.getService(MsgService.class).setChattingAccount(peerAccId,
										SessionTypeEnum.P2P);

								// The message list is empty at this point, so queryAnchor falls
								// back to anchorMessage or an empty message.
								queryMessages(QueryDirectionEnum.QUERY_OLD);
							}

							@Override
							public void onFailed(int code) {

							}

							@Override
							public void onException(Throwable exception) {

							}
						});
			}
		} else {
			// 设置聊天窗口
			NIMClient.getService(MsgService.class).setChattingAccount(peerAccId, SessionTypeEnum.P2P);
		}

	}

	public void reloadMessages() {
		// Clearing first makes queryAnchor fall back to its empty-list case. Notifying before the
		// query keeps the adapter from drawing positions that no longer exist.
		messageList.clear();
		msgAdapter.notifyDataSetChanged();
		queryMessages(QueryDirectionEnum.QUERY_OLD);
	}

	public void setCurPlayMsgId(String curPlayMsgId) {
		this.curPlayMsgId = curPlayMsgId;
	}

	public void showBlockedDialog() {
		// One-button notice whose confirm action does nothing further.
		DialogUtils.showOneButtonDialog(context, "发送失败，您已被对方拉黑！", new DialogUtils.OnClickListener() {

			@Override
			public void onConfirm() {

			}
		});
	}

	public void sendTextMessage(String text) {
		if (blockedByPeer) {
			showBlockedDialog();
			return;
		}
		// Text messages are the only kind sent here with anti-spam enabled, using content type 1
		// and the text as data.
		IMMessage message = MessageBuilder.createTextMessage(peerAccId, SessionTypeEnum.P2P, text);
		attachAntiSpamOption(message, true, 1, text);
		sendMessage(message, false);
	}

	public void sendImageMessage(String savePath) {
		if (blockedByPeer) {
			showBlockedDialog();
			return;
		}
		// When the file at savePath does not exist, nothing is built or sent.
		view.showRecordingState();
		File imageFile = new File(savePath);
		if (imageFile.exists()) {
			PrivateMessageBean pic = new PrivateMessageBean();
			pic.setSavepath(savePath);
			IMMessage message = MessageBuilder.createImageMessage(peerAccId, SessionTypeEnum.P2P, imageFile);
			// Image content is tagged type 2 with the local path as data and anti-spam disabled.
			attachAntiSpamOption(message, false, 2, savePath);
			sendMessage(message, false);
		}
	}

	public void sendCustomMessage(String customMessage) {
		if (blockedByPeer) {
			showBlockedDialog();
			return;
		}
		// The attachment's toJson returns null, so the payload travels only as the message content
		// string.
		IMMessage message = MessageBuilder.createCustomMessage(peerAccId, SessionTypeEnum.P2P, customMessage, new MsgAttachment() {
			@Override
			public String toJson(boolean send) {
				return null;
			}
		});
		attachAntiSpamOption(message, false, 1, customMessage);
		sendMessage(message, false);
	}

	/** 发送服务订单 */
	public void sendOrderMessage(OrderDomain order) {
		// There is no blocked check here. The order list is re-fetched right after sendMessage
		// returns, without waiting for the send callback.
		OrderAttachment orderAttachment = new OrderAttachment(order);
		IMMessage message = MessageBuilder.createCustomMessage(peerAccId, SessionTypeEnum.P2P, orderAttachment);

		attachAntiSpamOption(message, false, 1, "");
		sendMessage(message, false);
		refreshOrderList();
	}

	/** 发送订单操作的确认信息 */
	public void sendOrderOperateMessage(OrderOperateAttachment orderOperateAttachment) {
		IMMessage message = MessageBuilder.createCustomMessage(peerAccId, SessionTypeEnum.P2P, orderOperateAttachment);

		// Marking the outgoing operate message as already operated makes applyOperateState skip it
		// when it is reloaded from history. Without the mark, the sender's own reply would re-run
		// the order update and toast.
		Map<String, Object> localExtension = new HashMap<String, Object>();
		localExtension.put("operatedOrder", true);
		message.setLocalExtension(localExtension);

		attachAntiSpamOption(message, false, 1, "");
		sendMessage(message, false);
		refreshOrderList();
	}

	/** 发送加入家族的确认信息 */
	private void sendFamilyOperateMessage(IMMessage message, boolean isAccept) {
		// The cast requires the message to carry a FamilyApplyAttachment. The reply carries the
		// application message's uuid, which the receiver's applyOperateState uses to find and
		// update that application.
		FamilyApplyAttachment attachment = (FamilyApplyAttachment) message.getAttachment();
		FamilyOperateAttachment operateAttachment = new FamilyOperateAttachment(message.getUuid(), isAccept,
				attachment.getFamilyName());
		IMMessage imMessage = MessageBuilder.createCustomMessage(peerAccId, SessionTypeEnum.P2P, operateAttachment);

		attachAntiSpamOption(imMessage, false, 1, "");
		sendMessage(imMessage, false);
	}

	/** 发送完成订单的消息 */
	private void sendOrderFinishMessage(long orderId) {
		// Carries only the order id; receivers react by refreshing their order list in
		// onReceiveMessages.
		OrderFinishAttachment finishAttachment = new OrderFinishAttachment(orderId);
		IMMessage imMessage = MessageBuilder.createCustomMessage(peerAccId, SessionTypeEnum.P2P, finishAttachment);
		attachAntiSpamOption(imMessage, false, 1, "");
		sendMessage(imMessage, false);
	}

	// ////////////////////////////////////////////////////////
	public void scrollToLatest() {
		// Any exception from the view while scrolling is swallowed; with an empty list nothing is
		// attempted.
		if (messageList.size() > 0) {
			try {
				view.scrollToMessage(messageList.size() - 1);
			} catch (Exception e) {
			}
		}
	}

	// /////////////////////////////////////////////////////
	// //////////////////// send message
	// /////////////////////////////////////////////////////
	private void attachAntiSpamOption(IMMessage message, boolean antiSpam, int contentType, String data) {
		// Builds a JSON object with "type" and "data" keys. For example, sending text "hi" yields
		// enable=true and content holding type 1 and data "hi". The order and family messages pass
		// an empty data string with anti-spam off.
		NIMAntiSpamOption option = new NIMAntiSpamOption();
		option.enable = antiSpam;

		JSONObject content = new JSONObject();
		content.put("type", contentType);
		content.put("data", data);
		option.content = content.toString();
		message.setNIMAntiSpamOption(option);
	}

	/**
	 * The sender's profile extension is rebuilt and set on every call, including resends. A new
	 * message is appended and inserted at the end. A resend is already in the list, so only a full
	 * redraw happens.
	 */
	public void sendMessage(final IMMessage message, final boolean resend) {
		message.setRemoteExtension(buildRemoteExtension());

		if (resend) {
			msgAdapter.notifyDataSetChanged();
		} else {
			messageList.add(message);
			msgAdapter.notifyItemInserted(messageList.size() - 1);
		}
		scrollToLatest();

		// The list already shows the message in its sending state; each callback only redraws so
		// the item picks up the SDK's new status.
		NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new RequestCallback<Void>() {

			@Override
			public void onSuccess(Void param) {// 发送成功
				Log.d("NIM", "私信发送成功");
				msgAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(int code) {// 发送失败, code返回7101表示被对方加入黑名单
				Log.d("NIM", "私信发送失败 code : " + code);
				if (code == 7101) {
					showToast("你已被对方拉黑");

					// For the peer-blacklist code the local status is forced to success and saved,
					// so the item is not drawn as failed. A toast explains instead. Any other
					// failure code just redraws.
					message.setStatus(MsgStatusEnum.success);
					NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
				}
				msgAdapter.notifyDataSetChanged();
			}

			@Override
			public void onException(Throwable exception) {// 发送异常
				Log.d("NIM", "私信发送异常" + exception.getLocalizedMessage());
			}
		});
	}

	// ///////////////////////////////////////////////////////
	// ////////////// receive message
	// ///////////////////////////////////////////////////////
	public void observeMessages(boolean registerOrUn) {
		// The same boolean registers or unregisters both the incoming-message and status
		// observers, so one call with false detaches both.
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, registerOrUn);
		/** 监听消息状态 */
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, registerOrUn);
	}

	/**
	 * Null or empty batches are dropped before any list work.
	 */
	private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {

		@Override
		public void onEvent(List<IMMessage> imMessages) {
			Log.d("NIM", "收到消息");
			if (null != imMessages && !imMessages.isEmpty()) {
				onReceiveMessages(imMessages);
			}
		}
	};

	/**
	 * Bottom position is sampled before the list changes, so the view auto-scrolls only when the
	 * user was already at the newest message. Messages from other sessions are ignored, and each
	 * one for this peer is appended and then handled by attachment type.
	 */
	public void onReceiveMessages(List<IMMessage> imMessages) {
		boolean atBottom = view.isMessageListAtBottom();

		boolean needScroll = false;
		for (IMMessage message : imMessages) {
			if (isCurrentSession(message)) {
				messageList.add(message);
				if (message.getAttachment() instanceof OrderOperateAttachment) {
					applyOperateState(message);
					refreshOrderList();
				} else if (message.getAttachment() instanceof OrderAttachment) {
					refreshOrderList();
				} else if (message.getAttachment() instanceof FamilyOperateAttachment) {
					applyOperateState(message);
				} else if (message.getAttachment() instanceof OrderFinishAttachment) {
					refreshOrderList();
				} else if (message.getAttachment() instanceof TicketInvalidAttachment) {
					// Ticket-invalid messages are removed again right after being added, so they
					// are never drawn. Their only effect is on the incoming cutoff.
					messageList.remove(message);

					// Incoming ticket messages always move the incoming cutoff here, whatever
					// their direction. E.g. cutoff 1000 and ticket time 1500 set the cutoff to
					// 1500 and re-check every loaded message, so incoming room invitations older
					// than 1500 are marked invalid. A ticket at time 800 changes nothing.
					boolean advancedInCutoff = advanceInCutoff(message.getTime());
					if (advancedInCutoff) {
						for (IMMessage msg : messageList) {
							applyOperateState(msg);
						}
					}

				}
				needScroll = true;
			}
		}
		if (needScroll) {
			// Sorting is needed because received messages are appended, and their times can fall
			// before the last loaded message. The redraw also runs when the only message of the
			// batch was a removed ticket message.
			sortByTime(messageList);
			msgAdapter.notifyDataSetChanged();
			if (atBottom) {
				scrollToLatest();
			}

		}
	}

	/** 监听消息状态属性改变 */
	private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
		// Status changes such as sent, failed or read only redraw when they belong to this peer's
		// P2P session.
		@Override
		public void onEvent(IMMessage message) {
			if (isCurrentSession(message)) {
				msgAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Requires P2P type and a non-null session id equal to the peer account; team or chat-room
	 * messages with the same id do not match.
	 */
	public boolean isCurrentSession(IMMessage message) {
		return message.getSessionType() == SessionTypeEnum.P2P && message.getSessionId() != null
				&& message.getSessionId().equals(peerAccId);
	}

	// 按时间对消息排序
	private void sortByTime(List<IMMessage> messages) {
		// Collections.sort is stable, so messages with equal times keep their relative order.
		if (messages.size() == 0) {
			return;
		}
		Collections.sort(messages, timeComparator);
	}

	/**
	 * Static and stateless, so all instances share it.
	 */
	private static Comparator<IMMessage> timeComparator = new Comparator<IMMessage>() {

		@Override
		public int compare(IMMessage o1, IMMessage o2) {
			return compareTime(o1, o2);
		}

		public int compareTime(IMMessage o1, IMMessage o2) {
			// Returns the sign of the difference instead of casting the long to int, which could
			// overflow and flip the order. E.g. times 10 and 3 give 7, so 1.
			long time = o1.getTime() - o2.getTime();
			return time == 0 ? 0 : (time < 0 ? -1 : 1);
		}
	};

	// //////////////////////////// query new message
	// /////////////////////////////////////////////
	public void queryMessages(QueryDirectionEnum queryDirectionEnum) {
		// Loads up to queryLimit messages from local history around the anchor chosen for this
		// direction. The result goes to queryCallback.
		NIMClient.getService(MsgService.class)
				.queryMessageListEx(queryAnchor(queryDirectionEnum), queryDirectionEnum, queryLimit, true)
				.setCallback(queryCallback);// 查询本地消息历史记录
	}

	/**
	 * Delegates to the view; its meaning is left to the view.
	 */
	private void setLoadingState(boolean state) {
		view.setLoading(state);
	}

	/**
	 * Only code 200 with no exception and a non-null list is treated as a page. Any other code or
	 * an exception calls setLoadingState(false). A code 200 with a null list does nothing.
	 */
	private RequestCallback<List<IMMessage>> queryCallback = new RequestCallbackWrapper<List<IMMessage>>() {
		@Override
		public void onResult(int code, List<IMMessage> result, Throwable exception) {
			handleHistoryResult(code, result, exception);
		}

		public void handleHistoryResult(int code, List<IMMessage> messages, Throwable exception) {

			if (code == 200 && exception == null) {
				if (messages != null) {
					onHistoryLoaded(messages);
					if (firstPageLoaded) {
						firstPageLoaded = false;
						scrollToLatest();
					}
				}
			} else {
				setLoadingState(false);
			}
		}
	};

	// 处理查到的消息
	private void onHistoryLoaded(List<IMMessage> messages) {
		// Each page is prepended as older history. Ticket-invalid messages in the page move the
		// outgoing or incoming cutoff by their direction and are dropped. The cutoffs are moved
		// before applyOperateState runs on the page, so invitations earlier in the same page
		// already see the new cutoff.
		if (messages != null) {
			if (messages.size() < 0) {
				setLoadingState(false);
			} else {
				sortByTime(messages);// 对消息排序

				// 遍历得到的历史消息
				List<IMMessage> resetMessages = new ArrayList<>();
				// The loop runs over a copy because removing from the list being iterated would
				// throw ConcurrentModificationException.
				resetMessages.addAll(messages);
				for (IMMessage msg : resetMessages) {
					if (msg.getAttachment() instanceof TicketInvalidAttachment) {
						if (msg.getDirect() == MsgDirectionEnum.Out) {
							advanceOutCutoff(msg.getTime());
						} else {
							advanceInCutoff(msg.getTime());
						}
						messages.remove(msg);
					}

				}
				// Inserted at index 0 because the page is older than everything already shown;
				// this keeps index 0 as the next QUERY_OLD anchor.
				messageList.addAll(0, messages);
				refreshOperateMessages(messages);

				msgAdapter.notifyItemRangeInserted(0, messages.size());
				setLoadingState(true);
			}
		}
	}

	private IMMessage queryAnchor(QueryDirectionEnum direction) {
		// With an empty list the anchor is anchorMessage, or else an empty P2P message for the
		// peer created with time 0. Otherwise QUERY_NEW anchors on the newest item and any other
		// direction on the oldest. E.g. with 20 loaded, QUERY_OLD uses index 0 and QUERY_NEW index
		// 19.
		if (messageList.size() == 0) {
			if (anchorMessage == null) {
				return MessageBuilder.createEmptyMessage(peerAccId, SessionTypeEnum.P2P, 0);
			}
			return anchorMessage;
		} else {
			int index = 0;
			if (direction == QueryDirectionEnum.QUERY_NEW) {
				index = messageList.size() - 1;
			}
			return messageList.get(index);
		}
	}

	// /////////////////////////////////////////////
	// /////////// 附加属性(用户头像, vip, 家族等)
	// //////////////////////////////////////////
	private Map<String, Object> buildRemoteExtension() {
		// Nickname and avatar come from the current user. The vip and family keys are always sent
		// with the fixed values written here.
		UserDomain currentUser = Sheng.getInstance().getCurrentUser();
		Map<String, Object> extension = new HashMap<String, Object>();
		extension.put("nickName", currentUser.getNickname());
		extension.put("userPrifileUrl", currentUser.getProfilePath());
		extension.put("vip", -1);
		extension.put("vipIcoUrl", "");
		extension.put("vipIcoUrl2", "");
		extension.put("vip_valid", 0);
		extension.put("familyid", "-1");
		extension.put("familyname", "");
		return extension;
	}

	/** 刷新操作的交互 */
	private void refreshOperateMessages(List<IMMessage> messages) {
		// Runs the operate-state handling on each message of a history page.
		for (IMMessage message : messages) {
			applyOperateState(message);
		}
	}

	/** 刷新操作后的UI */
	private void applyOperateState(final IMMessage message) {
		// Handles three attachment types and ignores any other. A true "operatedOrder" flag in the
		// local extension means the message was already handled, and the method returns. Otherwise
		// the flag is set and saved first, so later loads of the same message skip it. The flag is
		// also used for family and room-ticket messages.
		MsgAttachment attachment = message.getAttachment();

		if (attachment instanceof OrderOperateAttachment) {
			Map<String, Object> localExtension = message.getLocalExtension();
			if (null == localExtension) {
				localExtension = new HashMap<String, Object>();
			} else {
				Object isRefresh = localExtension.get("operatedOrder");
				// The stored value is cast to boolean, so it must be a Boolean; any other type
				// would throw ClassCastException.
				if (isRefresh != null)
					if ((boolean) isRefresh) {
						return;
					}
			}

			localExtension.put("operatedOrder", true);
			message.setLocalExtension(localExtension);
			NIMClient.getService(MsgService.class).updateIMMessage(message);

			OrderOperateAttachment operateAttachment = ((OrderOperateAttachment) attachment);
			final String uuId = operateAttachment.getUuId();
			final boolean isAccept = operateAttachment.isAccept();
			if (StringUtils.isEmpty(uuId)) {
				// Without an original-message uuid the order is found by id instead. Accept maps
				// to state 4 and reject to 3, e.g. a rejected order 77 sets orderState 3 on order
				// 77's messages.
				updateOrderStateById(operateAttachment.getOrderId(), isAccept ? 4 : 3);
			} else {

				List<String> uuids = new ArrayList<String>();
				uuids.add(uuId);
				// Looks up the original order message in local storage. Its orderState is set to 4
				// or 3 with a toast and saved. The same extension is then copied to the first
				// in-memory item with that uuid so the drawn card updates.
				NIMClient.getService(MsgService.class).queryMessageListByUuid(uuids).setCallback(new RequestCallback<List<IMMessage>>() {
							@Override
							public void onSuccess(List<IMMessage> imMessages) {
								if (null != imMessages && imMessages.size() > 0) {
									IMMessage msg = imMessages.get(0);
									Map<String, Object> localExtension = msg.getLocalExtension();
									if (null == localExtension) {
										localExtension = new HashMap<String, Object>();
									}

									if (isAccept) {
										showToast("订单被接受了");
										localExtension.put("orderState", 4);
									} else {
										localExtension.put("orderState", 3);
										showToast("订单被拒绝了");
									}

									msg.setLocalExtension(localExtension);
									NIMClient.getService(MsgService.class).updateIMMessage(msg);
									for (IMMessage imMessage : messageList) {
										if (imMessage.getUuid().equals(uuId)) {
											imMessage.setLocalExtension(localExtension);
											msgAdapter.notifyDataSetChanged();
											break;
										}
									}
								}
							}

							@Override
							public void onFailed(int code) {

							}

							@Override
							public void onException(Throwable exception) {

							}
						});

			}

		} else if (attachment instanceof FamilyOperateAttachment) {
			// Same once-only flag and lookup as the order branch. Here the original application
			// gets familyApplyState 1 when accepted or 2 when refused.
			Map<String, Object> localExtension = message.getLocalExtension();
			if (null == localExtension) {
				localExtension = new HashMap<String, Object>();
			} else {
				Object isRefresh = localExtension.get("operatedOrder");
				if (isRefresh != null)
					if ((boolean) isRefresh) {
						return;
					}
			}

			localExtension.put("operatedOrder", true);
			message.setLocalExtension(localExtension);
			NIMClient.getService(MsgService.class).updateIMMessage(message);

			FamilyOperateAttachment operateAttachment = ((FamilyOperateAttachment) attachment);
			final String uuId = operateAttachment.getMessageId();// 申请消息的id
			final boolean isAccept = operateAttachment.isAccept();
			List<String> uuids = new ArrayList<String>();
			uuids.add(uuId);
			// The looked-up uuid is the application message's uuid carried in the operate
			// attachment. If the application is not in local storage, nothing is changed.
			NIMClient.getService(MsgService.class).queryMessageListByUuid(uuids).setCallback(new RequestCallback<List<IMMessage>>() {
						@Override
						public void onSuccess(List<IMMessage> imMessages) {
							if (null != imMessages && imMessages.size() > 0) {
								IMMessage msg = imMessages.get(0);
								Map<String, Object> localExtension = msg.getLocalExtension();
								if (null == localExtension) {
									localExtension = new HashMap<String, Object>();
								}

								if (isAccept) {
									showToast("接受了申请");
									localExtension.put("familyApplyState", 1);
								} else {
									localExtension.put("familyApplyState", 2);
									showToast("拒绝了申请");
								}

								msg.setLocalExtension(localExtension);
								NIMClient.getService(MsgService.class).updateIMMessage(msg);

								for (IMMessage imMessage : messageList) {
									if (imMessage.getUuid().equals(uuId)) {
										imMessage.setLocalExtension(localExtension);
										msgAdapter.notifyDataSetChanged();
										break;
									}
								}
							}
						}

						@Override
						public void onFailed(int code) {

						}

						@Override
						public void onException(Throwable exception) {

						}
					});

		} else if (message.getAttachment() instanceof SingleChatRoomAttachment) {
			if (message.getDirect() == MsgDirectionEnum.Out && message.getTime() < outInvalidCutoff) {
				// Outgoing invitations are compared with outInvalidCutoff and incoming ones with
				// inInvalidCutoff, using strict less-than. With cutoff 5000, a message at 4000
				// gets ticketInvalid and the once-only flag; one at exactly 5000 does not.
				Map<String, Object> localExtension = message.getLocalExtension();
				if (null == localExtension) {
					localExtension = new HashMap<String, Object>();
				} else {
					Object isRefresh = localExtension.get("operatedOrder");
					if (isRefresh != null)
						if ((boolean) isRefresh) {
							return;
						}
				}
				localExtension.put("operatedOrder", true);
				localExtension.put("ticketInvalid", true);
				message.setLocalExtension(localExtension);
				NIMClient.getService(MsgService.class).updateIMMessage(message);
			} else if (message.getDirect() == MsgDirectionEnum.In && message.getTime() < inInvalidCutoff) {
				Map<String, Object> localExtension = message.getLocalExtension();
				if (null == localExtension) {
					localExtension = new HashMap<String, Object>();
				} else {
					Object isRefresh = localExtension.get("operatedOrder");
					if (isRefresh != null)
						if ((boolean) isRefresh) {
							return;
						}
				}
				localExtension.put("operatedOrder", true);
				localExtension.put("ticketInvalid", true);
				message.setLocalExtension(localExtension);
				NIMClient.getService(MsgService.class).updateIMMessage(message);
			}
		}
	}

	/**
	 * Times of the newest ticket-invalid messages seen in each direction; they only grow. While a
	 * cutoff is still 0, no room invitation in that direction is marked invalid.
	 */
	private long outInvalidCutoff = 0;
	private long inInvalidCutoff = 0;

	/**
	 * Returns true only when time is strictly later than the current cutoff, which the caller uses
	 * to decide whether to re-check messages.
	 */
	private boolean advanceOutCutoff(long time) {
		if (time > outInvalidCutoff) {
			outInvalidCutoff = time;
			return true;
		}
		return false;
	}

	/**
	 * Incoming counterpart of advanceOutCutoff; e.g. cutoff 0 and time 1200 set it to 1200 and
	 * return true.
	 */
	private boolean advanceInCutoff(long time) {
		if (time > inInvalidCutoff) {
			inInvalidCutoff = time;
			return true;
		}
		return false;
	}

	/**
	 * Changes only order messages whose order id matches and whose local extension is absent or
	 * holds orderState 2. A message with an extension but no orderState is left alone. Each match
	 * saves and redraws on its own.
	 */
	private void updateOrderStateById(long orderId, int state) {
		if (null == messageList || messageList.isEmpty())
			return;
		for (IMMessage message : messageList) {
			if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() instanceof OrderAttachment) {
				OrderAttachment attachment = (OrderAttachment) message.getAttachment();
				OrderDomain orderDomain = attachment.getOrderDomain();
				if (orderDomain.getOrderId() == orderId) {
					Map<String, Object> extension = message.getLocalExtension();
					if (null == extension) {
						updateOrderState(message, state);
					} else {
						Object orderState = extension.get("orderState");
						// The stored state must be an Integer for this cast.
						if (orderState != null && ((Integer) orderState) == 2) {
							updateOrderState(message, state);
						}
					}
				}
			}
		}
	}

	private void stopCurrentAudio() {
	}

	/**
	 * A room is reused only when a cached room id exists, the cached channel name lacks
	 * "onesheng", and the ids match. Reuse calls joinChatRoom with reloadData false. Otherwise
	 * reloadData is true, event 9006 is posted when a different room was cached, and the full
	 * check runs.
	 */
	public void enterRoomById(long roomId) {
		String rid = String.valueOf(roomId);
		String channelName = Sheng.getRoomTempCache().getChannelName();
		String roomidCacha = Sheng.getRoomTempCache().getRoomId();

		if (StringUtils.isNotEmpty(roomidCacha)) {
			// channelName is dereferenced whenever a room id is cached, so the cache must then
			// hold a non-null channel name.
			if (!channelName.contains("onesheng") && rid.equals(roomidCacha)) {
				reloadData = false;
				joinChatRoom(rid);
			} else {
				reloadData = true;
				MessageEvent messageEvent = new MessageEvent(9006);
				EventBus.getDefault().post(messageEvent);
				checkAndEnterRoom(rid);
			}

		} else {
			reloadData = true;
			checkAndEnterRoom(rid);
		}
	}

	/**
	 * Fetches the room detail, then its mic list, then starts the radio activity for
	 * "radio_station" rooms and the group activity for anything else. Only the success path passes
	 * the mic list and the real reloadData. The error paths send is_reload_data false.
	 */
	public void joinChatRoom(final String chatroomid) {
		final ICommonListener roomDetailListener = new ICommonListener() {

			@Override
			public void onSuccess(Object object) {
				final ChatRoomInfoDomain info = (ChatRoomInfoDomain) object;
				int showType;
				// "assign_order" rooms query the mic list with show type 2 and all others with 1,
				// including when the detail is null.
				if (null != info && "assign_order".equals(info.getShowType())) {
					showType = 2;
				} else {
					showType = 1;
				}
				IChatRoomServiceImpl.getInstance().queryMicList(chatroomid, showType, new ICommonListener() {

					@Override
					public void onSuccess(Object object) {
						List<ChatRoomMicPhoneDomain> data = (List<ChatRoomMicPhoneDomain>) object;
						// The progress dialog is only shown by checkAndEnterRoom, which runs on
						// the reload path, so it is dismissed only when reloadData is true.
						if (reloadData) { DialogUtils.dismissProgress(); }

						if (info != null) {
							if ("radio_station".equals(info.getShowType())) {
								Intent dataintent = new Intent();
								dataintent.putExtra("is_reload_data", reloadData);
								dataintent.putExtra("chatroomid", chatroomid);
								dataintent.putExtra("onmicdata_list", (Serializable) data);
								dataintent.setClass(context, YYSRadioKRoomActivity.class);
								context.startActivity(dataintent);
							} else {
								Intent dataintent = new Intent();
								dataintent.putExtra("is_reload_data", reloadData);
								dataintent.putExtra("chatroomid", chatroomid);
								dataintent.putExtra("onmicdata_list", (Serializable) data);
								dataintent.setClass(context, YYSGroupKRoomActivity.class);
								context.startActivity(dataintent);
							}
						} else {
							Intent dataintent = new Intent();
							dataintent.putExtra("is_reload_data", reloadData);
							dataintent.putExtra("chatroomid", chatroomid);
							dataintent.putExtra("onmicdata_list", (Serializable) data);
							dataintent.setClass(context, YYSGroupKRoomActivity.class);
							context.startActivity(dataintent);
						}
					}

					@Override
					public void onError(Exception e) {
						// The mic-list failure still opens the room, just without a mic list.
						if (reloadData) {
							DialogUtils.dismissProgress();
						}
						if (info != null) {
							if ("radio_station".equals(info.getShowType())) {
								Intent dataintent = new Intent();
								dataintent.putExtra("is_reload_data", false);
								dataintent.putExtra("chatroomid", chatroomid);
								dataintent.setClass(context, YYSRadioKRoomActivity.class);
								context.startActivity(dataintent);
							} else {
								Intent dataintent = new Intent();
								dataintent.putExtra("is_reload_data", false);
								dataintent.putExtra("chatroomid", chatroomid);
								dataintent.setClass(context, YYSGroupKRoomActivity.class);
								context.startActivity(dataintent);
							}
						} else {
							Intent dataintent = new Intent();
							dataintent.putExtra("is_reload_data", false);
							dataintent.putExtra("chatroomid", chatroomid);
							dataintent.setClass(context, YYSGroupKRoomActivity.class);
							context.startActivity(dataintent);
						}
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				// A room-detail failure still opens the group activity with the given id.
				if (reloadData) {
					DialogUtils.dismissProgress();
				}

				Intent dataintent = new Intent();
				dataintent.putExtra("is_reload_data", false);
				dataintent.putExtra("chatroomid", chatroomid);
				dataintent.setClass(context, YYSGroupKRoomActivity.class);
				context.startActivity(dataintent);
			}
		};

		IChatRoomServiceImpl.getInstance().queryRoomDetail(chatroomid, roomDetailListener);
	}

	/**
	 * Set by enterRoomById and read later inside async callbacks. A second room tap before those
	 * callbacks finish changes what the earlier ones read.
	 */
	private boolean reloadData;
	/**
	 * Only one kick dialog exists at a time; showKickedDialog checks it, and the countdown's
	 * onFinish clears it.
	 */
	private AlertDialog kickDialog;// 被限制进入房间的提示框
	private TextView countdownView;
	MyCountdown countdownTimer; // 倒计时
	private AlertDialog passwordDialog = null;

	// 检查房间详情
	private void checkAndEnterRoom(final String chatroomid) {
		// The checks run in a set order. A closed room that is not owned by the current user only
		// shows a toast. A special ssid enters directly. A full type-0 room with adminType 0 is
		// refused. An unkicked user enters, after a password for a private room on the reload path
		// when not the owner. A kicked user gets the kick countdown, after a password for private
		// rooms.
		DialogUtils.showProgress(context, "正在进入房间~");
		IChatRoomServiceImpl.getInstance().queryRoomDetail(chatroomid, new ICommonListener() {

			@Override
			public void onSuccess(Object object) {
				final ChatRoomInfoDomain info = (ChatRoomInfoDomain) object;
				if (info != null) {
					info.setSingChatRoom(false);
					Sheng.getRoomTempCache().setChatRoomInfoDomain(info);
					// The room detail and its NIM id are cached before any checks, so they stay
					// cached even when entry is then refused.
					Sheng.getRoomTempCache().setYunxinId(String.valueOf(info.getNeteaseChatId()));
					//房间关闭,且非房主
					if (info.getState() != 1 && info.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
						DialogUtils.dismissProgress();
						if (TextUtils.isEmpty(info.getRoomTitle())) {
							ToastWiget.show("该房间已关闭,请去其他房间逛逛吧~");
						} else {
							ToastWiget.show("房间" + info.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
						}
					} else {//房间未关闭,或者是房主打开
						// Special ssids skip the full-room, kick and password checks entirely.
						if (StringUtils.isSpecialSsid(AppConfig.getLoginUserSsid())) {
							enterNimChatRoom(String.valueOf(info.getCrId()), String.valueOf(info.getNeteaseChatId()), reloadData, info);
						} else if (info.getType() == 0
								&& info.getOnlineNum() >= info.getPersonalRoomMaxNum()//在线人数达到最大人数
								&& info.getAdminType() == 0) {// 只排除管理员
							DialogUtils.dismissProgress();
							ToastWiget.show("该房间已满员，请稍后再试");
						} else if (info != null && info.getIsKickUser() <= 0) {//正常进入房间
							if (info.getIsPrivateRoom() == 1//私密房
									&& reloadData
									&& AccountCache.getSsId() != info.getSsId()) {// 不是自己创建的房间
								DialogUtils.dismissProgress();
								passwordDialog = DialogUtils.showPasswordDialog(context, "输入6位房间密码", 0,
										new DialogUtils.EtClickListener() {

											@Override
											public void onConfirm(String pwd) {
												// The entered password is hashed with
												// MD5Utils.md5Sixteen and compared with the room's
												// stored value. A mismatch keeps the dialog open
												// with a toast.
												if (info.getRoomPwd().equals(MD5Utils.md5Sixteen(pwd))) {// 如果密码正确
													passwordDialog.dismiss();
													enterNimChatRoom(String.valueOf(info.getCrId()), String.valueOf(info.getNeteaseChatId()), reloadData, info);
												} else {
													ToastWiget.show("密码错误~");
												}
											}

											@Override
											public void onCancel() {
												passwordDialog.dismiss();
											}
										});
							} else {
								enterNimChatRoom(String.valueOf(info.getCrId()), String.valueOf(info.getNeteaseChatId()), reloadData, info);
							}
						} else if (info != null && info.getIsKickUser() > 0) {

							DialogUtils.dismissProgress();
							if (info.getIsPrivateRoom() == 1) {// 私密房
								passwordDialog = DialogUtils.showPasswordDialog(context, "输入6位房间密码", 0,
										new DialogUtils.EtClickListener() {

											@Override
											public void onConfirm(String pwd) {
												if (info.getRoomPwd().equals(MD5Utils.md5Sixteen(pwd))) {
													passwordDialog.dismiss();
													// For a kicked user, even a correct password leads
													// to the kick countdown rather than entry.
													// Confirming that dialog resets the room cache.
													showKickedDialog(new DialogUtils.OnClickListener() {

														@Override
														public void onConfirm() {
															Sheng.getRoomTempCache().reset();
														}
													}, info.getIsKickUser());
												} else {
													ToastWiget.show("密码错误~");
												}
											}

											@Override
											public void onCancel() {
												passwordDialog.dismiss();
											}
										});
							} else {
								showKickedDialog(new DialogUtils.OnClickListener() {

									@Override
									public void onConfirm() {
										Sheng.getRoomTempCache().reset();
									}
								}, info.getIsKickUser());
							}
						}
					}

				} else {
					DialogUtils.dismissProgress();
				}
			}

			@Override
			public void onError(Exception ex) {
				DialogUtils.dismissProgress();
			}
		});
	}

	// 被限制加入房间的提示
	public void showKickedDialog(final DialogUtils.OnClickListener listener, int kickTime) {

		// A new dialog is built only when none is showing, so repeated kicks do not stack dialogs
		// or timers. The dialog cannot be cancelled by back or outside taps. Confirm dismisses it
		// and then calls the listener, and any dismissal stops the countdown.
		if (kickDialog == null || !kickDialog.isShowing()) {
			kickDialog = new AlertDialog.Builder(context).show();
			Window window = kickDialog.getWindow();
			window.setContentView(R.layout.alter_lefttimer_dialog);
			// A ColorDrawable of 0 makes the window background transparent so the custom layout's
			// own background shows.
			window.setBackgroundDrawable(new ColorDrawable(0));
			kickDialog.setCancelable(false);

			countdownView = (TextView) window.findViewById(R.id.content);
			TextView reasonView = (TextView) window.findViewById(R.id.reason);
			reasonView.setText("您被限制加入该房间");

			Button confirmBtn = (Button) window.findViewById(R.id.dialog_button);
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					kickDialog.dismiss();
					if (listener != null) { listener.onConfirm(); }
				}
			});
			kickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancelCountdown();
				}
			});
			startCountdown(kickTime);
		}
	}

	// 开始计时
	public void startCountdown(int kickTime) {
		// kickTime is in seconds. Multiplying by 1000L keeps the math in long, and the timer ticks
		// once per second. E.g. 90 gives 90000 ms.
		countdownTimer = new MyCountdown(kickTime * 1000L, 1000);
		countdownTimer.start();
	}

	// 取消计时
	private void cancelCountdown() {
		// Safe to call twice; onFinish and the dismiss listener can both reach it.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = null;

	}

	// 倒计时
	private class MyCountdown extends CountDownTimer {

		/**
		 * Shows the remaining time as HH:MM:SS in the kick dialog's countdownView.
		 */
		public MyCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// E.g. 3725000 ms is 3725 s, giving hour 1, minute 125/60 = 2 and second 125 - 120 =
			// 5, shown as "01:02:05".
			long hour = (millisUntilFinished / 1000) / 3600;
			long minute = (millisUntilFinished / 1000) % 3600 / 60;
			long second = millisUntilFinished / 1000 % 3600 - 60 * minute;
			String hms = String.format("%02d:%02d:%02d", hour, minute, second);
			countdownView.setText(hms);
		}

		@Override
		public void onFinish() {// 时间完结
			// Dismissing here also fires the dismiss listener, which calls cancelCountdown again
			// harmlessly, and the field is then cleared.
			cancelCountdown();
			if (kickDialog != null && kickDialog.isShowing()) {
				kickDialog.dismiss();
				kickDialog = null;
			}
		}
	}

	////////////////////////////////////// 进入聊天室，监听回调 //////////////////////////////////////////////////////////
	public void enterNimChatRoom(final String chatroomMysql, String chatroomid, boolean reload, final ChatRoomInfoDomain info) {
		// Entry happens only on the reload path or when no NIM room result is cached; otherwise
		// the method does nothing. info must be non-null, since its fields fill the notify
		// extension.
		if (reload || Sheng.getRoomTempCache().getYunxinRoomInfo() == null) {
			EnterChatRoomData data = new EnterChatRoomData(chatroomid);
			UserDomain usercache = Sheng.getInstance().getCurrentUser();
			// 自己的图标实体基本信息
			Map<String, Object> extension = new HashMap<String, Object>();
			extension.put("vipIcoUrl", usercache.getVipIcoUrl());
			extension.put("vipIcoUrl2", usercache.getVipIcoUrl2());
			extension.put("vipIsValid", usercache.getVipIsValid());
			extension.put("profilePath", usercache.getProfilePath());
			extension.put("vestRemark", info.getVestRemark());
			extension.put("hyRemark", info.getHyRemark());
			extension.put("commodityName", info.getCommodityName());
			extension.put("dynamicUrl", info.getDynamicUrl());
			extension.put("voiceUrl", info.getVoiceUrl());

			data.setNotifyExtension(extension);
			NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback<EnterChatRoomResultData>() {
						@Override
						public void onSuccess(EnterChatRoomResultData result) {
							Sheng.getRoomTempCache().setYunxinRoomInfo(result);
							// After NIM entry the result is cached, and joinChatRoom gets the
							// backend room id, not the NIM id.
							joinChatRoom(chatroomMysql);
						}

						@Override
						public void onFailed(int code) {
							// 13003 and 404 get specific toasts; any other code is shown appended
							// to a generic message. Each failure dismisses the progress dialog.
							if (code == 13003) {
								ToastWiget.show("你已被房主拉入黑名单，暂时不能进入！");
							} else if (code == 404) {
								ToastWiget.show("进入房间失败");
							} else {
								ToastWiget.show("进入房间异常" + code);
							}
							DialogUtils.dismissProgress();
						}

						@Override
						public void onException(Throwable exception) {
							DialogUtils.dismissProgress();
							ToastWiget.show("进入房间异常");
						}
					});
		}
	}

	/**
	 * Sets orderState, saves the message and redraws. This class writes 4 after accept, 3 after
	 * reject and -1 when either call returns another code.
	 */
	private void updateOrderState(IMMessage message, int state) {
		Map<String, Object> localExtension = message.getLocalExtension();
		if (null == localExtension) {
			localExtension = new HashMap<String, Object>();
		}

		localExtension.put("orderState", state);
		message.setLocalExtension(localExtension);
		NIMClient.getService(MsgService.class).updateIMMessage(message);
		msgAdapter.notifyDataSetChanged();

	}

	/**
	 * Stores 1 for accepted and 2 for refused, the same values the receiver's applyOperateState
	 * writes.
	 */
	private void updateFamilyApplyState(IMMessage message, boolean isAccept) {
		Map<String, Object> localExtension = message.getLocalExtension();
		if (null == localExtension) {
			localExtension = new HashMap<String, Object>();
		}
		int state = isAccept ? 1 : 2;
		localExtension.put("familyApplyState", state);
		message.setLocalExtension(localExtension);
		NIMClient.getService(MsgService.class).updateIMMessage(message);
		msgAdapter.notifyDataSetChanged();
	}

	public void deleteMessage(Integer position) {
		if (msgAdapter != null && msgAdapter.getList() != null) {
			int size = msgAdapter.getList().size();
			// Out-of-range positions do nothing. remove(position.intValue()) picks
			// List.remove(int) by index; passing the Integer itself would call remove(Object) and
			// look for an equal element.
			if (size > 0 && position >= 0 && position < size) {
				String msgid = msgAdapter.getList().get(position).getUuid();
				// Deleting the message that is playing stops playback first. The success toast is
				// shown without waiting on the SDK delete.
				if (curPlayMsgId.equals(msgid)) {
					audioControl.stop();
				}

				NIMClient.getService(MsgService.class).deleteChattingHistory(msgAdapter.getList().get(position));
				showToast("删除私信成功");
				// 刷新
				msgAdapter.getList().remove(position.intValue());
				msgAdapter.notifyDataSetChanged();
			}
		}
	}

	public void playAudioMessage(final ChatMsgListAdapter.ChatItemViewHolder holder, final AnimationDrawable animDrawable) {
		final IMMessage msg = holder.domain;
		// Tapping the playing message stops it and its animation. Any other tap plays that
		// message's file, and its uuid is recorded only once playback starts. The holder's message
		// must carry an AudioAttachment for the cast.
		if (curPlayMsgId.equals(msg.getUuid())) {
			audioControl.stop();
			setCurPlayMsgId("-1L");

			animDrawable.stop();
			Message message = new Message();
			message.what = msgCodeStopAudio;
			uiHandler.sendMessage(message);
		} else {
			stopCurrentAudio();
			AudioAttachment attachment = (AudioAttachment) msg.getAttachment();
			audioControl.play(attachment.getPath(), new MessageAudioControl.AudioControlListener() {
				@Override
				public void onPlayStart() {
					setCurPlayMsgId(holder.domain.getUuid());
				}

				@Override
				public void onPlayEnd() {
					setCurPlayMsgId("-1L");
					animDrawable.stop();
					Message message = new Message();
					message.what = msgCodeStopAudio;
					uiHandler.sendMessage(message);
				}
			});
		}
	}

	// //////////////////////// 录音相关 //////////////////////

	private AudioRecorder audioRecorder;
	/**
	 * Set false after each start; recording is set by onRecordStart and cleared by stopRecording.
	 */
	private boolean recordPending = false;
	private boolean recording = false;

	public void startRecording() {
		if (audioRecorder == null) {
			// Created once and reused, recording AAC with a maximum duration argument of 60, and
			// reporting to recordCallback.
			audioRecorder = new AudioRecorder(activity, RecordType.AAC, 60, recordCallback);
		}

		// Keeps the screen on for the whole recording; stopRecording clears this flag.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		audioRecorder.startRecord();
		recordPending = false;
	}

	/**
	 * startRecording must have run first, since the recorder is used without a null check.
	 */
	public void stopRecording(boolean cancle) {
		recording = false;

		activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Cancelling always discards the audio. A normal stop sends it only when not blocked. When
		// blocked, the dialog is shown and the audio is discarded, so onRecordSuccess does not
		// run. E.g. cancel false and blocked true shows the dialog and discards.
		if (cancle || !blockedByPeer) {
			audioRecorder.completeRecord(cancle);
		} else {

			showBlockedDialog();
			audioRecorder.completeRecord(true);
		}
		view.hideRecordingState();
	}

	private void updateRecordUi(boolean show) {
	}

	/**
	 * SDK recording callbacks; only onRecordSuccess sends a message.
	 */
	private IAudioRecordCallback recordCallback = new IAudioRecordCallback() {

		@Override
		public void onRecordReady() {
		}

		@Override
		public void onRecordStart(File audioFile, RecordType recordType) {
			recording = true;
			updateRecordUi(false);
			view.showRecordingState();
		}

		@Override
		public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
			// The blocked check already happened in stopRecording, so a finished recording is sent
			// directly.
			IMMessage audioMessage = MessageBuilder.createAudioMessage(peerAccId, SessionTypeEnum.P2P, audioFile, audioLength);
			sendMessage(audioMessage, false);
		}

		@Override
		public void onRecordFail() {
			if (recording) {
				
			}
		}

		@Override
		public void onRecordCancel() {
			Log.d("NIM", "onRecordCancel");
		}

		@Override
		public void onRecordReachedMaxTime(int maxTime) {
			Log.d("NIM", "onRecordReachedMaxTime");

			// On hitting the limit, the recorder's handleEndRecord is called with true and the
			// limit, after hiding the recording UI.
			view.hideRecordingState();
			audioRecorder.handleEndRecord(true, maxTime);
		}
	};

	// /////////////////// 开始单人KTV亲聊房 //////////////////
	public void enterSingleKRoom(final String bossAccId, final String bossAvatar) {
		// Fetches the single-room info and opens the single room activity with the info, the given
		// account id and the avatar.
		IChatRoomServiceImpl.getInstance().getSingleChatRoomInfo(new ICommonListener() {

			@Override
			public void onSuccess(Object object) {
				final ChatRoomInfoDomain info = (ChatRoomInfoDomain) object;

				Intent dataintent = new Intent();
				String channelName = Sheng.getRoomTempCache().getChannelName();
				String yunxinRoomId = Sheng.getRoomTempCache().getRoomId();
				long mysqRoomId = info.getCrId();
				if (StringUtils.isNotEmpty(channelName)) {
					// The reuse test is the opposite of enterRoomById: here reuse needs the cached
					// channel to contain "onesheng" and the room id to match. With an empty
					// channel name no is_reload_data extra is put at all.
					if (channelName.contains("onesheng") && String.valueOf(mysqRoomId).equals(yunxinRoomId)) {
						dataintent.putExtra("is_reload_data", false);
					} else {
						dataintent.putExtra("is_reload_data", true);
						MessageEvent messageEvent = new MessageEvent(9006);
						EventBus.getDefault().post(messageEvent);
					}
				}

				dataintent.putExtra("privat_room_domain", info);
				dataintent.putExtra("privat_bossaccid", bossAccId);
				dataintent.putExtra("privat_bossavatar", bossAvatar);
				dataintent.setClass(context, YYSSingleKRoomActivity.class);
				context.startActivity(dataintent);
			}

			@Override
			public void onError(Exception ex) {

			}
		});
	}

	/** 订单操作 */
	private OrderStateAdapter.ActionListener orderActionListener = new OrderStateAdapter.ActionListener() {

		// Asks for confirmation, then confirms the order on the server.
		@Override
		public void onActionClick(final OrderStateDomain orderState) {

			DialogUtils.showMsgDialog(context, "确认完成订单?", new DialogUtils.ClickListener() {
				@Override
				public void onConfirm() {
					// Code 1 sends a finish message to the peer and opens the comment screen with
					// the peer and this order. Any other code shows a toast with the code. The
					// order list is refreshed after either.
					IOrderServiceImpl.getInstance().confirmOrder(orderState.getOrderId(), new ICommonListener() {

						@Override
						public void onSuccess(Object object) {
							Long code = (Long) object;
							// The result is cast to Long and unboxed for ==, so a null result
							// would throw.
							if (code == 1) {
								sendOrderFinishMessage(orderState.getOrderId());
								Intent intent = new Intent(context, SingleKRoomCommentActivity.class);
								intent.putExtra("privat_singer", toUser);
								intent.putExtra("oneorderinfo", orderState);
								context.startActivity(intent);

							} else {
								showToast("订单完成失败!" + code);
							}

							refreshOrderList();
						}

						@Override
						public void onError(Exception ex) {
							showToast("订单完成失败");
						}
					});
				}

				@Override
				public void onCancel() {
				}
			});
		}
	};

	/**
	 * Fetches the current order states between the current user's ssId and the peer's ssId. Errors
	 * are ignored and the old list is kept.
	 */
	public void refreshOrderList() {
		IOrderServiceImpl.getInstance().queryOrderStates(currentUser.getSsId(), peerSsId,new ICommonListener() {
					@Override
					public void onSuccess(Object object) {
						List<OrderStateDomain> orders = (List<OrderStateDomain>) object;
						// The list is emptied before the null check. A null result leaves it empty
						// without notifying the adapter or updating the count.
						orderStates.clear();
						if (null != orders) {
							orderStates.addAll(orders);
							orderAdapter.notifyDataSetChanged();
							view.showOrderCount(orderStates.size());
						}
					}

					@Override
					public void onError(Exception ex) {
					}
				});
	}

	/**
	 * Returns the live list the order adapter draws, not a copy.
	 */
	public List<OrderStateDomain> getOrderList() {
		return orderStates;
	}

	/**
	 * Adapter callbacks are handled here so the adapter needs no access to the SDK or services.
	 */
	private class ChatAdapterListener implements ChatMsgListAdapter.ChatActionListener {

		@Override
		public void onAudioClick(ChatMsgListAdapter.ChatItemViewHolder holder, AnimationDrawable drawable) {
			playAudioMessage(holder, drawable);// 播放语音
		}

		@Override
		public void onMessageAction(final int position, final CharSequence text, final boolean copyable) {
			// Copyable items offer copy and delete, others only delete. The chosen index is mapped
			// back to the action.
			AlertDialog.Builder builder = null;
			CharSequence[] item = null;
			if (copyable) {
				item = new CharSequence[]{"复制消息", "删除消息"};
			} else {
				item = new CharSequence[]{"删除消息"};
			}

			builder = new AlertDialog.Builder(activity);
			builder.setTitle(null);
			builder.setItems(item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 copies the trimmed text only when copy was offered; otherwise index
					// 0 is delete.
					if (which == 0) {
						if (copyable) {
							ClipboardManager manage = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							manage.setText(text.toString().trim());
						} else {
							deleteMessage(position);
						}
					} else {
						deleteMessage(position);
					}
				}
			});
			builder.create().show();
		}

		@Override
		public void onResend(int position) {
			// Resends the existing object with resend true, so sendMessage redraws instead of
			// appending a duplicate.
			IMMessage message = msgAdapter.getList().get(position);
			sendMessage(message, true);
		}

		@Override
		public String getCurPlayMsgId() {
			return curPlayMsgId;
		}

		// 订单服务 确认服务,拒绝服务
		@Override
		public void onOrderResponse(final ChatMsgListAdapter.ChatItemViewHolder holder, final boolean isAccept) {
			// The holder's message must carry an OrderAttachment. The reply references that
			// message's uuid and order id, which the peer uses to update its own order card.
			IMMessage msg = holder.domain;
			final OrderOperateAttachment attachment = new OrderOperateAttachment(isAccept, msg.getUuid(),
					((OrderAttachment) msg.getAttachment()).getOrderDomain().getOrderId());
			final long orderId = attachment.getOrderId();
			// On code 1 the local card is set to 4 for accept or 3 for reject before the reply is
			// sent. Any other code sets -1, and code 99 also shows the timeout toast.
			if (isAccept) {
				IOrderServiceImpl.getInstance().acceptOrder(orderId, new ICommonListener() {

					@Override
					public void onSuccess(Object object) {
						Long code = (Long) object;
						if (code == 1) {
							updateOrderState(holder.domain, 4);
							Log.d(tag, "接受订单成功");
							sendOrderOperateMessage(attachment);
						} else {
							if (99L == code) {
								showToast("订单已超时");
							}
							updateOrderState(holder.domain, -1);
							Log.d(tag, "接受订单失败 code:" + code);
						}
					}

					@Override
					public void onError(Exception ex) {
						showToast("接受订单异常");
						Log.d(tag, "接受订单异常" + ex.getLocalizedMessage());
					}
				});

			} else {// 拒绝订单
				IOrderServiceImpl.getInstance().rejectOrder(orderId, new ICommonListener() {

					@Override
					public void onSuccess(Object object) {
						Long code = (Long) object;
						if (code == 1) {
							updateOrderState(holder.domain, 3);
							sendOrderOperateMessage(attachment);
							Log.d(tag, "拒绝订单成功");
						} else {
							if (99L == code) {
								showToast("订单已超时");
							}
							updateOrderState(holder.domain, -1);
							Log.d(tag, "拒绝订单失败 code:" + code);
						}
					}

					@Override
					public void onError(Exception ex) {
						showToast("拒绝订单异常");
					}
				});
			}
		}

		// 家族申请 同意加入,拒绝加入
		@Override
		public void onFamilyApplyResponse(final ChatMsgListAdapter.ChatItemViewHolder holder, final boolean isAccept) {
			// The holder's message must carry a FamilyApplyAttachment, whose ssId and family id
			// identify the application.
			FamilyApplyAttachment attachment = (FamilyApplyAttachment) holder.domain.getAttachment();

			if (isAccept) {
				// 接受了
				IFamilyServiceImpl.getInstance().agreeJoinFamily(attachment.getSsId(),
						attachment.getFamilyId(), new ICommonListener() {

							@Override
							public void onSuccess(Object object) {
								Long code = (Long) object;
								// Code 1 sends the reply and marks the application; 0 and 2 only
								// show toasts, and any other code is ignored.
								if (code == 0) {
									showToast("接受失败");
								} else if (code == 1) {
									// 更新消息状态为成功
									sendFamilyOperateMessage(holder.domain, true);
									updateFamilyApplyState(holder.domain, true);
								} else if (code == 2) {
									showToast("登录失效");
								}
							}

							@Override
							public void onError(Exception ex) {
								showToast("接受异常");
							}
						});
			} else {
				// 拒绝了
				IFamilyServiceImpl.getInstance().denyJoinFamily(attachment.getSsId(), attachment.getFamilyId(),
						new ICommonListener() {

							@Override
							public void onSuccess(Object object) {
								Long code = (Long) object;
								if (code == 0) {
									showToast("拒绝失败");
								} else if (code == 1) {
									// 更新消息状态为成功
									sendFamilyOperateMessage(holder.domain, false);
									updateFamilyApplyState(holder.domain, false);
								} else if (code == 2) {
									showToast("登录失效");
								}
							}

							@Override
							public void onError(Exception ex) {
								showToast("拒绝异常");
							}
						});
			}
		}

		@Override
		public void onShareRoomClick(ChatMsgListAdapter.ChatItemViewHolder holder, long channelId) {
			// A shared-room card tap goes through the same room entry checks as any other room
			// entry.
			enterRoomById(channelId);
		}

		@Override
		public void onItemClick(ChatMsgListAdapter.ChatItemViewHolder holder) {
			// Plain item taps are handed to the view.
			view.showMsgItem(holder);
		}
	}


}
