/*
 * Fetches a URL as a string through Ion and parses it on a new thread with the subclass's
 * parseThreade. The result is delivered on the UI thread through ICallBackTApi. Parsed objects are
 * cached in SQLite per URL, with a second table holding a time per URL. baseRequest treats the
 * cache as fresh for ten minutes, baseRequestLM sends the stored time as If-Modified-Since and
 * serves the cache on 304, and baseRequestNoCash never writes it. On a network exception, a cached
 * object, when present, is returned in place of the error. A 403 re-issues the same request a few
 * times, counted in one field shared by every request of the instance.
 */
package ru.synovia.api;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import ru.synovia.Application;
import ru.synovia.cash.DBHelper;
import ru.synovia.cash.DBUtils;
import ru.synovia.model.MetadataModel;
import ru.synovia.utils.Analitics;
import ru.synovia.utils.Utils;

import torrovia.ru.russiatvdemand.BuildConfig;
import trikita.log.Log;

public abstract class BaseApi<T extends Serializable> {

    public static final String server = "http://api.torrovia.com/api/v1";
    public static final String CHANNEL_ID = "1";
    /**
     * Passed as the total count whenever an answer comes from the cache, since no pagination is
     * parsed in that case.
     */
    private static final int MAX_COUNT = 100;
    public String staticServer = "https://storage-mobile-app.russia.tv/";
    public String staticTestServer = "https://storage-mobile-app.russia.tv/";
    /**
     * The 403 retries of the current request; reset once an answer other than a retried 403 arrives.
     */
    private int countRepeat = 0;
    protected boolean isTestServer = BuildConfig.FLAVOR.contains("test");
    protected Activity mActivity;

    public BaseApi(Activity activity) {
        mActivity = activity;
        // Both static server addresses are replaced from shared preferences, falling back to the
        // same address as the field initialisers when no value is stored.
        staticServer = Utils.getSharedPreferences(activity).getString("url_server", "https://storage-mobile-app.russia.tv/");
        staticTestServer = Utils.getSharedPreferences(activity).getString("data_url_test", "https://storage-mobile-app.russia.tv/");

    }

