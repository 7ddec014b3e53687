package ru.synovia;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.synovia.utils.Utils;
import start.Host;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {
    @Test
    public void startsTheMainScreenWithTheRemoteConfigDefaults() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("timeout", true));
        assertTrue(splash.isFinishing());
        // the defaults' data_url, and the main file's server_status
        assertEquals("http://localhost/", Utils.getSharedPreferences(splash).getString("url_server", ""));
        assertEquals(1, Utils.getSharedPreferences(splash).getInt("server_status", -1));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
    }

    @Test
    public void showsNoConnectionAndRetries() throws Exception {
        Host.stopServer();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View internetOff = splash.findViewById(R.id.internet_off);
        waitFor(() -> internetOff.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        Host.start();
        splash.findViewById(R.id.btn_update).performClick();
        assertEquals(View.GONE, internetOff.getVisibility());
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void reopensAPlayerLeftOpenOnce() throws Exception {
        Utils.getSharedPreferencesEditor(RuntimeEnvironment.getApplication()).putBoolean("playerOpen", true)
                .putInt("idForMediascope", 5003).putString("url_stream", "http://cdn.tvchannel.example/hls/v/5003/master.m3u8")
                .putString("title", "Серия 3").putString("share", "http://media.example/video/5003")
                .putString("brandId", "101").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent player = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(5003, player.getIntExtra("idForMediascope", 0));
        assertEquals("http://cdn.tvchannel.example/hls/v/5003/master.m3u8", player.getStringExtra("url_stream"));
        assertEquals("Серия 3", player.getStringExtra("title"));
        assertEquals("0$0", player.getStringExtra("episodeId"));
        assertEquals("101", player.getStringExtra("brandId"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertFalse(Utils.getSharedPreferences(splash).getBoolean("playerOpen", true));
    }
}
