/*
 * Lists grab orders in pages of 20 with pull-to-refresh and load-more, and opens a detail screen
 * for a tapped order. All loads go through loadOrders, which rewrites the shared `orders` list,
 * stops the right refresh gesture, and shows a no-data view when the list is empty. The first load
 * comes from startRefresh in onCreate, and later resumes reload from offset 0.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.adapter.GrabOrderListAdapter;
import cn.welvonia.domain.RapidOrderDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IRapidOrderServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSGrabOrderActivity extends YYSBaseActivity implements View.OnClickListener {
    /*返回键*/
    private ImageView backButton;
    /*下拉刷新*/
    private TwinklingRefreshLayout refreshLayout;
    /*显示内容*/
    private RecyclerView recyclerView;
    /*列表适配器*/
    private GrabOrderListAdapter adapter;
    /*无数据提示*/
    private LinearLayout noDataLayout;

    /**
     * Shared with the adapter and mutated in place, so notifyDataSetChanged reflects every load.
     */
    private List<RapidOrderDomain> orders = new ArrayList<>();

    /**
     * Because onCreate already starts a refresh, the first resume is skipped to avoid loading
     * twice. Only later resumes reload.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grab_order_activity);

        initViews();
        initOrderList();

        refreshLayout.startRefresh();

    }

    /**
     * 界面、事件初始化
     */
    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        noDataLayout = (LinearLayout) findView(R.id.no_data_layout);

        backButton.setOnClickListener(this);
    }
    private void initOrderList() {
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GrabOrderListAdapter(this, orders);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GrabOrderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RapidOrderDomain channelDomain, int position) {
                Intent intent = new Intent(hostActivity, YYSGrabOrderDetailActivity.class);
                // The order travels as a Serializable extra. The detail screen reads it back under
                // the same key.
                intent.putExtra("tag_grab_order", channelDomain);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadOrders(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The offset is the number of orders already shown, not a page number.
                loadOrders(orders.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstResume) {
            loadOrders(0);
        } else {
            firstResume = false;
        }
    }

    private void loadOrders(final int page) {
        IRapidOrderServiceImpl.getInstance().getRapidOrderList(page, 20, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleOrderList((List<RapidOrderDomain>) object);
            }

            public void handleOrderList(List<RapidOrderDomain> result) {
                // Clearing happens before the null check, so a null or empty first page leaves the
                // list empty.
                if (page == 0) {
                    orders.clear();
                }
                if (result != null && result.size() > 0) {
                    orders.addAll(result);
                }
                adapter.notifyDataSetChanged();
                // The finish call is chosen by offset: 0 ends a refresh, anything else ends a
                // load-more.
                if (page == 0) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
                // Records the size of this batch only, 0 when the result is null, not the total
                // shown.
                AppConfig.setGrabOrder(true, result != null ? result.size() : 0);
                if (orders.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the no-data view is shown even when orders from earlier loads are
                // still listed.
                noDataLayout.setVisibility(View.VISIBLE);
                if (page == 0) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

        });
    }
}
