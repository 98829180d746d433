/*
 * Runs the booking form for one car park, from the park id in the launch intent up to a created
 * order. On start it loads the booking settings, the first licence plate and the park's price
 * info; each response is routed by URL in onRequestSuccess or onRequestError. Picking an entry or
 * exit time runs an availability pre-check and a coupon lookup, and a successful coupon lookup
 * then requests the fee for the same window. The order button goes through confirmOrder, an
 * optional confirm dialog and submitOrder, then handleOrderCreated opens either payment or the
 * success screen. The chosen times live as "yyyy-MM-dd HH:mm" strings in the tags of the two date
 * TextViews, and ":00" is appended when they are sent.
 */
package com.elbezo.shareparking.ui.park;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.BookSettings;
import com.elbezo.shareparking.model.OrderBookErrorInfo;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.model.PlateInfo;
import com.elbezo.shareparking.model.PlateList;
import com.elbezo.shareparking.model.SimpleCouponInfo;
import com.elbezo.shareparking.model.SpacePricesInfo;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.setting.LicensePlateListActivity;
import com.elbezo.shareparking.ui.views.ParkConfirmDialog;
import com.elbezo.shareparking.ui.views.ParkPriceDialog;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.TipsView;
import com.elbezo.shareparking.views.WarmTipView;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.elbezo.shareparking.views.wheel.BaseWheelDialog;
import com.elbezo.shareparking.views.wheel.DateTimeWheelDialog;
import com.elbezo.shareparking.views.wheel.ParkingTimeWheelPicker;
import com.elbezo.shareparking.utils.LoginUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预订下单
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that newIntent writes and initData reads back as a long.
     */
    private static final String PARK_ID = "parkId";

    /**
     * Request codes that onActivityResult uses to tell a plate pick from a finished payment.
     */
    private static final int REQUEST_CODE_PLATE = 11;
    private static final int REQUEST_CODE_PAY = 12;

    /**
     * Stays null until the plate list returns an entry or the user picks one; confirmOrder refuses
     * to go on and checkAvailability sends nothing while it is null.
     */
    private PlateInfo selectedPlate;

    /**
     * Read from the intent in initData, and 0 when the extra is missing; every request sends it as
     * the park filter.
     */
    private long parkId;
    //预定设置
    private BookSettings bookSettings;
    //确认下单弹窗
    private ParkConfirmDialog confirmDialog;
    //日期弹窗
    private DateTimeWheelDialog dateDialog;

    /**
     * Set by updatePark from the park price response; while it is null, every rate calculation
     * falls back to a charge rate of 0.
     */
    private ParkInfo park;

    /**
     * Parsed from the booking response and kept until the payment result, so onActivityResult can
     * hand it to the success screen.
     */
    private OrderDetail orderDetail;

    /**
     * Built once, on the first successful park price response; later responses only refill its
     * prices.
     */
    private ParkPriceDialog priceDialog;

    private TextView nameText;
    private TextView plateText;
    private TextView enterDateText;
    private TextView endDateText;
    private TextView costText;
    private TextView serviceChargeText;
    private TextView addressText;
    private TextView discountText;
    /**
     * Covers the form from startup until the booking settings arrive; a tap on it retries
     * refreshData.
     */
    private EmptyLayout emptyLayout;
    private WarmTipView warmTipView;
    private View enterDateLayout;

    /**
     * Rebuilt on every tap of the entry row, so it always starts from the current entry tag.
     */
    private ParkingTimeWheelPicker timeDialog;

    @Override
    public int getMenuResId() {
        return R.menu.action_choose_space;
    }

    /**
     * The choose-space action opens the space list for this park and passes an empty name while
     * the park is still unloaded.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_choose_space) {
            AppHelper.trackEvent(this, R.string.btn_book_select_parking_place, null);
            startActivity(SpaceListActivity.newIntent(this, parkId, park == null ? "" : park.name));
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Builds the only intent this screen reads: a park id under PARK_ID.
     */
    public static Intent newIntent(Context context, long parkId) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(PARK_ID, parkId);
        return intent;
    }

    /**
     * Views must exist before initData, because initData writes the warm tip and its requests are
     * answered into these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_order_layout);
        initViews();
        initData();
    }

    private void loadParkDetail() {
        Map<String, String> param = new HashMap<>();
        param.put("parkId", parkId + "");
        sendRequest(ApiEndpoints.v3ParkAvailableTimeUrl, param, "获取数据中");
    }

    /**
     * The loading state set here is cleared only by the settings response, hidden on success and
     * replaced by an error message on failure.
     */
    private void loadBookSettings() {
        emptyLayout.showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("parkId", parkId + "");
        sendRequestWithoutTip(ApiEndpoints.v3BookSettingsUrl, param);
    }

    /**
     * Only runs once both ends of the window are set; the two times also travel as extra args to
     * the request.
     */
    private void loadCost(String beginTime, String endTime) {
        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        // The pickers produce minute precision, so ":00" adds the seconds the fee endpoint is
        // sent.
        param.put("startTime", beginTime + ":00");
        param.put("endTime", endTime + ":00");
        param.put("parkId", parkId + "");
        sendRequest(ApiEndpoints.v3OrderCalFeeUrl, param, "", beginTime, endTime);
    }

    /**
     * Sends the window under startDate/endDate keys, unlike the other order calls, and passes the
     * raw times along as args so a success can request the fee for the same window.
     */
    private void loadCouponByTime(String beginTime, String endTime) {
        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("startDate", beginTime + ":00");
        param.put("endDate", endTime + ":00");
        param.put("parkId", parkId + "");
        sendRequest(ApiEndpoints.v3OrderGetCouponUrl, param, "", beginTime, endTime);
    }

    /**
     * Pre-check of the window for the selected plate; a success changes nothing on screen, and
     * only error code 4015 shows a toast.
     */
    private void checkAvailability(String beginTime, String endTime) {
        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime) || selectedPlate == null) {
            return;
        }
        long parkPlateId = selectedPlate.bookPlateId;
        // A positive bookPlateId wins over the plate's own id; for example a bookPlateId of 57
        // sends "57", while 0 sends selectedPlate.id.
        String plateId = parkPlateId > 0 ? String.valueOf(parkPlateId) : selectedPlate.id;
        Map<String, String> param = new HashMap<>();
        param.put("parkId", parkId + "");
        param.put("plateId", plateId);
        param.put("startTime", beginTime + ":00");
        param.put("endTime", endTime + ":00");
        sendRequestWithoutTip(ApiEndpoints.v3OrderPreCheckUrl, param);
    }

    /**
     * The flag comes back as args[0], so a background refresh (false) neither opens the price
     * dialog nor shows a toast on failure.
     */
    private void loadParkPrice(boolean showPriceDialog) {
        Map<String, String> param = new HashMap<>();
        param.put("id", parkId + "");
        sendRequest(ApiEndpoints.parkVersion2Url, param, "获取车场价格中", showPriceDialog);
    }

    /**
     * Asks for page 1 with a count of 1, so at most one plate comes back and becomes the default
     * choice.
     */
    private void loadPlates() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", 1 + "");
        params.put("count", 1 + "");
        sendRequestWithoutTip(ApiEndpoints.plateListUrl, params);
    }

    /**
     * An empty enterDate leaves startTime out of the request; confirmOrder passes "" whenever the
     * booking carries no service charge.
     */
    private void submitOrder(String enterDate, String endDate) {
        long parkPlateId = selectedPlate.bookPlateId;
        String plateId = parkPlateId > 0 ? String.valueOf(parkPlateId) : selectedPlate.id;

        Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(enterDate)) {
            param.put("startTime", enterDate + ":00");
            // The equal-time check only runs when a start is sent; for example entry and exit both
            // "… 10:30" stop here with a toast and send nothing.
            if (enterDate.equals(endDate)) {
                ToastUtils2.showToast(this, "出场时间不能和入场时间相等");
                return;
            }
        }

        param.put("endTime", endDate + ":00");
        param.put("parkId", parkId + "");
        param.put("plateId", plateId);
        sendRequest(ApiEndpoints.v3OrderBookUrl, param, "提交订单中");
    }

    /**
     * Checks the plate and both times, works out the service charge, then either shows the confirm
     * dialog or submits at once, depending on a stored preference.
     */
    private void confirmOrder() {
        if (selectedPlate == null) {
            ToastUtils2.showToast(this, "请选择车牌号");
            return;
        }

        final String enterDate = enterDateText.getTag().toString();
        if (TextUtils.isEmpty(enterDate )) {
            ToastUtils2.showToast(this, "请输入预计入场时间");
            return;
        }

        final String endDate = endDateText.getTag().toString();
        if (TextUtils.isEmpty(endDate)) {
            ToastUtils2.showToast(this, "请输入预计出场时间");
            return;
        }

        // May reset the charge to 0 and rewrite the warm tip when the entry time is too close to
        // now; the value decides the dialog text and whether a start time is sent.
        final double serviceCharge = calculateServiceCharge(enterDate);
        double rate = (park == null) ? 0 : park.chargeRate;
        // The rate is shown as a multiplier, so a chargeRate of 0.5 is formatted from 1.5.
        final String chargeRateStr = NumberUtils.format(1 + rate);
        Spanned message;
        int isRemindTip;
        if (serviceCharge > 0) {
            // Charged and free bookings keep separate "remind" preferences that default to 1, so
            // each dialog shows until the user opts out of that kind.
            isRemindTip = PreferenceUtils.getIntOrDefault(this, "orderConfirmDialogRemindCharge", 1);
            message = Html.fromHtml(getString(R.string.order_charge_dialog,
                    bookSettings.enterDeadline, bookSettings.enterDeadline, chargeRateStr));
        } else {
            isRemindTip = PreferenceUtils.getIntOrDefault(this, "orderConfirmDialogRemindFree", 1);

            String autoStartTip = "";
            if (bookSettings != null && 1 == bookSettings.isAutoStart) {
                autoStartTip = getString(R.string.order_free_auto_tip,
                        bookSettings.autoStartMin, bookSettings.autoStartOrderKeepMin - bookSettings.autoStartMin,
                        chargeRateStr);
            } else {
                autoStartTip = getString(R.string.order_free_dialog, chargeRateStr);
            }
            message = Html.fromHtml(autoStartTip);
        }

        // A stored 0 skips the dialog and submits directly with the same arguments.
        if (1 == isRemindTip) {
            confirmDialog = new ParkConfirmDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When the dialog's box is ticked, the preference matching this booking kind
                    // is set to 0, so that kind submits without the dialog from then on.
                    if (!confirmDialog.isNotChecked()) {
                        if (serviceCharge > 0) {
                            PreferenceUtils.putInt(OrderActivity.this, "orderConfirmDialogRemindCharge", 0);
                        }  else {
                            PreferenceUtils.putInt(OrderActivity.this, "orderConfirmDialogRemindFree", 0);
                        }
                    }
                    // Only charged bookings send their entry time; free ones send "" so
                    // submitOrder leaves startTime out.
                    submitOrder(serviceCharge > 0 ? enterDate : "", endDate);
                }
            });
            confirmDialog.setMessage(message);
            confirmDialog.show();
        } else {
            submitOrder(serviceCharge > 0 ? enterDate : "", endDate);
        }
    }

    /**
     * Runs after a successful booking response; it fills location and rate into the order and
     * picks payment or the success screen.
     */
    private void handleOrderCreated() {
        // Posts the event before any navigation, so subscribers hear of the booking even if
        // payment is still to come.
        EventBus.getDefault().post(new MessageEvent(2));

        if (orderDetail != null) {
            if (park != null) {
                orderDetail.gisLatitude = park.gisLatitude;
                orderDetail.gisLongitude = park.gisLongitude;
            }
            orderDetail.additionalCharge = park == null ? 0 : park.chargeRate;
            if (orderDetail.bookFee > 0) {
                // enterDeadline from the settings is in minutes; for example 30 adds 30 × 60 ×
                // 1000 = 1,800,000 ms to the order's startTime.
                orderDetail.enterDeadline = orderDetail.startTime + bookSettings.enterDeadline * 60 * 1000;
                // Payment runs for the deposit with a deadline 15 minutes (900,000 ms) after the
                // app's current time; its park id is 0 when the order has no spaceInfo, and the
                // result comes back through REQUEST_CODE_PAY.
                startActivityForResult(PayActivity.createIntentWithPlan(this, PayActivity.SCENE_DEPOSIT, orderDetail.bookFee,
                        orderDetail.tradeNo, MyApplication.getInstance().getCurrentTime() + 15 * 60 * 1000,
                        orderDetail.spaceInfo == null ? 0 : orderDetail.spaceInfo.parkId), REQUEST_CODE_PAY);
            } else {
                // A booking without a fee gets a 15-minute entry deadline from its creation time,
                // plus the park's auto-start values copied from the settings.
                orderDetail.enterDeadline = orderDetail.createdDate + 15 * 60 * 1000;
                orderDetail.isParkAutoStart = bookSettings.isAutoStart;
                orderDetail.autoStartTime = bookSettings.autoStartMin;
                orderDetail.autoStartOrderKeepMin = bookSettings.autoStartOrderKeepMin;
                startActivity(OrderSuccessActivity.createIntent(this, orderDetail));
                finish();
            }
        } else {
            // If the response could not be parsed, the success screen still gets an empty order
            // carrying only location and rate.
            orderDetail = new OrderDetail();
            if (park != null) {
                orderDetail.gisLatitude = park.gisLatitude;
                orderDetail.gisLongitude = park.gisLongitude;
            }
            orderDetail.additionalCharge = park == null ? 0 : park.chargeRate;
            startActivity(OrderSuccessActivity.createIntent(this, orderDetail));
            finish();
        }
    }

    /**
     * Reads the charge back from the service charge text, which the entry picker sets; it returns
     * 0 when that text does not parse.
     */
    private double calculateServiceCharge(String enterDate) {
        double serviceCharge = 0;
        try {
            serviceCharge = Double.valueOf(serviceChargeText.getText().toString());
        } catch (Exception e) {
        }
        // A charge only stands when entry is more than 15 minutes away; for example at 10:00 the
        // cut-off is 10:15, so an entry of 10:15 becomes free and 10:30 keeps its charge.
        if (serviceCharge > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 15);
            Date deadline = calendar.getTime();

            Date enterdate = null;
            try {
                enterdate = sdf.parse(enterDate);
            } catch (Exception e) {

            }

            if (enterdate != null && deadline != null) {
                // Turning the charge to 0 also updates the charge text and the warm tip, so the
                // form matches what is submitted.
                if (!enterdate.after(deadline)) {
                    serviceCharge = 0;
                    serviceChargeText.setText(String.valueOf(serviceCharge));
                    double rate = (park == null) ? 0 : park.chargeRate;
                    String chargeRateStr = NumberUtils.format(1 + rate);
                    warmTipView.setContent(Html.fromHtml(1 == bookSettings.isAutoStart ? getString(R.string.order_free_auto_tip,
                             bookSettings.autoStartMin,  bookSettings.autoStartOrderKeepMin - bookSettings.autoStartMin, chargeRateStr) :
                             getString(R.string.order_free_tip, chargeRateStr)));
                }
            }
        }
        return serviceCharge;
    }

    /**
     * Runs after the settings load: it resets the entry time to the default and shows the
     * free-booking tip.
     */
    private void updateWarmTip() {
        setDefaultEnterDate();
        double rate = (park == null) ? 0 : park.chargeRate;
        String chargeRateStr = NumberUtils.format(1 + rate);
        // With auto-start on, the tip's second figure is keep minutes minus auto-start minutes;
        // for example 30 and 10 give 20.
        String autoStartTip = 1 == bookSettings.isAutoStart ?
                getString(R.string.order_free_auto_tip, bookSettings.autoStartMin,
                bookSettings.autoStartOrderKeepMin - bookSettings.autoStartMin, chargeRateStr) :
                getString(R.string.order_free_tip, chargeRateStr);
        warmTipView.setContent(Html.fromHtml(autoStartTip));
    }

    /**
     * The fee response body is read as a whole-number amount and a failed parse counts as 0; the
     * coupon amount kept in the discount tag is subtracted only from a positive fee, for example
     * 1500 − 500 = 1000 before formatYuan.
     */
    private void updateCost(String cost) {
        long costFee = 0;
        try {
            costFee = Long.valueOf(cost);
        } catch (Exception e) {

        }
        long deductionAmount = 0;
        // The tag is set by updateCoupon, and 0 when there is no coupon, so a missing coupon
        // subtracts nothing.
        if (discountText.getTag() != null && !TextUtils.isEmpty(discountText.getTag().toString()) && costFee > 0) {
            deductionAmount = Long.valueOf(discountText.getTag().toString());
        }
        costFee -= deductionAmount;
        costText.setText("约 ￥" + AppHelper.formatYuan(costFee));
    }

    /**
     * A null response or a couponId of 0 or less counts as no coupon.
     */
    private void updateCoupon(SimpleCouponInfo couponInfo) {
        if (couponInfo == null || couponInfo.couponId <= 0) {
            discountText.setText("");
            discountText.setTag(0);
        } else {
            discountText.setText(getString(R.string.order_discount,
                    TextUtils.isEmpty(couponInfo.couponName) ? "" : couponInfo.couponName, AppHelper.formatYuan(couponInfo.discountAmount)));
            discountText.setTag(couponInfo.discountAmount);
        }
    }

    private void updatePark(ParkInfo park) {
        this.park = park;
        // A null park leaves the name and address as they are; the rate below then falls back
        // to 0.
        if (park != null) {
            nameText.setText(park.name);
            addressText.setText(park.shortAddress);
        }
        // Without loaded settings there is no auto-start data, so the tip waits for updateWarmTip.
        if (bookSettings != null) {
            //更新预定根据车场状态更新
            double rate = (park == null) ? 0 : park.chargeRate;
            String chargeRateStr = NumberUtils.format(1 + rate);
            String autoStartTip = 1 == bookSettings.isAutoStart ?
                    getString(R.string.order_free_auto_tip, bookSettings.autoStartMin,
                    bookSettings.autoStartOrderKeepMin - bookSettings.autoStartMin, chargeRateStr) :
                    getString(R.string.order_free_tip, chargeRateStr);
            warmTipView.setContent(Html.fromHtml(autoStartTip));
        }
    }

    /**
     * The exit picker spans from 15 minutes after now, rounded up to the quarter hour, to one
     * month after that, also rounded, and opens on the current exit tag.
     */
    private void showEndDatePicker() {
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        //开始时间
        c.add(Calendar.MINUTE, 15);
        String beginTime = AppHelper.ceilQuarterDate(c.getTime());
        //结束时间
        c.add(Calendar.MONTH, 1);
        // The month is added on top of the calendar that already holds the +15 minutes.
        String endTime = AppHelper.ceilQuarterDate(c.getTime());
        dateDialog = new DateTimeWheelDialog(this, beginTime, endTime, endDateText.getTag().toString());
        dateDialog.setOnDialogFriendlyListener(new BaseWheelDialog.OnDialogFriendlyListener() {
            @Override
            public void onSure(Dialog dialog, String date, String aDateTime) {
                endDateText.setText(aDateTime);
                endDateText.setTag(date);
                String enterDate = enterDateText.getTag().toString();

                // The entry label is rebuilt from its tag, and the "  前" suffix is kept only if
                // the old label had it.
                StringBuffer sb = new StringBuffer(DateTimeUtils.formatDayLabel(enterDate +":00"));

                if (enterDateText.getText().toString().contains("前")) {
                    sb.append("  前");
                }
                enterDateText.setText(sb.toString());

                String endDate = endDateText.getTag().toString();
                // Both follow-up requests use the stored tags, so they check the same window the
                // user now sees.
                checkAvailability(enterDate, endDate);
                loadCouponByTime(enterDate, endDate);
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
        dateDialog.show();
    }

    /**
     * The default entry is now plus 15 minutes without quarter-hour rounding; the label shows a
     * relative time with "  前", while the tag keeps the exact minute.
     */
    private void setDefaultEnterDate() {
        //入场时间
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.MINUTE, 15);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        enterDateText.setText(AppHelper.formatRelativeTime(c.getTime().getTime()) + "  前");
        LogUtils.debug("enter date format ==>" + sdf.format(c.getTime()));
        enterDateText.setTag(sdf.format(c.getTime()));
    }

    /**
     * The picker opens on the current entry tag and is given the booking minutes and the booking
     * fee for display.
     */
    private void showEnterDatePicker() {
        timeDialog = new ParkingTimeWheelPicker(this, enterDateText.getTag().toString(),
                bookSettings.bookMin, AppHelper.formatYuanString(bookSettings.bookFee));
        timeDialog.setOnDialogFriendlyListener(new BaseWheelDialog.OnDialogFriendlyListener() {
            @Override
            public void onSure(Dialog dialog, String date, String aDateTime) {
                enterDateText.setTag(date);

                double rate = (park == null) ? 0 : park.chargeRate;
                String chargeRateStr = NumberUtils.format(1 + rate);
                // A label containing 免费 marks a free slot: the word is replaced by 前, the free tip
                // is shown and the charge text is set to "0.00", which confirmOrder later reads
                // back.
                if (!TextUtils.isEmpty(aDateTime) && aDateTime.contains("免费")) {
                    aDateTime = aDateTime.replace("免费", "前");
                    String autoStartTip = 1 == bookSettings.isAutoStart ?
                            getString(R.string.order_free_auto_tip, bookSettings.autoStartMin,
                            bookSettings.autoStartOrderKeepMin - bookSettings.autoStartMin, chargeRateStr) :
                            getString(R.string.order_free_tip, chargeRateStr);
                    warmTipView.setContent(Html.fromHtml(autoStartTip));
                    serviceChargeText.setText("0.00");
                } else if (!TextUtils.isEmpty(aDateTime)) {
                    // Any other label drops its last space-separated part, and the charge text
                    // takes the booking fee, so confirmOrder treats the booking as charged.
                    aDateTime = aDateTime.substring(0, aDateTime.lastIndexOf(" ")).trim();
                    warmTipView.setContent(getString(R.string.order_charge_tip, bookSettings.freeCancelMin, bookSettings.enterDeadline, chargeRateStr));
                    serviceChargeText.setText(AppHelper.formatYuan(bookSettings.bookFee) + "");
                }


                enterDateText.setText(aDateTime);
                String enterDate = enterDateText.getTag().toString();
                String endDate = endDateText.getTag().toString();
                // An unset exit keeps an empty label, while a set one is reformatted into a day
                // label.
                if (!TextUtils.isEmpty(endDate)) {
                    endDateText.setText(DateTimeUtils.formatDayLabel(endDate + ":00"));
                } else {
                    endDateText.setText("");
                }
                checkAvailability(enterDate, endDate);
                loadCouponByTime(enterDate, endDate);
            }

            @Override
            public void onCancel(Dialog dialog) {

            }
        });
        timeDialog.show();
    }

    /**
     * 第一次下单引导操作，提示时间选择
     */
    private void showFirstOrderGuide() {
        if (PreferenceUtils.getBooleanOrDefault(this, "isFirstOrderPark", true)) {
            // The row has no size until layout, so the guide waits for a pass with a positive
            // width.
            enterDateLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (enterDateLayout.getWidth() > 0) {
                        // 移除Layout的监听类
                        enterDateLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The flag is cleared as soon as the guide is drawn, so it appears only
                        // once per install.
                        PreferenceUtils.putBoolean(OrderActivity.this, "isFirstOrderPark", false);
                        final TipsView tipsView = new TipsView(OrderActivity.this);
                        addContentView(tipsView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                        int[] location = new int[2];
                        enterDateLayout.getLocationOnScreen(location);
                        int leftTopX = location[0];
                        int rightTopX = location[0] + enterDateLayout.getWidth();
                        int leftTopY = location[1];
                        int leftBottomY = location[1] + enterDateLayout.getHeight();
                        // The overlay leaves a clear rectangle over the entry row, taken from its
                        // on-screen position and size.
                        tipsView.setHollowLocation(TipsView.ShapeType.RECTANGLE, Color.parseColor("#2e000000"), new RectF(leftTopX, leftTopY, rightTopX, leftBottomY));
                        // The image is centred from the row width minus 292.5 dp and sits 30 dp
                        // above the row's top edge.
                        tipsView.addImageAt(R.mipmap.ic_guide_order, ImageView.ScaleType.CENTER, (rightTopX - leftTopX - DensityUtils2.dp2px(OrderActivity.this, 292.5f)) / 2.0f, leftTopY - DensityUtils2.dp2px(OrderActivity.this, 30.0f));
                        tipsView.setVisibility(View.VISIBLE);
                        tipsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipsView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A null plate clears the label; otherwise the plate number is shown with a middle dot
     * inserted.
     */
    private void updatePlate(PlateInfo plate) {
        selectedPlate = plate;
        if (plate == null) {
            plateText.setText("");
        } else {
            plateText.setText(AppHelper.insertMiddleDot(plate.plateNo));
        }
    }

    /**
     * Issues three separate requests whose responses are each handled on their own in
     * onRequestSuccess; it is also the retry action of the empty layout.
     */
    private void refreshData() {
        loadBookSettings();
        loadPlates();
        loadParkPrice(false);
    }

    private void initData() {
        setTitle("预订下单");

        // Must be read before refreshData, because every request sends parkId.
        parkId = getIntent().getLongExtra(PARK_ID, 0);
        if (park != null) {
            double rate = park.chargeRate;
            warmTipView.setContent(Html.fromHtml(getString(R.string.order_free_tip, NumberUtils.format(1 + rate))));
        }
        refreshData();
    }

    /**
     * content becomes the dialog body, and date and reason the detail lines; the phone number is
     * added as a clickable link that dials it.
     */
    private void showOrderError(String content, String date, String reason) {
        TextLinkBuilder phone = new TextLinkBuilder("400-000-0000")
                .setUnderlined(false).setOnClickListener(new TextLinkBuilder.LinkClickListener() {
                    @Override
                    public void onClick(String extraData) {
                        AppHelper.dialPhone(OrderActivity.this, "400-000-0000");
                    }
                });
        List<TextLinkBuilder> tips = new ArrayList<>();
        tips.add(phone);
        DialogHelper.showParkOrderFailedDialog(this, "下单失败", content, date, reason, tips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing only leaves the screen when the failure came with a date range or a
                // reason; a plain failure keeps the form so the user can change it.
                if (!TextUtils.isEmpty(date) || !TextUtils.isEmpty(reason)) {
                    finish();
                }
            }
        });
    }

    /**
     * Wires the click targets and finds the views; the empty layout starts visible so the form
     * stays hidden until the settings arrive.
     */
    private void initViews() {
        findViewById(R.id.btn_order).setOnClickListener(this);
        findViewById(R.id.layout_name).setOnClickListener(this);
        findViewById(R.id.tv_choose_plate).setOnClickListener(this);
        findViewById(R.id.tv_plate).setOnClickListener(this);
        enterDateLayout = findViewById(R.id.layout_enterdate_plan);
        enterDateLayout.setOnClickListener(this);
        findViewById(R.id.layout_enddate_plan).setOnClickListener(this);
        findViewById(R.id.tv_service_charge_des).setOnClickListener(this);
        findViewById(R.id.layout_cost).setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.tv_name);
        plateText = (TextView) findViewById(R.id.tv_plate);
        enterDateText = (TextView) findViewById(R.id.tv_enterdate_plan);
        endDateText = (TextView) findViewById(R.id.tv_enddate_plan);
        costText = (TextView) findViewById(R.id.tv_cost);
        serviceChargeText = (TextView) findViewById(R.id.tv_service_charge);
        addressText = (TextView) findViewById(R.id.tv_address);
        discountText = (TextView) findViewById(R.id.tv_discount);

        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        warmTipView = (WarmTipView) findViewById(R.id.layout_warm_tip);

        // Both tags start as "" so later getTag().toString() calls never see null and the empty
        // checks work before any pick.
        enterDateText.setTag("");
        endDateText.setTag("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled plate picks and unfinished payments leave the form as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (REQUEST_CODE_PLATE == requestCode) {
            // The plate list screen returns its choice as a serializable "data" extra.
            PlateInfo plate = (PlateInfo) data.getSerializableExtra("data");
            updatePlate(plate);
        } else if (REQUEST_CODE_PAY == requestCode) {
            // After payment the rate is set again and the success screen replaces this one.
            if (orderDetail != null) {
                orderDetail.additionalCharge = park == null ? 0 : park.chargeRate;
            }
            startActivity(OrderSuccessActivity.createIntent(this, orderDetail));
            finish();
        }
    }

    /**
     * Most targets start a request or another screen; the service charge note is filled from the
     * loaded settings values.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order:
                AppHelper.trackEvent(this, R.string.btn_book_pay, null);
                confirmOrder();
                break;
            case R.id.layout_cost:
                // The first tap loads the prices and shows the dialog on success; later taps reuse
                // the dialog built then.
                if (priceDialog == null) {
                    loadParkPrice(true);
                } else {
                    priceDialog.showDialog();
                }
                break;
            case R.id.layout_name:
                AppHelper.trackEvent(this, R.string.btn_parking_detail, null);
                startActivity(ParkDetailActivity.createIntent(this, parkId));
                break;
            case R.id.tv_choose_plate:
            case R.id.tv_plate:
                AppHelper.trackEvent(this, R.string.btn_book_license_plate, null);
                //跳转到车牌
                startActivityForResult(LicensePlateListActivity.createLaunchIntent(this), REQUEST_CODE_PLATE);
                break;
            case R.id.layout_enterdate_plan:
                showEnterDatePicker();
                break;
            case R.id.layout_enddate_plan:
                AppHelper.trackEvent(this, R.string.btn_parking_time, null);
                showEndDatePicker();
                break;
            case R.id.tv_service_charge_des:
                DialogHelper.createConfirmDialog(this, "担保费说明",
                        getString(R.string.order_service_charge_dialog, bookSettings.freeCancelMin, bookSettings.enterDeadline, bookSettings.enterDeadline),
                        "确定", null, "", null);
                break;
        }
    }

    /**
     * Errors are routed by URL: settings fill the empty layout, booking errors open a dialog or a
     * toast, and the coupon and price errors adjust the form.
     */
    @Override
    public void onRequestError(String url, int code, String msg, String real, Object... args) {
        if (ApiEndpoints.v3BookSettingsUrl.equals(url)) {
            emptyLayout.showError(formatText(msg, real, "获取数据失败"));
        } else if (ApiEndpoints.v3OrderBookUrl.equals(url)) {
            // A LoginUtils.CODE_TOKEN_INVALID code only shows a toast, with no failure dialog.
            if (code == LoginUtils.CODE_TOKEN_INVALID) {
                ToastUtils2.showToast(this, formatText(msg, real, "下单失败"));
                return;
            }
            // For code 4025 the raw body is parsed as OrderBookErrorInfo; positive start and end
            // times become dates, and the reason passes through.
            if (4025 == code) {
                OrderBookErrorInfo errorInfo = JsonUtils.fromJson(real, OrderBookErrorInfo.class);
                msg = TextUtils.isEmpty(msg) ? "下单失败" : msg;
                String content = "";
                String reason = "";
                if (errorInfo != null) {
                    String startDate = "";
                    String endDate = "";
                    if (errorInfo.startAt > 0) {
                        startDate = DateTimeUtils.formatDate(new Date(errorInfo.startAt), "yyyy-MM-dd");
                    }
                    if (errorInfo.endAt > 0) {
                        endDate = DateTimeUtils.formatDate(new Date(errorInfo.endAt), "yyyy-MM-dd");
                    }
                    if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(endDate)) {
                        // Either date may be missing; for example only a start gives "start至" with
                        // an empty end.
                        content = new StringBuffer().append(startDate).append("至").append(endDate).toString();
                    }
                    reason = errorInfo.reason;
                }
                // The message fills the dialog body, and the joined dates go where showOrderError
                // expects the date.
                showOrderError(msg, content, reason);
            } else {
                showOrderError(formatText(msg, real, "下单失败"), "", "");
            }
        } else if (ApiEndpoints.v3OrderPreCheckUrl.equals(url)) {
            if (4015 == code) {
                ToastUtils2.showToast(this, "当前时段无可用车位，请调整出场时间");
            }
        } else if (ApiEndpoints.v3OrderGetCouponUrl.equals(url)) {
            // A failed coupon lookup clears the discount, so later fee figures subtract nothing.
            discountText.setText("");
            updateCoupon(null);
        } else if (ApiEndpoints.parkVersion2Url.equals(url)) {
            // args[0] is the showPriceDialog flag given by loadParkPrice.
            if (Boolean.valueOf(args[0].toString())) {
                ToastUtils2.showToast(this, formatText(msg, real, "获取数据失败"));
            }
        }
    }

    /**
     * Successes are routed by URL, and the base handler runs first; the park price branch is a
     * separate if, so it is checked after the else-if chain.
     */
    @Override
    public void onRequestSuccess(String url, String response, Object... args) {
        super.onRequestSuccess(url, response, args);
        if (ApiEndpoints.v3BookSettingsUrl.equals(url)) {
            emptyLayout.setVisibility(View.GONE);
            // The settings must be stored before updateWarmTip and the guide, which read them.
            bookSettings = JsonUtils.fromJson(response, BookSettings.class);
            updateWarmTip();
            showFirstOrderGuide();

            AppHelper.showShareFeeTipOnce(this);
        } else if (ApiEndpoints.v3ParkAvailableTimeUrl.equals(url)) {
        } else if (ApiEndpoints.plateListUrl.equals(url)) {
            PlateList plateList = JsonUtils.fromJson(response, PlateList.class);
            // The list holds at most one plate, as requested; an empty list keeps the current
            // choice.
            if (plateList.list != null && plateList.list.size() > 0) {
                updatePlate(plateList.list.get(0));
            }
        } else if (ApiEndpoints.v3OrderCalFeeUrl.equals(url)) {
            updateCost(response);
        } else if (ApiEndpoints.v3OrderBookUrl.equals(url)) {
            // Stored in the field because the payment result handler needs the order after
            // handleOrderCreated has left for payment.
            orderDetail = JsonUtils.fromJson(response, OrderDetail.class);
            handleOrderCreated();
        } else if (ApiEndpoints.v3OrderPreCheckUrl.equals(url)) {
        } else if (ApiEndpoints.v3OrderGetCouponUrl.equals(url)) {
            SimpleCouponInfo couponInfo = JsonUtils.fromJson(response, SimpleCouponInfo.class);
            updateCoupon(couponInfo);
            // args carry the begin and end times given to loadCouponByTime, so the fee is asked
            // for the same window the coupon was matched to.
            loadCost(args[0].toString(), args[1].toString());
        }
        if (ApiEndpoints.parkVersion2Url.equals(url)) {
            ParkInfo parkDetail = JsonUtils.fromJson(response, ParkInfo.class);
            updatePark(parkDetail);
            boolean isShowDialog = Boolean.valueOf(args[0].toString());

            // The dialog is built once and reused; a null park gives null price lists and a rate
            // of 0.
            if (priceDialog == null) {
                priceDialog = new ParkPriceDialog(this);
            }
            SpacePricesInfo prices = new SpacePricesInfo();
            prices.busyDays = parkDetail == null ? null : parkDetail.busyDays;
            prices.freeDays = parkDetail == null ? null : parkDetail.freeDays;
            prices.prices = parkDetail == null ? null : parkDetail.prices;
            // The true flag is passed straight to the dialog each time its prices are refilled.
            priceDialog.setSpacePrices(prices, parkDetail == null ? 0 : parkDetail.chargeRate, true);

            if (isShowDialog) {
                priceDialog.showDialog();
            }
        }
    }

}
