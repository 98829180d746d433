package com.elbezo.shareparking.thirdparty.pulltorefresh.internal;

import android.view.View;

/**
 * Interface used internally to set the empty View of an {@link android.widget.AdapterView},
 * either through the standard call or through the internal empty View handling.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Two paths exist so the internal empty-view handling stays separate from the standard call.
	 */
	void setEmptyViewInternal(View emptyView);

	void setEmptyView(android.view.View emptyView);

}
