package cn.welvonia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.Sheng;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.adapter.RoomAvatarBoxAdapter;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.RippleViewLayout;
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
 * Room screen with eight mic seats in two rows of four, plus a grid of avatar-box items that can
 * be bought for the room's target user.
 */
public class YYSGroupKRoomActivity extends YYSBaseActivity implements View.OnClickListener, AGEventHandler, IPiaRecordView, LiveRoomBGMView, KRoomView {

    /**
     * Static, so it is shared by every instance and outlives any single activity.
     */
    public static Map<Long, GiftDomain> giftDomainMap = new HashMap<Long, GiftDomain>();

    private ImageButton moreButton;
    private ImageButton toolButton;
    private TextView inRoomTextView;
    private ImageView favoriteIcon;
    private ImageButton micButton;
    private ImageButton closeButton;
    private ImageButton expressionButton;

    private RippleViewLayout micSeat1Layout;
    private RippleViewLayout micSeat2Layout;
    private RippleViewLayout micSeat3Layout;
    private RippleViewLayout micSeat4Layout;
    private RippleViewLayout micSeat5Layout;
    private RippleViewLayout micSeat6Layout;
    private RippleViewLayout micSeat7Layout;
    private RippleViewLayout micSeat8Layout;

    private FrameLayout blurContainer;
    private TwinklingRefreshLayout avatarBoxRefreshLayout;
    private RecyclerView avatarBoxRecycler;
    private LinearLayout avatarBoxBuyLayout;
    private TextView avatarBoxPriceOneView;
    private TextView avatarBoxPriceTwoView;
    private TextView avatarBoxPriceSendView;
    private int commodityIndex;
    private List<ShoppingCommodityDomain> commodityDomains;
    private ShoppingCommodityDomain commodityDomain;
    private RoomAvatarBoxAdapter avatarBoxAdapter;
    private long roomAccountId;
    private String roomAccountName;
    private UserDomain currentUser;
    public GroupKRoomPresenter presenter;

