/*
 * Shows the confirmation screen after a parking space is booked, built from the OrderDetail passed
 * in the launching intent under the key "orderDetail". onCreate binds the views, then initData
 * reads the order, fills the warm-tip text and the order times from it, and sends three requests:
 * the order config, the order's price table and the banner list. Results come back through
 * onRequestSuccess and onRequestError, which branch on the request URL to build the price dialog
 * or to show or hide the banner strip. The buttons lead to navigation, the order detail screen or
 * the price dialog, and Back opens the main screen.
 */
package com.elbezo.shareparking.ui.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.model.BannerInfo;
import com.elbezo.shareparking.model.BannerList;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.SpacePricesInfo;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderDetailRentActivity;
import com.elbezo.shareparking.ui.views.ParkPriceDialog;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.map.NaviActivity;
import com.elbezo.shareparking.views.WarmTipView;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder2;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderSuccessActivity extends NaviActivity implements View.OnClickListener {


    /**
     * Order read from the intent in initData; it may be null, and the methods here check for that
     * before reading its fields.
     */
    private OrderDetail orderDetail;
    private TextView spaceCodeText;
    private View enterDateLayout;
    private TextView endDateAvailableTipText;
    private TextView enterDateAvailableText;
    private TextView enterDatePlanText;
    private TextView endDateAvailableText;
    private TextView parkRuleText;
    /**
     * Built on the first successful price response and reused afterwards, so later taps on the
     * price row show it without a new request.
     */
    private ParkPriceDialog spacePriceDialog;
    private WarmTipView warmTipView;
    private BGABanner bannerView;
    private FrameLayout bannerParentLayout;
    private TextView activityText;
    private TextView autoTipText;

    /**
     * The order travels as an extra under "orderDetail", which initData reads back with
     * getSerializableExtra, so both sides must keep using the same key.
     */
    public static Intent createIntent(Context context, OrderDetail orderDetail) {
        Intent intent = new Intent(context, OrderSuccessActivity.class);
        intent.putExtra("orderDetail", orderDetail);
        return intent;
    }

    private void requestOrderConfig(){
        sendRequestWithoutTip(ApiEndpoints.commonwealOrderUrl, null);
    }

    /**
     * A missing city or space info falls back to id 0. isPublic is "1" only when the order exists
     * and has no positive availableEndTime, the case refreshOrderInfo shows as a temporary space;
     * a null order or a positive end time sends "0".
     */
    private void requestBannerList(){
        MainCityInfo city = MyApplication.getInstance().getMainCity();
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityId",String.valueOf(city == null ? 0 : city.id));
        params.put("type","3");
        params.put("parkId",String.valueOf(orderDetail == null || orderDetail.spaceInfo == null ? 0 : orderDetail.spaceInfo.parkId));
        params.put("isPublic",orderDetail == null || orderDetail.availableEndTime > 0 ? "0" : "1");
        sendRequestWithoutTip(ApiEndpoints.v3BannerListByTypeUrl, params);
    }

    /**
     * showTip picks whether a progress message is shown. The result handlers read params[0] as
     * this same flag to decide whether to pop up the dialog or an error toast.
     */
    private void requestSpacePrices(boolean showTip) {
        if (orderDetail == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", orderDetail.tradeNo);
        sendRequest(ApiEndpoints.v3OrderPricesUrl, params, showTip ? "获取车位价格中" : "", showTip);
    }

    /**
     * Two layouts depend on availableEndTime. Zero or less is shown as a temporary space with a
     * fixed end text and the end tip hidden. A positive value shows the space code and the
     * formatted end time.
     */
    private void refreshOrderInfo() {
        if (orderDetail == null) return;
        if (orderDetail.availableEndTime <= 0) {
            parkRuleText.setText("（请勿停业主/月保车位）");
            spaceCodeText.setText("临停车位");
            endDateAvailableText.setText("10天后");
            endDateAvailableTipText.setVisibility(View.GONE);
        } else {
            parkRuleText.setText("（请停放至指定位置）");
            spaceCodeText.setText(orderDetail.spaceInfo == null ? "" : orderDetail.spaceInfo.spaceCode);
            endDateAvailableText.setText(AppHelper.formatRelativeTime(orderDetail.availableEndTime));
            endDateAvailableTipText.setVisibility(View.VISIBLE);
        }

        enterDatePlanText.setText(AppHelper.formatRelativeTime(orderDetail.startTime));
        // A positive bookFee shows the entry window. Otherwise the window is hidden, and only
        // bookType 8 gets the auto-start tip.
        if (orderDetail.bookFee > 0) {
            enterDateLayout.setVisibility(View.VISIBLE);

            StringBuffer sb = new StringBuffer();
            // The window start falls back from availableStartTime to createdDate. If both are zero
            // or less, the start part stays empty and only the " 至 deadline" part may be appended.
            long startTime = orderDetail.availableStartTime > 0 ? orderDetail.availableStartTime : (orderDetail.createdDate > 0 ? orderDetail.createdDate : 0);
            sb.append(startTime > 0 ? AppHelper.formatRelativeTime(startTime) : "");
            if (orderDetail.enterDeadline > 0) {
                sb.append(" 至 " + (orderDetail.enterDeadline > 0 ? AppHelper.formatRelativeTime(orderDetail.enterDeadline) : ""));
            }
            enterDateAvailableText.setText(sb.toString());
        } else {
            enterDateLayout.setVisibility(View.GONE);
            //bookType 为 8 时提示自动开始的时间
            if (8 == orderDetail.bookType) {
                autoTipText.setVisibility(View.VISIBLE);
                // autoStartTime counts minutes: for example, 30 adds 30*60*1000 = 1,800,000 ms to
                // createdDate, and the tip shows the resulting clock time as HH:mm.
                long autoStartTime = orderDetail.createdDate + orderDetail.autoStartTime * 60 * 1000;
                autoTipText.setText(getResources().getString(R.string.order_success_free_auto_tip, DateTimeUtils.formatDate(new Date(autoStartTime), "HH:mm")));
            }
        }
    }

    /**
     * A null or empty list hides the whole banner strip, which is how onRequestError hides it
     * after a failed banner request.
     */
    private void showBanners(final List<BannerInfo> mBannerList) {
        if(mBannerList == null || mBannerList.size() == 0){
            bannerParentLayout.setVisibility(View.GONE);
            return;
        }else {
            bannerParentLayout.setVisibility(View.VISIBLE);
        }
        // Each click is tracked with the banner's jumpAddress, left out when the model is null,
        // before AppHelper.handleBannerClick acts on the model.
        bannerView.setDelegate(new BGABanner.Delegate<ImageView, BannerInfo>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, @Nullable BannerInfo model, int position) {
                HashMap<String,String> value=new HashMap<String,String>();
                if(model != null)
                    value.put("url",model.jumpAddress);
                AppHelper.trackEvent(OrderSuccessActivity.this, R.string.btn_book_banner, value);
                AppHelper.handleBannerClick(OrderSuccessActivity.this,model);
            }
        });
        bannerView.setAutoPlayAble(mBannerList.size() > 1);  //多于一张时才自动轮播
        bannerView.setAdapter(new BGABanner.Adapter<ImageView, BannerInfo>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, BannerInfo model, int position) {
                Glide.with(OrderSuccessActivity.this)
                        .load(model.image)
                        .error(R.mipmap.bg_picture_error)
                        .into(itemView);
            }
        });

        // Sizing waits for the first layout pass that gives the parent a width, and the listener
        // then removes itself so it runs once per call. Height keeps a 690:150 ratio: a 1080 px
        // wide parent gets 1080*150/690 = 234 px by integer division. Data is handed to the banner
        // only after it has been sized.
        bannerParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(bannerParentLayout.getWidth() > 0){
                    bannerParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int mBannerWidth = bannerParentLayout.getWidth();
                    int mBannerHeight = mBannerWidth * 150  / 690;
                    ViewGroup.LayoutParams param = bannerParentLayout.getLayoutParams();
                    param.height = mBannerHeight;
                    param.width = mBannerWidth;
                    bannerParentLayout.setLayoutParams(param);
                    bannerView.setData(mBannerList == null? new ArrayList<BannerInfo>():mBannerList, null);
                }
            }
        });
    }

    /**
     * The order must be read before setupWarmTip and refreshOrderInfo, which both use orderDetail,
     * and the requests go out after that. requestSpacePrices(false) fetches the prices silently,
     * so the dialog usually exists before the user taps the price row.
     */
    private void initData() {
        setTitle("预订成功");
        orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");

        setupWarmTip();

        refreshOrderInfo();

        requestOrderConfig();

        requestSpacePrices(false);
        requestBannerList();
    }

    /**
     * type 0 means the order has a positive availableStartTime. A null order or no start time
     * gives type 1, the temporary-space text without the overtime link. The rate shown is
     * additionalCharge + 1, so a charge of 0.5 passes 1.5 to formatNumber.
     */
    private void setupWarmTip() {
        int type = orderDetail != null ?
                (orderDetail.availableStartTime > 0 ? 0 : 1) : 1;
        final double additionCharge = orderDetail == null ? 0 : orderDetail.additionalCharge;
        Spanned sp = null;
        if (type != 0) {
            sp = Html.fromHtml(getString(R.string.order_temp_success_tip));
        } else {
            sp = Html.fromHtml(getString(R.string.order_success_tip, NumberUtils.formatNumber(additionCharge + 1)));
        }

        warmTipView.setContent(sp);
        // The link builder works on the content view filled by setContent above, so that call must
        // come first; build runs once, after every link has been added.
        TextLinkBuilder2 tb2 = TextLinkBuilder2.from(warmTipView.getContentView());
        if (type == 0) {
            // Tapping this overtime sentence opens the additional-charge web page; it is only
            // linked for type 0, whose tip text carries the rate.
            String contentText = "超出车位分享时间的部分按单价" + NumberUtils.formatNumber(additionCharge + 1) + "倍收取服务费（无封顶）>>";
            tb2.addLink(new TextLinkBuilder(contentText).setUnderlined(false).setClickListener(new TextLinkBuilder.LinkClickListener() {
                @Override
                public void onClick(String url) {
                    startActivity(WebActivity.createIntent(OrderSuccessActivity.this, ApiEndpoints.additionalChargePageUrl, "停车超时额外服务费"));
                }
            }));
        }
        //联系平台
        tb2.addLink(new TextLinkBuilder("400-000-0000").setUnderlined(false).setClickListener(new TextLinkBuilder.LinkClickListener() {
            @Override
            public void onClick(String url) {
                AppHelper.dialPhone(OrderSuccessActivity.this, "400-000-0000");
            }
        })).build();
    }

    /**
     * All views are looked up before initData runs, because refreshOrderInfo and setupWarmTip
     * write to them. The auto tip and the activity text start hidden, and refreshOrderInfo shows
     * the auto tip only for bookType 8.
     */
    private void initViews() {
        findViewById(R.id.btn_navi).setOnClickListener(this);
        findViewById(R.id.btn_view_order).setOnClickListener(this);

        spaceCodeText = (TextView) findViewById(R.id.tv_space);
        parkRuleText = (TextView) findViewById(R.id.tv_park_rule);
        enterDateAvailableText = (TextView) findViewById(R.id.tv_enterdate_available);
        enterDatePlanText = (TextView) findViewById(R.id.tv_enterdate_plan);
        endDateAvailableText = (TextView) findViewById(R.id.tv_enddate_available);
        endDateAvailableTipText = (TextView) findViewById(R.id.tv_enddate_available_tip);
        enterDateLayout = findViewById(R.id.layout_enterdate_available);
        autoTipText = (TextView) findViewById(R.id.tv_tip_auto);
        autoTipText.setVisibility(View.GONE);

        findViewById(R.id.btn_view_order).setOnClickListener(this);
        findViewById(R.id.btn_navi).setOnClickListener(this);
        findViewById(R.id.layout_space_price).setOnClickListener(this);
        warmTipView = (WarmTipView) findViewById(R.id.tv_tip);
        bannerView = (BGABanner) findViewById(R.id.layout_banner);
        bannerParentLayout = (FrameLayout) findViewById(R.id.layout_banner_parent);
        activityText = (TextView) findViewById(R.id.tv_activity);
        activityText.setVisibility(View.GONE);
        activityText.setOnClickListener(this);
    }

    /**
     * super is not called, so Back opens the main screen instead of finishing this screen through
     * the default handling.
     */
    @Override
    public void onBackPressed() {
        AppHelper.trackEvent(OrderSuccessActivity.this, R.string.btn_parking_homepage, null);
        startActivity(MainActivity.newIntent(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_navi:
                // Navigation needs the order's coordinates, so a null order stops with a toast. A
                // missing or empty park name is passed as an empty string.
                if (orderDetail == null) {
                    ToastUtils2.showToast(this, "获取位置数据失败");
                    return;
                }
                AppHelper.trackEvent(OrderSuccessActivity.this, R.string.btn_parking_navigation_2, null);
                String parkName = (orderDetail == null || orderDetail.spaceInfo == null
                            || TextUtils.isEmpty(orderDetail.spaceInfo.parkName)) ? "" : orderDetail.spaceInfo.parkName;
                    navigateTo(parkName, orderDetail.gisLatitude, orderDetail.gisLongitude);
                break;
            case R.id.btn_view_order:
                if (orderDetail == null || TextUtils.isEmpty(orderDetail.tradeNo)) {
                    ToastUtils2.showToast(this, "获取订单数据失败");
                    return;
                }
                startActivity(MyOrderDetailRentActivity.buildTradeNoIntent(this, orderDetail.tradeNo));
                break;
            // Shows the cached dialog when the silent fetch has already built it. Otherwise it
            // fetches again with the tip on, and the success handler then shows the dialog.
            case R.id.layout_space_price:
                if (spacePriceDialog != null) {
                    spacePriceDialog.showDialog();
                } else {
                    requestSpacePrices(true);
                }
                break;
            // The activity link URL is read from the view's tag; with no tag or an empty one, the
            // tap does nothing.
            case R.id.tv_activity:
                if (activityText.getTag() != null && !TextUtils.isEmpty(activityText.getTag().toString())) {
                    startActivity(WebActivity.createIntent(OrderSuccessActivity.this, activityText.getTag().toString(), null));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_order_success_layout);
        initViews();
        initData();



    }

    @Override
    public void onRequestError(String url, int status, String msg, String error_msg, Object... params) {
        super.onRequestError(url, status, msg, error_msg, params);
        if (ApiEndpoints.v3OrderPricesUrl.equals(url)) {
            if (Boolean.valueOf(params[0].toString())) {
                ToastUtils2.showToast(this, AppHelper.firstNotEmpty(msg, error_msg, "获取数据失败"));
            }
        }else if (ApiEndpoints.v3BannerListByTypeUrl.equals(url)) {
            showBanners(null);
        }
    }

    @Override
    public void onRequestSuccess(String url, String response, Object... params) {
        super.onRequestSuccess(url, response, params);
        if (ApiEndpoints.commonwealOrderUrl.equals(url)) {

        } else if (ApiEndpoints.v3OrderPricesUrl.equals(url)) {
            SpacePricesInfo info = JsonUtils.fromJson(response, SpacePricesInfo.class);
            if (spacePriceDialog == null) {
                spacePriceDialog = new ParkPriceDialog(this);
            }
            spacePriceDialog.show(info, orderDetail == null ? 0 : orderDetail.additionalCharge);
            if (Boolean.valueOf(params[0].toString())) {
                spacePriceDialog.showDialog();
            }
        }else if (ApiEndpoints.v3BannerListByTypeUrl.equals(url)) {
            BannerList bannerList = JsonUtils.fromJson(response, BannerList.class);
            showBanners(bannerList==null? null: bannerList.list);
            // A non-empty spaceMessage replaces the parking rule text set by refreshOrderInfo,
            // wrapped in the same full-width parentheses.
            if (!(bannerList == null || TextUtils.isEmpty(bannerList.spaceMessage))) {
                parkRuleText.setText("（" + bannerList.spaceMessage + "）");
            }
        }
    }

}
