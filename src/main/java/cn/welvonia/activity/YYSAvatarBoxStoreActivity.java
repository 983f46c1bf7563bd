/*
 * Runs a store screen with two swipeable tabs. Each tab is a 3-column grid that
 * ShoppingServiceImpl.getCommodityList fills in batches of up to 15, with the next batch loaded
 * when the user reaches the bottom. Choosing a grid item makes it the tab's selected item and
 * shows a buy bar with a day-based price option and a permanent price option; on the first tab the
 * item's preview is also drawn over the user's blurred avatar header. Buy asks for confirmation,
 * then calls buyCommodity with the chosen option and turns the returned status into a message;
 * Send opens YYSSendAvatarBoxActivity with the item's details as extras. Second-tab items can play
 * a full-screen preview with an animated image and a looping sound, which a tap on the overlay
 * closes.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.rastermill.FrameSequenceDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.AvatarBoxAdapter;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.VideoCacheUtil;

import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.qzs.android.fuzzybackgroundlibrary.Fuzzy_Background;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for every view registered at the end of initViews, and onClick
 * tells them apart by view id.
 */
public class YYSAvatarBoxStoreActivity extends YYSBaseActivity implements View.OnClickListener {

    /**
     * Full-screen overlay for the second-tab preview, filled and shown by showMountsPreview and
     * hidden by hideMountsPreview.
     */
    private RelativeLayout mountsShowLayout;
    private ImageView mountsShowHeadImage;
    private TextView mountsShowNameText;
    private TextView mountsShowMountsText;
    private ImageView mountsShowImage;
    private ImageView mountsShowCloseImage;

    private TabLayout tabLayout;
    private ImageView dotImage1;
    private ImageView dotImage2;
    private ViewPager viewPager;
    /**
     * The two inflated pages in tab order: index 0 is the first tab and index 1 the second,
     * matching the titles in MyViewPagerAdapter.
     */
    private List<View> pageViews;

    private ImageView backButton;
    private TextView settingText;
    private ImageView headImage, boxImage, headBgImage;

    /**
     * Current user, read once in initData; its profile path, nickname and VIP fields are used by
     * later methods without being fetched again.
     */
    private UserDomain user;

    private TwinklingRefreshLayout avatarRefreshLayout;
    private RecyclerView avatarRecyclerView;
    private AvatarBoxAdapter avatarAdapter;
    private List<ShoppingCommodityDomain> avatarList;
    /**
     * Running count of items received so far, passed as the second argument of getCommodityList;
     * it starts at 0 and, for example, reaches 30 after two full batches of 15.
     */
    private int avatarPage;
    private LinearLayout avatarBuyLayout;
    private TextView avatarPriceOneText;
    private TextView avatarPriceTwoText;
    private TextView avatarBuyText;
    private TextView avatarSendText;
    /**
     * Null until a grid item is chosen; whether it is null decides whether the buy bar is shown
     * and whether buy and send do anything.
     */
    private ShoppingCommodityDomain selectedAvatar;

