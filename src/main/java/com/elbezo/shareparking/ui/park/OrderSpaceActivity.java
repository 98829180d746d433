/*
 * Books a single parking space that arrives as a serialized SpaceInfo extra. onCreate binds the
 * views first, then initData fills in the space details. loadData then sends three requests:
 * booking settings, a one-item plate list and space prices. Each reply comes back through
 * onRequestSuccess or onRequestError, which branch on the endpoint URL and store the result in
 * fields such as bookSettings, plateInfo and priceDialog. Tapping the order button needs both a
 * plate and the settings; it may show a confirm dialog, then submits the booking. On success the
 * order details are enriched locally and OrderSuccessActivity starts.
 */
package com.elbezo.shareparking.ui.park;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.BookSettings;
import com.elbezo.shareparking.model.CacheSpaceList;
import com.elbezo.shareparking.model.OrderBookErrorInfo;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.model.PlateInfo;
import com.elbezo.shareparking.model.PlateList;
import com.elbezo.shareparking.model.PriceInfo;
import com.elbezo.shareparking.model.SpaceInfo;
import com.elbezo.shareparking.model.SpacePricesInfo;
import com.elbezo.shareparking.ui.setting.LicensePlateListActivity;
import com.elbezo.shareparking.ui.views.ParkConfirmDialog;
import com.elbezo.shareparking.ui.views.ParkPriceDialog;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.WarmTipView;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.elbezo.shareparking.utils.LoginUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 车位预订下单
 *
 */
