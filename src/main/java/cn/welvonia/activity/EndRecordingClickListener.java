/*
 * Dialog confirm handler that calls endRecording on its activity field; cancel does nothing.
 */
package cn.welvonia.activity;

import cn.welvonia.utils.DialogUtils;

class  EndRecordingClickListener implements DialogUtils.ClickListener {
	YYSGroupKRoomActivity activity;
	@Override
	public void onConfirm() {
		activity.endRecording();
	}

	@Override
	public void onCancel() {

	}
}