    private TwinklingRefreshLayout mountsRefreshLayout;
    private RecyclerView mountsRecyclerView;
    private AvatarBoxAdapter mountsAdapter;
    private List<ShoppingCommodityDomain> mountsList;
    private int mountsPage;
    private ShoppingCommodityDomain selectedMounts;
    private LinearLayout mountsBuyLayout;
    private TextView mountsPriceOneText;
    private TextView mountsPriceTwoText;
    private TextView mountsBuyText;
    private TextView mountsSendText;
    /**
     * Created by the first playVoice call, reused by every later preview, and released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_box);
        // The order matters: initViews and initEvents use the user and lists set here, and
        // initEvents uses the views that initViews finds.
        initData();
        initViews();
        initEvents();
    }

    private void initData() {
        // A null current user would cause a NullPointerException in loadHeadImages during startup.
        user = Sheng.getInstance().getCurrentUser();
        // The adapters keep these same list instances, and the load callbacks append to them, so
        // the fields must never be reassigned.
        avatarList = new ArrayList<>();
        mountsList = new ArrayList<>();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        settingText = (TextView)findView(R.id.tv_kroom_info_setting);
        headImage = (ImageView)findView(R.id.iv_avatar_box_head);
        boxImage = (ImageView)findView(R.id.iv_avatar_box_box);
        headBgImage = (ImageView)findView(R.id.iv_avatar_box_head_bg);
        mountsShowLayout = (RelativeLayout) findView(R.id.rl_store_mounts_show);
        mountsShowHeadImage = (ImageView) findView(R.id.iv_store_mounts_show_head);
        mountsShowNameText = (TextView) findView(R.id.tv_store_mounts_show_name);
        mountsShowMountsText = (TextView) findView(R.id.tv_store_mounts_show_mounts);
        mountsShowImage = (ImageView) findView(R.id.iv_store_mounts_show_mounts);
        mountsShowCloseImage = (ImageView) findView(R.id.iv_store_mounts_show_close);

        tabLayout = (TabLayout)findView(R.id.tabLayout);
        dotImage1 = (ImageView)findView(R.id.iv_dian1);
        dotImage2 = (ImageView)findView(R.id.iv_dian2);
        viewPager = (ViewPager)findView(R.id.viewPager);

        pageViews = new ArrayList<>();

        // Inflated with no parent, so neither page is in the window until
        // MyViewPagerAdapter.instantiateItem adds it to the pager.
        View page1 = getLayoutInflater().inflate(R.layout.view_avatar_box_page, null);
        View page2 = getLayoutInflater().inflate(R.layout.view_mounts_page, null);

        // Page views are looked up inside their page because the pages are not yet part of the
        // activity's content view.
        avatarRefreshLayout = (TwinklingRefreshLayout)findViewIn(page1, R.id.refresh_avatar_box);
        avatarRecyclerView = (RecyclerView)findViewIn(page1, R.id.rv_avatar_box);
        avatarBuyLayout = (LinearLayout)findViewIn(page1, R.id.ll_avatar_box_buy);
        avatarPriceOneText = (TextView)findViewIn(page1, R.id.tv_avatar_box_price_one);
        avatarPriceTwoText = (TextView)findViewIn(page1, R.id.tv_avatar_box_price_two);
        avatarBuyText = (TextView)findViewIn(page1, R.id.tv_avatar_box_price_buy);
        avatarSendText = (TextView)findViewIn(page1, R.id.tv_avatar_box_price_send);

        mountsRefreshLayout = (TwinklingRefreshLayout)findViewIn(page2, R.id.refresh_mounts_page);
        mountsRecyclerView = (RecyclerView) findViewIn(page2, R.id.rv_mounts_page);
        mountsBuyLayout = (LinearLayout)findViewIn(page2, R.id.ll_mounts_page_buy);
        mountsPriceOneText = (TextView)findViewIn(page2, R.id.tv_mounts_page_price_one);
        mountsPriceTwoText = (TextView)findViewIn(page2, R.id.tv_mounts_page_price_two);
        mountsBuyText = (TextView)findViewIn(page2, R.id.tv_mounts_page_price_buy);
        mountsSendText = (TextView)findViewIn(page2, R.id.tv_mounts_page_price_send);

        pageViews.add(page1);
        pageViews.add(page2);

        // Each of these listeners sends the click into this activity's onClick.
        backButton.setOnClickListener(this);
        settingText.setOnClickListener(this);
        mountsShowLayout.setOnClickListener(this);
        avatarPriceOneText.setOnClickListener(this);
        avatarPriceTwoText.setOnClickListener(this);
        avatarBuyText.setOnClickListener(this);
        avatarSendText.setOnClickListener(this);
        mountsPriceOneText.setOnClickListener(this);
        mountsPriceTwoText.setOnClickListener(this);
        mountsBuyText.setOnClickListener(this);
        mountsSendText.setOnClickListener(this);
    }

    private void initEvents() {
        // Pull-to-refresh is off, so only the load-more gesture at the bottom asks for the next
        // batch.
        avatarRefreshLayout.setEnableRefresh(false);
        avatarRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // 加载更多页
                loadAvatarPage();
            }
        });

        mountsRefreshLayout.setEnableRefresh(false);
        mountsRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // 加载更多页
                loadMountsPage();
            }
        });

        // Requests the profile image for the header and its blurred background; it does not depend
        // on the grids.
        loadHeadImages();

        setupViewPager();

        // The adapters are built before the first page requests so the success callbacks find
        // avatarAdapter and mountsAdapter already set.
        setupAvatarList();
        setupMountsList();
        loadAvatarPage();
        loadMountsPage();
    }

    private void setupViewPager() {
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // The listener only switches the two dot images when the current page changes.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        tabLayout.setupWithViewPager(viewPager);
        // Selects the first tab explicitly so the screen opens on the first tab.
        tabLayout.getTabAt(0).select();
    }

    /**
     * 加载头像
     */
    private void loadHeadImages() {
        // One 80x80 URL feeds both loads below: the blurred bitmap for headBgImage and the
        // circular headImage.
        String imageUrl = YYSCOSClient.pullSizeImagePath(this, user.getProfilePath(), 80, 80);
        ImageLoader.getInstance().loadBitmap(this, imageUrl, R.drawable.trancolor, new ImageLoader.LoadBitmapListener() {
            @Override
            public void onLoadStarted() {}

            @Override
            public void onLoadFailed() {}

            @Override
            public void onResourceReady(Bitmap bitmap) {
                //对图片进行高斯模糊处理
                Bitmap bgBitmap = Fuzzy_Background.with(YYSAvatarBoxStoreActivity.this)
                        .bitmap(bitmap)
                        .radius(5)
                        .blur();
                headBgImage.setImageBitmap(bgBitmap);
            }
        });
        ImageLoader.getInstance().displayCircleImage(this, imageUrl, R.drawable.circle_head_default, headImage);
    }

