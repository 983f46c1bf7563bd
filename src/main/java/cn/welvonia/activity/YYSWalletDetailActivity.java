/*
 * Lists wallet transaction details in one of two modes, chosen by the my_wallet_type intent extra:
 * 1 shows balance rows, and any other value shows diamond rows. onCreate calls initData, initViews
 * and initList in turn; initList attaches the matching adapter and starts the first loadDetails.
 * loadDetails requests ten rows at a time from IAccountServiceImpl, starting at offset. The
 * pull-to-refresh callbacks set offset and the refreshing flag, and the result handlers read that
 * flag to decide whether to replace or append rows before calling notifyDataSetChanged.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.adapter.WalletBalanceDetailAdapter;
import cn.welvonia.adapter.WalletDiamondDetailAdapter;
import cn.welvonia.domain.MyBalanceDetailModelDomain;
import cn.welvonia.domain.MyDiamondDetailModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSWalletDetailActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    /**
     * This is the index of the next row to request. It grows by each page's size, is reset to 0 by
     * a refresh, and is set to the held row count after an error.
     */
    private int offset;
    private int walletType = 1;
    /**
     * True when the request came from pull-to-refresh. It starts false, so the first load is
     * handled like a load-more: rows are appended and finishLoadmore is called.
     */
    private boolean refreshing;
    private List<MyBalanceDetailModelDomain> balanceList;
    private List<MyDiamondDetailModelDomain> diamondList;
    private WalletBalanceDetailAdapter balanceAdapter;
    private WalletDiamondDetailAdapter diamondAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);

        // Order matters: walletType, the lists and the views must all exist before initList
        // builds the adapter and starts the first query.
        initData();
        initViews();
        initList();
    }

    private void initData() {
        // Without the extra, the default 1 selects balance details.
        walletType = getIntent().getIntExtra("my_wallet_type", 1);
        balanceList = new ArrayList<MyBalanceDetailModelDomain>();
        diamondList = new ArrayList<MyDiamondDetailModelDomain>();
    }

    private void initViews() {
        backView = (ImageView) findView(R.id.iv_back);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_income_layout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        noDataLayout = (LinearLayout) findView(R.id.no_data_layout);

        backView.setOnClickListener(this);
    }

    private void initList() {

        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Only one adapter is created and the other stays null. loadDetails repeats the same
        // walletType test, so only the matching adapter is touched.
        if (1 == walletType) {
            balanceAdapter = new WalletBalanceDetailAdapter(this, balanceList);
            recyclerView.setAdapter(balanceAdapter);
        } else {
            diamondAdapter = new WalletDiamondDetailAdapter(this, diamondList);
            recyclerView.setAdapter(diamondAdapter);
        }

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The old rows are cleared only when the result arrives, so they stay on screen
                // while the first page is fetched again.
                offset = 0;
                refreshing = true;
                loadDetails();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // offset is left unchanged, so load-more asks for the rows after those already
                // shown.
                refreshing = false;
                loadDetails();
            }
        });

        loadDetails();
    }

    private void loadDetails() {
        if (1 == walletType) {
            // For example, with 20 rows held, offset is 20 and this asks for rows 20 to 29.
            IAccountServiceImpl.getInstance().queryBalanceDetails(offset, 10, new ICommonListener() {
                @Override
                public void onSuccess(Object data) {
                    bindBalanceDetails((List<MyBalanceDetailModelDomain>) data);
                }

                @Override
                public void onError(Exception e) {
                    noDataLayout.setVisibility(View.VISIBLE);

                    // On failure offset goes back to the rows still held, so after a failed
                    // refresh the next load-more follows them instead of repeating the first page.
                    offset = balanceList.size();
                    if (refreshing)
                        refreshLayout.finishRefreshing();
                    else
                        refreshLayout.finishLoadmore();
                }

                public void bindBalanceDetails(List<MyBalanceDetailModelDomain> data) {

                    // A refresh drops all old rows before adding the new page, so a refresh
                    // returning 3 rows leaves exactly 3; a load-more keeps the old rows and
                    // appends the new ones.
                    if (refreshing) {
                        balanceList.clear();
                        balanceAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefreshing();
                    } else {
                        refreshLayout.finishLoadmore();
                    }

                    // A null or empty page adds nothing and leaves offset as it was, so the next
                    // load-more asks for the same offset again. A full page moves offset from 20
                    // to 30.
                    if (data != null && data.size() > 0) {
                        balanceList.addAll(data);
                        offset += data.size();

                        balanceAdapter.notifyDataSetChanged();
                    }

                    // The empty view depends on the total rows held, not on this page, so an empty
                    // load-more after earlier rows keeps it hidden.
                    if (balanceList.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // The diamond branch repeats the balance branch's paging, error and binding rules, but
            // with diamondList and diamondAdapter.
            IAccountServiceImpl.getInstance().queryDiamondDetails(offset, 10, new ICommonListener() {
                @Override
                public void onSuccess(Object data) {
                    bindDiamondDetails((List<MyDiamondDetailModelDomain>) data);
                }

                @Override
                public void onError(Exception e) {
                    noDataLayout.setVisibility(View.VISIBLE);

                    // As in the balance branch, offset is reset to the number of rows still held.
                    offset = diamondList.size();
                    if (refreshing)
                        refreshLayout.finishRefreshing();
                    else
                        refreshLayout.finishLoadmore();
                }

                public void bindDiamondDetails(List<MyDiamondDetailModelDomain> data) {
                    if (refreshing) {
                        diamondList.clear();
                        diamondAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefreshing();
                    } else {
                        refreshLayout.finishLoadmore();
                    }

                    if (data != null && data.size() > 0) {
                        diamondList.addAll(data);
                        offset += data.size();

                        diamondAdapter.notifyDataSetChanged();
                    }
                    // The empty view is shown only when no diamond rows are held at all.
                    if (diamondList.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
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
            default:
                break;
        }
    }
}
