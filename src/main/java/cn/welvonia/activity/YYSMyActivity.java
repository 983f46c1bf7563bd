/*
 * Shows the current user's profile card and a set of entries that open other screens, most of them
 * sending a signed-out user to login first. onResume and message events with state 1005 re-read
 * the user from Sheng and call loadUserInfo, which merges fresh server data and redraws the card.
 * The room entry runs a chain of callbacks: createRoom, joinChatRoom, then either openRoomWithMics
 * for the cached room or fetchAndEnterRoom, enterNimChatRoom and openRoomWithMicsReload. The
 * reloadData field carries the chosen path through that chain and decides progress dismissal and
 * the is_reload_data extra.
 */
package cn.welvonia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.util.UserDomainUtil;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAccountService;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.ToastWiget;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的模块
 */
public class YYSMyActivity extends YYSBaseActivity implements View.OnClickListener{
    private ImageView backImage;//返回按钮
    private RelativeLayout userLayout;//用户信息
    private ImageView headImage;//头像
    private ImageView headCheckImage;//头像审核标识
    private TextView nickNameText;//昵称
    private ImageView sexImage;//性别标识
    private TextView ageText;//年龄
    private ImageView levelImage;//等级标识

    private LinearLayout walletLayout;//我的钱包
    private LinearLayout profitLayout;//我的收益
    private LinearLayout shopLayout;//装扮商城

    private LinearLayout orderLayout;//我的订单
    private LinearLayout skillLayout;//我的技能
    private LinearLayout vipLayout;//vip
    private LinearLayout roomLayout;//我的房间

    /**
     * Package-visible so GameSwitchCallback can show it on a matching switch record or hide it on
     * error.
     */
    LinearLayout gameLayout;//休闲游戏
    private LinearLayout settingLayout;//系统设置
    private LinearLayout helpLayout;//帮助与反馈

    /**
     * Target of the image that GameSwitchCallback loads from the matching switch record.
     */
    ImageView gameImage;//游戏图片
    /**
     * Null until GameSwitchCallback stores the first record with code "game" and state 1; the game
     * entry's click does nothing while it is null.
     */
    SSResSwitchInfoDomain gameSwitchInfo;

    private AlertDialog dialog = null;

    /**
     * Replaced from Sheng in onResume and handleMessageEvent, then by the merged result of
     * loadUserInfo; the VIP and room entries in onClick read it.
     */
    private UserDomain currentUser;//当前用户信息

