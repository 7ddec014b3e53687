/*
 * Opens the FIFA menu item from the home screen and checks how FifaTransAdapter binds the
 * broadcasts list. The last of nine rows is an upcoming match, shown disabled and greyed. The
 * first row is a record whose tap starts PlayerActivity with a stream URL and the row's own title.
 * Rows are created and bound by hand through the adapter, so the checks do not depend on which
 * rows happen to be laid out.
 */
package ru.synovia.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.torrovia.russiatv1.R;

import org.junit.Test;

import ru.synovia.AppTest;
import ru.synovia.PlayerActivity;
import ru.synovia.adapter.FifaTransAdapter;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FIfa2FragmentTest extends AppTest {
    @Test
    public void listsTheBroadcastsAndARecordOpensThePlayer() throws Exception {
        MainActivity main = startApp();
        // Waiting for the home categories first means the main screen has loaded before its menu
        // is used.
        waitFor(() -> main.findViewById(R.id.categories) != null);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_fifa));
        RecyclerView list = waitFor(() -> (RecyclerView) main.findViewById(R.id.rv_trans));
        FifaTransAdapter adapter = waitFor(() -> (FifaTransAdapter) list.getAdapter());
        // three matches a day from yesterday to tomorrow: yesterday's are records, tomorrow's are not on yet
        assertEquals(9, adapter.getItemCount());
        FifaTransAdapter.ViewHolder soon = adapter.createViewHolder(list, 0);
        // Position 8 is the last of the nine rows, which by the order above is one of tomorrow's
        // matches.
        adapter.bindViewHolder(soon, 8);
        assertEquals("Скоро", soon.label.getText().toString());
        assertFalse(soon.rootView.isEnabled());
        assertEquals(Color.parseColor("#BDBDBD"), soon.title.getCurrentTextColor());

        FifaTransAdapter.ViewHolder record = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(record, 0);
        assertEquals("Запись", record.label.getText().toString());
        assertTrue(record.rootView.isEnabled());
        // Position 0 is one of yesterday's records, the only kind of row left enabled for a tap.
        record.rootView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url_stream").matches("http://cdn\\.tvchannel\\.example/hls/v/\\d+/master\\.m3u8"));
        assertEquals(record.title.getText().toString(), intent.getStringExtra("title"));
    }
}
