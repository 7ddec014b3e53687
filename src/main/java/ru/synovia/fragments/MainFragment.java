/*
 * Builds the home screen in onCreateView: it sizes the carousel, hooks the hiding toolbar, then
 * starts the data load and handles a pushed screen_open. loadData prefers a single MainApi call
 * that returns promoblocks, categories with their brands, and metadata, guarded by a 7 s timer.
 * The timer, the timeout argument, a stored server_status of 0, or a null or status-0 answer
 * switch to oldApi, which makes a MenuApi call and then one BrandsApi call per category. isOldApi
 * is the shared flag that keeps a late MainApi answer from overwriting that path. While the
 * fragment is resumed, a handler turns the carousel every 5 s, and the fifa metadata decides
 * whether the menu shows the fifa item and which fragment it opens.
 */
package ru.synovia.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrovia.russiatv1.R;

import java.util.ArrayList;
import java.util.List;

import ru.synovia.adapter.BrandsRecycleAdapter;
import ru.synovia.adapter.SlideImageViewPagerAdapter;
import ru.synovia.api.BrandApi;
import ru.synovia.api.BrandsApi;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.MainApi;
import ru.synovia.api.MenuApi;
import ru.synovia.api.PromoblocksApi;
import ru.synovia.api.RequestException;
import ru.synovia.model.BrandModel;
import ru.synovia.model.CategoriesModel;
import ru.synovia.model.CategoryModel;
import ru.synovia.model.MainModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.model.PromoblockModel;
import ru.synovia.ui.CustomViewPager;
import ru.synovia.ui.HidingToolbarScrollViewListener;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

import torrovia.ru.russiatvdemand.MainActivity;

/**
 * Home tab: the promo carousel under a transparent toolbar and one row of brands per category,
 * loaded from r1_main.json or, on timeout or server_status 0, from the older API.
 */
public class MainFragment extends BaseFragment {
    /** Values of metadata.fifaMode: FIfaFragment (videos) or FIfa2Fragment (broadcasts). */
    public static final String FIFA_MODE_VIDEOS = "1";
    public static final String FIFA_MODE_BROADCASTS = "2";

    private static final String TIMEOUT = "timeout";
    /**
     * Argument key, and also the intent extra that openScreen removes.
     */
    private static final String SCREEN_OPEN = "screen_open";
    /**
     * Carousel auto-advance period in ms.
     */
    private static final int SLIDE_DELAY = 5000;
    /** Width over height of a promo picture, as SlideImageViewPagerAdapter sizes it. */
    private static final float SLIDE_RATIO = 2.4285715F;

    /**
     * From the arguments; when true, loadData skips MainApi entirely.
     */
    private boolean timeout;
    private String screenOpen;
    /**
     * Set when the older API takes over, so MainApi callbacks that arrive afterwards are ignored;
     * loadData's MainApi path resets it.
     */
    private boolean isOldApi;
    /**
     * Last value reported by the scroll listener, which onResume uses to restore the toolbar as
     * the user left it.
     */
    private boolean isVivibleStatusbar;
    /**
     * Only MainApi metadata sets it, so it stays 0, and the fifa item stays hidden, until a
     * MainApi answer is shown.
     */
    private int fifaIsOn;
    private String fifaMode;
    /**
     * Shared by slideRunnable and timeoutRunnable.
     */
    private final Handler handler = new Handler();
    private NestedScrollView scrollView;
    private CustomViewPager carousel;
    private ViewGroup categories;
    private View internetOff;

    public MainFragment() {
    }

