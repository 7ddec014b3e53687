/*
 * Drives the splash activity under Robolectric and checks which activity it starts next, with what
 * extras, against the server that Host runs and against rows seeded straight into the request
 * cache. Each test builds the splash with setup() and then polls with waitFor until a started
 * intent or a visible view appears, because loading does not finish within setup. The offline
 * cases stop the server and start it again before retrying, so the retry path and the later tests
 * have it back. cache writes one row to each of the cash and lastmodified tables under the same
 * url, giving the loader a stored response and its time.
 */
package ru.synovia;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import ru.synovia.cash.DBHelper;
import ru.synovia.cash.DBUtils;
import ru.synovia.model.MainModel;
import ru.synovia.utils.Utils;
import start.Host;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {
    /**
     * Cache key for the main file in the seeded rows; the tests that seed it rely on it being the
     * address the splash loads.
     */
    private static final String MAIN_URL = "http://localhost/r1_main.json";

    @Test
    public void startsTheMainScreenWithTheRemoteConfigDefaults() throws Exception {
        // setup() takes the activity through create, start and resume, which starts the loading.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity returns null until the splash starts something, so waitFor keeps
        // polling until an intent appears.
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and set to false.
        assertFalse(main.getBooleanExtra("timeout", true));
        assertTrue(splash.isFinishing());
        // the defaults' data_url, and the main file's server_status
        assertEquals("http://localhost/", Utils.getSharedPreferences(splash).getString("url_server", ""));
        assertEquals(1, Utils.getSharedPreferences(splash).getInt("server_status", -1));

        // Building MainActivity from the very intent the splash started checks that its extras are
        // enough to show the bottom bar.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
    }

    @Test
    public void showsNoConnectionAndRetries() throws Exception {
        // With the server stopped the main request fails, and the splash should show its offline
        // view instead of starting anything.
        Host.stopServer();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View internetOff = splash.findViewById(R.id.internet_off);
        waitFor(() -> internetOff.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.progress).getVisibility());
        // Null means nothing was started while offline.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The server is back before the click, so the retry that btn_update triggers can succeed.
        Host.start();
        splash.findViewById(R.id.btn_update).performClick();
        // The offline view is expected to hide at once on the click, before any answer arrives.
        assertEquals(View.GONE, internetOff.getVisibility());
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void reopensAPlayerLeftOpenOnce() throws Exception {
        // Seeds a player left open: the playerOpen flag plus the extras the player needs.
        Utils.getSharedPreferencesEditor(RuntimeEnvironment.getApplication()).putBoolean("playerOpen", true)
                .putInt("idForMediascope", 5003).putString("url_stream", "http://cdn.tvchannel.example/hls/v/5003/master.m3u8")
                .putString("title", "Серия 3").putString("share", "http://media.example/video/5003")
                .putString("brandId", "101").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No waitFor here: the player intent must already have been started during setup, before
        // any loading.
        Intent player = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(5003, player.getIntExtra("idForMediascope", 0));
        assertEquals("http://cdn.tvchannel.example/hls/v/5003/master.m3u8", player.getStringExtra("url_stream"));
        assertEquals("Серия 3", player.getStringExtra("title"));
        // No episodeId was stored, so the test expects 0$0 in its place.
        assertEquals("0$0", player.getStringExtra("episodeId"));
        assertEquals("101", player.getStringExtra("brandId"));
        // Running the main looper's queued tasks shows that nothing more, such as the main screen,
        // is started after the player.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        // With a default of true this passes only if the flag was written back as false, so the
        // player is reopened just once.
        assertFalse(Utils.getSharedPreferences(splash).getBoolean("playerOpen", true));
    }

    @Test
    public void showsNoConnectionWhenTheCacheLoadingFails() throws Exception {
        // the main file as stored when the server said it was down; now the servers are gone
        cache(MAIN_URL, serverDown(), "Mon, 1 Jan 2018 00:00:00 GMT");
        Host.stopServer();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View internetOff = splash.findViewById(R.id.internet_off);
        waitFor(() -> internetOff.getVisibility() == View.VISIBLE);
        // The percent label is expected to stay at 0 % when the load fails.
        assertEquals("0 %", ((TextView) splash.findViewById(R.id.percent)).getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.progress).getVisibility());

        Host.start();
        splash.findViewById(R.id.btn_update).performClick();
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void opensTheMainScreenWhenTheMenuHasNoCategories() throws Exception {
        // the main file unchanged since the server said it was down, and a menu fetched just now, empty
        cache(MAIN_URL, serverDown(), DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        // The menu row's time is epoch seconds, while the main file's is an HTTP date; these are
        // the two time formats the lastmodified table holds.
        cache("http://api.tvchannel.example/api/v1/menu/channels/1/?type=1", new ArrayList<>(),
                String.valueOf(System.currentTimeMillis() / 1000));
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // The default is false, so the main screen must be started with timeout set to true when
        // the menu has no categories.
        assertTrue(main.getBooleanExtra("timeout", false));
    }

    /**
     * A main model whose server_status is 0, with every other field as MainModel's constructor
     * leaves it.
     */
    private static MainModel serverDown() {
        MainModel model = new MainModel();
        model.metadataModel.server_status = 0;
        return model;
    }

    /** A response in the requests' cache, as BaseApi stores it with its time. */
    private static void cache(String url, Serializable model, String time) {
        // DBUtils.toString turns the model into the string that the data column holds; time is
        // stored as the caller passes it, either epoch seconds or an HTTP date.
        SQLiteDatabase db = DBHelper.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("url", url);
        data.put("data", DBUtils.toString(model));
        db.insert("cash", null, data);
        ContentValues lastModified = new ContentValues();
        lastModified.put("url", url);
        lastModified.put("time", time);
        db.insert("lastmodified", null, lastModified);
    }
}
