// Stand-in for the AMap location SDK's client; not the vendor's code.
// startLocation() hands on Android LocationManager's last known fix (the newest over its providers; in
// Device_Sensors mode GPS only), named through Android's Geocoder, to the listener on the main thread.
// Without a fix it reports error ERROR_NO_FIX; without the location permission ERROR_NO_PERMISSION.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    public static final int ERROR_NO_FIX = 4;
    public static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Each call gives one result only, whereas AMap's client by default keeps reporting at an
     * interval until stopLocation.
     */
    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(getLastKnownLocation());
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        started = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public AMapLocation getLastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(false)) {
                // Battery_Saving is treated like Hight_Accuracy here, so GPS fixes count in that
                // mode too, whereas AMap leaves GPS out of it.
                if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                        && !LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_PERMISSION, "no location permission");
        }
        if (best == null) {
            return new AMapLocation(ERROR_NO_FIX, "no location fix");
        }
        AMapLocation location = new AMapLocation(best);
        name(location);
        return location;
    }

    private void name(AMapLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                location.setPlace(a.getCountryName(), a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                        a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
            }
        } catch (Exception e) {
            // no place names: the fix stays as it is
        }
    }
}
