/*
 * Lists ChatUserSkillModelDomain entries, each row showing avatar, nickname, sex, age, skill name,
 * optional video and voice samples and a formatted price. An optional headerView adds one extra
 * position: getItemCount counts it, and getItemViewType marks the last position as type 0, which
 * createItemViewHolder answers by wrapping headerView instead of inflating a row. Video and voice
 * taps go to OnShowVoiceAndVideoClickListener with the tapped entry's URLs. Taps on the user area
 * go to OnItemClickListener with the entry and its position. Each listener is optional, and taps
 * are dropped while it is null.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢单服务猫界面
 */
public class GrabSingerAdapter extends RecyclerView.Adapter {

    private OnItemClickListener itemClickListener;
    /**
     * Shared by bindItemViewHolder and the holder's click handlers, which all index it by adapter
     * position.
     */
    private List<ChatUserSkillModelDomain> singerList = new ArrayList<>();
    private Activity activity;

    /**
     * While null the list holds only entry rows; when set it counts as one extra position.
     */
    private View headerView;
    /**
     * Set through setOnShowAndVideoClickListener; the video and voice handlers check it for null
     * before each call.
     */
    private OnShowVoiceAndVideoClickListener showVoiceAndVideoClickListener;

    public GrabSingerAdapter(Activity activity, List<ChatUserSkillModelDomain> orderList) {
        this.activity = activity;
        this.singerList = orderList;
    }

    public void setOnShowAndVideoClickListener(OnShowVoiceAndVideoClickListener showVoiceAndVideoClickListener) {
        this.showVoiceAndVideoClickListener = showVoiceAndVideoClickListener;
    }

    @Override
    public int getItemCount() {
        // Three entries with a header give 4 positions, and without a header 3.
        return null == headerView ? singerList.size() : singerList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three entries and a header, position 3 is type 0 and positions 0 to 2 are type 1.
        if (headerView != null && position == getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private View userLayout;
        private ImageView headView;
        private TextView nickNameView;
        private ImageView sexView;
        private TextView ageView;

        private TextView skillNameView;
        private ImageView videoView;
        private RelativeLayout voiceLayout;
        private ImageView voicePlayView;
        private TextView voiceLengthView;
        private TextView priceView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            userLayout = itemView.findViewById(R.id.rel_layout_user);
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
            sexView = (ImageView) itemView.findViewById(R.id.iv_sex);
            ageView = (TextView) itemView.findViewById(R.id.tv_age);

            skillNameView = (TextView) itemView.findViewById(R.id.tv_skill_name);
            videoView = (ImageView) itemView.findViewById(R.id.iv_video);
            voiceLayout = (RelativeLayout) itemView.findViewById(R.id.layout_skill_voice);
            voicePlayView = (ImageView) itemView.findViewById(R.id.iv_skill_voice_play);
            voiceLengthView = (TextView) itemView.findViewById(R.id.tv_skill_voice_length);
            priceView = (TextView) itemView.findViewById(R.id.tv_skill_price);

            // Video taps pass the row's video URL to onVideoPlayClick.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time; NO_POSITION is skipped so singerList is never indexed with
                    // it.
                    int position = getLayoutPosition();
                    if (null != showVoiceAndVideoClickListener && position != RecyclerView.NO_POSITION) {
                        showVoiceAndVideoClickListener.onVideoPlayClick(singerList.get(position).getVideoUrl());
                    }
                }
            });

            // Set once in the constructor rather than on each bind, because the entry is looked up
            // from the position when the tap happens.
            voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    if (null != showVoiceAndVideoClickListener && position != RecyclerView.NO_POSITION) {
                        // The row's play icon is passed along with the audio URL, letting the
                        // listener act on the view of the tapped row.
                        showVoiceAndVideoClickListener.onVoicePlayClick(singerList.get(position).getAudioUrl(), voicePlayView);
                    }
                }
            });
        }
    }

    /**
     * The second argument receives the view type from onCreateViewHolder, despite its name.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int position) {
        ItemViewHolder holder;
        // 视图类型 0 为头部视图
        if (headerView != null && position == 0) {
            // Type 0 wraps the single headerView instance itself instead of inflating
            // grab_singer_list_item.
            holder = new ItemViewHolder(headerView);
        } else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.grab_singer_list_item, parent, false);
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }

    public void bindItemViewHolder(final ItemViewHolder holder, int position) {

        // The position indexes singerList directly, with no offset for the header.
        final ChatUserSkillModelDomain singer = singerList.get(position);

        if (singer != null) {
            String name = singer.getNickname();
            if (!TextUtils.isEmpty(name)) {
                holder.nickNameView.setText(name);
            } else {
                holder.nickNameView.setText("");
            }

            // Loaded rounded with 6 as the rounding argument and the default chat avatar as
            // placeholder.
            ImageLoader.getInstance().loadRoundUrl(activity, singer.getProfilePath(), R.drawable.chat_avatar_defalut, 6, holder.headView);
            UserDomainUtil.letSexShow(singer.getSex(), holder.sexView);
            // Concatenating with an empty string turns the numeric age into text.
            holder.ageView.setText(singer.getAge() + "");

            holder.skillNameView.setText(singer.getSkillTypeName());

            // The video icon is shown only for a non-empty video URL and is otherwise removed with
            // GONE, so a recycled row does not keep the icon of a previous entry.
            if (!TextUtils.isEmpty(singer.getVideoUrl())) {
                holder.videoView.setVisibility(View.VISIBLE);
            } else {
                holder.videoView.setVisibility(View.GONE);
            }

            // The same rule applies to the voice area: it shows only when an audio URL exists.
            if (!TextUtils.isEmpty(singer.getAudioUrl())) {
                holder.voiceLayout.setVisibility(View.VISIBLE);
            } else {
                holder.voiceLayout.setVisibility(View.GONE);
            }
            // A duration of 15 is shown as 15" with a trailing double quote.
            holder.voiceLengthView.setText(singer.getAudioDuration() + "\"");
            // The price text comes from UserDomainUtil.formatSkillPrice using the price, its price
            // type and that type's count.
            holder.priceView.setText(UserDomainUtil.formatSkillPrice(singer.getPrice(), singer.getPriceType(), singer.getPriceTypeNum()));

            // Unlike the media handlers, this one is set on each bind and captures the entry
            // object, and it is attached to userLayout only.
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(singer, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ChatUserSkillModelDomain order, int position);
    }

    public interface OnShowVoiceAndVideoClickListener {
        void onVoicePlayClick(String audioUrl, ImageView iv);

        void onVideoPlayClick(String videoUrl);
    }
}
