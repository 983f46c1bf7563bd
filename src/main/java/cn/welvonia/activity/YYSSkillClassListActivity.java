/*
 * Shows the skill types as a four-column grid and, for a tapped type, opens
 * YYSTalentClassListActivity with that type's id and name. The list is fetched through
 * UserSkillInfoImpl on every onResume and on each pull-to-refresh. Both the success and the error
 * path end by toggling the empty-state layout and finishing the refresh indicator. skillTypes is
 * the single list the adapter shows, so it is updated in place rather than replaced.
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
import cn.welvonia.adapter.SkillClassGridAdapter;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description： 一级分类
 */
public class YYSSkillClassListActivity extends YYSBaseActivity implements View.OnClickListener {

    private long userId;
    private ImageView backButton;
    private LinearLayout noDataLayout;

    private RecyclerView recyclerView;
    private SkillClassGridAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Shared with the adapter when the adapter is built; clearing and refilling this list, then
     * calling notifyDataSetChanged, is how the grid is updated.
     */
    private List<UserSkillTypeDomain> skillTypes = new ArrayList<>();

    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_classlist);
        initViews();
        initList();
    }

    private void initViews() {
        userId = Sheng.getInstance().getCurrentUser().getSsId();
        backButton = (ImageView) findView(R.id.iv_back);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        noDataLayout = (LinearLayout) findView(R.id.no_data_layout);
        backButton.setOnClickListener(this);
        // Load-more is turned off, so only pull-to-refresh and onResume trigger a fetch.
        refreshLayout.setEnableLoadmore(false);
    }

    private void initList() {
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is disabled, so this RecyclerView does not take part in nested scroll
        // dispatch with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new SkillClassGridAdapter(hostActivity, skillTypes);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SkillClassGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserSkillTypeDomain skillType, int position) {
                Intent intent = new Intent(hostActivity, YYSTalentClassListActivity.class);
                intent.putExtra("tag_skill_type_id", skillType.getSkillTypeId());
                intent.putExtra("tag_skill_type_name", skillType.getSkillTypeName());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadSkillTypes();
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
    protected void onResume() {
        super.onResume();
        // Fetching here reloads the grid each time the user comes back, for example from the
        // talent list opened by a tap.
        loadSkillTypes();
    }

    public void loadSkillTypes() {
        UserSkillInfoImpl.getInstance().loadSkillTypes(MyUtils.getStringDate(),
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The result gets an unchecked cast; a result that is not a List fails
                        // with ClassCastException at this cast.
                        handleSkillTypes((List<UserSkillTypeDomain>) o);
                    }

                    @Override
                    public void onError(Exception exception) {
                        // On error the previous items stay on screen, so the empty-state layout
                        // appears only if nothing was ever loaded.
                        if (skillTypes.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                        // Whichever indicator is active is stopped, so the pull gesture does not
                        // keep spinning after a failure.
                        if (refreshLayout.isLoading()) {
                            refreshLayout.finishLoadmore();
                        } else {
                            refreshLayout.finishRefreshing();
                        }
                    }
                });
    }

    public void handleSkillTypes(List<UserSkillTypeDomain> list) {
        // A null or empty response keeps the old items rather than clearing them; for example, if
        // 12 types were shown, an empty reply still leaves those 12.
        if (list != null && list.size() > 0) {
            skillTypes.clear();
            skillTypes.addAll(list);
            adapter.notifyDataSetChanged();
        }

        if (skillTypes.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadmore();
        } else {
            refreshLayout.finishRefreshing();
        }
    }
}
