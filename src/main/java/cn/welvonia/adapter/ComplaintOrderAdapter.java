/*
 * Shows complaint options as RecyclerView rows, each a single radio button inflated from
 * item_complaint_order. onCreateViewHolder delegates to createItemViewHolder, and onBindViewHolder
 * delegates to bindItemView. bindItemView copies the option's text and checked flag onto the
 * button and wires a row click to the listener set through setOnItemClickListener. The checked
 * state is read from each ComplaintDomain, so the selection lives in the data, not in the views.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.welvonia.R;
import cn.welvonia.domain.ComplaintDomain;

import java.util.ArrayList;
import java.util.List;

public class ComplaintOrderAdapter extends RecyclerView.Adapter {

    private Activity activity;

    /**
     * The list must be non-null, because getItemCount calls size on it without a check; the
     * argument replaces the field's default empty list.
     */
    public ComplaintOrderAdapter(Activity activity, List<ComplaintDomain> complaints) {
        this.activity = activity;
        this.complaints = complaints;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private OnItemClickListener onItemClickListener;

    private List<ComplaintDomain> complaints = new ArrayList<ComplaintDomain>();

    @Override
    public int getItemCount() {
        return complaints.size();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(activity).inflate(R.layout.item_complaint_order, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemView(final ItemViewHolder holder, int position){
        final ComplaintDomain complaint = complaints.get(position);
        if (complaint != null) {
            String content = complaint.getContent();
            if (!TextUtils.isEmpty(content)) {
                holder.radioButton.setText(content);
            }
            // Setting the checked flag on every bind keeps a recycled radio button from showing
            // the previous row's selection.
            holder.radioButton.setChecked(complaint.isChecked());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is ignored when no listener is registered; the position is read at
                    // click time from the current layout.
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(complaint, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(ComplaintDomain complaint, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;

        public ItemViewHolder(View view) {
            super(view);
            radioButton = (RadioButton) view.findViewById(R.id.rb_comp);
        }
    }
}
