/*
 * Shows a paged list of parking spaces either around a latitude/longitude or inside one parking
 * lot. The list is narrowed by a district or lot, a sort option and a minimum parking duration.
 * Filter choices live as labels and tags on three radio buttons, and requestSpaces reads them back
 * into request parameters whenever the base list resets or loads another page. Every menu pick,
 * search or location change clears the adapter and calls autoRefresh. onRequestSuccess or
 * onRequestError then fills or empties the list. The location comes from the arguments, the app's
 * last fix or the main city; an empty address is filled later by asynchronous reverse geocoding,
 * and the coordinates are shared with the parent ParkFragment.
 */
package com.elbezo.shareparking.ui.park;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.OnClick;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerListFragment;
import com.elbezo.shareparking.model.DistrictInfo;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.ParkMenuInfo;
import com.elbezo.shareparking.model.SearchInfo;
import com.elbezo.shareparking.model.SimpleParkInfo;
import com.elbezo.shareparking.model.SpaceInfo;
import com.elbezo.shareparking.model.SpaceList;
import com.elbezo.shareparking.ui.ParkFragment;
import com.elbezo.shareparking.ui.adapter.PlaceListAdapter;
import com.elbezo.shareparking.ui.views.menu.BaseMenuView;
import com.elbezo.shareparking.ui.views.menu.DurationMenuView;
import com.elbezo.shareparking.ui.views.menu.ParkMenuView;
import com.elbezo.shareparking.ui.views.menu.SmartSortMenuView;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车位列表
 */

