/*
 * Shows the signed-in user's owned shop items on two swipeable pages under tabs. The first page
 * requests category 1 and its empty text mentions headwear; the second requests category 2 and
 * mentions mounts. Each page has its own list, paging offset, adapter and selected item, and the
 * two are kept in mirrored field sets. Startup runs initData, then initViews, then initPages, then
 * loads both pages at once. From there, adapter callbacks either fill a price panel that leads to
 * a confirm dialog and buyCommodity, or call updateWearState to put an item on or take it off,
 * patching the local list only after the server answers with success.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.BuyMyAvatarBoxAdapter;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each field named first belongs to page 0 of the pager and each field named second to page 1.
 * Every method touching one set has a twin touching the other, so a change to one page's flow
 * usually needs the same change in its twin.
 */
public class YYSMyAvatarBoxActivity extends YYSBaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ImageView dotOne;
    private ImageView dotTwo;
    private ViewPager viewPager;
    private List<View> pageViews;

    private ImageView backButton;
    private TextView titleRightText;

    private TwinklingRefreshLayout firstRefreshLayout;
    private RecyclerView firstRecyclerView;
    private LinearLayout firstNoDataLayout;
    private LinearLayout firstBuyLayout;
    private TextView firstPriceOne;
    private TextView firstPriceTwo;
    private TextView firstPriceBuy;
    private TextView firstNoDataText;
    /**
     * Number of items appended to firstCommodities since the last reset, sent as the paging
     * offset. Zero also tells the result handler to replace the list rather than append, so after
     * loads returning 20 and then 7 it reads 27.
     */
    private int firstOffset;
    /**
     * The same instance is handed to firstAdapter, so it is cleared and filled in place and then
     * followed by notifyDataSetChanged; replacing it with a new list would leave the adapter
     * showing the old one.
     */
    private List<ShoppingCommodityDomain> firstCommodities;
    private BuyMyAvatarBoxAdapter firstAdapter;
    /**
     * Item whose renew action was tapped last, read by confirmRenew. It stays null until the first
     * tap, and while null the buy button only shows the item-error toast.
     */
    private ShoppingCommodityDomain firstSelected;

    private TwinklingRefreshLayout secondRefreshLayout;
    private RecyclerView secondRecyclerView;
    private LinearLayout secondNoDataLayout;
    private LinearLayout secondBuyLayout;
    private TextView secondPriceOne;
    private TextView secondPriceTwo;
    private TextView secondPriceBuy;
    private TextView secondNoDataText;
    /**
     * Same paging rule as firstOffset, applied to the second page's category 2 requests.
     */
    private int secondOffset;
    private List<ShoppingCommodityDomain> secondCommodities;
    private BuyMyAvatarBoxAdapter secondAdapter;
    /**
     * Set by the second adapter's renew callback and read by confirmBuy.
     */
    private ShoppingCommodityDomain secondSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_avatar_box);

        initData();
        initViews();

        // Both pages are requested here with offset 0, not lazily when a tab is first shown, so
        // both lists start filling as soon as the screen opens.
        initAndLoadPages();
    }

    /**
     * The lists must exist before initPages runs, because the adapters are built around
     * these same list instances.
     */
    private void initData() {
        pageViews = new ArrayList<View>();
        firstCommodities = new ArrayList<ShoppingCommodityDomain>();
        secondCommodities = new ArrayList<ShoppingCommodityDomain>();
    }

    /**
     * Binds the header views. It has to run before initPages, which uses viewPager and
     * tabLayout.
     */
    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        titleRightText = (TextView) findView(R.id.tv_title_right);
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        dotOne = (ImageView) findView(R.id.iv_dian1);
        dotTwo = (ImageView) findView(R.id.iv_dian2);
        viewPager = (ViewPager) findView(R.id.viewPager_my_avatar_box);

        backButton.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    /**
     * Must run after initData and initViews, since it wires adapters to the lists and the pager to
     * the bound views.
     */
    private void initAndLoadPages() {
        initPages();

        loadFirstPageData();
        loadSecondPageData();
    }

    private void initPages() {
        // Both pages inflate the same layout with no parent, so they share view ids and are not
        // yet in the activity's hierarchy. Every lookup therefore goes through the page's own root
        // view rather than the activity's findView.
        View firstView = getLayoutInflater().inflate(R.layout.layout_my_avatar_box, null);
        View secondView = getLayoutInflater().inflate(R.layout.layout_my_avatar_box, null);

        firstRefreshLayout = (TwinklingRefreshLayout) firstView.findViewById(R.id.refresh_my_avatar_box);
        firstRecyclerView = (RecyclerView) firstView.findViewById(R.id.rv_my_avatar_box);
        firstNoDataText = (TextView) firstView.findViewById(R.id.tv_noData);
        firstNoDataText.setText("您暂未拥有该类头饰哦~");
        firstNoDataLayout = (LinearLayout) firstView.findViewById(R.id.ll_my_avatar_box_no_data);

        firstBuyLayout = (LinearLayout) firstView.findViewById(R.id.ll_my_avatar_box_buy);
        firstPriceOne = (TextView) firstView.findViewById(R.id.tv_my_avatar_box_price_one);
        firstPriceTwo = (TextView) firstView.findViewById(R.id.tv_my_avatar_box_price_two);
        firstPriceBuy = (TextView) firstView.findViewById(R.id.tv_my_avatar_box_price_buy);

        secondRefreshLayout = (TwinklingRefreshLayout) secondView.findViewById(R.id.refresh_my_avatar_box);
        secondRecyclerView = (RecyclerView) secondView.findViewById(R.id.rv_my_avatar_box);
        secondNoDataText = (TextView) secondView.findViewById(R.id.tv_noData);
        secondNoDataText.setText("您暂未拥有该类坐骑哦~");
        secondBuyLayout = (LinearLayout) secondView.findViewById(R.id.ll_my_avatar_box_buy);
        secondPriceOne = (TextView) secondView.findViewById(R.id.tv_my_avatar_box_price_one);
        secondPriceTwo = (TextView) secondView.findViewById(R.id.tv_my_avatar_box_price_two);
        secondPriceBuy = (TextView) secondView.findViewById(R.id.tv_my_avatar_box_price_buy);
        secondNoDataLayout = (LinearLayout) secondView.findViewById(R.id.ll_my_avatar_box_no_data);

        // Pull-to-refresh sets the offset to 0 so the handler clears and refills the list.
        // Load-more keeps the offset so the next 20 items are appended after those already shown.
        firstRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                firstOffset = 0;
                loadFirstPageData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                loadFirstPageData();
            }
        });

        secondRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                secondOffset = 0;
                loadSecondPageData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                loadSecondPageData();
            }
        });

        // The price options only toggle their selected state and colour here. confirmRenew and
        // confirmBuy later read isSelected to decide which period to buy.
        firstPriceOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePriceSelection(firstPriceOne, firstPriceTwo, 1);
            }
        });

        firstPriceTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePriceSelection(firstPriceOne, firstPriceTwo, 2);
            }
        });

        // On the first page the buy button renews an owned item, while on the second page it goes
        // through confirmBuy. Both end in buyCommodity with 2 as the second argument.
        firstPriceBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRenew();
            }
        });

        secondPriceOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePriceSelection(secondPriceOne, secondPriceTwo, 1);
            }
        });

        secondPriceTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePriceSelection(secondPriceOne, secondPriceTwo, 2);
            }
        });

        secondPriceBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBuy();
            }
        });

        LinearLayoutManager firstLayoutManager = new LinearLayoutManager(this);
        firstRecyclerView.setLayoutManager(firstLayoutManager);
        LinearLayoutManager secondLayoutManager = new LinearLayoutManager(this);
        secondRecyclerView.setLayoutManager(secondLayoutManager);

        // The adapter holds firstCommodities itself, which is why initData has to create the list
        // before this point.
        firstAdapter = new BuyMyAvatarBoxAdapter(this, firstCommodities);
        firstAdapter.setRenewClickListener(new BuyMyAvatarBoxAdapter.OnRenewClickListener() {
            @Override
            public void onRenew(int position, ShoppingCommodityDomain commodity) {
                if (null != commodity) {
                    firstSelected = commodity;
                    String firstPrice = commodity.getShellPrice() + "/" + commodity.getDays() + "天";
                    firstPriceOne.setText(firstPrice);
                    String secondPrice = commodity.getPerpetualPrice() + "/永久";
                    firstPriceTwo.setText(secondPrice);

                    // -1 means there is no perpetual price
                    if (-1 == commodity.getPerpetualPrice()) {
                        firstPriceTwo.setVisibility(View.INVISIBLE);
                    } else {
                        firstPriceTwo.setVisibility(View.VISIBLE);
                    }

                    // Each new item starts with the limited-period option selected, so confirming
                    // without touching the options renews with timer type 1.
                    updatePriceSelection(firstPriceOne, firstPriceTwo, 1);
                    if (firstBuyLayout.getVisibility() != View.VISIBLE) {
                        firstBuyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // wear state 1 means worn, 2 means not worn
            @Override
            public void onWear(int position, final ShoppingCommodityDomain commodity) {
                if (null != commodity) {
                    if (2 == commodity.getWearState()) {
                        ShoppingServiceImpl.getInstance().updateWearState(commodity.getCommodityId(), 1, 1, new ICommonListener() {
                            @Override
                            public void onSuccess(Object o) {
                                // The listener hands back an Object that is cast to Long. Code 1
                                // means success, 3 gets the validity-period message, and any other
                                // code gets the generic failure toast.
                                handleWearResult((Long) o);
                            }

                            public void handleWearResult(Long result) {
                                if (1 != result) {
                                    if (3 == result) {
                                        showToast("设置无效，请确认您的头饰还在有效期内");
                                    } else if (2 == result) {
                                        showToast("设置失败");
                                    } else {
                                        showToast("设置失败");
                                    }
                                } else {
                                    // only one item can be worn, so the previously worn one is taken off
                                    int selectedPosition = firstAdapter.getSelectedPosition();
                                    // The adapter's selected position is checked against -1 and
                                    // against the current list size before indexing, because a
                                    // reload can leave it pointing past the list's end.
                                    if ((-1 != selectedPosition) && (selectedPosition < firstCommodities.size())) {
                                        ShoppingCommodityDomain selectedCommodity = firstCommodities.get(selectedPosition);
                                        if (null != selectedCommodity) {
                                            selectedCommodity.setWearState(2);
                                        }
                                    }

                                    // Local state changes only after the server reports success,
                                    // and the single notifyDataSetChanged then redraws both the
                                    // old and the new worn item.
                                    commodity.setWearState(1);

                                    firstAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                showToast("设置失败");
                            }
                        });
                    } else if (1 == commodity.getWearState()) {
                        // Removing an item touches only that item, because no other item can be
                        // worn as a result.
                        ShoppingServiceImpl.getInstance().updateWearState(commodity.getCommodityId(), 1, 2, new ICommonListener() {
                            @Override
                            public void onSuccess(Object o) {
                                handleWearResult((Long) o);
                            }

                            public void handleWearResult(Long result) {
                                if (1 != result) {
                                    if (3 == result) {
                                        showToast("设置失败");
                                    } else if (2 == result) {
                                        showToast("设置失败");
                                    } else {
                                        showToast("设置失败");
                                    }
                                } else {
                                    commodity.setWearState(2);

                                    firstAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                showToast("设置失败");
                            }
                        });
                    }
                }
            }
        });
        firstRecyclerView.setAdapter(firstAdapter);

        secondAdapter = new BuyMyAvatarBoxAdapter(this, secondCommodities);
        // Mirrors the first page's callbacks, with category 2 as the second argument to
        // updateWearState and mount wording in the expiry message.
        secondAdapter.setRenewClickListener(new BuyMyAvatarBoxAdapter.OnRenewClickListener() {
            @Override
            public void onRenew(int position, ShoppingCommodityDomain commodity) {
                if (null != commodity) {
                    secondSelected = commodity;
                    String firstPrice = commodity.getShellPrice() + "/" + commodity.getDays() + "天";
                    secondPriceOne.setText(firstPrice);
                    String secondPrice = commodity.getPerpetualPrice() + "/永久";
                    secondPriceTwo.setText(secondPrice);

                    // -1 means there is no perpetual price
                    if (-1 == commodity.getPerpetualPrice()) {
                        secondPriceTwo.setVisibility(View.INVISIBLE);
                    } else {
                        secondPriceTwo.setVisibility(View.VISIBLE);
                    }

                    updatePriceSelection(secondPriceOne, secondPriceTwo, 1);
                    if (secondBuyLayout.getVisibility() != View.VISIBLE) {
                        secondBuyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onWear(int position, final ShoppingCommodityDomain commodity) {
                if (null != commodity) {
                    if (2 == commodity.getWearState()) {
                        ShoppingServiceImpl.getInstance().updateWearState(commodity.getCommodityId(), 2, 1, new ICommonListener() {
                            @Override
                            public void onSuccess(Object o) {
                                handleWearResult((Long) o);
                            }

                            public void handleWearResult(Long result) {
                                if (1 != result) {
                                    if (3 == result) {
                                        showToast("设置无效，请确认您的坐骑还在有效期内");
                                    } else if (2 == result) {
                                        showToast("设置失败");
                                    } else {
                                        showToast("设置失败");
                                    }
                                } else {
                                    // Same one-worn-at-a-time rule as the first page, applied to
                                    // secondCommodities.
                                    int selectedPosition = secondAdapter.getSelectedPosition();
                                    if ((-1 != selectedPosition) && (selectedPosition < secondCommodities.size())) {
                                        ShoppingCommodityDomain selectedCommodity = secondCommodities.get(selectedPosition);
                                        if (null != selectedCommodity) {
                                            selectedCommodity.setWearState(2);
                                        }
                                    }

                                    commodity.setWearState(1);

                                    secondAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                showToast("设置失败");
                            }
                        });
                    } else if (1 == commodity.getWearState()) {
                        ShoppingServiceImpl.getInstance().updateWearState(commodity.getCommodityId(), 2, 2, new ICommonListener() {
                            @Override
                            public void onSuccess(Object o) {
                                handleWearResult((Long) o);
                            }

                            public void handleWearResult(Long result) {
                                if (1 != result) {
                                    if (3 == result) {
                                        showToast("设置失败");
                                    } else if (2 == result) {
                                        showToast("设置失败");
                                    } else {
                                        showToast("设置失败");
                                    }
                                } else {
                                    // Set only on code 1, so a failed take-off leaves the item
                                    // shown as worn.
                                    commodity.setWearState(2);

                                    secondAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                showToast("设置失败");
                            }
                        });
                    }
                }
            }
        });
        secondRecyclerView.setAdapter(secondAdapter);

        // The order of insertion fixes the page positions. Position 0 is the first page and
        // position 1 is the second, and the dot indicators and tab titles rely on that order.
        pageViews.add(firstView);
        pageViews.add(secondView);

        MyViewPagerAdapter adapter = new MyViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // This listener only toggles the two dot images. setupWithViewPager below attaches its own
        // page listener for tab syncing.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        
        // Called after setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).select();
    }

    /**
     * Requests up to 20 category-1 items starting at firstOffset. The result handler decides from
     * that offset whether the response replaces or extends the list.
     */
    private void loadFirstPageData() {
        ShoppingServiceImpl.getInstance().getMyCommodities(1, firstOffset, 20, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleFirstPageResult((List<ShoppingCommodityDomain>) o);
            }

            public void handleFirstPageResult(List<ShoppingCommodityDomain> commodities) {
                // isLoading tells a load-more apart from everything else. Refreshes and the
                // initial load both end through finishRefreshing.
                if (!firstRefreshLayout.isLoading()) {
                    firstRefreshLayout.finishRefreshing();
                } else {
                    firstRefreshLayout.finishLoadmore();
                }

                // A null list leaves the current items untouched and shows the placeholder only if
                // nothing has been loaded yet.
                if (null != commodities) {
                    if (0 == firstOffset) {
                        firstCommodities.clear();
                    }

                    // The placeholder shows only when an offset-0 request returns nothing. An
                    // empty load-more at offset 20 hides it and leaves the list and offset
                    // unchanged.
                    if ((0 == commodities.size()) && (0 == firstOffset)) {
                        firstNoDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        firstNoDataLayout.setVisibility(View.GONE);
                    }

                    // The buy panel is hidden after every successful response, since the list
                    // behind it may have changed. It reappears on the next renew tap.
                    firstBuyLayout.setVisibility(View.GONE);

                    firstCommodities.addAll(commodities);
                    // The offset advances by the number actually received, so a short page of 7
                    // after 20 items moves it to 27.
                    firstOffset += commodities.size();

                    firstAdapter.notifyDataSetChanged();
                } else {
                    if (0 == firstOffset) {
                        firstNoDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (!firstRefreshLayout.isLoading()) {
                    firstRefreshLayout.finishRefreshing();
                } else {
                    firstRefreshLayout.finishLoadmore();
                }

                if (0 == firstOffset) {
                    firstNoDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same paging and placeholder rules as loadFirstPageData, using category 2 and the second
     * page's fields.
     */
    private void loadSecondPageData() {
        ShoppingServiceImpl.getInstance().getMyCommodities(2, secondOffset, 20, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleSecondPageResult((List<ShoppingCommodityDomain>) o);
            }

            public void handleSecondPageResult(List<ShoppingCommodityDomain> commodities) {
                if (!secondRefreshLayout.isLoading()) {
                    secondRefreshLayout.finishRefreshing();
                } else {
                    secondRefreshLayout.finishLoadmore();
                }

                if (null != commodities) {
                    if (0 == secondOffset) {
                        secondCommodities.clear();
                    }

                    if ((0 == commodities.size()) && (0 == secondOffset)) {
                        secondNoDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        secondNoDataLayout.setVisibility(View.GONE);
                    }

                    secondBuyLayout.setVisibility(View.GONE);

                    secondCommodities.addAll(commodities);
                    secondOffset += commodities.size();

                    secondAdapter.notifyDataSetChanged();
                } else {
                    if (0 == secondOffset) {
                        secondNoDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (!secondRefreshLayout.isLoading()) {
                    secondRefreshLayout.finishRefreshing();
                } else {
                    secondRefreshLayout.finishLoadmore();
                }

                if (0 == secondOffset) {
                    secondNoDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Marks one of the two price views selected and red and the other unselected and dark. An
     * index other than 1 or 2 changes nothing, leaving the previous selection in place.
     */
    private void updatePriceSelection(TextView priceOneTextView, TextView priceTwoTextView, int selectedIndex) {
        switch (selectedIndex) {
            case 1:
                priceOneTextView.setSelected(true);
                priceOneTextView.setTextColor(Color.parseColor("#ff3153"));
                priceTwoTextView.setSelected(false);
                priceTwoTextView.setTextColor(Color.parseColor("#1f1f1f"));
                break;
            case 2:
                priceOneTextView.setSelected(false);
                priceOneTextView.setTextColor(Color.parseColor("#1f1f1f"));
                priceTwoTextView.setSelected(true);
                priceTwoTextView.setTextColor(Color.parseColor("#ff3153"));
                break;
        }
    }

    /**
     * Builds the confirm message from the selected option. If neither option is selected, the
     * period text stays empty and timer type 1 is sent.
     */
    private void confirmRenew() {
        if (null != firstSelected) {
            String period = "";
            // 1 buys the limited period, 2 buys it permanently
            int timerType = 1;

            if (firstPriceOne.isSelected()) {
                period = firstSelected.getDays() + "天";
                timerType = 1;
            } else if (firstPriceTwo.isSelected()) {
                period = "永久";
                timerType = 2;
            }

            // Copied into a final local because the anonymous listener below captures it.
            final int priceType = timerType;

            String confirmMessage = "您将续费[" + firstSelected.getCommodityName() + "]" + " 有效期 " + period + ",是否继续?";
            DialogUtils.showTwoButtonDialog(this, "购买提示", confirmMessage, "取消", "确定续费", new DialogUtils.ClickListener() {
                @Override
                public void onConfirm() {
                    // The item id is read from firstSelected when the user confirms, and the
                    // chosen timer type goes along as the third argument.
                    ShoppingServiceImpl.getInstance().buyCommodity(firstSelected.getCommodityId(), 2, priceType, new ICommonListener() {
                        @Override
                        public void onSuccess(Object o) {
                            handleRenewResult((Long) o);
                        }

                        public void handleRenewResult(Long result) {
                            // The first page reloads from offset 0 before the result is checked,
                            // so it refreshes even on failure or a null result.
                            firstOffset = 0;
                            loadFirstPageData();

                            if (null == result) {
                                return;
                            }

                            // Result codes map as follows: 1 shows a dialog telling where to use
                            // the item, 2 means the login expired, 3 means the balance is too low,
                            // 5 means the item is already owned permanently, and 6 means it is off
                            // sale. Any other code gets the generic renew failure.
                            if (1 == result) {
                                DialogUtils.showOneButtonWithTextDialog(YYSMyAvatarBoxActivity.this, "您可在房间“+”里,点击“我的头饰”选择使用显示。", "知道了", new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                    }
                                });
                            } else if (2 == result) {
                                showToast("登录信息失效，请尝试重新登录");
                            } else if (3 == result) {
                                showToast("余额不足");
                            } else if (4 == result) {
                                showToast("续费失败");
                            } else if (5 == result) {
                                showToast("你已经永久拥有了该头饰，无需再次购买");
                            } else if (6 == result) {
                                showToast("头饰已下架，无法续费");
                            } else {
                                showToast("续费失败");
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            showToast("续费失败");
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            showToast("商品信息异常");
        }
    }

    /**
     * Works like confirmRenew, but for secondSelected, with buy wording and a second-page reload
     * afterward.
     */
    private void confirmBuy() {
        if (null != secondSelected) {
            String period = "";
            int timerType = 1;

            if (secondPriceOne.isSelected()) {
                period = secondSelected.getDays() + "天";
                timerType = 1;
            } else if (secondPriceTwo.isSelected()) {
                period = "永久";
                timerType = 2;
            }

            final int priceType = timerType;

            String confirmMessage = "您将购买[" + secondSelected.getCommodityName() + "]" + " 有效期 " + period + ",是否继续?";
            DialogUtils.showTwoButtonDialog(this, "购买提示", confirmMessage, "取消", "确定购买", new DialogUtils.ClickListener() {
                @Override
                public void onConfirm() {
                    ShoppingServiceImpl.getInstance().buyCommodity(secondSelected.getCommodityId(), 2, priceType, new ICommonListener() {
                        @Override
                        public void onSuccess(Object o) {
                            handleBuyResult((Long) o);
                        }

                        public void handleBuyResult(Long result) {
                            // The second page's list reloads from the start whatever the outcome,
                            // just as the renew path does.
                            secondOffset = 0;
                            loadSecondPageData();

                            if (null == result) {
                                return;
                            }

                            // Uses the same result codes as the renew path, with mount wording for
                            // codes 5 and 6.
                            if (1 == result) {
                                DialogUtils.showOneButtonWithTextDialog(YYSMyAvatarBoxActivity.this, "您可在商城我的商品选择使用显示。", "知道了", new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                    }
                                });
                            } else if (2 == result) {
                                showToast("登录信息失效，请尝试重新登录");
                            } else if (3 == result) {
                                showToast("余额不足");
                            } else if (4 == result) {
                                showToast("购买失败");
                            } else if (5 == result) {
                                showToast("你已经永久拥有了该坐骑，无需再次购买");
                            } else if (6 == result) {
                                showToast("坐骑已下架，无法购买");
                            } else {
                                showToast("购买失败");
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            showToast("购买失败");
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            showToast("商品信息异常");
        }
    }

    /**
     * Reached from the title's right-hand text through onClick.
     */
    private void openExpiredPage() {
        startActivity(new Intent(this, YYSExpiredActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the title's right-hand text are registered with this listener.
        // Page buttons use their own anonymous listeners.
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
            }
            break;
            case R.id.tv_title_right: {
                openExpiredPage();
            }
            break;
        }
    }

    /**
     * Serves the pre-built page views rather than creating them. The page count comes from the
     * title array, so the pages list must hold at least as many views as there are titles.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> pages;
        private String[] tabTitles;

        public MyViewPagerAdapter(List<View> pages) {
            this.pages = pages;
            tabTitles = MyUtils.getStringArray(R.array.tab_my_avatar_box);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but stays in pages, so a later instantiateItem re-adds the same
            // instance with its list and scroll state.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which is why isViewFromObject can compare
            // by identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Shows only the dot of the selected page. Positions other than 0 and 1 leave both dots as
     * they were.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                dotOne.setVisibility(View.VISIBLE);
                dotTwo.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                dotOne.setVisibility(View.INVISIBLE);
                dotTwo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
