/*
 * Shows a room's profile page and lets the user act on it: open room settings, manage admins,
 * follow users, create child rooms, or enter a child room. onCreate reads intent extras and binds
 * views. Each onResume starts five independent service queries, and their callbacks fill the
 * header, admin slots, child-room title and list, and latest-audio card. Tapping an admin slot
 * opens a reused user dialog, whose buttons go to profile, order, follow or admin removal.
 * Entering a child room goes through enterRoomFromItem, then either openRoomPage, or enterRoom →
 * joinNimChatRoom → openRoomAfterJoin. Cover images come back through onActivityResult, are
 * cropped, uploaded, then handed to the open edit dialog.
 */
package cn.welvonia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSRadioEditRoomDialog;
import cn.welvonia.adapter.ChildRoomAdapter;
import cn.welvonia.domain.AudioDomain;
import cn.welvonia.domain.AudioRecentDomain;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.ChildChatRoomNumBean;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IAudioServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FinalConfing;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.ToastWiget;
import cn.welvonia.widget.UserHeaderWidget;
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
 * 群组房间-资料
 */
public class YYSKRoomInfoActivity extends YYSBaseActivity implements View.OnClickListener {

    /**
     * Header views; all are looked up in initViews and stay null before it runs.
     */
    private ImageView backButton;
    private LinearLayout roomSettingLayout;
    private ImageView roomIconView;
    private TextView roomNameText;
    private TextView roomIdText;
    private TextView onlineText;
    private TextView favoriteText;
    private TextView giftText;
    private ImageView homeImage;
    /**
     * Ten fixed admin avatar slots; onClick maps slot one..ten to click indexes 1..10 for
     * onAdminImageClicked.
     */
    private ImageView adminOne;
    private ImageView adminTwo;
    private ImageView adminThree;
    private ImageView adminFour;
    private ImageView adminFive;
    private ImageView adminSix;
    private ImageView adminSeven;
    private ImageView adminEight;
    private ImageView adminNine;
    private ImageView adminTen;
    /**
     * The same ten slots in order, so position i here shows admin i of the list from
     * getRoomAdminList; filled by initAdminImageList.
     */
    private List<ImageView> adminImageList = new ArrayList<>();
    /**
     * Copy of the last admin list received; onAdminImageClicked uses its size to tell an occupied
     * slot from an empty one.
     */
    private List<ChatRoomUserInfoDomain> roomUserList = new ArrayList<>();

    /**
     * Built once on first use and reused for every later user card; see showUserInfoDialog.
     */
    private BaseDialog userDialog;
    /**
     * Rebuilt on every dialog show, so follow and button callbacks read the user of the card
     * currently shown.
     */
    private UserInfoHolder userInfoHolder;


    private String roomId;
    /**
     * Role from the intent, default 0; a value of 1 or more shows empty admin slots, 2 to 4 shows
     * the remove-admin button, and a negative value blocks settings, audio list and child-room
     * creation.
     */
    private int adminRole;
    /**
     * Room type from the intent, default 1; value 2 hides the child-room section and picks the
     * radio edit dialog for settings and cover updates.
     */
    private int roomType;
    private YYSEditRoomDialog editRoomDialog;
    private YYSRadioEditRoomDialog radioEditRoomDialog;
    /**
     * Last uploaded cover id, stored even when no edit dialog is showing to receive it.
     */
    private String uploadedImageUrl;

    /**
     * Null until the first loadRoomInfo succeeds; the owner check for adding admins reads it, so
     * that check fails before the details arrive.
     */
    private ChatRoomInfoDomain roomInfo;

    private LinearLayout childRoomLayout;// 子房间列表 布局
    private TextView roomNumText;//子房间列表  标题
    private TextView createRoomText;//创建房间按钮
    private RecyclerView roomRecyclerView;// 子房间列表
    private ChildRoomAdapter childRoomAdapter;// 子房间适配器
    /**
     * The adapter holds this same list, so loadChildRooms clears and refills it in place rather
     * than replacing it.
     */
    private List<ChatRoomInfoDomain> childRoomList = new ArrayList<>();// 子房间列表

    private TextView audioWorksText;//主播作品
    private LinearLayout audioLatestLayout;
    private LinearLayout audioItemLayout;//主播作品
    private ImageView audioImage;
    private TextView audioDescText;
    /**
     * Newest audio from loadRecentAudio; a tap on the audio item does nothing while it is null.
     */
    private AudioDomain latestAudio;

    /**
     * Order matters here: initAdminImageList must follow initViews, because the slot fields are
     * null until looked up and the list would otherwise hold ten nulls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kroom_info);
        readIntentExtras();
        initViews();
        initAdminImageList();
    }

    /**
     * Reads the room id and the two ints with their defaults; a missing roomId leaves it null,
     * which the click guards catch with TextUtils.isEmpty.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        adminRole = intent.getIntExtra("adminRole", 0);
        roomType = intent.getIntExtra("roomType", 1);
    }

    /**
     * Builds the slot list in display order; called once from onCreate, so a second call would
     * double the list.
     */
    private void initAdminImageList() {
        adminImageList.add(adminOne);
        adminImageList.add(adminTwo);
        adminImageList.add(adminThree);
        adminImageList.add(adminFour);
        adminImageList.add(adminFive);
        adminImageList.add(adminSix);
        adminImageList.add(adminSeven);
        adminImageList.add(adminEight);
        adminImageList.add(adminNine);
        adminImageList.add(adminTen);
    }

    /**
     * Binds all views, wires the child-room list and click listeners; data is filled later by the
     * onResume loaders.
     */
    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        roomSettingLayout = (LinearLayout) findView(R.id.ll_room_setting);
        roomIconView = (ImageView) findView(R.id.iv_kroom_info_icon);
        roomNameText = (TextView) findView(R.id.tv_kroom_info_room_name);
        roomIdText = (TextView) findView(R.id.tv_kroom_info_id);
        onlineText = (TextView) findView(R.id.tv_kroom_info_online);
        favoriteText = (TextView) findView(R.id.tv_kroom_info_favorite);
        giftText = (TextView) findView(R.id.tv_kroom_info_gift);
        homeImage = (ImageView) findView(R.id.iv_kroom_info_home);
        adminOne = (ImageView) findView(R.id.iv_kroom_info_admin_one);
        adminTwo = (ImageView) findView(R.id.iv_kroom_info_admin_two);
        adminThree = (ImageView) findView(R.id.iv_kroom_info_admin_three);
        adminFour = (ImageView) findView(R.id.iv_kroom_info_admin_four);
        adminFive = (ImageView) findView(R.id.iv_kroom_info_admin_five);
        adminSix = (ImageView) findView(R.id.iv_kroom_info_admin_six);
        adminSeven = (ImageView) findView(R.id.iv_kroom_info_admin_seven);
        adminEight = (ImageView) findView(R.id.iv_kroom_info_admin_eight);
        adminNine = (ImageView) findView(R.id.iv_kroom_info_admin_nine);
        adminTen = (ImageView) findView(R.id.iv_kroom_info_admin_ten);