    private void initRefreshLayout() {
        // The list must exist before initAvatarBox builds the adapter around it. Later pages are
        // appended to this same instance, so it must never be replaced.
        this.commodityDomains = new ArrayList<>();
        avatarBoxRefreshLayout.setEnableRefresh(false);
        avatarBoxRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void b(TwinklingRefreshLayout refreshLayout) {
                loadCommodities();
            }
        });
        initAvatarBox();
        // This runs after initAvatarBox because the success path calls
        // avatarBoxAdapter.notifyDataSetChanged().
        loadCommodities();
    }

    private void initAvatarBox() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(hostActivity, 3);
        avatarBoxRecycler.setLayoutManager(gridLayoutManager);
        avatarBoxAdapter = new RoomAvatarBoxAdapter(this, commodityDomains);
        avatarBoxAdapter.setChooseItemListener(new RoomAvatarBoxAdapter.IChooseItemListener() {
            @Override
            public void onItemChosen(ShoppingCommodityDomain domain, int position) {
                if (domain != null) {
                    // The buy bar is shown only while no item has been chosen yet. Once
                    // commodityDomain is set, this check no longer passes.
                    if (YYSGroupKRoomActivity.this.commodityDomain == null) {
                        avatarBoxBuyLayout.setVisibility(View.VISIBLE);
                    }
                    commodityDomain = domain;
                    // Every new pick resets to the timed price tab.
                    updatePriceTabSelection(1);
                    String price = domain.getShellPrice() + "/" + domain.getDays() + "天";
                    avatarBoxPriceOneView.setText(price);
                    price = domain.getPerpetualPrice() + "/永久";
                    avatarBoxPriceTwoView.setText(price);
                    avatarBoxAdapter.notifyDataSetChanged();
                    // The item is locked when it needs vip above 1 and the user's vip is not valid
                    // (flag != 1) or below the item's level. sendAvatarBoxGift uses the same rule,
                    // so keep the two in sync. currentUser is only read when the item's vip is
                    // above 1.
                    if (domain.getVip() > 1 && (currentUser.getVipIsValid() != 1 || currentUser.getVip() < domain.getVip())) {
                        avatarBoxPriceSendView.setBackgroundResource(cn.welvonia.R.drawable.tv_room_avatar_box_send2);
                    } else {
                        avatarBoxPriceSendView.setBackgroundResource(cn.welvonia.R.drawable.tv_room_avatar_box_send);
                    }
                } else {
                    avatarBoxBuyLayout.setVisibility(View.GONE);
                }
            }
        });
        avatarBoxRecycler.setAdapter(avatarBoxAdapter);
    }

    private void loadCommodities() {
        // Offset paging with 15 items per page: commodityIndex is the number of items received so
        // far and is passed as the start of the next page.
        ShoppingServiceImpl.getInstance().queryShoppingByType(1, this.commodityIndex, 15, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleCommodityPage((List<ShoppingCommodityDomain>) o);
            }

            @Override
            public void onError(Exception e) {
                if (avatarBoxRefreshLayout.h()) {
                    avatarBoxRefreshLayout.g();
                }
            }

            public void handleCommodityPage(List<ShoppingCommodityDomain> commodityDomainList) {
                // This runs before the empty check, so it happens on every response, including an
                // empty page.
                if (avatarBoxRefreshLayout.h()) {
                    avatarBoxRefreshLayout.g();
                }
                // An empty or null page leaves the offset unchanged, so the next load asks for the
                // same offset again.
                if (commodityDomainList != null && commodityDomainList.size() > 0) {
                    commodityIndex += commodityDomainList.size();
                    commodityDomains.addAll(commodityDomainList);
                    avatarBoxAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 1 selects the timed price tab, 2 the permanent one
    private void updatePriceTabSelection(int type) {
        switch (type) {
            case 1:
                avatarBoxPriceOneView.setSelected(true);
                avatarBoxPriceOneView.setTextColor(Color.parseColor("#ff3153"));
                avatarBoxPriceTwoView.setSelected(false);
                avatarBoxPriceTwoView.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 2:
                avatarBoxPriceOneView.setSelected(false);
                avatarBoxPriceOneView.setTextColor(Color.parseColor("#ffffff"));
                avatarBoxPriceTwoView.setSelected(true);
                avatarBoxPriceTwoView.setTextColor(Color.parseColor("#ff3153"));
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before sendAvatarBoxGift. Both values are captured when a gift is sent.
     */
    public void setTargetUser(long accountId, String accountName) {
        this.roomAccountId = accountId;
        this.roomAccountName = accountName;
    }

    /**
     * Does nothing until an item has been chosen. The recipient comes from setTargetUser.
     */
    private void sendAvatarBoxGift() {
        if (commodityDomain != null) {
            // 1 = timed purchase, 2 = permanent purchase
            int payType = 1;
            if (commodityDomain.getVip() > 1 && (currentUser.getVipIsValid() != 1 || currentUser.getVip() < commodityDomain.getVip())) {
                showToast("您当前还不能赠送该头饰哦~");
                return;
            }
            if (avatarBoxPriceOneView.isSelected()) {
                String priceStr = commodityDomain.getDays() + "天";
                commodityDomain.getShellPrice();
            } else if (avatarBoxPriceTwoView.isSelected()) {
                payType = 2;
                commodityDomain.getPerpetualPrice();
            }
            final String giftName;
            final String giftImg;
            final long commodityId;
            final long days;
            final String toAccountName;
            final long toAccountId;

            // The values are copied into finals so the asynchronous callbacks use the item and
            // target from the moment of sending, even if the selection changes later.
            giftName = commodityDomain.getCommodityName();
            commodityId = commodityDomain.getCommodityId();
            giftImg = commodityDomain.getPreviewUrl();
            days = commodityDomain.getDays();
            toAccountName = roomAccountName;
            toAccountId = roomAccountId;

            // The id is 0 until setTargetUser stores a positive one, so sending before a target is
            // chosen only shows a toast.
            if (0 < toAccountId) {
                final int sendPayType = payType;
                ShoppingServiceImpl.getInstance().countCommodityOrders(toAccountId, commodityId, payType, new ICommonListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSendResult((Long) o);
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast("赠送失败");
                    }

                    public void handleSendResult(Long result) {
                        // A null result shows nothing. Code 1 counts as success. Code 3 offers a
                        // jump to the wallet. Unknown codes fall through to the generic failure
                        // toast.
                        if (result != null) {
                            if (1 == result) {
                                DialogUtils.showTwoButtonDialog(YYSGroupKRoomActivity.this, "赠送成功", "对方可在房间个性装扮中选择商品显示。", "知道了", "告诉TA", new DialogUtils.ClickListener() {

                                    @Override
                                    public void onConfirm() {
                                        // The recipient IM account is the target id with a fixed
                                        // text prefix.
                                        sendPrivateTextMessage("ss" + toAccountId, "我精心为你挑选了一个个性头饰，你可在房间里的个性装扮中选择商品显示。");
                                        blurContainer.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onCancel() {
                                        blurContainer.setVisibility(View.GONE);
                                    }
                                });
                                // -1 marks a permanent item
                                long durationDays = days;
                                if (2 == sendPayType) durationDays = -1;
                                showToast("赠送成功，对方可在房间个性装扮中选择商品显示。");
                                presenter.sendRoomMessage(giftName, giftImg, (int) durationDays, toAccountName, toAccountId);
                            } else if (2 == result) {
                                showToast("登录信息失效，请尝试重新登录");
                            } else if (3 == result) {
                                DialogUtils.showTwoButtonDialog(hostActivity, "赠送失败", "您的贝壳余额不足，请前往充值。", "取消", "充值", new DialogUtils.ClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        startActivity(new Intent(hostActivity, YYSMyWalletActivity.class));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else if (4 == result) {
                                showToast("赠送失败");
                            } else if (5 == result) {
                                showToast("你的好友已经永久拥有了该头饰，无需赠送");
                            } else if (6 == result) {
                                showToast("头饰已下架，无法赠送");
                            } else {
                                showToast("赠送失败");
                            }
                        }
                    }
                });
            } else {
                showToast("您要赠送的用户信息异常，请尝试重新选择TA再试");
            }
        }
    }

    private void sendPrivateTextMessage(String toAccount, String content) {
        IMMessage msg = MessageBuilder.createTextMessage(toAccount, SessionTypeEnum.P2P, content);
        sendIMMessage(msg, false);
    }

    private void sendIMMessage(IMMessage msg, boolean resend) {
        // The extension is attached on every call, so resends carry it too.
        msg.setRemoteExtension(buildRemoteExtension());

        NIMClient.getService(MsgService.class).sendMessage(msg, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() would keep returning the intent that first launched the
        // activity.
        setIntent(intent);
    }

    private void layoutRippleSeats() {
        int seatSize = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip90);
        int seatMarginStart = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip35);
        int seatMarginTop = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip85);
        int seatMarginSpace = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip16);
        int inScreenSeatSize = this.getResources().getDimensionPixelSize(cn.welvonia.R.dimen.dip90);

        // Example for the default layout: a 1080 px screen with seatMarginStart of 105 px gives
        // 360 - 105 = 255, so the four seats in each row start at 0, 255, 510 and 765 px.
        int availableWidth = screenWidth/3 - seatMarginStart;
        int inScreenSeatAvailableWidth  = screenWidth/4;

        // These casts need each seat's parent to be a RelativeLayout. Margins are absolute left
        // and top offsets, so every seat must be anchored to the parent's top-left corner.
        RelativeLayout.LayoutParams seat1LP = (RelativeLayout.LayoutParams) micSeat1Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat2LP = (RelativeLayout.LayoutParams) micSeat2Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat3LP = (RelativeLayout.LayoutParams) micSeat3Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat4LP = (RelativeLayout.LayoutParams) micSeat4Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat5LP = (RelativeLayout.LayoutParams) micSeat5Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat6LP = (RelativeLayout.LayoutParams) micSeat6Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat7LP = (RelativeLayout.LayoutParams) micSeat7Layout.getLayoutParams();
        RelativeLayout.LayoutParams seat8LP = (RelativeLayout.LayoutParams) micSeat8Layout.getLayoutParams();

        ChatRoomInfoDomain infoDomain = Sheng.getRoomTempCache().getChatRoomInfoDomain();
        if (infoDomain != null && "pk_pattern".equals(infoDomain.getShowType())) {
            // pk_pattern splits the width into quarters. Example: screenWidth 1440 gives quarters
            // of 360; with a 270 px seat and 48 px spacing, row one starts at 45, 381, 789 and
            // 1125 px. Seats 1 and 4 are centred in their quarters, and seats 2 and 3 are moved
            // half the spacing apart.
            if (inScreenSeatAvailableWidth >= inScreenSeatSize) {
                int emptyWidth = (inScreenSeatAvailableWidth - inScreenSeatSize )/2;
                seat1LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*3 - inScreenSeatSize)/2 - seatMarginSpace/2;
                seat2LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*5 - inScreenSeatSize)/2 + seatMarginSpace/2;
                seat3LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*7 - inScreenSeatSize)/2;
                seat4LP.setMargins(emptyWidth, 0, 0, 0);

                emptyWidth = (inScreenSeatAvailableWidth - inScreenSeatSize )/2;
                seat5LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*3 - inScreenSeatSize)/2 - seatMarginSpace/2;
                seat6LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*5 - inScreenSeatSize)/2 + seatMarginSpace/2;
                seat7LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = (inScreenSeatAvailableWidth*7 - inScreenSeatSize)/2;
                seat8LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
            } else {
                // A quarter narrower than a seat cannot centre it. Seats 1 and 4 sit at the screen
                // edges, seat 2 ends half the spacing left of the midline, and seat 3 starts half
                // the spacing right of it. Because screenWidth/4 rounds down, 4 quarters can be up
                // to 3 px less than screenWidth.
                int emptyWidth = 0;
                seat1LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*2 - inScreenSeatSize - seatMarginSpace/2;
                seat2LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*2 + seatMarginSpace/2;
                seat3LP.setMargins(emptyWidth, 0, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*4 - inScreenSeatSize;
                seat4LP.setMargins(emptyWidth, 0, 0, 0);

                emptyWidth = 0;
                seat5LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*2 - inScreenSeatSize - seatMarginSpace/2;
                seat6LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth = inScreenSeatAvailableWidth*2 + seatMarginSpace/2;
                seat7LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
                emptyWidth =  inScreenSeatAvailableWidth*4 - inScreenSeatSize;
                seat8LP.setMargins(emptyWidth, seatMarginTop, 0, 0);
            }
        } else {
            int emptyWidth = 0;
            seat1LP.setMargins(emptyWidth, 0, 0, 0);
            emptyWidth = availableWidth;
            seat2LP.setMargins(emptyWidth, 0, 0, 0);
            emptyWidth = availableWidth * 2;
            seat3LP.setMargins(emptyWidth, 0, 0, 0);
            emptyWidth = availableWidth * 3;
            seat4LP.setMargins(emptyWidth, 0, 0, 0);

            emptyWidth = 0;
            // The second row is pushed down by one seat height here, but by seatMarginTop in the
            // pk_pattern branches.
            seat5LP.setMargins(emptyWidth, seatSize, 0, 0);
            emptyWidth = availableWidth;
            seat6LP.setMargins(emptyWidth, seatSize, 0, 0);
            emptyWidth = availableWidth * 2;
            seat7LP.setMargins(emptyWidth, seatSize, 0, 0);
            emptyWidth = availableWidth * 3;
            seat8LP.setMargins(emptyWidth, seatSize, 0, 0);
        }

        micSeat1Layout.setLayoutParams(seat1LP);
        micSeat2Layout.setLayoutParams(seat2LP);
        micSeat3Layout.setLayoutParams(seat3LP);
        micSeat4Layout.setLayoutParams(seat4LP);
        micSeat5Layout.setLayoutParams(seat5LP);
        micSeat6Layout.setLayoutParams(seat6LP);
        micSeat7Layout.setLayoutParams(seat7LP);
        micSeat8Layout.setLayoutParams(seat8LP);
    }
}
