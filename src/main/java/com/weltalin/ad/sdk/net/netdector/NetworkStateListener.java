/*
 * Callbacks that NetStateChangeReceiver fires when connectivity is lost or changes type.
 */
package com.weltalin.ad.sdk.net.netdector;

public interface NetworkStateListener {

    void onNetworkLost();

    void onNetworkChanged(NetworkType type);

}
