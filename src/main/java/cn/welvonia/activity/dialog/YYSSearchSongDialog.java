/*
 * A bottom sheet dialog that lets the user find and pick karaoke accompaniments from five sources:
 * an online keyword search plus four swiped pages of recommended, downloaded, local-folder and
 * computer-uploaded songs. The presenter does the loading and calls back into showPage with a
 * request code, which decides which backing list is replaced or extended before its adapter is
 * notified. Each adapter gets the same SelectedKtvSongCallBack, so a pick from any list reaches
 * the caller the same way. Construction also starts a local WebService and registers a broadcast
 * receiver that records songs uploaded to a shared folder.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.activity.ipresenter.HotSearchSongPresenter;
import cn.welvonia.activity.viewdomain.HotSearchDomian;
import cn.welvonia.adapter.DownloadedSongListAdapter;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.LocalKaraokeAdapter;
import cn.welvonia.adapter.SelectedSongListAdapter;
import cn.welvonia.adapter.ViewPageAdapter;
import cn.welvonia.adapter.WifiKaraokeAdapter;
import cn.welvonia.dao.callbak.WifiKaraokeCallback;
import cn.welvonia.dao.imp.impl.LocalKaraoDaoImpl;
import cn.welvonia.dao.imp.impl.WifiKaraoDaoImpl;
import cn.welvonia.domain.KaraokeBean;
import cn.welvonia.domain.KaraokeDomain;
import cn.welvonia.domain.LocalKaraokeDomain;
import cn.welvonia.domain.WifiKaraokeDomain;
import cn.welvonia.imp.HotSearchSongView;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.ILocalAccompanimentService;
import cn.welvonia.imp.SelectedKtvSongCallBack;
import cn.welvonia.imp.impl.HotSearchSongImpl;
import cn.welvonia.imp.impl.LocalAccompanimentImpl;
import cn.welvonia.service.nanohttpd.CopyUtil;
import cn.welvonia.service.nanohttpd.WebService;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.flycotablayout.SlidingTabLayout;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Serves as the HotSearchSongView for its own presenter, so every list it shows is filled through
 * showPage and none are loaded directly here.
 */
public class YYSSearchSongDialog extends BaseDialog implements HotSearchSongView {

    private Activity activity;

    // 在线伴奏列表recycler
    private RecyclerView onlineSongRecycler;
    private SelectedSongListAdapter onlineSongAdapter;
    // 第一页的伴奏列表 recycler
    private RecyclerView mySongRecycler;
    private SelectedSongListAdapter mySongAdapter;
    // 已下载的伴奏列表
    private RecyclerView downloadedSongRecycler;
    private DownloadedSongListAdapter downloadedSongAdapter;
    // 本地伴奏列表view
    private RecyclerView localSongRecycler;
    private LocalKaraokeAdapter localSongAdapter;

    // 电脑端传入伴奏列表
    private RecyclerView wifiSongRecycler;
    private WifiKaraokeAdapter wifiSongAdapter;
    private TextView wifiAddressText;

    private EditText searchKeyEdit;
    private ImageButton cleanButton;
    // 分页刷新
    private TwinklingRefreshLayout onlineRefreshLayout;
    private TwinklingRefreshLayout mySongRefreshLayout;

    private String searchKeyword;
    /**
     * Each adapter is built around one of these list instances, so they are only cleared and
     * refilled in place; assigning a new list would leave the adapter showing the old one.
     */
    private List<KaraokeDomain> onlineSongs = new ArrayList<>();
    private List<KaraokeDomain> mySongs = new ArrayList<>();
    private List<KaraokeBean> downloadedSongs = new ArrayList<>();
    private List<LocalKaraokeDomain> localSongs = new ArrayList<>();
    private List<WifiKaraokeDomain> wifiSongs = new ArrayList<>();

    private ViewPageAdapter viewPageAdapter;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ILocalAccompanimentService localAccompanimentService = new LocalAccompanimentImpl();
    private List<View> pageViews = new ArrayList<>();
    /**
     * Page length for online search; the first page asks for offset 0, and each load-more asks for
     * offset onlineSongs.size(), so after two full pages the next request is (keyword, 30, 15).
     */
    final int pageSize = 15;
    /**
     * Built with this dialog as its view, so presenter results arrive in showPage.
     */
    private HotSearchSongPresenter searchPresenter = new HotSearchSongPresenter(this);
    private SelectedKtvSongCallBack songCallBack;

