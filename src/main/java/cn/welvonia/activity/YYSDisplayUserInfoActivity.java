/*
 * Shows a user's profile for editing and saves it back through the account service. The user
 * passed in the intent fills the views. The photo dialog sends a camera or album image through a
 * square crop, and on commit the cropped file is uploaded to COS before editUserInfo runs. The
 * returned user is copied into the current user, stored and announced as event 2004, and then the
 * screen closes. A MediaPlayer plays the voice signature, and UIHandler animates the play icon and
 * reacts to audio upload messages 5 and 9.
 */
package cn.welvonia.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FinalConfing;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.utils.RoomUtil;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.utils.VideoCacheUtil;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.crop.UCrop;

import com.tencent.cos.model.COSRequest;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class YYSDisplayUserInfoActivity extends YYSBaseActivity implements
        View.OnClickListener {
    //用户头像
    private ImageView userPhoto,
            //头像审核图标
    userPhotoCheck,
    //语音播放
    voicePlayImage;
    //昵称输入
    private EditText nicknameInput;
    //性别选择
    private RadioGroup sexGroup;
    private RadioButton manRadio,womanRadio;
    //出生年月
    private LinearLayout birthLayout;
    private TextView birthText,
            //星座
    constellationText,
    //录制语音
    recordText,
    //语音长度
    voiceLengthText;
    /**
     * 个性签名
     */
    private EditText signInput;
    /**
     * 语音布局
     */
    private RelativeLayout voiceLayout;
    /**
     * 更改头像
     */
    private BaseDialog photoDialog;
    /**
     * 用户信息实体类
     */
    private UserDomain userDomain;
    /**
     * 1 means male and 0 female, matching submitUserInfo's mapping; any value other than 1 from
     * the server checks the woman button.
     */
    private int sex = 1;
    /**
     * 确认提交
     */
    private Button commitButton,
    /**
     * 启动相机
     */
    cameraButton,
    /**
     * 启动相册
     */
    albumButton,
    /**
     * 取消
     */
    cancelButton;
    private ImageView backButton;
    private DatePickerDialog birthDialog;
    /**
     * birthDate holds yyyy-MM-dd text. originalNickname lets saveUserInfo tell whether the name
     * was edited. avatarUrl starts as the current profile URL and is replaced by the uploaded URL.
     */
    private String birthDate, nickname, originalNickname,signature, photoPath, avatarUrl, bgPath;
    /**
     * Set only after a successful crop; it tells submitUserInfo to upload photoPath before saving.
     */
    private boolean photoChanged;
    /**
     * 语音播放器
     */
    private MediaPlayer voicePlayer;
    /**
     * Cleared on each re-prepare and set only in onPrepared; toggleVoicePlay refuses to play while
     * it is false.
     */
    private boolean voicePrepared;
    /**
     * 用户语音路径
     */
     String audioPath;
    /**
     * 用户语音时长
     */
     long audioDuration;
    /**
     * UI处理器
     */
    UIHandler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before fillUserInfo writes into the views, and initData must run
        // before it so that userDomain is available. The final prepareVoicePlayer runs even when
        // no user was passed, so the player object exists for UIHandler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_user_info);
        initViews();
        initData();
        initPhotoDialog();
        fillUserInfo();
        prepareVoicePlayer();
    }

    private void initData() {
        //获取个人信息
        userDomain = (UserDomain) getIntent().getSerializableExtra("user_info");
        // The handler keeps only a weak reference, so delayed icon messages don't keep a finished
        // activity reachable.
        uiHandler=new UIHandler(this);
    }

    private void initViews() {
        //返回
        backButton = (ImageView) findView(R.id.iv_back);
        //用户头像
        userPhoto = (ImageView) findView(R.id.iv_user_photo);
        //头像审核图标
        userPhotoCheck = (ImageView) findView(R.id.iv_user_photo_check);
        //昵称输入
        nicknameInput = (EditText) findView(R.id.et_user_nick);
        //性别选择
        sexGroup = (RadioGroup) findView(R.id.rg_sex_select);
        manRadio = (RadioButton) findView(R.id.rb_man);
        womanRadio = (RadioButton) findView(R.id.rb_woman);
        //出生年月
        birthLayout = (LinearLayout) findView(R.id.ll_user_birth);
        birthText = (TextView) findView(R.id.tv_user_birth);
        constellationText = (TextView) findView(R.id.tv_constellatory);
        //个性签名
        signInput = (EditText) findView(R.id.et_user_sign);
        //提交
        commitButton = (Button) findView(R.id.btn_user_commit);
        //语音录制
        recordText = (TextView) findView(R.id.tv_user_info_record);
        //语音布局
        voiceLayout = (RelativeLayout) findView(R.id.layout_user_info_voice);
        //语音播放
        voicePlayImage = (ImageView) findView(R.id.iv_user_info_voice_play);
        //语音长度
        voiceLengthText = (TextView) findView(R.id.tv_user_info_voice_length);
        //点击监听
        backButton.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        recordText.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
    }
    private void initPhotoDialog() {
        // A bottom sheet holding the camera, album and cancel buttons.
        photoDialog = new BaseDialog(this, R.style.send_gift_dialog);
        photoDialog.setContentView(R.layout.dialog_user_info_head);
        photoDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        photoDialog.setGravityType(0);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setWidthPercent(0.0);
        photoDialog.setHeightDp(137.0F);
        photoDialog.applyLayoutParams();
        // These buttons live in the dialog's layout, so they are looked up on the dialog, and they
        // share the activity's onClick.
        cameraButton = (Button) photoDialog
                .findViewById(R.id.btn_user_camera);
        albumButton = (Button) photoDialog
                .findViewById(R.id.btn_user_album);
        cancelButton = (Button) photoDialog
                .findViewById(R.id.btn_user_cancel);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    //填充数据
    private void fillUserInfo() {
        // Copies every displayed field from the intent's user and keeps the originals that later
        // steps compare against or resend.
        if (userDomain != null) {
            avatarUrl = userDomain.getProfilePath();
            ImageLoader.getInstance().loadUrl(this,userDomain.getProfilePath(), R.drawable.circle_head_default, userPhoto);
            // 头像审核状态
            if (1 == userDomain.getUserPhotoState()) {
                userPhotoCheck.setVisibility(View.VISIBLE);
            } else {
                userPhotoCheck.setVisibility(View.GONE);
            }
            // 昵称
            nicknameInput.setText(userDomain.getNickname());
            originalNickname = userDomain.getNickname();
            // 出身年月
            Date date = new Date(userDomain.getBirthday());
            birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            birthText.setText(birthDate);
            constellationText.setText(StringUtils.getConstellation(date));
            // This must follow the assignment of birthDate, since the picker is seeded from it.
            initBirthPicker();
            // 个性签名
            signInput.setText(userDomain.getInfo());
            bgPath = userDomain.getBgPath();
            sex=userDomain.getSex();
            if (sex == 1) {
                manRadio.setChecked(true);
            } else {
                womanRadio.setChecked(true);
            }
            // The label is the number followed by two apostrophes, e.g. 12 shows as 12''.
            voiceLengthText.setText(userDomain.getAudioDuration() + "''");
            audioDuration=userDomain.getAudioDuration();
            audioPath=userDomain.getAudioInfo();
            prepareVoicePlayer();
        }
    }

    /** 初始化日期控件 */
    private void initBirthPicker() {
        // Falls back to today when birthDate is empty, then parses the three dash-separated parts
        // as ints. DatePickerDialog months are zero-based, so 2000-03-15 opens at year 2000, month
        // 2, day 15.
        if (TextUtils.isEmpty(birthDate)) {
            Date date = new Date(System.currentTimeMillis());
            birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        birthText.setText(birthDate);
        String[] split = birthDate.split("-");
        int year = Integer.parseInt(split[0]);
        int monthOfYear = Integer.parseInt(split[1]);
        int dayOfMonth = Integer.parseInt(split[2]);
        birthDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int month, int day) {
                        // The listener also gets a zero-based month. Adding one and zero-padding
                        // turns (2000, 2, 5) into 2000-03-05.
                        month++;
                        String m = "" + month;
                        if (m.length() < 2) {
                            m = "0" + m;
                        }
                        String d = "" + day;
                        if (d.length() < 2) {
                            d = "0" + d;
                        }
                        birthDate = year + "-" + m + "-" + d;
                        birthText.setText(birthDate);
                        // month was already incremented, so month-1 passes the zero-based month
                        // again.
                        constellationText.setText(StringUtils.getConstellation(month-1, day));
                    }
                }, year, monthOfYear - 1, dayOfMonth);
    }

    @Override
    public void onClick(View v) {
        // A single dispatcher, keyed by view id, for the screen's views and the photo dialog's
        // buttons.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_user_photo:
                if (userDomain != null) {
                    // While the photo is under review the change dialog is not offered.
                    if (1 == userDomain.getUserPhotoState()) {
                        showToast("头像还在审核哦~");
                    } else {
                        photoDialog.show();
                    }
                }
                break;
            case R.id.ll_user_birth:
                birthDialog.show();
                break;
            case R.id.layout_user_info_voice:// 播放语音
                toggleVoicePlay();
                break;
            case R.id.tv_user_info_record://录制语音字符描述
                startVoiceRecord();
                break;
            case R.id.btn_user_commit:// 提交
                submitUserInfo();
                break;
            case R.id.btn_user_camera:// 相机
                // From API 23 the camera opens only when requestCameraAndStorage returns true;
                // older versions open it directly.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (PermissionUtils.requestCameraAndStorage(this)) {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
                break;
            case R.id.btn_user_album:// 相册
                pickFromAlbum();
                break;
            case R.id.btn_user_cancel:// 取消
                photoDialog.dismiss();
                break;
        }
    }

    private void refreshAudioInfo() {
        if (userDomain != null) {
            // Runs after the recorder returns RESULT_OK. It refetches the user by ssId and, on
            // success, takes the new audio URL and duration and re-prepares the player; errors are
            // ignored.
            IAccountServiceImpl.getInstance().getUserInfo(userDomain.getSsId(), new ICommonListener() {
                @Override
                public void onSuccess(Object object) {
                    applyAudioInfo((UserDomain) object);
                }

                // The parameter shadows the activity's userDomain field, which stays unchanged;
                // only the audio fields are replaced.
                public void applyAudioInfo(UserDomain userDomain) {
                    if (userDomain != null) {
                        audioDuration = userDomain.getAudioDuration();
                        audioPath = userDomain.getAudioInfo();
                        prepareVoicePlayer();
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    private void toggleVoicePlay() {
        // Inside a chat room playback is refused, with a dialog whose confirm does nothing.
        if (RoomUtil.isInRoom()){
        DialogUtils.showKnownDialog(this, "当前正在聊天室中，需要先关闭聊天室再进行哦~", new DialogUtils.OnClickListener() {
            @Override
            public void onConfirm() {
                    }
                });
        }else {
        // Playback needs both a non-zero duration and a path. A pause posts 1002, which shows that
        // frame; a start posts 1000, which begins UIHandler's icon cycle.
        if (0 != audioDuration && !TextUtils.isEmpty(audioPath)) {
            if (voicePlayer != null && voicePrepared) {
                if (voicePlayer.isPlaying()) {
                    voicePlayer.pause();
                    this.uiHandler.sendEmptyMessage(1002);
                } else{
                    voicePlayer.start();
                    this.uiHandler.sendEmptyMessage(1000);
                }
            } else {
                showToast("音频还没有准备好哦");
            }
        } else {
            showToast("您还没有设置音频哦");
        }
        }
    }

    private void prepareVoicePlayer() {
        // One player is reused. stop and reset return it to idle so that a new source can be set,
        // and voicePrepared is cleared so that toggleVoicePlay waits for the new onPrepared.
        if (voicePlayer == null) {
            voicePlayer = new MediaPlayer();
        }
        try {
            voicePlayer.stop();
            voicePlayer.reset();
            voicePrepared = false;
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player is given the URL returned by the HTTP proxy cache server for audioPath
            // rather than audioPath itself.
            String proxyUrl = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(audioPath);
            voicePlayer.setDataSource(proxyUrl);
            voicePlayer.prepareAsync();
            voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    voicePrepared = true;
                }
            });
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始语音录制
     */
    private void startVoiceRecord() {
        Intent intent = new Intent(this, YYSUserVoiceSignRecordActivity.class);
        // Request code 3201 returns to onActivityResult, which refetches the audio info on
        // RESULT_OK.
        startActivityForResult(intent, 3201);
    }

    private void startCrop(Uri uri) {
        // Crops to a fixed cropped.png in the cache directory at a 1:1 ratio through
        // YYSCropActivity, so each crop overwrites the last. The result returns under
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "cropped.png"))).withAspectRatio(1.0F, 1.0F).withTargetActivity(YYSCropActivity.class).start(this);
    }

    private void handleCropResult(Intent result) {
        Uri uri = UCrop.getOutput(result);
        if (uri != null) {
            try {
                // The cropped bitmap is shown right away, but only its path is recorded; the
                // upload waits for commit.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                userPhoto.setImageBitmap(bitmap);
                photoPath = MyUtils.getFilePathFromUri(hostActivity, uri);
                // Reached only after the bitmap load and the path lookup succeed; an exception
                // before this leaves photoChanged as it was.
                photoChanged = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("无法剪切选择图片");
        }
    }

    private void handleCropError(Intent result) {
        final Throwable throwable = UCrop.getError(result);
        if (throwable != null) {
            Toast.makeText(hostActivity, throwable.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从相册选择图片
     */
    private void pickFromAlbum() {
        // Prefers ACTION_PICK on the external image store. When no activity resolves it, it falls
        // back to ACTION_GET_CONTENT. Both return under 3001, and the dialog closes in either
        // case.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        PackageManager packageManager = getPackageManager();
        ComponentName comp = albumIntent.resolveActivity(packageManager);
        if (null == comp) {
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.setType("image/*");
            startActivityForResult(contentIntent, 3001);
        } else {
            startActivityForResult(albumIntent, 3001);
        }
        photoDialog.dismiss();
    }

    /**
     * 启动相机
     */
    @SuppressLint("NewApi")
    public void openCamera() {
        // Without a camera feature nothing starts, but the dialog still closes.
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to the fixed FinalConfing.headPath file, and result 3002 crops
            // from that same file instead of reading the result intent.
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FinalConfing.headPath)));
            startActivityForResult(cameraintent, 3002);
        }
        photoDialog.dismiss();
    }

    /**
     * 提交个人信息
     */
    private void submitUserInfo() {
        // Reads the form. An empty nickname stops here with a field error, an empty signature gets
        // the default text, and a missing bgPath is sent as an empty string.
        nickname = nicknameInput.getText().toString();
        signature = signInput.getText().toString();
        // Only a checked woman button gives 0; otherwise 1 is sent.
        sex = womanRadio.isChecked() ? 0 : 1;
        if (TextUtils.isEmpty(nickname)) {
            nicknameInput.setError("输入昵称~");
        } else {
            if (TextUtils.isEmpty(signature)) {
                signature = "我的个性签名~";
            }
            if (TextUtils.isEmpty(bgPath)) {
                bgPath = "";
            }
            // no audio, no duration
            if (TextUtils.isEmpty(audioPath)) {
                audioDuration = 0;
            }
            // A changed photo is uploaded first, and saveUserInfo runs only from the success
            // callback, so avatarUrl then holds the new URL. An unreadable file or a failed upload
            // ends without saving or any message.
            if (photoChanged) {
                YYSCOSClient.getInstance().uploadImage(photoPath, new COSUploadListener() {
                    @Override
                    public void onProgress(COSRequest cosRequest, long progress, long totalSize) {
                    }

                    @Override
                    public void fileCannotRead() {
                    }

                    @Override
                    public void upLoadSuccess(String url) {
                        avatarUrl = url;
                        saveUserInfo();
                    }

                    @Override
                    public void upLoadFailed(String s) {
                    }
                });
            } else {
                saveUserInfo();
            }
        }
    }

    private void saveUserInfo() {
        // An unchanged nickname is sent as an empty string, so the service gets "" when the name
        // was not edited.
        if (nickname != null && originalNickname != null && nickname.equals(originalNickname)) {
            nickname = "";
        }
        if (TextUtils.isEmpty(audioPath)) {
            audioDuration = 0;
        }
      // The duration is narrowed to int for the service call.
      IAccountServiceImpl.getInstance().editUserInfo(nickname, avatarUrl, bgPath, sex, birthDate, signature,audioPath, (int) audioDuration, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                applyUserInfo((UserDomain) object);
            }

            // Copies the returned fields into the shared current user (bgPath is not among them),
            // saves it through UserDaoImpl, posts MessageEvent 2004 on the default EventBus and
            // closes the screen.
            public void applyUserInfo(UserDomain userDomain) {
                UserDomain currentUser = Sheng.getInstance().getCurrentUser();
                currentUser.setProfilePath(userDomain.getProfilePath());
                currentUser.setNickname(userDomain.getNickname());
                currentUser.setSex(userDomain.getSex());
                currentUser.setBirthday(userDomain.getBirthday());
                currentUser.setAge(userDomain.getAge());
                currentUser.setInfo(userDomain.getInfo());
                currentUser.setAudioInfo(userDomain.getAudioInfo());
                currentUser.setAudioDuration(userDomain.getAudioDuration());
                UserDaoImpl.getInstance().saveUser(currentUser);
                MessageEvent eventBusMessage = new MessageEvent(2004);
                EventBus.getDefault().post(eventBusMessage);
                // go back
                finish();
            }

            @Override
            public void onError(Exception e) {
                // On failure the screen stays open with the edited values intact.
                showToast("修改失败");
            }
        });
    }

    /**
     * Runs for message 5, after AudioUploadListener has stored the new URL and duration. It
     * dismisses the progress dialog, updates the label and re-prepares the player.
     */
    private void onAudioUploaded() {
        DialogUtils.dismissProgress();
        showToast("声音签名已更新");
        voiceLengthText.setText(audioDuration + "''");
        prepareVoicePlayer();
    }

    /**
     * Runs for message 9, for an unreadable file or a failed audio upload.
     */
    private void onAudioUploadFailed() {
        DialogUtils.dismissProgress();
        showToast("上传失败");
    }

    /**
     * 音频播放状态
     * @param state
     */
    public void setVoicePlayState(int state) {
            // Frames 1000, 1001 and 1002 map to the one, two and three voice icons; any other
            // value leaves the icon as it is.
            switch (state) {
                case 1000:
                    voicePlayImage.setBackgroundResource(R.drawable.skill_voice_one);
                    break;
                case 1001:
                    voicePlayImage.setBackgroundResource(R.drawable.skill_voice_two);
                    break;
                case 1002:
                    voicePlayImage.setBackgroundResource(R.drawable.skill_voice_three);
                    break;
            }
    }
    /**
     * Lets UIHandler check whether playback is still running; it returns null after onDestroy.
     */
    public MediaPlayer getVoiceMediaPlayer() {
        return voicePlayer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A crop error is reported; otherwise only RESULT_OK is handled, and a cancelled picker,
        // camera or crop does nothing here.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3001:
                    // The album result carries the picked image URI in data.
                    startCrop(data.getData());// 相册
                    break;
                case 3002:
                    startCrop(Uri.fromFile(new File(FinalConfing.headPath)));// 相机
                    break;
                case 3201:
                    // The recorder's result code 3201 triggers a refetch of the saved audio.
                    refreshAudioInfo();
                    break;
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                case 96:
                    handleCropError(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player makes pending UIHandler messages find null and stop
        // rescheduling.
        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.release();
            voicePlayer = null;
        }
    }
    /**
     * Animates the play icon as a loop: while the player plays, each frame schedules the next one
     * 500 ms later (1000→1001→1002→1000). Once playback stops, 1000 and 1001 switch to frame 1002,
     * and 1002 stops rescheduling. Messages 5 and 9 forward audio upload results to the activity.
     */
    static final class UIHandler extends Handler {

        private final WeakReference<YYSDisplayUserInfoActivity> activityRef;
        public UIHandler(YYSDisplayUserInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            YYSDisplayUserInfoActivity activity = this.activityRef.get();
            // If the activity has been collected, the message is dropped.
            if (activity != null) {
                MediaPlayer mediaPlayer = activity.getVoiceMediaPlayer();
                switch (msg.what) {
                    case 1000:
                        if (mediaPlayer != null && mediaPlayer.isPlaying())
                            this.sendEmptyMessageDelayed(1001, 500);
                        else msg.what = 1002;
                        activity.setVoicePlayState(msg.what);
                        break;
                    case 1001:
                        if (mediaPlayer != null && mediaPlayer.isPlaying())
                            this.sendEmptyMessageDelayed(1002, 500);
                        else msg.what = 1002;
                        activity.setVoicePlayState(msg.what);
                        break;
                    case 1002:
                        // Frame 1002 is shown whether or not playback continues; it only decides
                        // whether the loop restarts at 1000.
                        if (mediaPlayer != null && mediaPlayer.isPlaying())
                            this.sendEmptyMessageDelayed(1000, 500);
                        activity.setVoicePlayState(msg.what);
                        break;
                    case 5:
                        activity.onAudioUploaded();
                        break;
                    case 9:
                        activity.onAudioUploadFailed();
                        break;
                }
            }
        }
    }
}
