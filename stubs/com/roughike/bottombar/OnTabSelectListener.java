// Stand-in for the bottom-bar library's tab select callback (not served by any registry here),
// written from MainActivity's use of it.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
