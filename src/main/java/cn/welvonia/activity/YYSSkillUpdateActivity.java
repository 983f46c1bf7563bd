/*
 * Edits an existing skill entry: it loads the skill whose id arrives in the launching Intent and
 * lets the user replace a square cover image (always cropped 1:1), a full-screen image, a video of
 * at most 30 seconds and a recorded voice clip, pick a price from a server-supplied list, and save
 * everything through IUserSkillInfoService. Each media choice leaves through
 * startActivityForResult with its own request code (1001–1003 gallery, 2001–2003 camera, 3001
 * voice, 4001–6001 preview screens), and onActivityResult routes the result to an upload on
 * YYSCOSClient. Upload callbacks store the returned URL in a field and then post a numbered
 * message to UIHandler, which calls the matching success or failure method to update the views on
 * the main thread. Those URL fields, with skillTypeId, price and audioLength, are the state that
 * submit() checks and sends, while pickTarget links the photo dialog's buttons to the request code
 * and file they use.
 */
package cn.welvonia.activity;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import cn.welvonia.adapter.SkillPriceAdapter;
import cn.welvonia.domain.ChatUserSkillModelDomain;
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
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 技能认证编辑界面
 */
public class YYSSkillUpdateActivity extends YYSBaseActivity implements View.OnClickListener, SkillPriceAdapter.OnPriceClickListener {
    /**
     * 正方形背景图片保存路径
     **/
    private static final String squareBgPath = Environment.getExternalStorageDirectory() + File.separator + "skillSquareBG.jpeg";
    /**
     * 全屏背景图保存路径
     **/
    private static final String rectangleBgPath = Environment.getExternalStorageDirectory() + File.separator + "skillRectangleBG.jpeg";
    /**
     * 录制视频保存路径
     **/
    private static final String videoFilePath = Environment.getExternalStorageDirectory() + File.separator + "skill.mp4";

    private ImageView backIcon;

    private RelativeLayout personLayout;

    /**
     * 技能正方形背景图View
     **/
    private ImageView squareBgView;
    /**
     * 显示技能正方形背景图加号
     **/
    private ImageView squareAddIcon;
    /**
     * 显示技能正方形背景图提示Text
     **/
    private TextView squareAddText;

    /**
     * 技能全屏背景图View
     **/
    private ImageView rectangleBgView;
    /**
     * 显示技能全屏背景图加号
     **/
    private ImageView rectangleAddIcon;
    /**
     * 显示技能全屏背景提示Text
     **/
    private TextView rectangleAddText;

    /**
     * 技能视频显示View
     */
    private ImageView videoView;
    /**
     * 显示技能视频加号
     **/
    private ImageView videoAddIcon;
    /**
     * 显示技能视频提示Text
     **/
    private TextView videoAddText;

    /**
     * 技能音频录制图标
     **/
    private ImageView voiceIcon;
    /**
     * 显示技能音频录制提示Text
     **/
    private TextView voiceRecordText;
    /**
     * 技能音频播放区域
     **/
    private FrameLayout voicePlayLayout;
    /**
     * 技能音频播放状态图标
     **/
    private ImageView voicePlayIcon;
    /**
     * 技能音频播放时长显示
     **/
    private TextView voiceLengthText;

    /**
     * 音频播放对象
     **/
    private MediaPlayer mediaPlayer;

    /**
     * 提交编辑按钮
     **/
    private Button commitButton;

    /**
     * 选择背景图片方式（拍照/相册）
     **/
    private BaseDialog userPhotoDialog;
    /**
     * Buttons of userPhotoDialog; camera and album both act on the image chosen earlier through
     * pickTarget, so one dialog serves both covers.
     */
    private Button userCameraButton,
            userAlbumButton,
            userCancelButton;

    /**
     * 选择用户录制/选择视频
     **/
    private BaseDialog videoDialog;
    /**
     * Buttons of videoDialog: record with the camera, pick from the gallery, or close the dialog.
     */
    private Button videoCameraButton,
            videoAlbumButton,
            videoCancelButton;

    /**
     * 选择价格对话框
     **/
    private BaseDialog priceDialog;
    /**
     * Price list inside priceDialog; its adapter is set only in fillSkillInfo, so until the skill
     * info has loaded the dialog has no entries to show.
     */
    private RecyclerView priceRecyclerView;
    private Button priceCancelButton;

    /**
     * 价格显示，点击弹出价格选择对话框
     **/
    private TextView priceText;

    /**
     * Description input; its text is copied into skillDes only when submit() runs, not on every
     * edit.
     */
    private EditText desEdit;

    /**
     * 处理上传结果的Handler
     **/
    private UIHandler uiHandler;

