/*
 * Shows a ranking list in a RecyclerView in which the first three entries of the caller's list
 * share one header row and each later entry gets its own row. getItemCount sizes the list so that
 * position 0 is the header and any position p ≥ 1 shows items[p + 2] with rank p + 3.
 * getItemViewType and onCreateViewHolder pick the matching layout and holder, and onBindViewHolder
 * fills in names, 分贝-prefixed amounts, sex backgrounds, VIP icons, ages and avatars. Tapping an
 * avatar passes the bound entry and the holder's layout position to the listener stored by
 * setOnItemClickListener.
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
 * @Description 榜单-分贝Adapter
 */

public class BangFenbeiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read only when an avatar is tapped, so a listener set after binding still receives taps;
     * while it is null, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * The constructor replaces this with the caller's list reference and makes no copy, so every
     * bind reads whatever that list holds at that moment.
     */
    private List<ChatRoomExpenseInfoBean> items = new ArrayList<>();
    /**
     * Used to inflate both layouts and as the context for building image paths and loading images.
     */
    private Activity activity;

    /**
     * items must not be null, because getItemCount calls size() on it directly.
     */
    public BangFenbeiAdapter(Activity activity,List<ChatRoomExpenseInfoBean> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Worked sizes: 0 entries give 0 rows, 1 to 3 entries give only the header, and 10 entries
     * give 8 rows (the header plus indices 3 to 9).
     */
    @Override
    public int getItemCount() {
        // the first three entries share the header row
        return items.size() <= 0 ? 0 : (items.size() <= 3 ? 1 : items.size() - 2);
    }

    /**
     * Type 1 is the header at position 0 and type 2 is every other row; onCreateViewHolder
     * switches on these same two numbers.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;
        else
            return 2;
    }

    /**
     * Inflates item_banghead_ranking for type 1 and item_bang_ranking otherwise, with attachToRoot
     * false so that the RecyclerView attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_banghead_ranking, parent, false);
            holder = new HeadViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_bang_ranking, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    /**
     * Chooses the branch by holder class rather than by view type; each holder is exactly one of
     * the two classes, so only one branch runs.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The header covers indices 0 to 2, so position p reads index p + 2; for example, p =
            // 1 reads items[3].
            final ChatRoomExpenseInfoBean bean = items.get(position + 2);
            if (bean != null) {
                String nickName = bean.getNickname();
                // An empty nickname clears the view's text.
                if (!TextUtils.isEmpty(nickName)) {
                    itemHolder.tvName.setText(nickName);
                } else {
                    itemHolder.tvName.setText("");
                }
                // Rank counts from 1: position 1 reads index 3 and shows rank 4.
                itemHolder.tvRanking.setText(String.valueOf(position + 3));
                // The amount follows the 分贝 prefix in getSumPrice's default string form, with no
                // formatting.
                itemHolder.tvContr.setText("分贝" + bean.getSumPrice());
                //男
                if (bean.getSex() == 1) {
                    itemHolder.llAge.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    // Any sex value other than 1 gets this background.
                    itemHolder.llAge.setBackgroundResource(R.drawable.bg_nv_img);
                }
                // When vipIsValid is not 1 the icon is set to GONE, so a recycled row does not
                // keep a previous entry's VIP icon; 0 is passed in the loader's resource slot.
                if (bean.getVipIsValid() == 1){
                    itemHolder.tvVip.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(activity,bean.getVipIcoUrl2(),0, itemHolder.tvVip);
                }else{
                    itemHolder.tvVip.setVisibility(View.GONE);
                }
                itemHolder.tvAge.setText(String.valueOf(bean.getAge()));

                // Row avatars ask pullSizeImagePath for 45 by 45, while the header slots use
                // larger sizes.
                String photoPath = YYSCOSClient.pullSizeImagePath(activity, bean.getProfilePath(), 45, 45);
                ImageLoader.getInstance().loadImage(activity, photoPath, R.drawable.default_head_img, itemHolder.ivIcon);

                // A new listener is set on every bind and replaces the one left by any entry this
                // recycled holder showed before.
                itemHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // This is the layout position, not the items index: tapping the entry
                            // at items[3] reports 1, so callers should identify the entry by the
                            // bean.
                            onItemClickListener.onItemClick(bean, holder.getLayoutPosition());
                        }
                    }
                });
            }
        }
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder headHolder = (HeadViewHolder) holder;
            // Each top slot stays null when the list is too short; for example, 2 entries leave
            // beanThree null.
            final ChatRoomExpenseInfoBean beanOne;
            final ChatRoomExpenseInfoBean beanTwo;
            final ChatRoomExpenseInfoBean beanThree;
            if(items.size() > 0){
                beanOne = items.get(0);
            }else{
                beanOne = null;
            }
            if(items.size() > 1){
                beanTwo = items.get(1);
            }else{
                beanTwo = null;
            }
            if(items.size() > 2){
                beanThree = items.get(2);
            }else{
                beanThree = null;
            }

            // An empty list makes getItemCount 0, so the header is never bound then; this else
            // branch runs only when the first element itself is null.
            if (beanOne != null) {
                String nickName = beanOne.getNickname();
                if (!TextUtils.isEmpty(nickName)) {
                    // Header names go through StringUtils.formatNickname, while row names are
                    // shown exactly as stored.
                    headHolder.tvName1.setText(StringUtils.formatNickname(nickName));
                } else {
                    headHolder.tvName1.setText("");
                }
                headHolder.tvContr1.setText("分贝" + beanOne.getSumPrice());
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
                // The first slot asks for a 56 by 56 image and the second and third slots for 47
                // by 47.
                String photoPath = YYSCOSClient.pullSizeImagePath(activity, beanOne.getProfilePath(), 56, 56);
                ImageLoader.getInstance().loadImage(activity, photoPath, R.drawable.default_head_img, headHolder.ivIcon1);
                headHolder.ivIcon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // Reads items.get(0) when tapped rather than the bean bound earlier,
                            // so it reports the current first entry; all three slots pass the
                            // header's layout position.
                            onItemClickListener.onItemClick(items.get(0), holder.getLayoutPosition());
                        }
                    }
                });
            }else {
                // Writes the placeholder into all three names; the later branches then overwrite
                // names 2 and 3 with their own entry or the same placeholder.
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
                headHolder.tvContr2.setText("分贝" + beanTwo.getSumPrice());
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
                String photoPath = YYSCOSClient.pullSizeImagePath(activity, beanTwo.getProfilePath(), 47, 47);
                ImageLoader.getInstance().loadImage(activity, photoPath, R.drawable.default_head_img, headHolder.ivIcon2);
                headHolder.ivIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(items.get(1), holder.getLayoutPosition());
                        }
                    }
                });
            } else {
                // An empty second slot clears its amount, VIP icon, avatar and listener, so a
                // recycled header does not show or respond with an earlier second entry.
                headHolder.tvName2.setText("空缺中");
                headHolder.tvName3.setText("空缺中");
                headHolder.tvContr2.setText("");
                headHolder.tvVip2.setVisibility(View.GONE);
                headHolder.ivIcon2.setImageResource(R.drawable.default_head_img);
                // Without this, an old listener would stay attached and still call items.get(1) on
                // tap.
                headHolder.ivIcon2.setOnClickListener(null);
            }
                if (beanThree != null) {
                String nickName = beanThree.getNickname();
                if (!TextUtils.isEmpty(nickName)) {
                    headHolder.tvName3.setText(StringUtils.formatNickname(nickName));

                } else {
                    headHolder.tvName3.setText("");
                }
                headHolder.tvContr3.setText("分贝" + beanThree.getSumPrice());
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
                String photoPath = YYSCOSClient.pullSizeImagePath(activity, beanThree.getProfilePath(), 47, 47);
                ImageLoader.getInstance().loadImage(activity, photoPath, R.drawable.default_head_img, headHolder.ivIcon3);
                headHolder.ivIcon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(items.get(2), holder.getLayoutPosition());
                        }
                    }
                });
            } else {
                // Clears the third slot the same way, so a list that shrank to two entries shows
                // nothing left over in it.
                headHolder.tvName3.setText("空缺中");
                headHolder.tvContr3.setText("");
                headHolder.tvVip3.setVisibility(View.GONE);
                headHolder.ivIcon3.setImageResource(R.drawable.default_head_img);
                headHolder.ivIcon3.setOnClickListener(null);
            }
        }
    }

    /**
     * May be called before or after binding, because the field is read only on tap.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the tapped entry and the tapped holder's layout position, which is 0 for every
     * header slot.
     */
    public interface OnItemClickListener {
        void onItemClick(ChatRoomExpenseInfoBean bean, int position);
    }

    /**
     * Looks up a row's views once per inflated view, so that binding a recycled row sets fields
     * without searching the view tree again.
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
     * Holds the views of the three top slots; the suffixes 1, 2 and 3 bind items indices 0, 1 and
     * 2.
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
         * Every id looked up here must exist in item_banghead_ranking, or the field is null when
         * onBindViewHolder uses it.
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
