/*
 * Opens the football videos screen directly through FragmentController and waits for its first
 * page. It checks that FifaAdapter puts a header at position 0 and binds the next row as a video
 * with a match-review title and a duration. Tapping that row must start PlayerActivity with a
 * stream URL and the same title.
 */
package ru.synovia.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Test;

import ru.synovia.AppTest;
import ru.synovia.PlayerActivity;
import ru.synovia.adapter.FifaAdapter;
import ru.synovia.utils.FragmentController;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FIfaFragmentTest extends AppTest {
    @Test
    public void listsTheFootballVideosUnderTheHeaderAndOneOpensThePlayer() throws Exception {
        MainActivity main = startApp();
        // as the home menu opens it in the videos mode
        FragmentController.newFragment(new FIfaFragment(), R.layout.fragment_fifa, true);
        RecyclerView list = waitFor(() -> (RecyclerView) main.findViewById(R.id.my_recycler_view));
        // over HTTPS: the first page of 15, after the header, and the footer that loads more
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        FifaAdapter adapter = (FifaAdapter) list.getAdapter();
        // View type 2 is the header's type, which makes position 1 the first video.
        assertEquals(2, adapter.getItemViewType(0));
        // The holder is built with the row's own view type so the bind uses the video layout, not
        // the header's.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        String title = ((TextView) row.itemView.findViewById(R.id.an)).getText().toString();
        assertTrue(title, title.startsWith("Футбол. Обзор матча "));
        // The pattern requires the hour part to be 00.
        assertTrue(((TextView) row.itemView.findViewById(R.id.duration)).getText().toString().matches("00:\\d\\d:\\d\\d"));

        row.itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url_stream").matches("http://cdn\\.tvchannel\\.example/hls/v/\\d+/master\\.m3u8"));
        assertEquals(title, intent.getStringExtra("title"));
    }
}
