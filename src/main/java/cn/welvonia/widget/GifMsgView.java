package cn.welvonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an expression GIF on a seat for the GIF's play time (setDuration), then hides it and tells
 * the listener.
 */
public class GifMsgView extends ImageView {

    public interface AnimatorFinishListener {
        void onAnimationFinish();
    }

    private AnimatorFinishListener finishListener;
    private int duration;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            setImageDrawable(null);
            if (finishListener != null) {
                finishListener.onAnimationFinish();
            }
        }
    };

    public GifMsgView(Context context) {
        super(context);
    }

    public GifMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatorFinishListener(AnimatorFinishListener listener) {
        this.finishListener = listener;
    }

    /** Play time in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Shows the GIF; a GIF shown before is cut short without calling its listener. */
    public void startAnimator() {
        removeCallbacks(finish);
        setVisibility(VISIBLE);
        postDelayed(finish, duration);
    }

    public void startAnimation() {
        startAnimator();
    }

    public void startPlay() {
        startAnimator();
    }
}
