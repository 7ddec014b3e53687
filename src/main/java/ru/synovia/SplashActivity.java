/*
 * Shows a splash screen while it decides how to reach MainActivity. On create it may skip loading
 * and reopen the player from saved preferences. Otherwise, once remote config is ready, it calls
 * the main API under a 7-second timeout. A usable response opens MainActivity straight away. A
 * null result, a server_status of 0 or the timeout switches to oldApi, which fires the promoblock,
 * menu and brand requests, counts their completions in loaded() and opens MainActivity when the
 * count reaches the expected total. A failed request shows an offline view whose button restarts
 * loadMainApi, and isOpenMainActivity lets the main screen open only once.
 */
package ru.synovia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.torrovia.russiatv1.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import ru.synovia.api.BrandsApi;
import ru.synovia.api.GoalStorageApi;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.LoadComplite;
import ru.synovia.api.MainApi;
import ru.synovia.api.MenuApi;
import ru.synovia.api.PromoblocksApi;
import ru.synovia.api.RequestException;
import ru.synovia.cash.DBHelper;
import ru.synovia.model.BrandModel;
import ru.synovia.model.CategoryModel;
import ru.synovia.model.MainModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.model.PromoblockModel;
import ru.synovia.utils.Utils;

import trikita.log.Log;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import torrovia.ru.russiatvdemand.MainActivity;

public class SplashActivity extends AppCompatActivity {
    /**
     * countLoad counts finished fallback requests, and needCountLoad is how many are expected; it
     * starts at FIX_COUNT_LOAD and is raised once the menu reports its category count.
     */
    private int countLoad = 0;
    private int needCountLoad = FIX_COUNT_LOAD;
    private boolean isMenuLoaded;
    private TextView percent;
    /**
     * Two fixed requests are counted in the fallback: the menu and the brand request with no tags;
     * the promoblock request does nothing in its callbacks and is not counted.
     */
    private static final int FIX_COUNT_LOAD = 2;
    /**
     * Set to false by loadMainApi and to true by oldApi, so a main response that arrives after the
     * timeout has started the fallback does not also open MainActivity directly.
     */
    private boolean isOldApi;
    private boolean isOpenMainActivity;
    private View progress;
    private View internet_off;
    private Button btn_update;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its custom fonts apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //fabric
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        percent = (TextView) findViewById(R.id.percent);
        percent.setText("");
        // Screens whose smallest width is under 595 are locked to portrait; wider screens keep
        // free rotation.
        if(Utils.getSmallWidth(this)<595)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DBHelper.getHelper(this).clearOldCash();

