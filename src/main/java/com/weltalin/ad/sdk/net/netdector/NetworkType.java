/*
 * The kinds of connection that NetworkUtils.getNetworkType can report.
 */
package com.weltalin.ad.sdk.net.netdector;

/**
 * 网络类型
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
