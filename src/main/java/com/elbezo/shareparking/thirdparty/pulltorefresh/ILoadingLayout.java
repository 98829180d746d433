/*
 * Defines the contract for a pull-to-refresh loading view. It has setters for the labels shown
 * while pulling, on release and while refreshing, and for the last-updated line. It also sets the
 * drawables for the pull and release states and the label typeface. It has no getters or state
 * changes; the implementing view decides when each label and drawable appears.
 */
package com.elbezo.shareparking.thirdparty.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	/**
	 * Set the label that is shown before pulling to refresh
	 * 
	 * @param pullLabel
	 *            - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the label that is shown when refreshing
	 * 
	 * @param refreshingLabel
	 *            - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label that is shown when releasing to refresh
	 * 
	 * @param releaseLabel
	 *            - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the label that shows the last update time.
	 * 
	 * @param label
	 *            - CharSequence to display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	 /** 
     * Set the Drawable to display in the View 
     *  
     * @param pullDrawable 
     *        - the Drawable to use when pull 
     * @param releaseDrawable 
     *        - the Drawable to use when release 
     */  
	public void setLoadingDrawable(Drawable pullDrawable, Drawable releaseDrawable);
	
	/**
	 * Set the Typeface of the labels
	 * 
	 * @param tf
	 *            - Typeface to use
	 */
	public void setTextTypeface(Typeface tf);
}
