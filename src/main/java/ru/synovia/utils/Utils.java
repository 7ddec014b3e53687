/*
 * Static helpers with no state of their own. Each one reads from the Context or Activity it is
 * given, so every call reflects the current configuration, display and network. They cover the
 * default preference store, dp width checks that match resource qualifiers, dp-to-px and status
 * bar sizes, the real display size, hiding the keyboard, a connectivity check and two duration
 * formats.
 */
package ru.synovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Static helpers of the app: the preference store, screen sizes, keyboard, network and durations.
 */
public class Utils {

    /** The app's one preference store; SharedPreferences are cached per name and thread-safe. */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Changes made through the returned editor take effect only once the caller commits or applies
     * them.
     */
    public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /** Agrees with the sw600dp resource qualifier. */
    public static boolean is600(Context context) {
        // Uses the smallest width, which does not change when the device rotates, so the answer
        // stays the same in both orientations.
        return getSmallWidth(context) >= 600;
    }

    /** Agrees with the w960dp resource qualifier. */
    public static boolean is960(Context context) {
        // Uses the current width, so the answer can change on rotation: a 600x1024 dp screen gives
        // true in landscape and false in portrait.
        return getWidth(context) >= 960;
    }

    /** Agrees with the w1280dp resource qualifier. */
    public static boolean is1280(Context context) {
        return getWidth(context) >= 1280;
    }

    /** Smallest screen width in dp. */
    public static int getSmallWidth(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    /** Current screen width in dp. */
    public static int getWidth(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, and then 0 px is returned
        // instead of throwing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dptopx(Context context, int dp) {
        // Rounds instead of truncating: 3 dp at density 1.5 is 4.5, which gives 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The whole display in px, system bars included. */
    public static Point getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getRealSize exists only from API 17. Older systems use getSize, which leaves out the
        // system decor, so the size there can be smaller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            display.getRealSize(size);
        else
            display.getSize(size);
        return size;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's token still identifies the window, so the
        // keyboard can be hidden.
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline, and so does an active
        // network that is not yet connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 2712 -> "45:12", 3723 -> "1:02:03", 59 -> "0:59". */
    public static String parseDurationToShort(int seconds) {
        // Locale.US keeps ASCII digits whatever the device language is, and seconds and minutes
        // are taken from the remainders.
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0)
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /** 2712 -> "45 мин", 3723 -> "1 ч 2 мин", 3600 -> "1 ч", 45 -> "45 сек"; seconds are dropped above a minute. */
    public static String parseDurationToLong(int seconds) {
        // Only hours and minutes are worked out, so any value under 60 falls through to the raw
        // seconds, and 0 gives 0 followed by the seconds unit.
        int h = seconds / 3600, m = seconds % 3600 / 60;
        if (h > 0)
            return m > 0 ? h + " ч " + m + " мин" : h + " ч";
        if (m > 0)
            return m + " мин";
        return seconds + " сек";
    }

    public static String getPackegeName(Context context) {
        return context.getPackageName();
    }
}
