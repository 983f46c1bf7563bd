/*
 * Shows the user's expired commodities in a paged, pull-to-refresh list and lets them buy one
 * again. Tapping buy on a row stores that row in selectedCommodity, fills the two price options
 * and shows the buy bar. The buy button asks for confirmation in a dialog, then calls the shopping
 * service with the chosen option type. The offset field counts the items loaded so far; it is
 * reset to zero on pull-to-refresh and after every purchase reply, so the next load replaces the
 * list instead of adding to it.
 */
package cn.welvonia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.ExpiredMyAvatarBoxAdapter;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class YYSExpiredActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout buyLayout;
    private TextView priceOneView, priceTwoView, buyButton;
    private LinearLayout noDataLayout;

    /**
     * Created in initData and never reassigned, so the instance given to the adapter in setUpList
     * is the one that the load callbacks clear and fill.
     */
    private List<ShoppingCommodityDomain> commodities;
    private ExpiredMyAvatarBoxAdapter adapter;
    /**
     * Set only by a row's buy click. While it is null, buyCommodity shows an error toast instead
     * of the confirmation dialog.
     */
    private ShoppingCommodityDomain selectedCommodity;
    /**
     * Number of items received so far, sent as the start index of the next page. For example,
     * after pages of 20 and 13 items it is 33.
     */
    private int offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired);
        // initData and initViews must run before initList, because setUpList hands commodities to
        // the adapter and the load callbacks use the views found here.
        initData();
        initViews();
        initList();
    }

    private void initData() {
        commodities = new ArrayList<>();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_expired);
        recyclerView = (RecyclerView) findView(R.id.rv_expired);
        buyLayout = (LinearLayout) findView(R.id.ll_my_avatar_box_buy);
        priceOneView = (TextView) findView(R.id.tv_my_avatar_box_price_one);
        priceTwoView = (TextView) findView(R.id.tv_my_avatar_box_price_two);
        buyButton = (TextView) findView(R.id.tv_my_avatar_box_price_buy);
        noDataLayout = (LinearLayout) findView(R.id.ll_my_avatar_box_no_data);

        // The two price views act as a pair of radio buttons through selectPrice. buyCommodity
        // later reads their selected state to choose the purchase type.
        priceOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrice(priceOneView, priceTwoView, 1);
            }
        });
        priceTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPrice(priceOneView, priceTwoView, 2);
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyCommodity();
            }
        });
        // Only the back button goes through the activity's own onClick. The other views use
        // anonymous listeners.
        backButton.setOnClickListener(this);
    }


    private void initList() {
        setUpList();
        loadCommodities();
    }

    private void setUpList() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            // pull to refresh: start again from the first page
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                offset = 0;
                loadCommodities();
            }

            // load more: continue from the current offset
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadCommodities();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new ExpiredMyAvatarBoxAdapter(this, commodities);
        adapter.setBuyClickListener(new ExpiredMyAvatarBoxAdapter.OnBuyClickListener() {
            @Override
            public void onBuy(int position, ShoppingCommodityDomain selected) {
                if (null != selected) {
                    selectedCommodity = selected;

                    // Builds a label such as "30/7天" from a shell price of 30 and 7 days.
                    String priceOne = selected.getShellPrice() + "/" + selected.getDays() + "天";
                    priceOneView.setText(priceOne);
                    String priceTwo = selected.getPerpetualPrice() + "/永久";
                    priceTwoView.setText(priceTwo);

                    // A perpetual price of -1 hides option two. INVISIBLE keeps its space, so the
                    // bar's layout does not shift, although the text "-1/永久" is still set.
                    if (-1L == selected.getPerpetualPrice()) {
                        priceTwoView.setVisibility(View.INVISIBLE);
                    } else {
                        priceTwoView.setVisibility(View.VISIBLE);
                    }

                    // Option one is selected again for each newly chosen row, so an earlier choice
                    // of option two, which may now be hidden, does not carry over.
                    selectPrice(priceOneView, priceTwoView, 1);

                    if (buyLayout.getVisibility() != View.VISIBLE) {
                        buyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void buyCommodity() {
        if (null != selectedCommodity) {
            String price = "";
            // If neither view is selected, the dialog shows an empty period and the type defaults
            // to 1.
            int type = 1;
            if (priceOneView.isSelected()) {
                price = selectedCommodity.getDays() + "天";
                type = 1;
            } else if (priceTwoView.isSelected()) {
                price = "永久";
                type = 2;
            }
            // Copied into a final local so the anonymous dialog listener can capture it.
            final int finalType = type;
            DialogUtils.showTwoButtonDialog(this, "购买提示", "您将购买[" + selectedCommodity.getCommodityName() + "] 有效期 " + price + ",是否继续?", "取消", "确定购买", new DialogUtils.ClickListener() {
                @Override
                public void onConfirm() {
                    // The second argument is the constant 2. The third is the chosen option, 1 or
                    // 2.
                    ShoppingServiceImpl.getInstance().buyCommodity(selectedCommodity.getCommodityId(), 2, finalType, new ICommonListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The reply payload is cast to Long, so a payload of any other type
                            // would throw a ClassCastException here.
                            handleBuyResult((Long) obj);
                        }

                        public void handleBuyResult(Long result) {
                            // The list reloads from the first page on every successful reply,
                            // including null and failure codes, before the result is examined.
                            offset = 0;
                            loadCommodities();
                            if (null != result) {
                                // Code 1 opens a dialog whose usage hint depends on whether
                                // classify is 2. Codes 2, 3, 5 and 6 show specific toasts for
                                // login, balance, already owned and delisted. Code 4 and any
                                // unknown code show a generic failure. A null result shows
                                // nothing.
                                if (1L == result.longValue()) {

                                    String classify;

                                    if (2 == selectedCommodity.getClassify()) {
                                        classify = "您可在商城我的商品选择使用显示。";
                                    } else {
                                        classify = "您可在房间“+”里,点击“我的头饰”选择使用显示。";
                                    }

                                    DialogUtils.showOneButtonWithTextDialog(YYSExpiredActivity.this, classify, "知道了", new DialogUtils.OnClickListener() {
                                        @Override
                                        public void onConfirm() {

                                        }
                                    });
                                } else if (2L == result.longValue()) {
                                    showToast("登录信息失效，请尝试重新登录");
                                } else if (3L == result.longValue()) {
                                    showToast("余额不足");
                                } else if (4L == result.longValue()) {
                                    showToast("购买失败");
                                } else if (5L == result.longValue()) {
                                    String message = "你已经永久拥有了该头饰，无需再次购买";
                                    if (2 == selectedCommodity.getClassify()) {
                                        message = "你已经永久拥有了该坐骑，无需再次购买";
                                    }
                                    showToast(message);
                                } else if (6L == result.longValue()) {
                                    String message = "头饰已下架，无法购买";
                                    if (2 == selectedCommodity.getClassify()) {
                                        message = "坐骑已下架，无法购买";
                                    }
                                    showToast(message);
                                } else {
                                    showToast("购买失败");
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // A service error only shows a toast; unlike success, it does not
                            // reload the list.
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

    private void loadCommodities() {
        // Requests a page of up to 20 items starting at offset.
        ShoppingServiceImpl.getInstance().getMyExpiredCommodities(offset, 20, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                handleCommodities((List<ShoppingCommodityDomain>) obj);
            }

            public void handleCommodities(List<ShoppingCommodityDomain> list) {

                // Stops whichever indicator started this load: the load-more one if it is active,
                // otherwise the refresh one.
                if (!refreshLayout.isLoadingMore()) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }


                if (null != list) {
                    // An offset of zero means a first load or a refresh, so the old rows are
                    // dropped before the new page is added.
                    if (offset == 0) {
                        commodities.clear();
                    }
                    // The empty view appears only when the first page is empty. An empty later
                    // page adds nothing and hides the empty view.
                    if (0 == list.size() && offset == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    // The buy bar is hidden after every successful load, so the user has to pick a
                    // row again. selectedCommodity still keeps its previous value.
                    buyLayout.setVisibility(View.GONE);
                    commodities.addAll(list);
                    // The offset advances by the number of items actually returned, so a short
                    // page such as 13 items moves it from 20 to 33.
                    offset = offset + list.size();

                    adapter.notifyDataSetChanged();

                } else {
                    // A null list leaves the rows and offset unchanged and shows the empty view
                    // only when nothing has been paged in.
                    if (offset == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Exception e) {

                if (!refreshLayout.isLoadingMore()) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }

                // After a pull-to-refresh, offset is zero while the earlier rows are still
                // present, because rows are cleared only on success. The empty view can therefore
                // appear here while those rows remain.
                if (offset == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Handles position 1 or 2. Any other value leaves both views unchanged.
     */
    private void selectPrice(TextView priceOne, TextView priceTwo, int position) {
        switch (position) {
            case 1:
                priceOne.setSelected(true);
                priceOne.setTextColor(Color.parseColor("#ff3153"));
                priceTwo.setSelected(false);
                priceTwo.setTextColor(Color.parseColor("#1f1f1f"));
                break;
            case 2:
                priceOne.setSelected(false);
                priceOne.setTextColor(Color.parseColor("#1f1f1f"));
                priceTwo.setSelected(true);
                priceTwo.setTextColor(Color.parseColor("#ff3153"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
