/*
 * Shows two swipeable order lists, placed orders and accepted orders, each on its own page with
 * its own refresh layout, empty layout and adapter. initViews builds both pages and wires them to
 * a ViewPager and TabLayout. initListeners connects each refresh layout to its loader and each
 * adapter to the detail screen, and onCreate then starts a refresh on both. Each loader asks the
 * order service for pageSize items from an offset: offset 0 replaces its list, and a larger offset
 * appends. Coming back to the screen reloads the first page of both lists.
 */
package cn.welvonia.activity;

import android.content.Intent;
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
import cn.welvonia.adapter.MyOrderAcceptAdapter;
import cn.welvonia.adapter.MyOrderAdapter;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSOrderManagerActivity extends YYSBaseActivity implements View.OnClickListener {
    private RecyclerView orderRecyclerView;
    private RecyclerView acceptRecyclerView;
    private LinearLayout orderNoDataLayout;
    private LinearLayout acceptNoDataLayout;
    private MyOrderAdapter orderAdapter;
    private MyOrderAcceptAdapter acceptAdapter;
    private ImageView backButton;

    private TabLayout tabLayout;
    private ImageView dotOne;
    private ImageView dotTwo;
    private ViewPager viewPager;
    private TwinklingRefreshLayout orderRefreshLayout;
    private TwinklingRefreshLayout acceptRefreshLayout;
    private List<OrderDomain> orders = new ArrayList<>();
    private List<OrderDomain> acceptOrders = new ArrayList<>();
    /**
     * Page size for both lists. Load-more asks from the current list size, so 20 loaded orders
     * give offset 20.
     */
    private int pageSize = 20;
    /**
     * Lets onResume skip its first call, which comes right after onCreate has already started both
     * refreshes.
     */
    private boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manager);
        initViews();
        initListeners();
        // initViews must run first because initListeners sets click listeners on the adapters.
        // initListeners must run before these calls so the refresh listeners are already
        // registered.
        orderRefreshLayout.startRefresh();
        acceptRefreshLayout.startRefresh();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        dotOne = (ImageView) findViewById(R.id.iv_dian1);
        dotTwo = (ImageView) findViewById(R.id.iv_dian2);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        backButton.setOnClickListener(this);

        List<View> pageViewsList = new ArrayList<View>();
        // Pages are inflated without a parent; the pager adapter adds them to and removes them
        // from its container.
        View page1 = getLayoutInflater().inflate(R.layout.layout_order_manager,null);
        View page2 = getLayoutInflater().inflate(R.layout.layout_order_manager2,null);

        // Both pages use the same view ids, so each lookup is made on its own page view rather
        // than on the activity.
        orderRefreshLayout = (TwinklingRefreshLayout) page1.findViewById(R.id.refreshLayout);
        orderRecyclerView = (RecyclerView) page1.findViewById(R.id.mRecyclerView);
        orderNoDataLayout = (LinearLayout) page1.findViewById(R.id.no_data_layout);

        acceptRefreshLayout = (TwinklingRefreshLayout) page2.findViewById(R.id.refreshLayout);
        acceptRecyclerView = (RecyclerView) page2.findViewById(R.id.mRecyclerView);
        acceptNoDataLayout = (LinearLayout) page2.findViewById(R.id.no_data_layout);

        FixLinearLayoutManager orderLayoutManager = new FixLinearLayoutManager(this);
        orderRecyclerView.setLayoutManager(orderLayoutManager);
        FixLinearLayoutManager acceptLayoutManager = new FixLinearLayoutManager(this);
        acceptRecyclerView.setLayoutManager(acceptLayoutManager);

        orderAdapter = new MyOrderAdapter(this, orders);
        orderRecyclerView.setAdapter(orderAdapter);
        acceptAdapter = new MyOrderAcceptAdapter(this, acceptOrders);
        acceptRecyclerView.setAdapter(acceptAdapter);

        pageViewsList.add(page1);
        pageViewsList.add(page2);
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(pageViewsList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        tabLayout.setupWithViewPager(viewPager);
        // Selects the first tab at start.
        tabLayout.getTabAt(0).select();

    }

    private void initListeners() {
        orderRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refresh reloads from offset 0, which replaces the list.
                loadMyOrders(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more continues after the orders already held.
                loadMyOrders(orders.size());
            }
        });

        acceptRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadAcceptedOrders(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadAcceptedOrders(acceptOrders.size());
            }
        });

        orderAdapter.setOnItemClickListener(new MyOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrderDomain order, int position) {
                Intent intent = new Intent(hostActivity, YYSOrderDetailActivity.class);
                intent.putExtra("tag_my_order", order);
                // order_my_isaccept tells the detail screen which list the order came from: 0 for
                // placed orders, 1 for accepted ones.
                intent.putExtra("order_my_isaccept", 0);
                startActivity(intent);
            }
        });

        acceptAdapter.setOnItemClickListener(new MyOrderAcceptAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrderDomain order, int position) {
                Intent intent = new Intent(hostActivity, YYSOrderDetailActivity.class);
                intent.putExtra("tag_my_order", order);
                intent.putExtra("order_my_isaccept", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the first page is loaded by the refresh started in onCreate
        if (!isFirstResume) {
            // Later resumes, such as returning from the detail screen, reload the first page of
            // both lists directly, without starting the refresh header.
            loadMyOrders(0);
            loadAcceptedOrders(0);
        } else {
            isFirstResume = false;
        }
    }

    private void loadMyOrders(final int offset) {
        IOrderServiceImpl.getInstance().queryMyOrders(offset, pageSize, new ICommonListener() {
            @Override
            public void onSuccess(Object res) {
                handleOrders((List<OrderDomain>) res);
            }

            // A non-empty page replaces the list at offset 0 and appends otherwise. An empty page
            // clears the list and shows the empty layout only at offset 0; an empty load-more
            // leaves everything as it was.
            private void handleOrders(List<OrderDomain> res) {
                if (res != null && res.size() > 0) {
                    if (offset == 0) {
                        orders.clear();
                    }
                    orders.addAll(res);
                    orderNoDataLayout.setVisibility(View.GONE);
                } else {
                    if (offset == 0) {
                        orders.clear();
                        orderNoDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                orderAdapter.notifyDataSetChanged();
                // isLoading tells whether this response answers a load-more, so the footer is
                // closed; otherwise the refresh header is closed.
                if(orderRefreshLayout.isLoading()){
                    orderRefreshLayout.finishLoadmore();
                }else{
                    orderRefreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failure shows the empty layout but leaves the list contents untouched.
                orderNoDataLayout.setVisibility(View.VISIBLE);
                if(orderRefreshLayout.isLoading()){
                    orderRefreshLayout.finishLoadmore();
                }else{
                    orderRefreshLayout.finishRefreshing();
                }
            }
        });
    }

    private void loadAcceptedOrders(final int offset) {
        IOrderServiceImpl.getInstance().queryAcceptedOrders(offset, pageSize, new ICommonListener() {
            @Override
            public void onSuccess(Object res) {
                handleAcceptedOrders((List<OrderDomain>) res);
            }

            // Same rules as for placed orders, applied to acceptOrders and the second page.
            private void handleAcceptedOrders(List<OrderDomain> res) {
                if (res != null && res.size() > 0) {
                    if (offset == 0) {
                        acceptOrders.clear();
                    }
                    acceptOrders.addAll(res);
                    acceptNoDataLayout.setVisibility(View.GONE);
                } else {
                    if (offset == 0) {
                        acceptOrders.clear();
                        acceptNoDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                acceptAdapter.notifyDataSetChanged();
                if(acceptRefreshLayout.isLoading()){
                    acceptRefreshLayout.finishLoadmore();
                }else{
                    acceptRefreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onError(Exception e) {
                acceptNoDataLayout.setVisibility(View.VISIBLE);
                if(acceptRefreshLayout.isLoading()){
                    acceptRefreshLayout.finishLoadmore();
                }else{
                    acceptRefreshLayout.finishRefreshing();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after finishing, so both the back button and system back leave with the same
        // custom animation.
        overridePendingTransition(R.anim.pre_enter_x, R.anim.pre_exit_x);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps both page views for the pager's lifetime and only attaches or detaches them.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> pageViews;
        private String[] tabNames;

        public MyViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
            tabNames = MyUtils.getStringArrayRes(R.array.tab_names2);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows the tab_names2 array, so the array must not hold more entries
            // than pageViews, or instantiateItem would index past the list.
            return tabNames.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is enough to match a view
            // to its key.
            return view == object;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Moves the dot indicator to the selected page; any other position leaves the dots
            // unchanged.
            if (position == 0) {
                dotOne.setVisibility(View.VISIBLE);
                dotTwo.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                dotOne.setVisibility(View.INVISIBLE);
                dotTwo.setVisibility(View.VISIBLE);
            }
        }
    }
}