    private void setupAvatarList(){
        // Three columns; each batch of 15 therefore adds five full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 3);
        avatarRecyclerView.setLayoutManager(layoutManager);

        avatarAdapter = new AvatarBoxAdapter(this, avatarList);
        avatarAdapter.setChooseItemListener(new AvatarBoxAdapter.IChooseItemListener(){

            @Override
            public void onItemChoose(ShoppingCommodityDomain commodityBean, int position) {
                // The adapter passes null to clear the selection; the else branch then hides the
                // buy bar and clears selectedAvatar.
                if(commodityBean != null) {
                    // The bar is made visible only when going from nothing selected to a
                    // selection; switching between items leaves it as it is.
                    if(selectedAvatar == null) {
                        avatarBuyLayout.setVisibility(View.VISIBLE);
                    }
                    selectedAvatar = commodityBean;
                    // Every new choice resets the option to the day-based price, which buyAvatar
                    // and sendAvatar read through isSelected.
                    setAvatarPriceSelected(1);
                    // For example, shellPrice 30 and days 7 give "30/7天", and perpetualPrice 200
                    // gives "200/永久" on the next line.
                    String days = commodityBean.getShellPrice() + "/" + commodityBean.getDays() + "天";
                    avatarPriceOneText.setText(days);
                    String forever = commodityBean.getPerpetualPrice() + "/永久";
                    avatarPriceTwoText.setText(forever);

                    // Redraws the grid so the adapter can show which item is chosen.
                    avatarAdapter.notifyDataSetChanged();

                    String imageUrl = commodityBean.getPreviewUrl();
                    // The item preview is requested at 100x100 and shown in boxImage, over the
                    // header avatar.
                    String sizedPreviewUrl = YYSCOSClient.pullSizeImagePath(YYSAvatarBoxStoreActivity.this, imageUrl, 100, 100);
                    ImageLoader.getInstance().displayImage(YYSAvatarBoxStoreActivity.this, sizedPreviewUrl, 0, boxImage);

                    // The greyed styles apply when the item's vip is above 1 and the user either
                    // has no valid VIP or a lower level. For example, an item with vip 3 and a
                    // user with a valid vip 2 is greyed, while an item with vip 1 is never greyed.
                    // onClick checks the same condition before allowing buy or send.
                    if(commodityBean.getVip() > 1 && (user.getVipIsValid() != 1 || user.getVip() < commodityBean.getVip())) {
                        avatarSendText.setTextColor(Color.parseColor("#999999"));
                        avatarSendText.setBackgroundResource(R.drawable.tv_avatar_box_send2);
                        avatarBuyText.setBackgroundResource(R.drawable.btn_avatar_box_buy_bg2);
                    } else {
                        avatarSendText.setTextColor(Color.parseColor("#ff3153"));
                        avatarSendText.setBackgroundResource(R.drawable.tv_avatar_box_send);
                        avatarBuyText.setBackgroundResource(R.drawable.btn_avatar_box_buy_bg);
                    }
                } else {
                    avatarBuyLayout.setVisibility(View.GONE);
                    selectedAvatar = null;
                }
            }
        });
        avatarRecyclerView.setAdapter(avatarAdapter);
    }

