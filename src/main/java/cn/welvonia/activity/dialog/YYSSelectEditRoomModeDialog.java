/*
 * A dialog for editing and submitting a chat room's settings: title, privacy and password, open
 * state, tone quality, mic mode, personal show flag, room mode, background and cover. onCreate
 * builds the views, attaches radio-group listeners that copy each choice into int or string
 * fields, and starts a room-info request. applyRoomInfo fills those fields and radios and starts
 * loading the background list for the room's show type. Commit sends all fields in one
 * updateChatRoom call and only works once roomId has arrived. The cover is chosen through a second
 * camera/album dialog whose results return to the host activity under request codes 3001 and 3002,
 * after which updateRoomCover pushes the new URL.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.ChatRoomBgAdapter;
import cn.welvonia.domain.ChatRoomBgDomain;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.im.account.RoomBgCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IRoomModeView;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FinalConfing;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.widget.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for its own views and for the camera dialog's buttons, so onClick
 * dispatches on view ids from both.
 */
public class YYSSelectEditRoomModeDialog extends BaseDialog implements View.OnClickListener {

    private TextView toneTagText;
    private EditText roomTitleEdit;
    private ImageView backImage;
    private Button commitButton;
    private LinearLayout roomCoverLayout;
    private LinearLayout roomBgLayout;
    private ImageView roomCoverImage;
    private RadioButton publicRoomRadio;
    private RadioButton privateRoomRadio;
    private RadioButton toneHighRadio;
    private RadioButton toneNormalRadio;
    private RadioGroup roomPrivacyGroup;
    private RadioGroup roomStateGroup;
    private RadioButton roomOpenRadio;
    private RadioButton roomCloseRadio;
    private EditText passwordEdit;
    private RadioGroup toneGroup;
    /**
     * 0 means the high tone radio and 1 the normal one, set by the tone listener and by
     * applyRoomInfo.
     */
    private int toneQuality = 0;
    private LinearLayout soundQualityLayout;
    private LinearLayout roomStateLayout;
    /**
     * 0 is public and 1 is private; 1 makes submitCreateRoom require a six-character password.
     */
    private int privacyType = 0;
    private String roomTitle;
    private boolean isQueueMode;
    private LinearLayout extTagLayout;
    private RadioGroup extTagGroup;
    private RadioButton extTagNormalRadio;
    private RadioButton extTagPkRadio;
    private RadioGroup micModeGroup;
    private RadioButton queueMicModeRadio;
    private RadioButton freeMicModeRadio;
    private RadioGroup personalShowGroup;
    private RadioButton personalShowYesRadio;
    private RadioButton personalShowNoRadio;
    private LinearLayout personalShowLayout;
    /**
     * 1 is open and -1 is closed; applyRoomInfo treats any value other than -1 as open.
     */
    private int roomState = 1;
    /**
     * 1 for the yes radio and 0 for the no radio of the personal-show group.
     */
    private int personalShow = 0;
    private LinearLayout joinMicModeLayout;
    private LinearLayout roomModeLayout;
    private RadioButton roomModeChatRadio;
    private RadioButton roomModeRadioRadio;
    private RadioButton roomModePiaRadio;
    private RadioButton roomModeDatingRadio;
    private RadioButton roomModePkRadio;
    private RadioButton roomModeGoodVoiceRadio;
    private RadioButton roomModeOrderRadio;
    private RadioGroup roomModeGroup;
    /**
     * initViews checks no mode radio, so this keeps "common" until the mode listener fires.
     */
    private String roomModeType = "common";
    private BaseDialog cameraDialog;
    private Button cameraButton;
    private Button albumButton;
    private Button cancelButton;
    private String roomPassword;
    private Activity activity;
    private RecyclerView bgRecyclerView;
    /**
     * This same list instance is handed to bgAdapter, and applyBgList refills it in place so the
     * adapter only needs a notify rather than a rebuild.
     */
    private List<ChatRoomBgDomain> bgList = new ArrayList<>();
    private ChatRoomBgAdapter bgAdapter;
    /**
     * The background id sent on submit, kept as a string; it starts at "1", matching the
     * setSelectedId(1) highlight in applyRoomInfo.
     */
    private String selectedBgId = "1";
    /**
     * The string form of the room's crId from applyRoomInfo; updateRoomCover also uses it, and
     * handleCreateResult parses it back to a long.
     */
    private String roomId;
    private IRoomModeView roomModeView;
    private String roomNotice;

