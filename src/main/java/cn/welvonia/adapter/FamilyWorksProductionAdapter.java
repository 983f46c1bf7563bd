/*
 * Lists poster productions in a RecyclerView, each row showing a 100x100 cover and the production
 * name. Creation and binding run through createItemViewHolder and bindItem for a single row type,
 * and every holder is cast to ItemViewHolder. Row taps reach the listener from
 * setOnItemClickListener, with the production captured at bind time and the holder's layout
 * position read at tap time.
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
import cn.welvonia.domain.PosterProductionDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FamilyWorksProductionAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private OnItemClickListener itemClickListener;
    private OnItemClickListener headClickListener;
    /**
     * Overwritten by the constructor argument; a null list is counted as zero rows.
     */
    private List<PosterProductionDomain> productions = new ArrayList<PosterProductionDomain>();

    public FamilyWorksProductionAdapter(Activity activity, List<PosterProductionDomain> productions) {
        super();
        this.activity = activity;
        this.productions = productions;
    }

    @Override
    public int getItemCount() {
        return productions == null ? 0 : productions.size();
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

        View  itemView = LayoutInflater.from(activity).inflate(R.layout.item_works_production_list, parent, false);

        return new ItemViewHolder(itemView);
    }

    public void bindItem(ItemViewHolder holder, int position) {

        final PosterProductionDomain domain = productions.get(position);
        // Null entries are not bound, and their reused row keeps its previous cover, name and
        // listener.
        if (domain != null) {

            //作品封面
            String path = YYSCOSClient.pullSizeImagePath(activity,domain.getProductionCover(), 100, 100);
            ImageLoader.getInstance().loadUrl(activity, path, R.drawable.default_head_img, holder.coverView);

            holder.nameView.setText(domain.getProductionName());

            // Rebound on every bind so the captured production always matches the row's current
            // data.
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
        private TextView nameView;

        public ItemViewHolder(View v) {
            super(v);
            coverView = (ImageView) v.findViewById(R.id.iv_cover);
            nameView = (TextView) v.findViewById(R.id.tv_name);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(PosterProductionDomain data, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnHeadClickListener(OnItemClickListener listener) {
        this.headClickListener = listener;
    }

}