    private void setupMountsList(){
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 3);
        mountsRecyclerView.setLayoutManager(layoutManager);

        mountsAdapter = new AvatarBoxAdapter(this, mountsList);
        mountsAdapter.setChooseItemListener(new AvatarBoxAdapter.IChooseItemListener(){

            @Override
            public void onItemChoose(ShoppingCommodityDomain commodityBean, int position) {
                if(commodityBean != null) {
                    if(selectedMounts == null) {
                        mountsBuyLayout.setVisibility(View.VISIBLE);
                    }
                    selectedMounts = commodityBean;
                    setMountsPriceSelected(1);
                    String days = commodityBean.getShellPrice() + "/" + commodityBean.getDays() + "天";
                    mountsPriceOneText.setText(days);
                    // A perpetualPrice of -1 hides the permanent option; INVISIBLE keeps its
                    // space, and the text is still set, so the hidden view holds "-1/永久".
                    if(-1 == commodityBean.getPerpetualPrice()) {
                        mountsPriceTwoText.setVisibility(View.INVISIBLE);
                    } else {
                        mountsPriceTwoText.setVisibility(View.VISIBLE);
                    }
                    String forever = commodityBean.getPerpetualPrice() + "/永久";
                    mountsPriceTwoText.setText(forever);

                    mountsAdapter.notifyDataSetChanged();
                } else {
                    mountsBuyLayout.setVisibility(View.GONE);
                    selectedMounts = null;
                }
            }
        });
        // The adapter's play callback opens the full-screen preview for that item.
        mountsAdapter.setMountsPlayListener(new AvatarBoxAdapter.IMountsPlayListener(){
            @Override
            public void onMountsPlay(ShoppingCommodityDomain commodityBean, int position) {
                showMountsPreview(commodityBean);
            }
        });
        mountsRecyclerView.setAdapter(mountsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showMountsPreview(ShoppingCommodityDomain commodityBean) {
        // A null item or an API level below 19 shows a toast and returns before anything in the
        // overlay is touched or any sound starts.
        if(commodityBean == null) {
            showToast("商品信息异常，请尝试重新进入");
            return;
        } else if(android.os.Build.VERSION.SDK_INT < 19) {
            showToast("您的系统版本暂不支持坐骑哦~");
            return;
        }

        // The preview shows the user's own avatar at 60x60 with their nickname, so it looks the
        // way the item appears to others.
        String imageUrl = YYSCOSClient.pullSizeImagePath(YYSAvatarBoxStoreActivity.this, user.getProfilePath(), 60, 60);
        ImageLoader.getInstance().displayCircleImage(YYSAvatarBoxStoreActivity.this, imageUrl, R.drawable.circle_head_default, mountsShowHeadImage);
        String nickName = user.getNickname();
        mountsShowNameText.setText(nickName);
        // For example, an item named X gives "乘坐【X】驾到".
        String mounts = "乘坐【" + commodityBean.getCommodityName() + "】驾到";
        mountsShowMountsText.setText(mounts);

        String imageAssetUri = commodityBean.getDynamicUrl();
        // The animated image loads asynchronously, so the overlay can be visible before the image
        // appears.
        ImageLoader.getInstance().loadDrawable(this, imageAssetUri, R.drawable.img_bg_default, new ImageLoader.LoadDrawableListener() {
            @Override
            public void onLoadStarted() {}

            @Override
            public void onLoadFailed() {}

            @Override
            public void onResourceReady(Drawable drawable) {
                // The loaded drawable is cast to WebpDrawable. Its buffer bytes, passed through ByteBufferUtil.toBytes, are
                // decoded again as a FrameSequenceDrawable, which mountsShowImage then shows.
                WebpDrawable webpDrawable = (WebpDrawable) drawable;
                ByteArrayInputStream inputStream = new ByteArrayInputStream(ByteBufferUtil.toBytes(webpDrawable.getBuffer()));
                FrameSequenceDrawable frameSequenceDrawable = new FrameSequenceDrawable(inputStream);
                frameSequenceDrawable.setLoopBehavior(2);
                frameSequenceDrawable.setOnFinishedListener(new FrameSequenceDrawable.OnFinishedListener() {
                    @Override
                    public void onFinished(FrameSequenceDrawable finishedDrawable) {

                    }
                });
                mountsShowImage.setImageDrawable(frameSequenceDrawable);
                // The image is made visible only once its drawable is ready; hideMountsPreview
                // hides it again, so the next preview shows no image until its own load completes.
                mountsShowImage.setVisibility(View.VISIBLE);
            }
        });
        // The sound starts in parallel with the image load instead of waiting for it.
        String voiceUrl = commodityBean.getVoiceUrl();
        playVoice(voiceUrl);

        // Showing the overlay makes it a click target, and a tap on it reaches hideMountsPreview
        // through onClick.
        mountsShowLayout.setVisibility(View.VISIBLE);
    }

    private void playVoice(String url) {
        // The player is created on first use and kept for all later previews.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        try {
            // Stop and reset take the reused player back to a state where a new data source can be
            // set for this preview.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player reads the URL returned by VideoCacheUtil's proxy server instead of the
            // item's original voice URL.
            String proxyUrl = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(url);
            mediaPlayer.setDataSource(proxyUrl);//设置数据源
            // prepareAsync returns before the player is ready, so playback starts in the
            // onPrepared callback set below, not here.
            mediaPlayer.prepareAsync();//准备播放
            // Looping keeps the sound repeating until stopVoice or onDestroy stops it.
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        } catch (IOException e) {
            // Exceptions are printed and not rethrown, so a failed sound setup still lets
            // showMountsPreview go on to show the overlay.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stops the player; playVoice resets it before it is used again.
     */
    private void stopVoice() {
        try {
            // When the overlay is visible, showMountsPreview has already called playVoice, so the
            // player exists here; any exception from stop is ignored.
            mediaPlayer.stop();
        }catch (Exception e){}
    }

    private void loadAvatarPage() {
        // Passes 1 as the first argument, the current avatarPage as the offset, and 15 as the
        // batch size; loadMountsPage differs only in passing 2 and using the mounts fields.
        ShoppingServiceImpl.getInstance().getCommodityList(1, avatarPage, 15, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                // The first call comes from initEvents and not from a load-more gesture, so the
                // spinner is finished only if one is running.
                if (avatarRefreshLayout.isLoading()) {
                    avatarRefreshLayout.finishLoading();
                }
                List<ShoppingCommodityDomain> result = (List<ShoppingCommodityDomain>)obj;
                // A null or empty result changes neither the offset nor the list, so the next
                // load-more asks for the same offset again.
                if(result != null && result.size() > 0) {
                    avatarPage += result.size();
                    avatarList.addAll(result);
                    avatarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
                // On error the spinner is ended and nothing else changes, so a later load-more
                // retries the same offset.
                if (avatarRefreshLayout.isLoading()) {
                    avatarRefreshLayout.finishLoading();
                }
            }
        });
    }

    private void loadMountsPage() {
        // Same flow as loadAvatarPage, using mountsPage, mountsList and mountsAdapter.
        ShoppingServiceImpl.getInstance().getCommodityList(2, mountsPage, 15, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                if (mountsRefreshLayout.isLoading()) {
                    mountsRefreshLayout.finishLoading();
                }
                List<ShoppingCommodityDomain> result = (List<ShoppingCommodityDomain>)obj;
                if(result != null && result.size() > 0) {
                    mountsPage += result.size();
                    mountsList.addAll(result);
                    mountsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
                if (mountsRefreshLayout.isLoading()) {
                    mountsRefreshLayout.finishLoading();
                }
            }
        });
    }

