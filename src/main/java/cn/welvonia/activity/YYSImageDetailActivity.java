/*
 * Shows the image URLs passed in the Intent in a swipeable ViewPager, with a position/count title,
 * previous and next buttons, and saving of the current image to external storage. initPager builds
 * one page view per image. For more than three images, the adapter reports a large virtual page
 * count and maps each position back to a page with position % imageCount, so browsing wraps
 * around. currentIndex holds the pager position and is kept in step by the buttons and by
 * onPageSelected, and the image index is derived from it modulo imageCount. An image is loaded,
 * with a progress ring, when its page is selected and for the starting page.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.gesture.GestureImageView;
import cn.welvonia.progress.CircleProgressView;
import cn.welvonia.progress.OnImageProgressListener;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.YYMusicUtils;

import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图片浏览
 */
public class YYSImageDetailActivity extends YYSBaseActivity implements View.OnClickListener {

    /**
     * current image uri
     */
    private String currentUri = null;
    private ImageButton backButton, preButton, nextButton, saveButton;
    private TextView titleView;
    private ViewPager viewPager;
    /**
     * This list is replaced in initViews by the Intent's imgs list, which may be null; in that
     * case imageCount stays 0 and initPager builds nothing.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();
    private List<CircleProgressView> progressViews = new ArrayList<>();
    /**
     * pageCount is the adapter size, currentIndex is the pager position rather than the image
     * index, and imageCount is the number of URLs; -1 means no position has been set yet.
     */
    private int pageCount = 0, currentIndex = -1, imageCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        initViews();
        initPager();
    }

    private void initViews() {

        // uri names the image to open first and is matched against imgs with equals in
        // indexOfImage.
        currentUri = getIntent().getStringExtra("uri");
        imageUrls = getIntent().getStringArrayListExtra("imgs");
        backButton = (ImageButton) findViewById(R.id.ibt_back);
        titleView = (TextView) findViewById(R.id.tv_name);
        preButton = (ImageButton) findViewById(R.id.ibt_pre);
        nextButton = (ImageButton) findViewById(R.id.ibt_next);
        saveButton = (ImageButton) findViewById(R.id.ibt_save);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        backButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    private void initPager() {
        if (imageUrls != null) {
            imageCount = imageUrls.size();
        }

        // With no images, the pager gets no adapter and the title is left unchanged.
        if (imageCount > 0) {
            // More than three images use a virtual range of 100000 pages, so swiping can go a long
            // way in either direction; up to three images keep one page per image.
            if (imageCount > 3) {
                pageCount = 100000;
            } else {
                pageCount = imageCount;
            }
            // The start lands near the middle of the range, on a multiple of imageCount, offset by
            // the image index. With 5 images and the uri at index 2: 50000 - 50000 % 5 + 2 =
            // 50002, and 50002 % 5 = 2, shown as 3/5. With 7 images, 50000 % 7 = 6, giving 49994
            // plus the index. With up to three images the start reduces to the index itself; for 3
            // images: 1 - 1 % 3 + 2 = 2.
            currentIndex = pageCount / 2 - pageCount / 2 % imageCount + indexOfImage(currentUri);
            // A uri not in the list makes indexOfImage return -1. That stops setup only for up to
            // three images, since with the virtual range the sum stays positive.
            if (currentIndex < 0)
                return;

            titleView.setText((currentIndex % imageCount + 1) + "/" + imageCount);

            // There is one page view per image, not per virtual position. The page, image view and
            // progress ring for an image share the same list index, which the adapter and the
            // listeners rely on.
            for (int i = 0; i < imageCount; i++) {
                View page = View.inflate(this, R.layout.layout_photo_gallery_item, null);
                GestureImageView imageView = (GestureImageView) page.findViewById(R.id.giv_image);
                CircleProgressView progressView = (CircleProgressView) page.findViewById(R.id.progressView);
                //show progressBar
                progressView.setVisibility(View.VISIBLE);

                pageViews.add(page);
                imageViews.add(imageView);
                progressViews.add(progressView);
            }

            viewPager.setAdapter(new ViewPagerAdapter(pageViews));
            viewPager.setOnPageChangeListener(new OnPageChangeListener());
            viewPager.setCurrentItem(currentIndex);

            // The starting image is loaded here into its page; its ring shows the load progress
            // and is hidden once loading finishes.
            if (!TextUtils.isEmpty(currentUri)) {
                final int imageIndex = currentIndex % imageCount;
                if (imageIndex >= 0 && imageIndex < imageCount && imageViews != null) {
                    ImageView currentImage = imageViews.get(imageIndex);
                    ImageLoader.getInstance().loadWithProgress(this, YYMusicUtils.getImageUrl(currentUri, 12), R.drawable.fail_default_img, currentImage, new OnImageProgressListener() {
                        @Override
                        public void onProgress(int p, boolean isFinished, GlideException grbException) {
                            if (progressViews.get(imageIndex) != null) {
                                progressViews.get(imageIndex).setProgress(p);
                                progressViews.get(imageIndex).setVisibility(isFinished ? View.GONE : View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }


    }

    /**
     * Returns the index of the first non-null entry equal to uri among the first imageCount
     * entries. It returns -1 when uri is absent or null, or when the list is null; initPager adds
     * the result to the base position.
     */
    public int indexOfImage(String uri) {
        int index = -1;
        if (imageUrls != null) {
            for (int i = 0; i < imageCount; i++) {
                if (imageUrls.get(i) == null) {
                    continue;
                }
                if (imageUrls.get(i).toString().equals(uri)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                onBackPressed();
                break;
            case R.id.ibt_pre:
                //前一张
                if (imageCount > 1) {
                    currentIndex--;
                    if (currentIndex <= -1) {
                        currentIndex = pageCount - 1;
                    }
                    currentUri = imageUrls.get(currentIndex % imageCount);
                    viewPager.setCurrentItem(currentIndex);
                    titleView.setText((currentIndex % imageCount + 1) + "/" + imageCount);
                }
                break;
            case R.id.ibt_next:
                //后一张
                if (imageCount > 1) {
                    // Moving past the last pager position wraps to 0; with 100000 pages this
                    // happens only at the far end of the range.
                    currentIndex++;
                    if (currentIndex >= pageCount) {
                        currentIndex = 0;
                    }
                    currentUri = imageUrls.get(currentIndex % imageCount);
                    viewPager.setCurrentItem(currentIndex);
                    titleView.setText((currentIndex % imageCount + 1) + "/" + imageCount);
                }
                break;
            case R.id.ibt_save:
                //保存图片
                Drawable drawable = imageViews.get(currentIndex % imageCount).getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap == null) {
                        showToast("保存失败");
                    }
                    try {
                        // The success toast appears only if saveBitmap returns without throwing.
                        saveBitmap(bitmap);
                        showToast("成功保存到sheng文件夹");
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("保存失败");
                    }
                } else {
                    showToast("保存失败");
                }
                break;
        }
    }

    private void saveBitmap(Bitmap bm) throws IOException {

        // Files go to a sheng folder at the root of external storage, which is created on the
        // first save.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sheng/";

        File desDir = new File(dirPath);
        if (!desDir.exists()) desDir.mkdirs();

        // If the folder still cannot be made, the IOException below names the path and the caller
        // shows the failure toast.
        if (desDir.exists() && desDir.isDirectory()) {

            Date date = new Date(System.currentTimeMillis());
            // Names carry the current time to the second, as IMG_ plus yyyy-MM-dd_HH-mm-ss plus
            // .jpg. Two saves in the same second share a name, and the second overwrites the
            // first.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String fileName = dirPath + "IMG_" + format.format(date) + ".jpg";

            File imageFile = new File(fileName);
            imageFile.createNewFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            // JPEG at quality 100, the highest setting.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            try {
                // The media scanner broadcast makes the new file show up in gallery apps. A
                // failure there is only printed, and the stream is flushed and closed either way.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(imageFile);
                intent.setData(uri);
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                fos.flush();
                fos.close();

            }
        } else {
            throw new IOException("cannot create " + dirPath);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's references to the URL, page and image lists, then asks for a
        // garbage collection with System.gc, which the runtime may ignore.
        imageUrls = null;
        pageViews = null;
        imageViews = null;
        System.gc();
    }


    /**
     * Keeps currentIndex, currentUri and the title in step with swipes, so the buttons continue
     * from wherever the user swiped to.
     */
    public class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // position is a pager position. The image index and title come from it modulo imageCount,
            // and that image is loaded on each selection.
            currentIndex = position;

            currentUri = imageUrls.get(currentIndex % imageCount);
            if (!TextUtils.isEmpty(currentUri)) {
                final int imageIndex = currentIndex % imageCount;
                if (imageIndex >= 0 && imageIndex < imageCount && imageViews != null) {
                    ImageView currentImage = imageViews.get(imageIndex);
                    ImageLoader.getInstance().loadWithProgress(YYSImageDetailActivity.this, YYMusicUtils.getImageUrl(currentUri, 12), R.drawable.fail_default_img, currentImage, new OnImageProgressListener() {
                        @Override
                        public void onProgress(int p, boolean isFinished, GlideException grbException) {
                            if (progressViews.get(imageIndex) != null) {
                                progressViews.get(imageIndex).setProgress(p);
                                progressViews.get(imageIndex).setVisibility(isFinished ? View.GONE : View.VISIBLE);
                            }
                        }
                    });
                }
            }
            titleView.setText((currentIndex % imageCount + 1) + "/" + imageCount);
        }

    }

    /**
     * Maps many virtual positions onto the imageCount page views. Position p uses views.get(p %
     * imageCount), so with 5 images, positions 2, 7 and 50002 share one view; getCount reports
     * pageCount rather than the list size.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        public List<View> views = null;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inserted at child index 0 and returned itself as the page key, which
            // isViewFromObject matches by identity.
            container.addView(views.get(position % imageCount), 0);
            return views.get(position % imageCount);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position % imageCount));
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
