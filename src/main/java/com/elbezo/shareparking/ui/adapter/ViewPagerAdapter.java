/*
 * Pages plain views in a ViewPager. instantiateItem adds the stored view for a position to the
 * container and returns that same view as its key, isViewFromObject compares by identity, and
 * destroyItem removes the view. Pages can be appended or replaced, and each change is followed by
 * notifyDataSetChanged.
 */
package com.elbezo.shareparking.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> pages = new ArrayList<>();
	private List<String> titles = new ArrayList<>();

	public ViewPagerAdapter() {

	}

	/**
	 * Titles are optional. Without them the title list stays empty, so getPageTitle must not be
	 * called.
	 */
	public ViewPagerAdapter(List<View> pages, List<String> titles) {
		this(pages);
		if (titles != null)
			this.titles = titles;
	}
	
	public ViewPagerAdapter(List<View> pages) {
		// The caller's list is stored rather than copied, so addPages and resetPages change that
		// same list.
		this.pages = pages;
	}
	
	public void addPages(List<View> pages) {
		this.pages.addAll(pages);
		notifyDataSetChanged();
	}
	
	public void resetPages(List<View> pages) {
		this.pages.clear();
		this.pages.addAll(pages);
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
