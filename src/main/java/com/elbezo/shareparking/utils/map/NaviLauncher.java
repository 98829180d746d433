/*
 * Checks a destination and opens the AMap navigation page to drive there, reporting problems with
 * a toast instead of throwing.
 */
package com.elbezo.shareparking.utils.map;

import android.content.Context;

import com.elbezo.shareparking.utils.ToastUtils2;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;

public class NaviLauncher {

    public static void startNavigation(Context context,String destinationName,double latitude,double longitude,INaviInfoCallback callback){
        // Either coordinate at or below zero stops here, so a longitude of -0.1 is refused as well
        // as 0.
        if(latitude<=0||longitude<=0){
            ToastUtils2.showToast(context,"获取目的地位置失败");
            return;
        }
        try {
            Poi end = new Poi(destinationName,new LatLng(latitude,longitude),"");
            // The start point and waypoints are passed as null, and the page opens in navigation
            // mode for driving. Any exception while building or showing it becomes a "navigation
            // failed" toast.
            AmapNaviParams naviParam = new AmapNaviParams(null,null,end, AmapNaviType.DRIVER, AmapPageType.NAVI);
            naviParam.setUseInnerVoice(true);
            AmapNaviPage.getInstance().showRouteActivity(context,naviParam,callback);
        }catch (Exception e){
            ToastUtils2.showToast(context,"导航失败");
        }
    }

}
