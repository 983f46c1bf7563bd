/*
 * Shows a paged list of poster activities with pull-to-refresh, load-more and per-item booking.
 * The first page may arrive in the intent, and offset tracks how many items are loaded so the next
 * page request starts after them. Refresh resets offset to 0 so the next response replaces the
 * list, load-more appends, and a booking or cancellation reloads from the start. An item tap opens
 * the activity detail screen.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.PosterListAdapter;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.PosterServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class YYSPosterListActivity extends YYSBaseActivity implements View.OnClickListener {

    private RecyclerView postersRecycler;
    private ImageView backButton;
    private PosterListAdapter posterAdapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Shared with posterAdapter, so it is changed in place and followed by notifyDataSetChanged.
     */
    private List<PosterActivityDomain> posters;
    /**
     * Start index for the next page request; 0 means the next response replaces the whole list.
     */
    private int offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_list);
        // Order matters: the list must exist and views must be bound before initList hands
        // them to the adapter.
        initData();
        initViews();
        initList();
    }

    private void initData() {
        // The extra must be an ArrayList; when it is missing the list starts empty and offset 0.
        posters = (ArrayList<PosterActivityDomain>) getIntent().getSerializableExtra("posterList");
        if (posters==null){
            posters = new ArrayList<>();
        }
        // With 10 posters passed in, the first load-more asks for items from index 10.
        offset = posters.size();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_poster_list);
        postersRecycler = (RecyclerView) findView(R.id.rv_poster_list);
        backButton.setOnClickListener(this);
    }

    private void initList() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                offset = 0;
                loadPosters();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadPosters();
            }
        });

        postersRecycler.setLayoutManager(new LinearLayoutManager(this));
        posterAdapter = new PosterListAdapter(this, posters);
        posterAdapter.setItemClickListener(new PosterListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(PosterActivityDomain p, int position) {
                // A null poster only shows a toast; otherwise the detail screen is opened with the
                // poster id.
                if(p==null){
                    showToast("活动信息异常，请尝试重新进入");
                } else {
                    Intent intent = new Intent(YYSPosterListActivity.this, YYSActivitiesDetailActivity.class);
                    intent.putExtra("posterId", p.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onReserveClick(final PosterActivityDomain p, final int position) {
                togglePosterBooking(p, true);
            }

            @Override
            public void onReservedClick(final PosterActivityDomain p, final int position) {
                togglePosterBooking(p, false);
            }
        });
        postersRecycler.setAdapter(posterAdapter);
    }

    /**
     * 获取活动列表
     */
    private void loadPosters() {
        // Requests 10 items starting at offset, for both refresh and load-more.
        PosterServiceImpl.getInstance().queryPosterActivities(offset, 10, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handlePosters((List<PosterActivityDomain>) result);
            }

            @Override
            public void onError(Exception e) {
                showToast("获取活动列表失败");
                // Stops whichever indicator is running: refresh when offset is 0 and no load-more
                // is in progress, otherwise load-more.
                if (offset == 0 && !refreshLayout.isLoading()) {
                    refreshLayout.finishRefreshing();
                } else if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }
            }

            public void handlePosters(List<PosterActivityDomain> tmpPosters) {
                if (offset == 0 && !refreshLayout.isLoading()) {
                    refreshLayout.finishRefreshing();
                } else if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }
                // A response for offset 0 replaces the list; any other offset appends to it.
                if (offset == 0) {
                    posters.clear();
                }
                if (tmpPosters != null) {
                    posters.addAll(tmpPosters);
                    // Advances past the items received, e.g. offset 10 with 7 returned becomes 17.
                    // A null result leaves list and offset unchanged.
                    offset = offset + tmpPosters.size();
                }
                posterAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 预约或取消预约
     */
    private void togglePosterBooking(final PosterActivityDomain p, final boolean isBooking) {
        // Without a login the user is sent to the login screen and no request is made.
        if (!Sheng.getInstance().isLogin()) {
            Intent intent = new Intent(YYSPosterListActivity.this, YYSLoginActivity.class);
            startActivity(intent);
            return;
        }
        int state;
        // State 1 books the activity, state 0 cancels the booking; bookingState keeps the same
        // value for the callbacks.
        if (isBooking) {
            state = 1;
        } else {
            state = 0;
        }
        final int bookingState = state;
        PosterServiceImpl.getInstance().appointActivity(p.getId(), state, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleReservation((Long) result);
            }

            @Override
            public void onError(Exception e) {
                String tip;
                if (1 == bookingState) {
                    tip = "预约" + "失败";
                } else {
                    tip = "取消预约"+"失败";
                }
                showToast(tip);
            }

            public void handleReservation(Long result) {
                String tip;
                if (1 == bookingState) {
                    tip = "预约" + "成功";
                } else {
                    tip = "取消预约"+"成功";
                }
                showToast(tip);
                // After a successful change the list is reloaded from the first page so the items
                // show their new booking state.
                offset = 0;
                loadPosters();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
