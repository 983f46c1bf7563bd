/*
 * Binds each talent in the list to a row of item_talent_classlist. A row shows the nickname, a
 * profile image, an age badge that depends on sex, the voice clip length, the order count, a
 * formatted price and the online state. bindItem sets new click listeners on the row and on its
 * voice area at each bind. Each listener captures the talent of that bind and forwards to one of
 * two listener fields, which are read at click time. The constructor replaces the initial empty
 * list with the caller's list by reference, so later edits to that list show after a notify call.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新星达人列表适配器
 */
public class TalentNewAdapter extends RecyclerView.Adapter {
    /**
     * The empty ArrayList is always overwritten by the constructor argument. A null argument
     * therefore leaves this field null and makes getItemCount throw.
     */
    private List<ChatUserSkillModelDomain> talents = new ArrayList<ChatUserSkillModelDomain>();
    private Activity activity;
    private OnItemVoiceClickListener onItemVoiceClickListener;
    private OnItemClickListener onItemClickListener;

    public TalentNewAdapter(Activity activity, List<ChatUserSkillModelDomain> userDomains) {
        this.activity = activity;
        this.talents = userDomains;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list passed in must be non-null.
        return talents.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_talent_classlist,
                parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItem(final ItemViewHolder holder, int position) {
        final ChatUserSkillModelDomain talent = talents.get(position);
        // A null entry skips all binding, including the click listeners, so the row keeps the
        // listeners and texts of its previous bind.
        if (talent != null) {
            String nickname = talent.getNickname();
            // An empty nickname clears the name text, so a recycled row does not keep an
            // earlier name.
            if (!TextUtils.isEmpty(nickname)) {
                holder.name.setText(nickname);
            } else {
                holder.name.setText("");
            }

            // The stored profile path goes through YYSCOSClient.pullSizeImagePath with 78 and 78
            // before loading, with round_head_default passed to ImageLoader for the cover.
            String profilePath = YYSCOSClient.pullSizeImagePath(activity, talent.getProfilePath(), 78, 78);
            ImageLoader.getInstance().loadUrl(
                    activity, profilePath,
                    R.drawable.round_head_default, holder.cover);
            // Only the value 1 takes this branch. Any other sex value, including 0, gets the
            // second badge.
            if (talent.getSex() == 1) {//男
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
            } else {//女
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
            }
            // Concatenating an empty string makes the argument a String, so setText takes the text
            // overload rather than the resource-id one.
            holder.age.setText(talent.getAge() + "");
            // The duration is followed by two apostrophes, e.g. 15 becomes 15''.
            holder.voiceLength.setText(talent.getAudioDuration() + "''");
            // The order count is placed inside the fixed text, e.g. 3 orders become 接单3次.
            holder.number.setText("接单" + talent.getOrderNum() + "次");
            // Price, price type and price type number all go to UserDomainUtil.formatSkillPrice2,
            // which builds the shown amount.
            holder.amount.setText(UserDomainUtil.formatSkillPrice2(talent.getPrice(),
                    talent.getPriceType(), talent.getPriceTypeNum()));

            int onlineState = talent.getOnlineSate();
            // An online state of 1 shows 在线. Any other value shows the minutes from
            // getOnlineMinute formatted by MyUtils.formatElapsedMinutes.
            if (onlineState == 1) {
                holder.time.setText("在线");
            } else {
                holder.time.setText(MyUtils.formatElapsedMinutes(talent.getOnlineMinute()));
            }

            // A new listener is set on each bind, so a recycled row reports the talent it was last
            // bound to, paired with the holder's layout position at click time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(talent, holder.getLayoutPosition());
                    }
                }
            });
            // The voice area has its own listener. It passes the row's play icon view to the
            // callback along with the talent and position.
            holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemVoiceClickListener != null) {
                        onItemVoiceClickListener.onItemVoiceClick(talent, holder.getLayoutPosition(), holder.voicePlayIcon);
                    }
                }
            });
        }
    }

    /**
     * Views are looked up once per inflated row and reused across binds.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView name;
        private LinearLayout ageLayout;
        private TextView age;
        private RelativeLayout voiceLayout;
        private ImageView voicePlayIcon;
        private TextView voiceLength;
        private TextView time;
        private TextView number;
        private TextView amount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            ageLayout = (LinearLayout) itemView.findViewById(R.id.ll_age);
            age = (TextView) itemView.findViewById(R.id.tv_age);
            voiceLayout = (RelativeLayout) itemView.findViewById(R.id.rl_skill_voice);
            voicePlayIcon = (ImageView) itemView.findViewById(R.id.iv_skill_voice_play);
            voiceLength = (TextView) itemView.findViewById(R.id.tv_skill_voice_length);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            number = (TextView) itemView.findViewById(R.id.tv_number);
            amount = (TextView) itemView.findViewById(R.id.tv_amount);
        }
    }

    /**
     * Both listener fields are read inside the click handlers, so they can be set before or after
     * rows are bound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemVoiceClickListener(OnItemVoiceClickListener onItemVoiceClickListener) {
        this.onItemVoiceClickListener = onItemVoiceClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ChatUserSkillModelDomain talent, int position);
    }

    public interface OnItemVoiceClickListener {
        void onItemVoiceClick(ChatUserSkillModelDomain talent, int position, ImageView icon);
    }
}