    /**
     * Skill being edited, read from the "skillId" extra; -1 when the extra is absent, which makes
     * init() stop after a toast.
     */
    private int skillId;

    /**
     * Remote URL of the square cover, from the loaded skill or from a finished upload; submit()
     * refuses to send without it.
     */
    private String squareBgUrl;

    /**
     * Remote URL of the full-screen image; submit() does not require it and passes it on even when
     * null.
     */
    private String rectangleBgUrl;

    /**
     * Remote URL of the skill video; submit() requires either this or audioUrl.
     */
    private String videoUrl;

    /**
     * Remote URL of the voice clip, sent on submit and also used as the playback source in
     * toggleVoicePlay.
     */
    private String audioUrl;

    /**
     * Length of the voice clip as given by the server or the recording screen; shown with a ''
     * suffix and narrowed to int when submitted.
     */
    private long audioLength;

    /**
     * 选择图片目的，1=方形背景，2=全屏背景
     **/
    private int pickTarget;

    /**
     * Stays -1 until fillSkillInfo runs, so submit() also refuses to send while the load is
     * pending or after it failed.
     */
    private int skillTypeId = -1;

    /**
     * Selected price; starts as the server value and is replaced whenever a list entry is clicked.
     */
    private long price;

    /**
     * Filled from the server, then overwritten with the current input text just before sending.
     */
    private String skillDes;

    /**
     * Service singleton, obtained in readExtras before anything else uses it.
     */
    private IUserSkillInfoService skillInfoService;

    /**
     * The order of the three calls matters: readExtras sets skillId and the service, initViews
     * binds the views that later callbacks touch, and init() decides from skillId whether to build
     * dialogs and load data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_cer_update_two);
        readExtras();
        initViews();
        init();
    }

    private void readExtras() {
        skillId = getIntent().getIntExtra("skillId", -1);
        skillInfoService = UserSkillInfoImpl.getInstance();
    }

    /**
     * Binds the layout views and sends every tap to onClick, which tells them apart by view id.
     */
    private void initViews() {
        backIcon = (ImageView) findView(R.id.iv_back);
        personLayout = (RelativeLayout) findView(R.id.rel_layout_skill_cer_person);
        squareBgView = (ImageView) findView(R.id.iv_skill_cer_square_bg);
        squareAddIcon = (ImageView) findView(R.id.iv_skill_cer_square_add);
        squareAddText = (TextView) findView(R.id.tv_skill_cer_square_add);
        rectangleBgView = (ImageView) findView(R.id.iv_skill_cer_rectangle_bg);
        rectangleAddIcon = (ImageView) findView(R.id.iv_skill_cer_rectangle_add);
        rectangleAddText = (TextView) findView(R.id.tv_skill_cer_rectangle_add);
        videoView = (ImageView) findView(R.id.iv_skill_cer_video);
        videoAddIcon = (ImageView) findView(R.id.iv_skill_cer_video_add);
        videoAddText = (TextView) findView(R.id.tv_skill_cer_video_add);
        voiceIcon = (ImageView) findView(R.id.iv_skill_cer_voice);
        voiceRecordText = (TextView) findView(R.id.tv_skill_cer_voice_record);
        voicePlayLayout = (FrameLayout) findView(R.id.layout_skill_cer_voice_play);
        voicePlayIcon = (ImageView) findView(R.id.iv_skill_cer_voice_play);
        voiceLengthText = (TextView) findView(R.id.iv_skill_cer_voice_length);
        commitButton = (Button) findView(R.id.btn_skill_cer_commit);
        priceText = (TextView) findView(R.id.tv_skill_cer_price);
        desEdit = (EditText) findView(R.id.et_skill_update_des);

        backIcon.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        squareBgView.setOnClickListener(this);
        rectangleBgView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        voicePlayLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        priceText.setOnClickListener(this);
    }

    /**
     * With no skill id only a toast is shown; the dialogs, uiHandler and the loaded data are set
     * up only for a valid id.
     */
    private void init() {
        if (-1 == skillId) {
            showToast("状态异常");
        } else {
            initUserPhotoDialog();
            initVideoDialog();
            initPriceDialog();
            // Created here, on the main thread, so upload results posted from any callback thread
            // are handled on the main thread.
            uiHandler = new UIHandler(this);
            loadSkillInfo();
        }
    }

