/*
 * Hosts the message centre as two swipeable tabs, a NoticeFragment of type TAB_NOTICE and an
 * activity-notice list, with titles taken from a string array resource. The notice tab sets the
 * public hasRead flag after marking messages read, and leaving the screen then posts
 * MessageEvent(4). The read menu action asks the notice tab to mark all its messages read.
 */
package com.elbezo.shareparking.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.ui.adapter.TabStripPagerAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NoticeActivity extends BaseActivity {
	public static final int TAB_NOTICE = 1;
	public static final int TAB_ACTIVITY = 2;
	private PagerSlidingTabStrip tabStrip;
	private TabStripPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	public boolean hasRead = false;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, NoticeActivity.class);
	}

	private void initTabs() {
		setTitle("消息中心");
		List<String> titles = Arrays.asList(getResources().getStringArray(
				R.array.notice_nav));
		List<Fragment> fragments = new ArrayList<Fragment>();
		NoticeFragment noticeFrag = NoticeFragment.newInstance(TAB_NOTICE);
		Fragment activityFrag = NoticeActivityFragment.newInstance();

		fragments.add(noticeFrag);
		fragments.add(activityFrag);
		pagerAdapter = new TabStripPagerAdapter(getSupportFragmentManager(),
				fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		// Keeping as many pages offscreen as there are tabs means neither fragment is torn down
		// when the user switches tabs.
		viewPager.setOffscreenPageLimit(fragments.size());
		tabStrip.setViewPager(viewPager);
	}

	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
		viewPager = (ViewPager) findViewById(R.id.pager);
	}
	
	public void selectTab(int index){
		// Out-of-range indexes are clamped: with two tabs, 5 becomes 1 and -1 becomes 0.
		int count = viewPager.getAdapter().getCount();
		if(index>=count){
			index = count - 1;
		} else if(index < 0){
			index = 0;
		}		
		viewPager.setCurrentItem(index);
		// Every tab page is a Fragment, so the cast holds at any clamped index.
		Fragment f = (Fragment)pagerAdapter.instantiateItem(viewPager, index);
	}

	@Override
	public void onBackPressed() {
		// hasRead stays false unless the notice tab reported a successful read, so otherwise no
		// event is posted.
		if(hasRead){
			EventBus.getDefault().post(new MessageEvent(4));
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);
		initViews();
		initTabs();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_read:
			AppHelper.trackEvent(this, R.string.btn_message_read, null);
			// Only the first tab supports marking all read; the cast relies on page 0 being the
			// NoticeFragment added in initTabs.
			if (viewPager.getCurrentItem() == 0) {
				//新消息
				NoticeFragment noticeFrag = (NoticeFragment) pagerAdapter
						.instantiateItem(viewPager, viewPager.getCurrentItem());
				noticeFrag.markAllRead();
			}
			break;
		default:
			break;
		}
		// The base handling runs for every item, including the read action.
		return super.onMenuItemClick(item);
	}

	@Override
	public int getMenuResId() {
		return R.menu.action_read;
	}
}
