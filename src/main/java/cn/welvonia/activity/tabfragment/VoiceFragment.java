/*
 * Drives a two-column grid of chat rooms and the steps for joining one. The owner passes in a
 * context, which must be an Activity, along with the grid and an empty-state view, and the
 * constructor wires up the adapter and the click handling. The paging methods fetch twenty rooms
 * at a time into the shared roomList, and a request at offset zero clears the list first. A tapped
 * room goes through enterRoom, which compares it with the cached current room. enterRoomById then
 * checks for closed, full, password and kick cases, enterNimChatRoom joins the NIM chat room, and
 * openRoom fetches mic data and starts a room activity, with the reloadData flag carried through
 * these steps.
 */
package cn.welvonia.activity.tabfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSLoginActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.adapter.FindRoomGridAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.FullyGridLayoutManager;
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

/**
 * Not an Android Fragment: a plain helper that works on views its owner already holds.
 */
public class VoiceFragment {

    private RecyclerView recyclerView;
    private FullyGridLayoutManager gridLayoutManager;
    private FindRoomGridAdapter roomAdapter;
    private View emptyView;
    /**
     * The same list instance is handed to the adapter, so edits here show after
     * notifyDataSetChanged; its size is also the next paging offset.
     */
    private List<ChatRoomInfoDomain> roomList = new ArrayList<>();
    private LinearLayout.LayoutParams itemLayoutParams;
    private Context context;
    /**
     * Sent with every recommended-room query; it is zero until setRoomTagId is called.
     */
    private long roomTagId;
    private AlertDialog passwordDialog = null;
    /**
     * True when the tapped room differs from the cached one or none is cached. It is sent as
     * is_reload_data, it decides whether openRoom dismisses progress, and it forces
     * enterNimChatRoom to join.
     */
    private boolean reloadData = false;
    /**
     * Set each time showKickedDialog builds a dialog, and written by MyCountdown.onTick every
     * second.
     */
    private TextView countdownText;
    private AlertDialog kickedDialog;
    /**
     * Null whenever no countdown is running; stopCountdown resets it.
     */
    MyCountdown countdownTimer = null;

    public VoiceFragment(Context context, RecyclerView recyclerView, View emptyView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        // setupViews casts context to Activity to read the display width, so a non-Activity
        // context fails here.
        setupViews();
    }

    public void setupViews() {
        int space = context.getResources().getDimensionPixelSize(R.dimen.dip10);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dip15);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two columns share the width left after one gap between them and padding on both sides.
        // For example, with a 1080 px screen, space 30 and padding 45, the width is (1080 - 30 -
        // 90) / 2 = 480.
        int itemWidth = (dm.widthPixels - space - padding * 2) / 2;
        // Height equals width, so every grid cell is square.
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        roomAdapter = new FindRoomGridAdapter(context, roomList);
        recyclerView.setAdapter(roomAdapter);
        roomAdapter.setColHeight(itemLayoutParams);
        gridLayoutManager = new FullyGridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Turns off nested scrolling so the grid does not scroll independently inside its parent.
        recyclerView.setNestedScrollingEnabled(false);