    /**
     * setContentView has to run before initViews, because every findView lookup there depends on
     * the inflated layout. The size and gravity setters are applied together by applyLayoutParams,
     * giving a sheet 342 dp high.
     */
    public YYSSearchSongDialog(YYSBaseActivity activity, SelectedKtvSongCallBack songCallBack) {
        super(activity, R.style.send_gift_dialog);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setContentView(R.layout.search_accomp_dialog);
        setCanceledOnTouchOutside(true);

        setGravityType(0);
        setWidthPercent(0.0D);
        this.setHeightDp(342.0F);

        applyLayoutParams();

        // Clears any key listener on the dialog.
        this.setOnKeyListener(null);
        this.songCallBack = songCallBack;
        this.activity = activity;
        initViews();
    }

    /**
     * Order matters here: the four page views are inflated and their adapters built before the
     * ViewPager adapter is set, and the tab layout is bound only after the pager has an adapter.
     * The online search list lives in the dialog layout itself, not in the pager pages.
     */
    private void initViews() {
        this.tabLayout = (SlidingTabLayout) findView(R.id.tabLay_search_song);
        this.viewPager = (ViewPager) findView(R.id.vp_search_song);
        TextView searchBtn = (TextView) findViewById(R.id.searchBtn);
        searchKeyEdit = (EditText) findViewById(R.id.searchKey);
        cleanButton = (ImageButton) findView(R.id.ibt_clean);
        onlineRefreshLayout = (TwinklingRefreshLayout) findView(R.id.search_refresh_layout);
        onlineSongRecycler = (RecyclerView) findView(R.id.mRecyclerView);

        searchKeyEdit.addTextChangedListener(new InputEditTextWatch());
        onlineSongRecycler.setLayoutManager(new FixLinearLayoutManager(context));
        onlineSongAdapter = new SelectedSongListAdapter(context, onlineSongs);
        onlineSongAdapter.setKtvSongCallBack(songCallBack);
        onlineSongAdapter.setShowHeadPhoto(true);
        onlineSongRecycler.setAdapter(onlineSongAdapter);

        // Online results can only be extended by load-more; pull-to-refresh is off.
        onlineRefreshLayout.setEnableRefresh(false);
        onlineRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Uses the current result count as the offset, so it relies on onlineSongs holding
                // exactly the results already fetched for searchKeyword.
                searchPresenter.searchSongs(searchKeyword, onlineSongs.size(), pageSize);
            }
        });

        // 搜索删除
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires the text watcher, which hides the keyboard, the clean
                // button and the online result area.
                searchKeyEdit.setText("");
            }
        });

        // 切换标签时
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 1, 2 and 3 trigger a load on selection; page 0 gets no load here and
                // shows whatever the last matching showPage delivered.
                if (position == 1) {
                    // 我的伴奏
                    searchPresenter.loadRecommendSongs();
                } else if (2 == position) {
                    // 本地伴奏
                    showToast("请将伴奏文件存放至SD卡的sheng/localsongs目录");
                    searchPresenter.loadLocalSongs();
                } else if (3 == position) {
                    // 电脑端伴奏
                    searchPresenter.loadWifiSongs();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Each view is inflated with a null parent because the ViewPageAdapter attaches it later.
        View myView = LayoutInflater.from(context).inflate(R.layout.layout_refresh_recycler_view, null);
        View myDownloadedView = LayoutInflater.from(context).inflate(R.layout.layout_recycler_view, null);
        View myLocalView = LayoutInflater.from(context).inflate(R.layout.layout_recycler_view_local, null);
        View myWifiView = LayoutInflater.from(context).inflate(R.layout.layout_recycler_view_wifi, null);

        mySongRecycler = (RecyclerView) myView.findViewById(R.id.recycler_view);
        mySongRecycler.setLayoutManager(new FixLinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
        mySongRefreshLayout = (TwinklingRefreshLayout) myView.findViewById(R.id.refresh_layout);

        downloadedSongRecycler = (RecyclerView) myDownloadedView.findViewById(R.id.recycler_view);
        downloadedSongRecycler.setLayoutManager(new FixLinearLayoutManager(context));

        localSongRecycler = (RecyclerView) myLocalView.findViewById(R.id.recycler_view_local);
        localSongRecycler.setLayoutManager(new FixLinearLayoutManager(context));

        wifiAddressText = (TextView) myWifiView.findViewById(R.id.tv_search_song_wifi);
        wifiSongRecycler = (RecyclerView) myWifiView.findViewById(R.id.recycler_view_wifi);
        wifiSongRecycler.setLayoutManager(new FixLinearLayoutManager(context));

        // The insertion order sets the page index, and it has to match both the tab titles passed
        // to setViewPager and the positions checked in onPageSelected.
        pageViews.add(myView);
        pageViews.add(myDownloadedView);
        pageViews.add(myLocalView);
        pageViews.add(myWifiView);
        mySongAdapter = new SelectedSongListAdapter(context, mySongs);
        mySongAdapter.setKtvSongCallBack(this.songCallBack);
        mySongAdapter.setShowHeadPhoto(true);

        downloadedSongAdapter = new DownloadedSongListAdapter(context, downloadedSongs);
        downloadedSongAdapter.setKtvSongCallBack(this.songCallBack);
        downloadedSongRecycler.setAdapter(downloadedSongAdapter);

        mySongRecycler.setAdapter(mySongAdapter);
        // 本地目录呢歌曲
        localSongAdapter = new LocalKaraokeAdapter(context, localSongs);
        localSongAdapter.setKtvSongCallBack(this.songCallBack);
        localSongRecycler.setAdapter(localSongAdapter);

        // 电脑端传入伴奏
        this.wifiSongAdapter = new WifiKaraokeAdapter(context, wifiSongs);
        this.wifiSongAdapter.setKtvSongCallBack(this.songCallBack);
        this.wifiSongRecycler.setAdapter(this.wifiSongAdapter);

        // 配置viewPager
        this.viewPageAdapter = new ViewPageAdapter(pageViews);
        this.viewPager.setAdapter(viewPageAdapter);
        this.tabLayout.setViewPager(viewPager, new String[]{"在线伴奏", "我的伴奏", "本地伴奏", "电脑伴奏"});
        // 不可刷新、不可加载；
        mySongRefreshLayout.setEnableRefresh(false);
        mySongRefreshLayout.setEnableLoadmore(false);

        // 长按删除伴奏
        this.downloadedSongAdapter.setOnItemLongClickListener(new EasyRecyclerAdapter.OnItemLongClickListener() {
            // The item view's tag holds the KaraokeBean; the captured position is checked again
            // after the async delete, because the list may have changed while the dialogs were
            // open.
            @Override
            public void onItemLongClick(final View view, final int position) {
                DialogUtils.showMsgDialog(context, "是否删除伴奏?", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        // Without a tag there is no id to delete, so confirming does nothing.
                        if (view == null || view.getTag() == null) return;

                        HotSearchSongImpl.getInstance().deleteKaraokeBean(context, ((KaraokeBean) view.getTag()).getId(), new ICommonListener() {
                            @Override
                            public void onSuccess(Object o) {
                                handleDeleteResult((Long) o);
                            }

                            public void handleDeleteResult(Long rs) {
                                // Only a result of exactly 1 counts as success; any other value
                                // shows no message and leaves the list as it is.
                                if (rs == 1L) {
                                    showToast("删除成功");
                                    // The row is removed only if the same id is still at that
                                    // position, so a refill that happened in between cannot make
                                    // it remove a different song.
                                    if (position < downloadedSongs.size() && downloadedSongs.get(position).getId().equals(((KaraokeBean) view.getTag()).getId())) {
                                        downloadedSongs.remove(position);
                                        downloadedSongAdapter.notifyItemRemoved(position);
                                    }
                                    // Asks for the hot song data again after a successful delete.
                                    searchPresenter.loadHotSongs();
                                }
                            }

                            @Override
                            public void onError(Exception exception) {
                                showToast("删除失败");
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        this.localSongAdapter.setOnItemLongClickListener(new EasyRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final View view, final int position) {
                DialogUtils.showMsgDialog(context, "是否删除伴奏?", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        // Requires the tag to be a LocalKaraokeDomain; any other tag makes
                        // confirmation a no-op.
                        if (view != null && view.getTag() != null && view.getTag() instanceof LocalKaraokeDomain) {
                            LocalKaraokeDomain localBean = (LocalKaraokeDomain) view.getTag();
                            try {
                                // Failures while deleting the file are swallowed, so the database
                                // row below is deleted even when the file stays on disk.
                                new File(localBean.getKaraokeLocalFilePath()).delete();
                            } catch (Exception e) {

                            }
                            LocalKaraoDaoImpl.getInstance().deleteSong((LocalKaraokeDomain) view.getTag());
                            // A position past the end means the list has shrunk, so the whole
                            // local list is reloaded; a position in range whose id no longer
                            // matches changes nothing on screen.
                            if (position < localSongs.size()) {
                                if (localSongs.get(position).getId().equals(localBean.getId())) {
                                    localSongs.remove(position);
                                    localSongAdapter.notifyItemRemoved(position);
                                }
                            } else {
                                searchPresenter.loadLocalSongs();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // Raised by the adapter when a row's file is missing; the handling matches the long-press
        // delete but uses the domain object passed by the adapter instead of the view tag.
        this.localSongAdapter.setLocalFileNotExist(new LocalKaraokeAdapter.OnLocalFileNotExist() {
            @Override
            public void onFileNotExist(final LocalKaraokeDomain karaokeDomain, final int position) {
                DialogUtils.showMsgDialog(context, "伴奏已不存在，是否删除?", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        LocalKaraokeDomain tmpKaraokeDomain = karaokeDomain;
                        try {
                            new File(tmpKaraokeDomain.getKaraokeLocalFilePath()).delete();
                        } catch (Exception e) {
                        }
                        LocalKaraoDaoImpl.getInstance().deleteSong(tmpKaraokeDomain);
                        if (position < localSongs.size()) {
                            if (localSongs.get(position).getId().equals(tmpKaraokeDomain.getId())) {
                                localSongs.remove(position);
                                localSongAdapter.notifyItemRemoved(position);
                            }
                        } else {
                            searchPresenter.loadLocalSongs();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        // 电脑端选择，长按删除
        this.wifiSongAdapter.setOnItemLongClickListener(new EasyRecyclerAdapter.OnItemLongClickListener() {
            // Same delete flow as the local list, but for songs received from the computer, using
            // WifiKaraoDaoImpl and reloading through loadWifiSongs.
            @Override
            public void onItemLongClick(final View view, final int position) {
                DialogUtils.showMsgDialog(context, "是否删除伴奏?", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        // Requires the tag to be a WifiKaraokeDomain; any other tag makes
                        // confirmation a no-op.
                        if (view != null && view.getTag() != null && view.getTag() instanceof WifiKaraokeDomain) {
                            WifiKaraokeDomain wifiKaraoke = (WifiKaraokeDomain) view.getTag();
                            try {
                                new File(wifiKaraoke.getKaraokeLocalFilePath()).delete();
                            } catch (Exception e) {
                            }
                            WifiKaraoDaoImpl.getInstance().deleteSong((WifiKaraokeDomain) view.getTag());
                            if (position < wifiSongs.size()) {
                                if (wifiSongs.get(position).getId().equals(wifiKaraoke.getId())) {
                                    wifiSongs.remove(position);
                                    wifiSongAdapter.notifyItemRemoved(position);
                                }
                            } else {
                                searchPresenter.loadWifiSongs();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // Deletes the record of an uploaded song whose file is gone, after the user confirms;
        // positions are checked the same way as in the long-press handler.
        this.wifiSongAdapter.setWifiFileNotExist(new WifiKaraokeAdapter.OnWifiFileNotExist() {
            @Override
            public void onFileNotExist(final WifiKaraokeDomain karaoDomain, final int position) {
                DialogUtils.showMsgDialog(context, "伴奏已不存在，是否删除?", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        WifiKaraokeDomain tmpKaraokeDomain = karaoDomain;
                        try {
                            new File(tmpKaraokeDomain.getKaraokeLocalFilePath()).delete();
                        } catch (Exception e) {
                        }
                        WifiKaraoDaoImpl.getInstance().deleteSong(tmpKaraokeDomain);
                        if (position < wifiSongs.size()) {
                            if (wifiSongs.get(position).getId().equals(tmpKaraokeDomain.getId())) {
                                wifiSongs.remove(position);
                                wifiSongAdapter.notifyItemRemoved(position);
                            }
                        } else {
                            searchPresenter.loadWifiSongs();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        // Runs last, because it writes to wifiAddressText, which is only bound above.
        initService();
    }

    /**
     * The song folder is created first so uploads have somewhere to land. The asset copy and the
     * receiver registration always run, but the web service is started only when a site-local IP
     * was found; with no IP the wifi page shows a network hint and no URL.
     */
    private void initService() {
        ensureSongDir();
        serviceIntent = new Intent(activity, WebService.class);
        copyUtil = new CopyUtil(activity);
        songReceiver = createSongReceiver();

        // A null result, meaning no site-local address or a socket error, takes the network-hint
        // branch below.
        String localIp = this.getLocalIpAddress();
        new CopyFileTask().execute(new Integer[0]);
        if (TextUtils.isEmpty(localIp)) {
            this.wifiAddressText.setText("请检查网络连接");
        } else {
            this.wifiAddressText.setText("http://" + localIp + ":8889/");
            activity.startService(serviceIntent);
        }

        registerSongReceiver();
    }

    /**
     * Listens only for the "insertsong" action. Each call registers the same receiver again with
     * the activity.
     */
    public void registerSongReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("insertsong");
        activity.registerReceiver(songReceiver, filter);
    }

    //收到歌曲信息
    private BroadcastReceiver songReceiver;
    private Intent serviceIntent;

    /**
     * Builds the receiver that turns an upload notice into a saved WifiKaraokeDomain and then
     * refreshes the computer song list.
     */
    private BroadcastReceiver createSongReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // An intent with no action makes this equals call throw.
                if (action.equals("insertsong")) {

                    // The name must be longer than four characters before the extension is cut:
                    // "abc.mp3" (7 chars) becomes "abc", while ".mp3" (exactly 4) and "ab" are
                    // kept as they are.
                    String songName = intent.getStringExtra("songName");

                    // 去掉4个字符的扩展名作为显示的歌名
                    String displayName = songName != null && 4 < songName.length()
                            ? songName.substring(0, songName.length() - 4) : songName;

                    // Only names ending in ".mp3" or ".MP3" are accepted; mixed case such as
                    // ".Mp3" and other formats are ignored.
                    if (songName != null && (songName.endsWith(".mp3") || songName.endsWith(".MP3"))) {
                        String localPath = YYSShareSongAddDialog.pcSongsDir + songName;
                        // Drops any name whose resolved path falls outside the song folder, for
                        // example one containing "../".
                        if (!isInSongDir(localPath)) {
                            return;
                        }
                        WifiKaraokeDomain karaoke = new WifiKaraokeDomain();
                        karaoke.setSongName(displayName);
                        karaoke.setKaraokeLocalFilePath(localPath);
                        // Saves first, then reloads every stored song, so the on-screen list
                        // mirrors the DAO and not just the new entry.
                        WifiKaraoDaoImpl.getInstance().saveSong(karaoke);
                        WifiKaraoDaoImpl.getInstance().loadSongs(new WifiKaraokeCallback() {
                            @Override
                            public void onAllLoaded(List<WifiKaraokeDomain> all) {
                                wifiSongs.clear();
                                wifiSongs.addAll(all);
                                wifiSongAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onAllFailed() {

                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Runs a new online search on every text change; an empty field instead collapses the search
     * UI.
     */
    private class InputEditTextWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field and not the s argument, though both hold the same text at this
            // point.
            if (TextUtils.isEmpty(searchKeyEdit.getText().toString())) {
                ((InputMethodManager) context.getSystemService(context
                        .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchKeyEdit.getWindowToken
                        (), InputMethodManager.HIDE_NOT_ALWAYS);
                cleanButton.setVisibility(View.INVISIBLE);
                onlineRefreshLayout.setVisibility(View.GONE);
                return;
            }
            // Any non-empty text, even spaces only, shows the clean button; doSearch then rejects
            // blank input.
            cleanButton.setVisibility(View.VISIBLE);
            doSearch();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Trims the keyword and stores it in searchKeyword, which load-more reuses, then switches to
     * the first page and asks for results from offset 0.
     */
    private void doSearch() {
        searchKeyword = searchKeyEdit.getText().toString().trim();
        // Catches input made only of whitespace, which passes the empty check in the watcher.
        if (StringUtils.isBlank(searchKeyword)) {
            showToast("请输入搜索内容~");
            return;
        }

        if (this.viewPager != null) {
            // Searching always moves the pager to page 0.
            this.viewPager.setCurrentItem(0);
        }

        // Offset 0 starts a fresh result set; showPage is expected to replace the old results
        // instead of appending.
        this.searchPresenter.searchSongs(searchKeyword, 0, pageSize);
    }

    /**
     * Asks for hot, recommended and computer songs again through the presenter, and starts a local
     * scan; none of the dialog's lists change until showPage is called back.
     */
    public void reloadAll() {
        this.searchPresenter.loadHotSongs();
        this.searchPresenter.loadRecommendSongs();
        // This service does not report to the dialog here, so the local list is only updated when
        // a request code 6 result arrives.
        localAccompanimentService.scanLocalSongs();
        this.searchPresenter.loadWifiSongs();
    }

    @Override
    public void showHotSearch(List<HotSearchDomian> list) {

    }

    /**
     * The request code chooses the list: 4 refills mySongs, 5 downloadedSongs, 6 localSongs, 7
     * wifiSongs, and 1 adds to the online results. In every case a null or empty list leaves the
     * current content showing.
     */
    @Override
    public void showPage(int requestCode, List list, boolean isFilter) {
        switch (requestCode) {
            case 4:
                // A non-empty result replaces the whole list; an empty one is ignored, so a list
                // whose last entry was removed elsewhere would still show the old rows.
                if (list != null && list.size() > 0) {
                    this.mySongs.clear();
                    mySongs.addAll(list);
                    this.mySongAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
                // 已下载的歌曲
                if (list != null && list.size() > 0) {
                    this.downloadedSongs.clear();
                    downloadedSongs.addAll(list);
                    this.downloadedSongAdapter.notifyDataSetChanged();
                }
                break;
            case 6:
                // 扫描本地目录后得到的
                if (list != null && list.size() > 0) {
                    this.localSongs.clear();
                    localSongs.addAll(list);
                    this.localSongAdapter.notifyDataSetChanged();
                }

                break;
            // Online results can either replace or extend the current ones, depending on isFilter.
            case 1:
                // 在线搜索伴奏
                if (list != null && list.size() > 0) {
                    this.onlineRefreshLayout.setVisibility(View.VISIBLE);
                    int onlineSongCount = this.onlineSongs.size();
                    // With isFilter false, existing rows are removed first: 15 shown and 10
                    // received gives removal of 0..14, then insertion at 0 of 10. With isFilter
                    // true the rows are appended: 15 shown and 15 received inserts at 15.
                    if (!isFilter && onlineSongCount > 0) {
                        this.onlineSongs.clear();
                        this.onlineSongAdapter.notifyItemRangeRemoved(0, onlineSongCount);
                    }
                    this.onlineSongs.addAll(list);
                    // The insert start is the size after adding minus the batch size, which is
                    // where the new rows begin.
                    onlineSongAdapter.notifyItemRangeInserted(this.onlineSongs.size() - list.size(), list.size());
                }
                // Called even when the result is empty, so the load-more spinner always stops.
                this.onlineRefreshLayout.finishLoadmore();
                break;
            case 7:
                if(list != null && list.size() > 0) {
                    this.wifiSongs.clear();
                    wifiSongs.addAll(list);
                    this.wifiSongAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Goes through the interfaces in the order the system lists them and returns the first
     * site-local address (10/8, 172.16/12 or 192.168/16 for IPv4), which may be IPv4 or IPv6.
     */
    private String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback and public addresses are skipped because they are not site-local.
                    if (inetAddress.isSiteLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Also reached when a SocketException was caught and logged.
        return null;
    }

    private CopyUtil copyUtil;

    /**
     * 拷贝assets里的文件到SDCard
     */
    private class CopyFileTask extends AsyncTask {
        /**
         * Runs copyAssetsToExternal on a background thread; the result is always null and nothing
         * happens after it completes.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return copyAssets((Integer[]) params);
        }

        protected String copyAssets(Integer... params) {
            copyUtil.copyAssetsToExternal();
            return null;
        }
    }

    /**
     * Compares canonical paths so that "..", "." and symlinks are resolved before the check.
     */
    private static boolean isInSongDir(String path) {
        try {
            String base = new File(YYSShareSongAddDialog.pcSongsDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is added so a sibling folder cannot match: with base /a/songs, the
            // path /a/songsX/b.mp3 fails because the prefix checked is /a/songs/.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the folder and any missing parents; the result of mkdirs is not checked.
     */
    private void ensureSongDir() {
        File songDir = new File(YYSShareSongAddDialog.pcSongsDir);
        if (!songDir.exists()) {
            songDir.mkdirs();
        }
    }

    /**
     * Loading state is not shown in this dialog; both callbacks are empty.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