    /**
     * Bottom sheet with camera, album and cancel; it is shared by both cover images, and
     * pickTarget is set before it is shown to tell which one is being replaced.
     */
    private void initUserPhotoDialog() {
        userPhotoDialog = new BaseDialog(this, R.style.dialog_tran);
        userPhotoDialog.setContentView(R.layout.dialog_user_info_head);
        userPhotoDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        userPhotoDialog.setGravityType(0);
        userPhotoDialog.setCanceledOnTouchOutside(true);
        userPhotoDialog.setWidthPercent(0.0);
        userPhotoDialog.setHeightDp(137.0F);
        userPhotoDialog.applyLayoutParams();

        userCameraButton = (Button) userPhotoDialog.findViewById(R.id.btn_user_camera);
        userAlbumButton = (Button) userPhotoDialog.findViewById(R.id.btn_user_album);
        userCancelButton = (Button) userPhotoDialog.findViewById(R.id.btn_user_cancel);

        userCameraButton.setOnClickListener(this);
        userAlbumButton.setOnClickListener(this);
        userCancelButton.setOnClickListener(this);
    }

    /**
     * Bottom sheet for choosing between recording a new video and picking one from the gallery.
     */
    private void initVideoDialog() {
        videoDialog = new BaseDialog(this, R.style.dialog_tran);
        videoDialog.setContentView(R.layout.dialog_skill_video);
        videoDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        videoDialog.setGravityType(0);
        videoDialog.setCanceledOnTouchOutside(true);
        videoDialog.setWidthPercent(0.0);
        videoDialog.setHeightDp(137.0F);
        videoDialog.applyLayoutParams();

        videoCameraButton = (Button) videoDialog.findViewById(R.id.btn_video_camera);
        videoAlbumButton = (Button) videoDialog.findViewById(R.id.btn_video_album);
        videoCancelButton = (Button) videoDialog.findViewById(R.id.btn_video_cancel);

        videoCameraButton.setOnClickListener(this);
        videoAlbumButton.setOnClickListener(this);
        videoCancelButton.setOnClickListener(this);
    }

