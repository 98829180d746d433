/*
 * Subclass of RefreshLayout that adds no behaviour. Its three constructors only forward to the
 * matching superclass constructors.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The refresh layout of the account tab.
 */
public class MineSpecialRefreshLayout extends RefreshLayout {

    public MineSpecialRefreshLayout(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one used when the view is inflated from XML.
     */
    public MineSpecialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineSpecialRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
