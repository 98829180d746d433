/*
 * Ranks loaded ad containers for one slot and notifies the ads that lose. getEcpm reads a price
 * from each platform's ad object by reflection, looking up a public no-argument getECPM, and
 * sortByEcpm stores that price in the container's cachedEcpm field. sortByEcpm orders containers
 * by price and priority, keeps the first available one, and passes every later available one to
 * sendLossNotice. sendLossNotice calls sendLossNotification on YLH ad objects by reflection.
 * hasMethod, invokeMethod and invokeMethodWithArgs are the reflection helpers shared by these
 * steps.
 */
package com.weltalin.ad.sdk.core.loader;

import android.os.Build;

import container.AdContainer;

import com.weltalin.ad.sdk.core.ad.SingleFeedAd;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.AdType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSortUtil {

    /**
     * Returns the container's eCPM, or -1 when it is unavailable, comes from CSJ, Sigmob or
     * Mintegral, or exposes no getECPM. Only a positive cachedEcpm short-circuits, so a cached 0
     * or -1 is recomputed on every call.
     */
    public static int getEcpm(AdContainer ad) {
        if (ad.cachedEcpm > 0) {
            return ad.cachedEcpm;
        }
        if (!ad.isAvailable()) {
            return -1;
        }
        int ecpm = -1;
        if (ad.getConfig().getPlatform() == AdPlatformEnum.PLATFORM_CSJ) {
            // CSJ ads are not ranked by eCPM
        } else if (ad.getConfig().getPlatform() == AdPlatformEnum.PLATFORM_YLH) {
            // A feed load yields a list. The result is the sum over every SingleFeedAd element
            // that has getECPM, and it stays -1 if none has it.
            if (ad.getConfig().getAdType() == AdType.FEED && ad.getAd() instanceof List) {
                for (Object object : (List<?>) ad.getAd()) {
                    if (object instanceof SingleFeedAd) {
                        SingleFeedAd nativeResponse = (SingleFeedAd) object;
                        if (hasMethod(nativeResponse.getAd(), "getECPM")) {
                            // Math.max turns the starting -1 into 0 before the first addition:
                            // prices 30 and 50 give -1, then 0 + 30 = 30, then 30 + 50 = 80.
                            ecpm = Math.max(0, ecpm) + ((int) invokeMethod(nativeResponse.getAd(), "getECPM"));
                        }
                    }
                }
                return ecpm;
            } else {
                // A non-feed YLH ad reports its own price directly; if the object lacks getECPM
                // the result stays -1.
                if (hasMethod(ad.getAd(), "getECPM")) {
                    ecpm = (int) invokeMethod(ad.getAd(), "getECPM");
                }
            }
        } else if (ad.getConfig().getPlatform() == AdPlatformEnum.PLATFORM_KS) {
            // Same summing as the YLH feed branch, applied to KS feed lists.
            if (ad.getConfig().getAdType() == AdType.FEED && ad.getAd() instanceof List) {
                for (Object object : (List<?>) ad.getAd()) {
                    if (object instanceof SingleFeedAd) {
                        SingleFeedAd nativeResponse = (SingleFeedAd) object;
                        if (hasMethod(nativeResponse.getAd(), "getECPM")) {
                            ecpm = Math.max(0, ecpm) + ((int) invokeMethod(nativeResponse.getAd(), "getECPM"));
                        }
                    }
                }
                return ecpm;
            } else {
                if (hasMethod(ad.getAd(), "getECPM")) {
                    ecpm = (int) invokeMethod(ad.getAd(), "getECPM");
                }
            }
        }

        return ecpm;
    }

    /**
     * Returns a new list and does not reorder target itself. An empty target yields an empty list
     * at once, with no notices sent.
     */
    public static List sortByEcpm(List<? extends AdContainer> target) {
        List<AdContainer> tmp = new ArrayList<>();
        tmp.addAll(target);
        if (target.isEmpty()) {
            return tmp;
        } else {
            // List.sort exists only from API level 24 (Android N); older devices fall back to the
            // bubble pass below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tmp.sort(new Comparator<AdContainer>() {
                    @Override
                    public int compare(AdContainer o1, AdContainer o2) {
                        // Writing the result back into cachedEcpm lets later comparisons of the
                        // same container skip reflection once its price is positive.
                        o1.cachedEcpm = AdSortUtil.getEcpm(o1);
                        o2.cachedEcpm = AdSortUtil.getEcpm(o2);
                        // Containers with a positive eCPM come first, highest first. Among the
                        // others the lower priority value comes first.
                        if (o1.cachedEcpm > 0 && o2.cachedEcpm > 0) {
                            return o2.cachedEcpm - o1.cachedEcpm;
                        }
                        if (o1.cachedEcpm > 0 || o2.cachedEcpm > 0) {
                            return o1.cachedEcpm > 0 ? -1 : 1;
                        }
                        // Example: two containers both at -1 with priorities 2 and 1 compare as 2
                        // - 1 = 1, so the one with priority 1 is placed first.
                        return o1.getPriority() - o2.getPriority();
                    }
                });
            } else {
                // Each pass swaps a neighbour pair unless the later one has both an eCPM no higher
                // and a priority no lower. Example: [eCPM 10, priority 1] followed by [eCPM 20,
                // priority 1] swap, which puts eCPM 20 first.
                for (int i = tmp.size() - 1; i > 0; i--) {
                    for (int j = 0; j < i; j++) {
                        if (AdSortUtil.getEcpm(tmp.get(j + 1)) <= AdSortUtil.getEcpm(tmp.get(j)) && tmp.get(j + 1).getPriority() >= tmp.get(j).getPriority()) {
                            continue;
                        }

                        AdContainer tm = tmp.get(j);
                        tmp.set(j, tmp.get(j + 1));
                        tmp.set(j + 1, tm);
                    }
                }
            }
        }

        // Iterating a separate copy lets the loop remove entries from tmp without a
        // ConcurrentModificationException.
        List<AdContainer> loadSuccessAds = new ArrayList<>();
        loadSuccessAds.addAll(tmp);
        AdContainer bestCandidate = null;
        // Unavailable containers are skipped and stay in the returned list. The first available
        // one in sorted order wins; every later available one gets a loss notice and is dropped,
        // so at most one available container remains.
        for (AdContainer candidate : loadSuccessAds) {
            if (!candidate.isAvailable()) {
                continue;
            }

            if (bestCandidate == null) {
                bestCandidate = candidate;
            } else {
                AdSortUtil.sendLossNotice(bestCandidate, candidate);
                tmp.remove(candidate);
            }
        }
        return tmp;
    }

    /**
     * Looks up a public method that takes exactly one Map parameter. Any lookup or invocation
     * exception is printed and null is returned.
     */
    private static Object invokeMethodWithArgs(Object o, String methodName, Map<String, Object> param) {
        try {
            return o.getClass().getMethod(methodName, Map.class).invoke(o, param);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Only an available YLH candidate whose ad object has sendLossNotification is notified; in
     * every other case the method returns silently.
     */
    public static void sendLossNotice(AdContainer bestCandidate, AdContainer candidate) {
        if (!candidate.isAvailable()) {
            return;
        }

        if (candidate.getConfig().getPlatform() != AdPlatformEnum.PLATFORM_CSJ && candidate.getConfig().getPlatform() == AdPlatformEnum.PLATFORM_YLH) {
            Object adObject = candidate.getAd();
            if (hasMethod(adObject, "sendLossNotification")) {
                Map<String, Object> param = new HashMap<>();
                if (bestCandidate.isAvailable()) {
                    param.put("lossReason", getEcpm(bestCandidate));
                }
                // lossReason is sent as 1 when the winner is available and as 10001 otherwise.
                param.put("lossReason", bestCandidate.isAvailable() ? 1 : 10001);

                // adnId is 4 for an available YLH winner, 1 for an unavailable YLH winner, and 2
                // for a winner from any other platform.
                param.put("adnId", bestCandidate.getConfig().getPlatform() == AdPlatformEnum.PLATFORM_YLH ? (bestCandidate.isAvailable() ? 4 : 1) : 2);
                invokeMethodWithArgs(adObject, "sendLossNotification", param);
            }
        }
    }

    /**
     * Matches by name only, among public methods including inherited ones, so any public method
     * with that name counts whatever its parameters.
     */
    private static boolean hasMethod(Object ad, String methodName) {
        Method[] methods = ad.getClass().getMethods();
        for (Method m : methods) {
            if (m.getName().equals(methodName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Calls the public no-argument method with that name; exceptions are printed and null is
     * returned.
     */
    private static Object invokeMethod(Object o, String methodName) {
        try {
            return o.getClass().getMethod(methodName).invoke(o);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

}
