/*
 * Presents a dialog for picking songs to add to a share list, from three tabs: a paged list
 * fetched from ShareSongService, audio found in the device media store, and files placed in
 * pcSongsDir alongside a local web service. onCreate runs initData, initViews, then initListeners,
 * and that order matters because the listeners and loaders use the lists, adapters and wifi dialog
 * built earlier. Each tab's add button saves a MusicModelDomain through ShareMusicDaoImpl and, on
 * success, marks the item added and asks parentDialog to reload. One search box filters all three
 * lists by song name, and releaseResources unregisters the receiver and stops the service that
 * initPcSongs set up.
 */
package cn.welvonia.activity.dialog;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.activity.ipresenter.RadioKRoomPresenter;
import cn.welvonia.adapter.ShareSongAddAdapter;
import cn.welvonia.adapter.ShareSongRecommendAddAdapter;
import cn.welvonia.dao.imp.impl.ShareMusicDaoImpl;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.domain.MusicModelForServiceDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.ShareSongService;
import cn.welvonia.service.nanohttpd.CopyUtil;
import cn.welvonia.service.nanohttpd.WebService;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Implements OnClickListener itself so the back and clean buttons share the one onClick switch.
 */
public class YYSShareSongAddDialog extends BaseDialog implements View.OnClickListener{

    private ImageView backButton;
    private RadioGroup rankingGroup;
    private RadioButton fenbeiRadio;
    private RadioButton wealthRadio;
    private RadioButton wifiRadio;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView songRecyclerView;
    private EditText searchEdit;
    private ImageButton cleanButton;

    private YYSBaseActivity activity;
    /**
     * 歌曲来源类型(电台 or 群组)
     */
    private int sourceType;
    private GroupKRoomPresenter groupPresenter;
    private RadioKRoomPresenter radioPresenter;
    private YYSShareSongDialog parentDialog;

    /**
     * Only stores its arguments; views are built in onCreate. sourceType decides which presenter
     * must be non-null before an add: 1 checks groupPresenter, 2 checks radioPresenter, and any
     * other value checks neither.
     */
    public YYSShareSongAddDialog(YYSBaseActivity activity, GroupKRoomPresenter groupPresenter, RadioKRoomPresenter radioPresenter, int sourceType, YYSShareSongDialog parentDialog){
        super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.sourceType = sourceType;
        this.groupPresenter = groupPresenter;
        this.radioPresenter = radioPresenter;
        this.parentDialog = parentDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_song_add);
        getWindow().setWindowAnimations(R.style.AnimCenter);
        setGravityType(2);
        setWidthPercent(0.0);
        setHeightPercent(0.0);
        applyLayoutParams();