    /**
     * Option 1 selects the day price and option 2 the permanent price, and exactly one view ends
     * up selected; other values change nothing. The selected state is the only record of the
     * chosen option, read by buyAvatar and sendAvatar.
     */
    private void setAvatarPriceSelected(int option) {
        switch (option) {
            case 1:
                avatarPriceOneText.setSelected(true);
                avatarPriceOneText.setTextColor(Color.parseColor("#ff3153"));
                avatarPriceTwoText.setSelected(false);
                avatarPriceTwoText.setTextColor(Color.parseColor("#1f1f1f"));
                break;
            case 2:
                avatarPriceOneText.setSelected(false);
                avatarPriceOneText.setTextColor(Color.parseColor("#1f1f1f"));
                avatarPriceTwoText.setSelected(true);
                avatarPriceTwoText.setTextColor(Color.parseColor("#ff3153"));
                break;
        }
    }

    /**
     * Same as setAvatarPriceSelected, for the second tab's price views.
     */
    private void setMountsPriceSelected(int option) {
        switch (option) {
            case 1:
                mountsPriceOneText.setSelected(true);
                mountsPriceOneText.setTextColor(Color.parseColor("#ff3153"));
                mountsPriceTwoText.setSelected(false);
                mountsPriceTwoText.setTextColor(Color.parseColor("#1f1f1f"));
                break;
            case 2:
                mountsPriceOneText.setSelected(false);
                mountsPriceOneText.setTextColor(Color.parseColor("#1f1f1f"));
                mountsPriceTwoText.setSelected(true);
                mountsPriceTwoText.setTextColor(Color.parseColor("#ff3153"));
                break;
        }
    }

