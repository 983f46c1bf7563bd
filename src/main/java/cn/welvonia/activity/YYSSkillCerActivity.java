/*
 * Collects the media for a skill certification and submits it: a square background image cropped
 * to 1:1, an optional rectangular background, a video of at most 30 seconds, a voice recording,
 * and intro text. A tap opens a chooser dialog or a viewer, which starts another activity with a
 * request code. onActivityResult routes each code to an upload method, and each method uploads
 * through YYSCOSClient as soon as the media is picked. The upload listeners store the returned URL
 * in a field and post a numbered message to UIHandler, which runs the matching view update.
 * pickSquareBg, pickRectangleBg, pickVideo and submitSkillCert all read those URL fields.
 */
package cn.welvonia.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IUserSkillInfoService;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.GetPathFromUri4kitkat;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.utils.RoomUtil;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.crop.UCrop;

import com.tencent.cos.model.COSRequest;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * One onClick serves both the page's own views and the buttons of the two bottom dialogs,
 * switching on the view id.
 */
public class YYSSkillCerActivity extends YYSBaseActivity implements View.OnClickListener {

    /** 技能头像背景正方形图片路径 */
    private static final String skillSquareBgPath = Environment.getExternalStorageDirectory() + File.separator + "skillSquareBG.jpeg";
    /** 技能头像背景长方形图片路径 */
    private static final String skillRectangleBgPath = Environment.getExternalStorageDirectory() + File.separator + "skillRectangleBG.jpeg";
    /** 技能视频路径 */
    private static final String skillVideoPath = Environment.getExternalStorageDirectory() + File.separator + "skill.mp4";

    private ImageView backButton;

    /** 技能头像背景正方形图片 */
    private ImageView squareBgView;
    /**
     * The add icon and its text are placeholders over squareBgView and stay visible until
     * onSquareBgUploaded hides them.
     */
    private ImageView squareAddIcon;
    private TextView squareAddText;

    /** 技能头像背景长方形图片 */
    private ImageView rectangleBgView;
    /**
     * These placeholders are hidden only by onRectangleBgUploaded.
     */
    private ImageView rectangleAddIcon;
    private TextView rectangleAddText;

    /** 技能视频 */
    private ImageView videoView;
    /**
     * These placeholders are hidden only by onVideoUploaded, once a frame of the local clip is
     * shown.
     */
    private ImageView videoAddIcon;
    private TextView videoAddText;

    /** 技能语音 */
    private ImageView voiceIcon;
    /**
     * voiceRecordText is hidden and the play layout, icon and length text are shown only after a
     * voice upload succeeds.
     */
    private TextView voiceRecordText;
    private FrameLayout voicePlayLayout;
    private ImageView voicePlayIcon;
    private TextView voiceLengthText;

    /** 技能介绍 */
    private EditText infoEditText;
    private Button commitButton;

    /** 底部选择对话框 */
    private BaseDialog userDialog;
    /**
     * The image dialog is shared by the square and rectangle backgrounds. pickTarget, set before
     * the dialog is shown, tells openAlbum and openCamera which one the result belongs to.
     */
    private Button userCameraButton;
    private Button userAlbumButton;
    private Button userCancelButton;

    /** 底部视频选择对话框 */
    private BaseDialog videoDialog;
    /**
     * The video dialog has its own buttons, so video picking needs no pickTarget value.
     */
    private Button videoCameraButton;
    private Button videoAlbumButton;
    private Button videoCancelButton;

    /** 个人信息布局 */
    private RelativeLayout personLayout;

    /**
     * Upload callbacks post message codes 1 to 9 here instead of touching views directly.
     */
    private UIHandler uiHandler;

    /** 技能认证信息接口 */
    private IUserSkillInfoService userSkillService;

    /**
     * Local path of the last recording whose upload succeeded. toggleVoicePlayback plays this
     * file, not voiceUrl.
     */
    private String voicePath;

    /** 技能ID */
    private int skillId;
    /** 技能类型ID */
    private int skillTypeId;
    /** 技能头像背景（正方形图片）地址 */
    private String squareBgUrl;
    /** 技能头像背景（长方形图片）地址 */
    private String rectangleBgUrl;
    /** 选择图片目标（1：正方形，2：长方形） */
    private int pickTarget;
    /** 技能视频地址 */
    private String videoUrl;
    /** 技能语音地址 */
    private String voiceUrl;
    /** 技能语音长度（单位:秒） */
    private long voiceLength;

