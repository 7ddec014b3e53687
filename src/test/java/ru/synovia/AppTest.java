package ru.synovia;

import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;

import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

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
        // These statics outlive the application Robolectric makes per test. Nulling them makes
        // each test start with empty caches and a new DBHelper instance.
        clear(DBHelper.class, "instance");
        clear(FavoriteApi.class, "json");
        clear(TvpsDaysApi.class, "tvpsDatesModelsCache");
        // Runs after the caches are cleared, so the new application sees none of the old values.
        Host.start();
    }

    /**
     * Ends the test's process: its requests, and the lifecycle library's process state, which it keeps
     * in statics that the next test's application would otherwise inherit.
     */
    @After
    public void endProcess() throws Exception {
        ((AtomicBoolean) field(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), "sInitialized").get(null)).set(false);
        // A new registry and the counters and sent flags as in a process with no activity started
        // yet.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        field(ProcessLifecycleOwner.class, "mRegistry").set(owner, new LifecycleRegistry(owner));
        field(ProcessLifecycleOwner.class, "mStartedCounter").set(owner, 0);
        field(ProcessLifecycleOwner.class, "mResumedCounter").set(owner, 0);
        field(ProcessLifecycleOwner.class, "mPauseSent").set(owner, true);
        field(ProcessLifecycleOwner.class, "mStopSent").set(owner, true);
        // Cancels requests still running so their answers do not reach the next test.
        Ion.getDefault(RuntimeEnvironment.getApplication()).cancelAll();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // Static fields only: the receiver is null.
        field(type, name).set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        return Host.waitFor(condition);
    }

    /** Starts the app from its launcher activity as the user does and returns the main screen. */
    protected static MainActivity startApp() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // Built from the splash's recorded intent, as the system would launch it.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
