/*
 * Shows the current user's followers in a list and lets them send a notification about a red
 * packet to one follower or to all of them. onCreate reads the user and builds the views and
 * adapter, and onResume loads the followers into the shared fansList that the adapter draws from.
 * Tapping a row marks it right away and sends the request for that follower, undoing the mark if
 * the request fails. The right-hand header text asks for confirmation and then sends to all
 * followers, closing the screen on success.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.HBFansListAdapter;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSHBFansListActivity extends YYSBaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView rightText;
    private LinearLayout noDataLayout;

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list object, so loaders change it in place with clear and addAll
     * rather than replacing it.
     */
    private List<UserFollowDomain> fansList = new ArrayList<>();
    private HBFansListAdapter adapter;
    private UserDomain currentUser;
    private long hbId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hb_fans_list);
        // Falls back to 0 when the intent carries no such extra.
        hbId = getIntent().getLongExtra("hb_detail_hbId", 0L);
        // Read once here; loadFans calls getSsId on it, so a null user would fail there.
        currentUser = Sheng.getInstance().getCurrentUser();
        initViews();
        initFansList();
    }

    private void initViews() {
        backImage = (ImageView) findView(R.id.iv_back);
        rightText = (TextView) findView(R.id.tv_right);

        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        noDataLayout = (LinearLayout) findView(R.id.no_data_layout);

        backImage.setOnClickListener(this);
        rightText.setOnClickListener(this);

        rightText.setText("@全部");

        // Pull-to-refresh is off, so the list reloads only through onResume.
        refreshLayout.setEnableRefresh(false);
    }

    private void initFansList() {
        adapter = new HBFansListAdapter(this, fansList);
        recyclerView.setAdapter(adapter);
        FixLinearLayoutManager manager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter.setOnItemClickListener(new HBFansListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserFollowDomain domain, int position) {
                // A row already marked only shows a toast and sends no second request.
                if (domain.isAite()) {
                    showToast("已@过该粉丝");
                } else {
                    // This branch runs only when isAite is false, so the toggle always sets it to
                    // true, marking the row before the request returns.
                    fansList.get(position).setAite(!fansList.get(position).isAite());
                    adapter.notifyDataSetChanged();
                    // Rows are identified by ssId here, so the rollback in onError finds the right
                    // row even if the list was reloaded in between.
                    sendAite(domain.getSsId());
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
            case R.id.tv_right:
                // Cancelling does nothing; only confirming sends the request to all followers.
                DialogUtils.showMsgDialog(this, "确定@所有粉丝？", new DialogUtils.ClickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        sendAiteToAll();
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is fetched
        // again each time the screen returns to the front.
        loadFans();
    }

    /*
        发送Aite
    */
    private void sendAite(final long ssId) {
        IAccountServiceImpl.getInstance().pushRedPacketToFan(ssId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                // The cast assumes the service delivers a Long; any other type throws
                // ClassCastException.
                handleResult((Long) result);
            }

            @Override
            public void onError(Exception error) {
                // Clears the mark on every row with this ssId so it can be tapped and sent again.
                for (UserFollowDomain item : fansList) {
                    if (item.getSsId() == ssId) {
                        item.setAite(false);
                    }
                }
                adapter.notifyDataSetChanged();
                showToast("发送失败");
            }

            public void handleResult(Long resultCode) {

            }
        });
    }

    //@所有粉丝
    private void sendAiteToAll() {
        IAccountServiceImpl.getInstance().pushRedPacketToFans(new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            @Override
            public void onError(Exception error) {
                showToast("发送失败");

            }

            public void handleResult(Long resultCode) {
                // Only exactly 1L counts as success: null, 0L or any other code shows the failure
                // toast and keeps the screen open.
                if (resultCode == null || resultCode != 1L) {
                    showToast("发送失败");
                } else {
                    showToast("发送成功");
                    // Closes the screen only after a confirmed success.
                    finish();
                }
            }
        });
    }

    //    加载粉丝数据
    private void loadFans() {
        IPersonServiceImpl.getInstance().queryFollowers(currentUser.getSsId(), 0, Integer.MAX_VALUE, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleFansList((List<UserFollowDomain>) result);
            }

            @Override
            public void onError(Exception error) {
                // On error the current rows stay; only the empty view follows whether any are
                // left.
                if (fansList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            // The parameter hides the field of the same name, which is why the field is reached
            // through the outer-class this.
            public void handleFansList(List<UserFollowDomain> fansList) {
                // A null or empty result leaves the old rows in place; with 5 rows shown and an
                // empty reply, 5 rows stay and the empty view is hidden.
                if (fansList != null && fansList.size() > 0) {
                    YYSHBFansListActivity.this.fansList.clear();
                    YYSHBFansListActivity.this.fansList.addAll(fansList);
                    adapter.notifyDataSetChanged();
                }

                if (YYSHBFansListActivity.this.fansList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
