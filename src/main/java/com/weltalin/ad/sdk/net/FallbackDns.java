/*
 * Resolves host names for OkHttp through the system resolver. It uses the addresses of a fixed
 * fallback host only when the system result is null and the host equals one exact string.
 */
package com.weltalin.ad.sdk.net;

import com.weltalin.ad.sdk.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class FallbackDns implements Dns {
    private static final String TAG = "f";

    private final String fallbackHost;

    public FallbackDns(String fallbackHost) {
        this.fallbackHost = fallbackHost;
    }

    @Override
    public List<InetAddress> lookup(String host) {
        List<InetAddress> inetAddresses = null;
        try {
            inetAddresses = Dns.SYSTEM.lookup(host);
            if(inetAddresses==null && host.equals("http://app.adserver.example")){
                return Arrays.asList(InetAddress.getAllByName(fallbackHost));
            }
        } catch (UnknownHostException e) {
            // When the system lookup fails, the error is logged and null is returned, because
            // inetAddresses was never assigned.
            e.printStackTrace();
            Log.e(TAG,"dns解析错误");
        }
        return inetAddresses;
    }
}
