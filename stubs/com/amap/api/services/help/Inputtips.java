// Stand-in for the AMap search SDK's input tips; not the vendor's code.
// Suggestions for a typed keyword in a city, from Android's Geocoder (which a test can feed through a shadow of
// Geocoder: Robolectric's own answers no name lookups): each place found becomes a tip named by its feature name
// (else the keyword), its district the province + city + district it lies in. Posted to the listener on the main
// thread.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The lookup runs on the calling thread and only the answer is posted, unlike the SDK, which
     * sends the request in the background.
     */
    public void requestInputtips(String keyword, String city) throws AMapException {
        if (!Geocoder.isPresent()) {
            throw new AMapException("no geocoder on this device");
        }
        final List<Tip> tips = new ArrayList<>();
        try {
            String name = city == null || keyword.contains(city) ? keyword : city + keyword;
            List<Address> found = new Geocoder(context).getFromLocationName(name, 10);
            if (found != null) {
                for (Address a : found) {
                    String district = join(a.getAdminArea(), a.getLocality(), a.getSubLocality());
                    tips.add(new Tip(a.getFeatureName() != null ? a.getFeatureName() : keyword, district,
                            a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null,
                            a.hasLatitude() && a.hasLongitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : null));
                }
            }
        } catch (IOException e) {
            throw new AMapException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && sb.indexOf(part) < 0) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
