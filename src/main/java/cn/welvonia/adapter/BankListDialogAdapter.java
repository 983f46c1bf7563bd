/*
 * Shows a list of banks in a RecyclerView and reports a tap on a row to one registered listener.
 * Each row shows the bank's icon, loaded from its URL, and the bank's name. onCreateViewHolder
 * inflates the row layout and builds a holder that attaches its own click handler once.
 * onBindViewHolder then fills that holder for a given position. The list from the constructor is
 * held by reference and read both when binding and when a click arrives, so it must keep matching
 * the displayed positions.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.BankListModelDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

/**
 银行列表弹窗适配器
 */
public class BankListDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by position during binding and on clicks; a null list makes the adapter report zero
     * rows.
     */
    private List<BankListModelDomain> bankList;
    private Context context;

    public BankListDialogAdapter(Context context, List<BankListModelDomain> list){
        this.context = context;
        this.bankList = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_add_bank_list, parent,
                false);
        return new BankListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankListModelDomain domain = bankList.get(position);
        BankListViewHolder blvHolder = (BankListViewHolder) holder;
        //设置银行图标样式
        String url = domain.getUrl();
        ImageLoader.getInstance().loadUrl(context, url, R.drawable.fail_default_img, blvHolder
                .icon);
        //显示银行名称
        blvHolder.nameText.setText(domain.getName());
    }

    @Override
    public int getItemCount() {
       return bankList == null ? 0 : bankList.size();
    }

    /**
     * The field is read at the moment each click happens, so the listener can be set before or
     * after holders exist; null makes taps do nothing.
     */
    public void setOnBankNameClickListener(OnBankNameClickListener listener){
        this.bankNameClickListener = listener;
    }

    class BankListViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        public BankListViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_add_bank_item);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_add_bank_name_item);
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position is read at click time, so a recycled holder reports the
                    // row it shows now. NO_POSITION appears while an item is being removed or laid
                    // out, and such clicks are dropped.
                    int position = getLayoutPosition();
                    if(bankNameClickListener != null && position != RecyclerView.NO_POSITION){
                        bankNameClickListener.onBankNameClick(bankList.get(position), position);
                    }
                }
            });
        }
    }

    //注册银行条目点击事件
    private OnBankNameClickListener bankNameClickListener;
    public interface OnBankNameClickListener{
        void onBankNameClick(BankListModelDomain domain, int position);
    }
}
