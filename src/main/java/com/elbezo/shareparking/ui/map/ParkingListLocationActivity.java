/*
 * Shows parking lots on a map and offers a route to the one picked. The first valid location fix,
 * or a typed address once geocoded, triggers a park-list request through ParkListDao around that
 * point. The result places one marker per park. Tapping a marker renders an info window with the
 * park's name, free spaces, address and straight-line distance from the user's fix. The window's
 * buttons open a web detail page or ask AMapNavi for a driving route; a successful route is drawn
 * and then handed to SimpleNaviActivity. The callbacks share state: mMyPoint comes from the
 * location fix and mTagPoint from render, and both feed drawNavigation; markerList and
 * parkListBean must keep the same index order for render to find a park.
 */
package com.elbezo.shareparking.ui.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.ParkListBean;
import com.elbezo.shareparking.core.daos.ParkListDao;
import com.elbezo.shareparking.net.ResponseListener;
import com.elbezo.shareparking.ui.web.SkipWapActivity;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.util.ParserUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.util.ToastUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.server.kingpoint.KeySetUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is itself the listener for location, geocoding, route search, navigation, map
 * touch, marker click and info windows, so every callback works on the same fields; several of
 * these interfaces are met with empty bodies.
 */
public class ParkingListLocationActivity extends Activity implements
		LocationSource, AMapLocationListener,OnGeocodeSearchListener,OnRouteSearchListener,
		AMapNaviListener,OnMapTouchListener,OnMarkerClickListener,InfoWindowAdapter {
	private SpsApplication mApplication;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Set in activate and cleared in deactivate; onLocationChanged draws the blue location dot
	 * through it only while it is non-null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and destroyed and nulled in deactivate, so each activate after a
	 * pause starts a fresh location request.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private GeocodeSearch geocoderSearch;
	private String addressName;
	private ProgressDialog progDialog = null;// 搜索时进度条
	private View mInfoWindow;
	private TextView mParkingName;
	private TextView mUseableParking;
	private TextView mParkingAdress;
	private View mMapDetailBtn;
	private View mMapNavigationBtn;
	private TextView mDistanceTv;
	private boolean isOpenInfo = false;
	private AMapNavi mAMapNavi;
	private ArrayList<NaviLatLng> mStartList = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndList = new ArrayList<NaviLatLng>();
    private boolean mIsDriveMode = true;
    private boolean mIsCalculateRouteSuccess = false;
    private RouteOverLay mRouteOverLay;
	/**
	 * Written only by a valid fix in onLocationChanged; render's distance and drawNavigation both
	 * read it, so they rely on a fix having arrived first.
	 */
	private LatLng mMyPoint;
	/**
	 * Set by render to the park whose window was rendered last; drawNavigation routes to this
	 * point.
	 */
	private LatLng mTagPoint;
	private Marker geoMarker;
	private Marker regeoMarker;
	private LatLonPoint latLonPoint;
	private View mHeadBackBtn;
	private View mLeftDetail;
	private EditText mSearchEdit;
	private TextView mSearchTv;
	private Intent mIntent;
	private ParkListDao parkListDao = new ParkListDao();
	private ArrayList<MarkerOptions> markerOptionsList=new ArrayList<MarkerOptions>();
	/**
	 * Replaced by the list aMap.addMarkers returns, so entry i lines up with index i of the park
	 * lists in the last result.
	 */
	private ArrayList<Marker> markerList=new ArrayList<Marker>();
	/**
	 * Latest successful result; render reads its lists at the index of the matching marker in
	 * markerList.
	 */
	private ParkListBean parkListBean = new ParkListBean();
	double lat;
	double lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multy_location);
		mApplication = SpsApplication.getInstance();
		mApplication.addActivity(this);
		mIntent = getIntent();
		mapView = (MapView) findViewById(R.id.map);
		// mapView must get the saved state before initViews calls getMap on it.
		mapView.onCreate(savedInstanceState);
		initViews();
	}
	private void initViews(){
		mHeadBackBtn = findViewById(R.id.btn_header_back);
		mHeadBackBtn.setVisibility(View.VISIBLE);
		mHeadBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLeftDetail = findViewById(R.id.tvLeftDetail);
		mLeftDetail.setVisibility(View.GONE);
		mSearchEdit = (EditText) findViewById(R.id.search_edit_tv);
		mSearchTv = (TextView) findViewById(R.id.search_tv);
		mSearchTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Markers from an earlier load, if any, are removed before the new geocode request.
				if (markerList!=null&&markerList.size()>0) {
					for (Marker marker:markerList) {
						marker.remove();
					}
				}
					final String searchName = mSearchEdit.getText().toString();
					getLatlon(searchName);
					// Hides the soft keyboard after the search is sent so the map is no longer
					// covered.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			           imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);  
			}
		});
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		progDialog = new ProgressDialog(this);
		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(this);
		// Guards map setup so listeners and the initial camera are applied only when aMap is first
		// obtained.
		if (aMap == null) {
			aMap = mapView.getMap();
			// Fixed starting view at zoom 12, shown until a location fix or a search moves the
			// camera.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.135574, 113.269643), 12));
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setOnMapTouchListener(this);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 显示默认的定位按钮
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMarkerClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Registered again here because onPause removes this listener.
		mAMapNavi.setAMapNaviListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates and drops the proxy while paused; the map calls activate again to
		// rebuild it.
		deactivate();
		mAMapNavi.removeAMapNaviListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		mAMapNavi.removeAMapNaviListener(this);
		// Releases the navigation instance after its listener is removed.
		mAMapNavi.destroy();
	}
	
	/**
	 * 响应地理编码
	 */
	public void getLatlon(final String name) {
		showDialog();
		LogUtils.LOGE("getLatlon", "----------"+name);
		// The second argument limits the geocode to that city; the answer arrives asynchronously
		// in onGeocodeSearched, which closes the dialog shown above.
		GeocodeQuery query = new GeocodeQuery(name, "广州");
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}
	/**
	 * 显示进度条对话框
	 */
	public void showDialog() {
		// The single dialog made in initViews is reused, so its style and message are reapplied
		// before each show.
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}
	/**
	 * 隐藏进度条对话框
	 */
	public void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Requests network fixes at most every 60000 ms or 10 m; onLocationChanged removes
			// updates after the first valid fix, so normally one fix is used per activation.
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 60000, 10, this);
		}
	}
	/**
	 * 画导航折线图
	 */
	private void drawNavigation(){
		NaviLatLng mStart = new NaviLatLng(mMyPoint.latitude,mMyPoint.longitude);
		NaviLatLng mEnd = new NaviLatLng(mTagPoint.latitude,mTagPoint.longitude);
		// Both lists are cleared first so each call routes exactly one start to one end; the
		// outcome arrives in onCalculateRouteSuccess or onCalculateRouteFailure.
		mStartList.clear();
		mEndList.clear();
		mStartList.add(mStart);
		mEndList.add(mEnd);
		mAMapNavi.calculateDriveRoute(mStartList, mEndList, null, AMapNavi.DrivingDefault);
	}

	private void getParkList(String value,double longitude,double latitude) {
		LogUtils.LOGE("getParkList", "-----------------------");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("parkname", value);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		// Asks for the first page, with a page size of 10 parks.
		map.put("index", 1);
		map.put("quantity", 10);
		String json = PreferenceUtils.getStringOrDefault(this,
				"sessionKey", "");
		// The stored session key, read with an empty default, is passed to KeySetUtil.encrypt
		// together with the JSON of the request map, and the dao receives that encrypted string.
		String encrptStr = KeySetUtil.encrypt(json, ParserUtils.map2Json(map));
		parkListDao.getParkMapDetail(true, encrptStr,
				new ResponseListener<ParkListBean>() {

					// A failed request leaves parkListBean and markerList with their previous
					// contents.
					@Override
					public void onFailure(ErrorBean error) {
					}

					@Override
					public void onSuccess(ParkListBean result) {
						// Markers are built before parkListBean is replaced; render reads
						// parkListBean only later, when a window opens, and by then both refer to
						// this result.
						getMapList(result);
						parkListBean = result;
					}
				});
	}
	/**
	 * Builds one MarkerOptions per park id with no position, adds them all at once, then positions
	 * marker i from latitude[i] and longitude[i]. For example, three ids give three options and
	 * three markers, and the second marker moves to the second coordinate pair. The longitude and
	 * latitude lists must be at least as long as the id list.
	 */
	private void getMapList(ParkListBean result){
		if (result!=null) {
			markerOptionsList.clear();
			for (int i = 0; i < result.getParkId().size(); i++) {
				double lng = Double.valueOf(result.getLongitude().get(i));
				double lat = Double.valueOf(result.getLatitude().get(i));
				latLonPoint = new LatLonPoint(lat, lng);
				markerOptionsList.add(new MarkerOptions().anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_target_icon))
						.title(""));
			}
			markerList.clear();
			markerList = aMap.addMarkers(markerOptionsList, true);
		}
		if (markerList!=null) {
			for (int i = 0; i < markerList.size(); i++) {
				double lng = Double.valueOf(result.getLongitude().get(i));
				double lat = Double.valueOf(result.getLatitude().get(i));
				markerList.get(i).setPosition(new LatLng(lat,lng));
			}
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}
	/**
	 * Launches turn-by-turn navigation only after a route has been calculated in the mode that
	 * matches the isDrive argument; in any other case it only logs a warning.
	 */
	private void startGPSNavi(boolean isDrive) {
		// 路线规划成功后才启动导航
        if ((isDrive && mIsDriveMode && mIsCalculateRouteSuccess) || (!isDrive && !mIsDriveMode && mIsCalculateRouteSuccess)) {
        	// Removes the overlay drawn in onCalculateRouteSuccess before leaving this map.
        	mRouteOverLay.removeFromMap();
            //启动GPS实时导航
            Intent gpsIntent = new Intent(ParkingListLocationActivity.this, SimpleNaviActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isemulator", false);
            bundle.putInt("activityindex", -1);
            gpsIntent.putExtras(bundle);
            // Brings an existing SimpleNaviActivity to the front instead of stacking a new one.
            gpsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(gpsIntent);
        } else {
            Log.w("startGPSNavi","请先进行相对应的路径规划，再进行导航");
        }
	}
	/**
	 * These plain Android LocationListener callbacks stay empty because fixes are handled in the
	 * AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {}

	/**
	 * One-shot fix: after the first valid fix, updates are removed and the park list is loaded
	 * around this point with an empty name.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		LogUtils.LOGE("parkList", "-------------onLocationChanged--------------");
		// The first block only draws the location dot, and only while the map's location layer is
		// active; the check after it stops all further work on a null or failed fix even if no
		// listener is set.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation); //显示系统小蓝点
			} else {
				String errText = "Location ERR:"
						+ amapLocation.getAMapException().getErrorCode();
				Log.e("AmapErr", errText);
			}
		}
		if (amapLocation == null || amapLocation.getAMapException().getErrorCode() != 0) {
			return;
		}
		if (aMap != null) {
			// zoomTo changes only the zoom and keeps the current center.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14f));
		}
		double mLat = amapLocation.getLatitude();
		double mLng = amapLocation.getLongitude();
        mMyPoint = new LatLng(mLat,mLng);
        // Stops further updates so the list loads only once; the proxy itself stays until
        // deactivate destroys it.
        mAMapLocationManager.removeUpdates(this);
        
        // Longitude comes before latitude here to match the parameter order of getParkList.
        getParkList("", mLng, mLat);
	}
	@Override
	public void onArriveDestination() {
	}
	@Override
	public void onArrivedWayPoint(int arg0) {
	}
	@Override
	public void onCalculateRouteFailure(int arg0) {
		Log.w("map","onCalculateRouteFailure()");
        mIsCalculateRouteSuccess = false;
	}
	@Override
	public void onCalculateRouteSuccess() {
		Log.w("map","onCalculateRouteSuccess()");
        AMapNaviPath naviPath = mAMapNavi.getNaviPath();
        if (naviPath == null) {
            return;
        }
        // A new overlay is built for each successful route, and startGPSNavi(true) takes it off
        // the map again when it launches navigation.
        mRouteOverLay = new RouteOverLay(aMap, null);
        mRouteOverLay.setRouteInfo(naviPath);
        mRouteOverLay.addToMap();
        mIsCalculateRouteSuccess = true;
        startGPSNavi(true);
	}
	@Override
	public void onEndEmulatorNavi() {
	}
	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}
	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}
	@Override
	public void onInitNaviFailure() {
	}
	@Override
	public void onInitNaviSuccess() {
	}
	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}
	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
	}
	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}
	@Override
	public void onReCalculateRouteForTrafficJam() {
	}
	@Override
	public void onReCalculateRouteForYaw() {
	}
	@Override
	public void onStartNavi(int arg0) {
	}
	@Override
	public void onTrafficStatusUpdate() {
	}
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}
	@Override
	public void onDriveRouteSearched(DriveRouteResult arg0, int arg1) {
	}
	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}

	/**
	 * 触摸地图时隐藏已打开的信息框
	 */
	@Override
	public void onTouch(MotionEvent arg0) {
		if (isOpenInfo) {
			mInfoWindow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		dismissDialog();
		// On code 0 the first address is used: the park list is requested with the search text at
		// that point, and the camera moves there at zoom 13.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
						+ address.getFormatAddress();
				getParkList(mSearchEdit.getText().toString(),address.getLatLonPoint().getLongitude(), address.getLatLonPoint().getLatitude());
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude()), 13));
				ToastUtil.showToastOfShort(addressName);
			} else {
				ToastUtil.showToastOfShort("对不起，没有搜索到相关数据！");
			}
		} else if (rCode == 27) {
			ToastUtil.showToastOfShort("搜索失败,请检查网络连接！");
		} else if (rCode == 32) {
			ToastUtil.showToastOfShort("key验证无效！");
		} else {
			ToastUtil.showToastOfShort("未知错误，请稍后重试!错误码为" + rCode);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
	}

	/**
	 * 返回false，保留默认的标记点击行为
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
	/**
	 * Both info-window callbacks inflate the same layout and fill it with render, so the window
	 * looks the same whichever one the map uses.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);  
        render(marker, view);  
        return view;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);  
		render(marker, view);
		return view;
	}
	/**
	 * Finds the tapped park by comparing the position string of each entry in markerList with the
	 * marker's, then reads parkListBean at that index. The distance is the line distance in metres
	 * divided by 1000 and formatted with "##0.00", for example 1234.5 m becomes 1.2345 and shows
	 * as "1.23km". The widget fields are overwritten on every render.
	 */
	private void render(Marker marker, View view) {
		mParkingName = (TextView) view.findViewById(R.id.parking_name_tv);
		mUseableParking = (TextView) view.findViewById(R.id.useable_parking_tv);
		mParkingAdress = (TextView) view.findViewById(R.id.parking_address_tv);
		mMapDetailBtn = view.findViewById(R.id.map_detail_btn);
		mMapNavigationBtn = view.findViewById(R.id.map_navigation_btn);
		mDistanceTv = (TextView)view.findViewById(R.id.map_distance_tv);
		for (int i = 0; i < markerList.size(); i++) {
			if (markerList.get(i).getPosition().toString().equals(marker.getPosition().toString())) {
				mParkingName.setText(parkListBean.getName().get(i));
				mUseableParking.setText("可用车位数" + parkListBean.getAvailable_spaces().get(i)+"个");
				mParkingAdress.setText(parkListBean.getAddress().get(i));
				double lat = Double.valueOf(parkListBean.getLatitude().get(i));
				double lng = Double.valueOf(parkListBean.getLongitude().get(i));
				mTagPoint = new LatLng(lat, lng);
				float distance = AMapUtils.calculateLineDistance(mMyPoint, mTagPoint)/1000;
				DecimalFormat decimalFormat = new DecimalFormat("##0.00");
				String p = decimalFormat.format(distance);
				mDistanceTv.setText(p+"km");
				// Copied into final locals so the click listeners below capture this park's values
				// and not later loop values.
				final String id = parkListBean.getParkId().get(i);
				final String total_spaces = parkListBean.getAvailable_spaces().get(i);
				final String longitude = parkListBean.getLongitude().get(i);
				final String latitude = parkListBean.getLatitude().get(i);
				mMapDetailBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ParkingListLocationActivity.this, SkipWapActivity.class);
						intent.putExtra("wap_url", "yardDetails.html");
						// The park values are joined into a query string that SkipWapActivity
						// receives along with the page name.
						intent.putExtra("parameter", "?id="+id+"&total_spaces="+total_spaces+"&longitude="+longitude+"&latitude="+latitude);
						intent.putExtra("judge_login", false);
						startActivity(intent);
					}

				});
				mMapNavigationBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtils.LOGE("SparkingMap", "驾车导航");
						// Routes from mMyPoint to mTagPoint, which the latest render set to this
						// park.
						drawNavigation();
					}

				});

			}
		}
	}
}
