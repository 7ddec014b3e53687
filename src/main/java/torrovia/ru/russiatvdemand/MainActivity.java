/*
 * Hosts a three-tab bottom-bar screen that swaps a home, TV-programme and favorites fragment into
 * one container. When a saved "playerOpen" flag is set, it reopens the video player from saved
 * preferences instead and builds no UI. onCreate registers the fragment manager with
 * FragmentController, sizes the container around the navigation bar measured by
 * getNavigationBarSize, and attaches tab listeners that update the static mainColor and the
 * background view behind the bar. showBottomBar and hideBottomBar slide the bar in and out,
 * sharing the animstart flag so that only one slide runs at a time. Activity results are passed on
 * to whichever fragments are visible.
 */
package torrovia.ru.russiatvdemand;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lapism.searchview.SearchView;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.List;

import ru.synovia.Application;
import ru.synovia.PlayerActivity;
import ru.synovia.fragments.BaseFragment;
import ru.synovia.fragments.FavoritFragment;
import ru.synovia.fragments.MainFragment;
import ru.synovia.fragments.TvpsFragment;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {
	/**
	 * Static, so the colour picked by the last tab carries over to a new instance; onCreate resets
	 * it to the home colour only when there is no saved state.
	 */
	public static int mainColor = R.color.tab_main;
	private boolean timeout;
	private BaseFragment mainFragment, tvpsFragment, favoriteFragment;
	private FirebaseAnalytics mFirebaseAnalytics;
	private BottomBar bottomBar;
	/**
	 * Extent of the system navigation bar as measured by getNavigationBarSize, or (0,0) when none
	 * is found; it decides both the container margin and whether hideBottomBar shows the
	 * background view.
	 */
	private Point sizeNavvigationBar;
	private View progress;
	/**
	 * True while a show or hide slide is running; both methods check it, so a call made during a
	 * slide is ignored rather than queued.
	 */
	private boolean animstart;
	private View backgroundNavigation;
	private boolean isFirstRun = true;

	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping the base context lets the Calligraphy library apply its font settings to the
		// views this activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Portrait is forced only when Utils.getSmallWidth reports under 595, and the request is
		// made before super.onCreate.
		if(Utils.getSmallWidth(this)<595)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		timeout = getIntent().getBooleanExtra("timeout", false);
		String tokenPreference = Utils.getSharedPreferences(this).getString("token_firebase", "");
		final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d("token", refreshedToken);
		tokenPreference.equals(refreshedToken);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		((Application) getApplication()).getTrackerApp();
		String screenOpen = "";
		Intent intent = getIntent();
		// screen_open stays "" when there are no extras; if extras exist without that key,
		// Bundle.getString gives null, and that null is what reaches MainFragment.
		if (intent.getExtras() != null) {
			screenOpen = intent.getExtras().getString("screen_open");
			Log.d("screen", screenOpen);
		}
		// The flag is cleared with commit before the player opens, so the next launch takes the
		// normal branch; in this branch setContentView never runs and bottomBar,
		// backgroundNavigation and sizeNavvigationBar stay null.
		if(Utils.getSharedPreferences(this).getBoolean("playerOpen",false)){
			Utils.getSharedPreferencesEditor(this).putBoolean("playerOpen",false).commit();
			// Each value is read from preferences with a fallback of 0 or "", and the fifth
			// argument is a fixed literal.
			PlayerActivity.openVideo(MainActivity.this, Utils.getSharedPreferences(this).getInt("idForMediascope",0),Utils.getSharedPreferences(this).getString("url_stream",""),
					Utils.getSharedPreferences(this).getString("title",""),Utils.getSharedPreferences(this).getString("share",""),
					"0"+"$"+"0",
					Utils.getSharedPreferences(this).getString("brandId",""));
		}else{
			setContentView(R.layout.activity_main);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			// The up arrow is shown only if the back stack already has entries when the activity
			// is created, as after recreation.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			SearchView searchView = (SearchView) findViewById(R.id.searchView);
			final int statusBarHeight = Utils.getStatusBarHeight(this);
			// The search view is moved down by the status bar height so that it starts below the
			// status bar.
			searchView.setY(statusBarHeight);

			backgroundNavigation = findViewById(R.id.background_navigation);

			// FragmentController needs the manager and activity before any newFragment call below.
			FragmentController.setVars(getSupportFragmentManager(), this);

			// All three fragments are created on every onCreate, but only the home one is added,
			// and only on a fresh start; after recreation the fragment manager restores what was
			// shown.
			mainFragment = MainFragment.newInstance(timeout, screenOpen);
			tvpsFragment = new TvpsFragment();
			favoriteFragment = new FavoritFragment();

			if (savedInstanceState == null) {
				mainColor = R.color.tab_main;
				FragmentController.newFragment(mainFragment, R.layout.fragment_main, false);
			}

			sizeNavvigationBar = getNavigationBarSize();


			// The bottom margin is zero on screens where Utils.is600 holds or when either
			// navigation bar side measured 0; otherwise Utils.dptopx(this, 48) leaves room at the
			// bottom of the container.
			if (Utils.is600(this) || sizeNavvigationBar.x==0 || sizeNavvigationBar.y==0) {
				FrameLayout container = (FrameLayout) findViewById(R.id.container);
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
				marginLayoutParams.setMargins(0, 0, 0, 0);
			} else {
				FrameLayout container = (FrameLayout) findViewById(R.id.container);
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
				marginLayoutParams.setMargins(0, 0, 0, Utils.dptopx(this, 48));
			}

			backgroundNavigation.setBackgroundResource(mainColor);

			bottomBar = (BottomBar) findViewById(R.id.bottomBar);
			// Posting delays attaching the select listener until the bar has run its queued work,
			// which is why its first callback is skipped.
			bottomBar.post(new Runnable() {
				@Override
				public void run() {
					bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
						@Override
						public void onTabSelected(@IdRes int tabId) {
							// the first callback comes from the initial tab setup, not from the user
							if (isFirstRun) {
								isFirstRun = false;
								return;
							}
							// Each case sets mainColor before the swap, and the background is
							// updated after the switch; an unknown id leaves the colour unchanged.
							switch (tabId) {
								case R.id.tab_home:
									mainColor = R.color.tab_main;
									FragmentController.newFragment(mainFragment, R.layout.fragment_main, false);
									mainFragment.scrollUp();
									break;
								case R.id.tab_tvprogramm:
									mainColor = R.color.tab_tvps;
									FragmentController.newFragment(tvpsFragment, R.layout.fragment_tvps, false);
									tvpsFragment.scrollUp();
									break;
								case R.id.tab_favorites:
									mainColor = R.color.tab_favorite;
									FragmentController.newFragment(favoriteFragment, R.layout.fragment_favorite, false);
									favoriteFragment.scrollUp();
									break;
							}
							backgroundNavigation.setBackgroundResource(mainColor);
						}
					});
				}
			});

			// Reselecting a tab clears the back stack before reinstalling that tab's root
			// fragment, so tapping the active tab returns to its top; any other id only scrolls
			// the visible fragment up.
			bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
				@Override
				public void onTabReSelected(@IdRes int tabId) {
					switch (tabId) {
						case R.id.tab_home:
							FragmentController.clearBackStack();
							mainColor = R.color.tab_main;
							FragmentController.newFragment(mainFragment, R.layout.fragment_main, false);
							mainFragment.scrollUp();
							break;
						case R.id.tab_tvprogramm:
							FragmentController.clearBackStack();
							mainColor = R.color.tab_tvps;
							FragmentController.newFragment(tvpsFragment, R.layout.fragment_tvps, false);
							tvpsFragment.scrollUp();
							break;
						case R.id.tab_favorites:
							FragmentController.clearBackStack();
							mainColor = R.color.tab_favorite;
							FragmentController.newFragment(favoriteFragment, R.layout.fragment_favorite, false);
							favoriteFragment.scrollUp();
							break;
						default:
							BaseFragment currentFragment = (BaseFragment) getVisibleFragment();
							if (currentFragment != null) {
								currentFragment.scrollUp();
							}
					}
					backgroundNavigation.setBackgroundResource(mainColor);
				}

			});
		}
	}
	/**
	 * Returns the first non-null fragment that is visible, in the manager's list order, or null
	 * when none is.
	 */
	public Fragment getVisibleFragment(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		if(fragments != null){
			for(Fragment fragment : fragments){
				if(fragment != null && fragment.isVisible())
					return fragment;
			}
		}
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try{
			super.onSaveInstanceState(outState);
			// The action bar title is saved so that onRestoreInstanceState can set it again; if
			// the key is missing, getCharSequence returns null and the title is cleared.
			outState.putCharSequence("title", getSupportActionBar().getTitle());
		}catch(IllegalStateException e){

		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		getSupportActionBar().setTitle(savedInstanceState.getCharSequence("title"));
	}

	public void showBottomBar() {
		Log.d("showBottomBar");
		// The bar is made visible at the start and slides from Utils.dptopx(this, 64) down to 0
		// over 300 ms; the background view is hidden only at the end. For example, hide followed
		// at once by show: the show is dropped while animstart is still true.
		if (!animstart && bottomBar.getVisibility() != View.VISIBLE) {
			animstart = true;
			TranslateAnimation animate = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.ABSOLUTE, Utils.dptopx(this, 64),
					Animation.ABSOLUTE, 0);
			animate.setDuration(300);
			animate.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					bottomBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					backgroundNavigation.setVisibility(View.GONE);
					animstart = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			bottomBar.startAnimation(animate);
		}
	}

	public void hideBottomBar() {
		Log.d("hideBottomBar");
		// This mirrors showBottomBar. The background view appears at the start only when both
		// navigation bar sides are nonzero, so it fills the space the bar leaves, and the bar is
		// set to GONE when the slide ends.
		if (!animstart && bottomBar.getVisibility() != View.GONE) {
			animstart = true;
			TranslateAnimation animate = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, Utils.dptopx(this, 64));
			animate.setDuration(300);
			animate.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					if (MainActivity.this.sizeNavvigationBar.x!=0 && MainActivity.this.sizeNavvigationBar.y!=0) {
						backgroundNavigation.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottomBar.setVisibility(View.GONE);
					animstart = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			bottomBar.startAnimation(animate);
		}
	}


	/**
	 * Compares the usable display size with the real size, checking the right edge first. For
	 * example, usable 1794x1080 against real 1920x1080 gives (126,1080), and usable 1080x1920
	 * against real 1080x2040 gives (1080,120).
	 */
	public Point getNavigationBarSize() {
		Point appUsableSize = getAppUsableScreenSize(this);
		Point realScreenSize = Utils.getRealScreenSize(this);

		// navigation bar on the right
		if (appUsableSize.x < realScreenSize.x) {
			return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
		}

		// navigation bar at the bottom
		if (appUsableSize.y < realScreenSize.y) {
			return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
		}

		// navigation bar is not present
		return new Point();
	}

	/**
	 * Display.getSize can report less than the real screen when system bars take space, which is
	 * the difference getNavigationBarSize relies on.
	 */
	public Point getAppUsableScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button hides the keyboard and is then handled exactly like the back button.
		if (item.getItemId() == android.R.id.home) {
			Utils.hideKeyboard(this);
		}
		switch (item.getItemId()) {
			case android.R.id.home:
				Log.d("onBackPressed");
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every visible fragment gets the same result, not just the one that started the request.
		for (Fragment fragment: getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				Log.d(String.valueOf(fragment.getId()));
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
