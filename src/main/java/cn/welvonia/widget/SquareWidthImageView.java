/*
 * Image view that passes its width measure spec as the height spec too, so height is measured
 * under the same constraints as width; with an exact width the height comes out equal to it.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 等宽高的图片
 * */
public class SquareWidthImageView extends AppCompatImageView {
    
    public SquareWidthImageView(Context context) {
        super(context);
    }
    
    public SquareWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SquareWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        //让宽高相等
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
    
}
