/*
 * Feeds a chat-room message list into a RecyclerView, one row per IMMessage. getItemViewType maps
 * each message's type and direction (and, for custom messages, its attachment class) to a code,
 * createChatViewHolder inflates the matching left or right layout into a holder subclass, and
 * bindMessage fills the shared header (sender name, level color, badge, avatar, time) before the
 * body for that type. Sender details come from the message's remote extension for incoming rows
 * and from the current user for outgoing ones. Taps and long presses are forwarded to an optional
 * ChatActionListener or OnNickNameLongClickListener, both set after construction.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSChatRoomSquareActivity;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.HBAttachment;
import cn.welvonia.im.domain.HBPasswordAttachment;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.YYMusicUtils;
import cn.welvonia.widget.EmojiTextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatSquareListAdapter extends RecyclerView.Adapter {
	/**
	 * Each kind has a FROM code for incoming messages and a TO code for outgoing ones;
	 * getItemViewType returns them and createChatViewHolder switches on them, so the two must stay
	 * in step.
	 */
	private final static int TXT_FROM = 101;// My friends send
	private final static int TXT_TO = 102;// I send

	private final static int IMG_FROM = 201;
	private final static int IMG_TO = 202;

	private final static int AUDIO_FROM = 301;
	private final static int AUDIO_TO = 302;

	private final static int HONGBAO_FROM = 317;
	private final static int HONGBAO_TO = 318;

	private final static int HONGBAO_PWD_FROM = 319;
	private final static int HONGBAO_PWD_TO = 320;

	private Context context;
	private UserDomain currentUser;
	private ChatActionListener chatActionListener;
	/**
	 * The constructor replaces this with the caller's own list, so the caller, getList and the
	 * adapter share one list, and changes to it reach the view only after a notify call.
	 */
	private List<IMMessage> messages = new ArrayList<IMMessage>();

	private LayoutInflater inflater;
	private OnNickNameLongClickListener nickNameLongClickListener;

	public List<IMMessage> getList() {
		return messages;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createChatViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createChatViewHolder only creates ChatItemViewHolder subclasses.
		bindMessage((ChatItemViewHolder) holder, position);
	}

	public ChatSquareListAdapter(Activity context, List<IMMessage> messages) {
		this.context = context;
		this.messages = messages;
		// Read once here; outgoing rows take name, avatar and badge from this user object, so a
		// later change of current user is not seen by this adapter.
		this.currentUser = Sheng.getInstance().getCurrentUser();
		inflater = context.getLayoutInflater();
	}

	/**
	 * Direction In marks a message from someone else; any other direction counts as sent by the
	 * current user.
	 */
	private boolean isIncoming(IMMessage entity) {
		return entity.getDirect() == MsgDirectionEnum.In;
	}

	/**
	 * Maps a level to a name color by ranges; levels 0 and 1, negatives and anything above 24 keep
	 * the dark default. For example level 7 falls in 6-9 and gets #92d65a, and level 22 gets
	 * #ffb518.
	 */
	private int colorForLevel(long level) {
		int colorMine = Color.parseColor("#1f1f1f");
		// 2-5
		if (level > 1 && level <= 5) {
			colorMine = Color.parseColor("#d5b56b");
		}
		// 6-9
		else if (level > 5 && level <= 9) {
			colorMine = Color.parseColor("#92d65a");
		}
		// 10-13
		else if (level > 9 && level <= 13) {
			colorMine = Color.parseColor("#8cb43c");
		}
		// 14-16
		else if (level > 13 && level <= 16) {
			colorMine = Color.parseColor("#d7a800");
		}
		// 17-19
		else if (level > 16 && level <= 19) {
			colorMine = Color.parseColor("#52badd");
		}
		// 20-21
		else if (level > 19 && level <= 21) {
			colorMine = Color.parseColor("#ff8dc8");
		}
		// 22
		else if (level == 22) {
			colorMine = Color.parseColor("#ffb518");
		}
		// 23
		else if (level == 23) {
			colorMine = Color.parseColor("#de71e6");
		}
		// 24
		else if (level == 24) {
			colorMine = Color.parseColor("#fe7c7c");
		}

		return colorMine;
	}

	/**
	 * Strips every "ss" from the account string and parses the rest, so "ss123" gives 123; null,
	 * or a remainder that is not a long, gives -1, with the parse error swallowed.
	 */
	public long parseLongId(String idStr) {
		long id = -1;
		if (idStr != null) {
			try {
				id = Long.parseLong(idStr.replace("ss", ""));
			} catch (Exception ex) {
			}
		}
		return id;
	}

	/**
	 * Picks layout and holder class from the code given by getItemViewType: left layouts for FROM
	 * codes, right layouts for TO codes. Any other code, including the 0 returned for unhandled
	 * types, gets a text holder on the plain layout.
	 */
	public ChatItemViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
		ChatItemViewHolder holder;

		switch (viewType) {
		case TXT_TO:
			holder = new ChatTxtViewHolder(inflater.inflate(R.layout.item_chatsquare_txt_right, parent, false));
			break;

		case TXT_FROM:
			holder = new ChatTxtViewHolder(inflater.inflate(R.layout.item_chatsquare_txt_left, parent, false));
			break;

		case AUDIO_TO:
			holder = new ChatAudioViewHolder(
					inflater.inflate(R.layout.item_chatsquare_audio_right, parent, false));
			break;

		case AUDIO_FROM:
			holder = new ChatAudioViewHolder(inflater.inflate(R.layout.item_chatsquare_audio_left, parent, false));
			break;
		case IMG_TO:
			holder = new ChatImageViewHolder(inflater.inflate(R.layout.item_chatsquare_img_right, parent, false));
			break;

		case IMG_FROM:
			holder = new ChatImageViewHolder(inflater.inflate(R.layout.item_chatsquare_img_left, parent, false));
			break;

		case HONGBAO_TO:
			holder = new ChatHBViewHolder(inflater.inflate(R.layout.item_chatsquare_hb_right, parent, false));
			break;

		case HONGBAO_FROM:
			holder = new ChatHBViewHolder(inflater.inflate(R.layout.item_chatsquare_hb_left, parent, false));
			break;

		case HONGBAO_PWD_TO:
			holder = new ChatHBPWDViewHolder(inflater.inflate(R.layout.item_chatsquare_hb_pwd_right, parent, false));
			break;

		case HONGBAO_PWD_FROM:
			holder = new ChatHBPWDViewHolder(inflater.inflate(R.layout.item_chatsquare_hb_pwd_left, parent, false));
			break;

		default:
			holder = new ChatTxtViewHolder(inflater.inflate(R.layout.item_chatsquare_normal, parent, false));
			break;
		}

		return holder;
	}

	/**
	 * Binds the message at pos in a fixed order: sender header, send status, listeners, avatar,
	 * timestamp, then the body matching the holder's class. A null list or an out-of-range pos
	 * leaves the holder untouched.
	 */
	public void bindMessage(final ChatItemViewHolder holder, final int pos) {

		final IMMessage message = (messages != null && pos >= 0 && messages.size() > 0 && pos < messages.size())
				? messages.get(pos) : null;
		if (message == null) {
			return;
		}

		if (isIncoming(message)) {
			holder.isFromMe = false;
		} else {
			holder.isFromMe = true;
		}

		String name = "";
		String headUrl = "";
		String vipUrl = null;
		String vipUrl2 = null;
		long vipLevel = 0;
		int userId = 0;

		// Values are read in this order, and any failed cast, such as a missing ssId unboxing
		// null, stops the rest: with ssId absent the name is already set, but the head URL stays
		// empty, the level stays 0 and both badge URLs stay null.
		Map<String, Object> map = message.getRemoteExtension();
		if (map != null) {
			vipUrl = null;
			vipUrl2 = null;
			vipLevel = 0;
			name = null;
			try {
				name = (String) map.get("nickName");
				userId = (Integer) map.get("ssId");
				headUrl = (String) map.get("userPrifileUrl");
				vipLevel = (Integer) map.get("vip");
				vipUrl = (String) map.get("vipIcoUrl");
				vipUrl2 = (String) map.get("vipIcoUrl2");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Outgoing rows ignore the extension for avatar, badge and name and use the current user's
		// own values.
		if (holder.isFromMe) {
			headUrl = currentUser.getProfilePath();
		} else if (headUrl == null) {
			headUrl = "";
		}

		if (holder.isFromMe) {
			vipUrl2 = currentUser.getVipIcoUrl2();
		} else if (vipUrl2 == null && vipUrl != null) {
			vipUrl2 = vipUrl.replace("nn.png", "zz.png");
		} else if (vipUrl2 == null) {
			vipUrl2 = ("");
		}

		if (holder.isFromMe) {
			name = currentUser.getNickname();
		} else if (name == null) {
			name = ("");
		}
		// Every status branch below hides both the progress bar and the resend button; a failed
		// message also gets its position as the resend button's tag.
		holder.sendProgress.setVisibility(View.GONE);
		holder.reSendButton.setVisibility(View.GONE);
		// 消息发送状态
		switch (message.getStatus()) {
		case sending:
			holder.sendProgress.setVisibility(View.GONE);
			holder.reSendButton.setVisibility(View.GONE);
			break;
		case fail:
			holder.sendProgress.setVisibility(View.GONE);
			holder.reSendButton.setVisibility(View.GONE);
			holder.reSendButton.setTag(pos);
			break;
		case success: {
			holder.sendProgress.setVisibility(View.GONE);
			holder.reSendButton.setVisibility(View.GONE);
			break;
		}
		default:
			holder.sendProgress.setVisibility(View.GONE);
			break;
		}

		// Captured so the long-press listeners report the name resolved for this bind.
		final String nickNameForClick = name;
		holder.mTvName.setText(name);
		holder.mTvName.setTextColor(colorForLevel(vipLevel));
		// Returning false lets the long press go on to other handling, unlike the avatar's
		// listener below, which consumes it.
		holder.mTvName.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (nickNameLongClickListener != null) {
					nickNameLongClickListener.onNickNameLongClick(nickNameForClick);
				}
				return false;
			}
		});

		if (!TextUtils.isEmpty(vipUrl2)) {
			ImageLoader.getInstance().loadUrl(context, vipUrl2, 0, holder.mIvVip);
			holder.mIvVip.setVisibility(View.VISIBLE);
		} else {
			holder.mIvVip.setVisibility(View.GONE);
		}
		holder.mIvVip.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (nickNameLongClickListener != null) {
					nickNameLongClickListener.onNickNameLongClick(nickNameForClick);
				}
				return false;
			}
		});

		holder.headPhoto.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (nickNameLongClickListener != null) {
					nickNameLongClickListener.onNickNameLongClick(nickNameForClick);
				}
				return true;
			}
		});

		// Requests a 50x50 version of the avatar through YYSCOSClient; the default avatar drawable
		// shows while it loads or if it fails.
		String imgUrl = YYSCOSClient.pullSizeImagePath(context, headUrl, 50, 50);

		ImageLoader.getInstance().loadUrl(context, imgUrl, R.drawable.chat_avatar_defalut, holder.headPhoto);
		// The profile id prefers a positive ssId from the extension and otherwise parses the
		// sender account, so an account like ss42 yields 42 and one that cannot be parsed yields
		// -1.
		final long zoneUserId = userId > 0 ? userId : parseLongId(message.getFromAccount());
		// The cast requires the adapter to be built with a YYSChatRoomSquareActivity; with any
		// other Activity a tap on the avatar throws.
		holder.headPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((YYSChatRoomSquareActivity) context).openUserZone(zoneUserId);
			}
		});

		// Stored so the text long-press listener can report the position this row showed when it
		// was last bound.
		holder.privateMessageIndex = pos;

		// Overrides the status block for incoming audio: the progress bar stays visible until the
		// attachment is transferred and has a local path.
		if (!holder.isFromMe && message.getMsgType() == MsgTypeEnum.audio) {
			// 判断语音消息是否下载了
			if (message.getAttachStatus() == AttachStatusEnum.transferred
					&& !TextUtils.isEmpty(((AudioAttachment) message.getAttachment()).getPath())) {
				holder.sendProgress.setVisibility(View.GONE);
			} else {
				holder.sendProgress.setVisibility(View.VISIBLE);
			}

		}

		holder.domain = message;
		// The item view carries its holder as its tag, as do the clickable body views set below,
		// so the shared listeners can recover the holder.
		holder.itemView.setTag(holder);

		holder.msgTime.setText(MyUtils.formatDateWithPattern(message.getTime(), "MM月dd日 HH:mm"));
		// The first row always shows its time; later rows hide it when
		// YYMusicUtils.isWithinOneMinute holds against the previous message, so a run of quick
		// messages shows one time label.
		if (pos == 0) {
			holder.msgTime.setVisibility(View.VISIBLE);
		} else {
			if (pos < messages.size()) {
				boolean oneMinute = YYMusicUtils.isWithinOneMinute(message.getTime(),
						messages.get(pos - 1).getTime());
				if (oneMinute) {
					holder.msgTime.setVisibility(View.GONE);
				} else {
					holder.msgTime.setVisibility(View.VISIBLE);
				}
			}
		}

		// Text holders also serve unmatched types through the plain layout; only text messages
		// fill the body, so other rows keep the body as inflated or as a previous bind left it.
		if (holder instanceof ChatTxtViewHolder) {
			final ChatTxtViewHolder chatHolder = (ChatTxtViewHolder) holder;
			if (message.getMsgType() == MsgTypeEnum.text) {
				chatHolder.textLayout.setVisibility(View.VISIBLE);
				chatHolder.msgContent.setEmojiText(message.getContent());

				chatHolder.normalImage.setVisibility(View.GONE);

				chatHolder.msgContent.setVisibility(View.VISIBLE);
				chatHolder.msgContent.setTag(holder);
				chatHolder.msgContent.setOnLongClickListener(new onMyItemLongClickLister());

			}
		} else if (holder instanceof ChatImageViewHolder) {
			final ChatImageViewHolder chatHolder = (ChatImageViewHolder) holder;

			chatHolder.imageLayout.setVisibility(View.VISIBLE);
			// Casts the attachment to ImageAttachment and loads its URL, with the fail image as
			// placeholder.
			String url = ((ImageAttachment) message.getAttachment()).getUrl();
			ImageLoader.getInstance().loadUrl(context, url, R.drawable.fail_default_img, chatHolder.image);

			chatHolder.imageLayout.setTag(holder);
			chatHolder.imageLayout.setOnClickListener(imageClickListener);
		} else if (holder instanceof ChatAudioViewHolder) {
			final ChatAudioViewHolder chatHolder = (ChatAudioViewHolder) holder;
			// A row whose uuid matches the listener's currently playing message id is bound with a
			// running animation, so playback stays visible after scrolling recycles holders; the
			// listener must return a non-null id here.
			if (chatActionListener != null && chatActionListener.getCurPlayMsgId().equals(message.getUuid())) {
				if (chatHolder.isFromMe) {
					chatHolder.voiceImage.setImageResource(R.drawable.chat_to_voice_ani);
				} else {
					chatHolder.voiceImage.setImageResource(R.drawable.chat_from_voice_ani);
				}
				AnimationDrawable anim = (AnimationDrawable) chatHolder.voiceImage.getDrawable();
				anim.start();
			} else {
				if (chatHolder.isFromMe) {
					chatHolder.voiceImage.setImageResource(R.drawable.my_luying_up);
				} else {
					chatHolder.voiceImage.setImageResource(R.drawable.ta_yuying_up);
				}
			}

			chatHolder.voiceLayout.setVisibility(View.VISIBLE);
			// Duration is in milliseconds and shown as whole seconds, with more padding spaces for
			// longer clips: 12500 ms shows 12'' with the six-space text, 31000 ms shows 31'' with
			// the fourteen-space one.
			long dur = ((AudioAttachment) message.getAttachment()).getDuration();
			chatHolder.voiceLen.setText((dur / 1000) + "''");

			if (dur > 30 * 1000) {
				chatHolder.voiceText.setText("              ");
			} else if (dur > 10 * 1000) {
				chatHolder.voiceText.setText("      ");
			} else {
				chatHolder.voiceText.setText("");
			}
			chatHolder.voiceLayout.setTag(holder);
			chatHolder.voiceLayout.setOnClickListener(audioClickListener);

		} else if (holder instanceof ChatHBViewHolder) {
			ChatHBViewHolder hbHolder = (ChatHBViewHolder) holder;
			// The state for each id is read from AppConfig under the id as a string: -1, -3 and -4
			// show the mask with their own text, while -2 and any other value show the claim text
			// without the mask.
			final HBAttachment hbAttachment = (HBAttachment) message.getAttachment();
			if (hbAttachment != null) {
				long hbState = AppConfig.getLongByKey(hbAttachment.getHbId() + "");
				hbHolder.mIvMask.setVisibility(View.GONE);

				if (hbState == -2) {
					hbHolder.mTvHbState.setText("点击领取红包");
				} else if (hbState == -1) {
					hbHolder.mTvHbState.setText("红包已被领完");
					hbHolder.mIvMask.setVisibility(View.VISIBLE);
				} else if (hbState == -3) {
					hbHolder.mTvHbState.setText("红包已过期");
					hbHolder.mIvMask.setVisibility(View.VISIBLE);
				} else if (hbState == -4) {
					hbHolder.mTvHbState.setText("已领取该红包");
					hbHolder.mIvMask.setVisibility(View.VISIBLE);
				} else {
					hbHolder.mTvHbState.setText("点击领取红包");
				}

				hbHolder.mTvBlessing.setText(hbAttachment.getBlessing());
				hbHolder.mFraHongbao.setTag(holder);
				hbHolder.mFraHongbao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (chatActionListener != null) {
							chatActionListener.onHbClick(holder, hbAttachment.getHbId());
						}
					}
				});
			}
		} else if (holder instanceof ChatHBPWDViewHolder) {
			ChatHBPWDViewHolder hbPwdHolder = (ChatHBPWDViewHolder) holder;
			final HBPasswordAttachment attachment = (HBPasswordAttachment) message.getAttachment();

			if (attachment != null) {
				// The same composed text is shown here and later handed to the long-press
				// listener; only state -4 masks this row.
				final String pass = "【我的口令红包，房间ID:" + attachment.getRoomId() + "】" + attachment.getExtension() + " "
						+ "###" + attachment.getHbPassword() + "####";
				hbPwdHolder.mTvHbPassword.setText(pass);

				long hbState = AppConfig.getLongByKey(attachment.getHbId() + "");
				if (hbState == -4) {
					hbPwdHolder.mIvMask.setVisibility(View.VISIBLE);
				} else {
					hbPwdHolder.mIvMask.setVisibility(View.GONE);
				}

				hbPwdHolder.mFraHbPwd.setTag(holder);
				hbPwdHolder.mFraHbPwd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (chatActionListener != null) {
							// Passes the attachment's room id and password, not the composed text.
							chatActionListener.onHbPasswordClick(holder, attachment.getRoomId(),
									attachment.getHbPassword());
						}
					}
				});

				hbPwdHolder.mFraHbPwd.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (chatActionListener != null) {
							chatActionListener.onHbPasswordLongClick(holder, pass);
						}
						return true;
					}
				});
			}
		}
	}

	@Override
	public int getItemViewType(int pos) {
		// Rows outside the list fall through to the superclass, as do custom messages with another
		// attachment class and any other message type; RecyclerView.Adapter returns 0 there, which
		// createChatViewHolder maps to the plain layout.
		if (messages != null && pos >= 0 && pos < messages.size()) {
			IMMessage entity = messages.get(pos);
			MsgTypeEnum type = entity.getMsgType();
			switch (type) {

			case text: {
				if (isIncoming(entity)) {
					return TXT_FROM;
				} else {
					return TXT_TO;
				}
			}

			case audio: {
				if (isIncoming(entity)) {
					return AUDIO_FROM;
				} else {
					return AUDIO_TO;
				}
			}

			case image: {

				if (isIncoming(entity)) {
					return IMG_FROM;
				} else {
					return IMG_TO;
				}
			}
			case custom: {
				MsgAttachment attach = entity.getAttachment();

				if (isIncoming(entity)) {
					if (attach instanceof HBAttachment) {
						return HONGBAO_FROM;
					} else if (attach instanceof HBPasswordAttachment) {
						return HONGBAO_PWD_FROM;
					}
				} else {
					if (attach instanceof HBAttachment) {
						return HONGBAO_TO;
					} else if (attach instanceof HBPasswordAttachment) {
						return HONGBAO_PWD_TO;
					}
				}
			}
				// Reached by custom messages whose attachment is neither of the two packet
				// classes.
				break;
			default:
				break;
			}
		}

		return super.getItemViewType(pos);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return messages == null ? 0 : messages.size();
	}

	/**
	 * The listener is read when a long press happens, so setting or replacing it also affects rows
	 * bound earlier.
	 */
	public void setOnNickNameLongClickListener(OnNickNameLongClickListener listener) {
		nickNameLongClickListener = listener;
	}

	/**
	 * Base holder for every row: it looks up the shared header views by id, so every row layout
	 * must contain them, and it carries the bound message, its direction and its position.
	 */
	public static class ChatItemViewHolder extends RecyclerView.ViewHolder implements Serializable {

		public ImageView headPhoto;
		public TextView msgTime;
		public ImageView mIvVip;
		public TextView mTvName;

		public IMMessage domain;
		/**
		 * Overwritten on each bind from the message direction.
		 */
		public boolean isFromMe = true;
		public ProgressBar sendProgress;
		public Button reSendButton;
		public Integer privateMessageIndex;

		public ChatItemViewHolder(View itemView) {
			super(itemView);

			headPhoto = (ImageView) itemView.findViewById(R.id.iv_userhead);
			msgTime = (TextView) itemView.findViewById(R.id.tv_sendtime);
			mIvVip = (ImageView) itemView.findViewById(R.id.iv_vip);
			mTvName = (TextView) itemView.findViewById(R.id.tv_name);
			sendProgress = (ProgressBar) itemView.findViewById(R.id.send_progress);
			reSendButton = (Button) itemView.findViewById(R.id.reset_send);
		}
	}

	/**
	 * Callbacks the host supplies for row interactions; getCurPlayMsgId is queried during binding,
	 * the rest on taps and long presses.
	 */
	public interface ChatActionListener {
		public void onTextLongClick(int index, CharSequence text, boolean isMe);

		public void onItemClick(ChatItemViewHolder holder);

		public void onHbClick(ChatItemViewHolder holder, long packetId);

		public void onAudioClick(ChatItemViewHolder holder, AnimationDrawable anim);

		public void onHbPasswordClick(ChatItemViewHolder holder, long roomId, String hbPassword);

		public String getCurPlayMsgId();

		public void onHbPasswordLongClick(ChatItemViewHolder holder, String password);
	}

	public interface OnNickNameLongClickListener {
		public void onNickNameLongClick(String name);
	}

	/**
	 * Starts the voice animation for the row's direction at once and hands it to the listener,
	 * which can stop it when playback ends; the tag must be a ChatAudioViewHolder, as set on
	 * voiceLayout.
	 */
	private View.OnClickListener audioClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatAudioViewHolder holder = (ChatAudioViewHolder) v.getTag();
			if (holder.isFromMe) {
				holder.voiceImage.setImageResource(R.drawable.chat_to_voice_ani);
			} else {
				holder.voiceImage.setImageResource(R.drawable.chat_from_voice_ani);
			}
			AnimationDrawable anim = (AnimationDrawable) holder.voiceImage.getDrawable();
			anim.start();
			if (chatActionListener != null) {
				chatActionListener.onAudioClick(holder, anim);
			}
		}
	};

	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The holder comes from the tag set on imageLayout during binding; a missing tag is
			// skipped.
			ChatItemViewHolder holder = (ChatItemViewHolder) v.getTag();
			if (chatActionListener != null && holder != null) {
				chatActionListener.onItemClick(holder);
			}

		}
	};

	/**
	 * Holder for text rows and for the plain layout used by unmatched types.
	 */
	public class ChatTxtViewHolder extends ChatItemViewHolder {
		public LinearLayout textLayout;
		public EmojiTextView msgContent;
		public ImageView normalImage;

		public ChatTxtViewHolder(View itemView) {
			super(itemView);
			textLayout = (LinearLayout) itemView.findViewById(R.id.text_layout);
			msgContent = (EmojiTextView) itemView.findViewById(R.id.tv_chatcontent);
			normalImage = (ImageView) itemView.findViewById(R.id.normalimage);
		}
	}

	/**
	 * Holder for image rows; the image view is filled by bindMessage.
	 */
	public class ChatImageViewHolder extends ChatItemViewHolder {
		public LinearLayout imageLayout;
		public ImageView image;

		public ChatImageViewHolder(View itemView) {
			super(itemView);
			imageLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
			image = (ImageView) itemView.findViewById(R.id.image);
		}
	}

	/**
	 * Holder for audio rows; voiceText gets padding spaces by duration and voiceImage shows the
	 * static or animated icon.
	 */
	public class ChatAudioViewHolder extends ChatItemViewHolder {
		public LinearLayout voiceLayout;
		public TextView voiceText;
		public TextView voiceLen;
		public ImageView voiceImage;

		public ChatAudioViewHolder(View itemView) {
			super(itemView);
			voiceLayout = (LinearLayout) itemView.findViewById(R.id.voice_layout);
			voiceText = (TextView) itemView.findViewById(R.id.chat_voice_text);
			voiceLen = (TextView) itemView.findViewById(R.id.chat_voice_len);
			voiceImage = (ImageView) itemView.findViewById(R.id.chat_voice_image);
		}
	}

	/**
	 * Holder for packet rows; mIvMask overlays the packet when its stored state is -1, -3 or -4.
	 */
	public class ChatHBViewHolder extends ChatItemViewHolder {
		public TextView mTvHbState;
		public TextView mTvBlessing;
		public View mFraHongbao;
		private ImageView mIvMask;

		public ChatHBViewHolder(View itemView) {
			super(itemView);
			mFraHongbao = itemView.findViewById(R.id.fra_hongbao);
			mTvBlessing = (TextView) itemView.findViewById(R.id.tv_blessing);
			mTvHbState = (TextView) itemView.findViewById(R.id.tv_hb_state);
			mIvMask = (ImageView) itemView.findViewById(R.id.iv_mask);
		}
	}

	/**
	 * Holder for password packet rows; mIvMask shows only for state -4.
	 */
	public class ChatHBPWDViewHolder extends ChatItemViewHolder {
		public TextView mTvHbPassword;
		public View mFraHbPwd;
		private ImageView mIvMask;

		public ChatHBPWDViewHolder(View itemView) {
			super(itemView);
			mFraHbPwd = itemView.findViewById(R.id.fra_hbPassword);
			mTvHbPassword = (TextView) itemView.findViewById(R.id.tv_hbPassword);
			mIvMask = (ImageView) itemView.findViewById(R.id.iv_mask);
		}
	}

	/**
	 * Long press on text content: reports the index stored at bind time and the shown text, with
	 * true as the last argument, and consumes the press.
	 */
	private class onMyItemLongClickLister implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			ChatTxtViewHolder chatHolder = (ChatTxtViewHolder) v.getTag();
			if (chatActionListener != null) {
				chatActionListener.onTextLongClick(chatHolder.privateMessageIndex, chatHolder.msgContent.getEmojiText(),
						true);
			}
			return true;
		}
	}

	public ChatActionListener getChatActionListener() {
		return chatActionListener;
	}

	/**
	 * May be set or replaced at any time; the row listeners read this field when tapped, so rows
	 * bound earlier also use the current listener.
	 */
	public void setChatActionListener(ChatActionListener chatActionListener) {
		this.chatActionListener = chatActionListener;
	}
}
