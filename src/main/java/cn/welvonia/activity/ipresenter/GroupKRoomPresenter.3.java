package cn.welvonia.activity.ipresenter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.ChatRoomMsgDomain;
import cn.welvonia.domain.GiftBannerBean;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MountsShowUtil;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.CircleImageView;
import cn.welvonia.widget.RippleViewLayout;
import cn.welvonia.widget.flycotablayout.SlidingTabLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Presenter for the group K room. It turns IM messages into ChatRoomMsgDomain objects and feeds
 * the gift, banner and entry (ride) animations.
 */
public class GroupKRoomPresenter extends BasePresnter implements IGroupKRoomPresenter, DecodeView, RoomMessageView {

	private EditText et_input;
	/**
	 * The eight String queues are parallel. Each enqueue adds exactly one element to every queue,
	 * and showNextRide polls one from each, so they must always change together or later entries
	 * are misaligned.
	 */
	public Queue<String> nickNameQueue = new LinkedList<>();
	public Queue<String> avatarUrlQueue = new LinkedList<>();
	public Queue<String> extraUrlQueue = new LinkedList<>();
	public Queue<String> pendingGiftQueue = new LinkedList<>();
	public Queue<String> noticeMsgQueue = new LinkedList<>();
	public Queue<String> chatQueue = new LinkedList<>();
	public Queue<String> broadcastQueue = new LinkedList<>();
	public Queue<String> bannerQueue = new LinkedList<>();
	public Queue<GiftBannerBean> giftBannerQueue = new LinkedList<>();
	public ChatRoomInfoDomain roomInfo;
	private ImageView imageView;
	private ImageView broadcastAvatar;
	private ImageView broadcastBadge;
	private SlidingTabLayout mTabLayout;
	private LottieAnimationView lottieAnimationView;
	private TextView tvFullGiftEffectV2;
	private boolean bannerLock = false;
	private RippleViewLayout[] micRippleLayouts;
	private CircleImageView userHeadImageViewtest;
	private TextView tv_room_notice_top;
	public boolean pendingFlag;
	private boolean firstEnter = false;
	public ChatRoomMessaePresenter mRoomMsgPresenter;

	private Activity mActivity;
	public String roomId;
	/**房间麦位信息*/
	public List<ChatRoomMicPhoneDomain> chatRoomMicPhoneList;

