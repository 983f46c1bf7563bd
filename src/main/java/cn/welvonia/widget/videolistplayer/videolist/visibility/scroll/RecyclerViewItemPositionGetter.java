/*
 * Answers each ItemsPositionGetter query by passing it straight to the LinearLayoutManager given
 * at construction. Positions are adapter positions, and a view is found only while it is laid out
 * on screen.
 */
package cn.welvonia.widget.videolistplayer.videolist.visibility.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The visible rows of a RecyclerView laid out by a LinearLayoutManager. */
public class RecyclerViewItemPositionGetter implements ItemsPositionGetter {
    private final LinearLayoutManager layoutManager;

    public RecyclerViewItemPositionGetter(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getFirstVisiblePosition() {
        // LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when no row is laid out, so
        // callers must check the value before using it as an index.
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public View findViewByPosition(int position) {
        return layoutManager.findViewByPosition(position);
    }
}
