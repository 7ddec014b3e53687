/*
 * Tests MainActivity's bottom bar. Each tab shows its fragment and colours the navigation
 * background, and the TV programme tab also sets the toolbar title and colour. Returning home
 * keeps the same MainFragment, and choosing home again pops a screen opened from it. A second test
 * stores playerOpen first, and expects PlayerActivity to start in place of the tabs.
 */
package torrovia.ru.russiatvdemand;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.synovia.AppTest;
import ru.synovia.PlayerActivity;
import ru.synovia.fragments.AboutFragment;
import ru.synovia.fragments.FavoritFragment;
import ru.synovia.fragments.MainFragment;
import ru.synovia.fragments.TvpsFragment;
import ru.synovia.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    @Test
    public void bottomBarSwitchesTabsAndColours() throws Exception {
        MainActivity main = startApp();
        // Keeps the first MainFragment, so the test can later check that switching tabs does not
        // recreate it.
        final Fragment home = waitFor(() -> shown(main) instanceof MainFragment ? shown(main) : null);
        tab(main, R.id.tab_tvprogramm, TvpsFragment.class, R.color.tab_tvps);
        assertEquals(main.getString(R.string.text_tv_programm), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals(color(main, R.color.tab_tvps), ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        tab(main, R.id.tab_favorites, FavoritFragment.class, R.color.tab_favorite);
        tab(main, R.id.tab_home, MainFragment.class, R.color.tab_main);
        // Home shows the very same instance it started with.
        assertSame(home, shown(main));

        // reselecting the home tab leaves a screen opened from it
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_about));
        waitFor(() -> shown(main) instanceof AboutFragment);
        tab(main, R.id.tab_home, MainFragment.class, R.color.tab_main);
        // Choosing home while About is open empties the back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void reopensAPlayerLeftOpenInsteadOfTheTabs() throws Exception {
        Utils.getSharedPreferencesEditor(RuntimeEnvironment.getApplication()).putBoolean("playerOpen", true)
                .putInt("idForMediascope", 2961).putString("url_stream", "http://cdn.tvchannel.example/hls/live/2961/master.m3u8")
                .commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2961, player.getIntExtra("idForMediascope", 0));
        // The episode key is 0$0 when none is stored.
        assertEquals("0$0", player.getStringExtra("episodeId"));
        // Only the player is started, and the tab layout is never inflated.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(main.findViewById(R.id.bottomBar));
    }

    /**
     * Clicks a tab, waits for its fragment and compares the navigation background colour.
     */
    private static void tab(MainActivity main, int id, Class<?> screen, int color) throws Exception {
        main.findViewById(id).performClick();
        waitFor(() -> screen.isInstance(shown(main)));
        assertEquals(color(main, color), ((ColorDrawable) main.findViewById(R.id.background_navigation).getBackground()).getColor());
    }

    private static int color(MainActivity main, int id) {
        return main.getResources().getColor(id);
    }

    /**
     * The fragment currently in the container.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
