// Stand-in for the old AMap location SDK's provider names; not the vendor's code.
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
