/*
 * Runs a two-tab search screen for users and chat rooms. Each edit of the search field stores the
 * keyword and searches the selected tab, and picking a tab reruns the search for that keyword.
 * Every search first increments a shared request counter, and the callbacks drop any reply whose
 * captured counter is lower than the current one, so only the latest search updates a list. User
 * results are paged 20 at a time through an offset that grows by the rows received, while room
 * results come from one call and replace the list.
 */
package cn.welvonia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.SearchUserAdapter;
import cn.welvonia.adapter.SearchUserRoomAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSSearchActivity extends YYSBaseActivity implements View.OnClickListener {

    private TextView backView;
    private EditText searchInput;
    private ImageButton clearButton;
    private TabLayout tabLayout;
    private ImageView firstDot, secondDot;
    private ViewPager viewPager;
    private RecyclerView userRecyclerView;
    private RecyclerView roomRecyclerView;
    private LinearLayout userNoDataLayout;
    private LinearLayout roomNoDataLayout;
    private TwinklingRefreshLayout userRefreshLayout;
    private TwinklingRefreshLayout roomRefreshLayout;
    private SearchUserAdapter userAdapter;
    private SearchUserRoomAdapter roomAdapter;

    /**
     * Index of the selected tab, 0 for users and 1 for rooms; only onTabSelected sets it, and
     * every search trigger reads it to choose between loadUsers and loadRooms.
     */
    private int currentTab;
    /**
     * Increased before each search and captured by the load call; a reply whose captured value is
     * lower is ignored. Example: typing "a" then "ab" sends requests 1 and 2; if request 1 answers
     * last, 1 < 2 and its rows are dropped.
     */
    private int requestVersion;
    /**
     * Start index of the next user page: reset to 0 for a new keyword, a tab change or a pull
     * refresh, kept for load more, and moved forward in handleUsers.
     */
    private int offset;
    /**
     * Latest text of the search field, reused when a tab is picked or the user list is refreshed.
     */
    private String keyword;
    /**
     * Shared with the adapters, which are built on these lists; the handlers change them in place
     * and then call notifyDataSetChanged.
     */
    private List<UserDomain> users = new ArrayList<>();
    private List<ChatRoomInfoDomain> rooms = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initPages needs the pager
        // and tab layout that initViews finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_find);
        initViews();
        initPages();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        backView = (TextView) findView(R.id.tv_back);
        searchInput = (EditText) findView(R.id.et_search);
        clearButton = (ImageButton) findView(R.id.ibt_clean);
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        firstDot = (ImageView) findView(R.id.iv_dian1);
        secondDot = (ImageView) findView(R.id.iv_dian2);
        viewPager = (ViewPager) findView(R.id.viewPager);
        backView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The watcher makes every change of the field start a new search.
        searchInput.addTextChangedListener(new InputEditTextWatch());
    }

    /**
     * Both pages inflate the same layout, so each id lookup is made on its own page view to keep
     * the user and room widgets apart.
     */
    private void initPages() {
        List<View> pageViews = new ArrayList<View>();
        View l_view1 = getLayoutInflater().inflate(R.layout.layout_search_user,
                null);
        View l_view2 = getLayoutInflater().inflate(R.layout.layout_search_user,
                null);
        userRecyclerView = (RecyclerView) l_view1.findViewById(R.id.mRecyclerView);
        userNoDataLayout = (LinearLayout) l_view1.findViewById(R.id.no_data_layout);
        userRefreshLayout =  (TwinklingRefreshLayout) l_view1.findViewById(R.id.refresh_search);
        roomRecyclerView = (RecyclerView) l_view2.findViewById(R.id.mRecyclerView);
        roomNoDataLayout = (LinearLayout) l_view2.findViewById(R.id.no_data_layout);
        roomRefreshLayout =  (TwinklingRefreshLayout) l_view2.findViewById(R.id.refresh_search);
        // The room search takes no offset, so its page has neither pull refresh nor load more.
        roomRefreshLayout.setEnableRefresh(false);
        roomRefreshLayout.setEnableLoadmore(false);

        FixLinearLayoutManager userLinearLayoutManager = new FixLinearLayoutManager(this);
        userRecyclerView.setLayoutManager(userLinearLayoutManager);
        FixLinearLayoutManager roomLinearLayoutManager = new FixLinearLayoutManager(this);
        roomRecyclerView.setLayoutManager(roomLinearLayoutManager);

        userAdapter = new SearchUserAdapter(this,users);
        userRecyclerView.setAdapter(userAdapter);
        roomAdapter = new SearchUserRoomAdapter(this,rooms);
        roomRecyclerView.setAdapter(roomAdapter);

        userRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull refresh asks for the first page again; the counter bump discards any reply
                // still in flight.
                offset = 0;
                requestVersion++;
                if(currentTab == 0) {
                    loadUsers(keyword, requestVersion);
                }else if(1 == currentTab) {
                    loadRooms(keyword, requestVersion);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load more keeps the offset, so the next page starts after the rows already
                // shown; after two full pages offset is 40 and the request starts at 40.
                requestVersion++;
                if(currentTab == 0) {
                    loadUsers(keyword, requestVersion);
                }else if(1 == currentTab) {
                    loadRooms(keyword, requestVersion);
                }
            }
        });

        pageViews.add(l_view1);
        pageViews.add(l_view2);

        MyViewPagerAdapter mypageapter = new MyViewPagerAdapter(pageViews);
        viewPager.setAdapter(mypageapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Builds the tabs from the adapter's page titles, so the titles come from
        // MyViewPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Runs before the tab listener is added below, so opening the screen starts no search.
        tabLayout.getTabAt(0).select();

        userAdapter.setOnItemClickListener(new SearchUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserDomain user, int position) {
                Intent intent = new Intent(hostActivity,YYSUserZoneActivity.class);
                // The user zone screen receives the clicked user's ssId under the extra key
                // "userzonessid".
                intent.putExtra("userzonessid",user.getSsId());
                startActivity(intent);
            }
        });
        roomAdapter.setOnItemClickListener(new SearchUserRoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomInfoDomain room, int position) {
                // Rooms that are null are skipped; otherwise the room id goes to enterRoom with a
                // null second argument.
                if(room != null){
                    enterRoom(room.getCrId(), null);
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                // With an empty keyword, switching tabs only records the tab and leaves both lists
                // as they are.
                if(!TextUtils.isEmpty(keyword)){
                    offset = 0;
                    requestVersion ++;
                    if(currentTab == 0) {
                        loadUsers(keyword, requestVersion);
                    }else if(1 == currentTab) {
                        loadRooms(keyword, requestVersion);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_clean:
                // Setting empty text fires the watcher, which hides the keyboard and the clear
                // button; the lists keep their rows.
                searchInput.setText("");
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Shows the dot matching the page; any position other than 0 or 1 leaves both dots
            // unchanged.
            if (position == 0) {
                firstDot.setVisibility(View.VISIBLE);
                secondDot.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                firstDot.setVisibility(View.INVISIBLE);
                secondDot.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Serves two fixed View instances; the page count comes from the title array, so that array
     * must not be longer than pageViews or get would fail.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        private String[] tabTitles;
        public List<View> pageViews;

        public MyViewPagerAdapter(List<View> views) {
            pageViews = views;
            tabTitles = MyUtils.getStringArrayRes(R.array.tab_names5);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view and keeps it in pageViews, so instantiateItem can attach the
            // same instance again later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key, which isViewFromObject matches by
            // identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void loadUsers(String key, final int requestVersion){
        // The offset is read at call time, so a later reset or page cannot shift where this reply
        // is placed.
        final int start = offset;
        IAccountServiceImpl.getInstance().searchUsers(start, 20, key,
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleUsers((List<UserDomain>) result);
                    }

                    @Override
                    public void onError(Exception error) {
                        // Ends whichever indicator is running; the list and the offset stay as
                        // they were.
                        if (userRefreshLayout.isLoading()) {
                            userRefreshLayout.finishLoadmore();
                        } else {
                            userRefreshLayout.finishRefreshing();
                        }
                    }

                    public void handleUsers(List<UserDomain> response) {
                        // The indicator is finished before the staleness check, so even a dropped
                        // reply stops the spinner.
                        if (userRefreshLayout.isLoading()) {
                            userRefreshLayout.finishLoadmore();
                        } else {
                            userRefreshLayout.finishRefreshing();
                        }

                        // A newer search has been started; drop this result
                        if(requestVersion < YYSSearchActivity.this.requestVersion){
                            searchInput.requestFocus();
                            return;
                        }

                        // A null or empty response leaves the offset untouched; on the first page
                        // it still clears the earlier results.
                        // Only the first page replaces the list; later pages are appended.
                        if (start == 0) {
                            users.clear();
                        }
                        if (response != null && response.size() > 0) {
                            users.addAll(response);
                            // Example: start 20 and 15 rows returned gives offset 35, so the next
                            // load more asks from 35.
                            offset = start + response.size();
                        }
                        userAdapter.notifyDataSetChanged();
                        // The no-data view shows only when the list is empty after this page.
                        userNoDataLayout.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                        searchInput.requestFocus();
                    }
                });
    }

    private void loadRooms(String key, final int requestVersion){
        // No offset or page size is passed; each reply carries every room the service returns for
        // the key and replaces the list.
        IChatRoomServiceImpl.getInstance().searchRooms(key,
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleRooms((List<ChatRoomInfoDomain>) result);
                    }

                    @Override
                    public void onError(Exception error) {
                    }

                    public void handleRooms(List<ChatRoomInfoDomain> response) {
                        // A newer search has been started; drop this result
                        if(requestVersion < YYSSearchActivity.this.requestVersion){
                            searchInput.requestFocus();
                            return;
                        }

                        // An empty response clears the rooms, so results from a previous keyword
                        // do not remain visible.
                        rooms.clear();
                        if (response != null && response.size() > 0) {
                            rooms.addAll(response);
                        }
                        roomAdapter.notifyDataSetChanged();
                        roomNoDataLayout.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
                        searchInput.requestFocus();
                    }
                });
    }

    /**
     * Handles each change of the search field; only onTextChanged does work.
     */
    private class InputEditTextWatch implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is read from the field, not from s, and stored as the keyword even when
            // empty, so a later tab change with an empty field searches nothing.
            String text = searchInput.getText().toString();
            keyword = text;
            if (TextUtils.isEmpty(text)) {
                // Clearing the field only hides the keyboard and the clear button; it sends no
                // request and leaves both lists unchanged.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                // Each keystroke that leaves text starts a first-page search on the current tab;
                // replies to earlier keystrokes are then dropped by the counter check.
                offset = 0;
                requestVersion ++;
                if(currentTab == 0) {
                    loadUsers(text, requestVersion);
                }else if(1 == currentTab) {
                    loadRooms(text, requestVersion);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
