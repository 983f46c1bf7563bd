/*
 * Runs a discovery tab with a pull-to-refresh page: three top avatars from a charm list, a
 * horizontal strip of recommended skill types, and a list of server-configured entries whose
 * clicks open other screens, several of them only after login. The "my room" button starts a
 * chain: it checks phone binding, then whether a personal room exists, then fetches the room,
 * loads its detail, enters the NetEase IM chat room, queries the mic list and finally opens a room
 * activity. The isReloadData field travels along this chain and ends up as an extra on the room
 * intent. A crop-and-upload path pushes a new cover URL into the edit dialog that the room-mode
 * dialog registered through setEditDialog.
 */
package cn.welvonia.activity.tabfragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSAvatarBoxStoreActivity;
import cn.welvonia.activity.YYSChatRoomListActivity;
import cn.welvonia.activity.YYSChatRoomSquareActivity;
import cn.welvonia.activity.YYSCropActivity;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSLoginActivity;
import cn.welvonia.activity.YYSOrderMachineActivity;
import cn.welvonia.activity.YYSPhoneBindActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.activity.YYSStarRecommedTabActivity;
import cn.welvonia.activity.YYSStrangerActivity;
import cn.welvonia.activity.YYSTalentClassListActivity;
import cn.welvonia.activity.YYSWebViewActivity;
import cn.welvonia.activity.YYSWeekRankingActivity;
import cn.welvonia.activity.dialog.YYSSelectEditRoomModeDialog;
import cn.welvonia.activity.dialog.YYSSelectRoomModeDialog;
import cn.welvonia.adapter.FindStarListAdapter;
import cn.welvonia.adapter.StarSkillTypeAdapter;
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.domain.SSSquareModelDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IRoomModeView;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.service.impl.SwitchShowServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FinalConfing;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.FullyLinearLayoutManager;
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
 * Implements IRoomModeView so the room-mode dialog can call back here with a newly set-up room id
 * and hand over its edit dialog.
 */
