/*
 * Binds a list of followed users to rows showing avatar, nickname and an age badge, plus a price
 * button. bindItemViewHolder fills each row from the user at that position. The badge background
 * is chosen by sex: 1 uses one drawable and any other value uses the other. Tapping the price
 * button passes the user and its current position to the listener set with setOnItemClickListener.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 送头像框适配器
 */

public class SendAvatarBoxAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Replaced by the list given to the constructor, so item count and binding always read the
     * caller's list.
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

    public SendAvatarBoxAdapter(Activity activity, List<UserFollowDomain> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // A null users list is not guarded here.
        return users.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_send_avatar_box, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(final ItemViewHolder holder, int position) {
        final UserFollowDomain user = this.users.get(position);
        // A null entry skips binding entirely, so a recycled holder keeps its previous text. An
        // empty nickname clears the name.
        if (user != null) {
            String nickname = user.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                holder.nameView.setText(nickname);
            } else {
                holder.nameView.setText("");
            }
            ImageLoader.getInstance().loadImage(this.activity, user.getProfilePath(), R.drawable.circle_head_default, holder.avatarView);

            // Only sex value 1 gets the first background. Every other value, including unknown
            // ones, gets the second.
            if(user.getSex()==1){
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
            }else {
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
            }

            // Concatenating with an empty string turns the numeric age into text.
            holder.ageView.setText(user.getAge()+"");

            // A new listener is set on each bind, replacing the one from the row's previous user.
            holder.priceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SendAvatarBoxAdapter.this.itemClickListener != null) {
                        // The position is read when the click happens, not when the row was bound,
                        // so it still matches if rows have shifted since then.
                        SendAvatarBoxAdapter.this.itemClickListener.onItemClick(user, holder.getLayoutPosition());
                    }
                }
            });

        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;//头像
        private TextView nameView;//姓名
        private LinearLayout ageLayout;
        private TextView ageView;//年龄
        private TextView priceView;//发送价格

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.ageLayout = (LinearLayout) itemView.findViewById(R.id.ll_age);
            this.ageView = (TextView) itemView.findViewById(R.id.tv_age);
            this.priceView=(TextView) itemView.findViewById(R.id.tv_avatar_box_price_send);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(UserFollowDomain item, int position);
    }

    /**
     * May stay null, in which case price clicks do nothing.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
