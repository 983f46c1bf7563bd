/*
 * Edits the current user's profile: nickname, sex, birthday and avatar. The avatar comes from the
 * album (request 2001) or the camera (request 2002). Either one is square-cropped by UCrop into
 * the cache, and the crop is shown on screen. On commit, a newly cropped avatar is uploaded
 * through YYSCOSClient first, and the returned URL then goes to IAccountServiceImpl.editUserInfo.
 * Without a new avatar, an empty URL is sent. A successful save copies the server's values onto
 * the in-memory current user, persists it through UserDaoImpl, and leaves via finish, which also
 * opens YYSMainTabActivity.
 */
package cn.welvonia.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.crop.UCrop;

import com.tencent.cos.model.COSRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YYSUserInfoActivity extends YYSBaseActivity implements View.OnClickListener{

    private ImageView backButton;

    private ImageView photoView;
    private EditText nicknameEdit;
    private TextView sexText;
    private TextView birthText;
    private LinearLayout birthLayout;

    private Button commitButton;

    // 拍照保存的地址
    private static final String photoPath = Environment.getExternalStorageDirectory() + File.separator + "head.jpeg";

    private BaseDialog headDialog;
    private Button cameraButton;
    private Button albumButton;
    private Button cancelHeadButton;

    private BaseDialog sexDialog;
    private LinearLayout sexLayout;
    private Button manButton;
    private Button womanButton;
    private Button cancelSexButton;

    private DatePickerDialog birthPickerDialog;


    /**
     * Form values read by saveUserInfo. The nickname is taken from the edit box on commit, and
     * photoUrl is set just before each save.
     */
    private String nickname;
    /**
     * Stays 0 until a choice is made, which is the same value chooseWoman sets, so an untouched
     * form submits 0.
     */
    private int sex;
    /**
     * Null until the picker reports a date; saveUserInfo then substitutes todayDate.
     */
    private String birthday;
    private String photoUrl;

    private String todayDate;

    /**
     * Set only by handleCropResult after the cropped bitmap loads. It decides whether commitInfo
     * uploads before saving.
     */
    private boolean hasNewPhoto;
    /**
     * File path of the cropped avatar, resolved from the crop output Uri, and handed to the
     * uploader.
     */
    private String newPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initTodayDate();
        initViews();
        initDialogs();
    }

    /**
     * Stores today in "yyyy-MM-dd" form. It is the birthday shown and submitted when none is
     * picked, and initBirthPicker parses it, so this must run before initDialogs.
     */
    private void initTodayDate(){
        Date now = new Date();
        DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = dFormat.format(now);
    }

    /**
     * Binds the views. This must run before initDialogs, because initBirthPicker writes into
     * birthText.
     */
    private void initViews(){
        backButton = (ImageView) findView(R.id.iv_back);
        photoView = (ImageView) findView(R.id.iv_user_info_photo);
        nicknameEdit = (EditText) findView(R.id.et_user_info_nick);
        sexText = (TextView) findView(R.id.tv_user_info_sex);
        birthLayout = (LinearLayout) findView(R.id.ll_user_info_birth);
        birthText = (TextView) findView(R.id.tv_user_info_birth);
        sexLayout = (LinearLayout) findView(R.id.ll_user_info_sex);
        commitButton = (Button) findView(R.id.btn_user_info_commit);

            backButton.setOnClickListener(this);
            photoView.setOnClickListener(this);
            birthLayout.setOnClickListener(this);
            sexLayout.setOnClickListener(this);
            commitButton.setOnClickListener(this);
    }

    private void initDialogs(){
        initHeadDialog();
        initBirthPicker();
        initSexDialog();
    }

    private void initHeadDialog(){
        headDialog = new BaseDialog(this, R.style.dialog_tran);
        headDialog.setContentView(R.layout.dialog_user_info_head);
        headDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        headDialog.setGravityType(0);
        headDialog.setCanceledOnTouchOutside(true);
        headDialog.setWidthPercent(0.0);
        headDialog.setHeightDp(137.0F);
        headDialog.applyLayoutParams();

        // These buttons belong to the dialog's own layout, so they are looked up on the dialog
        // after its setContentView, and their clicks are routed to this activity's onClick.
        cameraButton = (Button) headDialog.findViewById(R.id.btn_user_camera);
        albumButton = (Button) headDialog.findViewById(R.id.btn_user_album);
        cancelHeadButton = (Button) headDialog.findViewById(R.id.btn_user_cancel);

        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelHeadButton.setOnClickListener(this);
    }


    private void initSexDialog(){
        sexDialog = new BaseDialog(this, R.style.dialog_tran);
        sexDialog.setContentView(R.layout.dialog_user_info_sex);
        sexDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        sexDialog.setGravityType(0);
        sexDialog.setCanceledOnTouchOutside(true);
        sexDialog.setWidthPercent(0.0);
        sexDialog.setHeightDp(137.0F);
        sexDialog.applyLayoutParams();

        manButton = (Button) sexDialog.findViewById(R.id.btn_user_sex_man);
        womanButton = (Button) sexDialog.findViewById(R.id.btn_user_sex_woman);
        cancelSexButton = (Button) sexDialog.findViewById(R.id.btn_user_sex_cancel);

        manButton.setOnClickListener(this);
        womanButton.setOnClickListener(this);
        cancelSexButton.setOnClickListener(this);
    }


    private void initBirthPicker(){
        birthText.setText(todayDate);
        // Splits the "yyyy-MM-dd" string into year, month and day to preset the picker. The month
        // is 1-based here, while DatePickerDialog expects 0-based months, hence month-1 below.
        String[] todays = todayDate.split("-");
        int year = Integer.parseInt(todays[0]);
        int month = Integer.parseInt(todays[1]);
        int day = Integer.parseInt(todays[2]);
        birthPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                // The picker reports 0-based months, so one is added back before padding. For
                // example, a picked month index of 2 becomes 3 and then "03", and a day of 5
                // becomes "05", so the text matches the yyyy-MM-dd form of todayDate.
                String monthStr = (month+1)+"";
                if (monthStr.length()<2){
                    monthStr = "0"+monthStr;
                }
                String dayStr = day+"";
                if (dayStr.length()<2){
                    dayStr = "0"+dayStr;
                }
                String simpleDate = year+"-"+monthStr+"-"+dayStr;
                // The only place birthday is assigned, so a user who never opens the picker
                // submits todayDate.
                birthday = simpleDate;
                birthText.setText(birthday);

            }
        }, year, month-1, day);
    }


    private void commitInfo(){
        nickname = nicknameEdit.getText().toString();
        // An empty nickname stops the commit before any upload or network call.
        if (TextUtils.isEmpty(nickname)){
            showToast("昵称不能为空~");
            return;
        }

        if (hasNewPhoto){
            // The upload is asynchronous. Only upLoadSuccess continues to saveUserInfo, so on
            // fileCannotRead or upLoadFailed a toast is shown and nothing is saved.
            YYSCOSClient.getInstance().uploadImage(newPhotoPath, new COSUploadListener() {
                @Override
                public void onProgress(COSRequest request, long sent, long total) {

                }

                @Override
                public void fileCannotRead() {
                    showToast("头像上传失败");
                }

                @Override
                public void upLoadSuccess(String url) {
                    photoUrl = url;
                    saveUserInfo();
                }

                @Override
                public void upLoadFailed(String message) {
                    showToast("头像上传失败");
                }
            });
        }else {
            // With no newly cropped avatar, an empty string is sent as the profile path.
            photoUrl = "";
            saveUserInfo();
        }
    }

    private void saveUserInfo(){
        if (TextUtils.isEmpty(birthday)){
            birthday = todayDate;
        }
        // Sends nickname, avatar URL, sex and birthday; the other empty strings and 0 are sent
        // exactly as written. onSuccess casts its result to UserDomain, so the service has to
        // deliver one.
        IAccountServiceImpl.getInstance().editUserInfo(nickname,photoUrl,"",sex,birthday,"","",0, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                updateLocalUser((UserDomain) result);
            }

            // Copies the five profile fields the server returned onto the shared current user. It
            // then persists that user locally, so the cached copy matches the server before the
            // screen closes.
            public void updateLocalUser(UserDomain user){
                showToast("修改个人信息成功");
                UserDomain localUser = Sheng.getInstance().getCurrentUser();
                localUser.setProfilePath(user.getProfilePath());
                localUser.setNickname(user.getNickname());
                localUser.setSex(user.getSex());
                localUser.setBirthday(user.getBirthday());
                localUser.setInfo(user.getInfo());

                UserDaoImpl.getInstance().saveUser(localUser);

                finish();
            }

            @Override
            public void onError(Exception error) {
                showToast("修改个人信息失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A crop error is reported; other cancelled or failed results are ignored, but super is
        // still called for every result.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        // Only successful results reach the switch; a cancelled album pick or camera shot changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 相册选图
                case 2001:
                    // The album result carries the chosen image as the intent's data Uri.
                    startCrop(data.getData());
                    break;

                // 拍照
                case 2002:
                    // The camera was told to write to photoPath through EXTRA_OUTPUT, so the image
                    // is read from that file rather than from the returned intent.
                    File photo = new File(photoPath);
                    startCrop(Uri.fromFile(photo));
                    break;

                // 裁剪完成
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;

                // 裁剪出错
                case 96:
                    handleCropError(data);
                    break;

                default:
                    break;
            }
        }
        // super runs after this screen's own handling for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 将选择的图片传进裁剪方法中
    private void startCrop(Uri uri) {
        // Every crop is written to the same cache file, cropped.png, so a new crop replaces the
        // previous one. The 1:1 ratio forces a square avatar. The result returns to
        // onActivityResult under UCrop.REQUEST_CROP.
        UCrop uCrop = UCrop.of(
                /** 第一个参数：原图地址 */
                uri,
                /** 第二个参数：目标地址 */
                Uri.fromFile(new File(getCacheDir(), "cropped.png")));
        uCrop = uCrop.withAspectRatio(1.0F, 1.0F);
        uCrop = uCrop.withActivityClass(YYSCropActivity.class);
        uCrop.start(this);
    }

    /**
     * Decodes the crop output, shows it, and records its file path. If decoding throws, the
     * exception is only printed, and hasNewPhoto keeps its earlier value, so the previous choice,
     * or none, is what gets committed.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {

            Bitmap take_before_bitmap = null;
            try {
                take_before_bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                photoView.setImageBitmap(take_before_bitmap);

                //拿到裁切好的图片的path
                newPhotoPath = MyUtils.getPathFromUri(this,resultUri);
                // Set last, so the flag turns true only after both the bitmap load and the path
                // lookup returned without throwing.
                hasNewPhoto = true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(hostActivity, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the crop library's error message when one is attached to the result, or a generic
     * message otherwise.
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
     * Tries ACTION_PICK on external images first and falls back to ACTION_GET_CONTENT when no
     * activity resolves the pick. Both use request 2001, so onActivityResult handles them the same
     * way. The dialog is dismissed in both cases.
     */
    private void pickFromAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");

        PackageManager packageManager = getPackageManager();

        // 没有可处理选图的应用时改用 GET_CONTENT
        if (intent.resolveActivity(packageManager) == null) {

            Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
            intent2.setType("image/*");
            startActivityForResult(intent2, 2001);
        } else {
            startActivityForResult(intent, 2001);
        }
        headDialog.dismiss();
    }

    // 调用系统相机，发起拍照请求
    private void takePhoto() {
        //检查是否有照相机
        PackageManager packageManager = getPackageManager();
        // Without a camera feature, no activity is started and the dialog simply closes.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            //有照相机，那么开启拍照并保存
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera save the full image to photoPath, which the 2002
            // branch of onActivityResult reads back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(photoPath)));
            startActivityForResult(intent, 2002);
        }

        headDialog.dismiss();
    }

    private void chooseMan(){
        // Sex is encoded as 1 for man and 0 for woman, both here and in the value submitted by
        // saveUserInfo.
        sex = 1;
        sexDialog.dismiss();
        sexText.setText("男");
    }

    private void chooseWoman(){
        sex = 0;
        sexDialog.dismiss();
        sexText.setText("女");
    }


    /**
     * Every exit from this screen goes through here, including the back button and a successful
     * save, so each one starts YYSMainTabActivity before closing.
     */
    @Override
    public void finish() {

        Intent intent = new Intent(this, YYSMainTabActivity.class);
        startActivity(intent);

        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_user_info_photo:
                headDialog.show();
                break;
            case R.id.ll_user_info_birth:
                birthPickerDialog.show();
                break;
            case R.id.btn_user_info_commit:
                commitInfo();
                break;
            case R.id.ll_user_info_sex:
                sexDialog.show();
                break;
            case R.id.btn_user_camera:
                // From Android M on, the photo is taken only when
                // PermissionUtils.requestCameraAndStorage returns true; when it returns false,
                // this tap does nothing further.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.requestCameraAndStorage(this)){
                        takePhoto();
                    }
                }else {
                    takePhoto();
                }
                break;
            case R.id.btn_user_album:
                pickFromAlbum();
                break;
            case R.id.btn_user_cancel:
                headDialog.dismiss();
                break;
            case R.id.btn_user_sex_man:
                chooseMan();
                break;
            case R.id.btn_user_sex_woman:
                chooseWoman();
                break;
            case R.id.btn_user_sex_cancel:
                sexDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
