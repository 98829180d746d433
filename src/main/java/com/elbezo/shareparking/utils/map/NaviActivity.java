/*
 * Base activity that opens AMap's built-in driving navigation page to a named point through
 * NaviLauncher and registers itself as the navigation callback. Every callback here is empty and
 * no custom views are supplied, so subclasses override only the events and views they need.
 */
package com.elbezo.shareparking.utils.map;

import android.os.Bundle;
import android.view.View;

import com.elbezo.shareparking.base.BaseActivity;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;

public class NaviActivity extends BaseActivity implements INaviInfoCallback {

    /**
     * Passes this activity as both the context and the callback. Coordinates at or below zero are
     * refused by NaviLauncher with a toast, so no page opens.
     */
    public void navigateTo(String name,double latitude,double longitude){
        NaviLauncher.startNavigation(this,name, latitude, longitude,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onExitPage(int i) {

    }

    @Override
    public void onStrategyChanged(int i) {

    }

    /**
     * Returns null for this view hook and for the other two custom view hooks below; a subclass
     * overrides them to supply its own views.
     */
    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public View getCustomMiddleView() {
        return null;
    }

}
