/*
 * Tests the TV schedule tab. It covers the fifteen day tabs and their today, yesterday and
 * tomorrow labels, and the colour and enabled state of programmes around the one on air. It also
 * covers playing a past programme's recording, the live action working again after a failed
 * request, a schedule retry that must not duplicate the tabs, and the episode dialog on a wide
 * landscape screen. openSchedule sets main and tabs, which openDay and nextPlayer then use; the
 * retry test sets them itself. Days are matched through each tab's tag, and the day on air is
 * worked out in Moscow time, with the broadcast day starting at 05:00.
 */
package ru.synovia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import ru.synovia.AppTest;
import ru.synovia.PlayerActivity;
import ru.synovia.adapter.TvpsListAdapter;
import ru.synovia.adapter.ViewPagerAdapter;
import start.Host;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TvpsFragmentTest extends AppTest {
    /**
     * Each tab is tagged with its day in this format, so a LocalDate is matched by formatting it
     * the same way.
     */
    private static final DateTimeFormatter TAG = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Title colours: LIVE for the programme on air, PAST for those before it, INACTIVE for those
     * after it.
     */
    private static final int LIVE = Color.parseColor("#1976d2"), PAST = Color.parseColor("#212121"),
            INACTIVE = Color.parseColor("#9b9b9b");

    private MainActivity main;
    private TabLayout tabs;

    /** The broadcast day (05:00 to 05:00 Moscow time) that has the programme on air. */
    private static LocalDate onAirDay() {
        // Moving Moscow time back 5 h maps 00:00–04:59 onto the previous date. At 02:00 the
        // programme on air belongs to the day before's schedule, while at 05:00 it belongs to the
        // same day's.
        return LocalDateTime.now(ZoneOffset.ofHours(3)).minusHours(5).toLocalDate();
    }

    /** Opens the TV tab from the bottom bar and waits until the day tabs are there. */
    private void openSchedule() throws Exception {
        main = startApp();
        main.findViewById(R.id.tab_tvprogramm).performClick();
        // The tab layout can exist before its tabs are added, so the wait needs both conditions.
        tabs = waitFor(() -> {
            TabLayout t = (TabLayout) main.findViewById(R.id.tab_layout);
            return t != null && t.getTabCount() > 0 ? t : null;
        });
        // today's tab is selected 100 ms after the tabs are made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the tab of a day and returns its list once loaded. */
    private ListView openDay(LocalDate day) throws Exception {
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (TAG.format(day).equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
                final View page = ((ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).pages.get(i);
                // The day's list gets its adapter only once that day's data has loaded.
                return waitFor(() -> {
                    ListView list = (ListView) page.findViewById(R.id.list_tvps);
                    return list.getAdapter() != null ? list : null;
                });
            }
        throw new AssertionError("no tab for " + day);
    }

    private static void tap(ListView list, int position) {
        // The row view is built fresh from the adapter, not taken from the laid-out children, so
        // rows off screen can be tapped too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private Intent nextPlayer() throws Exception {
        // The activity may start a little after the tap, so this waits for it.
        Intent intent = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsTheDaysMarksTheProgrammeOnAirAndOpensEpisodesAndTheLiveStream() throws Exception {
        openSchedule();
        assertEquals(15, tabs.getTabCount());
        LocalDate today = LocalDate.now();
        // Each relative label may appear only on the tab whose tag is the matching day; every
        // other tab must lack all three.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            String text = tabs.getTabAt(i).getText().toString();
            Object tag = tabs.getTabAt(i).getTag();
            assertEquals(tag.equals(TAG.format(today)), text.startsWith("Сегодня, "));
            assertEquals(tag.equals(TAG.format(today.minusDays(1))), text.startsWith("Вчера, "));
            assertEquals(tag.equals(TAG.format(today.plusDays(1))), text.startsWith("Завтра, "));
        }

        // before the programme on air: playable; on air: marked; after it: inactive
        ListView list = openDay(onAirDay());
        TvpsListAdapter adapter = (TvpsListAdapter) list.getAdapter();
        // onAir ends up as the last index flagged isInAir.
        int onAir = -1;
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i).isInAir())
                onAir = i;
        assertTrue(onAir >= 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.text_title);
            assertEquals(adapter.getItem(i).getTitle(), title.getText().toString());
            // E.g. with the programme on air at 3: rows 0–2 are PAST, row 3 is LIVE, rows 4 onward
            // are INACTIVE, and rows 0–3 are enabled.
            assertEquals(i < onAir ? PAST : i == onAir ? LIVE : INACTIVE, title.getCurrentTextColor());
            assertEquals(i <= onAir, adapter.isEnabled(i));
        }

        // a programme of the day before plays its recording
        list = openDay(onAirDay().minusDays(1));
        tap(list, 0);
        Intent episode = nextPlayer();
        assertTrue(episode.getStringExtra("url_stream").matches("http://cdn\\.tvchannel\\.example/hls/v/\\d+/master\\.m3u8"));
        assertTrue(episode.getStringExtra("title").startsWith(((TvpsListAdapter) list.getAdapter()).getItem(0).getTitle()));
        // The default of true makes the assert fail when the extra is missing.
        assertFalse(episode.getBooleanExtra("isAir", true));

        // a live request that fails leaves the live action working
        Host.stopServer();
        ViewGroup root = (ViewGroup) main.getVisibleFragment().getView();
        int children = root.getChildCount();
        // While its request runs the live action adds one view to the visible fragment's root, and
        // that view must be removed again once the request fails.
        shadowOf(main).clickMenuItem(R.id.action_live);
        assertEquals(children + 1, root.getChildCount());
        waitFor(() -> root.getChildCount() == children);
        Host.start();
        // With the server back, the same action must now reach the player.
        shadowOf(main).clickMenuItem(R.id.action_live);
        Intent live = nextPlayer();
        assertTrue(live.getStringExtra("url_stream").startsWith("http://cdn.tvchannel.example/hls/live/2961/master.m3u8?e="));
        assertEquals("Россия 1. Прямой эфир", live.getStringExtra("title"));
        // The default of false makes the assert fail when the extra is missing.
        assertTrue(live.getBooleanExtra("isAir", false));
    }

    @Test
    public void retryAfterAFailedScheduleRequestShowsEachDayOnce() throws Exception {
        main = startApp();
        // With no active network the schedule request fails and a dialog appears.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.tab_tvprogramm).performClick();
        AlertDialog failed = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // The tabs are already present even though the request failed.
        assertEquals(15, tabs.getTabCount());
        // The positive button retries. The count must stay 15, not grow with a second set of days.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != failed);
        assertEquals(15, tabs.getTabCount());
    }

    /**
     * The w960dp-land qualifier selects the wide layout, where a tap opens an episode dialog
     * instead of the player.
     */
    @Test
    @Config(qualifiers = "w960dp-land")
    public void onAWideScreenATapShowsTheEpisodeDialogThatPlaysItOrOpensItsBrand() throws Exception {
        openSchedule();
        ListView list = openDay(onAirDay().minusDays(1));
        String programme = ((TvpsListAdapter) list.getAdapter()).getItem(0).getTitle();
        tap(list, 0);
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertTrue(((TextView) dialog.findViewById(R.id.title)).getText().toString().startsWith(programme));

        dialog.findViewById(R.id.fab_play).performClick();
        Intent intent = nextPlayer();
        // The episode id must be two numbers joined by '$'.
        assertTrue(intent.getStringExtra("episodeId").matches("\\d+\\$\\d+"));

        dialog.findViewById(R.id.open_brand).performClick();
        // Opening the brand closes the dialog before the brand screen is shown.
        assertFalse(dialog.isShowing());
        AVideoFragment brand = waitFor(() -> main.getVisibleFragment() instanceof AVideoFragment
                ? (AVideoFragment) main.getVisibleFragment() : null);
        assertNotNull(brand);
    }
}
