/*
 * Supplies fragments and their tab titles to a pager from two parallel lists. The lists belong to
 * the caller and are kept by reference.
 */
package com.elbezo.shareparking.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabStripPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private List<String> titles;
	
	public TabStripPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = new ArrayList<>();
		this.titles = new ArrayList<>();
		
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// The page count is the size of the shorter list, so an extra fragment or title is
		// ignored. For example, 3 fragments with 2 titles give 2 pages.
		int t = titles.size();
		int f = fragments.size();
		return t > f ? f : t;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

}
