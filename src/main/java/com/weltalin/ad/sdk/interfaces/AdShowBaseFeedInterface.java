/*
 * Show listener for feed ads that also learns when the ad list is ready and how the dislike dialog
 * is used.
 */
package com.weltalin.ad.sdk.interfaces;

import java.util.List;

public interface AdShowBaseFeedInterface extends AdShowBaseInterface {

    void onAdReady(List ads);

    void onDislikeShown(Object obj);

    void onDislikeSelected(Object obj, String reason);

    void onDislikeDismissed(Object obj);

}
