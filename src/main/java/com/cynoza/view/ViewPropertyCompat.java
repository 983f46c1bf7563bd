package com.cynoza.view;

import android.view.View;

import com.cynoza.view.ViewAnimatorProxy;

/**
 * Static helpers that set view transform properties. When ViewAnimatorProxy.ENABLED is true they
 * go through ViewAnimatorProxy.wrap(view). Otherwise they call the View's own setters directly.
 * Callers use one entry point whichever path is active.
 */
public final class ViewPropertyCompat {

    /**
     * Plain pass-throughs to the View property setters. These setters exist only from Android API
     * level 11, so this path is reached only when the proxy is disabled.
     */
    private static final class ViewPropertySetters {

        static void setAlpha(View view, float value) {
            view.setAlpha(value);
        }

        static void setPivotX(View view, float value) {
            view.setPivotX(value);
        }

        static void setPivotY(View view, float value) {
            view.setPivotY(value);
        }

        static void setRotation(View view, float value) {
            view.setRotation(value);
        }

        static void setRotationX(View view, float value) {
            view.setRotationX(value);
        }

        static void setRotationY(View view, float value) {
            view.setRotationY(value);
        }

        static void setScaleX(View view, float value) {
            view.setScaleX(value);
        }

        static void setScaleY(View view, float value) {
            view.setScaleY(value);
        }

        static void setTranslationX(View view, float value) {
            view.setTranslationX(value);
        }

        static void setTranslationY(View view, float value) {
            view.setTranslationY(value);
        }

    }

    /**
     * Holds only static methods and is never instantiated.
     */
    private ViewPropertyCompat() {
    }

    /**
     * Sets the alpha property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setAlpha(View view, float value) {
        // wrap(view) is called on every set; this class keeps no reference to any proxy between
        // calls.
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setAlpha(value);
        } else {
            ViewPropertySetters.setAlpha(view, value);
        }
    }

    /**
     * Sets the pivotX property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setPivotX(View view, float value) {
        // Pivot values matter only together with rotation and scale, which turn around the pivot
        // point.
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setPivotX(value);
        } else {
            ViewPropertySetters.setPivotX(view, value);
        }
    }

    /**
     * Sets the pivotY property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setPivotY(View view, float value) {
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setPivotY(value);
        } else {
            ViewPropertySetters.setPivotY(view, value);
        }
    }

    /**
     * Sets the rotation property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setRotation(View view, float value) {
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setRotation(value);
        } else {
            ViewPropertySetters.setRotation(view, value);
        }
    }

    /**
     * Sets the rotationX property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setRotationX(View view, float value) {
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setRotationX(value);
        } else {
            ViewPropertySetters.setRotationX(view, value);
        }
    }

    /**
     * Sets the rotationY property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setRotationY(View view, float value) {
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setRotationY(value);
        } else {
            ViewPropertySetters.setRotationY(view, value);
        }
    }

    /**
     * Sets the scaleX property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setScaleX(View view, float value) {
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setScaleX(value);
        } else {
            ViewPropertySetters.setScaleX(view, value);
        }
    }

    /**
     * Sets the scaleY property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setScaleY(View view, float value) {
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setScaleY(value);
        } else {
            ViewPropertySetters.setScaleY(view, value);
        }
    }

    /**
     * Sets the translationX property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setTranslationX(View view, float value) {
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setTranslationX(value);
        } else {
            ViewPropertySetters.setTranslationX(view, value);
        }
    }

    /**
     * Sets the translationY property on the view, through the animator proxy when it is enabled.
     *
     * @param view The view whose property is set.
     * @param value The property value.
     */
    public static void setTranslationY(View view, float value) {
        if (ViewAnimatorProxy.ENABLED) {
            ViewAnimatorProxy.wrap(view).setTranslationY(value);
        } else {
            ViewPropertySetters.setTranslationY(view, value);
        }
    }

}
