/*
 * Shows the detail page of one poster activity and lets the user book it, share it, enter its chat
 * room or jump to related items. onCreate reads posterId, builds the views and two horizontal
 * lists, then calls loadActivityDetail. That method's success handler stores chatRoomId, which
 * loadChatRoom, loadActivities and loadProductions then read, and it fills the title, start state
 * or countdown, booking label, description and cover. Sharing is driven by the imageReady,
 * imageGenerating and shareFailed flags: share() starts rendering an image through
 * PosterShareView, and the save callback calls share() again to open the dialog. Tapping a past
 * activity swaps posterId and reloads the page in place.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSPosterShareDialog;
import cn.welvonia.adapter.FamilyActivitiesAdapter;
import cn.welvonia.adapter.FamilyWorksProductionAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.domain.PosterProductionDomain;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.PosterServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.FullyLinearLayoutManager;
import cn.welvonia.widget.PosterShareView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks through onClick, so every clickable view registered in initViews is
 * routed by view id there.
 */
public class YYSActivitiesDetailActivity extends YYSBaseActivity implements View.OnClickListener {
    private NestedScrollView scrollView;
    private RelativeLayout topLayout;
    private ImageButton backButton, backButton2;
    private TextView titleText, titleText2;
    private ImageButton shareButton, shareButton2;
    private ImageView coverImage;
    private TextView stateText;
    private LinearLayout stateLayout;
    private TextView hoursText, minutesText, secondsText;
    private LinearLayout appointLayout;
    private TextView appointText;
    private TextView introduceText;
    private ImageView roomBgImage;
    private TextView roomNameText, roomIdText;
    private TextView enterRoomText;
    private TextView familyText;
    private LinearLayout oldActivitiesLayout;
    private RecyclerView activitiesRecycler;
    private LinearLayout goodProductionLayout;
    private RecyclerView worksRecycler;

    private FamilyActivitiesAdapter activitiesAdapter;
    private FamilyWorksProductionAdapter worksAdapter;

    /**
     * Taken from the intent extra "posterId", defaulting to 0 when absent, and overwritten when a
     * past activity is tapped.
     */
    private long posterId;
    /**
     * Stays 0 until the activity detail arrives, and every room-related action checks that it is
     * above 0 before using it.
     */
    private long chatRoomId;
    private int appointState; //是否已经预约 0:未预约    1：已预约
    /**
     * At most one timer is kept; it is cancelled before a new one is made and again in onDestroy.
     */
    private CountDownTimer countDownTimer;

    private YYSPosterShareDialog shareDialog;
    private PosterShareView posterShareView;
    private String shareImagePath;
    /**
     * imageReady means shareImagePath points at a saved image, imageGenerating means a save is in
     * progress, and shareFailed means the last save failed; share() picks its branch from these
     * three.
     */
    private boolean imageReady;
    private boolean shareFailed;
    private boolean imageGenerating;

