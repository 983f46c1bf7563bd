/*
 * Click listener whose onClick ignores every click and returns immediately.
 */
package cn.welvonia.activity;

import android.view.View;

class NoOpClickListener implements View.OnClickListener{
	@Override
	public void onClick(View v) {
		// no-op
	}
}
