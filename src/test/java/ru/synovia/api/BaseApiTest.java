package ru.synovia.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import ru.synovia.AppTest;
import ru.synovia.cash.DBHelper;
import ru.synovia.cash.DBUtils;
import ru.synovia.model.BrandAndEpisodeModel;
import ru.synovia.model.BrandModel;
import ru.synovia.model.MainModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.utils.Utils;
import start.Host;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseApiTest extends AppTest {
    private static final String MAIN_URL = "http://localhost/r1_main.json";

    /** What one request delivered. */
    static class Answer<T> implements ICallBackTApi<T> {
        boolean completed;
        T result;
        int total;
        MetadataModel metadata;
        RequestException error;

        @Override
        public void onComplete(T result, int total, MetadataModel metadata) {
            completed = true;
            this.result = result;
            this.total = total;
            this.metadata = metadata;
        }

        @Override
        public void onException(RequestException error) {
            this.error = error;
        }

        boolean done() {
            return completed || error != null;
        }
    }

    @Test
    public void homeScreenKeepsTheCachedMainFileOn304AndWithTheServerGone() throws Exception {
        MainActivity main = startApp();
        assertEquals("Сериалы", firstRowTitle(main));
        // Mark the cached copy, so that only a copy from the cache shows the mark.
        MainModel cached = (MainModel) load(main, "cash", MAIN_URL, "data");
        cached.categoriesModel.get(0).title = "Из кеша";
        store(main, "cash", MAIN_URL, "data", cached);

        // Later starts show the cached copy, first from a running server and then from none.
        assertEquals("Из кеша", firstRowTitle(startApp()));
        Host.stopServer();
        assertEquals("Из кеша", firstRowTitle(startApp()));
    }

    @Test
    public void offlineDeliversTheCachedModelThenAnException() throws Exception {
        Activity activity = activity();
        final Answer<MainModel> online = new Answer<>();
        new MainApi<MainModel>(activity).request(online);
        waitFor(online::done);
        assertNotNull(online.result);

        // With no active network, the cached model arrives synchronously with code 666, followed
        // by an exception with both flags set.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Answer<MainModel> offline = new Answer<>();
        new MainApi<MainModel>(activity).request(offline);
        assertEquals("Сериалы", offline.result.categoriesModel.get(0).title);
        assertEquals(666, offline.metadata.code);
        assertTrue(offline.error.isUnknownHostException && offline.error.isTimeoutException);
    }

    @Test
    public void failuresBecomeRequestExceptionsWithTheirFlags() throws Exception {
        // Accepts the connection and never answers: Ion gives up after its default 30 s.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            final Answer<MainModel> timeout = request("http://localhost:" + silent.getLocalPort() + "/");
            // The .invalid domain never resolves.
            final Answer<MainModel> unknownHost = request("http://nohost.invalid/");
            final Answer<MainModel> notFound = request("http://localhost/missing/");
            // Nothing listens on port 1, so the connection is refused and neither flag is set.
            final Answer<MainModel> refused = request("http://localhost:1/");
            waitFor(() -> unknownHost.done() && notFound.done() && refused.done());
            assertTrue(unknownHost.error.isUnknownHostException);
            assertFalse(unknownHost.error.isTimeoutException);
            assertEquals("Error server 404", notFound.error.getMessage());
            assertFalse(notFound.error.isUnknownHostException || notFound.error.isTimeoutException);
            assertFalse(refused.completed || refused.error.isUnknownHostException || refused.error.isTimeoutException);
            long end = System.currentTimeMillis() + 45000;
            // The timeout callback is posted to the main looper, which has to be idled by hand. 45
            // s leaves room beyond Ion's 30 s.
            while (!timeout.done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(timeout.error.isTimeoutException);
            assertFalse(timeout.error.isUnknownHostException);
        } finally {
            silent.close();
        }
    }

    @Test
    public void aFreshCopyIsServedForTenMinutesThenFetchedAgain() throws Exception {
        Activity activity = activity();
        String url = BaseApi.server + "/brands/101";
        assertEquals("Тихая гавань", brand(activity).title);
        BrandModel cached = (BrandModel) load(activity, "cash", url, "data");
        cached.title = "Из кеша";
        store(activity, "cash", url, "data", cached);
        // A copy younger than ten minutes is served without a request.
        assertEquals("Из кеша", brand(activity).title);

        long now = System.currentTimeMillis() / 1000;
        // 601 s is one second past the 600 s window, so the copy is stale. The refetch then stores
        // the current time, hence >= now.
        store(activity, "lastmodified", url, "time", String.valueOf(now - 601));
        assertEquals("Тихая гавань", brand(activity).title);
        assertTrue(Long.parseLong((String) load(activity, "lastmodified", url, "time")) >= now);
    }

    @Test
    public void a403IsAskedAgainOnceAndOnlyTheRepeatAnswers() throws Exception {
        Activity activity = activity();
        // The hit counter is shared by all requests, so the 403s and 200s line up only because
        // each request finishes before the next one starts.
        HttpServer server = serve("{}", 403, 200);
        try {
            BrandApi<BrandModel> brands = new BrandApi<>(activity);
            // One instance: each of its requests has its own repeat.
            for (int id = 101; id <= 103; id++) {
                Answer<BrandModel> answer = new Answer<>();
                brands.request(id, answer);
                assertRepeatAnswered(answer);
            }
            Answer<MainModel> main = new Answer<>();
            new MainApi<MainModel>(activity).request(main);
            assertRepeatAnswered(main);
            Answer<Serializable> search = new Answer<>();
            new SearchApi<>(activity).request("гавань", 0, search);
            assertRepeatAnswered(search);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aBrandThatCannotBeReadEndsTheBrandAndEpisodeRequestWithAnError() throws Exception {
        Activity activity = activity();
        final Answer<BrandAndEpisodeModel> first = new Answer<>();
        new BrandAndEpisodeApi(activity).request(101, 7001, first);
        waitFor(() -> first.completed);
        // The episode stays fresh in the cache; the brand is asked for again and comes without its fields.
        store(activity, "lastmodified", BaseApi.server + "/brands/101", "time", "1");
        // The body lacks brand fields that the parser requires.
        HttpServer server = serve("{\"data\":{\"id\":101,\"title\":\"Тихая гавань\"}}", 200);
        try {
            Answer<BrandAndEpisodeModel> second = new Answer<>();
            new BrandAndEpisodeApi(activity).request(101, 7001, second);
            waitFor(second::done);
            assertNotNull(second.error);
        } finally {
            server.stop(0);
        }
    }

    private static void assertRepeatAnswered(Answer<?> answer) throws Exception {
        waitFor(answer::done);
        assertNull(answer.error);
    }

    /** In place of the stand-in: answers the given codes in turn, each with the body. */
    private static HttpServer serve(String body, final int... codes) throws Exception {
        // Host's server has to stop first, because this one takes port 80, which localhost URLs
        // without a port reach.
        Host.stopServer();
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            // Hit n gets codes[n % codes.length]. With (403, 200), hits 0, 2 and 4 get 403.
            exchange.sendResponseHeaders(codes[hits.getAndIncrement() % codes.length], bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static BrandModel brand(Activity activity) throws Exception {
        final Answer<BrandModel> answer = new Answer<>();
        new BrandApi<BrandModel>(activity).request(101, answer);
        waitFor(answer::done);
        return answer.result;
    }

    /** Starts a request of the main file from another static server. */
    private static Answer<MainModel> request(String server) {
        Activity activity = activity();
        // url_server is where MainApi fetches the main file from.
        Utils.getSharedPreferencesEditor(activity).putString("url_server", server).commit();
        Answer<MainModel> answer = new Answer<>();
        new MainApi<MainModel>(activity).request(answer);
        return answer;
    }

    private static String firstRowTitle(MainActivity main) throws Exception {
        final ViewGroup rows = (ViewGroup) main.findViewById(R.id.categories);
        waitFor(() -> rows.getChildCount() > 0);
        return ((TextView) rows.getChildAt(0).findViewById(R.id.category_title)).getText().toString();
    }

    /** A cached value: the model of a "cash" row, or the time of a "lastmodified" row. */
    private static Object load(Context context, String table, String url, String column) {
        SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
        Cursor cursor = db.query(table, new String[]{column}, "url = ?", new String[]{url}, null, null, null);
        try {
            // Fails the test if no row exists for the url.
            assertTrue(cursor.moveToFirst());
            return column.equals("data") ? DBUtils.fromString(cursor.getString(0)) : cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    private static void store(Context context, String table, String url, String column, Serializable value) {
        ContentValues values = new ContentValues();
        // Strings (the time column) are stored as they are; other values are serialized the way
        // the cache serializes them.
        values.put(column, value instanceof String ? (String) value : DBUtils.toString(value));
        // Exactly one row must match the url, so this only overwrites a row and never adds one.
        assertEquals(1, DBHelper.getHelper(context).getWritableDatabase().update(table, values, "url = ?", new String[]{url}));
    }
}
