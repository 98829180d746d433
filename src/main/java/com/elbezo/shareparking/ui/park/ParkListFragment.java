/*
 * Shows a paged list of parking lots for the current city, filtered by three popup menus
 * (district, sort order, open status) whose chosen items are stored as the tags of their radio
 * buttons. Each filter pick, location change or city change clears the adapter and calls
 * autoRefresh. loadParkList builds the request from those tags plus the stored user coordinates.
 * Replies come back through onRequestSuccess and onRequestError, routed by URL to either the park
 * list or the district list. The location label shows a given address or, when that is empty, the
 * result of an asynchronous reverse geocode. The parent fragment is cast to ParkFragment and told
 * about location and menu visibility.
 */
package com.elbezo.shareparking.ui.park;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.model.ParkListModel;
import com.elbezo.shareparking.model.ParkMenuInfo;
import com.elbezo.shareparking.model.SearchInfo;
import com.elbezo.shareparking.ui.ParkFragment;
import com.elbezo.shareparking.ui.adapter.ParkListAdapter;
import com.elbezo.shareparking.ui.login.LoginActivity;
import com.elbezo.shareparking.ui.views.menu.BaseMenuView;
import com.elbezo.shareparking.ui.views.menu.DistrictMenu;
import com.elbezo.shareparking.ui.views.menu.SortMenuView;
import com.elbezo.shareparking.ui.views.menu.StatusMenuView;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkListFragment extends BaseRecyclerListFragment implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
  private static final String TAG = "ParkListFragment";
  /**
   * Request code passed with the order screen intent in onItemClick.
   */
  private static final int REQUEST_ORDER = 13;
  private FrameLayout menuContainer;
  private RadioButton districtButton;
  private RadioButton orderButton;
  private RadioButton statusButton;
  private View locationLayout;
  private TextView locationText;
  private ImageView locationIcon;

  /**
   * The three menu views are built once in initMenus and all live inside menuContainer; only one
   * is visible at a time.
   */
  private DistrictMenu districtPopup;
  private SortMenuView orderPopup;
  private StatusMenuView statusPopup;
  private ParkListAdapter adapter;

  private GeocodeSearch geocodeSearch;
  /**
   * Last applied coordinates; every park list request sends them, and updateChildLocation compares
   * against them to skip repeat updates.
   */
  private double userLat;
  private double userLng;
  private boolean loaded;

  /**
   * Forwards every scroll state change to the parent, which must be a ParkFragment or the cast
   * throws.
   */
  RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      ((ParkFragment) getParentFragment()).switchPatternOnScroll(recyclerView, newState);
    }
  };

  /**
   * The three filter layouts are bound by annotation, while the location row and the menu backdrop
   * register through initViews. Every click, including closing the menu, is ignored when
   * checkPermissions fails.
   */
  @Override
  @OnClick({R.id.layout_district, R.id.layout_order, R.id.layout_status})
  public void onClick(View view) {
    LogUtils.d("ParkListFragmentonClick: ParkListFragment 点击事件11");
    if (!checkPermissions()) {
      return;
    }
    LogUtils.d("ParkListFragmentonClick: ParkListFragment 点击事件22");
    switch (view.getId()) {
      case R.id.layout_location:
        // Uses the application's last cached fix; a null fix or a non-zero error code shows an
        // error toast instead of refreshing.
        AMapLocation location = MyApplication.getInstance().getLocation();
        if (location != null && location.getErrorCode() == 0) {
          String address = AppHelper.formatAddress(location.getProvince(), location.getCity(), location.getAddress());
          applyLocation(location.getLatitude(), location.getLongitude(), address);
          autoRefresh();
        } else {
          ToastUtils2.showToast(context, AppHelper.getLocationErrorMessage(location));
        }
        break;
      case R.id.layout_district:
        // Opening a menu shows only its view, checks only its button and hides the parent's
        // switch. The current tag is then re-selected so the popup matches the label.
        showMenuContent(districtPopup.getView());
        districtButton.setChecked(true);
        orderButton.setChecked(false);
        statusButton.setChecked(false);
        // The district list is fetched lazily when empty; the reply fills the popup in
        // onRequestSuccess.
        if (districtPopup.getNearbyDistricts() == null || districtPopup.getNearbyDistricts().size() == 0) {
          loadDistricts();
        } else {
          if (districtButton.getTag() != null) {
            districtPopup.selectDistrict((DistrictInfo) districtButton.getTag());
          }
        }
        break;
      case R.id.layout_order:
        showMenuContent(orderPopup.getView());
        orderButton.setChecked(true);
        districtButton.setChecked(false);
        statusButton.setChecked(false);
        if (orderButton.getTag() != null) {
          orderPopup.selectItem((ParkMenuInfo) orderButton.getTag());
        }
        break;
      case R.id.layout_status:
        showMenuContent(statusPopup.getView());
        statusButton.setChecked(true);
        districtButton.setChecked(false);
        orderButton.setChecked(false);
        if (statusButton.getTag() != null) {
          statusPopup.selectItem((ParkMenuInfo) statusButton.getTag());
        }
        break;
      // A tap on the dimmed container outside the menu view closes it.
      case R.id.layout_menu_content:
        closeMenu();
        break;
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views must be bound before initContent, because initMenus writes into the buttons and the
    // container.
    initViews(view);
    initContent();
  }

  private void initViews(View view) {
    menuContainer = (FrameLayout) view.findViewById(R.id.layout_menu_content);
    districtButton = (RadioButton) view.findViewById(R.id.rb_district);
    orderButton = (RadioButton) view.findViewById(R.id.rb_order);
    statusButton = (RadioButton) view.findViewById(R.id.rb_status);
    locationLayout = view.findViewById(R.id.layout_location);
    locationText = (TextView) view.findViewById(R.id.tv_location);
    locationIcon = (ImageView) view.findViewById(R.id.iv_location);

    locationLayout.setOnClickListener(this);
    menuContainer.setOnClickListener(this);
    recyclerView.addOnScrollListener(scrollListener);
  }

  private void initContent() {
    // Menus come first so the filter tags exist, then location so userLat/userLng are set, before
    // the first autoRefresh asks for data.
    initMenus();
    refreshLocation();
    adapter = new ParkListAdapter(context);
    setListAdapter(adapter,true);
    autoRefresh();
  }

  /**
   * Hides the whole menu layer, unchecks all three buttons and gives the parent back its switch;
   * called after every menu pick and once at setup.
   */
  private void closeMenu() {
    menuContainer.setVisibility(View.GONE);
    districtButton.setChecked(false);
    orderButton.setChecked(false);
    statusButton.setChecked(false);
    ((ParkFragment) getParentFragment()).setSwitchVisible(true);
  }

  private void loadDistricts() {
    MainCityInfo cityInfo = MyApplication.getInstance().getMainCity();
    // Without a main city no district request is sent, so the popup keeps whatever it holds.
    if (cityInfo == null) return;
    final Map<String, String> params = new HashMap<>();
    params.put("cityId", "" + cityInfo.id);
    sendRequestWithoutTip(ApiEndpoints.districtListByCityUrl, params);
  }

  private void loadParkList() {
    emptyLayout.setImageTipResource(R.mipmap.ic_no_data);
    final Map<String, String> params = getRequestParams();
    final MainCityInfo cityInfo = MyApplication.getInstance().getMainCity();
    if (cityInfo != null) {
      params.put("cityId", "" + cityInfo.id);
    }
    // -1 means no district tag; only positive ids are sent as districtId. isNear is "1" only when
    // the id equals DistrictMenu.NEARBY, whatever its value.
    final long district = getDistrictId();
    if (district > 0) {
      params.put("districtId", "" + district);
    }
    params.put("isNear", district == DistrictMenu.NEARBY ? "1" : "0");
    // With no status tag the filter counts as on, so the default label asks for serviceStatus=1;
    // only the ALL_LOTS item drops the parameter.
    if (isOpenFilterOn()) {
      params.put("serviceStatus", "1");
    }
    // No order tag sends orderBy=0, the default sort.
    params.put("orderBy", "" + getOrderType());
    params.put("userLat", "" + userLat);
    params.put("userLng", "" + userLng);
    sendRequestWithoutTip(ApiEndpoints.parkListUrl, params);
  }

  private void reverseGeocode(LatLng latLng) {
    LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
    // Radius 200 around the point; the result arrives later in onRegeocodeSearched.
    RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
    // The searcher is created lazily on first use and reused, with this fragment as its only
    // listener.
    if (geocodeSearch == null) {
      geocodeSearch = new GeocodeSearch(context);
      geocodeSearch.setOnGeocodeSearchListener(this);
    }
    geocodeSearch.getFromLocationAsyn(query);
  }

  private long getDistrictId() {
    return districtButton.getTag() != null ? ((DistrictInfo) districtButton.getTag()).id : -1;
  }

  private long getOrderType() {
    return orderButton.getTag() != null ? ((ParkMenuInfo) orderButton.getTag()).id : 0;
  }

  private boolean isOpenFilterOn() {
    return statusButton.getTag() == null || ((ParkMenuInfo) statusButton.getTag()).id != StatusMenuView.ALL_LOTS;
  }

  private void showParkList(ParkListModel list) {
    // Page 1 replaces the list and later pages append. A null model counts as an empty page, so
    // the adapter never gets null from here.
    if (1 == currentPage) {
      adapter.setNewData(list == null ? new ArrayList<ParkInfo>() : list.list);
    } else {
      adapter.addData(list == null ? new ArrayList<ParkInfo>() : list.list);
    }
  }

  /**
   * With location available, the cached fix is used and the location row stays tappable. Otherwise
   * the row is disabled and the main city's centre is used with an empty address, which triggers
   * reverse geocoding.
   */
  private void refreshLocation() {
    if (AppHelper.isLocationAvailable()) {
      locationIcon.setVisibility(View.VISIBLE);
      locationLayout.setEnabled(true);
      AMapLocation location = MyApplication.getInstance().getLocation();
      if (location != null) {
        String address = AppHelper.formatAddress(location.getProvince(), location.getCity(), location.getAddress());
        applyLocation(location.getLatitude(), location.getLongitude(), address);
      }
    } else {
      locationIcon.setVisibility(View.GONE);
      locationLayout.setEnabled(false);
      MainCityInfo cityInfo = MyApplication.getInstance().getMainCity();
      if (cityInfo != null) {
        applyLocation(cityInfo.latitude, cityInfo.longitude, "");
      }
    }
  }

  /**
   * Every menu pick stores the item as the button tag (read back by getDistrictId, getOrderType
   * and isOpenFilterOn), closes the menu, clears the list and reloads.
   */
  private void initMenus() {
    districtButton.setText("全城");
    orderButton.setText("综合排序");
    statusButton.setText("已开通");
    districtPopup = new DistrictMenu(context);
    districtPopup.setItemListener(new BaseMenuView.ItemClickListener<DistrictInfo>() {
      @Override
      public void onItemClick(final DistrictInfo districtInfo, final int position) {
        districtButton.setText(districtInfo.shortName);
        districtButton.setTag(districtInfo);
        closeMenu();
        adapter.setNewData(new ArrayList<ParkInfo>());
        autoRefresh();
      }
    });
    orderPopup = new SortMenuView(context);
    orderPopup.setItemListener(new BaseMenuView.ItemClickListener<ParkMenuInfo>() {
      @Override
      public void onItemClick(final ParkMenuInfo menuInfo, final int position) {
        orderButton.setText(menuInfo.name);
        orderButton.setTag(menuInfo);
        closeMenu();
        adapter.setNewData(new ArrayList<ParkInfo>());
        autoRefresh();
      }
    });
    statusPopup = new StatusMenuView(context);
    statusPopup.setItemListener(new BaseMenuView.ItemClickListener<ParkMenuInfo>() {
      @Override
      public void onItemClick(final ParkMenuInfo menuInfo, final int position) {
        statusButton.setText(menuInfo.name);
        statusButton.setTag(menuInfo);
        closeMenu();
        adapter.setNewData(new ArrayList<ParkInfo>());
        autoRefresh();
      }
    });
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // Only the district menu gets a 110dp bottom margin; the sort and status menus are added
    // without it.
    params.setMargins(0, 0, 0, DensityUtils2.dp2px(context, 110.0F));
    menuContainer.addView(districtPopup.getView(), params);
    menuContainer.addView(orderPopup.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    menuContainer.addView(statusPopup.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // Starts hidden, then fetches districts at once so the popup is usually filled before its
    // first opening.
    closeMenu();
    loadDistricts();
  }

  private void showMenuContent(View view) {
    menuContainer.setVisibility(View.VISIBLE);
    int count = menuContainer.getChildCount();
    boolean found = false;
    // Shows the matching child and hides the rest; the parent switch is hidden only if the view
    // really is a child of the container.
    for (int i = 0; i < count; i++) {
      View v = menuContainer.getChildAt(i);
      if (v == view) {
        v.setVisibility(View.VISIBLE);
        found = true;
      } else {
        v.setVisibility(View.GONE);
      }
    }
    if (found) {
      ((ParkFragment) getParentFragment()).setSwitchVisible(false);
    }
  }

  /**
   * Coordinates are stored at once. The label is set now only for a non-empty address; otherwise
   * it waits for the geocode reply. The parent gets the raw address, which may be empty.
   */
  private void applyLocation(double latitude, double longitude, String address) {
    userLat = latitude;
    userLng = longitude;
    if (TextUtils.isEmpty(address)) {
      reverseGeocode(new LatLng(latitude, longitude));
    } else {
      locationText.setText(address);
    }
    if (getParentFragment() != null) {
      ((ParkFragment) getParentFragment()).setLocation(latitude, longitude, address);
    }
  }

  /**
   * A page reset always issues a new list request with the current filters.
   */
  @Override
  public void resetPage(){
    super.resetPage();
    loadParkList();
  }

  @Override
  public int getLayoutId() {
    return R.layout.park_list_layout;
  }

  public static ParkListFragment newInstance() {
    Bundle args = new Bundle();
    ParkListFragment fragment = new ParkListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Clears all tags so the getters fall back to whole city (-1), order 0 and the open-status
   * filter.
   */
  private void resetFilters() {
    districtButton.setText("全城");
    orderButton.setText("综合排序");
    statusButton.setText("已开通");
    districtButton.setTag(null);
    orderButton.setTag(null);
    statusButton.setTag(null);
  }

  /**
   * Acts only when the location row is enabled; performClick runs the layout_location branch of
   * onClick, including the permission check.
   */
  public void relocate() {
    if (locationLayout.isEnabled()) {
      resetFilters();
      locationLayout.performClick();
    }
  }

  @Override
  public void onRequestError(String url, int errorNo, String strMsg, String JsonResult, Object... objs) {
    // List errors go to the base handler. District errors revert to whole city and empty the
    // popup, so the next menu opening retries the load.
    if (ApiEndpoints.parkListUrl.equals(url)) {
      super.onRequestError(url, errorNo, strMsg, JsonResult, objs);
    } else if (ApiEndpoints.districtListByCityUrl.equals(url)) {
      districtButton.setTag(null);
      districtButton.setText("全城");
      districtPopup.setDistricts(new ArrayList<DistrictInfo>(), null);
    }
  }

  @Override
  public void onRequestSuccess(final String url, String jsonResult, final Object... args) {
    super.onRequestSuccess(url, jsonResult, args);
    if (ApiEndpoints.parkListUrl.equals(url)) {
      // A null model or an empty list both show the empty state with total 0; otherwise the list's
      // total is passed on for paging.
      ParkListModel data = JsonUtils.parseObject(jsonResult, ParkListModel.class);
      showParkList(data);
      int total = 0;
      if (data != null) {
        total = data.total;
        List<ParkInfo> parks = data.list;
        if (parks == null || parks.size() == 0) {
          updateListWithMessage(0, MODE_EMPTY, "暂无停车场数据");
        } else {
          updateListWithMessage(total, MODE_REFRESH, null);
        }
      } else {
        updateListWithMessage(0, MODE_EMPTY, "暂无停车场数据");
      }
    } else if (ApiEndpoints.districtListByCityUrl.equals(url)) {
      List<DistrictInfo> districts = JsonUtils.parseArray(jsonResult, DistrictInfo.class);
      if (districts != null && districts.size() > 0) {
        // The fallback selection is the first entry already in the popup, read before the new list
        // replaces it. It requires the popup to hold at least one item.
        DistrictInfo defaultItem = (DistrictInfo) districtPopup.getDistricts().get(0);
        DistrictInfo currentItem = districtButton.getTag() != null ? (DistrictInfo) districtButton.getTag() : defaultItem;
        districtPopup.setDistricts(districts, currentItem);
      }
    }
  }

  @Override
  public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    // Only code 1000 with a non-empty formatted address fills the label; every other outcome
    // clears the text and shows a failure hint.
    if (rCode == 1000) {
      if (result != null && result.getRegeocodeAddress() != null && !TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress())) {
        RegeocodeAddress address = result.getRegeocodeAddress();
        String formattedAddress = address.getFormatAddress();
        locationText.setText(AppHelper.formatAddress(address.getProvince(), address.getCity(), formattedAddress));
      } else {
        locationText.setHint("获取地名失败");
        locationText.setText("");
      }
    } else {
      locationText.setHint("获取地名失败");
      locationText.setText("");
    }
  }

  @Override
  public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

  }

  /**
   * When the new city is open, location, district filter and list are all reset and reloaded. When
   * it is closed, only the location row is disabled and the current list is left as is.
   */
  public void onCityChanged(boolean isOpen) {
    if (isOpen) {
      refreshLocation();
      districtButton.setTag(null);
      districtButton.setText("全城");
      if (districtPopup != null) {
        districtPopup.setDistricts(new ArrayList<DistrictInfo>(), null);
      }
      loadDistricts();
      adapter.setNewData(new ArrayList<ParkInfo>());
      autoRefresh();
    } else {
      locationIcon.setVisibility(View.GONE);
      locationLayout.setEnabled(false);
    }
  }

  public void onLocationChanged(double latitude, double longitude, String address) {
    applyLocation(latitude, longitude, address);
    autoRefresh();
  }

  /**
   * A search result switches the sort to the order menu's item at index 1 when it exists. It then
   * centres on the searched point with an empty address, so the label comes from reverse
   * geocoding.
   */
  public void onSearchResult(SearchInfo info) {
    ParkMenuInfo menuInfo = orderPopup.getItem(1);
    if (menuInfo != null) {
      orderButton.setText(menuInfo.name);
      orderButton.setTag(menuInfo);
      orderPopup.selectItem(menuInfo);
    }
    applyLocation(info.getLat(), info.getLng(), "");
    adapter.setNewData(new ArrayList<ParkInfo>());
    autoRefresh();
  }

  public void onRefresh() {
    loadParkList();
  }

  @Override
  public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
    super.onItemClick(adapter, view, position);
    LogUtils.d("ParkListFragmentonClick: 停車列表 点击事件11");
    if (!checkPermissions()) {
      return;
    }
    LogUtils.d("ParkListFragmentonClick: 停車列表 点击事件22");
    ParkInfo parkInfo = (ParkInfo) adapter.getItem(position);
    if (parkInfo.parkServiceStatus == 0) {
      ToastUtils2.showToast(context, "该车场还未开通");
      return;
    }
    if (parkInfo.availableSpaces <= 0) {
      ToastUtils2.showToast(context, "该车场没有足够的车位");
      return;
    }
    if (TextUtils.isEmpty(LoginUtils.getToken(context))) {
      startActivity(LoginActivity.createIntent(context));
      return;
    }
    startActivityForResult(OrderActivity.newIntent(context, parkInfo.id), REQUEST_ORDER);
  }

  /**
   * Exact double comparison: a repeated identical point does nothing, while any change updates the
   * label or geocodes and reloads. Unlike applyLocation, it does not notify the parent.
   */
  public void updateChildLocation(double lat, double lng, String address) {
    LogUtils.info("updateChildLoc==>" + lat + "/" + lng);
    if (userLat != lat || userLng != lng) {
      userLat = lat;
      userLng = lng;
      if (!TextUtils.isEmpty(address)) {
        locationText.setText(address);
      } else {
        reverseGeocode(new LatLng(lat, lng));
      }
      autoRefresh();
    }
  }
}
