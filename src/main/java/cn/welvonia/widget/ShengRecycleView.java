/*
 * A RecyclerView that reports a measured height taller than its normal measurement by the pixel
 * value DensityUtil.dipToPx returns for 254 with this context.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.welvonia.utils.DensityUtil;

public class ShengRecycleView extends RecyclerView {
    private Context context;

    public ShengRecycleView(Context context) {
        super(context);
        this.context = context;
    }

    public ShengRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ShengRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec,heightSpec);
        int width=getMeasuredWidth();
        int dipToPx = DensityUtil.dipToPx(context, 254.0F);
        // The extra height is added after super.onMeasure whatever the height spec mode, so it can
        // exceed what the parent offered; if dipToPx returns 508, a measured 400 becomes 908.
        int height=getMeasuredHeight()+dipToPx;
        setMeasuredDimension(width,height);
    }
}
