/*
 * Robolectric tests of the serial screen. The episode grid is framed by a header and a footer, and
 * the header popup sorts the episodes or clears the watched marks. Tapping an episode starts the
 * player. A second test saves state from the description screen and rebuilds the activity from it,
 * then expects the serial screen to come back.
 */
package ru.synovia.fragments;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.synovia.utils.Utils;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VideoSerialFragmentTest extends BrandScreen {
    @Test
    public void episodeGridSortsClearsWatchedAndOpensTheEpisode() throws Exception {
        // The number after $ is the zero-based episode index. So 101$2 dims the cell titled 3, and
        // 101$15 later stands for episode 16.
        Utils.getSharedPreferencesEditor(RuntimeEnvironment.getApplication())
                .putString("review", "102$0,101$2,").commit();
        VideoSerialFragment serial = open("Тихая гавань", VideoSerialFragment.class);
        final RecyclerView grid = (RecyclerView) serial.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        // header, 16 episodes, footer
        assertEquals(18, grid.getAdapter().getItemCount());
        // The header takes cell 0, so episode 3 sits in cell 3.
        assertEquals("3", text(row(grid, 3), R.id.title));
        assertEquals(0.5f, row(grid, 3).getAlpha(), 0);

        row(grid, 0).findViewById(R.id.sort).performClick();
        // Descending order, checked by episode 16 moving to cell 1.
        popup(main.getString(R.string.sort_z));
        waitFor(() -> text(row(grid, 1), R.id.title).equals("16"));
        row(grid, 0).findViewById(R.id.sort).performClick();
        popup(main.getString(R.string.clear_viewed));
        // Clearing removes only this brand's entries and keeps the one for brand 102.
        assertEquals("102$0,", Utils.getSharedPreferences(main).getString("review", null));
        // descending, episode 3 is in cell 14
        waitFor(() -> row(grid, 14).getAlpha() == 1f);

        row(grid, 1).performClick();
        player(5016, "Тихая гавань. Серия 16", "101$15", "101");
        // The descending choice is stored under sort_serii2.
        assertTrue(Utils.getSharedPreferences(main).getBoolean("sort_serii2", false));
    }

    @Test
    public void descriptionRestoredWithoutItsBrandGoesBack() throws Exception {
        VideoSerialFragment serial = open("Тихая гавань", VideoSerialFragment.class);
        final RecyclerView grid = (RecyclerView) serial.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        row(grid, 0).findViewById(R.id.more).performClick();
        waitFor(() -> shown(DescBrandFragment.class));

        // the system saved the screens, and a new process builds them again from that state
        Bundle state = new Bundle();
        // Reassigning main lets the inherited helpers look at the rebuilt activity.
        new Instrumentation().callActivityOnSaveInstanceState(main, state);
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        waitFor(() -> shown(VideoSerialFragment.class));
    }
}
