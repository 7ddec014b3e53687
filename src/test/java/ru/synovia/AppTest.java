package ru.synovia;

import android.content.Intent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ru.synovia.api.FavoriteApi;
import ru.synovia.api.TvpsDaysApi;
import ru.synovia.cash.DBHelper;
import start.Host;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the host's part (stand-in server, lifecycle provider) and a fresh app, whose
 * static caches Robolectric does not reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startHost() throws Exception {
        clear(DBHelper.class, "instance");
        clear(FavoriteApi.class, "json");
        clear(TvpsDaysApi.class, "tvpsDatesModelsCache");
        Host.start();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        return Host.waitFor(condition);
    }

    /** Starts the app from its launcher activity as the user does and returns the main screen. */
    protected static MainActivity startApp() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
