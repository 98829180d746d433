/*
 * Drives the home tab, which shows a banner carousel, a panel for the user's current order, and a
 * list of nearby recommended car parks, with a title bar for city, search, scan and notices.
 * loadBanners, loadMainOrder and loadNearbyParks send requests through the base fragment. Their
 * replies come back through onRequestSuccess and onRequestError, which dispatch by URL to
 * showBanners, showMainOrder or showRecommendParks. switchOrderPanel swaps between the order panel
 * and the recommendation panel. The order panel's click handlers act on the shared orderDetail
 * field, and showQrcodeGuide may lay a one-time guide over the order's QR code icon once the panel
 * has been laid out.
 */
package com.elbezo.shareparking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseFragment;
import com.elbezo.shareparking.model.BannerInfo;
import com.elbezo.shareparking.model.BannerList;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.MainOrderInfo;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.OrderTimeInfo;
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.ui.adapter.OrderTimeAdapter;
import com.elbezo.shareparking.ui.adapter.ParkListAdapter2;
import com.elbezo.shareparking.ui.impromptuOrder.OrderListActivity;
import com.elbezo.shareparking.ui.login.LoginActivity;
import com.elbezo.shareparking.ui.monthRent.MonthRentListActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderDetailRentActivity;
import com.elbezo.shareparking.ui.myorder.OrderQrcodeActivity;
import com.elbezo.shareparking.ui.notice.NoticeActivity;
import com.elbezo.shareparking.ui.park.OrderActivity;
import com.elbezo.shareparking.ui.park.SearchActivity;
import com.elbezo.shareparking.utils.AppDebugConfig;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.map.NaviLauncher;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.RefreshLayout;
import com.elbezo.shareparking.views.TipsView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener ,BGABanner.Delegate<ImageView, BannerInfo> {

    private static final String TAG = "HomeFragment";

    /**
     * Request codes that onActivityResult uses to tell a search result from a city pick, so the
     * two values must stay distinct.
     */
    private static final int REQUEST_SEARCH = 11;
    private static final int REQUEST_CITY = 12;

    @BindView(R.id.layout_refresh)
    RefreshLayout layoutRefresh;
    @BindView(R.id.layout_banner)
    BGABanner layoutBanner;
    @BindView(R.id.layout_order)
    RelativeLayout layoutOrder;
    @BindView(R.id.iv_order_temp_tip)
    ImageView ivOrderTempTip;
    @BindView(R.id.iv_order_plate)
    ImageView ivOrderPlate;
    @BindView(R.id.tv_order_plate)
    TextView tvOrderPlate;
    @BindView(R.id.tv_order_tip)
    TextView tvOrderTip;
    @BindView(R.id.layout_order_time_list)
    ListLayout layoutOrderTimeList;
    @BindView(R.id.btn_order_pay)
    Button btnOrderPay;
    @BindView(R.id.btn_order_pay_reserved)
    Button btnOrderPayReserved;
    @BindView(R.id.layout_btns)
    LinearLayout layoutBtns;
    @BindView(R.id.btn_order_navi)
    Button btnOrderNavi;
    @BindView(R.id.tv_order_tip_hint)
    TextView tvOrderTipHint;
    @BindView(R.id.iv_order_qrcode)
    ImageView ivOrderQrCode;
    @BindView(R.id.iv_monthrent_tip)
    ImageView ivMonthrentTip;
    @BindView(R.id.tv_monthrent_tip)
    TextView tvMonthrentTip;
    @BindView(R.id.layout_monthrent_tip)
    LinearLayout layoutMonthrentTip;
    @BindView(R.id.iv_title_notice)
    ImageView ivTitleNotice;
    @BindView(R.id.tv_title_city)
    TextView tvTitleCity;
    @BindView(R.id.layout_recommend)
    LinearLayout layoutRecommend;
    @BindView(R.id.tv_recommend_title)
    TextView tvRecommendTitle;
    @BindView(R.id.layout_recommend_parks)
    ListLayout layoutRecommendParks;
    @BindView(R.id.layout_no_recommend)
    View layoutNoRecommend;

    /**
     * Holds the last order handed to showOrderDetail, including one the panel chose not to show.
     * The click handlers read its trade number, fees, space info and coordinates.
     */
    private OrderDetail orderDetail;
    /**
     * City id of the last banner request that reached a callback. onRequestError compares against
     * it to decide whether the carousel already holds banners for the failing city.
     */
    private String lastCityId;
    /**
     * Full-screen overlay added to the activity's content view. It is created lazily inside a
     * layout callback, so it is null until the guide has been shown once.
     */
    private TipsView guideTips;
    /**
     * True only while the order panel is showing a QR code icon. showQrcodeGuide refuses to run
     * when it is false, and switchOrderPanel(false) clears it.
     */
    private boolean qrcodeShown = false;
    private Dialog dialog;

    /**
     * Pull-to-refresh reloads banners and the order panel. Each request's success or error
     * callback calls finishRefresh, so the spinner stops even when one request fails.
     */
    RefreshLayout.OnRefreshListener refreshListener = new RefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadBanners();
            loadMainOrder();
        }
    };

    /**
     * Looks the park up from the adapter by position rather than using the passed data. It rejects
     * parks with service status 0 or no free spaces with a toast before opening the order screen.
     */
    ListLayout.OnItemClickListener parkClickListener = new ListLayout.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Object data, int position) {
            ParkInfo info = (ParkInfo) layoutRecommendParks.getAdapter().getItem(position);
            if (info.parkServiceStatus == 0) {
                ToastUtils2.showToast(context, "该车场还未开通");
            } else if (info.availableSpaces <= 0) {
                ToastUtils2.showToast(context, "该车场没有足够的车位");
            } else {
                // An empty token counts as logged out and opens login instead of the order screen;
                // the tracking event fires only on the order path.
                if (context != null && TextUtils.isEmpty(LoginUtils.getToken(context))) {
                    startActivity(LoginActivity.createIntent(context));
                } else {
                    AppHelper.trackEvent(context, R.string.btn_home_recommend_parking_lot, null);
                    context.startActivity(OrderActivity.newIntent(context, info.id));
                }
            }
        }
    };

    /**
     * The arguments bundle is empty; the fragment takes all its state from the application and
     * from network replies.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_layout;
    }

    /**
     * Asks for type 0 banners for the selected city, sending city id 0 when no city has been
     * chosen yet.
     */
    private void loadBanners() {
        MainCityInfo cityInfo = MyApplication.getInstance().getCityInfo();

        Map<String, String> params = new HashMap<>();

        String cityId = String.valueOf(null == cityInfo ?  0L : cityInfo.id );
        params.put("cityId", cityId);
        params.put("type","0");

        // The trailing cityId is echoed back to the callbacks, which read it as params[0] to track
        // lastCityId.
        sendRequest(ApiEndpoints.v3BannerListByTypeUrl, params,"", cityId);
    }

    /**
     * When logged out, no request is sent: the recommendation panel is shown straight away.
     */
    private void loadMainOrder() {
        if (!LoginUtils.isLoggedIn(context)) {
            switchOrderPanel(false);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // The user-info reply is parsed as MainOrderInfo in onRequestSuccess and drives the whole
        // order panel, the indicator dots and the notice icon.
        sendRequestWithoutTip(ApiEndpoints.v3UserInfoUrl, params);
    }

    /**
     * Requests parks near the user. The reply fills the recommendation list, and an error shows
     * the empty placeholder.
     */
    private void loadNearbyParks() {
        Map<String, String> params = new HashMap<>();
        params.put("isNear", "1");
        sendRequestWithoutTip(ApiEndpoints.monthRentFindOnlinePkUrl, params);
    }

    /**
     * Resets the order panel to a common base before each branch of showOrderDetail turns on its
     * own parts. The tip hint is made visible again here because one branch hides it.
     */
    private void hideOrderViews() {
        ivOrderQrCode.setVisibility(View.GONE);
        layoutOrderTimeList.setVisibility(View.GONE);
        layoutBtns.setVisibility(View.GONE);
        btnOrderPay.setVisibility(View.GONE);
        tvOrderTipHint.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty list is replaced with one bundled placeholder image with an empty link, so
     * the carousel is never blank. Autoplay is enabled only when there are two or more banners.
     */
    private void showBanners(List<BannerInfo> bannerInfos) {
        if (bannerInfos == null || bannerInfos.size() == 0) {
            bannerInfos = new ArrayList<>();
            bannerInfos.add(new BannerInfo("file:///android_asset/ic_banner_def.png",""));
        }

        layoutBanner.setAutoPlayAble(bannerInfos.size() > 1);
        // A new adapter is set on every call. Each item gets the banner background, and Glide
        // loads the image URL, falling back to an error picture.
        layoutBanner.setAdapter(new BGABanner.Adapter<ImageView, BannerInfo>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, BannerInfo model, int position) {
                itemView.setBackgroundResource(R.drawable.bg_banner);
                Glide.with(context)
                        .load(model.image)
                        .error(R.mipmap.bg_picture_error)
                        .into(itemView);
            }
        });
        layoutBanner.setData(bannerInfos == null ? new ArrayList<BannerInfo>()
                : bannerInfos, null);
    }

    /**
     * A null argument means no order info, because the user is logged out or the request failed.
     * All indicators are then cleared and the recommendation panel is shown. Any guide overlay is
     * hidden first because the order it points at may have changed.
     */
    private void showMainOrder(MainOrderInfo mainOrderInfo) {
        if (guideTips != null) {
            guideTips.setVisibility(View.GONE);
        }

        if (mainOrderInfo != null &&  mainOrderInfo.shareOrder != null) {
            showOrderDetail(mainOrderInfo.shareOrder);
        } else {
            switchOrderPanel(false);
        }

        // The temporary-order and monthly-rent dots appear only for positive flags.
        ivOrderTempTip.setVisibility(mainOrderInfo != null && mainOrderInfo.tempOrderFlag > 0 ? View.VISIBLE : View.GONE);
        ivMonthrentTip.setVisibility(mainOrderInfo != null && mainOrderInfo.monthRentFlag > 0 ? View.VISIBLE : View.GONE);

        // Builds one scrolling line from the monthly-rent entries, adding text only for type 1
        // (about to expire) and type 2 (expired). Each entry is followed by 8 × 4 = 32
        // non-breaking spaces as a gap.
        StringBuffer sb = new StringBuffer();
        if (mainOrderInfo != null && mainOrderInfo.monthRent != null && mainOrderInfo.monthRent.size() > 0) {
            for (int i=0; i < mainOrderInfo.monthRent.size(); i++) {
                MainOrderInfo.MonthRentInfo ri = mainOrderInfo.monthRent.get(i);
                if (ri.type == 1) {
                    sb.append(getStringWithArgs(R.string.monthrent_about_to_expire
                            , AppHelper.insertMiddleDot(ri.plateNo), ri.parkName));
                    // 间隔
                    for (int k = 0; k < 8; k++) {
                        sb.append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"));
                    }
                } else if (ri.type == 2) {
                    sb.append(getStringWithArgs(R.string.monthrent_expired
                            , AppHelper.insertMiddleDot(ri.plateNo), ri.parkName));
                    // 间隔
                    for (int k = 0; k < 8; k++) {
                        sb.append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"));
                    }
                }
            }
            tvMonthrentTip.setText(sb.toString());
            tvMonthrentTip.setSelected(true);

            // Once the close button has set this static flag, the tip stays hidden on every later
            // refresh, even when expiring rentals are reported.
            if (!AppDebugConfig.monthRentTipClosed) {
                layoutMonthrentTip.setVisibility(View.VISIBLE);
            } else {
                layoutMonthrentTip.setVisibility(View.GONE);
            }
        } else {
            layoutMonthrentTip.setVisibility(View.GONE);
        }

        // Passes spaceFlag to MainActivity, guarded by an instanceof check so another host
        // activity is simply skipped.
        if (getActivity() != null && getActivity() instanceof MainActivity && mainOrderInfo != null) {
            ((MainActivity) getActivity()).setMineIndex(mainOrderInfo.spaceFlag);
        }

        // Picks the unread notice icon only when the unread count is positive; a null info falls
        // back to the plain icon.
        ivTitleNotice.setImageResource(mainOrderInfo != null
                && mainOrderInfo.unreadMessageCount > 0
                ? R.mipmap.ic_title_notice_unread
                : R.mipmap.ic_title_notice);
    }

    /**
     * Stores the order and clears qrcodeShown, then chooses a layout by checking flag bits in a
     * fixed priority: bit 16, then bit 8, then flags exactly 1 or bit 4. An order with both 16 and
     * 8 set therefore takes the bit-16 branch. Any other combination falls back to
     * recommendations.
     */
    private void showOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        this.qrcodeShown = false;
        // orders of book type 4 or with flag bits 2, 2048 or 64 are not shown on the home page
        if (orderDetail == null || TextUtils.isEmpty(orderDetail.tradeNo)
                || 4 == orderDetail.bookType
                || 2 == (orderDetail.flags & 2)
                || 2048 == (orderDetail.flags & 2048)
                || 64 == (orderDetail.flags & 64)) {
            switchOrderPanel(false);
        } else {
            hideOrderViews();

            // Bit 16 shows the payment layout, but only when neither bit 8192 nor bit 32 is also
            // set. Otherwise the recommendations are shown.
            if (16 == (orderDetail.flags & 16)) {
                if (8192 != (orderDetail.flags & 8192)
                        && 32 != (orderDetail.flags & 32)) {
                    switchOrderPanel(true);

                    btnOrderPay.setVisibility(View.VISIBLE);

                    ivOrderQrCode.setVisibility(View.GONE);
                    layoutOrderTimeList.setVisibility(View.VISIBLE);

                    tvOrderPlate.setText(AppHelper.insertMiddleDot(orderDetail.plateNo));
                    ivOrderPlate.setImageResource(R.mipmap.ic_order_plate_blue);

                    // The amount due is total minus booking fee minus discount. For example, 1500
                    // − 500 − 200 = 800 shows "￥" plus formatYuan(800). A result of −300 shows
                    // "-￥" with formatYuan(300).
                    long moneyOffset = orderDetail.totalFee - orderDetail.bookFee - orderDetail.discountFee;
                    String price = moneyOffset >= 0 ? "￥" : "-￥";
                    price += AppHelper.formatYuan(Math.abs(moneyOffset));

                    tvOrderTip.setText(price);
                    tvOrderTip.setTextColor(getColorById(R.color.red));
                    tvOrderTipHint.setTextColor(getColorById(R.color.red));

                    long now = MyApplication.getInstance().getCurrentTime();
                    // More than three days after the actual end time, a generic reminder replaces
                    // the dated deadline.
                    if (now - orderDetail.actuallyEndTime > 3 * Config.ONE_DAY) {
                        tvOrderTipHint.setText("为免影响您的信用，请尽快支付");
                    } else {
                        Calendar cd = Calendar.getInstance();
                        cd.setTime(new Date(orderDetail.actuallyEndTime));
                        // Deadline shown is the end time plus 73 hours, with the hour of day only:
                        // an end time of 10:20 on the 1st reads 11 o'clock on the 4th, because 73
                        // hours is three days plus one hour.
                        cd.add(Calendar.HOUR, 73);
                        String datetime = DateTimeUtils.formatDate(cd.getTime(), "yyyy-MM-dd ") +
                                cd.get(Calendar.HOUR_OF_DAY);
                        tvOrderTipHint.setText("请于" + datetime + "点前支付");
                    }

                    List<OrderTimeInfo> times = new ArrayList<>();
                    // Entry and exit rows are shown when a real start time exists; otherwise the
                    // rows are order time and cancel time. A missing timestamp (≤ 0) shows as an
                    // empty string.
                    if (orderDetail.actuallyStartTime > 0) {
                        times.add(new OrderTimeInfo("入场时间"
                                , orderDetail.actuallyStartTime > 0
                                ? DateTimeUtils.formatDateTime(new Date(orderDetail.actuallyStartTime))
                                : ""));
                        times.add(new OrderTimeInfo("出场时间"
                                , orderDetail.actuallyEndTime > 0
                                ? DateTimeUtils.formatDateTime(new Date(orderDetail.actuallyEndTime))
                                : ""));
                    } else {
                        times.add(new OrderTimeInfo("下单时间"
                                , orderDetail.createdDate > 0
                                ? DateTimeUtils.formatDateTime(new Date(orderDetail.createdDate))
                                : ""));
                        times.add(new OrderTimeInfo("取消时间"
                                , orderDetail.actuallyEndTime > 0
                                ? DateTimeUtils.formatDateTime(new Date(orderDetail.actuallyEndTime))
                                : ""));
                    }
                    layoutOrderTimeList.setAdapter(new OrderTimeAdapter(context, times));
                } else {
                    switchOrderPanel(false);
                }
            } else if (8 == (orderDetail.flags & 8)) {
                switchOrderPanel(true);

                ivOrderQrCode.setVisibility(View.VISIBLE);
                qrcodeShown = true;
                showQrcodeGuide();

                layoutOrderTimeList.setVisibility(View.VISIBLE);

                if (orderDetail.availableStartTime <= 0) {
                    tvOrderPlate.setText("临停车位");
                } else {
                    tvOrderPlate.setText(orderDetail.spaceInfo == null ? ""
                            : orderDetail.spaceInfo.spaceCode);
                }
                ivOrderPlate.setImageResource(R.mipmap.ic_order_space);

                List<OrderTimeInfo> times = new ArrayList<>();

                long now = MyApplication.getInstance().getCurrentTime();
                // Three timing cases are checked in order: past the end time; within 1 800 000 ms
                // (30 minutes) of it; otherwise normal. For example, an end 1 200 000 ms away
                // gives the countdown case. No end time (≤ 0) always falls to the normal case.
                if (orderDetail.availableEndTime > 0 && now > orderDetail.availableEndTime) {
                    times.add(new OrderTimeInfo("备注", "超时服务费"));

                    tvOrderTip.setText("已超时");
                    tvOrderTip.setTextColor(getColorById(R.color.red));

                    tvOrderTipHint.setText("您已超时停放，请马上离场");
                    tvOrderTipHint.setTextColor(getColorById(R.color.red));
                } else if (orderDetail.availableEndTime > 0 && orderDetail.availableEndTime > now
                        && orderDetail.availableEndTime - now <= 1800000) {
                    times.add(new OrderTimeInfo("备注", "超时服务费"));
                    String datetime = DateTimeUtils.formatDurationText
                            (orderDetail.availableEndTime, now);

                    tvOrderTip.setText("离超时不足" + datetime);
                    tvOrderTip.setTextColor(getColorById(R.color.red));

                    tvOrderTipHint.setText("请尽快离场,超时停放将收取超时服务费");
                    tvOrderTipHint.setTextColor(getColorById(R.color.red));
                } else {
                    tvOrderTip.setTextColor(getColorById(R.color.text_dark_gary));
                    tvOrderTipHint.setTextColor(getColorById(R.color.text_light_gary));

                    // Without an available start time, the "can park for 10 days" text is shown
                    // and the hint is hidden. hideOrderViews makes the hint visible again on the
                    // next call.
                    if (orderDetail.availableStartTime <= 0) {
                        tvOrderTip.setText("可停至10天后");
                        tvOrderTipHint.setVisibility(View.GONE);
                    } else {
                        String datetime = DateTimeUtils.formatSmartTime(orderDetail.availableEndTime);
                        tvOrderTip.setText("请于" + datetime + "前离场");

                        tvOrderTipHint.setText("超时停放将收取超时服务费用");
                        tvOrderTipHint.setVisibility(View.VISIBLE);
                    }
                }

                times.add(new OrderTimeInfo("进场时间",
                        orderDetail.actuallyStartTime > 0
                                ? DateTimeUtils.formatDateTime(new Date(orderDetail.actuallyStartTime))
                                : ""));
                // The "can park until" row uses the relative end time, or the fixed "in 10 days"
                // text when no end time is set.
                times.add(new OrderTimeInfo("可停至",
                        orderDetail.availableEndTime > 0
                                ? AppHelper.formatRelativeTime(orderDetail.availableEndTime) : "10天后"));
                layoutOrderTimeList.setAdapter(new OrderTimeAdapter(context, times));
            } else if (1 == orderDetail.flags
                    || 4 == (orderDetail.flags & 4)) {
                switchOrderPanel(true);

                layoutBtns.setVisibility(View.VISIBLE);

                ivOrderQrCode.setVisibility(View.VISIBLE);
                qrcodeShown = true;
                showQrcodeGuide();

                layoutOrderTimeList.setVisibility(View.VISIBLE);

                tvOrderPlate.setText(AppHelper.insertMiddleDot(orderDetail.plateNo));
                ivOrderPlate.setImageResource(R.mipmap.ic_order_plate_blue);

                List<OrderTimeInfo> times = new ArrayList<>();
                times.add(new OrderTimeInfo("车场名", orderDetail.parkName));

                tvOrderTip.setTextColor(getColorById(R.color.text_dark_gary));
                tvOrderTipHint.setTextColor(getColorById(R.color.red));
                // A non-empty spaceMessage from the order replaces either default hint.
                if (orderDetail.availableStartTime <= 0) {
                    tvOrderTip.setText("临停车位");
                    tvOrderTipHint.setText(TextUtils.isEmpty(orderDetail.spaceMessage)
                            ? "请勿停业主/月保车位" : orderDetail.spaceMessage);
                } else {
                    tvOrderTip.setText(orderDetail.spaceInfo == null ? ""
                            : orderDetail.spaceInfo.spaceCode);
                    tvOrderTipHint.setText(TextUtils.isEmpty(orderDetail.spaceMessage)
                            ? "请停放至指定位置" : orderDetail.spaceMessage);
                }

                // With a booking fee, the entry window runs from the available start time, else
                // the order time, to the entry deadline when one exists. Without a fee, only the
                // expected entry time is listed.
                if (orderDetail.bookFee > 0) {
                    StringBuffer starEnd = new StringBuffer();
                    starEnd.append(orderDetail.availableStartTime > 0
                            ? AppHelper.formatRelativeTime(orderDetail.availableStartTime)
                            : orderDetail.createdDate > 0
                            ? AppHelper.formatRelativeTime(orderDetail.createdDate) : "");
                    if (orderDetail.enterDeadline > 0) {
                        starEnd.append("\n至 " + (orderDetail.enterDeadline > 0
                                ? AppHelper.formatRelativeTime(orderDetail.enterDeadline) : ""));
                    }
                    times.add(new OrderTimeInfo("可入场时间", starEnd.toString()));
                } else {
                    times.add(new OrderTimeInfo("预计入场时间"
                            , AppHelper.formatRelativeTime(orderDetail.startTime)));
                }

                // The pay-deposit and navigation buttons are mutually exclusive. Pay appears only
                // when flags is exactly 1 and a booking fee is due, and navigation appears in
                // every other case of this branch.
                if (1 == orderDetail.flags && orderDetail.bookFee > 0) {
                    btnOrderPayReserved.setVisibility(View.VISIBLE);
                    btnOrderNavi.setVisibility(View.GONE);
                } else {
                    btnOrderPayReserved.setVisibility(View.GONE);
                    btnOrderNavi.setVisibility(View.VISIBLE);
                }
                layoutOrderTimeList.setAdapter(new OrderTimeAdapter(context, times));
            } else {
                switchOrderPanel(false);
            }
        }
    }

    /**
     * Null or empty results show the placeholder in place of the list; otherwise a new adapter
     * replaces the list contents.
     */
    private void showRecommendParks(List<ParkInfo> parks) {
        if (parks == null || parks.size() == 0) {
            layoutNoRecommend.setVisibility(View.VISIBLE);
            layoutRecommendParks.setVisibility(View.GONE);
        } else {
            ParkListAdapter2 parkListAdapter = new ParkListAdapter2(context, parks);
            layoutRecommendParks.setAdapter(parkListAdapter);

            layoutNoRecommend.setVisibility(View.GONE);
            layoutRecommendParks.setVisibility(View.VISIBLE);
        }
    }

    //停车引导
    private void showQrcodeGuide() {
        // Removes any earlier overlay from its parent first, so repeated calls never stack
        // overlays.
        if (guideTips != null) {
            ViewGroup viewGroup = (ViewGroup) guideTips.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(guideTips);
            }
        }

        // Returns early without showing anything unless the home tab is selected, the order panel
        // is visible with a QR code, and the "first time" preference (default true) is still set.
        if (getActivity() == null || ((MainActivity) getActivity()).getCheckedTabId() != R.id.rb_home) {
            return;
        }

        if (layoutOrder == null || layoutOrder.getVisibility() != View.VISIBLE || !qrcodeShown) {
            return;
        }

        if (!PreferenceUtils.getBooleanOrDefault(MyApplication.getAppContext()
                , "tipOrderQrcodeFirst", true)) {
            return;
        }

        // Waits for the next layout pass so the QR icon has a real position and size, then removes
        // the listener so the overlay is built only once per call.
        ivOrderQrCode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivOrderQrCode.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                guideTips = new TipsView(context);
                getActivity().addContentView(guideTips, new WindowManager.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Uses the icon's on-screen bounds as the oval hole. For example, a 120×120 icon
                // at (900, 400) gives the RectF(900, 400, 1020, 520).
                int[] locations = new int[2];
                ivOrderQrCode.getLocationOnScreen(locations);

                int left = locations[0];
                int right = left + ivOrderQrCode.getWidth();

                int top = locations[1];
                int bottom = locations[1] + ivOrderQrCode.getHeight();

                guideTips.setHollowLocation(TipsView.ShapeType.OVAL
                        , Color.parseColor("#2e000000")
                        , new RectF[]{new RectF(left, top, right, bottom)});

                // Places the guide image anchored top-right, using the icon's vertical centre (400
                // + 60 = 460 in the example) and the distance from the icon's left edge to the
                // screen's right edge (1080 − 900 = 180 on a 1080-wide screen).
                guideTips.addImagePadded(R.mipmap.ic_guide_order_qrcode
                        , ImageView.ScaleType.CENTER
                        , Gravity.RIGHT | Gravity.TOP
                        , 0
                        , top + ivOrderQrCode.getHeight() / 2
                        , ScreenUtils.getScreenSize(context)[0] - left
                        , 0);

                guideTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap stores false in the preference, so later calls return at the
                        // preference check and the guide never appears again.
                        PreferenceUtils.putBoolean(context, "tipOrderQrcodeFirst", false);
                        guideTips.setVisibility(View.GONE);
                    }
                });

                guideTips.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showCityName() {
        MainCityInfo cityInfo = MyApplication.getInstance().getCityInfo();
        // Shows the selected city's short name, or nothing when no city is set.
        tvTitleCity.setText(cityInfo != null ? cityInfo.shortName : "");
    }

    /**
     * Hides the order, recommendation and monthly-rent sections until data arrives. It sets the
     * placeholder banner and city name before the network loads start, so the screen is filled
     * even if both requests fail.
     */
    private void initViews() {
        layoutRefresh.setOnRefreshListener(refreshListener);

        layoutOrder.setVisibility(View.GONE);
        layoutRecommend.setVisibility(View.GONE);
        layoutMonthrentTip.setVisibility(View.GONE);

        layoutOrderTimeList.setShowDivider(false);
        layoutRecommendParks.setOnItemClickListener(parkClickListener);

        layoutBanner.setDelegate(this);
        adjustBannerHeight();
        showBanners(null);
        showCityName();
        loadBanners();
        loadMainOrder();
    }

    /**
     * 跟随banner的宽度调整banner的高度
     */
    private void adjustBannerHeight() {
        layoutBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays attached until the banner has a non-zero width. The height
                // then follows the 702:350 ratio with integer division: a width of 1080 gives
                // 378000 / 702 = 538.
                if (layoutBanner.getWidth() > 0) {
                    layoutBanner.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    //原图比例: 702x350
                    int width = layoutBanner.getWidth();
                    int height = width * 350 / 702;

                    ViewGroup.LayoutParams params = layoutBanner.getLayoutParams();
                    params.height = height;
                    layoutBanner.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Showing the order hides the recommendations. Hiding it also clears qrcodeShown so no guide
     * can appear. Nearby parks are requested only when AppHelper reports the current location city
     * and a city is set; otherwise the placeholder and the "shared parking" title are shown.
     */
    private void switchOrderPanel(boolean showOrder) {
        if (showOrder) {
            layoutRecommend.setVisibility(View.GONE);
            layoutOrder.setVisibility(View.VISIBLE);
        } else {
            layoutOrder.setVisibility(View.GONE);
            qrcodeShown = false;

            layoutRecommend.setVisibility(View.VISIBLE);

            MainCityInfo cityInfo = MyApplication.getInstance().getCityInfo();
            LogUtils.info("cityInfo===>"+cityInfo);
            if (AppHelper.isCurrentLocationCity() && cityInfo != null) {
                layoutNoRecommend.setVisibility(View.GONE);
                layoutRecommendParks.setVisibility(View.VISIBLE);
                tvRecommendTitle.setText("推荐车场");

                loadNearbyParks();
            } else {
                layoutNoRecommend.setVisibility(View.VISIBLE);
                layoutRecommendParks.setVisibility(View.GONE);
                tvRecommendTitle.setText("共享停车");
            }
        }
    }
    @Override
    public void onBannerItemClick(BGABanner banner, ImageView itemView, @Nullable BannerInfo model, int position) {
        // The jump address is tracked only when a model exists, but handleBannerClick is still
        // called with a possibly null model.
        Map<String , String> map = new HashMap<>();
        if (null != model){
            map.put("url" , model.jumpAddress);
        }
        AppHelper.trackEvent(context , R.string.btn_home_banner , map);
        AppHelper. handleBannerClick(context , model);
    }

    /**
     * Lets the host activity reload the order panel from outside.
     */
    public void refreshMainOrder() {
        loadMainOrder();
    }

    /**
     * 切换城市回调
     */
    public void onCityChanged() {
        showCityName();

        // An order on screen is left in place. Only the recommendation panel is rebuilt for the
        // new city.
        if (layoutOrder.getVisibility() != View.VISIBLE) {
            switchOrderPanel(false);
        }
    }

    public void refreshOnResume() {
        // When logged out, showMainOrder(null) clears the order panel, the indicator dots and the
        // unread icon that a previous login may have left.
        if (LoginUtils.isLoggedIn(context)) {
            loadMainOrder();
        } else {
            showMainOrder(null);
        }
    }

    /**
     * Showing re-runs every guard in showQrcodeGuide. Hiding only makes the overlay invisible and
     * leaves it attached.
     */
    public void setGuideVisible(boolean visible) {
        if (visible) {
            showQrcodeGuide();
        } else if (guideTips != null) {
            guideTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Search results are forwarded to MainActivity. A city pick stores the city, refreshes the
        // title and recommendations, asks MainActivity to refresh the park fragment, and reloads
        // the banners for the new city.
        if (REQUEST_SEARCH == requestCode && Activity.RESULT_OK == resultCode) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).forwardActivityResult(requestCode, resultCode, data);
            }
        } else if (REQUEST_CITY == requestCode && Activity.RESULT_OK == resultCode) {
            MainCityInfo cityInfo = (MainCityInfo) data.getSerializableExtra("data");
            LogUtils.info("cityInfo===>"+cityInfo);
            if (cityInfo != null) {
                MyApplication.getInstance().setCityInfo(cityInfo);
                onCityChanged();

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).refreshParkFragment(true);
                }

                loadBanners();
            }
        }
    }

    @OnClick({R.id.iv_title_scan, R.id.tv_title_city, R.id.tv_title_search, R.id.iv_order_qrcode
            , R.id.layout_park, R.id.layout_order, R.id.layout_order_temp, R.id.btn_order_navi
            , R.id.btn_order_pay_reserved, R.id.btn_order_pay, R.id.btn_order_detail
            , R.id.layout_monthrent,  R.id.iv_title_notice,R.id.iv_monthrent_tip_close
            , R.id.layout_monthrent_tip})
    @Override
    public void onClick(View v) {
        LogUtils.d("HomeFragmentonClick: HomeFragment 点击事件11");
        // Every bound click returns early when checkPermissions() is false. Handlers that call
        // requireLogin stop when it returns false.
        if (!checkPermissions()){
            return;
        }
        LogUtils.d("HomeFragmentonClick: HomeFragment 点击事件22");
        switch (v.getId()) {
            case R.id.btn_order_detail:
                AppHelper.trackEvent(context, R.string.btn_home_view_order, null);
                startActivity(MyOrderDetailRentActivity.buildTradeNoIntent(context, orderDetail.tradeNo));
                break;
            case R.id.btn_order_pay:
                if (orderDetail == null) {
                    ToastUtils2.showToast(context, "获取订单数据失败，支付失败");
                    return;
                }

                // Uses the same total − booking fee − discount amount that the panel displays, so
                // the payment screen matches the shown price.
                long money = orderDetail.totalFee - orderDetail.bookFee - orderDetail.discountFee;
                AppHelper.trackEvent(context, R.string.btn_home_pay, null);
                startActivity(PayActivity.createIntentWithTradeNo(context, 2
                        , money, orderDetail.tradeNo));
                break;
            case R.id.btn_order_pay_reserved:
                if (orderDetail == null) {
                    ToastUtils2.showToast(context, "获取订单数据失败，支付失败");
                    return;
                }

                // Park id 0 is passed when the order has no space info.
                long parkId = orderDetail.spaceInfo == null ? 0 : orderDetail.spaceInfo.parkId;
                // payment deadline: 15 minutes after the order was created
                long endTime = orderDetail.createdDate + 900000L;

                AppHelper.trackEvent(context, R.string.btn_home_pay, null);
                startActivity(PayActivity.createIntentWithPlan(context, PayActivity.SCENE_DEPOSIT
                        , orderDetail.bookFee, orderDetail.tradeNo, endTime, parkId));
                break;
            case R.id.btn_order_navi:
                if (orderDetail == null) {
                    return;
                }

                String parkName = orderDetail.spaceInfo == null ? ""
                        : orderDetail.spaceInfo.parkName;

                AppHelper.trackEvent(context, R.string.btn_home_navigation, null);
                NaviLauncher.startNavigation(context, parkName
                        , orderDetail.gisLatitude, orderDetail.gisLongitude, null);
                break;
            case R.id.layout_order:
                if (orderDetail == null) {
                    return;
                }

                AppHelper.trackEvent(context, R.string.btn_home_order_detail, null);
                startActivity(MyOrderDetailRentActivity.buildTradeNoIntent(context, orderDetail.tradeNo));
                break;
            case R.id.iv_order_qrcode:
                if (orderDetail == null) {
                    return;
                }

                AppHelper.trackEvent(context, R.string.btn_home_order_code, null);
                startActivity(OrderQrcodeActivity.createIntent(context, orderDetail.tradeNo
                        , orderDetail.plateNo, false));
                break;
            case R.id.layout_order_temp:
                if (!LoginUtils.requireLogin(context)) {
                    return;
                }

                AppHelper.trackEvent(context, R.string.btn_home_temporary, null);
                startActivity(OrderListActivity.createIntent(context));
                break;
            case R.id.layout_monthrent:
            case R.id.layout_monthrent_tip:
                if (!LoginUtils.requireLogin(context)) {
                    return;
                }

                AppHelper.trackEvent(context, R.string.btn_home_monthly_pay, null);
                startActivity(MonthRentListActivity.createIntent(context));
                break;
            case R.id.iv_monthrent_tip_close:
                // Sets the static flag that showMainOrder checks, so the tip stays closed on later
                // refreshes.
                AppDebugConfig.monthRentTipClosed = true;
                layoutMonthrentTip.setVisibility(View.GONE);
                break;
            case R.id.tv_title_search:
                AppHelper.trackEvent(context, R.string.btn_home_search, null);
                startActivityForResult(SearchActivity.newIntent(context)
                        , REQUEST_SEARCH);
                break;
            case R.id.tv_title_city:
                AppHelper.trackEvent(context, R.string.btn_home_city, null);
                startActivityForResult(CityListActivity.newIntent(context)
                        , REQUEST_CITY);
                break;
            case R.id.iv_title_scan:
                if (!LoginUtils.requireLogin(context)) {
                    return;
                }

                startActivity(ScanQRCodeActivity.newIntent(context));
                break;
            case R.id.iv_title_notice:
                if (!LoginUtils.requireLogin(context)) {
                    return;
                }

                startActivity(NoticeActivity.createIntent(context));
                break;
            case R.id.layout_park:
                if (getActivity() instanceof MainActivity) {
                    AppHelper.trackEvent(context, R.string.btn_home_parking, null);
                    ((MainActivity) getActivity()).showParkTab();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs here, once the fragment's view exists, because it works on the bound
        // views.
        initViews();
    }

    @Override
    public void onRequestError(String url, int code, String message, String data, Object... params) {
        // Stops the refresh spinner, then dispatches by URL. A failed park load shows the
        // placeholder, and a failed user-info load resets the panel as if logged out.
        super.onRequestError(url, code, message, data, params);

        if (layoutRefresh != null) {
            layoutRefresh.finishRefresh();
        }

        if (ApiEndpoints.monthRentFindOnlinePkUrl.equals(url)) {
            showRecommendParks(null);
        } else if (ApiEndpoints.v3UserInfoUrl.equals(url)) {
            showMainOrder(null);
        } else if (ApiEndpoints.v3BannerListByTypeUrl.equals(url)) {
            String cityId = "";
            if (params.length > 0 && params[0] != null) {
                cityId = params[0].toString();
            }
            // Keeps the current banners when the failing city equals the last loaded one;
            // otherwise it shows the placeholder. For example, with lastCityId "5", a failure for
            // "5" keeps the carousel, while a failure for "7" shows the placeholder and sets
            // lastCityId to "7".
            if (TextUtils.isEmpty(cityId) || !cityId.equals(lastCityId)) {
                showBanners(null);
            }
            lastCityId = cityId;
        }
    }

    @Override
    public void onRequestSuccess(String url, String data, Object... params) {
        super.onRequestSuccess(url, data, params);

        if (layoutRefresh != null) {
            layoutRefresh.finishRefresh();
        }

        if (ApiEndpoints.v3BannerListByTypeUrl.equals(url)) {
            // Records which city the banners now belong to. A null parse result falls back to the
            // placeholder banner through showBanners.
            lastCityId = params[0].toString();
            BannerList bannerList = JsonUtils.fromJson(data, BannerList.class);
            showBanners(bannerList == null ? null : bannerList.list);
        } else if (ApiEndpoints.monthRentFindOnlinePkUrl.equals(url)) {
            List<ParkInfo> parks = JsonUtils.parseList(data, ParkInfo.class);
            showRecommendParks(parks);
        } else if (ApiEndpoints.v3UserInfoUrl.equals(url)) {
            // A null parse result goes to showMainOrder as null and is handled like the logged-out
            // case.
            MainOrderInfo mainOrderInfo = JsonUtils.fromJson(data, MainOrderInfo.class);
            showMainOrder(mainOrderInfo);
        }
    }
}
