/*
 * A modal dialog that edits an existing voice chat room or, in create mode, opens a sub-room under
 * the given room id. onCreate builds the views, and setupListeners then fetches the room's details
 * through IChatRoomServiceImpl. handleRoomInfo copies those details into fields and radio states,
 * and shows or hides sections by room type, admin type, show type and room tag. The radio groups,
 * the background list and the nine small background tiles write user choices back into the same
 * fields, which submitEdit or openRoom read when the commit button is pressed. Cover images are
 * requested from the camera or album with request codes 3002 and 3001 on the host activity,
 * updateRoomCover takes an image URL from outside, and results are announced with EventBus
 * MessageEvents 2002, 2006 and 2007.
 */
package cn.welvonia.activity;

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
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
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
 * 语音-编辑房间
 */
public class YYSEditRoomDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Host activity: it supplies the package manager, starts the camera and album pickers so their
     * results land in its onActivityResult, and is the context for image loading and the
     * background adapter.
     */
    private Activity activity;
    //房间号
    private String roomId;
    //房间标题
    private String roomTitle;
    //房间类型  个人房间：0  群房间：1  频道：2  固定房间：3
    private int roomType = -1;
    //房间密码
    private String roomPassword;
    //房间公告
    private String roomAffiche;
    //房间背景
    private String roomBgId = "1";
    //是否排队麦。0：有队列，1：无队列
    private boolean isQueueMic;


    //音质  0超高品质（高音质） 1标准品质（普通音质）
    private int toneQuality = 0;
    //隐私设置0-公开 1-私密（默认公开）
    private int privacyType = 0;
    //房间状态 -1-关闭（默认打开）  1-打开
    private int roomState = 1;

    //个人房间名片展示。0-不显示（默认） 1-显示
    private int personalShow = 0;
    //展播类型。约唱台：pia_pattern  电台：radio_station  常规:common  轮坐：hand_pattern  pk:pk_pattern (好声音)good_voice (点歌：assign_order)
    private String showType;
    /**
     * Set only by the three-argument constructor. When present, its admin type alone decides in
     * initViews whether the sound-quality and room-state sections show.
     */
    private GroupKRoomPresenter presenter;

    private ImageView backButton;
    private EditText titleEdit;
    private Button commitButton;
    private RecyclerView bgRecyclerView;
    private RadioGroup roomTypeGroup;
    private RadioButton publicRadio;
    private RadioButton privateRadio;
    private RadioGroup roomStateGroup;
    private RadioButton roomOpenRadio;
    private RadioButton roomCloseRadio;
    private RadioGroup toneQualityGroup;
    private EditText passwordEdit;
    private RadioButton toneHighRadio;
    private RadioButton toneNormalRadio;
    private TextView toneTagText;
    private ImageView roomCoverImage;
    //常规
    private View normalSmallView;
    //圣诞节
    private View christSmallView;
    //蓝色
    private View blueSmallView;
    //紫色
    private View purpleSmallView;
    //绿色
    private View greenSmallView;
    //约唱台
    private View piaSmallView;
    //轮坐
    private View datingSmallView;
    //pk
    private View pkSmallView;
    //好声音
    private View goodVoiceSmallView;
    private RadioGroup micModeGroup;
    private RadioButton queueMicRadio;
    private RadioButton freeMicRadio;
    private RadioGroup personalShowGroup;
    private RadioButton personalShowYesRadio;
    private RadioButton personalShowNoRadio;
    private RadioGroup roomModeGroup;
    private RadioButton chatModeRadio;
    private RadioButton radioModeRadio;
    private RadioButton piaModeRadio;
    private RadioButton datingModeRadio;
    private RadioButton pkModeRadio;
    private RadioButton goodVoiceModeRadio;
    private RadioButton orderModeRadio;
    private RadioGroup extTagGroup;
    private RadioButton extTagNormalRadio;
    private RadioButton extTagPkRadio;
    /**
     * Bottom sheet with camera, album and cancel buttons, built once in initCoverDialog and shown
     * when the cover image is tapped.
     */
    private BaseDialog coverDialog;
    private Button cameraButton;
    private Button albumButton;
    private Button cancelButton;

    private LinearLayout soundQualityLayout;//音质
    private LinearLayout roomStateLayout;
    private LinearLayout extTagLayout;//扩展标签
    private LinearLayout personalShowLayout;//名片
    private LinearLayout joinMicModeLayout;//上麦方式
    private LinearLayout roomModeLayout;//房间模式
    private LinearLayout roomCoverLayout;//编辑房间封面
    private LinearLayout roomBgLayout;//编辑房间背景
    /**
     * Backing list for the horizontal background picker. handleBgList clears and refills this same
     * object and then notifies the adapter, so the field is not reassigned.
     */
    private List<ChatRoomBgDomain> bgList = new ArrayList<>();
    /**
     * Created only when roomId is non-null. loadBgByType and handleRoomInfo use it without a null
     * check, so they rely on setupListeners having built it.
     */
    private ChatRoomBgAdapter bgAdapter;
    //创建房间
    private boolean isCreateMode = false;
    /**
     * Cover URL held in create mode until the new room's id is known, and bound by openRoom only
     * after creation succeeds. It stays null in edit mode, where updateRoomCover uploads at once.
     */
    private String coverUrl;

    /**
     * Constructor for either mode: roomType drives section visibility in initViews when no
     * presenter is given, and isCreateMode makes the commit button call openRoom instead of
     * submitEdit.
     */
    public YYSEditRoomDialog(Activity activity, String roomId, int roomType, boolean isCreateMode) {
        super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.roomId = roomId;
        this.roomType = roomType;
        this.isCreateMode = isCreateMode;
    }

    /**
     * Edit-only constructor: isCreateMode keeps its false default and roomType stays -1, so
     * initViews takes visibility from the presenter's admin type.
     */
    public YYSEditRoomDialog(Activity activity, String roomId, GroupKRoomPresenter presenter) {
        super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.roomId = roomId;
        this.presenter = presenter;
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and initViews must
     * run before setupListeners, which wires those views and starts the room-detail request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_room_info);
        getWindow().setWindowAnimations(R.style.AnimCenter);
        setGravityType(2);
        setWidthPercent(0.0);
        setHeightPercent(0.0);
        applyLayoutParams();

        initViews();
        setupListeners();
        initCoverDialog();
        // RoomBgCache is initialised with the host activity after views and listeners are in
        // place; no other code in this class reads it.
        RoomBgCache.init(activity);
    }

    /**
     * Looks up every view, wires the three click targets this dialog handles in onClick, sets
     * section visibility from the presenter or roomType, and labels the commit button for create
     * or edit.
     */
    private void initViews() {
        // Each findView result is cast directly, so each id must belong to a widget of the cast
        // class in the layout or a ClassCastException is thrown here.
        backButton = (ImageView) findView(R.id.iv_back);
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
        piaSmallView = findView(R.id.fl_pia_small);
        datingSmallView = findView(R.id.fl_dating_small);
        pkSmallView = findView(R.id.fl_pk_small);
        goodVoiceSmallView = findView(R.id.fl_goodvoice_small);
        roomTypeGroup = (RadioGroup) findView(R.id.rg_edit_room);
        publicRadio = (RadioButton) findView(R.id.rb_is_public);
        toneQualityGroup = (RadioGroup) findView(R.id.ra_tone_quality);
        soundQualityLayout = (LinearLayout) findView(R.id.ll_sound_quality);
        roomStateLayout = (LinearLayout) findView(R.id.ll_room_state);
        toneHighRadio = (RadioButton) findView(R.id.ra_tone_heigh);
        toneNormalRadio = (RadioButton) findView(R.id.ra_tone_nom);
        toneTagText = (TextView) findView(R.id.tv_toneTag);
        privateRadio = (RadioButton) findView(R.id.rb_is_private);
        passwordEdit = (EditText) findView(R.id.et_password);
        roomStateGroup = (RadioGroup) findView(R.id.ra_room_state);
        roomOpenRadio = (RadioButton) findView(R.id.ra_room_open);
        roomCloseRadio = (RadioButton) findView(R.id.ra_room_close);
        extTagLayout = (LinearLayout) findView(R.id.ll_room_extTag);
        extTagGroup = (RadioGroup) findView(R.id.rg_room_extTag);
        extTagNormalRadio = (RadioButton) findView(R.id.rb_extTag_normal);
        extTagPkRadio = (RadioButton) findView(R.id.rb_extTag_pk);
        micModeGroup = (RadioGroup) findView(R.id.rg_edit_room_mic_mode);
        queueMicRadio = (RadioButton) findView(R.id.rb_queue_edit_room_mic_mode);
        freeMicRadio = (RadioButton) findView(R.id.rb_free_edit_room_mic_mode);
        personalShowLayout = (LinearLayout) findView(R.id.ll_personalShow);
        personalShowGroup = (RadioGroup) findView(R.id.rg_personalShow);
        personalShowYesRadio = (RadioButton) findView(R.id.rb_personalShow_yes);
        personalShowNoRadio = (RadioButton) findView(R.id.rb_personalShow_no);
        joinMicModeLayout = (LinearLayout) findView(R.id.ll_joinMicMode);
        roomModeLayout = (LinearLayout) findView(R.id.ll_edit_room_room_mode);
        chatModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_chat);
        radioModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_radio);
        piaModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_pia);
        datingModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_dating);
        pkModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_pk);
        goodVoiceModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_goodvoice);
        orderModeRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_order);
        roomModeGroup = (RadioGroup) findView(R.id.rg_edit_room_room_mode);

        // Only these three go through onClick; the radio groups and background tiles get their own
        // listeners in setupListeners.
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        roomCoverImage.setOnClickListener(this);

        // The presenter takes precedence over roomType. Example: presenter admin type 2 shows
        // sound quality and room state, and any other admin type hides both. Without a presenter,
        // roomType 2 also shows the room-mode section, and the default -1 skips the block, leaving
        // the layout's own visibility.
        if (presenter != null) {
            if (presenter.getAdminType() == 2) {
                soundQualityLayout.setVisibility(View.VISIBLE);
                roomStateLayout.setVisibility(View.VISIBLE);
            } else {
                soundQualityLayout.setVisibility(View.GONE);
                roomStateLayout.setVisibility(View.GONE);
            }
        } else if (roomType >= 0) {
            if (roomType == 2) {
                soundQualityLayout.setVisibility(View.VISIBLE);
                roomStateLayout.setVisibility(View.VISIBLE);
                roomModeLayout.setVisibility(View.VISIBLE);
            } else {
                soundQualityLayout.setVisibility(View.GONE);
                roomStateLayout.setVisibility(View.GONE);
                roomModeLayout.setVisibility(View.GONE);
            }
        }
        // The label only reflects the mode; onClick reads isCreateMode again to choose between
        // openRoom and submitEdit.
        if (isCreateMode) {
            commitButton.setText("开启房间");
        } else {
            commitButton.setText("完成");
        }
    }

    /**
     * Everything here, including the room-detail request, depends on a non-null roomId. With a
     * null id the list gets no adapter, no radio group reports changes and the background tiles do
     * nothing.
     */
    private void setupListeners() {
        if (roomId != null) {
            bgAdapter = new ChatRoomBgAdapter(activity, bgList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            bgRecyclerView.setLayoutManager(layoutManager);
            bgRecyclerView.setAdapter(bgAdapter);
            // Picking a server-provided background stores its numeric id as text, the same string
            // form the tiles and the update calls use. A null domain is ignored. The tiles below
            // write the same roomBgId, so the last tap wins.
            bgAdapter.setOnItemClickListener(new ChatRoomBgAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ChatRoomBgDomain domain, int postion) {
                    if (domain != null) {
                        roomBgId = domain.getId() + "";
                        bgAdapter.setSelectedId(domain.getId());
                    }
                }
            });
            // Starts the room-detail request that fills the form. The listeners below then
            // translate user choices into the same fields that handleRoomInfo fills.
            loadRoomInfo();
            // Maps the privacy buttons onto privacyType: 0 for public and 1 for private.
            // submitEdit and openRoom demand a 6-character password only when it is 1.
            roomTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_is_public:
                            privacyType = 0;
                            break;
                        case R.id.rb_is_private:
                            privacyType = 1;
                            break;
                    }
                }
            });
            // roomState uses 1 for open and -1 for closed, not 0. This matches handleRoomInfo,
            // where any value other than 1 selects the closed button.
            roomStateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.ra_room_open:
                            roomState = 1;
                            break;
                        case R.id.ra_room_close:
                            roomState = -1;
                            break;
                    }
                }
            });
            // toneQuality is 0 for the high button and 1 for the normal one; handleRoomInfo treats
            // 0 as high and anything else as normal.
            toneQualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.ra_tone_nom:
                            toneQuality = 1;
                            break;
                        case R.id.ra_tone_heigh:
                            toneQuality = 0;
                            break;
                    }
                }
            });
            // Stored as a boolean here and converted at submit time: true becomes freeMic 0 and
            // false becomes 1.
            micModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_queue_edit_room_mic_mode:
                            isQueueMic = true;
                            break;
                        case R.id.rb_free_edit_room_mic_mode:
                            isQueueMic = false;
                            break;
                    }
                }
            });

            // personalShow is 1 to show and 0 to hide. Only submitEdit sends it; openRoom does not
            // pass it.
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
            // This pair switches showType between hand_pattern and pk_pattern, so it shares
            // showType with the room-mode group below, and whichever group changed last sets the
            // value sent.
            extTagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_extTag_normal:
                            showType = "hand_pattern";
                            break;
                        case R.id.rb_extTag_pk:
                            showType = "pk_pattern";
                            break;
                    }
                }
            });

            // Each room-mode button maps to one showType string that submitEdit sends.
            // loadBgByType reads the same strings, but in this class it is called only with the
            // server's showType, not with these choices.
            roomModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_edit_room_room_mode_chat:
                            showType = "common";
                            break;
                        case R.id.rb_edit_room_room_mode_radio:
                            showType = "radio_station";
                            break;
                        case R.id.rb_edit_room_room_mode_pia:
                            showType = "pia_pattern";
                            break;
                        case R.id.rb_edit_room_room_mode_dating:
                            showType = "hand_pattern";
                            break;
                        case R.id.rb_edit_room_room_mode_pk:
                            showType = "pk_pattern";
                            break;
                        case R.id.rb_edit_room_room_mode_goodvoice:
                            showType = "good_voice";
                            break;
                        case R.id.rb_edit_room_room_mode_order:
                            showType = "assign_order";
                            break;
                    }
                }
            });

            // The nine tiles behave as one single-choice group handled by hand. Each click sets
            // roomBgId to its own fixed id from "0" to "8", paints itself with room_item_bg_select
            // and paints the other eight transparent. Example: tapping the blue tile gives
            // roomBgId "2".
            normalSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomBgId = "1";
                    normalSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    piaSmallView.setBackgroundResource(R.drawable.trancolor);
                    datingSmallView.setBackgroundResource(R.drawable.trancolor);
                    pkSmallView.setBackgroundResource(R.drawable.trancolor);
                    goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });

            // This tile uses id "0" although it sits second. handleRoomInfo hides it for
            // hand_pattern, pk_pattern, good_voice and assign_order rooms.
            christSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomBgId = "0";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    piaSmallView.setBackgroundResource(R.drawable.trancolor);
                    datingSmallView.setBackgroundResource(R.drawable.trancolor);
                    pkSmallView.setBackgroundResource(R.drawable.trancolor);
                    goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });

            blueSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomBgId = "2";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    piaSmallView.setBackgroundResource(R.drawable.trancolor);
                    datingSmallView.setBackgroundResource(R.drawable.trancolor);
                    pkSmallView.setBackgroundResource(R.drawable.trancolor);
                    goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });

            purpleSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomBgId = "3";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    piaSmallView.setBackgroundResource(R.drawable.trancolor);
                    datingSmallView.setBackgroundResource(R.drawable.trancolor);
                    pkSmallView.setBackgroundResource(R.drawable.trancolor);
                    goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });

            greenSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomBgId = "4";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    piaSmallView.setBackgroundResource(R.drawable.trancolor);
                    datingSmallView.setBackgroundResource(R.drawable.trancolor);
                    pkSmallView.setBackgroundResource(R.drawable.trancolor);
                    goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });

            piaSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomBgId = "5";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    piaSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    datingSmallView.setBackgroundResource(R.drawable.trancolor);
                    pkSmallView.setBackgroundResource(R.drawable.trancolor);
                    goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });

            datingSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomBgId = "6";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    piaSmallView.setBackgroundResource(R.drawable.trancolor);
                    datingSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    pkSmallView.setBackgroundResource(R.drawable.trancolor);
                    goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });

            pkSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomBgId = "7";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    piaSmallView.setBackgroundResource(R.drawable.trancolor);
                    datingSmallView.setBackgroundResource(R.drawable.trancolor);
                    pkSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                }
            });

            // Id "8" is the highest tile id. handleRoomInfo's highlighting chain covers only "0"
            // to "8", so any other stored id leaves every tile as the layout drew it.
            goodVoiceSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomBgId = "8";
                    normalSmallView.setBackgroundResource(R.drawable.trancolor);
                    christSmallView.setBackgroundResource(R.drawable.trancolor);
                    blueSmallView.setBackgroundResource(R.drawable.trancolor);
                    purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                    greenSmallView.setBackgroundResource(R.drawable.trancolor);
                    piaSmallView.setBackgroundResource(R.drawable.trancolor);
                    datingSmallView.setBackgroundResource(R.drawable.trancolor);
                    pkSmallView.setBackgroundResource(R.drawable.trancolor);
                    goodVoiceSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                }
            });
        }
    }

    /**
     * Builds the cover picker sheet once. Its buttons route to this dialog's onClick, so their ids
     * share one switch with the main form's buttons.
     */
    private void initCoverDialog() {
        coverDialog = new BaseDialog(context, R.style.send_gift_dialog);
        coverDialog.setContentView(R.layout.dialog_user_info_head);
        coverDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        coverDialog.setGravityType(0);
        coverDialog.setCanceledOnTouchOutside(true);
        coverDialog.setWidthPercent(0.0);
        coverDialog.setHeightDp(137.0F);

        coverDialog.applyLayoutParams();
        // Looked up through the sheet, not the main dialog, because these buttons live in the
        // sheet's own layout.
        cameraButton = (Button) coverDialog.findViewById(R.id.btn_user_camera);
        albumButton = (Button) coverDialog.findViewById(R.id.btn_user_album);
        cancelButton = (Button) coverDialog.findViewById(R.id.btn_user_cancel);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Single dispatcher for the back, commit and cover clicks of this dialog and for the three
     * buttons of the cover sheet.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回取消
                confirmDiscard();
                break;
            case R.id.btn_commit_edit_room://完成，保存
                if (isCreateMode) {
                    openRoom();
                } else {
                    submitEdit();
                }
                break;
            case R.id.iv_roomCover://选择封面
                // A second tap while the sheet is showing does nothing, and a null sheet is
                // ignored.
                if (coverDialog != null && !coverDialog.isShowing()) {
                    coverDialog.show();
                }
                break;
            case R.id.btn_user_camera:// 拍照
                // From Android 6.0 on, the camera opens only when the permission helper returns
                // true. Otherwise nothing starts and the sheet stays up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.requestCameraAndStorage(activity)) {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
                break;
            case R.id.btn_user_album:// 打开相册
                openAlbum();
                break;
            case R.id.btn_user_cancel:
                coverDialog.dismiss();
                break;
        }
    }

    /**
     * Maps a show type to the numeric background category passed to the service, then replaces the
     * list on success. Example: "pk_pattern" gives 10 and "assign_order" gives 4, while "common",
     * "radio_station", null or any unknown string give -1.
     */
    public void loadBgByType(String showType) {
        int type = -1;
        if ("pia_pattern".equals(showType)) {
            type = 8;
        } else if ("hand_pattern".equals(showType)) {
            type = 9;
        } else if ("pk_pattern".equals(showType)) {
            type = 10;
        } else if ("good_voice".equals(showType)) {
            type = 11;
        } else if ("assign_order".equals(showType)) {
            type = 4;
        }
        IChatRoomServiceImpl.getInstance().loadRoomBgList(type, new ICommonListener<List<ChatRoomBgDomain>>() {
            @Override
            public void onSuccess(List<ChatRoomBgDomain> list) {
                handleBgList(list);
            }

            // A null or empty result leaves the previous choices in place instead of blanking the
            // list.
            private void handleBgList(List<ChatRoomBgDomain> list) {
                if (list != null && list.size() > 0) {
                    bgList.clear();
                    bgList.addAll(list);
                    bgAdapter.notifyDataSetChanged();
                }
            }

            // Errors are swallowed, so the list keeps whatever it held, which is empty on the
            // first load.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Fetches the room by roomId and pushes each stored setting into the fields and widgets. This
     * is what lets an edit submit the room's current values instead of the field defaults.
     */
    private void loadRoomInfo() {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain info) {
                handleRoomInfo(info);
            }

            // A null info is ignored, which leaves the form on its defaults.
            private void handleRoomInfo(ChatRoomInfoDomain info) {
                if (info != null) {
                    roomTitle = info.getRoomTitle();
                    roomPassword = info.getRoomPwd();
                    privacyType = info.getIsPrivateRoom();
                    roomState = info.getState();
                    toneQuality = info.getToneQuality();
                    roomAffiche = info.getRoomAffiche();
                    personalShow = info.getPersonalRoomShow();
                    showType = info.getShowType();
                    roomBgId = info.getRoomBg();

                    // Reloads the background list for this room's show type. The adapter selection
                    // set on the next line does not wait for that list.
                    loadBgByType(info.getShowType());

                    // Integer.parseInt throws NumberFormatException on null or non-numeric text,
                    // so the stored background id must be decimal text or the rest of this handler
                    // does not run.
                    bgAdapter.setSelectedId(Integer.parseInt(roomBgId));

                    titleEdit.setText(roomTitle);
                    // The password box is always left empty. Submitting a private room therefore
                    // requires typing a 6-character password again, because submitEdit rejects an
                    // empty box.
                    passwordEdit.setText("");

                    if (1 == privacyType) {
                        privateRadio.setChecked(true);
                    } else {
                        publicRadio.setChecked(true);
                    }
                    if (roomState == 1) {
                        roomOpenRadio.setChecked(true);
                    } else {
                        roomCloseRadio.setChecked(true);
                    }
                    // Highlights the matching tile. Ids outside "0" to "8", such as a server
                    // background picked from the list, leave every tile's background unchanged.
                    if (roomBgId.equals("1")) {
                        normalSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                        piaSmallView.setBackgroundResource(R.drawable.trancolor);
                        datingSmallView.setBackgroundResource(R.drawable.trancolor);
                        pkSmallView.setBackgroundResource(R.drawable.trancolor);
                        goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (roomBgId.equals("0")) {
                        christSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                        piaSmallView.setBackgroundResource(R.drawable.trancolor);
                        datingSmallView.setBackgroundResource(R.drawable.trancolor);
                        pkSmallView.setBackgroundResource(R.drawable.trancolor);
                        goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (roomBgId.equals("2")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                        piaSmallView.setBackgroundResource(R.drawable.trancolor);
                        datingSmallView.setBackgroundResource(R.drawable.trancolor);
                        pkSmallView.setBackgroundResource(R.drawable.trancolor);
                        goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (roomBgId.equals("3")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                        piaSmallView.setBackgroundResource(R.drawable.trancolor);
                        datingSmallView.setBackgroundResource(R.drawable.trancolor);
                        pkSmallView.setBackgroundResource(R.drawable.trancolor);
                        goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (roomBgId.equals("4")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        piaSmallView.setBackgroundResource(R.drawable.trancolor);
                        datingSmallView.setBackgroundResource(R.drawable.trancolor);
                        pkSmallView.setBackgroundResource(R.drawable.trancolor);
                        goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (roomBgId.equals("5")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                        piaSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        datingSmallView.setBackgroundResource(R.drawable.trancolor);
                        pkSmallView.setBackgroundResource(R.drawable.trancolor);
                        goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (roomBgId.equals("6")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                        piaSmallView.setBackgroundResource(R.drawable.trancolor);
                        datingSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        pkSmallView.setBackgroundResource(R.drawable.trancolor);
                        goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (roomBgId.equals("7")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                        piaSmallView.setBackgroundResource(R.drawable.trancolor);
                        datingSmallView.setBackgroundResource(R.drawable.trancolor);
                        pkSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                        goodVoiceSmallView.setBackgroundResource(R.drawable.trancolor);
                    } else if (roomBgId.equals("8")) {
                        christSmallView.setBackgroundResource(R.drawable.trancolor);
                        normalSmallView.setBackgroundResource(R.drawable.trancolor);
                        blueSmallView.setBackgroundResource(R.drawable.trancolor);
                        purpleSmallView.setBackgroundResource(R.drawable.trancolor);
                        greenSmallView.setBackgroundResource(R.drawable.trancolor);
                        piaSmallView.setBackgroundResource(R.drawable.trancolor);
                        datingSmallView.setBackgroundResource(R.drawable.trancolor);
                        pkSmallView.setBackgroundResource(R.drawable.trancolor);
                        goodVoiceSmallView.setBackgroundResource(R.drawable.room_item_bg_select);
                    }
                    // Type 0 rooms: admin type 2 (owner, per the inline note) may change
                    // background and cover, and the current cover is loaded. Admin type 1 may
                    // change the background only, and the cover section keeps its layout
                    // visibility. Other admin types see neither.
                    if (info.getType() == 0) {
                        if (info.getAdminType() == 2) {//房主可编辑封面图片
                            roomBgLayout.setVisibility(View.VISIBLE);
                            roomCoverLayout.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().loadUrl(activity, info.getRoomImage(), R.drawable.default_head_img, roomCoverImage);
                        } else if (1 == info.getAdminType()) {
                            roomBgLayout.setVisibility(View.VISIBLE);
                        } else {
                            roomBgLayout.setVisibility(View.GONE);
                            roomCoverLayout.setVisibility(View.GONE);
                        }
                        toneTagText.setVisibility(View.VISIBLE);
                        // High quality is selectable only at vip 10 or above. Example: at vip 9
                        // the normal button is forced on and both buttons stop accepting clicks,
                        // so the user can't pick high quality here.
                        if (info.getVip() >= 10) {
                            toneHighRadio.setClickable(true);
                            toneNormalRadio.setClickable(true);
                            if (toneQuality == 0) {
                                toneHighRadio.setChecked(true);
                            } else {
                                toneNormalRadio.setChecked(true);
                            }
                        } else {
                            toneNormalRadio.setChecked(true);
                            toneHighRadio.setClickable(false);
                            toneNormalRadio.setClickable(false);
                        }
                    } else {//子房间类型
                        // Other types: the cover is editable in create mode, or for a type 1 or 2
                        // room with child flag 1 and admin type 2. Because && binds tighter than
                        // ||, create mode alone is enough. Otherwise type 1 and 2 rooms still
                        // allow background edits, and the cover is hidden.
                        if (isCreateMode
                                || (info.getType() == 1 || info.getType() == 2) && info.getChildChatRoom() == 1 && info.getAdminType() == 2) {
                            roomBgLayout.setVisibility(View.VISIBLE);
                            roomCoverLayout.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().loadUrl(activity, info.getRoomImage(), R.drawable.default_head_img, roomCoverImage);
                        } else {
                            if (info.getType() == 1 || info.getType() == 2) {//可编辑房间背景
                                roomBgLayout.setVisibility(View.VISIBLE);
                            } else {
                                roomBgLayout.setVisibility(View.GONE);
                            }
                            roomCoverLayout.setVisibility(View.GONE);
                        }
                        // For these types the tone tag is hidden and no VIP lock applies; the
                        // stored tone quality is shown as it is.
                        toneTagText.setVisibility(View.GONE);
                        if (toneQuality == 0) {
                            toneHighRadio.setChecked(true);
                        } else {
                            toneNormalRadio.setChecked(true);
                        }
                    }
                    // These four show types hide the join-mic choice and the "0" tile. submitEdit
                    // also forces queue mode for radio_station, whose join-mic choice stays
                    // visible here but is overridden on submit.
                    if (!"hand_pattern".equals(info.getShowType())
                            && !"pk_pattern".equals(info.getShowType())
                            && !"good_voice".equals(info.getShowType())
                            && !"assign_order".equals(info.getShowType())) {
                        joinMicModeLayout.setVisibility(View.VISIBLE);
                    } else {
                        christSmallView.setVisibility(View.GONE);
                        joinMicModeLayout.setVisibility(View.GONE);
                    }
                    // The extension tag pair appears only when editing a room that is not type 0
                    // and is already in hand_pattern or pk_pattern. The check below mirrors the
                    // show type: pk_pattern selects pk, and anything else selects normal.
                    if (!isCreateMode && info.getType() != 0 && ("hand_pattern".equals(info.getShowType()) || "pk_pattern".equals(info.getShowType()))) {
                        extTagLayout.setVisibility(View.VISIBLE);
                    } else {
                        extTagLayout.setVisibility(View.GONE);
                    }
                    if ("pk_pattern".equals(info.getShowType())) {
                        extTagPkRadio.setChecked(true);
                    } else {
                        extTagNormalRadio.setChecked(true);
                    }
                    // freeMicrophone 0 means queued, matching submitEdit's encoding. Both the
                    // field and the button are set, so the value holds even if the user never taps
                    // the group.
                    if (info.getFreeMicrophone() == 0) {
                        isQueueMic = true;
                        queueMicRadio.setChecked(true);
                    } else {
                        isQueueMic = false;
                        freeMicRadio.setChecked(true);
                    }
                    // Type 0 rooms with admin type 2, 3 or 4 get the personal card option and the
                    // full room-mode list except the order button, which is hidden after the
                    // current mode is checked.
                    if (info.getType() == 0 &&
                            (2 == info.getAdminType()
                                    || 3 == info.getAdminType()
                                    || 4 == info.getAdminType())) {
                        personalShowLayout.setVisibility(View.VISIBLE);
                        roomModeLayout.setVisibility(View.VISIBLE);
                        if (personalShow == 1) {
                            personalShowYesRadio.setChecked(true);
                        } else {
                            personalShowNoRadio.setChecked(true);
                        }
                        if ("radio_station".equals(info.getShowType())) {
                            radioModeRadio.setChecked(true);
                        } else if ("pia_pattern".equals(info.getShowType())) {
                            piaModeRadio.setChecked(true);
                        } else if ("hand_pattern".equals(info.getShowType())) {
                            datingModeRadio.setChecked(true);
                        } else if ("pk_pattern".equals(info.getShowType())) {
                            pkModeRadio.setChecked(true);
                        } else if ("good_voice".equals(info.getShowType())) {
                            goodVoiceModeRadio.setChecked(true);
                        } else if ("assign_order".equals(info.getShowType())) {
                            orderModeRadio.setChecked(true);
                        } else {
                            chatModeRadio.setChecked(true);
                        }
                        orderModeRadio.setVisibility(View.GONE);
                    } else {
                        personalShowLayout.setVisibility(View.GONE);
                        // Type 1 and 2 rooms with the same admin types get room modes limited by
                        // tag. The array order is chat, radio, pia, dating, pk, good voice, order.
                        // Example: tag 9 or 10 shows dating, pk and good voice only. Tag 4 shows
                        // chat, good voice and order, tag 5 adds radio to chat and good voice, tag
                        // 8 adds pia, and any other tag, such as 2, 3 or 7, shows chat and good
                        // voice.
                        if ((info.getType() == 2 || info.getType() == 1) &&
                                (2 == info.getAdminType()
                                        || 3 == info.getAdminType()
                                        || 4 == info.getAdminType())) {
                            // 按房间标签决定可选的房间模式：聊天、电台、约唱台、轮坐、pk、好声音、点歌
                            long tagId = info.getRoomTagId();
                            int[] array = null;
                            if (2L == tagId) {
                                array = new int[]{View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE};
                            } else if (3L == tagId) {
                                array = new int[]{View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE};
                            } else if (4L == tagId) {
                                array = new int[]{View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE};
                            } else if (5L == tagId) {
                                array = new int[]{View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE};
                            } else if (7L == tagId) {
                                array = new int[]{View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE};
                            } else if (8L == tagId) {
                                array = new int[]{View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE};
                            } else if (9L == tagId) {
                                array = new int[]{View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE};
                            } else if (10L == tagId) {
                                array = new int[]{View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE};
                            } else {
                                array = new int[]{View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE};
                            }
                            setTagVisibility(array);
                            // An unmatched or null show type falls back to the chat button.
                            if ("radio_station".equals(info.getShowType())) {
                                radioModeRadio.setChecked(true);
                            } else if ("pia_pattern".equals(info.getShowType())) {
                                piaModeRadio.setChecked(true);
                            } else if ("hand_pattern".equals(info.getShowType())) {
                                datingModeRadio.setChecked(true);
                            } else if ("pk_pattern".equals(info.getShowType())) {
                                pkModeRadio.setChecked(true);
                            } else if ("good_voice".equals(info.getShowType())) {
                                goodVoiceModeRadio.setChecked(true);
                            } else if ("assign_order".equals(info.getShowType())) {
                                orderModeRadio.setChecked(true);
                            } else {
                                chatModeRadio.setChecked(true);
                            }
                            roomModeLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Without an eligible type and admin type, the mode section is hidden
                            // entirely.
                            roomModeLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the form keeps its field defaults, so an edit can't be submitted.
                Log.e("pullChatRoomInfo() onError()");
                showToast("获取房间信息失败，稍后重试~");
                // Only edit mode disables commit; in create mode a room can still be opened with
                // the field defaults.
                if (!isCreateMode) {
                    commitButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Applies seven View visibility constants in fixed button order. A null or shorter array
     * changes nothing, and entries beyond the seventh are ignored.
     */
    private void setTagVisibility(int[] visibility) {
        if (visibility != null && 7 <= visibility.length) {
            chatModeRadio.setVisibility(visibility[0]);
            radioModeRadio.setVisibility(visibility[1]);
            piaModeRadio.setVisibility(visibility[2]);
            datingModeRadio.setVisibility(visibility[3]);
            pkModeRadio.setVisibility(visibility[4]);
            goodVoiceModeRadio.setVisibility(visibility[5]);
            orderModeRadio.setVisibility(visibility[6]);
        }
    }

    /**
     * Reads the title and password from the form, checks the password rule for private rooms,
     * derives the mic mode and sends every field in one update. The dialog stays open on any
     * failure.
     */
    private void submitEdit() {
        MyUtils.hideKeyboard(context, titleEdit);
        roomTitle = titleEdit.getText().toString();
        roomPassword = passwordEdit.getText().toString();
        // Example: a private room with "12345" fails the length check with a toast, an empty box
        // shows an inline error, and a public room skips both. The length counts characters, so
        // any 6 characters pass.
        if (privacyType == 1) {//加密
            if (TextUtils.isEmpty(roomPassword)) {
                passwordEdit.setError("输入6位房间密码");
                return;
            } else if (6 != roomPassword.length()) {
                showToast("房间密码需为6位");
                return;
            }
        }
        // The progress dialog is dismissed in both callbacks; the validation returns above happen
        // before it is shown.
        DialogUtils.showProgress(context, "正在提交信息~");
        // 排队模式
        int _freeMic = 1;
        // Example: queue button on and showType "common" gives 0; free button with "common" gives
        // 1; free button with "radio_station" still gives 0.
        if (isQueueMic) {
            _freeMic = 0;
        }
        // 以下模式固定为排队模式
        if ("radio_station".equals(showType)
                || "hand_pattern".equals(showType)
                || "pk_pattern".equals(showType)
                || "good_voice".equals(showType)
                || "assign_order".equals(showType)) {
            _freeMic = 0;
        }
        // A final copy is needed because _freeMic is reassigned and so can't be captured by the
        // anonymous callback. It becomes the event's int, so receivers get the mode actually
        // saved.
        final int micMode = _freeMic;
        // The password is hashed and sent even for a public room with an empty box, and the title
        // is sent as typed, with no emptiness check.
        IChatRoomServiceImpl.getInstance().updateChatRoom(roomId, privacyType, roomTitle,
                roomBgId, MD5Utils.md5Sixteen(roomPassword),
                roomState, toneQuality, _freeMic, personalShow, showType, new ICommonListener<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        handleUpdateResult(result);
                    }

                    private void handleUpdateResult(Long result) {
                        DialogUtils.dismissProgress();
                        // Any positive result is success. Null, zero or a negative value keeps the
                        // dialog open with a toast. Event 2002 carries the saved mic mode.
                        if (result != null && result.intValue() > 0) {
                            showToast("编辑成功");
                            MessageEvent messageEvent = new MessageEvent(2002);
                            messageEvent.setEventInt(micMode);
                            EventBus.getDefault().post(messageEvent);
                            dismiss();
                        } else {
                            showToast("信息更新失败，稍后重试~");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        showToast("提交失败");
                        DialogUtils.dismissProgress();
                    }
                });
    }

    /**
     * Creates a sub-room under roomId with the same password rule as submitEdit, but without
     * forced queue mode and without sending personalShow or showType.
     */
    private void openRoom() {
        MyUtils.hideKeyboard(context, titleEdit);
        roomTitle = titleEdit.getText().toString();
        roomPassword = passwordEdit.getText().toString();
        if (privacyType == 1) {//加密
            if (TextUtils.isEmpty(roomPassword)) {
                passwordEdit.setError("输入6位房间密码");
                return;
            } else if (6 != roomPassword.length()) {
                showToast("房间密码需为6位");
                return;
            }
        }
        DialogUtils.showProgress(context, "正在开启房间~");
        // 排队模式
        int _freeMic = 1;
        if (isQueueMic) {
            _freeMic = 0;
        }
        IChatRoomServiceImpl.getInstance().createChatRoom(roomId, privacyType, roomTitle,
                roomBgId, MD5Utils.md5Sixteen(roomPassword), roomState, toneQuality, _freeMic, new ICommonListener<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        handleCreateResult(result);
                    }

                    // The progress dialog is dismissed first, whatever the outcome.
                    private void handleCreateResult(Long result) {
                        DialogUtils.dismissProgress();
                        // Here a result above 100 is the new room's id. Results 3, 4 and 5 are
                        // specific refusals, and anything else, including null or 6 to 100, is a
                        // generic failure. Example: 105 creates room 105 and, if a cover was
                        // chosen, binds it to "105".
                        if (result != null && result > 100) {//成功
                            showToast("创建子房间成功");
                            MessageEvent messageEvent = new MessageEvent(2006);//创建成功
                            EventBus.getDefault().post(messageEvent);
                            // The cover is bound to the new room in a follow-up request. dismiss
                            // runs without waiting for it, and its outcome is reported by event
                            // 2007 or a toast.
                            if (!TextUtils.isEmpty(coverUrl)) {
                                IChatRoomServiceImpl.getInstance().updateRoomImage(String.valueOf(result), coverUrl, new ICommonListener<Long>() {

                                    @Override
                                    public void onSuccess(Long result) {
                                        handleBindResult(result);
                                    }

                                    private void handleBindResult(Long result) {
                                        // Only exactly 1 counts as a bound cover, the same test
                                        // updateRoomCover uses.
                                        if (result != null && result.longValue() == 1L) {
                                            MessageEvent messageEvent = new MessageEvent(2007);
                                            EventBus.getDefault().post(messageEvent);
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        showToast("更新房间封面失败~");
                                    }
                                });
                            }
                            dismiss();
                        } else if (result != null && result.longValue() == 3L) {
                            showToast("只有房主才可以创建子房间");
                        } else if (result != null && result.longValue() == 4L) {
                            showToast("当前房间非主房间，不能创建子房间哦~");
                        } else if (result != null && result.longValue() == 5L) {
                            showToast("当前房间子房间数量已达到上限哦~");
                        } else {
                            showToast("开启房间失败，请稍后重试~");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast("开启房间失败，请稍后重试~");
                        DialogUtils.dismissProgress();
                    }
                });
    }

    /**
     * Back asks for confirmation. Confirming dismisses the dialog without saving anything, and
     * cancelling leaves the form as it is.
     */
    private void confirmDiscard() {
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
     * Takes an image URL. In create mode it only keeps and previews it until openRoom has a room
     * id; in edit mode it binds the URL to roomId at once, independent of the commit button.
     */
    public void updateRoomCover(final String url) {
        if (isCreateMode) {
            coverUrl = url;
            ImageLoader.getInstance().loadUrl(activity, url, R.drawable.default_head_img, roomCoverImage);
        } else {
            IChatRoomServiceImpl.getInstance().updateRoomImage(roomId, url, new ICommonListener<Long>() {
                @Override
                public void onSuccess(Long result) {
                    handleCoverResult(result);
                }

                private void handleCoverResult(Long result) {
                    // The preview refreshes only after the server confirms with 1, so a failed
                    // update leaves the old cover on screen.
                    if (result != null && result.longValue() == 1L) {
                        showToast("更新房间封面成功");
                        ImageLoader.getInstance().loadUrl(activity, url, R.drawable.default_head_img, roomCoverImage);
                        MessageEvent messageEvent = new MessageEvent(2007);
                        EventBus.getDefault().post(messageEvent);
                    } else {
                        showToast("更新房间封面失败~");
                    }
                }

                @Override
                public void onError(Exception e) {
                    showToast("更新房间封面失败~");
                }
            });
        }
    }

    /**
     * Starts an image picker for request code 3001 on the host activity, so the chosen image goes
     * to that activity's onActivityResult, not to this dialog.
     */
    private void openAlbum() {
        Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
        getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        PackageManager pckManager = activity.getPackageManager();
        // 没有可处理相册选择的应用时改用GET_CONTENT
        if (getAlbum.resolveActivity(pckManager) == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 3001);
        } else {
            activity.startActivityForResult(getAlbum, 3001);
        }
        // The sheet closes in both branches.
        coverDialog.dismiss();
    }

    /**
     * Asks a camera app to write the photo to FinalConfing.roomCoverPath under request code 3002,
     * and the host activity receives the result. Without a camera feature nothing starts, but the
     * sheet still closes.
     */
    @SuppressLint("NewApi")
    public void openCamera() {
        PackageManager pm = activity.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //照片的输出文件
            Uri pictureUri = Uri.fromFile(new File(FinalConfing.roomCoverPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            activity.startActivityForResult(intent, 3002);
        }
        coverDialog.dismiss();
    }
}
