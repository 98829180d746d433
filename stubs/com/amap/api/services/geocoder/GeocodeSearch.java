// Stand-in for the AMap search SDK's GeocodeSearch; not the vendor's code.
// Geocoding and reverse geocoding through Android's Geocoder (which a test can feed through a shadow of
// Geocoder: Robolectric's own answers no name lookups). The answer is posted to the listener on the main thread
// with CODE_AMAP_SUCCESS, or with CODE_AMAP_SERVICE_UNAVAILABLE and no result when the geocoder is missing or fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The lookup runs on the calling thread before the answer is posted, unlike the SDK, which
     * searches in the background; the query's radius and coordinate type are ignored here.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        RegeocodeResult result = null;
        int code = AMapException.CODE_AMAP_SERVICE_UNAVAILABLE;
        try {
            List<Address> found = Geocoder.isPresent() ? new Geocoder(context).getFromLocation(
                    query.point.getLatitude(), query.point.getLongitude(), 1) : null;
            if (found != null) {
                RegeocodeAddress address = null;
                if (!found.isEmpty()) {
                    Address a = found.get(0);
                    address = new RegeocodeAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null,
                            a.getAdminArea(), a.getLocality());
                }
                result = new RegeocodeResult(query, address);
                code = AMapException.CODE_AMAP_SUCCESS;
            }
        } catch (Exception e) {
            result = null;
        }
        final RegeocodeResult answer = result;
        final int rCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(answer, rCode);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        GeocodeResult result = null;
        int code = AMapException.CODE_AMAP_SERVICE_UNAVAILABLE;
        try {
            // The city is put in front of the name when the name lacks it, while the SDK passes
            // the city as a separate search limit.
            String name = query.city == null || query.locationName.contains(query.city)
                    ? query.locationName : query.city + query.locationName;
            List<Address> found = Geocoder.isPresent() ? new Geocoder(context).getFromLocationName(name, 10) : null;
            if (found != null) {
                List<GeocodeAddress> addresses = new ArrayList<>();
                for (Address a : found) {
                    addresses.add(new GeocodeAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null, a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                            a.hasLatitude() && a.hasLongitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : null));
                }
                result = new GeocodeResult(query, addresses);
                code = AMapException.CODE_AMAP_SUCCESS;
            }
        } catch (Exception e) {
            result = null;
        }
        final GeocodeResult answer = result;
        final int rCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(answer, rCode);
                }
            }
        });
    }
}
