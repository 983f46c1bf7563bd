/*
 * Dialog for editing an existing voice chat room's settings or opening a new child room. onCreate
 * inflates the layout, binds the views, and builds a small camera/album picker. When roomId is
 * non-null, it also loads the room detail, which fills the fields and decides which sections are
 * visible. The radio groups and background tiles write into shared fields (privacy, roomState,
 * toneQuality, queueMic, personalShow, roomShowType, bgId). The commit button then sends those
 * fields to updateChatRoom or createChatRoom, depending on creating. Cover images come back
 * through the host activity into updateRoomCover, which uploads the cover directly or holds it
 * until the new room exists.
 */
package cn.welvonia.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.ipresenter.RadioKRoomPresenter;
import cn.welvonia.adapter.ChatRoomBgAdapter;
import cn.welvonia.domain.ChatRoomBgDomain;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.im.account.RoomBgCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FinalConfing;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.widget.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 房间信息编辑弹窗.
 */
public class YYSRadioEditRoomDialog extends BaseDialog implements View.OnClickListener {
    private EditText titleEdit; // 标题
    private ImageView backImage; // 返回键
    private RecyclerView bgRecyclerView; // 背景section
    private ChatRoomBgAdapter bgAdapter;
    private Button commitButton; // 提交
    /**
     * Only read in initViews; when it is null, the constructor's roomType decides which sections
     * are visible.
     */
    private RadioKRoomPresenter presenter;
    /**
     * Host activity, used for image loading, the package manager and startActivityForResult, so
     * picker results arrive at the activity rather than at this dialog.
     */
    private Activity activity;
    /**
     * Room whose detail is queried and updated. It is also sent as the first argument when
     * creating. A null id skips all listener and adapter setup in initListeners.
     */
    private String roomId;
    private LinearLayout roomCoverLayout; //房间封面布局父容器
    private LinearLayout roomBgLayout; //房间背景布局父容器
    private ImageView roomCoverImage; //房间封面
    private View normalSmallView; //普通背景
    private View christSmallView;
    private View blueSmallView; //蓝色背景
    private View purpleSmallView; //紫色背景
    private View greenSmallView; //绿色背景
    private RadioGroup editRoomGroup; //编辑房间组
    private RadioButton publicRadio; //公开房间
    private RadioButton privateRadio; //私密房间
    private EditText passwordEdit; //房间密码
    private RadioGroup roomStateGroup; //房间状态
    private RadioButton roomOpenRadio;
    private RadioButton roomCloseRadio;
    private RadioGroup toneQualityGroup;
    private RadioButton toneHighRadio;
    private RadioButton toneNormalRadio;
    private LinearLayout soundQualityLayout; // 音质选择
    private LinearLayout roomStateLayout; // 是否关闭房间
    private TextView toneTagText;

    /**
     * Backing list shared with bgAdapter; loadBgList replaces its contents in place so the adapter
     * keeps the same list reference.
     */
    private List<ChatRoomBgDomain> bgList = new ArrayList<>();

    /**
     * -1 means no type was given, and initViews then leaves the quality and state sections as
     * inflated.
     */
    private int roomType = -1;
    private int toneQuality = 0; // 0:高音质 1:普音质
    private int privacy = 0; // 是否私密0：否    1：是
    private int roomState = 1; // 房间状态  -1: 关闭 1：开启

    private String roomTitle;
    private String roomPwd;

    /**
     * Background id sent on commit, as a string. The five small tiles set "0" to "4", an adapter
     * item sets its own id, and loaded room detail overwrites it.
     */
    private String bgId = "1"; // 默认背景
    private String affiche; //房间公告

    private RadioGroup micModeGroup; //麦位模式选择按钮组   免费自由麦   队列麦
    private RadioButton queueMicRadio; //队列麦
    private RadioButton freeMicRadio; //自由麦
    // true:队列  false:自由麦
    private boolean queueMic;

    private int personalShow = 0; // 0:不显示个人信息    1:显示个人信息
    private LinearLayout personalShowLayout;
    private RadioGroup personalShowGroup;
    private RadioButton personalShowYesRadio;
    private RadioButton personalShowNoRadio;

    private LinearLayout roomModeLayout; // 房间模式选择布局
    private String roomShowType; // 房间模式
    private RadioButton chatModeRadio; // 聊天模式
    private RadioButton radioModeRadio; // 电台模式
    private RadioButton piaModeRadio; // P 模式
    private RadioButton datingModeRadio;
    private RadioButton pkModeRadio; // PK
    private RadioButton goodVoiceModeRadio; // 好声音
    private RadioButton orderModeRadio; // 派单模式
    private RadioGroup roomModeGroup;

    /**
     * Picker with camera, album and cancel buttons, built once in initHeadDialog and shown from
     * the cover image.
     */
    private BaseDialog headDialog;
    private Button cameraButton;
    private Button albumButton;
    private Button cancelButton;

