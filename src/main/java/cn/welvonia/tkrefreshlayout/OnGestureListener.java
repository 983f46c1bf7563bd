/*
 * Receives touch gestures: a press, a scroll with distance deltas, a fling with velocities, and a
 * finger lift carrying an isDown flag.
 */
package cn.welvonia.tkrefreshlayout;

import android.view.MotionEvent;

public interface OnGestureListener {

    void onDown(MotionEvent e);

    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onTouchUp(MotionEvent e, boolean isDown);

    void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
