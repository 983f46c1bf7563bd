/*
 * Keeps a small draggable overlay window for the current chat room on screen and reacts to
 * MessageEvent codes posted on the default EventBus. roomId and seatNum are held in fields and
 * mirrored to AppConfig, so onCreate can read them back and release the seat left from an earlier
 * run. showFlowWindow builds the window once, adds it hidden, and wires its drag, enter and exit
 * handlers. Later events only toggle, refresh or tear it down. Leaving the room, by the exit
 * button or by code 9006, follows the same steps: finish the host activity, release the seat, hide
 * the window, post 8001, report the leave, then reset both fields.
 */
package cn.welvonia.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.PermissionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Floating overlay window tied to a chat room, driven by MessageEvent codes 9001 to 9008. Seat
 * rule used throughout: seatNum -1 means no seat, 0 goes through leaveHostSeat, any other value goes
 * through leaveMicSeat.
 */
public class FlowWindowService extends GroupRoomService {

    private View flowWindowView;

    /**
     * Room the user is in, or -1 when none; set by code 9001 and cleared after a leave.
     */
    private int roomId = -1;

    /**
     * Current seat, as described in the class comment; set by code 9005.
     */
    private int seatNum = -1;
    /**
     * Value taken from code 9007; nothing else in this class reads it.
     */
    private int mode = 0;

    private WindowManager windowManager;

    private LinearLayout roomEnterLayout;
    private RelativeLayout roomExitLayout;
    private TextView roomNameView;

    private ImageView iconView;
    /**
     * Last raw touch position during a drag; the initial values give the window's first placement
     * in showFlowWindow.
     */
    private float touchX = 30;
    private float touchY = 1080;
    /**
     * Raw position at ACTION_DOWN, kept so the total movement of a gesture can be measured.
     */
    private float downX = 30;
    private float downY = 1080;
    /**
     * False after a gesture that moved more than 10 px on either axis, so a drag that ends over
     * the enter area does not open the room.
     */
    public boolean clickEnabled = true;

