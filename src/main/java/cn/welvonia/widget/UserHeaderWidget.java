package cn.welvonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The label shown over a user's head (name or title) on a seat. */
public class UserHeaderWidget extends TextView {

    public UserHeaderWidget(Context context) {
        super(context);
    }

    public UserHeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
