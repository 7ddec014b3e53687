/*
 * Feeds NestedScrollView vertical scroll deltas into the base class's toolbar hiding. With the
 * four-argument constructor it always does so; otherwise only when Utils.is600 returns false. The
 * bottom bar is hidden when y grows and shown otherwise, including when y is unchanged.
 */
package ru.synovia.ui;

import android.app.Activity;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import ru.synovia.utils.Utils;

import trikita.log.Log;

public abstract class HidingToolbarScrollViewListener extends AHidingScrollListener implements NestedScrollView.OnScrollChangeListener {

    private boolean mainScreen = false;

    public HidingToolbarScrollViewListener(Activity activity, View toolbar, View viewAfterHide) {
        super(activity, toolbar, viewAfterHide, true);

    }

    public HidingToolbarScrollViewListener(Activity activity, View toolbar, View viewAfterHide, boolean isHideStatusBar) {
        super(activity, toolbar, viewAfterHide, isHideStatusBar);

        mainScreen = true;
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int x, int y, int oldX, int oldY) {

        if (mainScreen || !Utils.is600(mActivity)) scrollToolbar(y - oldY);
        Log.d("hideBottomBar onScrollChange", oldY, y);
        if (oldY < y) mActivity.hideBottomBar();
        else mActivity.showBottomBar();
    }

}