    /**
     * The purchase type is 1 for the day option and 2 for the permanent one; if neither is
     * selected, the type falls back to 1 and the period text stays empty.
     */
    private void buyAvatar() {
        if(selectedAvatar == null) {
            showToast("商品信息异常");
            return;
        }

        String typeText = "";
        final int type;
        if(avatarPriceOneText.isSelected()) {
            typeText = selectedAvatar.getDays() + "天";
            type = 1;
        } else if(avatarPriceTwoText.isSelected()) {
            typeText = "永久";
            type = 2;
        } else {
            type = 1;
        }

        // For example, item "X" with 7 days gives "您将购买[X] 有效期 7天,是否继续?".
        String tip = "您将购买[" + selectedAvatar.getCommodityName() + "] 有效期 " + typeText + ",是否继续?";
        DialogUtils.showTwoButtonDialog(this, "购买提示", tip, "取消", "确定购买", new DialogUtils.ClickListener(){
            @Override
            public void onConfirm() {
                // selectedAvatar is read when the user confirms, not when the dialog is opened.
                ShoppingServiceImpl.getInstance().buyCommodity(selectedAvatar.getCommodityId(), 1, type, new ICommonListener(){
                    @Override
                    public void onSuccess(Object object) {
                        // Status 1 shows a dialog telling the user where to find the item;
                        // statuses 2 to 6 each show a specific toast, and any other value shows
                        // the generic failure. A null status shows nothing.
                        Long status = (Long)object;
                        if(status != null) {
                            if (1 == status) {
                                DialogUtils.showOneButtonWithTextDialog(YYSAvatarBoxStoreActivity.this, "您可在房间“+”里,点击“我的头饰”选择使用显示。",
                                        "知道了", new DialogUtils.OnClickListener() {
                                            @Override
                                            public void onConfirm() {

                                            }
                                        });
                            } else if (2 == status) {
                                showToast("登录信息失效，请尝试重新登录");
                            } else if (3 == status) {
                                showToast("余额不足");
                            } else if (4 == status) {
                                showToast("购买失败");
                            } else if (5 == status) {
                                showToast("你已经永久拥有了该头饰，无需再次购买");
                            } else if (6 == status) {
                                showToast("头饰已下架，无法购买");
                            } else {
                                showToast("购买失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast("购买失败");
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Mirrors buyAvatar for the second tab with its own messages; onClick calls it without the VIP
     * check used for the first tab.
     */
    private void buyMounts() {
        if(selectedMounts == null) {
            showToast("商品信息异常");
            return;
        }

        String typeText = "";
        final int type;
        if(mountsPriceOneText.isSelected()) {
            typeText = selectedMounts.getDays() + "天";
            type = 1;
        } else if(mountsPriceTwoText.isSelected()) {
            typeText = "永久";
            type = 2;
        } else {
            type = 1;
        }

        String tip = "您将购买[" + selectedMounts.getCommodityName() + "] 有效期 " + typeText + ",是否继续?";
        DialogUtils.showTwoButtonDialog(this, "购买提示", tip, "取消", "确定购买", new DialogUtils.ClickListener(){
            @Override
            public void onConfirm() {
                ShoppingServiceImpl.getInstance().buyCommodity(selectedMounts.getCommodityId(), 1, type, new ICommonListener(){
                    @Override
                    public void onSuccess(Object object) {
                        // Same status handling as buyAvatar; only the success text and the
                        // messages for statuses 5 and 6 differ.
                        Long status = (Long)object;
                        if(status != null) {
                            if (1 == status) {
                                DialogUtils.showOneButtonWithTextDialog(YYSAvatarBoxStoreActivity.this, "您可在“我的商品”选择使用显示。",
                                        "知道了", new DialogUtils.OnClickListener() {
                                            @Override
                                            public void onConfirm() {

                                            }
                                        });
                            } else if (2 == status) {
                                showToast("登录信息失效，请尝试重新登录");
                            } else if (3 == status) {
                                showToast("余额不足");
                            } else if (4 == status) {
                                showToast("购买失败");
                            } else if (5 == status) {
                                showToast("你已经永久拥有了该坐骑，无需再次购买");
                            } else if (6 == status) {
                                showToast("坐骑已下架，无法购买");
                            } else {
                                showToast("购买失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast("购买失败");
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Hands the chosen item and option to YYSSendAvatarBoxActivity; the target activity handles
     * the rest.
     */
    private void sendAvatar() {
        if(selectedAvatar == null) {
            showToast("头饰信息异常");
            return;
        }
        // If neither option is selected, the price stays 0 and the type stays 1.
        long commodityPrice = 0;
        int buyTimeType = 1;
        if(avatarPriceOneText.isSelected()) {
            buyTimeType = 1;
            commodityPrice = selectedAvatar.getShellPrice();
        } else if(avatarPriceTwoText.isSelected()) {
            buyTimeType = 2;
            commodityPrice = selectedAvatar.getPerpetualPrice();
        }
        Intent intent = new Intent(this, YYSSendAvatarBoxActivity.class);
        intent.putExtra("commodityId", selectedAvatar.getCommodityId());
        intent.putExtra("commodityName", selectedAvatar.getCommodityName());
        intent.putExtra("buyTimeType", buyTimeType);
        // buyTime always carries the item's day count, even when the permanent option is chosen.
        intent.putExtra("buyTime", selectedAvatar.getDays());
        intent.putExtra("commodityPrice", commodityPrice);
        startActivity(intent);
    }

    private void sendMounts() {
        if(selectedMounts == null) {
            showToast("坐骑信息异常");
            return;
        }
        long commodityPrice = 0;
        int buyTimeType = 1;
        if(mountsPriceOneText.isSelected()) {
            buyTimeType = 1;
            commodityPrice = selectedMounts.getShellPrice();
        } else if(mountsPriceTwoText.isSelected()) {
            buyTimeType = 2;
            commodityPrice = selectedMounts.getPerpetualPrice();
        }
        Intent intent = new Intent(this, YYSSendAvatarBoxActivity.class);
        // Only the second tab sets sendType; the first tab leaves it out, so the receiver uses
        // whatever default it reads for a missing extra.
        intent.putExtra("sendType", 2);
        intent.putExtra("commodityId", selectedMounts.getCommodityId());
        intent.putExtra("commodityName", selectedMounts.getCommodityName());
        intent.putExtra("buyTimeType", buyTimeType);
        intent.putExtra("buyTime", selectedMounts.getDays());
        intent.putExtra("commodityPrice", commodityPrice);
        startActivity(intent);
    }

    private void hideMountsPreview() {
        // Acts only while the overlay is shown, so a repeated tap does not call stopVoice again.
        if(mountsShowLayout.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the overlay's space in the layout; the player is kept for reuse
            // rather than released.
            mountsShowLayout.setVisibility(View.INVISIBLE);
            mountsShowImage.setVisibility(View.INVISIBLE);
            stopVoice();
        }
    }

    private void openMyAvatarBox() {
        startActivity(new Intent(this, YYSMyAvatarBoxActivity.class));
    }

    @Override
    protected void onDestroy() {
        // The player may never have been created, hence the null check; any exception from stop or
        // release is ignored so teardown can finish.
        super.onDestroy();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch(Exception e){}
    }

    @Override
    public void onClick(View v) {
        // Covers every view registered in initViews; the price options only switch the selection,
        // while buy and send do the work.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_kroom_info_setting:
                openMyAvatarBox();
                break;
            case R.id.rl_store_mounts_show:
                hideMountsPreview();
                break;
            case R.id.tv_avatar_box_price_one:
                setAvatarPriceSelected(1);
                break;
            case R.id.tv_avatar_box_price_two:
                setAvatarPriceSelected(2);
                break;
            case R.id.tv_avatar_box_price_send:
                // Uses the same VIP rule as the selection listener; with nothing selected the
                // click is ignored, and return has the same effect as break here.
                if(selectedAvatar != null) {
                    if(selectedAvatar.getVip() > 1 && (user.getVipIsValid() != 1 || user.getVip() < selectedAvatar.getVip())) {
                        showToast("您当前还不能赠送该头饰哦~");
                        return;
                    }
                    sendAvatar();
                }
                break;
            case R.id.tv_avatar_box_price_buy:
                if(selectedAvatar != null) {
                    if(selectedAvatar.getVip() > 1 && (user.getVipIsValid() != 1 || user.getVip() < selectedAvatar.getVip())) {
                        showToast("您当前还不能购买该头饰哦~");
                        return;
                    }
                    buyAvatar();
                }
                break;
            case R.id.tv_mounts_page_price_one:
                setMountsPriceSelected(1);
                break;
            case R.id.tv_mounts_page_price_two:
                setMountsPriceSelected(2);
                break;
            case R.id.tv_mounts_page_price_send:
                // The second tab's send and buy are called directly and show their own toast when
                // nothing is selected.
                sendMounts();
                break;
            case R.id.tv_mounts_page_price_buy:
                buyMounts();
                break;
        }
    }

    /**
     * Keeps both pages in memory and adds or removes the same view objects as the pager asks, so
     * each grid's scroll position and data stay with its view.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        public List<View> pageViews;
        private String[]  titles;

        public MyViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
            titles = new String[]{"头饰", "坐骑"};
        }

        @Override
        public int getCount() {
            // The count comes from titles, which has 2 entries, so pageViews must hold at least
            // two views in the same order.
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so this identity check
            // matches it.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view from the container; the view stays in pageViews and is added
            // back when the pager needs it again.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Only onPageSelected does anything; it shows the dot for the selected page and hides the
     * other.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // 改变图片的选中状态
            if (index == 0) {
                // Index 0 shows the first dot and hides the second, and index 1 does the reverse;
                // any other index leaves both unchanged.
                dotImage1.setVisibility(View.VISIBLE);
                dotImage2.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                dotImage1.setVisibility(View.INVISIBLE);
                dotImage2.setVisibility(View.VISIBLE);
            }

        }
    }
}
