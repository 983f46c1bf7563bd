/*
 * Shows chat-room users in a RecyclerView with one row layout. The list mode set by setListType
 * decides whether each row shows a down icon and how that icon combines with the badge chosen by
 * adminType. setOnLineUsers and setListType both store state and then refresh every row, and
 * bindItemViewHolder reads both when it draws a row. Tapping the down icon reports the user, its
 * current position and the list mode to one optional listener.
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
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KRoomOnlineAdapter extends RecyclerView.Adapter {
    private Activity activity;

    /**
     * Never null: it starts empty, and setOnLineUsers only assigns non-empty lists, so
     * getItemCount can call size directly.
     */
    private List<ChatRoomUserInfoDomain> onlineUsers = new ArrayList<>();

    private OnItemClickListener itemClickListener;

    /**
     * Stays 0 until setListType is called; 0 falls into the last branch of bindItemViewHolder,
     * which hides every down icon.
     */
    private int listType;


    public KRoomOnlineAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Refreshes all rows because the down-icon rules depend on the mode.
     */
    public void setListType(int listType) {
        this.listType = listType;
        this.notifyDataSetChanged();
    }

    /**
     * A non-empty list is kept by reference. A null or empty argument instead clears the list
     * currently held; after an earlier non-empty call, that is the caller's own list object, so it
     * gets emptied too.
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

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_kroom_online, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast always matches.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    /**
     * Each view's visibility is set on every path because rows are recycled and must not keep
     * another user's icons; a null entry leaves the row untouched.
     */
    public void bindItemViewHolder(final ItemViewHolder holder, final int position) {
        final ChatRoomUserInfoDomain user = onlineUsers.get(position);
        if (user != null) {
            String name = user.getNickname();
            if (!TextUtils.isEmpty(name)) {
                holder.nameText.setText(name);
            } else {
                holder.nameText.setText("");
            }

            // In modes 2, 3 and 4 the down icon shows for everyone except adminType 2, and
            // adminType 1 shows its badge alongside the icon.
            if (listType == 2 || listType == 3 || listType == 4) {
                holder.downImage.setVisibility(View.VISIBLE);
                if (user.getAdminType() == 2) {
                    holder.adminImage.setVisibility(View.VISIBLE);
                    holder.adminImage.setImageResource(R.drawable.room_owner);
                    holder.downImage.setVisibility(View.GONE);
                } else if (user.getAdminType() == 1) {
                    holder.adminImage.setVisibility(View.VISIBLE);
                    holder.adminImage.setImageResource(R.drawable.room_adim);
                } else {
                    holder.adminImage.setVisibility(View.GONE);
                }
            } else if (listType == 1) {
                if (user.getAdminType() == 2) {
                    holder.adminImage.setVisibility(View.VISIBLE);
                    holder.adminImage.setImageResource(R.drawable.room_owner);
                    holder.downImage.setVisibility(View.GONE);
                } else if (user.getAdminType() == 1) {
                    holder.adminImage.setVisibility(View.VISIBLE);
                    holder.adminImage.setImageResource(R.drawable.room_adim);
                    holder.downImage.setVisibility(View.GONE);
                } else {
                    holder.downImage.setVisibility(View.VISIBLE);
                    holder.adminImage.setVisibility(View.GONE);
                }
            } else {
                // Any other mode, including the initial 0, shows badges but never the down icon.
                if (user.getAdminType() == 2) {
                    holder.adminImage.setVisibility(View.VISIBLE);
                    holder.adminImage.setImageResource(R.drawable.room_owner);
                } else if (user.getAdminType() == 1) {
                    holder.adminImage.setVisibility(View.VISIBLE);
                    holder.adminImage.setImageResource(R.drawable.room_adim);
                } else {
                    holder.adminImage.setVisibility(View.GONE);
                }
                holder.downImage.setVisibility(View.GONE);
            }


            // The VIP icon needs a valid flag of 1 and a level above 1, so vip 1 stays hidden even
            // when the flag is valid.
            if (user.getVipIsValid() == 1 && user.getVip() > 1) {
                holder.vipImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrl(activity, user.getVipIcoUrl2(), 0, holder.vipImage);
            } else {
                holder.vipImage.setVisibility(View.GONE);
            }
            // vestRemark is loaded as an image URL, with no placeholder.
            ImageLoader.getInstance().loadUrl(activity, user.getVestRemark(), 0, holder.majiaImage);

            // Any sex value other than 1 gets the second background.
            if (user.getSex() == 1) {
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
            } else {
                holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
            }

            if (user.getMuted() == 1) {
                holder.muteImage.setVisibility(View.VISIBLE);
            } else {
                holder.muteImage.setVisibility(View.GONE);
            }

            // Concatenation produces a String, so setText never treats the age as a resource id.
            holder.ageText.setText("" + user.getAge());

            String avatarUrl = YYSCOSClient.pullSizeImagePath(activity, user.getProfilePath(), 50, 50);
            ImageLoader.getInstance().loadUrl(activity, avatarUrl, R.drawable.default_head_img, holder.iconImage);

            holder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Runs after the mode rules and overrides them: the row whose accId equals the account
            // in AccountCache never shows a down icon.
            if (user.getAccId() != null) {
                if (user.getAccId().equals(AccountCache.getAccount())) {
                    holder.downImage.setVisibility(View.GONE);
                }
            }

            holder.downImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // listType is read at tap time, so the reported mode is the one in effect
                        // then, and getLayoutPosition gives the row's current index.
                        itemClickListener.onItemClick(user, holder.getLayoutPosition(), listType);
                    }
                }
            });
        }
    }

    /**
     * Finds the row views once at creation so that each bind reuses them.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView nameText;
        private ImageView adminImage;

        private TextView ageText;
        private LinearLayout ageLayout;
        private ImageView vipImage;
        private ImageView authImage;
        private ImageView familyIconImage;
        private ImageView majiaImage;
        private ImageView muteImage;
        private ImageView downImage;

        public ItemViewHolder(View view) {
            super(view);

            iconImage = (ImageView) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            adminImage = (ImageView) view.findViewById(R.id.iv_adim);

            ageText = (TextView) view.findViewById(R.id.tv_age);
            ageLayout = (LinearLayout) view.findViewById(R.id.ll_age);
            vipImage = (ImageView) view.findViewById(R.id.tv_vip);
            authImage = (ImageView) view.findViewById(R.id.iv_auth);
            familyIconImage = (ImageView) view.findViewById(R.id.iv_family_icom);
            majiaImage = (ImageView) view.findViewById(R.id.iv_majia);

            muteImage = (ImageView) view.findViewById(R.id.im_jinyan);

            downImage = (ImageView) view.findViewById(R.id.tv_down);

        }
    }

    /**
     * listType lets a single listener tell which list mode the tapped row came from.
     */
    public interface OnItemClickListener {
        void onItemClick(ChatRoomUserInfoDomain domain, int position, int listType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
