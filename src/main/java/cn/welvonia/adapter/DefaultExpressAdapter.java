/*
 * Array-backed adapter that shows each default expression as an image whose drawable is looked up
 * by the item's file name.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.domain.DefaultExpressDomain;

import java.util.List;

// 默认表情adapter
public class DefaultExpressAdapter extends ArrayAdapter<DefaultExpressDomain> {

	public DefaultExpressAdapter(Context context, int res, List<DefaultExpressDomain> list) {
		super(context, res, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is; only a missing one is inflated, with no parent.
			convertView = View.inflate(getContext(), R.layout.row_expression,
					null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		DefaultExpressDomain item = getItem(position);
		// The file name is resolved at run time to a drawable id in this app's package, so it must
		// match a drawable's name.
		imageView.setImageResource(getContext().getResources().getIdentifier(item.getFilename(), "drawable",
				getContext().getPackageName()));
		return convertView;
	}
}
