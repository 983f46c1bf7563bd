/*
 * Shows a room ranking as a RecyclerView list with the same shape as the wealth ranking: position
 * 0 is a header card for the first three entries of items, and each later position is a row for
 * one entry from the fourth on. getItemCount folds the top three into that header, and
 * getItemViewType tags position 0 as type 1. onCreateViewHolder inflates the kroom layouts, and
 * onBindViewHolder maps a row position back to items by adding 2. Avatar sizes differ from the
 * wealth ranking.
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
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BangYanchangAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keeps the caller's list reference rather than a copy; the empty list created here is
     * replaced in the constructor.
     */
    private List<ChatRoomExpenseInfoBean> items = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener itemClickListener;
    public BangYanchangAdapter(Activity activity, List<ChatRoomExpenseInfoBean> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Example: 5 entries give 5 - 2 = 3 positions, the header plus rows for indices 3 and 4. 1
        // to 3 entries give only the header, and 0 entries show nothing.
        if (items.size() <= 0) {
            return 0;
        } else if (items.size() <=3) {
            return 1;
        } else {
            return items.size() - 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header and type 2 is a row; onCreateViewHolder branches on exactly these
        // values.
        return position == 0? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The header and rows use separate layouts, each paired with its own holder class.
        if (viewType == 1) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_banghead_kroom, parent, false);
            holder = new HeadViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_bang_kroom, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Skips the first three entries held by the header, so position 2 reads index 4.
            ChatRoomExpenseInfoBean bean = items.get(position + 2);
            if (bean != null) {
                String nickName = bean.getNickname();
                // Setting an empty text clears a recycled row's previous name; rows show the
                // nickname without formatting.
                if (!TextUtils.isEmpty(nickName)) {
                    itemViewHolder.name.setText(nickName);
                } else {
                    itemViewHolder.name.setText("");
                }
                // One-based rank of index position + 2, so position 2 shows rank 5.
                itemViewHolder.ranking.setText(String.valueOf(position + 3));
                itemViewHolder.contribution.setText("贡献"+bean.getSumPrice());
                // Sex code 1 picks bg_nan_img and any other value picks bg_nv_img, so the badge is
                // always reset on rebind.
                if (bean.getSex() == 1) {
                    itemViewHolder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    itemViewHolder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
                }

                // Visibility is set in both branches so a reused row drops an old VIP icon.
                if (bean.getVipIsValid() == 1){
                    itemViewHolder.vip.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrl(activity, bean.getVipIcoUrl2(), 0, itemViewHolder.vip);
                } else {
                    itemViewHolder.vip.setVisibility(View.GONE);
                }
                itemViewHolder.age.setText(String.valueOf(bean.getAge()));
                // Rows and the second and third places request a 50 by 50 image variant; first
                // place requests 60 by 60.
                String imgPath = YYSCOSClient.pullSizeImagePath(activity, bean.getProfilePath(), 50, 50);
                ImageLoader.getInstance().loadUrl(activity, imgPath, R.drawable.default_head_img, itemViewHolder.avatar);
            }
        }
        // The header reads items indices 0 to 2 directly, whatever its position.
        if (holder instanceof HeadViewHolder) {
            final HeadViewHolder headViewHolder = (HeadViewHolder) holder;

            ChatRoomExpenseInfoBean bean1 = null;
            ChatRoomExpenseInfoBean bean2 = null;
            ChatRoomExpenseInfoBean bean3 = null;
            // Guards each get() so a list of one or two entries leaves the later slots null and
            // shown as vacant.
            if (items.size() > 0) {
                bean1 = items.get(0);
            }
            if (items.size() > 1) {
                bean2 = items.get(1);
            }
            if (items.size() > 2) {
                bean3 = items.get(2);
            }
            if (bean1 != null) {
                String nickName = bean1.getNickname();
                if (!TextUtils.isEmpty(nickName)) {
                    // Header names pass through StringUtils.formatNickname; rows do not.
                    headViewHolder.name1.setText(StringUtils.formatNickname(nickName));
                } else {
                    headViewHolder.name1.setText("");
                }
                headViewHolder.contribution1.setText("贡献"+bean1.getSumPrice());
                if (bean1.getSex() == 1) {
                    headViewHolder.ageLayout1.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    headViewHolder.ageLayout1.setBackgroundResource(R.drawable.bg_nv_img);
                }

                if (bean1.getVipIsValid() == 1){
                    headViewHolder.vip1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrl(activity, bean1.getVipIcoUrl2(), 0, headViewHolder.vip1);
                } else {
                    headViewHolder.vip1.setVisibility(View.GONE);
                }
                headViewHolder.age1.setText(String.valueOf(bean1.getAge()));
                String imgPath = YYSCOSClient.pullSizeImagePath(activity, bean1.getProfilePath(), 60, 60);
                ImageLoader.getInstance().loadUrl(activity, imgPath, R.drawable.default_head_img, headViewHolder.avatar1);
            } else {
                // With no first entry, the first slot is fully cleared (name, contribution, age,
                // VIP icon and avatar), so a recycled header shows nothing from an earlier list.
                // name2 and name3 get the placeholder here and are then set again by their own
                // branches.
                headViewHolder.name1.setText("空缺中");
                headViewHolder.name2.setText("空缺中");
                headViewHolder.name3.setText("空缺中");
                headViewHolder.contribution1.setText("");
                headViewHolder.age1.setText("");
                headViewHolder.vip1.setVisibility(View.GONE);
                headViewHolder.avatar1.setImageResource(R.drawable.default_head_img);
            }

            if (bean2 != null) {
                String nickName = bean2.getNickname();
                if (!TextUtils.isEmpty(nickName)) {
                    headViewHolder.name2.setText(StringUtils.formatNickname(nickName));
                } else {
                    headViewHolder.name2.setText("");
                }
                headViewHolder.contribution2.setText("贡献"+bean2.getSumPrice());
                if (bean2.getSex() == 1) {
                    headViewHolder.ageLayout2.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    headViewHolder.ageLayout2.setBackgroundResource(R.drawable.bg_nv_img);
                }

                if (bean2.getVipIsValid() == 1){
                    headViewHolder.vip2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrl(activity, bean2.getVipIcoUrl2(), 0, headViewHolder.vip2);
                } else {
                    headViewHolder.vip2.setVisibility(View.GONE);
                }
                headViewHolder.age2.setText(String.valueOf(bean2.getAge()));
                String imgPath = YYSCOSClient.pullSizeImagePath(activity, bean2.getProfilePath(), 50, 50);
                ImageLoader.getInstance().loadUrl(activity, imgPath, R.drawable.default_head_img, headViewHolder.avatar2);
            } else {
                // Resets the second slot and puts the placeholder in name3; the bean3 branch below
                // then sets name3 again.
                headViewHolder.name2.setText("空缺中");
                headViewHolder.name3.setText("空缺中");
                headViewHolder.contribution2.setText("");
                headViewHolder.age2.setText("");
                headViewHolder.vip2.setVisibility(View.GONE);
                headViewHolder.avatar2.setImageResource(R.drawable.default_head_img);
            }

            if (bean3 != null) {
                String nickName = bean3.getNickname();
                if (!TextUtils.isEmpty(nickName)) {
                    headViewHolder.name3.setText(StringUtils.formatNickname(nickName));
                } else {
                    headViewHolder.name3.setText("");
                }
                headViewHolder.contribution3.setText("贡献"+bean3.getSumPrice());
                if (bean3.getSex() == 1) {
                    headViewHolder.ageLayout3.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    headViewHolder.ageLayout3.setBackgroundResource(R.drawable.bg_nv_img);
                }

                if (bean3.getVipIsValid() == 1){
                    headViewHolder.vip3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrl(activity, bean3.getVipIcoUrl2(), 0, headViewHolder.vip3);
                } else {
                    headViewHolder.vip3.setVisibility(View.GONE);
                }
                headViewHolder.age3.setText(String.valueOf(bean3.getAge()));
                String imgPath = YYSCOSClient.pullSizeImagePath(activity, bean3.getProfilePath(), 50, 50);
                ImageLoader.getInstance().loadUrl(activity, imgPath, R.drawable.default_head_img, headViewHolder.avatar3);
            } else {
                // Same reset for the third slot, so no earlier entry's data survives recycling.
                headViewHolder.name3.setText("空缺中");
                headViewHolder.contribution3.setText("");
                headViewHolder.age3.setText("");
                headViewHolder.vip3.setVisibility(View.GONE);
                headViewHolder.avatar3.setImageResource(R.drawable.default_head_img);
            }
        }
    }

    /**
     * Looks up the row's views once per inflated layout so binding only sets values.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView ranking, name, age, contribution;
        private ImageView avatar, vip;
        private LinearLayout ageLayout;


        public ItemViewHolder(View view) {
            super(view);
            ranking = (TextView) view.findViewById(R.id.tv_ranking);
            avatar = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            age = (TextView) view.findViewById(R.id.tv_age);
            ageLayout = (LinearLayout) view.findViewById(R.id.ll_age);
            vip = (ImageView) view.findViewById(R.id.tv_vip);
            contribution = (TextView) view.findViewById(R.id.tv_contr);
        }
    }

    /**
     * Suffixes 1, 2 and 3 match items indices 0, 1 and 2 as bound in onBindViewHolder.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        private TextView    name1, age1, contribution1;
        private TextView    name2, age2, contribution2;
        private TextView    name3, age3, contribution3;
        private ImageView   avatar1, vip1;
        private ImageView   avatar2, vip2;
        private ImageView   avatar3, vip3;

        private LinearLayout ageLayout1;
        private LinearLayout ageLayout2;
        private LinearLayout ageLayout3;

        public HeadViewHolder(View view) {
            super(view);

            avatar2 = (ImageView) view.findViewById(R.id.iv_icon2);
            name2 = (TextView) view.findViewById(R.id.tv_name2);
            age2 = (TextView) view.findViewById(R.id.tv_age2);
            ageLayout2 = (LinearLayout) view.findViewById(R.id.ll_age2);
            vip2 = (ImageView) view.findViewById(R.id.tv_vip2);
            contribution2 = (TextView) view.findViewById(R.id.tv_contr2);

            avatar1 = (ImageView) view.findViewById(R.id.iv_icon1);
            name1 = (TextView) view.findViewById(R.id.tv_name1);
            age1 = (TextView) view.findViewById(R.id.tv_age1);
            ageLayout1 = (LinearLayout) view.findViewById(R.id.ll_age1);
            vip1 = (ImageView) view.findViewById(R.id.tv_vip1);
            contribution1 = (TextView) view.findViewById(R.id.tv_contr1);

            avatar3 = (ImageView) view.findViewById(R.id.iv_icon3);
            name3 = (TextView) view.findViewById(R.id.tv_name3);
            age3 = (TextView) view.findViewById(R.id.tv_age3);
            ageLayout3 = (LinearLayout) view.findViewById(R.id.ll_age3);
            vip3 = (ImageView) view.findViewById(R.id.tv_vip3);
            contribution3 = (TextView) view.findViewById(R.id.tv_contr3);
        }
    }

    /**
     * Declares no methods, so implementing it needs no code.
     */
    public interface OnItemClickListener{
    }

    /**
     * Stores the listener passed in; null is accepted.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
