/*
 * Lists balance records in a RecyclerView. Each row shows a name and a description chosen by the
 * record's type, a formatted time, and the amount with a "+" prefix. A tap on a row passes the
 * record and its current position to the listener set through setBalanceItemClickListener. The
 * details list is held by reference and is read again when a row is clicked.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.MyBalanceDetailModelDomain;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WalletBalanceDetailAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    private Context context;
    private List<MyBalanceDetailModelDomain> details;
    private OnBalanceItemClickListener itemClickListener;

    public WalletBalanceDetailAdapter(Context context, List<MyBalanceDetailModelDomain> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wallet_detail_list, parent, false);
        return new BalanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyBalanceDetailModelDomain item = details.get(position);
        BalanceViewHolder balanceHolder = (BalanceViewHolder) holder;
        String name = "";
        String desc = "";
        // Types 1, 2 and 4 share one name and differ only in their description; type 3 uses a
        // single text for both. Any other type leaves both as empty strings, which still clears
        // text left over from a recycled row.
        switch (item.getType()) {
            case 1:
                name = "用户充值";
                desc = "支付类型：支付宝";
                break;
            case 2:
                name = "用户充值";
                desc = "支付类型：微信";
                break;
            case 3:
                name = "退款";
                desc = "退款";
                break;
            case 4:
                name = "用户充值";
                desc = "苹果支付";
                break;
        }
        balanceHolder.nameText.setText(name);
        balanceHolder.descText.setText(desc);
        // Date(long) reads getDate as milliseconds since the epoch. The formatter uses the
        // device's default time zone and locale, and a new one is built on each bind.
        Date date = new Date(item.getDate());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        balanceHolder.timeText.setText(sdf.format(date));
        // The amount goes between a "+" and a fixed unit suffix, so an amount of 30 shows as "+30"
        // followed by the suffix.
        balanceHolder.priceText.setText("+"+item.getAmount()+"K币");
    }

    @Override
    public int getItemCount() {
        return details == null ? 0 : details.size();
    }

    class BalanceViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView descText;
        TextView timeText;
        TextView priceText;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_wallet_detail_name);
            descText = (TextView) itemView.findViewById(R.id.tv_wallet_detail_desc);
            timeText = (TextView) itemView.findViewById(R.id.tv_wallet_detail_time);
            priceText = (TextView) itemView.findViewById(R.id.tv_wallet_detail_price);

            // The click listener is set once per holder, not on each bind, so it looks the record
            // up at click time by getLayoutPosition. The NO_POSITION check ignores taps on a row
            // that has been removed or is not laid out yet.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getLayoutPosition();
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION)
                        itemClickListener.onItemClick(details.get(position), position);
                }
            });
        }
    }

    public void setBalanceItemClickListener(OnBalanceItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnBalanceItemClickListener {
        void onItemClick(MyBalanceDetailModelDomain detail, int position);
    }
}
