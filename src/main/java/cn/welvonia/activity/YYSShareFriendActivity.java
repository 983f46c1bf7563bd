/*
 * Shares a chat room with followed users or search results as a custom P2P IM message. The room
 * ids, name and image come from intent extras. friendList is the one list behind the adapter. It
 * is filled with the first 100 followed users on resume and when the search box is cleared, and it
 * is replaced by search results while the box holds text. In normal mode a tap asks to confirm
 * sharing with that user. In multi-select mode taps toggle checked flags, and confirm sends to
 * every checked entry on a background thread, spaced 500 ms apart. Every message carries a remote
 * extension built from currentUser.
 */
package cn.welvonia.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.ShareFriendAdapter;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.im.domain.ShareRoomAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.FixLinearLayoutManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YYSShareFriendActivity extends YYSBaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private EditText searchEdit;
    private ImageButton cleanButton;
    private ImageView backButton;
    private TextView cancelButton;
    private TextView multiButton;
    private LinearLayout resultLayout;
    private UserDomain currentUser;
    private List<UserFollowDomain> friendList = new ArrayList<UserFollowDomain>();
    private ShareFriendAdapter adapter;
    private TextView confirmButton;
    private TextView allButton;
    /**
     * This flag decides both what a row tap does and whether shareToFriend uses the checked
     * entries or the user passed in. Only tv_multi and tv_cancel change it.
     */
    private boolean multiSelectMode = false;

    // 传过来的聊天室ID
    private long chatRoomId;
    // 传过来的直播间ID
    private long chatShowId;
    private String chatRoomName;
    private String chatRoomImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friend);
        // Missing id extras default to 0 and missing strings to null. The keys must match exactly
        // as the starting screen spells them, including "chatroom_iamge".
        chatRoomId = getIntent().getLongExtra("chatroomid", 0);
        chatShowId = getIntent().getLongExtra("chatshowid", 0);
        chatRoomName = getIntent().getStringExtra("chatroom_name");
        chatRoomImage = getIntent().getStringExtra("chatroom_iamge");
        currentUser = Sheng.getInstance().getCurrentUser();
        initViews();
        initList();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        cancelButton = (TextView) findView(R.id.tv_cancel);
        searchEdit = (EditText) findView(R.id.et_search);
        cleanButton = (ImageButton) findView(R.id.ibt_clean);
        multiButton = (TextView) findView(R.id.tv_multi);
        confirmButton = (TextView) findView(R.id.tv_confirm);
        allButton = (TextView) findView(R.id.tv_all);
        resultLayout = (LinearLayout) findView(R.id.ll_result);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);

        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        multiButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        allButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new InputEditTextWatch());
    }

    private void initList() {
        adapter = new ShareFriendAdapter(this, friendList);
        recyclerView.setAdapter(adapter);
        FixLinearLayoutManager manager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter.setOnItemClickListener(new ShareFriendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserFollowDomain userFollowDomain, int index) {
                if (multiSelectMode) {
                    // The entry is toggled through its index in friendList, and
                    // notifyDataSetChanged redraws every row.
                    friendList.get(index).setChecked(!friendList.get(index).isChecked());
                    adapter.notifyDataSetChanged();
                } else {
                    showShareConfirmDialog(userFollowDomain);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ibt_clean:
                searchEdit.setText("");
                break;
            case R.id.tv_cancel:
                // Leaving multi-select restores the normal header buttons and clears every checked
                // flag, so the next multi-select starts with nothing selected.
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                multiButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                allButton.setVisibility(View.GONE);
                multiSelectMode = false;
                adapter.setCheckable(multiSelectMode);
                for (UserFollowDomain followDomain : friendList) {
                    followDomain.setChecked(false);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_multi:
                backButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                multiButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                allButton.setVisibility(View.VISIBLE);
                multiSelectMode = true;
                adapter.setCheckable(multiSelectMode);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_confirm:
                // Null is passed because, in multi-select mode, shareToFriend ignores its argument
                // and collects the checked entries itself.
                showShareConfirmDialog(null);
                break;
            case R.id.tv_all:
                for (UserFollowDomain followDomain : friendList) {
                    followDomain.setChecked(true);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 弹出分享确认提示框
     */
    private void showShareConfirmDialog(final UserFollowDomain userFollowDomain) {
        DialogUtils.showMsgDialog(this, "是否分享给好友", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                shareToFriend(userFollowDomain);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void shareToFriend(final UserFollowDomain userFollowDomain) {

        if (multiSelectMode) {
            // The checked entries are gathered on the UI thread before the sending thread starts.
            // An empty selection shows a toast and returns without finishing the screen.
            final List<UserFollowDomain> targets = new ArrayList<UserFollowDomain>();
            for (UserFollowDomain followDomain : friendList) {
                if (followDomain.isChecked()) {
                    targets.add(followDomain);
                }
            }
            if (targets.isEmpty()) {
                showToast("请选择好友");
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The batch-sending flag is true for the whole loop and is cleared after the
                    // last send.
                    AppConfig.setBatchSending(true);
                    for (UserFollowDomain followDomain : targets) {
                        if (followDomain.isChecked()) {
                            sendRoomShare("ss" + followDomain.getSsId());
                            // Each send is followed by a 500 ms pause. For example, 4 targets keep
                            // the flag set for about 2 seconds.
                            SystemClock.sleep(500);
                        }
                    }
                    AppConfig.setBatchSending(false);
                }
            }).start();
        } else {
            sendRoomShare("ss" + userFollowDomain.getSsId());
        }
        // The screen closes and reports success as soon as the sends are started, before any
        // result comes back. A failure shows up later as a "分享失败" toast from sendIMMessage's
        // callback.
        finish();
        showToast("分享成功");
    }

    public void sendRoomShare(String accId) {
        // The receiving account id is "ss" followed by the friend's ssId. The attachment carries
        // the sender's ssId, both room ids, the room name and the room image.
        ShareRoomAttachment attachment = new ShareRoomAttachment(currentUser.getSsId(), chatRoomId, chatShowId, chatRoomName, chatRoomImage, "", 1);
        IMMessage message = MessageBuilder.createCustomMessage(accId, SessionTypeEnum.P2P, attachment);
        sendIMMessage(message, false);
    }


    // 消息的远程扩展字段
    private Map<String, Object> buildRemoteExtension() {
        // Nickname and profile path come from currentUser.
        UserDomain userDomain = currentUser;
        Map<String, Object> pushPauload = new HashMap<String, Object>();
        pushPauload.put("nickName", userDomain.getNickname());
        pushPauload.put("userPrifileUrl", userDomain.getProfilePath());
        // Only the nickname and profile path vary between messages; the vip and family fields are
        // fixed values.
        pushPauload.put("vip", -1);
        pushPauload.put("vipIcoUrl", "");
        pushPauload.put("vipIcoUrl2", "");
        pushPauload.put("vip_valid", 0);
        pushPauload.put("familyid", "-1");
        pushPauload.put("familyname", "");
        return pushPauload;
    }

    public void sendIMMessage(final IMMessage message, boolean resend) {
        message.setRemoteExtension(buildRemoteExtension());
        NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.d("NIM", "私信发送成功");
            }

            @Override
            public void onFailed(int code) {
                Log.d("NIM", "私信发送失败 code : " + code);
                // Failure code 7101 is not reported to the user; instead the message is marked
                // successful and its stored status is updated. Every other code shows "分享失败".
                if (code == 7101) {
                    message.setStatus(MsgStatusEnum.success);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                } else {
                    showToast("分享失败");
                }
            }

            @Override
            public void onException(Throwable exception) {
                Log.d("NIM", "私信发送异常" + exception.getLocalizedMessage());
                showToast("分享失败");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFriends();
    }

    private void loadFriends() {
        // Asks for followed users from offset 0 with a limit of 100. A null or empty result leaves
        // the current entries in place, so an empty following list never clears the adapter.
        IPersonServiceImpl.getInstance().queryFollowing(currentUser.getSsId(), 0, 100, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                // The cast assumes a List of UserFollowDomain; the element type is not checked
                // here.
                onFriendsLoaded((List<UserFollowDomain>) data);
            }

            public void onFriendsLoaded(List<UserFollowDomain> list) {
                if (list != null && list.size() > 0) {
                    friendList.clear();
                    friendList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    // =================================
    // 搜索
    // =================================
    private String keyword;


    /**
     * 监听输入框文字变化的监听器
     */
    private class InputEditTextWatch implements TextWatcher {

        /**
         * The keyword is read from searchEdit rather than from the s parameter.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 编辑框的字符串
            keyword = searchEdit.getText().toString();
            // Every change that leaves text in the box starts a new search. Clearing the box hides
            // the keyboard, the result layout and the clean button, and reloads the following
            // list.
            if (!TextUtils.isEmpty(keyword)) {
                resultLayout.setVisibility(View.VISIBLE);
                cleanButton.setVisibility(View.VISIBLE);
                searchUsers(keyword);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                resultLayout.setVisibility(View.GONE);
                cleanButton.setVisibility(View.INVISIBLE);
                loadFriends();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void searchUsers(String keyword) {
        // Asks for all matches from offset 0 up to Integer.MAX_VALUE. Each UserDomain is copied
        // into a new UserFollowDomain with its ssId, nickname, profile path, sex and age, and the
        // new entries start with the checked flag at its default.
        IAccountServiceImpl.getInstance().searchUsers(0, Integer.MAX_VALUE, keyword, new ICommonListener() {

            @Override
            public void onSuccess(Object data) {
                onSearchResult((List<UserDomain>) data);
            }

            public void onSearchResult(List<UserDomain> users) {
                // A null or empty result clears the list, so the screen shows no rows for a search
                // with no matches.
                if (users == null || users.size() <= 0) {
                    friendList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    friendList.clear();
                    for (UserDomain user : users) {
                        UserFollowDomain found = new UserFollowDomain();
                        found.setSsId(user.getSsId());
                        found.setNickname(user.getNickname());
                        found.setProfilePath(user.getProfilePath());
                        found.setSex(user.getSex());
                        found.setAge(user.getAge());
                        friendList.add(found);
                    }
                    adapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onError(Exception e) {
                // A failed search also empties the list before showing the toast.
                friendList.clear();
                adapter.notifyDataSetChanged();
                showToast("搜索失败");
            }
        });
    }
}
