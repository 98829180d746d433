/*
 * Callback with one no-argument method for announcing a refresh.
 */
package com.elbezo.shareparking.widget;

public interface OnRefreshListener { 
	public void onRefresh();
}
