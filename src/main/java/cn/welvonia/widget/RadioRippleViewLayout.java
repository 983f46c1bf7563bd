package cn.welvonia.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A mic seat of a radio room; radio rooms pass no room info to the seat. */
public class RadioRippleViewLayout extends RippleViewLayout {

    public RadioRippleViewLayout(Context context) {
        super(context);
    }

    public RadioRippleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEmptySeat() {
        return isSeatEmpty();
    }

    /** Clears the seat; micState 0 is free, 1 is taken or locked. */
    public void showEmptySeat(int micState) {
        updateEmptyMic(micState, null);
    }

    public void setTireDrawable(String headdressUrl) {
        setTireDrawable(headdressUrl, null);
    }
}
