package ru.selrevio;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen helpers of the player.
 */
public class LBUtils {

    /** Screen height in px. */
    public static float getHeightScreen(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen width in px. */
    public static float getWidthScreen(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Long side over short side, e.g. 1920x1080 gives 1.78. */
    public static float getRatioScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Orientation doesn't change the result, since the longer side is always divided by the
        // shorter one.
        return (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Rounds to the nearest px, e.g. 3 dp at density 1.5 gives 4.5, which rounds to 5.
     */
    public static int dptopx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