    /**
     * Bottom sheet listing prices; only the layout manager is set here because the price list
     * arrives with the loaded skill.
     */
    private void initPriceDialog() {
        priceDialog = new BaseDialog(this, R.style.dialog_tran);
        priceDialog.setContentView(R.layout.dialog_skill_price);
        priceDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        priceDialog.setGravityType(0);
        priceDialog.setCanceledOnTouchOutside(true);
        priceDialog.setWidthPercent(0.0);
        priceDialog.setHeightDp(137.0F);
        priceDialog.applyLayoutParams();

        priceRecyclerView = (RecyclerView) priceDialog.findViewById(R.id.rv_skill_update_dialog_price);
        priceCancelButton = (Button) priceDialog.findViewById(R.id.btn_price_cancel);
        priceCancelButton.setOnClickListener(this);

        priceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadSkillInfo() {
        if (-1 != skillId) {
            // Errors are ignored, so on failure the fields stay unset and submit will reject the
            // form.
            skillInfoService.queryUserSkillById(skillId + "", new ICommonListener() {
                @Override
                public void onSuccess(Object response) {
                    fillSkillInfo((ChatUserSkillModelDomain) response);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Copies the loaded skill into fields and views. Each media part is applied only when its URL
     * is non-empty, so a missing part keeps its placeholder, add icon and hint text. The price
     * adapter is built from the domain's drop-down list with this activity as its click listener.
     */
    private void fillSkillInfo(ChatUserSkillModelDomain domain) {
        skillTypeId = domain.getSkillTypeId();
        String squareUrl = domain.getSkillCover();
        String rectangleUrl = domain.getSkillCoverFull();
        String videoAddress = domain.getVideoUrl();
        String voiceAddress = domain.getAudioUrl();
        long voiceLength = domain.getAudioDuration();
        if (!TextUtils.isEmpty(squareUrl)) {
            squareBgUrl = squareUrl;
            // Switches to FIT_CENTER before loading, as onSquareBgUploaded does, so the loaded
            // image is scaled whole into the view.
            squareBgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().loadUrl(this, squareBgUrl, R.drawable.iv_bg_skill_cer_bg_square, squareBgView);
            squareAddIcon.setVisibility(View.GONE);
            squareAddText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(rectangleUrl)) {
            rectangleBgUrl = rectangleUrl;
            rectangleBgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().loadUrl(this, rectangleBgUrl, R.drawable.iv_bg_skill_cer_bg_square, rectangleBgView);
            rectangleAddIcon.setVisibility(View.GONE);
            rectangleAddText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(videoAddress)) {
            videoUrl = videoAddress;
            // Only the hint text changes here; no thumbnail is drawn for a video that came from
            // the server, unlike onVideoUploaded.
            videoAddText.setText("视频已添加");
        }
        if (!TextUtils.isEmpty(voiceAddress)) {
            audioUrl = voiceAddress;
            audioLength = voiceLength;
            voiceIcon.setBackgroundResource(R.drawable.iv_skill_cer_voice_have_bg);
            voiceRecordText.setVisibility(View.GONE);
            voicePlayIcon.setVisibility(View.VISIBLE);
            // The length is shown as a number followed by two quote marks, e.g. 15 becomes 15''.
            voiceLengthText.setText(audioLength + "''");
            voiceLengthText.setVisibility(View.VISIBLE);
            voicePlayLayout.setVisibility(View.VISIBLE);
        }
        List<String> priceList = domain.getDropDownList();
        SkillPriceAdapter adapter = new SkillPriceAdapter(this, priceList);
        adapter.setOnPriceClickListener(this);
        priceRecyclerView.setAdapter(adapter);
        // The current price is shown as its raw number, e.g. 50 becomes "50".
        price = domain.getPrice();
        priceText.setText(price + "");
        skillDes = domain.getSkillDes();
        desEdit.setText(skillDes);
    }

    /**
     * The adapter hands over the price as text and Long.valueOf parses it, e.g. "80" gives 80. A
     * non-numeric entry throws before dismiss, so the dialog stays open, price is unchanged and a
     * toast is shown.
     */
    @Override
    public void onPriceClick(String price, int index) {
        try {
            this.price = Long.valueOf(price);
            priceDialog.dismiss();
            this.priceText.setText(this.price + "");
        } catch (Exception e) {
            showToast("价格信息异常");
        }
    }

    /**
     * Only RESULT_OK results are routed, so a cancelled picker, camera or preview changes nothing.
     * Gallery results carry a content Uri in data, while camera results read back the fixed file
     * the camera was told to write.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                //选择方形背景图片
                case 1001:
                    // Square images always go through the 1:1 crop first; the upload starts only
                    // in handleCropResult.
                    startCrop(data.getData());
                    break;
                //选择全屏背景图片
                case 1002:
                    // Full-screen images are uploaded as picked, without cropping.
                    uploadRectangleBg(data.getData());
                    break;
                //选择视频
                case 1003:
                    handleVideoPicked(data.getData());
                    break;
                //背景图片裁剪
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                //拍摄背景图
                case 2001:
                    // Camera photo for the square cover, read from squareBgPath and sent through
                    // the same crop step as a gallery image.
                    startCrop(Uri.fromFile(new File(squareBgPath)));
                    break;
                case 2002:
                    uploadRectangleBg(Uri.fromFile(new File(rectangleBgPath)));
                    break;
                //拍摄视频
                case 2003:
                    handleVideoPicked(Uri.fromFile(new File(videoFilePath)));
                    break;
                //录制音频
                case 3001:
                    // The recording screen's result carries the file path and length as extras.
                    handleVoiceRecorded(data);
                    break;
                //强制重新选择配置方形背景
                case 4001:
                    openSquareBg(true);
                    break;
                //强制重新选择全屏背景
                case 5001:
                    openRectangleBg(true);
                    break;
                // Preview screens for the covers and the video return here, and each reopens its
                // chooser with forcePick true so the existing media can be replaced.
                case 6001:
                    openVideo(true);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 以正方形对图片进行剪切
     *
     * @param sourceUri 原始图片Uri
     */
    private void startCrop(Uri sourceUri) {
        // The crop is fixed at aspect 1:1, runs in YYSCropActivity and writes to cropped.png in
        // the cache directory; the result comes back with UCrop.REQUEST_CROP.
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), "cropped.png")))
                .withAspectRatio(1.0f, 1.0f)
                .withActivityClass(YYSCropActivity.class);
        uCrop.start(this);
    }

    /**
     * 正方形图片截取成功后事件
     *
     * @param data Intent
     */
    private void handleCropResult(Intent data) {
        // UCrop.getOutput reads the cropped file's Uri from the result Intent; a null Uri shows a
        // toast and nothing is uploaded.
        final Uri resultUri = UCrop.getOutput(data);
        if (null == resultUri) {
            showToast("无法剪裁选择图片");
        } else {
            uploadSquareBg(resultUri);
            if (null == resultUri) {
                Toast.makeText(hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 设置技能认证背景图片（正方形）
     */
    private void openSquareBg(boolean forcePick) {
        //当图片存在并且不是强制重新选择图片则显示图片，否则进行上传流程
        if (TextUtils.isEmpty(squareBgUrl) || forcePick) {
            // pickTarget 1 is read later by pickImageFromAlbum and takePhotoForBg to choose
            // request code 1001 or 2001 and squareBgPath.
            pickTarget = 1;
            userPhotoDialog.show();
        } else {
            // With an image already set, the preview screen is opened instead; if it returns
            // RESULT_OK as 4001, this method runs again with forcePick true.
            Intent intent = new Intent(this, YYSSkillCerShowImageActivity.class);
            intent.putExtra("imagePath", squareBgUrl);
            startActivityForResult(intent, 4001);
        }
    }

    /**
     * 设置技能认证背景图片（矩形）
     */
    private void openRectangleBg(boolean forcePick) {
        //当图片存在并且不是强制重新选择图片则显示图片，否则进行上传流程
        if (TextUtils.isEmpty(rectangleBgUrl) || forcePick) {
            // pickTarget 2 selects request codes 1002 or 2002 and rectangleBgPath.
            pickTarget = 2;
            userPhotoDialog.show();
        } else {
            // A RESULT_OK return from the preview comes back as 5001.
            Intent intent = new Intent(this, YYSSkillCerShowImageActivity.class);
            intent.putExtra("imagePath", rectangleBgUrl);
            startActivityForResult(intent, 5001);
        }
    }

    /**
     * 打开视频文件
     */
    private void openVideo(boolean forcePick) {
        // Same show-or-replace rule as the cover images; a RESULT_OK return from the video preview
        // arrives as 6001 and reopens the chooser.
        if (TextUtils.isEmpty(videoUrl) || forcePick) {
            videoDialog.show();
        } else {
            Intent intent = new Intent(this, YYSSkillCerShowVideoActivity.class);
            intent.putExtra("videoPath", videoUrl);
            startActivityForResult(intent, 6001);
        }
    }

    /**
     * 上传选择完成的正方形背景图片
     *
     * @param sourceUri Uri
     */
    private void uploadSquareBg(Uri sourceUri) {
        // Resolves the Uri to a file path for YYSCOSClient and shows a progress dialog that only
        // the handler's success or failure method dismisses. Success stores the URL and posts
        // message 1 with it; an unreadable file and a failed upload both post 6.
        String path = MyUtils.getFilePathFromUri(this, sourceUri);
        DialogUtils.showProgress(this, "背景上传中...");
        YYSCOSClient.getInstance().uploadImage(path, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest request, long currentSize, long totalSize) {

            }

            @Override
            public void fileCannotRead() {
                // Message 6 makes onSquareBgUploadFailed dismiss the progress dialog and show a
                // toast.
                Message msg = uiHandler.obtainMessage(6);
                uiHandler.sendMessage(msg);
            }

            @Override
            public void upLoadSuccess(String result) {
                // The field is set in the callback itself, before the handler runs, so submit()
                // already sees the new URL even if the views have not been updated yet.
                squareBgUrl = result;
                Message msg = uiHandler.obtainMessage(1);
                msg.obj = result;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void upLoadFailed(String result) {
                Message msg = uiHandler.obtainMessage(6);
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 上传选择完成的矩形背景图片
     *
     * @param sourceUri Uri
     */
    private void uploadRectangleBg(Uri sourceUri) {
        // Same flow as uploadSquareBg, with message 2 on success and 7 on any failure.
        String path = MyUtils.getFilePathFromUri(this, sourceUri);
        DialogUtils.showProgress(this, "全屏背景上传中...");
        YYSCOSClient.getInstance().uploadImage(path, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest request, long currentSize, long totalSize) {

            }

            @Override
            public void fileCannotRead() {
                Message msg = uiHandler.obtainMessage(7);
                uiHandler.sendMessage(msg);
            }

            @Override
            public void upLoadSuccess(String result) {
                rectangleBgUrl = result;
                Message msg = uiHandler.obtainMessage(2);
                msg.obj = result;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void upLoadFailed(String result) {
                Message msg = uiHandler.obtainMessage(7);
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 校验视频时长后上传视频
     */
    private void handleVideoPicked(final Uri uri) {
        // Resolves a local path, reads the video's duration and uploads only clips from 1 to 30000
        // ms. From KitKat on the path comes from GetPathFromUri4kitkat, before that from MyUtils.
        String videoPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            videoPath = GetPathFromUri4kitkat.getPath(this, uri);
        } else {
            videoPath = MyUtils.getFilePathFromUri(this, uri);
        }
        // Stays "0" if the retriever throws, which the check below treats as an invalid file.
        String time = "0";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Duration in milliseconds as text; it can be null when the file has no such metadata.
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (IllegalArgumentException ex) {
        } catch (Exception ex) {
        } finally {
            // Release runs even when setDataSource failed, so it is wrapped to keep its own
            // exception from escaping.
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
        try {
            // A null or empty string counts as 0; a non-numeric one throws and is swallowed by the
            // outer catch, so neither a toast nor an upload follows.
            int duration = TextUtils.isEmpty(time) ? 0 : Integer.parseInt(time);
            // Limit is 30000 ms: a 30000 ms clip is uploaded, while a 30001 ms clip posts message
            // 4 for the too-long toast.
            if (duration == 0) {
                showToast("视频文件无效，请重新选择文件");
            } else if (30000 < duration) {
                //显示视频过长提示
                Message msg = uiHandler.obtainMessage(4);
                uiHandler.sendMessage(msg);
            } else {
                // Upload flow mirrors the images with messages 3 and 8, but success carries the
                // original Uri so onVideoUploaded can draw a thumbnail from the local file.
                DialogUtils.showProgress(this, "视频上传中...");
                YYSCOSClient.getInstance().uploadVideo(videoPath, new COSUploadListener() {
                    @Override
                    public void onProgress(COSRequest request, long currentSize, long totalSize) {

                    }

                    @Override
                    public void fileCannotRead() {
                        Message msg = uiHandler.obtainMessage(8);
                        uiHandler.sendMessage(msg);
                    }

                    @Override
                    public void upLoadSuccess(String result) {
                        // URL stored before message 3 is posted, as in the image uploads.
                        videoUrl = result;
                        Message msg = uiHandler.obtainMessage(3);
                        msg.obj = uri;
                        uiHandler.sendMessage(msg);
                    }

                    @Override
                    public void upLoadFailed(String result) {
                        Message msg = uiHandler.obtainMessage(8);
                        uiHandler.sendMessage(msg);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 语音录制结束后回调方法
     *
     * @param data
     */
    private void handleVoiceRecorded(Intent data) {
        // The recording screen returns the local file in "voice" and the length in "voiceLength";
        // a missing path or a length of 0 or less is rejected before any upload.
        String filePath = data.getStringExtra("voice");
        final long length = data.getLongExtra("voiceLength", 0);
        if (TextUtils.isEmpty(filePath) || 0 >= length) {
            showToast("音频出错，请重新录制");
        } else {
            DialogUtils.showProgress(this, "音频上传中...");
            YYSCOSClient.getInstance().uploadAudio(filePath, new COSUploadListener() {
                @Override
                public void onProgress(COSRequest request, long currentSize, long totalSize) {

                }

                @Override
                public void fileCannotRead() {
                    Message msg = uiHandler.obtainMessage(9);
                    uiHandler.sendMessage(msg);
                }

                @Override
                public void upLoadSuccess(String result) {
                    audioUrl = result;
                    // Length is stored together with the URL only on success, so a failed upload
                    // leaves the previous clip's URL and length as they were.
                    audioLength = length;
                    Message msg = uiHandler.obtainMessage(5);
                    uiHandler.sendMessage(msg);
                }

                @Override
                public void upLoadFailed(String result) {
                    Message msg = uiHandler.obtainMessage(9);
                    uiHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 选择图片
     */
    private void pickImageFromAlbum() {
        // Maps pickTarget to a request code: 1 gives 1001 and 2 gives 1002; any other value leaves
        // 0, which onActivityResult does not handle.
        int target = 0;
        switch (pickTarget) {
            case 1:
                target = 1001;
                break;
            case 2:
                target = 1002;
                break;
        }
        final Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        PackageManager pm = getPackageManager();
        // Falls back to ACTION_GET_CONTENT for images when no app answers ACTION_PICK on the
        // external image store.
        if (null == intent.resolveActivity(pm)) {
            final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("image/*");
            startActivityForResult(getContentIntent, target);
        } else {
            startActivityForResult(intent, target);
        }
        // The chooser dialog closes after the picker is launched, whichever intent was used.
        userPhotoDialog.dismiss();
    }

    /**
     * 通过拍摄照片配置背景图
     */
    private void takePhotoForBg() {
        // The camera is told to write to a fixed external file chosen by pickTarget, and
        // onActivityResult reads that same file back by request code, 2001 for the square cover
        // and 2002 for the full-screen one.
        String path = "";
        int target = 0;
        switch (pickTarget) {
            case 1:
                target = 2001;
                path = squareBgPath;
                break;
            case 2:
                target = 2002;
                path = rectangleBgPath;
                break;
        }
        PackageManager manager = getPackageManager();
        // Without a camera feature nothing is launched and only the dialog closes.
        if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(new File(path));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, target);
        }
        userPhotoDialog.dismiss();
    }

    /**
     * 从相册选择视频
     */
    private void pickVideoFromAlbum() {
        // Opens a chooser over ACTION_GET_CONTENT for openable video files; the result arrives as
        // 1003.
        videoDialog.dismiss();
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "选择一个视频"), 1003);
    }

    /**
     * EXTRA_VIDEO_QUALITY 1 asks for high quality and EXTRA_DURATION_LIMIT is in seconds, so the
     * camera is asked to stop at 30 s, matching the 30000 ms check in handleVideoPicked; the file
     * lands at videoFilePath for request 2003.
     */
    private void recordVideo() {
        videoDialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        int videoQuality = 1;
        Uri uri = Uri.fromFile(new File(videoFilePath));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 2003);
    }

    /**
     * Runs from the handler after message 1; hides the add icon and hint and loads the uploaded
     * image from its remote URL.
     */
    public void onSquareBgUploaded(String url) {
        DialogUtils.dismissProgress();
        showToast("上传成功");
        squareAddIcon.setVisibility(View.GONE);
        squareAddText.setVisibility(View.GONE);
        squareBgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().loadUrl(this, url, R.drawable.iv_bg_skill_cer_bg_square, squareBgView);
    }

    public void onSquareBgUploadFailed() {
        DialogUtils.dismissProgress();
        showToast("上传失败");
    }

    /**
     * Runs after message 2; same view changes as for the square cover, on the full-screen views.
     */
    public void onRectangleBgUploaded(String url) {
        DialogUtils.dismissProgress();
        showToast("上传成功");
        rectangleAddIcon.setVisibility(View.GONE);
        rectangleAddText.setVisibility(View.GONE);
        rectangleBgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().loadUrl(this, url, R.drawable.iv_bg_skill_cer_bg_square, rectangleBgView);
    }

    public void onRectangleBgUploadFailed() {
        DialogUtils.dismissProgress();
        showToast("上传失败");
    }

    /**
     * Runs after message 3 with the local video Uri, which is resolved again to a path so a
     * representative frame can be taken as the thumbnail shown in place of the add icon and hint.
     */
    public void onVideoUploaded(Uri uri) {
        DialogUtils.dismissProgress();
        showToast("上传成功");
        String videoPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            videoPath = GetPathFromUri4kitkat.getPath(this, uri);
        } else {
            videoPath = MyUtils.getFilePathFromUri(this, uri);
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        Bitmap thumbnail = media.getFrameAtTime();
        try {
            media.release();
        } catch (Exception e) {
        }
        videoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoView.setImageBitmap(thumbnail);
        videoAddIcon.setVisibility(View.GONE);
        videoAddText.setVisibility(View.GONE);
    }

    public void onVideoUploadFailed() {
        DialogUtils.dismissProgress();
        showToast("上传失败");
    }

    private void showVideoTooLongTip() {
        showToast("视频长度超过限制，请保证视频长度在" + 30 + "以内");
    }

    /**
     * 开始录制音频
     */
    private void startVoiceRecord() {
        // The recording screen returns as 3001 and its extras are read in handleVoiceRecorded.
        Intent intent = new Intent(this, YYSSkillCerVoiceActivity.class);
        startActivityForResult(intent, 3001);
    }

    /**
     * Switches the voice area from record mode to play mode with the new length, resets the icon
     * to play and stops any playback of the earlier clip.
     */
    private void onVoiceUploaded() {
        DialogUtils.dismissProgress();
        showToast("音频已更新");
        voiceIcon.setBackgroundResource(R.drawable.iv_skill_cer_voice_have_bg);
        voiceRecordText.setVisibility(View.GONE);
        voicePlayIcon.setVisibility(View.VISIBLE);
        voiceLengthText.setText(audioLength + "''");
        voiceLengthText.setVisibility(View.VISIBLE);
        voicePlayLayout.setVisibility(View.VISIBLE);
        voicePlayIcon.setBackgroundResource(R.drawable.iv_skill_cer_voice_play);
        try {
            if (null != mediaPlayer) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
        }
    }

    private void onVoiceUploadFailed() {
        DialogUtils.dismissProgress();
        showToast("上传失败");
    }

    /**
     * 语音图标点击事件处理
     */
    private void toggleVoicePlay() {
        // Playback is blocked while RoomUtil.isInRoom() is true; the dialog only informs and its
        // confirm does nothing.
        if (RoomUtil.isInRoom()) {
            DialogUtils.showKnownDialog(this, "当前正在聊天室中，需要先关闭聊天室再进行哦~", new DialogUtils.OnClickListener() {
                @Override
                public void onConfirm() {

                }
            });
        } else {
            // One player is created on first use and reused for every tap; onDestroy releases it.
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                // A tap while playing stops playback and shows the play icon. Otherwise the player
                // is stopped and reset so it can take audioUrl again, prepared asynchronously, and
                // started in onPrepared, which also shows the pause icon.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    voicePlayIcon.setBackgroundResource(R.drawable.iv_skill_cer_voice_play);
                } else {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(audioUrl);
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
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 提交当前信息
     */
    private void submit() {
        // Checks run in order and only the first that fails is reported: bound phone number,
        // loaded skill type, square cover, then at least one of video or audio. The full-screen
        // image and the description may be empty.
        if (!isMobileBound()) {
            // Confirm opens the phone-binding screen; the form keeps its state and must be
            // submitted again afterwards.
            DialogUtils.showTwoButtonDialog(this, "申请技能认证", "需要先绑定您的手机号！", "取消", "去绑定", new DialogUtils.ClickListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(YYSSkillUpdateActivity.this, YYSPhoneBindActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (-1 == skillTypeId) {
            showToast("数据异常");
        } else if (TextUtils.isEmpty(squareBgUrl)) {
            showToast("技能背景图片（正方形）是必须设置项");
        } else if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(audioUrl)) {
            showToast("技能视频和技能音频至少设置一个");
        } else {
            skillDes = desEdit.getText().toString();
            DialogUtils.showProgress(YYSSkillUpdateActivity.this, "技能信息提交中...");
            // audioLength is narrowed to int for the service call.
            skillInfoService.saveUserSkill(audioUrl, videoUrl, skillTypeId, rectangleBgUrl, squareBgUrl, (int) audioLength, price, skillDes, new ICommonListener() {
                @Override
                public void onSuccess(Object response) {
                    handleSubmitResult((Long) response);
                }

                // The service replies with a code: 0 means failure, 1 means saved and closes the
                // screen, 2 means the login has expired; any other value or null only dismisses
                // the progress dialog.
                private void handleSubmitResult(Long result) {
                    DialogUtils.dismissProgress();
                    if (null != result) {
                        switch (result.intValue()) {
                            case 0:
                                showToast("提交技能编辑信息失败");
                                break;
                            case 1:
                                showToast("技能编辑信息提交成功");
                                finish();
                                break;
                            case 2:
                                showToast("登录信息失效");
                                break;
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    DialogUtils.dismissProgress();
                    showToast("技能编辑信息提交失败");
                }
            });
        }
    }

    /**
     * 判断用户手机是否绑定
     *
     * @return 用户手机是否绑定标志
     */
    private boolean isMobileBound() {
        // Counts as bound only when a current user exists and getMobileExists() returns 1.
        UserDomain user = Sheng.getInstance().getCurrentUser();
        return null != user && 1 == user.getMobileExists();
    }

    /**
     * Stops playback when the screen leaves view but keeps the player for reuse.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Stops and releases the player once as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the screen's views and the three dialogs' buttons. Camera actions on
        // Android M and later go ahead only when PermissionUtils.requestCameraAndStorage returns
        // true; otherwise this tap does nothing more.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_skill_cer_square_bg:
                openSquareBg(false);
                break;
            case R.id.iv_skill_cer_rectangle_bg:
                openRectangleBg(false);
                break;
            case R.id.iv_skill_cer_video:
                openVideo(false);
                break;
            case R.id.iv_skill_cer_voice:
                startVoiceRecord();
                break;
            case R.id.btn_skill_cer_commit:
                submit();
                break;
            case R.id.layout_skill_cer_voice_play:
                toggleVoicePlay();
                break;
            case R.id.tv_skill_cer_price:
                // Opens the price list filled by fillSkillInfo.
                priceDialog.show();
                break;
            case R.id.btn_price_cancel:
                priceDialog.dismiss();
                break;
            case R.id.btn_video_camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.requestCameraAndStorage(this)) {
                        recordVideo();
                    }
                } else {
                    recordVideo();
                }
                break;
            case R.id.btn_video_album:
                pickVideoFromAlbum();
                break;
            case R.id.btn_video_cancel:
                videoDialog.dismiss();
                break;
            case R.id.btn_user_camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.requestCameraAndStorage(this)) {
                        takePhotoForBg();
                    }
                } else {
                    takePhotoForBg();
                }
                break;
            case R.id.btn_user_album:
                pickImageFromAlbum();
                break;
            case R.id.btn_user_cancel:
                userPhotoDialog.dismiss();
                break;
        }
    }

    /**
     * Custom Handler
     */
    private static final class UIHandler extends Handler {
        /**
         * Holds the activity weakly so pending upload messages do not keep a finished activity
         * alive; messages that arrive after it has been collected are dropped.
         */
        private final WeakReference<YYSSkillUpdateActivity> activityRef;

        public UIHandler(YYSSkillUpdateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            YYSSkillUpdateActivity activity = activityRef.get();

            if (activity != null) {
                // Codes 1, 2, 3 and 5 are upload successes for square cover, full-screen image,
                // video and voice; 4 is the too-long video warning; 6 to 9 are the failures in the
                // same order.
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
}
