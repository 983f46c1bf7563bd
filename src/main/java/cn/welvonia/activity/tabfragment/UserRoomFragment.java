/*
 * Shows the chat rooms tied to one user as a list and, when one is tapped, takes the logged-in
 * user into that room. The list is fetched when the view is created and again on each onResume,
 * and its contents are swapped inside roomList, the list the adapter also holds. A tap calls
 * enterRoom, which either reopens the room already held in Sheng.getRoomTempCache() or starts a
 * chain of async calls: joinChatRoom (room detail plus closed, full, kick and password checks),
 * then joinNimChatRoom (NIM chat room entry), then openRoomActivity (mic list query, then the room
 * activity). The isReloadData field carries enterRoom's choice through these callbacks.
 */
package cn.welvonia.activity.tabfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSLoginActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.ToastWiget;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserRoomFragment extends BaseFragment {
	private LinearLayout noDataLayout;
	private RecyclerView recyclerView;
	/**
	 * Built in initViews over roomList itself, so loadRoomList must change that list in place and
	 * then notify the adapter.
	 */
	private EasyRecyclerAdapter<ChatRoomInfoDomain> adapter;
	private Long userId;
	private List<ChatRoomInfoDomain> roomList = new ArrayList<>();

	/**
	 * Kept in a field so the dialog's own confirm and cancel callbacks can dismiss it.
	 */
	private AlertDialog passwordDialog = null;
	/**
	 * Set by enterRoom before any async step: true when the room is entered afresh through
	 * joinChatRoom, which shows the progress dialog, and false when the current room is reopened
	 * directly.
	 */
	private boolean isReloadData = false;

	/**
	 * userId must be non-null, since putLong unboxes it; onCreateView reads it back under the same
	 * "key".
	 */
	public static UserRoomFragment newInstance(Long userId) {
		UserRoomFragment fragment = new UserRoomFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("key", userId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_room, container, false);
		if (getArguments() != null) {
			userId = getArguments().getLong("key");
		}
		initViews(view);
		// onResume also calls loadRoomList, so the first display fetches the list twice.
		loadRoomList();
		return view;
	}

	private void initViews(View view) {
		noDataLayout = (LinearLayout) findView(view, R.id.no_data_layout);

		recyclerView = (RecyclerView) findView(view, R.id.mRecyclerView);
		FixLinearLayoutManager manager = new FixLinearLayoutManager(getContext());
		recyclerView.setLayoutManager(manager);
		adapter = new EasyRecyclerAdapter<ChatRoomInfoDomain>(getContext(), roomList) {
			@Override
			public int getLayoutResId(int viewType) {
				return R.layout.item_userroom_list;
			}

			@Override
			public void bindItem(RecyclerViewHolder holder, int index, ChatRoomInfoDomain bean) {
				if (bean != null) {
					String icoUrl = bean.getRoomImage();
					String roomTitle = bean.getRoomTitle();

					// Asks YYSCOSClient for a 50x50 sized variant of the room cover before loading
					// it.
					String sizedIconUrl = YYSCOSClient.pullSizeImagePath(context, icoUrl, 50, 50);
					ImageLoader.getInstance().loadUrl(context, sizedIconUrl, R.drawable.fail_default_img, holder.getImageView(R.id.iv_icon));
					if(roomTitle != null) {
						holder.setText(R.id.tv_name, roomTitle);
					}

					holder.getTextView(R.id.tv_roomId).setText("ID:"+bean.getShowId());
					// Only the value 1 shows the lock icon; any other value hides it.
					if(bean.getIsPrivateRoom() == 1){
						holder.getImageView(R.id.iv_lock).setVisibility(View.VISIBLE);
					}else{
						holder.getImageView(R.id.iv_lock).setVisibility(View.GONE);
					}

					// vestRemark is loaded as an image URL into the badge, which is hidden when
					// the value is empty.
					if (!TextUtils.isEmpty(bean.getVestRemark())) {
						holder.getImageView(R.id.iv_majia).setVisibility(View.VISIBLE);
						ImageLoader.getInstance().loadUrl(context, bean.getVestRemark(), R.drawable.fail_default_img, holder.getImageView(R.id.iv_majia));
					} else {
						holder.getImageView(R.id.iv_majia).setVisibility(View.GONE);
					}

					// A state of -1 swaps the open-room section for the not-open label.
					if (bean.getState() == -1) {
						holder.getView(R.id.ll_roomOpen).setVisibility(View.GONE);
						holder.getTextView(R.id.tv_noOpen).setVisibility(View.VISIBLE);
					} else {
						holder.getView(R.id.ll_roomOpen).setVisibility(View.VISIBLE);
						holder.getTextView(R.id.tv_noOpen).setVisibility(View.GONE);
					}
				}
			}
		};
		adapter.setOnItemClickListener(new EasyRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The bounds check keeps a position from before a refresh from reading past the
				// end of roomList.
				if (roomList != null && roomList.size() > 0 && position < roomList.size()) {
					ChatRoomInfoDomain bean = roomList.get(position);
					if (bean != null) {
						enterRoom(bean);
					}
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadRoomList();
	}

	private void loadRoomList() {
		IChatRoomServiceImpl.getInstance().getUserRoom(userId, new ICommonListener() {
			@Override
			public void onSuccess(Object data) {
				// The service passes a List<ChatRoomInfoDomain> as the Object, so this cast is
				// unchecked.
				handleRoomList((List<ChatRoomInfoDomain>) data);
			}

			@Override
			public void onError(Exception e) {
				// On error the empty layout is shown, but roomList and the adapter keep their old
				// rows.
				noDataLayout.setVisibility(View.VISIBLE);
			}

			public void handleRoomList(List<ChatRoomInfoDomain> data) {
				// Non-empty data replaces the rows; null or empty data clears them and shows the
				// empty layout.
				if (data != null && data.size() > 0) {
					roomList.clear();
					roomList.addAll(data);
					adapter.notifyDataSetChanged();
					noDataLayout.setVisibility(View.GONE);
				} else {
					roomList.clear();
					adapter.notifyDataSetChanged();
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void enterRoom(ChatRoomInfoDomain bean) {
		// Both the app session and the NIM account cache must report a login; if either does not,
		// the login screen opens instead.
		if (Sheng.getInstance().isLogin() && AccountCache.isLogined()) {
			String nextCrId = String.valueOf(bean.getCrId());
			String channelName = Sheng.getRoomTempCache().getChannelName(); //当前进入的是那个频道的房间
			String currentCrId = Sheng.getRoomTempCache().getRoomId();//当前进入的那个房间

			// Example: the cache holds room "123" in a channel whose name lacks "onesheng", and
			// room 123 is tapped, so the room is reopened without rejoining. Tapping room 456, or
			// room 123 under an "onesheng" channel, posts the event and rejoins. With no current
			// room the join starts directly.
			if (StringUtils.isNotEmpty(currentCrId)) {
				if (!channelName.contains("onesheng") && nextCrId.equals(currentCrId)) {
					isReloadData = false;
					openRoomActivity(nextCrId, bean.getShowType());
				} else {
					isReloadData = true;
					// Posts MessageEvent code 9006 on the default EventBus before the new join
					// begins, so subscribers get it first.
					MessageEvent messageEvent = new MessageEvent(9006);
					EventBus.getDefault().post(messageEvent);
					joinChatRoom(nextCrId);
				}
			} else {
				isReloadData = true;
				joinChatRoom(nextCrId);
			}
		} else {
			startActivity(new Intent(activity, YYSLoginActivity.class));
		}
	}

	/**
	 * showType "assign_order" asks for mic type 2 and anything else asks for 1. "radio_station"
	 * opens YYSRadioKRoomActivity and any other type opens YYSGroupKRoomActivity. Both are passed
	 * the room id, isReloadData and the mic list.
	 */
	public void openRoomActivity(final String roomId, final String showType) {
		int micType;
		if ("assign_order".equals(showType)) {
			micType = 2;
		} else {
			micType = 1;
		}
		IChatRoomServiceImpl.getInstance().queryMicList(roomId, micType, new ICommonListener() {
			@Override
			public void onSuccess(Object data) {
				handleMicPhones((List<ChatRoomMicPhoneDomain>) data);
			}

			@Override
			public void onError(Exception e) {
				// The progress dialog is shown only on the join path, where isReloadData is true,
				// so it is dismissed only then.
				if (isReloadData) {
					DialogUtils.dismissProgress();
				}
				// No activity is started once the host activity is gone or finishing.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if ("radio_station".equals(showType)) {
					Intent intent = new Intent();
					// A failed mic query still opens the room, but with is_reload_data false and
					// no mic list.
					intent.putExtra("is_reload_data", false);
					intent.putExtra("chatroomid", roomId);
					intent.setClass(activity, YYSRadioKRoomActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("is_reload_data", false);
					intent.putExtra("chatroomid", roomId);
					intent.setClass(activity, YYSGroupKRoomActivity.class);
					startActivity(intent);
				}
			}

			public void handleMicPhones(List<ChatRoomMicPhoneDomain> data) {
				if (isReloadData) {
					DialogUtils.dismissProgress();
				}
				if (getActivity() != null && !getActivity().isFinishing()) {
					if ("radio_station".equals(showType)) {
						Intent intent = new Intent();
						intent.putExtra("is_reload_data", isReloadData);
						intent.putExtra("chatroomid", roomId);
						// The extra needs the list object to implement Serializable; otherwise
						// this cast throws ClassCastException.
						intent.putExtra("onmicdata_list", (Serializable) data);
						intent.setClass(activity, YYSRadioKRoomActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.putExtra("is_reload_data", isReloadData);
						intent.putExtra("chatroomid", roomId);
						intent.putExtra("onmicdata_list", (Serializable) data);
						intent.setClass(activity, YYSGroupKRoomActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void joinChatRoom(String chatroomid) {
		// The progress dialog opened here is dismissed by the callbacks below on their exit paths,
		// or later by openRoomActivity.
		DialogUtils.showProgress(activity, "正在进入房间~");
		IChatRoomServiceImpl.getInstance().queryRoomDetail(chatroomid, new ICommonListener() {
			@Override
			public void onSuccess(Object data) {
				handleRoomInfo((ChatRoomInfoDomain) data);
			}

			@Override
			public void onError(Exception e) {
				DialogUtils.dismissProgress();
				ToastWiget.show("进入房间失败");
			}

			public void handleRoomInfo(final ChatRoomInfoDomain chatRoomInfoDomain) {
				if (chatRoomInfoDomain != null) {
					// The detail and the NIM room id are cached before any gate, so even a refused
					// entry leaves them in the room cache.
					chatRoomInfoDomain.setSingChatRoom(false);
					Sheng.getRoomTempCache().setChatRoomInfoDomain(chatRoomInfoDomain);
					Sheng.getRoomTempCache().setYunxinId(String.valueOf(chatRoomInfoDomain.getNeteaseChatId()));

					// A state other than 1 refuses entry unless the current user's ssId equals the
					// room's. For example, a state-0 room with ssId 7 still lets user 7 through.
					if (chatRoomInfoDomain.getState() != 1 && chatRoomInfoDomain.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
						DialogUtils.dismissProgress();
						if (TextUtils.isEmpty(chatRoomInfoDomain.getRoomTitle())) {
							showToast("该房间已关闭,请去其他房间逛逛吧~");
						} else {
							showToast("房间" + chatRoomInfoDomain.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
						}
					} else {
						// A login ssId that StringUtils.isSpecialSsid accepts skips the full, kick
						// and password checks.
						if (StringUtils.isSpecialSsid(AppConfig.getLoginUserSsid())) {
							joinNimChatRoom(chatRoomInfoDomain, String.valueOf(chatRoomInfoDomain.getCrId()), String.valueOf(chatRoomInfoDomain.getNeteaseChatId()), isReloadData);
						} else if (chatRoomInfoDomain.getType() == 0 && chatRoomInfoDomain.getOnlineNum() >= chatRoomInfoDomain.getPersonalRoomMaxNum() && chatRoomInfoDomain.getAdminType() == 0) { // 判断是否超出房间最大人数
							DialogUtils.dismissProgress();
							ToastWiget.show("该房间已满员，请稍后再试");
						} else {
							// isKickUser holds the remaining restriction in seconds
							// (startCountdown multiplies it by 1000); 0 or less means no
							// restriction.
							if (chatRoomInfoDomain != null && chatRoomInfoDomain.getIsKickUser() <= 0) {
								// The password is asked for only on a fresh entry by someone whose
								// AccountCache user id differs from the room's ssId.
								if (chatRoomInfoDomain.getIsPrivateRoom() == 1 && isReloadData && AccountCache.getUserId() != chatRoomInfoDomain.getSsId()) {
									DialogUtils.dismissProgress();
									passwordDialog = DialogUtils.showPasswordDialog(getContext(), "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
										@Override
										public void onConfirm(String password) {
											// The stored roomPwd is compared with
											// MD5Utils.md5Sixteen of the typed text. A mismatch
											// shows a toast and leaves the dialog open.
											if (chatRoomInfoDomain.getRoomPwd().equals(MD5Utils.md5Sixteen(password))) {
												passwordDialog.dismiss();
												joinNimChatRoom(chatRoomInfoDomain, String.valueOf(chatRoomInfoDomain.getCrId()), String.valueOf(chatRoomInfoDomain.getNeteaseChatId()), isReloadData);
											} else {
												showToast("密码错误~");
											}
										}

										@Override
										public void onCancel() {
											passwordDialog.dismiss();
										}
									});

								} else {
									joinNimChatRoom(chatRoomInfoDomain, String.valueOf(chatRoomInfoDomain.getCrId()), String.valueOf(chatRoomInfoDomain.getNeteaseChatId()), isReloadData);
								}
							} else if (chatRoomInfoDomain != null && chatRoomInfoDomain.getIsKickUser() > 0) { //被限制时长  显示倒计时
								DialogUtils.dismissProgress();
								// A restricted user in a private room must give the right password
								// before seeing the countdown. This branch never goes on to join.
								if (chatRoomInfoDomain.getIsPrivateRoom() == 1 ) {
									passwordDialog = DialogUtils.showPasswordDialog(getContext(), "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
										@Override
										public void onConfirm(String password) {
											if (chatRoomInfoDomain.getRoomPwd().equals(MD5Utils.md5Sixteen(password))){
												passwordDialog.dismiss();
												showKickedDialog(new DialogUtils.OnClickListener() {
													@Override
													public void onConfirm() {
														// Confirming the countdown dialog resets the room
														// cache, dropping the detail stored above.
														Sheng.getRoomTempCache().reset();
													}
												}, chatRoomInfoDomain.getIsKickUser());
											}else {
												showToast("密码错误~");
											}
										}

										@Override
										public void onCancel() {
											passwordDialog.dismiss();
										}
									});
								}else {
									showKickedDialog(new DialogUtils.OnClickListener() {
										@Override
										public void onConfirm() {
											Sheng.getRoomTempCache().reset();
										}
									}, chatRoomInfoDomain.getIsKickUser());
								}
							}
						}
					}
				} else {
					// A null detail only closes the progress dialog, with no message.
					DialogUtils.dismissProgress();
				}
			}
		});
	}

	/**
	 * Shared between showKickedDialog and MyCountdown: the dialog and the label that onTick
	 * rewrites.
	 */
	private AlertDialog lefttimerDialog;
	private TextView countdownText;

	public void showKickedDialog(final DialogUtils.OnClickListener listener, int isKickUser) {
		// A new dialog is built only when none is showing, so a call made while one is visible is
		// ignored, along with its listener and time.
		if ((lefttimerDialog == null) || (!lefttimerDialog.isShowing())) {
			// The dialog is shown first, and then its window content is replaced with the custom
			// layout and a transparent background.
			lefttimerDialog = new AlertDialog.Builder(activity).show();
			Window window = lefttimerDialog.getWindow();
			window.setContentView(R.layout.alter_lefttimer_dialog);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			lefttimerDialog.setCancelable(false);

			countdownText = (TextView) window.findViewById(R.id.content);
			TextView reasonText = (TextView) window.findViewById(R.id.reason);
			reasonText.setText("您被限制加入该房间");

			((Button) window.findViewById(R.id.dialog_button)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lefttimerDialog.dismiss();
					if (listener != null) {
						listener.onConfirm();
					}
				}
			});
			// Any dismissal, by the button or by onFinish, stops the timer through
			// cancelCountdown.
			lefttimerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancelCountdown();
				}
			});

			startCountdown(isKickUser);
		}
	}

	MyCountdown countdown = null;

	/**
	 * lefttime is in seconds. For example, 90 gives 90000 ms with a tick every 1000 ms.
	 */
	public void startCountdown(int lefttime) { //开始倒计时
		countdown = new MyCountdown(lefttime * 1000L, 1000);
		countdown.start();// 开始计时
	}

	private class MyCountdown extends CountDownTimer {
		public MyCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			// The dialog is also nulled here, so the next showKickedDialog builds a fresh one. The
			// dismiss triggers onDismiss, whose second cancel finds countdown already null.
			cancelCountdown();

			if (lefttimerDialog != null && lefttimerDialog.isShowing()) {
				lefttimerDialog.dismiss();
				lefttimerDialog = null;
			}

		}

		private static final String FORMAT = "%02d:%02d:%02d";

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 3725000 ms gives 3725 s, so 1 h, 2 min and 5 s, shown as "01:02:05".
			// Hours are not wrapped at 24.
			long totalSeconds = millisUntilFinished / 1000;
			long hours = totalSeconds / 3600;
			long minutes = (totalSeconds % 3600) / 60;
			long seconds = totalSeconds % 60;
			String lefttime = String.format(FORMAT, hours, minutes, seconds);
			countdownText.setText(lefttime);
		}

	}

	private void cancelCountdown() {
		if (countdown != null) {
			countdown.cancel();
		}
		countdown = null;
	}

	/**
	 * Enters the NIM room only on a fresh entry or when no NIM room result is cached; otherwise it
	 * returns without opening anything.
	 */
	public void joinNimChatRoom(final ChatRoomInfoDomain chatRoomInfoDomain, final String roomId, String yunxinId, boolean isReloadData) {
		if (isReloadData || Sheng.getRoomTempCache().getYunxinRoomInfo() == null) {
			EnterChatRoomData data = new EnterChatRoomData(yunxinId);
			UserDomain currentUser = Sheng.getInstance().getCurrentUser();
			Map<String, Object> map = new HashMap<>();
			// These notify-extension fields pass the current user's VIP and profile data, and the
			// room's remark, commodity and media URLs, to the chat room on entry.
			map.put("vipIcoUrl", currentUser.getVipIcoUrl());
			map.put("vipIcoUrl2", currentUser.getVipIcoUrl2());
			map.put("vipIsValid", currentUser.getVipIsValid());
			map.put("profilePath", currentUser.getProfilePath());
			map.put("vestRemark", chatRoomInfoDomain.getVestRemark());
			map.put("hyRemark", chatRoomInfoDomain.getHyRemark());
			map.put("commodityName", chatRoomInfoDomain.getCommodityName());
			map.put("dynamicUrl", chatRoomInfoDomain.getDynamicUrl());
			map.put("voiceUrl", chatRoomInfoDomain.getVoiceUrl());
			data.setNotifyExtension(map); //进房间时  给聊天室设置用户信息

			NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback() {
				@Override
				public void onSuccess(Object result) {
					handleYunxinRoom((EnterChatRoomResultData) result);
				}

				@Override
				public void onFailed(int code) {
					// Two codes get fixed messages; any other code is appended to a generic
					// failure message.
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

				public void handleYunxinRoom(EnterChatRoomResultData enterResult) {
					// The result is cached before opening, so later calls see non-null
					// yunxinRoomInfo.
					Sheng.getRoomTempCache().setYunxinRoomInfo(enterResult);
					openRoomActivity(roomId, chatRoomInfoDomain.getShowType());
				}
			});
		}
	}
}
