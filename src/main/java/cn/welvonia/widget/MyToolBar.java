/*
 * A Toolbar that inflates its own layout holding a centered title and a left and right image
 * button, and adds it as a child. The constructor builds that layout, then reads two optional
 * icons from the MyToolBar styleable attributes. Titles set through either setTitle overload go to
 * this custom title view, not to the Toolbar's built-in one. initViews only inflates while
 * rootView is null, so the constructor and setTitle can both call it and the layout is added once.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.TintTypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.welvonia.R;

/**
 * 带自定义标题和左右按钮的ToolBar
 */

public class MyToolBar extends Toolbar {
    private View rootView;
    private LayoutInflater inflater;
    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton rightButton;

    public MyToolBar(Context context) {
        this(context, null);
    }

    public MyToolBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        if (attrs != null) {
            // Indexes 0 and 1 are the first two entries of R.styleable.MyToolBar in declared
            // order. Each icon is applied only if present; otherwise that button keeps the
            // visibility set in the layout.
            TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, R.styleable.MyToolBar, defStyleAttr, 0);
            Drawable leftIcon = a.getDrawable(0);
            if (leftIcon != null) setLeftButtonIcon(leftIcon);

            Drawable rightIcon = a.getDrawable(1);
            if (rightIcon != null) setRightButtonIcon(rightIcon);
            // The typed array must be recycled once both values have been read.
            a.recycle();
        }
    }

    private void initViews() {
        if (rootView == null) {
            inflater = LayoutInflater.from(getContext());
            // The layout is inflated with no parent, so its root's size comes from the params
            // built below rather than from the layout file.
            rootView = inflater.inflate(R.layout.layout_my_toolbar, null);
            titleView = (TextView) rootView.findViewById(R.id.toolbar_title);
            leftButton = (ImageButton) rootView.findViewById(R.id.toolbar_leftbutton);
            rightButton = (ImageButton) rootView.findViewById(R.id.toolbar_rightbutton);
            // Full width and content height, centered horizontally within the Toolbar.
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            addView(rootView, params);
        }
    }

    //设置标题渐变色
    public void setTitleAlpha(float alpha) {
        // alpha is expected in 0 to 1 and is scaled to 0 to 255 on a fixed dark gray; 0.5 gives
        // 127, because the cast truncates 127.5.
        titleView.setTextColor(Color.argb((int) (255 * alpha), 31, 31, 31));
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the string, then uses the CharSequence overload so the text lands in the custom
        // title view; Toolbar's own title is never set.
        setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        initViews();
        if (titleView != null) {
            titleView.setText(title);
            // Setting a title also makes it visible again after an earlier hideTitle.
            showTitle();
        }
    }

    public void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(GONE);
        }
    }

    public void showTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void hideRightButton() {
        if (rightButton != null) {
            rightButton.setVisibility(GONE);
        }
    }

    /**
     * Giving the right button an icon also makes it visible; hideRightButton is the only way to
     * hide it again.
     */
    public void setRightButtonIcon(Drawable drawable) {
        if (rightButton != null) {
            rightButton.setImageDrawable(drawable);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Private, so the left icon can only come from the XML attribute read in the constructor.
     */
    private void setLeftButtonIcon(Drawable drawable) {
        if (leftButton != null) {
            leftButton.setImageDrawable(drawable);
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These dereference the button fields directly and rely on initViews having found both buttons
     * in the inflated layout.
     */
    public void setRightButtonOnClickLinster(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setLeftButtonOnClickLinster(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }
}
