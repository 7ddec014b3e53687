/*
 * Fades views in and out with 150 ms alpha animations, and schedules delayed fade-outs through
 * Handlers kept in each view's tags. A delayed fade-out posts a FadeOutRunnable, which calls
 * animFadeOut. Its handler is saved under the handlerOut or handlerIn tag, so a later animFadeIn
 * can clear that handler's queue and cancel the pending fade-out. Visibility is the state the
 * calls share: fade-in skips views that are already VISIBLE, and fade-out skips views that are
 * already GONE.
 */
package ru.selrevio;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.torrovia.russiatv1.R;

import trikita.log.Log;

public class LBAnimation {

    private static final int durationAnim = 150;
    private View view;

    /**
     * Only VISIBLE gives true; INVISIBLE and GONE both give false.
     */
    public static boolean checkVisibleView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return true;
        } else
            return false;
    }

    public static void animFadeIn(final View view) {
        Log.d("animFadeIn");
        // removeCallbacksAndMessages(null) drops everything queued on the handler, so a
        // FadeOutRunnable queued by either scheduling method cannot hide the view just after it
        // appears.
        Handler hand = (Handler) view.getTag(R.integer.handlerOut);
        if (hand != null) {
            hand.removeCallbacksAndMessages(null);
        }

        Handler handeIn = (Handler) view.getTag(R.integer.handlerIn);
        if (handeIn != null) {
            handeIn.removeCallbacksAndMessages(null);
        }


        // Cancelling comes before this check, so calling on a view that is already visible still
        // clears its pending fade-out timers.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        AlphaAnimation animation;
        animation = new AlphaAnimation(0, 1);
        animation.setDuration(durationAnim);

        // The view becomes visible only once the animation actually starts
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);


    }

    /**
     * Each call goes through animFadeIn first, which clears the handlerIn queue, and then posts a
     * new 5000 ms fade-out, so repeated calls restart the countdown.
     */
    public static void animFadeInAndOutWithDelay(View view) {

        Log.d("animFadeInAndOutWithDelay");
        animFadeIn(view);
        Handler handler = (Handler) view.getTag(R.integer.handlerIn);
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new FadeOutRunnable(view), 5000);
        // Storing the handler lets the next call reuse it and lets animFadeIn cancel it.
        view.setTag(R.integer.handlerIn, handler);
    }

    public static void animFadeOut(final View view) {
        Log.d("animFadeOut");
        // An INVISIBLE view still animates: the listener sets it VISIBLE at the start and GONE at
        // the end.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        AlphaAnimation animation;
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(durationAnim);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public static void animFadeOutWithDelayShort(View view) {
        Log.d("animFadeOutWithDelayShort");
        animFadeOutWithDelayCustom(view, 1500);
    }

    public static void animFadeOutWithDelayLong(View view) {
        Log.d("animFadeOutWithDelayLong");
        animFadeOutWithDelayCustom(view, 3000);
    }

    /**
     * Earlier posts on this handler are not removed here, so two calls queue two fade-outs;
     * whichever runs after the view is GONE returns early.
     */
    public static void animFadeOutWithDelayCustom(View view, int millis) {
        Log.d("animFadeOutWithDelayCustom");
        Handler handler = (Handler) view.getTag(R.integer.handlerOut);
        if (handler == null) {
            handler = new Handler();

        }
        handler.postDelayed(new FadeOutRunnable(view), millis);
        view.setTag(R.integer.handlerOut, handler);
    }

    /**
     * Holds the view so the handler can call animFadeOut on it when the delay ends.
     */
    static class FadeOutRunnable implements Runnable {
        private final View view;

        FadeOutRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            animFadeOut(view);
        }
    }

}
