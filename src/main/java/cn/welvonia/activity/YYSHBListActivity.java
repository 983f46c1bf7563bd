/*
 * Shows the day's red-packet list and lets the user open a packet or follow its token into a chat
 * room. onResume reloads the list through IHBServiceImpl. A row tap goes to handleHbClick, which
 * queries the packet and shows a dialog or the detail screen; a token tap runs enterRoom. Room
 * entry is a chain of callbacks: checkRoomAndEnter fetches room info and screens out closed, full
 * or kicked cases, enterYunxinRoom joins the NIM chat room, and openChatRoom loads the mic list
 * before starting the room screen. The fields hbToken and reloadData carry state across these
 * callbacks, and MyCountdown drives the shared kick dialog.
 */
package cn.welvonia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSReceiveHBDialog;
import cn.welvonia.adapter.HBListAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.HBDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.ToastWiget;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YYSHBListActivity extends YYSBaseActivity implements View.OnClickListener{

    private ImageView backButton;

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HBListAdapter adapter;
    private LinearLayout noDataLayout;

    /**
     * Backing list given to the adapter once in initHbList. It is cleared and refilled in place so
     * the adapter keeps the same instance, and handleHbClick writes states into it by position.
     */
    private List<HBDomain> hbList = new ArrayList<>();
    private AlertDialog alertDialog = null;
    /**
     * True when the room must be freshly joined. openChatRoom reads it to decide whether a
     * progress dialog needs dismissing and passes it on as "is_reload_data" after a successful
     * mic-list load.
     */
    private boolean reloadData = false;
    /**
     * Non-null while the kick dialog exists; showKickCountdownDialog checks it so a second call
     * while the dialog is showing does nothing.
     */
    private AlertDialog countdownDialog;
    private TextView countdownText;
    /**
     * Running kick timer; cancelCountdown cancels it and sets it back to null.
     */
    MyCountdown kickCountdownTimer = null;
    /**
     * Token of the packet whose room is being entered. enterRoom sets it, and every room intent
     * attaches it as "room_hbToken" when it is non-empty.
     */
    private String hbToken;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hongbao_list);
        // initViews must run first because initHbList uses recyclerView and refreshLayout.
        initViews();
        initHbList();
    }



    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);

        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);

        noDataLayout = (LinearLayout) findView(R.id.no_data_layout);

        backButton.setOnClickListener(this);
    }

    private void initHbList() {

        adapter = new HBListAdapter(this, hbList);
        recyclerView.setAdapter(adapter);
        FixLinearLayoutManager mLayoutManager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Pull-to-refresh is off, so the list is refreshed only in onResume; the loaders still
        // call finishRefreshing.
        refreshLayout.setEnableRefresh(false);

        adapter.setOnItemClickListener(new HBListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HBDomain model, int position) {
                handleHbClick(model.getHbId(),position);
            }
        });

        adapter.setOnHeadClickListener(new HBListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HBDomain model, int position) {
                Intent i = new Intent(hostActivity, YYSUserZoneActivity.class);
                i.putExtra("userzonessid", model.getSsId());
                startActivity(i);
            }
        });

        adapter.setOnHbTokenClickListener(new HBListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HBDomain model, int position) {
                // Only packets with a positive room id lead anywhere; a tap on any other token
                // does nothing.
                if(model!=null&&model.getCrId()>0){
                    enterRoom(model.getCrId(), model.getHbToken());
                }

            }
        });

        adapter.setOnLongHbTokenClickListener(new HBListAdapter.OnLongItemClickListener() {
            @Override
            public void onLongItemClick(HBDomain model, String adaputil, int position) {
                // This is the legacy android.text.ClipboardManager; it copies the token text the
                // adapter passes in, not a field of the model.
                ClipboardManager copy = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                copy.setText(adaputil);
                showToast("复制口令成功~");

            }
        });
    }

    //*重写点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Loading here rather than in onCreate fetches the list on first show and again every time
        // the user returns to this screen.
        loadHbList();
    }


    /**
     * Asks the service for the HB's state and routes on the reply. receiveState -1 opens the detail
     * screen; state -2 shows the received dialog; states -1 and -3 show the "without" dialog. Any
     * other value, a null reply or an error is reported as a failure. Each handled outcome stores
     * its state in AppConfig under the id as text; for example, id 123 after detail stores "123" →
     * -4.
     */
    private void handleHbClick(final long hbId, final int position) {
        // position is captured at tap time and the callback writes into hbList at that index, so
        // it relies on the list not being reordered by a reload before the reply arrives.
        IHBServiceImpl.getInstance().queryRedPacketDetail( hbId,new ICommonListener() {
            @Override public void onSuccess(Object data) {
                onHbReceived((HBDomain) data);
            }

            public void onHbReceived(final HBDomain model) {
                if(model!=null) {
                    int receiveState = model.getReceiveState();
                    int state = model.getState();
                    // receiveState is tested before state, so a packet with receiveState -1 goes
                    // to the detail screen whatever its state, and its row is marked -4.
                    if (receiveState == -1) {
                        Intent i  = new Intent(hostActivity, YYSHBDetailActivity.class);
                        i.putExtra("hb_detail_hbId",hbId);
                        startActivity(i);
                        hbList.get(position).setState(-4);
                        adapter.notifyDataSetChanged();
                        AppConfig.setLongByKey(hbId+"",(long)-4);
                    } else if (state == -2) {
                        YYSReceiveHBDialog receiveHBDialog = new YYSReceiveHBDialog(YYSHBListActivity.this.hostActivity, hbId);
                        receiveHBDialog.setHBRecord(model);
                        // The isFinishing check keeps the dialog from being shown on a window that
                        // is going away, which Android rejects.
                        if (!YYSHBListActivity.this.isFinishing()) {
                            receiveHBDialog.show();
                        }
                        // In this branch the row in hbList is left unchanged; only AppConfig
                        // records -2, unlike the -1 and -3 branches.
                        AppConfig.setLongByKey(hbId+"",(long)-2);
                    } else if (state == -1) {
                        hbList.get(position).setState(-1);
                        adapter.notifyDataSetChanged();
                        YYSReceiveHBDialog receiveHBDialog = new YYSReceiveHBDialog(YYSHBListActivity.this.hostActivity, hbId);
                        receiveHBDialog.setHBWithout(model);
                        if (!YYSHBListActivity.this.isFinishing()) {
                            receiveHBDialog.show();
                        }
                        AppConfig.setLongByKey(hbId+"",(long)-1);
                    } else if (state == -3) {
                        hbList.get(position).setState(-3);
                        adapter.notifyDataSetChanged();
                        YYSReceiveHBDialog receiveHBDialog = new YYSReceiveHBDialog(YYSHBListActivity.this.hostActivity, hbId);
                        receiveHBDialog.setHBWithout(model);
                        if (!YYSHBListActivity.this.isFinishing()) {
                            receiveHBDialog.show();
                        }
                        AppConfig.setLongByKey(hbId+"",(long)-3);
                    } else {
                        showToast("红包领取失败");
                    }
                }else{
                    showToast("红包领取失败");
                }

            }

            @Override public void onError(Exception exception) {
                showToast("红包领取失败");
            }
        });
    }

    private void loadHbList() {
        IHBServiceImpl.getInstance().getHbList(MyUtils.getStringDate(),new ICommonListener() {
            @Override public void onSuccess(Object data) {
                onHbListLoaded((List<HBDomain>) data);
            }

            public void onHbListLoaded(List<HBDomain> hbDomainList) {
                // A non-null reply replaces the whole list; a null reply leaves the earlier items
                // in place.
                if(hbDomainList!=null&&hbDomainList.size()>=0){
                    hbList.clear();
                    hbList.addAll(hbDomainList);
                    adapter.notifyDataSetChanged();
                }
                // The empty view is decided from hbList after the update, so a null reply with
                // earlier items still hides it.
                if(hbList.size()>0){
                    noDataLayout.setVisibility(View.GONE);
                }else{
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefreshing();
            }

            @Override public void onError(Exception exception) {
                // On error the empty view is shown regardless of any items already in hbList.
                noDataLayout.setVisibility(View.VISIBLE);
                refreshLayout.finishRefreshing();
            }
        });
    }


    /**
     * Decides between reopening the current room and a fresh join. With a current room, a
     * "onesheng" channel or a different room forces a fresh join. The same room opens directly
     * with reloadData false. With no current room, a fresh join always follows.
     */
    public void enterRoom(long crId,String hbToken) {
        // Stored before branching so every intent built later, on either path, can attach it.
        this.hbToken = hbToken;
        String roomId = String.valueOf(crId);
        String channelName = Sheng.getRoomTempCache().getChannelName();
        String currentRoomId = Sheng.getRoomTempCache().getRoomId();
        if (StringUtils.isNotEmpty(currentRoomId)) {
            // For example, with current room "100" and a channel name without "onesheng", tapping
            // crId 100 opens the room directly, while crId 200 posts the event and joins afresh.
            // channelName must be non-null whenever a current room id is set.
            if (channelName.contains("onesheng") || !roomId.equals(currentRoomId)) {
                reloadData = true;
                // Event 9006 is posted only when leaving a different room or an "onesheng"
                // channel, not on the path with no current room.
                MessageEvent event = new MessageEvent(9006);
                EventBus.getDefault().post(event);

                // checkRoomAndEnter shows the progress dialog, fetches room info and joins the NIM room
                // before anything is opened.
                checkRoomAndEnter(roomId);

            } else {
                reloadData = false;

                openChatRoom(roomId);
            }
        } else {
            reloadData = true;
            checkRoomAndEnter(roomId);

        }
    }


    /**
     * Runs two requests in sequence, room detail and then mic list, and starts the radio or group
     * room screen. If either request fails, a room screen is still started, with "is_reload_data"
     * false and no mic list. A detail failure always leads to the group room.
     */
    @Override public void openChatRoom(final String roomId) {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                onRoomInfoLoaded((ChatRoomInfoDomain) data);
            }

            @Override
            public void onError(Exception exception) {
                if (reloadData) {
                    DialogUtils.dismissProgress();
                }

                Intent intent = new Intent();
                intent.putExtra("is_reload_data", false);
                intent.putExtra("chatroomid", roomId);
                if (!TextUtils.isEmpty(hbToken)) {
                    intent.putExtra("room_hbToken", hbToken);
                }
                intent.setClass(YYSHBListActivity.this.hostActivity, YYSGroupKRoomActivity.class);
                startActivity(intent);
            }

            public void onRoomInfoLoaded(final ChatRoomInfoDomain domain) {
                // The mic list is requested with state 2 for "assign_order" rooms and 1 otherwise,
                // including when domain is null.
                int state = 1;
                if (null != domain
                        && "assign_order".equals(domain.getShowType())) {
                    state = 2;
                }
                IChatRoomServiceImpl.getInstance().queryMicList(roomId, state, new ICommonListener() {
                    @Override
                    public void onSuccess(Object data) {
                        onMicListLoaded((List<ChatRoomMicPhoneDomain>) data);
                    }

                    @Override
                    public void onError(Exception exception) {
                        // The dismiss is tied to reloadData because only the fresh-join path
                        // through checkRoomAndEnter showed a progress dialog; the direct-open path
                        // from enterRoom showed none.
                        if (reloadData) {
                            DialogUtils.dismissProgress();
                        }

                        // A null domain falls through to the group room screen.
                        if (domain != null && "radio_station".equals(domain.getShowType())) {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", roomId);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.setClass(YYSHBListActivity.this.hostActivity, YYSRadioKRoomActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", roomId);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.setClass(YYSHBListActivity.this.hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);


                        }
                    }

                    public void onMicListLoaded(List<ChatRoomMicPhoneDomain> list) {
                        if (reloadData) {
                            DialogUtils.dismissProgress();
                        }

                        if (domain != null && "radio_station".equals(domain.getShowType())) {
                            Intent intent = new Intent();
                            // On success reloadData is passed through, whereas both error paths
                            // send false.
                            intent.putExtra("is_reload_data", reloadData);
                            intent.putExtra("chatroomid", roomId);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            // The cast throws if the service returns a list that is not
                            // Serializable.
                            intent.putExtra("onmicdata_list", (Serializable) list);
                            intent.setClass(YYSHBListActivity.this.hostActivity, YYSRadioKRoomActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", reloadData);
                            intent.putExtra("chatroomid", roomId);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.putExtra("onmicdata_list", (Serializable) list);
                            intent.setClass(YYSHBListActivity.this.hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }


    private void checkRoomAndEnter(String roomId) {
        // Every branch below either dismisses this progress dialog or hands it on to
        // enterYunxinRoom.
        DialogUtils.showProgress(hostActivity, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                onRoomInfoChecked((ChatRoomInfoDomain) data);
            }

            public void onRoomInfoChecked(final ChatRoomInfoDomain domain) {
                if (domain != null) {
                    // The room info is cached before the checks, so the cache holds this room even
                    // when entry is then refused.
                    domain.setSingChatRoom(false);
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(domain);
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(domain.getNeteaseChatId()));

                    // The checks run in order: closed room, then a stored token, then full, then
                    // kicked. A stored token therefore skips the full and kick checks. A closed
                    // room still admits the user whose ssId equals the room's ssId.
                    if (domain.getState() != 1 && domain.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
                        DialogUtils.dismissProgress();
                        if (android.text.TextUtils.isEmpty(domain.getRoomTitle())) {
                            ToastWiget.show("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            ToastWiget.show("房间" + domain.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                    } else if (StringUtils.isNotBlank(AppConfig.getHBTokenStr())) {
                        // The progress dialog stays up on this path. Either enterYunxinRoom's
                        // failure callbacks or openChatRoom close it; reloadData is always true
                        // when this method runs.
                        enterYunxinRoom(String.valueOf(domain.getCrId()), String.valueOf(domain.getNeteaseChatId()), YYSHBListActivity.this.reloadData, domain);
                    } else if (domain.getType() == 0 &&
                            domain.getOnlineNum() >=domain.getPersonalRoomMaxNum() &&
                            domain.getAdminType() == 0) {
                        DialogUtils.dismissProgress();
                        ToastWiget.show("该房间已满员，请稍后再试");
                    } else if (domain != null && domain.getIsKickUser() <= 0) {
                        DialogUtils.dismissProgress();
                        enterYunxinRoom(String.valueOf(domain.getCrId()), String.valueOf(domain.getNeteaseChatId()), YYSHBListActivity.this.reloadData, domain);
                    } else if (domain != null && domain.getIsKickUser() > 0) {
                        DialogUtils.dismissProgress();
                        showKickCountdownDialog(new DialogUtils.OnClickListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming resets the room cache, clearing the info stored at
                                // the top of this callback.
                                Sheng.getRoomTempCache().reset();
                            }
                        }, domain.getIsKickUser());
                    }

                } else {
                    DialogUtils.dismissProgress();
                }
            }

            @Override
            public void onError(Exception exception) {
                DialogUtils.dismissProgress();
            }
        });
    }


    public void showKickCountdownDialog(DialogUtils.OnClickListener listener, int maxAbsoluteTimer) {
        if (countdownDialog == null || !countdownDialog.isShowing()) {
            // Builder.show() creates and shows an empty dialog, and its window content is then
            // replaced with the custom layout. ColorDrawable(0) makes the window background
            // transparent.
            countdownDialog = new AlertDialog.Builder(hostActivity).show();
            final Window window = countdownDialog.getWindow();
            window.setContentView(R.layout.alter_lefttimer_dialog);
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Not cancelable, so only the button or the end of the timer closes the dialog.
            countdownDialog.setCancelable(false);
            countdownText = (TextView) window.findViewById(R.id.content);
            TextView reasonText = (TextView) window.findViewById(R.id.reason);
            reasonText.setText("您被限制加入该房间");
            Button btn = (Button) window.findViewById(R.id.dialog_button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countdownDialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            // Whichever way the dialog closes, the timer is cancelled, so it never ticks into a
            // dismissed view.
            countdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    YYSHBListActivity.this.cancelCountdown();
                }
            });
            startKickCountdown(maxAbsoluteTimer);
        }

    }


    public void startKickCountdown(int seconds) {
        // seconds is widened to long before multiplying so large values cannot overflow int; for
        // example, 90 gives 90000 ms with a tick every 1000 ms.
        this.kickCountdownTimer = new MyCountdown((long) seconds * 1000L, 1000L);
        this.kickCountdownTimer.start();
    }

    private void cancelCountdown() {
        if (this.kickCountdownTimer != null) {
            this.kickCountdownTimer.cancel();
        }

        // Nulling the field unconditionally makes repeat calls harmless; both the dismiss listener
        // and onFinish call this method.
        this.kickCountdownTimer = null;
    }

    public void enterYunxinRoom(String crId, String neteaseId, boolean reloadData, ChatRoomInfoDomain domain) {
        // The room is joined only on a fresh join or when no NIM entry result is cached; otherwise
        // the method returns without doing anything.
        if (reloadData || Sheng.getRoomTempCache().getYunxinRoomInfo() == null) {
            EnterChatRoomData enterData = new EnterChatRoomData(neteaseId);
            UserDomain currentUser = Sheng.getInstance().getCurrentUser();
            // These user and room fields travel with the enter request as its notify extension.
            Map<String, Object> map = new HashMap();
            map.put("vipIcoUrl", currentUser.getVipIcoUrl());
            map.put("vipIcoUrl2", currentUser.getVipIcoUrl2());
            map.put("vipIsValid", currentUser.getVipIsValid());
            map.put("profilePath", currentUser.getProfilePath());
            map.put("vestRemark",domain.getVestRemark());
            map.put("hyRemark",domain.getHyRemark());
            map.put("commodityName",domain.getCommodityName());
            map.put("dynamicUrl", domain.getDynamicUrl());
            map.put("voiceUrl", domain.getVoiceUrl());
            enterData.setNotifyExtension(map);

            NIMClient.getService(ChatRoomService.class).enterChatRoom(enterData).setCallback(new RequestCallback<EnterChatRoomResultData>() {
                public void onSuccess(EnterChatRoomResultData data) {
                    onEntered(data);
                }

                public void onEntered(EnterChatRoomResultData data) {
                    // The NIM result is cached before opening, so later calls with reloadData
                    // false skip the join.
                    Sheng.getRoomTempCache().setYunxinRoomInfo(data);
                    openChatRoom(crId);
                }

                public void onFailed(int code) {
                    // Codes 13003 and 404 get fixed messages; any other code is appended to the
                    // toast text. The progress dialog is dismissed in every case.
                    if (code == 13003) {
                        ToastWiget.show("你已被房主拉入黑名单，暂时不能进入！");
                    } else if (code == 404) {
                        ToastWiget.show("进入房间失败");
                    } else {
                        ToastWiget.show("进入房间异常" + code);
                    }

                    DialogUtils.dismissProgress();
                }

                public void onException(Throwable exception) {
                    DialogUtils.dismissProgress();
                    ToastWiget.show("进入房间异常");
                }
            });
        }

    }




    /**
     * Writes the remaining time into countdownText as HH:MM:SS once per interval and closes the
     * kick dialog when time runs out.
     */
    private class MyCountdown extends CountDownTimer {
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            // For example, 3725000 ms is 3725 s, which gives hour 1, minute 2 and second 5 and
            // shows "01:02:05". Hours have no upper bound, so very long values show more than two
            // hour digits.
            long hour = millisUntilFinished / 1000L / 3600L;
            long minute = millisUntilFinished / 1000L % 3600L / 60L;
            long second = millisUntilFinished / 1000L % 3600L % 60L;
            String formatLongToTimeStr = String.format("%02d:%02d:%02d", hour, minute, second);
            YYSHBListActivity.this.countdownText.setText(formatLongToTimeStr);
        }

        public void onFinish() {
            // onFinish cancels the timer, dismisses the dialog and nulls countdownDialog so that
            // the next kick creates a fresh dialog.
            YYSHBListActivity.this.cancelCountdown();
            if (countdownDialog != null && countdownDialog.isShowing()) {
                countdownDialog.dismiss();
                countdownDialog = null;
            }

        }
    }


}