	/**
	 * Converts one IM message. Live messages (isHistory false) also trigger animations and
	 * refreshes; history messages only fill the domain. Any exception, such as a missing or
	 * wrongly typed key in the remote extension, sets msgType to 100000. The domain is still
	 * cached and returned.
	 */
	public ChatRoomMsgDomain msgTranslateDomain(IMMessage message, boolean isHistory) {

		ChatRoomMsgDomain chatRoomMsgDomain = new ChatRoomMsgDomain();
		try {
			String content = null;
			int messageType = 0;

			String expressionName;
			String expressionResult;
			String nickName;
			String vipUrl2;
			String vestRemarkBroadCast;

			chatRoomMsgDomain.setAccId(message.getFromAccount());
			chatRoomMsgDomain.setSsId(mRoomMsgPresenter.parseRoomId(message.getFromAccount()));
			switch (message.getMsgType()) {
				case text:
					content = message.getContent();
					Map<String, Object> map = message.getRemoteExtension();
					// "type" must be present as an Integer. A null extension, a missing key or
					// another type throws, and the whole message becomes type 100000.
					messageType = (int) map.get("type");
					switch (messageType) {
						case 0:

							break;
						case 200://抢红包
							chatRoomMsgDomain.setRedBagId((int) map.get("hbId"));
							break;
						case 3:
							Object extra = map.get("extra");
							if (extra != null) {
								chatRoomMsgDomain.setExtra((Integer) extra);
							}
							break;
						case 8: // 禮物

							long giftId = (int) map.get("giftId");
							String url = (String) map.get("imgurl");
							String toName = (String) map.get("toName");
							int imgType = (int) map.get("ssId");
							int toSsId = (int) map.get("toSsId");
							chatRoomMsgDomain.setImgUrl(url);
							chatRoomMsgDomain.setToName(toName);
							int getPosition = getMicrophoneIdBySsId((long) imgType);
							int giveposition = getMicrophoneIdBySsId((long) toSsId);
							if (!isHistory) {
								// giftId > -1 plays a full-screen gift. Otherwise content such as
								// "X 520" has "X" and spaces removed and is parsed. 520 or more
								// uses the activity animation, so "X 520" gives 520 there, while
								// "X 99" gives 99 and the mic-to-mic animation. Unparseable text
								// also falls back to the mic-to-mic animation.
								if (giftId > -1) {
									FullGiftUtil.enqueueGift(lottieAnimationView, YYSGroupKRoomActivity.giftDomainMap, giftId, null, tvFullGiftEffectV2);
								} else if (!TextUtils.isEmpty(content) && content.contains("X")) {
									try {
										int number = Integer.parseInt(content.replace("X", "").replace(" ", ""));
										if (number >= 520) {

											((YYSGroupKRoomActivity) mActivity).showGiftAnimation(url, number);
										} else {
											playGiftAnimation(url, getPosition, giveposition);
										}
									} catch (Exception e) {
										playGiftAnimation(url, getPosition, giveposition);
									}
								} else {
									playGiftAnimation(url, getPosition, giveposition);
								}

								// Throttles the online-count reload to at most one per 1000 ms,
								// run 1000 ms later. Gifts at 0, 400 and 1200 ms schedule reloads
								// only for the first and third.
								long currentTime = System.currentTimeMillis();
								if (currentTime - AppConfig.getLastOnlineCountTime() >= 1000) {
									AppConfig.setLastOnlineCountTime(currentTime);
									// The view is used only to post the delayed work onto its UI
									// message queue.
									tv_room_notice_top.postDelayed(new Runnable() {
										@Override
										public void run() {
											loadOnlineCount();
										}
									}, 1000);
								}

								// The mic list is refreshed only in hand_pattern or pk_pattern
								// rooms, with the same 1000 ms throttle but its own timestamp.
								if (roomInfo !=null && ("hand_pattern".equals(roomInfo.getShowType()) || "pk_pattern".equals(roomInfo.getShowType()))) {
									if (currentTime - AppConfig.getLastMicListTime() >= 1000) {
										AppConfig.setLastMicListTime(currentTime);
										tv_room_notice_top.postDelayed(new Runnable() {
											@Override
											public void run() {
												fetchMicList(false, null);
											}
										}, 1000);
									}
								}
							}

							break;
						case 11:
							if (isHistory) {
								break;
							}
							url = (String) map.get("imgurl");
							String expressionNameR = (String) map.get("expressionName");
							String resultR = (String) map.get("result");
							int toSsIdR = (int) map.get("toSsId");
							int toPositionR = getMicrophoneIdBySsId((long) toSsIdR);
							playZhiPaiGif(url, toPositionR, toSsIdR, expressionNameR, resultR, "");
							break;
						// Same as type 11, but passes staticUrl; type 11 passes "".
						case 17:
							if (isHistory) {
								break;
							}
							url = (String) map.get("imgurl");
							expressionNameR = (String) map.get("expressionName");
							resultR = (String) map.get("result");
							String staticUrlR = (String) map.get("staticUrl");
							toSsIdR = (int) map.get("toSsId");
							toPositionR = getMicrophoneIdBySsId((long) toSsIdR);
							playZhiPaiGif(url, toPositionR, toSsIdR, expressionNameR, resultR, staticUrlR);
							break;
						case 7:

							break;
						// Mode switch. A chat notice is sent only when the mode differs from
						// roomInfo. A freeMicrophone value other than 0 or 1 gives an empty mode
						// name. loadRoomInfo runs even if parsing fails.
						case 9: // 房间模式切换
							try {
								nickName = (String) map.get("nickName");
								int freeMicrophone = (int) map.get("freeMicrophone");
								String modeName = "";
								if (0 == freeMicrophone) {
									modeName = "排麦模式";
								} else if (1 == freeMicrophone) {
									modeName = "自由麦模式";
								}
								if (roomInfo != null && roomInfo.getFreeMicrophone() != freeMicrophone) {
									//模式发生改变
									mRoomMsgPresenter.sendTypedText(nickName + "已将房间切换为" + modeName, 0);
								}
							} catch (Exception e) {
							}
							loadRoomInfo(false);
							break;
						case 12:// VIP升级
							if (isHistory) {
								break;
							}

								nickName = (String) map.get("nickName");
								String imgUrl = (String) map.get("vipUrl");
								String vipName = (String) map.get("vipName");

								String tip = nickName + " 恭喜升级到" + vipName;
							    // With no VIP name, the tip omits it.
							    if(TextUtils.isEmpty( vipName)){
									tip = nickName + " 恭喜升级" ;
								}
								enqueueRideTip(tip, imgUrl);

							break;
						case 13:
							if (isHistory) {
								break;
							}
							// A missing isAllUser throws, so no banner is queued and the type
							// becomes 100000. Missing numText and sender name default to "".
							int isAllUser = (int) map.get("isAllUser");
							String imgUrl2 = (String) map.get("imgurl");
							String numText = (String) map.get("numText");
							String toName2 = (String) map.get("toName");
							Map<String, Object> extension = message.getRemoteExtension();
							Object senderName = null;
							if (extension != null) {
								senderName = extension.get("nickName");
							}

							GiftBannerBean gifBannerBean = new GiftBannerBean();
							gifBannerBean.setAnimType(0);
							gifBannerBean.setIsAllUser(isAllUser);
							gifBannerBean.setGiftUrl(imgUrl2);
							gifBannerBean.setGiftNum( null != numText ? numText : "" );
							gifBannerBean.setName( null != senderName ? (String) senderName : "");
							gifBannerBean.setToName(toName2);
							giftBannerQueue.add(gifBannerBean);
							showNextGiftBanner();

							break;
						case 18:

							expressionName = (String) map.get("expressionName");
							expressionResult = (String) map.get("result");
							String staticUrl = (String) map.get("staticUrl");

							chatRoomMsgDomain.setExpressionName(expressionName);
							chatRoomMsgDomain.setExpressionResult(expressionResult);
							chatRoomMsgDomain.setStaticUrl(staticUrl);


							break;

						case 202:
							break;
						case 16:

							nickName = (String) map.get("toName");
							long ssId = (int) map.get("toSsId");
							String commodityName = (String) map.get("commodityName");
							String previewUrl = (String) map.get("previewUrl");
							String days = (String) map.get("days");
							chatRoomMsgDomain.setToName(nickName);
							chatRoomMsgDomain.setToSsId(ssId);
							chatRoomMsgDomain.setCommodityName(commodityName);
							chatRoomMsgDomain.setPreviewUrl(previewUrl);
							// A non-numeric days string throws and turns the message into type
							// 100000.
							if (!TextUtils.isEmpty(days)) {
								chatRoomMsgDomain.setDays(Integer.parseInt(days));
							}

							break;
						case 14:
							nickName = (String) map.get("nickName");
							expressionName = (String) map.get("expressionName");
							expressionResult = (String) map.get("result");
							chatRoomMsgDomain.setExpressionName(expressionName);
							chatRoomMsgDomain.setExpressionResult(expressionResult);
							break;
						case 15:

							vipUrl2 = (String) map.get("vipUrl");
							vestRemarkBroadCast = (String) map.get("vestRemarkBroadCast");
							chatRoomMsgDomain.setVipUrl2(vipUrl2);
							chatRoomMsgDomain.setVestRemarkBroadCast(vestRemarkBroadCast);
							break;

						default:
							// Unknown types share 100000 with failed conversions.
							messageType = 100000;
							break;

					}

					break;
				// Voice message: the saved path becomes the content and msgType is 4.
				case audio:// 语音
					content = ((AudioAttachment) message.getAttachment()).getPath();
					chatRoomMsgDomain.setMsgLen((int) ((AudioAttachment) message.getAttachment()).getDuration());
					chatRoomMsgDomain.setSavePath(content);
					messageType = 4;
					break;


			}
			// Message kinds other than text and audio keep a null content and type 0.
			chatRoomMsgDomain.setMsg(content);
			chatRoomMsgDomain.setMsgType(messageType);
			chatRoomMsgDomain.setPostDate(new Date(message.getTime()));
			// Sender fields common to all types. Missing keys default to "" or 0, and the UUID is
			// set only when the extension exists.
			Map<String, Object> map = message.getRemoteExtension();
			if (map != null) {
				Object nickNameObj = map.get("nickName");
				Object imgName = map.get("userPrifileUrl");

				Object adminType = map.get("adminType");
				Object vip = map.get("vip");
				Object vipUrl = map.get("vipIcoUrl");
				Object vipUrl2Obj = map.get("vipIcoUrl2");
				Object vipExpire = map.get("vip_valid");
				Object vestRemark = map.get("vestRemark");
				chatRoomMsgDomain.setNickName(nickNameObj == null ? "" : (String) nickNameObj);
				chatRoomMsgDomain.setAvator(imgName == null ? "" : (String) imgName);
				chatRoomMsgDomain.setAdminType(adminType == null ? 0 : (int) adminType);
				chatRoomMsgDomain.setVipId((int) (vip == null ? 0 : (int) vip));
				// vipIcoUrl2 wins. Otherwise vipIcoUrl is used with "nn.png" replaced by "zz.png",
				// so "v3nn.png" becomes "v3zz.png". With neither, the URL is "".
				if (vipUrl2Obj == null && vipUrl != null) {
					vipUrl = ((String) vipUrl).replace("nn.png", "zz.png");
					chatRoomMsgDomain.setVipUrl((String) vipUrl);
				} else if (vipUrl2Obj != null) {
					chatRoomMsgDomain.setVipUrl((String) vipUrl2Obj);
				} else {
					chatRoomMsgDomain.setVipUrl("");
				}
				chatRoomMsgDomain.setVipValid(vipExpire == null ? 0 : (int) vipExpire);
				chatRoomMsgDomain.setVestRemark(vestRemark == null ? "" : (String) vestRemark);
				chatRoomMsgDomain.setMesUUId(message.getUuid());
			}

		} catch (Exception e) {
			chatRoomMsgDomain.setMsgType(100000);
		}
		// Failed conversions are cached too.
		Sheng.getRoomTempCache().add(chatRoomMsgDomain);
		return chatRoomMsgDomain;
	}


