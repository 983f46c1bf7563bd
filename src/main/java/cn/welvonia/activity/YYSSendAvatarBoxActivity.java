/*
 * Lets the user pick one of the people they follow and buy a headwear or mount item (sendType 1 or
 * 2) as a gift for them. onCreate reads the item details from the launching Intent, binds the
 * views, then sets up a pull-to-refresh list whose refresh and load-more both call loadFollowers,
 * which pages through the follow list 20 rows at a time using pageOffset. Tapping a row opens a
 * confirmation dialog; confirming calls countCommodityOrders and branches on the returned numeric
 * code. After a successful gift the user can send the recipient a private text through the NIM
 * SDK, carrying a map of sender fields as its remote extension, and the screen then closes.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.SendAvatarBoxAdapter;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赠送头饰/座驾页
 */

public class YYSSendAvatarBoxActivity extends YYSBaseActivity implements View.OnClickListener {

    // 赠送类型  1头饰  2座驾
    private int sendType;

    // 将要购买的商品ID
    private long commodityId;

    // 将要购买的商品名称
    private String commodityName;

    // 将要购买的商品时长类型  1按天  2永久
    private int buyTimeType;

    // 购买的时间
    private long buyTime;

    // 当前商品价格
    private long commodityPrice;

    // 关注列表
    private List<UserFollowDomain> followers;

    // 用于关注列表展示的adapter
    private SendAvatarBoxAdapter adapter;

    // 返回键
    private ImageView backButton;

    // 下拉刷新控件
    private TwinklingRefreshLayout refreshLayout;

    // 用于显示列表的控件
    private RecyclerView recyclerView;

    // 已加载的数据条数，用作分页偏移量
    private int pageOffset;

    //***********************************************************************
    //                           初始化
    //***********************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_send_avatar_box);

        // 读取页面参数
        readExtras();

        // 初始化布局
        initViews();

