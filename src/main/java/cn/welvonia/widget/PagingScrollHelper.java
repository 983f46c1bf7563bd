/*
 * Snaps a RecyclerView to one page at a time with a PagerSnapHelper. When scrolling comes to rest,
 * it reports the adapter position of the snapped view to the listener. currentPosition remembers
 * the last page reported, so resting on the same page again sends nothing.
 */
package cn.welvonia.widget;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Makes a RecyclerView turn one item (page) at a time and reports the page it settles on. */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        /** Called with the position of the page the list settled on. */
        void onPageChanged(int currentPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private onPageChangeListener listener;
    private int currentPosition = RecyclerView.NO_POSITION;

    public void setUpRecycleView(final RecyclerView recyclerView) {
        // attachToRecyclerView is called once per RecyclerView; the scroll listener below is added
        // along with it.
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Pages are only reported once scrolling is idle, so drags and flings in progress
                // send nothing.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || rv.getLayoutManager() == null) {
                    return;
                }
                View page = snapHelper.findSnapView(rv.getLayoutManager());
                // NO_POSITION covers both a missing snap view and a view with no adapter position,
                // such as one being removed.
                int position = page == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(page);
                if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                    currentPosition = position;
                    if (listener != null) {
                        listener.onPageChanged(position);
                    }
                }
            }
        });
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        this.listener = listener;
    }
}
