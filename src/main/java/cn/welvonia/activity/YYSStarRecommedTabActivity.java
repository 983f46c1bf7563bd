/*
 * Runs a screen with a four-column grid of skill types above two two-column grids of skill models,
 * "hot" and "new", where currentTab (1 or 2) picks which model grid is visible and which list a
 * request fills. loadSkillModels asks UserSkillInfoImpl for one page of the current tab and either
 * replaces or extends hotItems or newItems, the lists the adapters were built with, then notifies
 * the matching adapter. onResume and pull-to-refresh reload the skill types and the first page of
 * the current tab, while load-more asks for the page starting at the current list's size. Tapping
 * a type or a model opens another activity, passing ids as extras.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.FindSwanGridAdapter;
import cn.welvonia.adapter.StarSkillGridAdapter;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSStarRecommedTabActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backImageView;

    private TwinklingRefreshLayout refreshLayout;

    private RecyclerView skillRecyclerView;
    private StarSkillGridAdapter skillAdapter;

    private RecyclerView hotRecyclerView;
    private RecyclerView newRecyclerView;
    private FindSwanGridAdapter hotAdapter;
    private FindSwanGridAdapter newAdapter;
    /**
     * One square size shared by all three adapters, computed once in initViews from the screen
     * width.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Number of models asked for per request; load-more offsets advance by however many items
     * actually arrived, not by this value.
     */
    private int pageSize=20;
    private List<UserSkillTypeDomain> skillTypes=new ArrayList<>();
    private List<ChatUserSkillModelDomain> hotItems = new ArrayList<>();
    private List<ChatUserSkillModelDomain> newItems = new ArrayList<>();

    private TextView hotTab;
    private TextView newTab;
    /**
     * 1 means the hot grid and 2 the new grid; it is read both to choose the request type and to
     * choose which list a response fills.
     */
    private int currentTab=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_recommed_tab);
        initViews();
        initListeners();
    }

    private void initViews() {
        int spaceWidth = getResources().getDimensionPixelSize(R.dimen.dip10);
        // Two columns with three gaps (left, middle, right): on a 1080 px wide screen with dip10
        // at 30 px, (1080 - 90) / 2 = 495 px per side.
        int colWidth = (displayMetrics.widthPixels - spaceWidth * 3) / 2;
        itemLayoutParams = new LinearLayout.LayoutParams(colWidth, colWidth);
        backImageView = (ImageView) findView(R.id.iv_back);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        skillRecyclerView = (RecyclerView) findView(R.id.mSkillRecyclerView);

        hotRecyclerView = (RecyclerView) findView(R.id.mHotRecyclerView);
        newRecyclerView = (RecyclerView) findView(R.id.mNewRecyclerView);
        hotTab = (TextView) findView(R.id.recommHot);
        newTab = (TextView) findView(R.id.recommNew);
        // The hot tab starts selected so the highlighted tab agrees with currentTab = 1.
        hotTab.setSelected(true);
        currentTab = 1;
        skillAdapter = new StarSkillGridAdapter(hostActivity, skillTypes);
        skillRecyclerView.setAdapter(skillAdapter);
        skillAdapter.setColHeight(itemLayoutParams);
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(hostActivity, 4);
        skillRecyclerView.setLayoutManager(layoutManager);
        // Each grid has nested scrolling turned off and uses FullyGridLayoutManager; the skill
        // grid has 4 spans, the model grids 2.
        skillRecyclerView.setNestedScrollingEnabled(false);

        hotAdapter = new FindSwanGridAdapter(hostActivity, hotItems);
        hotRecyclerView.setAdapter(hotAdapter);
        hotAdapter.setColHeight(itemLayoutParams);
        FullyGridLayoutManager layoutManager1 = new FullyGridLayoutManager(hostActivity, 2);
        hotRecyclerView.setLayoutManager(layoutManager1);
        hotRecyclerView.setNestedScrollingEnabled(false);

        newAdapter = new FindSwanGridAdapter(hostActivity, newItems);
        newRecyclerView.setAdapter(newAdapter);
        newAdapter.setColHeight(itemLayoutParams);
        FullyGridLayoutManager layoutManager2 = new FullyGridLayoutManager(hostActivity, 2);
        newRecyclerView.setLayoutManager(layoutManager2);
        newRecyclerView.setNestedScrollingEnabled(false);

        backImageView.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        newTab.setOnClickListener(this);
    }

    private void initListeners() {
        skillAdapter.setOnItemClickListener(new StarSkillGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserSkillTypeDomain userSkillTypeDomain,int skillTypeId) {
                // Type id 7 opens the skill class list with no extras; every other id opens the
                // talent class list with that type's id and name.
                if (skillTypeId==7){
                    Intent intent = new Intent(YYSStarRecommedTabActivity.this.hostActivity, YYSSkillClassListActivity.class);
                    startActivity(intent);
                }else {//人才招募
                    Intent intent = new Intent(YYSStarRecommedTabActivity.this.hostActivity, YYSTalentClassListActivity.class);
                    intent.putExtra("tag_skill_type_id",userSkillTypeDomain.getSkillTypeId());
                    intent.putExtra("tag_skill_type_name",userSkillTypeDomain.getSkillTypeName());
                    startActivity(intent);
                }


            }
        });

        hotAdapter.setOnItemClickListener(new FindSwanGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatUserSkillModelDomain chatUserSkillModelDomain, int position) {
                //跳转
                Intent intent = new Intent(YYSStarRecommedTabActivity.this.hostActivity, YYSSkillActivity.class);
                // Both ids are sent as strings by concatenating with ""; the hot and new grids use
                // identical click handling.
                intent.putExtra("ssId",""+chatUserSkillModelDomain.getSsId());
                intent.putExtra("skillId",""+ chatUserSkillModelDomain.getSkillId());
                startActivity(intent);
            }
        });
        newAdapter.setOnItemClickListener(new FindSwanGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatUserSkillModelDomain chatUserSkillModelDomain, int position) {
                Intent intent = new Intent(YYSStarRecommedTabActivity.this.hostActivity, YYSSkillActivity.class);
                intent.putExtra("ssId",""+chatUserSkillModelDomain.getSsId());
                intent.putExtra("skillId",""+ chatUserSkillModelDomain.getSkillId());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {//从第一页开始下拉刷新
                // Only the current tab's first page is reloaded; the other tab's list keeps
                // whatever it last held.
                loadSkillTypes();
                loadSkillModels(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {//从已经加载的数量开始加载下一页的
                // The offset is the size of the visible tab's list: with 20 hot items loaded, the
                // request starts at 20 and asks for 20 more.
                if (currentTab == 1) {
                    loadSkillModels(hotItems.size());
                } else {
                    loadSkillModels(newItems.size());
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.recommHot:
                currentTab = 1;
                hotRecyclerView.setVisibility(View.VISIBLE);
                newRecyclerView.setVisibility(View.GONE);
                hotTab.setSelected(true);
                newTab.setSelected(false);
                // Switching tabs fetches only when that list is still empty; otherwise its earlier
                // items are shown as they are.
                if (hotItems.size()==0){
                    loadSkillModels(0);
                }
                break;
            case R.id.recommNew:
                currentTab = 2;
                hotRecyclerView.setVisibility(View.GONE);
                newRecyclerView.setVisibility(View.VISIBLE);
                hotTab.setSelected(false);
                newTab.setSelected(true);
                if (newItems.size()==0){
                    loadSkillModels(0);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so the current tab's first
        // page is fetched again and replaces its items.
        loadSkillModels(0);
        loadSkillTypes();
    }

    private void loadSkillTypes() {
        UserSkillInfoImpl.getInstance().loadSkillTypes(MyUtils.getStringDate(), new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                // The result object is cast unchecked to a list of skill types.
                showSkillTypes((List<UserSkillTypeDomain>) object);
            }
            public void showSkillTypes(List<UserSkillTypeDomain> skillTypes){
                // A null or empty result leaves the previously shown types in place; errors are
                // ignored in onError.
                if (skillTypes != null && skillTypes.size() > 0) {
                    YYSStarRecommedTabActivity.this.skillTypes.clear();
                    YYSStarRecommedTabActivity.this.skillTypes.addAll(skillTypes);
                    skillAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onError(Exception exception) {
            }
        });
    }

    private void loadSkillModels(int startIndex) {
        // The tab is captured now so a response arriving after the user switches tabs still fills
        // the list it was requested for.
        final int tab = currentTab;
        UserSkillInfoImpl.getInstance().loadSkillModelsByType(tab, startIndex, pageSize, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleItems((List<ChatUserSkillModelDomain>) object);

            }
            public void handleItems(List<ChatUserSkillModelDomain> items){
                if (items != null && items.size() > 0) {
                    if (tab == 1) {
                        // With startIndex 0 the list is emptied before adding, so a full reload
                        // never duplicates items.
                        if (startIndex == 0) {
                            hotItems.clear();
                        }
                        hotItems.addAll(items);
                        // a reload from the first page replaces the old items
                        if (startIndex == 0) {
                            hotAdapter.notifyDataSetChanged();
                        } else {
                            // New rows sit right after the old ones: with startIndex 20 and 15
                            // items returned, positions 20 to 34 are reported as inserted.
                            hotAdapter.notifyItemRangeInserted(startIndex, items.size());
                        }

                    } else {
                        if (startIndex == 0) {
                            newItems.clear();
                        }
                        newItems.addAll(items);
                        if (startIndex == 0) {
                            newAdapter.notifyDataSetChanged();
                        } else {
                            newAdapter.notifyItemRangeInserted(startIndex, items.size());
                        }
                    }
                }
                // Runs even when nothing arrived, so the spinner always stops; isLoading tells
                // whether the load-more or the pull-down indicator is the active one.
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefreshing();
                }
            }
            @Override
            public void onError(Exception exception) {
                // On failure the lists and adapters stay unchanged and only the active indicator
                // is finished.
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefreshing();
                }
            }
        });
    }
}
