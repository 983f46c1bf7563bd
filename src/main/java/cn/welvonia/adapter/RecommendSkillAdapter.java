/*
 * Lists users' skill offers; each row pairs a media preview with the user's avatar, name, gender,
 * VIP badge, skill type, price, order count and score. Media handling is passed to a parallel list
 * of VideoListItem objects at the same index as the skill list, and each bind hands that item the
 * row's views and a media path. setResetPending lets the owner ask that the next bound item
 * receive setActive(null, 0). Buttons and the row body are wired once per holder. Their handlers
 * look up the model by layout position at tap time, then forward it to the chat or order listener
 * or open YYSSkillActivity.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSSkillActivity;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.widget.videolistplayer.model.VideoListItem;
import cn.welvonia.widget.videolistplayer.videolist.widget.ScaleType;
import cn.welvonia.widget.videolistplayer.videolist.widget.TextureVideoView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class RecommendSkillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Read both during binding and by the click handlers; getItemCount treats null as an empty
     * list.
     */
    private List<ChatUserSkillModelDomain> skillList;
    /**
     * Must hold at least as many entries as skillList, since onBindViewHolder reads it at the same
     * index.
     */
    private List<VideoListItem> videoItemList;
    private OnChatClickListener chatClickListener;
    private OnOrderPlaceClickListener orderPlaceClickListener;
    private MediaPlayer mediaPlayer;
    /**
     * One-shot flag, consumed by whichever row binds next after it is set.
     */
    private boolean resetPending;

    public RecommendSkillAdapter(Context context, List<ChatUserSkillModelDomain> skills,List<VideoListItem> videoItemList) {
        this.context = context;
        this.skillList = skills;
        this.mediaPlayer = null;
        this.videoItemList=videoItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_order_tab_rv, parent, false);
        return new SkillViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ChatUserSkillModelDomain model = skillList.get(position);
        SkillViewHolder skillViewHolder = (SkillViewHolder) viewHolder;
        // Each position has its own VideoListItem. The holder's views are passed to it on every
        // bind, so a recycled holder is given to whichever item is bound to it now.
        VideoListItem videoItem=videoItemList.get(position);
        if(videoItem.isPlaying()) {
        }
        videoItem.bindViews(model.getSkillCoverFull(), skillViewHolder.videoView, skillViewHolder.coverImage,skillViewHolder.playButton,skillViewHolder.audioTrackView,skillViewHolder.voiceTimeText);

        // A skill with no video URL falls back to its audio URL, which goes through the same
        // setVideoPath call.
        if(TextUtils.isEmpty(model.getVideoUrl()))
            videoItem.setVideoPath(model.getAudioUrl());
        else
            videoItem.setVideoPath(model.getVideoUrl());

        // Only the first row bound after setResetPending(true) gets setActive(null, 0); the flag
        // is then cleared, so later binds skip this step.
        if(resetPending){
            videoItem.setActive(null, 0);
            resetPending=false;
        }

        Log.d("onBindViewHolder enter");
        // Requests a 40 by 40 variant of the profile image path, then loads it as a circle with
        // the default head drawable as placeholder.
        String iconUrl= YYSCOSClient.pullSizeImagePath(context,model.getProfilePath(),40,40);
        ImageLoader.getInstance().displayCircleImage(context, iconUrl, R.drawable.circle_head_default,  skillViewHolder.headImage);
        skillViewHolder.nickNameText.setText(model.getNickname());
        UserDomainUtil.letSexShow(model.getSex(),skillViewHolder.genderIcon);
        // The badge shows only when getVipIsValid is exactly 1. Otherwise it is hidden, so a
        // recycled row does not keep a previous user's badge.
        if (model.getVipIsValid() == 1) {
            skillViewHolder.levelIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(context, model.getVipIcoUrl2(), 0,  skillViewHolder.levelIcon);
        } else {
            skillViewHolder.levelIcon.setVisibility(View.GONE);
        }
        skillViewHolder.typeText.setText(model.getSkillTypeName());
        skillViewHolder.priceText.setText(UserDomainUtil.formatSkillPrice(model.getPrice(),model.getPriceType(),model.getPriceTypeNum()));
        skillViewHolder.orderCountText.setText("接单数："+model.getOrderNum());
        skillViewHolder.commentText.setText("评分："+model.getSkillScore());
    }

    @Override
    public int getItemCount() {
        return skillList == null ? 0 : skillList.size();
    }

    /**
     * Takes effect only when a row is next bound, so a rebind is needed before the reset reaches
     * any item.
     */
    public void setResetPending(boolean resetPending){
        this.resetPending=resetPending;
    }

    public void setOnChatClickListener(OnChatClickListener listener) {
        this.chatClickListener = listener;
    }

    public void setOnOrderPlaceClickListener(OnOrderPlaceClickListener listener) {
        this.orderPlaceClickListener = listener;
    }

    /**
     * Finds every row view once and installs the click handlers here, so handlers are not
     * recreated on each bind. Each handler resolves its model from getLayoutPosition when tapped,
     * not from a position captured at bind time.
     */
    class SkillViewHolder extends RecyclerView.ViewHolder {
        ImageView headImage;
        TextView nickNameText;
        ImageView genderIcon;
        ImageView levelIcon;
        ImageView labelIcon;
        TextView typeText;
        TextView priceText;
        TextView orderCountText;
        TextView commentText;
        Button chatButton;
        Button orderPlaceButton;
        TextureVideoView videoView;
        CircularProgressBar progressBar;
        ImageView coverImage;
        ImageButton playButton;
        ImageView voiceAnimImage;
        GifImageView audioTrackView;
        View skillLayout;
        TextView voiceTimeText;

        public SkillViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.iv_reco_skill_item_head);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_reco_skill_item_nick_name);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_order_gender);
            levelIcon = (ImageView) itemView.findViewById(R.id.iv_reco_skill_item_level);
            labelIcon = (ImageView) itemView.findViewById(R.id.iv_reco_skill_item_label);
            typeText = (TextView) itemView.findViewById(R.id.iv_reco_skill_item_type);
            priceText = (TextView) itemView.findViewById(R.id.iv_reco_skill_item_price);
            orderCountText = (TextView) itemView.findViewById(R.id.iv_reco_skill_item_order_count);
            commentText = (TextView) itemView.findViewById(R.id.iv_reco_skill_item_comment);
            chatButton = (Button) itemView.findViewById(R.id.btn_order_chat);
            orderPlaceButton = (Button) itemView.findViewById(R.id.btn_order_place);
            videoView = (TextureVideoView) itemView.findViewById(R.id.sv_skill_video);
            progressBar = (CircularProgressBar) itemView.findViewById(R.id.video_progress);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_skill_cover);
            playButton = (ImageButton) itemView.findViewById(R.id.ib_skill_play);
            voiceAnimImage = (ImageView) itemView.findViewById(R.id.iv_skill_voice_anim);
            audioTrackView = (GifImageView) itemView.findViewById(R.id.giv_recommend_skill_audio_track);
            skillLayout = itemView.findViewById(R.id.layout_skill);
            voiceTimeText = (TextView) itemView.findViewById(R.id.tv_recommend_skill_voice_time);

            videoView.setScaleType(ScaleType.FIT_CENTER);

            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatClickListener != null) {
                        int position = getLayoutPosition();
                        // getLayoutPosition returns NO_POSITION while the row has no valid adapter
                        // position; skipping that case keeps skillList from being indexed with -1.
                        if (position != RecyclerView.NO_POSITION) {
                            ChatUserSkillModelDomain model = skillList.get(position);
                            chatClickListener.onChatClick(model, position);
                        }
                    }
                }
            });

            orderPlaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderPlaceClickListener != null) {
                        int position = getLayoutPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            ChatUserSkillModelDomain model = skillList.get(position);
                            orderPlaceClickListener.onOrderPlaceClick(model, position);
                        }
                    }
                }
            });

            // Tapping the row body opens YYSSkillActivity with ssId and skillId passed as string
            // extras. This is gated on orderPlaceClickListener being set, and that listener itself
            // is not called here.
            skillLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderPlaceClickListener != null) {
                        int position = getLayoutPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            ChatUserSkillModelDomain model = skillList.get(position);
                            Intent intent = new Intent(context, YYSSkillActivity.class);
                            intent.putExtra("ssId", model.getSsId()+"");
                            intent.putExtra("skillId", model.getSkillId()+"");
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    public interface OnChatClickListener {
        void onChatClick(ChatUserSkillModelDomain domain, int position);
    }

    public interface OnOrderPlaceClickListener {
        void onOrderPlaceClick(ChatUserSkillModelDomain domain, int position);
    }
}
