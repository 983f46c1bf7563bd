/*
 * Binds chat-room messages to rows of a RecyclerView, picking which sub-layouts of one shared item
 * layout to show from each message's numeric type. onBindViewHolder first hides every sub-layout
 * and restores default colors, then reveals and fills only what the type needs. An unknown type or
 * a null entry hides the whole row. Chat and broadcast text are built by two chained asynchronous
 * image loads, and a token stored as a view tag drops any result that arrives after the holder has
 * been rebound. Row taps go to an optional listener, while taps and long presses on the message
 * text call the presenter of whichever room activity is the context.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.domain.ChatRoomMsgDomain;
import cn.welvonia.domain.MuteUserInfoDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.EmojiTextView;

import java.util.List;

/**
 * Holds the caller's list by reference, so the caller changes that list and then notifies this
 * adapter. The context must be one of the two room activities for the message-text handlers to do
 * anything.
 */
public class GroupRoomMsgAdapter extends RecyclerView.Adapter<GroupRoomMsgAdapter.ItemViewHolder> {
    private Context context;
    private List<ChatRoomMsgDomain> msgList;
    /**
     * Optional. While it is null, taps on a row do nothing.
     */
    private OnItemClickListener itemClickListener;

    public GroupRoomMsgAdapter(Context context, List<ChatRoomMsgDomain> msgList) {
        this.context = context;
        this.msgList = msgList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached while msgList is null.
        return msgList == null ? 0 : msgList.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every message type shares this one layout and no getItemViewType override exists here,
        // so a recycled holder can still carry visibility, colors or text left by a different
        // type.
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_room_msg, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The reset must come before the type branch because holders are reused. The row may have
        // been hidden by an unknown type, and any layout still visible would show through under
        // this message.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.messageLayout.setVisibility(View.GONE);
        holder.bgRoundLayout.setVisibility(View.GONE);
        holder.gifImage.setVisibility(View.GONE);
        holder.joinLayout.setVisibility(View.GONE);
        holder.giftLayout.setVisibility(View.GONE);
        holder.expressionLayout.setVisibility(View.GONE);
        holder.zhipaiLayout.setVisibility(View.GONE);
        // Restores the default text colors. Types 3 and 8 change them, and without this reset a
        // recolored holder would keep that color for later rows.
        holder.messageText.setTextColor(Color.parseColor("#ffffff"));
        holder.joinMessageText.setTextColor(Color.parseColor("#ffffff"));
        // Type 3 swaps in a different background, so the default one is put back on every bind.
        holder.joinLayout.setBackgroundResource(R.drawable.bg_round_alpha20);

        // Entries may be null. A null entry hides the row through the final else branch instead of
        // throwing.
        final ChatRoomMsgDomain msgDomain = msgList.get(position);
        if (msgDomain != null) {
            // The listener is set again on every bind. It reads holder.getLayoutPosition() at
            // click time, because the bound position can be stale once items are inserted or
            // removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(msgDomain, holder.getLayoutPosition());
                    }
                }
            });

            // Type 0 shows either an image, when the text starts with the fixed image prefix, or
            // emoji text with an optional badge and VIP icon.
            if (msgDomain.getMsgType() == 0) {  //聊天消息
                holder.messageLayout.setVisibility(View.VISIBLE);
                // The separate name view stays hidden. The nickname is passed into the message
                // text view by setEmojiTextWithBadgeUrl instead.
                holder.nameText.setVisibility(View.GONE);
                String message = msgDomain.getMsg();
                // A message starting with this prefix is treated as an image URL and loaded into
                // gifImage, with the default head image as placeholder.
                if (message != null && message.startsWith("http://files.chatroom.example/img/biaoqing")) {
                    holder.messageText.setVisibility(View.GONE);
                    holder.gifImage.setVisibility(View.VISIBLE);
                    String url = msgDomain.getMsg();
                    ImageLoader.getInstance().loadUrl(context, url, R.drawable.default_head_img, holder.gifImage);
                } else {
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.gifImage.setVisibility(View.GONE);
                    String msgText = msgDomain.getMsg();
                    if (msgText != null && msgText.contains("@")) {
                        // The VIP icon URL is passed only when vipValid is 1. Any other value
                        // passes an empty string, and the second-stage image load is then skipped.
                        if (msgDomain.getVipValid() == 1) {
                            setEmojiTextWithBadgeUrl(holder.messageText, msgDomain.getVipId(), msgDomain.getVipUrl(),
                                    msgDomain.getVestRemark(), msgDomain.getNickName(), message);
                        } else {
                            setEmojiTextWithBadgeUrl(holder.messageText, msgDomain.getVipId(), "",
                                    msgDomain.getVestRemark(), msgDomain.getNickName(), message);
                        }
                    } else {
                        if (msgDomain.getVipValid() == 1) {
                            setEmojiTextWithBadgeUrl(holder.messageText, msgDomain.getVipId(), msgDomain.getVipUrl(),
                                    msgDomain.getVestRemark(), msgDomain.getNickName(), message);
                        } else {
                            setEmojiTextWithBadgeUrl(holder.messageText, msgDomain.getVipId(), "",
                                    msgDomain.getVestRemark(), msgDomain.getNickName(), message);
                        }
                    }
                    // Keeps the text long-clickable so that the mention handler set further down
                    // can fire.
                    holder.messageText.setLongClickable(true);
                }
            } else if (msgDomain.getMsgType() == 15) {
                // Type 15 shows the broadcast line inside the rounded background. Both of its
                // icons are loaded by setBroadcastEmojiText.
                holder.bgRoundLayout.setVisibility(View.VISIBLE);
                String message = msgDomain.getMsg();
                setBroadcastEmojiText(holder.purpleMessageText, msgDomain.getVipUrl2(),
                        msgDomain.getVestRemarkBroadCast(), msgDomain.getNickName(), message);
            } else if (msgDomain.getMsgType() == 3) {
                // Types 3 and 5 share the join layout. Type 3 uses a translucent background and
                // the highlight text color when extra is 1, and white otherwise.
                holder.joinLayout.setVisibility(View.VISIBLE);
                holder.joinLayout.setBackgroundResource(R.drawable.bg_translent);
                if (msgDomain.getExtra() == 1) {
                    holder.joinMessageText.setTextColor(Color.parseColor("#fff04d"));
                } else {
                    holder.joinMessageText.setTextColor(Color.parseColor("#ffffff"));
                }
                holder.joinMessageText.setEmojiText(msgDomain.getMsg());
            } else if (msgDomain.getMsgType() == 5) {
                // Type 5 keeps the default background that was restored at the top of the bind.
                holder.joinLayout.setVisibility(View.VISIBLE);
                holder.joinMessageText.setTextColor(Color.parseColor("#ffffff"));
                holder.joinMessageText.setEmojiText(msgDomain.getMsg());
            } else if (msgDomain.getMsgType() == 8) {
                // Type 8 shows a gift line with two names around a fixed phrase, the gift count,
                // and the gift image loaded from imgUrl.
                holder.giftLayout.setVisibility(View.VISIBLE);
                holder.joinMessageText.setTextColor(Color.parseColor("#ffffff"));
                holder.giftNumText.setTextColor(Color.parseColor("#ffffff"));
                String nickName = msgDomain.getNickName();
                String userName = msgDomain.getToName();
                // Both names are measured together as one string. A null name adds the text
                // "null", which matches what String.valueOf prints further down.
                String senderUsers = nickName + userName;
                TextPaint textPaint = holder.giftText.getPaint();
                String num = msgDomain.getMsg();
                TextPaint textPaintTwo = holder.giftNumText.getPaint();
                float wordWidth = textPaint.measureText(" 赠送给 ");
                float countWidth = textPaintTwo.measureText(num);
                // The avatar width and background padding are fixed dp values, converted to pixels
                // so they can be subtracted from pixel widths.
                float avatarWidth = MyUtils.dpToPx(context, 33.0F);
                float namesWidth = textPaint.measureText(senderUsers);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                float screenWidth = wm.getDefaultDisplay().getWidth();
                float bgPaddingWidth = MyUtils.dpToPx(context, 30.0F);
                float otherViewPadding = holder.giftLayout.getPaddingLeft() + holder.giftLayout.getPaddingRight() + holder.giftText.getPaddingLeft() + holder.giftText.getPaddingRight() + holder.giftNumText.getPaddingLeft() + holder.giftNumText.getPaddingRight();                    //内边距
                // The names are shortened only when they do not fit the space left after the fixed
                // parts. Example: a 1080 px screen at 3x density gives 90 px of padding and a 99
                // px avatar. With a 150 px phrase, a 60 px count and 40 px of view padding, 641 px
                // remain. If the two names together measure 800 px, each name is capped at 320.5
                // px.
                if ((screenWidth - bgPaddingWidth - avatarWidth - wordWidth - countWidth - otherViewPadding) < namesWidth) {   //用户名超出的情况
                    float maxLayoutWidth = (screenWidth - bgPaddingWidth - avatarWidth - wordWidth - countWidth - otherViewPadding) / 2;
                    // A name is ellipsized only when it alone exceeds its half share and has more
                    // than one character. A short name therefore keeps its full text even when the
                    // other name is cut.
                    if (nickName != null && maxLayoutWidth < textPaint.measureText(nickName) && 1 < nickName.length()) {
                        nickName = TextUtils.ellipsize(nickName, textPaint, maxLayoutWidth, TextUtils.TruncateAt.END).toString();
                    }
                    if (userName != null && maxLayoutWidth < textPaint.measureText(userName) && 1 < userName.length()) {
                        userName = TextUtils.ellipsize(userName, textPaint, maxLayoutWidth, TextUtils.TruncateAt.END).toString();
                    }
                }
                // Names are HTML-escaped because the string is parsed by Html.fromHtml. Without
                // this, a name containing < or & would be read as markup.
                String message = "<font color='#fff04d'>" + TextUtils.htmlEncode(String.valueOf(nickName)) + "</font>" + " 赠送给 " + "<font color='#fff04d'>" + TextUtils.htmlEncode(String.valueOf(userName)) + "</font>" + " ";
                holder.giftText.setText(Html.fromHtml(message));
                // The msg field carries the count here, the same value that was measured for
                // countWidth.
                holder.giftNumText.setText(msgDomain.getMsg());
                ImageLoader.getInstance().loadUrl(context, msgDomain.getImgUrl(), R.drawable.bg_translent, holder.giftImage);
            } else if (msgDomain.getMsgType() == 14) { //表情
                String userName = msgDomain.getNickName();
                String expressionName = msgDomain.getExpressionName();
                String expressionScore = msgDomain.getExpressionResult();
                // Type 14 fills and shows the expression layout only when both the name and the
                // result are non-empty. Otherwise every sub-layout stays hidden and the visible
                // row shows nothing.
                if (!TextUtils.isEmpty(expressionName) && !TextUtils.isEmpty(expressionScore)) {
                    String message = "<font color='#fff04d'>" + TextUtils.htmlEncode(String.valueOf(userName)) + "</font>" + " " + TextUtils.htmlEncode(expressionName) + "的结果为 " + "<font color='#fff04d'>" + TextUtils.htmlEncode(expressionScore) + "</font>" + " ";
                    holder.expressionText.setText(Html.fromHtml(message));
                    holder.expressionLayout.setVisibility(View.VISIBLE);
                }
            } else if (msgDomain.getMsgType() == 18) { //掷牌
                String userName = msgDomain.getNickName();
                String expressionName = msgDomain.getExpressionName();
                String expressionScore = msgDomain.getExpressionResult();
                String url = msgDomain.getStaticUrl();
                // Type 18 needs a non-empty name, a non-empty result and a non-empty static URL.
                // Otherwise the row stays empty.
                if (!TextUtils.isEmpty(expressionName) && !TextUtils.isEmpty(expressionScore)) {
                    if (!TextUtils.isEmpty(url)) {
                        holder.expressionLayout.setVisibility(View.VISIBLE);
                        holder.zhipaiLayout.setVisibility(View.VISIBLE);
                        String message = "<font color='#fff04d'>" + TextUtils.htmlEncode(String.valueOf(userName)) + "</font>" + " 的" + TextUtils.htmlEncode(expressionName) + "结果为";
                        holder.expressionText.setText(Html.fromHtml(message));
                        // All five images are hidden before loadSeatAvatars receives them in slot
                        // order, so none of them keeps the visibility set by a previous bind.
                        holder.zhipaiImage1.setVisibility(View.GONE);
                        holder.zhipaiImage2.setVisibility(View.GONE);
                        holder.zhipaiImage3.setVisibility(View.GONE);
                        holder.zhipaiImage4.setVisibility(View.GONE);
                        holder.zhipaiImage5.setVisibility(View.GONE);
                        MyUtils.loadSeatAvatars(context, expressionScore, url, holder.zhipaiImages);
                    }
                }
            } else if (msgDomain.getMsgType() == 16) {   //送头饰
                // Type 16 shows headwear given from one user to another, with a duration. A days
                // value of -1 selects a fixed label. A positive value is followed by a unit
                // suffix, so 7 becomes "7" plus the suffix. Zero and other negative values leave
                // the duration empty.
                holder.expressionLayout.setVisibility(View.VISIBLE);
                String nickName = msgDomain.getNickName();
                String toName = msgDomain.getToName();
                // A fixed suffix is appended to the name, so a null commodity name becomes "null"
                // plus that suffix.
                String commodityName = msgDomain.getCommodityName() + "头饰";
                int days = msgDomain.getDays();
                String daysText = "";
                if (days == -1) {
                    daysText = "永久";
                } else if (days > 0) {
                    daysText = days + "天";
                }
                String senderUsers = nickName + toName;
                TextPaint textPaint = holder.expressionText.getPaint();
                float wordWidth = textPaint.measureText(" 赠送给  头饰： ");
                float commodityWidth = textPaint.measureText(commodityName);
                float daysWidth = textPaint.measureText(daysText);
                float namesWidth = textPaint.measureText(senderUsers);

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                float screenWidth = wm.getDefaultDisplay().getWidth();
                float bgPaddingWidth = MyUtils.dpToPx(context, 30.0F);
                float otherViewPadding = holder.expressionLayout.getPaddingLeft() + holder.expressionLayout.getPaddingRight() + holder.expressionText.getPaddingLeft() + holder.expressionText.getPaddingRight();                    //内边距
                // Uses the same width budget as the gift case, except there is no avatar and the
                // count is replaced by the headwear name and the duration text. When the pair of
                // names does not fit, each name is capped at half of the space that remains.
                if ((screenWidth - bgPaddingWidth - wordWidth - commodityWidth - daysWidth - otherViewPadding) < namesWidth) {  //用户名超出的情况
                    float maxLayoutWidth = (screenWidth - bgPaddingWidth - wordWidth - commodityWidth - daysWidth - otherViewPadding) / 2;
                    if (nickName != null && maxLayoutWidth < textPaint.measureText(nickName) && 1 < nickName.length()) {
                        nickName = TextUtils.ellipsize(nickName, textPaint, maxLayoutWidth, TextUtils.TruncateAt.END).toString();
                    }
                    if (toName != null && maxLayoutWidth < textPaint.measureText(toName) && 1 < toName.length()) {
                        toName = TextUtils.ellipsize(toName, textPaint, maxLayoutWidth, TextUtils.TruncateAt.END).toString();
                    }
                }
                // daysText is inserted without escaping because it is built only from an integer
                // and fixed text.
                String message = "<font color='#fea305'>" + TextUtils.htmlEncode(String.valueOf(nickName)) + "</font>" + " 赠送给 " + "<font color='#fea305'>" + TextUtils.htmlEncode(String.valueOf(toName)) + "</font>" + " 头饰：" + TextUtils.htmlEncode(commodityName) + " " + daysText;
                holder.expressionText.setText(Html.fromHtml(message));
            } else {
                // Any other type hides the whole row. It still takes a position, so adapter
                // positions stay aligned with msgList.
                holder.itemView.setVisibility(View.GONE);
            }

            // Tapping the message text opens the sender's info dialog, but only when the context
            // is one of the two room activities. It is skipped when the sender's ssId equals
            // AccountCache.getUserId().
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof YYSGroupKRoomActivity) {
                        if (msgDomain.getSsId() != AccountCache.getUserId()) {
                            MuteUserInfoDomain muteUserInfo = new MuteUserInfoDomain(0L, msgDomain.getSsId(), msgDomain.getAccId(), msgDomain.getAdminType());
                            ((YYSGroupKRoomActivity) context).presenter.showUserInfoDialog(muteUserInfo, 0L, msgDomain.getNickName());
                        }
                    } else if (context instanceof YYSRadioKRoomActivity) {
                        if (msgDomain.getSsId() != AccountCache.getUserId()) {
                            MuteUserInfoDomain muteUserInfo = new MuteUserInfoDomain(0L, msgDomain.getSsId(), msgDomain.getAccId(), msgDomain.getAdminType());
                            ((YYSRadioKRoomActivity) context).presenter.showUserCard(muteUserInfo, 0L, msgDomain.getNickName());
                        }
                    }
                }
            });

            // A long press appends the sender's nickname through mentionUser. Returning true
            // consumes the event, so the click handler above does not also open the dialog.
            holder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (context instanceof YYSGroupKRoomActivity) {
                        ((YYSGroupKRoomActivity) context).presenter.mentionUser(msgDomain.getNickName());
                    } else if (context instanceof YYSRadioKRoomActivity) {
                        ((YYSRadioKRoomActivity) context).presenter.mentionUser(msgDomain.getNickName());
                    }
                    return true;
                }
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the holder's layout position at click time, which can differ from the
         * position that was passed to onBindViewHolder.
         */
        void onItemClick(ChatRoomMsgDomain item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * First stage of the chat-line render. A new token replaces any earlier one under the
     * etv_message tag key, so callbacks from a load started by an earlier bind fail the identity
     * check and are dropped. With no badge URL, the second stage runs at once with a null bitmap.
     * A failed load also continues with null, so the text is still set.
     */
    private void setEmojiTextWithBadgeUrl(final EmojiTextView etvMessage, final long vipId, final String vipUrl, final String badgeUrl, final String name, final String message) {
        final Object token = new Object();
        etvMessage.setTag(R.id.etv_message, token);
        if (TextUtils.isEmpty(badgeUrl)) {
            applyEmojiBitmapText(etvMessage, vipId, vipUrl, null, name, message);
        } else {
            ImageLoader.getInstance().loadBitmap(context, badgeUrl, 0, new ImageLoader.LoadBitmapListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onResourceReady(Bitmap avatarBitmap) {
                    if (etvMessage.getTag(R.id.etv_message) == token) {
                        applyEmojiBitmapText(etvMessage, vipId, vipUrl, avatarBitmap, name, message);
                    }
                }

                @Override
                public void onLoadFailed() {
                    if (etvMessage.getTag(R.id.etv_message) == token) {
                        applyEmojiBitmapText(etvMessage, vipId, vipUrl, null, name, message);
                    }
                }
            });
        }
    }

    /**
     * Second stage. It loads the VIP icon when vipUrl is non-empty, then calls setEmojiBitmapText
     * with both bitmaps, using null for any that is missing or failed. It reads the current token
     * rather than creating one, so a rebind between the two stages still discards this result.
     */
    private void applyEmojiBitmapText(final EmojiTextView etvMessage, final long vipId, final String vipUrl, final Bitmap avatarBitmap, final String name, final String message) {
        final Object token = etvMessage.getTag(R.id.etv_message);
        if (TextUtils.isEmpty(vipUrl)) {
            etvMessage.setEmojiBitmapText(name, message, vipId, null, avatarBitmap);
        } else {
            ImageLoader.getInstance().loadBitmap(context, vipUrl, 0, new ImageLoader.LoadBitmapListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onResourceReady(Bitmap bitmap) {
                    if (etvMessage.getTag(R.id.etv_message) == token) {
                        etvMessage.setEmojiBitmapText(name, message, vipId, bitmap, avatarBitmap);
                    }
                }

                @Override
                public void onLoadFailed() {
                    if (etvMessage.getTag(R.id.etv_message) == token) {
                        etvMessage.setEmojiBitmapText(name, message, vipId, null, avatarBitmap);
                    }
                }
            });
        }
    }

    /**
     * Follows the same two-stage pattern as setEmojiTextWithBadgeUrl for the broadcast line.
     * vestRemarkBroadCast is loaded first and vipUrl2 second. The etv_messg_purple tag key keeps
     * this token separate from the chat text's token.
     */
    private void setBroadcastEmojiText(final EmojiTextView etvMessage, final String vipUrl2, final String vestRemarkBroadCast, final String name, final String message) {
        final Object token = new Object();
        etvMessage.setTag(R.id.etv_messg_purple, token);
        if (TextUtils.isEmpty(vestRemarkBroadCast)) {
            applyBroadcastEmojiBitmap(etvMessage, vipUrl2, null, name, message);
        } else {
            ImageLoader.getInstance().loadBitmap(context, vestRemarkBroadCast, 0, new ImageLoader.LoadBitmapListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onResourceReady(Bitmap bitmap) {
                    if (etvMessage.getTag(R.id.etv_messg_purple) == token) {
                        applyBroadcastEmojiBitmap(etvMessage, vipUrl2, bitmap, name, message);
                    }
                }

                @Override
                public void onLoadFailed() {
                    if (etvMessage.getTag(R.id.etv_messg_purple) == token) {
                        applyBroadcastEmojiBitmap(etvMessage, vipUrl2, null, name, message);
                    }
                }
            });
        }
    }

    /**
     * Each path calls setBroadcastEmojiBitmapText exactly once. A missing or failed icon is passed as
     * null.
     */
    private void applyBroadcastEmojiBitmap(final EmojiTextView etvMessage, final String vipUrl2, final Bitmap avatarBitmap, final String name, final String message) {
        // Reads the token that setBroadcastEmojiText wrote just before calling this method, so a
        // later rebind changes the tag and the callbacks below then do nothing.
        final Object token = etvMessage.getTag(R.id.etv_messg_purple);
        if (TextUtils.isEmpty(vipUrl2)) {
            etvMessage.setBroadcastEmojiBitmapText(name, message, null, avatarBitmap);
        } else {
            ImageLoader.getInstance().loadBitmap(context, vipUrl2, 0, new ImageLoader.LoadBitmapListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onResourceReady(Bitmap bitmap) {
                    if (etvMessage.getTag(R.id.etv_messg_purple) == token) {
                        etvMessage.setBroadcastEmojiBitmapText(name, message, bitmap, avatarBitmap);
                    }
                }

                @Override
                public void onLoadFailed() {
                    if (etvMessage.getTag(R.id.etv_messg_purple) == token) {
                        etvMessage.setBroadcastEmojiBitmapText(name, message, null, avatarBitmap);
                    }
                }
            });
        }
    }

    /**
     * Looks up every sub-view once when the holder is created. onBindViewHolder only toggles
     * visibility and fills content for each message type.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View messageLayout;
        private View bgRoundLayout;
        private TextView nameText;
        private EmojiTextView messageText;
        private ImageView gifImage;

        private EmojiTextView purpleMessageText;

        private View giftLayout;
        private EmojiTextView joinMessageText;
        private LinearLayout joinLayout;
        private EmojiTextView giftText;
        private ImageView giftImage;
        private TextView giftNumText;
        private View expressionLayout;
        private EmojiTextView expressionText;
        private LinearLayout zhipaiLayout;
        private ImageView zhipaiImage1, zhipaiImage2, zhipaiImage3, zhipaiImage4, zhipaiImage5;
        private ImageView[] zhipaiImages;

        public ItemViewHolder(View itemView) {
            super(itemView);
            messageLayout = itemView.findViewById(R.id.ll_MessView);
            bgRoundLayout = itemView.findViewById(R.id.ll_bg_msg_round);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            messageText = (EmojiTextView) itemView.findViewById(R.id.etv_message);
            gifImage = (ImageView) itemView.findViewById(R.id.iv_imgGif);
            purpleMessageText = (EmojiTextView) itemView.findViewById(R.id.etv_messg_purple);


            giftLayout = itemView.findViewById(R.id.ll_giftView);
            joinMessageText = (EmojiTextView) itemView.findViewById(R.id.etv_message_join);
            joinLayout = (LinearLayout) itemView.findViewById(R.id.lay_oinView);
            giftText = (EmojiTextView) itemView.findViewById(R.id.etv_message_gift);
            giftImage = (ImageView) itemView.findViewById(R.id.img_url);
            giftNumText = (TextView) itemView.findViewById(R.id.tv_gift_num);
            expressionLayout = itemView.findViewById(R.id.ll_expressionView);
            expressionText = (EmojiTextView) itemView.findViewById(R.id.etv_message_expression);
            zhipaiLayout = (LinearLayout) itemView.findViewById(R.id.ll_zhipai);
            zhipaiImage1 = (ImageView) itemView.findViewById(R.id.zhipai01);
            zhipaiImage2 = (ImageView) itemView.findViewById(R.id.zhipai02);
            zhipaiImage3 = (ImageView) itemView.findViewById(R.id.zhipai03);
            zhipaiImage4 = (ImageView) itemView.findViewById(R.id.zhipai04);
            zhipaiImage5 = (ImageView) itemView.findViewById(R.id.zhipai05);
            // Keeps the images in slot order 1 to 5, the order in which the type 18 branch passes
            // them to loadSeatAvatars.
            zhipaiImages = new ImageView[]{zhipaiImage1, zhipaiImage2, zhipaiImage3, zhipaiImage4, zhipaiImage5};
        }
    }
}
