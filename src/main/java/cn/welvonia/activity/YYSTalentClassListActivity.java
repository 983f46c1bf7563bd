/*
 * Lists talents of one skill type on two swipeable pages, each with its own pull-to-refresh
 * layout, RecyclerView, adapter, list and empty view, joined by a TabLayout tied to the ViewPager.
 * The type id and name come from the launching Intent. A refresh on a page requests offset 0 and
 * replaces that page's list, while load-more requests from the current list size and appends. The
 * hot page queries kind 1 and the new page kind 2 through UserSkillInfoImpl. Tapping an item opens
 * the skill screen, and the right-hand title action opens skill certification when logged in,
 * otherwise the login screen.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.TalentHotAdapter;
import cn.welvonia.adapter.TalentNewAdapter;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSTalentClassListActivity extends YYSBaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TwinklingRefreshLayout hotRefreshLayout, newRefreshLayout;
    private RecyclerView hotRecyclerView, newRecyclerView;
    private LinearLayout hotNoDataLayout, newNoDataLayout;
    private TalentHotAdapter hotAdapter;
    private TalentNewAdapter newAdapter;
    // 才艺类型
    private int skillTypeId;
    private String skillTypeName;

    private ImageView backImage;
    private TextView titleText, rightText;
    private TabLayout tabLayout;
    private ImageView dotOne, dotTwo;

    /**
     * Each list is owned by its adapter and changed in place by the load callbacks; its size is
     * also the offset of the next load-more on that page.
     */
    private List<ChatUserSkillModelDomain> hotSkills = new ArrayList<>();
    private List<ChatUserSkillModelDomain> newSkills = new ArrayList<>();
    /**
     * Shared page size for both queries: after two full loads the hot list holds 40 rows and the
     * next load-more asks from offset 40.
     */
    private int pageSize = 20;
    //是否是第一次进入
    private boolean isFirstResume = true;
    String sampleImageUrl = "https://images.example/screenshot/cat.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_classlist);
        initViews();
        initListeners();

        // Both pages start refreshing only after initListeners has attached their listeners. The
        // adapters used there are built in initViews, so the two calls must stay in this
        // order.
        hotRefreshLayout.startRefresh();
        newRefreshLayout.startRefresh();
    }

    private void initViews() {
        // getIntExtra falls back to 1 when the extra is missing, and getStringExtra yields null
        // then; the isEmpty check below leaves the layout's title text in that case.
        skillTypeId = getIntent().getIntExtra("tag_skill_type_id", 1);
        skillTypeName = getIntent().getStringExtra("tag_skill_type_name");

        backImage = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.tv_right);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        dotOne = (ImageView) findViewById(R.id.iv_dian1);
        dotTwo = (ImageView) findViewById(R.id.iv_dian2);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        backImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        if (!TextUtils.isEmpty(skillTypeName)) {
            titleText.setText(skillTypeName);
        }

        List<View> pages = new ArrayList<View>();

        // Both pages inflate the same layout and are not part of the activity's own view tree, so
        // each set of ids is looked up on its own page view.
        View hotPage = getLayoutInflater().inflate(R.layout.layout_talent_classlist, null);
        View newPage = getLayoutInflater().inflate(R.layout.layout_talent_classlist, null);
        hotRefreshLayout = (TwinklingRefreshLayout) hotPage.findViewById(R.id.refreshLayout);
        hotRecyclerView = (RecyclerView) hotPage.findViewById(R.id.mRecyclerView);
        hotNoDataLayout = (LinearLayout) hotPage.findViewById(R.id.no_data_layout);

        newRefreshLayout = (TwinklingRefreshLayout) newPage.findViewById(R.id.refreshLayout);
        newRecyclerView = (RecyclerView) newPage.findViewById(R.id.mRecyclerView);
        newNoDataLayout = (LinearLayout) newPage.findViewById(R.id.no_data_layout);

        // Each RecyclerView gets its own layout manager instance, since one manager cannot be
        // attached to two lists at once.
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this);
        hotRecyclerView.setLayoutManager(layoutManager);

        FixLinearLayoutManager layoutManager1 = new FixLinearLayoutManager(this);
        newRecyclerView.setLayoutManager(layoutManager1);

        hotAdapter = new TalentHotAdapter(this, hotSkills);
        hotRecyclerView.setAdapter(hotAdapter);

        newAdapter = new TalentNewAdapter(this, newSkills);
        newRecyclerView.setAdapter(newAdapter);

        // Adding order fixes the positions: index 0 is the hot page and 1 the new page, matching
        // the titles array and the dot handling in MyOnPageChangeListener.
        pages.add(hotPage);
        pages.add(newPage);

        //ViewPager适配器
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(pages);
        //给ViewPager设置适配器
        viewPager.setAdapter(adapter);
        // Page selection drives the two dot indicators by page index.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        //让 TabLayout.Tab 和 ViewPager 产生关联
        tabLayout.setupWithViewPager(viewPager);
        //让Viewpager默认显示第一页
        tabLayout.getTabAt(0).select();
    }

    private void initListeners() {
        hotRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refresh starts again from offset 0, which makes onSkillsLoaded clear hotSkills
                // before adding.
                loadHotSkills(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more uses the current row count as the offset, so the results are appended
                // after what is already shown.
                loadHotSkills(hotSkills.size());
            }
        });

        newRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadNewSkills(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadNewSkills(newSkills.size());
            }
        });

        hotAdapter.setOnItemClickListener(new TalentHotAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatUserSkillModelDomain skillModel, int pos) {
                Intent intent = new Intent(hostActivity, YYSSkillActivity.class);
                // Both ids are sent as String extras by concatenating them with an empty string.
                intent.putExtra("ssId", "" + skillModel.getSsId());
                intent.putExtra("skillId", "" + skillModel.getSkillId());
                startActivity(intent);
            }
        });

        newAdapter.setOnItemClickListener(new TalentNewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatUserSkillModelDomain skillModel, int pos) {
                Intent intent = new Intent(hostActivity, YYSSkillActivity.class);
                intent.putExtra("ssId", "" + skillModel.getSsId());
                intent.putExtra("skillId", "" + skillModel.getSkillId());
                startActivity(intent);
            }
        });

        hotAdapter.setOnItemVoiceClickListener(new TalentHotAdapter.OnItemVoiceClickListener() {
            @Override
            public void onItemVoiceClick(ChatUserSkillModelDomain skillModel, int pos, ImageView voiceImage) {
            }
        });

        newAdapter.setOnItemVoiceClickListener(new TalentNewAdapter.OnItemVoiceClickListener() {
            @Override
            public void onItemVoiceClick(ChatUserSkillModelDomain skillModel, int pos, ImageView voiceImage) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        }

    }

    /**
     * 加载热门才艺
     */
    private void loadHotSkills(int start) {
        // Copied into a final local so the anonymous callback can read it; it decides whether the
        // results replace hotSkills or extend it.
        final int offset = start;
        // Arguments are the type id, query kind 1 for this page, the offset and the page size.
        UserSkillInfoImpl.getInstance().loadSkillModelsByTypeAndSkill(skillTypeId, 1, start, pageSize, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                onSkillsLoaded((List<ChatUserSkillModelDomain>) o);
            }

            @Override
            public void onError(Exception e) {
                // An error shows the empty view even while earlier rows are still listed, and
                // still ends whichever refresh or load-more spinner is running.
                hotNoDataLayout.setVisibility(View.VISIBLE);
                if (hotRefreshLayout.isRefreshing()) {
                    hotRefreshLayout.finishRefreshing();
                } else {
                    hotRefreshLayout.finishLoadMore();
                }
            }

            // Non-empty results: a refresh clears and then adds, a load-more appends, so offset 20
            // with 5 new rows grows the list from 20 to 25. Empty results show the empty view only
            // on a refresh, so running off the end during load-more keeps the existing rows
            // visible.
            private void onSkillsLoaded(List<ChatUserSkillModelDomain> skills) {
                if (skills != null && skills.size() > 0) {
                    if (offset == 0) {
                        hotSkills.clear();
                    }
                    hotSkills.addAll(skills);
                    hotNoDataLayout.setVisibility(View.GONE);
                } else {
                    // 没有数据的情况处理
                    if (offset == 0) {
                        hotNoDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                hotAdapter.notifyDataSetChanged();
                // isRefreshing tells which gesture started this request, so the matching finish
                // method stops its spinner.
                if (hotRefreshLayout.isRefreshing()) {
                    hotRefreshLayout.finishRefreshing();
                } else {
                    hotRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void loadNewSkills(int start) {
        final int offset = start;
        // Same flow as loadHotSkills, but for the second page with query kind 2.
        UserSkillInfoImpl.getInstance().loadSkillModelsByTypeAndSkill(skillTypeId, 2, start, pageSize, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                onSkillsLoaded((List<ChatUserSkillModelDomain>) o);
            }

            @Override
            public void onError(Exception e) {
                newNoDataLayout.setVisibility(View.VISIBLE);
                if (newRefreshLayout.isRefreshing()) {
                    newRefreshLayout.finishRefreshing();
                } else {
                    newRefreshLayout.finishLoadMore();
                }
            }

            private void onSkillsLoaded(List<ChatUserSkillModelDomain> skills) {
                if (skills != null && skills.size() > 0) {
                    if (offset == 0) {
                        newSkills.clear();
                    }
                    newSkills.addAll(skills);
                    newNoDataLayout.setVisibility(View.GONE);
                } else {
                    // 没有数据的情况处理
                    if (offset == 0) {
                        newNoDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                newAdapter.notifyDataSetChanged();
                if (newRefreshLayout.isRefreshing()) {
                    newRefreshLayout.finishRefreshing();
                } else {
                    newRefreshLayout.finishLoadMore();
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
            case R.id.tv_right:
                // Certification needs a logged-in user; otherwise only the login screen opens,
                // without the skill type.
                if (Sheng.getInstance().isLogin()) {
                    Intent intent = new Intent(this, YYSSkillCerActivity.class);
                    intent.putExtra("skillTypeId", skillTypeId);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(this, YYSLoginActivity.class);
                    startActivity(intent1);
                    return;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the finishing transition uses these two animations.
        overridePendingTransition(R.anim.pre_enter_x, R.anim.pre_exit_x);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //ViewPager的适配器
    private class MyViewPagerAdapter extends PagerAdapter {

        /**
         * Holds both page views for the adapter's lifetime; views are attached and detached but
         * never recreated.
         */
        public List<View> pages;
        private String[] titles;

        public MyViewPagerAdapter(List<View> pages) {
            this.pages = pages;
            // getCount returns the length of this title array, not pages.size(), so the array
            // length decides how many pages are shown and has to match the two pages added in
            // initViews.
            titles = MyUtils.getStringArrayRes(R.array.tab_names4);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        //销毁Item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view, so instantiateItem can later add the same instance back with
            // its list and scroll state.
            container.removeView(pages.get(position));
        }

        //初始化Item
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;


        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }
    }

    //TabLayout ViewPager的监听
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected page's dot is visible; INVISIBLE keeps the other dot's space so
            // the header does not shift.
            if (position == 0) {
                dotOne.setVisibility(View.VISIBLE);
                dotTwo.setVisibility(View.INVISIBLE);

            } else if (position == 1) {
                dotOne.setVisibility(View.INVISIBLE);
                dotTwo.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


}
