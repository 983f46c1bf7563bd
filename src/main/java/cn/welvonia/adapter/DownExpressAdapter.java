/*
 * Array-backed adapter that shows each downloaded expression as a row with an image loaded from
 * its picture URL and its name as text.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.UserExpressDetailBean;
import cn.welvonia.utils.ImageLoader;

public class DownExpressAdapter extends ArrayAdapter<UserExpressDetailBean> {

	private Context context;

	protected DownExpressAdapter(Context context) {
		// Resource id 0 is passed because getView inflates down_express_item itself; the adapter
		// starts with no items.
		super(context, 0);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.down_express_item, null);
		}
		//icon
		ImageView downExpression_image = (ImageView) convertView.findViewById(R.id.down_expression_image);
		//text
		TextView downExpression_text = (TextView) convertView.findViewById(R.id.down_expression_text);

		UserExpressDetailBean item = getItem(position);
		
		// The failure drawable is passed to the image loader as the fallback when the picture
		// cannot be shown.
		ImageLoader.getInstance().loadUrl(getContext(), item.getExPic(), R.drawable.fail_default_img, downExpression_image);
		// A null name clears the text view.
		if (item.getExName() != null) {
			downExpression_text.setText(item.getExName());
			} else {
			downExpression_text.setText("");
			}
		return convertView;
	}
}
