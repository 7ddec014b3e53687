/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each view is its own page key, so
 * isViewFromObject is an identity check. instantiateItem attaches the stored view and destroyItem
 * detaches it, while the view stays in pages for reuse.
 */
package ru.synovia.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    public List<View> pages = new ArrayList<>();

    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View pager, int position) {
        View v = pages.get(position);
        ((ViewPager) pager).addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
