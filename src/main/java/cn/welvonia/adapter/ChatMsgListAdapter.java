/*
 * Renders a private chat conversation in a RecyclerView, one row per IM message from a list the
 * caller owns. getItemViewType maps each message's type, direction and custom attachment class to
 * a numeric code. inflateViewHolder turns that code into a left or right layout wrapped in a
 * matching holder. bindMessage then fills the holder: first the parts every row shares (avatar,
 * send status, timestamp), then the content area chosen by the holder's class. Taps and long
 * presses reach listeners that read the bound holder back from the view tag and call the
 * ChatActionListener, or cast the context to YYSSendPrivateMsgActivity; order and family rows take
 * their progress state from the message's local extension map.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSSendPrivateMsgActivity;
import cn.welvonia.activity.screenshot.BitmapUtils;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.FamilyApplyAttachment;
import cn.welvonia.im.domain.FamilyOperateAttachment;
import cn.welvonia.im.domain.OrderAttachment;
import cn.welvonia.im.domain.OrderFinishAttachment;
import cn.welvonia.im.domain.OrderOperateAttachment;
import cn.welvonia.im.domain.ShareRoomAttachment;
import cn.welvonia.im.domain.SingleChatRoomAttachment;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.utils.YYMusicUtils;
import cn.welvonia.widget.EmojiTextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 私信
 */
public class ChatMsgListAdapter extends RecyclerView.Adapter {

    /**
     * Obtained from the activity in the constructor and used for every layout inflated in
     * inflateViewHolder.
     */
    private LayoutInflater inflater;

    /**
     * The constructor replaces this empty list with the caller's list, which may be null;
     * getItemCount then reports no rows.
     */
    private List<IMMessage> messages = new ArrayList<>();

    /**
     * Used for image loading and also cast to YYSSendPrivateMsgActivity by the avatar, create-room
     * and room-card click handlers, so those taps only work when the adapter was built with that
     * activity.
     */
    private Context context;

    /**
     * Read once from the current user in the constructor and never updated afterwards, so they
     * stay null if no user was signed in when the adapter was created.
     */
    private String avatarPath, nickname;
    /**
     * toUser supplies the avatar for incoming rows and the ssId compared in family-apply rows;
     * currentUser supplies the ssId compared with an order's recipient.
     */
    private UserDomain currentUser, toUser;
    /**
     * Optional receiver of row actions; each use in this class checks it for null first, so rows
     * still bind and taps are simply ignored when it is unset.
     */
    private ChatActionListener actionListener;

    /**
     * Every holder made by inflateViewHolder is a ChatItemViewHolder, including the default
     * branch, so this cast holds for any view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((ChatItemViewHolder) holder, position);
    }

    /**
     * viewType is the code returned by getItemViewType for the position being created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The adapter keeps the given list itself rather than a copy, so changes made by the caller
     * show up after a notify call. The current user's nickname is read together with the avatar,
     * only when a current user is set.
     */
    public ChatMsgListAdapter(Activity context, UserDomain toUser, List<IMMessage> msgList) {
        // The activity is kept as a plain Context but later cast back to YYSSendPrivateMsgActivity
        // in click handlers.
        this.context = context;
        this.messages = msgList;
        this.toUser = toUser;
        // The current user is looked up once here; a later sign-in is not picked up by an adapter
        // that already exists.
        if (Sheng.getInstance().getCurrentUser() != null) {
            currentUser = Sheng.getInstance().getCurrentUser();
            avatarPath = currentUser.getProfilePath();
            nickname = currentUser.getNickname();
        }
        this.inflater = context.getLayoutInflater();
    }

    /**
     * Returns the very list the adapter renders, so any edit through it must be followed by a
     * notify call before rows reflect it.
     */
    public List<IMMessage> getList() {
        return messages;
    }

    /**
     * Every row is rebound because incoming avatars and the family-apply button check both read
     * toUser, which may have been null at construction.
     */
    public void setToUserInfo(UserDomain toUser) {
        this.toUser = toUser;
        notifyDataSetChanged();
    }

