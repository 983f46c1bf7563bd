/*
 * Shows a list of skill offers fetched in pages of 20, and lets the user play an offer's voice
 * clip, open its video, view its details and place an order from them. A NIM custom notification
 * whose content is "RobOrder" reloads the first page, as pull-to-refresh does, while load-more
 * appends from the current list size. One MediaPlayer is reused for voice clips, and SkillHandler
 * cycles the tapped speaker icon through three frames every 500 ms while it plays. A countdown
 * started in onCreate cancels the rapid order when it expires. The user can also cancel it after
 * confirming. onDestroy unregisters the observer, cancels the countdown and releases the player.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.GrabSingerAdapter;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IRapidOrderServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.RoomUtil;
import cn.welvonia.utils.VideoCacheUtil;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.RadarViewLayout;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YYSGrabSingerActivity extends YYSBaseActivity implements View.OnClickListener, GrabSingerAdapter.OnShowVoiceAndVideoClickListener{

    private ImageView backButton;
    private TextView cancelButton;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GrabSingerAdapter adapter;
    /**
     * Backing list shared with the adapter. It is changed in place and followed by
     * notifyDataSetChanged, and its size is the offset used for load-more.
     */
    private List<ChatUserSkillModelDomain> skills = new ArrayList<ChatUserSkillModelDomain>();
    /**
     * Cycles the voice icon. Message codes 1000, 1001 and 1002 select the first, second and third
     * frame.
     */
    private SkillHandler voiceIconHandler;
    private BaseDialog dialog;
    private TextView countdownText;
    private View countdownContainer;
    private int tickCount;
    private MyCountdown countdown;
    /**
     * Intent extra key for the order start time in milliseconds since the epoch, which
     * initSkillList compares against new Date().getTime().
     */
    public static String ORDER_TIME_KEY = "order_time";
    public static long orderTime;
    private RadarViewLayout radarViewLayout;
    /**
     * Icon of the most recently tapped voice item. showVoiceFrame draws on it, so onVoicePlayClick
     * must set it before any frame message is handled.
     */
    private ImageView currentVoiceView;
    private MediaPlayer voicePlayer;
    /**
     * Registered in onCreate and removed in onDestroy. Only content exactly equal to "RobOrder"
     * triggers a reload, and the reload replaces the list from offset 0. Any other notification is
     * ignored.
     */
    private Observer<CustomNotification> robOrderObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(final CustomNotification notification) {
            if ("RobOrder".equals(notification.getContent())) {
                loadRobOrders(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grab_singer_activity);
        // initViews must run first, because initSkillList reads orderTime and uses the views it
        // looks up.
        initViews();
        initSkillList();
        observeRobOrderNotification(true);
    }

    private void initViews() {
        // Static, so other screens can read it. It is 0 when the extra is missing, and
        // initSkillList then runs the full ten-minute countdown.
        orderTime = getIntent().getLongExtra(ORDER_TIME_KEY, 0);

        // One dialog instance is reused for every offer. showSingerDetail replaces its content
        // each time.
        dialog = new BaseDialog(this, R.style.send_gift_dialog);

        backButton = (ImageView) findView(R.id.iv_back);
        cancelButton = (TextView) findView(R.id.iv_cancle);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        countdownText = (TextView) findView(R.id.tv_countdown);
        countdownContainer = findView(R.id.fra_time);
        radarViewLayout = (RadarViewLayout) findView(R.id.mRadarViewLayout);
        // The radar is centred on the signed-in user's own avatar.
        radarViewLayout.setHeadImageUrl(Sheng.getInstance().getCurrentUser().getProfilePath());
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
    private void initSkillList() {
        // Created before any playback can start, because both the scroll listener and playVoice
        // post to it.
        voiceIconHandler = new SkillHandler(this);
        FixLinearLayoutManager manager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new GrabSingerAdapter(this, skills);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GrabSingerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatUserSkillModelDomain chatUserSkill, int snatchState) {
                showSingerDetail(chatUserSkill);
            }
        });
        adapter.setOnShowAndVideoClickListener(this);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                loadRobOrders(0);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more starts at the number of items already shown. For example, with 20
                // items it requests items 20 to 39.
                loadRobOrders(skills.size());
            }
        });

        // Remaining time is ten minutes minus the time already elapsed. For an order placed 3
        // minutes ago this is 600000 - 180000 = 420000 ms, shown as about 7:00. If more than ten
        // minutes have passed, the duration is zero or negative, so the timer finishes without
        // ticking and onFinish cancels the order.
        if (orderTime > 0 ) {
            long nowTime = new Date().getTime();
            long cou = nowTime - orderTime;
            countdown = new MyCountdown(10 * 60 * 1000 - cou, 1000);
        }else {
            countdown = new MyCountdown(10 * 60 * 1000, 1000);
        }
        countdown.start();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state other than idle stops a playing clip and sends 1002, which
                // returns the icon to its resting frame.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    //滑动的时候停止播放
                    try{
                        if(voicePlayer!=null && voicePlayer.isPlaying()){
                            voicePlayer.stop();
                            voiceIconHandler.sendEmptyMessage(1002);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Log.debug("onScrollStateChanged() enter");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.debug("onScrolled() enter");
            }
        });

        // startRefresh fires onRefresh, which loads the first page. The radar keeps scanning until
        // a non-empty page arrives.
        radarViewLayout.startScan();
        refreshLayout.startRefresh();
    }

    @Override
    public void onVoicePlayClick(String url, ImageView background) {
        // The view is stored and set to frame three before the chat-room check, so the icon resets
        // even when playback is refused.
        currentVoiceView = background;
        currentVoiceView .setBackgroundResource(R.drawable.skill_voice_three);
        // While the user is in a chat room, voice playback is blocked and only an informational
        // dialog appears.
        if(RoomUtil.isInRoom()){
            DialogUtils.showOneButtonDialog(this, "当前正在聊天室中，需要先关闭聊天室再进行哦~", new DialogUtils.OnClickListener() {
                @Override
                public void onConfirm() {

                }
            });
        }else {
            try{
                // A tap while any clip is playing acts as a stop. It halts playback, resets the
                // icon and returns without starting the new URL, even if a different item was
                // tapped.
                if(voicePlayer!=null && voicePlayer.isPlaying()){
                    voicePlayer.stop();
                    voiceIconHandler.sendEmptyMessage(1002);
                    return;
                }
            }catch (Exception e){

            }
            playVoice( url);
        }

    }

    @Override
    public void onVideoPlayClick(String url) {
        // Voice playback is stopped first, so audio does not overlap the video screen, which
        // receives the URL as "videoPath".
        try{
            if(voicePlayer!=null && voicePlayer.isPlaying()){
                voicePlayer.stop();
                voiceIconHandler.sendEmptyMessage(1002);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent(YYSGrabSingerActivity.this, YYSSkillShowVideoActivity.class);
        intent.putExtra("videoPath",url);
        startActivity(intent);
    }

    /**
     * url is the audio URL passed from onVoicePlayClick. The player is created once and
     * reused. stop and reset return it to the idle state so a new data source can be set. The URL
     * is routed through the proxy cache server. Playback and the icon animation start only in
     * onPrepared, because preparation is asynchronous.
     */
    private void playVoice(String url) {

        if(voicePlayer==null){
            voicePlayer =new MediaPlayer();
        }
        try {
        //初始化MediaPlayer
            voicePlayer.stop();
            voicePlayer.reset();
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            String proxyUrl = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(url);
            voicePlayer.setDataSource(proxyUrl);
            voicePlayer.prepareAsync();//进行缓冲
            voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){//监听
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The message is queued and handled after this callback returns on the main
                    // looper. By then start has run, so case 1000 sees the player playing and
                    // begins the frame cycle.
                    voiceIconHandler.sendEmptyMessage(1000);
                    mediaPlayer.start();
                }
            });
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){//监听播放完毕
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {//播放完毕

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            showToast("音频有问题，不能播放哦");
        }
    }

    /**
     * Read by SkillHandler to check isPlaying. It returns null after onDestroy has released the
     * player.
     */
    public MediaPlayer getVoiceMediaPlayer(){
        return voicePlayer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // Cancelling needs confirmation first. On confirm, cancelRapidOrder shows the status
            // result and closes the screen only when cancellation succeeded.
            case R.id.iv_cancle:
                DialogUtils.showMsgDialog(this, "确定取消闪单么？", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        cancelRapidOrder();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches 20 items starting at offset. The shown list is replaced for offset 0 and appended to
     * otherwise. A null or empty response clears it only for offset 0. Whichever refresh
     * indicator matches the offset is always stopped, on error as well.
     */
    private void loadRobOrders(final int offset) {
        IRapidOrderServiceImpl.getInstance().getChatUserSkills(offset, 20, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                // The result is cast without a check, so the service has to deliver a List of
                // ChatUserSkillModelDomain here.
                handleSkills((List<ChatUserSkillModelDomain>)object);
            }

            @Override
            public void onError(final Exception e) {
                if (offset == 0) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            public void handleSkills(List<ChatUserSkillModelDomain> skillList){
                if(skillList != null && skillList.size()>0){
                    // The radar stops only when a non-empty page arrives. An empty first page
                    // clears the list but leaves the scan running.
                    radarViewLayout.stopScan();
                    if (offset == 0){
                        skills.clear();
                    }
                    skills.addAll(skillList);
                    adapter.notifyDataSetChanged();

                }else if (offset == 0){
                        skills.clear();
                        adapter.notifyDataSetChanged();
                }
                if (offset == 0) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * Shows a progress dialog and asks the service to cancel. A result of 1 closes the screen, 0
     * and 2 only show a toast, and null, other values and errors just dismiss the progress. Called
     * from the cancel confirmation and from the countdown's onFinish.
     */
    private void cancelRapidOrder() {
        DialogUtils.showProgress(YYSGrabSingerActivity.this, "闪单正在取消...");
        IRapidOrderServiceImpl.getInstance().cancelRapidOrder(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleCancelResult((Long)object);
            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
            }

            public void handleCancelResult(Long rapidOrderState){
                DialogUtils.dismissProgress();
                // The null check comes first in each branch, because comparing a null Long with a
                // number would unbox it and throw.
                if (rapidOrderState!=null && rapidOrderState == 0){
                    showToast("取消闪单失败");
                }else if(rapidOrderState!=null && rapidOrderState==1){
                    showToast("闪单已取消");
                    //界面关闭
                    MessageEvent event = new MessageEvent(2003);
                    EventBus.getDefault().post(event);
                    finish();
                }else if(rapidOrderState!=null && rapidOrderState==2){///请重新登陆
                    showToast("请重新登陆");
                }
            }
        });

    }

    /**
     * Fills the shared dialog with one offer and wires its OK button to placeOrder. Views are
     * looked up only after setContentView and show, so they come from the new layout.
     */
    private void showSingerDetail(final ChatUserSkillModelDomain chatUserSkill) {
        dialog.setContentView(R.layout.alert_singer_detail);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setGravityType(2);

        // The popup is a 231 by 231 dp square.
        dialog.setWidthDp(231.0F);
        dialog.setHeightDp(231.0F);
        dialog.applyLayoutParams();
        dialog.show();

        ImageView headImageView = (ImageView) dialog.findViewById(R.id.iv_headimg);
        TextView nameView = (TextView) dialog.findViewById(R.id.tv_name);
        ImageView sexView = (ImageView) dialog.findViewById(R.id.iv_sex);
        TextView ageView = (TextView) dialog.findViewById(R.id.tv_age);
        TextView serviceView = (TextView) dialog.findViewById(R.id.tv_fuwu);
        TextView timeView = (TextView) dialog.findViewById(R.id.tv_time);
        TextView numView = (TextView) dialog.findViewById(R.id.tv_num);
        TextView costView = (TextView) dialog.findViewById(R.id.tv_cost);
        TextView okView = (TextView) dialog.findViewById(R.id.bt_ok);


        ImageLoader.getInstance().loadRoundUrl(YYSGrabSingerActivity.this, chatUserSkill.getProfilePath(),
                R.drawable.chat_avatar_defalut, 6, headImageView);
        nameView.setText(chatUserSkill.getNickname());
        //设置性别
        UserDomainUtil.letSexShow(chatUserSkill.getSex(), sexView);

        ageView.setText(chatUserSkill.getAge()+"");
        serviceView.setText("服务:"+chatUserSkill.getSkillTypeName());
        timeView.setText("时间:"+ MyUtils.formatShowTime(chatUserSkill.getServiceStartTime()));
        numView.setText("数量:"+ chatUserSkill.getServiceNum());
        // Total cost is unit price times service count. For example, price 10 with count 3 shows
        // "30K币".
        costView.setText(chatUserSkill.getPrice()*chatUserSkill.getServiceNum() + "K币");

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The popup closes first, then the order request shows its own progress dialog.
                placeOrder(chatUserSkill);
            }
        });
    }

    /**
     * Sends the offer's fields to createOrderWithPrice, casting the service count to int and
     * formatting the start time with formatOrderTime. A non-null OrderDomain opens the payment
     * screen, and null shows a failure toast. An error only dismisses the progress, without any
     * message.
     */
    private void placeOrder(ChatUserSkillModelDomain chatUserSkill) {
        DialogUtils.showProgress(YYSGrabSingerActivity.this, "加载中...");
        IRapidOrderServiceImpl.getInstance().createOrderWithPrice(chatUserSkill.getSkillTypeId(),
                chatUserSkill.getPriceType(), chatUserSkill.getPriceTypeNum(), (int) chatUserSkill.getServiceNum(),
                chatUserSkill.getPrice(), chatUserSkill.getSsId(), MyUtils.formatOrderTime(chatUserSkill.getServiceStartTime()),
                chatUserSkill.getSkillDes(), chatUserSkill.getRoId(), new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleOrder((OrderDomain) object);
            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
            }

            public void handleOrder(OrderDomain order){
                if (order != null) {
                    showToast("下单成功");
                    Intent intent = new Intent(hostActivity, YYSPayOrderActivity.class);
                    // putExtra with an object argument requires OrderDomain to be Serializable or
                    // Parcelable.
                    intent.putExtra("tag_my_order", order);
                    startActivity(intent);
                } else {
                    showToast("下单失败");
                }
                DialogUtils.dismissProgress();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here also ends the icon cycle. The next pending frame message sees the player
        // not playing and settles on frame three.
        if (voicePlayer != null) {
            try {
                voicePlayer.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Prevents a progress dialog from staying attached to a screen that is no longer visible.
        DialogUtils.dismissProgress();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering with false removes the same observer instance. Otherwise the anonymous
        // observer would keep the activity reachable and keep reloading after it is closed.
        observeRobOrderNotification(false);
        radarViewLayout.stopDotTimer();
        if (countdown != null) {
            countdown.cancel();
        }
        if(voicePlayer!=null){
            try {
                // Nulling after release makes getVoiceMediaPlayer return null, so SkillHandler's
                // null checks stop any further frame scheduling.
                voicePlayer.release();
                voicePlayer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageEventMainThread(MessageEvent event) {
        super.onMessageEventMainThread(event);

        // An event with state 1060 closes this screen. All other states are only passed to the
        // base class.
        if (event.getState() == 1060) {
            finish();
        }
    }

    /**
     * 播放时每500毫秒轮流切换语音图标
     */
    private static class SkillHandler extends Handler {

        /**
         * A weak reference, so delayed frame messages do not keep a finished activity alive.
         * Messages that arrive after it is collected are ignored.
         */
        private final WeakReference<YYSGrabSingerActivity> mActivity;

        public SkillHandler(YYSGrabSingerActivity activity) {
            mActivity = new WeakReference<YYSGrabSingerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            YYSGrabSingerActivity activity = mActivity.get();
            if (activity != null) {
                MediaPlayer player = activity.getVoiceMediaPlayer();
                // While playing, the cycle runs 1000 then 1001 then 1002 and back to 1000, each
                // 500 ms apart, for a 1.5 s loop. When playback has stopped, the current message
                // is rewritten to 1002, so frame three is shown and nothing more is scheduled.
                switch (msg.what) {
                    case 1000:
                        if(player!=null && player.isPlaying()){
                            sendEmptyMessageDelayed(1001,500);
                        }else{
                            msg.what = 1002;
                        }
                        activity.showVoiceFrame(msg.what);
                        break;
                    case 1001:
                        if(player!=null && player.isPlaying()){
                            sendEmptyMessageDelayed(1002,500);
                        }else{
                            msg.what = 1002;
                        }
                        activity.showVoiceFrame(msg.what);
                        break;
                    case 1002:
                        if(player!=null && player.isPlaying()){
                            sendEmptyMessageDelayed(1000,500);
                        }
                        activity.showVoiceFrame(msg.what);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Maps the three message codes to their drawables and ignores any other value.
     * currentVoiceView must be non-null when this is called.
     */
    public void showVoiceFrame(int frame) {
        switch (frame) {
            case 1000:
                currentVoiceView .setBackgroundResource(R.drawable.skill_voice_one);
                break;
            case 1001:
                currentVoiceView .setBackgroundResource(R.drawable.skill_voice_two);
                break;
            case 1002:
                currentVoiceView .setBackgroundResource(R.drawable.skill_voice_three);
                break;
        }
    }

    /**
     * An inner class so its callbacks can reach the countdown views and cancelRapidOrder. It ticks
     * once per second.
     */
    private class MyCountdown extends CountDownTimer {
        public MyCountdown(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            tickCount++;

            // Remaining milliseconds are formatted with the pattern m:ss and followed by a double
            // quote mark.
            String second = MyUtils.formatDateWithPattern(millisUntilFinished, "m:ss") + "\"";
            countdownText.setText(second);
        }

        @Override
        public void onFinish() {
            // On expiry the countdown is hidden and the order is cancelled through the same path
            // as a confirmed cancel, without asking the user.
            countdownContainer.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            countdown.cancel();
            cancelRapidOrder();
        }
    }

    /**
     * 监听抢单通知
     */
    private void observeRobOrderNotification(boolean register) {
        // The same observer instance must be passed to unregister. true registers it and false
        // removes it.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(robOrderObserver, register);
    }
}
