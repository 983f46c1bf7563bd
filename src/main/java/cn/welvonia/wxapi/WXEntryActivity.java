/*
 * Receives WeChat messages through ShareSDK's handler activity. Any non-null get-message request
 * brings this app up through its own launch intent. A show-message request that carries a
 * WXAppExtendObject displays its extInfo in a short toast.
 */
package cn.welvonia.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if(msg != null){
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // 从微信消息跳转过来后,打开app配置的显示msg内容
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject appdata = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, appdata.extInfo, Toast.LENGTH_SHORT).show();
        }
    }


}
