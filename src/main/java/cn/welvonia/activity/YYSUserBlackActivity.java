/*
 * Shows the current user's blacklist with pull-to-refresh and load-more, and removes a user from
 * it after a confirm dialog. The list is reloaded from offset 0 on every resume and after a
 * successful removal, while load-more requests from the current list size. Every load goes through
 * IPersonServiceImpl.queryBlacklist and updates blackUsers, which the adapter shares. Tapping a
 * row's head opens that user's zone; tapping the row itself asks whether to remove them.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.UserBlackAdapter;
import cn.welvonia.domain.FriendDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSUserBlackActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView blackList;
    private LinearLayout noDataLayout;
    private UserBlackAdapter blackAdapter;
    /**
     * Shared with blackAdapter and changed in place; its size is the offset of the next load-more.
     */
    private List<FriendDomain> blackUsers = new ArrayList<>();
    private long currentUserSsId;
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_black);

        initViews();
        initList();
    }

    private void initViews() {
        currentUserSsId = Sheng.getInstance().getCurrentUser().getSsId();
        backImage = (ImageView) findView(R.id.iv_back);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        blackList = (RecyclerView) findView(R.id.mRecyclerView);
        noDataLayout = (LinearLayout) findView(R.id.no_data_layout);

        backImage.setOnClickListener(this);
    }

    private void initList() {
        blackAdapter = new UserBlackAdapter(this, blackUsers);
        // The adapter and layout manager are set before any data arrives; the first load is
        // started from onResume, not from here.
        blackList.setAdapter(blackAdapter);

        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this);
        blackList.setLayoutManager(layoutManager);

        blackAdapter.setOnItemClickListener(new UserBlackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final FriendDomain friend, int pos) {
                DialogUtils.showMsgDialog(hostActivity, "\u786e\u5b9a\u5c06\u8be5\u7528\u6237\u79fb\u9664\u9ed1\u540d\u5355\uff1f", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        // Only the ssId goes to the service; the row stays listed until the reload
                        // that follows a successful removal.
                        removeFromBlack(friend.getSsId());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        blackAdapter.setOnHeadClickListener(new UserBlackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FriendDomain friend, int pos) {
                Intent intent = new Intent(hostActivity, YYSUserZoneActivity.class);
                intent.putExtra("userzonessid", friend.getSsId());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadBlackList(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadBlackList(blackUsers.size());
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

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from offset 0 on every resume covers the first display after onCreate and
        // refetches the first page whenever the screen comes back into view.
        loadBlackList(0);
    }

    private void removeFromBlack(long ssId) {
        IPersonServiceImpl.getInstance().removeFromBlacklist(ssId, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                onRemoveResult((Long) data);
            }

            @Override
            public void onError(Exception e) {
                showToast("\u79fb\u9664\u9ed1\u540d\u5355\u5931\u8d25");
            }

            private void onRemoveResult(Long result) {
                // Only a non-null result equal to 0 counts as success and triggers a reload; null
                // or any other value shows the failure toast and leaves the list unchanged.
                if (result != null && result == 0) {
                    showToast("\u79fb\u9664\u9ed1\u540d\u5355\u6210\u529f");
                    loadBlackList(0);
                } else {
                    showToast("\u79fb\u9664\u9ed1\u540d\u5355\u5931\u8d25");
                }
            }
        });
    }

    private void loadBlackList(int start) {
        final int offset = start;
        IPersonServiceImpl.getInstance().queryBlacklist(start, pageSize, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                onListLoaded((List<FriendDomain>) data);
            }

            @Override
            public void onError(Exception e) {
                // On error the empty view is shown even if rows from earlier loads remain.
                noDataLayout.setVisibility(View.VISIBLE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            private void onListLoaded(List<FriendDomain> result) {
                // size() >= 0 holds for any non-null list, so an empty page passes too: on a
                // refresh it empties blackUsers, and on load-more it appends nothing.
                if (result != null && result.size() >= 0) {
                    if (offset == 0) {
                        blackUsers.clear();
                    }
                    blackUsers.addAll(result);
                    blackAdapter.notifyDataSetChanged();
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // Here the empty view follows the total list size, so a load-more returning 0 rows
                // after 20 keeps it hidden.
                if (blackUsers.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
