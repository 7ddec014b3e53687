/*
 * Robolectric tests of the video player screen, built on AppTest's host and fresh app. Each test
 * opens PlayerActivity through its static openVideo helper, catches the started intent and drives
 * the activity with an ActivityController. The tests then check views, preferences, logs and
 * toasts. waitFor advances the main looper with real time until a condition holds, while idleFor
 * jumps the looper clock ahead for playback and timers. Each test ends with close, so the player's
 * pending requests finish before the screen is destroyed.
 */
package ru.synovia;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.selrevio.LBVideoPlayerView;
import ru.synovia.utils.Utils;
import start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerActivityTest extends AppTest {
    /** Video 5001 of the stand-in catalog: the first episode (7001) of a serial, 2818 s long. */
    private static final String URL = "http://cdn.tvchannel.example/hls/v/5001/master.m3u8", EPISODE = "7001";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Utils.getSharedPreferences(app);
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    private void open() throws Exception {
        open(EPISODE);
    }

    /** Opens the video as the lists do and waits until its playlist is read (the duration shows). */
    private void open(String episode) throws Exception {
        launch(episode);
        waitFor(() -> text(R.id.duration).length() > 0);
    }

    private void launch(String episode) {
        PlayerActivity.openVideo(app, 5001, URL, "Тихая гавань. Серия 1", "http://media.example/video/5001", episode, "101");
        start();
    }

    private void start() {
        // openVideo starts the activity from the application context, so the intent is taken from
        // the application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs create, start and resume, so the player is on screen when this returns.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
    }

    /**
     * Opens the channel's live stream as the TV schedule does, with an address that expires in an
     * hour; the data server's address is the one the app's settings give.
     */
    private String openLive() {
        prefs.edit().putString("url_server", "http://localhost/").commit();
        // The e parameter is an epoch second one hour ahead, so a refresh due 15 minutes before
        // expiry comes 45 minutes after opening.
        String url = "http://cdn.tvchannel.example/hls/live/2961/master.m3u8?e=" + (Instant.now().getEpochSecond() + 3600);
        PlayerActivity.openVideo(app, 2961, url, "Россия 1. Прямой эфир", null, "0$0", true, "");
        start();
        return url;
    }

    private static long logged(String text) {
        // Counts log entries, not matches inside an entry, and skips entries without a message.
        return ShadowLog.getLogs().stream().filter(item -> item.msg != null && item.msg.contains(text)).count();
    }

    /** Lets the counter parameters' request end, then closes the screen. */
    private void close() throws Exception {
        // Ion counts pending requests per group, here the player, so only this screen's requests
        // are awaited.
        waitFor(() -> Ion.getDefault(app).getPendingRequestCount(player) == 0);
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int position() {
        return ((LBVideoPlayerView) player.findViewById(R.id.videoView)).getCurrentPosition();
    }

    private Dialog openSettings() throws Exception {
        player.findViewById(R.id.settings).performClick();
        // The sheet appears after the click, so the latest dialog is polled; returning null keeps
        // waitFor looping until it is showing.
        return waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void playsResumingWhereLeftAndStoresThePositionOnStopAndBackFinishes() throws Exception {
        // Entries have the form id%milliseconds@: here episode 7002 is saved at 5 s and this
        // episode at 60 s.
        prefs.edit().putString("timesave", "7002%5000@" + EPISODE + "%60000@").commit();
        open();
        assertEquals("Тихая гавань. Серия 1", text(R.id.player_title));
        // 46:58 is 2818 s, shown without an hour part because it is under 3600 s.
        assertEquals("46:58", text(R.id.duration));
        assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.adUiContainer).getVisibility());
        // the saved position is applied once and dropped
        assertEquals("7002%5000@", prefs.getString("timesave", ""));
        assertTrue(prefs.getBoolean("playerOpen", false));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Playback resumed at 60 s, so five seconds of looper time bring it to 65 s, shown as
        // 1:05.
        assertEquals(65, position() / 1000);
        assertEquals("1:05", text(R.id.position));

        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
        assertFalse(prefs.getBoolean("playerOpen", true));
        close();
        // Closing saves the position again in milliseconds, 65000 to 65999, after the other
        // episode's entry.
        assertTrue(prefs.getString("timesave", "").matches("7002%5000@" + EPISODE + "%65\\d{3}@"));
    }

    @Test
    public void withoutAnAdTriesTheSecondTagThenPlaysFromTheSavedPositionAndMarksTheEpisodeWatched() throws Exception {
        StringBuilder review = new StringBuilder();
        // 120 entries with this episode at index 3, so the episode has to move to the front and
        // appear only once.
        for (int i = 0; i < 120; i++)
            review.append(i == 3 ? EPISODE : "e" + i).append(',');
        prefs.edit().putString("review", review.toString()).putString("timesave", EPISODE + "%2700000@").commit();
        // the start stores the server's two ad tags
        startApp();
        ShadowLog.clear();
        open();
        String log = ShadowLog.getLogs().toString();
        int first = log.indexOf("No ad for tag http://ads.tvchannel.example/preroll/1");
        // The two ad tags must be tried in order: the first miss is logged before the second.
        assertTrue(first >= 0 && first < log.indexOf("No ad for tag http://ads.tvchannel.example/preroll/2"));
        assertEquals(View.GONE, player.findViewById(R.id.progressLoadAds).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.adUiContainer).getVisibility());
        // With no ad at all, playback goes straight to the saved 2700 s.
        assertEquals(2700, position() / 1000);

        // 96 % of the video: watched, first in the list, with at most 100 older entries kept
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> watched = Arrays.asList(prefs.getString("review", "").split(","));
        assertEquals(EPISODE, watched.get(0));
        // The new entry plus 99 old ones makes 100. The old copy at index 3 is dropped, so e4
        // follows e2 and the list ends at e99.
        assertEquals(100, watched.size());
        assertEquals(1, watched.stream().filter(EPISODE::equals).count());
        assertEquals(Arrays.asList("e0", "e1", "e2", "e4"), watched.subList(1, 5));
        assertEquals("e99", watched.get(99));
        close();
    }

    @Test
    public void theSettingsSheetListsTheVariantsSwitchesQualityAndTurnsOnRadio() throws Exception {
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < 50; i++)
            saved.append("e").append(i).append("%1000@");
        // Fifty entries fill the store, so saving this episode must push out e0.
        prefs.edit().putString("timesave", saved.toString()).commit();
        open();
        // 50 saved positions: the oldest goes, this one is appended
        controller.pause().stop();
        String[] positions = prefs.getString("timesave", "").split("@");
        assertEquals(50, positions.length);
        assertEquals("e1%1000", positions[0]);
        assertTrue(positions[49].startsWith(EPISODE + "%"));
        controller.start().resume();

        Dialog sheet = openSettings();
        assertEquals("Качество:  Автоматически", ((TextView) sheet.findViewById(R.id.quality)).getText().toString());
        sheet.findViewById(R.id.quality).performClick();
        LinearLayout levels = (LinearLayout) sheet.findViewById(R.id.level_quality);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < levels.getChildCount(); i++)
            names.add(((TextView) levels.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("Автоматически", "800", "1600", "3000"), names);

        // Child 2 is the 1600 level. Switching reloads the stream, so the progress view shows
        // until the new level plays and the sheet has closed.
        levels.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress).getVisibility());
        waitFor(() -> player.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertFalse(sheet.isShowing());
        sheet = openSettings();
        assertEquals("Качество:  1600 кбит/сек", ((TextView) sheet.findViewById(R.id.quality)).getText().toString());

        sheet.findViewById(R.id.radio).performClick();
        assertTrue(prefs.getBoolean("radio", false));
        // in radio mode no position is kept
        String before = prefs.getString("timesave", "");
        // The string read before closing must match after it; otherwise close would have appended
        // this episode's position.
        close();
        assertEquals(before, prefs.getString("timesave", ""));
    }

    @Test
    public void aVideoWithoutAnEpisodeIdPlaysWhenNoPositionIsSaved() throws Exception {
        open("");
        assertEquals("46:58", text(R.id.duration));
        close();
    }

    @Test
    public void aStreamThatFailedToLoadIsLoadedAgainWhenPlayIsPressed() throws Exception {
        // With the server down the playlist request fails, and the player ends in the idle state.
        Host.stopServer();
        launch(EPISODE);
        waitFor(() -> text(R.id.player_state_view).endsWith("idle"));
        // The server is back before the two presses, so the second one, play, has to load the
        // stream again.
        Host.start();
        // the user pauses and plays again
        player.findViewById(R.id.play_pause).performClick();
        player.findViewById(R.id.play_pause).performClick();
        waitFor(() -> text(R.id.duration).length() > 0);
        close();
    }

    @Test
    public void theLiveStreamClosesWithAMessageWhenTheChannelDataFailsToLoad() throws Exception {
        // A live stream needs the channel data from the server; without it the screen finishes and
        // shows a toast.
        Host.stopServer();
        openLive();
        waitFor(player::isFinishing);
        assertEquals("Ошибка загрузки", ShadowToast.getTextOfLatestToast());
        close();
    }

    @Test
    public void theLiveAddressIsRefreshedBeforeItExpiresAfterTheScreenCameBack() throws Exception {
        String url = openLive();
        // The address is stored once it is used, which marks the first address as active.
        waitFor(() -> url.equals(prefs.getString("url_stream", "")));
        controller.pause().stop();
        // The refresh must still fire after the screen has gone to the background and come back.
        controller.restart().resume();
        // the refresh is due 15 minutes before the address expires
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
        // 46 minutes passes the 45-minute mark with a minute to spare. The new address comes from
        // the server, so it is polled for.
        waitFor(() -> !url.equals(prefs.getString("url_stream", "")));
        assertTrue(prefs.getString("url_stream", "").startsWith("http://cdn.tvchannel.example/hls/live/2961/master.m3u8?e="));
        close();
    }

    @Test
    public void theAudienceCounterStopsInTheBackgroundAndGoesOnWithTheVideo() throws Exception {
        open();
        // once the counter parameters are read, the video's start starts the counter
        waitFor(() -> Ion.getDefault(app).getPendingRequestCount(player) == 0);
        // Once the parameters are read, pausing and resuming restarts the video, and that starts
        // the counter.
        controller.pause().resume();
        waitFor(() -> logged("tns-counter.ru") > 0);
        controller.pause().stop();
        ShadowLog.clear();
        // it pings every 30 s
        Thread.sleep(31000);
        // A real 31 s wait covers a whole ping period, so no entry means the counter stopped in
        // the background.
        assertEquals(0, logged("tns-counter.ru"));
        controller.restart().resume();
        waitFor(() -> logged("tns-counter.ru") > 0);
        close();
    }
}