    /**
     * The adapters are built over these same list objects, so the loaders refill them with
     * clear/addAll and then notify the adapter instead of replacing the lists.
     */
    private List<PosterActivityDomain> activities = new ArrayList<>();
    private List<PosterProductionDomain> productions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_detail);
        posterId = getIntent().getLongExtra("posterId", 0);

        initViews();
        initLists();
        loadActivityDetail();
    }

    private void initViews() {
        scrollView = (NestedScrollView) findView(R.id.mScrollView);
        topLayout = (RelativeLayout) findView(R.id.rl_top);
        backButton = (ImageButton) findView(R.id.ibt_back);
        backButton2 = (ImageButton) findView(R.id.ibt_back2);
        titleText = (TextView) findView(R.id.tv_title);
        titleText2 = (TextView) findView(R.id.tv_title2);
        shareButton = (ImageButton) findView(R.id.ibt_share);
        shareButton2 = (ImageButton) findView(R.id.ibt_share2);
        coverImage = (ImageView) findView(R.id.iv_cover);
        stateText = (TextView) findView(R.id.tv_stateTxt);
        stateLayout = (LinearLayout) findView(R.id.ll_state);
        hoursText = (TextView) findView(R.id.tv_hours);
        minutesText = (TextView) findView(R.id.tv_minutes);
        secondsText = (TextView) findView(R.id.tv_seconds);
        appointLayout = (LinearLayout) findView(R.id.ll_yuyue);
        appointText = (TextView) findView(R.id.tv_yuyue);
        introduceText = (TextView) findView(R.id.tv_introduce);
        roomBgImage = (ImageView) findView(R.id.iv_room_bg);
        roomNameText = (TextView) findView(R.id.tv_roomName);
        roomIdText = (TextView) findView(R.id.tv_roomId);
        enterRoomText = (TextView) findView(R.id.tv_enterRoom);
        familyText = (TextView) findView(R.id.tv_familyTxt);
        oldActivitiesLayout = (LinearLayout) findView(R.id.ll_oldActivities);
        goodProductionLayout = (LinearLayout) findView(R.id.ll_goodProduction);
        activitiesRecycler = (RecyclerView) findView(R.id.mRecyclerView);
        worksRecycler = (RecyclerView) findView(R.id.worksRecyclerView);
        posterShareView = (PosterShareView) findView(R.id.share_view_activities_detail);

        backButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareButton2.setOnClickListener(this);
        appointLayout.setOnClickListener(this);
        enterRoomText.setOnClickListener(this);

        // The compact top bar, which holds the second back and share buttons, is shown only while
        // the scroll offset is past this value and is hidden at or above the top.
        final int topThreshold = MyUtils.dpToPxByApp(275.0F);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                    int oldScrollY) {
                if (scrollY > topThreshold) {
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    topLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initLists() {
        // 亲友会之前活动
        activitiesAdapter = new FamilyActivitiesAdapter(this, activities);
        activitiesRecycler.setAdapter(activitiesAdapter);
        // Both lists scroll horizontally and are not reversed.
        FullyLinearLayoutManager activitiesFullManager = new FullyLinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        activitiesRecycler.setLayoutManager(activitiesFullManager);

        // 热门作品
        worksAdapter = new FamilyWorksProductionAdapter(this, productions);
        worksRecycler.setAdapter(worksAdapter);
        FullyLinearLayoutManager worksFullManager = new FullyLinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        worksRecycler.setLayoutManager(worksFullManager);

        // Reuses this screen for the tapped activity instead of starting a new one;
        // loadActivityDetail resets the share-image state and refreshes every section for the new
        // posterId.
        activitiesAdapter.setOnItemClickListener(new FamilyActivitiesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PosterActivityDomain domain, int position) {
                if (domain != null) {
                    posterId = domain.getId();
                    loadActivityDetail();
                }
            }
        });

        worksAdapter.setOnItemClickListener(new FamilyWorksProductionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PosterProductionDomain domain, int position) {
                // The tapped production object itself is passed under the "domainaudio" extra.
                Intent intent = new Intent(hostActivity, YYSMatchAudioActivity.class);
                intent.putExtra("domainaudio", domain);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                onBackPressed();
                break;
            case R.id.ibt_share:
                share();
                break;
            case R.id.ibt_back2:
                onBackPressed();
                break;
            case R.id.ibt_share2:
                share();
                break;
            case R.id.ll_yuyue:
                // Booking needs a logged-in user, so logged-out users are sent to the login
                // screen. Otherwise the request flips the current state: when appointState is 1 a
                // cancel (0) is sent, and any other value sends a booking (1).
                if (!Sheng.getInstance().isLogin()) {
                    startActivity(new Intent(YYSActivitiesDetailActivity.this, YYSLoginActivity.class));
                } else {
                    if (appointState == 1) {
                        setAppointment(0);
                    } else {
                        setAppointment(1);
                    }
                }
                break;
            case R.id.tv_enterRoom:
                // Does nothing until the detail load has supplied a room id above 0.
                if (chatRoomId > 0) {
                    enterRoom(chatRoomId, null);
                }
                break;
        }
    }

    // 预约或取消预约
    private void setAppointment(final int appointFlag) {
        // appointFlag is 1 to book and 0 to cancel, and a result of 1 counts as success for
        // either. appointState and the button label change only on success, so the label keeps
        // matching the last confirmed state.
        PosterServiceImpl.getInstance().appointActivity(posterId, appointFlag, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                // A null result fails the result == 1 checks, so it falls into the failure toast
                // for the requested action.
                handleAppointResult((Long) o);
            }

            private void handleAppointResult(Long result) {
                if (appointFlag == 1) {
                    if (result != null && result == 1) {
                        showToast("预约成功~");
                        appointState = 1;
                        appointText.setText("取消预约");
                    } else {
                        showToast("预约失败~");
                    }
                } else {
                    if (result != null && result == 1) {
                        showToast("取消预约成功~");
                        appointState = 0;
                        appointText.setText("预约");
                    } else {
                        showToast("取消预约失败~");
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                showToast(appointFlag == 1 ? "预约失败~" : "取消预约失败~");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void share() {
        // The dialog is created on the first share and reused after that.
        if (null == shareDialog) {
            shareDialog = new YYSPosterShareDialog(this, 0L);
        }
        // The branches are checked in this order: a previous save failure, then a ready image,
        // then a save still running, and only otherwise a new save. On a first tap the progress
        // dialog is shown and the save starts. When the save succeeds, the callback sets
        // imageReady and calls share() again, which now opens the dialog. A tap while the save is
        // running only shows a toast.
        if (shareFailed) {
            showToast("生成分享图片失败，请尝试重新进入该页面");
        } else {
            SharedInfoDomain domain = new SharedInfoDomain();
            domain.setTitle("声声聊天交友聊天室");
            domain.setText("声声聊天交友聊天室已经玩嗨了啦啦啦啦啦");
            domain.setWebUrl("http://static.example/props/share_image.png");
            domain.setSharedType(0);
            // The image path is attached only once the rendered file exists, so the dialog always
            // gets the path from the latest successful save.
            if (imageReady) {
                domain.setImagePath(shareImagePath);
                shareDialog.setShareDomain(domain);
                shareDialog.show();
            } else if (imageGenerating) {
                showToast("正在生成分享图片，请稍后");
            } else {
                DialogUtils.showProgress(this, "正在生成分享图片");
                posterShareView.saveShareImage();
                imageGenerating = true;
            }
        }
    }

    private void loadActivityDetail() {
        PosterServiceImpl.getInstance().getActivityDetail(posterId, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleActivityDetail((PosterActivityDomain) o);
            }

            private void handleActivityDetail(PosterActivityDomain domain) {
                if (domain != null) {
                    // The share view gets the new activity's data, and the image state is cleared
                    // because a previously saved image belongs to the activity shown before.
                    posterShareView.setShareData(domain);
                    imageReady = false;
                    imageGenerating = false;
                    shareImagePath = null;
                    // Replaces the listener on every load. The callbacks post to the UI thread
                    // with runOnUiThread before they touch the progress dialog, the flags and the
                    // toasts.
                    posterShareView.setCreateImageListener(new PosterShareView.CreateShareImageListener() {
                        @Override
                        public void onSaveSucceeded(final String path) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.dismissProgress();
                                    shareFailed = false;
                                    imageReady = true;
                                    shareImagePath = path;
                                    // Re-enters share() so that the share tap which started the
                                    // save ends in the dialog without a second tap.
                                    share();
                                }
                            });
                        }

                        @Override
                        public void onSaveFailed() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.dismissProgress();
                                    shareFailed = true;
                                    imageReady = false;
                                    showToast("生成分享图片失败，请尝试重新进入该页面");
                                }
                            });
                        }
                    });



                    // chatRoomId must be set before the three loaders run, because each of them
                    // reads the field.
                    chatRoomId = domain.getCrId();
                    loadChatRoom();
                    loadActivities();
                    loadProductions();

                    titleText.setText(domain.getActivityTitle());
                    titleText2.setText(domain.getActivityTitle());
                    long startDate = domain.getStartDate();
                    long endDate = domain.getEndDate();
                    long currentDate = System.currentTimeMillis();
                    // Cancelling first stops an earlier activity's countdown from writing into the
                    // same text views when a different activity is loaded.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Times are epoch milliseconds compared with the current time. For example,
                    // with start 1000 and end 2000, a current time of 500 shows the countdown,
                    // 1000 through 2000 inclusive shows the in-progress text, and 2001 shows the
                    // ended text.
                    if (currentDate < startDate) { // 活动未开始
                        startCountDown(startDate);
                        stateLayout.setVisibility(View.VISIBLE);
                        stateText.setVisibility(View.GONE);
                    } else if (currentDate >= startDate && currentDate <= endDate) { // 活动进行中
                        stateLayout.setVisibility(View.GONE);
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("活动正在进行中");
                        stateText.setBackgroundColor(Color.parseColor("#ff5300"));
                    } else { // 活动已结束
                        stateLayout.setVisibility(View.GONE);
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("活动已结束");
                        stateText.setBackgroundColor(Color.parseColor("#009cff"));
                    }

                    // Only 1 shows the cancel label; any other value is treated as not booked.
                    appointState = domain.getIsAppoint();
                    if (appointState == 1) {
                        appointText.setText("取消预约");
                    } else {
                        appointText.setText("预约");
                    }
                    introduceText.setText(domain.getActivityDes());

                    // Requests a 360 by 360 version of the poster image, with the failure drawable
                    // as a fallback.
                    String userNormPic = YYSCOSClient.pullSizeImagePath(hostActivity,
                            domain.getPosterShowUrl(), 360, 360);
                    ImageLoader.getInstance().loadImage(hostActivity, userNormPic, R.drawable.fail_default_img, coverImage);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("获取活动详情失败，请稍后重试");
            }
        });

    }

    private void loadChatRoom() {
        // The room service takes the id as a string.
        IChatRoomServiceImpl.getInstance().queryRoomDetail(String.valueOf(chatRoomId), new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleRoomInfo((ChatRoomInfoDomain) o);
            }

            private void handleRoomInfo(ChatRoomInfoDomain domain) {
                if (domain != null) {
                    String coverUrl = YYSCOSClient.pullSizeImagePath(hostActivity, domain.getRoomImage(), 50, 50);
                    ImageLoader.getInstance().loadImage(hostActivity, coverUrl, R.drawable.default_head_img, roomBgImage);
                    roomNameText.setText(domain.getRoomTitle());
                    roomIdText.setText("房间ID：" + domain.getCrId());
                    // Falls back to the default family text when the room info is null or empty.
                    if (!TextUtils.isEmpty(domain.getActivityRoomInfo())) {
                        familyText.setText(domain.getActivityRoomInfo());
                    } else {
                        familyText.setText("暂无家族介绍");
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void startCountDown(long time) {
        long currentDate = System.currentTimeMillis();
        long leftTime = time - currentDate;
        // If the start time has already passed by the time this runs, leftTime is 0 or less and
        // the in-progress state is shown at once instead of starting a timer.
        if (leftTime > 0) {
            // 重置计时器
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Ticking every 500 ms keeps the shown second from skipping when ticks arrive late.
            countDownTimer = new CountDownTimer(leftTime, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: millisUntilFinished 3,725,400 gives totalSecond 3725, so hour is
                    // 3725/3600 = 1 ("01"), minute is (3725 % 3600) / 60 = 125 / 60 = 2 ("02"),
                    // and second is 125 % 60 = 5 ("05"). Values of 9 or less get a leading zero.
                    // Hours are not capped, so 100 or more hours shows three digits.
                    long totalSecond = millisUntilFinished / 1000;
                    String hour = totalSecond / 3600 > 9 ?
                            totalSecond / 3600 + "" : "0" + totalSecond / 3600;
                    String minute = totalSecond % 3600 / 60 > 9 ?
                            totalSecond % 3600 / 60 + "" : "0" + totalSecond % 3600 / 60;
                    String second = (totalSecond % 3600 % 60) > 9 ?
                            totalSecond % 3600 % 60 + "" : "0" + totalSecond % 3600 % 60;
                    hoursText.setText(hour);
                    minutesText.setText(minute);
                    secondsText.setText(second);
                }

                @Override
                public void onFinish() {
                    stateLayout.setVisibility(View.GONE);
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText("活动正在进行中");
                    stateText.setBackgroundColor(Color.parseColor("#ff5300"));
                }
            };
            countDownTimer.start();
        } else {
            stateLayout.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
            stateText.setText("活动正在进行中");
            stateText.setBackgroundColor(Color.parseColor("#ff5300"));
        }
    }

    private void loadActivities() {
        // Skipped until a room id is known. A null or empty result, or an error, hides the whole
        // past-activities section, and a non-empty result replaces the list contents.
        if (chatRoomId > 0) {
            // Called with 0 and 20 as the two arguments after the room id.
            PosterServiceImpl.getInstance().queryFamilyActivities(chatRoomId, 0, 20, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    handleActivityList((List<PosterActivityDomain>) o);
                }

                private void handleActivityList(List<PosterActivityDomain> list) {
                    if (list != null && list.size() > 0) {
                        activities.clear();
                        activities.addAll(list);
                        activitiesAdapter.notifyDataSetChanged();
                        oldActivitiesLayout.setVisibility(View.VISIBLE);
                    } else {
                        oldActivitiesLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    oldActivitiesLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadProductions() {
        // Follows the same rules as loadActivities, but for the productions list and its section.
        if (chatRoomId > 0) {
            PosterServiceImpl.getInstance().queryPosterProductions(chatRoomId, 0, 20, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    handleProductionList((List<PosterProductionDomain>) o);
                }

                private void handleProductionList(List<PosterProductionDomain> list) {
                    if (list != null && list.size() > 0) {
                        productions.clear();
                        productions.addAll(list);
                        worksAdapter.notifyDataSetChanged();
                        goodProductionLayout.setVisibility(View.VISIBLE);
                    } else {
                        goodProductionLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    goodProductionLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the countdown from calling onTick and onFinish on this screen's
        // views after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
