/*
 * Base for fragments hosted in MainActivity that share its toolbar, status bar and bottom bar. The
 * static MainActivity.mainColor holds their color; it is picked from the selected tab after layout
 * and applied again on stop. Instances are retained, so rootView survives rotation. Subclasses
 * call super.onCreateView first, which prepares the toolbar but returns null, then inflate
 * rootView themselves unless isNoRotated allows reuse.
 */
package ru.synovia.fragments;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.Tracker;
import com.lapism.searchview.SearchView;
import com.roughike.bottombar.BottomBar;
import com.torrovia.russiatv1.R;

import ru.synovia.Application;
import ru.synovia.utils.Utils;

import trikita.log.Log;

import torrovia.ru.russiatvdemand.MainActivity;

public abstract class BaseFragment extends Fragment {
    protected static final String TAG = "BaseFragment";

    /**
     * Set in onAttach; the host must be a MainActivity or the cast throws.
     */
    protected MainActivity mActivity;

    protected ActionBar actionBar;
    protected Toolbar toolbar;

    private View progress;
    private SearchView mSearchView;
    protected View rootView;
    protected MenuItem mediaRouteMenuItem;
    /**
     * -1 matches no real orientation, so the first isNoRotated call records the actual one and
     * reports a change.
     */
    protected int orientation = -1;
    /**
     * Subclasses clear this to stop showBottomBar from revealing the bar.
     */
    protected boolean isNeedBottomBar = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps rootView and orientation across rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setY(Utils.getStatusBarHeight(mActivity));

        changeColorStatusBar(MainActivity.mainColor);
        setColorToolbar(MainActivity.mainColor);

        // Posted so it runs once the bottom bar reports its current tab. Positions 0, 1 and 2 map
        // to tab colors, and any other position keeps mainColor. Colors are applied again only
        // when the value changed.
        mActivity.findViewById(R.id.bottomBar).post(new Runnable() {
            @Override
            public void run() {
                int idButton = ((BottomBar) mActivity.findViewById(R.id.bottomBar)).getCurrentTabPosition();
                int tmp = MainActivity.mainColor;
                switch (idButton) {
                    case 0:
                        MainActivity.mainColor = R.color.tab_main;
                        break;
                    case 1:
                        MainActivity.mainColor = R.color.tab_tvps;
                        break;
                    case 2:
                        MainActivity.mainColor = R.color.tab_favorite;
                        break;
                }
                // The posted task may run after the fragment is detached, when getResources throws
                // IllegalStateException; the recolor is then skipped.
                try {
                    if (tmp != MainActivity.mainColor) {
                        changeColorStatusBar(MainActivity.mainColor);
                        setColorToolbar(MainActivity.mainColor);
                    }
                } catch (IllegalStateException e) {
                }
            }
        });

        return null;
    }

    protected void setPaddingTopRootView() {
        if (rootView != null)
            rootView.setPadding(0, Utils.getStatusBarHeight(mActivity), 0, 0);
    }

    /**
     * True only when rootView exists and the orientation equals the last one recorded. Portrait
     * followed by landscape returns false and records landscape, so the caller inflates again.
     */
    protected boolean isNoRotated() {
        if (orientation != mActivity.getResources().getConfiguration().orientation || rootView==null) {
            orientation = mActivity.getResources().getConfiguration().orientation;
            return false;
        }
        return true;
    }

    protected void setTitle(String title) {
        toolbar.setTitle(title);
    }

    protected void setTitle(int title) {
        toolbar.setTitle(title);
    }

    public void setProgressLayout(boolean visibility) {
        setProgressLayout(visibility, false);
    }

    /**
     * rootView must be a ViewGroup. The overlay's empty click listener swallows taps meant for the
     * content beneath, and backgroundBlack dims it with translucent black.
     */
    public void setProgressLayout(boolean visibility, boolean backgroundBlack) {
        if (visibility) {
            progress = mActivity.getLayoutInflater().inflate(R.layout.progress_layout, null, false);
            progress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });
            if (backgroundBlack)
                progress.setBackgroundColor(Color.parseColor("#60000000"));
            ((ViewGroup) rootView).addView(progress);
        } else
            ((ViewGroup) rootView).removeView(progress);
    }

    /**
     * color is a color resource id, not a color value; before Lollipop nothing happens, and
     * transparent is not applied on wide screens.
     */
    protected void changeColorStatusBar(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        if (color == R.color.transparent && Utils.is600(mActivity))
            return;
        Window window = mActivity.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(mActivity.getResources().getColor(color));
    }

    protected void setTransparentToolbar() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        Log.d("setTransparentToolbar");
        removeShadowToolbar();
    }

    protected void setColorToolbar(int color) {
        toolbar.setBackgroundColor(getResources().getColor(color));
        Log.d("setColorToolbar");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar.setElevation(6);
    }

    protected void removeShadowToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar.setElevation(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tints the reload button when the layout has one; layouts without it throw inside this
        // try and are skipped.
        try {
            ((AppCompatButton) rootView.findViewById(R.id.btn_reload)).setSupportBackgroundTintList(new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{
                            getResources().getColor(R.color.colorPrimary)
                    }
            ));
        } catch (Exception e) {
        }
        // The logo and the search view stay hidden while any such fragment is shown.
        toolbar.findViewById(R.id.logo).setVisibility(View.GONE);
        mSearchView = (SearchView) mActivity.findViewById(R.id.searchView);
        mSearchView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Restores the bottom bar, the colors and the toolbar shadow that a subclass may have
        // changed, such as the transparent toolbar of the video screens.
        super.onStop();
        showBottomBar();
        setColorToolbar(MainActivity.mainColor);
        changeColorStatusBar(MainActivity.mainColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar.setElevation(6);
    }

    public void showBottomBar() {
        if (mActivity == null)
            return;
        if (isNeedBottomBar)
            mActivity.showBottomBar();
    }

    public void hideBottomBar() {
        if (mActivity == null)
            return;
        mActivity.hideBottomBar();
    }

    View.OnTouchListener scrollListenerBottombar = new View.OnTouchListener() {
        // -10000 marks that the current gesture has no reference point yet.
        float oldY = -10000;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                oldY = -10000;
                return false;
            }
            // The first move after a down sets the reference, and later moves are measured against
            // it. From y 300, a move to 290 gives 10 and hides the bar, a move to 306 gives -6 and
            // shows it, and changes of 5 or less do nothing.
            if (oldY == -10000) {
                oldY = motionEvent.getY();
                return false;
            }
            Log.d("hideBottomBar2 oldY", oldY, motionEvent.getY());
            float difference = oldY - motionEvent.getY();
            if (difference < -5)
                showBottomBar();
            if (difference > 5)
                hideBottomBar();
            // Never consumes the event, so the scrolling view still handles it.
            return false;
        }
    };

    public boolean isLand() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public abstract void scrollUp();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        createMediaRouteMenuItem(menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    protected Tracker getTrackerApp() {
        return ((Application) mActivity.getApplication()).getTrackerApp();
    }

    /**
     * Empty hook called from onCreateOptionsMenu; subclasses may override it.
     */
    public void createMediaRouteMenuItem(Menu menu) {

    }

    public void reopen() {
    }
}
