// Stand-in for the AMap search SDK's AMapException and result codes; not the vendor's code.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The device's geocoder is missing or failed. */
    public static final int CODE_AMAP_SERVICE_UNAVAILABLE = 1900;

    public AMapException(String message) {
        super(message);
    }
}