    /**
     * Keeps the Activity separately because startActivityForResult and the package manager calls
     * need it; roomModeView receives the room id after a successful submit.
     */
    public YYSSelectEditRoomModeDialog(Activity context, IRoomModeView view) {
        super(context, R.style.send_gift_dialog);
        activity = context;
        roomModeView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_room_info);
        Window window = getWindow();
        window.setWindowAnimations(R.style.AnimCenter);
        setGravityType(2);
        setWidthPercent(0.0);
        setHeightPercent(0.0);
        applyLayoutParams();
        // Views must exist before initListeners attaches the adapter and listeners to them, and
        // before the room-info callback writes into them.
        initViews();
        initListeners();
        // Builds the chooser dialog whose buttons onClick handles; it must exist before the cover
        // image can be tapped.
        initCameraDialog();
        RoomBgCache.loadBackgrounds();
    }

    private void initViews() {
        backImage = (ImageView) findView(R.id.iv_back);
        roomTitleEdit = (EditText) findView(R.id.et_title_edit_room);
        commitButton = (Button) findView(R.id.btn_commit_edit_room);
        bgRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        roomCoverLayout = (LinearLayout) findView(R.id.ll_roomCover);
        roomBgLayout = (LinearLayout) findView(R.id.ll_room_Bg);
        roomCoverImage = (ImageView) findView(R.id.iv_roomCover);
        roomPrivacyGroup = (RadioGroup) findView(R.id.rg_edit_room);
        publicRoomRadio = (RadioButton) findView(R.id.rb_is_public);
        toneGroup = (RadioGroup) findView(R.id.ra_tone_quality);
        soundQualityLayout = (LinearLayout) findView(R.id.ll_sound_quality);
        roomStateLayout = (LinearLayout) findView(R.id.ll_room_state);
        toneHighRadio = (RadioButton) findView(R.id.ra_tone_heigh);
        toneNormalRadio = (RadioButton) findView(R.id.ra_tone_nom);
        toneTagText = (TextView) findView(R.id.tv_toneTag);
        privateRoomRadio = (RadioButton) findView(R.id.rb_is_private);
        passwordEdit = (EditText) findView(R.id.et_password);
        roomStateGroup = (RadioGroup) findView(R.id.ra_room_state);
        roomOpenRadio = (RadioButton) findView(R.id.ra_room_open);
        roomCloseRadio = (RadioButton) findView(R.id.ra_room_close);
        extTagLayout = (LinearLayout) findView(R.id.ll_room_extTag);
        extTagGroup = (RadioGroup) findView(R.id.rg_room_extTag);
        extTagNormalRadio = (RadioButton) findView(R.id.rb_extTag_normal);
        extTagPkRadio = (RadioButton) findView(R.id.rb_extTag_pk);
        micModeGroup = (RadioGroup) findView(R.id.rg_edit_room_mic_mode);
        queueMicModeRadio = (RadioButton) findView(R.id.rb_queue_edit_room_mic_mode);
        freeMicModeRadio = (RadioButton) findView(R.id.rb_free_edit_room_mic_mode);
        personalShowLayout = (LinearLayout) findView(R.id.ll_personalShow);
        personalShowGroup = (RadioGroup) findView(R.id.rg_personalShow);
        personalShowYesRadio = (RadioButton) findView(R.id.rb_personalShow_yes);
        personalShowNoRadio = (RadioButton) findView(R.id.rb_personalShow_no);
        joinMicModeLayout = (LinearLayout) findView(R.id.ll_joinMicMode);
        roomModeLayout = (LinearLayout) findView(R.id.ll_edit_room_room_mode);
        roomModeChatRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_chat);
        roomModeRadioRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_radio);
        roomModePiaRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_pia);
        roomModeDatingRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_dating);
        roomModePkRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_pk);
        roomModeGoodVoiceRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_goodvoice);
        roomModeOrderRadio = (RadioButton) findView(R.id.rb_edit_room_room_mode_order);
        // Hides the order mode radio, so "assign_order" cannot be picked in this dialog even
        // though the mode listener maps it.
        roomModeOrderRadio.setVisibility(View.GONE);
        roomModeGroup = (RadioGroup) findView(R.id.rg_edit_room_room_mode);
        backImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        roomCoverImage.setOnClickListener(this);
        roomCoverLayout.setVisibility(View.VISIBLE);
        roomBgLayout.setVisibility(View.VISIBLE);
        soundQualityLayout.setVisibility(View.VISIBLE);
        roomStateLayout.setVisibility(View.VISIBLE);
        personalShowLayout.setVisibility(View.VISIBLE);
        extTagLayout.setVisibility(View.GONE);
        joinMicModeLayout.setVisibility(View.VISIBLE);
        roomModeLayout.setVisibility(View.VISIBLE);
        // Queue mode is the default; the radio is checked before the mic-mode listener exists, so
        // isQueueMode is set directly to match.
        isQueueMode = true;
        queueMicModeRadio.setChecked(true);
        // The label reads "Create room".
        commitButton.setText("创建房间");
    }

    private void initListeners() {
        bgAdapter = new ChatRoomBgAdapter(activity,bgList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgRecyclerView.setLayoutManager(layoutManager);
        bgRecyclerView.setAdapter(bgAdapter);
        bgAdapter.setOnItemClickListener(new ChatRoomBgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomBgDomain domain, int position) {
                if(domain != null){

                    // Stored as a string because updateChatRoom takes the background id in that
                    // form; the adapter highlight is moved to the same id.
                    selectedBgId = domain.getId()+"";
                    bgAdapter.setSelectedId(domain.getId());
                }
            }
        });
        // Starts the room-info request before the radio listeners below are attached; if its
        // callback runs after they exist, the setChecked calls in applyRoomInfo re-fire them, so
        // the fields end up matching the checked radios.
        loadRoomInfo();
        roomPrivacyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any id other than these two leaves privacyType unchanged.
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
        toneGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The mapping is inverted relative to the radio order: the normal radio gives 1
                // and the high radio gives 0.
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
        micModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_queue_edit_room_mic_mode:
                        isQueueMode = true;
                        break;
                    case R.id.rb_free_edit_room_mic_mode:
                        isQueueMode = false;
                        break;
                }
            }
        });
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
        roomModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio maps to the mode string that updateChatRoom receives and that
                // submitCreateRoom and loadBgListByMode compare against.
                switch (checkedId) {
                    case R.id.rb_edit_room_room_mode_chat:
                        roomModeType = "common";
                        break;
                    case R.id.rb_edit_room_room_mode_radio:
                        roomModeType = "radio_station";
                        break;
                    case R.id.rb_edit_room_room_mode_pia:
                        roomModeType = "pia_pattern";
                        break;
                    case R.id.rb_edit_room_room_mode_dating:
                        roomModeType = "hand_pattern";
                        break;
                    case R.id.rb_edit_room_room_mode_pk:
                        roomModeType = "pk_pattern";
                        break;
                    case R.id.rb_edit_room_room_mode_goodvoice:
                        roomModeType = "good_voice";
                        break;
                    case R.id.rb_edit_room_room_mode_order:
                        roomModeType = "assign_order";
                        break;
                }
            }
        });
    }

    /**
     * Builds a separate dialog, 137 dp high and dismissable by touching outside it; its three
     * buttons route to this class's onClick.
     */
    private void initCameraDialog() {
        cameraDialog = new BaseDialog(context, R.style.send_gift_dialog);
        cameraDialog.setContentView(R.layout.dialog_user_info_head);
        Window window = cameraDialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        cameraDialog.setGravityType(0);
        cameraDialog.setCanceledOnTouchOutside(true);
        cameraDialog.setWidthPercent(0.0);
        cameraDialog.setHeightDp(137.0F);
        cameraDialog.applyLayoutParams();
        cameraButton = (Button) cameraDialog.findViewById(R.id.btn_user_camera);
        albumButton = (Button) cameraDialog.findViewById(R.id.btn_user_album);
        cancelButton = (Button) cameraDialog.findViewById(R.id.btn_user_cancel);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.btn_commit_edit_room:
                // roomId is set only when createRoom succeeds. Until then, and if that call
                // fails, the commit button does nothing and gives no feedback.
                if (!TextUtils.isEmpty(roomId))
                    submitCreateRoom();
                break;
            case R.id.iv_roomCover:
                // The isShowing check keeps repeated taps on the cover from showing the chooser a
                // second time.
                if (cameraDialog != null && !cameraDialog.isShowing())
                    cameraDialog.show();
                break;
            case R.id.btn_user_camera:
                // From API 23 onward, camera and storage need runtime permission; the camera opens
                // only when requestCameraAndStorage returns true, and otherwise nothing here opens
                // it.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (PermissionUtils.requestCameraAndStorage(activity)) {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
                break;
            case R.id.btn_user_album:
                pickFromGallery();
                break;
            case R.id.btn_user_cancel:
                cameraDialog.dismiss();
                break;
        }
    }

    /**
     * Maps the room's show type to a numeric background category for loadRoomBgList; for example,
     * "pk_pattern" gives 10, while "common", "radio_station", null or any unknown string gives -1.
     * A successful result goes through applyBgList, and an error leaves the current list as it
     * was.
     */
    public void loadBgListByMode(String mode) {
        int type = -1;
        if ("pia_pattern".equals(mode)) {
            type = 8;
        } else if ("hand_pattern".equals(mode)) {
            type = 9;
        } else if ("pk_pattern".equals(mode)) {
            type = 10;
        } else if ("good_voice".equals(mode)) {
            type = 11;
        } else if ("assign_order".equals(mode)) {
            type = 4;
        }
        IChatRoomServiceImpl.getInstance().loadRoomBgList(type, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                applyBgList((List<ChatRoomBgDomain>) o);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Asks for the room record through the service's createRoom call; on success, applyRoomInfo
     * stores roomId, which enables the commit button.
     */
    private void loadRoomInfo() {
        IChatRoomServiceImpl.getInstance().createRoom(new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                applyRoomInfo((ChatRoomInfoDomain) o);
            }

            @Override
            public void onError(Exception e) {
                showToast("获取房间信息失败，稍后重试~");
            }
        });
    }

    /**
     * Reads the title and password, checks the password for private rooms, shows a progress dialog
     * and sends everything in one call; the progress dialog is closed in handleCreateResult or in
     * onError.
     */
    private void submitCreateRoom() {
        MyUtils.hideKeyboard(context, roomTitleEdit);
        roomTitle = roomTitleEdit.getText().toString();
        roomPassword = passwordEdit.getText().toString();
        // Public rooms skip both password checks.
        if (privacyType == 1) {
            if (TextUtils.isEmpty(roomPassword)) {
                passwordEdit.setError("输入6位房间密码");
                return;
            }
            // Length is counted in chars, so "12345" and "1234567" are rejected, while any six
            // characters pass, not only digits.
            if (6 != roomPassword.length()) {
                showToast("房间密码需为6位");
                return;
            }
        }
        DialogUtils.showProgress(context, "正在创建房间~");
        // 0 is queue mode and 1 is free mode, taken from the mic-mode radios.
        int rtcMode = isQueueMode ? 0 : 1;
        // these room modes always use queue mode
        if ("radio_station".equals(roomModeType)
                || "hand_pattern".equals(roomModeType)
                || "pk_pattern".equals(roomModeType)
                || "good_voice".equals(roomModeType)
                || "assign_order".equals(roomModeType)) {
            // For example, free mode with "pk_pattern" still sends 0; only "common", "pia_pattern"
            // or other strings keep the radio's choice.
            rtcMode = 0;
        }
        IChatRoomServiceImpl.getInstance().updateChatRoom(roomId, privacyType, roomTitle, selectedBgId,
                MD5Utils.md5Sixteen(roomPassword), roomState, toneQuality, rtcMode, personalShow, roomModeType, new ICommonListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleCreateResult((Long) o);
                    }

                    @Override
                    public void onError(Exception e) {
                        DialogUtils.dismissProgress();
                        showToast("创建房间失败，稍后重试~");
                    }
                });
    }

    /**
     * A positive count counts as success: for example, 1 dismisses the dialog and passes roomId,
     * parsed to a long, to roomModeView, while null, 0 or a negative value shows the failure
     * toast.
     */
    private void handleCreateResult(Long created) {
        DialogUtils.dismissProgress();
        if (created != null && created.intValue() > 0) {
            dismiss();
            roomModeView.onRoomModeChanged(Long.parseLong(roomId));
        } else {
            showToast("创建房间失败，稍后重试~");
        }
    }

    /**
     * Null or empty results are ignored, so the backgrounds already shown stay; otherwise the
     * contents are swapped in place and the adapter is notified.
     */
    private void applyBgList(List<ChatRoomBgDomain> backList) {
        if (backList != null && backList.size() > 0) {
            bgList.clear();
            bgList.addAll(backList);
            bgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the server record into fields and radios. The password box is cleared rather than
     * filled, so a private room needs its six-character password typed again before submit passes.
     */
    private void applyRoomInfo(ChatRoomInfoDomain domain) {
        if (domain != null) {
            roomId = String.valueOf(domain.getCrId());
            roomTitle = domain.getRoomTitle();
            roomPassword = domain.getRoomPwd();
            privacyType = domain.getIsPrivateRoom();
            roomState = domain.getState();
            toneQuality = domain.getToneQuality();
            roomNotice = domain.getRoomAffiche();
            personalShow = domain.getPersonalRoomShow();
            // The background list is fetched for the room's show type, while the highlight is
            // reset to id 1 to match selectedBgId's starting value.
            loadBgListByMode(domain.getShowType());
            bgAdapter.setSelectedId(1);
            roomTitleEdit.setText(roomTitle);
            passwordEdit.setText("");
            if (privacyType == 1) {
                privateRoomRadio.setChecked(true);
            } else {
                publicRoomRadio.setChecked(true);
            }
            if (roomState == -1) {
                roomCloseRadio.setChecked(true);
            } else {
                roomOpenRadio.setChecked(true);
            }
            // Cover, background and tone controls are set up only when the room type is 0; for
            // other types those sections keep the visibility from initViews and the tone radios
            // are left as they were.
            if (domain.getType() == 0) {
                roomBgLayout.setVisibility(View.VISIBLE);
                roomCoverLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrl(activity, domain.getRoomImage(), R.drawable.default_head_img, roomCoverImage);
                toneTagText.setVisibility(View.VISIBLE);
                // Users with vip 10 or above may choose the tone; below that, the normal tone is
                // forced and both radios stop responding to taps.
                if (Sheng.getInstance().getCurrentUser().getVip() >= 10) {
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
            }
        }
    }

    /**
     * Sends a new cover URL for the current roomId, so it depends on applyRoomInfo having already
     * set roomId.
     */
    public void updateRoomCover(final String coverUrl) {
        IChatRoomServiceImpl.getInstance().updateRoomImage(roomId, coverUrl, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleCoverResult((Long) o, coverUrl);
            }

            @Override
            public void onError(Exception e) {
                showToast("更新房间封面失败~");
            }
        });
    }

    /**
     * Only a result of exactly 1 counts as success; the cover image is then reloaded from the URL,
     * and a MessageEvent with code 2007 is posted on the default EventBus for its subscribers.
     */
    private void handleCoverResult(Long updated, String coverUrl) {
        if (updated != null && updated.longValue() == 1) {
            showToast("更新房间封面成功");
            ImageLoader.getInstance().loadUrl(activity, coverUrl, R.drawable.default_head_img, roomCoverImage);
            MessageEvent messageEvent = new MessageEvent(2007);
            EventBus.getDefault().post(messageEvent);
        } else {
            showToast("更新房间封面失败~");
        }
    }

    /**
     * Prefers ACTION_PICK on external images; if no app resolves it, it falls back to
     * ACTION_GET_CONTENT for any image. Both use request code 3001, so the host activity's result
     * handling sees the same code either way, and the chooser is dismissed in both cases.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        PackageManager packageManager = activity.getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 3001);
        } else {
            activity.startActivityForResult(intent, 3001);
        }
        cameraDialog.dismiss();
    }

    @SuppressLint("NewApi")
    public void openCamera() {
        PackageManager pckManager = activity.getPackageManager();
        if (pckManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(FinalConfing.roomCoverPath)));
            activity.startActivityForResult(cameraIntent, 3002);
        }
        cameraDialog.dismiss();
    }
}
