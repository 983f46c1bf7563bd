/*
 * Drives the message tab: a header with chat square, system message, grab-order and friend entries
 * sits above a list of recent NIM conversations. onResume and pull-to-refresh both call
 * refreshEntries and loadSystemMessages. refreshEntries calls loadRecentContacts, which logs in to
 * NIM first if needed, or else queries recent contacts, fetches their profiles and rebuilds
 * recentMsgs, the list the adapter renders. A 6-second handler timeout stops the refresh spinner
 * if no query result stops it first. The recent-contact observer is registered in onCreateView and
 * removed in onDestroy; EventBus registration pairs onCreateView with onDestroyView.
 */
package cn.welvonia.activity.tabfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSChatRoomSquareActivity;
import cn.welvonia.activity.YYSGrabOrderActivity;
import cn.welvonia.activity.YYSLoginActivity;
import cn.welvonia.activity.YYSMainTabActivity;
import cn.welvonia.activity.YYSMessageFriendActivity;
import cn.welvonia.activity.YYSSendPrivateMsgActivity;
import cn.welvonia.activity.YYSSystemMessageActivity;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.dao.callbak.SystemMessageCallback;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.RecentMsgDomain;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.account.AccountPropert;
import cn.welvonia.imp.INIMLoginListener;
import cn.welvonia.service.impl.ILoginServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.FullyLinearLayoutManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * app Message
 *
 */