    /** 语音播放器 */
    private MediaPlayer mediaPlayer;

    /**
     * initDialogsAndHandler must run in onCreate before any tap, because clicks show the dialogs
     * and every upload listener posts to uiHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_cer_two);
        readExtras();
        bindViews();
        initDialogsAndHandler();
    }

    /**
     * Both ids fall back to -1 when the extra is missing. submitSkillCert treats a skillTypeId of
     * -1 as bad data and refuses to submit.
     */
    private void readExtras() {
        final Intent intent = getIntent();
        skillId = intent.getIntExtra("skillId", -1);
        skillTypeId = intent.getIntExtra("skillTypeId", -1);
        userSkillService = UserSkillInfoImpl.getInstance();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // The views are looked up through findView from the base activity and cast to the types
        // the layout is expected to use.
        backButton = (ImageView) findView(R.id.iv_back);
        personLayout = (RelativeLayout) findView(R.id.rel_layout_skill_cer_person);

        /**技能头像背景（正方形图片）*/
        squareBgView = (ImageView) findView(R.id.iv_skill_cer_square_bg);
        squareAddIcon = (ImageView) findView(R.id.iv_skill_cer_square_add);
        squareAddText = (TextView) findView(R.id.tv_skill_cer_square_add);

        /** 技能头像背景长方形图片 */
        rectangleBgView = (ImageView) findView(R.id.iv_skill_cer_rectangle_bg);
        rectangleAddIcon = (ImageView) findView(R.id.iv_skill_cer_rectangle_add);
        rectangleAddText = (TextView) findView(R.id.tv_skill_cer_rectangle_add);

        /** 技能视频 */
        videoView = (ImageView) findView(R.id.iv_skill_cer_video);
        videoAddIcon = (ImageView) findView(R.id.iv_skill_cer_video_add);
        videoAddText = (TextView) findView(R.id.tv_skill_cer_video_add);

        /** 技能语音 */
        voiceIcon = (ImageView) findView(R.id.iv_skill_cer_voice);
        voiceRecordText = (TextView) findView(R.id.tv_skill_cer_voice_record);
        voicePlayLayout = (FrameLayout) findView(R.id.layout_skill_cer_voice_play);
        voicePlayIcon = (ImageView) findView(R.id.iv_skill_cer_voice_play);
        voiceLengthText = (TextView) findView(R.id.iv_skill_cer_voice_length);

        /** 技能介绍 */
        infoEditText = (EditText) findView(R.id.et_skill_cer_info);
        commitButton = (Button) findView(R.id.btn_skill_cer_commit);

        // Only these eight views get this listener here. The dialog buttons get it in
        // initUserDialog and initVideoDialog.
        backButton.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        squareBgView.setOnClickListener(this);
        rectangleBgView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        voicePlayLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * 初始化对话框和处理器
     */
    private void initDialogsAndHandler() {
        initUserDialog();
        initVideoDialog();
        // The handler keeps only a weak reference to this activity, so messages still queued after
        // it is gone are dropped rather than delivered.
        uiHandler = new UIHandler(this);
    }

    /**
     * 初始化用户对话框
     */
    private void initUserDialog() {
        // The dialog settings match initVideoDialog line for line. The setters run before
        // applyLayoutParams, and the order is kept the same in both methods.
        userDialog = new BaseDialog(this, R.style.send_gift_dialog);
        userDialog.setContentView(R.layout.dialog_user_info_head);
        userDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        userDialog.setGravityType(0);
        userDialog.setCanceledOnTouchOutside(true);
        userDialog.setWidthPercent(0.0);
        userDialog.setHeightDp(137f);
        userDialog.applyLayoutParams();
        // The buttons can only be found after setContentView above has inflated the dialog layout.
        userCameraButton = (Button) userDialog.findViewById(R.id.btn_user_camera);
        userAlbumButton = (Button) userDialog.findViewById(R.id.btn_user_album);
        userCancelButton = (Button) userDialog.findViewById(R.id.btn_user_cancel);

        userCameraButton.setOnClickListener(this);
        userAlbumButton.setOnClickListener(this);
        userCancelButton.setOnClickListener(this);
    }

    /**
     * 初始化视频对话框
     */
    private void initVideoDialog() {
        videoDialog = new BaseDialog(this, R.style.send_gift_dialog);
        videoDialog.setContentView(R.layout.dialog_skill_video);
        videoDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        videoDialog.setGravityType(0);
        videoDialog.setCanceledOnTouchOutside(true);
        videoDialog.setWidthPercent(0.0);
        videoDialog.setHeightDp(137f);
        videoDialog.applyLayoutParams();
        videoCameraButton = (Button) videoDialog.findViewById(R.id.btn_video_camera);
        videoAlbumButton = (Button) videoDialog.findViewById(R.id.btn_video_album);
        videoCancelButton = (Button) videoDialog.findViewById(R.id.btn_video_cancel);

        videoCameraButton.setOnClickListener(this);
        videoAlbumButton.setOnClickListener(this);
        videoCancelButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker, camera, crop or viewer changes
        // nothing. The codes fall into groups: 1xxx are album picks, 2xxx are camera or recorder
        // captures, 3001 is the voice recorder, and 4001, 5001 and 6001 come back from the viewers
        // with a request to pick again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP: // 裁剪结果
                    handleCropResult(data);
                    break;
                case 1001: // 相册选取正方形图片
                    // Only the square image goes through cropping. The rectangle and video Uris go
                    // straight to upload.
                    Uri pickedImageUri = data.getData();
                    cropImage(pickedImageUri);
                    break;
                case 1002: // 相册选取长方形图片
                    uploadRectangleBg(data.getData());
                    break;
                case 1003: // 相册选取视频
                    Uri pickedVideoUri = data.getData();
                    uploadVideoFile(pickedVideoUri);
                    break;
                case 2001: // 拍摄正方形图片
                    // Camera results are read from the fixed file that openCamera passed as
                    // EXTRA_OUTPUT, not from data.
                    File imgFile = new File(skillSquareBgPath);
                    Uri imgFileUri = Uri.fromFile(imgFile);
                    cropImage(imgFileUri);
                    break;
                case 2002: // 拍摄长方形图片
                    File imgFileRectangle = new File(skillRectangleBgPath);
                    Uri imgFileUriRectangle = Uri.fromFile(imgFileRectangle);
                    uploadRectangleBg(imgFileUriRectangle);
                    break;
                case 2003: // 录制视频
                    File videoFile = new File(skillVideoPath);
                    Uri videoFileUri = Uri.fromFile(videoFile);
                    uploadVideoFile(videoFileUri);
                    break;
                case 3001: // 录制语音
                    uploadVoice(data);
                    break;
                case 4001: // 重新选择正方形图片
                    // A viewer returning OK means the user wants to replace the media. isEdit true
                    // makes the picker open even though squareBgUrl is already set.
                    pickSquareBg(true);
                    break;
                case 5001: // 重新选择长方形图片
                    pickRectangleBg(true);
                    break;
                case 6001: // 重新选择视频
                    pickVideo(true);
                    break;
            }
        }
        // The superclass is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void cropImage(Uri uri) {
        // The crop is fixed at a 1:1 aspect ratio and always writes to the same cropped.png in the
        // cache directory, so each crop replaces the last. The result returns as
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "cropped.png"))).withAspectRatio(1.0f, 1.0f).withActivityClass(YYSCropActivity.class)
                .start(this);
    }

    /**
     * 处理裁剪结果
     *
     * @param result
     */
    private void handleCropResult(final Intent result) {
        // A null output Uri from UCrop shows a toast and uploads nothing.
        Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            uploadSquareBg(resultUri);
            if (resultUri == null) {
                Toast.makeText(hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            showToast("无法剪裁选择图片");
        }
    }

    /**
     * 选择正方形背景图片
     *
     * @param isEdit 是否编辑
     */
    private void pickSquareBg(boolean isEdit) {
        // The picker opens when no square image has been uploaded yet or when editing. Otherwise
        // the uploaded URL is shown in the viewer, which can come back with 4001 to pick again.
        if (TextUtils.isEmpty(squareBgUrl) || isEdit) {
            pickTarget = 1;
            userDialog.show();
        } else {
            Intent intent = new Intent(this, YYSSkillCerShowImageActivity.class);
            intent.putExtra("imagePath", squareBgUrl);
            startActivityForResult(intent, 4001);
        }
    }

    /**
     * 选择长方形背景图片
     *
     * @param isEdit 是否编辑
     */
    private void pickRectangleBg(boolean isEdit) {
        // Same flow as pickSquareBg, but pickTarget is 2 and the viewer request code is 5001.
        if (TextUtils.isEmpty(rectangleBgUrl) || isEdit) {
            pickTarget = 2;
            userDialog.show();
        } else {
            Intent intent = new Intent(this, YYSSkillCerShowImageActivity.class);
            intent.putExtra("imagePath", rectangleBgUrl);
            startActivityForResult(intent, 5001);
        }
    }

    /**
     * 选择视频
     *
     * @param isEdit 是否是编辑状态(重新上传视频)
     */
    private void pickVideo(boolean isEdit) {
        // The video viewer receives the remote videoUrl and can return 6001 to pick again.
        if (TextUtils.isEmpty(videoUrl) || isEdit) {
            videoDialog.show();
        } else {
            Intent intent = new Intent(this, YYSSkillCerShowVideoActivity.class);
            intent.putExtra("videoPath", videoUrl);
            startActivityForResult(intent, 6001);
        }
    }

    /**
     * 上传正方形背景到腾讯COS服务器
     *
     * @param uri
     */
    private void uploadSquareBg(final Uri uri) {
        // The result goes through uiHandler, which was created on the main thread in onCreate. The
        // view updates in onSquareBgUploaded therefore run on that thread, whatever thread the COS
        // client calls back on.
        String filePath = MyUtils.getFilePathFromUri(this, uri);
        // The progress dialog stays up until UIHandler handles message 1 or 6.
        DialogUtils.showProgress(this, "背景上传中...");
        // An unreadable file and a failed upload both post message 6, so the user sees the same
        // failure toast for both.
        YYSCOSClient.getInstance().uploadImage(filePath, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest request, long sent, long total) {

            }

            @Override
            public void fileCannotRead() {
                Message message = uiHandler.obtainMessage(6);
                uiHandler.sendMessage(message);
            }

            @Override
            public void upLoadSuccess(String url) {
                // squareBgUrl is assigned in the callback before the message is posted, so the
                // submit checks see the new URL even before the preview updates.
                squareBgUrl = url;
                Message message = uiHandler.obtainMessage(1);
                // The message carries the remote URL, and onSquareBgUploaded loads it into
                // squareBgView through ImageLoader.
                message.obj = url;
                uiHandler.sendMessage(message);
            }

            @Override
            public void upLoadFailed(String errorCode) {
                Message message = uiHandler.obtainMessage(6);
                uiHandler.sendMessage(message);
            }
        });
    }

    /**
     * 上传长方形背景到腾讯COS服务器
     *
     * @param uri
     */
    private void uploadRectangleBg(final Uri uri) {
        // The rectangle upload uses message 2 for success and 7 for both failure callbacks.
        String filePath = MyUtils.getFilePathFromUri(this, uri);
        DialogUtils.showProgress(this, "全屏背景上传中...");
        YYSCOSClient.getInstance().uploadImage(filePath, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest request, long sent, long total) {

            }

            @Override
            public void fileCannotRead() {
                Message message = uiHandler.obtainMessage(7);
                uiHandler.sendMessage(message);
            }

            @Override
            public void upLoadSuccess(String url) {
                rectangleBgUrl = url;
                Message message = uiHandler.obtainMessage(2);
                message.obj = url;
                uiHandler.sendMessage(message);
            }

            @Override
            public void upLoadFailed(String errorCode) {
                Message message = uiHandler.obtainMessage(7);
                uiHandler.sendMessage(message);
            }
        });
    }

    /**
     * 上传技能视频文件(时长不超过30000毫秒)
     * @param uri
     */
    private void uploadVideoFile(final Uri uri) {
        //处理视频文件
        String filePath;
        // On API 19 and above the path goes through GetPathFromUri4kitkat; older versions use
        // MyUtils.getFilePathFromUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // api >= 19
            filePath = GetPathFromUri4kitkat.getPath(YYSSkillCerActivity.this, uri);
        } else {
            filePath = MyUtils.getFilePathFromUri(YYSSkillCerActivity.this, uri);
        }
        // METADATA_KEY_DURATION is a string in milliseconds. A missing value or any exception from
        // the retriever leaves videoDuration at "0", and the retriever is released in every case.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        String videoDuration = "0";
        try {
            retr.setDataSource(filePath);
            videoDuration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (null == videoDuration) {
                videoDuration = "0";
            }
        } catch (IllegalArgumentException ex) {
        } catch (Exception e) {
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
            }
        }

        try {
            // A duration of 0 means the file could not be read. Up to 30000 ms is uploaded, and
            // anything longer posts message 4. For example, "30000" uploads, while "45000" for a
            // 45 s clip only shows the too-long tip. A parse failure is caught and nothing
            // happens.
            final int duration = Integer.parseInt(videoDuration);
            if (0 == duration) {
                showToast("视频文件无效，请重新选择文件");
            } else if (30000 >= duration) {
                DialogUtils.showProgress(YYSSkillCerActivity.this, "视频上传中...");
                YYSCOSClient.getInstance().uploadVideo(filePath, new COSUploadListener() {
                    @Override
                    public void onProgress(COSRequest cosRequest, long sent, long total) {

                    }

                    @Override
                    public void fileCannotRead() {
                        Message message = uiHandler.obtainMessage(8);
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void upLoadSuccess(String url) {
                        /** 设置视频地址 */
                        videoUrl = url;
                        Message message = uiHandler.obtainMessage(3);
                        // videoUrl holds the remote URL, while the message carries the local Uri
                        // so the preview frame can be read from the device.
                        message.obj = uri;
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void upLoadFailed(String errorCode) {
                        Message message = uiHandler.obtainMessage(8);
                        uiHandler.sendMessage(message);
                    }
                });
            } else {
                // Message 4 runs showVideoTooLongTip and uploads nothing.
                Message message = uiHandler.obtainMessage(4);
                uiHandler.sendMessage(message);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 上传音频文件
     *
     * @param data
     */
    private void uploadVoice(final Intent data) {
        // The recorder returns the file path as "voice" and the length as "voiceLength". A missing
        // length reads as 0 and, like an empty path, gets the re-record toast.
        final String voice = data.getStringExtra("voice");
        final long length = data.getLongExtra("voiceLength", 0L);
        if (TextUtils.isEmpty(voice) || 0 >= length) {
            showToast("音频出错，请重新录制");
        } else {
            DialogUtils.showProgress(this, "音频上传中...");
            YYSCOSClient.getInstance().uploadAudio(voice, new COSUploadListener() {
                @Override
                public void onProgress(COSRequest cosRequest, long sent, long total) {

                }

                @Override
                public void fileCannotRead() {
                    Message message = uiHandler.obtainMessage(9);
                    uiHandler.sendMessage(message);
                }

                @Override
                public void upLoadSuccess(String url) {
                    /** 设置语音地址 */
                    voiceUrl = url;
                    // voicePath and voiceLength change only on a successful upload. After a failed
                    // upload, the previous recording and its length stay in place.
                    voicePath = voice;
                    voiceLength = length;
                    Message message = uiHandler.obtainMessage(5);
                    uiHandler.sendMessage(message);
                }

                @Override
                public void upLoadFailed(String errorCode) {
                    Message message = uiHandler.obtainMessage(9);
                    uiHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // pickTarget 1 maps to 1001 and 2 maps to 1002. The code stays 0 for any other value.
        int albumRequestCode = 0;
        switch (pickTarget) {
            case 1:
                albumRequestCode = 1001;
                break;
            case 2:
                albumRequestCode = 1002;
                break;
        }

        // ACTION_PICK on the images store is tried first. If no activity resolves it, a
        // GET_CONTENT intent for images is started with the same request code.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        PackageManager pm = getPackageManager();
        ComponentName cn = intent.resolveActivity(pm);
        if (cn == null) {
            intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            startActivityForResult(intent, albumRequestCode);
        } else {
            startActivityForResult(intent, albumRequestCode);
        }
        // The dialog is dismissed after the picker is started, on either branch.
        userDialog.dismiss();
    }

    /**
     * 拍照
     */
    private void openCamera() {
        // pickTarget chooses both the request code and the fixed output file that onActivityResult
        // later reads back.
        int cameraRequestCode = 0;
        String filePath = "";
        switch (pickTarget) {
            case 1:
                cameraRequestCode = 2001;
                filePath = skillSquareBgPath;
                break;
            case 2:
                cameraRequestCode = 2002;
                filePath = skillRectangleBgPath;
                break;
        }

        PackageManager packageManager = this.getPackageManager();
        boolean flag = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // Nothing is launched on a device without a camera feature, but the dialog is still
        // dismissed.
        if (flag) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
            startActivityForResult(intent, cameraRequestCode);
        }
        userDialog.dismiss();
    }

    /**
     * 相册中选取视频
     */
    private void chooseVideoFromAlbum() {
        // The chooser result comes back as 1003, and uploadVideoFile checks its length the same way
        // as a recorded clip.
        videoDialog.dismiss();
        // CATEGORY_OPENABLE limits the chooser to content that can be opened as a stream.
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择一个视频"), 1003);
    }

    /**
     * 录制视频(有时长限制)
     */
    private void recordVideo() {
        videoDialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri videoUri = Uri.fromFile(new File(skillVideoPath));
        // Quality 1 is the high setting of EXTRA_VIDEO_QUALITY.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//画质0最低
        // This limit is in seconds. uploadVideoFile checks the same 30 s in milliseconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);//限制时长seconds
        // The recorder writes to the fixed skillVideoPath, which the 2003 branch wraps in a Uri
        // and uploads.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        startActivityForResult(intent, 2003);

    }

    /**
     * 显示正方形背景图片
     *
     * @param filePath
     */
    public void onSquareBgUploaded(String filePath) {
        // The argument is the remote URL carried by message 1, not a local path.
        DialogUtils.dismissProgress();
        showToast("上传成功");

        squareAddIcon.setVisibility(View.GONE);
        squareAddText.setVisibility(View.GONE);
        // FIT_CENTER shows the whole uploaded image inside the view.
        squareBgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageLoader.getInstance().loadUrl(YYSSkillCerActivity.this, filePath, R.drawable.fail_default_img, squareBgView);
    }

    /**
     * 上传失败(正方形背景图片)
     */
    public void onSquareBgUploadFailed() {
        DialogUtils.dismissProgress();
        showToast("上传失败");
    }

    /**
     * 显示全屏背景图片
     *
     * @param filePath
     */
    public void onRectangleBgUploaded(String filePath) {
        DialogUtils.dismissProgress();
        showToast("上传成功");

        rectangleAddIcon.setVisibility(View.GONE);
        rectangleAddText.setVisibility(View.GONE);
        rectangleBgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // If the URL fails to load, ImageLoader is given fail_default_img as the fallback.
        ImageLoader.getInstance().loadUrl(YYSSkillCerActivity.this, filePath, R.drawable.fail_default_img, rectangleBgView);
    }

    /**
     * 背景上传失败(全屏背景图片)
     */
    public void onRectangleBgUploadFailed() {
        DialogUtils.dismissProgress();
        showToast("上传失败");
    }

    /**
     * 视频上传成功
     *
     * @param uri
     */
    public void onVideoUploaded(Uri uri) {
        // This handles message 3. The Uri is the local one passed from uploadVideoFile.
        DialogUtils.dismissProgress();
        showToast("上传成功");
        /** 预览第一帧 */
        String filePath;
        //处理视频文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // api >= 19
            // The local Uri is resolved to a path the same way uploadVideoFile resolved it.
            filePath = GetPathFromUri4kitkat.getPath(YYSSkillCerActivity.this, uri);
        } else {
            filePath = MyUtils.getFilePathFromUri(YYSSkillCerActivity.this, uri);
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(filePath);
        // A frame from the local clip serves as the preview, so no download of the uploaded video
        // is needed.
        Bitmap firstBitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (Exception e) {
        }
        videoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoView.setImageBitmap(firstBitmap);
        /** 隐藏添加提示 */
        videoAddIcon.setVisibility(View.GONE);
        videoAddText.setVisibility(View.GONE);
    }

    /**
     * 视频上传失败
     */
    public void onVideoUploadFailed() {
        DialogUtils.dismissProgress();
        showToast("上传失败");
    }

    /**
     * 上传的视频时长过长
     */
    private void showVideoTooLongTip() {
        // The limit in this text is in seconds and matches the 30 s limit that recordVideo passes
        // to the camera.
        showToast("视频长度超过限制，请保证视频长度在" + 30 + "以内");
    }

    /**
     * 打开语音录制
     */
    private void openVoiceRecorder() {
        // The recorder activity returns through 3001 with the "voice" and "voiceLength" extras
        // that uploadVoice reads.
        Intent intent = new Intent(this, YYSSkillCerVoiceActivity.class);
        startActivityForResult(intent, 3001);
    }

    /**
     * 音频上传成功
     */
    private void onVoiceUploaded() {
        DialogUtils.dismissProgress();
        showToast("音频已更新");
        // The voice area switches to its recorded state. The length text is voiceLength followed
        // by two quotes, so a 12 s recording shows 12''.
        voiceIcon.setBackgroundResource(R.drawable.iv_skill_cer_voice_have_bg);
        voiceRecordText.setVisibility(View.GONE);
        voiceLengthText.setText(voiceLength + "''");
        voiceLengthText.setVisibility(View.VISIBLE);
        voicePlayIcon.setVisibility(View.VISIBLE);
        voicePlayLayout.setVisibility(View.VISIBLE);
        voicePlayIcon.setBackgroundResource(R.drawable.iv_skill_cer_voice_play);

        try {
            // Any playback of the earlier recording is stopped so that the next tap loads the new
            // voicePath. Errors from stop are ignored.
            if(null != mediaPlayer) {
                mediaPlayer.stop();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 音频上传失败
     */
    private void onVoiceUploadFailed() {
        DialogUtils.dismissProgress();
        showToast("上传失败");
    }

    /**
     * 开始或停止播放
     */
    private void toggleVoicePlayback() {
        // While RoomUtil reports the user is in a room, only an info dialog is shown and playback
        // is not touched.
        if(RoomUtil.isInRoom()) {
            DialogUtils.showKnownDialog(this, "当前正在聊天室中，需要先关闭聊天室再进行哦~", new DialogUtils.OnClickListener() {
                @Override
                public void onConfirm() {

                }
            });
        } else {
            // A single player is created lazily and reused across taps. onDestroy releases it.
            if(null == mediaPlayer ) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                // A tap while playing stops playback and restores the play icon.
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    voicePlayIcon.setBackgroundResource(R.drawable.iv_skill_cer_voice_play);
                } else {
                    // Otherwise the player is reset, pointed at voicePath and prepared
                    // asynchronously. onPrepared starts it and shows the pause icon, and
                    // onCompletion restores the play icon. Exceptions are only printed.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(voicePath);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            voicePlayIcon.setBackgroundResource(R.drawable.iv_skill_cer_voice_pause);
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            voicePlayIcon.setBackgroundResource(R.drawable.iv_skill_cer_voice_play);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交技能认证信息
     */
    private void submitSkillCert() {
        // The checks run in a fixed order and only the first failing one is reported: phone bound,
        // skill type present, square image uploaded, then at least one of video or voice. The
        // rectangle background is optional and may be sent as null.
        if(!isPhoneBound()) {
            DialogUtils.showTwoButtonDialog(this, "申请技能认证", "需要先绑定您的手机号！", "取消", "去绑定", new DialogUtils.ClickListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(YYSSkillCerActivity.this, YYSPhoneBindActivity.class);
                    YYSSkillCerActivity.this.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if(-1 == skillTypeId) {
            // -1 is the default set in readExtras when the skillTypeId extra is missing.
            showToast("数据异常");
        } else if(TextUtils.isEmpty(squareBgUrl)) {
            showToast("技能背景图片（正方形）是必须设置项");
        } else if(TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(voiceUrl)) {
            showToast("技能视频和技能音频至少设置一个");
        } else {
            DialogUtils.showProgress(this, "技能信息提交中...");
            // voiceLength is narrowed to int for the call. The 0.0 argument is a fixed value, and
            // the intro text is sent as typed, even when empty.
            userSkillService.saveUserSkill(voiceUrl, videoUrl, skillTypeId, rectangleBgUrl, squareBgUrl, (int)voiceLength,
                    0.0, infoEditText.getText().toString(), new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    // The success payload is cast to Long and handled by handleSaveResult below.
                    handleSaveResult((Long)o);
                }

                @Override
                public void onError(Exception e) {
                    DialogUtils.dismissProgress();
                    showToast("技能认证信息提交失败");
                }

                public void handleSaveResult(Long resultCode){
                    DialogUtils.dismissProgress();
                    // 0 means the save failed and 2 means the login has expired. Only 1 closes the
                    // page. A null or any other code just dismisses the progress dialog.
                    if(null != resultCode) {
                        switch (resultCode.intValue()) {
                            case 0:
                                showToast("提交技能认证信息失败");
                                break;
                            case 1:
                                showToast("技能认证信息提交成功，请等待审核通过");
                                finish();
                                break;
                            case 2:
                                showToast("登录信息失效");
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 是否绑定手机号
     *
     * @return
     */
    private boolean isPhoneBound() {
        // Returns false when there is no current user or when getMobileExists returns anything
        // other than 1.
        final UserDomain user = Sheng.getInstance().getCurrentUser();
        return (null != user && 1 == user.getMobileExists());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the activity leaves the screen. The player is kept so a later tap
        // can prepare it again.
        if(null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player cannot be used again, which is acceptable here because the
        // activity is being destroyed.
        if(null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            /**技能头像背景（正方形图片）*/
            case R.id.iv_skill_cer_square_bg:
                pickSquareBg(false);
                break;

            /** 技能头像背景长方形图片 */
            case R.id.iv_skill_cer_rectangle_bg:
                pickRectangleBg(false);
                break;

            /** 技能视频 */
            case R.id.iv_skill_cer_video:
                pickVideo(false);
                break;

            /** 技能语音 */
            case R.id.iv_skill_cer_voice:
                openVoiceRecorder();
                break;

            /** 提交 */
            case R.id.btn_skill_cer_commit:
                submitSkillCert();
                break;

            /**语音播放布局*/
            case R.id.layout_skill_cer_voice_play:
                toggleVoicePlayback();
                break;

            /**视频对话框-拍摄视频 */
            case R.id.btn_video_camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0才用动态权限
                    // On API 23 and above, recording starts only when requestCameraAndStorage
                    // returns true. Otherwise this tap starts nothing.
                    if (PermissionUtils.requestCameraAndStorage(YYSSkillCerActivity.this)) {
                        recordVideo();
                    }
                }else{
                    recordVideo();
                }
                break;
            /**视频对话框-相册选取*/
            case R.id.btn_video_album:
                chooseVideoFromAlbum();
                break;
            /**视频对话框-取消*/
            case R.id.btn_video_cancel:
                videoDialog.dismiss();
                break;

            /**底部对话框-拍照*/
            case R.id.btn_user_camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0才用动态权限
                    // Same permission gate as the video button, here in front of openCamera.
                    if (PermissionUtils.requestCameraAndStorage(YYSSkillCerActivity.this)) {
                        openCamera();
                    }
                }else{
                    openCamera();
                }
                break;
            /**底部对话框-相册选取*/
            case R.id.btn_user_album:
                // The album needs no permission request here, unlike the camera path.
                openAlbum();
                break;
            /**底部对话框-取消*/
            case R.id.btn_user_cancel:
                userDialog.dismiss();
                break;
            /**返回*/
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * UI处理器
     */
    private static final class UIHandler extends Handler {

        /**
         * The handler holds the activity weakly, so a queued upload result does not keep a
         * finished activity alive.
         */
        private final WeakReference<YYSSkillCerActivity> activityRef;

        public UIHandler(YYSSkillCerActivity activity) {
            activityRef = new WeakReference<YYSSkillCerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final YYSSkillCerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes 1 and 2 carry the remote image URL, and 3 carries the local video Uri. 4 is
            // the too-long tip, 5 is voice success, and 6 to 9 are the square, rectangle, video
            // and voice failures in that order. Unknown codes are ignored.
            switch (msg.what) {
                case 1:
                    activity.onSquareBgUploaded((String) msg.obj);
                    break;
                case 2:
                    activity.onRectangleBgUploaded((String) msg.obj);
                    break;
                case 3:
                    activity.onVideoUploaded((Uri) msg.obj);
                    break;
                case 4:
                    activity.showVideoTooLongTip();
                    break;
                case 5:
                    activity.onVoiceUploaded();
                    break;
                case 6:
                    activity.onSquareBgUploadFailed();
                    break;
                case 7:
                    activity.onRectangleBgUploadFailed();
                    break;
                case 8:
                    activity.onVideoUploadFailed();
                    break;
                case 9:
                    activity.onVoiceUploadFailed();
                    break;
            }
        }
    }

}
