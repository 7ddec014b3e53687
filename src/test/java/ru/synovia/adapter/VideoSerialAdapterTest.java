/*
 * Checks the episode grid of a serial brand: how the review preference and the sort_serii2 flag
 * set the cell numbers, the dimmed watched cells and the header's resume button. openSerial writes
 * both preferences before opening the brand and then waits for the grid's adapter to be attached,
 * so every assertion sees a grid built from the seeded values.
 */
package ru.synovia.adapter;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.synovia.fragments.BrandScreen;
import ru.synovia.fragments.VideoSerialFragment;
import ru.synovia.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class VideoSerialAdapterTest extends BrandScreen {
    private RecyclerView openSerial(String review, boolean sortToDown) throws Exception {
        Utils.getSharedPreferencesEditor(RuntimeEnvironment.getApplication())
                .putString("review", review).putBoolean("sort_serii2", sortToDown).commit();
        VideoSerialFragment serial = open("Тихая гавань", VideoSerialFragment.class);
        final RecyclerView grid = (RecyclerView) serial.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void numbersAndWatchedMarksFollowTheSavedSortOrder() throws Exception {
        // Review entries read brandId$index with a zero-based index, so 101$2 marks episode 3 of
        // brand 101.
        RecyclerView grid = openSerial("101$2,102$13,", true);
        // descending, restored: cell 14 is episode 3 (index 2), watched; another brand's index 13 is not
        assertEquals("16", text(row(grid, 1), R.id.title));
        // Row 0 is the header, so in descending order with 16 episodes row k shows 17 - k; row 14
        // shows 3.
        assertEquals("3", text(row(grid, 14), R.id.title));
        // Watched cells are drawn at alpha 0.5 and the others at full alpha.
        assertEquals(0.5f, row(grid, 14).getAlpha(), 0);
        assertEquals(1f, row(grid, 3).getAlpha(), 0);

        // Choosing the ascending entry in the sort popup reorders the grid, so episode 3 moves to
        // row 3 and stays dimmed.
        row(grid, 0).findViewById(R.id.sort).performClick();
        popup(main.getString(R.string.sort_a));
        waitFor(() -> text(row(grid, 3), R.id.title).equals("3") && row(grid, 3).getAlpha() == 0.5f);
        assertEquals(1f, row(grid, 14).getAlpha(), 0);
        // Row 3 plays video 5003, with episodeId 101$2 built from the brand id and the zero-based
        // index.
        row(grid, 3).performClick();
        player(5003, "Тихая гавань. Серия 3", "101$2", "101");
        // The default is true, so this passes only if the new order was saved as false.
        assertFalse(Utils.getSharedPreferences(main).getBoolean("sort_serii2", true));
    }

    @Test
    public void headerResumesAfterTheLastWatchedEpisode() throws Exception {
        RecyclerView grid = openSerial("101$1,101$4,102$9,", false);
        View header = row(grid, 0);
        // The last watched entry of this brand is 101$4, which is episode 5, so the header offers
        // episode 6; the 102 entry is ignored.
        assertEquals("Серия 6", ((TextView) header.findViewById(R.id.part)).getText().toString());
        // Advancing the clock by one second lets the play button's delayed showing run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, header.findViewById(R.id.fab_play).getVisibility());
        header.findViewById(R.id.fab_play).performClick();
        // Episode 6 is index 5 and video 5006.
        player(5006, "Тихая гавань. Серия 6", "101$5", "101");

        // the last episode watched: start again from the first
        Utils.getSharedPreferencesEditor(main).putString("review", "101$15,").commit();
        // notifyDataSetChanged rebinds the header so that it reads the changed review preference.
        grid.getAdapter().notifyDataSetChanged();
        // 101$15 is episode 16, the last one, so the header wraps back to episode 1.
        waitFor(() -> text(row(grid, 0), R.id.part).equals("Серия 1"));
    }
}
