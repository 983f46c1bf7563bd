package cn.welvonia.widget;

import android.view.View;
import android.widget.AdapterView;

import cn.welvonia.adapter.DownExpressAdapter;
import cn.welvonia.domain.UserExpressDetailBean;

/**
 * Passes the tapped adapter item to the layout's listener. adapter and layout must be set before
 * the first click.
 */
class DownExpressItemClickListener implements AdapterView.OnItemClickListener
{
    DownExpressAdapter adapter;
    ExpressionViewLayout layout;

    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        UserExpressDetailBean localUserExpressDetailBean = (UserExpressDetailBean) this.adapter.getItem(paramInt);
        if (this.layout.listener != null)
            this.layout.listener.onExpressSelected(localUserExpressDetailBean);
    }
}