    /**
     * Activity received through code 9008; it is finished whenever the user leaves the room.
     */
    private Activity hostActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // Runs after registering, so a seat still recorded in AppConfig is released as soon as the
        // service starts again.
        restoreRoomState();
    }

    /**
     * 把房间状态恢复
     */
    private void restoreRoomState() {

        // Copies the persisted values into the fields. At most one of the three branches below can
        // run, because each tests a different seatNum case.
        roomId = AppConfig.getServiceRoomId();
        seatNum = AppConfig.getSeatNum();

        if (roomId != -1 && seatNum == -1) {
            quitMicQueue(roomId);
        }

        if (seatNum != -1 && seatNum != 0) {
            leaveMicSeat(roomId, seatNum);
        }

        if (seatNum == 0) {
            leaveHostSeat(roomId, Sheng.getInstance().getCurrentUserLoginKey());
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from reaching a service that is being torn down.
        EventBus.getDefault().unregister(this);
        // removeView throws if the view is not attached, so a failure here is only logged and
        // super.onDestroy still runs.
        try {
            if (windowManager != null && flowWindowView != null) {
                windowManager.removeView(flowWindowView);
            }
        } catch (Exception e) {
            Log.printTagged("exist", "destory");
        }

        super.onDestroy();
    }

    /**
     * 显示悬浮窗口
     */
    public void showFlowWindow() {

        Log.print("showFlowWindow() enter");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        flowWindowView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.view_flow_window, null);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlays. TYPE_TOAST
        // is used only on 4.4 to 5.1 devices that are not MIUI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;//设置弹窗属性
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置弹窗属性
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){ // 4.3
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置弹窗属性
        } else if (PermissionUtils.isMiui()) { // miui
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置弹窗属性
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;//设置弹窗属性
        }

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;//设置弹窗位置
        layoutParams.format = PixelFormat.RGBA_8888;//设置背景颜色支持透明

        // 点击区域以外事件分发给下一层
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // The window is 150 dp by 44 dp, converted to pixels for the current screen.
        int dp150 = DensityUtil.dipToPx(getApplicationContext(), 150.0F);
        int dp44 = DensityUtil.dipToPx(getApplicationContext(), 44.0F);
        layoutParams.width = dp150;
        layoutParams.height = dp44;

        layoutParams.x = (int) touchX;
        layoutParams.y = (int) touchY;
        // The window is added hidden, so nothing shows until code 9002 arrives.
        flowWindowView.setVisibility(View.GONE); //初始状态不可见

        windowManager.addView(flowWindowView, layoutParams);//创建添加view，并显示

        roomEnterLayout = (LinearLayout) flowWindowView.findViewById(R.id.ly_flow_room_enter);
        roomNameView = (TextView) flowWindowView.findViewById(R.id.tv_flow_room_name);
        roomExitLayout = (RelativeLayout) flowWindowView.findViewById(R.id.tv_flow_room_exit);

        iconView = (ImageView) flowWindowView.findViewById(R.id.icon);

        roomNameView.setText(Sheng.getRoomTempCache().getRoomName());

        String headImg = YYSCOSClient.pullSizeImagePath(Sheng.getInstance(),
                Sheng.getRoomTempCache().getRoomImage(), 30, 30);
        ImageLoader.getInstance().loadUrl(Sheng.getInstance(),
                headImg, R.drawable.default_head_img, iconView);

        // Posts 8002 carrying roomId so another part of the app can reopen the room, but only if
        // the last gesture was a tap.
        roomEnterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.printTagged("testuser", "onClick");
                if (clickEnabled) {
                    MessageEvent messageEvent = new MessageEvent(8002);
                    messageEvent.setEventInt(roomId);
                    EventBus.getDefault().post(messageEvent);
                }
            }
        });

        // The order matters: 8001 carries seatNum as its int and roomId as its long, and the leave
        // report uses roomId. Both must be read before the fields are reset to -1.
        roomExitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 屏蔽直播页面
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    hostActivity.finish();
                }

                // 退出房间
                if (roomId != -1 && seatNum == -1) {
                    quitMicQueue(roomId);
                }

                // 分配主播位置
                if (seatNum != -1 && seatNum != 0) {
                    leaveMicSeat(roomId, seatNum);
                }

                if (seatNum == 0) {
                    leaveHostSeat(roomId, Sheng.getInstance().getCurrentUserLoginKey());
                }

                flowWindowView.setVisibility(View.GONE);

                MessageEvent msg = new MessageEvent(8001);
                msg.setEventInt(seatNum);
                msg.setEventLong(roomId);
                EventBus.getDefault().post(msg);

                reportEnterOrLeave(roomId+"", "0");
                roomId = -1;
                seatNum = -1;
            }
        });

        // layoutParams is shared with addView, so changing its x and y and calling
        // updateViewLayout moves the window itself.
        flowWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = (int) event.getRawX();
                        touchY = (int) event.getRawY();
                        downX = touchX;
                        downY = touchY;
                        clickEnabled = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at (200, 500), then a move to (210, 520) shifts the window
                        // by 10 px and 20 px. The up check then measures 10 and 20 from the down
                        // point, so clickEnabled becomes false.
                        float moveX = event.getRawX() - touchX;
                        float moveY = event.getRawY() - touchY;
                        layoutParams.x += moveX;
                        layoutParams.y += moveY;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        windowManager.updateViewLayout(flowWindowView, layoutParams);
                        // 继续执行抬起时的判断
                    case MotionEvent.ACTION_UP:
                        moveX = event.getRawX() - downX;
                        moveY = event.getRawY() - downY;
                        if (Math.abs(moveX) <= 10 && Math.abs(moveY) <= 10) {
                            clickEnabled = true;
                        } else {
                            clickEnabled = false;
                        }
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so normal touch handling for the
                // view continues.
                return false;
            }
        });
    }

    /**
     * Runs on the main thread, where the window and view calls below have to be made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        switch (event.getState()) {
            case 9001:
                if (roomNameView != null) roomNameView.setText(event.getEventStr());
                roomId = event.getEventInt();
                // Stored in the room cache and in AppConfig as well, so restoreRoomState can find
                // the room after a restart.
                Sheng.getRoomTempCache().setRoomId(String.valueOf(roomId));
                Sheng.getRoomTempCache().setRoomName(event.getEventStr());
                AppConfig.setServiceRoomId(roomId);
                break;
            case 9002:
                // The window is created only when it is first needed, so codes 9002, 9003 and 9006
                // work even if it does not exist yet.
                if (flowWindowView == null) showFlowWindow();
                if (!flowWindowView.isShown()) flowWindowView.setVisibility(View.VISIBLE);
                break;
            case 9003:
                if (flowWindowView == null) showFlowWindow();
                if (flowWindowView.isShown()) flowWindowView.setVisibility(View.GONE);
                break;
            case 9004:
                // Stopping the service leads to onDestroy, which unregisters from the bus and
                // removes the window.
                stopSelf();
                break;
            case 9005:
                seatNum = event.getEventInt();
                Sheng.getRoomTempCache().setSeatNum(String.valueOf(seatNum));
                AppConfig.setSeatNum(seatNum);
                break;
            case 9006:
                // 屏蔽直播页面
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    hostActivity.finish();
                }

                // Creating the window here ensures flowWindowView is non-null for the isShown
                // check below.
                if (flowWindowView == null) showFlowWindow();

                // 退出房间
                if (roomId != -1 && seatNum == -1) {
                    quitMicQueue(roomId);
                }

                // 分配主播位置
                if (seatNum != -1 && seatNum != 0) {
                    leaveMicSeat(roomId, seatNum);
                }

                if (seatNum == 0) {
                    leaveHostSeat(roomId, Sheng.getInstance().getCurrentUserLoginKey());
                }

                if (flowWindowView.isShown()) flowWindowView.setVisibility(View.GONE);

                // Unlike the exit button, this 8001 sets only seatNum.
                MessageEvent msg = new MessageEvent(8001);
                msg.setEventInt(seatNum);
                EventBus.getDefault().post(msg);

                reportEnterOrLeave(roomId+"", "0");
                roomId = -1;
                seatNum = -1;
                break;
            case 9007:
                // Reloads the icon from the cached room image at 30 by 30, with the default head
                // image used as the placeholder.
                String headImg = YYSCOSClient.pullSizeImagePath(Sheng.getInstance(),
                        Sheng.getRoomTempCache().getRoomImage(), 30, 30);
                ImageLoader.getInstance().loadUrl(Sheng.getInstance(),
                        headImg, R.drawable.default_head_img, iconView);
                mode = event.getEventInt();
                break;
            case 9008:
                // The cast throws ClassCastException if the event object is not an Activity.
                hostActivity = (Activity) event.getObj();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the room id as text and a flag string; "0" is passed when leaving. Example: roomId
     * 1234 becomes "1234". Both callbacks are empty, so the outcome is ignored.
     */
    public void reportEnterOrLeave(String crId, String flag){
        IChatRoomServiceImpl.getInstance().enterOrLeaveRoom(crId, flag, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
}
