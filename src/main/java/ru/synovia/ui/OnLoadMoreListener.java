/*
 * Callback type with one no-argument method, used to request loading more items.
 */
package ru.synovia.ui;

public interface OnLoadMoreListener {
    void onLoadMore();
}
