// Stand-in for the bottom-bar library's tab reselect callback (not served by any registry here),
// written from MainActivity's use of it.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabReselectListener {
    void onTabReSelected(@IdRes int tabId);
}
