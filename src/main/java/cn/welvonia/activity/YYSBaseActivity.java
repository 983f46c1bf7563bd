package cn.welvonia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.service.util.FlowWindowUtil;
import cn.welvonia.agora.AgoraEngineEventHandler;
import cn.welvonia.agora.WorkerThread;
import cn.welvonia.dao.callbak.SystemMessageCallback;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.domain.TicketInvalidAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAgoraMsgService;
import cn.welvonia.service.IPullStreamService;
import cn.welvonia.service.impl.AgoraMsgServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.ILoginServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.ToastWiget;
import cn.ixteren.agora.AudioVideoPreProcessing;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.umeng.analytics.MobclickAgent;

import io.agora.rtc.RtcEngine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.midezo.yasea.IYYPushStreamKits;
import net.midezo.yasea.decode.StreamerStateCallBack;
import net.midezo.yasea.decode.YYPushStreamKits;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有界面基类Activity
 */

public class YYSBaseActivity extends AppCompatActivity {


    public static final AudioVideoPreProcessing audioPreProcessing = new AudioVideoPreProcessing();
    public static final IYYPushStreamKits pushStreamKits = new YYPushStreamKits();

    public static int friendUnreadCount = 0;

    public static int teamUnreadCount = 0;

    public static int systemUnreadCount = 0;

    public static boolean onlineObserved = false;

    private TextView countdownView;

    public int screenWidth;
    public int screenHeight;
    public float scaledDensity;
    public float density;
    public DisplayMetrics displayMetrics;

    public Activity hostActivity;

    public IPullStreamService pullStreamService;
    public IAgoraMsgService agoraMsgService;

    public boolean wiredHeadsetOn;
    private AudioManager audioManager;

    private AlertDialog countdownDialog;

    private String hbToken;
    private AlertDialog tipDialog = null;
    public boolean channelJoined = false;

    Handler handler = new Handler();

    private boolean reloadData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPhoneStatePermission();
        Sheng.getInstance().addActivity(this);

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        wiredHeadsetOn = audioManager.isWiredHeadsetOn();


        pullStreamService = Sheng.getPullStreamService();
        agoraMsgService = new AgoraMsgServiceImpl();

        hostActivity = this;

