/*
 * Responds to a finished screenshot by starting YYSScreenShotShareActivity from the stored
 * context. The image path is passed in the "snap_shot_path_key" extra.
 */
package cn.welvonia.activity.screenshot;

import android.content.Context;
import android.content.Intent;

import cn.welvonia.activity.YYSScreenShotShareActivity;

public class SnapShotTakeCallBack implements ISnapShotCallBack{

	// 成员变量的作用：上下文环境对象
	private Context context;
	
	public SnapShotTakeCallBack(Context context) {
		this.context = context;
	}
	
	@Override
	public void onSnapShotTaken(String path) {
		Intent intent = new Intent(context,YYSScreenShotShareActivity.class);
		intent.putExtra("snap_shot_path_key", path);
		context.startActivity(intent);
	}

}
