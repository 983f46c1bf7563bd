/*
 * Collects a real name, an ID card number and a photo of the ID card, and submits them for
 * identity verification. The photo comes from a bottom dialog that offers the camera or the album.
 * onActivityResult turns either result into a local file path. uploadIdCardImage then sends that
 * path through YYSCOSClient and keeps the returned id in idCardImageUrl. submitAuth requires that
 * id before it calls IAccountServiceImpl.submitIdentityAuth. openCamera and onActivityResult each
 * build the camera file path on their own, so the two must stay identical.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.widget.BaseDialog;

import com.tencent.cos.model.COSRequest;

import java.io.File;
import java.io.IOException;

/**
 * 身份验证认证页面
 */
public class YYSIdentityAuthenActivity extends YYSBaseActivity implements View.OnClickListener {


    private UserDomain userDomain;
    private ImageView backView;
    private EditText nameEdit;
    private EditText idCardEdit;
    private ImageView idCardPosView;
    private TextView idCardTextView;
    private Button confirmButton;
    /**
     * dialog
     */
    private BaseDialog dialog;

    /**
     * real name
     */
    private String realName;
    /**
     * identity card image url
     */
    private String idCardImageUrl = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_authen);
        // Views are bound before the dialog is built, and both are in place before any click can
        // reach onClick.
        initViews();
        initPhotoDialog();
    }

    private void initViews() {
        userDomain = Sheng.getInstance().getCurrentUser();
        backView = (ImageView) findView(R.id.iv_back);
        nameEdit = (EditText) findView(R.id.et_name);
        idCardEdit = (EditText) findView(R.id.et_IDCard);
        idCardPosView = (ImageView) findView(R.id.iv_idcard_pos);
        idCardTextView = (TextView) findView(R.id.tv_idcard);
        confirmButton = (Button) findView(R.id.bt_confirm);
        // All four views share this activity as their listener, and onClick tells them apart by
        // view id.
        backView.setOnClickListener(this);
        idCardPosView.setOnClickListener(this);
        idCardTextView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_confirm:
                submitAuth();
                break;
            case R.id.iv_idcard_pos:
                // The ID card image and its caption both open the same picker dialog; the
                // isShowing check keeps a second tap from calling show on a dialog that is already
                // visible.
                if (dialog != null && !dialog.isShowing())
                    dialog.show();
                break;
            case R.id.tv_idcard:
                if (dialog != null && !dialog.isShowing())
                    dialog.show();
                break;
        }
    }

    private void submitAuth() {
        // The trimmed text is what gets checked and sent, so input made only of spaces counts as
        // empty.
        realName = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        // Checks run in the order name, ID number, uploaded image, and stop at the first failure.
        // The first two mark their field with an error and the last shows a toast; nothing is sent
        // until all three pass.
        if (TextUtils.isEmpty(realName)) {
            nameEdit.setError("请输入真实姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            idCardEdit.setError("请输入身份证号");
        } else if (TextUtils.isEmpty(idCardImageUrl)) {
            showToast("请上传本人手持身份证照！");
        } else {
            // idCardImageUrl holds the id returned by the upload callback, not a local file path.
            IAccountServiceImpl.getInstance().submitIdentityAuth(realName, idCard, idCardImageUrl, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    // The success payload is cast to Long. handleResult treats only the value 1 as
                    // accepted and closes the page; any other value shows the same failure toast
                    // as onError.
                    handleResult((Long) o);
                }

                @Override
                public void onError(Exception e) {
                    showToast("提交失败");
                }

                public void handleResult(Long result) {
                    if (result == 1) {
                        showToast("提交成功，请耐心等待客服人员审核！");
                        finish();

                    } else {
                        showToast("提交失败");
                    }
                }
            });
        }
    }

    private void initPhotoDialog() {
        // The dialog is built once per activity and reused for every tap; its layout supplies the
        // camera, album and cancel buttons looked up below.
        dialog = new BaseDialog(hostActivity, R.style.send_gift_dialog);
        dialog.setContentView(R.layout.dialog_user_info_head);
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        dialog.setGravityType(0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setWidthPercent(0.0);
        dialog.setHeightDp(137.0F);
        dialog.applyLayoutParams();
        Button btn_camera = (Button) dialog.findViewById(R.id.btn_user_camera);
        Button btn_album = (Button) dialog.findViewById(R.id.btn_user_album);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_user_cancel);

        // One shared listener handles all three dialog buttons by id.
        btn_camera.setOnClickListener(menuClickListener);
        btn_album.setOnClickListener(menuClickListener);
        btn_cancel.setOnClickListener(menuClickListener);
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_user_camera:
                    // Each choice dismisses the dialog first, so it is not left showing behind the
                    // camera or gallery screen.
                    dialog.dismiss();
                    boolean permission = false;
                    // From API 23 the camera opens only if PermissionUtils reports that camera and
                    // storage access are granted; when it reports false, nothing more happens
                    // here. Below 23, permissions are granted at install, so the camera opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        permission = PermissionUtils.requestCameraAndStorage(hostActivity);
                        if (permission) {
                            openCamera();
                        }
                    } else {
                        openCamera();
                    }
                    break;
                case R.id.btn_user_album:
                    dialog.dismiss();
                    Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    PackageManager pm = getPackageManager();
                    if (albumIntent.resolveActivity(pm) == null) {
                        albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        albumIntent.setType("image/*");
                        startActivityForResult(albumIntent, 1021);
                    } else {
                        startActivityForResult(albumIntent, 1021);
                    }
                    break;
                case R.id.btn_user_cancel:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };


    private void openCamera() {
        // The capture target is a fixed file named temp in the chat picture cache path.
        // onActivityResult rebuilds the same path for request 1022, so each capture overwrites the
        // one before.
        File imageFile = new File(IFSServiceImpl.getInstance().getChatPicCachePath()
                + "temp");
        try {
            // createNewFile leaves an existing file in place and just returns false; only an
            // IOException stops the launch, and it is only printed.
            imageFile.createNewFile();
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE, null);
            // With EXTRA_OUTPUT set, the camera writes its image into this file instead of
            // returning it in the result Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(intent, 1022);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, are ignored for both request
        // codes.
        if (requestCode == 1021) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                try {
                    // The returned content URI becomes a file path by reading the DATA column of
                    // the first row. Any exception on the way, including one from a missing cursor
                    // or row, ends in a toast with its message.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = MediaStore.Images.Media.query(
                            getContentResolver(), selectedImage,
                            filePathColumn);
                    try {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        uploadIdCardImage(picturePath);
                    } finally {
                        // The finally closes the cursor even when reading the path or starting the
                        // upload throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    showToast("图片获取失败~" + e.getMessage());
                }
            }
        } else if (requestCode == 1022 && resultCode == RESULT_OK) {
            // This is the same path openCamera passed to the camera, since the image was written
            // there and not into data.
            uploadIdCardImage(new File(
                    IFSServiceImpl.getInstance().getChatPicCachePath()
                            + "temp").getAbsolutePath());
        }
    }

    private void uploadIdCardImage(final String imagePath) {
        // The progress dialog opened here is closed in each outcome callback; onProgress leaves it
        // alone.
        DialogUtils.showProgress(this, "上传中...");
        YYSCOSClient.getInstance().uploadImage(imagePath, new COSUploadListener() {

            @Override
            public void onProgress(COSRequest request, long progress, long total) {
            }

            @Override
            public void fileCannotRead() {
                showToast("文件不可用");
                DialogUtils.dismissProgress();
            }

            @Override
            public void upLoadSuccess(String imageId) {
                // An empty id counts as a failure. Otherwise the id is kept for submitAuth and
                // shown in the ID card view, with img_idcard_positive as the placeholder.
                if (!TextUtils.isEmpty(imageId)) {
                    idCardImageUrl = imageId;
                    // runOnUiThread makes the ImageView update run on the UI thread, whichever
                    // thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().loadUrl(hostActivity, idCardImageUrl, R.drawable.img_idcard_positive, idCardPosView);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
