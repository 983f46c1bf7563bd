/*
 * Drives the voice tab screen: a banner pager, a horizontal poster strip, two tag lists sharing
 * one adapter, and a room list that VoiceFragment fills inside a pull-to-refresh layout. Banners,
 * tags and posters load through service callbacks on creation, refresh and resume, and the
 * selected tag together with isAllRoomTab decides which VoiceFragment loader runs. Entering a room
 * runs enterChatRoom, then joinChatRoom checks the room detail, enterNimChatRoom joins through the
 * NIM chat room service, and openRoomActivity loads the mic list and starts the room screen. The
 * fields hbToken and isReloadData carry state from enterChatRoom into those later callbacks, and a
 * user under a restriction instead sees a countdown dialog.
 */
package cn.welvonia.activity.tabfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSActivitiesDetailActivity;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSLoginActivity;
import cn.welvonia.activity.YYSMyWalletActivity;
import cn.welvonia.activity.YYSPosterListActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.activity.YYSSkillActivity;
import cn.welvonia.activity.YYSUserZoneActivity;
import cn.welvonia.activity.YYSWebViewActivity;
import cn.welvonia.adapter.PoserVoiceTabAdapter;
import cn.welvonia.adapter.VoiceTypeAdapter;
import cn.welvonia.domain.BannerDomain;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.domain.SSChatRoomTagModelDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.PosterServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.HorizontalListView;
import cn.welvonia.widget.PagerTopWidget;
import cn.welvonia.widget.ToastWiget;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VoiceTabFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Package-private so BannerSwitchListener in the same package can change its visibility; that
     * visibility also moves the threshold computed in initScrollListener.
     */
    PagerTopWidget pagerTopWidget;
    private HorizontalListView horListView;
    private VoiceTypeAdapter voiceTypeAdapter;
    private RecyclerView roomRecyclerView;
    private VoiceFragment voiceFragment;
    private TwinklingRefreshLayout refreshLayout;

    private NestedScrollView scrollView;
    private LinearLayout topLayout;
    private HorizontalListView topListView;
    private RecyclerView posterRecyclerView;
    private PoserVoiceTabAdapter posterAdapter;

    /**
     * The same list instance is given to each ImagePagerAdapter and is read by
     * AdImageOnClickListener, so both index it by page position modulo its size; it is cleared
     * only when a non-empty result arrives, so once filled it stays non-empty.
     */
    private List<BannerDomain> bannerList = new ArrayList<>();
    private List<PosterActivityDomain> posterList = new ArrayList<>();
    /**
     * Empty until the first successful tag load; onRefresh uses that emptiness to decide whether
     * tags still need to be fetched.
     */
    private List<SSChatRoomTagModelDomain> tagList = new ArrayList<>();
    private List<SSChatRoomTagModelDomain> tagListCache = new ArrayList<>();
    /**
     * True while the tag with id 1000 is selected; onRefresh and onLoadMore read it to choose the
     * user-room loaders instead of the tagged-room loaders.
     */
    private boolean isAllRoomTab = false;

    private AlertDialog kickDialog = null;
    private TextView countdownText;
    private AlertDialog limitDialog;
    /**
     * Set by enterChatRoom: false when reopening the room already held, true when a new join is
     * needed; openRoomActivity forwards it to the room screen and uses it to decide whether to
     * dismiss the progress dialog.
     */
    private boolean isReloadData = false;
    /**
     * Holds the token given to enterChatRoom, because the room screen is started several callbacks
     * later in openRoomActivity, which adds it as an extra only when it is non-empty.
     */
    private String hbToken;

    /**
     * Running timer for the restriction dialog, or null; cancelCountdown cancels it and clears the
     * reference.
     */
    MyCountdown countdownTimer = null;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can be called before onCreateView, when pagerTopWidget is not yet
        // assigned, so auto scroll is toggled only once the root view exists.
        if (rootView != null) {
            if (getUserVisibleHint()) {
                pagerTopWidget.startAutoScroll();
            } else {
                pagerTopWidget.stopAutoScroll();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment framework
        // adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_voice_tab, container,false);
        initViews(rootView);
        // Re-applies the current hint now that the views exist, so a hint delivered before
        // creation still starts or stops auto scroll.
        setUserVisibleHint(getUserVisibleHint());
        initScrollListener();
        return rootView;
    }

    private void initScrollListener(){
        // The threshold starts from 135 dp converted to pixels; each scroll event recomputes it,
        // because banner and poster visibility can change after their loads finish.
        final int baseOffset = MyUtils.dpToPxByApp(135);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Removes 120 dp when the banner pager is gone and adds 80.5 dp when posters are
                // shown. Example: with the pager gone and posters visible, topLayout appears once
                // scrollY passes about 135 − 120 + 80.5 = 95.5 dp worth of pixels.
                int h = baseOffset;
                if(View.GONE == pagerTopWidget.getVisibility()){
                    h = h - DensityUtil.dipToPx(VoiceTabFragment.this.getActivity(), 120);
                }
                if(posterRecyclerView.getVisibility() == View.VISIBLE){
                    h += DensityUtil.dipToPx(VoiceTabFragment.this.getActivity(),80.5f);
                }
                if(scrollY > h ) {
                    topLayout.setVisibility(View.VISIBLE);
                }else {
                    topLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews(View rootView) {
        scrollView = findView(rootView, R.id.mScrollView);
        topLayout = findView(rootView, R.id.ll_top);
        topListView = findView(rootView, R.id.topListView);
        pagerTopWidget = findView(rootView, R.id.pagerTopWidget);
        refreshLayout = findView(rootView, R.id.refreshLayout);
        horListView = findView(rootView, R.id.horListView);
        // The empty-state view is kept only as a local because VoiceFragment receives it and
        // manages it.
        View noDataLayout = findView(rootView, R.id.no_data_layout);
        roomRecyclerView = findView(rootView, R.id.mRoomRecyclerView);

        posterRecyclerView = findView(rootView, R.id.rv_voice_tab_poster);

        // VoiceFragment is given the room list and the empty-state view and performs the room
        // loading; this fragment only sets the tag id and chooses which loader to call.
        voiceFragment = new VoiceFragment(activity, roomRecyclerView, noDataLayout);

        voiceTypeAdapter = new VoiceTypeAdapter(activity);
        horListView.setAdapter(voiceTypeAdapter);
        // Both tag lists share one adapter, so the selected position set on it applies to both
        // lists at once.
        topListView.setAdapter(voiceTypeAdapter);

        horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while no tags are loaded. Tag id 1000 switches to the
                // user-room loader and sets isAllRoomTab; every other id loads rooms for that tag.
                if (voiceTypeAdapter.getCount() > 0) {
                    SSChatRoomTagModelDomain tagModelDomain = voiceTypeAdapter.getTagAt(position);
                    voiceTypeAdapter.setSelectedPosition(position);
                    voiceFragment.setRoomTagId(tagModelDomain.getRoomTagId());
                    if (tagModelDomain.getRoomTagId() == 1000) {
                        isAllRoomTab = true;
                        voiceFragment.refreshUserRooms(refreshLayout);
                    } else {
                        isAllRoomTab = false;
                        voiceFragment.refreshRooms(refreshLayout);
                    }
                }
            }
        });
        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same handling as the horListView click, so choosing a tag from either list has
                // the same effect.
                if (voiceTypeAdapter.getCount() > 0) {
                    SSChatRoomTagModelDomain tagModelDomain = voiceTypeAdapter.getTagAt(position);
                    voiceTypeAdapter.setSelectedPosition(position);
                    voiceFragment.setRoomTagId(tagModelDomain.getRoomTagId());
                    if (tagModelDomain.getRoomTagId() == 1000) {
                        isAllRoomTab = true;
                        voiceFragment.refreshUserRooms(refreshLayout);
                    } else {
                        isAllRoomTab = false;
                        voiceFragment.refreshRooms(refreshLayout);
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-down reloads banners and posters each time; both loaders finish the refresh
                // indicator themselves.
                loadBanners();
                loadPosters();
                // Tags are fetched only while none are held, because a successful tag load resets
                // the room list to the first tag and would drop the current selection on every
                // refresh.
                if (tagList.size() <= 0) {
                    loadRoomTags();
                }

                // Reloads the first page with the loader that matches the selected tag.
                if (isAllRoomTab) {
                    voiceFragment.refreshUserRooms(VoiceTabFragment.this.refreshLayout);
                } else {
                    voiceFragment.refreshRooms(refreshLayout);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Loading more must use the same loader family as the first page, so it follows
                // isAllRoomTab as onRefresh does.
                if (isAllRoomTab) {
                    voiceFragment.loadMoreUserRooms(VoiceTabFragment.this.refreshLayout);
                } else {
                    voiceFragment.loadMoreRooms(refreshLayout);
                }
            }
        });

        // Posters scroll horizontally in a single row.
        posterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        posterAdapter = new PoserVoiceTabAdapter(getActivity(), posterList);
        posterAdapter.setItemClickListener(new PoserVoiceTabAdapter.ItemClickListener() {
            @Override
            public void onItemClick(PosterActivityDomain domain, int position) {
                // A null item shows a toast instead of opening a detail screen; otherwise only the
                // poster id is passed on.
                if (domain == null) {
                    showToast("活动信息异常，请尝试重新进入");
                    return;
                }
                Intent intent = new Intent(getActivity(), YYSActivitiesDetailActivity.class);
                intent.putExtra("posterId", domain.getId());
                startActivity(intent);
            }

            @Override
            public void onMoreClick() {
                Intent intent = new Intent(getActivity(), YYSPosterListActivity.class);
                // posterList is an ArrayList, so the cast to Serializable holds and the whole
                // loaded list is handed to the list screen.
                intent.putExtra("posterList", (Serializable) posterList);
                startActivity(intent);
            }
        });
        posterRecyclerView.setAdapter(posterAdapter);

        // Room tags and banners load once here; posters are loaded in onResume, which runs after
        // the view is created.
        loadRoomTags();
        loadBanners();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming restores auto scroll only when this tab is the visible page, matching
        // setUserVisibleHint, and posters are reloaded on every resume.
        if (getUserVisibleHint()) {
            pagerTopWidget.startAutoScroll();
        } else {
            pagerTopWidget.stopAutoScroll();
        }

        loadPosters();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Auto scroll stops whenever the fragment pauses, whatever the visibility hint.
        pagerTopWidget.stopAutoScroll();
    }

    /**
     * Fetches banners; a non-empty result replaces bannerList and installs a new pager adapter,
     * while an empty or failed result keeps the current banners on screen.
     */
    public void loadBanners() {
        IAccountServiceImpl.getInstance().queryBanners(1L, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                showBanners((List<BannerDomain>) object);
            }

            public void showBanners(List<BannerDomain> result) {
                if (result != null && result.size() > 0) {
                    bannerList.clear();
                    bannerList.addAll(result);
                    VoiceTabFragment.ImagePagerAdapter pagerAdapter = new VoiceTabFragment.ImagePagerAdapter(bannerList);

                    // The pager receives the banner count along with the adapter, since the
                    // adapter itself reports Integer.MAX_VALUE pages when there is more than one
                    // banner.
                    pagerTopWidget.setPagerData(pagerAdapter, bannerList.size());
                }

                // Both outcomes finish refreshing because onRefresh calls this method as well.
                refreshLayout.finishRefreshing();

            }

            @Override
            public void onError(Exception error) {
                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * Fetches the room tags and, when any arrive, gives them to the shared adapter and loads rooms
     * for the first tag; refreshing finishes on success and on failure.
     */
    public void loadRoomTags() {
        IChatRoomServiceImpl.getInstance().queryAllRoomTags(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                showRoomTags((List<SSChatRoomTagModelDomain>) object);
            }

            public void showRoomTags(List<SSChatRoomTagModelDomain> result) {
                if (result != null && result.size() > 0) {
                    tagList.clear();
                    tagList.addAll(result);
                    // The adapter receives tagList itself, and getTagAt later resolves click
                    // positions against that data.
                    voiceTypeAdapter.setData(tagList);

                    // 默认加载第一个tab的房间
                    voiceFragment.setRoomTagId(tagList.get(0).getRoomTagId());
                    voiceFragment.refreshRooms(refreshLayout);
                }

                refreshLayout.finishRefreshing();
            }

            @Override
            public void onError(Exception error) {

                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * Pager over the banner list; it is only built in loadBanners with a non-empty list, so the
     * modulo in instantiateItem never divides by zero.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<BannerDomain> banners;

        public ImagePagerAdapter(List<BannerDomain> banners) {
            super();
            this.banners = banners;
        }

        @Override
        public int getCount() {
            // 无限循环
            return banners.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself, so an identity check matches each
            // page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(activity, R.layout.layout_image_pager_item, null);
            ImageView itemImage = (ImageView) view.findViewById(R.id.image);

            // Maps the page back to a banner; with 3 banners, page 7 shows banner 7 % 3 = 1.
            String imgUrl2 = banners.get(position % banners.size()).getImgUrl2();

            // Asks the COS client for an image path sized from the screen width and 120, then
            // loads it with the default placeholder.
            String sizedUrl = YYSCOSClient.pullSizeImagePath(activity, imgUrl2, MyUtils.getScreenWidth(activity), 120);
            ImageLoader.getInstance().loadUrl(activity, sizedUrl, R.drawable.img_bg_default, itemImage);

            // The raw page position is stored; the listener applies the modulo itself when
            // clicked.
            itemImage.setOnClickListener(new AdImageOnClickListener(position));

            // The view is added to the container here and removed in destroyItem, keeping the
            // pager's page views balanced.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Opens the target of a clicked banner, choosing the action from its action type and reading
     * actionUrl as a link or as a numeric id.
     */
    private class AdImageOnClickListener implements View.OnClickListener {

        private int position;

        public AdImageOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Records an analytics event through MobclickAgent before the action is handled.
            MobclickAgent.onEvent(activity, "7");

            // Reads bannerList at click time; loadBanners passes this same list to the adapter, so
            // the position maps to the banner that was shown.
            BannerDomain bannerDomain = bannerList.get(position % bannerList.size());
            int action = bannerDomain.getActionType();

            Intent intent = new Intent();
            switch (action) {
                // Type 101 opens the web view only when actionUrl is non-empty; an empty URL does
                // nothing.
                case 101: {
                    String url = bannerDomain.getActionUrl();
                    if (!TextUtils.isEmpty(url)) {
                        intent.setClass(activity, YYSWebViewActivity.class);
                        intent.putExtra("weburltag", url);
                        intent.putExtra("websharetag", 1);
                        // Banners whose description matches this text also get a fixed share page
                        // URL.
                        if ("我的游戏".equals(bannerDomain.getDes())) {
                            intent.putExtra("webshare_url", "https://share.example/web-share/h5Share/Gameshare.html");
                        }
                        intent.putExtra("webshare_imgurl", bannerDomain.getImgUrl());
                        activity.startActivity(intent);
                    }

                    break;
                }
                // Types 102, 103 and 104 read actionUrl as a numeric id; a value that does not
                // parse ends the click with no screen and no message.
                case 102: {
                    long ssId = 0;
                    try {
                        ssId = Long.parseLong(bannerDomain.getActionUrl());
                    } catch (NumberFormatException exception) {
                        break;
                    }
                    // This case builds a new Intent rather than reusing the empty one created
                    // above.
                    intent = new Intent(activity, YYSUserZoneActivity.class);//用户专区
                    intent.putExtra("userzonessid", ssId);
                    startActivity(intent);
                    break;
                }
                case 103: {
                    long skillId = 0;
                    try {
                        skillId = Long.parseLong(bannerDomain.getActionUrl());
                    } catch (NumberFormatException exception) {
                        break;
                    }
                    intent.setClass(activity, YYSSkillActivity.class);//技能页
                    // The skill id is sent as a string extra, not as a long.
                    intent.putExtra("skillId", skillId + "");
                    startActivity(intent);
                    break;
                }
                case 104: {
                    long roomId = 0;
                    try {
                        roomId = Long.parseLong(bannerDomain.getActionUrl());
                        // Banner entry passes no token, so enterChatRoom clears any earlier
                        // hbToken.
                        enterChatRoom(roomId, null);
                    } catch (NumberFormatException exception) {
                        break;
                    }
                    break;
                }
                case 105: {
                    // Type 105 only posts MessageEvent 1004 on EventBus; no screen is opened here.
                    MessageEvent event = new MessageEvent(1004);
                    EventBus.getDefault().post(event);
                    break;
                }
                case 106: {
                    // Types 106 and 107 both open the wallet, with tag_wallet_type 0 and 1
                    // respectively.
                    intent.setClass(activity, YYSMyWalletActivity.class);
                    intent.putExtra("tag_wallet_type",0);
                    startActivity(intent);
                    break;
                }
                case 107: {
                    intent.setClass(activity, YYSMyWalletActivity.class);
                    intent.putExtra("tag_wallet_type",1);
                    startActivity(intent);
                    break;
                }
                // Any other action type shows an upgrade prompt.
                default:
                    showToast("当前版本暂不支持，请升级APP版本！");
                    break;
            }
        }
    }

    /**
     * 查询海报活动
     */
    private void loadPosters() {
        // A null result keeps the current posterList, while a non-null result, even an empty one,
        // replaces it in place before the adapter is notified. Every callback shows the strip only
        // while posterList is non-empty, which also shifts the scroll threshold.
        PosterServiceImpl.getInstance().queryPosterActivities(0, 10, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                showPosters((List<PosterActivityDomain>) object);
            }

            public void showPosters(List<PosterActivityDomain> result) {
                if (result != null) {
                    posterList.clear();
                    posterList.addAll(result);
                    posterAdapter.notifyDataSetChanged();
                    if (posterList.size() > 0) {
                        posterRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        posterRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (posterList.size() > 0) {
                        posterRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        posterRecyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                if (posterList.size() > 0) {
                    posterRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    posterRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Both the app session and the chat account cache must report logged in; otherwise the login
     * screen opens.
     */
    public void enterChatRoom(Long chatRoomId, String token) {
        // Stored in a field because openRoomActivity reads it only after several network
        // callbacks.
        hbToken = token;
        if (Sheng.getInstance().isLogin() && AccountCache.isLogined()) { //已经登录
            Intent intent = new Intent();
            String roomId = String.valueOf(chatRoomId);
            String roomChannelName = Sheng.getRoomTempCache().getChannelName();
            String currentRoomId = Sheng.getRoomTempCache().getRoomId();
            if (StringUtils.isNotEmpty(currentRoomId)) {
                // The same room id on a channel whose name lacks "onesheng" is reopened without
                // rejoining; any other case posts MessageEvent 9006 first and then joins.
                if (!roomChannelName.contains("onesheng") && roomId.equals(currentRoomId)) {//是当前所在的房间,重新进入
                    isReloadData = false;
                    openRoomActivity(roomId);
                } else {
                    isReloadData = true;
                    MessageEvent eventMessage = new MessageEvent(9006);
                    EventBus.getDefault().post(eventMessage);
                    joinChatRoom(roomId);
                }
            } else {//当前不在任何房间
                // With no current room id there is nothing to leave, so the join starts directly.
                isReloadData = true;
                joinChatRoom(roomId);
            }
        } else {
            //未登录,跳转登录页
            startActivity(new Intent(activity, YYSLoginActivity.class));
        }
    }

    /**
     * Fetches the room detail again and then its mic list before starting the room screen; the mic
     * list is requested with type 2 for "assign_order" rooms and type 1 otherwise, including when
     * the detail is null.
     */
    public void openRoomActivity(String roomId) {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                onRoomInfo((ChatRoomInfoDomain) object);
            }

            public void onRoomInfo(ChatRoomInfoDomain chatRoomInfo) {
                int type = 1;
                if (chatRoomInfo != null && "assign_order".equals(chatRoomInfo.getShowType())) {  // 有序麦
                    type = 2;
                }
                IChatRoomServiceImpl.getInstance().queryMicList(roomId, type, new ICommonListener() {
                    @Override
                    public void onSuccess(Object object) {
                        onMicListLoaded((List<ChatRoomMicPhoneDomain>) object);
                    }

                    public void onMicListLoaded(List<ChatRoomMicPhoneDomain> chatRoomMicPhoneDomains) {
                        // The progress dialog is only shown on the joinChatRoom path, where
                        // isReloadData is true, so it is dismissed only then.
                        if (isReloadData) {
                            DialogUtils.dismissProgress();
                        }
                        // The screen may have closed during the two requests, so no activity is
                        // started then; the progress dialog has already been dismissed above.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // Rooms with showType "radio_station" open the radio screen; every other
                        // room, including one with a null detail, opens the group screen.
                        if (chatRoomInfo != null && "radio_station".equals(chatRoomInfo.getShowType())) { // 电台
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", isReloadData);
                            intent.putExtra("chatroomid", roomId);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            // The mic list loaded above is passed on, so the room screen starts
                            // with it.
                            intent.putExtra("onmicdata_list", (Serializable) chatRoomMicPhoneDomains);
                            intent.setClass(activity, YYSRadioKRoomActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", isReloadData);
                            intent.putExtra("chatroomid", roomId);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.putExtra("onmicdata_list", (Serializable) chatRoomMicPhoneDomains);
                            intent.setClass(activity, YYSGroupKRoomActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        if (isReloadData) {
                            DialogUtils.dismissProgress();
                        }

                        // If the mic list fails the room screen still opens, but with no mic list
                        // and with is_reload_data forced to false.
                        if (chatRoomInfo != null && "radio_station".equals(chatRoomInfo.getShowType())) { // 电台
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", roomId);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.setClass(activity, YYSRadioKRoomActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", false);
                            intent.putExtra("chatroomid", roomId);
                            if (!TextUtils.isEmpty(hbToken)) {
                                intent.putExtra("room_hbToken", hbToken);
                            }
                            intent.setClass(activity, YYSGroupKRoomActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                // A failed detail request opens nothing and only shows a toast.
                if (isReloadData) {
                    DialogUtils.dismissProgress();
                }
                ToastWiget.show("进入房间失败");
            }
        });
    }

    /**
     * Shows a progress dialog that the later steps dismiss, then checks the room detail before
     * joining through NIM.
     */
    private void joinChatRoom(final String roomId) {
        DialogUtils.showProgress(activity, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                onRoomInfo((ChatRoomInfoDomain) object);
            }

            public void onRoomInfo(ChatRoomInfoDomain chatRoomInfo) {
                if (chatRoomInfo != null) {
                    // Stores the detail and its NIM chat id in the room temp cache before any
                    // entry check runs.
                    chatRoomInfo.setSingChatRoom(false);
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(chatRoomInfo);
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(chatRoomInfo.getNeteaseChatId()));

                    //判断房间是否还开着、是否是房主
                    if (chatRoomInfo.getState() != 1 && chatRoomInfo.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
                        // A room whose state is not 1 refuses entry unless its owner ssId equals
                        // the current user's; the toast names the room when it has a title.
                        DialogUtils.dismissProgress();
                        if (TextUtils.isEmpty(chatRoomInfo.getRoomTitle())) {
                            showToast("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            showToast("房间" + chatRoomInfo.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                    } else {
                        // Users for whom isSpecialSsid is true skip the full-room and restriction
                        // checks, and the progress dialog stays open until the NIM or room-screen
                        // callbacks dismiss it.
                        if (StringUtils.isSpecialSsid(AppConfig.getLoginUserSsid())) {
                            enterNimChatRoom(String.valueOf(chatRoomInfo.getCrId()), String.valueOf(chatRoomInfo.getNeteaseChatId()), isReloadData, chatRoomInfo);
                        } else {
                            //判断房间是否满员
                            if ((chatRoomInfo.getType() == 0) && chatRoomInfo.getOnlineNum() >= chatRoomInfo.getPersonalRoomMaxNum() && chatRoomInfo.getAdminType() == 0) {
                                // Full means type 0, admin type 0, and an online count at or above
                                // the personal maximum; for example, 10 online with a maximum of
                                // 10 is refused.
                                DialogUtils.dismissProgress();
                                ToastWiget.show("该房间已满员，请稍后再试");
                            } else {
                                // getIsKickUser is used both as a flag and as the remaining
                                // restriction. A value of 0 or less allows entry. A positive value
                                // is passed to the dialog and counted down as seconds.
                                if (chatRoomInfo != null && chatRoomInfo.getIsKickUser() <= 0) {
                                    DialogUtils.dismissProgress();
                                    // isReloadData is true here, because enterChatRoom sets it
                                    // before every call to joinChatRoom, so enterNimChatRoom
                                    // always performs the join.
                                    enterNimChatRoom(String.valueOf(chatRoomInfo.getCrId()), String.valueOf(chatRoomInfo.getNeteaseChatId()), isReloadData, chatRoomInfo);
                                } else if (chatRoomInfo != null && chatRoomInfo.getIsKickUser() > 0) {
                                    DialogUtils.dismissProgress();
                                    showKickedDialog(new DialogUtils.OnClickListener() {
                                                         @Override
                                                         public void onConfirm() {
                                                             // Confirming the restriction clears the room cache
                                                             // that joinChatRoom filled for this room.
                                                             Sheng.getRoomTempCache().clear();
                                                         }
                                                     },
                                            chatRoomInfo.getIsKickUser()
                                    );
                                }
                            }
                        }
                    }
                } else {
                    // A null detail ends the attempt silently after closing the progress dialog.
                    DialogUtils.dismissProgress();
                }
            }

            @Override
            public void onError(Exception error) {
                // A failed detail request closes the progress dialog and reports the failure.
                DialogUtils.dismissProgress();
                ToastWiget.show("进入房间失败");
            }
        });
    }


    /**
     * Builds the restriction dialog only when none is showing, so repeated calls during a
     * countdown are ignored.
     */
    public void showKickedDialog(DialogUtils.OnClickListener listener, int kickedRemainTime) {
        if (limitDialog == null || !limitDialog.isShowing()) {
            limitDialog = new android.app.AlertDialog.Builder(activity).show();
            Window window = limitDialog.getWindow();
            window.setContentView(R.layout.alter_lefttimer_dialog);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so the dialog closes only through its button or when the countdown
            // ends.
            limitDialog.setCancelable(false);
            // countdownText is kept as a field because MyCountdown writes the remaining time into
            // it on each tick.
            countdownText = window.findViewById(R.id.content);
            TextView reasonText = window.findViewById(R.id.reason);
            reasonText.setText("您被限制加入该房间");
            Button doneButton = window.findViewById(R.id.dialog_button);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing also fires the dismiss listener below, which stops the countdown;
                    // the confirm callback then runs only if a listener was given.
                    limitDialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            limitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal, by the button or at the end of the timer, cancels the
                    // countdown so it stops updating the text.
                    cancelCountdown();
                }
            });
            startCountdown(kickedRemainTime);
        }
    }

    public void startCountdown(int kickedRemainTime) {
        // Seconds become milliseconds through 1000L, so the product is computed as a long; ticks
        // arrive once per second, and 90 seconds gives a 90000 ms timer.
        countdownTimer = new MyCountdown(kickedRemainTime * 1000L, 1000);
        countdownTimer.start();
    }


    private class MyCountdown extends CountDownTimer {
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining whole seconds as hours, minutes and seconds; for example,
            // 3725000 ms is 3725 s, shown as 01:02:05.
            String time = String.format("%02d:%02d:%02d", millisUntilFinished / 1000 / 3600
                    , millisUntilFinished / 1000 % 3600 / 60
                    , (millisUntilFinished / 1000) % 60);
            countdownText.setText(time);
        }

        @Override
        public void onFinish() {
            // At the end the timer reference is cleared and the dialog closed; limitDialog is set
            // to null so the next showKickedDialog builds a new dialog.
            cancelCountdown();
            if (limitDialog != null && limitDialog.isShowing()) {
                limitDialog.dismiss();
                limitDialog = null;
            }
        }
    }

    private void cancelCountdown() {
        // Null-safe so it can run both from the dismiss listener and from onFinish, in either
        // order.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
    }

    /**
     * Joins the NIM chat room identified by neteaseId only when the isReloadData parameter, which
     * shadows the field, is true or no NIM result is cached; otherwise it does nothing.
     */
    public void enterNimChatRoom(final String crId, final String neteaseId, boolean isReloadData, ChatRoomInfoDomain chatRoomDetail) {
        if (isReloadData || Sheng.getRoomTempCache().getYunxinRoomInfo() == null) {
            EnterChatRoomData data = new EnterChatRoomData(neteaseId);
            UserDomain tempUser = Sheng.getInstance().getCurrentUser();
            // The notify extension sends the current user's VIP and profile fields together with
            // several room detail fields in the NIM entry request.
            Map<String, Object> notifyExtendMap = new HashMap<>();
            notifyExtendMap.put("vipIcoUrl", tempUser.getVipIcoUrl());
            notifyExtendMap.put("vipIcoUrl2", tempUser.getVipIcoUrl2());
            notifyExtendMap.put("vipIsValid", tempUser.getVipIsValid());
            notifyExtendMap.put("profilePath", tempUser.getProfilePath());
            notifyExtendMap.put("vestRemark", chatRoomDetail.getVestRemark());
            notifyExtendMap.put("hyRemark", chatRoomDetail.getHyRemark());
            notifyExtendMap.put("commodityName", chatRoomDetail.getCommodityName());
            notifyExtendMap.put("dynamicUrl", chatRoomDetail.getDynamicUrl());
            notifyExtendMap.put("voiceUrl", chatRoomDetail.getVoiceUrl());
            data.setNotifyExtension(notifyExtendMap);
            NIMClient.getService(ChatRoomService.class).enterChatRoom(data)
                    .setCallback(new RequestCallback<EnterChatRoomResultData>() {
                        @Override
                        public void onSuccess(EnterChatRoomResultData param) {
                            // The NIM result is cached first, then openRoomActivity runs with the
                            // room's crId, so the room screen opens only after a successful join.
                            Sheng.getRoomTempCache().setYunxinRoomInfo(param);
                            openRoomActivity(crId);
                        }

                        @Override
                        public void onFailed(int code) {
                            // Codes 13003 and 404 each have their own message; any other code is
                            // appended to a generic message, and the progress dialog is then
                            // closed.
                            if (code == 13003) {
                                ToastWiget.show("你已被房主拉入黑名单，暂时不能进入！");
                            } else if (code == 404) {
                                ToastWiget.show("进入房间失败");
                            } else {
                                ToastWiget.show("进入房间异常" + code);
                            }
                            DialogUtils.dismissProgress();
                        }

                        @Override
                        public void onException(Throwable exception) {
                            // An exception from the entry request closes the progress dialog and
                            // shows a generic error.
                            DialogUtils.dismissProgress();
                            ToastWiget.show("进入房间异常");
                        }
                    });
        }
    }

}
