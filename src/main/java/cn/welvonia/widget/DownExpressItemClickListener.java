/*
 * Looks up the tapped position in adapter and passes that item to the layout's onExpressSelected
 * callback, skipping it when no listener is set; adapter and layout must both be assigned before
 * any tap.
 */
package cn.welvonia.widget;

import android.view.View;
import android.widget.AdapterView;

import cn.welvonia.adapter.DownExpressAdapter;
import cn.welvonia.domain.UserExpressDetailBean;

class DownExpressItemClickListener implements AdapterView.OnItemClickListener
{
    DownExpressAdapter adapter;
    ExpressionViewLayout layout;

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        UserExpressDetailBean expressDetail = this.adapter.getItem(position);
        if (this.layout.listener != null)
            this.layout.listener.onExpressSelected(expressDetail);
    }
}