        childRoomLayout = (LinearLayout) findView(R.id.ll_child);//子房间布局
        roomNumText = (TextView) findView(R.id.tv_roomNum);//子房间数量
        createRoomText = (TextView) findView(R.id.tv_createRoom);//创建子房间
        roomRecyclerView = (RecyclerView) findView(R.id.roomRecyclerView);//子房间列表
        audioWorksText = (TextView) findView(R.id.tv_audioWorks);//主播作品标题 N个作品 >
        audioLatestLayout = (LinearLayout) findView(R.id.ll_audio_latest);
        audioItemLayout = (LinearLayout) findView(R.id.ll_audio_item);//主播作品条目
        audioImage = (ImageView) findView(R.id.iv_audioImg);
        audioDescText = (TextView) findView(R.id.tv_audioDesc);

        // The adapter and this activity share childRoomList, so later changes only need
        // notifyDataSetChanged.
        childRoomAdapter = new ChildRoomAdapter(YYSKRoomInfoActivity.this, childRoomList);
        roomRecyclerView.setAdapter(childRoomAdapter);
        roomRecyclerView.setLayoutManager(new FixLinearLayoutManager(YYSKRoomInfoActivity.this));

        backButton.setOnClickListener(this);
        roomSettingLayout.setOnClickListener(this);
        adminOne.setOnClickListener(this);
        adminTwo.setOnClickListener(this);
        adminThree.setOnClickListener(this);
        adminFour.setOnClickListener(this);
        adminFive.setOnClickListener(this);
        adminSix.setOnClickListener(this);
        adminSeven.setOnClickListener(this);
        adminEight.setOnClickListener(this);
        adminNine.setOnClickListener(this);
        adminTen.setOnClickListener(this);
        createRoomText.setOnClickListener(this);//创建子房间
        audioWorksText.setOnClickListener(this);//主播作品列表
        audioItemLayout.setOnClickListener(this);//最新作品

