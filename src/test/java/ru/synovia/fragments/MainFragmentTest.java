/*
 * Tests the home screen MainActivity builds: four category rows, the brand carousel and its
 * auto-advance, and the toolbar menu's four destinations. It also covers the fallback to the older
 * API, when a timeout is forced or server_status is 0, and the error block with its reload button.
 * The helpers look up views on the activity and wait wherever content loads asynchronously. rows
 * also compares each row's title with CATEGORIES, so every test that calls it checks the row order
 * too. Tests that need a prepared intent, preference or server state set it before the activity is
 * built.
 */
package ru.synovia.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.synovia.AppTest;
import ru.synovia.adapter.BrandsRecycleAdapter;
import ru.synovia.adapter.SlideImageViewPagerAdapter;
import ru.synovia.ui.CustomViewPager;
import ru.synovia.utils.Utils;
import start.Host;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainFragmentTest extends AppTest {
    /**
     * Category titles in row order; the array's length is also the number of rows waited for.
     */
    private static final String[] CATEGORIES = {"Сериалы", "Шоу и юмор", "Документальные", "Кино"};

    @Test
    public void showsCarouselAndCategoryRowsAndTheAllLinkOpensTheCategory() throws Exception {
        MainActivity main = startApp();
        ViewGroup categories = rows(main);
        SlideImageViewPagerAdapter carousel = carousel(main);
        // Five promo items. The first must carry a brand model, which the fallback test shows the
        // older API leaves null.
        assertEquals(5, carousel.getCount());
        assertEquals("Тихая гавань", carousel.getItem(0).brandModel.title);
        View row = categories.getChildAt(0);
        RecyclerView brands = (RecyclerView) row.findViewById(R.id.category_brands);
        assertEquals(10, brands.getAdapter().getItemCount());
        // The holder is created and bound by hand so its title can be read without the row being
        // laid out.
        BrandsRecycleAdapter.ViewHolder holder = (BrandsRecycleAdapter.ViewHolder) brands.getAdapter().createViewHolder(brands, 0);
        ((BrandsRecycleAdapter) brands.getAdapter()).bindViewHolder(holder, 0);
        assertEquals("Тихая гавань", holder.title.getText().toString());
        // the carousel advances by itself, every 5 s
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.carousel);
        int shown = pager.getCurrentItem();
        // Idling the main looper for 5 s runs one scheduled step. The modulo covers the wrap from
        // the last page, e.g. page 4 of 5 moves to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals((shown + 1) % carousel.getCount(), pager.getCurrentItem());

        row.findViewById(R.id.category_all).performClick();
        waitFor(() -> shown(main) instanceof BrandFragment);
        assertEquals("Сериалы", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // The category screen is pushed on the back stack, so back returns to home.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void menuOpensSearchAboutOtherAppsAndFifa() throws Exception {
        MainActivity main = startApp();
        rows(main);
        // items and screens are parallel arrays: items[i] must open screens[i].
        int[] items = {R.id.action_search, R.id.action_about, R.id.action_other_apps, R.id.action_fifa};
        Class<?>[] screens = {SearchFragment.class, AboutFragment.class, OtherAppFragment.class, FIfa2Fragment.class};
        for (int i = 0; i < items.length; i++) {
            // the server's data turns FIFA on, in the broadcasts mode
            assertTrue(menu(main).findItem(items[i]).isVisible());
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            // Copied into a final local because the lambda cannot capture the changing loop index.
            final Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(shown(main)));
            // Each destination adds exactly one back-stack entry, and back must pop it to home
            // before the next item is tried.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
            main.onBackPressed();
            waitFor(() -> shown(main) instanceof MainFragment);
        }
        // the FIFA screen's requests would otherwise answer in the next test
        Ion.getDefault(main).cancelAll();
    }

    @Test
    public void timeoutOrServerStatusZeroUsesTheOlderApi() throws Exception {
        // Two passes: i == 0 forces the timeout through an intent extra, i == 1 stores
        // server_status 0. Both must end up on the older API.
        for (int i = 0; i < 2; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            if (i == 0)
                intent.putExtra("timeout", true);
            else
                Utils.getSharedPreferencesEditor(RuntimeEnvironment.getApplication()).putInt("server_status", 0).commit();
            // Built here instead of through startApp so the intent extra or stored status is in
            // place before onCreate runs.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            ViewGroup categories = rows(main);
            // The rows exist before their content does, so this waits until all of them are
            // visible.
            waitFor(() -> {
                for (int j = 0; j < CATEGORIES.length; j++)
                    if (categories.getChildAt(j).getVisibility() != View.VISIBLE) return false;
                return true;
            });
            // the promoblocks API has no brands, and r1_main.json (which stores the logo) is not asked
            assertNull(carousel(main).getItem(0).brandModel);
            // An empty logoUrl shows that the main file which stores it was never read.
            assertEquals("", Utils.getSharedPreferences(main).getString("logoUrl", ""));
            // Without the newer API's data FIFA stays hidden, unlike in the menu test above.
            assertFalse(menu(main).findItem(R.id.action_fifa).isVisible());
        }
    }

    @Test
    public void showsTheErrorBlockAndReloads() throws Exception {
        // the main file's address, as the remote config's defaults give it
        Utils.getSharedPreferencesEditor(RuntimeEnvironment.getApplication()).putString("url_server", "http://localhost/").commit();
        // With the server down the first load fails, and that failure must show internet_off.
        Host.stopServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View internetOff = waitFor(() -> main.findViewById(R.id.internet_off));
        waitFor(() -> internetOff.getVisibility() == View.VISIBLE);
        // Restarted before the reload so the retry succeeds. The block must hide at once on the
        // click, before any data arrives.
        Host.start();
        main.findViewById(R.id.btn_reload).performClick();
        assertEquals(View.GONE, internetOff.getVisibility());
        rows(main);
    }

    /** Waits for the home rows and checks their titles. */
    private static ViewGroup rows(MainActivity main) throws Exception {
        ViewGroup categories = waitFor(() -> (ViewGroup) main.findViewById(R.id.categories));
        waitFor(() -> categories.getChildCount() == CATEGORIES.length);
        for (int i = 0; i < CATEGORIES.length; i++)
            assertEquals(CATEGORIES[i], ((TextView) categories.getChildAt(i).findViewById(R.id.category_title)).getText());
        return categories;
    }

    private static SlideImageViewPagerAdapter carousel(MainActivity main) throws Exception {
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.carousel);
        return waitFor(() -> (SlideImageViewPagerAdapter) pager.getAdapter());
    }

    private static Menu menu(MainActivity main) {
        // Runs 100 ms of pending main-thread work so the toolbar menu reflects the loaded data
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static Fragment shown(MainActivity main) {
        // Whatever fragment currently fills the container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
