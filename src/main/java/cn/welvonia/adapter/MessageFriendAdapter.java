/*
 * Lists followed users as rows with avatar, nickname and an age badge whose background depends on
 * sex. The adapter keeps a reference to the caller's list rather than a copy, and counts rows from
 * it. Rows are inflated from one layout, so every holder is an ItemViewHolder. bindItemView fills
 * the views and sets fresh listeners on each bind. The message icon and the avatar each report the
 * user and the row's current layout position to their own optional listener.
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
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.YYMusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息好友列表  adapter
 *
 */
public class MessageFriendAdapter extends RecyclerView.Adapter{

    private Activity activity;
    private List<UserFollowDomain> friends=new ArrayList<>();

    private OnItemClickListener itemClickListener;

    private OnItemClickListener headClickListener;

    public MessageFriendAdapter(Activity activity, List<UserFollowDomain> friendList) {
        super();
        this.activity = activity;
        this.friends = friendList;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return createItemViewHolder(
                parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // The cast holds because createItemViewHolder is the only source of holders and always
        // returns ItemViewHolder.
        bindItemView((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attach set to false gives the row the RecyclerView's
        // layout params and leaves adding the view to the RecyclerView.
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.item_message_friend, parent, false));
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private LinearLayout ageLayout;
        private TextView ageView;
        private ImageView messageButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            ageLayout = (LinearLayout) itemView.findViewById(R.id.ll_age);
            ageView = (TextView) itemView.findViewById(R.id.tv_age);
            messageButton = (ImageView) itemView.findViewById(R.id.iv_msg);
        }
    }

    /**
     * Binds one user into a holder; the listeners it sets close over this user, so they are
     * replaced on every bind.
     */
    public void bindItemView(final ItemViewHolder holder,final int position) {
        final UserFollowDomain follow= friends.get(position);
        // A null entry skips all binding, so the holder keeps whatever it showed last.
        if (follow!=null){
            String nickName=follow.getNickname();
            // An empty nickname clears the name the recycled holder showed before.
            if (!TextUtils.isEmpty(nickName)){
                holder.nameView.setText(nickName);
            }else {
                holder.nameView.setText("");
            }
            // The avatar URL comes from YYMusicUtils.getImageUrl with argument 2, and
            // circle_head_default serves as the placeholder.
            ImageLoader.getInstance().loadUrl(activity, YYMusicUtils.getImageUrl(follow.getProfilePath(), 2), R.drawable.circle_head_default, holder.avatarView);

            // Sex 1 picks bg_nan_img; every other value, 0 included, picks bg_nv_img.
            if (follow.getSex()==1){
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
            }else {
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
            }
            // Appending "" makes text, because TextView.setText with an int looks up a string
            // resource by that id.
            holder.ageView.setText(follow.getAge()+"");

            holder.messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        // getLayoutPosition is read at click time, so the reported index follows
                        // the row if items have moved since binding.
                        itemClickListener.onItemClick(follow,holder.getLayoutPosition());
                    }
                }
            });

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//头像
                    if(headClickListener != null){
                        headClickListener.onItemClick(follow,holder.getLayoutPosition());
                    }
                }
            });
          }

        }

    // 点击接口
    public interface OnItemClickListener {
        /**
         * One interface serves both the message-button and avatar clicks; the setter used decides
         * which click calls it.
         */
        public void onItemClick(UserFollowDomain uf,int position);
    }

    public void setOnItemClickListener (OnItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    public void setOnHeadClickListener (OnItemClickListener itemClickListener) {
        this.headClickListener=itemClickListener;
    }
}
