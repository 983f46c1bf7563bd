/*
 * Shows a paged list of follow entries for the user id passed in the launching intent, and lets
 * the viewer follow or unfollow each entry or open its profile. The list object `follows` is
 * shared with the adapter, so every load mutates it in place and then notifies the adapter.
 * Pull-to-refresh and each resume reload from offset 0, while load-more requests from the current
 * list size. Follow and unfollow call the person service, then update the tapped icon and the
 * entry's relation locally instead of reloading the list.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.FollowListAdapter;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IPersonService;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSFollowActivity extends YYSBaseActivity implements View.OnClickListener,
        FollowListAdapter.OnAttentionClickListener {

    private ImageView backButton;
    private RecyclerView followRecyclerView;
    private FollowListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private long userId;
    private IPersonService personService;
    /**
     * Backs the adapter. It must be changed only through clear/addAll so the adapter keeps seeing
     * the same instance.
     */
    private List<UserFollowDomain> follows = new ArrayList<>();
    /**
     * Number of entries requested per call. Load-more offsets advance by however many entries
     * actually arrived.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        initData();
        initViews();
        initList();
    }

    private void initData() {
        // Falls back to -1 when the launching intent carries no user id. The value is passed to
        // the query unchanged.
        userId = getIntent().getLongExtra("user_id", -1);
        personService = IPersonServiceImpl.getInstance();
        // Replaces the field's initial list before initList hands `follows` to the adapter, so the
        // adapter receives this instance.
        follows = new ArrayList<>();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        followRecyclerView = (RecyclerView) findView(R.id.rv_follow_list);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_follow);
        backButton.setOnClickListener(this);
    }

    private void initList() {
        followRecyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        adapter = new FollowListAdapter(this, follows);
        adapter.setAttentionClickListener(this);
        followRecyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadFollows(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Passes an item offset, not a page index: after two full loads of 20 the next
                // request starts at 40.
                loadFollows(follows.size());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so the list is refreshed
        // whenever the screen returns to the foreground.
        loadFollows(0);
    }

    /**
     * 分页加载列表
     */
    private void loadFollows(final int page) {
        personService.queryFollowers(userId, page, pageSize, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleFollows((List<UserFollowDomain>) object);
            }

            public void handleFollows(List<UserFollowDomain> result) {
                // A null result, or an empty one when appending, leaves the list untouched. An
                // empty result at offset 0 empties the list.
                if (result != null && (page == 0 || result.size() > 0)) {
                    if (page == 0) {
                        follows.clear();
                    }
                    follows.addAll(result);
                    adapter.notifyDataSetChanged();
                }
                // Ends whichever gesture is in progress, so the spinner stops on both success and
                // no-data paths.
                if (!refreshLayout.isLoadingMore()) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(Exception e) {
                if (!refreshLayout.isLoadingMore()) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

        });
    }

    @Override
    public void onAttentionIconClick(final ImageView imageView, final int position) {
        // A logged-out viewer is sent to login and the tap does nothing else.
        if (!Sheng.getInstance().isLogin()) {
            Intent intent = new Intent(this, YYSLoginActivity.class);
            startActivity(intent);
            return;
        }
        // Guards against a stale position if the list shrank after the row was bound.
        if (position < follows.size()) {
            final UserFollowDomain domain = follows.get(position);
            // Relation 1 is treated as already followed, so unfollowing asks for confirmation
            // first, while following happens immediately.
            if (1 == domain.getRelation()) {
                DialogUtils.showMsgDialog(YYSFollowActivity.this, "确定取消关注？", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        cancelAttention(domain, imageView);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

            } else {
                followUser(domain, imageView);
            }
        }
    }

    private void cancelAttention(final UserFollowDomain domain, final ImageView imageView) {
        personService.unfollowUser(domain.getSsId(), new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleCancelResult((Long) object);
            }

            public void handleCancelResult(Long result) {
                // Only a result of 1 counts as success. The icon and stored relation are flipped
                // to 0 without reloading, so a later tap follows again.
                if (result == 1) {
                    showToast("取消关注成功");
                    imageView.setImageResource(R.drawable.follow_attention);
                    domain.setRelation(0);
                } else {
                    showToast("取消关注失败");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("取消关注失败");
            }
        });
    }

    private void followUser(final UserFollowDomain domain, final ImageView imageView) {
        personService.followUser(domain.getSsId(), new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleFollowResult((Long) object);
            }

            public void handleFollowResult(Long result) {
                if (result == 1) {
                    showToast("关注成功");
                    imageView.setImageResource(R.drawable.follow_attention_on);
                    domain.setRelation(1);
                } else if (result == -1) {
                    showToast("已关注");
                } else {
                    showToast("关注失败");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("关注失败");
            }
        });
    }

    @Override
    public void onHeadClick(int position) {
        if (follows != null && position < follows.size()) {
            UserFollowDomain domain = follows.get(position);
            Intent intent = new Intent(this, YYSUserZoneActivity.class);
            // Opens the profile screen for the tapped entry, keyed by its ssId.
            intent.putExtra("userzonessid", domain.getSsId());
            startActivity(intent);
        }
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
