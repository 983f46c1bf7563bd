/*
 * Calls a DisplayFinish listener once, on the first draw after the loaded page reports a content
 * height above zero.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that tells a listener once the loaded page has content on screen. */
public class MyWebView extends WebView {

    public interface DisplayFinish {
        void onDisplayFinish();
    }

    private DisplayFinish df;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDf(DisplayFinish df) {
        this.df = df;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (df != null && getContentHeight() > 0) {
            // df is cleared before the call, so the listener fires only once, and a listener set
            // through setDf inside the callback is kept for a later page.
            DisplayFinish listener = df;
            df = null;
            listener.onDisplayFinish();
        }
    }
}
