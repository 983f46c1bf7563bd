/*
 * Renders a live room's message stream, picking one row section per message from its msgType: chat
 * text or sticker images, room-wide broadcasts, join and notice lines, gifts, expression results
 * and headwear gifts. onBindViewHolder first hides and resets every section, then shows and fills
 * the one that matches. Chat and broadcast text may need two bitmaps loaded asynchronously, a
 * remark image and then a badge, chained through setVipEmojiText/setEmojiTextWithAvatar and
 * setEmojiTextWithUrl/setEmojiTextWithBitmap. The message string stored as the view's tag lets
 * late callbacks see that the row was rebound. Taps and long presses on chat text call the hosting
 * YYSRadioKRoomActivity's presenter.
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
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.domain.ChatRoomMsgDomain;
import cn.welvonia.domain.MuteUserInfoDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.EmojiTextView;

import java.util.List;

/**
 * 直播间用户消息信息
 */
public class RadioRoomMsgAdapter extends RecyclerView.Adapter<RadioRoomMsgAdapter.ItemViewHolder> {

    /**
     * Held by reference and allowed to be null, in which case getItemCount reports no rows.
     */
    private List<ChatRoomMsgDomain> messages;
    private Context context;
    private OnItemClickListener listener;

    public RadioRoomMsgAdapter(Context context, List<ChatRoomMsgDomain> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_room_msg, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Recycled holders keep the visibility, colours and gift background of their last message,
        // so everything is reset here before the branch for this message turns its own section on;
        // without it, for example, a gift row could still show an earlier chat line.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.messageView.setVisibility(View.GONE);
        holder.roundBackground.setVisibility(View.GONE);
        holder.gifImage.setVisibility(View.GONE);

        holder.giftLayout.setVisibility(View.GONE);
        holder.giftView.setVisibility(View.GONE);
        holder.expressionView.setVisibility(View.GONE);
        holder.messageText.setTextColor(Color.parseColor("#ffffff"));
        holder.joinMessageText.setTextColor(Color.parseColor("#ffffff"));
        holder.giftLayout.setBackgroundResource(R.drawable.bg_round_alpha20);

        final ChatRoomMsgDomain message = messages.get(position);
        if (message != null) {
            // The message is captured from this bind, but the position is read when the tap
            // happens, so rows inserted above are reflected in the index passed on.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(message, holder.getLayoutPosition());
                    }
                }
            });

            // Type 0 is chat; the separate name view stays hidden because the nickname is passed
            // into messageText along with the message.
            if (message.getMsgType() == 0) {
                holder.messageView.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                // 表情
                if (message.getMsg() != null && message.getMsg().startsWith("http://files.example/img/biaoqing")) {
                    // A message that begins with the fixed sticker URL prefix is an image: the
                    // message text itself is the URL loaded into gifImage, with the default head
                    // image as placeholder.
                    holder.messageText.setVisibility(View.GONE);
                    holder.gifImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrl(context, message.getMsg(), R.drawable.default_head_img, holder.gifImage);
                } else {
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.gifImage.setVisibility(View.GONE);

                    // The VIP badge URL is passed only when vipValid is 1; otherwise the empty
                    // string makes setEmojiTextWithAvatar skip the badge load. Messages with and
                    // without an @ take the same call.
                    String msgText = message.getMsg();
                    if (msgText != null && msgText.contains("@")) {
                        if (message.getVipValid() == 1) {
                            setVipEmojiText(holder.messageText, message.getVipId(), message.getVipUrl(), message.getVestRemark(), message.getNickName(), msgText);
                        } else {
                            setVipEmojiText(holder.messageText, message.getVipId(), "", message.getVestRemark(), message.getNickName(), msgText);
                        }
                    } else {

                        if (message.getVipValid() == 1) {
                            setVipEmojiText(holder.messageText, message.getVipId(), message.getVipUrl(), message.getVestRemark(), message.getNickName(), msgText);
                        } else {
                            setVipEmojiText(holder.messageText, message.getVipId(), "", message.getVestRemark(), message.getNickName(), msgText);
                        }

                    }
                    // Needed so the long-press mention handler set further down receives long
                    // presses.
                    holder.messageText.setLongClickable(true);
                }
            } else if (message.getMsgType() == 15) { // 全房间广播信息
                // Type 15 is a room-wide broadcast drawn in the rounded section, using its own
                // badge URL and broadcast remark URL instead of the chat ones.
                holder.roundBackground.setVisibility(View.VISIBLE);
                String msgText = message.getMsg();
                setEmojiTextWithUrl(holder.purpleMessageText, message.getVipUrl2(), message.getVestRemarkBroadCast(),
                        message.getNickName(), msgText);
            } else if (message.getMsgType() == 3) {
                holder.giftLayout.setVisibility(View.VISIBLE);
                // Type 3 uses the join line on a transparent background, and extra equal to 1
                // switches its text to the highlight colour. Type 5 below keeps the default
                // rounded background that was restored at the top of the bind.
                holder.giftLayout.setBackgroundResource(R.drawable.bg_translent);
                if (message.getExtra() == 1) {
                    holder.joinMessageText.setTextColor(Color.parseColor("#fff04d"));
                } else {
                    holder.joinMessageText.setTextColor(Color.parseColor("#ffffff"));
                }
                holder.joinMessageText.setEmojiText(message.getMsg());
            } else if (message.getMsgType() == 5) {
                holder.giftLayout.setVisibility(View.VISIBLE);
                holder.joinMessageText.setTextColor(Color.parseColor("#ffffff"));
                holder.joinMessageText.setEmojiText(message.getMsg());
            } else if (message.getMsgType() == 8) { // 礼物
                // Type 8 is a gift line made of sender, fixed connecting word, receiver, then the
                // count from getMsg() and the gift image; the two names share whatever width the
                // fixed parts leave.
                holder.giftView.setVisibility(View.VISIBLE);
                holder.joinMessageText.setTextColor(Color.parseColor("#ffffff"));
                holder.giftNumText.setTextColor(Color.parseColor("#ffffff"));
                String fromName = message.getNickName();
                String toName = message.getToName();
                String ADWORD = " 赠送给 ";
                String mTempStr = fromName + toName;
                TextPaint tp = holder.giftMessageText.getPaint();
                String giftNumStr = message.getMsg(); // 礼物个数
                TextPaint numTp = holder.giftNumText.getPaint();
                float widthAdWord = tp.measureText(ADWORD);
                float textlength = numTp.measureText(giftNumStr);
                float giftWidth = (float) MyUtils.dip2px(context, 33.0F);
                float withUserName = tp.measureText(mTempStr);
                // Width left for the names, in pixels: screen width minus a 30dp margin, the 33dp
                // gift image, the measured count and connecting word, and the left and right
                // padding of the gift row and both of its text views.
                float width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                        - MyUtils.dip2px(context, 30.0F) - giftWidth - textlength - widthAdWord - holder.giftView.getPaddingLeft() - holder.giftView.getPaddingRight() - holder.giftMessageText.getPaddingLeft() - holder.giftMessageText.getPaddingRight() - holder.giftNumText.getPaddingLeft() - holder.giftNumText.getPaddingRight();

                // Names are trimmed only when together they overflow. Example: 400px left, sender
                // 300px, receiver 200px; 500 > 400, so each gets 200px, the sender is ellipsized
                // to fit 200 and the receiver, not wider than 200, is kept. Names of a single
                // character are never cut.
                boolean isEllipsize = width < withUserName;

                if (isEllipsize) {
                    float aveLength = (float) (width / 2.0);
                    boolean tooLong = aveLength < tp.measureText(fromName);
                    if (tooLong) {
                        // 依次判断结果，将多余字符使用省略号省略
                        if (fromName != null && 1 < fromName.length()) {
                            fromName = TextUtils.ellipsize(fromName, tp, aveLength, TextUtils.TruncateAt.END).toString();
                        }
                    }

                    if (aveLength < tp.measureText(toName)) {
                        if (toName != null && 1 < toName.length()) {
                            toName = TextUtils.ellipsize(toName, tp, aveLength, TextUtils.TruncateAt.END).toString();
                        }
                    }
                }

                // Names pass through htmlEncode before Html.fromHtml, so characters such as < or &
                // in a nickname are shown as text rather than read as markup; String.valueOf turns
                // a null name into the text null.
                String msgStr = "<font color='#fff04d'>" + TextUtils.htmlEncode(String.valueOf(fromName)) + "</font>" + ADWORD + "<font color='#fff04d'>" + TextUtils.htmlEncode(String.valueOf(toName)) + "</font>" + " ";

                holder.giftMessageText.setText(Html.fromHtml(msgStr));
                // The count sits in its own view with its own paint, which is why its width was
                // measured separately above.
                holder.giftNumText.setText(message.getMsg());
                ImageLoader.getInstance().loadUrl(context, message.getImgUrl(), R.drawable.bg_translent, holder.giftImage);
            } else if (message.getMsgType() == 14) {
                // Type 14 shows an expression result; its section stays hidden unless both the
                // expression name and the result are non-empty.
                String fromName = message.getNickName();
                String expressionName = message.getExpressionName();
                String expressionResult = message.getExpressionResult();
                if (!TextUtils.isEmpty(expressionName) && !TextUtils.isEmpty(expressionResult)) {
                    String er = "<font color='#fff04d'>" + TextUtils.htmlEncode(String.valueOf(fromName)) + "</font>" + " " + TextUtils.htmlEncode(expressionName) + "的结果为 " + "<font color='#fff04d'>" + TextUtils.htmlEncode(expressionResult) + "</font>" + " ";
                    holder.expressionText.setText(Html.fromHtml(er));
                    holder.expressionView.setVisibility(View.VISIBLE);
                }
            } else if (message.getMsgType() == 16) {
                // Type 16 is a headwear gift and reuses the expression section and its text view.
                holder.expressionView.setVisibility(View.VISIBLE);
                String fromName = message.getNickName();
                String toName = message.getToName();
                String giftName = message.getCommodityName() + "头饰";

                String dayStr = "";
                // days of -1 shows the permanent label, a positive value shows that many days, and
                // 0 or any other negative value leaves the duration blank.
                int days = message.getDays();
                if (days == -1) {
                    dayStr = "永久";
                } else if (0 < days) {
                    dayStr = days + "天";
                }

                String mTempStr = fromName + toName;

                TextPaint tp = holder.expressionText.getPaint();
                float adlength = tp.measureText(" 赠送给   ");
                float giftlength = tp.measureText(giftName);
                float daylength = tp.measureText(dayStr);
                float textlength = tp.measureText(mTempStr);

                // The same halving of leftover width between sender and receiver as in the gift
                // branch, except that here the fixed parts are the connecting text, the headwear
                // name and the duration, all measured with the expression text's paint.
                float width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                        - MyUtils.dip2px(context, 30.0F) - adlength - giftlength - daylength - holder.expressionView.getPaddingLeft() - holder.expressionView.getPaddingRight() - holder.expressionText.getPaddingLeft() - holder.expressionText.getPaddingRight();

                boolean isEllipsize = width < textlength;

                if (isEllipsize) {
                    float aveLength = (float) (width / 2.0);
                    boolean tooLong = aveLength < tp.measureText(fromName);
                    if (tooLong) {
                        // 依次判断结果，将多余字符使用省略号省略
                        if (fromName != null && 1 < fromName.length()) {
                            fromName = TextUtils.ellipsize(fromName, tp, aveLength, TextUtils.TruncateAt.END).toString();
                        }
                    }

                    if (aveLength < tp.measureText(toName)) {
                        if (toName != null && 1 < toName.length()) {
                            toName = TextUtils.ellipsize(toName, tp, aveLength, TextUtils.TruncateAt.END).toString();
                        }
                    }
                }

                String msgStr = "<font color='#fea305'>" + TextUtils.htmlEncode(String.valueOf(fromName)) + "</font>" + " 赠送给 " + "<font color='#fea305'>" + TextUtils.htmlEncode(String.valueOf(toName)) + "</font>" + " " + TextUtils.htmlEncode(giftName) + " " + dayStr;

                holder.expressionText.setText(Html.fromHtml(msgStr));
            } else { // 未知类型
                // Unknown types hide the whole row; it is made visible again at the start of the
                // next bind.
                holder.itemView.setVisibility(View.GONE);
            }


            // These two handlers are attached on every bind whatever the type, replacing those
            // left from the holder's previous message.
            holder.messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a user card only when hosted in YYSRadioKRoomActivity and only when
                    // the sender's ssId differs from the logged-in account's, so tapping one's own
                    // message does nothing.
                    if (context instanceof YYSRadioKRoomActivity && message.getSsId() != AccountCache.getSsId()) {
                        MuteUserInfoDomain muteUserInfo = new MuteUserInfoDomain(0L, message.getSsId(), message.getAccId(), message.getAdminType());
                        ((YYSRadioKRoomActivity) context).presenter.showUserCard(muteUserInfo, 0L, message.getNickName());
                    }
                }
            });

            holder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (context instanceof YYSRadioKRoomActivity) {
                        ((YYSRadioKRoomActivity) context).presenter.mentionUser(message.getNickName());
                    }
                    // Returning true consumes the long press, so no further long-click handling
                    // runs on the text.
                    return true;
                }
            });

        }
    }

    /**
     * Holds the views for every row section at once; onBindViewHolder decides which of them are
     * visible for each message.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View messageView;
        private View roundBackground;
        private ImageView gifImage;
        private TextView nameText;
        private EmojiTextView messageText;
        private EmojiTextView purpleMessageText;

        /**
         * Views used by types 3 and 5 (giftLayout, joinMessageText) and by type 8 (giftView and
         * the gift text, image and count).
         */
        private View giftView;
        private EmojiTextView joinMessageText;
        private LinearLayout giftLayout;
        private EmojiTextView giftMessageText;
        private ImageView giftImage;
        private TextView giftNumText;

        /**
         * Shared by types 14 and 16.
         */
        private View expressionView;
        private EmojiTextView expressionText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.ll_MessView);
            roundBackground = itemView.findViewById(R.id.ll_bg_msg_round);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            messageText = (EmojiTextView) itemView.findViewById(R.id.etv_message);
            gifImage = (ImageView) itemView.findViewById(R.id.iv_imgGif);
            purpleMessageText = (EmojiTextView) itemView.findViewById(R.id.etv_messg_purple);

            giftView = itemView.findViewById(R.id.ll_giftView);
            joinMessageText = (EmojiTextView) itemView.findViewById(R.id.etv_message_join);
            giftLayout = (LinearLayout) itemView.findViewById(R.id.lay_oinView);
            giftMessageText = (EmojiTextView) itemView.findViewById(R.id.etv_message_gift);
            giftImage = (ImageView) itemView.findViewById(R.id.img_url);
            giftNumText = (TextView) itemView.findViewById(R.id.tv_gift_num);

            expressionView = itemView.findViewById(R.id.ll_expressionView);
            expressionText = (EmojiTextView) itemView.findViewById(R.id.etv_message_expression);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ChatRoomMsgDomain message, int position);
    }

    /***
     * 用户等级（vip 贵族）+ 昵称
     */
    private void setVipEmojiText(final EmojiTextView msgText, final long vipId, final String vipRes, String remarkUrl, final String nickName,
                                 final String msg) {

        // The message string becomes the view's tag, marking which message it currently shows;
        // every later step returns early once the tag is no longer this exact object, so bitmaps
        // that arrive after the row was rebound are dropped.
        msgText.setTag(msg);
        if (TextUtils.isEmpty(remarkUrl)) {
            setEmojiTextWithAvatar(msgText, vipId, vipRes, null, nickName, msg);
        } else {
            // With a remark URL the remark image loads first; success continues with the bitmap
            // and failure continues with null, so the text is still drawn either way.
            ImageLoader.getInstance().loadBitmap(context, remarkUrl, 0, new ImageLoader.LoadBitmapListener() {

                @Override
                public void onResourceReady(final Bitmap bitmap) {

                    setEmojiTextWithAvatar(msgText, vipId, vipRes, bitmap, nickName, msg);
                }

                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onLoadFailed() {

                    setEmojiTextWithAvatar(msgText, vipId, vipRes, null, nickName, msg);
                }
            });
        }
    }

    private void setEmojiTextWithAvatar(final EmojiTextView msgText, final long vipId, final String vipRes, final Bitmap remarkBitmap, final String nickName, final String msg) {

        // Compares references, not content: the check is that the tag is still the exact string
        // set during this bind.
        if (msgText.getTag() != msg) {
            return;
        }
        // Without a badge URL the text is drawn at once; otherwise it is drawn when the badge load
        // finishes, with a null badge if that load fails.
        if (TextUtils.isEmpty(vipRes)) {

            msgText.setEmojiBitmapText(nickName, msg, vipId, null, remarkBitmap);

        } else {

            ImageLoader.getInstance().loadBitmap(context, vipRes, 0, new ImageLoader.LoadBitmapListener() {

                @Override
                public void onResourceReady(Bitmap bitmap) {

                    if (msgText.getTag() != msg) {
                        return;
                    }
                    msgText.setEmojiBitmapText(nickName, msg, vipId, bitmap, remarkBitmap);
                }

                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onLoadFailed() {

                    if (msgText.getTag() != msg) {
                        return;
                    }
                    msgText.setEmojiBitmapText(nickName, msg, vipId, null, remarkBitmap);
                }
            });
        }
    }

    /**
     * Broadcast counterpart of setVipEmojiText: it loads the remark image, then imgUrl, then calls
     * setBroadcastEmojiBitmapText, which takes no vipId.
     */
    private void setEmojiTextWithUrl(final EmojiTextView msgText, final String imgUrl, String remarkUrl,
                                     final String nickName, final String msg) {

        // Same tag guard as the chat path, applied to the broadcast text view.
        msgText.setTag(msg);
        if (TextUtils.isEmpty(remarkUrl)) {
            setEmojiTextWithBitmap(msgText, imgUrl, null, nickName, msg);
        } else {

            ImageLoader.getInstance().loadBitmap(context, remarkUrl, 0, new ImageLoader.LoadBitmapListener() {

                @Override
                public void onResourceReady(Bitmap bitmap) {
                    setEmojiTextWithBitmap(msgText, imgUrl, bitmap, nickName, msg);
                }

                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onLoadFailed() {

                    setEmojiTextWithBitmap(msgText, imgUrl, null, nickName, msg);

                }
            });
        }
    }

    private void setEmojiTextWithBitmap(final EmojiTextView msgText, final String imgUrl, final Bitmap remarkBitmap,
                                        final String nickName, final String msg) {
        if (msgText.getTag() != msg) {
            return;
        }
        // Draws the broadcast text at once when imgUrl is empty, otherwise after that image loads
        // or fails; each path re-checks the tag before drawing.
        if (TextUtils.isEmpty(imgUrl)) {
            msgText.setBroadcastEmojiBitmapText(nickName, msg, null, remarkBitmap);
        } else {
            ImageLoader.getInstance().loadBitmap(context, imgUrl, 0, new ImageLoader.LoadBitmapListener() {

                @Override
                public void onResourceReady(Bitmap bitmap) {
                    if (msgText.getTag() != msg) {
                        return;
                    }
                    msgText.setBroadcastEmojiBitmapText(nickName, msg, bitmap, remarkBitmap);
                }

                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onLoadFailed() {
                    if (msgText.getTag() != msg) {
                        return;
                    }
                    msgText.setBroadcastEmojiBitmapText(nickName, msg, null, remarkBitmap);

                }
            });
        }
    }

}