    public static MainFragment newInstance(boolean timeout, String screenOpen) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putBoolean(TIMEOUT, timeout);
        args.putString(SCREEN_OPEN, screenOpen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            timeout = getArguments().getBoolean(TIMEOUT);
            screenOpen = getArguments().getString(SCREEN_OPEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // When isNoRotated holds, the earlier rootView is returned as it is, with no new load and
        // no second openScreen.
        if (isNoRotated()) return rootView;
        rootView = inflater.inflate(R.layout.fragment_main, null);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        carousel = (CustomViewPager) rootView.findViewById(R.id.carousel);
        categories = (ViewGroup) rootView.findViewById(R.id.categories);
        internetOff = rootView.findViewById(R.id.internet_off);

        Point screen = Utils.getRealScreenSize(mActivity);
        // Landscape uses half the real screen height; portrait uses width over SLIDE_RATIO. For
        // example, 1080 px wide gives (int) 444.7 = 444 px.
        carousel.getLayoutParams().height = isLand() ? screen.y / 2 : (int) (screen.x / SLIDE_RATIO);
        carousel.setScrollDurationFactor(3);

        scrollView.setOnScrollChangeListener(new HidingToolbarScrollViewListener(mActivity, toolbar, carousel, !Utils.is600(mActivity)) {
            @Override
            public void startShow() {
            }

            @Override
            public void endShow() {
            }

            @Override
            public void isVisibleStatusBar(boolean vivibleStatusbar) {
                isVivibleStatusbar = vivibleStatusbar;
            }
        });

        rootView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetOff.setVisibility(View.GONE);
                loadData();
            }
        });
        // openScreen runs right after the load starts, without waiting for the home data.
        loadData();
        openScreen();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showLogo();
        // Transparent toolbar over the carousel unless the user had scrolled it away.
        if (isVivibleStatusbar) {
            changeColorStatusBar(MainActivity.mainColor);
            // Moves the toolbar up by its own height, out of view.
            toolbar.setY(-toolbar.getHeight());
        } else {
            changeColorStatusBar(R.color.transparent);
            setTransparentToolbar();
            // Placed below the status bar, because the transparent status bar leaves content drawn
            // under it.
            toolbar.setY(Utils.getStatusBarHeight(mActivity));
        }
        // Removing first means repeated resumes never run two slide chains; onPause stops the
        // chain.
        handler.removeCallbacks(slideRunnable);
        handler.postDelayed(slideRunnable, SLIDE_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(slideRunnable);
    }

    @Override
    public void scrollUp() {
        if (scrollView != null)
            scrollView.smoothScrollTo(0, 0);
    }

    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // A null adapter or a single slide leaves the carousel still but keeps the timer
            // going. With 4 slides, item 3 wraps to (3 + 1) % 4 = 0.
            int count = carousel.getAdapter() == null ? 0 : carousel.getAdapter().getCount();
            if (count > 1)
                carousel.setCurrentItem((carousel.getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, SLIDE_DELAY);
        }
    };

    private void showLogo() {
        String url = Utils.getSharedPreferences(mActivity).getString("logoUrl", "");
        // An unset logoUrl reads as the default "", which shows the app name instead of a logo.
        if (url.length() == 0) {
            setTitle(R.string.app_name);
            return;
        }
        setTitle("");
        ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
        logo.setVisibility(View.VISIBLE);
        Glide.with(mActivity).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(logo);
    }

    private void loadData() {
        setProgressLayout(true);
        // server_status defaults to 1 when it was never stored, so only a stored 0 or the timeout
        // argument goes straight to the older API.
        if (timeout || Utils.getSharedPreferences(mActivity).getInt("server_status", 1) == 0) {
            oldApi();
            return;
        }
        isOldApi = false;
        // Without an answer in 7 s the older API takes over, and a late answer is dropped.
        handler.postDelayed(timeoutRunnable, 7000);
        new MainApi<MainModel>(mActivity).request(new ICallBackTApi<MainModel>() {
            @Override
            public void onComplete(MainModel model, int code, MetadataModel metadata) {
                handler.removeCallbacks(timeoutRunnable);
                // The timer already started oldApi, so this late answer is dropped.
                if (isOldApi) return;
                if (model == null || model.metadataModel.server_status == 0) {
                    oldApi();
                    return;
                }
                setProgressLayout(false);
                setCarousel(model.promoblockModel);
                // Clearing first means a reload or a repeated onComplete replaces the rows rather
                // than appending to them.
                categories.removeAllViews();
                if (model.categoriesModel != null) {
                    // Brands come inline in this answer, so each row is filled as soon as it is
                    // added.
                    for (CategoriesModel category : model.categoriesModel)
                        setBrands(addRow(category.title, category.tags), category.brandModelList);
                }
                fifaIsOn = model.metadataModel.fifaIsOn;
                fifaMode = model.metadataModel.fifaMode;
                // Rebuilds the menu so onCreateOptionsMenu sees the new fifa values.
                mActivity.invalidateOptionsMenu();
                // When the fragment isn't resumed, onResume calls showLogo later anyway.
                if (isResumed()) showLogo();
            }

            @Override
            public void onException(RequestException e) {
                handler.removeCallbacks(timeoutRunnable);
                // Offline, the cached model came just before this: it stays on screen.
                if (isOldApi || categories.getChildCount() > 0) return;
                Log.e("MainApi", e.getMessage());
                setProgressLayout(false);
                internetOff.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fires once, 7 s after MainApi starts, unless a MainApi callback removes it first.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            oldApi();
        }
    };

    /** The data SplashActivity.loadToCash caches: promoblocks, menu, and each category's brands. */
    private void oldApi() {
        // Set before the requests, so any MainApi callback still in flight is ignored.
        isOldApi = true;
        // Runs alongside MenuApi; a failure is only logged and leaves the carousel as it was.
        new PromoblocksApi<ArrayList<PromoblockModel>>(mActivity).request(new ICallBackTApi<ArrayList<PromoblockModel>>() {
            @Override
            public void onComplete(ArrayList<PromoblockModel> result, int code, MetadataModel metadata) {
                setCarousel(result);
            }

            @Override
            public void onException(RequestException e) {
                Log.e("PromoblocksApi", e.getMessage());
            }
        });
        new MenuApi<ArrayList<CategoryModel>>(mActivity).request(new ICallBackTApi<ArrayList<CategoryModel>>() {
            @Override
            public void onComplete(ArrayList<CategoryModel> result, int code, MetadataModel metadata) {
                // Rows are added in menu order here, and each fills later through its own
                // BrandsApi answer, in whatever order those arrive.
                setProgressLayout(false);
                categories.removeAllViews();
                for (CategoryModel category : result)
                    loadBrands(addRow(category.title, category.tags), category.tags);
            }

            @Override
            public void onException(RequestException e) {
                Log.e("MenuApi", e.getMessage());
                setProgressLayout(false);
                internetOff.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A failure is only logged, so that row stays hidden.
     */
    private void loadBrands(final RecyclerView list, String tags) {
        new BrandsApi<ArrayList<BrandModel>>(mActivity).requestBrands(tags, 0, new ICallBackTApi<ArrayList<BrandModel>>() {
            @Override
            public void onComplete(ArrayList<BrandModel> result, int code, MetadataModel metadata) {
                setBrands(list, result);
            }

            @Override
            public void onException(RequestException e) {
                Log.e("BrandsApi", e.getMessage());
            }
        });
    }

    private void setCarousel(List<PromoblockModel> promoblocks) {
        // A null list leaves the current adapter in place.
        if (promoblocks != null)
            carousel.setAdapter(new SlideImageViewPagerAdapter(mActivity, promoblocks));
    }

    /** Adds a category row, hidden until its brands arrive; returns its brand list. */
    private RecyclerView addRow(final String title, final String tags) {
        // Inflated with categories as parent for its layout params but not attached; addView puts
        // it at the end, which keeps the request order.
        View row = LayoutInflater.from(mActivity).inflate(R.layout.item_main_category, categories, false);
        ((TextView) row.findViewById(R.id.category_title)).setText(title);
        row.findViewById(R.id.category_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The All button opens a BrandFragment for this row's title and tags.
                FragmentController.newFragment(new BrandFragment(title, tags), R.layout.fragment_brand, true);
            }
        });
        row.setVisibility(View.GONE);
        categories.addView(row);
        return (RecyclerView) row.findViewById(R.id.category_brands);
    }

    private void setBrands(RecyclerView list, List<BrandModel> brands) {
        list.setAdapter(new BrandsRecycleAdapter(brands));
        // An empty row stays hidden: CustomRecycleView's snapping needs items.
        ((View) list.getParent()).setVisibility(brands.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** screen_open from a push: a brand id opens that brand, once; anything else does nothing. */
    private void openScreen() {
        // The value is consumed up front, so it opens its brand at most once.
        String value = screenOpen;
        screenOpen = null;
        // A recreated MainActivity would hand the same value to its new MainFragment.
        mActivity.getIntent().removeExtra(SCREEN_OPEN);
        int brandId;
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing value
            // returns here too.
            brandId = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return;
        }
        new BrandApi<BrandModel>(mActivity).request(brandId, new ICallBackTApi<BrandModel>() {
            @Override
            public void onComplete(BrandModel brandModel, int code, MetadataModel metadata) {
                // A null brand from the API does nothing.
                if (brandModel != null) TvpsFragment.openBrand(brandModel);
            }

            @Override
            public void onException(RequestException e) {
                Log.e("BrandApi", e.getMessage());
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        // The item shows only when fifaIsOn is 1 and fifaMode is "1" or "2". For example, fifaIsOn
        // 1 with mode "3" hides it.
        menu.findItem(R.id.action_fifa).setVisible(fifaIsOn == 1
                && (FIFA_MODE_VIDEOS.equals(fifaMode) || FIFA_MODE_BROADCASTS.equals(fifaMode)));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                FragmentController.newFragment(new SearchFragment(), R.layout.fragment_search, true);
                return true;
            case R.id.action_about:
                FragmentController.newFragment(new AboutFragment(), R.layout.fragment_about, true);
                return true;
            case R.id.action_other_apps:
                FragmentController.newFragment(new OtherAppFragment(), R.layout.fragment_other_app, true);
                return true;
            case R.id.action_fifa:
                // The item is visible only for modes "1" and "2", so any mode other than "1" here
                // means "2".
                if (FIFA_MODE_VIDEOS.equals(fifaMode))
                    FragmentController.newFragment(new FIfaFragment(), R.layout.fragment_fifa, true);
                else
                    FragmentController.newFragment(new FIfa2Fragment(), R.layout.fragment_fifa2, true);
                return true;
            default:
                return false;
        }
    }
}
