package cn.welvonia.activity.ipresenter;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.adapter.ChildRoomAdapter;
import cn.welvonia.adapter.KRoomOnlineAdapter;
import cn.welvonia.adapter.RoomWaitSitAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.domain.MuteUserInfoDomain;
import cn.welvonia.domain.PKResultDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.IComListener;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class GroupKRoomPresenter extends BasePresnter implements IGroupKRoomPresenter,DecodeView, RoomMessageView {

    private KRoomView roomView;
    public Queue<String> avatarUrlQueue = new LinkedList<>();
    private RecyclerView messageList;
    public Queue<String> extraUrlQueue = new LinkedList<>();
    public Queue<String> pendingGiftQueue = new LinkedList<>();
    public Queue<String> noticeMsgQueue = new LinkedList<>();
    public Queue<String> chatQueue = new LinkedList<>();
    public Queue<String> broadcastQueue = new LinkedList<>();
    private TextView actionText, statusText;
    public List<ChatRoomMicPhoneDomain> micPhoneList;
    public ChatRoomMessaePresenter messagePresenter;
    public String roomId;
    public ChatRoomInfoDomain roomInfo;
    public boolean onMic;
    public boolean pendingFlag;
    public boolean inOrderQueue;//true表示当前用户存在于点麦队列中
    private TextView hintTextView;
    private RadioGroup modeRadioGroup;
    private TwinklingRefreshLayout onlineRefreshLayout; // 在线列表下拉刷新
    private TwinklingRefreshLayout pkRefreshLayout;
    private View contentView;
    private RippleViewLayout[] micLayouts;
    private RippleViewBossLayout bossMicLayout;
    private RoomWaitSitAdapter micAdapter, orderAdapter;
    private Button actionButton;
    private ChildRoomAdapter childRoomAdapter;
    private KRoomOnlineAdapter onlineAdapter;
    private EmojiTextView announceText;
    private AlertDialog passwordDialog = null;//密码dialog
    private boolean firstEnter = false;
    private int countdownSeconds = 0;
    public boolean hasSeatedUser = false; // 当前用户是否在麦位上
    public int currentMicIndex = -1;       // 当前用户所在麦位，-1表示未上麦
    private Activity activity;
    private List<ChatRoomInfoDomain> pkRoomList = new ArrayList<>();
    private int selectedMicPos;
    private boolean micRequestPending; // 是否正在等待上麦请求的结果

    public void onMicClicked(int micIndex) {
        if (micIndex == 1 && 1 == getFreeMicCount()) {
            // 自由麦
            if (!onMic) {
                //申请上麦
                requestMicSeat(9);
            }
        } else if (!onMic && !isHostSelf()) {
            if (pendingFlag) {
                handleMicSelect(0);
            } else if (inOrderQueue) {
                handleMicSelect(0);
            } else if (hasSeatedUser) {
                confirmStepDown();
            } else if (hasHostMic()) {
                handleMicAction(micIndex);
            } else {
                showToast("主持目前不在~");
            }
        } else {
            handleMicSelect(0);
        }
    }

    /**
     * 确认后下麦
     */
    public void confirmStepDown() {
        DialogUtils.showConfirmDialog(context, "您当前正在麦上,确定下麦？", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                leaveMicSeat(currentMicIndex, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                    @Override
                    public void onComplete() {
                        onRoleChanged(currentMicIndex);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 点击麦位：麦上有人时显示其信息或确认下麦，无人时申请上麦或切换麦序列表
     *
     * @param micPos 麦位号，1~8为普通麦位，9为主持麦位
     */
    public void handleMicSelect(int micPos) {
        selectedMicPos = micPos;
        if (micPos > 0 && micPos <= 8) {
            ChatRoomMicPhoneDomain chatRoomMicPhoneDomain = micLayouts[micPos - 1].getChatRoomMicPhoneDomain();
            if (!micLayouts[micPos - 1].isLocked() && chatRoomMicPhoneDomain != null) {
                if (AccountCache.getAccount() != null && AccountCache.getAccount().equals(chatRoomMicPhoneDomain.getAccId())) {
                    confirmStepDown();
                    return;
                }
                showUserInfoDialog(new MuteUserInfoDomain(chatRoomMicPhoneDomain.getVoiceType(), chatRoomMicPhoneDomain.getSsId(), chatRoomMicPhoneDomain.getAccId(), chatRoomMicPhoneDomain.getAdminType()), chatRoomMicPhoneDomain.getSsId(), chatRoomMicPhoneDomain.getNickname());
                return;
            }
            if (inOrderQueue) {
                showToast("您当前正在点单队列中，请退出后再试~");
                return;
            }
            if (!onMic) {
                requestMicSeat(micPos);
                return;
            }
            micAdapter.setMode(2);
            orderAdapter.setMode(2);
            actionButton.setVisibility(View.GONE);
            contentView.setBackgroundResource(R.drawable.request_mic_list);
            actionText.clearAnimation();
        } else if (micPos == 9) {
            ChatRoomMicPhoneDomain micPhoneUser = bossMicLayout.getMicPhoneUser();
            if (!bossMicLayout.isLocked() && micPhoneUser != null) {
                if (AccountCache.getAccount() != null && AccountCache.getAccount().equals(micPhoneUser.getAccId())) {
                    confirmStepDown();
                    return;
                }
                showUserInfoDialog(new MuteUserInfoDomain(micPhoneUser.getVoiceType(), micPhoneUser.getSsId(), micPhoneUser.getAccId(), micPhoneUser.getAdminType()), micPhoneUser.getSsId(), micPhoneUser.getNickname());
                return;
            }
            if (!onMic) {
                requestMicSeat(micPos);
                return;
            }
            micAdapter.setMode(2);
            orderAdapter.setMode(2);
            actionButton.setVisibility(View.GONE);
            contentView.setBackgroundResource(R.drawable.request_mic_list);
            actionText.clearAnimation();
        } else if (onMic) {
            contentView.setBackgroundResource(R.drawable.request_mic_list);
            actionText.clearAnimation();
            micAdapter.setMode(2);
            orderAdapter.setMode(2);
            actionButton.setVisibility(View.GONE);
        } else {
            micAdapter.setMode(1);
            orderAdapter.setMode(1);
            actionButton.setVisibility(View.VISIBLE);
            refreshMicList();
        }

        if (getFreeMicCount() == 0) {
            showWaitSit();
        } else if (1 == getFreeMicCount()) {
            showMicOperateDialog(micPos);
        }
    }
    /**
     * 申请上麦
     *
     * @param micIndex
     */
    private void requestMicSeat(final int micIndex) {
        int currentMode = getFreeMicCount();
        if (currentMode == 0) {
            if (!hasHostMic()) {
                showToast("主持目前不在~");
                return;
            }
            if (!pendingFlag && !hasSelfOnMic()) {
                // 提示用户确认上麦
                DialogUtils.showConfirmDialog(context, "是否确定上麦？", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        if (micIndex > 0 && micIndex <= 8) {
                            handleMicAction(0);
                        } else if (micIndex == 9) {
                            handleMicAction(1);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else if (1 == currentMode) {
            // 1:自由麦
            if (micRequestPending) {
                showToast("正在处理上麦请求，请稍后再试");
                return;
            }
            micRequestPending = true;
            IChatRoomServiceImpl.getInstance().joinMic(roomId, micIndex, 0, new ICommonListener() {
                @Override
                public void onSuccess(Object object) {
                    Long resultCode = (Long) object;
                    micRequestPending = false;
                    try {
                        ((YYSGroupKRoomActivity) activity).hideLoading();
                    } catch (Exception e) {
                    }
                    switch (resultCode.intValue()) {
                        case 0://加入麦序失败
                            showToast("上麦失败");
                            break;
                        case 1://加入麦序成功
                            roomView.onMicJoined(micIndex);
                            break;
                        case 2: //无权限
                            showToast("你没有上麦权限哦~");
                            break;
                        case 3: //已经在麦上
                            showToast("你已经在麦上了哦~");
                            break;
                        case 4://麦位号已被占用
                            showToast("麦上已经有人了哦~");
                            break;
                        case 5://麦序模式不匹配
                            showToast("不是自由麦模式哦~");
                            break;
                        case 6://该麦位号已上锁
                            showToast("该位置已上锁~");
                            break;
                    }
                    fetchMicList(true, null);
                }

                @Override
                public void onError(Exception exception) {
                    micRequestPending = false;
                    showToast("上麦失败");
                    fetchMicList(true, null);
                }
            });
        }
    }


    /**
     * 获取房间信息
     *
     * @return
     */
    public ChatRoomInfoDomain getRoomInfo() {
        return roomInfo;
    }

    public void refreshRoomInfo() {
        roomInfo = Sheng.getRoomTempCache().getChatRoomInfoDomain();
        if (roomInfo != null) {
            roomView.showRoomInfo(roomInfo);
            onlineAdapter.setListType(getAdminType());
            hintTextView.setText(roomInfo.getRoomTitle());
            boolean isCollect = roomInfo.getRoomIsCollect() == 1;
            ((YYSGroupKRoomActivity) activity).setFavorite(isCollect);

            Sheng.getRoomTempCache().setYunxinId(String.valueOf(roomInfo.getNeteaseChatId()));

            if (firstEnter && roomInfo.getStreamPushUrl() != null && roomInfo.getStreamPushUrl().equals("1"))
                ((YYSGroupKRoomActivity) activity).startStreamPush();

            messagePresenter.enterRoom(String.valueOf(roomInfo.getNeteaseChatId()), firstEnter);
        }
    }

    private boolean isStreamPushEnabled() {
        return getRoomInfo() != null && getRoomInfo().getStreamPushUrl() != null && getRoomInfo().getStreamPushUrl().equals("1");
    }

    //加载房间详情
    public void loadRoomInfo(final boolean reload) {

        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                ChatRoomInfoDomain info = (ChatRoomInfoDomain) object;
                if (info != null) {
                    if ("radio_station".equals(info.getShowType())) {
                        //电台模式
                        try {
                            listenRoom();
                            int queue = leaveMicSeatIndexOf(Sheng.getInstance().getCurrentUser().getSsId());
                            //下麦
                            if (queue >= 0) {
                                IChatRoomServiceImpl.getInstance().queryRoomByCode(info.getCrId() + "", queue, Sheng.getInstance().getCurrentUserLoginKey(), new ICommonListener() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        Long res = (Long) object;
                                    }

                                    @Override
                                    public void onError(Exception exception) {
                                    }
                                });
                            }
                            ((YYSGroupKRoomActivity) activity).enterRoomById(info.getCrId());
                            return;
                        } catch (Exception e) {
                        }
                    }

                    if (roomInfo != null && ((!"pk_pattern".equals(roomInfo.getShowType()) && "pk_pattern".equals(info.getShowType())) || ("pk_pattern".equals(roomInfo.getShowType()) && !"pk_pattern".equals(info.getShowType())))) {
                        //切换PK模式
                        try {
                            listenRoom();
                            //切换房间
                            ((YYSGroupKRoomActivity) activity).enterRoomById(info.getCrId());
                            return;
                        } catch (Exception e) {
                        }
                    }

                    if (roomInfo != null && ((!"hand_pattern".equals(roomInfo.getShowType()) && "hand_pattern".equals(info.getShowType())) || ("hand_pattern".equals(roomInfo.getShowType()) && !"hand_pattern".equals(info.getShowType())))) {
                        try {
                            listenRoom();
                            //切换房间
                            ((YYSGroupKRoomActivity) activity).enterRoomById(info.getCrId());
                            return;
                        } catch (Exception e) {
                        }
                    }

                    if (roomInfo != null && ((!"good_voice".equals(roomInfo.getShowType()) && "good_voice".equals(info.getShowType())) || ("good_voice".equals(roomInfo.getShowType()) && !"good_voice".equals(info.getShowType())))) {
                        //切换好声音模式
                        try {
                            listenRoom();
                            //切换房间
                            ((YYSGroupKRoomActivity) activity).enterRoomById(info.getCrId());
                            return;
                        } catch (Exception e) {
                        }
                    }

                    if (roomInfo != null && ((!"assign_order".equals(roomInfo.getShowType()) && "assign_order".equals(info.getShowType())) || ("assign_order".equals(roomInfo.getShowType()) && !"assign_order".equals(info.getShowType())))) {
                        try {
                            listenRoom();
                            //切换房间
                            ((YYSGroupKRoomActivity) activity).enterRoomById(info.getCrId());
                            return;
                        } catch (Exception e) {
                        }
                    }

                    int previousFreeMic = -1;
                    try {
                        previousFreeMic = Sheng.getRoomTempCache().getChatRoomInfoDomain().getFreeMicrophone();
                    } catch (Exception e) {
                    }
                    roomView.setActivityModel(info);

                    if (roomInfo != null)
                        previousFreeMic = roomInfo.getFreeMicrophone();


                    if (-1 != previousFreeMic
                            && previousFreeMic != info.getFreeMicrophone()
                            ) {
                        //自由麦变为  1
                        //坐席  变为 0
                        if (info.getFreeMicrophone() == 0) {
                            fetchMicList(true, null);
                        } else if (1 == info.getFreeMicrophone()) {
                            fetchMicList(true, null);
                        }
                    }


                    roomInfo = info;

                    onlineAdapter.setListType(getAdminType());
                    hintTextView.setText(info.getRoomTitle());

                    Sheng.getRoomTempCache().setChatRoomInfoDomain(roomInfo);
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(roomInfo.getNeteaseChatId()));

                    if (info.getState() != 1 && roomInfo.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
                        ((YYSGroupKRoomActivity) activity).exitRoom();
                        if (TextUtils.isEmpty(info.getRoomTitle()))
                            showToast("该房间已关闭,请去其他房间逛逛吧~");
                        else
                            showToast("房间" + info.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                    } else {
                        if (!reload) {
                            roomView.showRoomInfo(roomInfo);
                        }

                        if (info != null && info.getIsKickUser() <= 0 && reload) {
                            if (info.getIsPrivateRoom() == 1 && firstEnter && Sheng.getInstance().getCurrentUser().getSsId() != roomInfo.getSsId()) {
                                //密码房间
                                passwordDialog = DialogUtils.showInputDialog(context, "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(String s) {
                                        if (info.getRoomPwd().equals(MD5Utils.md5(s))) {
                                            passwordDialog.dismiss();
                                            if (roomInfo.getStreamPushUrl() != null && roomInfo.getStreamPushUrl().equals("1"))
                                                ((YYSGroupKRoomActivity) activity).startStreamPush();

                                            messagePresenter.enterRoom(String.valueOf(info.getNeteaseChatId()), firstEnter);

                                            if (!firstEnter)
                                                fetchMicList(true, null);


                                        } else {
                                            showToast("密码错误~");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        ((Activity) context).finish();
                                    }
                                });
                            } else {
                                if (firstEnter) {
                                    if (roomInfo.getStreamPushUrl() != null && roomInfo.getStreamPushUrl().equals("1"))
                                        ((YYSGroupKRoomActivity) activity).startStreamPush();
                                } else {
                                    fetchMicList(true, null);
                                }

                                messagePresenter.enterRoom(String.valueOf(info.getNeteaseChatId()), firstEnter);
                            }
                        } else if (info != null && info.getIsKickUser() > 0) {
                            if (info.getIsPrivateRoom() == 1) {
                                //密码房间
                                passwordDialog = DialogUtils.showInputDialog(context, "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(String s) {
                                        passwordDialog.dismiss();
                                        if (info.getRoomPwd().equals(MD5Utils.md5(s))) {
                                            countdownSeconds = info.getIsKickUser();
                                            showLimitedDialog(new DialogUtils.OnClickListener() {
                                                @Override
                                                public void onClick() {
                                                    ((YYSGroupKRoomActivity) context).finish();
                                                    Sheng.getRoomTempCache().clear();
                                                }
                                            });
                                        } else {
                                            showToast("密码错误~");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        passwordDialog.dismiss();
                                    }
                                });
                            } else {
                                countdownSeconds = info.getIsKickUser();
                                showLimitedDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        ((YYSGroupKRoomActivity) context).finish();
                                        Sheng.getRoomTempCache().clear();
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }

    //获取管理员类型
    public int getAdminType() {
        if (roomInfo != null) {
            return roomInfo.getAdminType();
        } else {
            return 0;
        }
    }

    //加载在线列表
    public void loadOnlineUsers() {
        IChatRoomServiceImpl.getInstance().queryRoomByKeyword(roomId, 0, Integer.MAX_VALUE, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                List<ChatRoomUserInfoDomain> list = (List<ChatRoomUserInfoDomain>) object;
                onlineAdapter.setOnLineUsers(list);
                onlineRefreshLayout.finishRefreshing();
            }

            @Override
            public void onError(Exception exception) {
                onlineRefreshLayout.finishRefreshing();
            }
        });
    }


    //加载子房间列表
    public void loadPkRooms() {
        IChatRoomServiceImpl.getInstance().queryRoomLogo(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                List<ChatRoomInfoDomain> list = (List<ChatRoomInfoDomain>) object;
                pkRoomList.clear();
                pkRoomList.addAll(list);
                childRoomAdapter.notifyDataSetChanged();
                pkRefreshLayout.finishRefreshing();
            }

            @Override
            public void onError(Exception exception) {
                pkRefreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * 根据PK结果显示平局或获胜方
     */
    private void handlePkResults(List<PKResultDomain> list) {
        try {
            if (list == null || list.size() <= 0) {
                return;
            }
            PKResultDomain detail = list.get(0);
            String queue = detail.getQueue();
            if ("平".equals(detail.getRemark())) {
                showPkTopPanel();
            } else if ("A".equals(queue)) {
                showPkResults(list, 1);
            } else if ("B".equals(queue)) {
                showPkResults(list, 2);
            }

        } catch (Exception e) {
        }
    }

}
