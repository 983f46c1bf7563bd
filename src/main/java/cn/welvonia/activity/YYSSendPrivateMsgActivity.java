/*
 * Runs a one-to-one chat screen with a single peer. It resolves the peer from the launching intent
 * or from NIM notification messages, builds a PrivateMsgPresenter for that peer, and serves as the
 * presenter's view through IPrivateMsgView. The presenter handles messages, recording and orders,
 * and calls back here to attach adapters, scroll, and show loading or recording state. This
 * activity turns text, emoji, voice, camera and gallery input into presenter calls. The peer must
 * be resolved before initViews creates the presenter, and each onResume re-checks login and
 * refreshes follow, blacklist, room and account data, which onPause and onDestroy partly undo.
 */
package cn.welvonia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.ipresenter.IPrivateMsgView;
import cn.welvonia.activity.ipresenter.PrivateMsgPresenter;
import cn.welvonia.adapter.ChatMsgListAdapter;
import cn.welvonia.adapter.OrderStateAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserExpressDetailBean;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.im.domain.SingleChatRoomAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.DialogManager;
import cn.welvonia.widget.ExpressionViewLayout;
import cn.welvonia.widget.FilterImageView;
import cn.welvonia.widget.FixLinearLayoutManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YYSSendPrivateMsgActivity extends YYSBaseActivity implements IPrivateMsgView {
    private TextView titleView;                 //title
    private ImageButton userZoneButton;         //用户个人空间
    private ImageButton backButton;             //后退按钮

    private LinearLayout currentRoomLayout;     //当前已创建的房间
    private TextView currentRoomView;

    private RelativeLayout followLayout;        //关注栏目
    private TextView skillView;
    private Button followButton;                    //加关注
    private ImageButton cancelButton;

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView msgListView;           //私信列表

    private LinearLayout orderLayout;
    private RecyclerView orderListView;
    private RelativeLayout moreOrderLayout;
    private TextView orderCountView;
    private ImageView orderArrowView;

    private EditText inputEdit;                    //发送框
    private ImageButton audioButton;                //录音模式
    private ImageButton emojiButton;                //表情框
    private ImageButton moreButton;                 //更多信息
    private ImageButton sendButton;                 //发送
    private TextView voiceSendButton;               //发送语音信息

    private ExpressionViewLayout expressionView;    //表情视图

    private LinearLayout moreMenuLayout;            //更多子菜单
    private FilterImageView cameraButton;           //拍照
    private FilterImageView albumButton;            //相册
    private ImageView roomButton;                   //创建房间

    /**
     * Request codes for startActivityForResult; onActivityResult tells gallery results from camera
     * results by these two values.
     */
    private final int galleryRequestCode = 1;
    private final int cameraRequestCode = 2;

    private boolean isSupportedDevice = false;

    private Dialog imageDialog;                     //图片弹窗

    private DialogManager voiceDialog;              //语音

    /**
     * Holds the "private_order_over" extra; when it equals "orderok", an order message is sent for
     * the order in the "private_msg_order" extra.
     */
    private String orderOverFlag = "";

    /**
     * handleIntent keeps the peer's account id and numeric id in step: the account id is the
     * numeric id with an "ss" prefix, so 12345 pairs with "ss12345".
     */
    private String peerAccId;
    private long peerSsId;
    private String peerAvatar;
    private String peerName;

    private PrivateMsgPresenter presenter;

    /**
     * Set before leaving for a room screen; the next onResume clears it and reloads messages and
     * the order list once.
     */
    private boolean pendingReload = false;
    /**
     * True only after the blacklist query returns 1, and passed on to the presenter via
     * setBlocked.
     */
    private boolean peerFlag = false;
    private String inputText;
    /**
     * The last room loadChatRoom found with a positive room id; the current-room bar enters it and
     * does nothing while it is null.
     */
    private ChatRoomInfoDomain currentRoom; //当前房间

    /**
     * Replaced in onCreate with the list from Sheng; any entry found as a substring of outgoing
     * text blocks the send.
     */
    private List<String> badWords = new ArrayList<>();  //聊天违禁词

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode shrinks the window when the keyboard opens, so the input bar and latest
        // messages stay above it instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.send_private_msg_activity);
        // The peer fields must be resolved here, before initViews builds the presenter from them.
        // The presenter is still null during this first handleIntent call, so the order message is
        // not sent there but just below.
        parseIntent();
        initViews();
        bindListeners();
        initExpressionPanel();
        // Sends the finished-order message right away on first launch; for a later intent,
        // handleIntent sends it after a delay.
        if ("orderok".equals(orderOverFlag)) {
            final OrderDomain order = (OrderDomain) getIntent().getSerializableExtra("private_msg_order");
            if (order != null) {
                presenter.sendOrderMessage(order);
            }
        }
        // Read once per creation; a later onNewIntent does not reload the list.
        badWords = Sheng.getInstance().getBadWordLists();
    }

    /**
     * 接受新发来的消息并且返回 直接打开聊天界面
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on, instead of the one that
        // first created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Resolves the peer in one of two ways. When the intent carries NIM notification messages, the
     * first one's session id is the peer account id. Otherwise the ssid and accid extras are used,
     * and each fills the other when absent: an ssid of 0 is parsed from the accid with "ss"
     * removed, and an empty accid becomes "ss" plus the ssid.
     */
    private void handleIntent(Intent intent) {
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (messages == null || messages.isEmpty()) {
            peerSsId = intent.getLongExtra("private_msg_ssid", 0);
            peerAccId = intent.getStringExtra("private_msg_accid");
            if (peerSsId == 0) {
                try {
                    // Example: "ss12345" gives 12345. If parsing throws, including when the accid
                    // extra is missing, the exception is dropped and peerSsId stays 0.
                    peerSsId = Long.parseLong(peerAccId.replace("ss", ""));
                } catch (Exception e) {
                }
            }
            if (TextUtils.isEmpty(peerAccId)) {
                peerAccId = "ss" + peerSsId;
            }
        } else {
            peerAccId = messages.get(0).getSessionId();
            try {
                // Same "ss" stripping as above; a session id that does not parse leaves peerSsId
                // unchanged.
                peerSsId = Long.parseLong(peerAccId.replace("ss", ""));
            } catch (Exception e) {
            }
        }
        // Profiles come from the local cache first. On a miss, fetchPeerInfo updates the title
        // and presenter later, so peerName may still be null when initViews runs.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(peerAccId);
        if(userInfo != null){
            peerAvatar = userInfo.getAvatar();
            peerName = userInfo.getName();
        } else {
            fetchPeerInfo();
        }
        // Read on every intent, so an intent without this extra sets the flag to null.
        orderOverFlag = intent.getStringExtra("private_order_over");
        // Runs only when the presenter already exists, that is, from onNewIntent. The post through
        // titleView sends the order message one second later.
        if ("orderok".equals(orderOverFlag) && presenter != null) {
            final OrderDomain order = (OrderDomain) intent.getSerializableExtra("private_msg_order");
            if (order != null && presenter != null) {
                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.sendOrderMessage(order);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Binds every view and gives both lists vertical layout managers, then builds the presenter
     * for the peer that handleIntent resolved. The presenter starts observing incoming messages
     * and loads older history and the order list at once. Its adapters arrive through
     * setMsgAdapter and setOrderAdapter, which this activity never calls itself.
     */
    private void initViews() {
        expressionView = (ExpressionViewLayout) findView(R.id.expressionViewLayout);
        backButton = (ImageButton) findView(R.id.ibt_chat_back);
        titleView = (TextView) findView(R.id.tv_chat_title);

        userZoneButton = (ImageButton) findView(R.id.ibt_chat_user_zone);
        skillView = (TextView) findView(R.id.tv_skill);

        followLayout = (RelativeLayout) findView(R.id.rlay_chat_follow);
        followButton = (Button) findView(R.id.btn_chat_follow);
        cancelButton = (ImageButton) findView(R.id.ibt_chat_cancel);

        orderLayout = (LinearLayout) findView(R.id.llay_order);
        orderListView = (RecyclerView) findView(R.id.rv_order_list);
        moreOrderLayout = (RelativeLayout) findView(R.id.rlay_more_order);
        orderCountView = (TextView) findView(R.id.tv_chat_order_num);
        orderArrowView = (ImageView) findView(R.id.iv_chat_order_arrow);

        currentRoomLayout = (LinearLayout) findView(R.id.ll_currRoom);
        currentRoomView = (TextView) findView(R.id.tv_currRoom);

        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_chat);
        msgListView = (RecyclerView) findView(R.id.rv_chat_msg);

        audioButton = (ImageButton) findView(R.id.ibt_chat_audio);
        inputEdit = (EditText) findView(R.id.edt_chat_input);
        emojiButton = (ImageButton) findView(R.id.ibt_chat_emoji);
        moreButton = (ImageButton) findView(R.id.ibt_chat_more);

        sendButton = (ImageButton) findView(R.id.send_button);
        voiceSendButton = (TextView) findView(R.id.voiceSendBtn);

        moreMenuLayout = (LinearLayout) findView(R.id.llay_chat_more);
        cameraButton = (FilterImageView) findView(R.id.llay_chat_camera);
        albumButton = (FilterImageView) findView(R.id.llay_chat_album);
        roomButton = (ImageView) findView(R.id.llay_chat_room);

        // Created once here; the recording callbacks and the hold-to-talk touch handler show and
        // update it.
        voiceDialog = new DialogManager(this);

        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        msgListView.setLayoutManager(layoutManager);

        FixLinearLayoutManager orderLayoutManager = new FixLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        orderListView.setLayoutManager(orderLayoutManager);

        titleView.setText(peerName);
        isSupportedDevice = MyUtils.isSupportedDevice(this);
        UserDomain toUserDomain = new UserDomain();
        toUserDomain.setAccId(peerAccId);
        toUserDomain.setSsId(peerSsId);
        toUserDomain.setNickname(peerName);
        toUserDomain.setProfilePath(peerAvatar);
        presenter = new PrivateMsgPresenter(this, this, toUserDomain);
        presenter.observeMessages(true);
        presenter.queryMessages(QueryDirectionEnum.QUERY_OLD);
        presenter.refreshOrderList();
    }

    /**
     * 解析参数
     */
    private void parseIntent() {
        handleIntent(getIntent());
    }

    //本地没有对方资料时从云信拉取
    private void fetchPeerInfo() {
        List<String> accounts = new ArrayList<String>();
        accounts.add(peerAccId);
        // Asks the NIM user service for the peer's profile. On success the callback reads the
        // profile back from the local cache instead of the returned list, then updates the title
        // and the presenter. If the profile is still missing after the fetch, an error toast
        // appears. Failures and exceptions are ignored, which leaves name and avatar null.
        NIMClient.getService(UserService.class)
                .fetchUserInfo(accounts)
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> list) {
                        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(peerAccId);
                        if(userInfo != null){
                            peerAvatar = userInfo.getAvatar();
                            peerName = userInfo.getName();
                            UserDomain toUserDomain = new UserDomain();
                            toUserDomain.setAccId(peerAccId);
                            toUserDomain.setSsId(peerSsId);
                            toUserDomain.setProfilePath(peerAvatar);
                            toUserDomain.setNickname(peerName);
                            titleView.setText(peerName);
                            // The null check covers a callback that runs before initViews has
                            // created the presenter.
                            if (presenter != null) {
                                presenter.setToUserDomain(toUserDomain);
                            }
                        } else {
                            showToast("用户数据异常！");
                        }
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable throwable) {

                    }
                });
    }

    /**
     * Most buttons share clickListener, which switches on the view id; the room, send, text,
     * voice, list and refresh inputs get their own listeners.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        userZoneButton.setOnClickListener(clickListener);
        currentRoomLayout.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        audioButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        cameraButton.setOnClickListener(clickListener);
        albumButton.setOnClickListener(clickListener);
        moreOrderLayout.setOnClickListener(clickListener);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Exactly one of send and more shows: send while there is text, more while the box
                // is empty. Send uses INVISIBLE and more uses GONE.
                if (StringUtils.isEmpty(inputEdit.getText().toString())) {
                    sendButton.setVisibility(View.INVISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        roomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSingleKRoom();
            }
        });
        // Touching the input opens the keyboard and closes both panels; returning false still lets
        // the EditText handle the touch, for example to place the cursor.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                MyUtils.showSoftInput(YYSSendPrivateMsgActivity.this,inputEdit);
                moreMenuLayout.setVisibility(View.GONE);
                expressionView.setVisibility(View.GONE);
                return false;
            }
        });
        sendButton.setOnClickListener(new SendPrivateMsgListener());
        // Hold-to-talk: pressing starts recording and lifting stops it. A finger above the
        // button's top edge (negative y) is the cancel zone: moving there shows the cancel prompt,
        // lifting there calls stopRecording(true), and lifting inside calls stopRecording(false).
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving here.
        voiceSendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        presenter.startRecording();
                        voiceSendButton.setBackgroundResource(R.drawable.bg_voice_color_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (event.getY() < 0) {
                            presenter.stopRecording(true);
                        } else {
                            presenter.stopRecording(false);
                        }
                        voiceSendButton.setBackgroundResource(R.drawable.bg_voice_color);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getY() < 0) {
                            voiceDialog.updateCancel();
                            voiceSendButton.setText(getString(R.string.voice_over_off));
                            voiceSendButton.setBackgroundResource(R.drawable.bg_voice_color_select);
                        } else {
                            voiceDialog.updateRecording();
                            voiceSendButton.setText(getString(R.string.voice_over_talk));
                            voiceSendButton.setBackgroundResource(R.drawable.bg_voice_color_select);
                        }
                        break;
                }
                return true;
            }
        });
        // Touching the list hides the keyboard and both panels; returning false lets scrolling and
        // item clicks still work.
        msgListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftInput();
                moreMenuLayout.setVisibility(View.GONE);
                expressionView.setVisibility(View.GONE);
                return false;
            }
        });
        // Pulling down asks for older history; setLoading later stops the spinner.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshlayout) {
                presenter.queryMessages(QueryDirectionEnum.QUERY_OLD);
            }
        });
    }

    /**
     * A logged-in user enters the one-to-one room with this peer, and pendingReload makes the
     * return to this screen refresh messages and orders. Without a login, the login screen opens
     * instead.
     */
    public void openSingleKRoom(){    //创建房间
        if (Sheng.getInstance().isLogin()) {
            pendingReload = true;
            presenter.enterSingleKRoom(peerAccId, peerAvatar);
        } else {
            Intent intents = new Intent(hostActivity, YYSLoginActivity.class);
            startActivity(intents);
        }
    }

    /**
     * Checks and sends the typed text. Empty text, or text that contains any banned word as a
     * substring, is refused with a toast and stays in the box; a banned entry "abc", for example,
     * blocks "xabcx". The box is cleared before the presenter sends, and the text stays in
     * inputText.
     */
    private class SendPrivateMsgListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            inputText = inputEdit.getText().toString();
            if (StringUtils.isEmpty(inputText)) {
                showToast("请输入私信内容");
                return;
            }
            for(String word : badWords){
                if(inputText.contains(word)){
                    showToast("发送失败：文本含有违禁字!");
                    return;
                }
            }

            inputEdit.setText("");
            presenter.sendTextMessage(inputText);
        }
    }

    /**
     * The capture target is a fixed file named "temp" in the chat picture cache, so each photo
     * overwrites the last, and onActivityResult builds the same path to send it. createNewFile
     * only makes sure the file exists; any failure is logged and no camera starts.
     */
    private void takePhoto() {
        File imageFile = new File(IFSServiceImpl.getInstance().getChatPicCachePath() + "temp");
        try {
            imageFile.createNewFile();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(captureIntent, cameraRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared click handler for the buttons registered in bindListeners, chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibt_chat_back:
                    finish();
                    break;
                case R.id.ibt_chat_user_zone:
                    //点击查看联系用户信息
                    Intent intent = new Intent(YYSSendPrivateMsgActivity.this, YYSUserZoneActivity.class);
                    intent.putExtra("userzonessid", peerSsId);
                    startActivity(intent);
                    break;
                case R.id.ibt_chat_audio:
                    // When the text box is hidden (hold-to-talk showing), switchToTextInput
                    // brings the text box and keyboard back. Otherwise switchToVoiceInput hides the
                    // box and shows the hold-to-talk button. Either way both panels close.
                    if (inputEdit.getVisibility() == View.GONE) {
                        switchToTextInput();
                        audioButton.setBackgroundResource(R.drawable.chat_setmode_voice_btn);
                    } else {
                        switchToVoiceInput();
                        audioButton.setBackgroundResource(R.drawable.chat_setmode_keyboard_btn);
                    }
                    moreMenuLayout.setVisibility(View.GONE);
                    expressionView.setVisibility(View.GONE);
                    break;
                // Opening the emoji panel forces text mode, since emoji go into the text box: the
                // keyboard and more-menu close, the box is shown and focused, and the mode icon
                // goes back to voice. A second tap only closes the panel.
                case R.id.ibt_chat_emoji:
                    if (expressionView.getVisibility() == View.GONE) {
                        hideSoftInput();
                        expressionView.setVisibility(View.VISIBLE);
                        inputEdit.setVisibility(View.VISIBLE);
                        voiceSendButton.setVisibility(View.GONE);
                        inputEdit.requestFocus();

                        audioButton.setBackgroundResource(R.drawable.chat_setmode_voice_btn);

                        moreMenuLayout.setVisibility(View.GONE);
                    } else {
                        expressionView.setVisibility(View.GONE);
                    }
                    break;
                // Toggles the more-menu; opening it closes the emoji panel so the two panels are
                // not open together. The keyboard is hidden in both cases.
                case R.id.ibt_chat_more:
                    hideSoftInput();
                    if (moreMenuLayout.isShown()) {
                        moreMenuLayout.setVisibility(View.GONE);

                    } else {
                        moreMenuLayout.setVisibility(View.VISIBLE);
                        expressionView.setVisibility(View.GONE);
                    }
                    break;

                case R.id.llay_chat_camera:
                    // When requestPermission returns true, the photo is taken at once; otherwise
                    // takePhoto runs from the grant callback for request code 4.
                    if(PermissionUtils.requestPermission(YYSSendPrivateMsgActivity.this, 4, new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onGranted(int requestCode) {
                            switch (requestCode) {
                                case 4:
                                    takePhoto();
                                    break;
                            }
                        }
                    })){
                        takePhoto();
                    }
                    break;
                case R.id.llay_chat_album:
                    pickImage();
                    break;
                case R.id.ll_currRoom:
                    //房间进入
                    if(currentRoom != null){
                        // Only loadChatRoom sets currentRoom, so this bar does nothing until that
                        // query has found a room.
                        presenter.enterRoomById(currentRoom.getCrId());
                    }
                    break;
                case R.id.btn_chat_follow:
                    //加关注
                    followUser(peerSsId);
                    break;
                case R.id.ibt_chat_cancel:
                    MyUtils.hideView(hostActivity, followLayout);
                    break;
                // Expands or collapses the order list; with exactly one order nothing toggles. A
                // height over 100 dp counts as expanded and collapses to 89 dp. Otherwise the list
                // expands to 69 dp per order plus 20, capped at 210 dp from three orders on: two
                // orders give 158 dp, five give 210 dp.
                case R.id.rlay_more_order:
                    int size = presenter.getOrderList().size();
                    if (size != 1) {
                        ViewGroup.LayoutParams layoutParams = orderLayout.getLayoutParams();
                        int height = layoutParams.height;
                        if (MyUtils.px2dp((float) height) > 100) {
                            layoutParams.height = MyUtils.dp2px(YYSSendPrivateMsgActivity.this, 89);
                            orderArrowView.setImageResource(R.drawable.order_arrow_down);
                        } else {
                            if (size < 3) {    //设置高度的最大值
                                layoutParams.height = MyUtils.dp2px(YYSSendPrivateMsgActivity.this, 69 * size + 20);
                            } else {
                                layoutParams.height = MyUtils.dp2px(YYSSendPrivateMsgActivity.this, 210);
                            }
                            orderArrowView.setImageResource(R.drawable.order_arrow_up);
                        }
                        orderLayout.setLayoutParams(layoutParams);
                    }

                    break;
            }
        }
    };

    /**
     * 加关注
     *
     * @param userId
     */
    public void followUser(long userId) {
        // A result of 1 is a new follow and hides the bar, -1 means already followed, and any
        // other result or an error counts as failure.
        IPersonServiceImpl.getInstance().followUser(userId, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                Long result = (Long) obj;
                if (result == 1) {
                    showToast("关注成功");
                    MyUtils.hideView(hostActivity, followLayout);
                } else if (result == -1) {
                    showToast("已关注");
                } else {
                    showToast("关注失败");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("关注失败");
            }
        });
    }

    /**
     * A result of 1 or 2 hides the follow bar and goes on to loadSkillInfo, which may show the bar
     * again as an order bar. Any other result shows the follow bar, and the scroll is posted 10 ms
     * later so it runs after that visibility change. On error the bar is hidden.
     */
    private void checkFollowStatus(final long userId) {
        IPersonServiceImpl.getInstance().queryFollowRelation(userId, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                Long result = (Long) obj;
                if (result == 1 || result == 2) {
                    followLayout.setVisibility(View.GONE);
                    loadSkillInfo(userId);
                } else {
                    followLayout.setVisibility(View.VISIBLE);
                    followLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.scrollToLatest();
                        }
                    }, 10);
                }
            }

            @Override
            public void onError(Exception e) {
                MyUtils.hideView(hostActivity, followLayout);
            }
        });
    }

    /**
     * A result of 1 marks the peer as blocking this user, and null or any other value clears the
     * flag; in both cases the presenter gets it through setBlocked. On error neither the flag nor
     * the presenter changes.
     */
    private void loadPeerFlag(long userId) {
        IPersonServiceImpl.getInstance().getBlacklistState(userId, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                Long result = (Long) obj;
                if (result != null && result == 1) {
                    peerFlag = true;
                } else {
                    peerFlag = false;
                }

                presenter.setBlocked(peerFlag);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Uses only the first skill. It fills the bar with the skill name and formatted price in
     * brackets, and turns the follow button into an order button by replacing its listener, so the
     * button no longer follows. An empty or null list leaves the bar as checkFollowStatus set it,
     * and errors are ignored.
     */
    private void loadSkillInfo(long userId) {
        // The service takes the numeric id as a string, hence the concatenation with "".
        UserSkillInfoImpl.getInstance().loadSkillModelsBySsId(userId + "", new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                final List<ChatUserSkillModelDomain> userSkills = (List<ChatUserSkillModelDomain>) obj;
                if(userSkills != null && userSkills.size()>0) {
                    final ChatUserSkillModelDomain skill = userSkills.get(0);
                    String price = UserDomainUtil.formatSkillPrice(skill.getPrice(), skill.getPriceType(), skill.getPriceTypeNum());
                    skillView.setText(skill.getSkillTypeName() + "(" + price + "" + ")");
                    followButton.setText("下单");
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent placeOrderIntent = new Intent(hostActivity, YYSPlaceOrderActivity.class);
                            placeOrderIntent.putExtra("tag_order_user_ssid", skill.getSsId());
                            placeOrderIntent.putExtra("tag_order_skill_type", skill.getSkillTypeId());
                            startActivity(placeOrderIntent);
                        }
                    });
                    followLayout.setVisibility(View.VISIBLE);
                    followLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.scrollToLatest();
                        }
                    }, 10);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public void scrollToMessage(int position) {
        if (msgListView != null)
            msgListView.scrollToPosition(position);
    }

    //消息列表是否已滚动到底部
    @Override
    public boolean isMessageListAtBottom() {
        // The list is at the bottom when visible extent plus scroll offset reaches the total
        // range. With range 2000, extent 800 and offset 1200, 2000 >= 2000 gives true; an offset
        // of 1100 gives 1900 and false.
        if (msgListView != null) {
            return msgListView.computeVerticalScrollExtent() + msgListView.computeVerticalScrollOffset() >= msgListView.computeVerticalScrollRange();
        } else {
            return false;
        }
    }

    /**
     * Only attaches a ready adapter; the null check covers calls made before initViews has found
     * the list.
     */
    @Override
    public void setMsgAdapter(ChatMsgListAdapter adapter) {
        if (msgListView != null) {
            msgListView.setAdapter(adapter);
        }
    }

    @Override
    public void setOrderAdapter(OrderStateAdapter adapter) {
        if (orderListView != null) {
            orderListView.setAdapter(adapter);
        }
    }

    @Override
    public void setLoading(boolean flag) {
        // Any call, whatever the flag, ends the pull-to-refresh animation.
        refreshLayout.finishRefreshing();
    }

    @Override
    public void showOrderCount(int orderSize) {
        // A positive count shows the order bar with the count text and scrolls to the newest
        // message; zero or less hides the bar.
        if(orderSize > 0) {
            orderCountView.setText("还有(" + orderSize + ")个订单");
            orderLayout.setVisibility(View.VISIBLE);
            presenter.scrollToLatest();
        } else {
            orderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills peerAccId from the account service only while it is empty; a failed call leaves it
     * empty.
     */
    private void loadPeerAccId(){
        if(TextUtils.isEmpty(peerAccId)){
            IAccountServiceImpl.getInstance().getUserInfo(peerSsId, new ICommonListener() {
                @Override
                public void onSuccess(Object obj) {
                    UserDomain userDomain = (UserDomain) obj;
                    peerAccId = userDomain.getAccId();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * A room counts only when it is non-null with a positive room id; it is then stored for the
     * room bar and shown as "【ID:showId】title". Otherwise, or on error, the bar is hidden.
     */
    private void loadChatRoom(final long peerSsId){
        IChatRoomServiceImpl.getInstance().queryPersonalRoom(peerSsId, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                ChatRoomInfoDomain roomInfo = (ChatRoomInfoDomain) obj;
                if(roomInfo != null && roomInfo.getCrId()>0) {
                    currentRoom = roomInfo;
                    currentRoomLayout.setVisibility(View.VISIBLE);
                    currentRoomView.setText("【ID:" + roomInfo.getShowId() + "】" + roomInfo.getRoomTitle());
                } else {
                    currentRoomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                currentRoomLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on first show and on every return. Without a login it opens the login screen, finishes,
     * and skips all presenter work. With a login it enters the chat, which onPause leaves, and
     * restarts the account, room, follow and blacklist queries, whose callbacks return in no fixed
     * order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!Sheng.getInstance().isLogin()) {
            //用户没有登录 直接跳转到登录页面
            Intent mainIntent = new Intent(this, YYSLoginActivity.class);
            startActivity(mainIntent);
            finish();
            return;
        }
        presenter.enterChat();
        loadPeerAccId();
        loadChatRoom(peerSsId);
        checkFollowStatus(peerSsId);//检测是否关注 进行关注栏目的适配
        loadPeerFlag(peerSsId);//检测是对方将我加入黑名单并且无法发送消息
        // Used once per room visit: set before a room opens, so coming back reloads messages and
        // orders a single time.
        if(pendingReload){
            pendingReload = false;
            presenter.reloadMessages();
            presenter.refreshOrderList();
        }
        roomButton.setVisibility(View.VISIBLE);
    }

    /**
     * After the base handling, an event with state 1010 reloads the message list; other states are
     * not handled here.
     */
    @Override
    public void handleMessageEvent(MessageEvent event) {
        super.handleMessageEvent(event);
        if(event != null){
            switch (event.getState()){
                case 1010:
                    if(presenter != null){
                        presenter.reloadMessages();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with enterChat in onResume.
        presenter.leaveChat();
    }

    /**
     * Binds the emoji panel to the input box and starts it hidden. Picking a sticker sends its big
     * picture URL at once as a custom message, and showMsgItem later opens a custom message's
     * content as an image URL. The add and settings callbacks do nothing on this screen.
     */
    private void initExpressionPanel() {
        //初始化表情及表情包数据
        expressionView.setInputMes(inputEdit);
        expressionView.setVisibility(View.GONE);
        expressionView.setService(1L);    //表情
        expressionView.refresh();

        expressionView.setExpressionChangeListener(new ExpressionViewLayout.ExpressChangeListener() {

            @Override
            public void onExpressSelected(UserExpressDetailBean domain) {
                presenter.sendCustomMessage(domain.getExBigpic());
            }

            @Override
            public void onAddExpress() { //页面不进行实现
            }

            @Override
            public void onSettingsClick() {
            }
        });

    }

    private void pickImage() {
        // Prefers ACTION_PICK on the external image store; when no app resolves it, falls back to
        // ACTION_GET_CONTENT for any image type. Both use galleryRequestCode, so onActivityResult
        // handles them the same way.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        PackageManager pm = getPackageManager();
        ComponentName cn = intent.resolveActivity(pm);
        if (cn == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, galleryRequestCode);
        } else {
            startActivityForResult(intent, galleryRequestCode);
        }

    }

    /**
     * true opens the current user's own space, false opens the peer's.
     */
    public void openUserZone(boolean myZone) {
        Intent intent = new Intent(this, YYSUserZoneActivity.class);
        if (myZone)
            intent.putExtra("userzonessid", Sheng.getInstance().getCurrentUser().getSsId());
        else intent.putExtra("userzonessid", peerSsId);
        startActivity(intent);
    }

    /**
     * Image messages open from the local path when there is one, so no download is needed, and
     * from the remote URL otherwise. Custom messages open their content as an image URL, and other
     * types do nothing.
     */
    @Override
    public void showMsgItem(ChatMsgListAdapter.ChatItemViewHolder holder) {
        IMMessage message = holder.domain;
        if (message.getMsgType() == MsgTypeEnum.image) {
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            if (attachment.getPath() != null) {
                showImageDialog(attachment.getPath(), message.getMsgType(),false);
            } else {
                showImageDialog(attachment.getUrl(), message.getMsgType(),true);
            }
        } else if (message.getMsgType() == MsgTypeEnum.custom) {
            showImageDialog(message.getContent(), message.getMsgType(),true);
        }
    }

    /**
     * Opens the room carried by a room-share message. A message without an attachment does
     * nothing; the user's own messages, and messages whose local extension has "ticketInvalid",
     * only show a toast. Otherwise the attachment is cast to SingleChatRoomAttachment and the
     * single-room config is fetched. A non-null config's preview, dynamic, voice and commodity
     * fields are copied onto the room before the room screen opens.
     */
    public void onMsgLongClick(ChatMsgListAdapter.ChatItemViewHolder holder) {
        //房间分享消息：进入对方分享的房间
        IMMessage message = holder.domain;

        if (message != null && message.getAttachment() != null) {
            if(holder.isFromMe){
                showToast("请去创建房间");
                return;
            }else {
                Map<String,Object> localExt = message.getLocalExtension();
                if(localExt != null && localExt.get("ticketInvalid") != null){
                    showToast("船票已失效");
                    return;
                } else {
                    final ChatRoomInfoDomain roomDomain = ((SingleChatRoomAttachment) message.getAttachment()).getKRoomDomain();
                    IChatRoomServiceImpl.getInstance().getSingleRoomConfig(new ICommonListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            ChatRoomInfoDomain domain = (ChatRoomInfoDomain) obj;
                            if(domain != null) {
                                roomDomain.setPreviewUrl(domain.getPreviewUrl());
                                roomDomain.setDynamicUrl(domain.getDynamicUrl());
                                roomDomain.setVoiceUrl(domain.getVoiceUrl());
                                roomDomain.setCommodityName(domain.getCommodityName());
                            }
                            // The room screen keeps its data only when the cached channel name
                            // contains "onesheng" and the cached room id equals this room's id.
                            // Any other non-empty channel sets reload to true and posts event
                            // 9006, and an empty channel name adds no reload extra.
                            String channelName = Sheng.getRoomTempCache().getChannelName();
                            String roomId = Sheng.getRoomTempCache().getRoomId();
                            long cRoomId = roomDomain.getCrId();
                            Intent intent = new Intent();
                            if(StringUtils.isNotEmpty(channelName)) {
                                if (channelName.contains("onesheng") && String.valueOf(cRoomId).equals(roomId)) {
                                    intent.putExtra("is_reload_data", false);
                                } else {
                                    intent.putExtra("is_reload_data", true);
                                    MessageEvent event = new MessageEvent(9006);
                                    EventBus.getDefault().post(event);
                                }
                            }
                            // Set so that returning from the room refreshes messages and orders.
                            pendingReload = true;
                            intent.putExtra("privat_room_domain", roomDomain);
                            intent.putExtra("privat_bossaccid", Sheng.getInstance().getCurrentUser().getAccId());
                            intent.putExtra("privat_bossavatar", Sheng.getInstance().getCurrentUser().getProfilePath());
                            intent.setClass(YYSSendPrivateMsgActivity.this, YYSSingleKRoomActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(Exception e) {
                            // The error path opens the same room without the config fields and
                            // uses the same reload rule as onSuccess.
                            String channelName = Sheng.getRoomTempCache().getChannelName();
                            String roomId = Sheng.getRoomTempCache().getRoomId();
                            long cRoomId = roomDomain.getCrId();
                            Intent intent = new Intent();
                            if(StringUtils.isNotEmpty(channelName)) {
                                if (channelName.contains("onesheng") && String.valueOf(cRoomId).equals(roomId)) {
                                    intent.putExtra("is_reload_data", false);
                                } else {
                                    intent.putExtra("is_reload_data", true);
                                    MessageEvent event = new MessageEvent(9006);
                                    EventBus.getDefault().post(event);
                                }
                            }
                            pendingReload = true;
                            intent.putExtra("privat_room_domain", roomDomain);
                            intent.putExtra("privat_bossaccid", Sheng.getInstance().getCurrentUser().getAccId());
                            intent.putExtra("privat_bossavatar", Sheng.getInstance().getCurrentUser().getProfilePath());
                            intent.setClass(YYSSendPrivateMsgActivity.this, YYSSingleKRoomActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard's state; called from voice mode, where switchToVoiceInput
     * hid the keyboard, it shows the keyboard again.
     */
    private void switchToTextInput() {
        inputEdit.setVisibility(View.VISIBLE);
        voiceSendButton.setVisibility(View.GONE);
        inputEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows an image full screen over a 0.9 dim. Each call builds a new dialog into imageDialog,
     * and a touch down anywhere on its content dismisses it.
     */
    private void showImageDialog(String photoUrl, MsgTypeEnum imageType,boolean isNetWork) {
        imageDialog = new Dialog(this, R.style.send_gift_dialog);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setCancelable(true);


        View view = getLayoutInflater().inflate(
                R.layout.chat_image_dialog, null);
        view.setOnTouchListener(new PhotoDetailDialogTouchListener());
        ImageView imageView = (ImageView) view.findViewById(R.id.largeimage);

        ImageLoader.getInstance().loadUrl(this,photoUrl,R.drawable.fail_default_img,imageView);

        imageDialog.setContentView(view);

        Window dialogWindow = imageDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = MyUtils.getScreenWidth(this);
        lp.height = MyUtils.getScreenHeight(this);
        lp.dimAmount = 0.9f;
        dialogWindow.setAttributes(lp);

        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        imageDialog.show();
    }


    /**
     * Clears the field after dismissing; onDestroy calls this so no dialog window outlives the
     * activity.
     */
    private void dismissImageDialog() {
        if (imageDialog != null) {
            imageDialog.dismiss();
            imageDialog = null;
        }
    }

    private class PhotoDetailDialogTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (imageDialog != null) {
                        imageDialog.dismiss();
                        imageDialog = null;
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the touch go on after the dismiss.
            return false;
        }
    }

    /**
     * Hides the text box and keyboard and shows the hold-to-talk button in their place.
     */
    private void switchToVoiceInput() {
        inputEdit.setVisibility(View.GONE);
        voiceSendButton.setVisibility(View.VISIBLE);
        voiceSendButton.clearFocus();
        hideSoftInput();
    }

    @Override
    public void hideSoftInput() {
       MyUtils.hideSoftInput(this, inputEdit);
    }

    /**
     * Gallery results carry a content URI, which sendImageFromUri turns into a file path. Camera
     * results carry no data, so the fixed temp file written by takePhoto is sent. Results that are
     * not RESULT_OK send nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                sendImageFromUri(selectedImageUri);
            }

        } else if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                File imageFile = new File(IFSServiceImpl.getInstance().getChatPicCachePath() + "temp");
                presenter.sendImageMessage(imageFile.getAbsolutePath());
            }
        }
    }

    /**
     * Looks up the file path behind a media URI through its DATA column and sends that file. Any
     * failure, such as no cursor or no row, returns false without sending, and the finally block
     * closes the cursor in every case.
     */
    private boolean sendImageFromUri(Uri saveUri) {
        boolean result = true;
        Cursor cursor = null;
        try {
            String[] fileNameStr = {MediaStore.Images.Media.DATA};
            cursor = MediaStore.Images.Media.query(getContentResolver(), saveUri, fileNameStr);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(fileNameStr[0]);
            String imagePath = cursor.getString(columnIndex);
            presenter.sendImageMessage(imagePath);
        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Called when recording starts: shows the voice dialog in recording mode and keeps the button
     * drawn as pressed.
     */
    @Override
    public void showRecordingState() {
        voiceDialog.show();
        voiceDialog.updateRecording();
        voiceSendButton.setPressed(true);
        voiceSendButton.setText(getString(R.string.voice_over_talk));
    }

    /**
     * Reverses showRecordingState: the button text returns to press-to-talk, the pressed state
     * turns off, and the dialog closes.
     */
    @Override
    public void hideRecordingState() {
        voiceSendButton.setText(getString(R.string.voice_press_talk));
        voiceSendButton.setPressed(false);
        voiceDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes any open image dialog and stops the message observation that initViews started.
        super.onDestroy();
        dismissImageDialog();
        presenter.observeMessages(false);
    }
}
