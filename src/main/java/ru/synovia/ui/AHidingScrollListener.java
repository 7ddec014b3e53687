/*
 * Moves a toolbar up and off the screen as content scrolls down, and back down as content scrolls
 * up, driven by the per-event deltas that subclasses pass to scrollToolbar. Status bar and toolbar
 * colours are animated between MainActivity.mainColor and transparent. The flags isShowStatus,
 * isShowToolbar, isAnimStatus and isAnimToolbar are shared by the scroll logic and the animation
 * callbacks, so a new tint does not start while one is running. Subclasses supply startShow,
 * endShow and isVisibleStatusBar.
 */
package ru.synovia.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrovia.russiatv1.R;

import ru.synovia.utils.Utils;

import trikita.log.Log;

import torrovia.ru.russiatvdemand.MainActivity;

public abstract class AHidingScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Resting Y of the toolbar, set to the status bar height so the toolbar sits just below the
     * status bar.
     */
    protected float toolbarY = 0.0f;

    protected View mToolbar;

    protected MainActivity mActivity;

    protected boolean isShowStatus = true;
    protected boolean isShowToolbar = true;
    /**
     * Set to true while a tint animation runs and cleared in its end callback; scrollToolbar
     * checks these before starting another tint.
     */
    protected boolean isAnimStatus;
    protected boolean isAnimToolbar;
    protected boolean isHideStatusBar = true;

    /**
     * Zero until the first scroll; see scrollToolbar.
     */
    protected int mOffsetHide;
    protected int scrollY = 0;

    private final View mViewAfterHide;


    public AHidingScrollListener(Activity activity, final View toolbar, View viewAfterHide, boolean isHideStatusBar) {
        this.mActivity = (MainActivity) activity;
        mToolbar = toolbar;
        mViewAfterHide = viewAfterHide;
        this.isHideStatusBar = isHideStatusBar;

        toolbarY = Utils.getStatusBarHeight(mActivity);
    }


    protected void scrollToolbar(int dy) {
        // scrollY is the running total of dy. It is clamped at 0 so an overscroll at the top
        // cannot push it negative.
        scrollY += dy;

        // fix для свайпания когда мы проскроллили на самый верх
        if (scrollY < 0) {

            scrollY = 0;
        }

        // Computed lazily because view heights are 0 before layout. If the result is exactly 0 it
        // is recomputed on the next call. Example: a 300 px view with 28 dp = 56 px gives 244.
        if (mOffsetHide == 0) {

            // можно ли будет скрыть
            mOffsetHide = mViewAfterHide.getHeight() - Utils.dptopx(mActivity,28);
        }

        // свайпаем вверх
        if (dy < 0) {

                // если тулбар сдвинут выше своей позиции
                if ((int) toolbarY > (int) mToolbar.getY()) {

                    // подъезжаем к самому верху
                    if (mToolbar.getY() - dy > toolbarY) {

                        Log.d("toolbar 1 ", toolbarY, isShowToolbar, isShowStatus, isAnimStatus, isAnimToolbar);

                        mToolbar.setY(toolbarY);

                        Log.d((!isShowStatus && !isAnimStatus), (!isShowStatus || !isAnimStatus), !isShowStatus && !isAnimStatus);

                        // если показать еще не показано
                        if (isShowToolbar && !isShowStatus && !isAnimStatus) {
                            showStatusBars();
                            isShowStatus = true;

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(MainActivity.mainColor));
                        }
                    }

                    // ехаем вверх
                    else {

                        Log.d("toolbar 2 ", mToolbar.getY() - dy);
                        mToolbar.setY(mToolbar.getY() - dy);
                    }

                }

                else if (scrollY < mOffsetHide - toolbarY - mToolbar.getHeight()) {

                    // isShowToolbar becomes true again only when the tintAllBars animation ends,
                    // so this block runs once per hide.
                    if (!isShowToolbar && !isAnimToolbar) {
                        endShow();
                        tintAllBars();
                        Log.d("toolbar 3 ", toolbarY);
                        mToolbar.setY(toolbarY);
                    }
                }
        }


        // ехаем ниже
        else {

                // This branch also handles dy == 0.
                if (scrollY > mOffsetHide - toolbarY - mToolbar.getHeight()) {

                    // сдвигаем тулбар вверх
                    if (mToolbar.getY() + mToolbar.getHeight() > toolbarY) {

                        Log.d("toolbar 4 ", mToolbar.getY() - dy);

                        // Keeps the toolbar from moving past fully hidden, where its Y equals
                        // minus its height.
                        if (mToolbar.getY() - dy > -mToolbar.getHeight()) {

                            mToolbar.setY(mToolbar.getY() - dy);
                        }
                        else {

                            mToolbar.setY(-mToolbar.getHeight());
                        }

                        if (!isAnimStatus && isShowStatus) {
                            hideStatusBars();
                            isShowStatus = false;
                        }
                    }
                    // скрыто
                    else {

                        // Runs on every further downward scroll while the toolbar stays hidden, so
                        // startShow may be called repeatedly.
                        isShowToolbar = false;
                        mToolbar.setBackgroundColor(mActivity.getResources().getColor(MainActivity.mainColor));
                        startShow();
                    }

                }
        }
    }

    public abstract void startShow(); // скрыто можно показать

    public abstract void endShow();  // Уже показано

    public abstract void isVisibleStatusBar(boolean b);


    /**
     * Fades the status bar from transparent to the main colour.
     */
    protected void hideStatusBars() {


        isVisibleStatusBar(true);

        int fromColor = mActivity.getResources().getColor(R.color.transparent);
        int toColor = mActivity.getResources().getColor(MainActivity.mainColor);
        tintStatusBar(fromColor, toColor);
    }

    /**
     * Fades the status bar from the main colour to transparent.
     */
    protected void showStatusBars() {



        Log.d("showStatusBars");
        isVisibleStatusBar(false);

        int fromColor = mActivity.getResources().getColor(MainActivity.mainColor);
        int toColor = mActivity.getResources().getColor(R.color.transparent);
        tintStatusBar(fromColor, toColor);
    }


    private void tintStatusBar(final int statusBarColor, final int statusBarToColor) {

        // When status bar hiding is off, no animation starts and isAnimStatus stays false.
        if (!isHideStatusBar) return;
        // tint
        isAnimStatus = true;
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    // setStatusBarColor needs API 21. On older versions the animator still runs
                    // and still holds isAnimStatus for its 300 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        float position = valueAnimator.getAnimatedFraction();
                        int blended = blendColors(statusBarColor, statusBarToColor, position);
                        mActivity.getWindow().setStatusBarColor(blended);
                    }
                }
            });

            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    isAnimStatus = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            anim.setDuration(300).start();

    }

    /**
     * Fades the toolbar background from the main colour to transparent, and the status bar to
     * transparent, or keeps it at the main colour when status bar hiding is off. When it ends,
     * every show flag is set.
     */
    protected void tintAllBars() {

        final int statusBarColor, toolbarColor, toolbarToColor, statusBarToColor;

        isAnimToolbar = true;
        isVisibleStatusBar(false);

        statusBarColor = mActivity.getResources().getColor(MainActivity.mainColor);
        toolbarColor = mActivity.getResources().getColor(MainActivity.mainColor);

        if (isHideStatusBar) statusBarToColor = mActivity.getResources().getColor(R.color.transparent);
        else statusBarToColor = mActivity.getResources().getColor(MainActivity.mainColor);

        toolbarToColor = mActivity.getResources().getColor(R.color.transparent);

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float position = valueAnimator.getAnimatedFraction();

                int blendedStatus = blendColors(statusBarColor, statusBarToColor, position);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    mActivity.getWindow().setStatusBarColor(blendedStatus);
                }

                int blendedToolbar = blendColors(toolbarColor, toolbarToColor, position);
                ColorDrawable toolbarDrawable = new ColorDrawable(blendedToolbar);

                // A new ColorDrawable is set on every animation frame.
                mToolbar.setBackgroundDrawable(toolbarDrawable);
            }
        });

        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                isAnimToolbar = false;
                isShowToolbar = true;
                isShowStatus = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.setDuration(300).start();

    }

    /**
     * Interpolates each ARGB channel linearly and truncates the result to int. Example: alpha from
     * 255 to 0 at ratio 0.25 gives 0*0.25 + 255*0.75 = 191.25, which becomes 191.
     */
    private int blendColors(int from, int to, float ratio) {

        final float inverseRatio = 1f - ratio;
        final float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
        final float g = Color.green(to) * ratio + Color.green(from) * inverseRatio;
        final float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;
        final float a = Color.alpha(to) * ratio + Color.alpha(from) * inverseRatio;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }
}
