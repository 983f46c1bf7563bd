package com.cynoza.view;

import android.os.Build;
import android.view.View;

/**
 * Sets a view's transform properties for ViewPropertyCompat. ENABLED only before Android 3.0, which
 * the app (minSdk) never runs on; a wrapped view gets each value through its own setter.
 */
public final class ViewAnimatorProxy {
    public static final boolean ENABLED = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    private final View view;

    private ViewAnimatorProxy(View view) {
        this.view = view;
    }

    public static ViewAnimatorProxy wrap(View view) {
        return new ViewAnimatorProxy(view);
    }

    public void setAlpha(float value) {
        view.setAlpha(value);
    }

    public void setPivotX(float value) {
        view.setPivotX(value);
    }

    public void setPivotY(float value) {
        view.setPivotY(value);
    }

    public void setRotation(float value) {
        view.setRotation(value);
    }

    public void setRotationX(float value) {
        view.setRotationX(value);
    }

    public void setRotationY(float value) {
        view.setRotationY(value);
    }

    public void setScaleX(float value) {
        view.setScaleX(value);
    }

    public void setScaleY(float value) {
        view.setScaleY(value);
    }

    public void setTranslationX(float value) {
        view.setTranslationX(value);
    }

    public void setTranslationY(float value) {
        view.setTranslationY(value);
    }
}
