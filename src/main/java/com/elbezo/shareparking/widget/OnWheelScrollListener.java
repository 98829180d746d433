package com.elbezo.shareparking.widget;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the user 
 * begins to scroll the wheel view. At this point user may scroll the 
 * view forever, so there is no opportunity to fetch additional data. 
 * <p>The onScrollingFinished() method is called when the user 
 * completed scrolling the wheel view. At this point the user finally 
 * decided to scroll the wheel to some specific item, so the listener 
 * should prepare for displaying data for centered item.  
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
