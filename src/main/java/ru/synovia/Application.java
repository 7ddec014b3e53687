/*
 * Sets up the process on start: activates Yandex Metrica and Firebase, sets Roboto as the default
 * font, and subscribes to push topics, one of them chosen from the device time zone. A process
 * lifecycle observer fetches Firebase Remote Config each time the app comes to the foreground. It
 * parses the JSON "settings" value and stores three server URLs in shared preferences. It then
 * sets isCompliteGetRemoteConfig and calls the registered RemoteConfig, if any. getTracker lazily
 * creates and caches Google Analytics trackers.
 */
package ru.synovia;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.torrovia.russiatv1.R;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.HashMap;
import java.util.TimeZone;

import ru.synovia.model.SettingsModel;
import ru.synovia.utils.Utils;

import torrovia.ru.russiatvdemand.BuildConfig;
import trikita.log.Log;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class Application extends MultiDexApplication {

    // сюда вставить id сайта из google analytics
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    private static final String API_key = "00000000-0000-0000-0000-000000000000";

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     *
     * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
     * storing them all in Application object helps ensure that they are created only once per
     * application instance.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    /**
     * Set after a fetch completes, whether it succeeded or failed; a listener registered later is
     * not called back, so callers can check this first.
     */
    public boolean isCompliteGetRemoteConfig;

    /**
     * Called on the main fetch's completion each time the app returns to the foreground, not only
     * once.
     */
    public interface RemoteConfig{
        void onCompliteGetRemoteConfig();
    }

    /**
     * One tracker per name, filled lazily and only touched inside the synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * ProcessLifecycleOwner sends ON_START when the app as a whole moves to the foreground, so
     * each return triggers a new fetch.
     */
    LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            Log.d("___________onMoveToForeground");
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);
            // Defaults from R.xml.settings are what getString returns when nothing fetched has
            // been activated.
            mFirebaseRemoteConfig.setDefaults(R.xml.settings);

            // Fetched values younger than this are served from cache instead of a network call.
            long cacheExpiration = 10; // seconds

            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d("mFirebaseRemoteConfig Fetch Succeeded");

                                // After config data is successfully fetched, it must be activated before newly fetched
                                // values are returned.
                                mFirebaseRemoteConfig.activateFetched();

                            } else {
                                Log.d("mFirebaseRemoteConfig Fetch Failed");
                            }
                            // Read on both outcomes, so a failed fetch falls back to earlier
                            // activated values or the XML defaults.
                            String settings = mFirebaseRemoteConfig.getString("settings");
                            Log.d("mFirebaseRemoteConfig settings", settings);

                            SettingsModel settingsModel = new Gson().fromJson(settings, SettingsModel.class);

                            // Stores the parsed URLs under url_server, data_url_test and
                            // push_token_put_url; apply writes asynchronously.
                            Utils.getSharedPreferencesEditor(getApplicationContext())
                                    .putString("url_server", settingsModel.data_url)
                                    .putString("data_url_test", settingsModel.data_url_test)
                                    .putString("push_token_put_url", settingsModel.push_token_put_url)
                                    .apply();

                            Log.d("mFirebaseRemoteConfig Fetch", settingsModel.data_url, settingsModel.data_url_test, settingsModel.push_token_put_url);
                            // Both branches set the flag; only a registered listener is also
                            // notified.
                            if (remoteConfig == null) {
                                isCompliteGetRemoteConfig = true;
                            } else {
                                isCompliteGetRemoteConfig = true;
                                remoteConfig.onCompliteGetRemoteConfig();
                            }
                        }
                    });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(API_key).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        // Firebase is initialized before the topic subscriptions below use FirebaseMessaging.
        FirebaseApp.initializeApp(getApplicationContext());

        // A font setup failure is only logged, so startup goes on without the default font.
        try
        {
            CalligraphyConfig.initDefault(
                    new CalligraphyConfig.Builder().setDefaultFontPath("Roboto-Regular.ttf")
                            .setFontAttrId(R.attr.fontPath).build());
        }
        catch (Exception e)
        {
            Log.e(e);
        }

        // Each device joins all_platforms and all_android, plus a zone topic and, for flavors
        // containing "test", the test topic.
        subscribeToTopic("all_platforms");

        //android
        subscribeToTopic("all_android");

        //test (checks the build flavor name)
        if (BuildConfig.FLAVOR.contains("test")) {
            subscribeToTopic("test");
        }

        //timezone
        TimeZone timeZone = TimeZone.getDefault();
        String s = "moscow_timezone";
        if (timeZone.getDisplayName(false, TimeZone.SHORT).contains("GMT+03:00"))
            s = "moscow_timezone";
        if (timeZone.getDisplayName(false, TimeZone.SHORT).contains("GMT+05:00"))
            s = "yekaterinburg_timezone";
        if (timeZone.getDisplayName(false, TimeZone.SHORT).contains("GMT+07:00"))
            s = "krasnoyarsk_timezone";
        if (timeZone.getDisplayName(false, TimeZone.SHORT).contains("GMT+09:00"))
            s = "chita_timezone";
        if (timeZone.getDisplayName(false, TimeZone.SHORT).contains("GMT+12:00"))
            s = "petropavlovsk-kamchatsky_timezone";

        subscribeToTopic(s);

        // Registered last, so the first fetch starts only after the setup above.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * Subscription results are only logged; a failure is not retried.
     */
    private void subscribeToTopic(final String topicName) {
        FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            Log.d("подписались на ", topicName);
                        else
                            Log.d("no подписались на ", topicName);
                    }
                });
    }

    /**
     * Gets the {@link Tracker} for the given name, creating it on first use.
     *
     * @return tracker
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        // Every tracker name uses the same property id; only the first call for a name creates
        // one, and synchronized stops two threads creating duplicates.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(PROPERTY_ID);

            // установка в основном трекере auto activity-tracking
            // автоматически посылает хит с помощью отслеживанием
            // каждого запускаего activity.
            t.enableAutoActivityTracking(true);

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public Tracker getTrackerApp() {
        return getTracker(TrackerName.APP_TRACKER);
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Keeps a single listener; a new call replaces the old one, and passing null stops
     * notification while the flag is still set.
     */
    public void setOnCompliteGetRemoteConfig(RemoteConfig remoteConfig){
        this.remoteConfig = remoteConfig;
    }

    private RemoteConfig remoteConfig;
}
