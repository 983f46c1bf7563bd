package cn.welvonia.widget.videolistplayer.videolist.visibility.scroll;

import android.view.View;

/** The views a list shows now and their adapter positions. */
public interface ItemsPositionGetter {
    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    /** The view shown for an adapter position, or null if it is not on screen. */
    View findViewByPosition(int position);
}