    /**
     * Запрос данных без проверки кеша, результат в кеш не сохраняется
     *
     * @param url          ссылка на сервер с API
     * @param callBackApi  коллбэк
     */
    @SuppressWarnings("unchecked")
    protected void baseRequestNoCash(final String url, final ICallBackTApi<T> callBackApi) {
        final Builders.Any.B request = Ion
                .with(mActivity)
                .load(url)
                .userAgent("mobile-russiatv1-android")
                .noCache();
        final Future<Response<String>> responseFuture = request.asString().withResponse();
        responseFuture.setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception exception, Response<String> response) {
                if (callBackApi == null) return;
                // Network exceptions end here, with either a cached object or onException.
                if (isException(url, exception, callBackApi)) return;
                if (response != null) {
                    Log.d(response.getHeaders().code());
                    // On a 403 the request is repeated, and only the repeat answers the callback.
                    if (response.getHeaders().code() == 403) {
                        // The first three 403 answers each trigger a repeat, so up to four
                        // attempts are made before a 403 is reported as a server error.
                        if (countRepeat < 3) {
                            countRepeat++;
                            baseRequestNoCash(url, callBackApi);
                            return;
                        }
                    }
                    // Reset before any outcome is reported, so the next request starts its retries
                    // from zero.
                    countRepeat = 0;
                    if (response.getHeaders().code() != 200) {
                        Analitics.eventSend(getTrackerApp(), getServerType(url) + " server errors", "Error", "" + response.getHeaders().code());
                        String message = "Error server " + response.getHeaders().code();
                        callBackApi.onException(new RequestException(message));
                    } else {
                        // The empty time makes ParseRunnable skip both cache writes, so this mode
                        // never stores a result.
                        new Thread(new ParseRunnable(url, callBackApi, response.getResult(), "")).start();
                    }
                } else {
                    callBackApi.onException(new RequestException("Unknown error"));
                }
            }
        });
    }

    /**
     * Запрос на сервер без проверки модификации, но с очисткой кеша
     *
     * @param url         ссылка на сервер с API
     * @param callBackApi коллбэк
     */
    @SuppressWarnings("unchecked")
    protected void baseRequestWithClearCash(final String url, final ICallBackTApi<T> callBackApi) {
        clearCash(url);
        baseRequest(url, callBackApi);
    }

    /**
     * Запрос на сервер без проверки модификации
     *
     * @param url         ссылка на сервер с API
     * @param callBackApi коллбэк
     */
    @SuppressWarnings("unchecked")
    protected void baseRequest(final String url, final ICallBackTApi<T> callBackApi) {
        // Stored times for this mode are epoch seconds written below; getLastTimeByUrl gives "0"
        // when nothing is cached, which forces a network call.
        final int lastTime = Integer.parseInt(getLastTimeByUrl(url, false));
        // кеш считается свежим в течение 10 минут
        if (lastTime != 0 && lastTime > new Date().getTime() / 1000 - 60 * 10) {
            // Example: saved at 999500 and now 1000000, the bound is 999400, so the cache answers;
            // at 1000200 the bound is 999600 and the network is used. A null cached object also
            // falls through to the network.
            T model = loadCash(url);
            if (model != null) {
                Log.d("http baseRequest", model);
                callBackApi.onComplete(model, MAX_COUNT, new MetadataModel(200, null));
                return;
            }
        }
        final Builders.Any.B request = Ion
                .with(mActivity)
                .load(url)
                .userAgent("mobile-russiatv1-android")
                .noCache();
        final Future<Response<String>> responseFuture = request.asString().withResponse();
        responseFuture.setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception exception, Response<String> response) {
                if (callBackApi == null) return;
                if (isException(url, exception, callBackApi)) return;
                if (response != null) {
                    Log.d(response.getHeaders().code());
                    if (response.getHeaders().code() == 403) {
                        // This mode allows only two repeats, three attempts in total.
                        if (countRepeat < 2) {
                            countRepeat++;
                            baseRequest(url, callBackApi);
                            return;
                        }
                    }
                    countRepeat = 0;
                    if (response.getHeaders().code() != 200) {
                        String message = "Error server " + response.getHeaders().code();
                        Analitics.eventSend(getTrackerApp(), getServerType(url) + " server errors", "Error", "" + response.getHeaders().code());
                        callBackApi.onException(new RequestException(message));
                    } else {
                        // The arrival time in epoch seconds becomes the freshness mark checked at
                        // the top of this method on later calls.
                        String time = (new Date().getTime() / 1000) + "";
                        new Thread(new ParseRunnable(url, callBackApi, response.getResult(), time)).start();
                    }
                } else {
                    callBackApi.onException(new RequestException("Unknown error"));
                }
            }
        });
    }

    /**
     * Запрос на сервер с проверкой на модификацию
     * Если с сервера не пришло обновление вернется значение из кеша
     *
     * @param url          ссылка на сервер с API
     * @param callBackApi  коллбэк
     * @param loadListener слушатель загрузки
     */
    @SuppressWarnings("unchecked")
    protected void baseRequestLM(final String url, final ICallBackTApi<T> callBackApi, final LoadComplite loadListener) {
        // Offline, the cached object (possibly null) is delivered with metadata code 666 and then
        // the error with both flags set, so the callback receives both calls in that order.
        if (!Utils.isInternetOn(mActivity)) {
            Log.d("http baseRequestLM", Utils.isInternetOn(mActivity));
            callBackApi.onComplete(loadCash(url), MAX_COUNT, new MetadataModel(666, null));
            callBackApi.onException(new RequestException("no internet", true, true));
            return;
        }
        Log.d("baseRequestLM url", url, getLastTimeByUrl(url, true));

        // Without a cached body, the fixed year-2000 date is sent, so the server is expected to
        // answer with a full body.
        final Builders.Any.B request = Ion
                .with(mActivity)
                .load(url)
                .userAgent("mobile-russiatv1-android")
                .setHeader("If-Modified-Since", getLastTimeByUrl(url, true))
                .noCache();
        final Future<Response<String>> responseFuture = request.asString().withResponse();
        responseFuture.setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception exception, Response<String> response) {
                if (callBackApi == null) return;
                if (isException(url, exception, callBackApi)) return;
                if (response != null) {
                    // The load listener fires for every response that gets here, including a 403
                    // about to be repeated.
                    loadListener.loadComplite();
                    Log.d(response.getHeaders().code());
                    if (response.getHeaders().code() == 403) {
                        if (countRepeat < 2) {
                            countRepeat++;
                            baseRequestLM(url, callBackApi, loadListener);
                            return;
                        }
                    }
                    countRepeat = 0;
                    switch (response.getHeaders().code()) {
                        case 304:
                            callBackApi.onComplete(loadCash(url), MAX_COUNT, new MetadataModel(200, null));//изменений не было
                            return;
                        case 200:
                            break;
                        default:
                            String message = "Error server " + response.getHeaders().code();
                            Analitics.eventSend(getTrackerApp(), getServerType(url) + " server errors", "Error", "" + response.getHeaders().code());
                            callBackApi.onException(new RequestException(message));
                            return;
                    }

                    // The server's Last-Modified value becomes the stored time and is echoed back
                    // in the next If-Modified-Since; if the header is absent, the null time leaves
                    // the cache untouched.
                    String time = response.getHeaders().getHeaders().get("Last-Modified");
                    new Thread(new ParseRunnable(url, callBackApi, response.getResult(), time)).start();
                } else {
                    callBackApi.onException(new RequestException("Unknown error"));
                }
            }
        });

    }

    /**
     * Looks up a time only when a cached body exists for the URL, and returns "0" if that body has
     * no time row. With no body, HTTP mode returns a fixed old date and the other mode "0".
     */
    private String getLastTimeByUrl(String url, boolean isHttp) {
        String time = "0";
        if (checkCash(url)) {
            SQLiteDatabase database = DBHelper.getHelper(mActivity).getWritableDatabase();
            Cursor cursor = database.query(DBHelper.TABLE_LASTMODIFIED, null, "url = ?", new String[]{url}, null, null, null);
            if (cursor.moveToFirst()) {
                time = cursor.getString(cursor.getColumnIndex("time"));
            }
            cursor.close();
            Log.d("http load", url, time);
        } else {
            if (isHttp)
                time = "Mon, 1 Jan 2000 00:00:00 GMT";
        }
        return time;
    }

    private void saveLastTimeByUrl(String url, String time) {
        Log.d("http save", url, time);
        SQLiteDatabase database = DBHelper.getHelper(mActivity).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("time", time);
        // Deleting before inserting keeps at most one time row per URL.
        database.delete(DBHelper.TABLE_LASTMODIFIED, "url = ?", new String[]{url});
        database.insert(DBHelper.TABLE_LASTMODIFIED, null, values);
    }

    /**
     * Обрабатывает исключение и пытается вернуть данные из кеша
     *
     * @param url             Ссылка на сервер
     * @param exception       Исключение
     * @param apiCallBackT    коллбэк выполнения запроса
     * @return false если не смог обработать исключение иначе true
     */
    private boolean isException(String url, Exception exception, ICallBackTApi<T> apiCallBackT) {
        // A cached object takes precedence over any exception, so callers get stale data with code
        // 200 instead of an error.
        if (exception != null && checkCash(url)) {
            T model = loadCash(url);
            if (model != null) {
                apiCallBackT.onComplete(model, MAX_COUNT, new MetadataModel(200, null));
                return true;
            }
        }
        if (exception != null) {
            // The comparison is on the exact class, so subclasses take the generic branch; the two
            // boolean flags tell an unknown host apart from a timeout.
            if (exception.getClass() == UnknownHostException.class) {
                apiCallBackT.onException(new RequestException(exception.getMessage(), true, false));
                return true;
            }
            if (exception.getClass() == TimeoutException.class) {
                Analitics.eventSend(getTrackerApp(), getServerType(url) + " server errors", "Timeout exceeded", "");
                apiCallBackT.onException(new RequestException(exception.getMessage(), false, true));
                return true;
            }
            apiCallBackT.onException(new RequestException(exception.getMessage()));
            return true;
        }
        // Only a null exception returns false, letting the caller go on to inspect the response.
        return false;
    }

    /**
     * Сохраняет объект в кеше
     *
     * @param object Объект, который нужно сохранить в кеше
     * @param url    Ссылка на сервер
     * @return true если сохранение прошло без ошибок
     */
    private boolean saveToCash(T object, final String url) {
        Log.d("saveToCash");
        String model = DBUtils.toString(object);
        // When serialisation yields null nothing is written, and ParseRunnable then skips
        // recording a time.
        if (model == null) return false;
        SQLiteDatabase database = DBHelper.getHelper(mActivity).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("data", model);
        // Updating an existing row, or else inserting, keeps one data row per URL.
        if (checkCash(url)) {
            database.update(DBHelper.TABLE_CASH, values, "url = ?", new String[]{url});
        } else {
            database.insert(DBHelper.TABLE_CASH, null, values);
        }
        return true;
    }

    /**
     * Возвращает объект их кеша
     *
     * @param url ссылка на сервер
     * @return Объект из кеша
     */
    private T loadCash(String url) {
        SQLiteDatabase database = DBHelper.getHelper(mActivity).getWritableDatabase();
        Log.d("loadcash", url);
        Cursor cursor = database.query(DBHelper.TABLE_CASH, null, "url = ?", new String[]{url}, null, null, null);
        if (cursor.moveToFirst()) {
            Log.d("loadcash !null");
            String data = cursor.getString(cursor.getColumnIndex("data"));
            cursor.close();
            // The stored string is deserialised by DBUtils and cast to T without a check.
            return (T) DBUtils.fromString(data);
        } else
            cursor.close();
        Log.d("loadcash null");
        return null;
    }

    /**
     * Проверяет наличие кеша по ссылке
     *
     * @param url Ссылка на сервер
     * @return true если кеш есть иначе false
     */
    private boolean checkCash(String url) {
        SQLiteDatabase database = DBHelper.getHelper(mActivity).getWritableDatabase();
        Cursor cursor = database.query(DBHelper.TABLE_CASH, null, "url = ?", new String[]{url}, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else
            cursor.close();
        return false;
    }

    /**
     * Удаляет запись из кеша
     *
     * @param url Ссылка на сервер
     */
    private void clearCash(String url) {
        SQLiteDatabase database = DBHelper.getHelper(mActivity).getWritableDatabase();
        // Both rows are removed, so the following request behaves as a first request for that URL.
        database.delete(DBHelper.TABLE_CASH, "url = ?", new String[]{url});
        database.delete(DBHelper.TABLE_LASTMODIFIED, "url = ?", new String[]{url});
    }

    protected Tracker getTrackerApp() {
        Application application = (Application) mActivity.getApplication();
        return application.getTrackerApp();
    }

    private String getServerType(String url) {
        // URLs under the API server constant get the first label and all others "Intermediate";
        // the label prefixes the analytics category.
        if (url.contains(server)) {
            return "TORROVIA";
        }
        return "Intermediate";
    }

    /**
     * Called off the UI thread with the raw body, which is never null here because ParseRunnable
     * substitutes an empty string.
     */
    public abstract T parseThreade(String response);

    class ParseRunnable implements Runnable {
        String url;
        String json;
        private final ICallBackTApi<T> callBackApi;
        private final String time;

        public ParseRunnable(String url, ICallBackTApi<T> callBackApi, String result, String time) {
            this.url = url;
            json = result;
            this.callBackApi = callBackApi;
            this.time = time;
        }

        /**
         * Parsing, pagination and metadata reads all run on this background thread, and only the
         * final callback is posted to the UI thread.
         */
        public void run() {
            if (json == null) json = "";
            final T object = parseThreade(json);
            final int totalCount = ParseUtils.parsePagination(json);
            final MetadataModel metadataModel = ParseUtils.parseMetadata(json);
            // A null time (no Last-Modified) or an empty one (baseRequestNoCash) skips caching;
            // the body is saved before the time, so a time is recorded only for a body that was
            // stored.
            if (time != null) {
                if (time.length() > 0 && saveToCash(object, url)) {
                    saveLastTimeByUrl(url, time);
                }
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBackApi.onComplete(object, totalCount, metadataModel);
                }
            });
        }
    }

}
