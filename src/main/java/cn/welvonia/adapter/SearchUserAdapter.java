/*
 * Shows user search results as a RecyclerView list, one row per UserDomain with avatar, nickname,
 * sex icon and age. The list reference from the constructor is used as is and must be non-null,
 * since getItemCount reads its size directly. Tapping anywhere on a row reports that user and its
 * current position through OnItemClickListener.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户适配器
 */

public class SearchUserAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private OnItemClickListener itemClickListener;
    /**
     * Always overwritten by the constructor argument.
     */
    private List<UserDomain> users = new ArrayList<>();

    public SearchUserAdapter(Activity activity, List<UserDomain> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    //创建ItemViewHolder
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_search_userlist, parent, false);
        return new ItemViewHolder(view);
    }

    //绑定数据
    public void bindItemViewHolder(final ItemViewHolder holder, int position) {
        // A null entry skips all binding, so the row keeps the views and click listener from its
        // previous bind.
        final UserDomain user = users.get(position);
        if (user != null) {
            String name = user.getNickname();
            // An empty nickname clears the name text.
            if (!TextUtils.isEmpty(name)) {
                holder.nameText.setText(name);
            } else {
                holder.nameText.setText("");
            }
            // The path and a 40 by 40 size go through YYSCOSClient.pullSizeImagePath;
            // circle_head_default is the placeholder passed to the loader.
            String imgUrl = YYSCOSClient.pullSizeImagePath(activity, user.getProfilePath(), 40, 40);
            ImageLoader.getInstance().loadUrl(activity, imgUrl, R.drawable.circle_head_default, holder.avatar);

            // A sex value of 1 picks icon_search_nan; any other value picks icon_search_nv.
            if (user.getSex() == 1) {
                holder.sexIcon.setImageResource(R.drawable.icon_search_nan);
            } else {
                holder.sexIcon.setImageResource(R.drawable.icon_search_nv);
            }

            // Concatenating an empty string turns the age into text; passing the int straight to
            // setText would be read as a string resource id.
            holder.ageText.setText(user.getAge() +"");
            // The listener is replaced on each bind to capture this row's user, while the position
            // comes from the holder at tap time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(user, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    //局部ViewHolder
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nameText;
        private ImageView sexIcon;
        private TextView ageText;

        public ItemViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            ageText = (TextView) view.findViewById(R.id.tv_age);
        }
    }

    //创建interface，用于和外部交互
    public interface OnItemClickListener {
        public void onItemClick(UserDomain user, int position);
    }

    /**
     * 设置item选项的点击监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
