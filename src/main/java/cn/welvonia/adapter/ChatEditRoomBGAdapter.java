/*
 * Shows a list of drawable resource IDs as room background choices, drawing each resource as its
 * row image's background. selectedPosition is compared with each bound position to toggle the
 * check image. It keeps Java's default of 0 unless assigned, so the first row shows the check.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.welvonia.R;

import java.util.List;

/**
 编辑房间背景列表适配器
 */
public class ChatEditRoomBGAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Integer> backgroundResList;
    private int selectedPosition;

    /**
     * This constructor leaves context and the list null; with it, getItemCount returns 0 and no
     * rows are created.
     */
    public ChatEditRoomBGAdapter() {
    }

    public ChatEditRoomBGAdapter(Context context, List<Integer> backgroundResList) {
        this.context = context;
        this.backgroundResList = backgroundResList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_edit_room_bg, parent,
                false);
        return new ItemViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Integer bgRes = backgroundResList.get(position);
        ItemViewHolder ivHolder = (ItemViewHolder) holder;
        // Each element is unboxed and used directly as a drawable resource ID, so the list must
        // hold valid resource IDs.
        ivHolder.bgImage.setBackgroundResource(bgRes);
        // An unselected row gets a white frame and a hidden check. The selected row only shows the
        // check and keeps whatever frame colour it already had.
        if(selectedPosition != position){
            ivHolder.background.setBackgroundColor(Color.parseColor("#ffffff"));
            ivHolder.selectedImage.setVisibility(View.GONE);
        } else {
            ivHolder.selectedImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return backgroundResList == null ? 0 : backgroundResList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        private FrameLayout background;
        private ImageView bgImage;
        private ImageView selectedImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            background = (FrameLayout) itemView.findViewById(R.id.fl_bg);
            bgImage = (ImageView) itemView.findViewById(R.id.iv_room_bg);
            selectedImage = (ImageView) itemView.findViewById(R.id.iv_room_bg_select);
        }
    }

    public void setOnBGClickListener(OnBGClickListener listener){
        this.bgClickListener = listener;
    }

    private OnBGClickListener bgClickListener;
    public interface OnBGClickListener{

    }
}
