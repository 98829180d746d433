/*
 * Wraps PinnedHeaderExpandableListView in PullToRefreshBase. The base class gets the inner list
 * from createRefreshableView. Before it lets a vertical pull begin, it asks the two isReadyFor
 * methods whether the list sits exactly at its top or bottom edge. The constructors only pass
 * through to the base class.
 */
package com.elbezo.shareparking.thirdparty.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elbezo.shareparking.widget.PinnedHeaderExpandableListView;

/**
 * A {@link PinnedHeaderExpandableListView} which can be pulled-down to refresh, or pushed-up to load more.
 */
public class PullToRefreshPinnedHeaderExpandableListView extends PullToRefreshBase<PinnedHeaderExpandableListView> {

	public PullToRefreshPinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshPinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshPinnedHeaderExpandableListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	public PullToRefreshPinnedHeaderExpandableListView(Context context, Mode mode) {
		super(context, mode);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected PinnedHeaderExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// Passing attrs lets the XML attributes of this view also configure the inner list.
		PinnedHeaderExpandableListView elv = new PinnedHeaderExpandableListView(context, attrs);
		return elv;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
		// getChildAt takes an index among visible children, so the adapter position is shifted:
		// first visible 5 and last visible 12 give child 7.
		View linearLayoutChild = (View) mRefreshableView.getChildAt(lastVisiblePosition - mRefreshableView.getFirstVisiblePosition());
		
		// Only when the last adapter item is on screen and its bottom is inside the bottom padding
		// can a pull from the end start; an empty list returns false.
		if (null != linearLayoutChild && lastVisiblePosition >= mRefreshableView.getCount() - 1) {
			return linearLayoutChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
		}
		
		return false;
	}

	@Override
	protected boolean isReadyForPullStart() {
		View firstVisibleChild = mRefreshableView.getChildAt(0);
		// An empty list has no child, so a pull from the start is always allowed.
		if (null == firstVisibleChild) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& firstVisibleChild.getTop() >= mRefreshableView.getPaddingTop();
	}
	
}
