/*
 * Lists ChatUserSkillComment reviews, each with a masked nickname, a star rating and numeric
 * score, a relative post time and the comment text. maskNickname uses hasValidChar and
 * isValidXmlChar to decide whether to keep one or two trailing chars of the nickname.
 * formatTimeAgo turns the post time into relative text by comparing it with the device clock at
 * bind time. A row's time text is therefore fixed when it is bound and changes only when the row
 * is bound again.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatUserSkillComment;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.RatingBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SkillCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Millisecond lengths of a minute, an hour and a day, used by formatTimeAgo for its
     * thresholds.
     */
    private static final long MINUTE = 60000L;
    private static final long HOUR = 3600000L;
    private static final long DAY = 86400000L;

    private Context context;
    private List<ChatUserSkillComment> comments;

    public SkillCommentAdapter(Context context, List<ChatUserSkillComment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_skill_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatUserSkillComment comment = comments.get(position);
        CommentViewHolder commentHolder = (CommentViewHolder) holder;

        commentHolder.nameView.setText(maskNickname(comment.getNickname()));
        // The same score drives both the star widget and the number shown beside it.
        commentHolder.ratingBar.setStar(comment.getScore());
        commentHolder.scoreView.setText(String.valueOf(comment.getScore()));
        // getAddDate is read as epoch milliseconds by the Date(long) constructor.
        commentHolder.timeView.setText(formatTimeAgo(new Date(comment.getAddDate())));
        commentHolder.wordView.setText(comment.getContent());
    }

    /**
     * Returns true as soon as one char passes isValidXmlChar; an empty string returns false.
     */
    private boolean hasValidChar(String str) {
            char[] chars = str.toCharArray();
            boolean hasValidChar = false;
            int i = 0;
            for (int len = chars.length; i < len; i++) {
                if (isValidXmlChar(chars[i])) {
                    hasValidChar = true;
                    break;
                }
            }
        return hasValidChar;
    }

    /**
     * Tests a single UTF-16 char. Values 0xD800–0xDFFF, 0xFFFE, 0xFFFF and the controls 0x1–0x1F
     * other than tab, line feed and carriage return fail.
     */
    private boolean isValidXmlChar(char codePoint) {
            return codePoint == 0x0
                    || codePoint == 0x9
                    || codePoint == 0xA
                    || codePoint == 0xD
                    || (codePoint >= 0x20 && codePoint <= 0xD7FF)
                    || (codePoint >= 0xE000 && codePoint <= 0xFFFD)
                    || (codePoint >= 0x10000 && codePoint <= 0x10FFFF);
    }
    /**
     * 掩盖昵称
     *
     * @param name
     * @return
     */
    private String maskNickname(String name) {
        // Null and empty names are returned unchanged.
        String finalStr = name;
        if (!TextUtils.isEmpty(name)) {
            int len = name.length();
            // "Alice" ends in "ce", which passes, so it becomes "****e", and a one-char name
            // becomes "*". Both trailing chars are kept only when both fail, as the two surrogate
            // halves of one supplementary character do, so such a final character is not split.
            if (2 <= len) {
                if (hasValidChar(name.substring(len - 2)))
                    finalStr = "****" + name.substring(len - 1);
                else
                    finalStr = "****" + name.substring(len - 2);
            } else
                finalStr = "*";
        }

        return finalStr;
    }

    /**
     * 格式化为几时几分前
     *
     * @param date
     * @return
     */
    private String formatTimeAgo(Date date) {
        // A null date gives an empty string.
        if (date == null)
            return "";

        StringBuilder builder = new StringBuilder();
        Date curDate = new Date(System.currentTimeMillis());
        // Used only when the difference is a day or more; it formats in the device's default time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // A negative difference, from a timestamp ahead of the device clock, falls into the first
        // branch and shows 刚刚.
        long diff = curDate.getTime() - date.getTime();
        if (MINUTE > diff) {
            builder.append("刚刚");
        } else if (MINUTE * 30 > diff) {
            builder.append(diff / MINUTE);
            builder.append("分钟前");
        } else if (HOUR > diff) {
            builder.append("半小时前");
        } else if (DAY > diff) {
            // For example, 5 h 50 min divides down to 5 and shows 5小时前.
            builder.append(diff / HOUR).append("小时前");
        } else {
            // At 24 hours or more, the plain year-month-day date is shown instead of a relative
            // time.
            builder.append(format.format(date));
        }

        return builder.toString();
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder{
        EmojiTextView nameView;
        RatingBar ratingBar;
        TextView scoreView;
        TextView timeView;
        TextView wordView;

        public CommentViewHolder(View itemView) {
            super(itemView);

            nameView = (EmojiTextView) itemView.findViewById(R.id.tv_skill_comment_name);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_skill_comment);
            scoreView = (TextView) itemView.findViewById(R.id.tv_skill_comment_score);
            timeView = (TextView) itemView.findViewById(R.id.tv_skill_comment_time);
            wordView = (TextView) itemView.findViewById(R.id.tv_skill_comment_word);
        }
    }
}
