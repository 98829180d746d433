/*
 * The start point arrives in the intent. It centres the map at zoom 15 and is handed to the info
 * window. One park-list request for that point then fills the map with markers, each carrying its
 * ParkInfo as the marker object, and the info window reads that object when a marker is tapped.
 * The MapView is forwarded each lifecycle call of the activity (create, resume, pause, save state,
 * destroy), as the AMap MapView expects. The same point goes back to the caller on back press.
 */
package com.elbezo.shareparking.ui.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.model.ParkListModel;
import com.elbezo.shareparking.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parking lots around a point on the map. A tapped lot opens its card (ParkMapInfoWindow),
 * from which it can be booked. Going back returns the point to the parking tab ("lat", "lng",
 * "address") with the lot list to show ("fragmentTag").
 */
public class ParkMapActivity extends BaseActivity implements AMap.OnMarkerClickListener {

    public static Intent newIntent(Context context, double lat, double lng, String address) {
        Intent intent = new Intent(context, ParkMapActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("address", address);
        return intent;
    }

    private MapView mapView;
    private ParkMapInfoWindow infoWindow;
    /**
     * The point from the intent, 0 when an extra is missing. It never changes after onCreate, so
     * onBackPressed returns exactly what came in.
     */
    private double lat, lng;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_map_layout);
        setTitle("地图找车场");
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        address = getIntent().getStringExtra("address");

        mapView = (MapView) findViewById(R.id.map_view);
        // Given the saved state before getMap is used below.
        mapView.onCreate(savedInstanceState);
        infoWindow = (ParkMapInfoWindow) findViewById(R.id.layout_info_window);
        infoWindow.setPointData(lat, lng, address);

        AMap map = mapView.getMap();
        map.setOnMarkerClickListener(this);
        // Frames the area round the point before any marker exists; markers arrive later with the
        // list reply.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        loadParks();
    }

    /** The open lots nearest to the point, in the chosen city. */
    private void loadParks() {
        Map<String, String> params = new HashMap<>();
        MainCityInfo cityInfo = MyApplication.getInstance().getMainCity();
        if (cityInfo != null) {
            // Without a main city the cityId parameter is simply left out of the request.
            params.put("cityId", "" + cityInfo.id);
        }
        // isNear and orderBy are sent as the constant "1". Page 1 with size 50 means at most 50
        // lots are loaded, since loadParks runs only from onCreate and never asks for another
        // page.
        params.put("isNear", "1");
        params.put("orderBy", "1");
        params.put("userLat", "" + lat);
        params.put("userLng", "" + lng);
        params.put("page", "1");
        params.put("size", "50");
        sendRequestWithoutTip(ApiEndpoints.parkListUrl, params);
    }

    /**
     * Markers come back in the order of the options, so index i of markers matches parks.get(i).
     * Each marker's position and its ParkInfo object are set after adding. The false argument asks
     * AMap not to move the camera to fit the markers, so the view stays where onCreate put it.
     */
    private void showParks(List<ParkInfo> parks) {
        ArrayList<MarkerOptions> options = new ArrayList<>();
        for (ParkInfo park : parks) {
            options.add(new MarkerOptions().title(park.name));
        }
        ArrayList<Marker> markers = mapView.getMap().addMarkers(options, false);
        for (int i = 0; i < markers.size(); i++) {
            ParkInfo park = parks.get(i);
            markers.get(i).setPosition(new LatLng(park.gisLatitude, park.gisLongitude));
            markers.get(i).setObject(park);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        infoWindow.setMarkerData(marker);
        infoWindow.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onRequestSuccess(String apiName, String result, Object... args) {
        super.onRequestSuccess(apiName, result, args);
        if (ApiEndpoints.parkListUrl.equals(apiName)) {
            ParkListModel model = JsonUtils.parseObject(result, ParkListModel.class);
            // A reply that does not parse, or has no list, leaves the map without markers and
            // shows no message.
            if (model != null && model.list != null) {
                showParks(model.list);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("lat", lat);
        data.putExtra("lng", lng);
        data.putExtra("address", address);
        data.putExtra("fragmentTag", "parkList");
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy forward to the map before the activity's own call, the reverse of the
        // order used in create and resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
