/*
 * Shows a list of HBRecordRobDomain records, one row each with a resized avatar, nickname,
 * relative receive time, coin amount and a marker for bestLuck. Only the avatar is wired for taps.
 * It reports the record and the row's current layout position to the head listener.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.HBRecordRobDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class HBDetailListAdapter extends RecyclerView.Adapter<HBDetailListAdapter.ItemViewHolder> {
    private Activity activity;
    /**
     * The empty initial list is replaced by the constructor argument, which may be null.
     * getItemCount treats null as empty.
     */
    private List<HBRecordRobDomain> records = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemClickListener headClickListener;

    public HBDetailListAdapter(Activity activity, List<HBRecordRobDomain> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_hb_detail_list, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final HBRecordRobDomain record = records.get(position);
        if (record != null) {
            String avatarUrl = record.getProfilePath();
            // Asks YYSCOSClient for a 50 by 50 version of the profile image, then loads it with
            // the default head image as placeholder.
            String targetUrl = YYSCOSClient.pullSizeImagePath(activity, avatarUrl, 50, 50);
            ImageLoader.getInstance().loadUrl(activity, targetUrl, R.drawable.default_head_img, holder.avatarImage);

            holder.nameText.setText(record.getNickName());
            holder.timeText.setText(MyUtils.formatRelativeTime(record.getReceiveTime()));
            // Appending "" turns the amount into a String. If the getter returns an int, passing
            // it straight to setText would select the resource-ID overload instead.
            holder.coinText.setText(record.getReceiveCoin() + "");

            // A bestLuck of 1 is the only value that shows the marker. INVISIBLE instead of GONE
            // keeps the marker's space reserved in every row.
            if (record.getBestLuck() == 1) {
                holder.bestLayout.setVisibility(View.VISIBLE);
            } else {
                holder.bestLayout.setVisibility(View.INVISIBLE);
            }

            // Only the avatar reacts to clicks. The position is read at click time, not taken from
            // position.
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headClickListener != null) {
                        headClickListener.onItemClick(record, holder.getLayoutPosition());
                    }
                }
            });

        }
    }

    public interface OnItemClickListener {
        void onItemClick(HBRecordRobDomain item, int position);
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
        private TextView timeText;
        private TextView coinText;
        private LinearLayout bestLayout;

        public ItemViewHolder(View v) {
            super(v);
            avatarImage = (ImageView) v.findViewById(R.id.iv_icon);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            coinText = (TextView) v.findViewById(R.id.tv_coin);
            bestLayout = (LinearLayout) v.findViewById(R.id.ll_best);
        }
    }
}