        displayMetrics =new  DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        scaledDensity = displayMetrics.scaledDensity;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density  = displayMetrics. density;
        EventBus.getDefault().register(this);


    }

    public Context getContext(){
        return hostActivity;
    }

    /**
     * 统计activity页面跳转
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 控件
     * 寻找控件
     *
     * @param id
     *            控件id
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewIn(View activityIn, int id) {
        return (T) activityIn.findViewById(id);
    }

    public void showToast(String msg) {
        try {
            ToastWiget.show(msg,Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * 跨模块事物处理
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(MessageEvent event) {
        handleMessageEvent(event);
        switch (event.getState()) {
            case 1007:
            {
                systemUnreadCount = event.getEventInt();
                postUnreadCount();
                break;
            }
            case 1008:
                setOnlineStatusObserved(true);
                break;
            case 2001:
                loadSystemUnreadCount();
                break;
            case 8001:
                ChatRoomInfoDomain chatRoomInfoDomain = Sheng.getRoomTempCache().getChatRoomInfoDomain();
                if (chatRoomInfoDomain != null && chatRoomInfoDomain.isSingChatRoom()) {
                    String bossAccid = Sheng.getRoomTempCache().getBossAccid();
                    UserDomain currentUser = Sheng.getInstance().getCurrentUser();
                    if (currentUser!=null && !currentUser.getAccId().equals(bossAccid)) {
                        //被通话方才需要发送该消息
                        IMMessage item = MessageBuilder.createCustomMessage(bossAccid, SessionTypeEnum.P2P, new TicketInvalidAttachment());
                        CustomMessageConfig config = new CustomMessageConfig();
                        config.enableUnreadCount = false;
                        config.enablePush = false;
                        item.setConfig(config); //消息的配置项

                        NIMClient.getService(MsgService.class).sendMessage(item, false);
                        MessageEvent messageEvent = new MessageEvent(1010);
                        EventBus.getDefault().post(messageEvent);
                    }
                    leaveRoom();
                } else {
                leaveRoom();
            }
            break;
            case 8002:

                String channelName = Sheng.getRoomTempCache().getChannelName();

                chatRoomInfoDomain = Sheng.getRoomTempCache().getChatRoomInfoDomain();
                if (chatRoomInfoDomain != null && chatRoomInfoDomain.isSingChatRoom()) {
                    Intent intent = new Intent();
                    intent.setClass(this, YYSSingleKRoomActivity.class);
                    intent.putExtra("privat_room_domain", chatRoomInfoDomain);
                    intent.putExtra("chatroomid",String.valueOf(event.getEventInt()));
                    intent.putExtra("privat_bossaccid",Sheng.getRoomTempCache().getBossAccid());
                    intent.putExtra("privat_bossavatar",Sheng.getRoomTempCache().getBossAvatar());
                    intent.putExtra("is_reload_data",false);
                    startActivity(intent);

                } else {
                    if (chatRoomInfoDomain != null && !chatRoomInfoDomain.isSingChatRoom()) {
                        openChatRoom(String.valueOf(event.getEventInt()));
                    }
                }
                break;
        }
    }

    /**
     * 自行跳转聊天界面
     */
    public void openChatRoom(final String crid){
        IChatRoomServiceImpl.getInstance().queryRoomDetail(crid, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(final ChatRoomInfoDomain roomInfo) {
                int mode = 1;
                if (roomInfo != null && "assign_order".equals(roomInfo.getShowType())) {//多人连麦
                    //获取麦序
                    mode = 2;
                }

                IChatRoomServiceImpl.getInstance().queryMicList(crid, mode, new ICommonListener<List<ChatRoomMicPhoneDomain>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMicPhoneDomain> listData) {
                        if (roomInfo != null && "radio_station".equals(roomInfo.getShowType())) {//电台
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", crid);
                            intent.putExtra("onmicdata_list",(Serializable) listData);
                            intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                            startActivity(intent);

                        } else {//多人连麦
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", crid);
                            intent.putExtra("onmicdata_list",(Serializable) listData);
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (roomInfo != null && "radio_station".equals(roomInfo.getShowType())) {//电台
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", crid);
                            intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                            startActivity(intent);

                        } else {//多人连麦
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", crid);
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);

                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                Intent intent = new Intent();
                intent.putExtra("is_reload_data", false);
                intent.putExtra("chatroomid", crid);
                intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * 离开房间
     */
    public void leaveRoom(){
        Sheng.getInstance().mIsInRoom = false;
        String yunxinId = Sheng.getRoomTempCache().getYunxinId();
        String receiverAccount = Sheng.getRoomTempCache().getReceiverAccount();
        String channelName = Sheng.getRoomTempCache().getChannelName();
        if (StringUtils.isNotEmpty(yunxinId) && StringUtils.isNotEmpty(receiverAccount)) {
            agoraMsgService.sendLeaveRoomNotice(yunxinId, receiverAccount, AccountCache.getUserInfo().getName());
        }

        if (StringUtils.isNotEmpty(yunxinId)) {
            //网易离开聊天室
            NIMClient.getService(ChatRoomService.class).exitChatRoom(yunxinId);
        }


        if (StringUtils.isNotEmpty(channelName)) {
            resetRoomState();
        }
        //取消推流
        audioPreProcessing.stopPushStream();
        audioPreProcessing.stopMusicmixing();
        stopPullStream();

        Sheng.getRoomTempCache().clear();
    }

    /**
     * 跨模块事物处理
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEventAsync(MessageEvent event) {
        handleAsyncMessageEvent(event);
    }

    public void handleMessageEvent(MessageEvent event) {
    }

    public void handleAsyncMessageEvent(MessageEvent event) {
    }

    @Override
    protected void onDestroy(){
        Sheng.getInstance().removeActivity(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                //hide inputMethod while touch an empty view
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        //hide inputMethod while touch the empty original
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && currentFocus.getWindowToken() != null) {
                if (isTouchOutside(currentFocus, event)) {//除去输入框之外其他位置有触摸事件则关闭键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(event);
        } else {
            ret = getWindow().superDispatchTouchEvent(event) ? true : onTouchEvent(event);
        }
        return ret;
    }

    public boolean isTouchOutside(View view, MotionEvent event) {
        boolean result;
        if (view != null) {
            if (view instanceof EditText) {
                int[] ls = {0, 0};
                view.getLocationInWindow(ls);
                int left = ls[0];
                int top = ls[1];
                int bottom = top + view.getHeight();
                int right = left + view.getWidth();
                boolean isInner = (event.getX() > left && event.getX() < right)
                        && (event.getY() > top && event.getY() < bottom);
                result = !isInner;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (requestMediaPermissions()) {
                    initWorkerThread();
                }

                if (Build.VERSION.SDK_INT < 23) {

                }
            }
        }, 500);
    }

    public boolean requestPhoneStatePermission() {
            return checkAndRequestPermission(Manifest.permission.READ_PHONE_STATE, PERMISSION_REQ_ID_READ_PHONE_STATE);
    }

    public boolean requestMediaPermissions() {
        boolean granted = true;

        // Ask per permission
        granted = granted && checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, 2);
        granted = granted && checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);

        return granted;
    }

    public boolean checkAndRequestPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    private void initWorkerThread() {
        ((Sheng) getApplication()).initWorkerThread();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initWorkerThread();
                } else if (grantResults.length > 0) {
                    // An empty result is a cancelled request, such as one made while another is open.
                    finish();
                }
                break;
            }
            case PERMISSION_REQ_ID_CAMERA:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    showToast("该功能需要相机权限");
                }
                break;
            }
            case PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    showToast("该功能需要读取存储权限");
                }
                break;
            }
            case PERMISSION_REQ_ID_READ_PHONE_STATE:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
            case 4: {
                // Storage is asked for only once the microphone is granted, so the voice engine
                // starts whatever the answer.
                initWorkerThread();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    protected final WorkerThread getWorkerThread() {
        return ((Sheng) getApplication()).getWorkerThread();
    }
    protected RtcEngine getRtcEngine() {
        return getWorkerThread().getRtcEngine();
    }
    protected final AgoraEngineEventHandler getEngineEventHandler() {
        return getWorkerThread().getEventHandler();
    }

    protected void setClientRole(int broadCastStation) {
        if (broadCastStation==0) {//听众连接
            getRtcEngine().setClientRole(2, "");
        } else {
            //AVideoRole_Host
            getRtcEngine().setClientRole(1, "");
        }
    }

    protected void configureAudio(int listenType,int modelType) {

        AudioManager myAudioManager = (AudioManager)hostActivity.getSystemService(AUDIO_SERVICE);
        if (modelType==0) {//听众连接
            getWorkerThread().setClientRole(2);
        } else {
            //AVideoRole_Host
            getWorkerThread().setClientRole(1);
        }
        getRtcEngine().setHighQualityAudioParameters(true, true, true);
        getRtcEngine().setRecordingAudioFrameParameters(44100, 2, 2, 2048);
        getRtcEngine().setPlaybackAudioFrameParameters(44100, 2, 2, 2048);

        //插入耳机
        if (myAudioManager.isWiredHeadsetOn()) {
            getRtcEngine().setParameters("{\"che.audio.use.remoteio\":true}");
            getRtcEngine().setParameters("{\"che.audio.bypass.apm\":true}");
        }

        getRtcEngine().setParameters("{\"che.audio.audioMode\":0}");
        getRtcEngine().setParameters("{\"che.audio.recordingDevice\":1}");
        getRtcEngine().setParameters("{\"che.audio.stream_type\":3}");
        getRtcEngine().setParameters("{\"che.audio.high.quality.mode\":true}");

        if (listenType==0) {//无损听歌
            setAudioBitrate(128000);
        } else {//正常听歌
            setAudioBitrate(80000);
        }
    }

    private void setAudioBitrate(int bitrate) {
        getRtcEngine().setParameters(String.format("{\"che.audio.codec.bitrate\":%d}", bitrate));
    }

    public void joinChannel(String channelName, int role) {
        if (!StringUtils.isEmpty(channelName)) {
            Sheng.getRoomTempCache().setChannelName(channelName);
            Log.i("roomName", "roomName =" + channelName);

            getWorkerThread().joinChannel(channelName, role);
            channelJoined = true;
        }
    }

    private void leaveChannel(String channelName) {
        getWorkerThread().leaveChannel(channelName);
        Sheng.getRoomTempCache().setChannelName("");

        channelJoined = false;
    }

    public void muteLocalVoice(boolean isMute, WorkerThread.MuteLocalVoiceListener listener) {
        getWorkerThread().muteLocalVoice(isMute, listener);
    }

    public UserDomain getCurrentUser() {
        return Sheng.getInstance().getCurrentUser();
    }

    public int getCurrentUserId() {
        return getCurrentUser()!=null?(int)getCurrentUser().getSsId():-1;
    }

    private void stopPullStream(){
        pullStreamService.stop();
    }

    public void resetRoomState() {
        audioPreProcessing.doDeregisterPreProcessing();
        leaveChannel(Sheng.getRoomTempCache().getChannelName());
        Sheng.getRoomTempCache().setSeatNum(String.valueOf(-1));
        Sheng.getRoomTempCache().setChannelName("");
    }

    private int retryCount = 0;
    /**
     * 初始化推流的一些操作信息
     */
    protected void initPushStream() {
        pushStreamKits.init(this);
        pushStreamKits.setStreamStateCallBack(new StreamerStateCallBack() {
            @Override
            public void onRtmpConnecting() {
            }

            @Override
            public void onRtmpConnected() {
            }

            @Override
            public void onDisConnected() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pushStreamKits.reStartPush();

                    }
                }, 1500);
            }

            @Override
            public void onAudioStreaming() {
            }

            @Override
            public void onRtmpStop() {
            }

            @Override
            public void onNetWorkException() {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount++;
                        if (retryCount > 5) {
                            retryCount = 0;
                            pushStreamKits.stopPush();
                            showToast("您当前网络信号较差~请切换4G或者wifi环境试试");
                        }
                        pushStreamKits.reStartPush();
                    }
                }, 2000);

            }
        });
    }

    private static Observer<StatusCode> registeredKickOutObserver = null;

    public void setOnlineStatusObserved(boolean status) {
        if (!onlineObserved || !status) {
            onlineObserved = status;
            Observer<StatusCode> observer = status ? kickOutObserver : registeredKickOutObserver;
            if (observer != null) {
                NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(observer, status);
            }
            registeredKickOutObserver = status ? kickOutObserver : null;
        }
    }

    Observer<StatusCode> kickOutObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (code == StatusCode.KICKOUT && Sheng.getInstance().isLogin()) {
                ILoginServiceImpl.getInstance().logout(new ICommonListener<Long>() {

                    @Override
                    public void onSuccess(Long data) {
                        if (data == null || 1 != data.intValue()) {
                            return;
                        }
                        setOnlineStatusObserved(false);
                        Sheng.getInstance().setCurrentUser(null);
                        AppConfig.setLoginUserSsid(-1L);
                        MessageEvent messageEvent = new MessageEvent(1005);
                        EventBus.getDefault().post(messageEvent);

                        //停止悬浮窗&定时器
                        FlowWindowUtil.requestHideFlowWindow();

                        // 清空缓存&注销推送
                        Sheng.getInstance().unregisterPush();
                        NIMClient.getService(AuthService.class).logout();
                        AccountCache.clear();
                        resetRoomState();
                        Sheng.getRoomTempCache().clear();

                        AppConfig.setKeepPassword(false);
                        Sheng.getInstance().finishActivityLiveMian();

                        messageEvent = new MessageEvent(2005);
                        EventBus.getDefault().post(messageEvent);
                        loadSystemUnreadCount();
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }
    };

    private void postUnreadCount() {

        MessageEvent event = new MessageEvent(1006);
        event.setEventInt(friendUnreadCount + teamUnreadCount + systemUnreadCount);
        EventBus.getDefault().post(event);
    }

    protected void loadSystemUnreadCount() {
        SystemMessageCallback callback = new SystemMessageCallback() {

            @Override
            public void onMessagesLoaded(List<SystemMessageDomain> list) {
                if (list == null || list.size() == 0) {

                    MessageEvent event = new MessageEvent(1007);
                    event.setEventInt(0);
                    EventBus.getDefault().post(event);
                    return;
                }

                int unreadCount = 0;
                for (SystemMessageDomain message : list) {

                    if (!message.getIsRead()) {
                        unreadCount++;
                    }
                }
                MessageEvent event = new MessageEvent(1007);
                event.setEventInt(unreadCount);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onLoadFailed() {
                MessageEvent event = new MessageEvent(1007);
                event.setEventInt(0);
                EventBus.getDefault().post(event);
            }
        };
        UserDaoImpl.getInstance().loadSystemMessages(callback);
    }
    public void enterRoom(final Long crid, String hbToken) {
        this.hbToken = hbToken;
        if (Sheng.getInstance().isLogin() && AccountCache.isLogined()) {
            Intent intent = new Intent();
            final String chatroomid = String.valueOf(crid);


            String channelName = Sheng.getRoomTempCache().getChannelName();
            String roomId = Sheng.getRoomTempCache().getRoomId();
            if (StringUtils.isNotEmpty(roomId)) {
                if (channelName.contains("onesheng") || !chatroomid.equals(roomId)) {
                    reloadData = true;
                    MessageEvent msg = new MessageEvent(9006);
                    EventBus.getDefault().post(msg);
                    fetchAndEnterRoom(chatroomid);

                } else {
                    reloadData = false;
                    openJoinedRoom(chatroomid);//不用请求已经出现过房间了
                }

            } else {
                reloadData = true;
                //直接调用进入房间。
                fetchAndEnterRoom(chatroomid);
            }
        } else {
            this.startActivity(new Intent(this.hostActivity, YYSLoginActivity.class));
        }
    }

    /**
     * 打开房间
     *
     * @param crid
     */
    public void openJoinedRoom(final String crid){
        IChatRoomServiceImpl.getInstance().queryRoomDetail(crid, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(final ChatRoomInfoDomain roomInfo) {
                int mode = 1;
                if (roomInfo != null && "assign_order".equals(roomInfo.getShowType())) {//多人连麦
                    //获取麦序
                    mode = 2;
                }

                IChatRoomServiceImpl.getInstance().queryMicList(crid, mode, new ICommonListener<List<ChatRoomMicPhoneDomain>>() {


                    @Override
                    public void onSuccess(List<ChatRoomMicPhoneDomain> data) {
                        if (reloadData) {
                            DialogUtils.dismissProgress();
                        }

                        if (roomInfo != null && "radio_station".equals(roomInfo.getShowType())) {//电台
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", reloadData);
                            intent.putExtra("chatroomid", crid);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.putExtra("onmicdata_list",(Serializable) data);
                            intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                            startActivity(intent);

                        } else {//多人连麦
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", reloadData);
                            intent.putExtra("chatroomid", crid);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.putExtra("onmicdata_list",(Serializable) data);
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (reloadData) {
                            DialogUtils.dismissProgress();
                        }

                        if (roomInfo != null && "radio_station".equals(roomInfo.getShowType())) {//电台
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", crid);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                            startActivity(intent);

                        } else {//多人连麦
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", crid);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);

                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                if (reloadData) {
                    DialogUtils.dismissProgress();
                }
                ToastWiget.show("进入房间失败");
            }
        });
    }



    private AlertDialog passwordDialog = null;

    private void fetchAndEnterRoom(final String chatroomid) {
        DialogUtils.showProgress(hostActivity, "正在进入房间~");

        IChatRoomServiceImpl.getInstance().queryRoomDetail(chatroomid, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(final ChatRoomInfoDomain roomInfo) {
                if (roomInfo != null) {
                    roomInfo.setSingChatRoom(false);
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(roomInfo);
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(roomInfo.getNeteaseChatId()));
                    if (roomInfo.getState() != 1&&roomInfo.getSsId()!=Sheng.getInstance().getCurrentUser().getSsId()) {
                        DialogUtils.dismissProgress();
                        if (!TextUtils.isEmpty(roomInfo.getRoomTitle())) {
                            showToast("房间"+roomInfo.getRoomTitle()+"已关闭,请去其他房间逛逛吧~");
                        } else {
                            showToast("该房间已关闭,请去其他房间逛逛吧~");
                        }
                        return;
                    } else {
                        if (StringUtils.isInvalid(AppConfig.getLoginUserSsid())) {
                            enterNeteaseChatRoom(String.valueOf(roomInfo.getCrId()), String.valueOf(roomInfo.getNeteaseChatId()),reloadData,roomInfo);
                            return;
                        }
                        if (roomInfo.getType() == 0 && (roomInfo.getOnlineNum() >= roomInfo.getPersonalRoomMaxNum()) && roomInfo.getAdminType() ==0)    {
                            DialogUtils.dismissProgress();
                            ToastWiget.show("该房间已满员，请稍后再试");
                            return;
                        }
                        //上锁+缓存的不需要弹窗
                        //上锁未缓存的需要弹窗
                        if (roomInfo != null && roomInfo.getIsKickUser()<=0) {
                            if (roomInfo.getIsPrivateRoom()==1) {
                                if(reloadData){//未缓存
                                    if (AccountCache.getUserId()!= roomInfo.getSsId()) {//主播不需要密码；

                                        DialogUtils.dismissProgress();
                                        passwordDialog = DialogUtils.showPasswordDialog(hostActivity, "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                            @Override
                                            public void onConfirm(final String psw) {
                                                if (roomInfo.getRoomPwd().equals(MD5Utils.md5Sixteen(psw))) {//密码正确走进房间流程
                                                    passwordDialog.dismiss();
                                                    enterNeteaseChatRoom(String.valueOf(roomInfo.getCrId()), String.valueOf(roomInfo.getNeteaseChatId()),reloadData,roomInfo);
                                                } else {
                                                    ToastWiget.show("密码错误~");
                                                }

                                            }

                                            @Override
                                            public void onCancel() {
                                                passwordDialog.dismiss();
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                            enterNeteaseChatRoom(String.valueOf(roomInfo.getCrId()), String.valueOf(roomInfo.getNeteaseChatId()),reloadData,roomInfo);

                        } else if(roomInfo != null && roomInfo.getIsKickUser()>0){
                            DialogUtils.dismissProgress();
                            if(roomInfo.getIsPrivateRoom()==1) {
                                passwordDialog = DialogUtils.showPasswordDialog(hostActivity, "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(final String psw) {
                                        if (roomInfo.getRoomPwd().equals(MD5Utils.md5Sixteen(psw))) {//密码正确走进房间流程
                                            passwordDialog.dismiss();
                                            showKickedDialog(new DialogUtils.OnClickListener() {
                                                @Override
                                                public void onConfirm() {
                                                    Sheng.getRoomTempCache().clear();
                                                }
                                            }, roomInfo.getIsKickUser());
                                        } else {
                                            ToastWiget.show("密码错误~");
                                        }

                                    }

                                    @Override
                                    public void onCancel() {
                                        passwordDialog.dismiss();

                                    }
                                });
                            } else {
                                showKickedDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        Sheng.getRoomTempCache().clear();
                                    }
                                }, roomInfo.getIsKickUser());
                            }
                        }
                    }

                } else {
                    DialogUtils.dismissProgress();
                }
            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
                ToastWiget.show("进入房间失败");
            }
        });

    }

    public void showKickedDialog(final DialogUtils.OnClickListener listener, final int time) {
        if (countdownDialog == null || !countdownDialog.isShowing()) {
            countdownDialog = new AlertDialog.Builder(hostActivity).show();
            Window window = countdownDialog.getWindow();
            window.setContentView(R.layout.alter_lefttimer_dialog);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            countdownDialog.setCancelable(false);

            countdownView = (TextView) window.findViewById(R.id.content);
            TextView reasonView = (TextView) window.findViewById(R.id.reason);
            reasonView.setText("您被限制加入该房间");

            Button bt = (Button) window.findViewById(R.id.dialog_button);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countdownDialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });

            countdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelCountdown();
                }
            });

            startCountdown(time);
        }
    }

    public void startCountdown(int time) {
        countdownTimer = new MyCountdown(time * 1000L, 1000);
        countdownTimer.start();
    }

    MyCountdown countdownTimer = null;

    private class MyCountdown extends CountDownTimer {
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int h = (int) (millisUntilFinished / 1000 / 3600);
            int m = (int) (millisUntilFinished / 1000 % 3600 / 60);
            int s = (int) (millisUntilFinished / 1000 % 3600 % 60);

            String hStr = String.format("%02d", h);
            String mStr = String.format("%02d", m);
            String sStr = String.format("%02d", s);

            String countDown = hStr + ":" + mStr + ":" + sStr;
            countdownView.setText(countDown);
        }

        @Override
        public void onFinish() {
            cancelCountdown();

            if (countdownDialog != null && countdownDialog.isShowing()) {
                countdownDialog.dismiss();
                countdownDialog = null;
            }
        }
    }

    private void cancelCountdown() {

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
    }

    public void enterNeteaseChatRoom(final String crid, String roomId, boolean reloadData, ChatRoomInfoDomain roomInfoDomain){
        if (reloadData || Sheng.getRoomTempCache().getYunxinRoomInfo() == null) {
            final EnterChatRoomData data = new EnterChatRoomData(roomId);

            UserDomain domain = Sheng.getInstance().getCurrentUser();
            Map<String, Object> extras = new HashMap<>();
            extras.put("vipIcoUrl", domain.getVipIcoUrl());
            extras.put("vipIcoUrl2", domain.getVipIcoUrl2());
            extras.put("vipIsValid", domain.getVipIsValid());
            extras.put("profilePath", domain.getProfilePath());
            extras.put("vestRemark", roomInfoDomain.getVestRemark());
            extras.put("hyRemark", roomInfoDomain.getHyRemark());
            extras.put("commodityName", roomInfoDomain.getCommodityName());
            extras.put("dynamicUrl",roomInfoDomain.getDynamicUrl());
            extras.put("voiceUrl",roomInfoDomain.getVoiceUrl());
            data.setNotifyExtension(extras);

            NIMClient.getService(ChatRoomService.class).
                    enterChatRoom(data).setCallback(new RequestCallback<EnterChatRoomResultData>() {
                @Override
                public void onSuccess(EnterChatRoomResultData result) {
                    Sheng.getRoomTempCache().setYunxinRoomInfo(result);
                    openJoinedRoom(crid);

                }

                @Override
                public void onFailed(int code) {
                    if (code == 13003) {
                        ToastWiget.show("你已被房主拉入黑名单，暂时不能进入！");
                    } else if (code == 404) {
                        ToastWiget.show("进入房间失败");
                    } else {
                        ToastWiget.show("进入房间异常" + code);
                    }
                    DialogUtils.dismissProgress();
                }

                @Override
                public void onException(Throwable exception) {
                    DialogUtils.dismissProgress();
                    ToastWiget.show("进入房间异常");
                }
            });
        }
    }

    public   class EarHeaderStateReceiver extends BroadcastReceiver {
        YYSBaseActivity activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    activity.wiredHeadsetOn = false;
                } else if (intent.getIntExtra("state", 0)==1) {
                    activity.wiredHeadsetOn = true;

                    activity.getRtcEngine().setParameters("{\"che.audio.use.remoteio\":true}");
                    activity.getRtcEngine().setParameters("{\"che.audio.bypass.apm\":true}");
                }
            }

        }
    }

    private static final int PERMISSION_REQ_ID_CAMERA = 1111;
    private static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = 1114;
    private static final int PERMISSION_REQ_ID_READ_PHONE_STATE = 1113;
}