    /**
     * Chooses the commit path (openRoom vs submitRoomEdit), the button text, and whether a cover
     * is uploaded at once or held in pendingCoverUrl.
     */
    private boolean creating = false; // 是否为创建房间
    /**
     * Cover URL chosen before the room exists; handleOpenResult uploads it against the new room id
     * returned by createChatRoom.
     */
    private String pendingCoverUrl; // 创建房间时暂存封面URL

    /**
     * Fields are only stored here; views do not exist until onCreate has run setContentView.
     */
    public YYSRadioEditRoomDialog(Activity activity, String roomId, int roomType, boolean creating) {
        super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.roomId = roomId;
        this.roomType = roomType;
        this.creating = creating;
    }

    /**
     * The order matters: the content view must be set before any findView, initViews must bind
     * views before initListeners uses them, and initHeadDialog wires its buttons to this dialog's
     * onClick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radio_edit_room_info);
        getWindow().setWindowAnimations(R.style.AnimCenter);
        // Window placement is configured through BaseDialog setters and only takes effect when
        // applyLayoutParams is called afterwards.
        setGravityType(2);
        setWidthPercent(0.0);
        setHeightPercent(0.0);
        applyLayoutParams();
        initViews();
        initListeners();
        // Built eagerly so the cover click in onClick can show it without a null check in the
        // normal case.
        initHeadDialog();
        //加载房间背景
        RoomBgCache.loadBackgrounds();
    }

    /**
     * Binds every view by id and registers this dialog as the click listener for back, commit and
     * cover. The switch in onClick dispatches those clicks by view id.
     */
    private void initViews() {
        backImage = (ImageView) findView(R.id.iv_back);
        titleEdit = (EditText) findView(R.id.et_title_edit_room);
        commitButton = (Button) findView(R.id.btn_commit_edit_room);
        bgRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        roomCoverLayout = (LinearLayout) findView(R.id.ll_roomCover);
        roomBgLayout = (LinearLayout) findView(R.id.ll_room_Bg);
        roomCoverImage = (ImageView) findView(R.id.iv_roomCover);
        normalSmallView = findView(R.id.ll_normal_small);
        christSmallView = findView(R.id.ll_christ_small);
        blueSmallView = findView(R.id.fl_blue_small);
        purpleSmallView = findView(R.id.fl_purple_small);
        greenSmallView = findView(R.id.fl_green_small);
        editRoomGroup = (RadioGroup) findView(R.id.rg_edit_room);
        publicRadio = (RadioButton) findView(R.id.rb_is_public);
        toneQualityGroup = (RadioGroup) findView(R.id.ra_tone_quality);
        soundQualityLayout = (LinearLayout) findView(R.id.ll_sound_quality);
        roomStateLayout = (LinearLayout) findView(R.id.ll_room_state);
        toneHighRadio = (RadioButton) findView(R.id.ra_tone_heigh);
        toneNormalRadio = (RadioButton) findView(R.id.ra_tone_nom);
        toneTagText = (TextView)findView(R.id.tv_toneTag); // 音质选择提示文案
        privateRadio = (RadioButton) findView(R.id.rb_is_private);
        passwordEdit = (EditText) findView(R.id.et_password);
        roomStateGroup = (RadioGroup) findView(R.id.ra_room_state);
        roomOpenRadio = (RadioButton) findView(R.id.ra_room_open);
        roomCloseRadio = (RadioButton) findView(R.id.ra_room_close);
        micModeGroup = (RadioGroup) findView(R.id.rg_edit_room_mic_mode);
        queueMicRadio = (RadioButton) findView(R.id.rb_queue_edit_room_mic_mode);
        freeMicRadio = (RadioButton) findView(R.id.rb_free_edit_room_mic_mode);
        personalShowLayout = (LinearLayout) findView(R.id.ll_personalShow);
        personalShowGroup = (RadioGroup) findView(R.id.rg_personalShow);
        personalShowYesRadio = (RadioButton) findView(R.id.rb_personalShow_yes);
        personalShowNoRadio = (RadioButton) findView(R.id.rb_personalShow_no);
        roomModeLayout = (LinearLayout) findView(R.id.ll_edit_room_room_mode); // 房间模式布局
        chatModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_chat); // 聊天模式
        radioModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_radio); // 电台模式
        piaModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_pia); // P 模式
        datingModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_dating);
        pkModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_pk); // pk模式
        goodVoiceModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_goodvoice); // 好声音模式
        orderModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_order); // 派单模式
        roomModeGroup = (RadioGroup) findView(R.id.rg_edit_room_room_mode); // 房间模式

        backImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        roomCoverImage.setOnClickListener(this);

        // With a presenter, admin types 2, 3 and 4 show quality, state and mode sections and any
        // other value hides them; the local roomType shadows the field inside this branch.
        if (presenter != null) {
            int roomType = presenter.getAdminTypeValue();
            if (2 == roomType || 3 == roomType || 4 == roomType) {
                soundQualityLayout.setVisibility(View.VISIBLE);
                roomStateLayout.setVisibility(View.VISIBLE);
                roomModeLayout.setVisibility(View.VISIBLE);
            } else {
                soundQualityLayout.setVisibility(View.GONE);
                roomStateLayout.setVisibility(View.GONE);
                roomModeLayout.setVisibility(View.GONE);
            }
        } else {
            // Without a presenter, only the constructor type is used: 2 shows quality and state,
            // any other non-negative value hides them, and -1 leaves them untouched. The mode
            // section is not changed here.
            if (roomType >= 0) {
                if (roomType == 2) {
                    soundQualityLayout.setVisibility(View.VISIBLE);
                    roomStateLayout.setVisibility(View.VISIBLE);
                } else {
                    soundQualityLayout.setVisibility(View.GONE);
                    roomStateLayout.setVisibility(View.GONE);
                }
            }
        }
        // The label shows which server call commit will make; the same click lands in onClick
        // either way.
        if (creating) {
            commitButton.setText("开启房间");
        } else {
            commitButton.setText("完成");
        }
    }

    /**
     * Wires the background list, starts the room detail request, and installs the listeners that
     * copy each radio or tile choice into its field. Nothing happens when roomId is null, so
     * bgAdapter stays null in that case.
     */
    private void initListeners() {
        if (roomId != null) {
            // The adapter receives bgList itself, which loadBgList later fills and notifies.
            bgAdapter = new ChatRoomBgAdapter(activity, bgList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            layoutManager.setReverseLayout(false);
            bgRecyclerView.setLayoutManager(layoutManager);
            bgRecyclerView.setAdapter(bgAdapter);
            bgAdapter.setOnItemClickListener(new ChatRoomBgAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ChatRoomBgDomain data, int position) {
                    // A null item is ignored, so bgId keeps its previous value.
                    if (data != null) {
                        // The numeric id is turned into a string because bgId is sent and compared
                        // as text, e.g. id 3 becomes "3".
                        bgId = ""+data.getId();
                        bgAdapter.setSelectedId(data.getId());
                    }
                }
            });

            //加载房间基本信息
            loadRoomInfo();
            // 是否私密选择切换
            editRoomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    // Privacy is 0 for public and 1 for private; submitRoomEdit and openRoom
                    // require a six-character password only when it is 1.
                    switch (checkedId) {
                        case R.id.rb_is_public:
                            privacy = 0;
                            break;
                        case R.id.rb_is_private:
                            privacy = 1;
                            break;
                    }
                }
            });
            // 房间状态选择切换
            roomStateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    // State 1 means open and -1 means closed, matching the values applyRoomInfo
                    // reads from getState.
                    switch (checkedId) {
                        case R.id.ra_room_open: // 开启房间
                            roomState = 1;
                            break;
                        case R.id.ra_room_close:// 关闭房间
                            roomState = -1;
                            break;
                    }
                }
            });
            // 音质选择切换
            toneQualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    // Inverted mapping: the normal-quality button stores 1 and the high-quality
                    // button stores 0, the same encoding getToneQuality returns.
                    switch (checkedId) {
                        case R.id.ra_tone_nom: // 普音质
                            toneQuality = 1;
                            break;
                        case R.id.ra_tone_heigh: // 高音质
                            toneQuality = 0;
                            break;
                    }
                }
            });
            // 麦位模式切换
            micModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // queueMic is turned into the sent mic mode at commit time: true gives 0 and
                    // false gives 1.
                    switch (checkedId) {
                        case R.id.rb_queue_edit_room_mic_mode:
                            queueMic = true;
                            break;
                        case R.id.rb_free_edit_room_mic_mode:
                            queueMic = false;
                            break;
                    }
                }
            });
            // 显示个人信息
            personalShowGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_personalShow_yes:
                            personalShow = 1;
                            break;
                        case R.id.rb_personalShow_no:
                            personalShow = 0;
                            break;
                    }
                }
            });
            // Each mode button stores the string sent as roomShowType; applyRoomInfo checks the
            // buttons using the same strings, so the two mappings must stay in step.
            roomModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // An id that matches no case leaves the previous roomShowType, which stays
                    // null if nothing was loaded or picked.
                    switch (checkedId) {
                        case R.id.rb_edit_room_room_mode_chat:
                            roomShowType = "common";
                            break;
                        case R.id.rb_edit_room_room_mode_radio:
                            roomShowType = "radio_station";
                            break;
                        case R.id.rb_edit_room_room_mode_pia:
                            roomShowType = "pia_pattern";
                            break;
                        case R.id.rb_edit_room_room_mode_dating:
                            roomShowType = "hand_pattern";
                            break;
                        case R.id.rb_edit_room_room_mode_pk:
                            roomShowType = "pk_pattern";
                            break;
                        case R.id.rb_edit_room_room_mode_goodvoice:
                            roomShowType = "good_voice";
                            break;
                        case R.id.rb_edit_room_room_mode_order:
                            roomShowType = "assign_order";
                            break;
                    }
                }
            });

            // 点击事件处理
            normalSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tile sets its own bgId and repaints all five tiles, marking itself with
                    // the select drawable and clearing the rest, so exactly one tile looks
                    // selected.
                    bgId = "1";
                    normalSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });
            // 点击事件处理
            christSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This tile stores "0" even though it sits second in the layout order;
                    // applyRoomInfo uses the same value to highlight it.
                    bgId = "0";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });
            // 点击事件处理
            blueSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bgId = "2";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });
            // 点击事件处理
            purpleSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bgId = "3";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });
            // 点击事件处理
            greenSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bgId = "4";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                }
            });
        }
    }

    /**
     * Creates the photo source picker as a separate BaseDialog with its own layout; its three
     * buttons feed the same onClick switch as the main dialog.
     */
    private void initHeadDialog() {
        headDialog = new BaseDialog(context, R.style.send_gift_dialog);
        headDialog.setContentView(R.layout.dialog_user_info_head);
        headDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        // Gravity and size go through BaseDialog and are applied only by the applyLayoutParams
        // call below.
        headDialog.setGravityType(0);
        headDialog.setCanceledOnTouchOutside(true);
        headDialog.setWidthPercent(0.0);
        // Fixed height in dp, with width left to BaseDialog's handling of 0.0.
        headDialog.setHeightDp(137.0F);
        headDialog.applyLayoutParams();

        // Looked up on headDialog, not on this dialog, because these buttons live in
        // dialog_user_info_head.
        cameraButton = (Button)headDialog.findViewById(R.id.btn_user_camera);
        albumButton = (Button)headDialog.findViewById(R.id.btn_user_album);
        cancelButton = (Button)headDialog.findViewById(R.id.btn_user_cancel);

        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Single click handler for both dialogs, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back does not close the dialog directly; it asks for confirmation first.
                confirmDiscard();
                break;
            case R.id.btn_commit_edit_room:
                // One button drives both flows; creating set in the constructor picks which server
                // call commit makes.
                if (creating) {
                    openRoom();
                } else {
                    submitRoomEdit();
                }
                break;
            case R.id.iv_roomCover: // 点击封面区域 弹出选择操作
                // The isShowing check stops a second click from showing an already visible picker.
                if (headDialog != null && !headDialog.isShowing()) {
                    headDialog.show();
                }
                break;
            case R.id.btn_user_camera: // 拍照
                // On API 23 and above runtime permissions are needed, so the camera opens only
                // when requestCameraAndStorage returns true. Otherwise the picker stays open,
                // because only openCamera dismisses it. Below 23 permissions are granted at
                // install.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (PermissionUtils.requestCameraAndStorage(activity)) {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
                break;
            case R.id.btn_user_album: // 系统相册
                // Also dismisses the picker after starting the gallery intent.
                pickImageFromAlbum();
                break;
            case R.id.btn_user_cancel:
                headDialog.dismiss();
                break;
        }
    }

    /**
     * 获取房间背景列表
     *
     * @param roomShowType 房间展示类型
     */
    public void loadBgList(final String roomShowType) {
        // Asks the chat room service for the background list and hands a successful result to
        // applyBgList. Errors are ignored, so the current list stays.
        IChatRoomServiceImpl.getInstance().loadRoomBgList(5, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                // Unchecked cast: the listener delivers Object and the result is assumed to be a
                // list of ChatRoomBgDomain.
                applyBgList((List<ChatRoomBgDomain>) data);
            }

            @Override
            public void onError(Exception e) {

            }

            public void applyBgList(List<ChatRoomBgDomain> loadData) {
                // A null or empty result leaves the existing backgrounds, so an empty answer never
                // clears what is shown.
                if (loadData != null && loadData.size() > 0) {
                    bgList.clear();
                    bgList.addAll(loadData);

                    // Needs bgAdapter, which initListeners creates only when roomId is non-null.
                    bgAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 获取房间基本信息
     */
    private void loadRoomInfo() {
        // Queries the room detail; applyRoomInfo then copies the values into the shared fields,
        // selects the matching controls and sets section visibility.
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener() {

            @Override
            public void onSuccess(Object data) {
                applyRoomInfo((ChatRoomInfoDomain) data);
            }

            @Override
            public void onError(Exception e) {
                Log.debug("pullChatRoomInfo() onError()");
                showToast("获取房间信息失败，稍后重试~");
                // When editing, a failed load disables commit so unloaded defaults cannot be sent
                // as an update. When creating, commit stays usable.
                if (!creating) {
                    commitButton.setEnabled(false);
                }
            }

            // The fields are assigned directly from the result and the radios are checked
            // afterwards, so the fields hold the loaded values whether or not a listener fires. A
            // null result changes nothing.
            public void applyRoomInfo(ChatRoomInfoDomain result) {
                if (result != null) {
                    roomTitle = result.getRoomTitle();
                    roomPwd = result.getRoomPwd();
                    privacy = result.getIsPrivateRoom();
                    roomState = result.getState();
                    toneQuality = result.getToneQuality();
                    affiche = result.getRoomAffiche();
                    personalShow = result.getPersonalRoomShow();
                    roomShowType = result.getShowType();
                    // Replaces the default "1" with the server value, which must be a numeric
                    // string for the parse below.
                    bgId = result.getRoomBg();

                    // The background list is requested only after room detail arrives; the show
                    // type is passed but the request does not depend on it.
                    loadBgList(result.getShowType());
                    // Integer.parseInt throws NumberFormatException for a null or non-numeric
                    // getRoomBg, which would stop the rest of this method.
                    bgAdapter.setSelectedId(Integer.parseInt(bgId));
                    titleEdit.setText(roomTitle);
                    // The password box is always cleared; the stored password is not shown, so a
                    // private room must get a new six-character password on each submit.
                    passwordEdit.setText("");

                    //房间是否私密
                    if (1 == privacy) {
                        privateRadio.setChecked(true);
                    } else {
                        publicRadio.setChecked(true);
                    }
                    // 房间状态
                    if (roomState == 1) { // 开启
                        roomOpenRadio.setChecked(true);
                    } else { // 关闭
                        roomCloseRadio.setChecked(true);
                    }
                    // 房间背景
                    if (bgId.equals("1")) {
                        // Highlights the tile matching the loaded bgId. A value outside "0" to "4"
                        // leaves all tiles as they were.
                        normalSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);

                    } else if (bgId.equals("0")) {
                        christSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (bgId.equals("2")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (bgId.equals("3")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (bgId.equals("4")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    }
                    // 按房间类型和管理员类型决定背景、封面的显示
                    if (0 == result.getType()) {
                        // Type 0 rooms: admin type 2 shows both background and cover and loads the
                        // cover image, admin type 1 shows only the background section, and any
                        // other admin type hides both.
                        if (2 == result.getAdminType()) {
                            roomBgLayout.setVisibility(View.VISIBLE);
                            roomCoverLayout.setVisibility(View.VISIBLE);
                            // 加载房间封面
                            ImageLoader.getInstance().loadUrl(activity, result.getRoomImage(), R.drawable.default_head_img, roomCoverImage);
                        } else if (1 == result.getAdminType()) {
                            roomBgLayout.setVisibility(View.VISIBLE);
                        } else {
                            roomBgLayout.setVisibility(View.GONE);
                            roomCoverLayout.setVisibility(View.GONE);
                        }
                        // 音质选择提示
                        toneTagText.setVisibility(View.VISIBLE);
                        // VIP等级判断
                        if (result.getVip() >= 10) { // VIP用户可选择音质 其他用户只可选普音质 高音质禁用
                            // A VIP value of 10 or more keeps both quality buttons usable and
                            // checks the one matching toneQuality, e.g. 0 checks high.
                            toneHighRadio.setClickable(true);
                            toneNormalRadio.setClickable(true);

                            if (toneQuality == 0) {
                                toneHighRadio.setChecked(true);
                            } else {
                                toneNormalRadio.setChecked(true);
                            }
                        } else {
                            // Below VIP 10, normal quality is checked and both buttons are made
                            // unclickable. For example, VIP 9 with loaded toneQuality 0 still
                            // shows normal checked and cannot be changed.
                            toneNormalRadio.setChecked(true);
                            toneHighRadio.setClickable(false);
                            toneNormalRadio.setClickable(false);
                        }

                    } else {
                        // Non-type-0 rooms show cover and background when creating, or when a type
                        // 1 or 2 room has child flag 1 and admin type 2; the cover image is loaded
                        // only in this case.
                        if (creating ||
                                ((
                                        2 == result.getType() ||
                                                1 == result.getType()
                                ) &&
                                        1 == result.getChildChatRoom() &&
                                        2 == result.getAdminType())) {
                            roomBgLayout.setVisibility(View.VISIBLE);
                            roomCoverLayout.setVisibility(View.VISIBLE);
                            // 加载房间封面
                            ImageLoader.getInstance().loadUrl(activity, result.getRoomImage(), R.drawable.default_head_img, roomCoverImage);
                        } else if (1 == result.getType() ||
                                2 == result.getType()
                        ) {
                            // Other type 1 or 2 rooms only let the background be changed; the
                            // cover section stays hidden.
                            roomBgLayout.setVisibility(View.VISIBLE);
                            roomCoverLayout.setVisibility(View.GONE);
                        } else {
                            roomBgLayout.setVisibility(View.GONE);
                            roomCoverLayout.setVisibility(View.GONE);
                        }
                        // Outside type 0 the VIP hint is hidden and the buttons stay as inflated,
                        // with the loaded quality checked.
                        toneTagText.setVisibility(View.GONE);
                        if (toneQuality == 0) {
                            toneHighRadio.setChecked(true);
                        } else {
                            toneNormalRadio.setChecked(true);
                        }
                    }

                    //房间麦位模式
                    if (result.getFreeMicrophone() == 0) {
                        // getFreeMicrophone 0 means queue mode, the same encoding commit sends
                        // back: queueMic true gives mic mode 0.
                        queueMic = true;
                        queueMicRadio.setChecked(true);
                    } else {
                        queueMic = false;
                        freeMicRadio.setChecked(true);
                    }

                    // 展示个人信息、房间模式选择
                    if (0 == result.getType()
                            && (2 == result.getAdminType()
                            || 3 == result.getAdminType()
                            || 4 == result.getAdminType())
                    ) {
                        // Type 0 rooms with admin type 2, 3 or 4 get both the personal info choice
                        // and the mode choice.
                        personalShowLayout.setVisibility(View.VISIBLE);
                        roomModeLayout.setVisibility(View.VISIBLE);

                        // 显示个人信息
                        if (personalShow == 1) {
                            personalShowYesRadio.setChecked(true);
                        } else {
                            personalShowNoRadio.setChecked(true);
                        }
                        // 房间模式
                        if ("radio_station".equals(result.getShowType())) {
                            radioModeRadio.setChecked(true);
                        } else if ("pia_pattern".equals(result.getShowType())) {
                            piaModeRadio.setChecked(true);
                        } else if ("hand_pattern".equals(result.getShowType())) {
                            datingModeRadio.setChecked(true);
                        }  else if ("pk_pattern".equals(result.getShowType())) {
                            pkModeRadio.setChecked(true);
                        }  else if ("good_voice".equals(result.getShowType())) {
                            goodVoiceModeRadio.setChecked(true);
                        }  else if ("assign_order".equals(result.getShowType())) {
                            orderModeRadio.setChecked(true);
                        } else {
                            chatModeRadio.setChecked(true);
                        }

                        // The order mode button is hidden after checking, so a room loaded as
                        // "assign_order" still has that button checked but not visible.
                        orderModeRadio.setVisibility(View.GONE);
                    } else {
                        // All other rooms lose the personal info choice; the loaded personalShow
                        // value is still sent on commit.
                        personalShowLayout.setVisibility(View.GONE);
                        // Type 1 or 2 rooms with admin type 2, 3 or 4 get a mode section whose
                        // buttons depend on the room tag.
                        if ((2 == result.getType() || 1 == result.getType())
                                && (
                                2 == result.getAdminType()
                                        || 3 == result.getAdminType()
                                        || 4 == result.getAdminType()
                        )) {
                            // 按房间标签决定各模式按钮的显示
                            int[] tagArray;
                            // Each array lists visibility for chat, radio, pia, dating, pk, good
                            // voice and order, in the order setTagVisibility applies them.
                            long roomTagId = result.getRoomTagId();
                            if (2L == roomTagId) {
                                tagArray = new int[]{
                                        View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE,
                                        View.VISIBLE, View.GONE
                                };
                            } else if (3L == roomTagId) {
                                tagArray = new int[]{
                                        View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE,
                                        View.VISIBLE, View.GONE
                                };
                            } else if (4L == roomTagId) {
                                tagArray = new int[]{
                                        View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE,
                                        View.VISIBLE, View.VISIBLE
                                };
                            } else if (5L == roomTagId) {
                                tagArray = new int[]{
                                        View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE,
                                        View.VISIBLE, View.GONE
                                };
                            } else if (7L == roomTagId) {
                                tagArray = new int[]{
                                        View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE,
                                        View.VISIBLE, View.GONE
                                };
                            } else if (8L == roomTagId) {
                                tagArray = new int[]{
                                        View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
                                        View.VISIBLE, View.GONE
                                };
                            } else if (9L == roomTagId) {
                                // Tags 9 and 10 hide chat, radio and pia and show dating, pk and
                                // good voice; tags 2, 3, 7 and the fallback show only chat and
                                // good voice.
                                tagArray = new int[]{
                                        View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE,
                                        View.VISIBLE, View.GONE
                                };
                            } else if (10L == roomTagId) {
                                tagArray = new int[]{
                                        View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE,
                                        View.VISIBLE, View.GONE
                                };
                            } else {
                                // Any tag not listed above, including 0 or an unknown id, gets
                                // this fallback set.
                                tagArray = new int[]{
                                        View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE,
                                        View.VISIBLE, View.GONE
                                };
                            }
                            // A mode may be checked while its button is hidden, e.g. tag 9 with
                            // show type "common" checks the hidden chat button.
                            setTagVisibility(tagArray);

                            // 房间模式
                            if ("radio_station".equals(result.getShowType())) {
                                radioModeRadio.setChecked(true);
                            } else if ("pia_pattern".equals(result.getShowType())) {
                                piaModeRadio.setChecked(true);
                            } else if ("hand_pattern".equals(result.getShowType())) {
                                datingModeRadio.setChecked(true);
                            }  else if ("pk_pattern".equals(result.getShowType())) {
                                pkModeRadio.setChecked(true);
                            }  else if ("good_voice".equals(result.getShowType())) {
                                goodVoiceModeRadio.setChecked(true);
                            }  else if ("assign_order".equals(result.getShowType())) {
                                orderModeRadio.setChecked(true);
                            } else {
                                chatModeRadio.setChecked(true);
                            }
                            // The layout is shown only after the buttons have their visibility and
                            // checked state.
                            roomModeLayout.setVisibility(View.VISIBLE);
                        } else {
                            // For other rooms the mode section is hidden, but roomShowType keeps
                            // the loaded value and is still sent by submitRoomEdit.
                            roomModeLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Applies a seven-entry visibility array to the mode buttons in a fixed order. A null array or
     * one shorter than seven is ignored, and extra entries are not read.
     */
    private void setTagVisibility(int[] destTags) {
        if (destTags != null && 7 <= destTags.length) {
            chatModeRadio.setVisibility(destTags[0]);
            radioModeRadio.setVisibility(destTags[1]);
            piaModeRadio.setVisibility(destTags[2]);
            datingModeRadio.setVisibility(destTags[3]);
            pkModeRadio.setVisibility(destTags[4]);
            goodVoiceModeRadio.setVisibility(destTags[5]);
            orderModeRadio.setVisibility(destTags[6]);
        }
    }

    /**
     * 房间编辑
     */
    private void submitRoomEdit() {
        // 隐藏输入键盘
        MyUtils.hideKeyboard(context, titleEdit);
        // Title and password are read from the inputs at commit time; the other settings come from
        // fields set by listeners and loaded detail.
        roomTitle = titleEdit.getText().toString();
        roomPwd = passwordEdit.getText().toString();
        // 1：私密房间
        if (privacy == 1) {
            //房间密码为空
            if (TextUtils.isEmpty(roomPwd)) {
                // Private rooms need a password of exactly six characters: empty marks the field
                // with an error, and any other length, such as 5 or 7, shows a toast. Both cases
                // return before any request.
                passwordEdit.setError("输入6位房间密码");
                return;
            } else if (6 != roomPwd.length()) {
                // Public rooms skip these checks, and whatever text is in the box still goes
                // through md5Sixteen below.
                showToast("房间密码需为6位");
                return;
            }
        }
        // The progress dialog is closed in both the success and error callbacks.
        DialogUtils.showProgress(context, "正在提交信息~");

        // 房间麦位模式 0:队列 1:自由
        final int micMode = queueMic ? 0 : 1;
        // Sends all editable fields, including personalShow and roomShowType, with the password
        // hashed by MD5Utils.md5Sixteen instead of sent as typed.
        IChatRoomServiceImpl.getInstance().updateChatRoom(roomId, privacy, roomTitle, bgId,
                MD5Utils.md5Sixteen(roomPwd), roomState, toneQuality, micMode,
                personalShow, roomShowType, new ICommonListener() {

                    @Override
                    public void onSuccess(Object data) {
                        handleSubmitResult((Long) data);
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        showToast("提交失败");
                        DialogUtils.dismissProgress();
                    }

                    public void handleSubmitResult(Long result) {
                        DialogUtils.dismissProgress();
                        // Success is any positive value after intValue, which keeps only the low
                        // 32 bits of the Long; null, zero or negative counts as failure and the
                        // dialog stays open.
                        if (result != null && result.intValue() > 0) {
                            showToast("编辑成功");
                            // 发送房间编辑事件
                            MessageEvent event = new MessageEvent(2002);
                            // The event carries the mic mode just sent (0 queue, 1 free) and uses
                            // code 2002.
                            event.setEventInt(micMode);
                            EventBus.getDefault().post(event);
                            // Closes only after a successful update; failures leave the dialog
                            // open to retry.
                            dismiss();
                        } else {
                            showToast("信息更新失败，稍后重试~");
                        }
                    }
                });
    }

    /**
     * 开启房间
     */
    private void openRoom() {
        // Same input reading and password rules as submitRoomEdit, so a private room again needs
        // exactly six characters.
        MyUtils.hideKeyboard(context, titleEdit);
        roomTitle = titleEdit.getText().toString();
        roomPwd = passwordEdit.getText().toString();
        // 1：私密房间
        if (privacy == 1) {
            //房间密码为空
            if (TextUtils.isEmpty(roomPwd)) {
                passwordEdit.setError("输入6位房间密码");
                return;
            } else if (6 != roomPwd.length()) {
                showToast("房间密码需为6位");
                return;
            }
        }

        // Every branch of handleOpenResult and onError closes this progress dialog.
        DialogUtils.showProgress(context, "正在开启房间~");

        // 房间麦位模式
        final int micMode = queueMic ? 0 : 1;
        // Creation sends the background held in bgId. personalShow
        // and roomShowType are not sent.
        IChatRoomServiceImpl.getInstance().createChatRoom(roomId, privacy, roomTitle, bgId,
                MD5Utils.md5Sixteen(roomPwd), roomState, toneQuality, micMode, new ICommonListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleOpenResult((Long) data);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Failure keeps the dialog open with the entered values for another
                        // attempt.
                        showToast("开启房间失败，请稍后重试~");
                        DialogUtils.dismissProgress();
                    }

                    // The result is a Long code from createChatRoom.
                    public void handleOpenResult(Long result) {
                        DialogUtils.dismissProgress();
                        // Values above 100 are treated as the new room's id; for example 105
                        // counts as success, posts event 2006, and any held cover is uploaded to
                        // room "105".
                        if (result != null && result > 100) {
                            showToast("创建子房间成功");
                            MessageEvent event = new MessageEvent(2006);
                            EventBus.getDefault().post(event);

                            // 延迟更新封面
                            if (!TextUtils.isEmpty(pendingCoverUrl)) {
                                // Uploads the cover held by updateRoomCover against the new room.
                                // The dialog is dismissed right after starting this request,
                                // without waiting for it.
                                IChatRoomServiceImpl.getInstance().updateRoomImage(String.valueOf(result), pendingCoverUrl, new ICommonListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        handleSubRoomCover((Long)data);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        showToast("更新房间封面失败~");
                                    }

                                    public void handleSubRoomCover(Long data) {
                                        // Event 2007 is posted only when the upload returns
                                        // exactly 1.
                                        if (data != null && data == 1) {
                                            // 通知封面已更新
                                            MessageEvent event = new MessageEvent(2007);
                                            EventBus.getDefault().post(event);
                                        }
                                    }
                                });
                            }

                            // Reached only on success; error codes 3, 4 and 5 and all other values
                            // leave the dialog open.
                            dismiss();
                        } else if (result != null && result == 3) {
                            showToast("只有房主才可以创建子房间");
                        } else if (result != null && result == 4) {
                            showToast("当前房间非主房间，不能创建子房间哦~");
                        } else if (result != null && result == 5) {
                            showToast("当前房间子房间数量已达到上限哦~");
                        } else {
                            // Null and every other value up to 100 apart from 3, 4 and 5 land
                            // here, e.g. 0 or 7.
                            showToast("开启房间失败，请稍后重试~");
                        }
                    }
                });
    }

    /**
     * 编辑中缓存退出确认提示
     */
    private void confirmDiscard() {
        // Dismisses only when the user confirms; cancel keeps the dialog and its unsaved edits.
        DialogUtils.showMsgDialog(context, "放弃修改的内容？", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 更新封面
     * @param coverUrl 封面地址
     */
    public void updateRoomCover(final String coverUrl) {
        // Public entry for a chosen cover URL. While creating there is no room id yet, so the URL
        // is kept and only previewed. When editing it is uploaded at once.
        if (creating) {
            // A later call replaces the held URL, so only the last chosen cover is uploaded after
            // creation.
            pendingCoverUrl = coverUrl;
            ImageLoader.getInstance().loadUrl(activity, coverUrl, R.drawable.default_head_img, roomCoverImage);
        } else {
            // When editing, the preview changes only after the server confirms, unlike the
            // creating path, which shows it straight away.
            IChatRoomServiceImpl.getInstance().updateRoomImage(roomId, coverUrl, new ICommonListener() {
                @Override
                public void onSuccess(Object data) {
                    handleCoverResult((Long) data);
                }

                @Override
                public void onError(Exception e) {
                    showToast("更新房间封面失败~");
                }

                public void handleCoverResult(Long result) {
                    // Only a result of exactly 1 counts; it updates the image and posts event
                    // 2007, and anything else shows the failure toast.
                    if (result != null && result == 1) {
                        showToast("更新房间封面成功");
                        ImageLoader.getInstance().loadUrl(activity, coverUrl, R.drawable.default_head_img, roomCoverImage);
                        MessageEvent event = new MessageEvent(2007);
                        EventBus.getDefault().post(event);
                    } else {
                        showToast("更新房间封面失败~");
                    }
                }
            });
        }
    }

    /**
     * Starts an image pick under request code 3001 on the host activity, so the result arrives in
     * the activity's onActivityResult, not here.
     */
    private void pickImageFromAlbum() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        PackageManager packageManager = activity.getPackageManager();
        // If no app handles ACTION_PICK for external images, it falls back to ACTION_GET_CONTENT
        // with an image MIME type.
        if (pickIntent.resolveActivity(packageManager) == null) {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            activity.startActivityForResult(pickIntent, 3001);
        } else {
            activity.startActivityForResult(pickIntent, 3001);
        }
        // The picker closes whether or not an app was found.
        headDialog.dismiss();
    }

    /**
     * Starts image capture under request code 3002, writing the photo to the file at
     * FinalConfing.roomCoverPath rather than returning a thumbnail.
     */
    @SuppressLint("NewApi")
    public void openCamera() {
        PackageManager packageManager = activity.getPackageManager();
        // Devices without the camera feature start nothing, but the picker is still dismissed
        // below.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output target is a file Uri built from the configured path, so the host reads
            // the photo from that path when the result arrives.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FinalConfing.roomCoverPath)));
            activity.startActivityForResult(intent, 3002);
        }
        // Always dismisses the picker, so the user returns to the edit dialog whether or not a
        // camera app started.
        headDialog.dismiss();
    }
}