	/**
	 * 入场动画
	 */
	public void enqueueRideMessage(long fromSsId, String avatarUrl, String avatar2Url, boolean isBroadcastEnabled, String nickName, String extra, String propertyName, String propertyImgUrl, String propertyWord, String path) {

		// Filtered ssIds produce neither a banner nor a chat line.
		if (StringUtils.isFilteredSsId(fromSsId)) {
			return;
		}

		// With broadcast disabled, entries are queued only once firstEnter is true.
		if (isBroadcastEnabled) {

			enqueueRideEntry(avatarUrl, avatar2Url, nickName, extra, propertyName, propertyImgUrl, propertyWord, path);
		} else if (firstEnter) {
			enqueueRideEntry(avatarUrl, avatar2Url, nickName, extra, propertyName, propertyImgUrl, propertyWord, path);
		}

	}

	/**
	 * A banner is queued only when there is a second avatar or a property image. Otherwise a plain
	 * chat line is sent, built from the first argument.
	 */
	private void enqueueRideEntry(String avatarUrl, String avatar2Url, String nickName, String extra, String propertyName, String propertyImgUrl, String propertyWord, String path) {
		if (!TextUtils.isEmpty(avatar2Url) || !TextUtils.isEmpty(propertyImgUrl)) {
			// The queue slot decides how showNextRide reads each value. Here avatarUrl comes out
			// as name, avatar2Url as state, nickName as avatar2Url, extra as ssIdO, propertyName
			// as avatarUrl, propertyImgUrl unchanged, propertyWord as body and path as fromId.
			nickNameQueue.add(avatarUrl);
			avatarUrlQueue.add(avatar2Url);
			extraUrlQueue.add(nickName);
			pendingGiftQueue.add(extra);
			noticeMsgQueue.add(propertyName);
			chatQueue.add(propertyImgUrl);
			broadcastQueue.add(propertyWord);
			bannerQueue.add(path);
			showNextRide();
		} else {

			mRoomMsgPresenter.sendTypedText(avatarUrl + " 进入房间", 0);
		}
	}