public class OrderSpaceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by bindSpaceInfo, setSelectedPlate and updatePriceText; initViews must run before any
     * of those.
     */
    private TextView placeText, parkText, addressText, priceText, plateText, availableText;
    private EmptyLayout emptyLayout;
    private WarmTipView warmTipView;
    /**
     * Built anew on each confirm while the reminder preference is 1; its click handler reads the
     * dialog's own checkbox state.
     */
    private ParkConfirmDialog freeOrderDialog;// 显示免费停车订单确认框

    /**
     * Read from the "spaceInfo" extra in initData; when null, an error shows and the request
     * methods return early.
     */
    private SpaceInfo spaceInfo;
    /**
     * Set either from the first entry of the plate list reply or from LicensePlateListActivity;
     * showOrderConfirm refuses to continue while it is null.
     */
    private PlateInfo plateInfo;
    /**
     * Null until the settings reply arrives; showOrderConfirm requests it again if it is still
     * missing.
     */
    private BookSettings bookSettings;
    /**
     * Loaded once on open and passed to recordRecentSpace both on open (flag false) and after a
     * successful order (flag true).
     */
    private CacheSpaceList cacheSpaceList;
    /**
     * Created lazily on the first price reply and then reused; its cached prices decide whether a
     * price tap sends a new request.
     */
    private ParkPriceDialog priceDialog;
    /**
     * Parsed from the booking reply, then given local fields in onOrderSuccess before it is passed
     * on.
     */
    private OrderDetail orderDetail;

    /**
     * Matched in onActivityResult to tell a returned plate choice apart from other results.
     */
    private static final int REQUEST_PLATE = 0x0b;

    /**
     * The extra key must match the one initData reads back with getSerializableExtra.
     */
    public static Intent newIntent(Context context, SpaceInfo spaceInfo) {
        Intent intent = new Intent(context, OrderSpaceActivity.class);
        intent.putExtra("spaceInfo", spaceInfo);
        return intent;
    }


    /**
     * 获取车场停车设置
     * 包含车场的自动开始停车等信息
     */
    private void requestBookSettings() {
        if (spaceInfo == null) return;
        Map<String, String> param = new HashMap<>();
        param.put("parkId", spaceInfo.parkId + "");
        // The v3BookSettingsUrl branch of onRequestSuccess stores the result and refreshes the
        // warm tip.
        sendRequestWithoutTip(ApiEndpoints.v3BookSettingsUrl, param);
    }

    /**
     * 请求车牌列表，取第一个车牌作为默认车牌
     */
    private void requestPlateList() {
        Map<String, String> param = new HashMap<>();
        // Only one plate is fetched, because just the first entry is used as the default plate.
        param.put("page", "1");
        param.put("count", "1");
        sendRequestWithoutTip(ApiEndpoints.plateListUrl, param);
    }


    /**
     * 获取车位停车价格
     *
     * @param isShowDialog 是否自动显示停车价格弹窗
     */
    private void requestSpacePrices(boolean isShowDialog) {
        if (spaceInfo == null) return;
        Map<String, String> param = new HashMap<>();
        param.put("spaceId", spaceInfo.id + "");
        // isShowDialog travels with the request and returns as args[0] in onRequestSuccess, which
        // decides whether the price dialog opens.
        sendRequest(ApiEndpoints.v3SpacePriceUrl, param, "", isShowDialog);
    }


    /**
     * 提交预定单
     */
    private void submitOrder() {
        if (spaceInfo == null) {
            ToastUtils2.showToast(this, "获取数据失败");
            return;
        }
        // A positive bookPlateId is used; otherwise the plate's own id string is sent. For
        // example, bookPlateId 0 sends plateInfo.id.
        long plateId = plateInfo.bookPlateId;
        String plateIdStr = plateId > 0 ? String.valueOf(plateId) : plateInfo.id;

        Map<String, String> param = new HashMap<>();
        param.put("spaceId", spaceInfo.id + "");
        param.put("parkId", spaceInfo.parkId + "");
        param.put("plateId", plateIdStr);
        // A success reply goes to onOrderSuccess through onRequestSuccess; errors are handled in
        // the v3BookSpaceUrl branch of onRequestError.
        sendRequest(ApiEndpoints.v3BookSpaceUrl, param, "提交订单中");
    }

    /**
     * 显示下单确认框
     */
    private void showOrderConfirm() {
        if (plateInfo == null) {
            ToastUtils2.showToast(this, "请选择车牌号");
            return;
        }
        // The default of 1 keeps the confirm dialog showing until the user ticks its checkbox,
        // which stores 0.
        final int isRemindFree = PreferenceUtils.getIntOrDefault(this, "orderConfirmDialogRemindFree", 1);
        // The message text needs the settings, so the user gets a toast, a fresh request is sent,
        // and the user has to tap again.
        if (bookSettings == null) {
            ToastUtils2.showToast(this, "获取数据失败");
            requestBookSettings();
            return;
        }
        String msg = "";
        if (1 == bookSettings.isAutoStart) {
            // With auto-start, the second argument is the keep time minus the auto-start time. For
            // example, autoStartMin 15 and autoStartOrderKeepMin 30 give 15, and additionalCharge
            // 2.0 is formatted as 3.0.
            msg = getString(R.string.order_space_free_auto_tip, bookSettings.autoStartMin, (bookSettings.autoStartOrderKeepMin - bookSettings.autoStartMin), NumberUtils.formatMoney(spaceInfo.additionalCharge + 1.0));
        } else {
            msg = getString(R.string.order_space_free_dialog, NumberUtils.formatMoney(spaceInfo.additionalCharge + 1.0));
        }
        Spanned spanned = Html.fromHtml(msg);
        if (isRemindFree == 1) {
            freeOrderDialog = new ParkConfirmDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The checkbox is ticked here, so later confirms skip the dialog and submit
                    // straight away.
                    if (!freeOrderDialog.isNotChecked()) {
                        PreferenceUtils.putInt(OrderSpaceActivity.this, "orderConfirmDialogRemindFree", 0);
                    }
                    submitOrder();
                }
            });
            freeOrderDialog.setMessage(spanned);
            freeOrderDialog.show();
        } else {
            // The reminder was turned off earlier, so the order is submitted with no dialog.
            submitOrder();
        }

    }


    /**
     * 下单成功
     */
    private void onOrderSuccess() {
        // 发送下单成功事件
        EventBus.getDefault().post(new MessageEvent(2));

        // 缓存最近访问的车位
        if (spaceInfo != null) {
            // The true flag marks this record as a completed order, unlike the false passed when
            // the screen opens.
            AppHelper.recordRecentSpace(this, cacheSpaceList, spaceInfo.id, true);
        }

        // When the reply parsed to an object, it gets local settings. Otherwise a blank detail is
        // built that carries only the extra charge and the location.
        if (orderDetail != null) {

            fillLocation(orderDetail);
            // 本地设置入场截止时间为下单后15分钟
            orderDetail.enterDeadline = orderDetail.createdDate + 15 * 60 * 1000;
            // The park's auto-start values and the extra charge are copied into the detail so they
            // travel in the intent to OrderSuccessActivity.
            orderDetail.isParkAutoStart = bookSettings.isAutoStart;
            orderDetail.autoStartTime = bookSettings.autoStartMin;
            orderDetail.autoStartOrderKeepMin = bookSettings.autoStartOrderKeepMin;
            orderDetail.additionalCharge = spaceInfo.additionalCharge;

            startActivity(OrderSuccessActivity.createIntent(this, orderDetail));
            finish();
        } else {
            // A reply that parsed to null still leads to the success screen, with a detail built
            // here.
            orderDetail = new OrderDetail();
            orderDetail.additionalCharge = spaceInfo.additionalCharge;
            fillLocation(orderDetail);
            startActivity(OrderSuccessActivity.createIntent(this, orderDetail));
            finish();
        }


    }

    /**
     * 显示免费时长提醒
     */
    private void showFreeTip() {
        // Called only after the settings arrive; it replaces the plain tip set in initData with
        // the auto-start variant when isAutoStart is 1.
        String msg = "";
        if (1 == bookSettings.isAutoStart) {
            msg = getString(R.string.order_space_free_auto_tip, bookSettings.autoStartMin, (bookSettings.autoStartOrderKeepMin - bookSettings.autoStartMin), NumberUtils.formatMoney(spaceInfo.additionalCharge + 1.0));
        } else {
            msg = getString(R.string.order_space_free_tip, NumberUtils.formatMoney(spaceInfo.additionalCharge + 1.0));
        }
        warmTipView.setContent(Html.fromHtml(msg));
    }

    /**
     * 更新车位价格显示，选取当前时段的价格
     */
    private void updatePriceText() {
        // These defaults, 15 minutes at price 0, are shown when no period matches the current
        // time.
        int unitMin = 15, unitPrice = 0;
        // Only price entries whose type equals today's busy-day flag are considered. Later matches
        // overwrite earlier ones, so the last matching entry wins.
        int busyDayFlag = spaceInfo.isBusyDayToday;
        if (spaceInfo.price != null) {
            int count = spaceInfo.price.size();
            for (int i = 0; i < count; i++) {
                PriceInfo pi = spaceInfo.price.get(i);
                if (busyDayFlag != pi.type) {
                    continue;
                }
                if (TextUtils.isEmpty(pi.startTime) || TextUtils.isEmpty(pi.endTime)) {
                    continue;
                }

                Date now = new Date();
                // The trailing space lets today's date join an "HH:mm:ss" period time into one
                // full timestamp.
                String todayTimeStr = DateTimeUtils.formatNow("yyyy-MM-dd ");

                Date startDate = DateTimeUtils.parseDateOrDefault(todayTimeStr + pi.startTime, "yyyy-MM-dd HH:mm:ss", null);
                Date endDate = DateTimeUtils.parseDateOrDefault(todayTimeStr + pi.endTime, "yyyy-MM-dd HH:mm:ss", null);
                if (startDate == null || endDate == null) {
                    continue;
                }
                // A same-day period includes its start and excludes its end. For example,
                // 08:00:00–20:00:00 matches at 12:00 but not at 20:00. Equal start and end times
                // match neither branch.
                if (startDate.before(endDate)) {
                    if (!now.before(startDate) && now.before(endDate)) {
                        unitMin = pi.unitMinutes;
                        unitPrice = pi.unitPrice;
                    }
                } else if (startDate.after(endDate)) {
                    // 跨天时段
                    if (now.before(startDate) && !now.before(endDate)) {
                        // An overnight period such as 22:00:00–07:00:00 is skipped at 12:00, which
                        // is before the start and not before the end. At 23:00 or 03:00 it
                        // matches.
                        continue;
                    }
                    unitMin = pi.unitMinutes;
                    unitPrice = pi.unitPrice;
                }
            }
        }
        String priceStr = AppHelper.formatUnitPrice(unitMin, unitPrice, true, false);
        priceText.setText(priceStr);
    }

    /**
     * With no space data, the empty layout shows an error and every field is left blank.
     */
    private void bindSpaceInfo() {
        if (spaceInfo == null) {
            emptyLayout.showError("获取车位信息失败");
            return;
        }
        placeText.setText(spaceInfo.spaceName);
        parkText.setText(spaceInfo.parkName);
        addressText.setText(spaceInfo.address);

        StringBuffer buffer = new StringBuffer();
        buffer.append("可停至");
        buffer.append(DateTimeUtils.formatTimeLabel(spaceInfo.rentEndTime, false, false));

        // A rent start in the future adds an orange note. Under an hour it shows rounded-up
        // minutes; otherwise it shows a formatted time label.
        if (spaceInfo.rentStartTime > MyApplication.getInstance().getCurrentTimeMillis()) {
            long until = spaceInfo.rentStartTime - MyApplication.getInstance().getCurrentTimeMillis();
            String untilLabel;
            if (until < 60 * 60 * 1000) {
                // Minutes are rounded up. For example, 61 seconds gives 1.017, shown as 2 minutes,
                // so the wait is never understated.
                int untilMinutes = (int) Math.ceil(until / (60 * 1000d));
                untilLabel = untilMinutes + "分钟";
            } else {
                untilLabel = DateTimeUtils.formatTimeLabel(spaceInfo.rentStartTime, false, false);
            }
            buffer.append("<font color='#ec6c00'>（").append(untilLabel)
                    .append("后可用）</font>");
        }
        // fromHtml is needed so the font tag in the buffer shows as colour instead of raw markup.
        availableText.setText(Html.fromHtml(buffer.toString()));

        updatePriceText();
    }

    /**
     * A null plate clears both the field and the displayed text; otherwise the plate number is
     * shown with a dot inserted by insertMiddleDot.
     */
    private void setSelectedPlate(PlateInfo plate) {
        this.plateInfo = plate;
        if (plate == null) {
            plateText.setText("");
            return;
        }
        String plateNo = AppHelper.insertMiddleDot(plate.plateNo);
        plateText.setText(plateNo);
    }

    /**
     * The three requests are independent and their replies may arrive in any order. A tap on the
     * empty layout also calls this to retry.
     */
    private void loadData() {
        requestBookSettings();
        requestPlateList();
        requestSpacePrices(false);
        AppHelper.showShareFeeTipOnce(this);
    }

    /**
     * Records the space as visited, not ordered (flag false), when the screen opens.
     */
    private void loadCacheSpaceList() {
        cacheSpaceList = AppHelper.loadLatestSpaceList(this);
        if (spaceInfo != null) {
            AppHelper.recordRecentSpace(this, cacheSpaceList, spaceInfo.id, false);
        }
    }

    private void initData() {
        setTitle("预订下单");
        spaceInfo = (SpaceInfo) getIntent().getSerializableExtra("spaceInfo");
        if (spaceInfo != null) {
            // This first tip uses the non-auto-start text; showFreeTip replaces it once the
            // settings arrive.
            warmTipView.setContent(Html.fromHtml(getString(R.string.order_space_free_tip, NumberUtils.formatMoney(spaceInfo.additionalCharge + 1.0))));
        }
        bindSpaceInfo();

        loadCacheSpaceList();
        loadData();
    }

    /**
     * The location is read as "latitude,longitude". For example, "31.2,121.5" gives latitude 31.2,
     * and a parse failure leaves both fields unchanged.
     */
    private void fillLocation(OrderDetail orderDetail) {
        if (spaceInfo == null || TextUtils.isEmpty(spaceInfo.location) || !spaceInfo.location.contains(",")) {
            return;
        }
        String[] loc = spaceInfo.location.split(",");
        if (loc.length > 1) {
            try {
                orderDetail.gisLatitude = Double.valueOf(loc[0]);
                orderDetail.gisLongitude = Double.valueOf(loc[1]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The dialog shows a tappable number that dials the same number.
     */
    private void showOrderFailDialog(String msg, String time, String reason) {
        TextLinkBuilder customerNoBuilder = new TextLinkBuilder("400-000-0000").setUnderlined(false)
                .setOnClickListener(new TextLinkBuilder.LinkClickListener() {
                    @Override
                    public void onClick(String type) {
                        AppHelper.dialPhone(OrderSpaceActivity.this, "400-000-0000");
                    }
                });
        List<TextLinkBuilder> linkBuilderList = new ArrayList<>();
        linkBuilderList.add(customerNoBuilder);
        DialogHelper.showParkOrderFailedDialog(this,
                "下单失败",
                msg,
                time,
                reason,
                linkBuilderList,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes only when a blocking period or reason was shown; a
                        // plain failure keeps the user here to try again.
                        if (!TextUtils.isEmpty(time) || !TextUtils.isEmpty(reason)) {
                            finish();
                        }
                    }
                });
    }


    private void initViews() {
        findViewById(R.id.btn_order).setOnClickListener(this);
        findViewById(R.id.layout_place).setOnClickListener(this);
        findViewById(R.id.tv_choose_plate).setOnClickListener(this);
        findViewById(R.id.tv_plate).setOnClickListener(this);
        findViewById(R.id.layout_price).setOnClickListener(this);

        placeText = (TextView) findViewById(R.id.tv_place);
        availableText = (TextView) findViewById(R.id.tv_available);
        parkText = (TextView) findViewById(R.id.tv_park);
        addressText = (TextView) findViewById(R.id.tv_address);
        plateText = (TextView) findViewById(R.id.tv_plate);
        priceText = (TextView) findViewById(R.id.tv_price);
        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        warmTipView = (WarmTipView) findViewById(R.id.layout_warm_tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled plate list leaves the current plate as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (REQUEST_PLATE == requestCode) {
            // The chosen plate comes back under the "data" extra.
            PlateInfo pi = (PlateInfo) data.getSerializableExtra("data");
            setSelectedPlate(pi);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order:
                AppHelper.trackEvent(this, R.string.btn_book_pay, null);
                showOrderConfirm();
                break;
            case R.id.layout_place:
                AppHelper.trackEvent(this, R.string.btn_parking_detail, null);
                if (spaceInfo == null) {
                    return;
                }
                startActivity(ParkDetailActivity.createIntent(this, spaceInfo.parkId));
                break;
            case R.id.tv_choose_plate:
            case R.id.tv_plate:
                AppHelper.trackEvent(this, R.string.btn_book_license_plate, null);
                startActivityForResult(LicensePlateListActivity.createLaunchIntent(this), REQUEST_PLATE);
                break;
            case R.id.layout_price:
                // Refreshes the unit price for the current time before the dialog opens.
                if (spaceInfo != null) {
                    updatePriceText();
                }
                // With no cached prices, they are fetched again with isShowDialog true so the
                // dialog opens on arrival; otherwise the cached dialog is shown.
                if (priceDialog == null
                        || priceDialog.getSpacePrices() == null
                        || priceDialog.getSpacePrices().prices == null
                        || priceDialog.getSpacePrices().prices.size() == 0) {
                    requestSpacePrices(true);
                } else {
                    priceDialog.showDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews has to run before initData, because initData writes into the views it looks
        // up.
        setContentView(R.layout.park_order_space_layout);
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String url, int errorCode, String tip, String responJson, Object... args) {
        // A settings failure is ignored here; bookSettings stays null, so the next confirm
        // requests it again.
        if (ApiEndpoints.v3BookSettingsUrl.equals(url)) {

        } else if (ApiEndpoints.v3BookSpaceUrl.equals(url)) {
            if (errorCode == LoginUtils.CODE_TOKEN_INVALID) {
                ToastUtils2.showToast(OrderSpaceActivity.this, formatText(tip, responJson, "下单失败"));
            } else if (4025 == errorCode) {
                OrderBookErrorInfo info = JsonUtils.fromJson(responJson, OrderBookErrorInfo.class);
                String time = "", reason = "";
                tip = TextUtils.isEmpty(tip) ? "下单失败" : tip;

                if (info != null) {
                    String startTime = "", endTime = "";
                    if (info.startAt > 0) {
                        startTime = DateTimeUtils.formatDate(new Date(info.startAt), "yyyy-MM-dd");
                    }
                    if (info.endAt > 0) {
                        endTime = DateTimeUtils.formatDate(new Date(info.endAt), "yyyy-MM-dd");
                    }
                    if (!TextUtils.isEmpty(startTime) || !TextUtils.isEmpty(endTime)) {
                        time = new StringBuffer().append(startTime).append("至").append(endTime).toString();
                    }
                    reason = info.reason;
                }

                showOrderFailDialog(tip, time, reason);
            } else {
                // Any other error shows only a message, so closing the dialog leaves the screen
                // open.
                showOrderFailDialog(formatText(tip, responJson, "下单失败"), "", "");
            }
        }
    }

    @Override
    public void onRequestSuccess(String url, String responJson, Object... args) {
        // The base class handles the reply first, then this method branches on the URL.
        super.onRequestSuccess(url, responJson, args);
        if (ApiEndpoints.v3BookSettingsUrl.equals(url)) {
            bookSettings = JsonUtils.fromJson(responJson, BookSettings.class);
            showFreeTip();
        } else if (ApiEndpoints.plateListUrl.equals(url)) {
            PlateList result = JsonUtils.fromJson(responJson, PlateList.class);
            // An empty plate list leaves no plate selected, so the user has to pick one before
            // ordering.
            if (result.list != null && result.list.size() > 0) {
                setSelectedPlate(result.list.get(0));
            }
        } else if (ApiEndpoints.v3BookSpaceUrl.equals(url)) {
            orderDetail = JsonUtils.fromJson(responJson, OrderDetail.class);
            onOrderSuccess();
        } else if (ApiEndpoints.v3SpacePriceUrl.equals(url)) {
            SpacePricesInfo prices = JsonUtils.fromJson(responJson, SpacePricesInfo.class);
            // args[0] is the flag passed to requestSpacePrices: false for the load at start, true
            // for a price tap.
            boolean isShowDialog = Boolean.valueOf(args[0].toString());
            if (priceDialog == null) {
                priceDialog = new ParkPriceDialog(this);
            }
            // The prices and extra charge are handed to the dialog here, but showDialog runs only
            // when a tap asked for it, so the load at start only fills the cache.
            priceDialog.show(prices, spaceInfo == null ? 0.0 : spaceInfo.additionalCharge);
            if (isShowDialog) {
                priceDialog.showDialog();
            }
        }
    }

}