        // 初始化列表并加载关注数据
        initListAndLoad();

    }

    /**
     * 读取页面参数，并准备关注列表数据源
     */
    private void readExtras() {

        // 赠送类型  1头饰  2座驾
        Intent i = getIntent();
        // Missing extras fall back to defaults: sendType becomes 1 (headwear), while commodityId
        // and buyTimeType become 0, which the row click handler later rejects as invalid item
        // info.
        sendType = i.getIntExtra("sendType", 1);

        // 将要购买的商品ID
        commodityId = i.getLongExtra("commodityId", 0);

        // 将要购买的商品名称
        commodityName = i.getStringExtra("commodityName");

        // 将要购买的商品时长类型
        buyTimeType = i.getIntExtra("buyTimeType", 0);

        // 购买的时间
        buyTime = i.getLongExtra("buyTime", 0);

        // 当前商品价格
        commodityPrice = i.getLongExtra("commodityPrice", 0);

        // 准备关注列表数据源
        followers = new ArrayList<>();

    }

    /**
     * 初始化布局内的控件
     */
    private void initViews() {

        // 初始化返回按钮
        backButton = (ImageView) findView(R.id.iv_back);

        // 初始化下拉刷新控件
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_layout);

        // 初始化用于显示列表的控件
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);

        // 为返回键设置监听器
        backButton.setOnClickListener(this);

    }

    //***********************************************************************
    //                           业务逻辑
    //***********************************************************************

    /**
     * 初始化列表并加载关注数据。
     */
    private void initListAndLoad() {

        // 初始化下拉刷新控件与列表
        initList();

        // 加载好友数据
        loadFollowers();

    }

    /**
     * 设置下拉刷新监听器，并准备关注列表的adapter与点击赠送逻辑
     */
    private void initList(){

        // 设置下拉刷新控件的监听器
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            // Resetting pageOffset to 0 makes the next successful response clear the list and
            // replace it, instead of appending.
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

                // 重置页码
                pageOffset = 0;

                // 加载好友数据
                loadFollowers();

            }

            // Load-more leaves pageOffset unchanged, so the request starts right after the rows
            // already held.
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {

                // 加载好友数据
                loadFollowers();

            }

        });


        // 准备关注用户展示用的adapter
        adapter = new SendAvatarBoxAdapter(this, followers);

        // 为关注用户展示列表设置item点击时的动作
        adapter.setOnItemClickListener(new SendAvatarBoxAdapter.OnItemClickListener() {

            // The item-info check runs before the follower check, so a bad item is reported even
            // when the user object is null.
            @Override
            public void onItemClick(final UserFollowDomain user, int position) {

                // Both values must be positive; a screen opened without commodityId or buyTimeType
                // in its Intent keeps the default 0 and fails here.
                if (0 < commodityId && buyTimeType > 0) {

                    if (null != user) {
                        // 赠送提醒
                        int type = buyTimeType;
                        // Validity text for the dialog: buyTimeType 1 with buyTime 30 gives "30天",
                        // type 2 gives "永久", and any other type gives an empty string.
                        String commodityTime = 1 == buyTimeType ? buyTime + "天" : 2 == buyTimeType ? "永久" : "";

                        // Nothing is bought until the second button is pressed; the dialog shows
                        // the recipient's nickname, the item name, the validity and the price in
                        // 贝壳.
                        DialogUtils.showTwoButtonDialog(YYSSendAvatarBoxActivity.this, "赠送提示", "您将赠送给 " + user.getNickname() + " \n【" + commodityName + "】 有效期 " + commodityTime + "\n价格：" + commodityPrice + "贝壳\n,是否继续?", "取消", "购买并赠送", new DialogUtils.ClickListener() {

                            @Override
                            public void onConfirm() {

                                // 请求购买并赠送商品
                                ShoppingServiceImpl.getInstance().countCommodityOrders(user.getSsId(), commodityId, buyTimeType, new ICommonListener() {

                                    @Override
                                    public void onSuccess(Object o) {

                                        // The service reports its outcome as a Long status code,
                                        // which handleSendResult turns into a dialog or toast.
                                        handleSendResult((Long) o);

                                    }

                                    // Codes: 1 success, 2 login expired, 3 balance too low (offers
                                    // recharge), 5 recipient already owns it permanently, 6 item
                                    // withdrawn; 4 and any other value show a generic failure, and
                                    // a null code shows nothing.
                                    public void handleSendResult(Long resultCode) {

                                        if (null != resultCode) {

                                            if (1 == resultCode) {

                                                // For mounts (sendType 2) the recipient is pointed
                                                // only to "my items"; for headwear the room's
                                                // dress-up panel is also named.
                                                String message = 2 == sendType ? "对方可在我的商品中选择商品显示。" : "对方可在房间个性装扮或我的商品中选择商品显示。";

                                                // 赠送成功提示
                                                DialogUtils.showTwoButtonDialog(YYSSendAvatarBoxActivity.this, "赠送成功", message, "知道了", "告诉TA", new DialogUtils.ClickListener() {

                                                    @Override
                                                    public void onConfirm() {

                                                        String sendMessage = 2 == sendType ? "我精心为你挑选了一个个性坐骑，你可在商城我的商品中选择商品显示。" : "我精心为你挑选了一个个性头饰，你可在房间里的个性装扮中选择商品显示。";

                                                        // The chat session ID is the recipient's ssId with
                                                        // an "ss" prefix, e.g. ssId 1024 gives "ss1024".
                                                        sendTextMessage("ss" + user.getSsId(), sendMessage);

                                                        // finish runs straight after the send call, without
                                                        // waiting for the NIM callback, so its success toast
                                                        // may appear after the screen has started closing.
                                                        finish();

                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                        // Both buttons of the success dialog close the
                                                        // screen once the gift has gone through.
                                                        finish();

                                                    }

                                                });

                                            } else if (2 == resultCode) {

                                                // 登录信息失效
                                                showToast("登录信息失效，请尝试重新登录");

                                            } else if (3 == resultCode) {

                                                // 余额不足
                                                DialogUtils.showTwoButtonDialog(hostActivity, "赠送失败", "您的贝壳余额不足，请前往充值。", "取消", "充值", new DialogUtils.ClickListener() {

                                                    @Override
                                                    public void onConfirm() {

                                                        // Only opens the wallet screen; the gift is not
                                                        // retried after recharging.
                                                        startActivity(new Intent(hostActivity, YYSMyWalletActivity.class));

                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }

                                                });

                                            } else if (4 == resultCode) {

                                                // 其它失败
                                                showToast("赠送失败");

                                            } else if (5 == resultCode) {

                                                // 重复永久购买
                                                String message = 2 == sendType ? "你的好友已经永久拥有了该坐骑，无需赠送" : "你的好友已经永久拥有了该头饰，无需赠送";

                                                showToast(message);

                                            } else if (6 == resultCode) {

                                                // 商品已下架
                                                String message = 2 == sendType ? "坐骑已下架，无法赠送" : "头饰已下架，无法赠送";

                                                showToast(message);

                                            } else {

                                                // 其它失败
                                                showToast("赠送失败");

                                            }

                                        }

                                    }

                                    @Override
                                    public void onError(Exception e) {

                                        // Request failures show the same generic message as code
                                        // 4, and the screen stays open so the user can try again.
                                        showToast("赠送失败");

                                    }

                                });

                            }

                            @Override
                            public void onCancel() {

                            }

                        });

                    } else { showToast("关注信息异常，请尝试重新进入该页面"); }

                } else { showToast("商品信息异常，请尝试重新进入"); }

            }

        });

        // 设置layoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 为列表设置adapter
        recyclerView.setAdapter(adapter);

    }

    //***********************************************************************
    //                             私信
    //***********************************************************************

    private void sendTextMessage(String sessionId, String text) {
        // Builds a one-to-one text message and sends it as a new message (resend false), not as a
        // retry.
        sendIMMessage(MessageBuilder.createTextMessage(
                sessionId, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
                SessionTypeEnum.P2P, // 聊天类型，单聊或群聊
                text // 文本内容
        ), false);
    }

    /**
     * The extension map is attached before sending so the receiver gets the sender's nickname and
     * avatar with the text.
     */
    private void sendIMMessage(IMMessage message, boolean resend) {
        // 设置扩展消息
        message.setRemoteExtension(buildRemoteExtension());

        // Only success is shown to the user; failure codes and exceptions are written to the log
        // and nothing else.
        NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                Log.d("NIM", "私信发送成功");

                showToast("已通过私信告知");
            }

            @Override
            public void onFailed(int code) {
                Log.d("NIM", "私信发送失败 code : " + code);


            }

            @Override
            public void onException(Throwable exception) {
                Log.d("NIM", "私信发送异常" + exception.getLocalizedMessage());


            }
        });
    }

    /**
     * Only the nickname and profile path come from the current user; every other key gets a fixed
     * value. Key names are sent exactly as spelled here, so the receiving side must read the same
     * spellings.
     */
    private Map<String, Object> buildRemoteExtension() {

        UserDomain user = Sheng.getInstance().getCurrentUser();

        Map<String, Object> remoteExtension = new HashMap<>();

        remoteExtension.put(
                "nickName",
                user.getNickname()
        );

        remoteExtension.put(
                "userPrifileUrl",
                user.getProfilePath()
        );

        // The VIP level is sent as -1 and vip_valid as 0, with empty icon URLs, whatever the
        // sender's real status is.
        Integer vipLevel = -1;
        remoteExtension.put(
                "vip",
                vipLevel
        );

        remoteExtension.put(
                "vipIcoUrl",
                ""
        );

        remoteExtension.put(
                "vipIcoUrl2",
                ""
        );

        Integer vipValid = 0;
        remoteExtension.put(
                "vip_valid",
                vipValid
        );


        // Family fields are likewise fixed: the ID as the string "-1" and the name as an empty
        // string.
        String familyId = "-1";
        remoteExtension.put(
                "familyid",
                familyId
        );

        String familyName = "";
        remoteExtension.put(
                "familyname",
                familyName
        );

        return remoteExtension;
    }

    //***********************************************************************
    //                           数据更新
    //***********************************************************************

    /**
     * 加载关注列表数据
     */
    private void loadFollowers() {

        // The current user's ssId identifies whose follow list is fetched; zero or a negative
        // value blocks the request.
        UserDomain currentUser = Sheng.getInstance().getCurrentUser();

        if (0L >= currentUser.getSsId()) {

            // 提示
            showToast("用户信息异常，请尝试重新登录");

        } else {

            // 请求关注列表数据
            IPersonServiceImpl.getInstance().queryFollowing(currentUser.getSsId(), pageOffset, 20, new ICommonListener() {

                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(Object o) {

                    handleFollowers((List<UserFollowDomain>) o);

                }

                // Trace: a refresh returning 20 rows clears the list and sets pageOffset to 20; a
                // later load-more returning 7 appends them and sets it to 27.
                public void handleFollowers(List<UserFollowDomain> users) {

                    // 结束刷新/加载状态
                    if (refreshLayout.isLoading()) refreshLayout.finishLoadmore();
                    else if (pageOffset == 0) refreshLayout.finishRefreshing();

                    // A null or empty page leaves both the list and pageOffset unchanged, so the
                    // next load-more asks for the same offset again.
                    if (null != users && users.size() > 0) {

                        // 从头加载时替换旧数据
                        if (pageOffset == 0) followers.clear();

                        // 更新页码
                        pageOffset += users.size();

                        // 添加数据
                        followers.addAll(users);

                        // 刷新列表
                        adapter.notifyDataSetChanged();

                    }

                }

                // On error only the indicators are stopped; the list and pageOffset stay as they
                // were, so pulling again retries the same offset.
                @Override
                public void onError(Exception e) {

                    // 结束刷新/加载状态
                    if (refreshLayout.isLoading()) refreshLayout.finishLoadmore();
                    else if (pageOffset == 0) refreshLayout.finishRefreshing();

                }

            });

        }

    }

    //***********************************************************************
    //                           生命周期管理
    //***********************************************************************

    @Override
    protected void onResume() {
        // Nothing is reloaded on resume; the list only changes through refresh and load-more.
        super.onResume();

    }

    @Override
    public void onClick(View v) {

        // Only the back button is registered with this listener; any other view ID falls through
        // and does nothing.
        switch (v.getId()) {

            // 返回
            case R.id.iv_back:

                finish();

                break;

        }

    }
}
