// Stand-in for the AMap navigation SDK's navigation page; not the vendor's code. There is no navigation engine here:
// the destination is handed to the device's map app as a geo: link. When no app takes it, the callback hears
// onInitNaviFailure; otherwise onStartNavi(AmapNaviType.DRIVER.ordinal()).
package com.amap.api.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        // Only the end point is used; the start, the waypoints and the page type are ignored,
        // unlike AMap's route page, which plans from them.
        LatLng to = params.end.getCoordinate();
        Uri uri = Uri.parse("geo:" + to.latitude + "," + to.longitude + "?q=" + to.latitude + "," + to.longitude
                + "(" + Uri.encode(params.end.getName()) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException("no map app for " + uri);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onInitNaviFailure();
            }
            return;
        }
        if (callback != null) {
            callback.onStartNavi(params.naviType.ordinal());
        }
    }
}
