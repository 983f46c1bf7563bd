/*
 * Shows two ranking lists, the fenbei list and the wealth list, on two swipeable pages under a
 * TabLayout; both pages are built from one inflated layout, each with its own refresh layout,
 * RecyclerView and empty-state view. The radio group sets currentRankingType, which chooses the
 * type argument for the queries: 1 for the value 1 and 2 for the value 0. Every query result goes
 * through setList or setTotalList, which refill the list that the page's adapter was built with,
 * show or hide the empty-state view, and end any pull refresh. onResume reloads both lists with
 * the current type, and item taps open a user page only while the type is 0.
 */
package cn.welvonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.BangFenbeiAdapter;
import cn.welvonia.adapter.BangWealthAdapter;
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:周榜
 */
public class YYSWeekRankingActivity extends YYSBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageView backImageView;
    private TabLayout tabLayout;
    private RadioGroup rankingRadioGroup;
    private RadioButton fenbeiRadioButton;
    private RadioButton wealthRadioButton;
    private TextView rightTextView;
    /**
     * Set to this in onCreate before initViews runs, because initViews passes it as the context to
     * the layout managers and adapters.
     */
    private Activity activity;

    private RecyclerView fenbeiRecyclerView;
    private TwinklingRefreshLayout fenbeiRefreshLayout;
    private BangFenbeiAdapter fenbeiAdapter;
    /**
     * setList clears and refills this same list object and then notifies fenbeiAdapter, which was
     * constructed with it; replacing the field with a new list would leave the adapter on the old
     * one.
     */
    private List<ChatRoomExpenseInfoBean> fenbeiList = new ArrayList<>();

    private int pageSize = 20;

    private RecyclerView wealthRecyclerView;
    private TwinklingRefreshLayout wealthRefreshLayout;
    private BangWealthAdapter wealthAdapter;
    private List<ChatRoomExpenseInfoBean> wealthList = new ArrayList<>();
    private ImageView dot1ImageView, dot2ImageView;

    /**
     * Starts at 1, so the first onResume loads both lists with type 1. rb_fenbei sets it to 0 and
     * rb_wealth sets it to 1; refresh, onResume and item clicks all branch on it.
     */
    private int currentRankingType = 1;

    /**
     * Each is made visible when its list comes back null or empty, and hidden when the list has
     * rows.
     */
    private LinearLayout fenbeiNoDataLayout;
    private LinearLayout wealthNoDataLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_ranking);

        // Must run before initViews, which reads activity; otherwise the layout managers and
        // adapters would get null.
        activity = this;

        initViews();

        // Only loadFenbeiList's callbacks dismiss this dialog. The first onResume calls it
        // because currentRankingType starts at 1.
        DialogUtils.showProgress(this, "加载中...");

    }


    private ViewPager viewPager;

    private void initViews() {
        this.backImageView = (ImageView) this.findViewById(R.id.iv_back);
        this.rankingRadioGroup = (RadioGroup) this.findViewById(R.id.rg_ranking);
        this.fenbeiRadioButton = (RadioButton) this.findViewById(R.id.rb_fenbei);
        this.wealthRadioButton = (RadioButton) this.findViewById(R.id.rb_wealth);
        this.rightTextView = (TextView) this.findViewById(R.id.tv_right);
        this.tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        this.dot1ImageView = (ImageView) findViewById(R.id.iv_dian1);
        this.dot2ImageView = (ImageView) findViewById(R.id.iv_dian2);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);



        this.rankingRadioGroup.setOnCheckedChangeListener(this);
        this.backImageView.setOnClickListener(this);
        this.rightTextView.setOnClickListener(this);


        // Holds the two page views in tab order: index 0 is the fenbei page and index 1 is the
        // wealth page.
        List<View> views = new ArrayList<>();
        // Both pages inflate the same layout, so their views share ids; they must be looked up
        // through view1 or view2, because findViewById on the activity would not reach views that
        // are not yet attached.
        View view1 = getLayoutInflater().inflate(R.layout.layout_week_ranking, null);
        View view2 = getLayoutInflater().inflate(R.layout.layout_week_ranking, null);


        //分贝榜 RecyclerView
        fenbeiRefreshLayout = (TwinklingRefreshLayout) view1.findViewById(R.id.refreshLayout);
        fenbeiRecyclerView = (RecyclerView) view1.findViewById(R.id.mRecyclerView);
        fenbeiNoDataLayout = (LinearLayout) view1.findViewById(R.id.no_data_layout);

        //财富榜 RecyclerView
        wealthRefreshLayout = (TwinklingRefreshLayout) view2.findViewById(R.id.refreshLayout);
        wealthRecyclerView = (RecyclerView) view2.findViewById(R.id.mRecyclerView);
        wealthNoDataLayout = (LinearLayout) view2.findViewById(R.id.no_data_layout);

        // Only pull-to-refresh is used; no code loads further rows into either list.
        fenbeiRefreshLayout.setEnableLoadmore(false);
        wealthRefreshLayout.setEnableLoadmore(false);

        // Each RecyclerView gets its own manager, because a LayoutManager already attached to one
        // RecyclerView throws if it is set on another.
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(activity);
        fenbeiRecyclerView.setLayoutManager(layoutManager);  //把布局管理器给添加到RecyclerView

        FixLinearLayoutManager layoutManager2 = new FixLinearLayoutManager(activity);
        wealthRecyclerView.setLayoutManager(layoutManager2);  //把布局管理器给添加到RecyclerView

        //创建recyclerViewAdapter对象，将数据源 list 传递进去
        fenbeiAdapter = new BangFenbeiAdapter(activity, fenbeiList);
        fenbeiRecyclerView.setAdapter(fenbeiAdapter); //设置适配器

        wealthAdapter = new BangWealthAdapter(activity, wealthList);
        wealthRecyclerView.setAdapter(wealthAdapter); //设置适配器


        views.add(view1);
        views.add(view2);

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(views);
        viewPager.setAdapter(myViewPagerAdapter);
        // This listener only moves the two dot images to match the selected page.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());


        // The tabs take their labels from MyViewPagerAdapter.getPageTitle; tab 0 is then selected
        // so the fenbei page is the one shown first.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).select();


        //分贝
        fenbeiRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // After a 500 ms delay, this page reloads only its own list with the type that is
                // current at that moment; setList then calls finishRefreshing, which ends the
                // spinner on success and on error alike.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentRankingType == 1) {
                            loadFenbeiList();
                        } else {
                            loadFenbeiListType2();
                        }
                    }
                }, 500);
            }
        });

        //财富
        wealthRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Same pattern as the fenbei page, reloading only the wealth list; setTotalList
                // ends the refresh.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentRankingType == 1) {
                            loadWealthList();
                        } else {
                            loadWealthListType2();
                        }
                    }
                }, 500);
            }
        });


        fenbeiAdapter.setOnItemClickListener(new BangFenbeiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomExpenseInfoBean liveBanner, int position) {

                // Taps only open a user page while the type is 0; with type 1 they do nothing. The
                // row's ssId is passed under the userzonessid extra.
                if (currentRankingType == 0) {
                    Intent intent = new Intent(hostActivity, YYSUserZoneActivity.class);
                    intent.putExtra("userzonessid", liveBanner.getSsId());
                    startActivity(intent);
                }
            }
        });


        wealthAdapter.setOnItemClickListener(new BangWealthAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomExpenseInfoBean liveBanner, int position) {

                // Same rule as the fenbei list: only type 0 opens a user page.
                if (currentRankingType == 0) {
                    Intent intent = new Intent(hostActivity, YYSUserZoneActivity.class);
                    intent.putExtra("userzonessid", liveBanner.getSsId());
                    startActivity(intent);
                }
            }
        });


    }


    /**
     * Records the chosen type, colours the selected button white and the other dark, and reloads
     * both lists at once, so the page that is not visible is also up to date when the user swipes
     * to it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_fenbei://分贝榜
                currentRankingType = 0;

                fenbeiRadioButton.setTextColor(Color.parseColor("#ffffff"));
                wealthRadioButton.setTextColor(Color.parseColor("#1f1f1f"));

                // The type-2 loaders never call dismissProgress, so this branch does not close the
                // progress dialog.
                loadFenbeiListType2();

                loadWealthListType2();

                break;
            case R.id.rb_wealth://财富榜
                currentRankingType = 1;

                fenbeiRadioButton.setTextColor(Color.parseColor("#1f1f1f"));
                wealthRadioButton.setTextColor(Color.parseColor("#ffffff"));

                loadFenbeiList();

                loadWealthList();

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Opens the web view activity, passing a fixed rules page address under the
                // weburltag extra.
                Intent intent = new Intent(hostActivity, YYSWebViewActivity.class);
                intent.putExtra("weburltag", "https://app.example/guifan/listRules.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Runs on the first start and on every return to this screen, reloading both lists with the
     * current type. On the first start the type is 1, which reaches loadFenbeiList and so closes
     * the progress dialog opened in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();


        if (currentRankingType == 1) {
            loadFenbeiList();

            loadWealthList();

        } else {
            loadFenbeiListType2();

            loadWealthListType2();
        }


    }


    /**
     * 获取分贝榜列表（类型2）
     */
    private void loadFenbeiListType2() {

        // Passes 2 as the first argument, where loadFenbeiList passes 1; the other arguments are
        // the same. An error is handled as an empty result.
        IChatRoomServiceImpl.getInstance().queryCharmList(2, 0, 999, new ICommonListener<List<ChatRoomExpenseInfoBean>>() {
            @Override
            public void onSuccess(List<ChatRoomExpenseInfoBean> ds) {
                setList(ds);
            }

            @Override
            public void onError(Exception e) {
                setList(null);
            }
        });
    }


    /**
     * 获取财富榜列表（类型2）
     */
    private void loadWealthListType2() {
        // Wealth counterpart of loadFenbeiListType2: type 2, and an error leads to an empty list.
        IChatRoomServiceImpl.getInstance().queryWealthList(2, 0, 999, new ICommonListener<List<ChatRoomExpenseInfoBean>>() {
            @Override
            public void onSuccess(List<ChatRoomExpenseInfoBean> ds) {
                setTotalList(ds);
            }

            @Override
            public void onError(Exception e) {
                setTotalList(null);
            }
        });
    }

    /**
     * 获取分贝榜列表（类型1）
     */
    private void loadFenbeiList() {

        // Of the four loaders, only this one calls dismissProgress, and it does so on both success
        // and error.
        IChatRoomServiceImpl.getInstance().queryCharmList(1, 0, 999, new ICommonListener<List<ChatRoomExpenseInfoBean>>() {
            @Override
            public void onSuccess(List<ChatRoomExpenseInfoBean> ds) {
                setList(ds);

                DialogUtils.dismissProgress();

            }

            @Override
            public void onError(Exception e) {
                setList(null);
                DialogUtils.dismissProgress();
            }
        });
    }


    /**
     * 获取财富榜列表（类型1）
     */
    private void loadWealthList() {
        // Type-1 wealth query; unlike loadFenbeiList it leaves the progress dialog alone.
        IChatRoomServiceImpl.getInstance().queryWealthList(1, 0, 999, new ICommonListener<List<ChatRoomExpenseInfoBean>>() {
            @Override
            public void onSuccess(List<ChatRoomExpenseInfoBean> ds) {
                setTotalList(ds);
            }

            @Override
            public void onError(Exception e) {
                setTotalList(null);
            }
        });
    }


    /**
     * 设置分贝榜列表
     */
    public void setList(List<ChatRoomExpenseInfoBean> ds) {

        // A non-empty result replaces the rows and hides the empty view, while null or empty
        // clears the rows and shows it. For example, 3 items leave fenbeiList at size 3 with the
        // empty view GONE, and null leaves size 0 with it VISIBLE.
        if (ds != null && ds.size() > 0) {
            fenbeiList.clear();
            fenbeiList.addAll(ds);

            fenbeiNoDataLayout.setVisibility(View.GONE);

        } else {
            fenbeiList.clear();
            fenbeiNoDataLayout.setVisibility(View.VISIBLE);

        }

        fenbeiAdapter.notifyDataSetChanged();

        // Called on every result, including loads started by onResume or a radio change when no
        // refresh is running.
        fenbeiRefreshLayout.finishRefreshing();

    }


    /**
     * 设置财富榜列表
     */
    public void setTotalList(List<ChatRoomExpenseInfoBean> ds) {
        // Same rule as setList, but for wealthList and the wealth page: a non-empty result
        // replaces the rows, and null or empty clears them and shows the empty view.
        if (ds != null && ds.size() > 0) {
            wealthList.clear();
            wealthList.addAll(ds);

            wealthNoDataLayout.setVisibility(View.GONE);

        } else {
            wealthList.clear();
            wealthNoDataLayout.setVisibility(View.VISIBLE);
        }

        wealthAdapter.notifyDataSetChanged();

        wealthRefreshLayout.finishRefreshing();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so that this exit animation replaces the default one for
        // the finishing activity.
        overridePendingTransition(R.anim.pre_enter_x, R.anim.pre_exit_x);

    }


    /**
     * Description: viewpager的适配器
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> pageViews;
        private String[] pageTitles;

        public MyViewPagerAdapter(List<View> pageViews) {
            super();
            this.pageViews = pageViews;
            this.pageTitles = MyUtils.getStringArrayRes(R.array.tab_names3);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached; it stays in pageViews, so instantiateItem can attach the
            // same instance again later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            // Returns the view itself as the page key, which isViewFromObject then matches by
            // identity.
            return pageViews.get(position);
        }


        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Page 0 shows the first dot and page 1 shows the second; any other position leaves both
         * dots unchanged.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                dot1ImageView.setVisibility(View.VISIBLE);
                dot2ImageView.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                dot1ImageView.setVisibility(View.INVISIBLE);
                dot2ImageView.setVisibility(View.VISIBLE);
            }
        }
    }


}