        // initData must run first because initListeners hands its adapters to the RecyclerView and
        // registers add listeners on them; initViews must precede initListeners because
        // initPcSongs writes into wifiAddressText.
        initData();
        initViews();
        initListeners();
    }

    private void initData(){
        currentUser = Sheng.getInstance().getCurrentUser();
        localSongs = new ArrayList<>();
        filteredLocalSongs = new ArrayList<>();
        // Each adapter starts over the unfiltered list; the search watcher later swaps the
        // filtered list in and back out through setRVData.
        localSongAdapter = new ShareSongAddAdapter(activity,localSongs);
        // Bound to the main looper so refreshLocalSongs can post its list swap back from the
        // worker thread.
        handler = new Handler(activity.getMainLooper());

        recommendSongs = new ArrayList<>();
        filteredRecommendSongs = new ArrayList<>();
        recommendAdapter = new ShareSongRecommendAddAdapter(activity, recommendSongs);

        pcSongs = new ArrayList<>();
        filteredPcSongs = new ArrayList<>();
        pcSongAdapter = new ShareSongAddAdapter(activity,pcSongs);
    }

    private void initViews(){
        backButton = (ImageView) findView(R.id.iv_back);
        rankingGroup = (RadioGroup) findView(R.id.rg_ranking);
        fenbeiRadio = (RadioButton) findView(R.id.rb_fenbei);
        wealthRadio = (RadioButton) findView(R.id.rb_wealth);
        wifiRadio = (RadioButton) findView(R.id.rb_wifi);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_share_song_add);
        songRecyclerView = (RecyclerView) findView(R.id.rv_share_song_add);
        // The wifi dialog is built once here and shown only when the PC tab is checked; its text
        // view is looked up on that dialog, not on this dialog's layout.
        wifiDialog = createWifiDialog();
        wifiAddressText = (TextView) wifiDialog.findViewById(R.id.tv_share_song_add_wifi);
        searchEdit = (EditText) findView(R.id.et_search);
        cleanButton = (ImageButton) findView(R.id.ibt_clean);

        backButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
    }

    private void initListeners(){
        // The recommended adapter is attached first, so that list shows until the tab selection
        // changes.
        songRecyclerView.setLayoutManager(new FixLinearLayoutManager(activity));
        songRecyclerView.setAdapter(recommendAdapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting the offset to 0 makes onSongsLoaded replace the list rather than
                // append; the refresh also rescans the media store.
                recommendOffset = 0;
                loadRecommendSongs();
                refreshLocalSongs();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more keeps recommendOffset, so the request asks for the page after the
                // songs already held.
                loadRecommendSongs();
            }
        });

        /**
         * 初始化推荐列表歌曲
         */
        initRecommendListener();

        /**
         * 初始化本地列表添加监听
         */
        initLocalListener();

        /**
         * 初始化电脑传歌列表
         */
        initPcSongs();

        rankingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case swaps the adapter on the shared RecyclerView and recolours the three
                // labels so only the checked one uses the first colour; load-more is enabled only
                // for the paged recommended list, as the other two lists are loaded whole.
                switch (checkedId){
                    case R.id.rb_fenbei:
                        songRecyclerView.setAdapter(recommendAdapter);
                        refreshLayout.setEnableLoadmore(true);

                        fenbeiRadio.setTextColor(Color.parseColor("#ffffff"));
                        wealthRadio.setTextColor(Color.parseColor("#9b9c9f"));
                        wifiRadio.setTextColor(Color.parseColor("#9b9c9f"));
                        break;
                    case R.id.rb_wealth:
                        songRecyclerView.setAdapter(localSongAdapter);
                        refreshLayout.setEnableLoadmore(false);

                        fenbeiRadio.setTextColor(Color.parseColor("#9b9c9f"));
                        wealthRadio.setTextColor(Color.parseColor("#ffffff"));
                        wifiRadio.setTextColor(Color.parseColor("#9b9c9f"));
                        break;
                    case R.id.rb_wifi:
                        refreshLayout.setEnableLoadmore(false);
                        songRecyclerView.setAdapter(pcSongAdapter);
                        // Choosing the PC tab also pops up the dialog that shows the local web
                        // service address.
                        if(wifiDialog != null){
                            wifiDialog.show();
                        }

                        fenbeiRadio.setTextColor(Color.parseColor("#9b9c9f"));
                        wealthRadio.setTextColor(Color.parseColor("#9b9c9f"));
                        wifiRadio.setTextColor(Color.parseColor("#ffffff"));
                        break;
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores the full lists on all three adapters and leaves
                // searchKeyword unchanged.
                if(TextUtils.isEmpty(s.toString())){
                    recommendAdapter.setRVData(recommendSongs);
                    localSongAdapter.setRVData(localSongs);
                    pcSongAdapter.setRVData(pcSongs);
                    return;
                }
                searchKeyword = s.toString();
                //1.推荐列表过滤
                if(recommendSongs != null && recommendSongs.size() > 0){
                    filteredRecommendSongs.clear();
                    for(MusicModelForServiceDomain song : recommendSongs){
                        // Example: keyword "ove" keeps "Love Story" and drops "LOVE", because
                        // String.contains compares case exactly.
                        if(song.getMusicName().contains(searchKeyword)){
                            filteredRecommendSongs.add(song);
                        }
                    }
                    recommendAdapter.setRVData(filteredRecommendSongs);
                }
                //2.本地列表过滤
                if(localSongs != null && localSongs.size() > 0){
                    filteredLocalSongs.clear();
                    for(MusicModelDomain song : localSongs){
                        if(song.getMusicName().contains(searchKeyword)){
                            filteredLocalSongs.add(song);
                        }
                    }
                    localSongAdapter.setRVData(filteredLocalSongs);
                }
                //3.电脑传歌列表过滤
                if(pcSongs != null && pcSongs.size() > 0){
                    filteredPcSongs.clear();
                    for(MusicModelDomain song : pcSongs){
                        if(song.getMusicName().contains(searchKeyword)){
                            filteredPcSongs.add(song);
                        }
                    }
                    pcSongAdapter.setRVData(filteredPcSongs);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 推荐歌曲(分贝可以推荐的歌曲列表数据)
     */
    private void initRecommendListener(){
        // A recommended song is copied into a new MusicModelDomain carrying the current user's
        // ssId, its profile path, accId, name and URL, the click time and the network-song flag;
        // only the source item from the server list is marked added.
        recommendAdapter.setAddListener(new ShareSongRecommendAddAdapter.AddSongButtonClickListener() {
            @Override
            public void onAddClick(MusicModelForServiceDomain domain, int position, Button addButton) {
                if(domain == null){
                    showToast("添加失败");
                }else {
                    // isAdded is checked before anything else, so a second tap on an already added
                    // item only shows a toast.
                    if(domain.isAdded()){
                        showToast("已经添加了哦~");
                        return;
                    }
                    // Further clicks on this button are blocked before the presenter check and the
                    // save.
                    addButton.setClickable(false);
                    // Neither presenter is used after this check; it only refuses the add when the
                    // one matching sourceType is missing.
                    if(1 == sourceType){
                        if(groupPresenter == null){
                            showToast("添加失败");
                            return;
                        }
                    }else if(2 == sourceType){
                        if(radioPresenter == null){
                            showToast("添加失败");
                            return;
                        }
                    }

                    MusicModelDomain songFromServiceUrl = new MusicModelDomain();
                    songFromServiceUrl.setSsId(Sheng.getInstance().getCurrentUser().getSsId());
                    songFromServiceUrl.setProfilePath(domain.getProfilePath());
                    songFromServiceUrl.setAccId(domain.getAccId());
                    songFromServiceUrl.setMusicName(domain.getMusicName());
                    songFromServiceUrl.setMusicUrl(domain.getMusicUrl());
                    songFromServiceUrl.setTopDate(System.currentTimeMillis());
                    songFromServiceUrl.setIsNetSong(true);
                    // Any return above 0 from saveMusic counts as success; 0 or below shows the
                    // failure toast.
                    if(ShareMusicDaoImpl.getInstance().saveMusic(songFromServiceUrl) > 0){
                        showToast("添加成功");
                        domain.setAdded(true);
                        recommendAdapter.notifyDataSetChanged();

                        if(parentDialog != null){
                            // parentDialog reloads so the share list it shows includes the new
                            // song.
                            parentDialog.reloadSongs();
                        }
                    }else {
                        showToast("添加失败");
                    }

                    addButton.setClickable(true);
                }
            }
        });
        // The first page is requested as soon as the listener is in place, with recommendOffset
        // still at its default 0.
        loadRecommendSongs();
    }

    private void loadRecommendSongs(){
        // Asks for up to 10 songs starting at recommendOffset; both callbacks end whichever
        // refresh or load-more animation is running.
        ShareSongService.getInstance().queryShareSongList(recommendOffset, 10, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                onSongsLoaded((List<MusicModelForServiceDomain>) o);
            }

            // A response for offset 0 replaces the whole list; later pages are appended. The next
            // offset is the list size, and a null response gives 0.
            public void onSongsLoaded(List<MusicModelForServiceDomain> responseData){
                if(responseData != null){
                    if(recommendOffset == 0){
                        recommendSongs.clear();
                    }
                    recommendSongs.addAll(responseData);
                    // Example: holding 10 songs at offset 10, a page of 7 arrives, the list grows
                    // to 17 and the next load-more starts at 17.
                    recommendOffset = recommendSongs.size();
                    if(recommendOffset < 0){
                        recommendOffset = 0;
                    }
                }else {
                    // A null response empties the list whether the request was a refresh or a
                    // load-more.
                    recommendSongs.clear();
                    recommendOffset = 0;
                }
                recommendAdapter.notifyDataSetChanged();

                // isLoadingMore tells which gesture started the request, so only the matching
                // finish call is made.
                if(refreshLayout.isLoadingMore()){
                    refreshLayout.finishLoadmore();
                }else {
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onError(Exception ex) {
                // On error the list and offset are left as they were, so the next load-more asks
                // for the same offset again.
                if(refreshLayout.isLoadingMore()){
                    refreshLayout.finishLoadmore();
                }else {
                    refreshLayout.finishRefreshing();
                }
            }
        });
    }

    /**
     * Last non-empty search text; written and read only inside onTextChanged.
     */
    private String searchKeyword;

    private TextView wifiAddressText;

    /**
     * 后台返回未过滤的与过滤了名称的分贝歌曲数据
     */
    private List<MusicModelForServiceDomain> recommendSongs;
    private List<MusicModelForServiceDomain> filteredRecommendSongs;
    private ShareSongRecommendAddAdapter recommendAdapter;
    /**
     * Next offset to request; after each non-null response it equals recommendSongs.size().
     */
    private int recommendOffset;

    private BaseDialog wifiDialog;

    private List<MusicModelDomain> pcSongs;
    private List<MusicModelDomain> filteredPcSongs;
    private ShareSongAddAdapter pcSongAdapter;
    /**
     * Directory the insert receiver reads from: only names that resolve to existing files inside
     * it are accepted, and initPcSongs creates it if missing.
     */
    public static final String pcSongsDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/sheng/pcsongs/";

    /**
     * The receiver and service intent are kept as fields so releaseResources can unregister and
     * stop the same instances.
     */
    private BroadcastReceiver insertSongReceiver;
    private CopyUtil copyUtil;
    private Intent webServiceIntent;

    private void initPcSongs(){
        ensurePcSongsDir();
        webServiceIntent = new Intent(activity,WebService.class);
        copyUtil = new CopyUtil(activity);
        insertSongReceiver = createInsertReceiver();
        // The asset copy runs on an AsyncTask so it stays off the main thread; the directory is
        // created beforehand by ensurePcSongsDir.
        new CopyFileTask().execute(new Integer[0]);
        String ipAddr = getLocalIp();
        // The web service starts only when a site-local address was found; otherwise the wifi
        // dialog shows a prompt to check the network instead of a URL on port 8889.
        if(TextUtils.isEmpty(ipAddr)){
            wifiAddressText.setText("请检查网络连接");
        }else {
            wifiAddressText.setText("http://"+ipAddr+":8889/");
            activity.startService(webServiceIntent);
        }
        // The receiver is registered whether or not the service started, so releaseResources has a
        // registration to undo either way.
        registerInsertReceiver();
        pcSongAdapter.setAddListener(new ShareSongAddAdapter.AddSongButtonClickListener(){
            @Override
            public void onAddClick(MusicModelDomain newSong, int position, Button addButton) {
                if(newSong == null){
                    showToast("添加失败");
                }else {
                    if(newSong.isAdded()){
                        showToast("已经添加了哦~");
                        return;
                    }
                    addButton.setClickable(false);
                    if(1 == sourceType){
                        if(groupPresenter == null){
                            showToast("添加失败");
                            return;
                        }
                    }else if(2 == sourceType){
                        if(radioPresenter == null){
                            showToast("添加失败");
                            return;
                        }
                    }

                    // A PC song is saved as the same object held in pcSongs, so the added flag set
                    // below shows directly in the list.
                    newSong.setTopDate(System.currentTimeMillis());
                    if(ShareMusicDaoImpl.getInstance().saveMusic(newSong) > 0){
                        showToast("添加成功");
                        newSong.setAdded(true);
                        pcSongAdapter.notifyDataSetChanged();
                        if(parentDialog != null){
                            parentDialog.reloadSongs();
                        }
                    }else {
                        showToast("添加失败");
                    }
                }
            }
        });
    }

    private BroadcastReceiver createInsertReceiver(){
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the insertsong action is handled; the songName extra becomes the display
                // name and, appended to pcSongsDir, the file path.
                if (intent.getAction().equals("insertsong")) {
                    String songName = intent.getStringExtra("songName");
                    // Names that are empty, escape pcSongsDir, or name no existing file are
                    // dropped before any list change.
                    if (!isInPcSongsDir(songName)) {
                        return;
                    }
                    String songUrl = pcSongsDir + songName;
                    MusicModelDomain domain = new MusicModelDomain();
                    domain.setSsId(Sheng.getInstance().getCurrentUser().getSsId());
                    domain.setMusicName(songName);
                    domain.setMusicUrl(songUrl);
                    // Each broadcast appends, so a name broadcast twice appears twice in the list.
                    pcSongs.add(domain);
                    pcSongAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Both paths are made canonical so ".." segments are resolved before the prefix test, and the
     * base gets a trailing separator so a sibling such as pcsongs2 does not pass as inside
     * pcsongs; for example "../x.mp3" resolves outside the directory and fails startsWith.
     */
    private boolean isInPcSongsDir(String songName){
        if(TextUtils.isEmpty(songName)){
            return false;
        }
        try {
            String basePath = new File(pcSongsDir).getCanonicalPath() + File.separator;
            String songPath = new File(pcSongsDir, songName).getCanonicalPath();
            return songPath.startsWith(basePath) && new File(songPath).isFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Registers on the activity, so the receiver stays active after this dialog is dismissed until
     * releaseResources unregisters it.
     */
    public void registerInsertReceiver() {
        IntentFilter inserFilter = new IntentFilter();
        inserFilter.addAction("insertsong");
        activity.registerReceiver(insertSongReceiver,inserFilter);
    }

    private BaseDialog createWifiDialog(){
        BaseDialog wifiDialog = new BaseDialog(context,R.style.send_gift_dialog);
        wifiDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        wifiDialog.setContentView(R.layout.dialog_share_song_add_wifi);
        wifiDialog.setGravityType(0);
        wifiDialog.setWidthPercent(0.0);
        wifiDialog.setHeightDp(220f);
        wifiDialog.applyLayoutParams();
        // Cancelable, so the back key closes the wifi dialog without affecting this one.
        wifiDialog.setCancelable(true);
        return wifiDialog;
    }

    /**
     * doInBackground receives the empty Integer array passed by initPcSongs; copyAssets ignores it
     * and always returns null.
     */
    private class CopyFileTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return copyAssets((Integer[]) params);
        }

        protected String copyAssets(Integer... flag){
            copyUtil.copyAssetsToExternal();
            return null;
        }
    }

    /**
     * Creates pcSongsDir with any missing parents; an existing directory is left untouched.
     */
    private void ensurePcSongsDir(){
        File songsDir = new File(pcSongsDir);
        if(!songsDir.exists()){
            songsDir.mkdirs();
        }
    }

    /**
     * 本地列表数据
     */
    List<MusicModelDomain> localSongs;
    private List<MusicModelDomain> filteredLocalSongs;
    ShareSongAddAdapter localSongAdapter;
    UserDomain currentUser;
    Handler handler;

    /**
     * Local songs are saved as the objects held in localSongs; refreshLocalSongs replaces them
     * with fresh objects, so added flags set here do not survive the next rescan.
     */
    private void initLocalListener(){
        localSongAdapter.setAddListener(new ShareSongAddAdapter.AddSongButtonClickListener() {
            @Override
            public void onAddClick(MusicModelDomain domain, int position, Button addButton) {
                if(domain == null){
                    showToast("添加失败");
                }else {
                    if(domain.isAdded()){
                        showToast("已经添加了哦~");
                        return;
                    }
                    addButton.setClickable(false);
                    if(1 == sourceType){
                        if(groupPresenter == null){
                            showToast("添加失败");
                            return;
                        }
                    }else if(2 == sourceType){
                        if(radioPresenter == null){
                            showToast("添加失败");
                            return;
                        }
                    }

                    domain.setTopDate(System.currentTimeMillis());
                    if(ShareMusicDaoImpl.getInstance().saveMusic(domain) > 0){
                        showToast("添加成功");
                        domain.setAdded(true);
                        localSongAdapter.notifyDataSetChanged();
                        if(parentDialog != null){
                            parentDialog.reloadSongs();
                        }
                    }else {
                        showToast("添加失败");
                    }
                }
            }
        });
    }

    private void refreshLocalSongs(){
        // The media-store query and album-art lookups run off the main thread. Only the list
        // update and adapter notify are posted through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver musicResolver = activity.getContentResolver();
                Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Keeps only rows the media store flags as music.
                String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
                String[] selectionArgs = null;
                Cursor musicCursor = musicResolver.query(musicUri, null, selection,
                        selectionArgs, null);

                // When the query returns null or no rows, nothing is posted and localSongs keeps
                // its previous contents.
                if (musicCursor != null && musicCursor.moveToFirst()) {
                    int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int urlColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

                    // The scan is collected on this worker thread; the list swap and redraw go
                    // to the main thread.
                    final List<MusicModelDomain> scannedSongs = new ArrayList<>();
                    do {
                        String thisTitle = musicCursor.getString(titleColumn);
                        String thisUrl = musicCursor.getString(urlColumn);
                        String albumId = musicCursor.getString(albumColumn);
                        String albumUrl = null;
                        if (!TextUtils.isEmpty(albumId)) {
                            // ALBUM_ID is read as a string and parsed to a long; each row costs
                            // one extra query through getAlbumArt.
                            albumUrl = getAlbumArt(Long.parseLong(albumId));
                        }
                        MusicModelDomain newMusic = new MusicModelDomain();
                        newMusic.setSsId(Sheng.getInstance().getCurrentUser().getSsId());
                        newMusic.setMusicName(thisTitle);
                        newMusic.setMusicUrl(thisUrl);
                        newMusic.setProfilePath(albumUrl);
                        scannedSongs.add(newMusic);
                    } while (musicCursor.moveToNext());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            localSongs.clear();
                            localSongs.addAll(scannedSongs);
                            localSongAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Closed on the worker after posting; the posted runnable uses only the copied
                // list, never the cursor.
                if(musicCursor != null){
                    musicCursor.close();
                }
            }
        }).start();
    }


    /**
     * Queries the albums table by id for its album_art column and returns the first row's value,
     * or null when no row or column comes back.
     */
    private String getAlbumArt(long album_id) {
        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = new String[] { "album_art" };
        Cursor cur = activity.getContentResolver().query(
                Uri.parse(mUriAlbums + "/" + Long.toString(album_id)),
                projection, null, null, null);
        String album_art = null;
        if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
            cur.moveToNext();
            album_art = cur.getString(0);
        }
        cur.close();
        return album_art;
    }

    /**
     * Returns the first site-local address (private IPv4 ranges, or fec0::/10 for IPv6) over all
     * interfaces in enumeration order, or null when none is found or enumeration throws
     * SocketException.
     */
    private String getLocalIp(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void show(){
        // super.show() must come first: on the first call it runs onCreate, which creates the
        // handler and adapters the scan below depends on; every later show rescans the media
        // store.
        super.show();
        refreshLocalSongs();
    }

    public void releaseResources(){
        // Any exception is swallowed, for example from unregistering a receiver that is no longer
        // registered, so callers never see a failure here.
        try{
            activity.unregisterReceiver(insertSongReceiver);
            activity.stopService(webServiceIntent);
        }catch (Exception ex){

        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.ibt_clean:
                // Clearing the text goes through the watcher's empty branch, which restores all
                // three full lists.
                searchEdit.setText("");
                break;
        }
    }
}
