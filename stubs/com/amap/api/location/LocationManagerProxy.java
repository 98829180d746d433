// Stand-in for the old AMap location SDK's location manager; not the vendor's code.
// Each requesting listener gets an AMapLocationClient, which hands on Android LocationManager's last fix.
package com.amap.api.location;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final Context context;
    private final Map<AMapLocationListener, AMapLocationClient> clients = new HashMap<>();

    private LocationManagerProxy(Context context) {
        this.context = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * The provider, minTime and minDistance are ignored and a single fix is handed on, whereas the
     * old AMap manager kept reporting updates.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        AMapLocationClient client = new AMapLocationClient(context);
        client.setLocationListener(listener);
        client.startLocation();
        clients.put(listener, client);
    }

    public void removeUpdates(AMapLocationListener listener) {
        AMapLocationClient client = clients.remove(listener);
        if (client != null) {
            client.onDestroy();
        }
    }

    public void destroy() {
        for (AMapLocationClient client : clients.values()) {
            client.onDestroy();
        }
        clients.clear();
    }
}
