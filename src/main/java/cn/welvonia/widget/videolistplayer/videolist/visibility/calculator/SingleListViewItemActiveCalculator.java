/*
 * Tracks a single active row of a scrolling list in activePosition. While the list moves,
 * onScrolled stops the active row once less than half of it shows. When scrolling settles,
 * onScrollStateIdle picks the visible row with the largest visible share and moves activation to
 * it, deactivating the old row first. Rows and their views come from ItemsProvider and
 * ItemsPositionGetter, and visibility is measured by height only.
 */
package cn.welvonia.widget.videolistplayer.videolist.visibility.calculator;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.welvonia.widget.videolistplayer.videolist.visibility.scroll.ItemsPositionGetter;
import cn.welvonia.widget.videolistplayer.videolist.visibility.scroll.ItemsProvider;

/** Keeps one row of a list active: the most visible one once scrolling stops. */
public class SingleListViewItemActiveCalculator {
    private final ItemsProvider itemsProvider;
    private final ItemsPositionGetter positionGetter;
    private int activePosition = RecyclerView.NO_POSITION;

    public SingleListViewItemActiveCalculator(ItemsProvider itemsProvider, ItemsPositionGetter positionGetter) {
        this.itemsProvider = itemsProvider;
        this.positionGetter = positionGetter;
    }

    /** While the list is dragged or flung, the active row stops once it is less than half visible. */
    public void onScrolled(int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE || activePosition == RecyclerView.NO_POSITION
                || activePosition >= itemsProvider.listItemSize()) {
            return;
        }
        View view = positionGetter.findViewByPosition(activePosition);
        // A row scrolled fully off screen has no view or no visible rect, so it counts as 0 and is
        // stopped too.
        if (visiblePercent(view) < 50) {
            itemsProvider.getListItem(activePosition).deactivate(view, activePosition);
            activePosition = RecyclerView.NO_POSITION;
        }
    }

    public void onScrollStateIdle() {
        int best = RecyclerView.NO_POSITION;
        int bestPercent = 0;
        int last = Math.min(positionGetter.getLastVisiblePosition(), itemsProvider.listItemSize() - 1);
        // Clamps to the list's range, since the getter may report NO_POSITION (-1) or positions
        // past the last item.
        for (int i = Math.max(0, positionGetter.getFirstVisiblePosition()); i <= last; i++) {
            int percent = visiblePercent(positionGetter.findViewByPosition(i));
            // Strictly greater means a tie goes to the higher row, and a row at 0% is never
            // picked.
            if (percent > bestPercent) {
                best = i;
                bestPercent = percent;
            }
        }
        // If no row is visible, or the same row still wins, the current activation is left alone.
        if (best == RecyclerView.NO_POSITION || best == activePosition) {
            return;
        }
        // The old row is deactivated before the new one is activated.
        if (activePosition != RecyclerView.NO_POSITION && activePosition < itemsProvider.listItemSize()) {
            itemsProvider.getListItem(activePosition).deactivate(positionGetter.findViewByPosition(activePosition),
                    activePosition);
        }
        activePosition = best;
        itemsProvider.getListItem(best).setActive(positionGetter.findViewByPosition(best), best);
    }

    private static int visiblePercent(View view) {
        Rect rect = new Rect();
        if (view == null || view.getHeight() == 0 || !view.getLocalVisibleRect(rect)) {
            return 0;
        }
        // An integer percentage of the height on screen: 300 of 400 px visible gives 75.
        return rect.height() * 100 / view.getHeight();
    }
}
