/*
 * Wraps Glide so that every entry point builds a request from a model and applies options. The
 * result then goes to one of four places: an ImageView, a caller's target, a listener or only the
 * cache. options() turns a non-zero placeholder into both the loading and the error drawable. The
 * circle, rounded and GIF variants add transforms or a decode type on top of that. Many public
 * methods are aliases that forward to loadUrl, loadCircleUrl or loadBitmap. Results and failures
 * come back through Glide's callbacks.
 */
package cn.welvonia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import cn.welvonia.progress.OnImageProgressListener;

/**
 * Loads images (URLs, files, resources) through Glide. A placeholder id of 0 means none.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Lazily created under the class lock; the loader keeps no state, so one instance serves all
     * callers.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Callbacks of a bitmap load. */
    public interface LoadBitmapListener {
        void onLoadStarted();

        void onLoadFailed();

        void onResourceReady(Bitmap bitmap);
    }

    /** Callbacks of a drawable load. */
    public interface LoadDrawableListener {
        void onLoadStarted();

        void onLoadFailed();

        void onResourceReady(Drawable drawable);
    }

    /**
     * Builds a new RequestOptions on each call, so callers can chain transforms without touching a
     * shared object. With placeholder 0 nothing is shown while loading or on error; otherwise the
     * same resource fills both slots.
     */
    private RequestOptions options(int placeholder) {
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        return options;
    }

    public void loadUrl(Context context, Object model, int placeholder, ImageView view) {
        // Glide.with binds the request to the given context's lifecycle. into(view) cancels any
        // earlier request still pending on the same view.
        Glide.with(context).load(model).apply(options(placeholder)).into(view);
    }

    public void loadImage(Context context, Object model, int placeholder, ImageView view) {
        // Same behavior as loadUrl.
        loadUrl(context, model, placeholder, view);
    }

    public void displayImage(Context context, Object model, int placeholder, ImageView view) {
        loadUrl(context, model, placeholder, view);
    }

    /** Shows the image cropped to a circle. */
    public void loadCircleUrl(Context context, Object model, int placeholder, ImageView view) {
        // circleCrop transforms the loaded image only; Glide does not apply it to the placeholder.
        Glide.with(context).load(model).apply(options(placeholder).circleCrop()).into(view);
    }

    public void loadCircleImage(Context context, Object model, int placeholder, ImageView view) {
        loadCircleUrl(context, model, placeholder, view);
    }

    public void displayCircleImage(Context context, Object model, int placeholder, ImageView view) {
        loadCircleUrl(context, model, placeholder, view);
    }

    /** A user's head image is shown as a circle. */
    public void loadHeadImage(Context context, Object model, int placeholder, ImageView view) {
        // Head images use the same circle crop as loadCircleUrl.
        loadCircleUrl(context, model, placeholder, view);
    }

    public void displayHeadImage(Context context, Object model, int placeholder, ImageView view) {
        loadCircleUrl(context, model, placeholder, view);
    }

    /** Shows the image center-cropped with corners rounded by radiusDp. */
    public void loadRoundUrl(Context context, Object model, int placeholder, int radiusDp, ImageView view) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the already-cropped
        // bitmap. In the other order, cropping could trim the rounded corners away. For example,
        // 8dp at density 3 becomes a 24px radius.
        Glide.with(context).load(model).apply(options(placeholder).transforms(new CenterCrop(),
                new RoundedCorners(dpToPx(context, radiusDp)))).into(view);
    }

    public void loadResource(Context context, int resId, int placeholder, ImageView view) {
        loadUrl(context, resId, placeholder, view);
    }

    public void loadImageResource(Context context, int resId, ImageView view) {
        // Placeholder 0, so the view shows nothing until the resource loads.
        loadUrl(context, resId, 0, view);
    }

    /** Loads the image as a bitmap at its own size and hands it to the listener. */
    public void loadBitmap(Context context, Object model, int placeholder, final LoadBitmapListener listener) {
        // asBitmap forces a Bitmap result even for an animated model. A SimpleTarget built without
        // a size asks Glide for the original dimensions.
        Glide.with(context).asBitmap().load(model).apply(options(placeholder)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                listener.onLoadStarted();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onLoadFailed();
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.onResourceReady(resource);
            }
        });
    }

    public void loadSizedBitmap(Context context, Object model, int placeholder, LoadBitmapListener listener) {
        // Forwards unchanged, so the bitmap comes back at its original size.
        loadBitmap(context, model, placeholder, listener);
    }

    /**
     * Loads a bitmap with corners rounded by radiusDp into the caller's target; the view shows the
     * placeholder meanwhile, and a failure is reported to the listener.
     */
    public void loadBitmapInto(Context context, Object model, int placeholder, int radiusDp, ImageView view,
                               SimpleTarget<Bitmap> target, final LoadBitmapListener listener) {
        // The request below carries only the transform and no placeholder options, so the
        // placeholder has to be set on the view by hand.
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        // Called here, before the request is built.
        listener.onLoadStarted();
        // bitmapTransform is not merged with options(placeholder), so Glide sets no error drawable
        // for this load.
        Glide.with(context).asBitmap().load(model)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(dpToPx(context, radiusDp))))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object m, Target<Bitmap> t, boolean first) {
                        listener.onLoadFailed();
                        // False lets Glide go on and call the target's own onLoadFailed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap r, Object m, Target<Bitmap> t, DataSource s, boolean first) {
                        // False hands the bitmap on to target. The listener hears nothing on
                        // success, so target is the only success path.
                        return false;
                    }
                }).into(target);
    }

    public void loadDrawable(Context context, Object model, int placeholder, final LoadDrawableListener listener) {
        // Without asBitmap the result is a Drawable; for an animated GIF model that is a
        // GifDrawable.
        Glide.with(context).load(model).apply(options(placeholder)).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                listener.onLoadStarted();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onLoadFailed();
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                listener.onResourceReady(resource);
            }
        });
    }

    /** Loads a GIF; the listener gets the decoded GifDrawable. */
    public void loadGifImage(Context context, Object model, int placeholder, RequestListener<GifDrawable> listener) {
        // Same request as preloadUrl.
        preloadUrl(context, model, placeholder, listener);
    }

    public void preloadUrl(Context context, Object model, int placeholder, RequestListener<GifDrawable> listener) {
        RequestBuilder<GifDrawable> builder = Glide.with(context).asGif().load(model).apply(options(placeholder));
        // asGif decodes only GIF data, so other formats end in listener.onLoadFailed. preload()
        // fills Glide's caches with no view, which leaves the listener as the only way to receive
        // the GifDrawable.
        builder.listener(listener).preload();
    }

    /** Loads into the view and reports progress: 0 when started, 100 and finished when done or failed. */
    public void loadWithProgress(Context context, Object model, int placeholder, ImageView view,
                                 final OnImageProgressListener listener) {
        // Called before the request is built, so the caller can show a start state at once.
        listener.onProgress(0, false, null);
        Glide.with(context).load(model).apply(options(placeholder)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object m, Target<Drawable> t, boolean first) {
                // A failure also reports 100 and finished; the non-null GlideException is what
                // tells it apart from success.
                listener.onProgress(100, true, e);
                // False lets Glide still apply the error drawable to the view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable r, Object m, Target<Drawable> t, DataSource s, boolean first) {
                listener.onProgress(100, true, null);
                // False lets Glide set the drawable on the view as usual.
                return false;
            }
        }).into(view);
    }

    private static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel and clamps to at least 1, because Glide's RoundedCorners
        // rejects a radius of 0. For example, 0dp gives 1px, and 5dp at density 2.75 gives
        // round(13.75) = 14.
        return Math.max(1, Math.round(dp * context.getResources().getDisplayMetrics().density));
    }
}
