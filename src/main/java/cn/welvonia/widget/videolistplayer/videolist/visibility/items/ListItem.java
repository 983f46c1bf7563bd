package cn.welvonia.widget.videolistplayer.videolist.visibility.items;

import android.view.View;

/** A list row that plays while it is the active (most visible) row. */
public interface ListItem {
    /** The row at position becomes active; view is its view, or null when not at hand. */
    void setActive(View view, int position);

    void deactivate(View view, int position);
}
