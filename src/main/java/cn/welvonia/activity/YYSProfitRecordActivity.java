/*
 * Shows a paged, pull-to-refresh list of profit records, where the "profitType" intent extra picks
 * one of two record kinds. onCreate reads that extra and creates both backing lists, finds the
 * views, then binds the adapter for the chosen kind and fetches the first page. Refresh resets the
 * shared offset to zero and sets the refreshing flag, so the next reply replaces the list.
 * Load-more keeps the offset, so its reply is appended. Each non-empty reply advances the offset
 * by the number of records received. Every reply or error ends the refresh or load-more animation
 * that the flag points to.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.adapter.ProfitRecordOrderAdapter;
import cn.welvonia.adapter.ProfitRecordPlayAdapter;
import cn.welvonia.domain.AccountWithdrawModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益记录
 */
public class YYSProfitRecordActivity extends YYSBaseActivity implements View.OnClickListener {

    /**
     * Set by the refresh and load-more callbacks just before each fetch, and read by the reply
     * handlers to choose between clearing the list with finishRefreshing and appending with
     * finishLoadmore. The initial load in onCreate runs with it still false, so the first page is
     * appended and ends with finishLoadmore.
     */
    private boolean refreshing;
    /**
     * Value 1 binds orderRecords and requests kind 0 from the service; value 2 binds playRecords
     * and requests kind 1. Any other value binds no adapter and loads nothing.
     */
    private int profitType = 1;
    private ImageView backView;
    /**
     * Position of the next record to request, equal to the number of records received since the
     * last refresh; after pages of 10 and then 4 records it is 14.
     */
    private int offset;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<AccountWithdrawModelDomain> orderRecords;
    private List<AccountWithdrawModelDomain> playRecords;
    private ProfitRecordOrderAdapter orderAdapter;
    private ProfitRecordPlayAdapter playAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_record);
        initData();
        initViews();
        initListAndLoad();
    }

    private void initData() {
        // A missing extra falls back to 1.
        profitType = getIntent().getIntExtra("profitType", 1);
        orderRecords = new ArrayList<>();
        playRecords = new ArrayList<>();
    }

    private void initViews() {
        backView = (ImageView) findView(R.id.iv_back);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_income_layout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        backView.setOnClickListener(this);
    }

    private void initListAndLoad() {
        initList();
        loadProfitRecords();
    }

    private void initList() {
        FixLinearLayoutManager manager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Only the adapter for the current kind is created and the other stays null, so each reply
        // branch below notifies only its own adapter.
        if(1 == profitType){
            orderAdapter = new ProfitRecordOrderAdapter(this, orderRecords);
            recyclerView.setAdapter(orderAdapter);
        }else if(2 == profitType){
            playAdapter = new ProfitRecordPlayAdapter(this, playRecords);
            recyclerView.setAdapter(playAdapter);
        }

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // A refresh restarts from the first record.
                offset = 0;
                refreshing = true;
                loadProfitRecords();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more leaves the offset alone, so the request continues after the last
                // record received.
                refreshing = false;
                loadProfitRecords();
            }
        });
    }

    /**
     * 获取用户收益记录
     */
    private void loadProfitRecords() {
        if(1 == profitType){
            // Requests 10 records starting at the offset, with 0 as the record kind for type 1.
            IAccountServiceImpl.getInstance().getProfitRecords(offset, 10,0, new ICommonListener<List<AccountWithdrawModelDomain>>() {
                @Override
                public void onSuccess(List<AccountWithdrawModelDomain> accountWithdrawModelDomains) {
                    handleRecords(accountWithdrawModelDomains);
                }

                public void handleRecords(List<AccountWithdrawModelDomain> domains) {
                    // The list is cleared before the new page is added, so a refresh replaces the
                    // old rows instead of duplicating them.
                    if (refreshing) {
                        orderRecords.clear();
                        refreshLayout.finishRefreshing();
                    } else {
                        refreshLayout.finishLoadmore();
                    }

                    // A null or empty reply leaves the list and the offset unchanged.
                    if(domains != null && domains.size() > 0){
                        orderRecords.addAll(domains);
                        // For example, with offset 10 and a reply of 3 records, the next load-more
                        // starts at 13.
                        offset = offset + domains.size();
                        orderAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Exception error) {
                    // An error only stops the animation and leaves the list and offset untouched,
                    // so the next pull asks for the same page again.
                    if (refreshing) {
                        refreshLayout.finishRefreshing();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }
            });
        }else if(2 == profitType){
            // Mirrors the type-1 branch, but with kind 1, the playRecords list and the
            // playAdapter.
            IAccountServiceImpl.getInstance().getProfitRecords(offset,10,1,new ICommonListener<List<AccountWithdrawModelDomain>>() {
                @Override
                public void onSuccess(List<AccountWithdrawModelDomain> accountWithdrawModelDomains) {
                    handleRecords(accountWithdrawModelDomains);
                }

                public void handleRecords(List<AccountWithdrawModelDomain> records) {
                    if (refreshing) {
                        playRecords.clear();
                        refreshLayout.finishRefreshing();
                    }else{
                        refreshLayout.finishLoadmore();
                    }

                    if(records != null && records.size() > 0){
                        playRecords.addAll(records);
                        offset = offset + records.size();
                        playAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Exception error) {
                    if (refreshing) {
                        refreshLayout.finishRefreshing();
                    }else{
                        refreshLayout.finishLoadmore();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
