/*
 * Scroll listener for an AbsListView that asks a subclass for the next page once the user scrolls
 * within visibleThreshold items of the end. The loading flag allows only one request until the
 * item count grows.
 */
package ru.synovia.adapter;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so the first growth of the item count is taken as the first page arriving.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public EndlessScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = startPage;
        this.currentPage = startPage;
    }

    /**
     * Resets to the no-argument defaults, dropping any threshold or start page given to a
     * constructor.
     */
    public void setDefault(){
        loading = true;
        previousTotalItemCount = 0;
        visibleThreshold = 5;
        startingPageIndex = 0;
        currentPage = 0;
    }

    @Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A smaller item count means the list was reset, so paging starts over from
        // startingPageIndex.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) { this.loading = true; }
        }

        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // Example: 30 items, 10 visible, first at 16, threshold 5 gives 20 <= 21, so page
        // currentPage + 1 is requested.
        if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
            onLoadMore(currentPage + 1, totalItemCount);
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        _onScrollStateChanged(scrollState);
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public abstract void _onScrollStateChanged(int scrollState);
}