        // If the player was open last time, it is reopened with the saved stream values and no
        // loading is done; the flag is cleared first with a synchronous commit so the next start
        // takes the normal path.
        if (Utils.getSharedPreferences(this).getBoolean("playerOpen", false)) {
            Utils.getSharedPreferencesEditor(this).putBoolean("playerOpen", false).commit();
            PlayerActivity.openVideo(this
                    , Utils.getSharedPreferences(this).getInt("idForMediascope", 0)
                    , Utils.getSharedPreferences(this).getString("url_stream", "")
                    , Utils.getSharedPreferences(this).getString("title", "")
                    , Utils.getSharedPreferences(this).getString("share", "")
                    , "0$0"
                    , Utils.getSharedPreferences(this).getString("brandId", ""));
            // Returning here skips the view lookups and all API calls below.
            finish();
            return;
        }
        progress = findViewById(R.id.progress);
        internet_off = findViewById(R.id.internet_off);
        btn_update = (Button)findViewById(R.id.btn_update);
        // Retry swaps the offline view back for progress and runs the whole main request again,
        // including a new timeout.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                internet_off.setVisibility(View.GONE);
                loadMainApi();
            }
        });
        // Remote config may already be complete by the time this activity starts; otherwise
        // loading is deferred to the application's completion callback.
        if(((Application)getApplication()).isCompliteGetRemoteConfig)
            loadMainApi();
        else {
            ((Application) getApplication()).setOnCompliteGetRemoteConfig(new Application.RemoteConfig() {
                @Override
                public void onCompliteGetRemoteConfig() {
                    loadMainApi();
                }
            });
        }
        Log.d("openMainActivity onCreate");
        new GoalStorageApi(this).incrementRunCounter();
    }

    private void loadMainApi() {
        Log.d("mFirebaseRemoteConfig", "loadMainApi");
        // The 7000 ms timer runs oldApi unless the LoadComplite callback below removes it first.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(timeoutRunnable, 7000);
        isOldApi = false;
        MainApi mainApi = new MainApi<>(this);
        mainApi.request(new ICallBackTApi<MainModel>() {
                            @Override
                            public void onComplete(MainModel result, int totalCount, MetadataModel metadataModel) {
                                Log.d("openMainActivity onComplete");
                                // With no result, server_status is stored as 0, the whole cache is
                                // cleared and the fallback path is taken.
                                if (result == null) {
                                    Log.e("ERROR", "openMainActivity onComplete result == null");
                                    Utils.getSharedPreferencesEditor(getApplicationContext()).putInt("server_status", 0).commit();
                                    DBHelper.getHelper(getApplicationContext()).clearAll();
                                    oldApi();
                                    return;
                                }
                                Utils.getSharedPreferencesEditor(getApplicationContext()).putInt("server_status", result.metadataModel.server_status).commit();

                                // There is no return after oldApi here; because oldApi sets
                                // isOldApi to true, the check below skips the direct open.
                                if(result.metadataModel.server_status==0) {
                                    Log.d("server is down");
                                    oldApi();
                                }

                                // false is passed as the "timeout" extra when the main response
                                // arrives in time with a nonzero server status.
                                if(!isOldApi)
                                    openMainActivity(false);
                            }

                            @Override
                            public void onException(RequestException exception) {
                                Log.e("ERROR", exception.getMessage());
                                // Progress is replaced by the offline view so the user can retry
                                // with btn_update.
                                progress.setVisibility(View.GONE);
                                internet_off.setVisibility(View.VISIBLE);
                            }
                        }
                , new LoadComplite() {
                    @Override
                    public void loadComplite() {
                        // Finishing the load in time cancels the pending timeout, so oldApi does
                        // not run as well.
                        if(timeoutHandler!=null) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                        }
                    }
                });
    }

    private Handler timeoutHandler;
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            oldApi();
        }
    };
    /**
     * Shows 0 %, drops old cache entries and starts the fallback requests; loaded() then updates
     * the percentage and decides when to leave.
     */
    private void oldApi() {
        Log.d("oldApi");
        isOldApi = true;
        percent.setText("0 %");
        needClear();
        loadToCash();

    }

    private void needClear() {
        DBHelper.getHelper(this).clearOldCash();
    }

    private void loadToCash() {
        PromoblocksApi api = new PromoblocksApi<ArrayList<PromoblockModel>>(this);
        api.request(new ICallBackTApi<ArrayList<PromoblockModel>>() {
            @Override
            public void onComplete(ArrayList<PromoblockModel> result, int totalCount, MetadataModel metadataModel) {
            }

            @Override
            public void onException(RequestException exception) {
            }
        });

        MenuApi menuApi = new MenuApi<>(this);
        menuApi.request(new ICallBackTApi<ArrayList<CategoryModel>>() {
            @Override
            public void onComplete(ArrayList<CategoryModel> result, int totalCount, MetadataModel metadataModel) {
                // Example: a menu with 4 categories gives 4 + 2 = 6 expected completions, which
                // are the menu itself, the brand request with no tags and one brand request per
                // category.
                needCountLoad = result.size()+FIX_COUNT_LOAD;
                isMenuLoaded = true;
                // This counts the menu request itself, so it must run after needCountLoad is
                // raised and isMenuLoaded is set, or the early-return guard in loaded() would
                // skip it.
                loaded();

                // Each category starts its own brand request, and each success adds one to
                // countLoad through loaded().
                for (CategoryModel model : result) {
                    loadBrand(model);
                }
            }
            @Override
            public void onException(RequestException exception) {
                if(!exception.isUnknownHostException) {
                }else{
                }
                // As on the main request, the retry button replaces progress; without it the
                // count in loaded() would never complete.
                progress.setVisibility(View.GONE);
                internet_off.setVisibility(View.VISIBLE);
            }
        });

        BrandsApi brandsApi = new BrandsApi<>(this);
        // null tags and page 0; its success is the second of the FIX_COUNT_LOAD completions.
        brandsApi.requestBrands(null, 0, new ICallBackTApi<ArrayList<BrandModel>>() {
            @Override
            public void onComplete(ArrayList<BrandModel> result, int totalCount, MetadataModel metadataModel) {
                loaded();
            }
            @Override
            public void onException(RequestException exception) {
                if(!exception.isUnknownHostException) {
                }else{
                }
                progress.setVisibility(View.GONE);
                internet_off.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests page 0 of brands for one category's tags; a success counts once toward
     * needCountLoad, and a failure shows the offline view without counting.
     */
    private void loadBrand(CategoryModel model){
        BrandsApi brandsApi = new BrandsApi<>(this);
        brandsApi.requestBrands(model.tags, 0, new ICallBackTApi<ArrayList<BrandModel>>() {
            @Override
            public void onComplete(ArrayList<BrandModel> result, int totalCount, MetadataModel metadataModel) {
                loaded();
            }
            @Override
            public void onException(RequestException exception) {
                progress.setVisibility(View.GONE);
                internet_off.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loaded() {
        // Integer percentage. Example: if the untagged brands finish first, 1 * 100 / 2 shows 50
        // %; when a menu with 4 categories then arrives, needCountLoad becomes 6 and 2 * 100 / 6
        // shows 33 %.
        countLoad++;
        percent.setText((countLoad*100)/needCountLoad + " %");
        // Until the menu list has arrived, two early completions must not open the main screen;
        // an empty menu leaves needCountLoad at FIX_COUNT_LOAD, so the flag marks its arrival.
        if(!isMenuLoaded)
            return;
        // MainActivity opens only on exact equality, so if any counted request fails, the splash
        // stays on the offline view.
        if(countLoad==needCountLoad){
            openMainActivity(true);
        }
    }

    /**
     * The argument travels to MainActivity as the "timeout" extra: it is true from the fallback
     * path and false from a direct open.
     */
    private void openMainActivity(boolean isOldApi1) {
        Log.d("openMainActivity", isOpenMainActivity);
        if(isOpenMainActivity)
            return;
        isOpenMainActivity = true;
        Intent intent = new Intent(this, MainActivity.class);
        Intent intent_from = getIntent();
        // Any "screen_open" value in the launching intent is passed on to MainActivity.
        if(intent_from.getExtras()!=null)
            intent.putExtra("screen_open", intent_from.getExtras().getString("screen_open"));
        intent.putExtra("timeout", isOldApi1);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }
}
