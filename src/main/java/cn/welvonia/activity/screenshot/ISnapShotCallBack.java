/*
 * Callback that receives the file path of a finished screenshot.
 */
package cn.welvonia.activity.screenshot;

public interface ISnapShotCallBack {
	
	// 接口概述：ISnapShotCallBack对于截屏事件的监听回调
	// 截屏完成后回调截图文件路径
	public void onSnapShotTaken(String path);
	
}
