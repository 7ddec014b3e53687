/*
 * Shows a static about screen; while it is visible the bottom bar is hidden and a close icon
 * replaces the back arrow, and onPause restores both.
 */
package ru.synovia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrovia.russiatv1.R;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle("О приложении");
        // Returns the kept view when the orientation has not changed, so no new inflate is needed;
        // the title is set either way.
        if (isNoRotated())
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_about, null);
        setPaddingTopRootView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        mActivity.hideBottomBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        mActivity.showBottomBar();
    }

    /**
     * Nothing here scrolls, so this hook does nothing.
     */
    @Override
    public void scrollUp() {

    }
}
