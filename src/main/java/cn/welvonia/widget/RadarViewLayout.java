/*
 * Animates a radar: a scan image rotates endlessly while eight dot images light up one after
 * another and fade out. startScan shows the view, starts the rotation and starts a Handler loop
 * that re-posts itself every 500 ms and lights the next dot on each tick. stopScan hides the view
 * and cancels the loop. The loop is also cancelled when the view leaves the window, so pending
 * ticks are dropped on detach. setHeadImageUrl loads an avatar into the centre image.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RadarViewLayout extends FrameLayout {

    private ImageView headView;

    private Context context;
    private ImageView scanView;
    private ImageView circle04View;
    private ImageView circle05View;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView dot5;
    private ImageView dot6;
    private ImageView dot7;
    private ImageView dot8;
    /**
     * Initialised as a field, so it already exists when the constructor's initViews fills it;
     * insertion order dot1 to dot8 is the order in which the dots light up.
     */
    private List<ImageView> dotList = new ArrayList<>();
    private RotateAnimation rotateAnimation;


    public RadarViewLayout(Context context) {
        this(context, null);
    }

    public RadarViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.layout_radar_view, this);
        headView = (ImageView) view.findViewById(R.id.iv_head);
        scanView = (ImageView) view.findViewById(R.id.iv_radar_scan);
        circle04View = (ImageView) view.findViewById(R.id.radar_circle04);
        circle05View = (ImageView) view.findViewById(R.id.radar_circle05);

        dot1 = (ImageView) view.findViewById(R.id.radar_dot1);
        dot2 = (ImageView) view.findViewById(R.id.radar_dot2);
        dot3 = (ImageView) view.findViewById(R.id.radar_dot3);
        dot4 = (ImageView) view.findViewById(R.id.radar_dot4);
        dot5 = (ImageView) view.findViewById(R.id.radar_dot5);
        dot6 = (ImageView) view.findViewById(R.id.radar_dot6);
        dot7 = (ImageView) view.findViewById(R.id.radar_dot7);
        dot8 = (ImageView) view.findViewById(R.id.radar_dot8);
        dotList.add(dot1);
        dotList.add(dot2);
        dotList.add(dot3);
        dotList.add(dot4);
        dotList.add(dot5);
        dotList.add(dot6);
        dotList.add(dot7);
        dotList.add(dot8);

        ImageLoader.getInstance().loadImageResource(context, R.drawable.radar_scan_img, scanView);
        ImageLoader.getInstance().loadImageResource(context, R.drawable.radar_circle04, circle04View);
        ImageLoader.getInstance().loadImageResource(context, R.drawable.radar_circle05, circle05View);
    }

    public void setHeadImageUrl(String imgUrl) {
        ImageLoader.getInstance().loadImage(getContext(), imgUrl, R.drawable.circle_head_default, headView);
    }

    /**
     * Counts ticks across start and stop calls and is never reset, so a restart continues from the
     * dot after the last one shown.
     */
    private int scanIndex = 0;
    private void showDot(int index) {
        // The modulo wraps the running counter onto the eight dots: tick 9 lights dotList index 1,
        // which is dot2.
        ImageView imageView = dotList.get(index % dotList.size());
        imageView.setVisibility(View.VISIBLE);

        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1500);
        // fillAfter keeps the dot at alpha 0 after the 1500 ms fade while its visibility stays
        // VISIBLE, so it stays unseen until its next tick restarts the fade from full opacity.
        // With a new dot every 500 ms, about three dots are fading at any moment.
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        animation.setInterpolator(new LinearInterpolator());

        imageView.startAnimation(animation);
    }

    public void startScan() {
        this.setVisibility(View.VISIBLE);
        // The rotation is built and started only on the first call; later calls just show the view
        // again and restart the dot loop.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0.0f, 360.0f);
            rotateAnimation.setDuration(4000);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            scanView.startAnimation(rotateAnimation);
        }

        startDotTimer();
    }

    public void stopScan() {
        this.setVisibility(View.GONE);

        // 移除定时器
        stopDotTimer();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The next tick is queued before the dot is shown, which keeps ticks 500 ms apart; the
            // message code 1 is never checked.
            handler.sendEmptyMessageDelayed(1, 500);

            showDot(scanIndex++);
        }
    };

    public void startDotTimer() {
        // Clearing pending messages first keeps repeated calls from running two tick chains at
        // once.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 0);
    }

    public void stopDotTimer() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopDotTimer();
    }
}
