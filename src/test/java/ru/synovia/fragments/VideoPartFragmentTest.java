/*
 * Robolectric tests of the video-part screen of a brand, driven through the helpers BrandScreen
 * provides: open a brand by name or by pushed id, wait, read rows and then expect a player launch.
 * Before opening, a test can write the "review" preference, so that rows for watched episodes are
 * drawn at half alpha. The last test needs no screen: it binds a VideoSeveralAdapter header by
 * hand. That header holder is reused across a clear and a reload.
 */
package ru.synovia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import ru.synovia.adapter.VideoSeveralAdapter;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPartFragmentTest extends BrandScreen {
    /**
     * Waits until the adapter exists and reports exactly count items, so each caller gets a list
     * that is already filled. The count includes the header at row 0 and the footer at the end:
     * for example, 6 releases give 8.
     */
    private RecyclerView list(VideoPartFragment part, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) part.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void videoListDescriptionDialogAndPlay() throws Exception {
        // Marks episode 7101 of brand 203 as watched, in the brand$episode entry format, one entry
        // per comma. This is why the newest row is dimmed.
        Utils.getSharedPreferencesEditor(RuntimeEnvironment.getApplication()).putString("review", "203$7101,").commit();
        // a "date" brand: 6 releases, newest first; the newest is video 5113 of episode 7101
        RecyclerView list = list(open("Смеяться разрешается", VideoPartFragment.class), 8);
        // Row 0 is the header, so the newest release sits at row 1.
        View newest = row(list, 1);
        String release = text(newest, R.id.title);
        assertTrue(release, release.startsWith("Выпуск от "));
        assertEquals("Юмористическая программа с лучшими выступлениями артистов эстрады.", text(newest, R.id.an));
        // The header repeats the title of the newest release in its part line.
        assertEquals(release, text(row(list, 0), R.id.part));
        // The watched release is drawn at 0.5 alpha, and an unwatched one at full alpha.
        assertEquals(0.5f, newest.getAlpha(), 0);
        assertEquals(1f, row(list, 2).getAlpha(), 0);

        // The more button opens the description dialog, whose title is the brand name, a full stop
        // and the release title.
        newest.findViewById(R.id.more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Смеяться разрешается. " + release, text(dialog.findViewById(android.R.id.content), R.id.title));
        dialog.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the link to video 5113 travels in the intent wrapped inside
        // it.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://media.example/video/5113", share.getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.btn_close_brand).performClick();
        assertFalse(dialog.isShowing());

        // Tapping the row itself plays the video. The last two player arguments are the review key
        // and the brand id.
        newest.performClick();
        player(5113, "Смеяться разрешается. " + release, "203$7101", "203");
    }

    /**
     * Fifteen videos a page, three of them clips, leave 12 releases on the first page. That gives
     * 14 rows with the header and footer. Once the rest are in, 20 rows hold the header, 18
     * releases and the footer.
     */
    @Test
    public void clipsAreDroppedOnlyForBrandsWithFullVideos() throws Exception {
        // 18 releases and 3 clips, 15 videos a page: the clips are left out and off the count
        RecyclerView list = list(open("Вечерний разговор", VideoPartFragment.class), 14);
        // Reaching row 13, the footer, is what lets the second page be asked for.
        row(list, 13);
        list(shown(VideoPartFragment.class), 20);
        for (int i = 1; i <= 18; i++)
            assertTrue(text(row(list, i), R.id.title).startsWith("Выпуск от "));
        // With every release loaded, the footer hides its spinner.
        assertEquals(View.GONE, row(list, 19).findViewById(R.id.footer_progress).getVisibility());

        // a brand with no full videos (type 1 from its brand page) lists its parts
        list = list(openPushed("501", VideoPartFragment.class), 6);
        assertEquals("Часть 1", text(row(list, 1), R.id.title));
        assertEquals("Часть 4", text(row(list, 4), R.id.title));
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp")
    public void tabletGridLeadsWithTheNewestReleaseOfALongBrand() throws Exception {
        // more than 8 releases on a tablet: no header, the newest release (5097 of 7090) is the big first cell
        RecyclerView list = list(open("Вечерний разговор", VideoPartFragment.class), 13);
        // A tablet long brand uses the grid adapter. It has no header row, so row 0 is the newest
        // release.
        assertTrue(list.getAdapter() instanceof VideoSeveralAdapter);
        String newest = text(row(list, 0), R.id.title);
        row(list, 0).performClick();
        player(5097, "Вечерний разговор. " + newest, "201$7090", "201");

        String next = text(row(list, 1), R.id.title);
        row(list, 1).findViewById(R.id.more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Вечерний разговор. " + next, text(dialog.findViewById(android.R.id.content), R.id.title));
        // The dialog's play button starts the release it describes: video 5096 of episode 7089.
        dialog.findViewById(R.id.fab_play).performClick();
        player(5096, "Вечерний разговор. " + next, "201$7089", "201");
    }

    @Test
    public void severalVideosHeaderShowsItsTitleAgainAfterAReload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSeveralAdapter adapter = new VideoSeveralAdapter(activity, new ArrayList<VideosBrandModel>(), null);
        // View type 2 gives the header holder. The same holder is bound twice below, as a recycled
        // view would be.
        RecyclerView.ViewHolder header = adapter.createViewHolder(new FrameLayout(activity), 2);
        // a first video without an announcement has its title in the lower line
        adapter.addItems(Collections.singletonList(video("Выпуск 1", "")));
        adapter.bindViewHolder(header, 0);
        // After a clear, a video with an announcement must show its title line again. This holds
        // even though the earlier binding changed that line for a video without one.
        adapter.clear();
        adapter.addItems(Collections.singletonList(video("Выпуск 2", "Гости выпуска")));
        adapter.bindViewHolder(header, 0);
        assertEquals(View.VISIBLE, header.itemView.findViewById(R.id.title).getVisibility());
        assertEquals("Выпуск 2", text(header.itemView, R.id.title));
    }

    /**
     * Builds a model with only the two fields the header reads.
     */
    private static VideosBrandModel video(String title, String anons) {
        VideosBrandModel video = new VideosBrandModel();
        video.setEpisodeTitle(title);
        video.setAnons(anons);
        return video;
    }
}
