/*
 * Shows a paged list of official chat rooms and takes the user into a room, either one tapped in
 * the list or their own. Startup runs initViews, then initListeners, then a refresh. Each refresh
 * or load-more goes through loadRooms, which fills the roomList shared with the adapter. The "my
 * room" button leads to joinRoom, either directly or through the room mode dialog. Entry then runs
 * fetchAndEnterRoom, then enterNimChatRoom, then openRoomPage, which starts the room screen; the
 * shared reloadData flag carries through these steps and decides when the progress dialog is
 * dismissed. Crop results are uploaded as a room cover and passed to the edit dialog stored by
 * setEditDialog.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSSelectEditRoomModeDialog;
import cn.welvonia.activity.dialog.YYSSelectRoomModeDialog;
import cn.welvonia.adapter.ChatRoomListAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IRoomModeView;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FinalConfing;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.ToastWiget;
import cn.welvonia.widget.crop.UCrop;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.tencent.cos.model.COSRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IRoomModeView so that YYSSelectRoomModeDialog, which is built with this activity, can
 * report a chosen room through onRoomModeChanged and hand over its edit dialog through
 * setEditDialog.
 */
public class YYSChatRoomListActivity extends YYSBaseActivity implements View.OnClickListener, IRoomModeView {

    private ImageView backButton;
    private TextView myRoomButton;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ChatRoomListAdapter adapter;
    private UserDomain user;
    /**
     * Passed by reference to the adapter, so loadRooms changes it in place and then notifies the
     * adapter. Its size is the offset for the next page.
     */
    private List<ChatRoomInfoDomain> roomList = new ArrayList<>();
    /**
     * Rooms requested per page. The next offset grows by the number of rooms actually returned,
     * not by this value.
     */
    private int pageSize = 20;
    //是否需要重新获取房间信息
    private boolean reloadData = false;
    //创建房间的封面
    private String roomCoverUrl;
    /**
     * Set only through setEditDialog. An uploaded cover is pushed to it only while it is showing.
     */
    private YYSSelectEditRoomModeDialog editRoomModeDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_list);
        // Must run before initListeners: it assigns adapter and refreshLayout, which
        // initListeners and the next line dereference.
        initViews();
        initListeners();
        // Starting the refresh fires onRefresh, so the first page loads through loadRooms(0), the
        // same path as pull-to-refresh.
        refreshLayout.startRefresh();
    }

    private void initViews() {
        // Read once here. onClick checks the mobile-bound flag on this stored object rather than
        // fetching the user again.
        user = Sheng.getInstance().getCurrentUser();
        backButton = (ImageView) findView(R.id.iv_back);
        myRoomButton = (TextView) findView(R.id.tv_myRoom);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        backButton.setOnClickListener(this);
        myRoomButton.setOnClickListener(this);
        FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter shares roomList itself, so it shows later changes once a notify call is
        // made.
        adapter = new ChatRoomListAdapter(this, roomList);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        adapter.setOnItemClickListener(new ChatRoomListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomInfoDomain data, int position) {
                // Items with no data are ignored.
                if (data != null) {
                    enterRoom(data.getCrId(), null);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Offset 0 makes handleRoomList replace the whole list instead of appending.
                loadRooms(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Uses the current size as the offset: with 20 rooms loaded, the next request asks
                // for 20 rooms starting at 20.
                loadRooms(roomList.size());
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Requests one page of official rooms. On success, offset 0 replaces the list and redraws
     * everything; any other offset appends the page and notifies only the new range. For example,
     * if the list holds 20 rooms and load-more returns 7, positions 20 to 26 are inserted.
     */
    private void loadRooms(final int offset) {
        IChatRoomServiceImpl.getInstance().queryOfficialRooms(offset, pageSize, new ICommonListener<List<ChatRoomInfoDomain>>() {
            @Override
            public void onSuccess(List<ChatRoomInfoDomain> object) {
                handleRoomList(object);
            }

            public void handleRoomList(List<ChatRoomInfoDomain> object) {
                // A null or empty page leaves the list untouched, even on refresh, so the rooms
                // already shown stay; the indicator is still closed below.
                if (object != null && object.size() > 0) {
                    if (offset == 0) {
                        roomList.clear();
                    }
                    roomList.addAll(object);
                    if (offset == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRangeInserted(offset, object.size());
                    }
                }
                // Which indicator to close is decided by isLoadingMore when the callback runs; any
                // case that is not load-more is treated as a refresh.
                if (refreshLayout.isLoadingMore()) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefreshing();
                }
            }


            @Override
            public void onError(Exception e) {
                // A failed request keeps the current list and only stops the active indicator.
                if (refreshLayout.isLoadingMore()) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefreshing();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_myRoom:
                // Logged out opens login. If logged in with the mobile flag not equal to 1, a
                // dialog offers phone binding. Otherwise the cached AppConfig flag decides between
                // entering directly and first asking the server.
                if (Sheng.getInstance().isLogin()) {
                    if (user.getMobileExists() == 1) {
                        // The flag is set by checkOwnRoom once the server confirms a room, so
                        // later clicks skip the hasOwnRoom request.
                        if (AppConfig.getMyRoomIsCreate()) {
                            enterOwnRoom();
                        } else {
                            checkOwnRoom();
                        }
                    } else {
                        DialogUtils.showMsg2Dialog(hostActivity, "绑定手机号后才能开通个人房间哦~", "去绑定？", new DialogUtils.ClickListener() {
                            @Override
                            public void onConfirm() {
                                startActivity(new Intent(hostActivity, YYSPhoneBindActivity.class));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } else {
                    startActivity(new Intent(hostActivity, YYSLoginActivity.class));
                }
                break;
        }
    }

    /**
     * Asks the server whether the user owns a room. True caches that in AppConfig and enters it.
     * False, null or an error all open the room mode dialog instead.
     */
    private void checkOwnRoom() {
        IChatRoomServiceImpl.getInstance().hasOwnRoom(new ICommonListener<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                handleAuthResult(object);
            }

            public void handleAuthResult(Boolean object) {
                if (object != null && object) {
                    AppConfig.setMyRoomIsCreate(true);
                    enterOwnRoom();
                } else {
                    showRoomModeDialog();
                }
            }

            @Override
            public void onError(Exception e) {
                showRoomModeDialog();
            }
        });
    }


    /**
     * The dialog gets this activity as its IRoomModeView and reports back through
     * onRoomModeChanged.
     */
    public void showRoomModeDialog() {
        new YYSSelectRoomModeDialog(hostActivity, this).show();
    }

    @Override
    public void onRoomModeChanged(long roomId) {
        reloadData = true;
        MessageEvent messageEvent = new MessageEvent(9006);
        EventBus.getDefault().post(messageEvent);
        fetchAndEnterRoom(String.valueOf(roomId));
    }

    @Override
    public void setEditDialog(YYSSelectEditRoomModeDialog dialog) {
        editRoomModeDialog = dialog;
    }


    /**
     * Gets the user's own room info from createRoom and passes it to joinRoom. Only an error gives
     * feedback.
     */
    private void enterOwnRoom() {
        IChatRoomServiceImpl.getInstance().createRoom(new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain object) {
                handleOwnRoom(object);
            }

            public void handleOwnRoom(ChatRoomInfoDomain object) {
                // A null room does nothing; an error shows a message.
                if (object != null) {
                    joinRoom(object);
                }
            }


            @Override
            public void onError(Exception e) {
                ToastWiget.show("进入房间失败");
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A crop error is reported; other results are routed only on RESULT_OK; super still
        // receives every result.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 3001 crops the URI carried in the result data. 3002 crops the file at
                // FinalConfing.roomCoverPath.
                case 3001:
                    startCrop(data.getData());
                    break;
                case 3002:
                    startCrop(Uri.fromFile(new File(FinalConfing.roomCoverPath)));
                    break;
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                // Request 96 with RESULT_OK is also handled as a crop error.
                case 96:
                    handleCropError(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops to a 1:1 ratio in YYSCropActivity and writes to cropped.png in the cache directory,
     * replacing the previous file. The result comes back under UCrop.REQUEST_CROP.
     */
    private void startCrop(@NonNull Uri uri) {
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "cropped.png")));
        uCrop = uCrop.withAspectRatio(1f, 1f);
        uCrop.withActivityClass(YYSCropActivity.class).start(this);
    }

    /**
     * Turns the cropped output URI into a file path and uploads it. A missing output only shows a
     * toast.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            String compressPath = MyUtils.getFilePathFromUri(hostActivity, resultUri);
            uploadRoomCover(compressPath);
        } else {
            Toast.makeText(hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the crop Throwable's message if there is one, otherwise a generic cannot-crop toast.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(hostActivity, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows a progress dialog before uploading. Each of fileCannotRead, upLoadSuccess and
     * upLoadFailed dismisses it; progress updates are ignored.
     */
    private void uploadRoomCover(String compressPath) {
        DialogUtils.showProgress(hostActivity, "上传中...");
        YYSCOSClient.getInstance().uploadImage(compressPath, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long progress, long max) {

            }

            @Override
            public void fileCannotRead() {
                showToast("文件不可用");
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadSuccess(String url) {
                if (!TextUtils.isEmpty(url)) {
                    roomCoverUrl = url;
                    // Posted with runOnUiThread so the dialog is touched on the UI thread,
                    // whichever thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If no edit dialog is set or it is hidden, the URL is only kept in
                            // roomCoverUrl.
                            if (editRoomModeDialog != null && editRoomModeDialog.isShowing()) {
                                editRoomModeDialog.updateRoomCover(roomCoverUrl);
                            }
                        }
                    });
                } else {
                    showToast("上传图片失败");
                }
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadFailed(String msg) {
                showToast("上传图片失败" + msg);
                DialogUtils.dismissProgress();
            }
        });
    }

    /**
     * Needs both the app login and the NIM AccountCache login, otherwise opens login. The target
     * id is compared with the cached room: with no cached room it fetches with reloadData true and
     * posts no event; a cached channel name containing "onesheng" or a different id posts event
     * 9006 and fetches; the same id opens the page directly. For example, cached "12" with target
     * 12 and no such name goes to openRoomPage.
     */
    private void joinRoom(ChatRoomInfoDomain roomInfoDomain) {
        if (Sheng.getInstance().isLogin() && AccountCache.isLogined()) {
            String roomId = String.valueOf(roomInfoDomain.getCrId());
            String channelName = Sheng.getRoomTempCache().getChannelName();
            String channel = Sheng.getRoomTempCache().getRoomId();
            if (StringUtils.isNotEmpty(channel)) {
                if (channelName.contains("onesheng") || !roomId.equals(channel)) {
                    reloadData = true;
                    MessageEvent messageEvent = new MessageEvent(9006);
                    EventBus.getDefault().post(messageEvent);
                    fetchAndEnterRoom(roomId);
                } else {
                    // Same room is already cached: the page opens directly without re-entering. No
                    // progress dialog was shown on this path, so reloadData is false to keep
                    // openRoomPage from dismissing one.
                    reloadData = false;
                    openRoomPage(roomInfoDomain, roomId);
                }
            } else {
                reloadData = true;
                fetchAndEnterRoom(roomId);
            }
        } else {
            startActivity(new Intent(hostActivity, YYSLoginActivity.class));
        }
    }


    /**
     * Mic query type is 2 for the "assign_order" show type and 1 otherwise, including null room
     * info. It starts YYSRadioKRoomActivity for "radio_station" and YYSGroupKRoomActivity for any
     * other or missing info, passing the room id, reloadData and the mic list.
     */
    public void openRoomPage(final ChatRoomInfoDomain roomInfoDomain, final String roomId) {
        int type = 1;
        if (roomInfoDomain != null && "assign_order".equals(roomInfoDomain.getShowType())) {
            type = 2;
        }
        // roomId here is the app room id (crId), not the NIM chat id.
        IChatRoomServiceImpl.getInstance().queryMicList(roomId, type, new ICommonListener<List<ChatRoomMicPhoneDomain>>() {
            @Override
            public void onSuccess(List<ChatRoomMicPhoneDomain> object) {
                handleMicList(object);
            }

            public void handleMicList(List<ChatRoomMicPhoneDomain> object) {
                // The progress dialog is shown only on the fetchAndEnterRoom path, which always
                // sets reloadData first. That makes this flag the signal that one is open.
                if (reloadData) {
                    DialogUtils.dismissProgress();
                }
                if (roomInfoDomain != null) {
                    if ("radio_station".equals(roomInfoDomain.getShowType())) {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", reloadData);
                        intent.putExtra("chatroomid", roomId);
                        intent.putExtra("onmicdata_list", (Serializable) object);
                        intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", reloadData);
                        intent.putExtra("chatroomid", roomId);
                        intent.putExtra("onmicdata_list", (Serializable) object);
                        intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("is_reload_data", reloadData);
                    intent.putExtra("chatroomid", roomId);
                    intent.putExtra("onmicdata_list", (Serializable) object);
                    intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the room page still opens, but without mic data and with
                // is_reload_data forced to false whatever the flag holds.
                if (reloadData) {
                    DialogUtils.dismissProgress();
                }
                if (roomInfoDomain != null) {
                    if ("radio_station".equals(roomInfoDomain.getShowType())) {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", false);
                        intent.putExtra("chatroomid", roomId);
                        intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", false);
                        intent.putExtra("chatroomid", roomId);
                        intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("is_reload_data", false);
                    intent.putExtra("chatroomid", roomId);
                    intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the entry progress dialog and fetches full room details. A null result or an error
     * ends here with the dialog dismissed; otherwise control passes to enterNimChatRoom, whose
     * callbacks close the dialog.
     */
    private void fetchAndEnterRoom(final String roomId) {
        DialogUtils.showProgress(hostActivity, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain object) {
                handleRoomDetail(object);
            }

            // A null detail only dismisses the progress. The detail is flagged as not a
            // single chat room and cached, with its NIM id, before the enter call.
            public void handleRoomDetail(ChatRoomInfoDomain object) {
                if (object != null) {
                    object.setSingChatRoom(false);
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(object);
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(object.getNeteaseChatId()));
                    // Passes reloadData as it stands when the detail arrives, not when the
                    // request was made.
                    enterNimChatRoom(String.valueOf(object.getCrId()), String.valueOf(object.getNeteaseChatId()), reloadData, object);
                } else {
                    DialogUtils.dismissProgress();
                }
            }


            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
            }
        });
    }


    /**
     * Returns at once, neither entering nor opening a page, when reloadData is false and a NIM
     * enter result is already cached. Otherwise it enters the NIM room and attaches the current
     * user's VIP and profile fields and the room's remark and URL fields as the enter notification
     * extension.
     */
    public void enterNimChatRoom(final String roomId, String yunxinId, final boolean reloadData, final ChatRoomInfoDomain roomDomain) {
        if (!reloadData && Sheng.getRoomTempCache().getYunxinRoomInfo() != null) {
            return;
        }

        // yunxinId is the NIM chat id taken from the room detail, while roomId stays the app id
        // used by openRoomPage.
        EnterChatRoomData data = new EnterChatRoomData(yunxinId);
        UserDomain userInfoDomain = Sheng.getInstance().getCurrentUser();

        Map<String, Object> extension = new HashMap<String, Object>();
        extension.put("vipIcoUrl", userInfoDomain.getVipIcoUrl());
        extension.put("vipIcoUrl2", userInfoDomain.getVipIcoUrl2());
        extension.put("vipIsValid", userInfoDomain.getVipIsValid());
        extension.put("profilePath", userInfoDomain.getProfilePath());
        // roomDomain is dereferenced here, so callers must pass non-null room info.
        // fetchAndEnterRoom passes it only after its null check.
        extension.put("vestRemark", roomDomain.getVestRemark());
        extension.put("hyRemark", roomDomain.getHyRemark());
        extension.put("commodityName", roomDomain.getCommodityName());
        extension.put("dynamicUrl", roomDomain.getDynamicUrl());
        extension.put("voiceUrl", roomDomain.getVoiceUrl());
        data.setNotifyExtension(extension);

        NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData object) {
                handleEnterResult(object);
            }

            public void handleEnterResult(EnterChatRoomResultData object) {
                if (reloadData) {
                    DialogUtils.dismissProgress();
                }
                // Caches the enter result, which makes a later call with reloadData false skip
                // re-entering. It then opens the page with the app room id.
                Sheng.getRoomTempCache().setYunxinRoomInfo(object);

                openRoomPage(roomDomain, roomId);
            }

            @Override
            public void onFailed(int code) {
                // 13003: blacklisted by the room owner, 404: room does not exist
                if (code == 13003) {
                    ToastWiget.show("你已被房主拉入黑名单，暂时不能进入！");
                } else if (code == 404) {
                    ToastWiget.show("进入房间失败");
                } else {
                    ToastWiget.show("进入房间异常" + code);
                }
                // Every failure code dismisses the progress dialog after its toast; codes other
                // than the two listed appear in the message.
                DialogUtils.dismissProgress();
            }

            @Override
            public void onException(Throwable exception) {
                // An exception, as opposed to a failure code, closes the progress dialog and shows
                // a generic entry error.
                DialogUtils.dismissProgress();
                ToastWiget.show("进入房间异常");
            }
        });
    }


}