public class StarTabFragment extends BaseFragment implements View.OnClickListener, IRoomModeView {
    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private View topStarLayout;
    private ImageView headTop1Image;
    private ImageView headTop2Image;
    private ImageView headTop3Image;
    private LinearLayout chatListLayout;
    private LinearLayout myRoomLayout;
    private LinearLayout talentLayout;
    private TextView moreStarText;
    private RecyclerView starRecyclerView;
    private StarSkillTypeAdapter skillTypeAdapter;
    private RecyclerView listRecyclerView;
    private FindStarListAdapter starListAdapter;
    /**
     * Replaced in onResume on every resume, so the phone-binding check in onClick reads fresh user
     * data; it stays null until the first resume.
     */
    private UserDomain currentUser;
    /**
     * Set by the room-mode dialog; uploadAvatar sends the uploaded cover to it, but only while it
     * is showing.
     */
    private YYSSelectEditRoomModeDialog editRoomModeDialog;
    /**
     * Holds the last non-empty upload URL so the UI-thread runnable can read it after the callback
     * returns.
     */
    private String uploadedImageUrl;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned, or the adapter would keep showing the old items.
     */
    private List<UserSkillTypeDomain> skillTypes = new ArrayList<>();
    /**
     * Shared with starListAdapter on the same in-place rule; it never holds type 2 entries,
     * because loadFindPage routes those to the talent layout.
     */
    private List<SSResSwitchInfoDomain> starItems = new ArrayList<>();
    /**
     * True when the room is joined fresh through joinChatRoom and false when the user is already
     * in the requested room; it decides whether progress is dismissed and goes to the room screen
     * as "is_reload_data".
     */
    private boolean isReloadData = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_star_tab2, container, false);
        initViews(rootView);
        // Re-applies the current visibility hint now that rootView exists, because a hint that
        // arrived before the view was created hit the null check.
        setUserVisibleHint(getUserVisibleHint());
        return rootView;
    }

    private void initViews(View view) {
        refreshLayout = (TwinklingRefreshLayout) findView(view, R.id.refreshLayout);
        topStarLayout = findView(view, R.id.fra_top_star);
        headTop1Image = (ImageView) findView(view, R.id.iv_head_top1);
        headTop2Image = (ImageView) findView(view, R.id.iv_head_top2);
        headTop3Image = (ImageView) findView(view, R.id.iv_head_top3);
        chatListLayout = (LinearLayout) findView(view, R.id.ll_liaotian);
        myRoomLayout = (LinearLayout) findView(view, R.id.ll_myRoom);
        talentLayout = (LinearLayout) findView(view, R.id.ll_talent);
        moreStarText = (TextView) findView(view, R.id.tv_moreStar);
        starRecyclerView = (RecyclerView) findView(view, R.id.mStarRecyclerView);
        listRecyclerView = (RecyclerView) findView(view, R.id.mRecyclerView);

        topStarLayout.setOnClickListener(this);
        chatListLayout.setOnClickListener(this);
        myRoomLayout.setOnClickListener(this);
        moreStarText.setOnClickListener(this);

        // Both adapters are built over the field lists, so later loads only need to mutate those
        // lists and call notifyDataSetChanged.
        skillTypeAdapter = new StarSkillTypeAdapter(activity, skillTypes);
        starRecyclerView.setAdapter(skillTypeAdapter);
        starRecyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        starListAdapter = new FindStarListAdapter(activity, starItems);
        listRecyclerView.setAdapter(starListAdapter);
        listRecyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        // Nested scrolling is turned off so this list scrolls together with the surrounding
        // refresh layout and does not scroll on its own.
        listRecyclerView.setNestedScrollingEnabled(false);

        // Only pull-down refresh is used; there is no paging.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayoutRef) {
                // A pull reloads all three sections, but only loadFindPage ends the refresh
                // animation, in both its success and its error callback.
                loadFindPage();
                loadSkillTypes();
                loadSquareData(2);
            }
        });

        // A null item is ignored; otherwise the skill type id and name go as extras to the talent
        // class list.
        skillTypeAdapter.setOnItemClickListener((item, clickType) -> {
            if (item != null) {
                Intent intent = new Intent(activity, YYSTalentClassListActivity.class);
                intent.putExtra("tag_skill_type_id", item.getSkillTypeId());
                intent.putExtra("tag_skill_type_name", item.getSkillTypeName());
                startActivity(intent);
            }
        });

        // Routes by entry type: 0 opens its action URL in a web view, 2 and 3 open fixed screens,
        // 1, 6 and 7 go to the login screen when the user is logged out, and 8 opens the stranger
        // screen. Types 4 and 5, and any type above 8, do nothing. For example, a logged-in tap on
        // type 6 opens the web view with share extras added, with "websharetag" set to 1.
        starListAdapter.setOnItemClickListener((item, index) -> {
            int type = item.getType();
            if (type == 0) {
                Intent intent = new Intent(getActivity(), YYSWebViewActivity.class);
                intent.putExtra("weburltag", item.getActionUrl());
                activity.startActivity(intent);
            } else if (type == 1) {
                if (Sheng.getInstance().isLogin()) {
                    startActivity(new Intent(activity, YYSChatRoomSquareActivity.class));
                } else {
                    startActivity(new Intent(activity, YYSLoginActivity.class));
                }
            } else if (type == 2) {
                startActivity(new Intent(getActivity(), YYSStarRecommedTabActivity.class));
            } else if (type == 3) {
                startActivity(new Intent(getActivity(), YYSOrderMachineActivity.class));
            } else if (type != 4 && type != 5) {
                if (type == 6) {
                    if (Sheng.getInstance().isLogin()) {
                        Intent intent = new Intent(getActivity(), YYSWebViewActivity.class);
                        intent.putExtra("weburltag", item.getActionUrl());
                        intent.putExtra("websharetag", 1);
                        intent.putExtra("webshare_url", "https://share.app.example/web-share/h5Share/Gameshare.html");
                        activity.startActivity(intent);
                    } else {
                        startActivity(new Intent(activity, YYSLoginActivity.class));
                    }
                } else if (type == 7) {
                    if (Sheng.getInstance().isLogin()) {
                        startActivity(new Intent(getActivity(), YYSAvatarBoxStoreActivity.class));
                    } else {
                        startActivity(new Intent(activity, YYSLoginActivity.class));
                    }
                } else if (type == 8) {
                    startActivity(new Intent(getActivity(), YYSStrangerActivity.class));
                }
            }
        });

        // The first load of the find page and the skill types runs 1000 ms after the views are
        // built; square data is not loaded here because onResume already requests it.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFindPage();
                loadSkillTypes();
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fra_top_star:
                startActivity(new Intent(activity, YYSWeekRankingActivity.class));
                break;
            case R.id.ll_liaotian:
                startActivity(new Intent(getActivity(), YYSChatRoomListActivity.class));
                break;
            case R.id.ll_myRoom:
                // Order of checks: logged in, then getMobileExists() == 1, then the locally cached
                // "room created" flag. If the flag is set, the room is opened directly; if not,
                // the server is asked whether a room exists. An unbound phone only gets a confirm
                // dialog leading to phone binding, and cancelling does nothing.
                if (Sheng.getInstance().isLogin()) {
                    if (currentUser.getMobileExists() == 1) {
                        if (AppConfig.getMyRoomIsCreate()) {
                            openPersonalRoom();
                        } else {
                            checkPersonalRoomStatus();
                        }
                    } else {
                        DialogUtils.showMsg2Dialog(activity, "绑定手机号后才能开通个人房间哦~", "去绑定？", new DialogUtils.ClickListener() {
                            @Override
                            public void onConfirm() {
                                startActivity(new Intent(activity, YYSPhoneBindActivity.class));
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                } else {
                    startActivity(new Intent(getActivity(), YYSLoginActivity.class));
                }
                break;
            case R.id.tv_moreStar:
                startActivity(new Intent(getActivity(), YYSStarRecommedTabActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so that login or phone binding done in another screen counts the
        // next time the room button is tapped.
        currentUser = Sheng.getInstance().getCurrentUser();
        loadTopRoomAvatars();
        loadSquareData(2);
    }

    /**
     * Sends the flag and the current user's id to the square service. On success the list
     * adapter's online count is updated and the square's IM chat id is stored as a string in
     * AppConfig; errors are ignored and leave both unchanged.
     */
    public void loadSquareData(int flag) {
        long userId = Sheng.getInstance().getCurrentUser().getSsId();
        IHBServiceImpl.getInstance().enterOrLeaveSquare(flag, userId, new ICommonListener<SSSquareModelDomain>() {
            @Override
            public void onSuccess(SSSquareModelDomain result) {
                showSquareData(result);
            }

            public void showSquareData(SSSquareModelDomain data) {
                if (data != null) {
                    starListAdapter.setOnlineCount(data.getNum());
                    AppConfig.setChatSquareId(String.valueOf(data.getNeteaseChatId()));
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * The three avatar views are filled only when the charm list has at least three entries; with
     * fewer they keep their current images. Each profile path is turned into a 40 by 40 image URL,
     * with the default head drawable as placeholder.
     */
    private void loadTopRoomAvatars() {
        IChatRoomServiceImpl.getInstance().queryCharmList(1, 0, 50, new ICommonListener<List<ChatRoomExpenseInfoBean>>() {
            @Override
            public void onSuccess(List<ChatRoomExpenseInfoBean> result) {
                showTopAvatars(result);
            }

            public void showTopAvatars(List<ChatRoomExpenseInfoBean> rooms) {
                if (rooms.size() > 2) {
                    String sourceUrl1 = YYSCOSClient.pullSizeImagePath(activity, rooms.get(0).getProfilePath(), 40, 40);
                    ImageLoader.getInstance().loadUrl(activity, sourceUrl1, R.drawable.default_head_img, headTop1Image);
                    String sourceUrl2 = YYSCOSClient.pullSizeImagePath(activity, rooms.get(1).getProfilePath(), 40, 40);
                    ImageLoader.getInstance().loadUrl(activity, sourceUrl2, R.drawable.default_head_img, headTop2Image);
                    String sourceUrl3 = YYSCOSClient.pullSizeImagePath(activity, rooms.get(2).getProfilePath(), 40, 40);
                    ImageLoader.getInstance().loadUrl(activity, sourceUrl3, R.drawable.default_head_img, headTop3Image);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void loadSkillTypes() {
        // The current date string goes with the request. A null or empty result leaves the
        // previous skill types on screen, and errors are ignored.
        UserSkillInfoImpl.getInstance().loadRecommendSkillTypes(MyUtils.getStringDate(), new ICommonListener<List<UserSkillTypeDomain>>() {
            @Override
            public void onSuccess(List<UserSkillTypeDomain> result) {
                showSkillTypes(result);
            }

            public void showSkillTypes(List<UserSkillTypeDomain> list) {
                if (list != null && list.size() > 0) {
                    skillTypes.clear();
                    skillTypes.addAll(list);
                    skillTypeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void loadFindPage() {
        // The page key carries the major.minor part of the version name
        String pageId = "android-find-page-" + "V1.75.1670.645300".substring(1, 5);
        SwitchShowServiceImpl.getInstance().querySwitchShowInfo(pageId, new ICommonListener<List<SSResSwitchInfoDomain>>() {
            @Override
            public void onSuccess(List<SSResSwitchInfoDomain> result) {
                showFindPage(result);
            }

            public void showFindPage(List<SSResSwitchInfoDomain> data) {
                // A null or empty result keeps the current list, but the refresh animation still
                // ends below.
                if (data != null && data.size() > 0) {
                    starItems.clear();
                    for (SSResSwitchInfoDomain item : data) {
                        // Type 2 entries are not listed; each one sets the talent layout visible
                        // when its state is 1 and hides it otherwise, so with several type 2
                        // entries the last one wins.
                        if (item.getType() == 2) {
                            if (item.getState() == 1) {
                                talentLayout.setVisibility(View.VISIBLE);
                            } else {
                                talentLayout.setVisibility(View.GONE);
                            }
                        } else {
                            starItems.add(item);
                        }
                    }
                    starListAdapter.notifyDataSetChanged();
                }
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onError(Exception e) {
                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * A true answer is cached in AppConfig so later taps skip this query, and the room is then
     * opened. False, null or an error all lead to the room-mode dialog, where a room can be set
     * up.
     */
    private void checkPersonalRoomStatus() {
        IChatRoomServiceImpl.getInstance().hasOwnRoom(new ICommonListener<Boolean>() {
            @Override
            public void onSuccess(Boolean hasRoom) {
                handleRoomStatus(hasRoom);
            }

            public void handleRoomStatus(Boolean exists) {
                if (exists != null && exists) {
                    AppConfig.setMyRoomIsCreate(true);
                    openPersonalRoom();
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

    public void showRoomModeDialog() {
        // Passes this fragment as the IRoomModeView so the dialog can call onRoomModeChanged and
        // setEditDialog.
        new YYSSelectRoomModeDialog(getActivity(), this).show();
    }

    @Override
    public void onRoomModeChanged(long roomId) {
        isReloadData = true;
        MessageEvent event = new MessageEvent(9006);
        EventBus.getDefault().post(event);
        joinChatRoom(String.valueOf(roomId));
    }

    @Override
    public void setEditDialog(YYSSelectEditRoomModeDialog dialog) {
        this.editRoomModeDialog = dialog;
    }

    /**
     * Uses createRoom to get the user's own room. A non-null result goes through enterRoom's login
     * and current-room checks, a null result does nothing, and an error shows a failure toast.
     */
    private void openPersonalRoom() {
        IChatRoomServiceImpl.getInstance().createRoom(new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain result) {
                handleOwnRoom(result);
            }

            public void handleOwnRoom(ChatRoomInfoDomain room) {
                if (room != null) {
                    enterRoom(room);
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
        // Successful results are handled, plus a crop error (result code 96) under the crop
        // request. super is always called so nested fragments still get their results.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // crop finished
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                // crop failed
                case 96:
                    handleCropError(data);
                    break;
                // image picked, its Uri is in the result
                case 3001:
                    // The picked image's Uri comes from the result intent and is cropped directly.
                    startCrop(data.getData());
                    break;
                // image written to the local cover file
                case 3002:
                    startCrop(Uri.fromFile(new File(FinalConfing.roomCoverPath)));
                    break;
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCrop(Uri sourceUri) {
        // Crops to a 1:1 square, writes it to "cropped.png" in the cache directory and runs the
        // crop in YYSCropActivity; each crop overwrites the same file.
        UCrop.of(sourceUri, Uri.fromFile(new File(getActivity().getCacheDir(), "cropped.png")))
                .withAspectRatio(1f, 1f)
                .withActivityClass(YYSCropActivity.class)
                .start(getActivity());
    }

    private void handleCropResult(Intent data) {
        // The cropped Uri is turned into a file path for the uploader; a null output only shows a
        // toast.
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            uploadAvatar(MyUtils.getFilePathFromUri(activity, resultUri));
        } else {
            Toast.makeText(activity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(Intent data) {
        // Shows the crop library's error message when there is one, otherwise the same generic
        // crop-failure toast that handleCropResult uses.
        Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Toast.makeText(activity, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadAvatar(String filePath) {
        // The progress dialog is dismissed in every upload callback except onProgress, so each
        // finished upload closes it.
        DialogUtils.showProgress(activity, "上传中...");
        YYSCOSClient.getInstance().uploadImage(filePath, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest request, long current, long total) {
            }

            @Override
            public void fileCannotRead() {
                showToast("文件不可用");
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadSuccess(String url) {
                // An empty URL counts as a failure. A non-empty one is stored, and it reaches the
                // edit dialog only if that dialog is still showing; otherwise it just stays in the
                // field.
                if (!TextUtils.isEmpty(url)) {
                    uploadedImageUrl = url;
                    // The dialog update runs on the main thread, whatever thread the upload
                    // callback arrives on.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (editRoomModeDialog != null && editRoomModeDialog.isShowing()) {
                                editRoomModeDialog.updateRoomCover(uploadedImageUrl);
                            }
                        }
                    });
                } else {
                    showToast("上传图片失败");
                }
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadFailed(String message) {
                showToast("上传图片失败" + message);
                DialogUtils.dismissProgress();
            }
        });
    }

    private void enterRoom(ChatRoomInfoDomain room) {
        // Needs both the app login and the IM account cache to be logged in; otherwise the login
        // screen opens.
        if (Sheng.getInstance().isLogin() && AccountCache.isLogined()) {
            String crId = String.valueOf(room.getCrId());
            String currentRoomName = Sheng.getRoomTempCache().getChannelName();
            String roomId = Sheng.getRoomTempCache().getRoomId();

            // Three cases. A cached room id equal to crId, with a channel name that does not
            // contain "onesheng", means the user is already in this room, so the room screen opens
            // without reloading. A different room, or an "onesheng" channel, posts event 9006 and
            // joins afresh. With no cached room the room is joined without posting the event. For
            // example, cached id "12", crId "12" and an ordinary channel name open directly with
            // isReloadData false.
            if (StringUtils.isNotEmpty(roomId)) {
                if (!currentRoomName.contains("onesheng") && crId.equals(roomId)) {
                    isReloadData = false;
                    openRoomActivity(room, crId);
                } else {
                    isReloadData = true;
                    MessageEvent event = new MessageEvent(9006);
                    EventBus.getDefault().post(event);
                    joinChatRoom(crId);
                }
            } else {
                isReloadData = true;
                joinChatRoom(crId);
            }
        } else {
            startActivity(new Intent(activity, YYSLoginActivity.class));
        }
    }

    public void openRoomActivity(ChatRoomInfoDomain room, String crId) {
        // The show type "assign_order" selects mic-list type 2; any other show type, or a null
        // room, selects 1.
        int type = (room != null && "assign_order".equals(room.getShowType())) ? 2 : 1;
        IChatRoomServiceImpl.getInstance().queryMicList(crId, type, new ICommonListener<List<ChatRoomMicPhoneDomain>>() {
            @Override
            public void onSuccess(List<ChatRoomMicPhoneDomain> result) {
                handleMicList(result);
            }

            public void handleMicList(List<ChatRoomMicPhoneDomain> microphones) {
                // Progress is dismissed only on the reload path, because only joinChatRoom shows
                // it; the direct-open path from enterRoom never showed it.
                if (isReloadData) {
                    DialogUtils.dismissProgress();
                }
                if (room != null) {
                    // "radio_station" rooms open the radio room screen; every other show type, and
                    // a null room, open the group room screen. The chat room id and the mic list
                    // go along as extras.
                    if ("radio_station".equals(room.getShowType())) {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", isReloadData);
                        intent.putExtra("chatroomid", crId);
                        intent.putExtra("onmicdata_list", (Serializable) microphones);
                        intent.setClass(activity, YYSRadioKRoomActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", isReloadData);
                        intent.putExtra("chatroomid", crId);
                        intent.putExtra("onmicdata_list", (Serializable) microphones);
                        intent.setClass(activity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("is_reload_data", isReloadData);
                    intent.putExtra("chatroomid", crId);
                    intent.putExtra("onmicdata_list", (Serializable) microphones);
                    intent.setClass(activity, YYSGroupKRoomActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Exception e) {
                // When the mic list query fails the same screens still open, without a mic list
                // and with "is_reload_data" forced to false.
                if (isReloadData) {
                    DialogUtils.dismissProgress();
                }
                if (room != null) {
                    if ("radio_station".equals(room.getShowType())) {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", false);
                        intent.putExtra("chatroomid", crId);
                        intent.setClass(activity, YYSRadioKRoomActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", false);
                        intent.putExtra("chatroomid", crId);
                        intent.setClass(activity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("is_reload_data", false);
                    intent.putExtra("chatroomid", crId);
                    intent.setClass(activity, YYSGroupKRoomActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows progress for the whole join. Progress is dismissed on detail failure, on IM failure or
     * exception, or in openRoomActivity once the mic list returns. A null detail result also
     * dismisses it.
     */
    private void joinChatRoom(String crId) {
        DialogUtils.showProgress(activity, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(crId, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain result) {
                enterRoomInfo(result);
            }

            public void enterRoomInfo(ChatRoomInfoDomain room) {
                if (room != null) {
                    // The detail is marked as not a single chat room and cached, together with its
                    // IM id, before entering, so later steps and the room screen can read them
                    // from the room cache.
                    room.setSingChatRoom(false);
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(room);
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(room.getNeteaseChatId()));
                    // Uses the room's own ids from the detail and the current isReloadData, which
                    // enterRoom or onRoomModeChanged set before calling joinChatRoom.
                    enterNimChatRoom(String.valueOf(room.getCrId()), String.valueOf(room.getNeteaseChatId()), isReloadData, room);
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

    public void enterNimChatRoom(String crId, String yunxinId, final boolean reloadData, final ChatRoomInfoDomain room) {
        // IM entry happens only on a reload or when no IM room info is cached yet; otherwise this
        // method does nothing.
        if (reloadData || Sheng.getRoomTempCache().getYunxinRoomInfo() == null) {
            EnterChatRoomData roomData = new EnterChatRoomData(yunxinId);
            UserDomain currentUser = Sheng.getInstance().getCurrentUser();
            // The current user's VIP and profile fields, plus the room's remark, commodity,
            // dynamic and voice fields, are attached to the enter request as its notify extension.
            Map<String, Object> notifyExtension = new HashMap<>();
            notifyExtension.put("vipIcoUrl", currentUser.getVipIcoUrl());
            notifyExtension.put("vipIcoUrl2", currentUser.getVipIcoUrl2());
            notifyExtension.put("vipIsValid", currentUser.getVipIsValid());
            notifyExtension.put("profilePath", currentUser.getProfilePath());
            notifyExtension.put("vestRemark", room.getVestRemark());
            notifyExtension.put("hyRemark", room.getHyRemark());
            notifyExtension.put("commodityName", room.getCommodityName());
            notifyExtension.put("dynamicUrl", room.getDynamicUrl());
            notifyExtension.put("voiceUrl", room.getVoiceUrl());
            roomData.setNotifyExtension(notifyExtension);

            NIMClient.getService(ChatRoomService.class).enterChatRoom(roomData)
                    .setCallback(new RequestCallback<EnterChatRoomResultData>() {
                        @Override
                        public void onSuccess(EnterChatRoomResultData result) {
                            saveRoomInfo(result);
                        }

                        // The IM result is cached before openRoomActivity runs, so the room screen
                        // can read it; progress is dismissed here only on the reload path.
                        public void saveRoomInfo(EnterChatRoomResultData data) {
                            if (reloadData) {
                                DialogUtils.dismissProgress();
                            }
                            Sheng.getRoomTempCache().setYunxinRoomInfo(data);
                            openRoomActivity(room, crId);
                        }

                        @Override
                        public void onFailed(int code) {
                            // Codes 13003 and 404 get their own messages, and any other code shows
                            // a generic message with the code appended; every failure dismisses
                            // progress.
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
                        public void onException(Throwable e) {
                            // An exception is handled like a failure: progress is dismissed and a
                            // generic error toast is shown.
                            DialogUtils.dismissProgress();
                            ToastWiget.show("进入房间异常");
                        }
                    });
        }
    }
}
