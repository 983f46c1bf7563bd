/*
 * Keeps one static progress dialog that every caller shares. show reuses it while the Context is
 * the same; for a different Context it dismisses the old one and builds a new one. It then applies
 * the cancel settings and shows the dialog. dismiss and setMessage only act while the dialog is
 * showing.
 */
package cn.welvonia.activity.viewdomain;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogMaker {
	
	/**
	 * Shared by all three methods; it is null before the first show and again after a dismiss that
	 * succeeds.
	 */
	private static EasyProgressDialog dialog;
	
	public static EasyProgressDialog show(Context context, String message, boolean cancelable) {
		return showWithCancelListener(context, message, cancelable, null);
	}
	
	@Deprecated
	public static EasyProgressDialog showWithCancelListener(Context context, String message, boolean
			cancelable, DialogInterface.OnCancelListener onCancelListener) {
		// A dialog built for another Context is replaced, because a Dialog's window belongs to the
		// Context it was created with.
		if (dialog == null) {
			dialog = new EasyProgressDialog(context, message);
		} else if (dialog != null && dialog.getContext() != context) {
			dismiss();
			dialog = new EasyProgressDialog(context, message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(onCancelListener);
		dialog.show();
		return dialog;
	}
	
	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
		}
	}
	
	public static void setMessage(String message) {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		// A null or empty message keeps whatever text the dialog already shows.
		if (!TextUtils.isEmpty(message)) {
			dialog.setMessage(message);
		}
	}
}
