package ru.synovia.fragments;

import android.view.View;
import android.webkit.WebView;

import com.torrovia.russiatv1.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class VideoSingleFragmentTest extends BrandScreen {
    @Test
    public void descriptionAndPlay() throws Exception {
        // a film: one full video, 5152 of episode 7132, and a clip
        final View screen = open("Дорога на север", VideoSingleFragment.class).getView();
        // The title is the brand name alone, with no release suffix as in the lists of several
        // videos.
        assertEquals("Дорога на север", text(screen, R.id.title));
        // The description is loaded as HTML with a base URL, so the raw data passed in is
        // compared.
        assertEquals("<p>Дорожное приключение отца и сына через всю страну.</p><p>Жанр: Кино.</p>",
                shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
        // a single video has no description page
        assertFalse(menu(R.id.action_more).isVisible());

        // the play button shows half a second after the video is in, as the clock moves
        waitFor(() -> screen.findViewById(R.id.fab_play).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.fab_play).performClick();
        // The episode id is "<brand>$<episode>" and the brand id is passed on its own.
        player(5152, "Дорога на север", "403$7132", "403");
    }
}
