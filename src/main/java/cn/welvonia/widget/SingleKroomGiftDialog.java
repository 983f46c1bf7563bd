/*
 * Bottom gift dialog for a single room: a horizontal list of recipients, a ViewPager of
 * four-by-two gift grids with page dots, a count picker and the coin balance. The constructor
 * inflates the layout, binds views and listeners, then starts asynchronous loads of the gift list
 * and the balance. setTargetUser later puts the one recipient into the list. The listeners share
 * selectedUserIndex, selectedGift and giftCount, and sendGift reads all three, keeps the send
 * button disabled while the chat room service request runs, and on success dismisses and hands the
 * result to the presenter.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSMyWalletActivity;
import cn.welvonia.activity.YYSSingleKRoomActivity;
import cn.welvonia.activity.ipresenter.SingleChatRoomMesPresenter;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.GiftPagerAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.adapter.ViewPageAdapter;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IChatRoomService;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SingleKroomGiftDialog extends BaseDialog {

    /**
     * Each gift page holds columnCount times rowCount, that is 8, gifts.
     */
    private final int columnCount = 4;
    private final int rowCount = 2;

    private List<GiftDomain> gifts;
    private List<UserDomain> users;
    /**
     * Pager pages in position order; onPageSelected looks a page up here by pager position.
     */
    private List<View> pageViews = new ArrayList<View>();
    private EasyRecyclerAdapter<UserDomain> userAdapter;

    private IChatRoomService chatRoomService;
    private String roomId;

    /**
     * Last balance returned by the account service, used only to fill coinText.
     */
    private long coinBalance;
    private int selectedUserIndex;
    private GiftDomain selectedGift;
    private int giftCount = 1;
    /**
     * Size of the loaded gift list; it starts at 1 and is set together with gifts, so getPageCount
     * and getGiftsForPage agree once gifts arrive.
     */
    private int giftTotal = 1;


    private RecyclerView userRecyclerView;
    private ViewPager giftPager;

    private CircleDotView dotView;
    private TextView coinText;
    private TextView rechargeButton;
    private ImageView subNumButton;
    private TextView giftNumText;
    private ImageView addNumButton;
    private TextView sendGiftButton;
    private RadioGroup priceGroup;
    private RadioButton radioAmount1314;
    private RadioButton radioAmount520;
    private RadioButton radioAmount188;
    private RadioButton radioAmount99;
    private RadioButton radioAmount66;
    private RadioButton radioAmount10;
    private RadioButton radioAmount5;
    private RadioButton radioAmount1;
    private RadioButton radioAmount3344;

    private SingleChatRoomMesPresenter presenter;

    public SingleKroomGiftDialog(Context context, String roomId, SingleChatRoomMesPresenter presenter) {
        super(context, R.style.dialog_tran);
        this.roomId = roomId;
        this.presenter = presenter;
        initWindow();
    }

    /**
     * bindViews must run before initAdapters, which sets the adapter on the userRecyclerView that
     * bindViews looks up.
     */
    private void initWindow() {
        getWindow().setWindowAnimations(R.style.AnimBottom);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gift, null, false);
        bindViews(view);
        initAdapters();

        setContentView(view);
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(290.0F);
        applyLayoutParams();
    }

    private void initAdapters() {
        chatRoomService = IChatRoomServiceImpl.getInstance();
        gifts = new ArrayList<GiftDomain>();
        users = new ArrayList<UserDomain>();
        // The adapter wraps the same users list that setTargetUser refills, so
        // notifyDataSetChanged is enough to show changes.
        userAdapter = new EasyRecyclerAdapter<UserDomain>(context, users) {
            @Override
            public int getLayoutResId(int viewType) {
                return R.layout.item_gift_user;
            }

            @Override
            public void bindItem(RecyclerViewHolder holder, int position, UserDomain user) {
                CircleImageView avater = (CircleImageView) holder.getView(R.id.civ_avater);
                // A null entry shows the built-in default head image instead of loading a URL.
                if (user != null) {
                    ImageLoader.getInstance().loadUrl(SingleKroomGiftDialog.this.getContext(), user.getProfilePath(), R.drawable.default_head_img, avater);
                } else {
                    avater.setImageResource(R.drawable.circle_head_default);
                }
                holder.getTextView(R.id.tv_userTag).setVisibility(View.GONE);
            }
        };
        userAdapter.setOnItemClickListener(new EasyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a user records the index that sendGift reads.
                selectedUserIndex = position;
                userAdapter.notifyDataSetChanged();
            }
        });
        userRecyclerView.setAdapter(userAdapter);
        // Both loads are asynchronous; the gift pages and balance text are filled only when their
        // callbacks succeed, and errors are ignored.
        loadGifts();
        loadBalance();
    }

    private void bindViews(View view) {
        userRecyclerView = (RecyclerView) view.findViewById(R.id.rv_user);
        giftPager = (ViewPager) view.findViewById(R.id.vp_gift);
        dotView = (CircleDotView) view.findViewById(R.id.dotView_gfit);
        coinText = (TextView) view.findViewById(R.id.tv_yuanbaoNum);
        rechargeButton = (TextView) view.findViewById(R.id.btn_recharge);
        subNumButton = (ImageView) view.findViewById(R.id.btn_subNum);
        giftNumText = (TextView) view.findViewById(R.id.tv_giftNum);
        addNumButton = (ImageView) view.findViewById(R.id.btn_addNum);
        sendGiftButton = (TextView) view.findViewById(R.id.btn_sendGift);

        //初始化数量按钮
        priceGroup = (RadioGroup) view.findViewById(R.id.rg_giftPrice);
        radioAmount1314 = (RadioButton) view.findViewById(R.id.rb_1);
        radioAmount520 = (RadioButton) view.findViewById(R.id.rb_2);
        radioAmount188 = (RadioButton) view.findViewById(R.id.rb_3);
        radioAmount99 = (RadioButton) view.findViewById(R.id.rb_4);
        radioAmount66 = (RadioButton) view.findViewById(R.id.rb_5);
        radioAmount10 = (RadioButton) view.findViewById(R.id.rb_6);
        radioAmount5 = (RadioButton) view.findViewById(R.id.rb_7);
        radioAmount1 = (RadioButton) view.findViewById(R.id.rb_8);
        radioAmount3344 = (RadioButton) view.findViewById(R.id.rb_9);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        userRecyclerView.setLayoutManager(layoutManager);

        dotView.setCircleViewType(1);
        // Listeners are attached here, once every view they use has been bound.
        bindListeners();
    }

    private void bindListeners() {
        rechargeButton.setOnClickListener(clickListener);
        subNumButton.setOnClickListener(clickListener);
        giftNumText.setOnClickListener(clickListener);
        addNumButton.setOnClickListener(clickListener);
        sendGiftButton.setOnClickListener(clickListener);
        giftPager.setOnPageChangeListener(new PageChange());
        priceGroup.setOnCheckedChangeListener(new CheckedChange());
    }

    /**
     * Each check change on priceGroup runs CheckedChange, which hides the group, so the group is
     * made visible only after clearCheck and the pre-check. A giftCount not among the nine amounts
     * leaves no button checked.
     */
    private void toggleNumPicker() {
        // When hiding, clearCheck also fires CheckedChange with no id, which keeps giftCount and
        // resets the button icon.
        if (priceGroup.isShown()) {
            priceGroup.clearCheck();
            priceGroup.setVisibility(View.GONE);
            addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);
        } else {
            int currentGiftCount = giftCount;
            priceGroup.clearCheck();
            switch (currentGiftCount) {
                case 1:
                    radioAmount1.setChecked(true);
                    break;
                case 5:
                    radioAmount5.setChecked(true);
                    break;
                case 10:
                    radioAmount10.setChecked(true);
                    break;
                case 66:
                    radioAmount66.setChecked(true);
                    break;
                case 99:
                    radioAmount99.setChecked(true);
                    break;
                case 188:
                    radioAmount188.setChecked(true);
                    break;
                case 520:
                    radioAmount520.setChecked(true);
                    break;
                case 1314:
                    radioAmount1314.setChecked(true);
                    break;
                case 3344:
                    radioAmount3344.setChecked(true);
                    break;
            }
            priceGroup.setVisibility(View.VISIBLE);
            addNumButton.setBackgroundResource(R.drawable.gift_dialog_dissmis_num);
        }
    }

    /**
     * Replaces the recipients with the single target and resets the count to 1. targetUserIndex
     * becomes selectedUserIndex and sendGift reads users at that index, so it must be a valid
     * position in the refilled list.
     */
    public void setTargetUser(int targetUserIndex, UserDomain target) {
        users.clear();
        users.add(target);
        this.selectedUserIndex = targetUserIndex;
        userAdapter.notifyDataSetChanged();
        loadBalance();
        giftCount = 1;
        giftNumText.setText(giftCount + "");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The count text and the add button both toggle the same picker.
            switch (v.getId()) {
                case R.id.btn_recharge:
                    // The dialog is dismissed before the wallet screen is started.
                    dismiss();
                    context.startActivity(new Intent(context, YYSMyWalletActivity.class));
                    break;
                case R.id.tv_giftNum:
                    toggleNumPicker();
                    break;
                case R.id.btn_addNum:
                    toggleNumPicker();
                    break;
                case R.id.btn_sendGift:
                    // The value 2 is forwarded to the service as giftType unchanged.
                    sendGift(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On a non-empty result the dialog's gifts and giftTotal are replaced, the shared
     * YYSSingleKRoomActivity.giftDomains map is rebuilt keyed by gift id, with later duplicates
     * overwriting earlier ones, and the pages are rebuilt. A null or empty list leaves everything
     * as it was.
     */
    private void loadGifts() {
        chatRoomService.queryGiftList(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleGiftList((List<GiftDomain>) object);
            }

            public void handleGiftList(List<GiftDomain> gifts) {
                if (gifts != null && gifts.size() > 0) {
                    giftTotal = gifts.size();
                    SingleKroomGiftDialog.this.gifts = gifts;
                    // Cleared first so that ids from an earlier list do not remain in the shared
                    // map.
                    YYSSingleKRoomActivity.giftDomains.clear();
                    for (GiftDomain gift : SingleKroomGiftDialog.this.gifts) {
                        YYSSingleKRoomActivity.giftDomains.put(gift.getGiftId(), gift);
                    }
                    fillGiftPages();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void loadBalance() {
        IAccountServiceImpl.getInstance().getMoneyInfo(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleBalance((MoneyDomain) object);
            }

            public void handleBalance(MoneyDomain moneyDomain) {
                if (moneyDomain != null) {
                    coinBalance = moneyDomain.getCoin();
                    coinText.setText(coinBalance + "");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Does nothing unless the entry at selectedUserIndex is non-null and a gift has been selected.
     */
    private void sendGift(int giftType) {
        if (users.get(selectedUserIndex) != null && selectedGift != null) {
            final UserDomain user = users.get(selectedUserIndex);
            final GiftDomain gift = selectedGift;
            final int count = giftCount;
            // The button stays disabled until the request answers, by success or error, so a
            // second tap cannot send again while it runs.
            sendGiftButton.setEnabled(false);
            chatRoomService.sendGift(user.getSsId(),
                    gift.getGiftId(), roomId, count, giftType,
                    new ICommonListener() {
                        @Override
                        public void onSuccess(Object object) {
                            handleSendResult((Long) object);
                        }

                        public void handleSendResult(Long code) {
                            sendGiftButton.setEnabled(true);
                            // Result codes: 1 is success, 2 shows an insufficient-balance toast, 3
                            // a cannot-send-to-yourself toast, and null or any other code a
                            // generic failure toast; the dialog stays open on failure.
                            if (code != null && code.equals(1L)) {
                                dismiss();
                                String countText = "X" + count;
                                String url2 = gift.getUrl2();
                                // Only gifts whose url2 ends in .zip pass their gift id to the
                                // presenter; all others pass -1.
                                if (!TextUtils.isEmpty(url2)&&url2.endsWith(".zip")){
                                    // The gift and count are those captured when the request was
                                    // made.
                                    presenter.sendGift(countText, user.getNickname(), user.getSsId(), gift.getGiftId(),gift.getUrl());
                                }else {
                                    presenter.sendGift(countText, user.getNickname(), user.getSsId(), -1L,gift.getUrl());
                                }
                                // Success refreshes the balance but not the gift list.
                                loadBalance();//仅仅刷新余额
                            } else if (code != null && code.equals(2L)) {
                                showToast("余额不足");
                            } else if (code != null && code.equals(3L)) {
                                showToast("不能赠送给自己");
                            } else {
                                showToast("赠送失败");
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            sendGiftButton.setEnabled(true);
                            showToast("赠送失败");
                        }
                    });
        }
    }


    /**
     * Builds one page per getPageCount and resets the dots to the page count. It then preselects
     * the first gift of page 0 through giftAdapter, which createGiftPage(0) assigns, so page 0
     * must be built before this read.
     */
    private void fillGiftPages() {
        pageViews.clear();
        for (int i = 0; i < getPageCount(); i++) {
            pageViews.add(createGiftPage(i));
        }
        dotView.createDots(pageViews.size());
        ViewPageAdapter adapter = new ViewPageAdapter(pageViews);
        giftPager.setAdapter(adapter);
        // gifts is non-empty here, because handleGiftList calls this only for a non-empty list.
        if (gifts.size() > 0) {
            selectedGift = giftAdapter.getItem(0);
            giftAdapter.setChoseGift(selectedGift.getGiftId());
        }
    }

    //礼物页数
    private int getPageCount() {
        // Ceiling division: 17 gifts at 8 per page is 2 remainder 1, so 3 pages; 16 gives exactly
        // 2.
        int pageSize = columnCount * rowCount;
        return giftTotal % pageSize == 0 ? giftTotal / pageSize : giftTotal / pageSize + 1;
    }

    /**
     * Adapter of page 0 only; fillGiftPages reads it to preselect the first gift.
     */
    GiftPagerAdapter giftAdapter = null;

    private View createGiftPage(final int pageIndex) {
        View view_gift = View.inflate(context, R.layout.default_expression_gridview, null);
        GridView gridView = (GridView) view_gift.findViewById(R.id.gridview);
        gridView.setSelector(R.drawable.kg_gift_selecter);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setNumColumns(columnCount);
        // The two branches differ only in where the adapter is kept: page 0 stores it in
        // giftAdapter, later pages in a local. Each page's adapter also goes into the view tag, so
        // onPageSelected can move the highlight.
        if (pageIndex == 0) {
            giftAdapter = new GiftPagerAdapter(context, 1, getGiftsForPage(pageIndex));
            gridView.setAdapter(giftAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on any page updates the shared selectedGift; the other pages' adapters
                    // catch up when they are shown.
                    selectedGift = giftAdapter.getItem(position);
                    giftAdapter.setChoseGift(selectedGift.getGiftId());
                }
            });
            gridView.clearChoices();
            view_gift.setTag(giftAdapter);
        } else {
            final GiftPagerAdapter pagerAdapter = new GiftPagerAdapter(context, 1, getGiftsForPage(pageIndex));
            gridView.setAdapter(pagerAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedGift = pagerAdapter.getItem(position);
                    pagerAdapter.setChoseGift(selectedGift.getGiftId());
                }
            });
            gridView.clearChoices();
            view_gift.setTag(pagerAdapter);
        }
        return view_gift;
    }


    //每页显示礼物 最多8个
    private List<GiftDomain> getGiftsForPage(final int pageIndex) {
        List<GiftDomain> list = new ArrayList<GiftDomain>();
        //最后一页礼物可能不足8个
        if (pageIndex == getPageCount() - 1) {
            list.addAll(gifts.subList(columnCount * rowCount * pageIndex, gifts.size()));
        } else {
            list.addAll(gifts.subList(columnCount * rowCount * pageIndex, columnCount * rowCount * (pageIndex + 1)));
        }
        return list;
    }


    class PageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            //每滑动新的界面就刷新点的位置
            dotView.selectDot(position);
            //新页面同步当前选中的礼物
            View view = pageViews.get(position);
            // Each page view's tag holds its GiftPagerAdapter, set in createGiftPage.
            GiftPagerAdapter pagerAdapter = (GiftPagerAdapter) view.getTag();
            // Passes the id of the shared selectedGift, which may sit on another page, to the
            // newly shown page's adapter.
            if (pagerAdapter != null && selectedGift != null) {
                pagerAdapter.setChoseGift(selectedGift.getGiftId());
            }


        }
    }

    class CheckedChange implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Every amount is reset to the unchecked color before the checked one is highlighted,
            // so at most one stays highlighted.
            int unCheckedColor = Color.parseColor("#b5b5b5");
            int checkedColor = Color.parseColor("#ff3153");

            radioAmount1314.setTextColor(unCheckedColor);
            radioAmount520.setTextColor(unCheckedColor);
            radioAmount188.setTextColor(unCheckedColor);
            radioAmount99.setTextColor(unCheckedColor);
            radioAmount66.setTextColor(unCheckedColor);
            radioAmount10.setTextColor(unCheckedColor);
            radioAmount5.setTextColor(unCheckedColor);
            radioAmount1.setTextColor(unCheckedColor);

            radioAmount3344.setTextColor(unCheckedColor);

            // The button ids do not follow the amount order: rb_1 is 1314, rb_8 is 1 and rb_9 is
            // 3344. The id -1 sent by clearCheck matches no case and keeps giftCount.
            switch (checkedId) {
                case R.id.rb_1:
                    giftCount = 1314;
                    radioAmount1314.setTextColor(checkedColor);
                    break;
                case R.id.rb_2:
                    giftCount = 520;
                    radioAmount520.setTextColor(checkedColor);
                    break;
                case R.id.rb_3:
                    giftCount = 188;
                    radioAmount188.setTextColor(checkedColor);
                    break;
                case R.id.rb_4:
                    giftCount = 99;
                    radioAmount99.setTextColor(checkedColor);
                    break;
                case R.id.rb_5:
                    giftCount = 66;
                    radioAmount66.setTextColor(checkedColor);
                    break;
                case R.id.rb_6:
                    giftCount = 10;
                    radioAmount10.setTextColor(checkedColor);
                    break;
                case R.id.rb_7:
                    giftCount = 5;
                    radioAmount5.setTextColor(checkedColor);
                    break;
                case R.id.rb_8:
                    giftCount = 1;
                    radioAmount1.setTextColor(checkedColor);
                    break;

                case R.id.rb_9:
                    giftCount = 3344;
                    radioAmount3344.setTextColor(checkedColor);
                    break;
            }
            // Any change, a cleared check included, closes the picker and shows the current count.
            giftNumText.setText(giftCount + "");
            priceGroup.setVisibility(View.GONE);
            addNumButton.setBackgroundResource(R.drawable.gift_dialog_show_num);
        }
    }
}