        //子房间点击事件
        childRoomAdapter.setOnItemClickListener(new ChildRoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomInfoDomain domain, int position) {
                // Null rows are ignored; any other row starts the login check and room-entry flow
                // in enterRoomFromItem.
                if (domain != null) {
                    enterRoomFromItem(domain);
                }
            }
        });
        //roomType 为 2 时不显示子房间
        if (2 == roomType) {
            // Hidden up front; applyRoomInfo only touches this section when roomType is not 2, so
            // it stays hidden for that type.
            childRoomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads everything on each resume, so changes made in the settings dialog or the admin
     * search screen appear on return; the five calls run independently and their callbacks may
     * land in any order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRoomInfo();//加载房间数据
        loadRoomAdmins();//加载房间管理员
        loadChildRoomNum();//加载子房间 x/x
        loadChildRooms();//加载子房间列表
        loadRecentAudio();
    }

    /**
     * Fills the latest-work card from getRecentAudio; the first list entry is taken as the newest.
     */
    private void loadRecentAudio() {
        IAudioServiceImpl.getInstance().getRecentAudio(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                AudioRecentDomain domain = (AudioRecentDomain) object;
                // Shown first so every success path that has data leaves it visible; the null and
                // empty branches below hide it again.
                audioItemLayout.setVisibility(View.VISIBLE);
                if (domain != null) {
                    // For example, an audio count of 7 gives the title "共计7个作品 >" (7 works in
                    // total).
                    audioWorksText.setText("共计" + domain.getAudioNum() + "个作品 >");
                    List<AudioDomain> list = domain.getList();
                    if (list != null && list.size() > 0) {
                        latestAudio = list.get(0);
                        if (latestAudio != null) {
                            // An empty theme leaves the previous text in place instead of clearing
                            // it.
                            if (!TextUtils.isEmpty(latestAudio.getTheme())) {
                                audioDescText.setText(latestAudio.getTheme());
                            }
                            ImageLoader.getInstance().loadImage(hostActivity, latestAudio.getAudioCoverUrl(), R.drawable.default_head_img, audioImage);
                        }
                    } else {
                        // A result with a null or empty list hides the card, though the works
                        // count above is still updated.
                        audioItemLayout.setVisibility(View.GONE);
                    }
                } else {
                    audioItemLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                // Any failure hides the card; the works title keeps whatever it last showed.
                audioItemLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取子房间数量
     */
    private void loadChildRoomNum() {
        // Sets the title as open/max counts; for example 2 open of 5 gives "子房间列表  (2/5)". A null
        // result or an error keeps the old title.
        IChatRoomServiceImpl.getInstance().getChildRoomNum(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                ChildChatRoomNumBean childChatRoomNumBean = (ChildChatRoomNumBean) object;
                if (childChatRoomNumBean != null) {
                    roomNumText.setText("子房间列表  (" + childChatRoomNumBean.getOpenChildRoomNum() + "/" + childChatRoomNumBean.getMaxChildRoomNum() + ")");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * 查询房间下的子房间
     */
    private void loadChildRooms() {
        // Clears before checking the result, so a null or empty reply shows an empty list rather
        // than stale rooms; errors leave the list untouched.
        IChatRoomServiceImpl.getInstance().queryChildRooms(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                List<ChatRoomInfoDomain> list = (List<ChatRoomInfoDomain>) object;
                childRoomList.clear();
                if (list != null && list.size() > 0) {
                    childRoomList.addAll(list);
                }
                childRoomAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * 加载房间数据
     */
    private void loadRoomInfo() {
        // A blocking progress dialog is shown; both callbacks dismiss it, so it never stays open
        // after the reply.
        DialogUtils.showProgress(YYSKRoomInfoActivity.this, "请等待");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                ChatRoomInfoDomain chatRoomInfoDomain = (ChatRoomInfoDomain) object;
                // Kept for the owner check in onAdminImageClicked as well as passed to
                // applyRoomInfo.
                roomInfo = chatRoomInfoDomain;
                applyRoomInfo(chatRoomInfoDomain);
                DialogUtils.dismissProgress();
            }

            @Override
            public void onError(Exception e) {
                Log.debug("pullChatRoomInfo() onError()");
                DialogUtils.dismissProgress();
            }
        });
    }

    /**
     * A null detail leaves every view as it was. Admin types 1 to 4 show the settings entry, and
     * only the "pia_pattern" show type shows the latest-audio area.
     */
    private void applyRoomInfo(ChatRoomInfoDomain roomInfoDomain) {
        if (roomInfoDomain != null) {
            //adminType 为 1~4 时显示房间设置，其他隐藏
            int adminType = roomInfoDomain.getAdminType();
            if (adminType == 1 || adminType == 2 || adminType == 3 || adminType == 4) {
                roomSettingLayout.setVisibility(View.VISIBLE);
            } else {
                roomSettingLayout.setVisibility(View.GONE);
            }
            //展示最新作品
            if ("pia_pattern".equals(roomInfoDomain.getShowType())) {
                audioLatestLayout.setVisibility(View.VISIBLE);
            } else {
                audioLatestLayout.setVisibility(View.GONE);
            }
            //判断是否显示子房间列表
            if (2 != roomType) {
                //判断是否显示创建按钮
                if (adminType == 2) {
                    // Only admin type 2 sees the create-child-room button.
                    createRoomText.setVisibility(View.VISIBLE);
                } else {
                    createRoomText.setVisibility(View.GONE);
                }
                // Room types other than 1 and 2 never show the child-room section; for types 1 and
                // 2 a room that is itself a child room hides it too.
                if (roomInfoDomain.getType() == 1 || roomInfoDomain.getType() == 2) {
                    if (roomInfoDomain.getChildChatRoom() == 1) {//判断是否是子房间 1是 不显示
                        childRoomLayout.setVisibility(View.GONE);
                    } else {
                        childRoomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    childRoomLayout.setVisibility(View.GONE);
                }
            }
            //封面icon
            ImageLoader.getInstance().loadImage(hostActivity, roomInfoDomain.getRoomImage(), R.drawable.default_head_img, roomIconView);
            roomNameText.setText(roomInfoDomain.getRoomTitle());//房间名
            roomIdText.setText("房间ID:" + roomInfoDomain.getShowId());//房间号
            onlineText.setText("在线:" + roomInfoDomain.getOnlineNum());//人数
            // A count of zero or less skips the update and leaves the layout's default text; the
            // same rule applies to the gift total below.
            if (roomInfoDomain.getRoomCollectNum() > 0) {
                favoriteText.setText("" + roomInfoDomain.getRoomCollectNum());//关注人数
            }
            if (roomInfoDomain.getExpenseSum() > 0) {
                giftText.setText("" + roomInfoDomain.getExpenseSum());//礼物收益
            }
            // Owner avatar is requested at 60x60 through the COS size helper, then drawn as a
            // circle.
            String path = YYSCOSClient.pullSizeImagePath(this, roomInfoDomain.getProfilePath(), 60, 60);
            ImageLoader.getInstance().loadCircleImage(hostActivity, path, R.drawable.circle_head_default, homeImage);//房主头像
        }
    }


    /**
     * 加载房间管理员
     */
    private void loadRoomAdmins() {
        // Fills the ten slots from getRoomAdminList and refreshes roomUserList, which drives click
        // handling.
        IChatRoomServiceImpl.getInstance().getRoomAdminList(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                List<ChatRoomUserInfoDomain> roomAdmins = (List<ChatRoomUserInfoDomain>) object;
                // Replaced on every success, so removing an admin through setRoomAdmin shrinks
                // this list on the following reload.
                roomUserList.clear();
                if (roomAdmins != null) {
                    roomUserList.addAll(roomAdmins);
                }
                if (roomAdmins != null && roomAdmins.size() > 0) {
                    // Always walks ten slots; for example 3 admins fill slots 1 to 3 with avatars
                    // and slots 4 to 10 with the add icon. Only the first ten admins can be shown.
                    for (int i = 0; i < 10; i++) {
                        ImageView iv = adminImageList.get(i);
                        if (i < roomAdmins.size()) {
                            ChatRoomUserInfoDomain info = roomAdmins.get(i);
                            String path = YYSCOSClient.pullSizeImagePath(YYSKRoomInfoActivity.this, info.getProfilePath(), 30, 30);
                            ImageLoader.getInstance().loadCircleImage(YYSKRoomInfoActivity.this, path, R.drawable.circle_head_default, iv);//管理员头像
                            iv.setVisibility(View.VISIBLE);
                        } else {
                            // Empty slots show the add icon; roles of 1 or more see them, others
                            // see nothing there.
                            iv.setImageResource(R.drawable.iv_kroom_info_add_admain);
                            if (1 <= adminRole) {
                                iv.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE keeps the slot's space, so the row
                                // does not shift.
                                iv.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    // No admins at all: every slot becomes an add slot under the same role rule.
                    for (ImageView iv : adminImageList) {
                        iv.setImageResource(R.drawable.iv_kroom_info_add_admain);
                        if (1 <= adminRole) {
                            iv.setVisibility(View.VISIBLE);
                        } else {
                            iv.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.debug("获取房间管理员失败");
                // The error path only changes visibility; images from an earlier load stay as they
                // were.
                for (ImageView iv : adminImageList) {
                    if (1 <= adminRole) {
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * index is 1-based from onClick. For example, with 3 admins a tap on slot 2 reads entry 1 and
     * opens that admin's card, while a tap on slot 4 fails 3 < 3 and falls to the add-admin
     * branch.
     */
    private void onAdminImageClicked(int index) {
        ChatRoomUserInfoDomain info = null;
        if (index - 1 < roomUserList.size()) {
            info = roomUserList.get(index - 1);
            if (info != null) {
                showUserInfoDialog(info.getSsId());
            } else {
                showToast("管理员信息异常");
            }
        } else {
            // Only the room owner, judged by the loaded roomInfo id equal to the current user's
            // id, opens the admin search screen; anyone else tapping an empty slot gets no
            // response.
            if (roomInfo != null && roomInfo.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
                Intent intent = new Intent(hostActivity, YYSKRoomSearchAdminActivity.class);
                intent.putExtra("chatroomid", roomId);
                startActivity(intent);
            }
        }
    }

    /**
     * Does nothing while the card is already showing. The dialog is built and sized once, 247dp
     * wide with wrap height, then every show rebuilds the holder and rebinds listeners for the
     * given user.
     */
    private void showUserInfoDialog(final long userSsid) {
        if (userDialog == null || !userDialog.isShowing()) {
            if (userDialog == null) {
                userDialog = new BaseDialog(this, R.style.send_gift_dialog);
                userDialog.setContentView(R.layout.dialog_kroom_info_head);
                userDialog.setCanceledOnTouchOutside(true);
                userDialog.setGravityType(2);
                userDialog.setWidthDp(247.0F);
                userDialog.setHeightDp(-2.0F);
                userDialog.applyLayoutParams();
            }
            userDialog.show();

            // The holder resets button texts, backgrounds and visibility to defaults before the
            // async loads below fill them.
            userInfoHolder = new UserInfoHolder(userDialog, userSsid);
            userInfoHolder.homePageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button dismisses the card before launching, so returning to this screen
                    // does not show a stale dialog.
                    userDialog.dismiss();
                    Intent intent = new Intent(YYSKRoomInfoActivity.this, YYSUserZoneActivity.class);
                    intent.putExtra("userzonessid", userInfoHolder.userSsId);
                    startActivity(intent);
                }
            });
            userInfoHolder.payOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userDialog.dismiss();
                    Intent intent = new Intent(YYSKRoomInfoActivity.this, YYSPlaceOrderActivity.class);
                    intent.putExtra("tag_order_user_ssid", userInfoHolder.userSsId);
                    startActivity(intent);
                }
            });
            // Removal asks for confirmation first, then calls setRoomAdmin with type 0, which
            // counts as cancel.
            userInfoHolder.adminButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userDialog.dismiss();
                    DialogUtils.showMsgDialog(YYSKRoomInfoActivity.this, "是否确定删除该房间管理", new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            setRoomAdmin(0, userSsid);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
            // The follow button is hidden on the user's own card.
            if (userSsid == Sheng.getInstance().getCurrentUser().getSsId()) {
                userInfoHolder.focusButton.setVisibility(View.GONE);
            } else {
                userInfoHolder.focusButton.setVisibility(View.VISIBLE);
            }
            // 加载用户信息
            loadUserAccountInfo(userInfoHolder);
            // 加载用户技能
            loadUserSkills(userInfoHolder);

            // A relation result of exactly 0 means not followed; any other value, including null,
            // shows "已关注" (followed). The listener is attached only after this reply, and the tag
            // holds the id that adminClickListener reads.
            IPersonServiceImpl.getInstance().queryFollowRelation(userInfoHolder.userSsId, new ICommonListener() {
                @Override
                public void onSuccess(Object object) {
                    Long result = (Long) object;
                    userInfoHolder.focusButton.setTag(userInfoHolder.userSsId);
                    if (result != null && result.intValue() == 0) {
                        userInfoHolder.focusButton.setText("关注");
                        userInfoHolder.focusButton.setBackgroundResource(R.drawable.focus);
                    } else {
                        userInfoHolder.focusButton.setText("已关注");
                        userInfoHolder.focusButton.setBackgroundResource(R.drawable.cancelfocus);
                    }
                    userInfoHolder.focusButton.setOnClickListener(adminClickListener);
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }


    /**
     * Sets the admin role when type is 1, otherwise removes it. Server result 1 means success and
     * 2 means no permission; any other value is a failure. Any server answer reloads the admin
     * row, while the error path only shows a toast.
     */
    public void setRoomAdmin(final int type, final long userSsid) {
        DialogUtils.showProgress(this, "请等待");
        IChatRoomServiceImpl.getInstance().setRoomAdmin(roomId, type, userSsid, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                Long result = (Long) object;
                DialogUtils.dismissProgress();
                if (type == 1) {
                    if (result == 1) {
                        showToast("设置管理员成功");
                    } else if (result == 2) {
                        showToast("您目前没有该权限");
                    } else {
                        showToast("设置失败");
                    }
                } else {
                    if (result == 1) {
                        showToast("取消管理员成功");
                    } else if (result == 2) {
                        showToast("您目前没有该权限");
                    } else {
                        showToast("取消失败");
                    }
                }
                loadRoomAdmins();
            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
                showToast("设置失败");
            }
        });
    }


    /**
     * Fills the card's header from getUserInfo: a null nickname becomes empty, a VIP flag of 1
     * shows the icon, and sex 1 picks one age background and every other value the other. The
     * avatar is requested at 58x58.
     */
    public void loadUserAccountInfo(final UserInfoHolder holder) {
        IAccountServiceImpl.getInstance().getUserInfo(holder.userSsId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                UserDomain domain = (UserDomain) object;
                if (domain.getNickname() != null) {
                    holder.nicknameText.setText(domain.getNickname());
                } else {
                    holder.nicknameText.setText("");
                }
                if (domain.getVipIsValid() == 1) {
                    holder.vipImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(YYSKRoomInfoActivity.this, domain.getVipIcoUrl2(), 0, holder.vipImage);

                } else {
                    holder.vipImage.setVisibility(View.GONE);
                }
                if (domain.getSex() == 1) {
                    holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
                } else {
                    holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
                }
                holder.ageText.setText(domain.getAge() + "");
                String path = YYSCOSClient.pullSizeImagePath(YYSKRoomInfoActivity.this, domain.getProfilePath(), 58, 58);
                ImageLoader.getInstance().loadCircleImage(YYSKRoomInfoActivity.this, path, R.drawable.circle_head_default, holder.avatarImage);
                // 计算下方订单区域可见性
                if (domain.getSkillNum() == 0) {
                    holder.bottomOrderLayout.setVisibility(View.GONE);
                } else {
                    holder.bottomOrderLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Joins skill type names, each followed by a space; for example skills A and B give "A B ". A
     * null or empty list leaves the text from the layout.
     */
    public void loadUserSkills(final UserInfoHolder holder) {
        UserSkillInfoImpl.getInstance().loadSkillModelsBySsId(holder.userSsId + "", new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                List<ChatUserSkillModelDomain> skills = (List<ChatUserSkillModelDomain>) object;
                StringBuffer buffer = new StringBuffer();
                if (skills != null && skills.size() > 0) {
                    for (int i = 0; i < skills.size(); i++) {
                        ChatUserSkillModelDomain domain = skills.get(i);
                        buffer.append(domain.getSkillTypeName() + " ");
                    }
                    holder.skillText.setText(buffer.toString());
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * Chooses follow or unfollow from the button's current text, so the text must be exactly "关注"
     * or "已关注"; the tag must be the boxed user id set in showUserInfoDialog. Both callbacks update
     * the holder's button, which is the one that was tapped.
     */
    View.OnClickListener adminClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long userSsid = (long) v.getTag();
            UserHeaderWidget button = (UserHeaderWidget) v;
            String text = button.getText().toString();
            if (text.equals("关注")) {
                IPersonServiceImpl.getInstance().followUser(userSsid, new ICommonListener() {
                    @Override
                    public void onSuccess(Object object) {
                        Long result = (Long) object;
                        if (result != null && result == 1) {
                            userInfoHolder.focusButton.setText("已关注");
                            userInfoHolder.focusButton.setBackgroundResource(R.drawable.cancelfocus);
                        } else if (result != null && result == -1) {
                            userInfoHolder.focusButton.setBackgroundResource(R.drawable.cancelfocus);
                        } else {
                            showToast("关注失败...");
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } else if (text.equals("已关注")) {
                // Only a result of 1 reverts the button; other results and errors leave it showing
                // followed.
                IPersonServiceImpl.getInstance().unfollowUser(userSsid, new ICommonListener() {
                    @Override
                    public void onSuccess(Object object) {
                        Long result = (Long) object;
                        if (result != null && result == 1) {
                            userInfoHolder.focusButton.setText("关注");
                            userInfoHolder.focusButton.setBackgroundResource(R.drawable.focus);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }
    };


    /**
     * One handler for all clicks, switching on view id; the ten admin ids pass their 1-based slot
     * number on.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_room_setting:
                // adminRole defaults to 0, so this guard trips only for a missing roomId or a
                // negative role passed in the intent.
                if (TextUtils.isEmpty(roomId) || adminRole < 0) {
                    showToast("聊天室信息异常，请尝试重新进入");
                } else {
                    // Settings opens the radio edit dialog for roomType 2 and the standard edit
                    // dialog otherwise; the final false distinguishes editing from child-room
                    // creation below.
                    if (2 == roomType) {
                        radioEditRoomDialog = new YYSRadioEditRoomDialog(this, roomId, adminRole, false);
                        radioEditRoomDialog.show();
                    } else {
                        editRoomDialog = new YYSEditRoomDialog(this, roomId, adminRole, false);
                        editRoomDialog.show();
                    }
                }
                break;
            case R.id.iv_kroom_info_admin_one:
                onAdminImageClicked(1);
                break;
            case R.id.iv_kroom_info_admin_two:
                onAdminImageClicked(2);
                break;
            case R.id.iv_kroom_info_admin_three:
                onAdminImageClicked(3);
                break;
            case R.id.iv_kroom_info_admin_four:
                onAdminImageClicked(4);
                break;
            case R.id.iv_kroom_info_admin_five:
                onAdminImageClicked(5);
                break;
            case R.id.iv_kroom_info_admin_six:
                onAdminImageClicked(6);
                break;
            case R.id.iv_kroom_info_admin_seven:
                onAdminImageClicked(7);
                break;
            case R.id.iv_kroom_info_admin_eight:
                onAdminImageClicked(8);
                break;
            case R.id.iv_kroom_info_admin_nine:
                onAdminImageClicked(9);
                break;
            case R.id.iv_kroom_info_admin_ten:
                onAdminImageClicked(10);
                break;
            case R.id.tv_audioWorks://主播作品列表
                if (TextUtils.isEmpty(roomId) || adminRole < 0) {
                    showToast("聊天室信息异常，请尝试重新进入");
                } else {
                    Intent intent = new Intent(this, YYSKRoomAudioListActivity.class);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("adminRole", adminRole);
                    startActivity(intent);
                }
                break;
            // Passes the cached newest audio and the role to the player; nothing happens before
            // loadRecentAudio has found one.
            case R.id.ll_audio_item://跳转到 主播最新作品
                if (latestAudio != null) {
                    Intent intent = new Intent(this, YYSAudioPlayActivity.class);
                    intent.putExtra("domainaudio", latestAudio);
                    intent.putExtra("adminRole", adminRole);
                    startActivity(intent);
                }
                break;
            case R.id.tv_createRoom: //创建子房间
                if (TextUtils.isEmpty(roomId) || adminRole < 0) {
                    showToast("聊天室信息异常，请尝试重新进入");
                } else {
                    // Same edit dialog as settings, but with true for creating a child room; a
                    // later cover upload updates it the same way.
                    editRoomDialog = new YYSEditRoomDialog(this, roomId, adminRole, true);
                    editRoomDialog.show();
                }
                break;
        }
    }

    /**
     * State 2006 reloads only the child list; state 2007 reloads the room details and the child
     * list; other states are ignored.
     */
    @Override
    public void handleMessageEvent(MessageEvent event) {
        if (event.getState() == 2006) {
            //子房间 删除 修改
            loadChildRooms();
        } else if (event.getState() == 2007) {
            //房间设置属性 修改
            loadRoomInfo();
            loadChildRooms();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3001 carries an image URI in data, 3002 uses the file at
        // FinalConfing.roomCoverPath, and both go to cropping; the crop code continues to upload,
        // and code 96 is treated as a crop error.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3001:
                    Uri uri = data.getData();
                    startCrop(uri);
                    break;
                case 3002:
                    File file = new File(FinalConfing.roomCoverPath);
                    startCrop(Uri.fromFile(file));
                    break;
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                case 96:
                    handleCropError(data);
                    break;
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            // A failed crop also arrives with UCrop.RESULT_ERROR rather than RESULT_OK, so it is
            // handled here as well.
            handleCropError(data);
        }
        // The superclass is called for every result, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops to a 1:1 square in YYSCropActivity, writing to cropped.png in the cache directory, so
     * each crop overwrites the last; the result returns under UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "cropped.png")))
                .withAspectRatio(1.0f, 1.0f)
                .withActivityClass(YYSCropActivity.class)
                .start(this);
    }

    /**
     * Turns the cropped URI into a file path and uploads it; a missing output shows a generic
     * "cannot crop" toast.
     */
    private void handleCropResult(Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            String realImagePath = MyUtils.getRealImagePath(hostActivity, resultUri);
            uploadRoomCover(realImagePath);
        } else {
            Toast.makeText(hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the crop error's message when there is one, otherwise the same generic toast.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(hostActivity, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传房间封面图片，成功后更新正在显示的编辑弹窗
     */
    private void uploadRoomCover(String realImagePath) {
        // The progress dialog is dismissed in every outcome except progress ticks, which are
        // ignored.
        DialogUtils.showProgress(hostActivity, "上传中...");
        YYSCOSClient.getInstance().uploadImage(realImagePath, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long progress, long total) {

            }

            @Override
            public void fileCannotRead() {
                showToast("文件不可用");
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadSuccess(String imageId) {
                // An empty image id counts as a failed upload.
                if (!TextUtils.isEmpty(imageId)) {
                    uploadedImageUrl = imageId;
                    // The dialog update is posted with runOnUiThread; the receiving dialog is
                    // chosen by roomType and must be showing, otherwise the id is only kept in
                    // uploadedImageUrl.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (2 == roomType) {
                                if (radioEditRoomDialog != null && radioEditRoomDialog.isShowing()) {
                                    radioEditRoomDialog.updateRoomCover(uploadedImageUrl);
                                }
                            } else {
                                if (editRoomDialog != null && editRoomDialog.isShowing()) {
                                    editRoomDialog.updateRoomCover(uploadedImageUrl);
                                }
                            }
                        }
                    });
                } else {
                    showToast("上传图片失败");
                }
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadFailed(String err) {
                showToast("上传图片失败" + err);
                DialogUtils.dismissProgress();
            }
        });
    }


    /**
     * Looks up the card's views in the shared dialog and resets them to defaults; the views belong
     * to the dialog, so each new holder rewires the same widgets.
     */
    class UserInfoHolder {
        public long userSsId;

        public ImageView avatarImage;//头像
        public TextView nicknameText;//昵称
        public ImageView vipImage;//vip图标
        public LinearLayout ageLayout;//性别部分 背景盒子
        public TextView ageText;//年龄
        public UserHeaderWidget adminButton;//管理员按钮
        public UserHeaderWidget focusButton;//关注按钮
        public UserHeaderWidget homePageButton;//主页按钮

        public TextView skillText;//技能
        public View bottomOrderLayout;
        public Button payOrderButton;//下单按钮
        public ImageView reportImage;//举报按钮

        public UserInfoHolder(Dialog dialog, long userSsId) {
            avatarImage = (ImageView) dialog.findViewById(R.id.user_icon);
            nicknameText = (TextView) dialog.findViewById(R.id.userName);
            vipImage = (ImageView) dialog.findViewById(R.id.viplevel);
            ageLayout = (LinearLayout) dialog.findViewById(R.id.ll_age);
            ageText = (TextView) dialog.findViewById(R.id.tv_age);
            adminButton = (UserHeaderWidget) dialog.findViewById(R.id.admin);
            adminButton.setBackgroundResource(R.drawable.cancel_admin);
            adminButton.setText("取消管理员");
            // The remove-admin button shows only for roles 2, 3 and 4.
            if (2 != adminRole && 3 != adminRole && 4 != adminRole) {
                adminButton.setVisibility(View.GONE);
            } else {
                adminButton.setVisibility(View.VISIBLE);
            }
            focusButton = (UserHeaderWidget) dialog.findViewById(R.id.focus);
            focusButton.setBackgroundResource(R.drawable.focus);
            focusButton.setText("关注");
            focusButton.setVisibility(View.VISIBLE);
            homePageButton = (UserHeaderWidget) dialog.findViewById(R.id.mainPage);
            homePageButton.setBackgroundResource(R.drawable.homepage);
            homePageButton.setText("主页");
            homePageButton.setVisibility(View.VISIBLE);
            skillText = (TextView) dialog.findViewById(R.id.looklook);
            bottomOrderLayout = dialog.findViewById(R.id.ly_bottom_order);
            payOrderButton = (Button) dialog.findViewById(R.id.payOrder);
            reportImage = (ImageView) dialog.findViewById(R.id.iv_jubao);
            // userSsId is read later by the button callbacks and by the account, skill and follow
            // loaders.
            this.userSsId = userSsId;
        }
    }


    /**
     * Set by enterRoomFromItem and read later by async callbacks in openRoomPage, enterRoom and
     * joinNimChatRoom, so it reflects the most recent tap.
     */
    private boolean reloadData;
    /**
     * Kept in a field so its confirm and cancel callbacks can dismiss it.
     */
    private AlertDialog passwordDialog = null;

    // 点击item进相关房间
    private void enterRoomFromItem(ChatRoomInfoDomain info) {
        // 如果用户未登录或者网易云IM未登录，则跳转登录
        if (!Sheng.getInstance().isLogin() || !AccountCache.isLogined()) {
            // Either the app session or the IM account cache being logged out sends the user to
            // login instead of entering.
            startActivity(new Intent(hostActivity, YYSLoginActivity.class));
        } else {
            Intent intent = new Intent();
            //此字段为聊天室id
            String crIdStr = String.valueOf(info.getCrId());
            // The room session cached in Sheng.getRoomTempCache decides whether this is re-entry
            // to the current room.
            String channelName = Sheng.getRoomTempCache().getChannelName();
            String roomId = Sheng.getRoomTempCache().getRoomId();
            if (StringUtils.isNotEmpty(roomId)) {
                //如果两个值相等，就是同一个房间
                if (channelName.contains("onesheng") || !crIdStr.equals(roomId)) {
                    // A channel name containing "onesheng" or a different room id forces a full
                    // re-entry; MessageEvent 9006 is posted before enterRoom starts.
                    reloadData = true;
                    MessageEvent messageEvent = new MessageEvent(9006);
                    EventBus.getDefault().post(messageEvent);
                    enterRoom(crIdStr);
                } else {
                    // Same room as the cached session: reuse it and skip the detail and IM join
                    // steps.
                    reloadData = false;
                    openRoomPage(info, crIdStr);
                }
            } else {
                // No cached room at all: always a full entry.
                reloadData = true;
                enterRoom(crIdStr);
            }
        }
    }

    /**
     * The local roomType shadows the field and only selects the mic-list query, 2 for
     * "assign_order" and 1 otherwise. Both callbacks finish this activity after starting the room
     * screen.
     */
    public void openRoomPage(ChatRoomInfoDomain info, String crId) {
        int roomType = 1;
        if (info != null && "assign_order".equals(info.getShowType())) {
            roomType = 2;
        }
        final ChatRoomInfoDomain domain = info;
        final String roomKey = crId;
        IChatRoomServiceImpl.getInstance().queryMicList(crId, roomType, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                List<ChatRoomMicPhoneDomain> list = (List<ChatRoomMicPhoneDomain>) object;
                // The progress dialog is dismissed here only when reloadData is set.
                if (reloadData) {
                    DialogUtils.dismissProgress();
                }
                if (domain != null) {
                    // "radio_station" rooms open the radio screen; any other show type, or a null
                    // domain, opens the group screen with the mic list.
                    if ("radio_station".equals(domain.getShowType())) {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", reloadData);
                        intent.putExtra("chatroomid", roomKey);
                        intent.putExtra("onmicdata_list", (Serializable) list);
                        intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", reloadData);
                        intent.putExtra("chatroomid", roomKey);
                        intent.putExtra("onmicdata_list", (Serializable) list);
                        intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("is_reload_data", reloadData);
                    intent.putExtra("chatroomid", roomKey);
                    intent.putExtra("onmicdata_list", (Serializable) list);
                    intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onError(Exception e) {
                // On error the room screen still opens, but without a mic list and with
                // is_reload_data false.
                if (reloadData) {
                    DialogUtils.dismissProgress();
                }
                if (domain != null) {
                    if ("radio_station".equals(domain.getShowType())) {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", false);
                        intent.putExtra("chatroomid", roomKey);
                        intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", false);
                        intent.putExtra("chatroomid", roomKey);
                        intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("is_reload_data", false);
                    intent.putExtra("chatroomid", roomKey);
                    intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }


    // 进入聊天室
    private void enterRoom(final String crId) {
        // Checks run in order: room closed, no stored login id, room full, then kick state with
        // optional password. Each refusing branch dismisses the progress dialog itself; joining
        // leaves it to the IM callbacks.
        DialogUtils.showProgress(hostActivity, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(crId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                final ChatRoomInfoDomain roomDomain = (ChatRoomInfoDomain) object;
                if (roomDomain != null) {
                    // The detail is cached for the room screen before any check, so even a refused
                    // entry overwrites the cached room info and IM id.
                    roomDomain.setSingChatRoom(false);
                    Sheng.getRoomTempCache().setChatRoomInfoDomain(roomDomain);
                    Sheng.getRoomTempCache().setYunxinId(String.valueOf(roomDomain.getNeteaseChatId()));
                    // A room whose state is not 1 is closed to everyone but its owner; the toast
                    // names the room when it has a title.
                    if (roomDomain.getState() != 1 && roomDomain.getSsId() != Sheng.getInstance().getCurrentUser().getSsId()) {
                        DialogUtils.dismissProgress();
                        if (TextUtils.isEmpty(roomDomain.getRoomTitle())) {
                            showToast("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            showToast("房间" + roomDomain.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                    } else if (StringUtils.isEmpty(AppConfig.getLoginUserSsid())) {
                        // With no stored login ssid, the full, password and kick checks are
                        // skipped and the IM join starts at once.
                        joinNimChatRoom(String.valueOf(roomDomain.getCrId()), String.valueOf(roomDomain.getNeteaseChatId()), reloadData, roomDomain);
                    } else if (roomDomain.getType() == 0 && roomDomain.getOnlineNum() >= roomDomain.getPersonalRoomMaxNum()
                            && roomDomain.getAdminType() == 0) {
                        // Only type 0 rooms have a cap, and it applies only to users with
                        // adminType 0; for example 50 online with a max of 50 refuses entry.
                        DialogUtils.dismissProgress();
                        ToastWiget.showToast("该房间已满员，请稍后再试");
                    } else if (roomDomain != null && roomDomain.getIsKickUser() <= 0) {
                        //判断登录后加入的房间有没有加房间密码
                        if (roomDomain.getIsPrivateRoom() == 1 && reloadData && AccountCache.getUserId() != roomDomain.getSsId()) {
                            // Private rooms ask for the password only on a full re-entry and only
                            // for non-owners. The input is hashed with md5Sixteen and compared to
                            // roomPwd, and a wrong password keeps the dialog open.
                            DialogUtils.dismissProgress();
                            passwordDialog = DialogUtils.showPasswordDialog(getContext(), "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                @Override
                                public void onConfirm(String contextStr) {
                                    if (roomDomain.getRoomPwd().equals(MD5Utils.md5Sixteen(contextStr))) {
                                        passwordDialog.dismiss();
                                        joinNimChatRoom(String.valueOf(roomDomain.getCrId()), String.valueOf(roomDomain.getNeteaseChatId()), reloadData, roomDomain);
                                    } else {
                                        showToast("密码错误~");
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    passwordDialog.dismiss();
                                }
                            });
                        } else {
                            // Not kicked and no password needed: join directly.
                            joinNimChatRoom(String.valueOf(roomDomain.getCrId()), String.valueOf(roomDomain.getNeteaseChatId()), reloadData, roomDomain);
                        }
                    } else {
                        if (roomDomain != null && roomDomain.getIsKickUser() > 0) {
                            // A positive kick value is used as the countdown length in seconds;
                            // private rooms first require the correct password, and confirming the
                            // countdown resets the cached room state.
                            DialogUtils.dismissProgress();
                            if (roomDomain.getIsPrivateRoom() == 1) {
                                passwordDialog = DialogUtils.showPasswordDialog(getContext(), "输入6位房间密码", 0, new DialogUtils.EtClickListener() {
                                    @Override
                                    public void onConfirm(String contextStr) {
                                        if (roomDomain.getRoomPwd().equals(MD5Utils.md5Sixteen(contextStr))) {
                                            passwordDialog.dismiss();
                                            showKickCountdownDialog(new DialogUtils.OnClickListener() {
                                                @Override
                                                public void onConfirm() {
                                                    Sheng.getRoomTempCache().reset();
                                                }
                                            }, roomDomain.getIsKickUser());
                                        } else {
                                            showToast("密码错误~");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        passwordDialog.dismiss();
                                    }
                                });
                            } else {
                                showKickCountdownDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        Sheng.getRoomTempCache().reset();
                                    }
                                }, roomDomain.getIsKickUser());
                            }
                        }
                    }
                } else {
                    // A null detail only ends the progress dialog, without a message.
                    DialogUtils.dismissProgress();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed detail request ends the progress dialog and shows an entry-failed
                // toast.
                DialogUtils.dismissProgress();
                showToast("进入房间失败");
            }
        });
    }

    /**
     * Kick dialog state shared between showKickCountdownDialog, MyCountdown and cancelCountdown.
     */
    private AlertDialog kickedDialog;
    private MyCountdown countdown = null;
    private TextView countdownText;

    /**
     * Opens at most one kick dialog at a time; it cannot be cancelled by back or outside touch,
     * and only the button or the end of the timer closes it.
     */
    public void showKickCountdownDialog(final DialogUtils.OnClickListener listener, int number) {
        if (kickedDialog == null || !kickedDialog.isShowing()) {
            kickedDialog = new AlertDialog.Builder(hostActivity).show();
            Window dialogWindow = kickedDialog.getWindow();
            dialogWindow.setContentView(R.layout.alter_lefttimer_dialog);
            // ColorDrawable(0) gives a fully transparent window background behind the custom
            // layout.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            kickedDialog.setCancelable(false);
            // Kept in a field because the timer's onTick writes the remaining time into it.
            countdownText = (TextView) dialogWindow.findViewById(R.id.content);
            TextView reasonText = (TextView) dialogWindow.findViewById(R.id.reason);
            reasonText.setText("您被限制加入该房间");
            Button confirm = (Button) dialogWindow.findViewById(R.id.dialog_button);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kickedDialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            // Any dismissal, by button or by timer end, stops the countdown.
            kickedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelCountdown();
                }
            });
            startKickCountdown(number);
        }
    }

    /**
     * The 1000L makes the product long, so large second counts do not overflow int; for example 90
     * gives 90000 ms with one tick per second.
     */
    public void startKickCountdown(int number) {
        countdown = new MyCountdown(number * 1000L, 1000L);
        countdown.start();
    }


    /**
     * Counts down the kick period and shows it as hours:minutes:seconds in the kick dialog.
     */
    private class MyCountdown extends CountDownTimer {
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Example: 3725000 ms gives hours 1, 3725 % 3600 = 125 seconds in the hour, minutes 2 and
         * seconds 5, shown as "01:02:05".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            long hours = millisUntilFinished / (1000 * 60 * 60);

            long secondsInHour = (millisUntilFinished / 1000) % (60 * 60);
            long minutes = secondsInHour / 60;

            long seconds = secondsInHour - minutes * 60;

            String message = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            countdownText.setText(message);
        }

        /**
         * At the end the dialog is dismissed and dropped so a later kick builds a fresh one; the
         * dismiss listener calls cancelCountdown again, which is harmless because countdown is
         * already null.
         */
        @Override
        public void onFinish() {
            cancelCountdown();
            if (kickedDialog != null && kickedDialog.isShowing()) {
                kickedDialog.dismiss();
                kickedDialog = null;
            }
        }
    }

    /**
     * After the first call countdown is null, so further calls do nothing more.
     */
    private void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
        }
        countdown = null;
    }

    // 登录聊天室
    public void joinNimChatRoom(final String crId, String yxRoomId, boolean reloadData, final ChatRoomInfoDomain chatRoomInfoDomain) {
        // The IM enter runs only on a full reload or when no IM entry result is cached; otherwise
        // nothing happens. The notify extension carries the user's VIP and avatar fields and
        // several of the room's remark and media fields.
        if (reloadData || Sheng.getRoomTempCache().getYunxinRoomInfo() == null) {
            EnterChatRoomData data = new EnterChatRoomData(yxRoomId);
            UserDomain selfDomain = Sheng.getInstance().getCurrentUser();
            Map<String, Object> extension = new HashMap<>();
            extension.put("vipIcoUrl", selfDomain.getVipIcoUrl());
            extension.put("vipIcoUrl2", selfDomain.getVipIcoUrl2());
            extension.put("vipIsValid", selfDomain.getVipIsValid());
            extension.put("profilePath", selfDomain.getProfilePath());
            extension.put("vestRemark", chatRoomInfoDomain.getVestRemark());
            extension.put("hyRemark", chatRoomInfoDomain.getHyRemark());
            extension.put("commodityName", chatRoomInfoDomain.getCommodityName());
            extension.put("dynamicUrl", chatRoomInfoDomain.getDynamicUrl());
            extension.put("voiceUrl", chatRoomInfoDomain.getVoiceUrl());
            data.setNotifyExtension(extension);
            NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    EnterChatRoomResultData resultData = (EnterChatRoomResultData) o;
                    // The result is cached so a later call with reloadData false skips the IM
                    // join.
                    Sheng.getRoomTempCache().setYunxinRoomInfo(resultData);
                    openRoomAfterJoin(crId);
                }

                @Override
                public void onFailed(int code) {
                    // Code 13003 and code 404 get their own messages; other codes are shown with
                    // the number appended.
                    if (code == 13003) {
                        ToastWiget.showToast("你已被房主拉入黑名单，暂时不能进入！");
                    } else if (code == 404) {
                        ToastWiget.showToast("进入房间失败");
                    } else {
                        ToastWiget.showToast("进入房间异常" + code);
                    }
                    DialogUtils.dismissProgress();
                }

                @Override
                public void onException(Throwable throwable) {
                    DialogUtils.dismissProgress();
                    ToastWiget.showToast("进入房间异常");
                }
            });
        }
    }

    /**
     * Fetches the details again to choose the mic-list type and target screen; every path opens
     * the room with is_reload_data true, and unlike openRoomPage this path does not finish this
     * activity.
     */
    public void openRoomAfterJoin(final String roomId) {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                final ChatRoomInfoDomain roomDomain = (ChatRoomInfoDomain) object;
                int roomType = 1;
                if (roomDomain != null && "assign_order".equals(roomDomain.getShowType())) {
                    roomType = 2;
                }
                // "assign_order" rooms query mic list type 2, all others type 1, as in
                // openRoomPage.
                IChatRoomServiceImpl.getInstance().queryMicList(roomId, roomType, new ICommonListener() {
                    @Override
                    public void onSuccess(Object object) {
                        List<ChatRoomMicPhoneDomain> list = (List<ChatRoomMicPhoneDomain>) object;
                        DialogUtils.dismissProgress();
                        if (roomDomain != null) {
                            if ("radio_station".equals(roomDomain.getShowType())) {
                                Intent intent = new Intent();
                                intent.putExtra("is_reload_data", true);
                                intent.putExtra("chatroomid", roomId);
                                intent.putExtra("onmicdata_list", (Serializable) list);
                                intent.setClass(hostActivity, YYSRadioKRoomActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("is_reload_data", true);
                                intent.putExtra("chatroomid", roomId);
                                intent.putExtra("onmicdata_list", (Serializable) list);
                                intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("is_reload_data", true);
                            intent.putExtra("chatroomid", roomId);
                            intent.putExtra("onmicdata_list", (Serializable) list);
                            intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A mic-list failure still opens the group room screen, without mic data.
                        DialogUtils.dismissProgress();
                        Intent intent = new Intent();
                        intent.putExtra("is_reload_data", true);
                        intent.putExtra("chatroomid", roomId);
                        intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // A detail failure also falls back to the group room screen, without mic data.
                DialogUtils.dismissProgress();
                Intent intent = new Intent();
                intent.putExtra("is_reload_data", true);
                intent.putExtra("chatroomid", roomId);
                intent.setClass(hostActivity, YYSGroupKRoomActivity.class);
                startActivity(intent);
            }
        });
    }

}
