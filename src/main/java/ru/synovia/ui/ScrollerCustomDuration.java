/*
 * Scroller that stretches or shrinks each animation started through the five-argument startScroll
 * by a settable factor, leaving start points and distances untouched. Every constructor sets the
 * factor to 1, so durations stay as passed until setScrollDurationFactor is called.
 */
package ru.synovia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCustomDuration extends Scroller {
/**
 * Multiplier applied to every scroll duration; for example 3 turns a 250 ms request into 750 ms.
 */
private double mScrollFactor;

    public ScrollerCustomDuration(Context context) {
        super(context);
        mScrollFactor = 1;
    }


    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
        mScrollFactor = 1;
    }


    @SuppressLint("NewApi")
	public ScrollerCustomDuration(Context context,
                                                     Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
        mScrollFactor = 1;
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the received duration by the configured factor
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // No range check is made; the product is truncated toward zero, so 333 ms with factor 1.5
        // gives 499 ms.
        mScrollFactor = scrollFactor;
    }
}
