/*
 * Plays a video or live stream full screen, first running an IMA pre-roll ad when an ad tag is
 * stored, and sends periodic viewing pings to a counter service. onCreate reads the launch extras
 * that openVideo puts on the intent, and for live air may ask MainApi for the stream type before
 * runVideo configures LBVideoPlayerView. Content starts either at once or from the ad callbacks
 * onAdEvent and onAdError, and each start also seeks to a position that saveTime stored on an
 * earlier stop. For expiring live URLs, runHandler and timeoutRunnable schedule a refresh ahead of
 * the expiry in the URL's "e" parameter, and the lifecycle methods pause, post again or remove it.
 * Counter parameters come from getBigtvModel on each resume, and startMediaScope pings every 30
 * seconds until the activity stops.
 */
package ru.synovia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.torrovia.russiatv1.R;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.selrevio.ILBPlayer;
import ru.selrevio.LBVideoPlayerView;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.LiveApi;
import ru.synovia.api.MainApi;
import ru.synovia.api.RequestException;
import ru.synovia.model.LiveModel;
import ru.synovia.model.MainModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.utils.Utils;

import trikita.log.Log;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is both the ad event listener and the ad error listener, for the loader and for
 * each AdsManager, so every ad outcome ends in onAdEvent or onAdError, and both of these can start
 * the content.
 */
