/*
 * Shows two ranking lists for a room in a dialog, one per ViewPager page, each page being a
 * pull-to-refresh RecyclerView with its own empty-state layout. A pull on a page waits one second,
 * then asks the data source chosen by rankType: the group presenter for 1, the radio presenter for
 * 2, or this class's own service queries for 3. Results reach the pages only through
 * setGongxianList and setGongxianTotalList. Each of these refills the list the adapter holds,
 * switches the empty layout and ends the refresh animation. The setters need the views built in
 * onCreate, and type 3 needs setRoomId called before any pull.
 */
package cn.welvonia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.activity.ipresenter.RadioKRoomPresenter;
import cn.welvonia.adapter.BangGongxianAdapter;
import cn.welvonia.adapter.BangYanchangAdapter;
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown as a dialog with the send_gift_dialog style; the host Activity is kept apart because the
 * layout managers and adapters take it as their Context.
 */
public class YYSKRoomZhoubangActivity extends BaseDialog implements View.OnClickListener {

    private ImageView backIcon;
    private TabLayout tabLayout;
    private ImageView firstDot, secondDot;

    private ViewPager viewPager;
    private TwinklingRefreshLayout firstRefreshLayout, secondRefreshLayout;
    private RecyclerView firstRecyclerView, secondRecyclerView;
    private LinearLayout firstEmptyLayout, secondEmptyLayout;
    private BangGongxianAdapter contributionAdapter;
    private BangYanchangAdapter performanceAdapter;
    /**
     * The adapters hold these exact list objects, so the setters clear and refill them in place;
     * assigning a new list here would leave the adapters showing the old one.
     */
    private List<ChatRoomExpenseInfoBean> contributionList = new ArrayList<>();
    private List<ChatRoomExpenseInfoBean> totalContributionList = new ArrayList<>();
    private int pageSize = 20;
    private Activity hostActivity;
    /**
     * Only the presenter that matches rankType is ever dereferenced, so the other one can be null
     * without harm.
     */
    public GroupKRoomPresenter groupPresenter;
    public RadioKRoomPresenter radioPresenter;
    /**
     * Stays 0 until setRoomId is called; only the type 3 queries read it.
     */
    private long roomId;
    /**
     * With any value other than 1, 2 or 3, a pull starts no load, and the refresh animation keeps
     * running because only the setters finish it.
     */
    private int rankType;

    public YYSKRoomZhoubangActivity(Activity context, GroupKRoomPresenter groupPresenter,
                                    RadioKRoomPresenter radioPresenter, int rankType) {
        super(context, R.style.send_gift_dialog);
        this.hostActivity = context;
        this.groupPresenter = groupPresenter;
        this.radioPresenter = radioPresenter;
        this.rankType = rankType;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kroom_zhoubang);
        getWindow().setWindowAnimations(R.style.AnimRight);
        setGravityType(2);
        setHeightPercent(0.0);
        setWidthPercent(0.0);
        applyLayoutParams();

        // Must run after setContentView, because findViewById needs the inflated layout.
        initViews();
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        firstDot = (ImageView) findViewById(R.id.iv_dian1);
        secondDot = (ImageView) findViewById(R.id.iv_dian2);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        backIcon.setOnClickListener(this);

        List<View> viewList = new ArrayList<>();
        // Inflating the same layout twice gives two pages with identical ids, so each lookup below
        // is scoped to its own itemView to keep the pages apart.
        View itemView1 = getLayoutInflater().inflate(R.layout.layout_kroom_zhoubang, null);
        View itemView2 = getLayoutInflater().inflate(R.layout.layout_kroom_zhoubang, null);

        firstRefreshLayout = (TwinklingRefreshLayout) itemView1.findViewById(R.id.refreshLayout);
        firstRecyclerView = (RecyclerView) itemView1.findViewById(R.id.mRecyclerView);
        firstEmptyLayout = (LinearLayout) itemView1.findViewById(R.id.no_data_layout);

        secondRefreshLayout = (TwinklingRefreshLayout) itemView2.findViewById(R.id.refreshLayout);
        secondRecyclerView = (RecyclerView) itemView2.findViewById(R.id.mRecyclerView);
        secondEmptyLayout = (LinearLayout) itemView2.findViewById(R.id.no_data_layout);

        // Only pull-to-refresh is enabled, so each page's list is always replaced as a whole and
        // never appended to.
        firstRefreshLayout.setEnableLoadmore(false);
        secondRefreshLayout.setEnableLoadmore(false);

        FixLinearLayoutManager layoutManager1 = new FixLinearLayoutManager(hostActivity);
        firstRecyclerView.setLayoutManager(layoutManager1);
        FixLinearLayoutManager layoutManager2 = new FixLinearLayoutManager(hostActivity);
        secondRecyclerView.setLayoutManager(layoutManager2);

