/*
 * Binds a list of followed users into RecyclerView rows, each showing avatar, nickname, VIP badge,
 * sex, age and a follow-state icon. onCreateViewHolder inflates one row layout, and
 * AttentionViewHolder looks up its views once; onBindViewHolder then fills them from the
 * UserFollowDomain at that position. Taps on the avatar and on the follow icon are not handled
 * here. They are forwarded, with the row's layout position, to the one OnAttentionClickListener
 * given through setAttentionClickListener, and with no listener set the taps do nothing.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

/**
 * 我的关注
 */
public class FollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept by reference as passed in, so callers that change this list must notify the adapter
     * themselves; it may be null, which getItemCount treats as empty.
     */
    private List<UserFollowDomain> followList;
    /**
     * Stays null until setAttentionClickListener is called; both click handlers check it at tap
     * time before use.
     */
    private OnAttentionClickListener attentionClickListener;

    public FollowListAdapter(Context context, List<UserFollowDomain> followList) {
        this.context = context;
        this.followList = followList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_list, parent, false);
        // 创建一个ViewHolder
        return new AttentionViewHolder(view);
    }


    /**
     * 绑定数据到View上
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserFollowDomain domain = followList.get(position);
        // The cast holds because onCreateViewHolder only ever creates AttentionViewHolder.
        AttentionViewHolder viewHolder = (AttentionViewHolder) holder;

        // The stored profile path is turned into an image address by YYSCOSClient with 40 and 40
        // as its size arguments, and the default chat avatar drawable is passed to the loader as
        // placeholder.
        String path = YYSCOSClient.pullSizeImagePath(context, domain.getProfilePath(), 40, 40);
        ImageLoader.getInstance().loadUrl(context, path, R.drawable.chat_avatar_defalut, viewHolder.headView);

        viewHolder.nicknameView.setText(domain.getNickname());

        // Rows are recycled, so both branches set visibility: only a vipIsValid of exactly 1 shows
        // the badge, and any other value hides it with GONE so the row keeps no space for it.
        if (domain.getVipIsValid() == 1) {
            viewHolder.vipView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrl(context, domain.getVipIcoUrl2(), 0, viewHolder.vipView);
        } else {
            viewHolder.vipView.setVisibility(View.GONE);
        }
        // 性别
        UserDomainUtil.letSexShow(domain.getSex(), viewHolder.sexView);
        //年龄
        viewHolder.ageView.setText(domain.getAge() + "");
        //关注图标
        if (1 == domain.getRelation()) {
            // A relation of exactly 1 shows the "on" icon and every other value gets the plain
            // follow icon; both branches set an image, so a recycled row never keeps the previous
            // user's state.
            viewHolder.attentionView.setImageResource(R.drawable.follow_attention_on);
        } else {
            viewHolder.attentionView.setImageResource(R.drawable.follow_attention);
        }
    }


    /**
     * 获取条目数量
     */
    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return null == followList ? 0 : followList.size();
    }

    /**
     * Non-static inner class, so its click handlers read the adapter's current
     * attentionClickListener at tap time, including one set after the rows were bound.
     */
    class AttentionViewHolder extends RecyclerView.ViewHolder {
        ImageView headView;
        TextView nicknameView;
        ImageView vipView;
        ImageView redView;
        ImageView sexView;
        TextView ageView;

        ImageView attentionView;

        public AttentionViewHolder(View view) {
            super(view);
            headView = (ImageView) view.findViewById(R.id.iv_follow_item_head);
            nicknameView = (TextView) view.findViewById(R.id.tv_follow_item_nickname);
            vipView = (ImageView) view.findViewById(R.id.iv_follow_item_vip);
            redView = (ImageView) view.findViewById(R.id.tv_follow_item_red);
            sexView = (ImageView) view.findViewById(R.id.tv_follow_item_sex);
            ageView = (TextView) view.findViewById(R.id.tv_follow_item_age);

            attentionView = (ImageView) view.findViewById(R.id.iv_follow_item_attention);

            // Avatar taps are reported through onHeadClick with the row position.
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time rather than captured at bind time, so the reported position
                    // follows later moves of the row.
                    int position = getLayoutPosition();
                    if (null != attentionClickListener) {
                        attentionClickListener.onHeadClick(position);
                    }
                }
            });

            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    if (null != attentionClickListener) {
                        // The icon view itself is passed along with the position, letting the
                        // listener act on that exact view.
                        attentionClickListener.onAttentionIconClick(attentionView, position);
                    }
                }
            });
        }
    }

    public void setAttentionClickListener(OnAttentionClickListener attentionClickListener) {
        this.attentionClickListener = attentionClickListener;
    }

    public interface OnAttentionClickListener {
        void onHeadClick(int position);

        void onAttentionIconClick(ImageView imageView, int position);
    }
}
