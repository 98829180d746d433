/*
 * Banner loader subclass that only forwards both constructors unchanged.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.weltalin.ad.sdk.core.listener.BannerAdListener;
import com.weltalin.ad.sdk.enums.AdSize;

public class BannerAdLoader_wa extends BannerAdLoader {

    /**
     * Delegates to the screen-width constructor, so a null or non-LinearLayout container throws
     * IllegalArgumentException.
     */
    public BannerAdLoader_wa(Activity activity, long adSourceId, ViewGroup container, BannerAdListener listener) {
        super(activity, adSourceId, container, listener);
    }

    /**
     * Width <=0 becomes screen width, and landscape caps it at 1080.
     */
    public BannerAdLoader_wa(Activity activity, long adSourceId, ViewGroup container, int width, AdSize size, BannerAdListener listener) {
        super(activity, adSourceId, container, width, size, listener);
    }
}