        contributionAdapter = new BangGongxianAdapter(hostActivity, contributionList);
        firstRecyclerView.setAdapter(contributionAdapter);
        performanceAdapter = new BangYanchangAdapter(hostActivity, totalContributionList);
        secondRecyclerView.setAdapter(performanceAdapter);

        // The order added here sets the page order: index 0 is the first list and index 1 the
        // total list, matching the dots in MyOnPageChangeListener.
        viewList.add(itemView1);
        viewList.add(itemView2);

        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(viewList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // The tab labels come from the adapter's getPageTitle, so the adapter has to be set before
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).select();
        firstRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The load is posted 1000 ms later on the view's thread, so the refresh animation
                // always shows for at least a second before data is requested.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (1 == rankType) {
                            groupPresenter.loadContributeList();
                        } else if (2 == rankType) {
                            radioPresenter.loadContributionList();
                        } else if (3 == rankType) {
                            loadContributionList();
                        }
                    }
                }, 1000);
            }
        });
        secondRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (1 == rankType) {
                            // Types 1 and 2 also reload a count together with the total list; type
                            // 3 loads only the list.
                            groupPresenter.loadContributeTotalList();
                            groupPresenter.loadContributionCount();
                        } else if (2 == rankType) {
                            radioPresenter.loadTotalContribution();
                            radioPresenter.loadContributionCount();
                        } else if (3 == rankType) {
                            loadTotalContributionList();
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    /**
     * Null or empty input clears the list and shows the empty layout; otherwise the input replaces
     * the old contents. In both cases the adapter is notified and the refresh ends, which is why
     * the error path passes null.
     */
    public void setGongxianList(List<ChatRoomExpenseInfoBean> dataList) {
        if (dataList != null && dataList.size() > 0) {
            contributionList.clear();
            contributionList.addAll(dataList);
            firstEmptyLayout.setVisibility(View.GONE);
        } else {
            contributionList.clear();
            firstEmptyLayout.setVisibility(View.VISIBLE);
        }
        contributionAdapter.notifyDataSetChanged();
        firstRefreshLayout.finishRefreshing();
    }

    /**
     * Works the same way as setGongxianList, but for the second page's list, empty layout and
     * refresh layout.
     */
    public void setGongxianTotalList(List<ChatRoomExpenseInfoBean> dataList) {
        if (dataList != null && dataList.size() > 0) {
            totalContributionList.clear();
            totalContributionList.addAll(dataList);
            secondEmptyLayout.setVisibility(View.GONE);
        } else {
            totalContributionList.clear();
            secondEmptyLayout.setVisibility(View.VISIBLE);
        }
        performanceAdapter.notifyDataSetChanged();
        secondRefreshLayout.finishRefreshing();
    }

    // Loads the list shown on the first tab.
    public void loadContributionList() {
        // Passes 1 as the list kind, where the total query passes 2. The result is cast to the
        // bean list without a check, and a null result reaches the setter and shows the empty
        // layout.
        IChatRoomServiceImpl.getInstance().queryUserContributors(roomId, 1,
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleList((List<ChatRoomExpenseInfoBean>) data);
                    }

                    public void handleList(List<ChatRoomExpenseInfoBean> feedBeanList) {
                        setGongxianList(feedBeanList);
                    }

                    @Override
                    public void onError(Exception e) {
                        // An error is turned into null so that the page shows its empty state and
                        // its spinner stops.
                        setGongxianList(null);
                    }
                });
    }

    public void loadTotalContributionList() {
        IChatRoomServiceImpl.getInstance().queryUserContributors(roomId, 2,
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleList((List<ChatRoomExpenseInfoBean>) data);
                    }

                    public void handleList(List<ChatRoomExpenseInfoBean> feedBeanList) {
                        setGongxianTotalList(feedBeanList);
                    }

                    @Override
                    public void onError(Exception e) {
                        setGongxianTotalList(null);
                    }
                });
    }

    /**
     * Serves a fixed list of views that were built in advance. The count comes from the tab title
     * array rather than from pages, so that array must have no more entries than there are pages,
     * or instantiateItem goes past the end.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        public List<View> pages;      // 每个页面要显示的View
        private String[] tabTitles;

        public MyViewPagerAdapter(List<View> pages) {
            this.pages = pages;
            tabTitles = MyUtils.getStringArrayRes(R.array.tab_names1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container and stays in pages, so it can be added
            // again later with its state.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            // The view itself serves as the page key, which isViewFromObject compares by identity.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 change the dots; any other position leaves them as they are.
            if (position == 0) {
                firstDot.setVisibility(View.VISIBLE);
                secondDot.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                firstDot.setVisibility(View.INVISIBLE);
                secondDot.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
