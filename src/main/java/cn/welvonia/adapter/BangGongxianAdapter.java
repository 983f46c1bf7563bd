/*
 * Shows a contribution ranking in a RecyclerView in which the caller's first three entries share
 * one header row and each later entry gets its own row. Position 0 is the header, and any position
 * p ≥ 1 binds items[p + 2] with rank p + 3. getItemViewType and onCreateViewHolder choose
 * item_banghead_kroom or item_bang_kroom, and onBindViewHolder fills in names, 贡献-prefixed
 * amounts, sex backgrounds, VIP icons, ages and avatars. Binding attaches no click listeners to
 * any view.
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

/**
 * @Description 贡献榜Adapter
 */

public class BangGongxianAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    /**
     * The constructor replaces this with the caller's list reference and makes no copy, so each
     * bind reads that list as it stands.
     */
    private List<ChatRoomExpenseInfoBean> items = new ArrayList<>();
    /**
     * Used to inflate both layouts and as the context for image paths and image loading.
     */
    private Activity activity;

    /**
     * items must not be null, because getItemCount calls size() on it without a check.
     */
    public BangGongxianAdapter(Activity activity, List<ChatRoomExpenseInfoBean> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Worked sizes: 0 entries give 0 rows, 1 to 3 entries give the header alone, and 6 entries
     * give 4 rows (the header plus indices 3, 4 and 5).
     */
    @Override
    public int getItemCount() {
        // the first three entries share the header row
        return items.size() <= 0 ? 0 : (items.size() <= 3 ? 1 : items.size() - 2);
    }

    /**
     * Type 1 is the header at position 0 and type 2 is every row after it; onCreateViewHolder
     * switches on the same numbers.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;
        else
            return 2;
    }

    /**
     * Inflates with attachToRoot false so that the RecyclerView attaches each view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_banghead_kroom, parent, false);
            holder = new HeadViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_bang_kroom, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    /**
     * Chooses the branch by holder class; each holder is exactly one of the two classes, so only
     * one branch runs per call.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Indices 0 to 2 belong to the header, so position p reads index p + 2; for example,
            // position 2 reads items[4].
            final ChatRoomExpenseInfoBean bean = items.get(position + 2);
            if (bean != null) {
                String nickName = bean.getNickname();
                // With an empty nickname, the view's text is cleared.
                if (!TextUtils.isEmpty(nickName)) {
                    itemHolder.tvName.setText(nickName);
                } else {
                    itemHolder.tvName.setText("");
                }
                // Rank counts from 1: position 2 reads index 4 and shows rank 5.
                itemHolder.tvRanking.setText(String.valueOf(position + 3));
                // The amount follows the 贡献 prefix in getSumPrice's default string form.
                itemHolder.tvContr.setText("贡献" + bean.getSumPrice());
                //男
                if (bean.getSex() == 1) {
                    itemHolder.llAge.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    // Any sex value other than 1 gets this background.
                    itemHolder.llAge.setBackgroundResource(R.drawable.bg_nv_img);
                }

                // When vipIsValid is not 1 the icon is set to GONE, so a recycled row drops a
                // previous entry's icon; 0 is passed in the loader's resource slot.
                if (bean.getVipIsValid() == 1) {
                    itemHolder.tvVip.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(activity, bean.getVipIcoUrl2(), 0, itemHolder.tvVip);
                } else {
                    itemHolder.tvVip.setVisibility(View.GONE);
                }
                itemHolder.tvAge.setText(String.valueOf(bean.getAge()));

                // Row avatars ask pullSizeImagePath for 45 by 45, and default_head_img is passed
                // to the loader together with the path.
                String photoPath = YYSCOSClient.pullSizeImagePath(activity, bean.getProfilePath(), 45, 45);
                ImageLoader.getInstance().loadImage(activity, photoPath, R.drawable.default_head_img, itemHolder.ivIcon);

            }
        }
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder headHolder = (HeadViewHolder) holder;
            final ChatRoomExpenseInfoBean beanOne;
            final ChatRoomExpenseInfoBean beanTwo;
            final ChatRoomExpenseInfoBean beanThree;
            // A top slot is null when the list is too short; for example, 1 entry leaves beanTwo
            // and beanThree null.
            if (items.size() > 0) {
                beanOne = items.get(0);
            } else {
                beanOne = null;
            }
            if (items.size() > 1) {
                beanTwo = items.get(1);
            } else {
                beanTwo = null;
            }
            if (items.size() > 2) {
                beanThree = items.get(2);
            } else {
                beanThree = null;
            }

            // An empty list gives a count of 0, so the header is never bound then; the else branch
            // runs only when the first element is itself null.
            if (beanOne != null) {
                String nickName = beanOne.getNickname();
                if (!TextUtils.isEmpty(nickName)) {
                    // Header names pass through StringUtils.formatNickname, while row names are
                    // shown unchanged.
                    headHolder.tvName1.setText(StringUtils.formatNickname(nickName));
                } else {
                    headHolder.tvName1.setText("");
                }
                headHolder.tvContr1.setText("贡献" + beanOne.getSumPrice());
                if (beanOne.getSex() == 1) {
                    headHolder.llAge1.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    headHolder.llAge1.setBackgroundResource(R.drawable.bg_nv_img);
                }
                if (beanOne.getVipIsValid() == 1){
                    headHolder.tvVip1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(activity,beanOne.getVipIcoUrl2(),0, headHolder.tvVip1);
                }else{
                    headHolder.tvVip1.setVisibility(View.GONE);
                }
                headHolder.tvAge1.setText(String.valueOf(beanOne.getAge()));
                // The first slot asks for 60 by 60 and the other two slots for 50 by 50.
                String photoPath = YYSCOSClient.pullSizeImagePath(activity, beanOne.getProfilePath(), 60, 60);
                ImageLoader.getInstance().loadImage(activity, photoPath, R.drawable.default_head_img, headHolder.ivIcon1);
            } else {
                // Writes the placeholder into all three names; the slot-two and slot-three
                // branches then overwrite names 2 and 3.
                headHolder.tvName1.setText("空缺中");
                headHolder.tvName2.setText("空缺中");
                headHolder.tvName3.setText("空缺中");
            }

            if (beanTwo != null) {
                String nickName = beanTwo.getNickname();
                if (!TextUtils.isEmpty(nickName)) {
                    headHolder.tvName2.setText(StringUtils.formatNickname(nickName));

                } else {
                    headHolder.tvName2.setText("");
                }
                headHolder.tvContr2.setText("贡献" + beanTwo.getSumPrice());
                if (beanTwo.getSex() == 1) {
                    headHolder.llAge2.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    headHolder.llAge2.setBackgroundResource(R.drawable.bg_nv_img);
                }
                if (beanTwo.getVipIsValid() == 1){
                    headHolder.tvVip2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(activity,beanTwo.getVipIcoUrl2(),0, headHolder.tvVip2);
                }else{
                    headHolder.tvVip2.setVisibility(View.GONE);
                }
                headHolder.tvAge2.setText(String.valueOf(beanTwo.getAge()));
                String photoPath = YYSCOSClient.pullSizeImagePath(activity, beanTwo.getProfilePath(), 50, 50);
                ImageLoader.getInstance().loadImage(activity, photoPath, R.drawable.default_head_img, headHolder.ivIcon2);
            } else {
                // An empty second slot clears its amount, age, VIP icon and avatar, so a recycled
                // header does not show an earlier second entry.
                headHolder.tvName2.setText("空缺中");
                headHolder.tvName3.setText("空缺中");
                headHolder.tvContr2.setText("");
                headHolder.tvAge2.setText("");
                headHolder.tvVip2.setVisibility(View.GONE);
                headHolder.ivIcon2.setImageResource(R.drawable.default_head_img);
            }

            if (beanThree != null) {
                String nickName = beanThree.getNickname();
                if (!TextUtils.isEmpty(nickName)) {
                    headHolder.tvName3.setText(StringUtils.formatNickname(nickName));

                } else {
                    headHolder.tvName3.setText("");
                }
                headHolder.tvContr3.setText("贡献" + beanThree.getSumPrice());
                if (beanThree.getSex() == 1) {
                    headHolder.llAge3.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    headHolder.llAge3.setBackgroundResource(R.drawable.bg_nv_img);
                }
                if (beanThree.getVipIsValid() == 1){
                    headHolder.tvVip3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(activity,beanThree.getVipIcoUrl2(),0, headHolder.tvVip3);
                }else{
                    headHolder.tvVip3.setVisibility(View.GONE);
                }
                headHolder.tvAge3.setText(String.valueOf(beanThree.getAge()));
                String photoPath = YYSCOSClient.pullSizeImagePath(activity, beanThree.getProfilePath(), 50, 50);
                ImageLoader.getInstance().loadImage(activity, photoPath, R.drawable.default_head_img, headHolder.ivIcon3);
            } else {
                // Clears the third slot in the same way when the list holds fewer than three
                // entries.
                headHolder.tvName3.setText("空缺中");
                headHolder.tvContr3.setText("");
                headHolder.tvAge3.setText("");
                headHolder.tvVip3.setVisibility(View.GONE);
                headHolder.ivIcon3.setImageResource(R.drawable.default_head_img);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
    }

    /**
     * Looks up a row's views once per inflated view, so rebinding a recycled row only sets their
     * contents.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRanking;
        private ImageView ivIcon;
        private TextView tvName;
        private TextView tvAge;
        private LinearLayout llAge;
        private ImageView tvVip;
        private TextView tvContr;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvRanking = (TextView) itemView.findViewById(R.id.tv_ranking);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAge = (TextView) itemView.findViewById(R.id.tv_age);
            llAge = (LinearLayout) itemView.findViewById(R.id.ll_age);
            tvVip = (ImageView) itemView.findViewById(R.id.tv_vip);
            tvContr = (TextView) itemView.findViewById(R.id.tv_contr);
        }
    }

    /**
     * Holds the three top slots' views; the suffixes 1, 2 and 3 bind items indices 0, 1 and 2.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon2;
        private TextView tvName2;
        private TextView tvAge2;
        private LinearLayout llAge2;
        private ImageView tvVip2;
        private TextView tvContr2;
        private ImageView ivIcon1;
        private TextView tvName1;
        private TextView tvAge1;
        private LinearLayout llAge1;
        private ImageView tvVip1;
        private TextView tvContr1;
        private ImageView ivIcon3;
        private TextView tvName3;
        private TextView tvAge3;
        private LinearLayout llAge3;
        private ImageView tvVip3;
        private TextView tvContr3;

        /**
         * Every id here must exist in item_banghead_kroom, or the field is null when binding uses
         * it.
         */
        public HeadViewHolder(View itemView) {
            super(itemView);
            ivIcon2 = (ImageView) itemView.findViewById(R.id.iv_icon2);
            tvName2 = (TextView) itemView.findViewById(R.id.tv_name2);
            tvAge2 = (TextView) itemView.findViewById(R.id.tv_age2);
            llAge2 = (LinearLayout) itemView.findViewById(R.id.ll_age2);
            tvVip2 = (ImageView) itemView.findViewById(R.id.tv_vip2);
            tvContr2 = (TextView) itemView.findViewById(R.id.tv_contr2);

            ivIcon1 = (ImageView) itemView.findViewById(R.id.iv_icon1);
            tvName1 = (TextView) itemView.findViewById(R.id.tv_name1);
            tvAge1 = (TextView) itemView.findViewById(R.id.tv_age1);
            llAge1 = (LinearLayout) itemView.findViewById(R.id.ll_age1);
            tvVip1 = (ImageView) itemView.findViewById(R.id.tv_vip1);
            tvContr1 = (TextView) itemView.findViewById(R.id.tv_contr1);

            ivIcon3 = (ImageView) itemView.findViewById(R.id.iv_icon3);
            tvName3 = (TextView) itemView.findViewById(R.id.tv_name3);
            tvAge3 = (TextView) itemView.findViewById(R.id.tv_age3);
            llAge3 = (LinearLayout) itemView.findViewById(R.id.ll_age3);
            tvVip3 = (ImageView) itemView.findViewById(R.id.tv_vip3);
            tvContr3 = (TextView) itemView.findViewById(R.id.tv_contr3);
        }
    }

}
