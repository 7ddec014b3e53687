/*
 * Tests two paging listeners. EndlessRecyclerOnScrollListener runs on a real RecyclerView of 50 px
 * rows laid out 320 by 500, so 10 rows fit on screen. EndlessScrollListener is fed onScroll calls
 * directly. Both append each requested page number to pages, which the assertions compare as a
 * sequence.
 */
package ru.synovia.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.synovia.AppTest;
import ru.synovia.adapter.EndlessScrollListener;

import static org.junit.Assert.assertEquals;

public class EndlessRecyclerOnScrollListenerTest extends AppTest {
    private final List<Integer> pages = new ArrayList<>();
    /**
     * The count the adapter reports. Changing it and calling notifyDataSetChanged stands in for a
     * page arriving or the list being cleared.
     */
    private int rows = 30;

    @Test
    public void countsPagesWaitsForTheListToGrowAndStartsOverWhenItShrinks() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pages.add(current_page);
            }
        });
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        };
        list.setAdapter(adapter);
        // The list must be measured and laid out before it holds any rows to scroll.
        layout(list);
        // 10 of 30 rows shown: not near the end yet
        assertEquals(Arrays.asList(), pages);
        // Scrolling past the end of 30 rows asks for page 2.
        list.scrollBy(0, 5000);
        assertEquals(Arrays.asList(2), pages);
        // no more pages until the list grows
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals(Arrays.asList(2), pages);

        // Growing to 50 rows ends the wait. A short scroll is not yet near the new end, but a long
        // one asks for page 3.
        rows = 50;
        adapter.notifyDataSetChanged();
        layout(list);
        list.scrollBy(0, 100);
        assertEquals(Arrays.asList(2), pages);
        list.scrollBy(0, 5000);
        assertEquals(Arrays.asList(2, 3), pages);

        // a cleared list starts over
        rows = 5;
        // Shrinking to 5 rows resets the count, so the next layout asks for page 2 again.
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(Arrays.asList(2, 3, 2), pages);
    }

    @Test
    public void listViewPagingAsksForTheNextPageAfterScrollsThatLoadNothing() {
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }

            @Override
            public void _onScrollStateChanged(int scrollState) {
            }
        };
        // first visible item, visible items, total: the first page of 20 arrives, then the list scrolls down
        listener.onScroll(null, 0, 10, 20);
        // Only the final sequence is checked: page 2 comes while 20 items are loaded, and page 3
        // after they grow to 40.
        listener.onScroll(null, 8, 10, 20);
        listener.onScroll(null, 8, 10, 40);
        listener.onScroll(null, 20, 10, 40);
        listener.onScroll(null, 28, 10, 40);
        assertEquals(Arrays.asList(2, 3), pages);
    }

    /**
     * Exact measure specs size the list without attaching it to a window.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 500);
    }
}
