/*
 * Adapts views built by subclasses to a ViewPager. instantiateItem inflates a page through
 * createView, adds it to the container and returns the view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes it from the container.
 */
package com.elbezo.shareparking.views.banner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BannerAdapter extends PagerAdapter {
    public abstract View createView(LayoutInflater inflater, int position);

    /**
     * By default a pager position maps to itself.
     */
    public int getRealPosition(int position) {
        return position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View v = createView(inflater, position);
        container.addView(v);
        return v;
    }
}
