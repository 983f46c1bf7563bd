/*
 * Shows a paged list of the accounts a user follows and lets the viewer follow or unfollow each
 * one from its row. The user id comes from the launching Intent. loadFollows fetches one page of
 * 20 from the person service at a given offset, into the follows list that AttentionListAdapter
 * shares. Pull-to-refresh and onResume load from offset 0, and load-more uses the current list
 * size as the offset. A successful unfollow also reloads from offset 0. Row taps come back through
 * onAttentionClick and onHeadClick.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.AttentionListAdapter;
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

//关注列表
public class YYSAttentionListActivity extends YYSBaseActivity implements View.OnClickListener,
        AttentionListAdapter.OnAttentionClickListener{

    private ImageView backButton;
    private RecyclerView followList;
    private AttentionListAdapter attentionAdapter;
    private TwinklingRefreshLayout refreshLayout;
    private IPersonService personService;
    /**
     * Read from the "user_id" extra, and -1 when the Intent lacks it.
     */
    private long userId;
    /**
     * Backs the adapter directly, so every change to it is followed by notifyDataSetChanged.
     */
    private List<UserFollowDomain> follows = new ArrayList<>();
    /**
     * The page size sent with every request.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_list);
        initData();
        // The views must be found before initList attaches the adapter and the refresh
        // listener to them.
        initViews();
        initList();
    }

    private void initData() {
        userId = getIntent().getLongExtra("user_id",-1);
        personService = IPersonServiceImpl.getInstance();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        followList = (RecyclerView) findView(R.id.rv_follow_list);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_attention);

        backButton.setOnClickListener(this);

    }

    private void initList() {
        followList.setLayoutManager(new FixLinearLayoutManager(this));
        attentionAdapter = new AttentionListAdapter(this, follows);
        attentionAdapter.setAttentionClickListener(this);
        followList.setAdapter(attentionAdapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadFollows(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The next page starts after the rows already shown. With 40 rows loaded, the
                // request asks for 20 rows at offset 40.
                loadFollows(follows.size());
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page each time the screen comes back to the foreground.
        loadFollows(0);
    }



    private void loadFollows(final int offset)  {
        personService.queryFollowing(userId, offset, pageSize, new ICommonListener(){
            @Override
            public void onSuccess(Object object) {
                handleFollowList((List<UserFollowDomain>) object);
            }

            @Override
            public void onError(Exception e) {
                // This is the same branch the success path runs.
                if (!refreshLayout.isLoadingMore()) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            public void handleFollowList(List<UserFollowDomain> newFollows) {

                if (newFollows != null && newFollows.size() > 0) {
                    // Only a first-page load replaces the list, and later pages are appended. A
                    // null or empty reply changes nothing, even at offset 0, so the old rows stay.
                    if (0 == offset) {
                        follows.clear();
                    }
                    follows.addAll(newFollows);
                    attentionAdapter.notifyDataSetChanged();
                }
                // Whichever gesture started the request is ended here, whether or not any rows
                // came back.
                if (!refreshLayout.isLoadingMore()) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

        });


    }

    @Override
    public void onAttentionClick(final ImageView imageView, int position) {
        // A viewer who is not logged in is sent to the login screen instead of changing a follow.
        if (!Sheng.getInstance().isLogin()) {
            startActivity(new Intent(this, YYSLoginActivity.class));
        } else {
            //关注主播
            if (position < follows.size()) {

                final UserFollowDomain domain = follows.get(position);
                // Relation 1 is treated as already followed. Unfollowing asks for confirmation
                // first, while following happens at once.
                if (1 == domain.getRelation()) {
                    DialogUtils.showMsgDialog(this,"确定取消关注？",new DialogUtils.ClickListener(){
                        @Override
                        public void onConfirm() {
                            cancelFollow(domain, imageView);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    follow(domain, imageView);

                }
            }

        }
    }

    //取消关注
    private void cancelFollow(final UserFollowDomain domain,final  ImageView imageView) {
        personService.unfollowUser(domain.getSsId(), new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleCancelResult((Long) object);
            }

            @Override
            public void onError(Exception e) {
                showToast("取消关注失败");
            }

            public void handleCancelResult(Long result) {
                if (result == 1) {
                    showToast("取消关注成功");
                    // The row icon and the cached relation are updated first. The list is then
                    // reloaded from offset 0.
                    imageView.setImageResource(R.drawable.follow_attention);
                    domain.setRelation(0);
                    loadFollows(0);
                } else {
                    showToast("取消关注失败");
                }
            }
        });
    }

    private void follow(final UserFollowDomain domain, final ImageView imageView) {
        personService.followUser(domain.getSsId(), new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleFollowResult((Long) object);
            }

            @Override
            public void onError(Exception e) {
                showToast("关注失败");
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
        });
    }

    @Override
    public void onHeadClick(int position) {
        // Only a position inside the list opens the profile, which is keyed by that row's ssId.
        if (follows != null && position < follows.size()) {

            UserFollowDomain domain = follows.get(position);
            Intent userZoneIntent = new Intent(this,YYSUserZoneActivity.class);
            userZoneIntent.putExtra("userzonessid",domain.getSsId());
            startActivity(userZoneIntent);

        }
    }

    @Override
    public void onClick(View v){

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }

    }
}
