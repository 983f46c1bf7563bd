/*
 * Shows paged account detail records in one of two layouts, chosen by the my_profit_type intent
 * extra before the layout is set: a single order-revenue list, or a two-tab pager of income and
 * expense reward records. initViews builds the lists, adapters and pull-to-refresh listeners for
 * the chosen layout, and loadData then makes the first requests. Each load method asks the account
 * service for 10 records from its offset. Its callback clears the backing list on refresh, appends
 * new items, advances the offset and toggles the empty-state view. The order list and the income
 * tab share offset and refreshing, while the expense tab keeps its own pair, so the two tabs page
 * independently.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.adapter.ExceptionalListAdapter;
import cn.welvonia.adapter.ExceptionalPlayListAdapter;
import cn.welvonia.domain.OrderRevenueDetailModelDomain;
import cn.welvonia.domain.RewardDetailModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSExceptionalDetailActivity extends YYSBaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView dot1, dot2;

    private ImageView backButton;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;//暂无数据布局
    private TwinklingRefreshLayout incomeRefreshLayout;

    private RecyclerView pageIncomeRecyclerView;
    private LinearLayout pageIncomeNoDataLayout;//暂无数据布局
    private TwinklingRefreshLayout pageIncomeRefreshLayout;
    private RecyclerView pageExpendRecyclerView;
    private LinearLayout pageExpendNoDataLayout;//暂无数据布局
    private TwinklingRefreshLayout pageExpendRefreshLayout;

    /**
     * Next record offset for the order list or the income tab; only one of them exists on a given
     * screen. It grows by the size of each non-empty reply and is reset to 0 on pull-to-refresh.
     */
    private int offset;
    /**
     * Next record offset for the expense tab, kept separate so its paging does not move the income
     * tab's offset.
     */
    private int expendOffset;
    /**
     * True when the pending order or income request came from pull-to-refresh, so the reply
     * replaces the list and stops the refresh spinner; false means append and stop load-more. It
     * starts false, so the first load from loadData is handled as a load-more.
     */
    private boolean refreshing;
    /**
     * Same role as refreshing, for the expense tab only.
     */
    private boolean expendRefreshing;
    private ExceptionalPlayListAdapter incomeAdapter;
    private ExceptionalPlayListAdapter expendAdapter;
    private ExceptionalListAdapter orderAdapter;

    /**
     * The adapters are built over these lists, so the lists are changed in place with clear and
     * addAll and never replaced.
     */
    private List<OrderRevenueDetailModelDomain> orderRevenueList = new ArrayList<>();
    private List<RewardDetailModelDomain> rewardIncomeList = new ArrayList<>();
    private List<RewardDetailModelDomain> rewardExpendList = new ArrayList<>();

    //1：订单收益明细，其他：收益/支出两页明细
    private int profitType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the extra is absent, which selects the single order-revenue layout;
        // any other value gets the tabbed layout.
        profitType = getIntent().getIntExtra("my_profit_type", 1);
        if(1==profitType){
            setContentView(R.layout.activity_exceptional_detail_order);
        }else {
            setContentView(R.layout.activity_exceptional_detail);
        }
        // Views must be bound and adapters attached before loadData, because the load callbacks
        // write into the adapters, spinners and empty-state views.
        initViews();
        loadData();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        dot1 = (ImageView) findView(R.id.iv_dian1);
        dot2 = (ImageView) findView(R.id.iv_dian2);
        viewPager = (ViewPager) findView(R.id.viewPager);

        incomeRefreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_income_layout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        noDataLayout = (LinearLayout) findView(R.id.no_data_layout);

        backButton.setOnClickListener(this);

        if (1 == profitType) {
            FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            if (1 == profitType) {
                orderAdapter = new ExceptionalListAdapter(this, orderRevenueList);
                recyclerView.setAdapter(orderAdapter);
            } else {
                incomeAdapter = new ExceptionalPlayListAdapter(this, rewardIncomeList);
                recyclerView.setAdapter(incomeAdapter);
            }
            // Refresh restarts from offset 0 and marks the reply to replace the list. Load-more
            // keeps the current offset, so the next 10 records follow those already shown.
            incomeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    offset = 0;
                    refreshing = true;
                    loadOrderRevenue();
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    refreshing = false;
                    loadOrderRevenue();
                }
            });
        } else {
            // Both pages are inflated up front and kept for the activity's lifetime; the pager
            // adapter only attaches and detaches these same views.
            List<View> pages = new ArrayList<>();
            View page1 = getLayoutInflater().inflate(R.layout.view_incom_detail, null);
            View page2 = getLayoutInflater().inflate(R.layout.view_expend_detail, null);

            //收入明细
            pageIncomeRefreshLayout = (TwinklingRefreshLayout) page1.findViewById(R.id.refresh_income_layout);
            pageIncomeRecyclerView = (RecyclerView) page1.findViewById(R.id.mRecyclerView);
            pageIncomeNoDataLayout = (LinearLayout) page1.findViewById(R.id.no_data_layout);
            //支出明细
            pageExpendRefreshLayout = (TwinklingRefreshLayout) page2.findViewById(R.id.refresh_income_layout);
            pageExpendRecyclerView = (RecyclerView) page2.findViewById(R.id.mRecyclerView);
            pageExpendNoDataLayout = (LinearLayout) page2.findViewById(R.id.no_data_layout);

            // Each RecyclerView gets its own layout manager, because one layout manager cannot be
            // attached to two RecyclerViews.
            FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this);
            pageIncomeRecyclerView.setLayoutManager(layoutManager);
            incomeAdapter = new ExceptionalPlayListAdapter(this, rewardIncomeList);
            pageIncomeRecyclerView.setAdapter(incomeAdapter);
            // The two tabs use the same adapter class and differ only in the mode passed here.
            incomeAdapter.setMode(ExceptionalPlayListAdapter.MODE_CHARM);
            pageIncomeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    offset = 0;
                    refreshing = true;
                    loadIncome();
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    refreshing = false;
                    loadIncome();
                }
            });

            FixLinearLayoutManager layoutManager1 = new FixLinearLayoutManager(this);
            pageExpendRecyclerView.setLayoutManager(layoutManager1);
            expendAdapter = new ExceptionalPlayListAdapter(this, rewardExpendList);
            pageExpendRecyclerView.setAdapter(expendAdapter);
            expendAdapter.setMode(ExceptionalPlayListAdapter.MODE_SHELL);
            pageExpendRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    expendOffset = 0;
                    expendRefreshing = true;
                    loadExpend();
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    expendRefreshing = false;
                    loadExpend();
                }
            });
            pages.add(page1);
            pages.add(page2);
            GiftViewPagerAdapter pagerAdapter = new GiftViewPagerAdapter(pages);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new GiftOnPageChangeListener());
            tabLayout.setupWithViewPager(viewPager);
            // Selects the first tab explicitly, so the income page is shown on entry.
            tabLayout.getTabAt(0).select();
        }
    }

    /**
     * Issues the first requests. In tab mode both tabs load at once: each uses its own offset
     * field, and the income request reads the shared refreshing flag.
     */
    private void loadData() {
        if (1 == profitType) {
            loadOrderRevenue();
        } else {
            loadIncome();
            loadExpend();
        }
    }

    private void loadOrderRevenue() {
        // Requests a page of 10 starting at offset; the reply is cast to a list of order revenue
        // records.
        IAccountServiceImpl.getInstance().getOrderRevenueDetail(offset, 10, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                onOrderRevenueLoaded((List<OrderRevenueDetailModelDomain>) result);
            }

            @Override
            public void onError(Exception error) {
                // On failure the empty-state view is shown only if nothing has been loaded yet, so
                // rows already shown stay visible, and whichever spinner started the request is
                // stopped.
                if (orderRevenueList.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                if (refreshing) {
                    incomeRefreshLayout.finishRefreshing();
                } else {
                    incomeRefreshLayout.finishLoadmore();
                }
            }

            public void onOrderRevenueLoaded(List<OrderRevenueDetailModelDomain> list) {
                // Example: after load-mores that return 10 and then 4 records, offset is 14. A
                // refresh sets it to 0, this branch clears the list, and 10 new records bring
                // offset back to 10.
                if (refreshing) {
                    orderRevenueList.clear();
                    incomeRefreshLayout.finishRefreshing();
                } else {
                    incomeRefreshLayout.finishLoadmore();
                }
                // A null or empty reply leaves the list, offset and adapter unchanged, so repeated
                // load-more at the end keeps asking from the same offset.
                if (list != null && list.size() > 0) {
                    orderRevenueList.addAll(list);
                    offset += list.size();
                    orderAdapter.notifyDataSetChanged();
                }
                // Empty-state visibility follows the whole list, not this reply, so an empty later
                // page does not hide rows already shown.
                if (orderRevenueList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same flow as loadOrderRevenue for the income tab, and it uses the same offset and refreshing
     * fields.
     */
    private void loadIncome() {
        IAccountServiceImpl.getInstance().getRewardIncomeDetail(offset, 10, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                onIncomeLoaded((List<RewardDetailModelDomain>) result);
            }

            @Override
            public void onError(Exception error) {
                if (rewardIncomeList.size() == 0) {
                    pageIncomeNoDataLayout.setVisibility(View.VISIBLE);
                }
                if (refreshing) {
                    pageIncomeRefreshLayout.finishRefreshing();
                } else {
                    pageIncomeRefreshLayout.finishLoadmore();
                }
            }

            public void onIncomeLoaded(List<RewardDetailModelDomain> list) {
                if (refreshing) {
                    rewardIncomeList.clear();
                    pageIncomeRefreshLayout.finishRefreshing();
                } else {
                    pageIncomeRefreshLayout.finishLoadmore();
                }
                if (list != null && list.size() > 0) {
                    rewardIncomeList.addAll(list);
                    offset += list.size();
                    incomeAdapter.notifyDataSetChanged();
                }
                if (rewardIncomeList.size() > 0) {
                    pageIncomeNoDataLayout.setVisibility(View.GONE);
                } else {
                    pageIncomeNoDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same flow for the expense tab, using expendOffset and expendRefreshing in place of the
     * shared fields.
     */
    private void loadExpend() {
        IAccountServiceImpl.getInstance().getRewardExpendDetail(expendOffset, 10, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                onExpendLoaded((List<RewardDetailModelDomain>) result);
            }

            @Override
            public void onError(Exception error) {
                if (rewardExpendList.size() == 0) {
                    pageExpendNoDataLayout.setVisibility(View.VISIBLE);
                }
                if (expendRefreshing) {
                    pageExpendRefreshLayout.finishRefreshing();
                } else {
                    pageExpendRefreshLayout.finishLoadmore();
                }
            }

            public void onExpendLoaded(List<RewardDetailModelDomain> list) {
                if (expendRefreshing) {
                    rewardExpendList.clear();
                    pageExpendRefreshLayout.finishRefreshing();
                } else {
                    pageExpendRefreshLayout.finishLoadmore();
                }
                if (list != null && list.size() > 0) {
                    rewardExpendList.addAll(list);
                    expendOffset += list.size();
                    expendAdapter.notifyDataSetChanged();
                }
                if (rewardExpendList.size() > 0) {
                    pageExpendNoDataLayout.setVisibility(View.GONE);
                } else {
                    pageExpendNoDataLayout.setVisibility(View.VISIBLE);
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
        }
    }

    /**
     * Serves the two prebuilt page views. The page count comes from the titles array, so pages
     * must hold at least as many views as there are titles.
     */
    private class GiftViewPagerAdapter extends PagerAdapter {
        public List<View> pages;
        private String[] titles;

        public GiftViewPagerAdapter(List<View> pages) {
            this.pages = pages;
            titles = new String[]{"收益明细", "支出明细"};
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only removed from the container, not discarded, so instantiateItem can
            // add the same instance back when the page returns.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key object, which isViewFromObject matches
            // by identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    private class GiftOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Moves the indicator dot to the selected tab; positions other than 0 and 1 leave both
            // dots as they are.
            if (position == 0) {
                dot1.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                dot1.setVisibility(View.INVISIBLE);
                dot2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

}
