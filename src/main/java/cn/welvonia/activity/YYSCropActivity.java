/*
 * Crops an image for the caller. The input and output Uris and the optional aspect ratio and size
 * limits arrive as intent extras and are applied to the gesture crop view, which fades in once the
 * image has loaded. Commit crops on a worker thread, writes a PNG to the output Uri and returns
 * that Uri with the aspect ratio under RESULT_OK. A failure while loading or cropping sets the
 * error result through finishWithError and then finishes.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import cn.welvonia.R;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.crop.UCrop;
import cn.welvonia.widget.crop.util.BitmapLoadUtils;
import cn.welvonia.widget.crop.view.GestureCropImageView;
import cn.welvonia.widget.crop.view.OverlayView;
import cn.welvonia.widget.crop.view.TransformImageView;
import cn.welvonia.widget.crop.view.UCropView;

import java.io.OutputStream;

/**
 * 图片裁切活动
 */

public class YYSCropActivity extends YYSBaseActivity implements View.OnClickListener {

    private UCropView cropView;
    private Button cancelButton, commitButton;
    private Intent sourceIntent;
    /**
     * Read from the extras and used both as the write target in startCropping and as the Uri
     * handed back to the caller.
     */
    private Uri outputUri;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop);
        readIntent();
        initView();
        initData();
    }

    private void readIntent() {
        sourceIntent = getIntent();
    }

    private void initView() {
        cropView = (UCropView) findView(R.id.crop_view);
        cancelButton = (Button) findView(R.id.btn_crop_cancel);
        commitButton = (Button) findView(R.id.btn_crop_commit);
        cancelButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    private void initData() {
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        // Pinch scaling is on and rotation is off. The overlay dims the area outside the crop
        // bounds with semi-transparent black and draws neither frame nor grid.
        cropImageView.setScaleEnabled(true);
        cropImageView.setRotateEnabled(false);
        overlayView.setDimmedColor(Color.parseColor("#80000000"));
        overlayView.setOvalDimmedLayer(false);
        overlayView.setShowCropFrame(false);
        overlayView.setShowCropGrid(false);
        // Attached before applyIntentExtras loads the image, so onLoadComplete or onLoadFailure
        // cannot fire before the listener is in place.
        cropImageView.setTransformImageListener(transformListener);
        applyIntentExtras(sourceIntent);
    }

    private void applyIntentExtras(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("cn.welvonia.InputUri");
        outputUri = intent.getParcelableExtra("cn.welvonia.OutputUri");
        // Both Uris are required. If either is missing, or setImageUri throws, the error result is
        // set and the activity finishes.
        if (inputUri != null && outputUri != null) {
            try {
                cropImageView.setImageUri(inputUri);
            } catch (Exception e) {
                finishWithError(e);
                finish();
            }
        } else {
            finishWithError(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }


        // The ratio is X divided by Y, e.g. 16 and 9 give about 1.78. A missing or non-positive
        // side sends 0 instead, and without the flag nothing is set.
        if (intent.getBooleanExtra("cn.welvonia.AspectRatioSet", false)) {
            float aspectRatioX = intent.getFloatExtra("cn.welvonia.AspectRatioX", 0);
            float aspectRatioY = intent.getFloatExtra("cn.welvonia.AspectRatioY", 0);
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                cropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
            } else {
                cropImageView.setTargetAspectRatio(0);
            }
        }

        if (intent.getBooleanExtra("cn.welvonia.MaxSizeSet", false)) {
            int maxSizeX = intent.getIntExtra("cn.welvonia.MaxSizeX", 0);
            int maxSizeY = intent.getIntExtra("cn.welvonia.MaxSizeY", 0);
            // The limits apply only as a pair: if either side is 0 or missing, neither is set.
            if (maxSizeX > 0 && maxSizeY > 0) {
                cropImageView.setMaxResultImageSizeX(maxSizeX);
                cropImageView.setMaxResultImageSizeY(maxSizeY);
            }
        }

    }

    private TransformImageView.TransformImageListener transformListener
            = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float rotateAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }

        @Override
        public void onLoadComplete() {
            Animation cropViewFadeAnimation = AnimationUtils.loadAnimation(YYSCropActivity.this.getApplicationContext(), R.anim.crop_fade_in);
            cropViewFadeAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    // The view becomes visible and setImageToWrapCropBounds is called when the
                    // fade starts, not when it ends.
                    cropView.setVisibility(View.VISIBLE);
                    cropImageView.setImageToWrapCropBounds();
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cropView.startAnimation(cropViewFadeAnimation);
        }

        @Override
        public void onLoadFailure(Exception e) {
            finishWithError(e);
            finish();
        }
    };

    private void startCropping() {

        Thread mThread = new Thread(new Runnable() {

            // This initializer runs when the Runnable is built in startCropping on the UI thread.
            // The Handler therefore binds to the main looper, and every post below runs on the UI
            // thread, where the dialog calls and finish belong.
            Handler handler = new Handler();

            @Override
            public void run() {
                OutputStream outputStream = null;
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showProgress(hostActivity, getString(R.string.waitting_text));
                        }
                    });
                    Bitmap croppedBitmap = cropImageView.cropImage();
                    if (croppedBitmap != null) {
                        outputStream = getContentResolver().openOutputStream(outputUri);
                        // PNG is lossless, so compress ignores the quality value 85. The bitmap is
                        // recycled right after writing, since only the file is returned.
                        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
                        croppedBitmap.recycle();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs later on the UI thread and reads the crop view's target
                                // aspect ratio at that moment.
                                finishWithResult(outputUri, cropImageView.getTargetAspectRatio());
                                finish();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishWithError(new NullPointerException("CropImageView.cropImage() returned null."));
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishWithError(e);
                            finish();
                        }
                    });
                } finally {
                    // Runs on every path, including a null bitmap and exceptions, so the progress
                    // dialog is dismissed even on failure. The stream is still null if it was
                    // never opened.
                    BitmapLoadUtils.closeQuietly(outputStream);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissProgress();
                        }
                    });
                }
            }
        });
        mThread.start();

    }

    private void finishWithResult(Uri uri, float aspectRatio) {
        // Sends the output Uri back under the same key it arrived with and adds the ratio. It only
        // sets the result, so callers call finish themselves.
        setResult(RESULT_OK, new Intent()
                .putExtra("cn.welvonia.OutputUri", uri)
                .putExtra("cn.welvonia.CropAspectRatio", aspectRatio));
    }

    private void finishWithError(Throwable t) {
        // Only sets the result, under code 96 with the throwable in "cn.welvonia.Error"; closing
        // is left to the caller.
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra("cn.welvonia.Error", t));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop_commit:
                // Each tap starts a new worker thread. Cancel closes without setting a result.
                startCropping();
                break;
            case R.id.btn_crop_cancel:
                finish();
                break;
        }
    }

}
