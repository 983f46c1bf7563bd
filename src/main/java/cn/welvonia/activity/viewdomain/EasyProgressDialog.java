/*
 * Builds a themed Dialog and stretches its window to match the parent in both directions inside
 * the constructor, before any content exists. The layout is inflated only later, in onCreate.
 * Because the two-argument constructor calls setMessage before that happens, updateMessageView has
 * to put up with a missing view.
 */
package cn.welvonia.activity.viewdomain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.welvonia.R;

/**
 * Full-screen progress dialog. The message is stored until onCreate writes it into the view; later changes update the view.
 */
public class EasyProgressDialog extends Dialog {
	private Context context;
	private int layoutId;
	private String message;
	private TextView messageView;
	
	public EasyProgressDialog(Context context, int themeResId, int layoutId) {
		super(context, themeResId);
		this.context = context;
		// The size is set on the window attributes in the constructor, so it is already in effect
		// when show is first called.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		this.layoutId = layoutId;
	}
	
	public EasyProgressDialog(Context context, String message) {
		// The two shorter constructors use the same theme and the same loading layout.
		this(context, R.style.easy_dialog_style, R.layout.load_dialog);
		// messageView is still null here, so this call only stores the text; onCreate shows it
		// later.
		setMessage(message);
	}
	
	public EasyProgressDialog(Context context) {
		this(context, R.style.easy_dialog_style, R.layout.load_dialog);
	}
	
	public void setMessage(String message) {
		this.message = message;
		updateMessageView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(layoutId);
		
		messageView = (TextView) findViewById(R.id.dialogStr);
		updateMessageView();
	}
	
	private void updateMessageView() {
		// A null view means onCreate has not run yet. An empty message changes neither the
		// visibility nor the text, so earlier text stays.
		if (messageView != null) {
			if (!TextUtils.isEmpty(message)) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			}
		}
	}
}
