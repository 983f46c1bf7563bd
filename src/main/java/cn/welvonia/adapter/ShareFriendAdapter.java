/*
 * Binds a list of followed users to share-target rows with a resized avatar, nickname, age badge
 * and an optional checkbox. bindItemViewHolder fills each row from the user at that position. The
 * checkbox appears only after setCheckable(true), and it mirrors each user's isChecked flag.
 * Tapping a whole row passes the user and its current position to the listener.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享（好友）列表
 */

public class ShareFriendAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Replaced by the constructor's list, so the adapter reads and counts the caller's list
     * directly.
     */
    private List<UserFollowDomain> users = new ArrayList<>();
    private boolean showCheckBox = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItemViewHolder((ItemViewHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    public ShareFriendAdapter(Activity activity, List<UserFollowDomain> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // A null users list is not guarded here.
        return users.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_share_friend, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(final ItemViewHolder holder, int position) {
        final UserFollowDomain user = this.users.get(position);
        // A null entry skips binding. An empty nickname clears the old text of a recycled holder.
        if (user != null) {
            String nickname = user.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                holder.nameView.setText(nickname);
            } else {
                holder.nameView.setText("");
            }
            // Requests the avatar sized 40 by 40 from the profile path. The result is loaded with
            // the default circle head as a placeholder.
            final String imageUrl = YYSCOSClient.pullSizeImagePath(this.activity, user.getProfilePath(), 40, 40);
            ImageLoader.getInstance().loadImage(this.activity, imageUrl, R.drawable.circle_head_default, holder.avatarView);

            // Sex value 1 selects the first badge background. Any other value selects the second.
            if(user.getSex()==1){
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
            }else {
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
            }

            holder.ageView.setText(user.getAge()+"");

            // The checkbox state is taken from the user on every bind, so a recycled row never
            // keeps the previous user's tick. Toggling the user's flag only shows up after a
            // rebind.
            if (this.showCheckBox) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(user.isChecked());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The whole row is clickable, and each bind replaces the previous user's listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ShareFriendAdapter.this.itemClickListener != null) {
                        // The position is read at click time, so it is current even after rows
                        // move.
                        ShareFriendAdapter.this.itemClickListener.onItemClick(user, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Read only while binding, so existing rows change after the next bind.
     */
    public void setCheckable(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * Caches the row's views, including the checkbox, when the holder is created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;//头像
        private TextView nameView;//姓名
        private LinearLayout ageLayout;
        private TextView ageView;//年龄
        private CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.ageLayout = (LinearLayout) itemView.findViewById(R.id.ll_age);
            this.ageView = (TextView) itemView.findViewById(R.id.tv_age);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.cb_card);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(UserFollowDomain item, int position);
    }

    /**
     * May stay null, in which case row clicks do nothing.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
