/*
 * Wraps one loaded feed ad object with its platform and a lazily created extra map, and builds or
 * renders its view through AdPlatformLoaderFactory. For Mintegral the map carries state between
 * calls: getAdView stores the produced view in it, and render reads a handler from it, so that
 * handler must be placed in the map before render.
 */
package com.weltalin.ad.sdk.core.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.interfaces.AdPlatformLoaderFactory;

import java.util.HashMap;
import java.util.Map;

public class SingleFeedAd {

    /**
     * Public so callers can put the Mintegral handler into getExtra() before render; other
     * platforms never read it.
     */
    public static final String KEY_HANDLER = "KEY_HANDLER";
    private static final String KEY_FEED_VIEW = "KEY_FEED_VIEW";

    private Object ad;
    private AdPlatformEnum platform;
    private Map<String, Object> extra;

    public SingleFeedAd(Object ad, AdPlatformEnum platform) {
        this(ad, platform, null);
    }

    public SingleFeedAd(Object ad, AdPlatformEnum platform, @Nullable Map<String, Object> extra) {
        this.ad = ad;
        this.platform = platform;
        this.extra = extra;
    }

    public Object getAd() {
        return ad;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }

    public AdPlatformEnum getPlatform() {
        return platform;
    }

    public void setPlatform(AdPlatformEnum platform) {
        this.platform = platform;
    }

    /**
     * Creates the map on first access, so this never returns null and callers may put into it
     * directly.
     */
    public Map<String, Object> getExtra() {
        if (extra == null) {
            extra = new HashMap<>();
        }
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    /**
     * 获取广告view
     */
    public View getAdView(Context context) {
        View adFeedView = AdPlatformLoaderFactory.getAdFeedView(platform, context, ad, getExtra());
        // extra is non-null here because getExtra() ran on the line above; a null view is not
        // stored.
        if (platform == AdPlatformEnum.PLATFORM_MINTEGRAL && adFeedView != null) {
            extra.put(KEY_FEED_VIEW, adFeedView);
        }
        return adFeedView;
    }

    /**
     * 渲染广告
     */
    public void render(ViewGroup viewContainer) {
        if (ad == null) {
            return;
        }
        // Non-Mintegral platforms always render with a null handler.
        Object handler = null;
        if (platform == AdPlatformEnum.PLATFORM_MINTEGRAL) {
            handler = getExtra().get(KEY_HANDLER);
        }
        AdPlatformLoaderFactory.render(platform, viewContainer, ad, handler);
    }
}
