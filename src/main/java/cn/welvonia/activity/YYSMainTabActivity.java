package cn.welvonia.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.ipresenter.MaintTabPresenter;
import cn.welvonia.activity.service.FlowWindowService;
import cn.welvonia.activity.service.util.FlowWindowUtil;
import cn.welvonia.activity.tabfragment.MessageFragment;
import cn.welvonia.activity.tabfragment.StarTabFragment;
import cn.welvonia.activity.tabfragment.VoiceTabFragment;
import cn.welvonia.dao.callbak.SystemMessageCallback;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.HBTokenDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.RapidOrderDomain;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.account.RoomBgCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IRequestInstallPer;
import cn.welvonia.service.IChatRoomService;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.service.impl.IRapidOrderServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.versionmanager.VersionUpdataManager;
import cn.welvonia.widget.CircleImageView;
import cn.welvonia.widget.CircleProgressLayout;
import cn.welvonia.widget.flycotablayout.SlidingTabLayout;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YYSMainTabActivity extends YYSBaseActivity implements View.OnClickListener, IRequestInstallPer {
    private final int tabVoice = 0;
    private final int tabStar = 1;
    private final int tabMessage = 2;
    private String[] tabTitles = {"声音", "发现", "消息"};
    private ViewPager viewPager; // 将Fragment链接到ViewPager


    private VoiceTabFragment voiceFragment;
    private StarTabFragment starFragment;
    private MessageFragment messageFragment;

    private MaintTabPresenter presenter;
    private TextView timeNumView;
    private TextView graberNumView;
    private MyCountdown countdownTimer;
    private CircleProgressLayout circleProgress;
    private CircleImageView headImage;
    private ImageView tabLeftImage;
    private RefreshMainTabActivityReceiver refreshReceiver;
    private String chatRoomId;
    private VersionUpdataManager versionUpdateManager;
    RapidOrderDomain rapidOrder;



    private SlidingTabLayout tabLayout;
    private IChatRoomService chatRoomService;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main_tab );
        Glide.get( this ).getBitmapPool();
        registerRefreshReceiver();
        initViewPager();
        initViews();
        addPageChangeListener();
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                loadFullGiftList();
                RoomBgCache.init(YYSMainTabActivity.this);
            }
        } , 6000 );

        versionUpdateManager = VersionUpdataManager.getInstance( this , this );
        otherLogin = getIntent().getBooleanExtra( "otherLogin" , false );
        observeIncomingMessages( true );
        viewPager.setCurrentItem( tabVoice );
        startFlowWindowService();

        loadCurrentRapidOrder();
        PermissionUtils.checkPermissions( this );
        chatRoomId = getIntent().getStringExtra( "chatroomid" );
        if (!TextUtils.isEmpty( chatRoomId )) {
            try {
                viewPager.postDelayed( new Runnable() {
                    @Override
                    public void run() { // 延时1秒启动
                        voiceFragment.enterChatRoom( Long.parseLong( chatRoomId ) , null );
                    }
                } , 1000);
            } catch (Exception e) {

            }
        }

     

        // 支持应用前后台切换回调
        Sheng.getInstance().setBackstageInterface( new Sheng.BackstageInterface() {
            @Override
            public void onForeground() {
                headImage.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        if (Sheng.getInstance().isLogin()) {
                            checkClipboardRedPacket();
                        }
                    }
                } , 1000 );
            }

            @Override
            public void onBackstage() {

            }
        } );

    }

    // 检测剪贴板上的红包
    private void checkClipboardRedPacket() {
        ClipboardManager cm = (ClipboardManager) hostActivity.getSystemService( Context.CLIPBOARD_SERVICE );
        String content = String.valueOf( cm.getText() );

        if (!TextUtils.isEmpty( content )) {
            String crId = "";
            String hbToken = "";
            // 找crId
            int startIndex = content.indexOf( "房间ID:" )  ;
            int endIndex = content.indexOf( "】" );
            if (startIndex > 0 && endIndex > 0 && endIndex > (startIndex + 5)) {
                crId = content.substring( startIndex + 5 , endIndex );
            }
            startIndex = content.indexOf( "###" );
            endIndex = content.lastIndexOf( "####" );
            if (startIndex > 0 && endIndex > 0 && endIndex > (startIndex + 3)) {
                hbToken = content.substring( startIndex + 3 , endIndex );
            }

            if (!TextUtils.isEmpty( crId ) && !TextUtils.isEmpty( hbToken )) {
                final String finalCrId = crId;
                final String finalHbToken = hbToken;
                IHBServiceImpl.getInstance().checkHbToken( crId , hbToken , new ICommonListener() {
                    @Override
                    public void onSuccess( Object obje ) {
                        showRedPacketDialog( (HBTokenDomain) obje );
                    }

                    @Override
                    public void onError( Exception ex ) {
                    }

                    // 显示红包弹窗
                    public void showRedPacketDialog( HBTokenDomain hbToken ) {
                        if (hbToken != null && hbToken.getHbId() > 1000) { // 红包信息正确
                            String msg = "【我的口令红包，" + "房间ID:" + hbToken.getCrId() + "】" + "您有一个红包可领取速速去抢！ " + "###" + hbToken.getHbToken() + "####";
                            AlertDialog dialog = DialogUtils.showTwoButtonDialog( hostActivity , "红包" , msg , "取消" , "立即领取" , new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    voiceFragment.enterChatRoom( Long.parseLong( finalCrId ) , finalHbToken );
                                    ClipboardManager cmm = (ClipboardManager) hostActivity.getSystemService( Context.CLIPBOARD_SERVICE );
                                    cmm.setText( "" );
                                }

                                @Override
                                public void onCancel() {
                                    ClipboardManager cmm = (ClipboardManager) hostActivity.getSystemService( Context.CLIPBOARD_SERVICE );
                                    cmm.setText( "" );
                                }
                            } );
                            if (null != dialog) {
                                dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss( DialogInterface dialog ) {
                                        ClipboardManager cmm = (ClipboardManager) hostActivity.getSystemService( Context.CLIPBOARD_SERVICE );
                                        cmm.setText( "" );
                                    }
                                } );
                            }
                        }
                    }
                } );
            }
        }

    }

    private void initViews() {
        circleProgress = findView( R.id.circleProgress );
        headImage = findView( R.id.iv_my_head );
        graberNumView = findView( R.id.tv_graberNum );
        timeNumView = findView( R.id.tv_timeNum );
        tabLeftImage = findView( R.id.tab_left_img );
        circleProgress.setOnClickListener( this );
        circleProgress.setPercent( 0 );
        headImage.setOnClickListener( this );
        tabLeftImage.setOnClickListener( this );

        presenter = new MaintTabPresenter( this );
        presenter.startHeartbeat();
    }


    // 注册 receiver
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshMainTabActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction( "cn.welvonia.push.receiver" );
        registerReceiver( refreshReceiver , filter );
    }

    private void initViewPager() {
        viewPager = findView( R.id.view_pager );
        viewPager.setOffscreenPageLimit( tabTitles.length );
        setupPagerAdapter( viewPager );
        tabLayout = findView( R.id.tabs );
        tabLayout.setViewPager( viewPager , tabTitles );
    }

    private void setupPagerAdapter( ViewPager pager ) {
        final List<Fragment> fragments = new ArrayList<>();
        ViewPagerAdapter adapter = new ViewPagerAdapter( getSupportFragmentManager() , fragments );
        if (voiceFragment == null) {
            voiceFragment = new VoiceTabFragment();
        }
        if (starFragment == null) {
            starFragment = new StarTabFragment();
        }
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }

        fragments.add( voiceFragment ); // 0
        fragments.add( starFragment ); // 1
        fragments.add( messageFragment ); // 2

        pager.setAdapter( adapter );
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.iv_my_head: { // 点击头像
                MobclickAgent.onEvent(this , "5");

                if (Sheng.getInstance().isLogin()) {
                    startActivity( new Intent( hostActivity , YYSMyActivity.class ) );

                } else {
                    startActivity( new Intent( this , YYSLoginActivity.class ) );
                }

            }
            break;
            case R.id.tab_left_img: { // 搜索

                if (Sheng.getInstance().isLogin()) {
                    startActivity( new Intent( hostActivity , YYSSearchActivity.class ) );
                } else {
                    startActivity( new Intent( hostActivity , YYSLoginActivity.class ) );
                }
            }
            break;
            case R.id.circleProgress: {
                // 点击快速发单按钮
                MobclickAgent.onEvent(hostActivity, "6");

                if (Sheng.getInstance().isLogin()) {
                    handleFastOrderClick();

                } else {
                    startActivity( new Intent( hostActivity , YYSLoginActivity.class ) );
                }

            }
            break;
            default:
                break;
        }
    }


    @Override
    public void openInstallPermissionSettings() {
        startActivityForResult( new Intent( android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES ) , 7001 );

    }

    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
        super.onActivityResult( requestCode , resultCode , data );
        switch (requestCode) {
            case 7001: //安装apK
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                    boolean isInstall = getPackageManager().canRequestPackageInstalls();
                    if (isInstall && VersionUpdataManager.updating) {
                        versionUpdateManager.installApk();
                    }
                }
                break;
        }
        if (starFragment != null) {
            starFragment.onActivityResult( requestCode , resultCode , data );
        }
    }

    private void addPageChangeListener() {
        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position , float positionOffset , int positionOffsetPixels ) {

            }

            @Override
            public void onPageSelected( int position ) {

                if ( position == tabVoice ){
                    MobclickAgent.onEvent(hostActivity , "1");
                }else if ( position == tabStar ){
                    MobclickAgent.onEvent(hostActivity , "2");
                } else if ( position == tabMessage ){
                    MobclickAgent.onEvent(hostActivity , "3");

                    if ( Sheng.getInstance().getCurrentUser().getSkillNum() > 0){
                        loadWaitingRapidOrderCount();
                    }
                }

                // 设置未读消息数量
                int unread = YYSBaseActivity.friendUnreadCount + YYSBaseActivity.systemUnreadCount + YYSBaseActivity.teamUnreadCount;
                if (unread > 0) {
                    tabLayout.showMsg( tabMessage , unread );
                }
            }

            @Override
            public void onPageScrollStateChanged( int state ) {

            }
        } );
    }

    // 快速发单
    private void handleFastOrderClick() {
        circleProgress.setClickable( false );
        IRapidOrderServiceImpl.getInstance().checkRapidOrderState( new ICommonListener() {
            @Override
            public void onSuccess( Object obje ) {
                handleOrderStatus( (Long) obje );
            }

            @Override
            public void onError( Exception ex ) {
                circleProgress.setClickable( true );
            }

            // 根据当前用户的闪单状态处理点击
            public void handleOrderStatus( Long state ) {
                circleProgress.setClickable( true );
                if (state == 0) {
                } else if (state == 1 && rapidOrder != null) {
                    // 已经在闪单列表
                    Intent intent = new Intent( hostActivity , YYSGrabSingerActivity.class );
                    intent.putExtra( YYSGrabSingerActivity.ORDER_TIME_KEY , rapidOrder.getAddDate() );
                    startActivity( intent );
                } else if (state == 2) { // 登录失效
                    showToast( "登录失效，请重新登录" );
                } else if (state == 3) {
                    // 直接发闪单
                    startActivity( new Intent( hostActivity , YYSFastPlaceOrderActivity.class ) );
                }

            }

        } );
    }


    @Override
    public void handleMessageEvent( MessageEvent messageEvent ) {
        if (messageEvent.getState() == 1003) { // 切换到"消息"
            viewPager.setCurrentItem( tabMessage );
        }
        else if (messageEvent.getState() == 2003) {
            loadCurrentRapidOrder();
        }
        else if (messageEvent.getState() == 1004) {
            viewPager.setCurrentItem( tabVoice );
        }
        else if (messageEvent.getState() == 2005) {
            // 隐藏悬浮窗
            FlowWindowUtil.requestHideFlowWindow();

            Sheng.getInstance().unregisterPush();
            AppConfig.setKeepPassword( false );
            leaveRoom();
            NIMClient.getService( AuthService.class ).logout();
            DialogUtils.showOneButton2Dialog( this , "你的账号在其他设备登录" , "你已被迫下线!" , new DialogUtils.OnClickListener() {
                @Override
                public void onConfirm() {

                    startActivity( new Intent( hostActivity , YYSLoginActivity.class ) );
                }
            } );
        }
        // 未读消息
        else if (messageEvent.getState() == 1006) {
            Log.debug( "onMessEventMainThread() MessageEvent.HAS_NEW_UNREAD_MSG enter" );
            // 更新未读数字
            int unreadCount = YYSBaseActivity.friendUnreadCount + YYSBaseActivity.teamUnreadCount + YYSBaseActivity.systemUnreadCount;
            Log.debug( "onMessEventMainThread() totalCount = " + unreadCount );
            try {
                if (unreadCount > 0) {
                    tabLayout.showMsg(tabMessage, unreadCount );
                }
                else { // 清空
                    tabLayout.hideMsg( tabMessage );
                }

            } catch (Exception e) {
            }

        }
        // 刷新网易未读消息数
        else if (messageEvent.getState() == 1008) {
            YYSBaseActivity.friendUnreadCount = NIMClient.getService( MsgService.class ).getTotalUnreadCount();
        }

    }



    private void startFlowWindowService() {
        hostActivity.startService( new Intent( hostActivity , FlowWindowService.class ) );
    }

    private void loadFullGiftList() {
        chatRoomService = IChatRoomServiceImpl.getInstance();
        chatRoomService.queryGiftList( new ICommonListener() {
            @Override
            public void onSuccess( Object obje ) {
                handleGiftList( (List<GiftDomain>) obje );
            }

            @Override
            public void onError( Exception ex ) {
            }

            private void handleGiftList( List<GiftDomain> gifts ) {
                showFullGifts( gifts );
            }
        } );
    }

    private void showFullGifts( List<GiftDomain> giftlist ) {
        if (giftlist != null && giftlist.size() > 0) {
            FullGiftUtil.preloadGifts( this , giftlist );
        }
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        setIntent( intent );
        chatRoomId = getIntent().getStringExtra( "chatroomid" );
        if (!TextUtils.isEmpty( chatRoomId )) {
            try {
                viewPager.postDelayed( new Runnable() {
                    @Override
                    public void run() { // 延时1秒启动
                        voiceFragment.enterChatRoom( Long.parseLong( chatRoomId ) , null );
                    }
                } , 1000);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra( "bundle" );
        if (bundle != null) {
            boolean pushMesToMain = bundle.getBoolean( "systemMessage" , false );
            if (pushMesToMain) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 显示未读消息数量
        if (NIMClient.getStatus() == StatusCode.LOGINED && Sheng.getInstance().isLogin()) { // 获得网易未读消息
            YYSBaseActivity.friendUnreadCount = NIMClient.getService( MsgService.class ).getTotalUnreadCount(); // 好友未读消息

        } else {
            YYSBaseActivity.friendUnreadCount = 0;
        }

        if (Sheng.getInstance().isLogin()) {


            loadSystemMessages();

        } else {
            loadSystemUnreadCount();
        }


        notifyUnreadCountChanged();

        /**
         * 拿到当前的用户对象, 获取用户头像需要拼接
         */
        if (Sheng.getInstance().isLogin()) {
            String avatarPath = YYSCOSClient.pullSizeImagePath(hostActivity, Sheng.getInstance().getCurrentUser().getProfilePath(), 40, 40);
            ImageLoader.getInstance().loadUrl(this, avatarPath, R.drawable.chat_avatar_defalut, headImage);
        }else{
            ImageLoader.getInstance().loadUrl( this , Sheng.getInstance().getCurrentUser().getProfilePath() , R.drawable.chat_avatar_defalut , headImage );
        }
        XGPushManager.onActivityStarted( this );
        presenter.loadChatRoomVersion();
        AccountCache.setUserId(  (int)Sheng.getInstance().getCurrentUser().getSsId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped( this );
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showExitDialog( this );
    }

    @Override
    protected void onDestroy() {
        FlowWindowUtil.requestCloseFlowWindow();
        super.onDestroy();

        observeIncomingMessages( false );
        unregisterReceiver( refreshReceiver );
        presenter.stopHeartbeat();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        RoomBgCache.clearCache();
    }

    /**
     * 拉去闪单是否还在进行 .
     */
    public void loadCurrentRapidOrder() {
        IRapidOrderServiceImpl.getInstance().getCurrentRapidOrder( new ICommonListener() {
            @Override
            public void onSuccess( Object obje ) {
                handleRapidOrder( (RapidOrderDomain) obje );
            }

            @Override
            public void onError( Exception ex ) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                    timeNumView.setVisibility( View.GONE );
                    graberNumView.setVisibility( View.GONE );
                    circleProgress.setPercent( 0 );
                    circleProgress.setBackgroundResource( R.drawable.icon_fast_order );
                }
            }

            public void handleRapidOrder( RapidOrderDomain order ) {
                rapidOrder = order;
                if (order != null && order.getSsId() > 0) {
                    long time = new Date().getTime() - order.getAddDate();
                    if (countdownTimer == null) {
                        countdownTimer = new MyCountdown( 600000L - time , 1000 );
                        countdownTimer.start();
                        circleProgress.setBackgroundResource( R.drawable.fast_order_txt );
                        timeNumView.setVisibility( View.VISIBLE );
                        graberNumView.setVisibility( View.VISIBLE );

                    }

                    graberNumView.setText( order.getRecordCount() + "位" );
                } else {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                        timeNumView.setVisibility( View.GONE );
                        graberNumView.setVisibility( View.GONE );
                        circleProgress.setPercent( 0 );
                        circleProgress.setBackgroundResource( R.drawable.icon_fast_order );
                    }
                }
            }
        } );
    }

    // 拉取等待抢单的闪单数量
    public void loadWaitingRapidOrderCount() {

        IRapidOrderServiceImpl.getInstance().getRapidOrderList( 0 , Integer.MAX_VALUE ,
                new ICommonListener() {
                    @Override
                    public void onSuccess( Object obje ) {
                        handleRapidOrderList( (List<RapidOrderDomain>) obje );
                    }

                    @Override
                    public void onError( Exception ex ) {
                    }

                    private void handleRapidOrderList( List<RapidOrderDomain> rapids ) {
                        if (rapids != null && rapids.size() > 0) {
                            List<RapidOrderDomain> list = new ArrayList<RapidOrderDomain>( rapids.size() );
                            for (RapidOrderDomain rapid : rapids) {
                                if (rapid.getState() == 1) { //等待抢单
                                    list.add( rapid );
                                }
                            }
                            if (list.size() > 0) {
                                YYSBaseActivity.teamUnreadCount = list.size();
                                notifyUnreadCountChanged();

                                messageFragment.setRapidOrderCount( list.size() );
                            } else {

                                messageFragment.setRapidOrderCount( 0 );
                                YYSBaseActivity.teamUnreadCount = 0;
                                notifyUnreadCountChanged();
                            }
                        } else {

                            messageFragment.setRapidOrderCount( 0 );
                            YYSBaseActivity.teamUnreadCount = 0;
                            notifyUnreadCountChanged();
                        }
                    }
                } );
    }

    private boolean otherLogin = false;
    private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {

        @Override
        public void onEvent(List<IMMessage> imMessages) {

            tabLayout.postDelayed( new Runnable() {
                @Override
                public void run() {
                    // 刷新未读
                    YYSBaseActivity.friendUnreadCount = NIMClient.getService( MsgService.class ).getTotalUnreadCount(); // 好友未读消息
                    notifyUnreadCountChanged();
                }
            } , 1500 ); // 1.5秒之后刷新
        }
    };

    private class MyCountdown extends CountDownTimer {

        public MyCountdown( long millisInFuture , long countDownInterval ) {
            super( millisInFuture , countDownInterval );
        }

        @Override
        public void onTick( long time ) {
            circleProgress.setPercent( (float) time / 600000.0F );
            timeNumView.setText( MyUtils.formatDateWithPattern( time , "m:ss" ) + "\"" );
        }

        @Override
        public void onFinish() {

            timeNumView.setVisibility( View.GONE );
            graberNumView.setVisibility( View.GONE );
            circleProgress.setPercent( 0 );
            circleProgress.setBackgroundResource( R.drawable.icon_fast_order );
            countdownTimer.cancel();
            countdownTimer = null;
            presenter.cancelRapidOrder(); // 取消闪单状态
        }
    }

    // 接收推送消息的 receiver
    public class RefreshMainTabActivityReceiver extends BroadcastReceiver {

        boolean systemMessage;

        @Override
        public void onReceive( Context context , Intent intent ) {
            Bundle bundle = intent.getBundleExtra( "bundle" );
            if (bundle != null) {
                systemMessage = bundle.getBoolean( "systemMessage" , false );
                if (systemMessage) { // 系统通知消息,打开系统消息页面

                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent( YYSMainTabActivity.this , YYSSystemMessageActivity.class );
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            startActivity( intent );
                        }
                    } , 1500 ); // 1.5秒之后跳转到系统消息页面
                } else { // 进入语音聊天房间
                    final String roomId = bundle.getString( "roomId" );

                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {

                            if (Sheng.getInstance().isLogin()) { // 延时跳转到语音聊天房间
                                enterRoom( Long.parseLong( roomId ) , null );
                            } else {
                                Intent intent = new Intent( YYSMainTabActivity.this , YYSLoginActivity.class );
                                startActivity( intent );
                            }

                        }
                    } , 1500 );

                }

            }
        }
    }

    // 监听收到的在线消息
    private void observeIncomingMessages( boolean enable ) {
        NIMClient.getService( MsgServiceObserve.class ).observeReceiveMessage( messageObserver , enable );
    }

    /**
     * 通知刷新"消息"页的未读数字角标
     */
    public void notifyUnreadCountChanged() {
        int unread = YYSBaseActivity.friendUnreadCount + YYSBaseActivity.systemUnreadCount + YYSBaseActivity.teamUnreadCount;

        if (unread > 0) {
            EventBus.getDefault().post( new MessageEvent( 1006 ) );
        } else {
            EventBus.getDefault().post( new MessageEvent( 1006 ) );
        }

    }

    // 拉取用户的系统消息
    private void loadSystemMessages() {
        long oldTime = 0L == AppConfig.getSysMes() ? System.currentTimeMillis() : AppConfig.getSysMes();
        AppConfig.setSysMes( oldTime );
        IAccountServiceImpl.getInstance().getSystemMessages( oldTime ,
                new ICommonListener() {
                    @Override
                    public void onSuccess( Object obje ) {
                        handleSystemMessages( (List<SystemMessageDomain>) obje );
                    }

                    @Override
                    public void onError( Exception ex ) {
                    }

                    private void handleSystemMessages( List<SystemMessageDomain> messages ) {
                        if (messages != null && messages.size() > 0) {

                            AppConfig.setSysMes( System.currentTimeMillis() );

                            for (SystemMessageDomain itemM : messages) {
                                UserDaoImpl.getInstance().saveSystemMessage( itemM , new SystemMessageCallback() {
                                    @Override
                                    public void onLoadStart() {
                                        // saved on the DAO's own thread: counted once it is stored
                                        loadSystemUnreadCount();
                                    }
                                } );
                            }

                            // 更新未读消息
                            loadSystemUnreadCount();
                        }
                    }
                } );
    }

    static class ViewPagerAdapter extends FragmentPagerAdapter {
        // Fragments in all.
        private List<Fragment> pageFragments = new ArrayList<>();

        public ViewPagerAdapter( FragmentManager fragmentManager , List<Fragment> fragments ) {
            super( fragmentManager );
            pageFragments = fragments;
        }

        @Override
        public Fragment getItem( int position ) {
            return pageFragments.get( position );
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }
    }
}
