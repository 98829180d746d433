/*
 * Routes ad init, load, show and feed-view requests to a loader chosen by the configured platform.
 * The loader is created by reflection from a fixed platform-to-class table, given the activity,
 * and cached in this instance's map, so repeated calls on one factory reuse one loader. Static
 * helpers build a throwaway factory with a null activity, so they share no cache and pass no
 * context. When no loader resolves, init reports failure through its callback while load, show and
 * render do nothing.
 */
package com.weltalin.ad.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import container.AdContainer;

import app.ad.config.AdConfigure;

import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.AdType;
import com.weltalin.ad.sdk.enums.ErrorEnum;

import java.util.HashMap;
import java.util.Map;

public class AdPlatformLoaderFactory {

    /**
     * Keyed by platform name; holds only loaders that were instantiated and implement
     * AdLoaderFactoryInterface.
     */
    private final Map<String, AdLoaderFactoryInterface> instanceMap = new HashMap<>();
    private final Activity mContext;

    public AdPlatformLoaderFactory(Activity activity) {
        mContext = activity;
    }

    public static View getAdFeedView(AdPlatformEnum enumType, Context context, Object feedDto, Map<String, Object> options) {
        // A new factory per call means the loader is reflected afresh each time and receives
        // setContext(null).
        AdLoaderFactoryInterface instaceManager = new AdPlatformLoaderFactory(null).getInstaceManager(enumType);
        if (instaceManager == null) {
            return null;
        }
        return instaceManager.getAdFeedView(context, feedDto, options);
    }

    // Loader classes are looked up by name and cached per platform.
    private AdLoaderFactoryInterface getInstaceManager(AdPlatformEnum enumType) {
        // Rebuilt on every lookup; each value is a simple class name appended to the loader
        // package, e.g. PLATFORM_KS resolves to com.weltalin.ad.sdk.core.loader.NYKSAdLoader.
        Map<String, String> typeMap = new HashMap<>();
        typeMap.put(AdPlatformEnum.PLATFORM_CSJ.getName(), "NYCSJAdLoader");
        typeMap.put(AdPlatformEnum.PLATFORM_YLH.getName(), "NYYLHAdLoader");
        typeMap.put(AdPlatformEnum.PLATFORM_KS.getName(), "NYKSAdLoader");
        typeMap.put(AdPlatformEnum.PLATFORM_SIGMOB.getName(), "NYSigmobAdLoader");
        typeMap.put(AdPlatformEnum.PLATFORM_MINTEGRAL.getName(), "NYMintegralAdLoader");
        // Reflection runs only for a known platform not yet cached; an unknown platform skips it
        // and the final get returns null.
        if (!instanceMap.containsKey(enumType.getName()) && typeMap.containsKey(enumType.getName())) {
            try {
                Class clazz = Class.forName("com.weltalin.ad.sdk.core.loader." + typeMap.get(enumType.getName()));
                Object objclazz = clazz.newInstance();
                // An object of another type is dropped without caching, so each later call repeats
                // the reflection and returns null.
                if (objclazz instanceof AdLoaderFactoryInterface) {
                    AdLoaderFactoryInterface factoryInterface = (AdLoaderFactoryInterface) objclazz;
                    factoryInterface.setContext(mContext);
                    instanceMap.put(enumType.getName(), (AdLoaderFactoryInterface) objclazz);
                }
            } catch (Exception e) {
                // Any reflection failure, such as a missing class or no public no-argument
                // constructor, comes back as null, which callers treat as not configured.
                return null;
            }
        }
        return instanceMap.get(enumType.getName());
    }

    public static void initSDK(AdPlatformEnum enumType, String groupId, Context context, InitCallback callback) {
        AdLoaderFactoryInterface instaceManager = new AdPlatformLoaderFactory(null).getInstaceManager(enumType);
        if (instaceManager != null) {
            instaceManager.initSDK(groupId, context, callback);
        } else {
            // For an unresolved platform the callback still hears back, with the third-party init
            // error code and a fixed message.
            callback.fail(enumType, ErrorEnum.ERR_INIT_THIRD_SDK.getId(), "未配置SDK");
        }
    }

    public static void render(AdPlatformEnum enumType, ViewGroup layer, Object parent, Object adShowFeedListener) {
        AdLoaderFactoryInterface instaceManager = new AdPlatformLoaderFactory(null).getInstaceManager(enumType);
        if (instaceManager != null) {
            instaceManager.render(layer, parent, adShowFeedListener);
        }
    }

    /**
     * True when a loader resolves; as a side effect the loader is created and cached for later
     * load and show calls on this factory.
     */
    public boolean isValid(AdPlatformEnum enumType) {
        AdLoaderFactoryInterface instaceManager = getInstaceManager(enumType);
        return (instaceManager != null);
    }

    public void load(AdConfigure adConfigure, Map<String, Object> options, AdLoaderInterface adLoaderInterface) {
        load(adConfigure, options, adConfigure.getAdType(), adLoaderInterface);
    }

    public void show(AdConfigure adConfigure, AdContainer adContainer, AdShowBaseInterface adShowBaseInterface) {
        // Supplies a fresh empty options map, so loaders receive a non-null map from this
        // overload.
        show(adConfigure, new HashMap(), adConfigure.getAdType(), adContainer, adShowBaseInterface);
    }

    /**
     * The loader is chosen by adConfigure's platform, while type may differ from adConfigure's own
     * ad type; with no loader, adLoaderInterface is never called.
     */
    public void load(AdConfigure adConfigure, Map<String, Object> options, AdType type, AdLoaderInterface adLoaderInterface) {
        AdLoaderFactoryInterface instaceManager = getInstaceManager(adConfigure.getPlatform());
        if (instaceManager != null) {
            instaceManager.load(adConfigure, options, type, adLoaderInterface);
        }
    }

    public void show(AdConfigure adConfigure, AdContainer adContainer, AdType type, AdShowBaseInterface adShowBaseInterface) {
        show(adConfigure, new HashMap(), type, adContainer, adShowBaseInterface);
    }


    public void show(AdConfigure adConfigure, Map<String, Object> options, AdContainer adContainer, AdShowBaseInterface adShowBaseInterface) {
        show(adConfigure, options, adConfigure.getAdType(), adContainer, adShowBaseInterface);
    }

    public void show(AdConfigure adConfigure, Map<String, Object> options, AdType type, AdContainer adContainer, AdShowBaseInterface adShowBaseInterface) {
        AdLoaderFactoryInterface instaceManager = getInstaceManager(adConfigure.getPlatform());
        if (instaceManager != null) {
            instaceManager.show(adConfigure, options, type, adContainer, adShowBaseInterface);
        }
    }
}
