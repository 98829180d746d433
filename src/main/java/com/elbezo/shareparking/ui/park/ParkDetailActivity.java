/*
 * Shows a car park's detail page for the park id passed in the intent under "id". initViews binds
 * the views, hides the price sections and sizes the image banner to the screen width; initData
 * then sends two requests, one for the park info and one for its photos. onRequestSuccess and
 * onRequestError branch on the URL. The park info fills the name, distance, address, free-space
 * count, busy and idle descriptions, price tables and overtime tip. The photo list fills a
 * ViewPager whose DotView follows the page through pageChangeListener, and the navigate button
 * uses the stored ParkInfo, so it only works once the info has loaded.
 */
package com.elbezo.shareparking.ui.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.model.PriceInfo;
import com.elbezo.shareparking.model.ViewImageInfo;
import com.elbezo.shareparking.ui.ViewImagesActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.adapter.PriceTableAdapter;
import com.elbezo.shareparking.ui.adapter.ViewPagerAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ImageOptions;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.map.NaviActivity;
import com.elbezo.shareparking.views.DotView;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkDetailActivity extends NaviActivity implements View.OnClickListener{

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private ViewPagerAdapter imagePagerAdapter;
	/**
	 * The photo list is kept so that a tap on any photo can open the full viewer on the same list.
	 */
	private ArrayList<ViewImageInfo> viewImages;
	private ViewPager bannerPager;
	private DotView dotView;
	/**
	 * Park id read from the intent, 0 when the extra is missing; it is sent as is in both
	 * requests.
	 */
	private long parkId;
	private TextView nameText, distanceText, numberText, addressText, overtimeText;
	private ImageView imagesEmptyView;
	private ListLayout busyPricesList, freePricesList;
	private View  freeTitleLayout, busyTitleLayout, busyTableTitleLayout, freeTableTitleLayout, overtimeLayout;
	private TextView busyDesText, freeDesText;
	/**
	 * Latest park info response: null until it arrives or when parsing yields null. The navigate
	 * tap checks it before use.
	 */
	private ParkInfo parkInfo;

	public static Intent createIntent(Context context, long parkId){
		Intent intent = new Intent(context, ParkDetailActivity.class);
		intent.putExtra("id", parkId);
		return intent;
	}

	private void requestParkDetail(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + parkId);
		sendRequest(ApiEndpoints.parkVersion2Url, params, "获取数据中...");
	}
	
	private void requestViewImages(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("parkId", "" + parkId);
		sendRequestWithoutTip(ApiEndpoints.parkImagesUrl, params);
	}

	/**
	 * Image URLs that do not start with "http" are treated as relative and prefixed with
	 * ApiEndpoints.elbezoUrl. The captured position makes the viewer open at the tapped photo.
	 */
	private View createImageView(ViewImageInfo info, final int position) {
		View view = inflater.inflate(R.layout.image_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		String url = info.image_url.startsWith("http") ? info.image_url : ApiEndpoints.elbezoUrl + info.image_url;
		imageLoader.displayImage(url, iv, ImageOptions.defaultOptions);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ViewImagesActivity.createImagesIntent(ParkDetailActivity.this, "", viewImages, position));
			}
		});
		return view;
	}
	
	/**
	 * Builds one page view per image in list order, so each page index matches the position handed
	 * to the viewer; a null list gives no pages.
	 */
	private List<View> buildImageViews(List<ViewImageInfo> images) {
		List<View> imageViews = new ArrayList<View>();
		if (images != null) {
			int i, length = images.size();
			for (i = 0; i < length; i++){
				imageViews.add(createImageView(images.get(i), i));
			}
		}
		return imageViews;
	}

	/**
	 * parkInfo is stored before the null check, so a null result clears it and a later navigate
	 * tap shows the failure toast.
	 */
	private void showParkInfo(ParkInfo info){
		parkInfo = info;
		if(info == null) return;
		nameText.setText(info.name);
		distanceText.setText(AppHelper.formatDistance(info.distance));
		addressText.setText(info.shortAddress);
		numberText.setText(String.valueOf(info.availableSpaces));
		
		showDescriptions(info.busyDays, info.freeDays);
		showPrices(info.prices);
		showOvertimeTip(info.chargeRate);
	}
	
	/**
	 * A null or empty list, which is also passed after a request error, shows the placeholder
	 * image and leaves the pager as it was.
	 */
	private void showImages(ArrayList<ViewImageInfo> images){
		if(images != null && images.size() != 0){
			imagesEmptyView.setVisibility(View.GONE);
            int count = images.size();
            viewImages = images;
            imagePagerAdapter = new ViewPagerAdapter(buildImageViews(images));
            bannerPager.setAdapter(imagePagerAdapter);
            dotView.setNum(count > 0 ? count : 0);
            dotView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
		}else{
			imagesEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The rate shown is chargeRate + 1: a chargeRate of 0.5 passes 1.5 to formatNumber. The
	 * overtime row is made visible here, once park info has arrived.
	 */
	private void showOvertimeTip(double price){
		overtimeLayout.setVisibility(View.VISIBLE);
		overtimeText.setText(getString(R.string.overtime_tip, NumberUtils.formatNumber(price + 1)));
	}
	
	/**
	 * Splits prices by type: 1 goes to the busy table, 0 to the idle table, and any other type is
	 * dropped. A section with no rows hides its list, title and table header. Null input counts as
	 * empty, which is how initData hides both sections before data arrives.
	 */
	private void showPrices(List<PriceInfo> priceLists){
		List<PriceInfo> busyList = new ArrayList<PriceInfo>();
		List<PriceInfo> freeList = new ArrayList<PriceInfo>();
		if(priceLists == null) priceLists = new ArrayList<PriceInfo>();
		
		int i, count = priceLists.size();

		PriceInfo info;
		for(i = 0; i < count; i++){
			info = priceLists.get(i);
			if (1 == info.type) {
				busyList.add(info);
			}else if (0 == info.type){
				freeList.add(info);
			}
		}
		if(busyList.size() > 0){
			PriceTableAdapter adapter = new PriceTableAdapter(this, busyList, true);
			busyPricesList.setAdapter(adapter);
			busyPricesList.setVisibility(View.VISIBLE);
			busyTitleLayout.setVisibility(View.VISIBLE);
			busyTableTitleLayout.setVisibility(View.VISIBLE);
		}else{
			busyPricesList.setVisibility(View.GONE);
			busyTitleLayout.setVisibility(View.GONE);
			busyTableTitleLayout.setVisibility(View.GONE);
		}
		if(freeList.size() > 0){
			PriceTableAdapter adapter = new PriceTableAdapter(this, freeList, true);
			freePricesList.setAdapter(adapter);
			freePricesList.setVisibility(View.VISIBLE);
			freeTitleLayout.setVisibility(View.VISIBLE);
			freeTableTitleLayout.setVisibility(View.VISIBLE);
		}else{
			freePricesList.setVisibility(View.GONE);
			freeTitleLayout.setVisibility(View.GONE);
			freeTableTitleLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * An empty description clears its text; a non-empty one is wrapped in parentheses.
	 */
	private void showDescriptions(List<Integer> busyDays, List<Integer> freeDays){
		String busyDescription = AppHelper.formatBusyDays(busyDays, false), freeDescritpion = AppHelper.formatIdleDays(freeDays, false);
		
		busyDesText.setText(TextUtils.isEmpty(busyDescription) ? "" : "(" + busyDescription + ")");
		freeDesText.setText(TextUtils.isEmpty(freeDescritpion) ? "" : "(" + freeDescritpion + ")");
	}
	
	/**
	 * The views must already exist when this runs, because showPrices writes to them; onCreate
	 * calls initViews first for that reason.
	 */
	private void initData(){
		setTitle("车场详情");
		inflater = LayoutInflater.from(this);
		imageLoader = ImageLoader.getInstance();
		parkId = getIntent().getLongExtra("id", 0);
		
		showPrices(null);
		requestParkDetail();
		requestViewImages();
	}

	private void initViews(){
		bannerPager = (ViewPager) findViewById(R.id.slider_banner_pager);
		// pageChangeListener is a field set when the activity object is created, so it already
		// exists when onCreate reaches this line.
		bannerPager.addOnPageChangeListener(pageChangeListener);
		dotView = (DotView) findViewById(R.id.dotview);
		nameText = (TextView) findViewById(R.id.tv_name);
		addressText = (TextView) findViewById(R.id.tv_address);
		overtimeText = (TextView) findViewById(R.id.tv_overtime);
		overtimeLayout = findViewById(R.id.layout_overtime);
		overtimeLayout.setOnClickListener(this);
		numberText = (TextView) findViewById(R.id.tv_number);
		imagesEmptyView = (ImageView) findViewById(R.id.iv_images_empty);
		distanceText = (TextView) findViewById(R.id.tv_distance);
		busyPricesList = (ListLayout) findViewById(R.id.layout_busy_prices);
		freePricesList = (ListLayout) findViewById(R.id.layout_free_prices);
		busyTitleLayout = findViewById(R.id.layout_busy_title);
		freeTitleLayout = findViewById(R.id.layout_free_title);
		busyDesText = (TextView) findViewById(R.id.tv_busy_des);
		freeDesText = (TextView) findViewById(R.id.tv_free_des);
		busyTableTitleLayout = findViewById(R.id.layout_busy_table_title);
		freeTableTitleLayout = findViewById(R.id.layout_free_table_title);
        busyPricesList.setVisibility(View.GONE);
        freePricesList.setVisibility(View.GONE);
        busyTitleLayout.setVisibility(View.GONE);
        freeTitleLayout.setVisibility(View.GONE);
        busyTableTitleLayout.setVisibility(View.GONE);
        freeTableTitleLayout.setVisibility(View.GONE);

		findViewById(R.id.tv_nav).setOnClickListener(this);
		
		//设置banner尺寸
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_banner);
		// The banner keeps a 720:362 ratio of the screen width: a 1080 px wide screen gives
		// 362*1080/720 = 543 px.
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		int width = ScreenUtils.getScreenSize(this)[0];
		params.width  = width;
		params.height = 362 * width / 720;
		layout.setLayoutParams(params);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_nav:
			AppHelper.trackEvent(ParkDetailActivity.this, R.string.btn_parking_navigation_1, null);
			// The tap is tracked first, then park info is required for the destination name and
			// coordinates.
			if(parkInfo == null){
				ToastUtils2.showToast(this, "获取目的地位置失败");
				return;
			}
			navigateTo(parkInfo.name, parkInfo.gisLatitude, parkInfo.gisLongitude);
			break;
        case R.id.layout_overtime:
            startActivity(WebActivity.createIntent(ParkDetailActivity.this, ApiEndpoints.additionalChargePageUrl, "停车超时额外服务费"));
            break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_detail_layout);
		initViews();
		initData();
	}

	@Override
	public void onRequestError(String url, int status, String msg,
			String error_msg, Object... params) {
		super.onRequestError(url, status, msg, error_msg, params);
		// Only a park info failure is shown to the user; a photo failure just shows the
		// placeholder image.
		if(ApiEndpoints.parkVersion2Url.equals(url)){
			ToastUtils2.showToast(this, formatText(msg, error_msg, "获取数据失败"));
		}else if(ApiEndpoints.parkImagesUrl.equals(url)){
			showImages(null);
		}
	}
	
	@Override
	public void onRequestSuccess(String url, String response, Object... params) {
		super.onRequestSuccess(url, response, params);
		if(ApiEndpoints.parkVersion2Url.equals(url)){
			ParkInfo info = JsonUtils.fromJson(response, ParkInfo.class);
			showParkInfo(info);
		}else if(ApiEndpoints.parkImagesUrl.equals(url)){
			List<ViewImageInfo> images = JsonUtils.parseList(response, ViewImageInfo.class);
			showImages((ArrayList<ViewImageInfo>) images);
		}
	}

    /**
     * Keeps the dot indicator in step with the visible photo page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            dotView.setSelected(position);
        }
    };

}
