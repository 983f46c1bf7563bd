package cn.welvonia.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The boss seat of a group room: a mic seat that the room shows apart (setIsBoss). */
public class RippleViewBossLayout extends RippleViewLayout {

    public RippleViewBossLayout(Context context) {
        super(context);
    }

    public RippleViewBossLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
