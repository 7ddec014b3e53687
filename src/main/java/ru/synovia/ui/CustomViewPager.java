package ru.synovia.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.antonyt.infiniteviewpager.InfiniteViewPager;

import java.lang.reflect.Field;

/**
 * Кастомный ViewPager с настраиваемой длительностью прокрутки.
 */
public class CustomViewPager extends InfiniteViewPager {
    private ScrollerCustomDuration mScroller = null;

    /**
     * Конструктор.
     *
     * @param context Контекст приложения
     */
    public CustomViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    /**
     * Конструктор.
     *
     * @param context Контекст приложения
     * @param attrs   Атрибуты
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Инициализация: подмена скроллера ViewPager через рефлексию.
     */
    private void postInitViewPager() {
        try {
            // Replaces ViewPager's private scroller so page animation length can be scaled; any
            // failure is ignored and keeps the default scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    /**
     * Установить коэффициент длительности прокрутки.
     *
     * @param scrollFactor Коэффициент длительности
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // Throws if the reflection in postInitViewPager failed and mScroller stayed null.
        mScroller.setScrollDurationFactor(scrollFactor);
    }
}
