/*
 * Lists chat-room users in a RecyclerView with one row layout. Each row shows the name, the badge
 * chosen by adminType, the VIP icon, an age background that depends on sex, the family icon, the
 * mute icon and the avatar. setOnLineUsers stores the users and refreshes every row, and
 * bindItemViewHolder draws each row from its ChatRoomUserInfoDomain. A tap anywhere on a row hands
 * the user and its current position to one optional listener.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KRoomOnlineHugAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * Starts empty and is only ever replaced by a non-empty list, so it is never null.
     */
    private List<ChatRoomUserInfoDomain> onlineUsers = new ArrayList<>();

    private KRoomOnlineHugAdapter.OnItemClickListener itemClickListener;


    public KRoomOnlineHugAdapter(Context context) {
        this.context = context;
    }

    /**
     * A non-empty list is kept by reference. A null or empty argument clears the list currently
     * held, which after an earlier non-empty call is the caller's own list object.
     */
    public void setOnLineUsers(List<ChatRoomUserInfoDomain> onlineUsers) {
        if (onlineUsers != null && onlineUsers.size() > 0) {
            this.onlineUsers = onlineUsers;
        } else {
            this.onlineUsers.clear();
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return onlineUsers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public KRoomOnlineHugAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_kroom_online_hug, parent, false);
        return new KRoomOnlineHugAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come only from createItemViewHolder, so the cast always matches.
        bindItemViewHolder((KRoomOnlineHugAdapter.ItemViewHolder) holder, position);
    }

    /**
     * Each indicator's visibility is set in both branches so that recycled rows drop the previous
     * user's state; a null entry leaves the row untouched.
     */
    public void bindItemViewHolder(final KRoomOnlineHugAdapter.ItemViewHolder holder, final int position) {
        final ChatRoomUserInfoDomain user = onlineUsers.get(position);
        if (user != null) {
            String name = user.getNickname();
            if (!TextUtils.isEmpty(name)) {
                holder.nameText.setText(name);
            } else {
                holder.nameText.setText("");
            }
            // adminType 2 and adminType 1 choose different badge drawables, and any other value
            // hides the badge.
            if (user.getAdminType() == 2) {
                holder.adminImage.setVisibility(View.VISIBLE);
                holder.adminImage.setImageResource(R.drawable.room_owner);
            } else if (user.getAdminType() == 1) {
                holder.adminImage.setVisibility(View.VISIBLE);
                holder.adminImage.setImageResource(R.drawable.room_adim);
            } else {
                holder.adminImage.setVisibility(View.GONE);
            }

            // The VIP icon shows only when the valid flag is 1 and the level is above 1.
            if (user.getVipIsValid() == 1 && user.getVip() > 1) {
                holder.vipImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrl(context, user.getVipIcoUrl2(), 0, holder.vipImage);
            } else {
                holder.vipImage.setVisibility(View.GONE);
            }

            if (user.getSex() == 1) {
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
            } else {
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
            }

            // The family drawable is applied as the background only when isFamily is 1; otherwise
            // the icon is hidden.
            if(user.getIsFamily() == 1){
                holder.familyIconImage.setVisibility(View.VISIBLE);
                holder.familyIconImage.setBackgroundResource(R.drawable.kroo_family_icon);
            }else{
                holder.familyIconImage.setVisibility(View.GONE);
            }

            if (user.getMuted() == 1) {
                holder.muteImage.setVisibility(View.VISIBLE);
            } else {
                holder.muteImage.setVisibility(View.GONE);
            }

            // Concatenation produces a String, so setText never treats the age as a resource id.
            holder.ageText.setText("" + user.getAge());

            // The profile path becomes a 50x50 image URL, with the default head drawable as
            // placeholder.
            String avatarUrl = YYSCOSClient.pullSizeImagePath(context, user.getProfilePath(), 50, 50);
            ImageLoader.getInstance().loadUrl(context, avatarUrl, R.drawable.default_head_img, holder.iconImage);


            if (user.getAccId() != null) {
                if (user.getAccId().equals(AccountCache.getAccount())) {
                }
            }

            // The whole row is the tap target, and getLayoutPosition reports the row's index at
            // tap time.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(user, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Finds the row views once at creation so that each bind reuses them.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;

        private ImageView iconImage;
        private TextView nameText;
        private ImageView adminImage;

        private TextView ageText;
        private LinearLayout ageLayout;
        private ImageView vipImage;
        private ImageView authImage;
        private ImageView familyIconImage;

        private ImageView muteImage;

        public ItemViewHolder(View view) {
            super(view);

            itemLayout = (LinearLayout) view.findViewById(R.id.ll_kroom_online_hug_item);

            iconImage = (ImageView) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            adminImage = (ImageView) view.findViewById(R.id.iv_adim);

            ageText = (TextView) view.findViewById(R.id.tv_age);
            ageLayout = (LinearLayout) view.findViewById(R.id.ll_age);
            vipImage = (ImageView) view.findViewById(R.id.tv_vip);
            authImage = (ImageView) view.findViewById(R.id.iv_auth);
            familyIconImage = (ImageView) view.findViewById(R.id.iv_family_icom);

            muteImage = (ImageView) view.findViewById(R.id.im_jinyan);

        }
    }

    /**
     * Receives the tapped user and its layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(ChatRoomUserInfoDomain domain, int position);
    }

    public void setOnItemClickListener(KRoomOnlineHugAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
