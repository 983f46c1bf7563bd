/*
 * Lists spending records in a RecyclerView, using the same row layout as the balance list. Each
 * row shows a label chosen by the record's type, the amount, a formatted time, and a money value
 * with a "-" prefix. Types 7 to 9 are shown without the payment-method prefix and with the price
 * hidden. A tap on a row passes the record and its current position to the listener set through
 * setBalanceItemClickListener.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.MyDiamondDetailModelDomain;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WalletDiamondDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MyDiamondDetailModelDomain> diamonds;
    private OnDiamondItemClickListener itemClickListener;

    public WalletDiamondDetailAdapter(Context context, List<MyDiamondDetailModelDomain> diamonds) {
        this.context = context;
        this.diamonds = diamonds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wallet_detail_list, parent, false);
        return new BalanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyDiamondDetailModelDomain item = diamonds.get(position);
        BalanceViewHolder balanceHolder = (BalanceViewHolder) holder;
        String name = "";
        int type = item.getType();
        // Although the default branch comes first, it runs only when no case matches, for example
        // type 0 or 10; the order of branches in a switch does not change which one matches.
        switch (type) {
            default:
                name = "贝壳购买";
                break;
            case 1:
                name = "支付宝";
                break;
            case 2:
                name = "微信";
                break;
            case 3:
                name = "账户余额";
                break;
            case 4:
                name = "苹果支付";
                break;
            case 5:
                name = "订单收益支付";
                break;
            case 6:
                name = "魅力值支付";
                break;
            case 7:
                name = "红包退回";
                break;
            case 8:
                name = "领取红包";
                break;
            case 9:
                name = "游戏奖励";
                break;
        }
        // Types 7, 8 and 9 show their label without a prefix and hide the price. Every other type,
        // the default included, gets the prefix; for example, type 3 shows the prefix followed by
        // its label. INVISIBLE, unlike GONE, keeps the price's space in the layout.
        if (7 == type || 8 == type || 9 == type) {
            balanceHolder.priceText.setVisibility(View.INVISIBLE);
        } else {
            name = "支付方式："+ name;
            // The price must be made visible again because a recycled holder may have been hidden
            // by an earlier row of type 7 to 9.
            balanceHolder.priceText.setVisibility(View.VISIBLE);
        }
        balanceHolder.nameText.setText(name);
        balanceHolder.descText.setText("数量：" + item.getAmount());
        Date date = new Date(item.getDate());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        balanceHolder.timeText.setText(sdf.format(date));
        // The price is set even when it is hidden; a getRmb of 6 shows as "-6" followed by the
        // unit.
        balanceHolder.priceText.setText("-" + item.getRmb() + "元");
    }

    @Override
    public int getItemCount() {
        return diamonds == null ? 0 : diamonds.size();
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

            // The listener is attached once in the constructor and finds the record by the row's
            // current layout position at click time. It skips taps where the position is
            // NO_POSITION, which happens during removal or before layout.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getLayoutPosition();
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION)
                        itemClickListener.onItemClick(diamonds.get(position), position);
                }
            });
        }
    }

    public void setBalanceItemClickListener(OnDiamondItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnDiamondItemClickListener {
        void onItemClick(MyDiamondDetailModelDomain detail, int position);
    }
}
