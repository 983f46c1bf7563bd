/*
 * Generic RecyclerView adapter base. Subclasses supply a layout id per view type and fill each row
 * in bindItem. This class inflates rows into RecyclerViewHolder, holds the item list, and attaches
 * click and long-click handlers. onCreateViewHolder goes through createItemHolder, and
 * onBindViewHolder goes through bindHolder, which fetches the item, calls bindItem and then sets
 * the listeners.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description:  RecyclerView适配器  使用的泛型
 */
public abstract class EasyRecyclerAdapter<T> extends RecyclerView.Adapter{

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public abstract int getLayoutResId(int viewType);
    public abstract void bindItem(RecyclerViewHolder holder, int position, T item);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    protected final Context context;
    protected final List<T> items;
    protected LayoutInflater inflater;

    public EasyRecyclerAdapter(Context context, List<T> items) {
        // A null list becomes an empty one, so getItemCount and bindHolder never need a null
        // check.
        this.items = items == null ? new ArrayList<T>() : items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public RecyclerViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        return new RecyclerViewHolder(context, inflater.inflate(getLayoutResId(viewType), viewGroup, false));
    }

    public void bindHolder(final RecyclerViewHolder holder, int position) {
        T item = items.get(position);
        bindItem(holder, position, item);
        // The handlers read the listener fields when clicked, so listeners set after binding still
        // take effect; the position is read at click time from the layout.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onItemLongClickListener != null){
                    onItemLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                }
                // Returning true consumes the long press even when no listener is set, so
                // releasing it does not also fire a normal click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, int position);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(View itemView, int position);
    }
}
