/*
 * Contract each platform loader meets so AdPlatformLoaderFactory can create it by reflection, hand
 * it the activity, then delegate SDK init, loading and showing to it.
 */
package com.weltalin.ad.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import container.AdContainer;

import app.ad.config.AdConfigure;

import com.weltalin.ad.sdk.enums.AdType;

import java.util.Map;

public interface AdLoaderFactoryInterface {

    void setContext(Activity activity);

    void load(AdConfigure adConfigure, Map<String, Object> options, AdType adType, AdLoaderInterface adLoaderInterface);

    void show(AdConfigure adConfigure, Map<String, Object> options, AdType adType, AdContainer adContainer, AdShowBaseInterface adShowBaseInterface);

    void initSDK(String groupId, Context context, InitCallback callback);

    /**
     * Defaults to null, so a platform without feed ads need not override it, and callers then get
     * no view.
     */
    default View getAdFeedView(Context context, Object obj, Map<String, Object> options) {
        return null;
    }

    default void render(ViewGroup layer, Object parent, Object adShowFeedListener) {
    }

}