public class MessageFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Null until onCreateView runs, which lets setUserVisibleHint detect calls made before the
     * view exists.
     */
    private View rootView;

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Renders recentMsgs directly, so every change to that list has to be followed by
     * notifyDataSetChanged.
     */
    private EasyRecyclerAdapter<RecentMsgDomain> adapter;
    private LinearLayout noDataLayout;//没有数据时显示的布局
    private FullyLinearLayoutManager layoutManager;

    private LinearLayout grabOrderLayout;//抢单按钮
    private ImageView friendIcon;
    private LinearLayout chatRoomLayout;//聊天广场
    private LinearLayout systemMsgLayout;//系统消息
    private TextView systemMsgText; // 系统消息文字
    private TextView systemMsgNum; // 系统消息数量
    /**
     * Badge updated by setRapidOrderCount.
     */
    private TextView grabOrderNum; // 抢单数量
    /**
     * Package-private so ChatSquareCountListener can write the chat-square participant count into
     * it.
     */
    TextView chatRoomText; // 聊天广场人数

    /**
     * Backing list shared with the adapter. loadRecentContacts clears and refills it in place
     * rather than replacing it, so the adapter keeps the same reference.
     */
    private List<RecentMsgDomain> recentMsgs = new ArrayList<>();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The framework may call this before onCreateView, while rootView is still null.
        // onCreateView replays the call once the view exists.
        if (rootView == null) {
            return;
        }
        if (getUserVisibleHint()) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_tab, container, false);

        // Views must be bound before setupAdapter, which attaches the adapter to recyclerView.
        bindViews(rootView);
        setupAdapter();// 根据对话列表为Adapter填充Items

        // Replays the current visibility hint now that rootView is set.
        setUserVisibleHint(getUserVisibleHint());
        //对话发生变化
        observeRecentContacts(true);

        // Unregistered in onDestroyView, so events are only delivered while this view exists.
        EventBus.getDefault().register(this);

        return rootView;
    }

    /**
     * Looks up the header and list views and sets the list up as a non-nested vertical list. It
     * routes the four header entries to onClick and makes pull-to-refresh reload both recent
     * contacts and system messages, with load-more turned off.
     */
    private void bindViews(View root) {
        chatRoomLayout = (LinearLayout) findView(root, R.id.ll_chatroom);//聊天广场
        chatRoomText = (TextView) findView(root, R.id.tv_chatroom_txt);//聊天广场

        systemMsgLayout = (LinearLayout) findView(root, R.id.ll_msg_system);
        systemMsgText = (TextView) findView(root, R.id.tv_msgsys_txt);//系统消息
        systemMsgNum = (TextView) findView(root, R.id.tv_sys_msgNum);

        friendIcon = (ImageView) findView(root, R.id.iv_message_friend);//好友
        grabOrderLayout = (LinearLayout) findView(root, R.id.ll_qiangDan);//抢单按钮
        grabOrderText = (TextView) findView(root, R.id.tv_qiangdan_txt);
        grabOrderNum = (TextView) findView(root, R.id.tv_qiangdan_Num);

        refreshLayout = (TwinklingRefreshLayout) findView(root, R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(root, R.id.mRecyclerView);
        noDataLayout = (LinearLayout) findView(root, R.id.no_data_layout);// 没有会话列表的提示

        layoutManager = new FullyLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        chatRoomLayout.setOnClickListener(this);
        systemMsgLayout.setOnClickListener(this);
        grabOrderLayout.setOnClickListener(this);
        friendIcon.setOnClickListener(this);

        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshEntries();
                loadSystemMessages();
            }
        });
    }

    /**
     * Builds the adapter over recentMsgs. Each row shows the avatar (with a default drawable) and
     * nickname, plus the relative time and unread badge when a RecentContact is attached. A click
     * opens a private chat and a long click offers deletion.
     */
    private void setupAdapter() {
        adapter = new EasyRecyclerAdapter<RecentMsgDomain>(getActivity(),
                recentMsgs) {
            @Override
            public int getLayoutResId(int viewType) {
                return R.layout.item_msg_private;
            }

            @Override
            public void bindItem(RecyclerViewHolder holder, int position,
                                 RecentMsgDomain item) {
                ImageLoader.getInstance().loadUrl(context, item.getAvatar(),
                        R.drawable.chat_avatar_defalut,
                        holder.getImageView(R.id.iv_headimg));
                holder.setText(R.id.tv_name, item.getNickName());
                if (item.getRecentContact() != null) {
                    holder.setText(
                            R.id.tv_time,
                            MyUtils.formatRelativeTime(item.getRecentContact()
                                    .getTime()));
                    TextView textView = holder.getTextView(R.id.tv_unread);
                    int unreadNum = item.getRecentContact().getUnreadCount();
                    // A zero count hides the badge with INVISIBLE rather than GONE, so it still
                    // takes layout space. For example, 3 unread shows "3" and 0 shows nothing.
                    if (unreadNum > 0) {
                        textView.setText(String.valueOf(unreadNum));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setText("");
                        textView.setVisibility(View.INVISIBLE);
                    }
                }

            }
        };

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(
                new EasyRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Logged-out users are sent to the login screen instead of the chat.
                        if (!Sheng.getInstance().isLogin()) {
                            startActivity(new Intent(activity, YYSLoginActivity.class));
                            return;
                        }
                        // Guards against a stale position after a reload has cleared or shrunk
                        // recentMsgs.
                        if (position < recentMsgs.size()) {
                            RecentMsgDomain recentMsg = recentMsgs.get(position);
                            Intent intent = new Intent(getContext(), YYSSendPrivateMsgActivity.class);
                            // The chat screen gets the app user id parsed from the NIM account and
                            // the NIM contact id. ssId is only set on the row when that account
                            // parsed as a number.
                            intent.putExtra("private_msg_ssid", recentMsg.getSsId());
                            intent.putExtra("private_msg_accid", recentMsg.getRecentContact().getContactId());
                            startActivity(intent);
                        }

                    }
                });
        adapter.setOnItemLongClickListener(
                new EasyRecyclerAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(View v, int position) {
                        if (position < recentMsgs.size()) {
                            RecentMsgDomain recent = recentMsgs.get(position);
                            // Confirming deletes the conversation from the NIM store, reloads the
                            // list and recomputes the unread total shown by the main tab activity.
                            DialogUtils.showMsgDialog(activity, "删除该聊天", new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    NIMClient.getService(MsgService.class).deleteRecentContact(recent.getRecentContact());// 删除指定会话
                                    loadRecentContacts();
                                    // Assumes the host activity is YYSMainTabActivity; the cast
                                    // fails under any other host.
                                    YYSMainTabActivity currActivity = (YYSMainTabActivity) getActivity();
                                    // The total is read from NIM only when both NIM and the app
                                    // session are logged in; otherwise the badge count is reset to
                                    // 0.
                                    if (NIMClient.getStatus() == StatusCode.LOGINED && Sheng.getInstance().isLogin()) {
                                        YYSMainTabActivity.friendUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                                    } else {
                                        YYSMainTabActivity.friendUnreadCount = 0;
                                    }
                                    currActivity.notifyUnreadCountChanged();

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Chat square, grab order and friends require login and redirect to the login screen
        // otherwise. System messages open whatever the login state.
        switch (v.getId()) {
            case R.id.ll_chatroom:// 聊天广场
                if (Sheng.getInstance().isLogin()) {
                    startActivity(new Intent(activity, YYSChatRoomSquareActivity.class));
                } else {
                    startActivity(new Intent(activity, YYSLoginActivity.class));
                }
                break;
            case R.id.ll_msg_system:// 系统消息
                startActivity(new Intent(activity, YYSSystemMessageActivity.class));
                break;
            case R.id.ll_qiangDan:// 抢单
                if (Sheng.getInstance().isLogin()) {
                    startActivity(new Intent(activity, YYSGrabOrderActivity.class));
                } else {
                    startActivity(new Intent(activity, YYSLoginActivity.class));
                }
                break;

            case R.id.iv_message_friend:// 好友
                if (Sheng.getInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), YYSMessageFriendActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYSLoginActivity.class));
                }
                break;

            default:
                break;
        }

    }

    /**
     * The null check skips updates that arrive before bindViews has run. A count of 5 shows "5",
     * while 0 or a negative count hides the badge with GONE.
     */
    public void setRapidOrderCount(long n) {
        if (grabOrderNum != null) {
            if (n > 0) {
                grabOrderNum.setVisibility(View.VISIBLE);
                grabOrderNum.setText(String.valueOf(n));
            } else {
                grabOrderNum.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts are fresh after returning from another screen.
        refreshEntries();
        loadSystemMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(MessageEvent event) {
        // Only the two listed states reload system messages; all other states are ignored.
        switch (event.getState()) {
            case 1007:
                loadSystemMessages();
                break;
            case 2001:
                loadSystemMessages();
                break;
            default:
                break;
        }

    }

    /**
     * 刷新抢单信息
     */
    private void refreshEntries() {
        // While NIM is still logging in, the contact query is postponed 1.5 s so the login has
        // time to finish before loadRecentContacts checks the status.
        if (NIMClient.getStatus() == StatusCode.LOGINING) {
            grabOrderLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRecentContacts();
                }
            }, 1500);
        } else {
            loadRecentContacts();
        }
        // The grab-order entry is shown only to a logged-in user whose skill count is above zero.
        if (Sheng.getInstance().isLogin()) {
            if (Sheng.getInstance().getCurrentUser().getSkillNum() > 0) {
                grabOrderLayout.setVisibility(View.VISIBLE);
            } else {
                grabOrderLayout.setVisibility(View.GONE);
            }
        } else {
            grabOrderLayout.setVisibility(View.GONE);
        }
    }

    //读取系统消息
    private void loadSystemMessages() {
        // Counts unread entries. For messages flagged unread, read, unread, the badge shows 2 with
        // the new-message caption. Zero unread, an empty list or a null list hide the badge with
        // INVISIBLE.
        SystemMessageCallback systemMessageCallback = new SystemMessageCallback() {
            @Override
            public void onMessagesLoaded(List<SystemMessageDomain> systemMsgs) {
                if (systemMsgs != null && systemMsgs.size() != 0) {
                    int noReadNum = 0;
                    for (SystemMessageDomain systemMsg : systemMsgs) {
                        noReadNum = (!systemMsg.getIsRead()) ? (noReadNum + 1) : (noReadNum + 0);
                    }
                    if (noReadNum > 0) {
                        systemMsgText.setText("您有新的系统消息");
                        systemMsgNum.setText("" + noReadNum);
                        systemMsgNum.setVisibility(View.VISIBLE);
                    } else {
                        systemMsgNum.setVisibility(View.INVISIBLE);
                        systemMsgText.setText("暂无新系统消息");
                    }
                } else {
                    systemMsgNum.setVisibility(View.INVISIBLE);
                    systemMsgText.setText("暂无新系统消息");
                }
            }

            @Override
            public void onLoadFailed() {
                // A failed load hides the badge and uses a different caption from the no-unread
                // case.
                systemMsgNum.setVisibility(View.INVISIBLE);
                systemMsgText.setText("暂无系统消息");
            }
        };
        UserDaoImpl.getInstance().loadSystemMessages(systemMessageCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销监听
        observeRecentContacts(false);
    }

    /**
     * **************************** 最近联系人 *************************
     */

    private void observeRecentContacts(boolean register) {
        // Registration and removal pass the same observer instance, which is why it is held in a
        // field rather than created here.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(
                recentContactObserver, register);

    }

    /**
     * 最近会话列表回调
     */
    private Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> messages) {
            // When the call-surplus push flag is set, change events are throttled to at most one
            // reload per 5 s window, run 5 s later. For example, an event 3000 ms after the stored
            // time is dropped, while one 7000 ms after stores the new time and reloads 5 s later.
            // Without the flag, each event reloads at once.
            if (AppConfig.getCallSurplusPush()) {
                long currTime = System.currentTimeMillis();
                if ((currTime - AppConfig.getCallSurplusPushTime()) >= 5000) {
                    AppConfig.setCallSurplusPushTime(currTime);
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRecentContacts();
                        }
                    }, 5000L);
                }
            } else {

                loadRecentContacts();
            }
        }

    };
    /**
     * Bound to the looper of the thread that constructs the fragment; used to post and cancel the
     * spinner timeout.
     */
    private Handler handler = new Handler();
    /**
     * Stops the spinner if no query result has done so within 6 s of loadRecentContacts.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            stopRefresh();
        }
    };

    /**
     * 查询最近联系人
     */
    private void loadRecentContacts() {
        // A logged-out app session empties the list and stops the spinner without touching NIM.
        if (!Sheng.getInstance().isLogin()) {
            if (recentMsgs != null) {
                recentMsgs.clear();
                adapter.notifyDataSetChanged();
            }
            stopRefresh();
            return;
        }
        // Removing before posting makes repeated calls restart the 6 s timeout instead of stacking
        // several.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 6000L);
        // When NIM is neither logged in nor logging in, this logs in with the app user's account
        // and token. loginNim calls this method again on success, and that call takes the query
        // branch. While LOGINING, the query is issued straight away.
        if (NIMClient.getStatus() != StatusCode.LOGINED && NIMClient.getStatus() != StatusCode.LOGINING) {
            AccountCache.setUserId((int) Sheng.getInstance().getCurrentUser().getSsId());
            loginNim(Sheng.getInstance().getCurrentUser().getAccId(), Sheng.getInstance().getCurrentUser().getToken());
        } else {
            NIMClient.getService(MsgService.class).queryRecentContacts()
                    .setCallback(new RequestCallback<List<RecentContact>>() {
                        @Override
                        public void onSuccess(List<RecentContact> recents) {
                            handleRecentContacts(recents);
                        }

                        // Builds rows in two parts. The first 150 contacts are resolved after a
                        // batch profile fetch. Contacts from index 150 on are resolved now from
                        // the local user cache and appended after them. With 200 contacts, 150 ids
                        // are fetched and 50 rows are prebuilt.
                        public void handleRecentContacts(final List<RecentContact> contacts) {
                            stopRefresh();
                            // Cap on how many contacts have their profiles fetched in one batch.
                            int dealyMaxSize = 150;
                            int i = 0;
                            UserService userService = NIMClient
                                    .getService(UserService.class);

                            List<String> accounts = new ArrayList<String>();
                            List<RecentMsgDomain> recentContacts = new ArrayList<RecentMsgDomain>();

                            for (RecentContact recent : contacts) {
                                accounts.add(recent.getContactId());
                                // Only contacts at index 150 or later are built here; earlier ones
                                // are built in handleUserInfos.
                                if (dealyMaxSize <= i) {
                                    RecentMsgDomain domain = new RecentMsgDomain();
                                    NimUserInfo userInfo = userService.getUserInfo(recent
                                            .getContactId());
                                    domain.setRecentContact(recent);
                                    if (userInfo != null) {
                                        domain.setNickName(userInfo.getName());
                                        domain.setAvatar(userInfo.getAvatar());

                                        // Turns the NIM account into the numeric app id by
                                        // removing every "ss" and parsing the rest. A non-numeric
                                        // account leaves ssId unset.
                                        try {
                                            domain.setSsId(Long.parseLong(userInfo
                                                    .getAccount().replace("ss", "")));
                                        } catch (Exception ex) {

                                        }
                                    }
                                    recentContacts.add(domain);
                                }
                                i++;
                            }
                            // An empty result shows the no-data layout and empties the list here.
                            // A non-empty result hides it and leaves filling the list to the
                            // profile fetch.
                            if (contacts != null && contacts.size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                recentMsgs.clear();
                                adapter.notifyDataSetChanged();
                            }

                            // Trims the fetch to the first 150 ids, matching the rows
                            // handleUserInfos builds.
                            if (accounts != null
                                    && dealyMaxSize < accounts.size()) {
                                accounts = accounts.subList(0, dealyMaxSize);
                            }
                            // 批量获取用户信息
                            NIMClient.getService(UserService.class).fetchUserInfo(accounts)
                                    .setCallback(new RequestCallback<List<NimUserInfo>>() {
                                        @Override
                                        public void onSuccess(List<NimUserInfo> fetchedInfos) {
                                            handleUserInfos(fetchedInfos);
                                        }

                                        // Does not read its argument; it reads each profile back
                                        // from the local cache, so success and failure share this
                                        // path. It rebuilds recentMsgs with up to 150 contacts and
                                        // then appends the prebuilt rows for the rest.
                                        public void handleUserInfos(List<NimUserInfo> userInfos) {
                                            recentMsgs.clear();
                                            UserService userService = NIMClient
                                                    .getService(UserService.class);
                                            for (RecentContact recent : contacts) {
                                                // Stops at 150 rows so the contacts already prebuilt
                                                // in recentContacts are not added twice.
                                                if (recentMsgs.size() >= dealyMaxSize) {
                                                    break;
                                                }
                                                RecentMsgDomain domain = new RecentMsgDomain();
                                                NimUserInfo userInfo = userService.getUserInfo(recent
                                                        .getContactId());
                                                domain.setRecentContact(recent);
                                                domain.setFromeAccount(recent.getFromAccount());
                                                if (userInfo != null) {
                                                    domain.setNickName(userInfo.getName());
                                                    domain.setAvatar(userInfo.getAvatar());

                                                    try {
                                                        domain.setSsId(Long.parseLong(userInfo
                                                                .getAccount().replace("ss", "")));
                                                    } catch (Exception ex) {

                                                    }
                                                }
                                                recentMsgs.add(domain);
                                            }

                                            recentMsgs.addAll(recentContacts);

                                            adapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailed(int code) {
                                            // On fetch failure the list is still rebuilt from
                                            // cached profiles. Null is passed because the argument
                                            // is not read.
                                            stopRefresh();
                                            handleUserInfos(null);
                                        }

                                        @Override
                                        public void onException(Throwable ex) {
                                            stopRefresh();
                                            handleUserInfos(null);
                                        }
                                    });
                        }

                        @Override
                        public void onFailed(int code) {
                            // A failed query shows the no-data layout but keeps the previous rows
                            // in recentMsgs.
                            stopRefresh();
                            noDataLayout.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onException(Throwable exception) {
                            stopRefresh();
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    });
        }

    }

    /**
     * 登录网易云信
     */
    private void loginNim(String account, String token) {
        // On success this stores the returned account and token, then re-enters
        // loadRecentContacts, which now finds NIM logged in and queries contacts. On error the
        // spinner is left to the 6 s timeout.
        ILoginServiceImpl.getInstance().loginIM(account, token,
                new INIMLoginListener() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        if (param != null) {
                            AccountCache.setAccount(param.getAccount());
                            AccountPropert.setUserAccount(param.getAccount());
                            AccountPropert.setUserToken(param.getToken());
                        }
                        loadRecentContacts();
                    }

                    @Override
                    public void onStatusCode(int statusCode) {

                    }

                    @Override
                    public void onError(Exception ex) {

                    }
                });
    }

    /**
     * Cancels the pending timeout and ends the pull-to-refresh animation. Used by the timeout
     * itself and by every query outcome.
     */
    private void stopRefresh() {
        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        refreshLayout.finishRefreshing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; the recent-contact observer stays
        // registered until onDestroy.
        EventBus.getDefault().unregister(this);
    }

    private TextView grabOrderText;
}
