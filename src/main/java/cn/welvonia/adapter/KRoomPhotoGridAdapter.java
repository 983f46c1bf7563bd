/*
 * Shows a grid of photo URLs, loading each one through YYMusicUtils.getImageUrl and marking the
 * one equal to currentPhoto. The caller supplies the cell layout params, the current photo and a
 * tap listener. setColHeight and setCurrentPhoto do not refresh the grid, so their effect appears
 * only when items are rebound.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.YYMusicUtils;

import java.util.ArrayList;
import java.util.List;

public class KRoomPhotoGridAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Replaced by the constructor's list, kept by reference; getItemCount reads its size directly,
     * so the constructor needs a non-null list.
     */
    private List<String> photoUrls = new ArrayList<>();

    private OnItemClickListener itemClickListener;
    /**
     * Applied to every cell on bind, so all cells share this one params object.
     */
    private LinearLayout.LayoutParams colHeightParams;
    private String currentPhoto;

    public KRoomPhotoGridAdapter(Context context, List<String> photos){
        this.context = context;
        this.photoUrls = photos;
    }

    @Override
    public int getItemCount() {
        return photoUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_kroom_photo, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(final ItemViewHolder holder, final int position) {

        // Set on every bind so that each cell takes the params current at that moment, including
        // recycled cells.
        holder.itemView.setLayoutParams(colHeightParams);
        final String photoUrl = photoUrls.get(position);
        // A null URL leaves the recycled cell with its earlier image, mark and click handler.
        if(photoUrl != null){
            ImageLoader.getInstance().loadUrl(context, YYMusicUtils.getImageUrl(photoUrl,9),R.drawable.fail_default_img, holder.iconImage);

            // Matching uses string equality, and a null currentPhoto marks no cell.
            if(currentPhoto != null && photoUrl.equals(currentPhoto)){
                holder.currentMark.setVisibility(View.VISIBLE);
            }else{
                holder.currentMark.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        // getLayoutPosition gives the cell's index at tap time, along with the URL
                        // captured at bind.
                        itemClickListener.onItemClick(photoUrl,holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView currentMark;


        public ItemViewHolder(View view) {
            super(view);
            iconImage = (ImageView) view.findViewById(R.id.iv_icon);
            currentMark = (TextView) view.findViewById(R.id.tv_isCurrent);
        }
    }

    public void setColHeight(LinearLayout.LayoutParams params){
        this.colHeightParams = params;
    }

    /**
     * Does not refresh the grid; the mark moves only after the caller notifies the adapter.
     */
    public void setCurrentPhoto(String current){this.currentPhoto = current;}

    public interface OnItemClickListener {
        void onItemClick(String url,int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;

    }

}
