// Stand-in for the AMap navigation SDK's route overlay; not the vendor's code. It keeps the route and whether it is
// on the map.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
    private final AMap map;
    private AMapNaviPath path;
    private boolean onMap;

    public RouteOverLay(AMap map, AMapNaviPath path) {
        this.map = map;
        this.path = path;
    }

    public void setRouteInfo(AMapNaviPath path) {
        this.path = path;
    }

    /**
     * Only sets a flag, while the SDK's overlay draws the route.
     */
    public void addToMap() {
        onMap = true;
    }

    public void removeFromMap() {
        onMap = false;
    }
}
