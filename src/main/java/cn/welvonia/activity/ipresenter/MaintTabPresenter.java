/*
 * Drives a repeating heartbeat and reacts to IM custom notifications for the main tab screen.
 * startHeartbeat creates a CountDownTimer and registers the notification observer; stopHeartbeat
 * unregisters that observer and cancels the timer. Each tick reports the logged-in user's ssId to
 * the account service. cancelRapidOrder and loadChatRoomVersion each call their own service, and
 * the version result is stored in AppConfig.
 */
package cn.welvonia.activity.ipresenter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSMainTabActivity;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IRapidOrderServiceImpl;
import cn.welvonia.utils.AppConfig;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * Runs the account heartbeat and watches for "RobOrder" notifications. hostActivity is cast to
 * YYSMainTabActivity, so this must be built with that activity.
 */
public class MaintTabPresenter extends BasePresnter {
    private Activity hostActivity;
    private HeatBeatdown heartbeatTimer;
    /**
     * A single final instance, so observeRobOrder passes the same object when registering and when
     * unregistering.
     */
    private final Observer<CustomNotification> robOrderObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            String customStr = customNotification.getContent();
            // Only content exactly equal to "RobOrder" reloads the current rapid order. Any other
            // content is ignored.
            if ("RobOrder".equals(customStr)) {
                ((YYSMainTabActivity)hostActivity).loadCurrentRapidOrder();
            }
        }
    };

    public MaintTabPresenter(Activity mActivity) {
        super(mActivity);
        hostActivity = mActivity;
    }

    /**==================================心跳部分================================**/
    public void startHeartbeat(){
        // The total period is 24*60*60*1000 = 86,400,000 ms (24 hours) and the interval is
        // 3*60*1000 = 180,000 ms, so there are about 480 ticks before onFinish.
        heartbeatTimer = new HeatBeatdown(24*60*60*1000L,3*60*1000L);
        heartbeatTimer.start();

        // 设置监听
        observeRobOrder(true);
    }

    public void stopHeartbeat(){

        // 解除监听
        observeRobOrder(false);

        // Requires a prior startHeartbeat call; otherwise heartbeatTimer is still null and this
        // line throws.
        heartbeatTimer.cancel();
    }

    private void observeRobOrder(boolean register){
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(robOrderObserver, register);
    }

    /**
     * CountDownTimer subclass whose only work happens in onTick.
     */
    private class HeatBeatdown extends CountDownTimer{

        public HeatBeatdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks while no one is logged in send nothing. The timer keeps running, so reports
            // resume once a user logs in.
            if (Sheng.getInstance().isLogin()){
                reportHeartbeat(Sheng.getInstance().getCurrentUser().getSsId());
            }
        }

        @Override
        public void onFinish() {

        }
    }

    private void reportHeartbeat(long ssId){
        IAccountServiceImpl.getInstance().sendHeartbeat(ssId, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                Boolean status = (Boolean) data;
                handleStatus(status);
            }

            public void handleStatus(Boolean status){
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
    /**=====================================心跳部分===========================================**/

    /**
     * 取消抢单状态
     */
    public void cancelRapidOrder(){
        IRapidOrderServiceImpl.getInstance().cancelRapidOrder(new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                Long status = (Long) data;
                handleStatus(status);
            }

            public void handleStatus(Long status){
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * 加载聊天室版本配置
     */
    public void loadChatRoomVersion(){
        // Resets the version to 1.0 before the query, so the default applies until the service
        // answers and also after an error.
        AppConfig.setChatRoomVersion(1.0f);
        IChatRoomServiceImpl.getInstance().queryRoomVersion(new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                String status = (String) data;
                handleRoomVersion(status);
            }

            public void handleRoomVersion(String status){
                // A null or empty reply keeps the 1.0 default. For example, "2.1" stores 2.1f,
                // while a non-numeric string makes Float.parseFloat throw NumberFormatException
                // inside this callback.
                if(!TextUtils.isEmpty(status)) {
                    AppConfig.setChatRoomVersion(Float.parseFloat(status));
                }
            }

            @Override
            public void onError(Exception e) {
                AppConfig.setChatRoomVersion(1.0f);

            }
        });
    }
}
