package cn.welvonia.progress.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

/** A Glide target that puts the loaded drawable as the view's background. */
public class BGDrawableResViewTarget extends ViewTarget<View, Drawable> {

    public BGDrawableResViewTarget(View view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setBackground(resource);
    }
}
