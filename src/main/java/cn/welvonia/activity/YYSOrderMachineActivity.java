/*
 * Shows a vertically paged feed of user skills, each paired with a video or audio player item, and
 * lets the user refresh, page, filter, chat with or place an order with a skill's owner. Two
 * loaders feed the same pair of lists: loadSkills for the unfiltered feed, and loadFilteredSkills
 * once the filter dialog has called applyFilter. After that, isFiltered keeps pull-to-refresh and
 * load-more on the filtered path. Every response updates skills and videoListItems together, moves
 * dataOffset to the list size and shows or hides the empty layout. Scroll events drive the
 * active-item calculator, while onResume and onStop reactivate or deactivate the item at the
 * shared active position.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSOrderTabFileterDialog;
import cn.welvonia.adapter.RecommendSkillAdapter;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.service.view.IFileterView;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.PagingScrollHelper;
import cn.welvonia.widget.videolistplayer.model.VideoListItem;
import cn.welvonia.widget.videolistplayer.videolist.visibility.calculator.SingleListViewItemActiveCalculator;
import cn.welvonia.widget.videolistplayer.videolist.visibility.items.ListItem;
import cn.welvonia.widget.videolistplayer.videolist.visibility.scroll.ItemsPositionGetter;
import cn.welvonia.widget.videolistplayer.videolist.visibility.scroll.ItemsProvider;
import cn.welvonia.widget.videolistplayer.videolist.visibility.scroll.RecyclerViewItemPositionGetter;

import java.util.ArrayList;
import java.util.List;

public class YYSOrderMachineActivity extends YYSBaseActivity implements View.OnClickListener,
        RecommendSkillAdapter.OnChatClickListener, RecommendSkillAdapter.OnOrderPlaceClickListener, IFileterView,
        PagingScrollHelper.onPageChangeListener{
    private LinearLayout noDataLayout;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView skillRecyclerView;
    private FrameLayout backButton;
    private ImageView searchButton;

    private RecommendSkillAdapter skillAdapter;
    /**
     * Index-aligned with skills: each response appends exactly one item here for each skill
     * appended there, and both lists are cleared together, so position i in one matches position i
     * in the other.
     */
    private List<VideoListItem> videoListItems;
    private List<ChatUserSkillModelDomain> skills;
    /**
     * Offset sent with the next page request. After every response it is set to skills.size(), so
     * 10 loaded items give offset 10 for the next load-more.
     */
    private int dataOffset;
    /**
     * Filter values stored by applyFilter and sent again on every later filtered refresh and
     * load-more.
     */
    private int filterSort;
    private int filterType;
    /**
     * True during pull-to-refresh and false for load-more and applyFilter. The response handlers
     * read it to choose between finishRefreshing and finishLoadmore and to decide whether to
     * replace the lists.
     */
    private boolean isRefreshing;
    /**
     * Set by applyFilter and never cleared here, so once a filter is applied, every later refresh
     * and load-more goes through loadFilteredSkills.
     */
    private boolean isFiltered;
    /**
     * Read from the current user in onResume and passed to the filtered request; the unfiltered
     * request does not send it.
     */
    private long userSsId;

    private ItemsProvider itemsProvider;
    private ItemsPositionGetter itemPositionGetter;
    private SingleListViewItemActiveCalculator itemActiveCalculator;
    /**
     * Last scroll state reported by the RecyclerView, passed to the calculator on each onScrolled.
     */
    private int scrollState;
    private YYSOrderTabFileterDialog filterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_machine);
        // initData must run before initViews: setupRecyclerView hands the lists to the adapter and
        // the items provider to the calculator, and loadSkills fills those lists.
        initData();
        initViews();
    }

    private void initData() {
        filterDialog = new YYSOrderTabFileterDialog(this, this);
        skills = new ArrayList<>();
        videoListItems = new ArrayList<>();
        // Exposes videoListItems to the visibility calculator by index and size. It reads the live
        // list, so later loads are seen without rebuilding the provider.
        itemsProvider = new ItemsProvider() {
            @Override
            public ListItem getListItem(int i) {
                return videoListItems.get(i);
            }

            @Override
            public int listItemSize() {
                return videoListItems.size();
            }
        };
    }

    private void initViews() {
        backButton = (FrameLayout) findView(R.id.iv_back);
        searchButton = (ImageView) findView(R.id.iv_order_machine_search);
        noDataLayout = (LinearLayout) findView(R.id.no_data_layout);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_order_tab);
        skillRecyclerView = (RecyclerView) findView(R.id.rv_order_tab_recommend_skill);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        setupRecyclerView();
        // The first unfiltered page is requested with dataOffset 0 and isRefreshing false, so its
        // response closes the load-more footer and appends to the empty lists.
        loadSkills();

        initRefreshListener();
    }

    /**
     * A single dialog is reused; loadSkillTypes runs on every show, but only when the dialog is not
     * already showing.
     */
    public void showFilterDialog() {
        if (filterDialog == null) {
            filterDialog = new YYSOrderTabFileterDialog(this, this);
        }
        if (!filterDialog.isShowing()) {
            filterDialog.show();
            filterDialog.loadSkillTypes();
        }
    }

    /**
     * Called back by the filter dialog. isRefreshing is false and isManual is true, so the
     * response always clears the list and never takes the finishRefreshing() path.
     */
    @Override
    public void applyFilter(int skillType, int sort) {
        // Starting at 0 makes the first filtered page begin the list anew.
        dataOffset = 0;
        isFiltered = true;
        isRefreshing = false;
        filterType = skillType;
        filterSort = sort;
        loadFilteredSkills(true);
    }

    /**
     * isManual is true only when called from applyFilter; then the current lists are cleared
     * before the response is applied, so an empty filtered result shows the empty layout. From
     * refresh or load-more it is false, and the lists are replaced only when a refresh returns
     * items; an empty refresh leaves the old items in place.
     */
    private void loadFilteredSkills(final boolean isManual) {
        // Requests 10 items starting at dataOffset, with the stored sort, the user id from
        // onResume and the stored skill type.
        UserSkillInfoImpl.getInstance().loadChatSkillModels(dataOffset, 10, filterSort,
                userSsId, filterType, new ICommonListener() {
                    @Override
                    public void onSuccess(Object res) {
                        handleSkills((List<ChatUserSkillModelDomain>) res);
                    }

                    public void handleSkills(List<ChatUserSkillModelDomain> userSkills) {
                        // Pull-to-refresh responses close the refresh header; all other responses
                        // close the load-more footer.
                        if (isRefreshing) {
                            if (!isManual) {
                                refreshLayout.finishRefreshing();
                            }
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        if (isManual) {
                            skills.clear();
                            videoListItems.clear();
                            skillAdapter.notifyDataSetChanged();
                        }
                        if (userSkills != null && userSkills.size() > 0) {
                            if (isRefreshing) {
                                skills.clear();
                                videoListItems.clear();
                            }
                            dataOffset += userSkills.size();
                            skills.addAll(userSkills);
                            // one player item per skill; the audio is used when there is no video
                            for (ChatUserSkillModelDomain uSkill : userSkills) {
                                if (TextUtils.isEmpty(uSkill.getVideoUrl())) {
                                    videoListItems.add(new VideoListItem(uSkill.getAudioUrl(),
                                            uSkill.getSkillCoverFull(), true));
                                } else {
                                    videoListItems.add(new VideoListItem(uSkill.getVideoUrl(),
                                            uSkill.getSkillCoverFull(), false));
                                }
                            }
                            // A refresh or a new filter replaces the list, so the adapter is
                            // flagged to reset before redrawing; a plain load-more only appends.
                            if (isRefreshing || isManual) {
                                skillAdapter.setResetPending(true);
                            }
                            skillAdapter.notifyDataSetChanged();
                        }
                        // Whatever the response, the next request continues after the items now
                        // shown. For example, a manual load that returned 7 items makes the next
                        // load-more ask from 7.
                        dataOffset = skills.size();

                        if (skills.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure, a manual filter load still clears the lists so the empty
                        // layout appears; a failed refresh or load-more keeps what was shown.
                        if (isRefreshing) {
                            if (!isManual) {
                                refreshLayout.finishRefreshing();
                            }
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        if (isManual) {
                            skills.clear();
                            videoListItems.clear();
                            skillAdapter.notifyDataSetChanged();
                        }
                        dataOffset = skills.size();
                        if (skills.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refresh restarts at offset 0 and sets isRefreshing, so the handler replaces the
                // lists rather than appending.
                dataOffset = 0;
                isRefreshing = true;
                if (isFiltered) {
                    loadFilteredSkills(false);
                } else {
                    loadSkills();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more keeps dataOffset, which the previous response set to the list size.
                isRefreshing = false;
                if (isFiltered) {
                    loadFilteredSkills(false);
                } else {
                    loadSkills();
                }
            }
        });
    }

    private void setupRecyclerView() {
        // Vertical, not reversed. The same manager is given to the position getters so they read
        // the list's actual layout.
        final FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(hostActivity,
                LinearLayoutManager.VERTICAL, false);
        skillRecyclerView.setLayoutManager(layoutManager);

        skillAdapter = new RecommendSkillAdapter(hostActivity, skills, videoListItems);
        // The paging helper attaches to the RecyclerView and reports page changes to
        // onPageChanged.
        PagingScrollHelper scrollHelper = new PagingScrollHelper();
        scrollHelper.setUpRecycleView(skillRecyclerView);
        scrollHelper.setOnPageChangeListener(this);
        skillAdapter.setOnChatClickListener(this);
        skillAdapter.setOnOrderPlaceClickListener(this);
        skillRecyclerView.setAdapter(skillAdapter);

        itemPositionGetter = new RecyclerViewItemPositionGetter(layoutManager, skillRecyclerView);
        // The calculator combines the items provider with the RecyclerView's visible positions to
        // pick which player item is active.
        itemActiveCalculator = new SingleListViewItemActiveCalculator(itemsProvider,
                new RecyclerViewItemPositionGetter(layoutManager, skillRecyclerView));

        skillRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // When scrolling stops, the calculator settles on the item to activate. This is
                // skipped while there are no skills, so the calculator is never run on an empty
                // list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!skills.isEmpty()) {
                        itemActiveCalculator.onScrollStateIdle();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!skills.isEmpty()) {
                    itemActiveCalculator.onScrolled(scrollState);
                }
            }
        });
    }

    private void loadSkills() {
        // Requests a page of 10 unfiltered items starting at dataOffset.
        UserSkillInfoImpl.getInstance().loadChatSkillModelsPage(dataOffset, 10,
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object res) {
                        handleSkills((List<ChatUserSkillModelDomain>) res);
                    }

                    public void handleSkills(List<ChatUserSkillModelDomain> userSkills) {
                        if (isRefreshing) {
                            refreshLayout.finishRefreshing();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        // A null or empty page leaves the lists as they were, even on refresh, so
                        // a refresh that returns nothing keeps the old feed.
                        if (userSkills != null && userSkills.size() > 0) {
                            if (isRefreshing) {
                                skills.clear();
                                videoListItems.clear();
                            }
                            dataOffset += userSkills.size();
                            skills.addAll(userSkills);
                            // one player item per skill; the audio is used when there is no video
                            for (ChatUserSkillModelDomain uSkill : userSkills) {
                                if (TextUtils.isEmpty(uSkill.getVideoUrl())) {
                                    videoListItems.add(new VideoListItem(uSkill.getAudioUrl(),
                                            uSkill.getSkillCoverFull(), true));
                                } else {
                                    videoListItems.add(new VideoListItem(uSkill.getVideoUrl(),
                                            uSkill.getSkillCoverFull(), false));
                                }
                            }
                            // Only a refresh replaces the list and flags the adapter to reset;
                            // load-more appends.
                            if (isRefreshing) {
                                skillAdapter.setResetPending(true);
                            }
                            skillAdapter.notifyDataSetChanged();
                        }
                        dataOffset = skills.size();

                        if (skills.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Failure keeps the current items; it only closes the header or footer and
                        // resyncs the offset.
                        if (isRefreshing) {
                            refreshLayout.finishRefreshing();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        dataOffset = skills.size();

                        if (skills.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored here so that a filter request made later from the dialog sends the current user's
        // id.
        userSsId = Sheng.getInstance().getCurrentUser().getSsId();

        // VideoListItem.activePosition is shared by all items. The item at that index is
        // reactivated when the screen returns, if the list is long enough to hold it.
        int currentPosition = VideoListItem.activePosition;
        if (videoListItems != null && currentPosition < videoListItems.size()) {
            videoListItems.get(currentPosition).setActive(null, currentPosition);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Deactivates the shared active item when the screen is no longer visible, mirroring
        // onResume.
        int currentPosition = VideoListItem.activePosition;
        if (videoListItems != null && currentPosition < videoListItems.size()) {
            videoListItems.get(currentPosition).deactivate(null, currentPosition);
        }
    }


    @Override
    public void onPageChanged(int currentPosition) {

    }

    @Override
    public void onChatClick(ChatUserSkillModelDomain skill, int position) {
        // Signed-in users open a private message screen for the skill owner, keyed by its ss id
        // and acc id; others are sent to login.
        if (Sheng.getInstance().isLogin()) {
            Intent intent = new Intent(getContext(), YYSSendPrivateMsgActivity.class);
            intent.putExtra("private_msg_ssid", skill.getSsId());
            intent.putExtra("private_msg_accid", skill.getAccId());
            startActivity(intent);
        } else {
            startActivity(new Intent(hostActivity, YYSLoginActivity.class));
        }
    }

    @Override
    public void onOrderPlaceClick(ChatUserSkillModelDomain skill, int position) {
        // The order screen receives the owner's ss id and the skill type id; without a login, the
        // user is sent to sign in instead.
        if (Sheng.getInstance().isLogin()) {
            Intent placeIntent = new Intent(hostActivity, YYSPlaceOrderActivity.class);
            placeIntent.putExtra("tag_order_user_ssid", skill.getSsId());
            placeIntent.putExtra("tag_order_skill_type", skill.getSkillTypeId());
            startActivity(placeIntent);
        } else {
            startActivity(new Intent(hostActivity, YYSLoginActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_order_machine_search:
                showFilterDialog();
                break;
        }
    }
}
