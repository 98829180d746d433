// Stand-in for the AMap location SDK's listener; not the vendor's code.
// It is also an Android LocationListener (the old API's callers implement both), whose plain-fix callback it ignores.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);

    @Override
    default void onLocationChanged(Location location) {
    }
}