@SuppressWarnings("WeakerAccess")
public class PlayerActivity extends AppCompatActivity implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
    private LBVideoPlayerView videoView;
    /**
     * Set by CONTENT_PAUSE_REQUESTED and cleared by CONTENT_RESUME_REQUESTED; the progress
     * provider, onResume and onPause read it to decide whether the ad or the content is acted on.
     */
    private boolean mIsAdDisplayed;
    private ViewGroup mAdUiContainer;
    private ImaSdkFactory mSdkFactory;
    private String deviceId = null;
    /**
     * Cached after the first successful lookup; it stays null while the lookup keeps failing, so
     * each ping tries again.
     */
    private String advertisingID = null;

    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    /**
     * Primary and fallback ad tags from preferences; both default to empty, and an empty adTag1
     * skips ads entirely.
     */
    private String adTag1;
    private String adTag2;
    /**
     * Becomes true once adTag2 has been requested, so a second ad error plays the content instead
     * of retrying.
     */
    private boolean loadTest;
    /**
     * Holds the launch URL and is replaced with the refreshed URL whenever the live stream type or
     * timeoutRunnable supplies a new one.
     */
    private String urlStream;
    private String share;
    private String title;
    private String episodeId;
    private String brandId;
    private PlaybackLocation mLocation;
    /**
     * Static, so it outlives this instance and is shared by every PlayerActivity; the
     * seven-argument openVideo reads this current value.
     */
    private static boolean isAir;
    private View progressLoadAds;
    /**
     * Bottom padding for the ad container so ad controls sit above the navigation bar; stays 0
     * when the platform has no such dimension.
     */
    private int heightbar;
    private int idForMediascope;
    /**
     * Null until getBigtvModel finds a "bigtv" plugin; startMediaScope does nothing while it is
     * null.
     */
    private ParamsMediascope paramsMediascope;
    /**
     * Non-null only while pings are scheduled; startMediaScope checks it so that a second call
     * does not start a second timer.
     */
    private Timer timer;
    private static final String MEDIASCOPE = "MEDIASCOPE";
    /**
     * Replaced each time a refresh is scheduled; the lifecycle methods remove timeoutRunnable from
     * the current instance.
     */
    private Handler timeoutHandler;
    // Uptime at which the pending URL refresh is due, so onStart can post it again; 0 when none is.
    private long refreshTime;

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * Counter parameters copied from the "params" object of the "bigtv" plugin; catid and vcid are
     * read with getInt, so non-numeric values make parsing throw.
     */
    @SuppressWarnings("UnusedParameters")
    class ParamsMediascope {
        public String tnsAccount;
        public String tmsec;
        public int catid;
        public int vcid;
    }

    /**
     * Wrapping the base context lets Calligraphy apply its fonts to the views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = (LBVideoPlayerView) findViewById(R.id.videoView); // Video view
        mAdUiContainer = (ViewGroup) findViewById(R.id.adUiContainer); // Ad ui container
        progressLoadAds = findViewById(R.id.progressLoadAds);

        // Missing keys give empty strings, which runVideo and onAdError treat as "no tag".
        adTag1 = Utils.getSharedPreferences(this).getString("ad_tag_1", "");
        adTag2 = Utils.getSharedPreferences(this).getString("ad_tag_2", "");

        //height pading navigate bar
        Resources resources = getResources();
        int resourceIdBar = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is absent, so heightbar keeps its default of
        // 0.
        if (resourceIdBar > 0) {
            heightbar = resources.getDimensionPixelSize(resourceIdBar);
        }
        mAdUiContainer.setPadding(0, 0, 0, heightbar);

        mSdkFactory = ImaSdkFactory.getInstance();

        ImaSdkSettings settings = mSdkFactory.createImaSdkSettings();
        settings.setLanguage("ru");

        // Create an AdsLoader from the SDK factory.
        mAdsLoader = mSdkFactory.createAdsLoader(this, settings);

        // Add listeners for when ads are loaded and for errors.
        mAdsLoader.addAdErrorListener(this);
        // Each loaded manager gets this activity as its listener before init; init then loads the
        // ad, and LOADED in onAdEvent starts it.
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
                // events for ad playback and errors.
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                // Attach event and error event listeners.
                mAdsManager.addAdErrorListener(PlayerActivity.this);
                mAdsManager.addAdEventListener(PlayerActivity.this);
                mAdsManager.init();
            }
        });

        Log.d("pexo onCreate");
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.getExtras() != null) {
                urlStream = intent.getExtras().getString("url_stream");
                share = intent.getExtras().getString("share");
                title = intent.getExtras().getString("title");
                isAir = intent.getExtras().getBoolean("isAir");
                episodeId = intent.getExtras().getString("episodeId");
                idForMediascope = intent.getExtras().getInt("idForMediascope");
                brandId = intent.getExtras().getString("brandId");
                Utils.getSharedPreferencesEditor(this).putInt("idForMediascope", idForMediascope).putString("brandId", brandId).putBoolean("isAir", isAir).commit();

                // Non-air content, and air while the stored server_status is 0, play the launch
                // URL directly; a missing server_status defaults to 1, which takes the MainApi
                // route.
                if (!isAir) {
                    runVideo(urlStream);
                } else {
                    if (Utils.getSharedPreferences(this).getInt("server_status", 1) == 0) {
                        runVideo(urlStream);
                    } else { // играем аир
                        new MainApi<MainModel>(this).request(new ICallBackTApi<MainModel>() {
                            @Override
                            public void onComplete(MainModel model, int status, MetadataModel metadataModel) {
                                // если тип стрима 3, то
                                if (model.infoChannel.live_stream_type == 3) {
                                    urlStream = model.infoChannel.direct_stream;
                                    runVideo(urlStream);
                                }
                                // если тип стрима 2, то запускаемтаймер обновляем url, если таймер вышел
                                else if (model.infoChannel.live_stream_type == 2) {
                                    // Any exception from parsing or scheduling falls back to
                                    // playing the launch URL with no refresh scheduled.
                                    try {
                                        if (Uri.parse(urlStream).getQueryParameter("e") != null) {
                                            runVideo(urlStream);
                                            Uri parseUri = Uri.parse(urlStream);
                                            // меняем время запроса старого стрима
                                            if (parseUri.getQueryParameter("e") != null) {
                                                try {
                                                    // The "e" value is read as expiry in epoch seconds;
                                                    // for example an expiry 3600 seconds from now
                                                    // schedules the refresh 45 minutes ahead.
                                                    long time = Long.valueOf(parseUri.getQueryParameter("e"));
                                                    runHandler(time);
                                                } catch (NumberFormatException e) {
                                                    // A non-numeric "e" makes runHandler use
                                                    // request_period in its place, in the same units as
                                                    // an expiry.
                                                    runHandler(model.infoChannel.request_period);
                                                }
                                            }
                                            else {
                                                runHandler(model.infoChannel.request_period);
                                            }
                                        }
                                        else {
                                            runVideo(urlStream);
                                        }
                                    } catch (Exception ignore) {
                                        runVideo(urlStream);
                                    }
                                }
                                // если не первые два типа, то
                                else {
                                    runVideo(urlStream);
                                }
                            }

                            @Override
                            public void onException(RequestException e) {
                                makeToast(getString(R.string.load_error));
                                finish();
                            }
                        });
                    }
                }

            }

        }
    }

    /**
     * Computes the delay as expiry in milliseconds minus a 15-minute margin minus the current time
     * rounded down to whole seconds. Example: time = now + 1800 s gives 1,800,000 − 900,000 =
     * 900,000 ms. A time no later than 15 minutes from now gives a delay of 0 or less, and nothing
     * is posted.
     */
    private void runHandler(long time) {
        long currentTimeMS = new Date().getTime();
        long currentTimeSeconds = currentTimeMS / 1000;
        // new Handler() binds to the Looper of the calling thread, so the refresh later runs on
        // that thread.
        timeoutHandler = new Handler();
        long preloadMS = 15 * 60 * 1000;
        long delay = (time * 1000) - preloadMS - (currentTimeSeconds * 1000);

        if (delay > 0) {
            // The due time is kept in uptime so that onStart can post it again with postAtTime
            // after onStop removed it.
            refreshTime = SystemClock.uptimeMillis() + delay;
            timeoutHandler.postDelayed(timeoutRunnable, delay);
        }
    }

    /**
     * A null or empty URL shows an error and closes the activity; otherwise the view is configured
     * and playback starts either now or after the ad flow.
     */
    private void runVideo(String urlStr) {
        Log.d("pexo runVideo");
        String url = urlStr;
        if (url == null || url.length() == 0) {
            Toast.makeText(this, "Неверная ссылка на трансляцию", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            videoView.setActivity(this);
            videoView.setVideoURL(url);
            videoView.setVideo(idForMediascope, brandId); // получаем ид эфира для запроса к Mediascope
            videoView.setTitle(title);
            videoView.setShare("", share);
            Log.d("adsm", adTag1, adTag2);
            // With an ad tag, content is started later by onAdEvent or onAdError; without one it
            // plays now, seeks to any saved position and hides the ad UI.
            if (!adTag1.isEmpty()) {
                requestAds(adTag1);
            } else {
                videoView.play();
                loadToSeekTo();
                progressLoadAds.setVisibility(View.GONE);
                mAdUiContainer.setVisibility(View.GONE);
            }
            if (mAdsLoader != null)
                mAdsLoader.contentComplete();
            // The player's back control closes the activity, which runs onStop and so saves the
            // position.
            videoView.onClickBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerActivity.this.finish();
                }
            });
            // Only episodes with a non-empty id are added to the "review" list when playback
            // reports completion.
            if (!episodeId.isEmpty()) {
                videoView.setOnReviewComplite(new ILBPlayer.OnReviewComplite() {
                    @Override
                    public void onReviewComplite() {
                        String review = Utils.getSharedPreferences(PlayerActivity.this).getString("review", "");
                        String[] reviewsArr = review.split(",");
                        int i, first;
                        if (reviewsArr.length <= 100) {
                            first = reviewsArr.length;
                        } else {
                            first = 100;
                        }
                        review = episodeId + ",";
                        for (i = 0; i < first; i++) {
                            if (!reviewsArr[i].equals(episodeId + "")) {
                                review += reviewsArr[i] + ",";
                            }

                        }
                        Utils.getSharedPreferencesEditor(PlayerActivity.this).putString("review", review).commit();
                    }
                });
            }
        }
    }

    /*
    Подгрузка таймкода
     */
    private void loadToSeekTo() {
        // The "timesave" format is "episodeId%positionMs@" repeated. Reading an episode's entry
        // also removes it, so a saved position is applied once and then dropped. An entry with no
        // "%", such as the empty one of an empty list, is kept, and a position that is not a
        // number throws NumberFormatException.
        String str = Utils.getSharedPreferences(PlayerActivity.this).getString("timesave", "");
        // Example: "12%5000@9%800@" with episodeId "12" seeks to 5000 and writes back "9%800@";
        // each matching entry causes a seek, so with duplicates the last one applies.
        String[] entries = str.split("\\@");
        str = "";
        for (int i = 0; i < entries.length; i++) {
            String[] parts = entries[i].split("\\%");
            if (parts.length > 1 && episodeId.equals(parts[0])) {
                videoView.seekTo(Integer.valueOf(parts[1]));
            } else {
                str += entries[i] + "@";
            }
        }
        Utils.getSharedPreferencesEditor(PlayerActivity.this).putString("timesave", str).commit();
    }

    /**
     * Shows the loading spinner until LOADED or an error hides it; the display container puts the
     * ad UI inside mAdUiContainer.
     */
    private void requestAds(String adTagUrl) {
        progressLoadAds.setVisibility(View.VISIBLE);
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(mAdUiContainer);
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        // The IMA SDK polls this provider; it reports "not ready" while an ad is shown or while
        // the duration is still unknown (0 or less), and otherwise reports position and duration
        // in milliseconds.
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                if (mIsAdDisplayed || videoView == null || videoView.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration());
            }
        });
        mAdsLoader.requestAds(request);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // With no manager, because none has loaded yet or ALL_ADS_COMPLETED has destroyed it, any
        // event just starts the content and seeks to the saved position.
        if (mAdsManager == null) {
            progressLoadAds.setVisibility(View.GONE);
            videoView.play();
            loadToSeekTo();
            return;
        }
        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.LOADED will be fired when ads are ready to be played.
                // AdsManager.start() begins ad playback. This method is ignored for VMAP or
                // ad rules playlists, as the SDK will automatically start executing the
                // playlist.
                Log.i("Event: LOADED");
                // Starting here runs the ad; the content is still not playing until
                // CONTENT_RESUME_REQUESTED.
                mAdsManager.start();
                progressLoadAds.setVisibility(View.GONE);
                break;
            case CONTENT_PAUSE_REQUESTED:
                // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                // ad is played.
                Log.i("Event: CONTENT_PAUSE_REQUESTED");
                mIsAdDisplayed = true;
                // Content is paused so that it does not play under the ad; the flag also makes
                // onPause and onResume act on the ad.
                videoView.pause();
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                // and you should start playing your content.
                Log.i("Event: CONTENT_RESUME_REQUESTED");
                mIsAdDisplayed = false;
                // This is where content normally starts after an ad, with the saved position
                // applied at the same time.
                videoView.play();
                loadToSeekTo();
                progressLoadAds.setVisibility(View.GONE);
                mAdUiContainer.setVisibility(View.GONE);
                break;
            case ALL_ADS_COMPLETED:
                // AdEventType.ALL_ADS_COMPLETED is fired when all the ads are complete.
                Log.i("Event: ALL_ADS_COMPLETED");
                mAdUiContainer.setVisibility(View.GONE);
                progressLoadAds.setVisibility(View.GONE);
                if (mAdsManager != null) {
                    // The manager is destroyed and cleared, so later events take the null branch
                    // above and lifecycle calls go to the video view.
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                break;
            default:
                break;
        }
    }

    private void makeToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.e("Event: Ad Error: " + adErrorEvent.getError().getMessage());
        // The first error with a non-empty adTag2 requests the fallback ad; any later error, or an
        // error when there is no fallback, plays the content with no ad.
        if (!loadTest && !adTag2.isEmpty()) {
            requestAds(adTag2);
            loadTest = true;
        } else {
            videoView.play();
            loadToSeekTo();
            progressLoadAds.setVisibility(View.GONE);
            mAdUiContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("pexo onResume");
        // If an ad was on screen it resumes; otherwise the player resumes and shows its controls.
        if (mAdsManager != null && mIsAdDisplayed)
            mAdsManager.resume();
        else {
            videoView.onResume();
            videoView.showControls();
        }
        // Counter parameters are fetched again on every resume, so each new response replaces the
        // previous values.
        getBigtvModel();
    }

    private void getBigtvModel() {
        String url;
        // The endpoint depends on isAir, and both include idForMediascope as the id.
        if (isAir)
            url = "http://player.rutv.ru/iframe/datalive/id/" + idForMediascope;
        else
            url = "https://player.torrovia.com/iframe/datavideo/id/1841182/" + idForMediascope;

        Ion.with(this)
                .load(url)
                .userAgent("mobile-russiatv1-android")
                .noCache().asString().withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // A null result means the request failed; e is then logged and
                        // paramsMediascope keeps any earlier value.
                        if (result != null) {


                            try {
                                JSONObject jsonObject;
                                JSONObject main = new JSONObject(result.getResult());
                                JSONArray arr = main.getJSONObject("data").getJSONArray("plugins");
                                for (int i = 0; i < arr.length(); i++) {
                                    // Every plugin named "bigtv" creates a new parameter object,
                                    // so the last match in the array wins.
                                    if (arr.getJSONObject(i).getString("name").equals("bigtv")) {
                                        jsonObject = arr.getJSONObject(i).getJSONObject("params");
                                        paramsMediascope = new ParamsMediascope();
                                        paramsMediascope.tnsAccount = jsonObject.getString("tnsAccount");
                                        paramsMediascope.tmsec = jsonObject.getString("tmsec");
                                        paramsMediascope.catid = jsonObject.getInt("catid");
                                        paramsMediascope.vcid = jsonObject.getInt("vcid");
                                    }
                                }
                            } catch (JSONException ej) {
                                Log.d(ej);
                            }
                        } else if (e != null) {
                            Log.e(MEDIASCOPE, e);
                        }
                    }
                });
    }

    public void startMediaScope() {
        // if error in parse json paramsMediascope is null.
        if (paramsMediascope == null)
            return;

        // Only one timer runs at a time. It pings every 30 seconds starting at once; onStop and
        // onDestroy cancel it, and the player's next start makes a new one. evtp is 1 for live air
        // and 2 otherwise.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (PlayerActivity.this == null) {
                        timer.cancel();
                        timer = null;
                        return;
                    }
                    // An exception thrown from TimerTask.run would end the Timer's thread and stop
                    // every later ping, so each failure is swallowed for that run only.
                    try {
                        // evtp is 1 for live air and 2 otherwise; fts is the player position in
                        // whole seconds, and vts is the current epoch time in seconds.
                        int status = isAir ? 1 : 2;
                        int ts = isAir ? videoView.getCurrentPosition() / 1000 : videoView.getCurrentPosition() / 1000;
                        // Because this runs on the Timer thread, the blocking advertising id
                        // lookup inside getAdvertisingID stays off the main thread; a null id is
                        // concatenated as the text "null".
                        String url = "http://www.tns-counter.ru/V13a**catid:" + paramsMediascope.catid + ":vcid:" + paramsMediascope.vcid + ":vcver:0:fts:" + ts + ":vts:" + new Date().getTime() / 1000 + ":evtp:" + status + ":dvtp:3:adid:" + getDeviceID() + ":advid:" + getAdvertisingID() + ":app:com.torrovia.russiatv1**" + paramsMediascope.tnsAccount + "/ru/UTF-8/tmsec=" + paramsMediascope.tmsec + "/";

                        // Обрабатываем код статуса ответа и json
                        Ion.with(getApplicationContext())
                                .load(url)
                                .asString()
                                .withResponse()
                                .setCallback(new FutureCallback<Response<String>>() {
                                    @Override
                                    public void onCompleted(Exception e, Response<String> result) {
                                        if (e != null)
                                            Log.e(MEDIASCOPE, e);
                                        if (result != null)
                                            Log.d(MEDIASCOPE, result.getHeaders().code(), result.getResult());
                                    }
                                });
                        Log.d(MEDIASCOPE, url);

                    } catch (Exception ignore) {
                    }
                }
            }, 0, 30000);
        }
    }

    /**
     * Returns the cached id, or ANDROID_ID when it is non-empty and differs from one fixed value,
     * or else a random UUID. The result is cached only in this instance, so a new activity may
     * produce a different UUID.
     */
    private String getDeviceID() {
        if (deviceId != null) {
            return deviceId;
        }

        try {
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (!TextUtils.isEmpty(androidId)) {
                if (!"9774d56d682e549c".equals(androidId)) {
                    deviceId = androidId;
                }
            }
        } catch (Exception e) {
            deviceId = null;
        }

        // Covers an empty ANDROID_ID, the rejected value, and any exception from the settings
        // lookup.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }

        return deviceId;
    }

    /**
     * Blocks on Google Play services. When limit ad tracking is on, it returns a fixed constant id
     * without caching it, so the setting is checked again on each call. When Play services are
     * unavailable or the call fails, it returns null.
     */
    protected String getAdvertisingID() {
        if (advertisingID != null) {
            return advertisingID;
        }

        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
            if (adInfo.isLimitAdTrackingEnabled()) {
                return "00000000-0000-0000-0000-000000000000";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        // adInfo stays null after any caught exception, so advertisingID is set only after a
        // successful lookup.
        if (adInfo != null) {
            advertisingID = adInfo.getId();
        }

        return advertisingID;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad is paused in place of the content only while it is on screen; otherwise the
        // player itself is paused.
        if (mAdsManager != null && mIsAdDisplayed)
            mAdsManager.pause();
        else
            videoView.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The URL refresh that onStop removed is posted again for its time, at once if that passed.
        if (refreshTime > 0) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.postAtTime(timeoutRunnable, refreshTime);
        }
    }

    /**
     * Stops the URL refresh and the ping timer, then saves the playback position; onStart posts
     * the refresh again, and the timer restarts on the next startMediaScope call.
     */
    @Override
    public void onStop() {
        super.onStop();
        videoView.pause();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The position is saved after the pause, so the value stored is where playback stopped.
        saveTime();
    }

    /**
     * Skipped when the "radio" preference is true and for live air. Otherwise it appends
     * "episodeId%positionMs@"; at 50 or more entries it first drops the oldest one, so the list
     * stays at 50. Example: 50 entries become entries 2 to 50 plus the new one.
     */
    private void saveTime() {
        if (!Utils.getSharedPreferences(this).getBoolean("radio", false)) {
            if (!isAir) {

                String str = Utils.getSharedPreferences(this).getString("timesave", "");
                String[] entries = str.split("\\@");
                str = Utils.getSharedPreferences(this).getString("timesave", "");
                // An empty string splits into one empty entry, so an empty list counts as 1 here.
                if (entries.length < 50) {
                    Utils.getSharedPreferencesEditor(PlayerActivity.this).putString("timesave", str + episodeId + "%" + videoView.getCurrentPosition() + "@").commit();
                } else {
                    str = "";
                    for (int i = 1; i < entries.length; i++) {
                        str += entries[i] + "@";
                    }
                    Utils.getSharedPreferencesEditor(PlayerActivity.this).putString("timesave", str + episodeId + "%" + videoView.getCurrentPosition() + "@").commit();
                }
                Log.d("onStop timesave", entries.length, str + episodeId + "%" + videoView.getCurrentPosition() + "@");
            }
        }
    }

    /**
     * The same cleanup as onStop runs here too, and the video view is also destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.destroy();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoView.onConfigurationChanged(newConfig);
    }

    /**
     * No "isAir" extra is put on the intent, so onCreate reads false and treats the video as
     * non-air; the preferences receive the static isAir that is current at this call.
     */
    public static void openVideo(Context context, int idForMediascope, String url, String title, String share, String episodeId, String brandId) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("idForMediascope", idForMediascope);
        intent.putExtra("url_stream", url);
        intent.putExtra("title", title);
        intent.putExtra("share", share);
        intent.putExtra("episodeId", episodeId);
        intent.putExtra("brandId", brandId);
        Utils.getSharedPreferencesEditor(context.getApplicationContext()).putString("brandId", brandId).putBoolean("isAir", isAir).commit();
        context.startActivity(intent);
    }

    /**
     * The air-aware variant puts the caller's isAir on the intent and stores the same value in
     * preferences before the activity starts.
     */
    public static void openVideo(Context context, int idForMediascope, String url, String title, String share, String episodeId, boolean isAir, String brandId) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("idForMediascope", idForMediascope);
        intent.putExtra("url_stream", url);
        intent.putExtra("title", title);
        intent.putExtra("share", share);
        intent.putExtra("episodeId", episodeId);
        intent.putExtra("isAir", isAir);
        intent.putExtra("brandId", brandId);
        Utils.getSharedPreferencesEditor(context.getApplicationContext()).putString("brandId", brandId).putBoolean("isAir", isAir).commit();
        context.startActivity(intent);
    }


    /**
     * Fetches a fresh live URL, restarts playback with it, and schedules its own next run from the
     * new expiry, or a minute later when the request fails. onStop removes it and onStart posts it
     * again; onDestroy removes it for good.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared at once so that onStart does not post the refresh again while this request
            // is in flight.
            refreshTime = 0;
            new LiveApi(PlayerActivity.this).request(new ICallBackTApi<LiveModel>() {
                @Override
                public void onComplete(LiveModel model, int status, MetadataModel metadataModel) {
                    // The field is updated so that any later use of urlStream gets the refreshed
                    // link, not the expired one.
                    urlStream = model.urlStream;
                    runVideo(model.urlStream);
                    Uri parseUri = Uri.parse(model.urlStream);
                    if (parseUri.getQueryParameter("e") != null && parseUri.getQueryParameter("e").length() > 0) {
                        int close = Integer.valueOf(parseUri.getQueryParameter("e"));
                        int current = (int) (new Date().getTime() / 1000);
                        // A new Handler replaces the field, so later removals in onStop and
                        // onDestroy act on the handler that holds the current post.
                        timeoutHandler = new Handler();
                        int preloadS = 10 * 60;
                        // This refresh starts 10 minutes before expiry, not the 15 used in
                        // runHandler. The arithmetic is int seconds multiplied by 1000, so a gap
                        // of more than about 24.8 days overflows int. As in runHandler, nothing is
                        // posted when that point has passed, so a URL that expires sooner is not
                        // refreshed over and over.
                        int delay = (close - preloadS - current) * 1000;
                        if (delay > 0) {
                            refreshTime = SystemClock.uptimeMillis() + delay;
                            timeoutHandler.postDelayed(timeoutRunnable, delay);
                        }
                    }
                }

                @Override
                public void onException(RequestException e) {
                    // The current URL may still be valid for a while, so the refresh is tried
                    // again a minute later.
                    refreshTime = SystemClock.uptimeMillis() + 60 * 1000;
                    timeoutHandler.postDelayed(timeoutRunnable, 60 * 1000);
                }
            });
        }
    };

}
