/*
 * Resizes the first child of an activity's content frame so it fits above the soft keyboard. A
 * global layout listener reads the window's visible height on every layout pass. When that height
 * changes, it sets the child's height either to the visible height or back to the tallest height
 * the child has had.
 */
package com.elbezo.shareparking.views;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizeHelper {

    /**
     * Starts at 0, so the first nonzero reading always applies a height.
     */
    private int usableHeightPrevious;
    private View childOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;
	private int maxUsableHeight;


    /**
     * Needs the content view already set; with no child, childOfContent is null and the listener
     * registration fails.
     */
    private KeyboardResizeHelper(Activity activity) {

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);

        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    public static void assistActivity(Activity activity) {
        new KeyboardResizeHelper(activity);
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private void possiblyResizeChildOfContent() {
    	
    	int currentHeight=childOfContent.getHeight();
    	if(maxUsableHeight<currentHeight){
    		maxUsableHeight=currentHeight;
    	}
    	
        int usableHeightNow = computeUsableHeight();
        // Skipping unchanged heights stops the requestLayout below, which brings another layout
        // pass, from looping.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // With root 1920 and visible 1000, the difference of 920 exceeds 480, so the height
            // becomes 1000. Visible 1800 gives 120, which restores the maximum.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = maxUsableHeight;
            }
            
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

}
