/*
 * Supplies a list-style view with one cell per AudioFilterDomain in the given list, each showing
 * the item's icon resource above its name. The list is kept by reference, not copied, so count and
 * cells always reflect its current contents whenever the view asks for them.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.AudioFilterDomain;

import java.util.List;

/**
 * The share sheet's row of targets: each item shows its icon above its name.
 */
public class ShareIconAdapter extends BaseAdapter {

    private final List<AudioFilterDomain> items;
    private final Context context;

    public ShareIconAdapter(List<AudioFilterDomain> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to an item only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are and only fresh ones are inflated; attachToRoot is
        // false because the parent attaches the returned cell itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_icon, parent, false);
        }
        // Icon and name are set on every call, recycled cell or not, so a reused cell never keeps
        // the previous item's content.
        AudioFilterDomain item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_share_icon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.tv_share_name)).setText(item.getName());
        return convertView;
    }
}