        roomAdapter.setOnItemClickListener(new FindRoomGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomInfoDomain domain, int position) {
                enterRoom(domain);
            }
        });
    }

    public void setRoomTagId(long roomTagId) {
        this.roomTagId = roomTagId;
    }

    public void refreshRooms(final TwinklingRefreshLayout mRefreshLayout) {
        // Offset zero makes handleRooms clear the list before adding the new page.
        loadRooms(0, mRefreshLayout);
    }

    public void loadMoreRooms(final TwinklingRefreshLayout mRefreshLayout) {
        // Uses the current list size as the offset, so with 40 rooms shown the request asks for
        // offset 40 and count 20.
        loadRooms(roomList.size(), mRefreshLayout);
    }

    public void refreshUserRooms(final TwinklingRefreshLayout mRefreshLayout) {
        // Offset zero replaces the list with the first page of the user's rooms.
        loadUserRooms(0, mRefreshLayout);
    }

    public void loadMoreUserRooms(final TwinklingRefreshLayout mRefreshLayout) {
        // Uses the same size-as-offset paging as loadMoreRooms.
        loadUserRooms(roomList.size(), mRefreshLayout);
    }

    private void enterRoom(final ChatRoomInfoDomain room) {
        // Both login checks must pass; otherwise the login screen opens and no room query is made.
        if (Sheng.getInstance().isLogin() && AccountCache.isLogined()) {
            Intent intent = new Intent();
            String roomId = String.valueOf(room.getCrId());
            String channelName = Sheng.getRoomTempCache().getChannelName();
            String currentRoomId = Sheng.getRoomTempCache().getRoomId();
            // With a cached room id there are two outcomes. If the channel name lacks "onesheng"
            // and the ids match, the room reopens directly with reloadData false. A different id,
            // or any channel name containing "onesheng", posts event 9006 and goes through the
            // full re-entry.
            if (StringUtils.isNotEmpty(currentRoomId)) {
                if (!channelName.contains("onesheng")) {
                    if (roomId.equals(currentRoomId)) { //房间相同
                        reloadData = false;
                        // Skips enterRoomById, so the closed, full, password and kick checks are
                        // not run again for the room already joined.
                        openRoom(roomId, room.getShowType());
                        return;
                    } else { //房间不相同
                        reloadData = true;
                        MessageEvent event = new MessageEvent(9006);
                        EventBus.getDefault().post(event);
                        enterRoomById(roomId);
                        return;
                    }
                } else {
                    // 退出当前频道，重新加入新房间
                    reloadData = true;
                    MessageEvent event = new MessageEvent(9006);
                    EventBus.getDefault().post(event);
                    enterRoomById(roomId);
                    return;
                }
            } else {
                // 当前没有房间，重新加载
                reloadData = true;
                // No event is posted here because no room is cached.
                enterRoomById(roomId);
                return;
            }
        } else {
            context.startActivity(new Intent(context, YYSLoginActivity.class));
        }

    }


    /**
     * Chains two queries. Room detail chooses the mic type, then the mic list goes with the room
     * id to the room activity. When detail is present its show type overrides the showType
     * argument; radio_station picks the radio activity and any other value picks the group
     * activity.
     */
    public void openRoom(final String roomId, final String showType) {
        //进入聊天室
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener<ChatRoomInfoDomain>() {

            public void handleRoomInfo(final ChatRoomInfoDomain domain) {
                int micType;
                if (domain == null) {
                    micType = 1;
                } else {
                    // Only assign_order rooms ask for mic type 2. Any other show type, or missing
                    // detail, uses type 1.
                    micType = "assign_order".equals(domain.getShowType()) ? 2 : 1;
                }
                IChatRoomServiceImpl.getInstance().queryMicList(roomId, micType, new ICommonListener<List<ChatRoomMicPhoneDomain>>() {

                    public void handleMicList(List<ChatRoomMicPhoneDomain> list) {
                        if (reloadData) {
                            // Dismisses progress only when reloadData is true, the path on which
                            // enterRoomById showed it.
                            DialogUtils.dismissProgress();
                        }
                        if ("radio_station".equals(domain != null ? domain.getShowType() : showType)) {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", reloadData);
                            intent.putExtra("chatroomid", roomId);
                            // The cast means the list returned by the service must be Serializable
                            // for it to go into the intent.
                            intent.putExtra("onmicdata_list", (Serializable) list);
                            intent.setClass(context, YYSRadioKRoomActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", reloadData);
                            intent.putExtra("chatroomid", roomId);
                            intent.putExtra("onmicdata_list", (Serializable) list);
                            intent.setClass(context, YYSGroupKRoomActivity.class);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onSuccess(List<ChatRoomMicPhoneDomain> list) {
                        handleMicList(list);
                    }

                    @Override
                    public void onError(Exception e) {
                        // 获取不到麦位信息，默认加载房间
                        if (reloadData) {
                            DialogUtils.dismissProgress();
                        }
                        // Here the showType argument alone picks the activity, no mic list is
                        // attached, and is_reload_data is always false.
                        if ("radio_station".equals(showType)) {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", roomId);
                            intent.setClass(context, YYSRadioKRoomActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", roomId);
                            intent.setClass(context, YYSGroupKRoomActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(ChatRoomInfoDomain domain) {
                handleRoomInfo(domain);
            }

            @Override
            public void onError(Exception e) {
                // A failure to fetch detail stops entry: progress is dismissed and a failure toast
                // is shown.
                DialogUtils.dismissProgress();
                ToastWiget.show("进入房间失败");
            }

        });

    }

    private void enterRoomById(String roomId) {
        // This progress dialog stays up until a check below rejects the room, a dialog replaces
        // it, or the join steps dismiss it.
        DialogUtils.showProgress(context, "正在进入房间~");
        //进入聊天室
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener<ChatRoomInfoDomain>() {

            public void handleRoomResult(final ChatRoomInfoDomain room) {
                if (room != null) {
                    // The room and its NIM id are cached before any check, so the cache holds this
                    // room even when a check below rejects it.
                    room.setSingChatRoom(false);
                    //房间缓存
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(room);
                    //保存房间yunxinid
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(room.getNeteaseChatId()));
                    // 房间未关闭或是自己的房间
                    if (room.getState() == 1 || room.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
                        // Reached when the state is 1 or the room's owner id equals the current
                        // user's. If AppConfig's login user ssid is empty, entry skips the full,
                        // kick and password checks and joins at once; otherwise those checks run.
                        if (StringUtils.isEmpty(AppConfig.getLoginUserSsid())) {
                            enterNimChatRoom(room, String.valueOf(room.getCrId()), String.valueOf(room.getNeteaseChatId()), reloadData);
                            return;
                        }
                    } else {
                        // Any other state, for a room the user does not own, ends entry with a
                        // closed-room toast that names the title when there is one.
                        if (TextUtils.isEmpty(room.getRoomTitle())) {
                            ToastWiget.show("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            ToastWiget.show("房间" + room.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                        DialogUtils.dismissProgress();
                        return;
                    }

                    // 判断房间满员
                    if (room.getType() == 0 && room.getOnlineNum() >= room.getPersonalRoomMaxNum() && room.getAdminType() == 0) {

                        // The room counts as full only when type is 0, onlineNum has reached
                        // personalRoomMaxNum and adminType is 0. For example, 50 online of a
                        // maximum of 50 with adminType 0 is refused, while adminType 1 passes.
                        ToastWiget.show("该房间已满员，请稍后再试");
                        DialogUtils.dismissProgress();
                    } else {
                        // isKickUser is read as seconds left on a restriction; zero or less lets
                        // entry continue.
                        if (room != null && room.getIsKickUser() <= 0) {
                            // A password is asked only for a private room (isPrivateRoom 1) when
                            // reloadData is true and the user is not the owner.
                            if (room.getIsPrivateRoom() == 1 && reloadData &&
                                    AccountCache.getUserId() != room.getSsId()) {
                                DialogUtils.dismissProgress();
                                passwordDialog = DialogUtils.showPasswordDialog(context, "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(String pass) {
                                        // The typed text is hashed with md5Sixteen and compared
                                        // with roomPwd. On a mismatch the dialog is not dismissed
                                        // here, so the user can try again.
                                        if (room.getRoomPwd().equals(MD5Utils.md5Sixteen(pass))) {
                                            passwordDialog.dismiss();
                                            //进入聊天室
                                            enterNimChatRoom(room, String.valueOf(room.getCrId()), String.valueOf(room.getNeteaseChatId()), reloadData);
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
                                //进入聊天室
                                enterNimChatRoom(room, String.valueOf(room.getCrId()), String.valueOf(room.getNeteaseChatId()), reloadData);
                            }
                        } else if (room != null && room.getIsKickUser() > 0) {
                            // A restricted user never enters. Progress is dismissed and the
                            // countdown dialog is shown, and for a private room only after the
                            // right password is given.
                            DialogUtils.dismissProgress();
                            if (room.getIsPrivateRoom() == 1) {
                                passwordDialog = DialogUtils.showPasswordDialog(context, "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(String pass) {
                                        if (room.getRoomPwd().equals(MD5Utils.md5Sixteen(pass))) {
                                            passwordDialog.dismiss();
                                            showKickedDialog(new DialogUtils.OnClickListener() {
                                                @Override
                                                public void onConfirm() {
                                                    // Confirming clears the room cache that was filled
                                                    // at the start of handleRoomResult.
                                                    Sheng.getRoomTempCache().clear();
                                                }
                                            }, room.getIsKickUser());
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
                                        // Same cache clear as the private-room branch, so both
                                        // kick paths leave no cached room behind.
                                        Sheng.getRoomTempCache().clear();
                                    }
                                }, room.getIsKickUser());
                            }
                        }
                    }
                } else {
                    DialogUtils.dismissProgress();
                }
            }

            @Override
            public void onSuccess(ChatRoomInfoDomain domain) {
                handleRoomResult(domain);
            }

            @Override
            public void onError(Exception e) {

                // Only dismisses progress; no message is shown on this error.
                DialogUtils.dismissProgress();
            }

        });
    }

    /**
     * Does nothing while a kicked dialog is still showing, so only one is visible at a time. The
     * builder shows the dialog before its content view is swapped for the custom layout. Because
     * it cannot be cancelled, it closes only through its button or when the countdown ends.
     */
    public void showKickedDialog(final DialogUtils.OnClickListener listener, int lefttime) {
        if (kickedDialog == null || !kickedDialog.isShowing()) {
            kickedDialog = new AlertDialog.Builder(context).show();
            Window window = kickedDialog.getWindow();
            window.setContentView(R.layout.alter_lefttimer_dialog);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            kickedDialog.setCancelable(false);
            countdownText = (TextView) window.findViewById(R.id.content);
            TextView reasonText = (TextView) window.findViewById(R.id.reason);
            reasonText.setText("您被限制加入该房间");
            Button button = (Button) window.findViewById(R.id.dialog_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kickedDialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            // Every way of dismissing stops the timer, so no later tick writes into the closed
            // dialog's text view.
            kickedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    stopCountdown();
                }
            });
            startCountdown(lefttime);
        }
    }

    public void startCountdown(int lefttime) {
        // lefttime is in seconds and the timer ticks once a second; for example, 90 becomes 90000
        // ms.
        countdownTimer = new MyCountdown(lefttime * 1000L, 1000);
        countdownTimer.start();
    }

    /**
     * When no timer exists this only sets the field to null again.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
    }

    private class MyCountdown extends CountDownTimer {
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clears the timer field first. The dismiss below then fires the dismiss listener,
            // which calls stopCountdown on a field that is already null. Setting kickedDialog to
            // null makes the next showKickedDialog build a new dialog.
            stopCountdown();
            if (kickedDialog != null && kickedDialog.isShowing()) {
                kickedDialog.dismiss();
                kickedDialog = null;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3725000 ms left is 3725 s, giving hour 1, minute 2 and second 5, shown as
            // 01:02:05.
            long hour = (millisUntilFinished / 1000) / 3600;
            long minute = ((millisUntilFinished / 1000) % 3600) / 60;
            long second = (millisUntilFinished / 1000) % 60;
            String text = String.format("%02d:%02d:%02d", hour, minute, second);
            countdownText.setText(text);
        }
    }

    public void enterNimChatRoom(final ChatRoomInfoDomain room, final String roomId, String yunxinId, boolean isReloadData) {

        // Joins only when isReloadData is true or no NIM room info is cached; otherwise the method
        // returns without opening any room.
        if (isReloadData || Sheng.getRoomTempCache().getYunxinRoomInfo() == null) {
            EnterChatRoomData data = new EnterChatRoomData(yunxinId);
            UserDomain user = Sheng.getInstance().getCurrentUser();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("vipIcoUrl", user.getVipIcoUrl());
            map.put("vipIcoUrl2", user.getVipIcoUrl2());
            map.put("vipIsValid", user.getVipIsValid());
            map.put("profilePath", user.getProfilePath());
            map.put("vestRemark", room.getVestRemark());
            map.put("hyRemark", room.getHyRemark());
            map.put("commodityName", room.getCommodityName());
            map.put("dynamicUrl", room.getDynamicUrl());
            map.put("voiceUrl", room.getVoiceUrl());
            // The map is attached as the notify extension of the enter request. It combines the
            // current user's VIP and profile fields with remark and media fields taken from the
            // room.
            data.setNotifyExtension(map);
            NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback<EnterChatRoomResultData>() {

                public void handleEnterResult(EnterChatRoomResultData result) {
                    // Stored before openRoom, so a later call with isReloadData false finds cached
                    // info and does not join again.
                    Sheng.getRoomTempCache().setYunxinRoomInfo(result);
                    //打开房间
                    if (room != null) {
                        openRoom(roomId, room.getShowType());
                    } else {
                        openRoom(roomId, "");
                    }
                }

                @Override
                public void onSuccess(EnterChatRoomResultData data) {
                    handleEnterResult(data);
                }

                @Override
                public void onFailed(int code) {
                    // Code 13003 and code 404 each get their own message, and any other code is
                    // shown with the number appended. Progress is dismissed in all three cases.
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
                    // Thrown errors dismiss progress and show a generic error toast without a
                    // code.
                    DialogUtils.dismissProgress();
                    ToastWiget.show("进入房间异常");
                }
            });
        }

    }


    private void loadRooms(final int offset, final TwinklingRefreshLayout mRefreshLayout) {
        // Pages of 20 recommended rooms for roomTagId, starting at offset.
        IChatRoomServiceImpl.getInstance().queryRecommendRooms(roomTagId, offset, 20, new ICommonListener<List<ChatRoomInfoDomain>>() {

            public void handleRooms(List<ChatRoomInfoDomain> list) {
                if (offset == 0) {
                    roomList.clear();
                }
                // Offset 0 replaces the list; any other offset appends, so repeated load-more
                // calls build up pages in order.
                roomList.addAll(list);
                roomAdapter.notifyDataSetChanged();
                // Visibility follows the size of the whole list, not the page, so an empty later
                // page leaves the grid visible.
                if (roomList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Only load-more state is ended here; a refresh in progress on the layout is left
                // as it is.
                if (mRefreshLayout.isLoading())
                    mRefreshLayout.finishLoadmore();
            }

            @Override
            public void onSuccess(List<ChatRoomInfoDomain> list) {
                handleRooms(list);
            }

            @Override
            public void onError(Exception e) {
                // On error the list is unchanged, and visibility still follows its current size.
                if (mRefreshLayout.isLoading()) {
                    mRefreshLayout.finishLoadmore();
                }
                if (roomList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadUserRooms(final int offset, final TwinklingRefreshLayout mRefreshLayout) {
        // Reads the current user's ssId once, before the request, to key the favourite-room query.
        final long userId = Sheng.getInstance().getCurrentUser().getSsId();
        IChatRoomServiceImpl.getInstance().queryFavoriteRooms(userId, offset, 20, new ICommonListener<List<ChatRoomInfoDomain>>() {

            public void handleRooms(List<ChatRoomInfoDomain> list) {
                if (offset == 0) {
                    roomList.clear();
                }
                // Follows the same rule as loadRooms: offset 0 replaces the list and any other
                // offset appends the page.
                roomList.addAll(list);
                roomAdapter.notifyDataSetChanged();
                if (roomList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (mRefreshLayout.isLoading())
                    mRefreshLayout.finishLoadmore();
            }

            @Override
            public void onSuccess(List<ChatRoomInfoDomain> list) {
                handleRooms(list);
            }

            @Override
            public void onError(Exception e) {
                // Failure leaves the existing rooms in place and only ends load-more and resets
                // visibility.
                if (mRefreshLayout.isLoading()) {
                    mRefreshLayout.finishLoadmore();
                }
                if (roomList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
