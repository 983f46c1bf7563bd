/*
 * Shows a bottom dialog where the user picks a gift, a quantity and one or all microphone seats in
 * a chat room, then sends the gift through the chat room service and announces it through the
 * message presenter. The constructor inflates the layout, binds views and listeners, builds the
 * seat list and starts two async loads: the gift list and the coin balance. The owner calls
 * refreshMics before showing the dialog to refill the recipients. Once the gift list arrives, it
 * is split into pages of 8 gifts each. The send button and sendGiftTo all read the same shared
 * selection state: selectedGift, giftMultiplier, selectedMicIndex, selectedSsId and
 * allMicSelected.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSMyWalletActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.activity.ipresenter.RadioChatRoomMessagePresenter;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.GiftPagerAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.adapter.ViewPageAdapter;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IChatRoomService;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RadioGiftDialog extends BaseDialog {

    private IChatRoomService chatRoomService;
    private List<GiftDomain> giftList;
    private List<ChatRoomMicPhoneDomain> micList;
    private EasyRecyclerAdapter<ChatRoomMicPhoneDomain> micAdapter;
    /**
     * Holds one inflated grid per gift page. Each view's tag holds that page's GiftPagerAdapter,
     * which PageChange reads back.
     */
    private List<View> pageViews = new ArrayList<>();
    private RecyclerView micRecyclerView;
    private TextView coinText;
    private TextView sendGiftButton;
    private ViewPager giftPager;
    private CircleDotView pageDotView;
    private RadioGroup priceRadioGroup;
    private RadioButton amount3344Button;
    private TextView giftNumText;
    private TextView rechargeButton;
    /**
     * Last coin count returned by loadCoinBalance, and 0 until the first response. The send
     * handler checks it before calling the server.
     */
    private long coinBalance;
    private FrameLayout allMicLayout;
    private TextView allMicTagView;
    private TextView tipTextView;
    private ImageView subNumButton;
    private ImageView addNumButton;
    private RadioButton amount1Button;
    private RadioButton amount5Button;
    private RadioButton amount10Button;
    private RadioButton amount66Button;
    private RadioButton amount99Button;
    private RadioButton amount188Button;
    private RadioButton amount520Button;
    private RadioButton amount1314Button;
    /**
     * Number of grid columns. With 8 gifts per page this gives two rows of four.
     */
    private final int columnCount = 4;
    /**
     * Stays null until the gift list loads, and the send button does nothing while it is null.
     */
    private GiftDomain selectedGift;
    private ChatRoomMicPhoneDomain selectedMic;
    /**
     * Quantity sent to each recipient. It is set by the quantity radio group and reset to 1 by
     * refreshMics.
     */
    private int giftMultiplier = 1;
    /**
     * Passed unchanged to every chatRoomService.sendGift call made from this dialog.
     */
    private final int sendMode = 2;
    /**
     * Starts at 1 and becomes the loaded list size. getPageCount and getGiftsForPage derive the
     * paging from it.
     */
    private int giftTotal = 1;
    /**
     * Position into micList of the chosen recipient, or -1 when none is chosen.
     */
    private int selectedMicIndex = -1;
    private String roomId;
    /**
     * sendGiftTo accepts a single recipient only when its ssId equals this value. It is set by a
     * seat tap or by refreshMics with a positive ssId.
     */
    private long selectedSsId = 0;
    /**
     * When true, the send button gives the gift to every seat except the current user's.
     */
    private boolean allMicSelected = false;
    private RadioChatRoomMessagePresenter messagePresenter;


    /**
     * 初始化
     */
    public RadioGiftDialog(Context context, String roomId, RadioChatRoomMessagePresenter presenter) {
        super(context, R.style.dialog_tran);
        this.roomId = roomId;
        this.messagePresenter = presenter;
        // Everything else is built here, so both network loads start as soon as the dialog is
        // constructed.
        initWindow();
    }

    private void initWindow() {
        getWindow().setWindowAnimations(R.style.AnimBottom);
        View layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_gift, null, false);
        // bindViews must come first, because initAdapters attaches the adapter to micRecyclerView,
        // which bindViews looks up.
        bindViews(layout);
        initAdapters();
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(281.0f);
        applyLayoutParams();
    }

    private void initAdapters() {
        // Must be assigned before loadGiftList runs at the end of this method.
        chatRoomService = IChatRoomServiceImpl.getInstance();
        giftList = new ArrayList();
        micList = new ArrayList<>();
        // The adapter is given micList, which refreshMics clears and refills before calling
        // notifyDataSetChanged.
        micAdapter = new EasyRecyclerAdapter<ChatRoomMicPhoneDomain>(context, micList) {

            @Override
            public int getLayoutResId(int position) {
                return R.layout.item_gift_user;
            }

            @Override
            public void bindItem(RecyclerViewHolder holder, int position, ChatRoomMicPhoneDomain data) {

                // Microphone ids 0 to 7 each get a fixed tag. Any other id, negative or above 7,
                // falls through to the last tag.
                if (data.getMicrophoneId() == 0) {
                    holder.setText(R.id.tv_userTag, "主持");
                } else if (data.getMicrophoneId() == 1) {
                    holder.setText(R.id.tv_userTag, "1麦");
                } else if (data.getMicrophoneId() == 2) {
                    holder.setText(R.id.tv_userTag, "2麦");
                } else if (data.getMicrophoneId() == 3) {
                    holder.setText(R.id.tv_userTag, "3麦");
                } else if (data.getMicrophoneId() == 4) {
                    holder.setText(R.id.tv_userTag, "4麦");
                } else if (data.getMicrophoneId() == 5) {
                    holder.setText(R.id.tv_userTag, "5麦");
                } else if (data.getMicrophoneId() == 6) {
                    holder.setText(R.id.tv_userTag, "6麦");
                } else if (data.getMicrophoneId() == 7) {
                    holder.setText(R.id.tv_userTag, "7麦");
                } else {
                    holder.setText(R.id.tv_userTag, "8麦");
                }
                CircleImageView imageView = (CircleImageView) holder.getView(R.id.civ_avater);
                //加载头像
                String path = YYSCOSClient.pullSizeImagePath(RadioGiftDialog.this.getContext(), data.getProfilePath(), 30, 30);
                ImageLoader.getInstance().loadUrl(RadioGiftDialog.this.getContext(), path, R.drawable.default_head_img, imageView);
                TextView textView = holder.getTextView(R.id.tv_userTag);
                ImageView stateImage = holder.getImageView(R.id.img_state);
                // In all-mic mode every row is drawn as selected. Otherwise only the row at
                // selectedMicIndex is, so after refreshMics with allMicOn the first row (index 0)
                // is highlighted.
                if (allMicSelected) {

                    imageView.setBorderColor(Color.parseColor("#ff3153"));
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundResource(R.drawable.btn_fillet_user_select);
                    stateImage.setVisibility(View.VISIBLE);
                } else {
                    if (position == selectedMicIndex) {

                        imageView.setBorderColor(Color.parseColor("#ff3153"));
                        textView.setTextColor(Color.WHITE);
                        textView.setBackgroundResource(R.drawable.btn_fillet_user_select);
                        stateImage.setVisibility(View.VISIBLE);
                    } else {

                        imageView.setBorderColor(Color.parseColor("#00ffffff"));
                        textView.setTextColor(Color.parseColor("#ff875d"));
                        textView.setBackgroundResource(R.drawable.btn_fillet_user_unselect);
                        stateImage.setVisibility(View.GONE);
                    }
                }
            }
        };

        micAdapter.setOnItemClickListener(new EasyRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                // Taps are ignored in all-mic mode. A tap stores the position and the seat's ssId,
                // and the whole list is redrawn so the highlight moves.
                if (!allMicSelected) {
                    selectedMicIndex = position;
                    selectedMic = micList.get(position);
                    selectedSsId = selectedMic.getSsId();
                    micAdapter.notifyDataSetChanged();
                }
            }
        });
        micRecyclerView.setAdapter(micAdapter);
        // Both loads start after the adapter is attached, because their callbacks update views and
        // adapters.
        loadGiftList();
        loadCoinBalance();
    }

    private void bindViews(View layout) {
        allMicLayout = (FrameLayout) layout.findViewById(R.id.fl_allMic);
        allMicTagView = (TextView) layout.findViewById(R.id.tv_allMicTag);
        tipTextView = (TextView) layout.findViewById(R.id.tv_dashang);
        micRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_user);
        giftPager = (ViewPager) layout.findViewById(R.id.vp_gift);
        pageDotView = (CircleDotView) layout.findViewById(R.id.dotView_gfit);
        coinText = (TextView) layout.findViewById(R.id.tv_yuanbaoNum);
        rechargeButton = (TextView) layout.findViewById(R.id.btn_recharge);
        subNumButton = (ImageView) layout.findViewById(R.id.btn_subNum);
        giftNumText = (TextView) layout.findViewById(R.id.tv_giftNum);
        addNumButton = (ImageView) layout.findViewById(R.id.btn_addNum);
        sendGiftButton = (TextView) layout.findViewById(R.id.btn_sendGift);
        priceRadioGroup = (RadioGroup) layout.findViewById(R.id.rg_giftPrice);
        // The ids run in descending amount order: rb_1 is the 1314 button, rb_8 the 1 button and
        // rb_9 the 3344 button. CheckedChange uses the same mapping.
        amount1314Button = (RadioButton) layout.findViewById(R.id.rb_1);
        amount520Button = (RadioButton) layout.findViewById(R.id.rb_2);
        amount188Button = (RadioButton) layout.findViewById(R.id.rb_3);
        amount99Button = (RadioButton) layout.findViewById(R.id.rb_4);
        amount66Button = (RadioButton) layout.findViewById(R.id.rb_5);
        amount10Button = (RadioButton) layout.findViewById(R.id.rb_6);
        amount5Button = (RadioButton) layout.findViewById(R.id.rb_7);
        amount1Button = (RadioButton) layout.findViewById(R.id.rb_8);
        amount3344Button = (RadioButton) layout.findViewById(R.id.rb_9);
        // Seats are laid out in a single horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        micRecyclerView.setLayoutManager(layoutManager);
        pageDotView.setCircleViewType(1);
        // Called here, so every listener is attached before initAdapters runs.
        bindListeners();
    }

    private void bindListeners() {
        allMicLayout.setOnClickListener(clickListener);
        rechargeButton.setOnClickListener(clickListener);
        subNumButton.setOnClickListener(clickListener);
        giftNumText.setOnClickListener(clickListener);
        addNumButton.setOnClickListener(clickListener);
        sendGiftButton.setOnClickListener(clickListener);
        giftPager.setOnPageChangeListener(new PageChange());
        priceRadioGroup.setOnCheckedChangeListener(new CheckedChange());
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // clearCheck reports checkedId -1 to CheckedChange. No case matches it, so
                // giftMultiplier is kept while the button colours reset and the group hides.
                priceRadioGroup.clearCheck();
                giftNumText.setText(giftMultiplier + "");
                if (priceRadioGroup.getVisibility() == View.VISIBLE) //显示出来的
                {
                    priceRadioGroup.setVisibility(View.GONE);
                    addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);
                }
            }
        });
    }

    /**
     * Shared by the six clickable views and dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.fl_allMic:
                    // Toggles all-mic mode. The tag is restyled, and the seats are redrawn so that
                    // every row, or only the chosen one, shows as selected.
                    allMicSelected = !allMicSelected;
                    if (allMicSelected) {
                        allMicTagView.setTextColor(Color.WHITE);
                        allMicTagView.setBackgroundResource(R.drawable.btn_fillet_user_select);
                    } else {
                        allMicTagView.setTextColor(Color.parseColor("#ff875d"));
                        allMicTagView.setBackgroundResource(R.drawable.btn_fillet_user_unselect);
                    }
                    micAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_recharge: //充值
                    // The dialog is dismissed before the wallet screen opens.
                    dismiss();
                    context.startActivity(new Intent(context, YYSMyWalletActivity.class));
                    break;
                case R.id.tv_giftNum: //切换礼物赠送数量
                    toggleGiftNumPanel();
                    break;
                case R.id.btn_addNum:
                    toggleGiftNumPanel();
                    break;
                case R.id.btn_sendGift: //点击了送出
                    // Nothing is sent until a gift has been selected, which happens once the gift
                    // list has loaded.
                    if (selectedGift == null) {
                        break;
                    }
                    if (allMicSelected) {

                        // The user's own seat is left out of the cost. Example: 5 seats including
                        // self, price 10 and multiplier 66 need 4 × 10 × 66 = 2640 coins.
                        int micNum = isSelfInMicList() ? micList.size() - 1 : micList.size();
                        if (selectedGift != null && coinBalance < micNum * selectedGift.getPrice() * giftMultiplier) {
                            DialogUtils.showMsgDialog(context, "全麦打赏余额不足，去充值？", new DialogUtils.ClickListener() {

                                @Override
                                public void onConfirm() {
                                    dismiss();
                                    context.startActivity(new Intent(context, YYSMyWalletActivity.class));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            break;
                        }
                        int index = 0;
                        ChatRoomMicPhoneDomain receiveMic = null;
                        // Each seat except the user's own gets a separate sendGiftTo call, with a
                        // 100 ms sleep between calls. index counts the sends and receiveMic keeps
                        // the first recipient.
                        for (ChatRoomMicPhoneDomain micDomain : micList) {

                            if (micDomain.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
                                sendGiftTo(micDomain, sendMode);
                                index++;
                                if (index == 1) {
                                    receiveMic = micDomain;
                                }
                                SystemClock.sleep(100);
                            }
                        }
                        // The broadcast is decided here because sendGiftTo skips its own broadcast
                        // in all-mic mode. Example: price 100, 3 recipients and multiplier 66 give
                        // 19800, which is at least 9900, so type 1 is sent with the all-mic label.
                        // With exactly one recipient, type 0 is sent with that recipient's
                        // nickname. Both are skipped when url2 ends with ".zip".
                        if (selectedGift != null) {
                            long infoPrice = (long) (selectedGift.getPrice() * index * giftMultiplier);
                            if (index == 1) {
                                if (receiveMic != null) {
                                    if (infoPrice >= 9900) {
                                        String url2 = selectedGift.getUrl2();
                                        if (TextUtils.isEmpty(url2) || !url2.endsWith(".zip")) {
                                            messagePresenter.sendSeatBroadcast(0, selectedGift.getUrl(), giftMultiplier, receiveMic.getNickname());
                                        }
                                    }
                                }
                            } else {
                                if (infoPrice >= 9900) {
                                    String url1 = selectedGift.getUrl();
                                    String url2 = selectedGift.getUrl2();
                                    if (TextUtils.isEmpty(url2) || !url2.endsWith(".zip")) {
                                        messagePresenter.sendSeatBroadcast(1, url1, giftMultiplier, "全麦");
                                    }
                                }
                            }
                        }

                    } else {
                        // Single mode needs a chosen seat first.
                        if (selectedMicIndex == -1) {
                            showToast("请选择打赏对象~");
                            break;
                        }

                        // Single-seat check: price × multiplier, for example 50 × 99 = 4950, is
                        // compared with the balance.
                        if (coinBalance < selectedGift.getPrice() * giftMultiplier) {
                            DialogUtils.showMsgDialog(context, "余额不足，去充值？", new DialogUtils.ClickListener() {

                                @Override
                                public void onConfirm() {
                                    dismiss();
                                    context.startActivity(new Intent(context, YYSMyWalletActivity.class));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            break;
                        }
                        // Bounds guard, since the index can outlive a micList that refreshMics has
                        // since shrunk.
                        if (micList != null && micList.size() > 0) {
                            if (selectedMicIndex < micList.size())
                                sendGiftTo(micList.get(selectedMicIndex), sendMode);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Orders seats by microphone id in ascending order, so seat 0 comes first. Plain subtraction
     * is used as the result.
     */
    private static Comparator<ChatRoomMicPhoneDomain> micIdComparator = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            return compareMicPhones((ChatRoomMicPhoneDomain) o, (ChatRoomMicPhoneDomain) o1);
        }

        public int compareMicPhones(ChatRoomMicPhoneDomain e1, ChatRoomMicPhoneDomain e2) {
            return e1.getMicrophoneId() - e2.getMicrophoneId();
        }
    };

    /**
     * Sorted copy of every seat passed to refreshMics. micList is filled from it, either filtered
     * or in full.
     */
    public List<ChatRoomMicPhoneDomain> allMics = new ArrayList<>();

    /**
     * 赋值刷新数据
     */
    public void refreshMics(boolean isLoadAccount, boolean allMicOn, long ssId, List<ChatRoomMicPhoneDomain> mics) {
        // The update is skipped while the dialog is visible, so the shown list and the user's
        // selection never change under them.
        if (isShowing()) {
            return;
        }
        // 重置打赏数量为1
        giftMultiplier = 1;
        giftNumText.setText(giftMultiplier + "");
        micList.clear();
        allMics.clear();
        allMics.addAll(mics);
        Collections.sort(allMics, micIdComparator);
        allMicSelected = false;
        allMicTagView.setTextColor(Color.parseColor("#ff875d"));
        allMicTagView.setBackgroundResource(R.drawable.btn_fillet_user_unselect);
        // allMicOn hides the all-mic toggle, shows the tip text and preselects the first row of
        // micList. Otherwise no seat is selected.
        if (allMicOn) {
            allMicLayout.setVisibility(View.GONE);
            tipTextView.setVisibility(View.VISIBLE);
            selectedMicIndex = 0;
        } else {
            allMicLayout.setVisibility(View.VISIBLE);
            tipTextView.setVisibility(View.GONE);
            selectedMicIndex = -1;
        }

        // A positive ssId keeps only the matching seats and sets selectedSsId. If none match,
        // micList stays empty. A zero or negative ssId keeps every seat and leaves selectedSsId
        // unchanged.
        if (ssId > 0) {
            for (ChatRoomMicPhoneDomain phoneDomain : allMics) {
                if (phoneDomain.getSsId() == ssId) {
                    micList.add(phoneDomain);
                    selectedSsId = ssId;
                }
            }
        } else {
            micList.addAll(allMics);
        }
        micAdapter.notifyDataSetChanged();
        // Refetches the balance only when asked, then repeats the quantity reset.
        if (isLoadAccount) {
            loadCoinBalance();
            giftMultiplier = 1;
            giftNumText.setText(giftMultiplier + "");
        }
    }

    private void loadGiftList() {
        chatRoomService.queryGiftList(new ICommonListener() {

            @Override
            public void onSuccess(Object result) {
                handleGiftList((List<GiftDomain>) result);
            }

            @Override
            public void onError(Exception e) {

            }

            public void handleGiftList(List<GiftDomain> result) {

                // A null or empty result, or an error, changes nothing, so selectedGift stays null
                // and sending stays disabled. Otherwise the list, giftTotal and the static
                // YYSRadioKRoomActivity.giftMap (keyed by gift id) are replaced before the pages
                // are rebuilt.
                if (result != null && result.size() > 0) {
                    giftTotal = result.size();
                    giftList = result;
                    YYSRadioKRoomActivity.giftMap.clear();
                    for (GiftDomain gift : giftList) {
                        YYSRadioKRoomActivity.giftMap.put(gift.getGiftId(), gift);
                    }
                    setupGiftPages();
                }
            }
        });
    }

    private void loadCoinBalance() {
        IAccountServiceImpl.getInstance().getMoneyInfo(new ICommonListener() {

            @Override
            public void onSuccess(Object result) {
                handleMoneyResult((MoneyDomain) result);
            }

            @Override
            public void onError(Exception e) {
                showToast("余额获取失败");
            }

            public void handleMoneyResult(MoneyDomain result) {

                // A null result leaves the previous balance and text in place. A failed call shows
                // a toast instead.
                if (result != null) {
                    coinBalance = result.getCoin();
                    coinText.setText(coinBalance + "");
                }
            }

        });
    }

    private void sendGiftTo(final ChatRoomMicPhoneDomain micUser, int sendMode) {
        // Guard clauses, in order: no seats, no gift, then the recipient is the current user. Each
        // returns without calling the server.
        if (micList == null || micList.size() == 0) {
            return;
        }
        if (selectedGift == null) {
            return;
        }
        if (micUser.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
            showToast("不能给自己送礼哦~");
            return;
        }
        // Accepted in all-mic mode, or when the recipient is the seat stored in selectedSsId. Any
        // other recipient gets a toast asking the user to confirm again.
        if (allMicSelected || micUser.getSsId() == selectedSsId) {
            if (priceRadioGroup.getVisibility() == View.VISIBLE) //显示出来的
            {
                priceRadioGroup.setVisibility(View.GONE);
                addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);
            }
            // Re-enabled when the callback reports an error or any result.
            sendGiftButton.setEnabled(false);
            // These values are captured when the call is made, so the callback builds its message
            // from the gift and quantity that were actually sent.
            final long ssId = micUser.getSsId();
            final long giftId = selectedGift.getGiftId();
            final String url2 = selectedGift.getUrl2();
            final String url = selectedGift.getUrl();
            final int multiplier = giftMultiplier;
            final int price = selectedGift.getPrice();
            final String nickName = micUser.getNickname();
            chatRoomService.sendGift(ssId, giftId, roomId, giftMultiplier, sendMode, new ICommonListener() {

                @Override
                public void onSuccess(Object result) {
                    handleSendResult((Long) result);
                }

                @Override
                public void onError(Exception e) {

                    sendGiftButton.setEnabled(true);
                    showToast("赠送失败");
                }

                public void handleSendResult(Long result) {
                    sendGiftButton.setEnabled(true);

                    // Result 1 means success: the dialog closes, the chat message "X" plus the
                    // quantity is posted and the balance reloads. For a ".zip" url2 the gift id
                    // and url are passed. Otherwise -1 and url2 are passed, and in single mode a
                    // type 0 broadcast follows when multiplier × price is at least 9900, for
                    // example 99 × 100.
                    if (result != null && result.equals(1L)) {
                        dismiss();
                        String giftNum = "X" + multiplier;
                        if (!TextUtils.isEmpty(url2) && url2.endsWith(".zip")) {
                            messagePresenter.sendGift(giftNum, nickName, ssId, giftId, url);
                        } else {
                            messagePresenter.sendGift(giftNum, nickName, ssId, -1L, url2);
                            if (!allMicSelected) {
                                if (multiplier * price >= 9900) {
                                    messagePresenter.sendSeatBroadcast(0, url, giftMultiplier, nickName);
                                }
                            }
                        }
                        loadCoinBalance();

                    } else if (result != null && result.equals(2L)) {
                        DialogUtils.showMsgDialog(context, "余额不足,去充值？", new DialogUtils.ClickListener() {

                            @Override
                            public void onConfirm() {
                                dismiss();
                                context.startActivity(new Intent(context, YYSMyWalletActivity.class));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else if (result != null && result.equals(3L)) {
                        showToast("不能赠送给自己");
                    } else {
                        showToast("赠送失败");
                    }
                }
            });
        } else {

            showToast("请重新确认您要送给礼物的人~");
        }
    }

    /**
     * Adapter of page 0. createGiftPage assigns it, and setupGiftPages uses it to preselect the
     * first gift.
     */
    GiftPagerAdapter currentGiftAdapter = null;

    /**
     * Rebuilds every page from giftList and replaces the dot row and the pager adapter. It then
     * selects the first gift on page 0, so a loaded list always leaves a gift chosen.
     */
    private void setupGiftPages() {
        pageViews.clear();
        for (int pageIndex = 0; pageIndex < getPageCount(); pageIndex++) {
            pageViews.add(createGiftPage(pageIndex));
        }
        pageDotView.createDots(pageViews.size());
        ViewPageAdapter pageAdapter = new ViewPageAdapter(pageViews);
        giftPager.setAdapter(pageAdapter);
        if (giftList.size() > 0) {
            selectedGift = currentGiftAdapter.getItem(0);
            currentGiftAdapter.setChoseGift(selectedGift.getGiftId());
        }
    }

    /**
     * Rounds up: 17 gifts give 2 pages plus 1 for the remainder, so 3; 16 gifts give exactly 2.
     */
    private int getPageCount() {
        int pageNum = giftTotal / 8;
        if (giftTotal % 8 != 0) {
            pageNum++;
        }
        return pageNum;
    }

    /**
     * Page 0 keeps its adapter in currentGiftAdapter and its listener reads that field. Every
     * other page binds its own adapter through OnGiftClickListener. Each page's view tag holds its
     * adapter for PageChange.
     */
    private View createGiftPage(int pageIndex) {
        View gridLayout = View.inflate(context, R.layout.default_expression_gridview, null);
        GridView gridView = (GridView) gridLayout.findViewById(R.id.gridview);
        gridView.setSelector(R.drawable.kg_gift_selecter);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        gridView.setNumColumns(columnCount);
        if (pageIndex == 0) {
            currentGiftAdapter = new GiftPagerAdapter(context, 1, getGiftsForPage(pageIndex));
            gridView.setAdapter(currentGiftAdapter);
            final GiftPagerAdapter adapter = currentGiftAdapter;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    selectedGift = currentGiftAdapter.getItem(position);
                    currentGiftAdapter.setChoseGift(selectedGift.getGiftId());
                }
            });
            gridView.clearChoices();
            gridLayout.setTag(adapter);
        } else {
            GiftPagerAdapter adapter = new GiftPagerAdapter(context, 1, getGiftsForPage(pageIndex));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new OnGiftClickListener(adapter));
            gridView.clearChoices();
            gridLayout.setTag(adapter);
        }
        return gridLayout;
    }

    /**
     * Full pages take 8 gifts starting at 8 × pageIndex, and the last page takes the remainder.
     * For example, with 17 gifts, page 2 is subList(16, 17). This relies on giftTotal matching
     * giftList.size().
     */
    private List<GiftDomain> getGiftsForPage(int pageIndex) {
        List<GiftDomain> giftsList = new ArrayList<>();
        if (pageIndex == getPageCount() - 1) {
            giftsList.addAll(giftList.subList(8 * pageIndex, giftList.size()));
        } else {
            giftsList.addAll(giftList.subList(8 * pageIndex, 8 * (pageIndex + 1)));
        }
        return giftsList;
    }

    /**
     * A tap on any page sets the shared selectedGift, replacing a gift chosen on another page.
     */
    class OnGiftClickListener implements AdapterView.OnItemClickListener {

        GiftPagerAdapter adapter;

        public OnGiftClickListener(GiftPagerAdapter adapter) {

            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            selectedGift = adapter.getItem(position);
            adapter.setChoseGift(selectedGift.getGiftId());
        }

    }

    class CheckedChange implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Every button is first reset to the unselected colour, then the checked one is
            // coloured.
            int valueColor = Color.parseColor("#b5b5b5");
            int selectColor = Color.parseColor("#ff3153");

            amount1314Button.setTextColor(valueColor);
            amount520Button.setTextColor(valueColor);
            amount188Button.setTextColor(valueColor);
            amount99Button.setTextColor(valueColor);
            amount66Button.setTextColor(valueColor);
            amount10Button.setTextColor(valueColor);
            amount5Button.setTextColor(valueColor);
            amount1Button.setTextColor(valueColor);
            amount3344Button.setTextColor(valueColor);

            // checkedId -1, as sent by clearCheck, matches no case, so only the text refresh and
            // hiding below apply.
            switch (checkedId) {

                case R.id.rb_1:
                    giftMultiplier = 1314;
                    amount1314Button.setTextColor(selectColor);
                    break;
                case R.id.rb_2:
                    giftMultiplier = 520;
                    amount520Button.setTextColor(selectColor);
                    break;
                case R.id.rb_3:
                    giftMultiplier = 188;
                    amount188Button.setTextColor(selectColor);
                    break;
                case R.id.rb_4:
                    giftMultiplier = 99;
                    amount99Button.setTextColor(selectColor);
                    break;
                case R.id.rb_5:
                    giftMultiplier = 66;
                    amount66Button.setTextColor(selectColor);
                    break;
                case R.id.rb_6:
                    giftMultiplier = 10;
                    amount10Button.setTextColor(selectColor);

                    break;
                case R.id.rb_7:
                    giftMultiplier = 5;
                    amount5Button.setTextColor(selectColor);
                    break;
                case R.id.rb_8:
                    giftMultiplier = 1;
                    amount1Button.setTextColor(selectColor);
                    break;
                case R.id.rb_9:
                    giftMultiplier = 3344;
                    amount3344Button.setTextColor(selectColor);
            }
            giftNumText.setText(giftMultiplier + "");
            // The panel hides after any check change, including a programmatic setChecked.
            priceRadioGroup.setVisibility(View.GONE);
            addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);
        }

    }

    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Moves the page dot and passes the current gift id to the newly shown page's adapter.
         */
        @Override
        public void onPageSelected(int index) {

            pageDotView.selectDot(index);
            GiftPagerAdapter adapter = (GiftPagerAdapter) pageViews.get(index).getTag();
            if (adapter != null) {
                if (selectedGift != null) {

                    adapter.setChoseGift(selectedGift.getGiftId());
                }
            }
        }

    }

    private void toggleGiftNumPanel() {
        // When the panel is open, this clears and hides it. When closed, it checks the button
        // matching giftMultiplier; a value outside the nine amounts leaves none checked.
        if (priceRadioGroup.isShown()) {

            priceRadioGroup.clearCheck();
            priceRadioGroup.setVisibility(View.GONE);
            addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);

        } else { // 没有显示出来

            priceRadioGroup.clearCheck();
            switch (giftMultiplier) {

                case 1:
                    amount1Button.setChecked(true);
                    break;
                case 5:
                    amount5Button.setChecked(true);
                    break;
                case 10:
                    amount10Button.setChecked(true);
                    break;
                case 66:
                    amount66Button.setChecked(true);
                    break;
                case 99:
                    amount99Button.setChecked(true);
                    break;
                case 188:
                    amount188Button.setChecked(true);
                    break;
                case 520:
                    amount520Button.setChecked(true);
                    break;
                case 1314:
                    amount1314Button.setChecked(true);
                    break;
                case 3344:
                    amount3344Button.setChecked(true);
                    break;
                default:
                    break;
            }
            // Must follow setChecked, because the resulting CheckedChange call hides the group
            // again.
            priceRadioGroup.setVisibility(View.VISIBLE);
            addNumButton.setBackgroundResource(R.drawable.gift_dialog_dissmis_num);
        }
    }

    /**
     * Linear scan against the current user's ssId. It feeds only the all-mic cost estimate.
     */
    private boolean isSelfInMicList() {
        for (ChatRoomMicPhoneDomain micPhoneDomain : micList) {
            if (micPhoneDomain.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
                return true;
            }
        }
        return false;
    }
}
