/*
 * Lists poster activities in a RecyclerView. Each row shows a 100x100 cover, the activity title
 * and the formatted start date. onCreateViewHolder and onBindViewHolder delegate to
 * createItemViewHolder and bindItem. Only one row type exists, and every holder is cast to
 * ItemViewHolder. Row taps go to the listener from setOnItemClickListener, together with the bound
 * activity and the row's position at tap time.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyActivitiesAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private OnItemClickListener itemClickListener;
    private OnItemClickListener headClickListener;
    /**
     * The empty list is replaced in the constructor by the argument, which may be null;
     * getItemCount counts a null list as zero rows.
     */
    private List<PosterActivityDomain> activities = new ArrayList<PosterActivityDomain>();

    public FamilyActivitiesAdapter(Activity activity, List<PosterActivityDomain> activities) {
        super();
        this.activity = activity;
        this.activities = activities;
    }

    @Override
    public int getItemCount() {
        return activities == null ? 0 : activities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return   createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * item条目
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with false gives the row the RecyclerView's layout params without
        // attaching it, since RecyclerView attaches rows itself.
        View  itemView = LayoutInflater.from(activity).inflate(R.layout.item_family_activities_list, parent, false);

        return new ItemViewHolder(itemView);
    }

    public void bindItem(ItemViewHolder holder, int position) {

        final PosterActivityDomain domain = activities.get(position);
        // A null entry is skipped entirely, so its row keeps whatever the reused holder last
        // displayed, click listener included.
        if (domain != null) {

            //活动封面
            String path = YYSCOSClient.pullSizeImagePath(activity,domain.getPosterShowUrl(), 100, 100);
            ImageLoader.getInstance().loadUrl(activity, path, R.drawable.default_head_img, holder.coverView);

            holder.titleView.setText(domain.getActivityTitle());

            holder.timeView.setText(MyUtils.formatDate(domain.getStartDate()));

            // A fresh listener is set on each bind so it captures this row's activity. The
            // position it reports is read at tap time and can differ from the bind position after
            // items move.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(domain, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView titleView;
        private TextView timeView;

        public ItemViewHolder(View v) {
            super(v);
            coverView = (ImageView) v.findViewById(R.id.iv_cover);
            titleView = (TextView) v.findViewById(R.id.tv_name);
            timeView = (TextView) v.findViewById(R.id.tv_time);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(PosterActivityDomain data, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnHeadClickListener(OnItemClickListener listener) {
        this.headClickListener = listener;
    }

}
