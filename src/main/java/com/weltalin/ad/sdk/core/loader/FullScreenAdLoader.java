/*
 * Loads and shows full-screen ads by implementing the per-platform load and show hooks of
 * PlatformDispatchLoader and folding them onto two shared paths. All five load hooks end in
 * loadCsjYlhKsMintegralSigmob and differ only in the extras map: loadCsj adds mType, loadKs adds
 * an isFullScreen flag, and the rest pass an empty map. showCsj and showKs share showCsjOrKs,
 * while the other three show hooks call the factory without a callback. Each forwarded event
 * carries the AdConfigure that produced it, so the base class can tell which configuration an
 * event belongs to.
 */
package com.weltalin.ad.sdk.core.loader;

import android.app.Activity;

import container.AdContainer;

import com.weltalin.ad.sdk.core.listener.FullScreenAdListener;
import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.interfaces.AdLoadAndShowBaseInterface;
import com.weltalin.ad.sdk.interfaces.AdShowBaseInterface;

import app.ad.config.AdConfigure;

import java.util.HashMap;
import java.util.Map;

public class FullScreenAdLoader extends PlatformDispatchLoader<FullScreenAdListener> {

    public FullScreenAdLoader(Activity activity, long adId, FullScreenAdListener listener) {
        super(activity, adId, listener);
    }

    @Override
    protected void loadCsj(AdConfigure config) {
        // A fresh map on each call keeps one load's extras from showing up in another load.
        Map<String, Object> extras = new HashMap<>();
        extras.put("mType", mType);
        loadCsjYlhKsMintegralSigmob(config, extras);
    }

    /**
     * Overload for hooks that need no extras; it supplies an empty map rather than null, so this
     * path never hands null extras to the factory.
     */
    protected void loadCsjYlhKsMintegralSigmob(AdConfigure config) {
        loadCsjYlhKsMintegralSigmob(config, new HashMap<>());
    }

    @Override
    protected void loadKs(AdConfigure config) {
        Map<String, Object> extras = new HashMap<>();
        // Hard-coded true, so every Ks load from this loader asks for full-screen mode, whereas
        // InterstitialAdLoader derives the same flag from the config.
        extras.put("isFullScreen", true);
        loadCsjYlhKsMintegralSigmob(config, extras);
    }

    @Override
    protected void loadMintegral(AdConfigure config) {
        loadCsjYlhKsMintegralSigmob(config);
    }

    @Override
    protected void loadSigmob(AdConfigure config) {
        loadCsjYlhKsMintegralSigmob(config);
    }

    @Override
    protected void loadYlh(AdConfigure config) {
        loadCsjYlhKsMintegralSigmob(config);
    }

    @Override
    protected void showCsj(AdContainer adContainer, AdConfigure config) {
        showCsjOrKs(adContainer, config);
    }

    /**
     * Shared by showCsj and showKs; it passes mType to the factory and forwards click, completion,
     * dismissal and shown events to the base class, each tagged with this config.
     */
    protected void showCsjOrKs(AdContainer adContainer, AdConfigure config) {
        adLoaderFactory.show(config, adContainer, mType, new AdShowBaseInterface() {
            @Override
            public void onAdClick(Object obj) {
                onAdClicked(config, obj);
            }

            @Override
            public void onAdCompleted(Object obj) {
                FullScreenAdLoader.this.onAdCompleted(config, obj);
            }

            @Override
            public void onAdDismissed(Object obj) {
                FullScreenAdLoader.this.onAdDismissed(config, obj);
            }

            @Override
            public void onAdShown(Object obj) {
                FullScreenAdLoader.this.onAdShown(config, obj);
            }

            @Override
            public void onShowFail(AdError error) {

            }
        });
    }

    @Override
    protected void showKs(AdContainer adContainer, AdConfigure config) {
        showCsjOrKs(adContainer, config);
    }

    @Override
    protected void showMintegral(AdContainer adContainer, AdConfigure config) {
        // No show callback is passed here; of the two callbacks this class registers for these
        // hooks, only the load-time one from loadCsjYlhKsMintegralSigmob has shown, click,
        // dismiss, reward and show-fail handlers.
        adLoaderFactory.show(config, adContainer, null);
    }

    @Override
    protected void showSigmob(AdContainer adContainer, AdConfigure config) {
        adLoaderFactory.show(config, adContainer, null);
    }

    @Override
    protected void showYlh(AdContainer adContainer, AdConfigure config) {
        adLoaderFactory.show(config, adContainer, null);
    }

    /**
     * Core load path: the factory gets the config, extras and ad type plus a single callback that
     * covers both the load outcome and later playback events, each forwarded to the matching
     * base-class handler together with this config.
     */
    protected void loadCsjYlhKsMintegralSigmob(AdConfigure config, Map<String, Object> extras) {
        adLoaderFactory.load(config, extras, mType, new AdLoadAndShowBaseInterface() {
            @Override
            public void onLoadSuccess(Object obj) {
                onAdLoaded(config, obj);
            }
            @Override
            public void onLoadFail(AdError error) {
                onAdLoadError(config, error);
            }

            @Override
            public void onAdCompleted(Object obj) {
                FullScreenAdLoader.this.onAdCompleted(config, obj);
            }

            @Override
            public void onAdClick(Object obj) {
                onAdClicked(config, obj);
            }

            @Override
            public void onAdDismissed(Object obj) {
                FullScreenAdLoader.this.onAdDismissed(config, obj);
            }

            @Override
            public void onAdShown(Object obj) {
                FullScreenAdLoader.this.onAdShown(config, obj);
            }

            @Override
            public void onRewarded(Object obj) {
                FullScreenAdLoader.this.onRewarded(config, obj);
            }

            @Override
            public void onShowFail(AdError error) {
                onAdShowError(config, error);
            }
        });
    }
}
