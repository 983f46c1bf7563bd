/*
 * Builds a shareable poster card from a PosterActivityDomain and saves a snapshot of it to the
 * device's image store. setShareData fills the title and start time at once and loads the poster
 * and QR code asynchronously. When the poster bitmap arrives, it is shown as is and also blurred
 * into the full-size background. saveShareImage draws the view exactly as it is displayed at that
 * moment, so it should run after the image loads, or placeholders end up in the saved picture. The
 * save result reaches the caller through CreateShareImageListener.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.GetPathFromUri4kitkat;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;

import com.qzs.android.fuzzybackgroundlibrary.Fuzzy_Background;

public class PosterShareView extends FrameLayout {
    private ImageView backgroundView;
    private ImageView posterView;
    private TextView nameView;
    private TextView timeView;
    private ImageView qrCodeView;

    private PosterActivityDomain poster;

    /**
     * The worker thread in saveShareImage reads this only when the save ends, so whichever
     * listener is set by then is the one called.
     */
    private CreateShareImageListener createImageListener;

    public PosterShareView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public PosterShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PosterShareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PosterShareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_poster_share, this, true);

        backgroundView = (ImageView) findViewById(R.id.iv_poster_share_view_bg);
        posterView = (ImageView) findViewById(R.id.iv_poster_share_image);
        nameView = (TextView) findViewById(R.id.tv_poster_share_view_name);
        timeView = (TextView) findViewById(R.id.tv_poster_share_view_time);
        qrCodeView = (ImageView) findViewById(R.id.iv_poster_share_qr_code);
    }

    /**
     * Text fields are set synchronously, while both images arrive later through ImageLoader; a
     * null poster throws at the first getter.
     */
    public void setShareData(PosterActivityDomain poster) {
        this.poster = poster;

        String posterUrl = poster.getPosterUrl();
        posterUrl = YYSCOSClient.pullSizeImagePath(getContext(), posterUrl, 750, 1425);
        ImageLoader.getInstance().loadBitmap(getContext(), posterUrl, R.drawable.img_bg_default, new ImageLoader.LoadBitmapListener() {
            @Override
            public void onLoadStarted() {}

            @Override
            public void onResourceReady(final Bitmap resource) {
                posterView.setImageDrawable(new BitmapDrawable(resource));

                // One loaded bitmap feeds both views: sharp in posterView and blurred with radius
                // 15 into the background, so the backdrop matches the poster.
                Bitmap blurBgBitmap = Fuzzy_Background.with(getContext())
                        .bitmap(resource)
                        .radius(15)
                        .blur();

                backgroundView.setImageBitmap(blurBgBitmap);
            }

            @Override
            public void onLoadFailed() {}
        });
        String posterName = poster.getActivityTitle();
        nameView.setText(posterName);
        String posterTime = MyUtils.formatDateMinute(poster.getStartDate());
        timeView.setText(posterTime);

        String qrCode = poster.getQrCode();
        ImageLoader.getInstance().loadImage(getContext(), qrCode, R.drawable.img_bg_default, qrCodeView);
    }

    public void setCreateImageListener(CreateShareImageListener createImageListener) {
        this.createImageListener = createImageListener;
    }

    /**
     * The view is drawn on the calling (main) thread; both listener callbacks run on the worker
     * thread, not the main thread, so callers must switch threads before touching views.
     */
    public void saveShareImage() {
        // Measured and laid out at the size it has on screen, so getWidth and getHeight are set
        // for the capture; createBitmap throws if either is zero.
        this.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        this.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        // Drawing happens here, before the thread starts, so the view is only touched on the
        // calling thread; the worker receives just the finished bitmap.
        final Bitmap bitmap = captureBitmap();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // insertImage returns the new entry's content URI as a string, or null when the
                // insert fails; that empty result is what selects onSaveFailed below.
                String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, null, null);
                // The bitmap is recycled after the insert whether it succeeded or not, since the
                // worker is its last user.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // With no listener set, the image is still saved and the outcome is simply
                // dropped.
                if (TextUtils.isEmpty(url) && createImageListener != null) {
                    createImageListener.onSaveFailed();
                } else if (createImageListener != null){
                    String picPath = getImagePath(getContext(), Uri.parse(url));
                    createImageListener.onSaveSucceeded(picPath);
                }
            }
        }).start();
    }

    /**
     * Turns a content URI into a file path with a helper chosen by API level: one for 19 (KitKat)
     * and above, another for earlier versions.
     */
    private static String getImagePath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return GetPathFromUri4kitkat.getPath(context, uri);
        } else {
            return MyUtils.getFilePathFromUri(context, uri);
        }
    }

    private Bitmap captureBitmap() {
        // ARGB_8888 uses 4 bytes per pixel, so a 750 by 1425 view needs 750 × 1425 × 4 = 4,275,000
        // bytes, about 4.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        this.draw(c);
        return bitmap;
    }

    /**
     * Receives the result of saveShareImage: the file path resolved from the inserted image's URI
     * on success, or a failure call when the insert returned an empty value.
     */
    public interface CreateShareImageListener {
        void onSaveSucceeded(String imagePath);
        void onSaveFailed();
    }
}
