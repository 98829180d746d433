/*
 * Process-wide holder of ad container lists, one per ad format (banner, feed, full screen,
 * interstitial, reward, splash). It also forwards application, debug and test queries to XCAdSDK.
 * Each list is created empty on its first get, and a setter can replace it, including with null,
 * in which case the next get makes a new empty list.
 */
package com.weltalin.ad.sdk.application;

import android.app.Application;

import container.AdContainer;

import java.util.ArrayList;
import java.util.List;

public class XCAdSDKApp<T extends AdContainer> {
  private List<T> bannerPool = null;
  private List<T> feedPool = null;
  private List<T> fullScreenPool = null;
  private List<T> interstitialPool = null;
  private List<T> rewardPool = null;
  private List<T> splashPool = null;
  /**
   * Raw-typed singleton shared by all callers, whatever T they use.
   */
  private static XCAdSDKApp app;

  private XCAdSDKApp() {
  }

  /**
   * Created on the first call and reused after that. There is no locking around the null check.
   */
  public static XCAdSDKApp get() {
    if (app == null) {
      app = new XCAdSDKApp();
    }
    return app;
  }

  public static Application getInstance() {
    return XCAdSDK.getApp();
  }

  public static boolean isDebug() {
    // Reads the config stored by XCAdSDK.init, so XCAdSDK.init must have run first.
    return XCAdSDK.getConfig().isDebug();
  }

  public static boolean isTest() {
    return XCAdSDK.getConfig().isTest();
  }

  /**
   * Callers get the live list, so adding to or removing from it changes the pool itself. Each of
   * the other pool getters works the same way.
   */
  public List<T> getBannerPool() {
    if (bannerPool == null) {
      bannerPool = new ArrayList<>();
    }
    return bannerPool;
  }

  public List<T> getFeedPool() {
    if (feedPool == null) {
      feedPool = new ArrayList<>();
    }
    return feedPool;
  }

  public List<T> getFullScreenPool() {
    if (fullScreenPool == null) {
      fullScreenPool = new ArrayList<>();
    }
    return fullScreenPool;
  }

  public List<T> getInterstitialPool() {
    if (interstitialPool == null) {
      interstitialPool = new ArrayList<>();
    }
    return interstitialPool;
  }

  public List<T> getRewardPool() {
    if (rewardPool == null) {
      rewardPool = new ArrayList<>();
    }
    return rewardPool;
  }

  public List<T> getSplashPool() {
    if (splashPool == null) {
      splashPool = new ArrayList<>();
    }
    return splashPool;
  }



  /**
   * Stores the given reference as is. Passing null clears the pool, and the next getBannerPool()
   * creates a new empty list.
   */
  public void setBannerPool(List<T> bannerPool) {
    this.bannerPool = bannerPool;
  }

  public void setFeedPool(List<T> feedPool) {
    this.feedPool = feedPool;
  }

  public void setFullScreenPool(List<T> fullScreenPool) {
    this.fullScreenPool = fullScreenPool;
  }

  public void setInterstitialPool(List<T> interstitialPool) {
    this.interstitialPool = interstitialPool;
  }

  public void setRewardPool(List<T> rewardPool) {
    this.rewardPool = rewardPool;
  }

  public void setSplashPool(List<T> splashPool) {
    this.splashPool = splashPool;
  }
}
