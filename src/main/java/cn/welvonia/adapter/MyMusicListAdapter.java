/*
 * Shows FuwuClassBean entries as named rows with a checkbox mirroring each bean's checked flag.
 * bindItemView fills the name, sets the box and attaches a fresh row listener each time. A tap
 * anywhere on the row passes the bean and current layout position to the optional listener, which
 * is where checked state has to change. The list is the caller's own reference.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.FuwuClassBean;

import java.util.List;

/**
 * 我的歌曲列表 adapter
 *
 */
public class MyMusicListAdapter extends RecyclerView.Adapter{

    private Activity activity;
    private List<FuwuClassBean> classes;

    private OnItemClickListener itemClickListener;

    public MyMusicListAdapter(Activity activity, List<FuwuClassBean> classes) {
        this.activity = activity;
        this.classes = classes;
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        return createItemViewHolder(
                parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        return new ItemViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.item_my_gequ_list, parent, false));
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            checkBox= (CheckBox) itemView.findViewById(R.id.cb_gequ);
        }
    }

    /**
     * Binds one bean; null entries are skipped, leaving the recycled holder's old contents.
     */
    public void bindItemView(final ItemViewHolder holder,final int position) {
        final FuwuClassBean classBean= classes.get(position);
        if (classBean!=null){
            String name=classBean.getName();
            // An empty name clears the text, so a recycled row does not keep its previous name.
            if (!TextUtils.isEmpty(name)){
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }
            // The box is set on every bind so a recycled row cannot carry another bean's tick; the
            // adapter never writes the value back.
            holder.checkBox.setChecked(classBean.isChecked());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        // Taps anywhere on the row land here, together with the position read at
                        // click time.
                        itemClickListener.onItemClick(classBean,holder.getLayoutPosition());
                    }
                }
            });
         }
        }

    // 点击接口
    public interface OnItemClickListener {
        /**
         * Receives the tapped bean and its layout position at the time of the tap.
         */
        public void onItemClick(FuwuClassBean uf,int position);
    }

    public void setOnItemClickListener (OnItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

}
