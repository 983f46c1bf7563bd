/*
 * Plays one audio production with a MediaPlayer and shows its cover, description, owning chat
 * room, that room's activities and productions, and a paged comment list with a comment input
 * dialog. onCreate builds the views, reads the production from the "domainaudio" extra and calls
 * showProduction, which sets chatRoomId, starts the async loaders and prepares the player. Tapping
 * an item in the works list releases the player and runs showProduction again for that item, so
 * the room, lists and comments are reloaded for it. While audio plays, a Handler runnable
 * refreshes time and seek position each second. Vertical scrolling fades a white header and
 * toggles a pinned top bar.
 */
package cn.welvonia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSPersonShareDialog;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.FamilyActivitiesAdapter;
import cn.welvonia.adapter.FamilyWorksProductionAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.domain.PosterCommentDomain;
import cn.welvonia.domain.PosterProductionDomain;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.PosterServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.utils.VideoCacheUtil;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.ExpressionViewLayout;
import cn.welvonia.widget.FullyLinearLayoutManager;
import cn.welvonia.widget.HeightFixViewPager;
import cn.welvonia.widget.VerticalScrollView;
import cn.welvonia.widget.flycotablayout.SlidingTabLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks for both header rows, the play button, the comment entry and the enter-room link
 * through one onClick switch on view ids.
 */
public class YYSMatchAudioActivity extends YYSBaseActivity implements View.OnClickListener {

    private LinearLayout topLayout;
    private ImageButton backButton;
    private ImageButton backButton2;
    private TextView titleView;
    private TextView titleView2;
    private ImageButton shareButton;
    private ImageButton shareButton2;
    private ImageView avatarImage;
    private VerticalScrollView scrollView;
    private ImageView coverImage;
    private View whiteView;
    private ImageButton playButton;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private View inputView;
    private HeightFixViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private SlidingTabLayout tabLayout2;
    /**
     * Fixes the pager at two pages. The order must match the views added in initViews: details at
     * index 0, comments at index 1, and the load-more check relies on index 1.
     */
    private String[] tabTitles = {"详情", "评论"};
    private TextView introduceView;
    private ImageView roomBgImage;
    private TextView roomNameView;
    private TextView roomIdView;
    private TextView enterRoomView;
    private TextView familyTextView;
    private RecyclerView commentRecyclerView;
    private TextView bufferView;
    private YYSPersonShareDialog shareDialog;
    private BaseDialog inputDialog;
    private EditText messageEdit;
    private RecyclerView activitiesRecyclerView;
    private LinearLayout oldActivitiesLayout;
    private RecyclerView worksRecyclerView;
    private LinearLayout goodProductionLayout;
    private FamilyActivitiesAdapter activitiesAdapter;
    private FamilyWorksProductionAdapter worksAdapter;
    private EasyRecyclerAdapter<PosterCommentDomain> commentAdapter;
    /**
     * Backs commentAdapter directly and is changed in place (clear or addAll) followed by
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private List<PosterCommentDomain> comments = new ArrayList<>();

    private List<PosterActivityDomain> activities = new ArrayList<>();
    private List<PosterProductionDomain> productions = new ArrayList<>();
    /**
     * Replaced in onCreate by the list from Sheng. The send button rejects any message that
     * contains one of these words as a substring.
     */
    private List<String> badWords = new ArrayList<>();
    private PosterProductionDomain production;
    /**
     * Copied from production.getCrId() in showProduction. The activity and production loaders and
     * the enter-room click only act when it is above zero.
     */
    private long chatRoomId;

