/*
 * Tests the footer row of InfinityRecycleAdapter through BrandAdapter. The footer shows a spinner
 * while the server reports more items than are loaded, and an error block whose retry calls the
 * Reload callback. A second test checks when an error goes to the OnInternetErrorListener instead.
 * The counters reloads and internetErrors record those callbacks.
 */
package ru.synovia.ui;

import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import ru.synovia.AppTest;
import ru.synovia.adapter.BrandAdapter;
import ru.synovia.model.BrandModel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InfinityRecycleAdapterTest extends AppTest {
    private FragmentActivity activity;
    /**
     * Counters bumped by the callbacks under test.
     */
    private int reloads, internetErrors;

    @Before
    public void createActivity() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void footerShowsTheSpinnerUntilAllAreLoadedAndAnErrorWithRetry() {
        BrandAdapter adapter = new BrandAdapter(activity, new ArrayList<BrandModel>(), new InfinityRecycleAdapter.Reload() {
            @Override
            public void onReload() {
                reloads++;
            }
        });
        adapter.addItems(Arrays.asList(new BrandModel(), new BrandModel()));
        // offline and 304 answers deliver no list
        adapter.addItems(null);
        // Two items plus the footer. The null list adds nothing.
        assertEquals(3, adapter.getItemCount());
        // Items have view type 1 and the footer has type 0.
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(2));

        // A server size of 5 against 2 loaded shows the spinner. A size of 2 hides it.
        adapter.setServerListSize(5);
        assertFooter(adapter, View.VISIBLE, View.GONE);
        adapter.setServerListSize(2);
        assertFooter(adapter, View.GONE, View.GONE);

        // With the second flag set, the footer shows the timeout message.
        adapter.error(false, true);
        View footer = assertFooter(adapter, View.GONE, View.VISIBLE);
        assertEquals("Превышено время ожидания ответа сервера", message(footer));
        // Retry calls onReload once and swaps the error for the spinner in the same view. A fresh
        // bind then shows neither, as all 2 items are loaded.
        footer.findViewById(R.id.footer_retry).performClick();
        assertEquals(1, reloads);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_progress).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.footer_error).getVisibility());
        assertFooter(adapter, View.GONE, View.GONE);

        // Removing the network makes the error text ask the user to check the connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        adapter.error(true, false);
        assertEquals("Ошибка загрузки\nПроверьте интернет подключение", message(assertFooter(adapter, View.GONE, View.VISIBLE)));
        // An error call with both flags false clears the error block.
        adapter.error(false, false);
        assertFooter(adapter, View.GONE, View.GONE);
        // the favourites list has no reload
        BrandAdapter favorites = new BrandAdapter(activity, new ArrayList<BrandModel>(), true);
        favorites.error(true, false);
        assertFooter(favorites, View.GONE, View.VISIBLE).findViewById(R.id.footer_retry).performClick();
    }

    @Test
    public void anErrorOnAnEmptyListGoesToTheInternetErrorListener() {
        // The cast picks the constructor that takes a Reload.
        BrandAdapter adapter = new BrandAdapter(activity, new ArrayList<BrandModel>(), (InfinityRecycleAdapter.Reload) null);
        // This error comes before any listener is set, so nothing is counted.
        adapter.error(true, false);
        adapter.setOnInternetErrorListener(new InfinityRecycleAdapter.OnInternetErrorListener() {
            @Override
            public void onInternetErrorListener() {
                internetErrors++;
            }
        });
        // Only the timeout error on the empty list reaches the listener.
        adapter.error(false, false);
        assertEquals(0, internetErrors);
        adapter.error(false, true);
        assertEquals(1, internetErrors);
        adapter.addItems(Arrays.asList(new BrandModel()));
        // A non-empty list keeps the error in its footer. Once cleared, the same call reaches the
        // listener again.
        adapter.error(true, false);
        assertEquals(1, internetErrors);
        adapter.clear();
        adapter.error(true, false);
        assertEquals(2, internetErrors);
    }

    /** Binds the footer row as the list does and checks its spinner and error block. */
    private View assertFooter(BrandAdapter adapter, int progress, int error) {
        // The footer is always the last position.
        int position = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        assertEquals(progress, holder.itemView.findViewById(R.id.footer_progress).getVisibility());
        assertEquals(error, holder.itemView.findViewById(R.id.footer_error).getVisibility());
        return holder.itemView;
    }

    private static String message(View footer) {
        return ((TextView) footer.findViewById(R.id.footer_message)).getText().toString();
    }
}
