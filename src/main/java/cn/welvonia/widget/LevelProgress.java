/*
 * A plain View whose constructors only pass their arguments to View and whose onDraw adds nothing
 * to what View itself draws.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LevelProgress  extends View {
    public LevelProgress(Context context) {
        super(context,null);
    }

    public LevelProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LevelProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
