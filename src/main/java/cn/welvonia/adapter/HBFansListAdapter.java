/*
 * Shows a list of UserFollowDomain users, each row with a resized avatar, nickname, optional VIP
 * icon, sex icon, age and an aite image whose picture follows isAite. Two separate listeners
 * receive taps: the aite image reports to the item listener, and the avatar reports to the head
 * listener. Both receive the row's layout position at click time.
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
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HBFansListAdapter extends RecyclerView.Adapter<HBFansListAdapter.ItemViewHolder> {
    private Activity activity;
    /**
     * The empty initial list is replaced by the constructor argument, which may be null.
     * getItemCount treats null as empty.
     */
    private List<UserFollowDomain> users = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemClickListener headClickListener;

    public HBFansListAdapter(Activity activity, List<UserFollowDomain> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_hb_fans_list, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final UserFollowDomain user = users.get(position);
        if (user != null) {
            String avatarUrl = user.getProfilePath();
            // Asks YYSCOSClient for a 50 by 50 version of the profile image before loading it,
            // with the default head image as placeholder.
            String targetUrl = YYSCOSClient.pullSizeImagePath(activity, avatarUrl, 50, 50);
            ImageLoader.getInstance().loadUrl(activity, targetUrl, R.drawable.default_head_img, holder.avatarImage);
            holder.nameText.setText(user.getNickname());

            String vipUrl = user.getVipIcoUrl2();
            // The VIP view is hidden whenever the URL is null or empty. This also clears an icon
            // left visible by the row this holder showed before.
            if (!TextUtils.isEmpty(vipUrl)){
                ImageLoader.getInstance().loadUrl(activity,vipUrl,0,holder.vipImage);
                holder.vipImage.setVisibility(View.VISIBLE);
            }else{
                holder.vipImage.setVisibility(View.GONE);
            }

            // The mapping from sex value to icon is left to UserDomainUtil.
            UserDomainUtil.letSexShow(user.getSex(), holder.sexImage);
            // Appending "" makes the age a String. If the getter returns an int, passing it
            // straight to setText would select the resource-ID overload.
            holder.ageText.setText(user.getAge() + "");
            // The image reflects isAite at bind time only. The tap handler below just notifies the
            // listener, so its owner must update the user and rebind the row for the image to
            // change.
            if (user.isAite()) {
                holder.aiteImage.setImageResource(R.drawable.img_hb_fans_aite_yi);
            } else {
                holder.aiteImage.setImageResource(R.drawable.img_hb_fans_aite);
            }

            holder.aiteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(user, holder.getLayoutPosition());
                    }
                }
            });

            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headClickListener != null) {
                        headClickListener.onItemClick(user, holder.getLayoutPosition());
                    }
                }
            });

        }
    }

    public interface OnItemClickListener {
        void onItemClick(UserFollowDomain item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnHeadClickListener(OnItemClickListener listener) {
        this.headClickListener = listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage;
        private TextView nameText;
        private ImageView vipImage;
        private ImageView sexImage;
        private TextView ageText;
        private ImageView aiteImage;

        public ItemViewHolder(View v) {
            super(v);
            avatarImage = (ImageView) v.findViewById(R.id.iv_icon);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            vipImage = (ImageView) v.findViewById(R.id.iv_vip);
            sexImage = (ImageView) v.findViewById(R.id.iv_sex);
            ageText = (TextView) v.findViewById(R.id.tv_age);
            aiteImage = (ImageView) v.findViewById(R.id.iv_aite);
        }
    }
}