public class SpaceListFragment extends BaseRecyclerListFragment implements
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    private static final String TAG = "SpaceListFragment";
    private TextView locationText;
    private View districtLayout;
    private DurationMenuView durationMenu;
    private SmartSortMenuView orderMenu;
    private ParkMenuView districtMenu;
    private RadioButton durationButton, orderButton, districtButton;
    private FrameLayout menuContent;
    /**
     * Created on the first reverseGeocode call and reused afterwards, with this fragment as the
     * result listener.
     */
    private GeocodeSearch geocodeSearch;
    /**
     * The point used for the search; initData and initLocation treat any value at or below 0 as
     * "no location yet".
     */
    private double latitude, longitude;
    private View locationLayout;
    private ImageView locationIcon;
    /**
     * Positive only when built by newInstanceByPark; a positive id pins every request to that lot
     * and disables the district and location controls.
     */
    private long parkId;
    //列表数据适配器
    private PlaceListAdapter adapter;
    private String parkName;

    /**
     * 当前地址附近的车位
     */
    public static SpaceListFragment newInstanceByLocation(double latitude, double longitude,
                                                          String address) {
        // The "lat", "lng" and "addr" keys are the ones initData reads back.
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", latitude);
        bundle.putDouble("lng", longitude);
        bundle.putString("addr", address);
        SpaceListFragment fragment = new SpaceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 指定停车场
     */
    public static SpaceListFragment newInstanceByPark(long parkId, String parkName) {
        // The "parkId" and "parkName" keys are the ones initData reads back.
        Bundle bundle = new Bundle();
        bundle.putLong("parkId", parkId);
        bundle.putString("parkName", parkName);
        SpaceListFragment fragment = new SpaceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.park_list_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before initData, which writes to locationText and the buttons
        // straight away.
        initViews(view);
        initData();
    }

    /**
     * 根据列表页刷新地址、经纬度。
     */
    public void updateChildLocation(double latitude, double longitude, String cityAddress) {
        LogUtils.log("updateChildLoc==>" + latitude + "/" + longitude);
        LogUtils.log("currentLat==>" + this.latitude + "/" + this.longitude);
        // Exact double comparison, so a repeat of the same coordinates skips both the geocode and
        // the reload.
        if (this.latitude == latitude && this.longitude == longitude) {
            //经纬度没有改变，就不做处理
            return;
        }
        this.latitude = latitude;
        this.longitude = longitude;
        if (!TextUtils.isEmpty(cityAddress)) {
            locationText.setText(cityAddress);
        } else {
            //高德逆地址解析，按经纬度查询所在城市
            reverseGeocode(new LatLng(latitude, longitude));
        }
        // Reloads at once with the new coordinates even while the reverse geocode is still
        // pending; the address text arrives later in onRegeocodeSearched.
        autoRefresh();
    }

    private void initViews(View view) {
        menuContent = (FrameLayout) view.findViewById(R.id.layout_menu_content);
        districtButton = (RadioButton) view.findViewById(R.id.rb_district);
        orderButton = (RadioButton) view.findViewById(R.id.rb_order);
        durationButton = (RadioButton) view.findViewById(R.id.rb_status);
        locationLayout = view.findViewById(R.id.layout_location);
        locationText = (TextView) view.findViewById(R.id.tv_location);
        locationIcon = (ImageView) view.findViewById(R.id.iv_location);
        districtLayout = view.findViewById(R.id.layout_district);
        locationLayout.setOnClickListener(this);
        menuContent.setOnClickListener(this);
        // Scroll state is forwarded to the parent ParkFragment by scrollListener.
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initMenus() {
        // These default labels are the same ones resetFilters restores.
        districtButton.setText("全部车位");
        orderButton.setText("智能排序");
        durationButton.setText("停车时长");
        //区域菜单项
        districtMenu = new ParkMenuView(context);
        districtMenu.setSelectListener(new ParkMenuView.ParkSelectListener() {
            @Override
            public void onSelect(long districtId, SimpleParkInfo parkInfo, int level, String itemTitle) {
                districtButton.setText(itemTitle);
                // The district id and the lot go under separate view tags, which getDistrictId,
                // getParkId and onClick read back.
                districtButton.setTag(R.id.tag_district_id, districtId);
                districtButton.setTag(R.id.tag_park_info, parkInfo);
                hideMenu();
                // The old rows are cleared first so they don't show under the new filter while the
                // reload runs.
                adapter.setNewData(new ArrayList<SpaceInfo>());
                autoRefresh();
            }
        });
        //智能排序菜单
        orderMenu = new SmartSortMenuView(context);
        orderMenu.setItemListener(new BaseMenuView.ItemClickListener<ParkMenuInfo>() {
            @Override
            public void onItemClick(ParkMenuInfo info, int position) {
                orderButton.setText(info.name);
                // The button's plain tag holds the chosen ParkMenuInfo, and getSortId reads its id
                // from there.
                orderButton.setTag(info);
                hideMenu();
                adapter.setNewData(new ArrayList<SpaceInfo>());
                autoRefresh();
            }
        });
        //时长菜单
        durationMenu = new DurationMenuView(context);
        durationMenu.setItemListener(new BaseMenuView.ItemClickListener<Integer>() {
            @Override
            public void onItemClick(Integer integer, int position) {
                durationButton.setText(durationMenu.formatDuration(integer));
                // The tag holds the hours as an Integer; buildFilter parses it back out via
                // toString.
                durationButton.setTag(integer);
                hideMenu();
                adapter.setNewData(new ArrayList<SpaceInfo>());
                autoRefresh();
            }
        });
        // Only the district menu gets a 110dp bottom margin, which keeps its lower edge clear of
        // the screen bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, DensityUtils2.dp2px(context, 110));
        // The three menus are added as siblings in one container; showMenuItem shows one of them
        // by matching the view instance.
        menuContent.addView(districtMenu.getView(), params);
        menuContent.addView(orderMenu.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        menuContent.addView(durationMenu.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Starts collapsed, which also unchecks every button and shows the parent's switch.
        hideMenu();
        // parkId is already read from the arguments here, because initData sets it before it calls
        // initMenus.
        if (parkId > 0) {
            //当前停车场下，隐藏地址、停车场选择控件
            districtLayout.setEnabled(false);
            districtButton.setEnabled(false);
            locationLayout.setVisibility(View.GONE);
        } else {
            districtLayout.setEnabled(true);
            districtButton.setEnabled(true);
            locationLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Missing keys read as 0 or null, so a lot-only fragment ends up with zero coordinates and
        // initLocation fills them in.
        if (bundle != null) {
            latitude = bundle.getDouble("lat");
            longitude = bundle.getDouble("lng");
            String addr = bundle.getString("addr");
            locationText.setText(TextUtils.isEmpty(addr) ? "" : addr);
            locationText.setHint("地址加载中...");
            // A geocode starts even when an address came in, and its result replaces the text.
            if (latitude > 0 && longitude > 0) {
                reverseGeocode(new LatLng(latitude, longitude));
            }
            parkId = bundle.getLong("parkId");
            parkName = bundle.getString("parkName");
        }
        //初始化排序、筛选条件
        initMenus();
        initLocation();

        adapter = new PlaceListAdapter(context);
        setListAdapter(adapter, true);
        // The first load runs only after the adapter is attached, because the response handlers
        // write into the adapter.
        autoRefresh();
    }

    private void initLocation() {
        // Fills the coordinates only when the arguments gave none.
        if (latitude <= 0 || longitude <= 0) {
            // If the user is in the selected city, the last GPS fix is used and the locate row
            // stays clickable. Otherwise the main city's centre is used with an empty address,
            // which triggers reverse geocoding.
            if (AppHelper.isCurrentLocationCity()) {
                locationIcon.setVisibility(View.VISIBLE);
                locationLayout.setEnabled(true);
                AMapLocation aMapLocation = MyApplication.getInstance().getLocation();
                if (aMapLocation != null) {
                    setLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude(),
                            AppHelper.stripCityPrefix(aMapLocation.getProvince(), aMapLocation.getCity(), aMapLocation.getAddress()));
                }
            } else {
                locationIcon.setVisibility(View.GONE);
                locationLayout.setEnabled(false);
                MainCityInfo mainCityInfo = MyApplication.getInstance().getMainCity();
                if (mainCityInfo != null) {
                    setLocation(mainCityInfo.latitude, mainCityInfo.longitude, "");
                }
            }
        }
    }

    /**
     * 逆地址解析，获取地址名称
     */
    private void reverseGeocode(LatLng latLng) {
        //创建逆地址编码的Query
        LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
        // 200 is the search radius in metres around the point.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // 1000 is the AMap search success code. Any other code, or a result with no formatted
        // address, blanks the text and shows the failure hint.
        if (i == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getFormatAddress())) {
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                String address = regeocodeAddress.getFormatAddress();
                // The province and city go to stripCityPrefix along with the full address.
                locationText.setText(AppHelper.stripCityPrefix(regeocodeAddress.getProvince(), regeocodeAddress.getCity(),
                        address));
            } else {
                locationText.setHint("获取地名失败");
                locationText.setText("");
            }
        } else {
            locationText.setHint("获取地名失败");
            locationText.setText("");
        }
    }

    /**
     * reverseGeocode issues only reverse queries, so this forward-geocode callback has nothing to
     * handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Makes the container visible, then shows only the child that is the same instance as view and
     * hides every other child.
     */
    private void showMenuItem(View view) {
        menuContent.setVisibility(View.VISIBLE);
        boolean isVisible = false;
        int count = menuContent.getChildCount();
        for (int i = 0; i < count; i++) {
            View tempView = menuContent.getChildAt(i);
            if (tempView == view) {
                isVisible = true;
                tempView.setVisibility(View.VISIBLE);
                continue;
            }
            tempView.setVisibility(View.GONE);
        }
        // The parent's switch is hidden only when view was actually one of the container's
        // children.
        if (isVisible && getParentFragment() instanceof ParkFragment) {
            ((ParkFragment) getParentFragment()).setSwitchVisible(false);
        }
    }

    /**
     * Collapses the container, unchecks all three buttons and shows the parent's switch again.
     */
    private void hideMenu() {
        menuContent.setVisibility(View.GONE);//隐藏菜单
        durationButton.setChecked(false);
        orderButton.setChecked(false);
        districtButton.setChecked(false);
        if (getParentFragment() instanceof ParkFragment) {
            ((ParkFragment) getParentFragment()).setSwitchVisible(true);
        }
    }

    private void requestSpaces() {
        // The empty-state image is set before each request so an empty response shows it.
        emptyLayout.setImageTipResource(R.mipmap.ic_no_data);
        Map<String, String> params = getRequestParams();
        MainCityInfo cityInfo = MyApplication.getInstance().getMainCity();
        if (cityInfo != null) {
            params.put("cityId", cityInfo.id + "");
        }
        // -1 means no district was picked, so the parameter is left out.
        long districtId = getDistrictId();
        if (districtId > 0) {
            params.put("districtId", districtId + "");
        }
        String parkId = getParkId();
        // The comparison is against the string "-1". With parkId 0 and no lot tag, getParkId
        // returns "-1" and no parkId parameter is sent.
        if (!String.valueOf(-1).equals(parkId)) {
            params.put("parkId", parkId);
        }
        // Falls back to SmartSortMenuView.SORT_SMART when no sort item was picked.
        params.put("sort", getSortId() + "");
        // The filter is sent as a JSON string, for example {"hours":4}.
        params.put("filter", buildFilter());
        params.put("spaceIds", AppHelper.getRecentSpaceSummary(context));
        // Coordinates are sent as plain decimal strings; they are 0.0 if no location was ever set.
        params.put("userLat", latitude + "");
        params.put("userLng", longitude + "");
        sendRequestWithoutTip(ApiEndpoints.v3SpaceListV2Url, params);
    }

    /**
     * 行政区划id
     */
    private long getDistrictId() {
        // The tag holds whatever id the menu passed. It is turned back into a long through its
        // string form.
        if (districtButton.getTag(R.id.tag_district_id) != null) {
            return Long.valueOf(districtButton.getTag(R.id.tag_district_id).toString());
        }
        return -1L;
    }

    /**
     * 停车场id
     */
    private String getParkId() {
        //指定停车场
        if (parkId > 0) {
            // A fixed lot takes precedence over any lot picked in the district menu.
            return String.valueOf(parkId);
        }
        //按区域筛选
        if (districtButton.getTag(R.id.tag_park_info) != null) {
            SimpleParkInfo simpleParkInfo = (SimpleParkInfo) districtButton.getTag(R.id.tag_park_info);
            if (simpleParkInfo != null) {
                return simpleParkInfo.id;
            }
        }
        return String.valueOf(-1);
    }

    /**
     * 排序项id
     */
    private long getSortId() {
        if (orderButton.getTag() != null) {
            ParkMenuInfo menuInfo = (ParkMenuInfo) orderButton.getTag();
            if (menuInfo != null) {
                return menuInfo.id;
            }
        }
        //默认按智能排序
        return SmartSortMenuView.SORT_SMART;
    }

    /**
     * 拼接筛选条件
     */
    private String buildFilter() {
        // 0 hours is sent when no duration was chosen. A tag of 4 gives {"hours":4}.
        int hour = 0;
        if (durationButton.getTag() != null) {
            hour = Integer.valueOf(durationButton.getTag().toString());
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hours", hour);
        return jsonObject.toString();
    }

    /**
     * 显示列表
     */
    private void updateAdapter(SpaceList spaceList) {
        // Page 1 replaces the rows and later pages append. A null result becomes an empty list, so
        // nothing is added.
        if (1 == currentPage) {
            adapter.setNewData(spaceList == null ? new ArrayList<SpaceInfo>() : spaceList.list);
        } else {
            adapter.addData(spaceList == null ? new ArrayList<SpaceInfo>() : spaceList.list);
        }
    }

    @Override
    @OnClick({R.id.layout_district, R.id.layout_order, R.id.layout_status})
    public void onClick(View v) {
        com.elbezo.shareparking.utils.LogUtils.d("SpaceListFragmentonClick: " + "SpaceListFragment 点击事件11");
        // No menu or location action runs unless the permission check passes.
        if (!checkPermissions()) {
            return;
        }
        com.elbezo.shareparking.utils.LogUtils.d("SpaceListFragmentonClick: " + "SpaceListFragment 点击事件22");
        switch (v.getId()) {
            case R.id.layout_district://选择区域
                showMenuItem(districtMenu.getView());
                districtButton.setChecked(true);
                orderButton.setChecked(false);
                durationButton.setChecked(false);
                List<DistrictInfo> districts = districtMenu.getDistricts();
                // The district list is reloaded when it is missing or has at most one entry.
                // Otherwise the earlier pick is restored, but only if both the district id and the
                // lot tags are set.
                if (districts == null || districts.size() <= 1) {
                    districtMenu.refresh();
                } else {
                    //已根据行政区划选择过，给城市区域添加选中状态
                    if (districtButton.getTag(R.id.tag_district_id) != null &&
                            districtButton.getTag(R.id.tag_park_info) != null) {
                        long distId = Long.valueOf(districtButton.getTag(R.id.tag_district_id).toString());
                        SimpleParkInfo simpleParkInfo = (SimpleParkInfo) districtButton.getTag(R.id.tag_park_info);
                        districtMenu.setSelectedDistrict(distId, simpleParkInfo);
                    }
                }
                break;
            case R.id.layout_order://智能排序
                orderButton.setChecked(true);
                districtButton.setChecked(false);
                durationButton.setChecked(false);
                showMenuItem(orderMenu.getView());
                //设置已选中的排序选项
                if (orderButton.getTag() != null) {
                    orderMenu.onItemSelected((ParkMenuInfo) orderButton.getTag());
                }
                break;
            case R.id.layout_status://选择停车时长
                durationButton.setChecked(true);
                districtButton.setChecked(false);
                orderButton.setChecked(false);
                showMenuItem(durationMenu.getView());
                //设置选择时长
                if (durationButton.getTag() != null) {
                    durationMenu.onItemSelected((Integer) durationButton.getTag());
                }
                break;
            case R.id.layout_location://计算当前地址
                AMapLocation aMapLocation = MyApplication.getInstance().getLocation();
                // Error code 0 marks a usable fix. Anything else, including a null location, shows
                // a toast built by describeLocation.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    String address = AppHelper.stripCityPrefix(
                            aMapLocation.getProvince(),
                            aMapLocation.getCity(),
                            aMapLocation.getAddress());
                    setLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude(), address);
                    // setLocation does not reload by itself, so the refresh is started here.
                    autoRefresh();
                } else {
                    //进行正确的提示
                    String hint = AppHelper.describeLocation(aMapLocation);
                    ToastUtils2.showToast(context, hint);
                }
                break;
            // The container fills the area around the open menu, so a tap outside the menu lands
            // here and closes it.
            case R.id.layout_menu_content://遮罩关闭
                hideMenu();
                break;
        }
    }

    private void setLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        // An empty address triggers reverse geocoding, and the text updates when the result
        // arrives.
        if (TextUtils.isEmpty(address)) {
            reverseGeocode(new LatLng(latitude, longitude));
        } else {
            locationText.setText(address);

        }
        //更新父窗体地址
        if (getParentFragment() != null) {
            ((ParkFragment) getParentFragment()).setLocation(latitude, longitude, address);
        }
    }

    /**
     * 重置筛选条件并定位到当前位置
     */
    public void relocate() {
        // The location row is disabled in lot mode and when the user is outside the selected city,
        // so in those cases nothing happens. Otherwise the filters are cleared and performClick
        // runs the layout_location branch of onClick, which sets the location and reloads.
        if (locationLayout.isEnabled()) {
            resetFilters();
            locationLayout.performClick();
        }
    }

    /**
     * 清空筛选条件、排序条件
     */
    private void resetFilters() {
        // Only labels and tags are cleared. The menus' own highlighted items and the list are not
        // touched, and the reload comes from the following click.
        districtButton.setText("全部车位");
        orderButton.setText("智能排序");
        durationButton.setText("停车时长");
        districtButton.setTag(null);
        districtButton.setTag(R.id.tag_district_id, null);
        districtButton.setTag(R.id.tag_park_info, null);
        orderButton.setTag(null);
        durationButton.setTag(null);
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        // The base class moves to the next page before the request reads its parameters.
        requestSpaces();
    }

    @Override
    public void resetPage() {
        super.resetPage();
        // The base class resets to page 1 before the request, so updateAdapter replaces the rows.
        requestSpaces();
    }

    @Override
    public void onRequestError(String api, int errorCode, String errorMessage, String logMessage, Object... params) {
        // Errors from other APIs are not passed to the base class here.
        if (ApiEndpoints.v3SpaceListV2Url.equals(api)) {
            // A failed first page empties the list. A failed later page keeps the rows already
            // shown.
            if (currentPage == 1) {
                //列表置空
                adapter.setNewData(new ArrayList<SpaceInfo>());
            }
            super.onRequestError(api, errorCode, errorMessage, logMessage, params);
        }
    }

    @Override
    public void onRequestSuccess(String api, String data, Object... args) {
        // The base class handles the response first, and the result is then parsed into a
        // SpaceList.
        super.onRequestSuccess(api, data, args);
        if (ApiEndpoints.v3SpaceListV2Url.equals(api)) {
            SpaceList spaceList = JsonUtils.fromJson(data, SpaceList.class);
            updateAdapter(spaceList);
            // Null, missing or empty results switch to the empty state with a zero total.
            if (spaceList == null || spaceList.list == null ||
                    spaceList.list.size() == 0) {
                updateListWithMessage(0, MODE_EMPTY, "暂无可自选车位数据");
                return;
            }
            // The server's total is passed on so the base list can decide whether more pages
            // remain.
            updateListWithMessage(spaceList.total, MODE_REFRESH, null);
        }
    }

    /**
     * 切换区域车位/停车场车位模式
     */
    public void setLocationMode(boolean locationMode) {
        // Zeroing the coordinates makes initLocation pick the current fix or the city centre
        // again. The district pick is also cleared and the list reloads.
        if (locationMode) {
            latitude = 0;
            longitude = 0;
            initLocation();
            districtButton.setTag(R.id.tag_district_id, null);
            districtButton.setTag(R.id.tag_park_info, null);
            districtButton.setText("全部车位");
            // districtMenu is null until initMenus has run.
            if (districtMenu != null) {
                districtMenu.refresh();
            }
            adapter.setNewData(new ArrayList<SpaceInfo>());
            autoRefresh();
        } else {
            //当前停车场数据，不显示定位按钮
            locationIcon.setVisibility(View.GONE);
            locationLayout.setEnabled(false);
        }
    }

    /**
     * 地图地址改变
     */
    public void updateLocation(double lat, double lng, String address) {
        // Unlike applySearch, the current rows are not cleared before the reload.
        setLocation(lat, lng, address);
        autoRefresh();
    }

    /**
     * 搜索应用在列表页
     */
    public void applySearch(SearchInfo searchInfo) {
        // The sort item at index 2 is applied to both the button and the menu, if the menu has one
        // there.
        ParkMenuInfo menuInfo = orderMenu.getItem(2);
        if (menuInfo != null) {
            orderButton.setText(menuInfo.name);
            orderButton.setTag(menuInfo);
            orderMenu.onItemSelected(menuInfo);
        }
        // The empty address sends the search point through reverse geocoding to get its display
        // text.
        setLocation(searchInfo.getLat(), searchInfo.getLng(), "");
        //清空数据
        adapter.setNewData(new ArrayList<SpaceInfo>());
        autoRefresh();
    }

    /**
     * RecyclerView滚动监听器
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The scroll state is forwarded only when the parent is a ParkFragment.
            if (getParentFragment() != null) {
                if (getParentFragment() instanceof ParkFragment) {
                    ((ParkFragment) getParentFragment()).switchPatternOnScroll(recyclerView, newState);
                }
            }
        }
    };
}
