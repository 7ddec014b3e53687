package start;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Android does on a device and Robolectric does not: the stand-in API server
 * for this JVM, the manifest's ProcessLifecycleOwnerInitializer, and a main looper that runs while
 * the app waits for its answers. Used by the start and the tests.
 */
public final class Host {
    private static ApiServer server;
    private static android.app.Application application;

    private Host() {
    }

    /** Starts the stand-in server once per JVM and the manifest's lifecycle provider once per application. */
    public static synchronized void start() {
        // The server lives for the JVM; the provider below is set up per application.
        if (server == null)
            server = ApiServer.start();
        // Robolectric makes a new application per test, so the provider is set up again whenever
        // it changes, and only then.
        if (application == RuntimeEnvironment.getApplication())
            return;
        application = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** Stops the stand-in server, as when the servers are gone; the next start() starts it again. */
    public static synchronized void stopServer() {
        if (server != null)
            server.stop();
        // Cleared so the next start() makes a new server.
        server = null;
    }

    /**
     * Runs the main looper until the condition gives a value other than null and false; as on a
     * device, the looper's clock moves with the time that passes meanwhile.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // The 20 s limit is wall time, not looper time.
        long last = System.currentTimeMillis(), end = last + 20000;
        while (true) {
            long now = System.currentTimeMillis();
            // Advances the looper by the real time since the last pass, so posted delays fire as
            // wall time passes. The first pass advances 0 ms and runs only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the app did not get there in 20 s");
            // Gives background threads, such as network answers, time to post to the looper.
            Thread.sleep(20);
        }
    }
}