    /**
     * Any direction other than In counts as sent by the current user, so outgoing rows are the
     * fallback.
     */
    private boolean isIncoming(IMMessage message) {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /**
     * Codes come from getItemViewType. In each pair the odd code is the incoming layout and the
     * even code the outgoing one; for example an outgoing image is 202 and gets
     * item_chat_img_right, while an incoming order card is 303 and gets item_chat_order_left.
     * Codes 311 to 314 all share item_chat_family_operate, so direction does not change those
     * rows.
     */
    public ChatItemViewHolder inflateViewHolder(ViewGroup parent, int type) {
        ChatItemViewHolder ret;
        switch (type) {
            case 101:
                ret = new ChatTxtViewHolder(
                        this.inflater.inflate(R.layout.item_chat_txt_left,
                                parent, false));
                break;
            case 102:
                ret = new ChatTxtViewHolder(
                        this.inflater.inflate(R.layout.item_chat_txt_right,
                                parent, false));
                break;
            case 201:
                ret = new ChatImageViewHolder(
                        this.inflater.inflate(R.layout.item_chat_img_left,
                                parent, false));
                break;
            case 202:
                ret = new ChatImageViewHolder(
                        this.inflater.inflate(R.layout.item_chat_img_right,
                                parent, false));
                break;
            case 301:
                ret = new ChatAudioViewHolder(
                        this.inflater.inflate(R.layout.item_chat_audio_left,
                                parent, false));
                break;
            case 302:
                ret = new ChatAudioViewHolder(
                        this.inflater.inflate(R.layout.item_chat_audio_right,
                                parent, false));
                break;
            case 303:
                ret = new OrdersViewHolder(
                        this.inflater.inflate(R.layout.item_chat_order_left,
                                parent, false));
                break;
            case 304:
                ret = new OrdersViewHolder(
                        this.inflater.inflate(R.layout.item_chat_order_right,
                                parent, false));
                break;
            case 305:
                ret = new roomViewHolder(
                        this.inflater.inflate(R.layout.item_chat_kroom_left,
                                parent, false));
                break;
            case 306:
                ret = new roomViewHolder(
                        this.inflater.inflate(R.layout.item_chat_kroom_right,
                                parent, false));
                break;
            case 307:
                ret = new OrderOperateViewHolder(
                        this.inflater.inflate(R.layout.item_chat_operate_left,
                                parent, false));
                break;
            case 308:
                ret = new OrderOperateViewHolder(
                        this.inflater.inflate(R.layout.item_chat_operate_right,
                                parent, false));
                break;
            case 309:
                ret = new FamilyApplyViewHolder(
                        this.inflater.inflate(R.layout.item_chat_family_left,
                                parent, false));
                break;
            case 310:
                ret = new FamilyApplyViewHolder(
                        this.inflater.inflate(R.layout.item_chat_family_right,
                                parent, false));
                break;
            case 311:
                ret = new SimpleNotifyViewHolder(
                        this.inflater.inflate(R.layout.item_chat_family_operate,
                                parent, false));
                break;
            case 312:
                ret = new SimpleNotifyViewHolder(
                        this.inflater.inflate(R.layout.item_chat_family_operate,
                                parent, false));
                break;
            case 313:
                ret = new SimpleNotifyViewHolder(
                        this.inflater.inflate(R.layout.item_chat_family_operate,
                                parent, false));
                break;
            case 314:
                ret = new SimpleNotifyViewHolder(
                        this.inflater.inflate(R.layout.item_chat_family_operate,
                                parent, false));
                break;
            case 315:
                ret = new ShareRoomViewHolder(
                        this.inflater.inflate(R.layout.item_share_room_left,
                                parent, false));
                break;
            case 316:
                ret = new ShareRoomViewHolder(
                        this.inflater.inflate(R.layout.item_share_room_right,
                                parent, false));
                break;
            // Code 0, which getItemViewType returns for unhandled message types and unrecognized
            // custom attachments, lands here: the row gets the incoming text layout, and
            // bindMessage leaves its text area untouched because the message is not text.
            default:
                ret = new ChatTxtViewHolder(
                        this.inflater.inflate(R.layout.item_chat_txt_left,
                                parent, false));
                break;
        }
        return ret;
    }

    /**
     * Works in stages: direction and avatar, then send status, download spinner and timestamp
     * common to all rows, then one branch picked by the holder's class rather than the message
     * type. The two agree because both derive from getItemViewType for the same position.
     */
    public void bindMessage(ChatItemViewHolder baseViewHolder, int position) {
        IMMessage msg = null;
        if (messages != null && position >= 0 && messages.size() > 0
                && position < messages.size()) {
            msg = messages.get(position);
        }
        // Written on every bind because holders are recycled between incoming and outgoing rows;
        // the avatar, the voice drawables and the order-operate text all depend on it.
        if (isIncoming(msg)) {
            baseViewHolder.isFromMe = false;
        } else {
            baseViewHolder.isFromMe = true;
        }

        // Outgoing rows use the avatar path cached in the constructor; an incoming row keeps an
        // empty path until toUser is set, after which setToUserInfo rebinds it.
        String headImage = "";
        if (baseViewHolder.isFromMe) {
            headImage = avatarPath;
        } else if (toUser != null) {
            headImage = toUser.getProfilePath();
        }

        // Both indicators are reset before the switch because a recycled holder may still show the
        // spinner or resend button of the row it displayed before.
        baseViewHolder.sendProgress.setVisibility(View.GONE);
        baseViewHolder.reSendButton.setVisibility(View.GONE);
        MsgStatusEnum msgStatus = msg.getStatus();
        switch (msgStatus) {
            case sending:
                baseViewHolder.sendProgress.setVisibility(View.VISIBLE);
                baseViewHolder.reSendButton.setVisibility(View.GONE);
                break;
            case success:
                baseViewHolder.sendProgress.setVisibility(View.GONE);
                baseViewHolder.reSendButton.setVisibility(View.GONE);
                break;
            // Only failed messages get a visible resend button, tagged with this adapter position
            // so resendClickListener can report which row to resend.
            case fail:
                baseViewHolder.sendProgress.setVisibility(View.GONE);
                baseViewHolder.reSendButton.setVisibility(View.VISIBLE);
                baseViewHolder.reSendButton.setTag(position);
                baseViewHolder.reSendButton
                        .setOnClickListener(resendClickListener);
                break;
            // Any other status hides only the spinner; the resend button stays hidden from the
            // reset above.
            default:
                baseViewHolder.sendProgress.setVisibility(View.GONE);
                break;
        }

        // R.drawable.chat_avatar_defalut is passed as the placeholder for the avatar load.
        ImageLoader.getInstance().loadUrl(context, headImage,
                R.drawable.chat_avatar_defalut, baseViewHolder.headPhoto);
        // The listener reads isFromMe when tapped, not when bound, so it always uses the direction
        // from this holder's most recent bind.
        baseViewHolder.headPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((YYSSendPrivateMsgActivity) context)
                        .openUserZone(baseViewHolder.isFromMe);
            }
        });
        // Kept on the holder so the long-press listeners can pass the row index to
        // onMessageAction.
        baseViewHolder.privateMessageIndex = position;

        // For received voice messages the spinner is reused as a download indicator, overriding
        // the send-status result above: it stays visible until the attachment status is
        // transferred and the attachment reports a non-empty local path.
        if (!baseViewHolder.isFromMe && msg.getMsgType() == MsgTypeEnum.audio) {
            if (msg.getAttachStatus() == AttachStatusEnum.transferred) {// 已经下载
                AudioAttachment attachment = (AudioAttachment) msg
                        .getAttachment();
                String pathStr = attachment.getPath();
                if (!TextUtils.isEmpty(pathStr)) {
                    baseViewHolder.sendProgress.setVisibility(View.GONE);
                } else {
                    baseViewHolder.sendProgress.setVisibility(View.VISIBLE);
                }
            } else {
                baseViewHolder.sendProgress.setVisibility(View.VISIBLE);
            }
        }

        // The holder stores its message and becomes the item view's tag, so listeners holding only
        // a clicked view can get back to the message.
        baseViewHolder.domain = msg;
        baseViewHolder.itemView.setTag(baseViewHolder);
        // The time label is always shown on row 0; on later rows it is hidden when
        // YYMusicUtils.isWithinOneMinute reports this message's time and the previous message's
        // time as close. Several branches below override this: room and share-room rows hide it,
        // order-operate and notify rows force it visible.
        baseViewHolder.msgTime
                .setText(MyUtils.formatDateWithPattern(msg.getTime(),
                        "MM月dd日 HH:mm"));
        if (position == 0) {
            baseViewHolder.msgTime.setVisibility(View.VISIBLE);
        } else if (position < messages.size()) {
            if (YYMusicUtils
                    .isWithinOneMinute(msg.getTime(), messages.get(position - 1).getTime())) {
                baseViewHolder.msgTime.setVisibility(View.GONE);
            } else {
                baseViewHolder.msgTime.setVisibility(View.VISIBLE);
            }
        }

        // Only a text message fills the text area; its long press reports the displayed emoji text
        // with sent set to true.
        if (baseViewHolder instanceof ChatTxtViewHolder) {
            ChatTxtViewHolder mybase = (ChatTxtViewHolder) baseViewHolder;
            if (msg.getMsgType() == MsgTypeEnum.text) {
                mybase.textLayout.setVisibility(View.VISIBLE);
                mybase.msgContent.setEmojiText(msg.getContent());
                mybase.normalImage.setVisibility(View.GONE);
                mybase.msgContent.setVisibility(View.VISIBLE);
                mybase.msgContent.setTag(baseViewHolder);
                mybase.msgContent
                        .setOnLongClickListener(new onMyItemLongClickLister());
            }
        } else if (baseViewHolder instanceof ChatImageViewHolder) {
            // The image comes from the remote URL of the attachment with fail_default_img as
            // fallback; a tap goes to onItemClick and a long press to onMessageAction with no
            // text.
            ChatImageViewHolder mybase = (ChatImageViewHolder) baseViewHolder;
            mybase.imageLayout.setVisibility(View.VISIBLE);
            ImageAttachment attachment = (ImageAttachment) msg.getAttachment();
            String url = attachment.getUrl();
            ImageLoader.getInstance().loadUrl(context, url,
                    R.drawable.fail_default_img, mybase.image);
            mybase.imageLayout.setTag(baseViewHolder);
            mybase.imageLayout
                    .setOnLongClickListener(new onDeleteLongClickLister());
            mybase.imageLayout.setOnClickListener(itemClickListener);
        } else if (baseViewHolder instanceof ChatAudioViewHolder) {
            // When this message's uuid equals the id the listener reports as playing, the animated
            // drawable for the direction is set and started, so a playing clip keeps animating
            // after scrolling or rebinding; otherwise the static icon for the direction is shown.
            ChatAudioViewHolder mybase = (ChatAudioViewHolder) baseViewHolder;
            if (actionListener != null && actionListener.getCurPlayMsgId().equals(msg.getUuid())) {
                if (mybase.isFromMe) {
                    mybase.voiceImage.setImageResource(R.drawable.chat_to_voice_ani);
                } else {
                    mybase.voiceImage.setImageResource(R.drawable.chat_from_voice_ani);
                }
                AnimationDrawable mAnimation = (AnimationDrawable) mybase.voiceImage
                        .getDrawable();
                mAnimation.start();
            } else {
                if (mybase.isFromMe) {
                    mybase.voiceImage.setImageResource(R.drawable.my_luying_up);
                } else {
                    mybase.voiceImage.setImageResource(R.drawable.ta_yuying_up);
                }
            }
            mybase.voiceLayout.setVisibility(View.VISIBLE);
            // Duration is compared in milliseconds and shown in whole seconds. For example 12500
            // ms shows 12'' with the six-space run in voiceText, 31000 ms shows 31'' with the
            // longer run, and 8000 ms shows 8'' with an empty voiceText.
            AudioAttachment attachment = (AudioAttachment) msg.getAttachment();
            long duration = attachment.getDuration();
            mybase.voiceLen.setText(duration / 1000 + "''");
            if (duration > 30000) {
                mybase.voiceText.setText("              ");
            } else if (duration > 10000) {
                mybase.voiceText.setText("      ");
            } else {
                mybase.voiceText.setText("");
            }
            mybase.voiceLayout.setTag(baseViewHolder);
            mybase.voiceLayout
                    .setOnLongClickListener(new onDeleteLongClickLister());
            // A tap starts the animation and hands playback to the listener through
            // audioClickListener; a long press offers the delete action.
            mybase.voiceLayout.setOnClickListener(audioClickListener);
        } else if (baseViewHolder instanceof roomViewHolder) {
            // The whole card opens through roomClickListener and the row never shows its time. The
            // ticket image depends only on whether the local extension holds any non-null
            // ticketInvalid value, not on what that value is.
            SingleChatRoomAttachment attachment = (SingleChatRoomAttachment) msg.getAttachment();

            roomViewHolder mybase = (roomViewHolder) baseViewHolder;
            mybase.mesRoomLayout.setTag(baseViewHolder);
            mybase.mesRoomLayout.setOnClickListener(roomClickListener);
            mybase.msgTime.setVisibility(View.GONE);
            Map<String, Object> extensionMap = msg.getLocalExtension();
            if (extensionMap != null && extensionMap.get("ticketInvalid") != null) {
                mybase.ivInvalid.setImageBitmap(BitmapUtils.decodeResourceSampled(context, R.drawable.invalid_ticket));
            } else {
                mybase.ivInvalid.setImageBitmap(BitmapUtils.decodeResourceSampled(context, R.drawable.valid_ticket));
            }

        } else if (baseViewHolder instanceof OrdersViewHolder) {

            final OrdersViewHolder viewHolder = (OrdersViewHolder) baseViewHolder;

            // Every order row reads its data from the OrderDomain carried by the OrderAttachment.
            final OrderDomain orderDomain = ((OrderAttachment) msg.getAttachment()).getOrderDomain();

            viewHolder.priceType.setText(orderDomain.getSkillTypeName());
            viewHolder.addDate.setText(MyUtils.formatDateWithPattern(orderDomain.getServiceStartTime(), "HH:mm"));
            viewHolder.serviceNum.setText(orderDomain.getServiceNum() + "");
            // The total is getServiceNum() multiplied by getPrice(), followed by the currency
            // suffix.
            viewHolder.price.setText(orderDomain.getServiceNum() * orderDomain.getPrice() + "K币");

            // The divider, remark label and remark text are shown or hidden together depending
            // only on whether the order has a description.
            if (StringUtils.isEmpty(orderDomain.getOrderDesc())) {
                viewHolder.line1.setVisibility(View.GONE);
                viewHolder.remark.setVisibility(View.GONE);
                viewHolder.tvRemark.setVisibility(View.GONE);
            } else {
                viewHolder.line1.setVisibility(View.VISIBLE);
                viewHolder.remark.setVisibility(View.VISIBLE);
                viewHolder.tvRemark.setVisibility(View.VISIBLE);
                viewHolder.tvRemark.setText(orderDomain.getOrderDesc());
            }

            // Compared with the order's toSsId below to decide whether the viewer is the party who
            // may accept or refuse.
            long curSsId = currentUser.getSsId();

            // The state comes from the local extension key orderState, so the caller can change
            // how a row looks without touching the attachment; when the map or the key is missing,
            // the state stored in the order itself is used.
            Map<String, Object> ext = msg.getLocalExtension();
            if (ext == null) {
                ext = new HashMap<>();
                ext.put("orderState", orderDomain.getState());
            }

            Object obj = ext.get("orderState");
            int orderState;
            if (obj == null) {
                ext.put("orderState", orderDomain.getState());
                orderState = orderDomain.getState();
            } else {
                orderState = (int) obj;
            }
            // Only states 2, 3, -1 and 4 are handled; any other value leaves the state label and
            // buttons as the recycled holder last had them.
            switch (orderState) {
                case 2:// 等待大神接单
                    // A waiting order whose getAddDate lies more than 1800000 ms (30 minutes)
                    // before now is shown as expired in red to both parties; for example an order
                    // added 31 minutes ago shows expired even while its stored state is still 2.
                    if (System.currentTimeMillis() - orderDomain.getAddDate()
                            > 1800000) {
                        viewHolder.state.setText("订单已过期...");
                        viewHolder.state.setTextColor(Color
                                .parseColor("#ff6363"));
                        viewHolder.state.setVisibility(View.VISIBLE);
                        viewHolder.llayDashen.setVisibility(View.GONE);
                    } else {
                        // Only the order's recipient gets the accept and refuse buttons; both
                        // share orderClickListener, which tells them apart by view id.
                        if (curSsId == orderDomain.getToSsId()) {
                            viewHolder.state.setVisibility(View.GONE);
                            viewHolder.llayDashen.setVisibility(View.VISIBLE);
                            viewHolder.tvReceive.setTag(baseViewHolder);
                            viewHolder.tvReceive
                                    .setOnClickListener(orderClickListener);
                            viewHolder.tvRefuse.setTag(baseViewHolder);
                            viewHolder.tvRefuse
                                    .setOnClickListener(orderClickListener);
                        } else {
                            // The other party sees the amber waiting text instead of the buttons.
                            viewHolder.llayDashen.setVisibility(View.GONE);
                            viewHolder.state.setText("等待达人接单...");
                            viewHolder.state.setTextColor(Color
                                    .parseColor("#ffa800"));
                        }
                    }
                    break;
                case 3:// 已拒单
                    // Refused, invalid and accepted orders each show a fixed label with its own
                    // color and hide the buttons.
                    viewHolder.state.setText("已拒单");
                    viewHolder.state.setTextColor(Color.parseColor("#ff6363"));
                    viewHolder.state.setVisibility(View.VISIBLE);
                    viewHolder.llayDashen.setVisibility(View.GONE);
                    break;
                case -1:// 订单已失效
                    viewHolder.state.setText("已失效");
                    viewHolder.state.setTextColor(Color.parseColor("#ff6363"));
                    viewHolder.state.setVisibility(View.VISIBLE);
                    viewHolder.llayDashen.setVisibility(View.GONE);
                    break;
                case 4:
                    viewHolder.state.setText("已接单");
                    viewHolder.state.setTextColor(Color.parseColor("#41c941"));
                    viewHolder.state.setVisibility(View.VISIBLE);
                    viewHolder.llayDashen.setVisibility(View.GONE);
                    break;
            }
        } else if (baseViewHolder instanceof OrderOperateViewHolder) {
            // Order-operate rows always show their time, overriding the one-minute rule, and the
            // row click is cleared first so a recycled holder keeps no create-room handler from an
            // earlier bind.
            baseViewHolder.msgTime.setVisibility(View.VISIBLE);
            OrderOperateAttachment orderOperateAttachment = (OrderOperateAttachment) msg.getAttachment();
            OrderOperateViewHolder viewHolder = (OrderOperateViewHolder) baseViewHolder;
            viewHolder.itemView.setOnClickListener(null);
            // A null attachment is handled as a refusal. For an accepted order the sender's row
            // gets the create-room area, and tapping the whole row starts openSingleKRoom on the
            // activity.
            if (orderOperateAttachment != null && orderOperateAttachment.isAccept()) {//接单
                baseViewHolder.msgTime.setVisibility(View.VISIBLE);
                if (isIncoming(msg)) {
                    viewHolder.lLayCreate.setVisibility(View.GONE);
                    viewHolder.tvContent.setText(msg.getFromNick() + "已经接单\n等待达人创建房间");
                } else {
                    viewHolder.lLayCreate.setVisibility(View.VISIBLE);
                    viewHolder.tvContent.setText(nickname + "的订单已生成成功");
                    viewHolder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((YYSSendPrivateMsgActivity) context).openSingleKRoom();
                        }
                    });
                }
            } else {//拒单
                // The refusal texts differ only by direction; the create-room area is hidden
                // either way.
                if (isIncoming(msg)) {
                    viewHolder.lLayCreate.setVisibility(View.GONE);
                    viewHolder.tvContent.setText("主播已拒单，订单金额已退还至账户余额");
                } else {
                    viewHolder.lLayCreate.setVisibility(View.GONE);
                    viewHolder.tvContent.setText("已拒单");
                }
            }
        } else if (baseViewHolder instanceof FamilyApplyViewHolder) {
            // Phone, WeChat and QQ fields are copied straight from the attachment; a missing
            // description clears the text so a recycled holder shows none, and a null attachment
            // binds nothing at all.
            FamilyApplyViewHolder viewHolder = (FamilyApplyViewHolder) baseViewHolder;
            FamilyApplyAttachment attachment = (FamilyApplyAttachment) msg.getAttachment();
            if (attachment != null) {
                viewHolder.tvPhone.setText(attachment.getPhone());
                viewHolder.tvWechat.setText(attachment.getWechat());
                viewHolder.tvQQ.setText(attachment.getQq());
                if (StringUtils.isNotEmpty(attachment.getDesc())) {
                    viewHolder.tvDesc.setText(attachment.getDesc());
                } else {
                    viewHolder.tvDesc.setText("");
                }
                // The application state lives under familyApplyState in the local extension and
                // defaults to 0 when absent; values other than 0, 1 and 2 leave the buttons and
                // status text as they were.
                Map<String, Object> ext = msg.getLocalExtension();
                if (ext == null) {
                    ext = new HashMap<>();
                }
                Object obj = ext.get("familyApplyState");
                int state;
                if (obj == null) {
                    ext.put("familyApplyState", 0);
                    state = 0;
                } else {
                    state = (int) obj;
                }
                switch (state) {
                    case 0://等待对方处理
                    {
                        // The agree and refuse buttons appear only for a pending, incoming message
                        // whose attachment ssId equals toUser's ssId; in every other pending case
                        // the amber waiting text is shown instead.
                        if (isIncoming(msg) && toUser != null && toUser.getSsId() == attachment.getSsId()) {
                            viewHolder.lLayManager.setVisibility(View.VISIBLE);
                            viewHolder.tvState.setVisibility(View.GONE);
                            viewHolder.tvAgree.setTag(baseViewHolder);
                            viewHolder.tvAgree.setOnClickListener(familyClickListener);
                            viewHolder.tvRefuse.setTag(baseViewHolder);
                            viewHolder.tvRefuse.setOnClickListener(familyClickListener);
                        } else {
                            viewHolder.lLayManager.setVisibility(View.GONE);
                            viewHolder.tvState.setVisibility(View.VISIBLE);
                            viewHolder.tvState.setText("等待对方处理...");
                            viewHolder.tvState.setTextColor(Color.parseColor("#ffa800"));
                        }
                    }
                    break;
                    case 1://已接受
                    {
                        // Accepted and refused applications both hide the buttons and show a
                        // colored status text.
                        viewHolder.lLayManager.setVisibility(View.GONE);
                        viewHolder.tvState.setVisibility(View.VISIBLE);
                        viewHolder.tvState.setText("已接受");
                        viewHolder.tvState.setTextColor(Color.parseColor("#41c941"));
                    }
                    break;
                    case 2://已拒绝
                    {
                        viewHolder.tvState.setText("已拒绝");
                        viewHolder.tvState.setTextColor(Color.parseColor("#ff6363"));
                        viewHolder.tvState.setVisibility(View.VISIBLE);
                        viewHolder.lLayManager.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        } else if (baseViewHolder instanceof SimpleNotifyViewHolder) {
            // Notify rows always show their time; their text depends on the attachment class and,
            // for family operations, on whether the request was accepted and on the message
            // direction.
            baseViewHolder.msgTime.setVisibility(View.VISIBLE);
            SimpleNotifyViewHolder viewHolder = (SimpleNotifyViewHolder) baseViewHolder;
            MsgAttachment attachment = msg.getAttachment();
            // The incoming accepted text includes the sender's nickname and the family name taken
            // from the attachment.
            if (attachment instanceof FamilyOperateAttachment) {//家族操作通知
                FamilyOperateAttachment operateAttachment = (FamilyOperateAttachment) attachment;
                if (operateAttachment.isAccept()) {
                    if (isIncoming(msg)) {
                        viewHolder.tvContent.setText(msg.getFromNick() + "已通过了你的请求\n恭喜成为" + operateAttachment.getFamilyName() + "家族的一员");
                    } else {
                        viewHolder.tvContent.setText("已审核");
                    }
                } else {
                    if (isIncoming(msg)) {
                        viewHolder.tvContent.setText(msg.getFromNick() + "拒绝了你的请求");
                    } else {
                        viewHolder.tvContent.setText("已审核2");
                    }
                }
            } else if (attachment instanceof OrderFinishAttachment) {//订单完成通知
                baseViewHolder.msgTime.setVisibility(View.VISIBLE);
                OrderFinishAttachment finishAttachment = (OrderFinishAttachment) attachment;
                ((SimpleNotifyViewHolder) baseViewHolder).tvContent.setText("订单已完成，您可在订单管理中查看详情");
            }
        } else if (baseViewHolder instanceof ShareRoomViewHolder) {
            // Exactly one of three panels is shown, chosen by inviteType: 1 and 2 each have their
            // own panel, and any other value shows the invitation panel with only the room name.
            // The room id label prefers getShowId() when positive, else getRoomId(); for example
            // showId 0 and roomId 88 gives an id label of 88.
            final ShareRoomViewHolder viewHolder = (ShareRoomViewHolder) baseViewHolder;
            viewHolder.msgTime.setVisibility(View.GONE);
            final ShareRoomAttachment roomAttachment = (ShareRoomAttachment) msg.getAttachment();
            if (roomAttachment != null) {
                final int inviteType = roomAttachment.getInviteType();
                if (inviteType == 1) {//分享
                    viewHolder.mFlChuanPiao.setVisibility(View.GONE);
                    viewHolder.mFlShareFriend.setVisibility(View.VISIBLE);
                    viewHolder.mFlShareSummon.setVisibility(View.GONE);
                    if (roomAttachment.getShowId() > 0) {
                        viewHolder.mTvRoomName1.setText("【房间ID:" + roomAttachment.getShowId() + "】" + roomAttachment.getRoomName());
                    } else {
                        viewHolder.mTvRoomName1.setText("【房间ID:" + roomAttachment.getRoomId() + "】" + roomAttachment.getRoomName());

                    }
                    ImageLoader.getInstance().loadUrl(context, roomAttachment.getRoomImage(),
                            R.drawable.default_head_img, viewHolder.mIvRoomImage1);
                } else if (inviteType == 2) {//召唤
                    viewHolder.mFlChuanPiao.setVisibility(View.GONE);
                    viewHolder.mFlShareFriend.setVisibility(View.GONE);
                    viewHolder.mFlShareSummon.setVisibility(View.VISIBLE);
                    if (roomAttachment.getShowId() > 0) {
                        viewHolder.mTvRoomName2.setText("【房间ID:" + roomAttachment.getShowId() + "】" + roomAttachment.getRoomName());
                    } else {
                        viewHolder.mTvRoomName2.setText("【房间ID:" + roomAttachment.getRoomId() + "】" + roomAttachment.getRoomName());
                    }
                    viewHolder.mTvSummonContent.setText(roomAttachment.getContent());
                } else {
                    viewHolder.mFlChuanPiao.setVisibility(View.VISIBLE);
                    viewHolder.mFlShareFriend.setVisibility(View.GONE);
                    viewHolder.mFlShareSummon.setVisibility(View.GONE);
                    viewHolder.mTvRoomName.setText("邀请您进入【" + roomAttachment.getRoomName() + "】");
                }
                viewHolder.mesRoomLayout.setTag(baseViewHolder);
                // The tap passes the raw room id, not the show id, to onShareRoomClick; when the
                // attachment is null no click handler is set by this bind.
                viewHolder.mesRoomLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onShareRoomClick(baseViewHolder, roomAttachment.getRoomId());
                        }
                    }
                });
            }
        }
    }

    /**
     * Codes consumed by inflateViewHolder: the message type picks the hundreds group and direction
     * picks odd for incoming or even for outgoing. Custom messages are sorted by attachment class
     * in a fixed order; a custom message with any other attachment, and any type besides text,
     * audio, image and custom, falls through to super, which returns 0.
     */
    @Override
    public int getItemViewType(int position) {
        // position + 1 <= size is the same bound as position < size.
        if (messages != null && position + 1 <= messages.size()) {
            IMMessage msg = messages.get(position);
            switch (msg.getMsgType()) {
                case text:
                    if (isIncoming(msg)) {
                        return 101;
                    } else {
                        return 102;
                    }
                case audio:
                    if (isIncoming(msg)) {
                        return 301;
                    } else {
                        return 302;
                    }
                case image:
                    if (isIncoming(msg)) {
                        return 201;
                    } else {
                        return 202;
                    }
                case custom:
                    MsgAttachment msgAttachment = msg.getAttachment();
                    if (isIncoming(msg)) {
                        if (msgAttachment instanceof OrderAttachment) {
                            return 303;
                        } else if (msgAttachment instanceof SingleChatRoomAttachment) {
                            return 305;
                        } else if (msgAttachment instanceof OrderOperateAttachment) {
                            return 307;
                        } else if (msgAttachment instanceof FamilyApplyAttachment) {
                            return 309;
                        } else if (msgAttachment instanceof FamilyOperateAttachment) {
                            return 311;
                        } else if (msgAttachment instanceof OrderFinishAttachment) {
                            return 313;
                        } else if (msgAttachment instanceof ShareRoomAttachment) {
                            return 315;
                        }
                    } else {
                        if (msgAttachment instanceof OrderAttachment) {
                            return 304;
                        } else if (msgAttachment instanceof SingleChatRoomAttachment) {
                            return 306;
                        } else if (msgAttachment instanceof OrderOperateAttachment) {
                            return 308;
                        } else if (msgAttachment instanceof FamilyApplyAttachment) {
                            return 310;
                        } else if (msgAttachment instanceof FamilyOperateAttachment) {
                            return 312;
                        } else if (msgAttachment instanceof OrderFinishAttachment) {
                            return 314;
                        } else if (msgAttachment instanceof ShareRoomAttachment) {
                            return 316;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached for code 0 cases and for positions outside the list.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows, so binding is never attempted on it.
        return (messages == null) ? 0 : messages.size();
    }

    /**
     * Audio rows consult the listener while binding, so rows bound before it is set show the
     * static voice icon until they are rebound.
     */
    public void setChatActionListener(ChatActionListener chatActionListener) {
        this.actionListener = chatActionListener;
    }

    public ChatActionListener getChatActionListener() {
        return actionListener;
    }


    /**
     * Callbacks the adapter invokes on row interactions. getCurPlayMsgId is also queried while
     * binding audio rows and equals is called on its result, so it must return a non-null id.
     */
    public interface ChatActionListener {
        /**
         * position is the index tagged at bind time and checked against the current list size
         * before this is called.
         */
        void onResend(int position);

        /**
         * A text long press passes the shown text with sent true; image and voice long presses
         * pass null and false.
         */
        void onMessageAction(int position, CharSequence msg, boolean sent);

        /**
         * Called for image taps with the holder whose domain field carries the message.
         */
        void onItemClick(ChatItemViewHolder baseViewHolder);

        void onShareRoomClick(ChatItemViewHolder baseViewHolder, long roomId);

        /**
         * Receives the animation the adapter has already started; nothing in this class stops it.
         */
        void onAudioClick(ChatItemViewHolder baseViewHolder, AnimationDrawable animationDrawable);

        /**
         * success is true for the accept button and false for refuse.
         */
        void onOrderResponse(ChatItemViewHolder baseViewHolder, boolean success);

        /**
         * success is true for the agree button and false for refuse.
         */
        void onFamilyApplyResponse(ChatItemViewHolder baseViewHolder, boolean success);

        String getCurPlayMsgId();
    }


    /**
     * Base holder for every row. bindMessage uses the avatar, time, spinner and resend views
     * without null checks, so every row layout must contain these four ids.
     */
    public static class ChatItemViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public ImageView headPhoto;
        public TextView msgTime;
        /**
         * The message from the latest bind, for listeners that only receive the holder.
         */
        public IMMessage domain;
        public ProgressBar sendProgress;
        public Button reSendButton;

        /**
         * Adapter position from the latest bind, read by the long-press listeners.
         */
        public Integer privateMessageIndex;
        /**
         * Overwritten on every bind from the message direction.
         */
        public boolean isFromMe = true;

        public ChatItemViewHolder(View itemView) {
            super(itemView);
            headPhoto = (ImageView) itemView.findViewById(R.id.iv_userhead);
            msgTime = (TextView) itemView.findViewById(R.id.tv_sendtime);
            sendProgress = (ProgressBar) itemView.findViewById(R.id.send_progress);
            reSendButton = (Button) itemView.findViewById(R.id.reset_send);
        }
    }

    /**
     * normalImage is always hidden when a text message is bound.
     */
    public class ChatTxtViewHolder extends ChatItemViewHolder {
        public LinearLayout textLayout;
        public EmojiTextView msgContent;
        public ImageView normalImage;

        public ChatTxtViewHolder(View itemView) {
            super(itemView);
            textLayout = (LinearLayout) itemView.findViewById(R.id.text_layout);
            msgContent = (EmojiTextView) itemView
                    .findViewById(R.id.tv_chatcontent);
            normalImage = (ImageView) itemView.findViewById(R.id.normalimage);
        }
    }

    /**
     * voiceImage switches between static icons and animated drawables; voiceLen shows seconds and
     * voiceText holds the spacing run.
     */
    public class ChatAudioViewHolder extends ChatItemViewHolder {
        public LinearLayout voiceLayout;
        public TextView voiceText;
        public TextView voiceLen;
        public ImageView voiceImage;

        public ChatAudioViewHolder(View itemView) {
            super(itemView);
            voiceLayout = (LinearLayout) itemView
                    .findViewById(R.id.voice_layout);
            voiceText = (TextView) itemView.findViewById(R.id.chat_voice_text);
            voiceLen = (TextView) itemView.findViewById(R.id.chat_voice_len);
            voiceImage = (ImageView) itemView
                    .findViewById(R.id.chat_voice_image);
        }
    }

    /**
     * mesRoomLayout takes the room click; ivInvalid shows the valid or invalid ticket image.
     */
    public class roomViewHolder extends ChatItemViewHolder {
        public View mesRoomLayout;
        public ImageView ivInvalid;

        public roomViewHolder(View itemView) {
            super(itemView);
            ivInvalid = itemView.findViewById(R.id.iv_ticket_invalid);
            mesRoomLayout = itemView.findViewById(R.id.fra_mes_room);
        }
    }

    /**
     * llayDashen holds the accept and refuse buttons shown only to the order's recipient while the
     * order waits; state shows the status text otherwise.
     */
    public class OrdersViewHolder extends ChatItemViewHolder {
        public RelativeLayout orderLayout;

        public TextView priceType;
        public TextView addDate;
        public TextView serviceNum;
        public TextView price;
        public View line1;
        public TextView remark;
        public TextView tvRemark;
        public TextView state;
        public LinearLayout llayDashen;
        public TextView tvReceive;
        public TextView tvRefuse;


        public OrdersViewHolder(View itemView) {
            super(itemView);
            orderLayout = (RelativeLayout) itemView.findViewById(R.id.order_layout);
            priceType = (TextView) itemView.findViewById(R.id.tv_price_type);
            addDate = (TextView) itemView.findViewById(R.id.tv_add_date);
            serviceNum = (TextView) itemView.findViewById(R.id.tv_service_num);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            line1 = itemView.findViewById(R.id.line1);
            remark = (TextView) itemView.findViewById(R.id.remark);
            tvRemark = (TextView) itemView.findViewById(R.id.tv_remark);
            state = (TextView) itemView.findViewById(R.id.tv_state);
            llayDashen = (LinearLayout) itemView.findViewById(R.id.llay_dashen);
            tvReceive = (TextView) itemView.findViewById(R.id.tv_receive_order);
            tvRefuse = (TextView) itemView.findViewById(R.id.tv_refuse_order);
        }

    }

    /**
     * imageLayout carries the tag and both click handlers; image receives the loaded picture.
     */
    public class ChatImageViewHolder extends ChatItemViewHolder {
        public LinearLayout imageLayout;
        public ImageView image;


        public ChatImageViewHolder(View itemView) {
            super(itemView);
            imageLayout = (LinearLayout) itemView
                    .findViewById(R.id.image_layout);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * lLayCreate is the create-room area, shown only on outgoing accepted rows.
     */
    public class OrderOperateViewHolder extends ChatItemViewHolder {
        public LinearLayout lLayItem;
        public TextView tvContent;
        public LinearLayout lLayCreate;

        public OrderOperateViewHolder(View itemView) {
            super(itemView);
            lLayItem = itemView.findViewById(R.id.llay_item);
            tvContent = itemView.findViewById(R.id.tv_operate_content);
            lLayCreate = itemView.findViewById(R.id.llay_create_room);
        }
    }

    /**
     * lLayManager holds the agree and refuse buttons and tvState the status text; bindMessage
     * shows one or the other.
     */
    public class FamilyApplyViewHolder extends ChatItemViewHolder {
        public RelativeLayout rLayFamily;
        public TextView tvPhone;
        public TextView tvWechat;
        public TextView tvQQ;
        public TextView tvDesc;
        public LinearLayout lLayManager;
        public TextView tvAgree;
        public TextView tvRefuse;
        public TextView tvState;

        public FamilyApplyViewHolder(View itemView) {
            super(itemView);
            rLayFamily = itemView.findViewById(R.id.family_layout);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            tvWechat = itemView.findViewById(R.id.tv_wechat);
            tvQQ = itemView.findViewById(R.id.tv_qq);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            lLayManager = itemView.findViewById(R.id.llay_manager);
            tvAgree = itemView.findViewById(R.id.tv_agree);
            tvRefuse = itemView.findViewById(R.id.tv_refuse);
            tvState = itemView.findViewById(R.id.tv_state);
        }
    }

    /**
     * Used for view codes 311 to 314, all inflated from the same layout.
     */
    public class SimpleNotifyViewHolder extends ChatItemViewHolder {
        public LinearLayout lLayItem;
        public TextView tvContent;

        public SimpleNotifyViewHolder(View itemView) {
            super(itemView);
            lLayItem = itemView.findViewById(R.id.llay_item);
            tvContent = itemView.findViewById(R.id.tv_operate_content);
        }
    }

    /**
     * 消息长按事件监听器
     */
    private class onMyItemLongClickLister implements
            View.OnLongClickListener {
        /**
         * Returning true consumes the long press so no click follows it.
         */
        @Override
        public boolean onLongClick(View view) {
            ChatTxtViewHolder baseViewHolder = (ChatTxtViewHolder) view
                    .getTag();
            if (actionListener != null) {
                actionListener.onMessageAction(
                        baseViewHolder.privateMessageIndex,
                        baseViewHolder.msgContent.getEmojiText(), true);
            }
            return true;
        }
    }

    /**
     * 删除长按事件监听器
     */
    private class onDeleteLongClickLister implements
            View.OnLongClickListener {

        /**
         * Used by image and voice rows; it reports the row index with no text and sent set to
         * false.
         */
        @Override
        public boolean onLongClick(View view) {
            ChatItemViewHolder baseViewHolder = (ChatItemViewHolder) view
                    .getTag();
            if (actionListener != null) {
                actionListener.onMessageAction(
                        baseViewHolder.privateMessageIndex, null, false);
            }
            return true;
        }
    }

    /**
     * Reads the position tagged at bind time and ignores it when the list has since shrunk below
     * it or no listener is set.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (position >= 0 && position <= (messages.size() - 1)
                    && actionListener != null) {
                actionListener.onResend(position);
            }
        }
    };

    /**
     * The animation for the row's direction starts at once on tap, before the listener handles
     * playback; bindMessage restarts it for the playing message on any rebind.
     */
    private OnClickListener audioClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            ChatAudioViewHolder baseViewHolder = (ChatAudioViewHolder) view.getTag();
            if (baseViewHolder.isFromMe) {
                baseViewHolder.voiceImage.setImageResource(R.drawable.chat_to_voice_ani);
            } else {
                baseViewHolder.voiceImage.setImageResource(R.drawable.chat_from_voice_ani);
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) baseViewHolder.voiceImage.getDrawable();
            animationDrawable.start();
            if (actionListener != null) {
                actionListener.onAudioClick(baseViewHolder, animationDrawable);
            }
        }
    };


    /**
     * Used for image rows only; does nothing when no listener is set or the tag is missing.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatItemViewHolder baseViewHolder = (ChatItemViewHolder) v.getTag();
            if (actionListener != null && baseViewHolder != null) {
                actionListener.onItemClick(baseViewHolder);
            }
        }
    };

    /**
     * Forwards the tapped room row's holder to the activity's onMsgLongClick.
     */
    private OnClickListener roomClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatItemViewHolder baseViewHolder = (ChatItemViewHolder) v.getTag();
            ((YYSSendPrivateMsgActivity) context).onMsgLongClick(baseViewHolder);
        }
    };

    /**
     * Both order buttons share this listener; the clicked view id selects accept or refuse, and
     * any other id does nothing.
     */
    private OnClickListener orderClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatItemViewHolder baseViewHolder = (ChatItemViewHolder) v.getTag();
            if (actionListener != null && baseViewHolder != null) {
                switch (v.getId()) {
                    case R.id.tv_receive_order:
                        actionListener.onOrderResponse(baseViewHolder, true);
                        break;
                    case R.id.tv_refuse_order:
                        actionListener.onOrderResponse(baseViewHolder, false);
                        break;
                }

            }
        }
    };

    /**
     * Both family buttons share this listener; the clicked view id selects agree or refuse, and
     * any other id does nothing.
     */
    private OnClickListener familyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatItemViewHolder baseViewHolder = (ChatItemViewHolder) v.getTag();
            if (actionListener != null && baseViewHolder != null) {
                switch (v.getId()) {
                    case R.id.tv_agree:
                        actionListener.onFamilyApplyResponse(baseViewHolder, true);
                        break;
                    case R.id.tv_refuse:
                        actionListener.onFamilyApplyResponse(baseViewHolder, false);
                        break;
                }
            }
        }
    };

    /**
     * Holds three alternative panels, of which bindMessage shows exactly one per bind when the
     * attachment is present; mesRoomLayout takes the tap for all three.
     */
    public class ShareRoomViewHolder extends ChatItemViewHolder {
        public View mesRoomLayout;

        public TextView mTvRoomName;

        public FrameLayout mFlChuanPiao;
        public FrameLayout mFlShareFriend;
        public TextView mTvRoomName1;
        public ImageView mIvRoomImage1;
        public FrameLayout mFlShareSummon;
        public TextView mTvRoomName2;
        public TextView mTvSummonContent;

        public ShareRoomViewHolder(View itemView) {
            super(itemView);
            mesRoomLayout = itemView.findViewById(R.id.fra_mes_room);
            mTvRoomName = itemView.findViewById(R.id.tv_room_name);
            mFlChuanPiao = itemView.findViewById(R.id.fl_chuanPiao);
            mFlShareFriend = itemView.findViewById(R.id.fl_shareFriend);

            mTvRoomName1 = itemView.findViewById(R.id.tv_roomName1);
            mIvRoomImage1 = itemView.findViewById(R.id.iv_roomImage1);
            mFlShareSummon = itemView.findViewById(R.id.fl_shareSummon);

            mTvRoomName2 = itemView.findViewById(R.id.tv_roomName2);
            mTvSummonContent = itemView.findViewById(R.id.tv_summon_content);
        }
    }
}