    private MediaPlayer mediaPlayer;
    /**
     * False from the reset in preparePlayer until onPrepared fires. togglePlay refuses to start or
     * pause while it is false, and it also stays false after a prepare error or an exception.
     */
    private boolean prepared = false;
    /**
     * Blocks overlapping load-more requests. onLoadMore sets it, and only requests with a non-zero
     * offset clear it, on success or on error.
     */
    private boolean loadingMore = false;
    private boolean firstPlay = true;
    private Handler progressHandler = new Handler();
    /**
     * Position in ms seen on the previous updateProgress call, used to spot a stalled player.
     */
    private int lastPosition = 0;
    /**
     * Reschedules itself one second later only while the player exists and is playing. A pause,
     * completion or release ends the chain, and togglePlay restarts it when playback resumes.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                updateProgress(false);
                progressHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Maps a VIP level to a nickname color through closed integer ranges. Levels 0 and 1, and
     * anything above 24, keep the gray default. Example: vip 7 fails the first test (7 > 5) and
     * matches 6..9, giving #92d65a, while vip 22 matches only its own exact branch.
     */
    private int getVipColor(long vip){
        int mTextColor = Color.parseColor("#787878");
        if(vip>1&&vip<=5){
            mTextColor = Color.parseColor("#d5b56b");
        }else if(vip>5&&vip<=9){
            mTextColor = Color.parseColor("#92d65a");
        }else if(vip>9&&vip<=13){
            mTextColor = Color.parseColor("#8cb43c");
        }else if(vip>13&&vip<=16){
            mTextColor = Color.parseColor("#d7a800");
        }else if(vip>16&&vip<=19){
            mTextColor = Color.parseColor("#52badd");
        }else if(vip>19&&vip<=21){
            mTextColor = Color.parseColor("#ff8dc8");
        }else if(vip==22){
            mTextColor = Color.parseColor("#ffb518");
        }else if(vip==23){
            mTextColor = Color.parseColor("#de71e6");
        }else if(vip==24){
            mTextColor = Color.parseColor("#fe7c7c");
        }
        return mTextColor;
    }
    /**
     * Serves prebuilt page views rather than inflating them. Each view is also the key object,
     * which is why isViewFromObject compares by identity. The count comes from tabTitles, so items
     * must hold at least that many views.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> items;

        public MyViewPagerAdapter(List<View> items) {
            this.items = items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(items.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(items.get(position));
            return items.get(position);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every lookup there reads it.
        setContentView(R.layout.activity_yysmatch_audio);
        // Views must exist before showProduction below, which writes into them and reads
        // production.
        initViews();
        badWords = Sheng.getInstance().getBadWordLists();
        // If the extra is missing, production is null, and showProduction then only loads the
        // signed-in user's avatar.
        production = (PosterProductionDomain) getIntent().getSerializableExtra("domainaudio");
        showProduction();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibt_back);
        backButton2 = (ImageButton) findViewById(R.id.ibt_back2);
        titleView = (TextView) findView(R.id.tv_title);
        titleView2 = (TextView) findView(R.id.tv_title2);
        shareButton = (ImageButton) findViewById(R.id.ibt_share);
        shareButton2 = (ImageButton) findViewById(R.id.ibt_share2);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        scrollView = (VerticalScrollView) findViewById(R.id.scroll_view);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        whiteView = findViewById(R.id.v_white);
        playButton = (ImageButton) findViewById(R.id.ibt_play);
        progressBar = (SeekBar) findViewById(R.id.sb_progress);
        bufferView = (TextView) findViewById(R.id.tv_buffer);
        currentTimeView = (TextView) findViewById(R.id.tv_cur_time);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        tabLayout2 = (SlidingTabLayout) findViewById(R.id.tab_layout2);
        viewPager = (HeightFixViewPager) findViewById(R.id.view_pager);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        inputView = findViewById(R.id.v_input);

        // Both pages are inflated without a parent, because the pager adapter attaches and
        // detaches them itself.
        List<View> tabViews = new ArrayList();
        @SuppressLint("InflateParams")
        View detailsView = LayoutInflater.from(this).inflate(R.layout.layout_activities_detail_view, null);
        @SuppressLint("InflateParams")
        View commentView = LayoutInflater.from(this).inflate(R.layout.layout_match_audio_comment, null);
        introduceView = (TextView) detailsView.findViewById(R.id.tv_introduce);
        roomBgImage = (ImageView) detailsView.findViewById(R.id.iv_room_bg);
        roomNameView = (TextView) detailsView.findViewById(R.id.tv_roomName);
        roomIdView = (TextView) detailsView.findViewById(R.id.tv_roomId);
        enterRoomView = (TextView) detailsView.findViewById(R.id.tv_enterRoom);
        familyTextView = (TextView) detailsView.findViewById(R.id.tv_familyTxt);
        oldActivitiesLayout = (LinearLayout) detailsView.findViewById(R.id.ll_oldActivities);
        goodProductionLayout = (LinearLayout) detailsView.findViewById(R.id.ll_goodProduction);
        activitiesRecyclerView = (RecyclerView) detailsView.findViewById(R.id.mRecyclerView);
        worksRecyclerView = (RecyclerView) detailsView.findViewById(R.id.worksRecyclerView);
        commentRecyclerView = (RecyclerView) commentView.findViewById(R.id.rv_comment);
        commentRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));

        tabViews.add(detailsView);
        tabViews.add(commentView);
        // Registers each page under its index, so that resetHeight(i) in onPageSelected can work
        // from the selected page's view.
        viewPager.setObjectForPosition(detailsView, 0);
        viewPager.setObjectForPosition(commentView, 1);
        MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(tabViews);
        // A limit of two keeps both pages instantiated, so the detail and comment views looked up
        // above stay attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // Both tab strips drive the same pager, so either strip shows and changes the current
        // page. Both start on the details tab.
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        tabLayout2.setViewPager(viewPager);
        tabLayout2.setCurrentTab(0);

        // initListeners also creates commentAdapter and attaches it, so the comment list has an
        // adapter before showProduction loads comments.
        initListeners();
        initRoomLists();
    }


    private void initRoomLists() {
        activitiesAdapter = new FamilyActivitiesAdapter(this, activities);
        activitiesRecyclerView.setAdapter(activitiesAdapter);
        FullyLinearLayoutManager layManger = new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        activitiesRecyclerView.setLayoutManager(layManger);

        worksAdapter = new FamilyWorksProductionAdapter(this, productions);
        worksRecyclerView.setAdapter(worksAdapter);
        worksRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        activitiesAdapter.setOnItemClickListener(new FamilyActivitiesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PosterActivityDomain activity, int adapterPos) {
                //活动详情
                Intent intent = new Intent(hostActivity, YYSActivitiesDetailActivity.class);
                // The detail screen receives only the activity id, under the key "posterId".
                intent.putExtra("posterId", activity.getId());
                startActivity(intent);
            }
        });

        worksAdapter.setOnItemClickListener(new FamilyWorksProductionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PosterProductionDomain domain, int adapterPos) {
                // Switching production fully releases the old player and nulls it, so
                // preparePlayer builds a fresh instance. The null also stops the progress runnable
                // at its next tick. The icon is reset to the not-playing drawable, and the new
                // item does not auto-play.
                if (domain != null) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();//释放资源
                        mediaPlayer = null;
                    }
                    playButton.setImageResource(R.drawable.audio_pause);
                    production = domain;
                    showProduction();
                }
            }
        });
    }

    private void initListeners() {

        backButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareButton2.setOnClickListener(this);
        inputView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        enterRoomView.setOnClickListener(this);

        // Threshold of 196 + 99 dp converted to px. Scrolling past it shows the pinned top bar,
        // and scrolling back hides it.
        final int scrollThreshold = MyUtils.dpToPxByApp(196 + 99);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int i, int scrollY, int i2, int i3) {
                if (scrollY > scrollThreshold) {
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    topLayout.setVisibility(View.GONE);
                }
                // Alpha is the scroll fraction of the threshold, clamped to 0..1. Example with a
                // 885 px threshold: scrollY 442 gives 0.4994, an alpha byte of 124 (0.4994 * 255
                // truncated), and a half-white header. Any scroll at or past the threshold gives
                // opaque white.
                float alpha = 1.0f * scrollY / scrollThreshold;
                alpha = alpha <= 0f ? 0f : alpha;
                alpha = alpha >= 1f ? 1f : alpha;
                whiteView.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 255, 255));
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // After the pager is resized for the new page, the 100 ms delay lets layout
                // settle. The pinned bar is then hidden if the in-content tab strip sits more than
                // 70 dp below the window top, meaning that strip is visible again.
                viewPager.resetHeight(i);
                tabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] topAreaLocs = new int[2];
                        tabLayout.getLocationInWindow(topAreaLocs);
                        if (topAreaLocs[1] > MyUtils.dpToPx(hostActivity, 70)) {
                            topLayout.setVisibility(View.GONE);
                        }
                    }
                }, 100);
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // Converts the 0..100 bar position to ms. Example: duration 180000 and
                    // progress 25 give 4500000 / 100 = 45000, seeking to 0:45. The product is
                    // computed in int before the float cast.
                    int seek = (int) ((float) (mediaPlayer.getDuration() * seekBar.getProgress()) / 100.0);  // 跳转位置，以音频起始处为零
                    mediaPlayer.seekTo(seek);
                    // The icon follows the player state: audio_play while playing and audio_pause
                    // otherwise, the same pairing togglePlay uses.
                    if (mediaPlayer.isPlaying()) {
                        playButton.setImageResource(R.drawable.audio_play);
                    } else {
                        playButton.setImageResource(R.drawable.audio_pause);
                    }
                }
            }
        });

        commentAdapter = new EasyRecyclerAdapter<PosterCommentDomain>(this, comments) {
            @Override
            public int getLayoutResId(int i) {
                return R.layout.item_audio_comment;
            }

            @Override
            public void bindItem(RecyclerViewHolder holder, int i, PosterCommentDomain o) {
                // Requests a 30x30 sized variant of the commenter's avatar, falling back to the
                // default circle head.
                String imgUrl = YYSCOSClient.pullSizeImagePath(context, o.getProfilePath(), 30, 30);
                ImageLoader.getInstance().loadUrl(context, imgUrl, R.drawable.circle_head_default, holder.getImageView(R.id.iv_avatar));
                TextView nickNameView = holder.getTextView(R.id.tv_nickname);
                nickNameView.setText(o.getNickname());
                ImageView iv_vip = holder.getImageView(R.id.iv_vip_icon);
                // VIP styling applies only when getVipIsValid() is 1. The icon additionally needs
                // a level above 1 and a non-empty icon URL. Otherwise the icon is hidden and the
                // name is drawn in the default gray.
                if (o.getVipIsValid() == 1) {
                    nickNameView.setTextColor(getVipColor(o.getVip()));
                    if (o.getVip() > 1 && StringUtils.isNotEmpty(o.getVipIcoUrl2())) {
                        iv_vip.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadUrl(context, o.getVipIcoUrl2(), 0, iv_vip);
                    } else {
                        iv_vip.setVisibility(View.GONE);
                    }
                } else {
                    iv_vip.setVisibility(View.GONE);
                    nickNameView.setTextColor(Color.parseColor("#787878"));
                }
                EmojiTextView commentTextView = (EmojiTextView) holder.getView(R.id.tv_comment);
                commentTextView.setEmojiText(o.getCommentContent());
                // addDate is turned into a relative label by formatTime.
                holder.setText(R.id.tv_time, formatTime(o.getAddDate()));
            }
        };

        scrollView.setMoreListener(new VerticalScrollView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging only happens on the comments tab. The offset is the number of comments
                // already held, so each call asks for the next 20 after them.
                if (viewPager.getCurrentItem() == 1 && !loadingMore) {
                    loadingMore = true;
                    loadComments(comments.size());
                }
            }
        });
        // Nested scrolling is disabled so the outer scroll view owns all scrolling, and its
        // load-more callback sees the bottom of the comment list.
        commentRecyclerView.setNestedScrollingEnabled(false);
        commentRecyclerView.setAdapter(commentAdapter);
    }

    private void showProduction() {
        if (Sheng.getInstance().isLogin()) {
            // Shows the signed-in user's avatar at 26x26 beside the comment entry, independent of
            // which production is shown.
            String avatarUrl = YYSCOSClient.pullSizeImagePath(hostActivity, Sheng.getInstance().getCurrentUser().getProfilePath(), 26, 26);
            ImageLoader.getInstance().loadUrl(this, avatarUrl, R.drawable.circle_head_default, avatarImage);
        }
        if (production != null) {
            introduceView.setText(production.getProductionDes());
            titleView.setText(production.getProductionName());
            titleView2.setText(production.getProductionName());
            // chatRoomId must be set before the loaders below, because each of them reads it.
            chatRoomId = production.getCrId();
            loadChatRoomInfo();
            loadActivities();
            loadProductions();
            // Offset 0 makes the loaded page replace the current comment list instead of appending
            // to it.
            loadComments(0);
            ImageLoader.getInstance().loadUrl(this, production.getProductionCover(), R.drawable.fail_default_img, coverImage);
            // Called last, so the progress dialog shown by preparePlayer appears after the other
            // requests have started.
            preparePlayer();
        }
    }

    private void loadChatRoomInfo() {
        // The room id is sent as a string. An error leaves the room views as they were.
        IChatRoomServiceImpl.getInstance().queryRoomDetail(String.valueOf(chatRoomId), new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                onChatRoomLoaded((ChatRoomInfoDomain) o);
            }

            @Override
            public void onError(Exception e) {
            }

            public void onChatRoomLoaded(ChatRoomInfoDomain chatRoomInfo) {
                if (chatRoomInfo != null) {
                    String bgUrl = YYSCOSClient
                            .pullSizeImagePath(hostActivity, chatRoomInfo.getRoomImage(), 50, 50);
                    ImageLoader.getInstance().loadUrl(hostActivity, bgUrl,
                            R.drawable.default_head_img, roomBgImage);
                    roomNameView.setText(chatRoomInfo.getRoomTitle());
                    roomIdView.setText("房间ID："+chatRoomInfo.getCrId());
                    // Falls back to a fixed "no family introduction" text when the room has no
                    // activity info.
                    if (!TextUtils.isEmpty(chatRoomInfo.getActivityRoomInfo())) {
                        familyTextView.setText(chatRoomInfo.getActivityRoomInfo());
                    } else {
                        familyTextView.setText("暂无家族介绍");
                    }
                }
            }
        });
    }

    private void loadActivities() {
        if (chatRoomId > 0) {
            // Fetches the first 20 activities of the room, offset 0. There is no paging here.
            PosterServiceImpl.getInstance().queryFamilyActivities(chatRoomId, 0, 20, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    onActivitiesLoaded((List<PosterActivityDomain>) o);
                }

                @Override
                public void onError(Exception e) {
                    oldActivitiesLayout.setVisibility(View.GONE);
                }

                public void onActivitiesLoaded(List<PosterActivityDomain> result) {
                    // A null or empty result hides the section but leaves the previous list in the
                    // adapter.
                    if (result != null && result.size() > 0) {
                        activities.clear();
                        activities.addAll(result);
                        activitiesAdapter.notifyDataSetChanged();
                        oldActivitiesLayout.setVisibility(View.VISIBLE);
                    } else {
                        oldActivitiesLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void loadProductions() {
        if (chatRoomId > 0) {
            // Same pattern as loadActivities: the first 20 productions of the room, and the
            // section is hidden on error or an empty result.
            PosterServiceImpl.getInstance().queryPosterProductions(chatRoomId, 0, 20, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    onProductionsLoaded((List<PosterProductionDomain>) o);
                }

                @Override
                public void onError(Exception e) {
                    goodProductionLayout.setVisibility(View.GONE);
                }

                public void onProductionsLoaded(List<PosterProductionDomain> result) {
                    if (result != null && result.size() > 0) {
                        productions.clear();
                        productions.addAll(result);
                        worksAdapter.notifyDataSetChanged();
                        goodProductionLayout.setVisibility(View.VISIBLE);
                    } else {
                        goodProductionLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Flips between pause and start once the player is prepared. Each transition posts a
     * MessageEvent on EventBus, 2009 on pause and 2008 on start, for subscribers outside this
     * class.
     */
    private void togglePlay() {
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.audio_pause);
                EventBus.getDefault().post(new MessageEvent(2009));
            } else {
                mediaPlayer.start();
                // Removing any pending runnable first ensures that repeated starts never run two
                // progress chains at once.
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.postDelayed(progressRunnable, 1000);// 每 1 秒更新播放时间
                playButton.setImageResource(R.drawable.audio_play);
                EventBus.getDefault().post(new MessageEvent(2008));
            }
        } else {
            showToast("音频还没准备好噢");
        }
    }

    /**
     * Only runs when the production has an audio URL. The existing player is reused if there is
     * one. It is brought back to idle with stop and reset, given a proxied data source and
     * prepared asynchronously behind a progress dialog. The listeners are attached after
     * prepareAsync, but this runs on the main thread, whose looper delivers the player callbacks,
     * so none can fire before this method returns.
     */
    private void preparePlayer() {
        if (production != null && !TextUtils.isEmpty(production.getProductionUrl())) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                prepared = false;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The player is given the URL returned by the cache server instead of the
                // production URL itself.
                String proxyUrl = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(production.getProductionUrl());
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.prepareAsync();
                DialogUtils.showProgress(this, "加载中...");
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Fills in the total time and a zero position, then marks the player
                        // ready. Playback does not start until the user presses play.
                        DialogUtils.dismissProgress();
                        updateProgress(false);
                        prepared = true;
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Passing true shows the total time as the current time. isPlaying is now
                        // false, so the progress runnable stops at its next tick.
                        updateProgress(true);
                        playButton.setImageResource(R.drawable.audio_pause);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        DialogUtils.dismissProgress();
                        // Returning true marks the error as handled, so MediaPlayer does not then
                        // call the completion listener. prepared stays false, and togglePlay keeps
                        // showing the "not ready" toast.
                        return true;
                    }
                });
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    }
                });
            } catch (IOException e) {
                // Failures are only logged. prepared stays false, so the play button stays inert
                // for this production.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads duration and position from mediaPlayer, so it must only be called while the player
     * exists. It updates the buffering hint, the mm:ss labels and the seek bar.
     */
    private void updateProgress(boolean completed) {
        int duration = mediaPlayer.getDuration();//音乐总时间
        int currentPosition = mediaPlayer.getCurrentPosition();//音乐当前时间
        // A position that has not moved since the last tick and is above zero counts as a stall.
        // The buffering label then shows, but only while playing. A first tick at position 0 never
        // shows it.
        if (lastPosition == currentPosition && currentPosition > 0) {

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                bufferView.setVisibility(View.VISIBLE);
            }
        } else {
            bufferView.setVisibility(View.GONE);
        }
        lastPosition = currentPosition;
        // Example: a position of 125400 ms gives cus 125 and curM 2, so the label reads "02:05". A
        // duration of 250000 ms gives "04:10".
        int cus = currentPosition / 1000;
        int total = duration / 1000;
        int curM = cus / 60;
        int totalM = total / 60;
        String currentTime = String.format("%02d:%02d", curM, cus - curM * 60);
        String totalTime = String.format("%02d:%02d", totalM, total - totalM * 60);
        totalTimeView.setText(totalTime);
        if (completed) {
            currentTimeView.setText(totalTime);
        } else {
            currentTimeView.setText(currentTime);
        }
        // Example: 125 / 250 * 100 gives 50. If the duration is under a second, total is 0, and
        // 0/0 gives NaN, which the int cast turns into 0.
        int progress = (int) ((float) cus / total * 100.0);
        progressBar.setProgress(progress);//seekBar进度
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player here also ends the progress runnable, which checks for a null
        // player before each tick.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();//释放资源
            mediaPlayer = null;
        }
    }

    /**
     * The back and share buttons exist in two copies, one in the content header and one in the
     * pinned bar, and each pair behaves the same way.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_enterRoom:
                // Without a room id above zero, the enter-room link does nothing.
                if (chatRoomId > 0) {
                    //回到房间
                    enterRoom(chatRoomId, null);
                }

                break;
            case R.id.ibt_back:
                finish();
                break;
            case R.id.ibt_share:
                if (production != null) {
                    showShareDialog(production);
                }
                break;
            case R.id.ibt_back2:
                finish();
                break;
            case R.id.ibt_share2:
                if (production != null) {
                    showShareDialog(production);
                }
                break;
            case R.id.ibt_play:
                togglePlay();
                if (firstPlay) {
                    firstPlay = false;
                }
                break;
            case R.id.v_input:
                // Commenting requires login, so a signed-out user is sent to the login screen
                // instead of the input dialog.
                if (!Sheng.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(this, YYSLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    showCommentInput(null);
                }
                break;
        }
    }


    /**
     * 显示分享页面
     */
    private void showShareDialog(PosterProductionDomain domain) {
        // The dialog is created once and reused. Its share data is rebuilt on every showing, so it
        // always reflects the production passed in, which changes after a works-list click.
        if (shareDialog == null) {
            shareDialog = new YYSPersonShareDialog(hostActivity, 0);
        }
        if (shareDialog != null && !shareDialog.isShowing()) {
            shareDialog.show();
            SharedInfoDomain shareDomain = new SharedInfoDomain();
            shareDomain.setTitle("声声聊天交友");
            shareDomain.setText(getString(R.string.share_text));
            shareDomain.setImageUrl(domain.getProductionCover());
            shareDomain.setMusicUrl(domain.getProductionUrl());
            // The web link is the constant prefix followed by the production id.
            shareDomain.setWebUrl(SharedInfoDomain.SHARED_WEB_URL_ACTIVITY_AUDIO + domain.getId());
            shareDomain.setSharedType(3);
            shareDialog.setShareDomain(shareDomain);
        }

    }


    /**
     * Fetches 20 comments starting at offset. Offset 0 replaces the list (first load, or refresh
     * after posting), and any other offset appends and clears loadingMore. No request is made when
     * production is null.
     */
    private void loadComments(int offset) {
        if (production != null) {
            PosterServiceImpl.getInstance().queryPosterComments(production.getId(), offset, 20, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    onCommentsLoaded((List<PosterCommentDomain>) o);
                }

                @Override
                public void onError(Exception e) {
                    // Only load-more calls use a non-zero offset, so only they own the flag and
                    // must release it here.
                    if (offset != 0) {
                        loadingMore = false;
                    }
                }

                public void onCommentsLoaded(List<PosterCommentDomain> result) {
                    if (offset == 0) {
                        comments.clear();
                    } else {
                        loadingMore = false;
                    }
                    // A null or empty page adds nothing and does not notify the adapter.
                    if (result != null && result.size() > 0) {
                        comments.addAll(result);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void showCommentInput(final String someone) {
        if (inputDialog == null || !inputDialog.isShowing() || TextUtils.isEmpty(someone)) {
            if (inputDialog == null) {
                inputDialog = new BaseDialog(this, R.style.dialog_tran);
                inputDialog.setContentView(R.layout.layout_room_editmess);
                inputDialog.setCanceledOnTouchOutside(true);
                inputDialog.setGravityType(0);
                inputDialog.setWidthPercent(0.0);
                Window window = inputDialog.getWindow();
                // The soft keyboard opens automatically whenever the dialog appears.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);// 自动弹出键盘
            }
            // The dialog is 45 dp tall while only the text row shows. The expression button grows
            // it to 252 dp to fit the emoji panel.
            inputDialog.setHeightDp(45);
            inputDialog.applyLayoutParams();
            inputDialog.show();

            // The same EditText is found again on each showing, because the dialog instance is
            // reused.
            messageEdit = (EditText) inputDialog.findViewById(R.id.private_msg_content);
            if (!TextUtils.isEmpty(someone)) {
                int index = messageEdit.getSelectionStart();
                Editable edit = messageEdit.getText();
                edit.insert(index, "@" + someone + " ");
            }
            final ToggleButton tb_radio = (ToggleButton) inputDialog.findViewById(R.id.tb_radio);
            final Button btn_expres = (Button) inputDialog.findViewById(R.id.expression);
            final Button send_button = (Button) inputDialog.findViewById(R.id.send_button);
            final ExpressionViewLayout expressionLayout = (ExpressionViewLayout) inputDialog
                    .findViewById(R.id.expresViewLayout);
            expressionLayout.setInputMes(messageEdit);
            expressionLayout.setVisibility(View.GONE);
            // The expression panel is tied to the input field and the current user id, and it
            // starts hidden on every showing.
            expressionLayout.setService((long) getCurrentUserId());
            expressionLayout.refresh();
            tb_radio.setVisibility(View.GONE);
            messageEdit.setHint("请输入评论内容");
            // Tapping the text field collapses the emoji panel and returns the dialog to its
            // compact height.
            messageEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputDialog.setHeightDp(45);
                    inputDialog.applyLayoutParams();
                    expressionLayout.setVisibility(View.GONE);
                }
            });
            //表情按钮
            btn_expres.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the panel hides the keyboard, enlarges the dialog and shows the
                    // emoji panel. The tap is ignored if the panel is already visible.
                    if (!expressionLayout.isShown()) {
                        MyUtils.hideKeyboard(hostActivity, messageEdit);
                        inputDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        inputDialog.setHeightDp(252);
                        inputDialog.applyLayoutParams();
                        expressionLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            send_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mes = messageEdit.getText()
                            .toString();

                    // A blank or whitespace-only message is refused. Otherwise any bad word found
                    // as a case-sensitive substring rejects the whole message. The check uses the
                    // untrimmed text, and the same text is sent.
                    if (mes.trim().length() > 0) {
                        for (String word : badWords) {
                            if (mes.contains(word)) {
                                showToast("发送失败：文本含有违禁字!");
                                return;
                            }
                        }
                    } else {
                        showToast("说点什么吧~");
                        return;
                    }
                    // The dialog closes and the field is cleared before the request returns, so a
                    // failed send leaves only the error toast.
                    if (inputDialog != null) {
                        inputDialog.dismiss();
                        messageEdit.setText("");
                        if (production != null) {
                            PosterServiceImpl.getInstance().commentProduction(production.getId(), mes, new ICommonListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    onCommentSent((Long) o);
                                }

                                @Override
                                public void onError(Exception e) {
                                    showToast("评论好像有点问题");
                                }

                                public void onCommentSent(Long commentId) {
                                    showToast("评论成功!");
                                    // Reloading from offset 0 replaces the list so the new comment
                                    // appears, whatever page the user had scrolled to.
                                    loadComments(0);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Only reached when the dialog is already showing and someone is non-empty.
            int index = messageEdit.getSelectionStart();
            messageEdit.getText().insert(index, "@" + someone + " ");
        }
    }

    /**
     * Turns an epoch-ms timestamp into a relative label. Under 1 minute gives "刚刚". Under 30
     * minutes gives whole minutes, for example a diff of 754000 gives 12. From 30 to 60 minutes
     * gives "半小时前". Under 24 hours gives whole hours, for example 9000000 gives 2. Anything older
     * gives yyyy-MM-dd. A future time gives a negative diff and so reads "刚刚".
     */
    private String formatTime(long time) {
        Date date = new Date(time);
        if (date == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            Date currDate = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd");
            long diff = currDate.getTime() - date.getTime();
            // A day is 86,400,000 ms, which still fits in int. Each comparison widens to long
            // against diff.
            int min = 60 * 1000;
            int hour = 60 * min;
            int day = 24 * hour;
            int halfHour = min * 30;

            if (min > diff) {
                sb.append("刚刚");
            } else if (halfHour > diff) {
                sb.append(diff / min).append("分钟前");
            } else if (hour > diff) {
                sb.append("半小时前");
            } else if (day > diff) {
                sb.append(diff / hour).append("小时前");
            } else {
                sb.append(sdf.format(date));
            }
            return sb.toString();
        }
    }

}
