package ru.synovia.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ru.synovia.AppTest;
import ru.synovia.PlayerActivity;
import ru.synovia.SplashActivity;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the brand screen tests: reaches a brand as the user does, from the home tab's rows,
 * against the stand-in's catalog (its video and episode ids are numbered in catalog order).
 */
public abstract class BrandScreen extends AppTest {
    /**
     * Set by open or openPushed. The other helpers read it, so call one of those first.
     */
    protected MainActivity main;

    /** Starts the app, taps the brand with this title in the home rows and returns its screen. */
    protected <T extends Fragment> T open(String title, Class<T> type) throws Exception {
        main = startApp();
        final ViewGroup categories = (ViewGroup) main.findViewById(R.id.categories);
        // Waits until the first row is visible, not only added.
        waitFor(() -> categories.getChildCount() > 0 && categories.getChildAt(0).getVisibility() == View.VISIBLE);
        for (int i = 0; i < categories.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) categories.getChildAt(i).findViewById(R.id.category_brands);
            // A row whose list has no adapter yet is skipped.
            for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getItemCount(); j++)
                if (title.equals(text(row(list, j), R.id.title))) {
                    // row is called again because scrolling may have recycled the view found
                    // before. The tap goes to the holder bound now.
                    row(list, j).performClick();
                    return waitFor(() -> shown(type));
                }
        }
        throw new AssertionError(title + " is not on the home tab");
    }

    /** Starts the app as a push with screen_open does and returns the brand screen it opens. */
    protected <T extends Fragment> T openPushed(String brandId, Class<T> type) throws Exception {
        // setup() runs the splash through resume. The activity it starts is then built from that
        // same intent, as the system would deliver it.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("screen_open", brandId)).setup().get();
        Intent intent = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return waitFor(() -> shown(type));
    }

    protected <T extends Fragment> T shown(Class<T> type) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Returns null rather than failing when another screen is shown, so it can be polled in
        // waitFor.
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row at this adapter position, scrolled into view. */
    protected static View row(final RecyclerView list, final int position) throws Exception {
        // A RecyclerView binds holders only for rows on screen. An off-screen position has no
        // holder until it is scrolled to.
        list.scrollToPosition(position);
        return waitFor(() -> list.findViewHolderForAdapterPosition(position) == null ? null
                : list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Taps the item with this text in the popup menu on screen. */
    protected void popup(String item) throws Exception {
        // Popup menus live in windows of their own, not in the activity's view tree, so they are
        // searched among the window manager's views.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        ListView list = waitFor(() -> {
            for (View view : windows.getViews())
                if (listIn(view) != null) return listIn(view);
            return null;
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(item))
                list.performItemClick(list.getChildAt(i), i, i);
    }

    /**
     * Depth-first search for the first ListView under view, the view itself included. Returns null
     * if there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (listIn(((ViewGroup) view).getChildAt(i)) != null) return listIn(((ViewGroup) view).getChildAt(i));
        return null;
    }

    /** The toolbar's menu item, once the screen's options menu is built. */
    protected MenuItem menu(final int id) throws Exception {
        final Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The menu item is null until the options menu is inflated into the toolbar, hence the
        // wait.
        return waitFor(() -> toolbar.getMenu().findItem(id));
    }

    /** Taps the toolbar's menu item with this id. */
    protected MenuItem select(int id) throws Exception {
        MenuItem item = menu(id);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        return item;
    }

    /** The player that the screen started, with its extras checked against the stand-in's video. */
    protected Intent player(int videoId, String title, String episodeId, String brandId) throws Exception {
        // Takes the next started activity, so each call consumes one start.
        Intent intent = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://cdn.tvchannel.example/hls/v/" + videoId + "/master.m3u8", intent.getStringExtra("url_stream"));
        // getIntExtra defaults to 0, so a missing extra fails this check unless videoId is 0.
        assertEquals(videoId, intent.getIntExtra("idForMediascope", 0));
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(episodeId, intent.getStringExtra("episodeId"));
        assertEquals(brandId, intent.getStringExtra("brandId"));
        return intent;
    }
}
