package ru.synovia.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number (2 first) when the list is scrolled to within a few
 * rows of its end; then waits until the item count grows before asking again. A shrinking count
 * (a cleared list) starts the pages over.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    /**
     * Starts true, so no page is asked for until the first page has arrived and the count has
     * grown past 0.
     */
    private boolean loading = true;
    private int currentPage = 1;

    /**
     * A LinearLayoutManager or GridLayoutManager.
     */
    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager extends LinearLayoutManager; any other manager throws
        // ClassCastException here.
        this.layoutManager = (LinearLayoutManager) layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (total < previousTotal) {
            currentPage = 1;
            previousTotal = total;
            loading = false;
        } else if (loading && total > previousTotal) {
            previousTotal = total;
            loading = false;
        }
        // With 20 rows this fires once row 14 is the last visible: 14 + 5 >= 19. It fires once per
        // growth of the count.
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total - 1) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int current_page);
}