	/**
	 * The tip is read back as name and avatarUrl as state. The empty slots send it down the
	 * plain-entry, non-"hy" path. Nothing is queued when both are empty.
	 */
	public void enqueueRideTip(String nickName, String avatarUrl) {
		if (!TextUtils.isEmpty(nickName) || !TextUtils.isEmpty(avatarUrl)) {
			nickNameQueue.add(nickName);
			avatarUrlQueue.add(avatarUrl);
			extraUrlQueue.add("");
			pendingGiftQueue.add("");
			noticeMsgQueue.add("");
			chatQueue.add("");
			broadcastQueue.add("");
			bannerQueue.add("");
			showNextRide();
		}
	}

	private void showNextRide() {
		// A fast unsynchronized check, then a recheck under the lock, so only one caller claims
		// bannerLock. The queues themselves are polled outside the lock.
		if (bannerLock || nickNameQueue.size() <= 0 || avatarUrlQueue.size() <= 0) {
			return;
		}
		synchronized (this) {
			if (bannerLock) {
				return;
			}
			bannerLock = true;
		}
		final String name = nickNameQueue.poll();
		final String state = avatarUrlQueue.poll();
		final String avatar2Url = extraUrlQueue.poll();
		final String ssIdO = pendingGiftQueue.poll();
		final String avatarUrl = noticeMsgQueue.poll();
		final String propertyImgUrl = chatQueue.poll();
		final String body = broadcastQueue.poll();
		final String fromId = bannerQueue.poll();

		/* 普通用户进房 */
		if (TextUtils.isEmpty(propertyImgUrl)) {
			if ("hy".equals(ssIdO)) {
				// Only a non-empty URL is resized, to 20x20. An empty one is passed on unchanged.
				String avatar = TextUtils.isEmpty(avatarUrl)? avatarUrl : YYSCOSClient.pullSizeImagePath(mActivity, avatarUrl, 20, 20);
				ImageLoader.getInstance().loadBitmap(context, avatar, 0, new ImageLoader.LoadBitmapListener() {
					@Override
					public void onLoadStarted() { }

					@Override
					public void onResourceReady(final Bitmap bitmap) {
						ImageLoader.getInstance().loadBitmap(context, avatar2Url, 0, new ImageLoader.LoadBitmapListener() {
							@Override
							public void onLoadStarted() { }

							@Override
							public void onResourceReady(final Bitmap bitmap1) {
								ImageLoader.getInstance().loadBitmap(context, state, 0, new ImageLoader.LoadBitmapListener() {
									@Override
									public void onLoadStarted() { }

									@Override
									public void onResourceReady(final Bitmap bitmap2) {
										userHeadImageViewtest.setImageBitmap(bitmap);
										broadcastBadge.setVisibility(View.VISIBLE);
										broadcastBadge.setImageBitmap(bitmap1);
										broadcastAvatar.setVisibility(View.VISIBLE);
										broadcastAvatar.setImageBitmap(bitmap2);

										showBroadcast(name +  " 欢迎回家");
									}

									@Override
									public void onLoadFailed() { }
								});
							}

							@Override
							public void onLoadFailed() { }
						});
					}

					@Override
					public void onLoadFailed() {
					}
				});

			} else {
				// The entry animation runs even when the image fails, with false passed.
				ImageLoader.getInstance().loadBitmap(context, state, 0, new  ImageLoader.LoadBitmapListener() {

					@Override
					public void onLoadStarted() { }

					@Override
					public void onResourceReady(final Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						showEnterRoomAnimation(name, true);
					}

					@Override
					public void onLoadFailed() {
						showEnterRoomAnimation(name, false);
					}
				});

			}
		} else {
			// The mount is queued in MountsShowUtil before any image loads, so it is shown whether
			// or not the loads below succeed.
			MountsShowUtil msUtil = new MountsShowUtil();
			MountsShowUtil.enqueue(msUtil.new MountsShowDomain(avatarUrl, name, propertyImgUrl, body, fromId));
			if ("hy".equals(ssIdO)) {
				String avatar = TextUtils.isEmpty(avatarUrl)? avatarUrl: YYSCOSClient.pullSizeImagePath(mActivity, avatarUrl, 20, 20);
				ImageLoader.getInstance().loadBitmap(context, avatar, 0, new ImageLoader.LoadBitmapListener() {
					@Override
					public void onLoadStarted() { }

					@Override
					public void onResourceReady(final Bitmap bitmap) {
						ImageLoader.getInstance().loadBitmap(context, avatar2Url, 0, new ImageLoader.LoadBitmapListener() {
							@Override
							public void onLoadStarted() { }

							@Override
							public void onResourceReady(final Bitmap bitmap1) {
								ImageLoader.getInstance().loadBitmap(context, state, 0, new ImageLoader.LoadBitmapListener() {
									@Override
									public void onLoadStarted() { }

									@Override
									public void onResourceReady(final Bitmap bitmap2) {
										userHeadImageViewtest.setImageBitmap(bitmap);
										broadcastBadge.setVisibility(View.VISIBLE);
										broadcastBadge.setImageBitmap(bitmap1);
										broadcastAvatar.setVisibility(View.VISIBLE);
										broadcastAvatar.setImageBitmap(bitmap2);

										showBroadcast(name +  " 乘坐【" + propertyImgUrl + "】坐骑驾到");
									}

									@Override
									public void onLoadFailed() { }
								});
							}

							@Override
							public void onLoadFailed() { }
						});
					}

					@Override
					public void onLoadFailed() { }
				});

			} else {
				// If the first load fails nothing is shown. If only the second fails, the
				// broadcast still shows without the avatar.
				ImageLoader.getInstance().loadBitmap(context, avatarUrl, 0, new  ImageLoader.LoadBitmapListener() {
					@Override
					public void onLoadStarted() { }

					@Override
					public void onResourceReady(final Bitmap bitmap) {
						ImageLoader.getInstance().loadBitmap(context, state, 0, new ImageLoader.LoadBitmapListener() {
							@Override
							public void onLoadStarted() { }

							@Override
							public void onResourceReady(final Bitmap bitmap1) {
								userHeadImageViewtest.setImageBitmap(bitmap);
								broadcastAvatar.setVisibility(View.VISIBLE);
								broadcastAvatar.setImageBitmap(bitmap1);
								broadcastBadge.setVisibility(View.GONE);

								showBroadcast(name +  " 乘坐【" + propertyImgUrl + "】坐骑驾到");
							}

							@Override
							public void onLoadFailed() {
								userHeadImageViewtest.setImageBitmap(bitmap);
								broadcastAvatar.setVisibility(View.GONE);
								broadcastBadge.setVisibility(View.GONE);

								showBroadcast(name +  " 乘坐【" + propertyImgUrl + "】坐骑驾到");
							}
						});
					}

					@Override
					public void onLoadFailed() { }
				});
			}
		}
	}

}
