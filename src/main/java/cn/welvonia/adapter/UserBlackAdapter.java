/*
 * Shows FriendDomain entries in a RecyclerView, each row with a nickname, an avatar, an age on a
 * sex-dependent background and a message icon. The framework calls onCreateViewHolder and
 * onBindViewHolder, which pass the work to createItemViewHolder and bindItem. bindItem reads the
 * entry at the bound position and sends clicks to two optional listeners, which are set through
 * setOnItemClickListener and setOnHeadClickListener. The adapter keeps the list given to the
 * constructor by reference, so changes to it show only after the caller notifies the adapter.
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
import cn.welvonia.domain.FriendDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserBlackAdapter extends RecyclerView.Adapter {

    private OnItemClickListener itemClickListener;
    private Activity activity;
    /**
     * The constructor replaces this empty list with its argument, which may be null; getItemCount
     * handles null by reporting zero rows.
     */
    private List<FriendDomain> friends = new ArrayList<>();
    private OnItemClickListener headClickListener;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder instances.
        bindItem((ItemViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public UserBlackAdapter(Activity activity, List<FriendDomain> friendList) {
        this.activity = activity;
        friends = friendList;
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
         // The row is inflated with attachToRoot false, so the RecyclerView adds it to the parent
         // itself while the parent's layout params still apply.
         View convertView = LayoutInflater.from(activity).inflate(R.layout.item_userblack_list, viewGroup, false);
        return new ItemViewHolder(convertView);
    }

    public void bindItem(final ItemViewHolder itemHolder, int position) {
        // Only a non-null entry is bound; for a null entry no view or listener in the row is
        // touched.
        final FriendDomain domain = friends.get(position);
        if (domain!=null){
            String name = domain.getNickname();
            if (!TextUtils.isEmpty(name)){
                itemHolder.nameText.setText(name);
            } else {
                itemHolder.nameText.setText("");
            }
            String profilePath = domain.getProfilePath();
            String imagePath = YYSCOSClient.pullSizeImagePath(activity, profilePath, 50, 50);
            ImageLoader.getInstance().loadImage(activity, imagePath, R.drawable.circle_head_default, itemHolder.avatar);
            // A sex value of 1 selects one background; every other value, including 0, selects the
            // other.
            if (domain.getSex() == 1) {
                itemHolder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
            } else {
                itemHolder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
            }
            // Appending "" turns the int age into text; passing the int straight to setText would
            // make it look up a string resource id instead.
            itemHolder.ageText.setText(domain.getAge() + "");
            // The listener field is read at click time, not at bind time, so a listener set after
            // binding still gets clicks. getLayoutPosition returns the row's current place, which
            // can differ from the bind-time position after inserts or removals.
            itemHolder.msgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(domain, itemHolder.getLayoutPosition());
                    }
                }
            });
            // Avatar taps go to the separate head listener, with the same entry and current
            // position as the message icon passes.
            itemHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headClickListener!=null){
                        headClickListener.onItemClick(domain,itemHolder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nameText;
        private LinearLayout ageLayout;
        private TextView ageText;
        private ImageView msgIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.avatar =  (ImageView) itemView.findViewById(R.id.iv_icon);
            this.nameText =  (TextView) itemView.findViewById(R.id.tv_name);
            this.ageLayout = (LinearLayout) itemView.findViewById(R.id.ll_age);
            this.ageText =  (TextView) itemView.findViewById(R.id.tv_age);
            this.msgIcon = (ImageView) itemView.findViewById(R.id.iv_msg);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setOnHeadClickListener(OnItemClickListener headlClickListener) {
        this.headClickListener = headlClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(FriendDomain friend, int position);
    }
}