    private IAccountService accountService;//账户服务
    /**
     * Set by joinChatRoom to false for the cached room and true otherwise, then read inside later
     * callbacks, so those callbacks see whatever the latest joinChatRoom chose.
     */
    private boolean reloadData = false;//进入房间时，网络数据是否重新加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        // accountService is set here; the first user fetch happens in onResume, which the
        // lifecycle runs after onCreate.
        initData();
        initViews();
    }

    private void initData() {
        currentUser = Sheng.getInstance().getCurrentUser();
        accountService = IAccountServiceImpl.getInstance();
    }

    private void initViews() {
        // Each cast assumes the view with that id in activity_my has exactly that type; a mismatch
        // throws ClassCastException.
        backImage = (ImageView)findView(R.id.iv_back);
        userLayout = (RelativeLayout)findView(R.id.rel_layout_my_user);
        headImage = (ImageView)findView(R.id.iv_my_head);
        headCheckImage = (ImageView)findView(R.id.iv_my_head_check);
        nickNameText = (TextView)findView(R.id.tv_my_nick_name);
        sexImage = (ImageView)findView(R.id.iv_my_sex);
        ageText = (TextView)findView(R.id.tv_my_age);
        levelImage = (ImageView)findView(R.id.iv_my_level);

        walletLayout = (LinearLayout)findView(R.id.lin_layout_wallet);
        profitLayout = (LinearLayout)findView(R.id.lin_layout_profit);
        shopLayout = (LinearLayout)findView(R.id.lin_layout_shop);

        orderLayout = (LinearLayout)findView(R.id.lin_layout_my_order);
        skillLayout = (LinearLayout)findView(R.id.lin_layout_my_skill);
        vipLayout = (LinearLayout)findView(R.id.lin_layout_my_vip);
        roomLayout = (LinearLayout)findView(R.id.lin_layout_my_room);

        gameLayout = (LinearLayout)findView(R.id.lin_layout_my_game);
        settingLayout = (LinearLayout)findView(R.id.lin_layout_my_setting);
        helpLayout = (LinearLayout)findView(R.id.lin_layout_my_help);
        gameImage = (ImageView)findView(R.id.iv_my_game);

        // All twelve clickable views share this activity as listener, so onClick dispatches on the
        // view id.
        backImage.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        profitLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);

        orderLayout.setOnClickListener(this);
        skillLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);

        gameLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reading from Sheng means the card starts from whatever user Sheng holds now, before
        // loadUserInfo merges server data into it.
        currentUser = Sheng.getInstance().getCurrentUser();
        loadUserInfo();
    }

    /**
     * 获取最新用户信息
     */
    private void loadUserInfo() {
        // currentUser must be non-null here because its ssid is read before the request, unlike
        // showUserInfo, which tolerates null.
        final long ssid = currentUser.getSsId();
        // On success the server user is merged into currentUser and the card is redrawn; on error
        // the card is redrawn from the unmerged user, so the screen still shows data.
        accountService.getUserInfo(ssid, new ICommonListener() {

            @Override
            public void onSuccess(Object obj) {
                // The cast assumes the account service delivers a UserDomain for this request.
                this.handleUserInfo((UserDomain) obj);
            }

            @Override
            public void onError(Exception error) {
                showUserInfo();
            }

            public void handleUserInfo(UserDomain dataUser){
                // Assigns the outer field, so later reads, such as the VIP extra in onClick, see
                // the merged user.
                currentUser = UserDomainUtil.updateUserInfo(currentUser, dataUser);

                showUserInfo();
            }
        });
    }


    /**
     * With a null currentUser nothing is drawn and every view keeps its previous content.
     */
    private void showUserInfo() {
        if (currentUser != null) {
            // Asks YYSCOSClient for a 50 by 50 sized path of the profile image and loads it with
            // circle_head_default as the placeholder.
            String headImgUrl = YYSCOSClient.pullSizeImagePath(this, currentUser.getProfilePath(), 50, 50);
            ImageLoader.getInstance().loadUrl(this, headImgUrl, R.drawable.circle_head_default, headImage);
            // The check marker is visible only when userPhotoState equals 1; any other value hides
            // it, so each redraw sets it one way or the other.
            if (1 == currentUser.getUserPhotoState()){
                headCheckImage.setVisibility(View.VISIBLE);
            }else {
                headCheckImage.setVisibility(View.GONE);
            }

            nickNameText.setText(currentUser.getNickname());
            UserDomainUtil.letSexShow(currentUser.getSex(), sexImage);
            UserDomainUtil.letAgeShow(currentUser.getSex(), currentUser.getAge(), ageText);

            // The VIP icon is shown only when getVipIsValid returns 1, compared as a long; it
            // loads getVipIcoUrl2 with 0 as the placeholder argument, and any other value hides
            // the image.
            if (1l == currentUser.getVipIsValid()) {
                levelImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrl(hostActivity, currentUser.getVipIcoUrl2(), 0, levelImage);
            }else {
                levelImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is created per click; branches that build their own Intent ignore this one.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_layout_my_user:
                // Login-gated entries share this shape: a signed-in user opens the target, anyone
                // else gets YYSLoginActivity.
                if (Sheng.getInstance().isLogin()){
                    intent.setClass(this, YYSUserZoneActivity.class);
                    // The ssid comes from Sheng's current user rather than this activity's
                    // currentUser.
                    intent.putExtra("userzonessid",Sheng.getInstance().getCurrentUser().getSsId());
                    startActivity(intent);
                }else {
                    startActivity(new Intent(this, YYSLoginActivity.class));
                }
                break;
            case R.id.lin_layout_wallet:
                // The analytics event is recorded before the login check, so it counts taps from
                // signed-out users too.
                MobclickAgent.onEvent(hostActivity, "8");
                if (Sheng.getInstance().isLogin()){
                    intent.setClass(this, YYSMyWalletActivity.class);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(this, YYSLoginActivity.class));
                }
                break;
            case R.id.lin_layout_profit:
                MobclickAgent.onEvent(hostActivity, "9");
                if (Sheng.getInstance().isLogin()){
                    intent.setClass(this, YYSMyProfitActivity.class);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(this, YYSLoginActivity.class));
                }
                break;
            case R.id.lin_layout_shop:
               // Unlike the wallet and profit entries, the shop records no analytics event and
               // uses hostActivity as the Intent context.
               if (Sheng.getInstance().isLogin()){
                   startActivity(new Intent(hostActivity, YYSAvatarBoxStoreActivity.class));
                }else {
                   startActivity(new Intent(hostActivity, YYSLoginActivity.class));
               }
               break;

            case R.id.lin_layout_my_order:
                MobclickAgent.onEvent(hostActivity, "10");
                if (Sheng.getInstance().isLogin()){
                    intent.setClass(this, YYSOrderManagerActivity.class);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(this, YYSLoginActivity.class));
                }
                break;
            case R.id.lin_layout_my_skill:
                MobclickAgent.onEvent(hostActivity, "11");
                if (Sheng.getInstance().isLogin()){
                    intent.setClass(this, YYSMySkillActivity.class);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(this, YYSLoginActivity.class));
                }
                break;
            case R.id.lin_layout_my_vip:
                MobclickAgent.onEvent(hostActivity, "12");
                if (Sheng.getInstance().isLogin()){
                    intent.setClass(this, YYSVipCenterActivity.class);
                    // Passes currentUser as it stands after the last loadUserInfo merge; if that
                    // fetch failed it is the user last read from Sheng.
                    intent.putExtra("user_info", currentUser);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(this, YYSLoginActivity.class));
                }
                break;
            case R.id.lin_layout_my_room:
                if (Sheng.getInstance().isLogin()){
                    // A personal room needs mobileExists equal to 1, and currentUser must be
                    // non-null here; the return ends the switch just as the break would. Otherwise
                    // a dialog offers phone binding, and cancelling it does nothing.
                    if (currentUser.getMobileExists() == 1) {
                        enterPersonalRoom();
                        return;
                    }
                    DialogUtils.showMsg2Dialog(YYSMyActivity.this, "绑定手机号后才能开通个人房间哦~", "去绑定？",
                            new DialogUtils.ClickListener() {
                                @Override
                                public void onConfirm() {
                                    startActivity(new Intent(hostActivity, YYSPhoneBindActivity.class));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }else {
                    startActivity(new Intent(this, YYSLoginActivity.class));
                }
                break;

            case R.id.lin_layout_my_game:
                // Clicks before GameSwitchCallback has found a match do nothing.
                if (gameSwitchInfo != null) {
                    this.openGamePage(gameSwitchInfo.getActionUrl());
                }
                break;

            case R.id.lin_layout_my_setting:
                // Settings and help open without a login check.
                MobclickAgent.onEvent(hostActivity, "13");
                intent.setClass(this, YYSSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_layout_my_help:
                MobclickAgent.onEvent(hostActivity, "14");
                intent.setClass(this, YYSMyHelpActivity.class);
                startActivity(intent);
                break;
            default :
                break;
        }
    }

    /**
     * 消息队列中最新统一消息的处理
     */
    @Override
    public void handleMessageEvent(MessageEvent messageEvent) {
        // Only events with state 1005 are handled, with the same refresh as onResume; all others
        // are ignored.
        if (messageEvent.getState() == 1005){
            currentUser = Sheng.getInstance().getCurrentUser();
            loadUserInfo();
        }
    }

    private void openGamePage(String url) {
        // Passes websharetag 1 and a fixed webshare_url, while the help pages pass websharetag 0
        // without a share url.
        Intent intent = new Intent(YYSMyActivity.this, YYSWebViewActivity.class);
        intent.putExtra("weburltag", url);
        intent.putExtra("websharetag", 1);
        intent.putExtra("webshare_url", "https://share.media.example/web-share/h5Share/Gameshare.html");
        hostActivity.startActivity(intent);
    }

    /**
     * 进入个人房间
     */
    private void enterPersonalRoom() {
        // createRoom's result is passed to joinChatRoom only when it is non-null; an error or a
        // null result ends the flow without any message.
        IChatRoomServiceImpl.getInstance().createRoom(new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                this.handleRoomInfo((ChatRoomInfoDomain) obj);
            }

            @Override
            public void onError(Exception error) {

            }

            public void handleRoomInfo(ChatRoomInfoDomain chatRoomInfoDomain){
                if (null != chatRoomInfoDomain) {
                    joinChatRoom(chatRoomInfoDomain);
                }
            }
        });
    }

    /**
     * 加入聊天室
     */
    private void joinChatRoom(ChatRoomInfoDomain domain) {
        // Both the app session in Sheng and the IM AccountCache must report login; if either does
        // not, the room flow stops at the login screen.
        if (!Sheng.getInstance().isLogin() || !AccountCache.isLogined()) {
            startActivity(new Intent(hostActivity, YYSLoginActivity.class));
        }else {
            // crId is turned into a string so it can be compared with the room id held in the room
            // cache.
            String chatRoomId = String.valueOf(domain.getCrId());
            String channelName = Sheng.getRoomTempCache().getChannelName();
            String curChatRoomId = Sheng.getRoomTempCache().getRoomId();

            // Example: with cached room id "12", a channel name without "onesheng" and crId 12,
            // the cached room is reused with reloadData false. With crId 34 instead, or with a
            // channel name containing "onesheng", an event is posted and the room is fetched with
            // reloadData true. With no cached id, the room is fetched directly. channelName must
            // be non-null whenever a room id is cached.
            if (StringUtils.isNotEmpty(curChatRoomId)) {
                if (!channelName.contains("onesheng") && chatRoomId.equals(curChatRoomId)) {
                    this.reloadData = false;
                    //进入同一个房间，网易IM可直接进入，自己的服务刷新在麦位或排行榜
                    this.openRoomWithMics(domain,chatRoomId);
                } else {
                    //进入其他房间
                    this.reloadData = true;
                    // The event with state 9006 goes out on the default EventBus before the new
                    // room's fetch starts.
                    MessageEvent messageEvent = new MessageEvent(9006);
                    EventBus.getDefault().post(messageEvent);
                    this.fetchAndEnterRoom(chatRoomId);
                }
            } else {
                //新开房间
                this.reloadData = true;
                this.fetchAndEnterRoom(chatRoomId);
            }
        }
    }

    /**
     * 进入房间带麦位
     */
    public void openRoomWithMics(final ChatRoomInfoDomain domain, String chatRoomId) {
        // wheatType is 2 only for an "assign_order" show type; a null domain or any other type
        // keeps 1.
        int wheatType = 1;
        if (null != domain && "assign_order".equals(domain.getShowType())) {
            wheatType = 2;
        }

        // Both outcomes open a room screen; an error opens it without a mic list and with
        // is_reload_data false.
        IChatRoomServiceImpl.getInstance().queryMicList(chatRoomId,
                wheatType, new ICommonListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleMicList((List<ChatRoomMicPhoneDomain>) obj);
                    }

                    @Override
                    public void onError(Exception error) {
                        // Progress is dismissed only when reloadData is true; the same-room path
                        // never shows it.
                        if (reloadData) {
                            DialogUtils.dismissProgress();
                        }
                        // radio_station rooms open YYSRadioKRoomActivity; any other show type, or
                        // a null domain, opens YYSGroupKRoomActivity.
                        if (null != domain) {
                            if ("radio_station".equals(domain.getShowType())) {
                                Intent intent = new Intent();
                                intent.putExtra("is_reload_data", false);//重复进入同一个房间，不重新加载网络数据
                                intent.putExtra("chatroomid", chatRoomId);
                                intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("is_reload_data", false);//重复进入同一个房间，不重新加载网络数据
                                intent.putExtra("chatroomid", chatRoomId);
                                intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);//重复进入同一个房间，不重新加载网络数据
                            intent.putExtra("chatroomid", chatRoomId);
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);
                        }
                    }

                    public void handleMicList(List<ChatRoomMicPhoneDomain> micList){
                        // reloadData is read when the response arrives, so a later joinChatRoom
                        // call can change what this callback sees.
                        if (reloadData) {
                            DialogUtils.dismissProgress();
                        }
                        if (null != domain) {
                            if ("radio_station".equals(domain.getShowType())) {
                                Intent intent = new Intent();
                                intent.putExtra("is_reload_data", reloadData);
                                intent.putExtra("chatroomid", chatRoomId);
                                // The cast requires the service's list to be Serializable at
                                // runtime; a null list passes through as a null extra.
                                intent.putExtra("onmicdata_list", (Serializable) micList);
                                intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("is_reload_data", reloadData);
                                intent.putExtra("chatroomid", chatRoomId);
                                intent.putExtra("onmicdata_list", (Serializable) micList);
                                intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", reloadData);
                            intent.putExtra("chatroomid", chatRoomId);
                            intent.putExtra("onmicdata_list", (Serializable) micList);
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 查询房间详情
     */
    private void fetchAndEnterRoom(final String chatRoomId) {
        // Dismissed on a detail query error or empty result, on any IM join failure, or after a
        // successful IM join with reloading on.
        DialogUtils.showProgress(hostActivity, "正在进入房间~");

        // The detail lookup uses the app's room id; the IM room id comes from the result's
        // neteaseChatId.
        IChatRoomServiceImpl.getInstance().queryRoomDetail(chatRoomId, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                this.handleRoomDetail((ChatRoomInfoDomain) obj);
            }

            @Override
            public void onError(Exception error) {

                DialogUtils.dismissProgress();
            }

            public void handleRoomDetail(ChatRoomInfoDomain chatRoomInfoDomain){
                if (null != chatRoomInfoDomain) {
                    // The room info and its IM id are cached in Sheng's room cache before the IM
                    // join starts, so the cache holds them even if the join fails.
                    chatRoomInfoDomain.setSingChatRoom(false);
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(chatRoomInfoDomain);
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(chatRoomInfoDomain.getNeteaseChatId()));
                    // reloadData is true on both joinChatRoom paths that reach this fetch, which
                    // forces the IM join in enterNimChatRoom.
                    enterNimChatRoom(String.valueOf(chatRoomInfoDomain.getCrId()),
                            String.valueOf(chatRoomInfoDomain.getNeteaseChatId()),
                            reloadData, chatRoomInfoDomain);
                } else {
                    DialogUtils.dismissProgress();
                }
            }
        });
    }

    /**
     * 进入网易聊天室
     */
    public void enterNimChatRoom(final String chatRoomId, String yunxinId,
                                 final boolean reload, final ChatRoomInfoDomain domain) {
        // The IM room is joined only when reloading or when no IM join result is cached; otherwise
        // nothing happens. From fetchAndEnterRoom, reload follows reloadData, which joinChatRoom
        // set true before the fetch.
        if (reload || null == Sheng.getRoomTempCache().getYunxinRoomInfo()) {
            // EnterChatRoomData is keyed by the IM room id, not by the app's crId.
            EnterChatRoomData data = new EnterChatRoomData(yunxinId);
            // This local shadows the field and is read fresh from Sheng; it must be non-null, as
            // must domain, for the extension map below.
            UserDomain currentUser = Sheng.getInstance().getCurrentUser();
            Map<String, Object> extension = new HashMap<String, Object>();
            extension.put("vipIcoUrl", currentUser.getVipIcoUrl());
            extension.put("vipIcoUrl2", currentUser.getVipIcoUrl2());
            extension.put("vipIsValid", currentUser.getVipIsValid());
            extension.put("profilePath", currentUser.getProfilePath());
            extension.put("vestRemark", domain.getVestRemark());
            extension.put("hyRemark", domain.getHyRemark());
            extension.put("commodityName", domain.getCommodityName());
            extension.put("dynamicUrl", domain.getDynamicUrl());
            extension.put("voiceUrl", domain.getVoiceUrl());
            // The map of user VIP and profile fields plus room remarks and media urls is attached
            // as the notify extension of the IM enter request.
            data.setNotifyExtension(extension);

            NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback<EnterChatRoomResultData>() {
                @Override
                public void onSuccess(EnterChatRoomResultData enterResult) {
                    handleEnterResult(enterResult);
                }

                @Override
                public void onFailed(int code) {
                    // Codes 13003 and 404 each get their own message, and any other code is shown
                    // appended to a generic one; the progress dialog is dismissed in all three
                    // cases.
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

                public void handleEnterResult(EnterChatRoomResultData enterResult){
                    // Progress is dismissed only when reload is true, matching fetchAndEnterRoom,
                    // which showed it.
                    if (reload) {
                        DialogUtils.dismissProgress();
                    }
                    // Caching the enter result means a later call with reload false finds it and
                    // skips the join.
                    Sheng.getRoomTempCache().setYunxinRoomInfo(enterResult);

                    // The room opens only after the IM join succeeds; the failure callbacks above
                    // leave the user on this screen.
                    openRoomWithMicsReload(chatRoomId, domain);
                }
            });
        }
    }

    /**
     * 进入房间带麦位
     */
    public void openRoomWithMicsReload(final String chatRoomId, final ChatRoomInfoDomain domain) {
        // Uses the same mic type rule as openRoomWithMics, but is_reload_data is always true and
        // reloadData is not consulted.
        int wheatType = 1;
        if (null != domain && "assign_order".equals(domain.getShowType())) {
            wheatType = 2;
        }

        // An error still opens YYSGroupKRoomActivity without a mic list, whatever the show type,
        // so even a radio_station room lands in the group room screen.
        IChatRoomServiceImpl.getInstance().queryMicList(chatRoomId,
                wheatType, new ICommonListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleMicList((List<ChatRoomMicPhoneDomain>) obj);
                    }

                    @Override
                    public void onError(Exception error) {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", true);
                        intent.putExtra("chatroomid", chatRoomId);
                        intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }

                    // Routing matches openRoomWithMics: radio_station goes to
                    // YYSRadioKRoomActivity and everything else, including a null domain, goes to
                    // YYSGroupKRoomActivity, here always with is_reload_data true.
                    public void handleMicList(List<ChatRoomMicPhoneDomain> micList) {
                        if (null != domain) {
                            if ("radio_station".equals(domain.getShowType())) {
                                Intent intent = new Intent();
                                intent.putExtra("is_reload_data", true);
                                intent.putExtra("chatroomid", chatRoomId);
                                intent.putExtra("onmicdata_list", (Serializable) micList);
                                intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("is_reload_data", true);
                                intent.putExtra("chatroomid", chatRoomId);
                                intent.putExtra("onmicdata_list", (Serializable) micList);
                                intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", true);
                            intent.putExtra("chatroomid", chatRoomId);
                            intent.putExtra("onmicdata_list", (Serializable) micList);
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }
}
