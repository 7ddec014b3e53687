package ru.synovia.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView counterpart of HidingToolbarScrollViewListener: moves the toolbar with the scroll,
 * hides the bottom bar when scrolling down and shows it when scrolling up, and pages like
 * EndlessRecyclerOnScrollListener.
 */
public abstract class HidingToolbarRecyclerViewListener extends AHidingScrollListener {
    private final EndlessRecyclerOnScrollListener paging;

    public HidingToolbarRecyclerViewListener(Activity activity, RecyclerView.LayoutManager layoutManager, View toolbar, View viewAfterHide) {
        super(activity, toolbar, viewAfterHide, true);
        // Paging state lives only in this wrapped listener; its onLoadMore forwards to this
        // class's.
        paging = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                HidingToolbarRecyclerViewListener.this.onLoadMore(current_page);
            }
        };
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Layout passes report dy 0; only real scrolls move the bars.
        if (dy != 0) {
            scrollToolbar(dy);
            if (dy > 0) mActivity.hideBottomBar();
            else mActivity.showBottomBar();
        }
        // Passed every event, dy 0 included, so the layout pass after new rows still lets paging
        // see the grown count.
        paging.onScrolled(recyclerView, dx, dy);
    }

    public abstract void onLoadMore(int current_page);
}
