/*
 * Shows one parking order, chosen by its trade number, and lets the user pick coupons and pay for
 * it. Loading goes detail request, then bindOrderInfo, which reads bit flags to pick one of five
 * view states and, for payable states, starts a fee calculation request whose reply fills the
 * amount rows via showCalculateInfo. Pressing pay repeats the calculation with startPay true; that
 * reply either stops, submits a zero-amount balance payment, or opens PayActivity. Replies arrive
 * through onRequestSuccess and onRequestError, which dispatch on the endpoint tag and read the
 * startPay flag back from the first extra parameter. The shared fields (coupon tag, last flags,
 * refresh time, result flag) carry state between these rounds and back to the caller.
 */
package com.elbezo.shareparking.ui.impromptuOrder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.ImpromptuCalculateInfo;
import com.elbezo.shareparking.model.OrderInfo;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.ui.park.ParkDetailActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.RefreshLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action marker; when present, onPaySuccess also opens PaySuccessActivity.
     */
    private static final String ACTION_SEARCH = "search";
    /**
     * Local view states for applyStatusView, chosen in bindOrderInfo from flag bits rather than
     * received directly.
     */
    private static final int STATUS_UNPAID = 0;
    private static final int STATUS_PAID_PENDING = 1;
    private static final int STATUS_OVERTIME_PAYING = 2;
    private static final int STATUS_ENDED = 3;
    private static final int STATUS_FREE_ENDED = 4;
    private OrderInfo orderInfo;
    private RefreshLayout refreshLayout;
    private TextView parkNameView;
    private TextView spaceView;
    private TextView plateView;

    private TextView enterDateView;
    private TextView parkingTimeView;
    private TextView endDateView;
    private View endDateLayout;

    private TextView orderAmountView;
    private TextView discountView;
    private View discountLayout;
    private TextView payActuallyView;
    private View payActuallyLayout;
    private TextView paidView;
    private View paidLayout;
    private TextView payLastTimeView;
    private View payLastTimeLayout;
    private TextView discountChooseView;
    private View discountChooseLayout;
    private TextView endTimeFreeView;
    private View endTimeFreeLayout;
    private TextView payView;
    private View payLayout;
    private Button payButton;

    private TextView tipView;
    private TextView discountTipView;
    /**
     * Latest calculation reply; the coupon row stays inert until it is set.
     */
    private ImpromptuCalculateInfo calculateInfo;
    private EmptyLayout emptyLayout;
    private String tradeNo;
    private static final int REQUEST_PAY = 11;
    private static final int REQUEST_COUPON = 12;
    /**
     * Set after a payment or a flag change; onBackPressed turns it into RESULT_OK for the caller.
     */
    private boolean resultChanged = false;
    /**
     * Flags from the previous bind; zero means nothing has been bound yet, so the first load never
     * counts as a change.
     */
    private int lastFlags = 0;
    /**
     * Time of the last successful bind, used by onPayClick to demand fresh data before paying.
     */
    private long lastRefreshTime = 0;

    public static Intent newIntent(Context context, String tradeNo) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("tradeNo", tradeNo);
        return intent;
    }

    /**
     * Carries no tradeNo, so initTradeNo reads null and loadOrderDetail returns without sending a
     * request.
     */
    public static Intent newLaunchIntent(Context context) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("launch", 5);
        return intent;
    }

    /**
     * Same as newIntent plus the search action, which makes a later successful payment open the
     * success screen.
     */
    public static Intent newSearchIntent(Context context, String tradeNo) {
        Intent intent = newIntent(context, tradeNo);
        intent.putExtra("action", ACTION_SEARCH);
        return intent;
    }

    /**
     * 提交金额为零的支付申请
     */
    private void submitFreePayment(long paidAmount) {
        // The progress indicator is dismissed before the tradeNo check, so it is cleared on the
        // early return as well. The only caller passes zero as the amount and sends it to the
        // balance endpoint; the success branch of onRequestSuccess handles the reply.
        dismissProgress();
        if (TextUtils.isEmpty(tradeNo)) {
            ToastUtils2.showToast(this, "获取订单号失败，支付失败");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        params.put("amount", paidAmount + "");
        sendRequest(ApiEndpoints.v3OrderPayBalanceUrl, params, "订单支付中");
    }

    /**
     * 近期支付时间验证
     */
    private void onPayClick() {
        // Payment proceeds only if the last bind is under 60 seconds old: bound at 10:00:00, a tap
        // at 10:00:59 recalculates and pays, while a tap at 10:01:00 only shows the prompt to pull
        // down and refresh.
        long now = new Date().getTime();
        if (now - lastRefreshTime >= 60 * 1000) {
            DialogHelper.createConfirmDialog(OrderDetailActivity.this, "提示",
                "下拉刷新之后再支付", "确定", null,
                "", null);
        } else {
            // The coupon tag is never null after initViews, so this normally passes the current
            // selection, or an empty string when none is chosen.
            requestPayData(discountChooseView.getTag() == null ? "" : discountChooseView.getTag().toString(), true);
        }
    }

    /**
     * 支付成功之后的事件
     */
    private void onPaySuccess() {
        // Marks the caller result and reloads so the view switches to the new status.
        resultChanged = true;
        loadOrderDetail();
        if (ACTION_SEARCH.equals(getIntent().getStringExtra("action"))) {
            startActivity(PaySuccessActivity.createIntent(OrderDetailActivity.this, tradeNo));
        }
    }

    /**
     * 请求支付数据
     */
    private void requestPayData(String couponIds, boolean startPay) {
        Map<String, String> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        params.put("couponIds", couponIds);
        // startPay is passed as the extra request parameter, and both response handlers read it
        // back from params[0]. The message is empty when startPay is false, so background
        // recalculations show no message.
        sendRequest(ApiEndpoints.impromptuCalculateV3Url, params, startPay ? "获取支付数据中" : "",
            startPay);

    }

    /**
     * 加载订单数据
     */
    private void loadOrderDetail() {
        // Without a trade number no request is made, and the empty layout stays as it is.
        if (TextUtils.isEmpty(tradeNo)) {
            return;
        }
        // The empty layout is visible only until the first successful bind, so the loading state
        // appears on first load and on retries, not on later refreshes.
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            emptyLayout.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        sendRequestWithoutTip(ApiEndpoints.impromptuDetailUrl, params);
    }

    /**
     * 显示支付金额信息
     */
    private void showCalculateInfo(ImpromptuCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
        orderAmountView.setText("￥" + AppHelper.formatYuan(calculateInfo.totalAmount));
        if (TextUtils.isEmpty(calculateInfo.couponCode)) {
            // With no coupon code, the row shows "no coupon available" unless the tag is "-1", in
            // which case the existing text is kept.
            if (discountChooseView.getTag() == null || !String.valueOf(-1).equals(discountChooseView.getTag().toString())) {
                discountChooseView.setText("无可用优惠券");
            }
        } else {
            // A positive discount shows with a minus sign, a negative one as a surcharge with a
            // plus sign; the magnitude comes from Math.abs.
            discountChooseView.setText((calculateInfo.discountAmount >= 0 ? "-" : "+")
                + "￥" + AppHelper.formatYuan(Math.abs(calculateInfo.discountAmount)));
        }
        discountView.setText((calculateInfo.discountAmount < 0 ? "+" : "-")
            + "￥" + AppHelper.formatYuan(Math.abs(calculateInfo.discountAmount)));
        payActuallyView.setText("￥" + AppHelper.formatYuan(calculateInfo.paidAmount));
        paidView.setText("￥" + AppHelper.formatYuan(calculateInfo.paidAmount));
        // Remaining amount, clamped at zero: total 1000, discount 200, already paid 300 gives 500;
        // total 1000, discount 800, paid 300 gives -100, shown as 0.
        long surplus = calculateInfo.totalAmount
            - calculateInfo.discountAmount
            - calculateInfo.paidAmount;
        if (surplus <= 0) {
            surplus = 0;
        }
        payView.setText("￥" + AppHelper.formatYuan(surplus));
    }

    /**
     * 应用订单状态
     */
    private void applyStatusView(int status) {
        // Each branch sets every layout it touches to VISIBLE or GONE, so the result does not
        // depend on the previous state. An unknown status leaves all views unchanged.
        LogUtils.log("status:" + status);
        switch (status) {
            case STATUS_FREE_ENDED:
                endDateLayout.setVisibility(View.VISIBLE);
                payActuallyLayout.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.VISIBLE);
                paidLayout.setVisibility(View.GONE);
                payLastTimeLayout.setVisibility(View.GONE);
                discountChooseLayout.setVisibility(View.GONE);
                endTimeFreeLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                break;
            case STATUS_ENDED:
                paidLayout.setVisibility(View.VISIBLE);
                payLastTimeLayout.setVisibility(View.VISIBLE);
                discountChooseLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getString(R.string.impromptu_order_tip_overtime));

                endDateLayout.setVisibility(View.GONE);
                payActuallyLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
                endTimeFreeLayout.setVisibility(View.GONE);
                break;
            case STATUS_OVERTIME_PAYING:
                discountLayout.setVisibility(View.VISIBLE);
                paidLayout.setVisibility(View.VISIBLE);
                payLastTimeLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getString(R.string.impromptu_order_tip_overtime));

                endDateLayout.setVisibility(View.GONE);
                payActuallyLayout.setVisibility(View.GONE);
                discountChooseLayout.setVisibility(View.GONE);
                endTimeFreeLayout.setVisibility(View.GONE);
                break;
            case STATUS_PAID_PENDING:
                discountLayout.setVisibility(View.VISIBLE);
                payActuallyLayout.setVisibility(View.VISIBLE);
                endTimeFreeLayout.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);

                endDateLayout.setVisibility(View.GONE);
                paidLayout.setVisibility(View.GONE);
                payLastTimeLayout.setVisibility(View.GONE);
                discountChooseLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                break;
            case STATUS_UNPAID:
                discountChooseLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.VISIBLE);

                endDateLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
                payActuallyLayout.setVisibility(View.GONE);
                paidLayout.setVisibility(View.GONE);
                payLastTimeLayout.setVisibility(View.GONE);
                endTimeFreeLayout.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Bits are tested in fixed order 0x10, then 0x20, then 8, so the first match wins: flags 0x28
     * take the 0x20 branch. With none of these bits set, no status view is applied and no
     * calculation is requested.
     */
    private void bindOrderInfo(OrderInfo info) {
        orderInfo = info;
        // Any change of flags after the first bind marks the result as changed for the caller.
        if (lastFlags > 0 && lastFlags != info.flags) {
            resultChanged = true;
        }
        lastFlags = info.flags;
        lastRefreshTime = new Date().getTime();

        plateView.setText(info.plateNo);
        if (info.spaceInfo != null) {
            parkNameView.setText(info.spaceInfo.parkName);
            parkNameView.setTag(info.spaceInfo.parkId);
            // A positive availableStartTime shows the space code; otherwise a fixed
            // temporary-space label appears.
            if (info.availableStartTime > 0) {
                spaceView.setText(info.spaceInfo.spaceCode);
            } else {
                spaceView.setText("临停车位");
            }
            spaceView.setTag(String.valueOf(info.spaceInfo.spaceId));
        }

        enterDateView.setText(info.actuallyStartTime > 0 ? DateTimeUtils.formatDateTime(new Date(info.actuallyStartTime)) : "");
        // Duration runs from entry to current server time; the finished-order branch overwrites it
        // using the end time.
        parkingTimeView.setText(DateTimeUtils.formatDurationText(MyApplication.getInstance().getServerTime(), info.actuallyStartTime));

        if (16 == (info.flags & 0x10)) {
            applyStatusView(STATUS_FREE_ENDED);

            endDateView.setText(DateTimeUtils.formatDateTime(new Date(info.actuallyEndTime)));
            parkingTimeView.setText(DateTimeUtils.formatDurationText(info.actuallyEndTime, info.actuallyStartTime));
            orderAmountView.setText("￥" + AppHelper.formatYuan(info.totalFee));
            discountView.setText((info.discountFee >= 0 ? "-" : "+")
                + "￥" + AppHelper.formatYuan(Math.abs(info.discountFee)));

            // The amount actually paid for a finished order is total fee minus discount: 1000 and
            // 200 give 800.
            payActuallyView.setText("￥" + AppHelper.formatYuan(info.totalFee - info.discountFee));
        } else if (32 == (info.flags & 0x20)) {
            applyStatusView(STATUS_PAID_PENDING);
            // The calculation request goes out before the overtime check; its reply fills the
            // amount rows for both the pending and the overtime layout.
            requestPayData(discountChooseView.getTag() == null ? "" : discountChooseView.getTag().toString(), false);
            if (info.impromptuPaidInfo != null) {
                // Server time is formatted to a string and compared with the last pay time string
                // to get the elapsed milliseconds.
                long lastPayTimeStamp = DateTimeUtils.getMillisBetween(DateTimeUtils
                            .formatDateTime(new Date(MyApplication.getInstance().getServerTime())),
                        info.impromptuPaidInfo.lastPayTime);
                // The free window is parkFreeTime minutes in milliseconds: 15 minutes gives
                // 900000.
                long freeMillis = info.parkFreeTime * 60 * 1000;
                if (lastPayTimeStamp > freeMillis) {
                    // This second applyStatusView overrides the pending layout just applied,
                    // switching to the overtime one.
                    applyStatusView(STATUS_OVERTIME_PAYING);
                    payLastTimeView.setText(info.impromptuPaidInfo.lastPayTime);
                } else {
                    if (!TextUtils.isEmpty(info.impromptuPaidInfo.lastPayTime)) {
                        // The free-until time is one minute less than the window: with
                        // parkFreeTime 15 and last payment at 10:00, the row reads 10:14 with a
                        // "before" suffix.
                        String str = DateTimeUtils.formatSmartTime(
                                DateTimeUtils.parseDateTime(info.impromptuPaidInfo.lastPayTime).getTime()
                                    + (info.parkFreeTime - 1) * 60 * 1000);
                        endTimeFreeView.setText(str + "前");
                    } else {
                        endTimeFreeView.setText("");
                    }
                    // The tip embeds whatever the free-until row now shows, including an empty
                    // string.
                    tipView.setText(getString(R.string.impromptu_order_tip_paid,
                        endTimeFreeView.getText().toString()));
                }
            }
        } else if (8 == (info.flags & 8)) {
            applyStatusView(STATUS_UNPAID);
            requestPayData(discountChooseView.getTag() != null ? discountChooseView.getTag().toString() : "", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing here.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_PAY == requestCode) {
            onPaySuccess();
        } else if (REQUEST_COUPON == requestCode) {
            // The coupon screen returns the chosen ids, which become the tag read by every later
            // calculation request.
            String ids = data.getStringExtra("couponIds");
            int total = data.getIntExtra("total", 0);
            discountChooseView.setTag(ids);
            // The "no-coupon" reply shows the count of usable coupons, or the no-coupon text when
            // the count is zero.
            if ("no-coupon".equals(ids)) {
                discountChooseView.setText(total > 0 ? total + "张优惠可用" : "无可用优惠券");
            }
            // Reloading re-runs bindOrderInfo, which requests a new calculation with the new
            // coupon tag.
            loadOrderDetail();
        }
    }

    @Override
    public void onBackPressed() {
        if (resultChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_discount_choose:
                // Choosing coupons needs both a park id and a finished calculation, whose coupon
                // code is passed to the chooser.
                long parkId = orderInfo != null && orderInfo.spaceInfo != null ? orderInfo.spaceInfo.parkId : 0;
                if (parkId == 0 || calculateInfo == null) {
                    return;
                }
                startActivityForResult(ChooseCouponActivity.newIntent(OrderDetailActivity.this,
                        discountChooseView.getTag() == null ? "" : discountChooseView.getTag().toString(),
                        this.tradeNo, parkId, calculateInfo.couponCode),
                    REQUEST_COUPON);
                break;
            case R.id.btn_pay:
                onPayClick();
                break;
            case R.id.layout_name:
                // The tag holds the park id set in bindOrderInfo; it is parsed back to a long for
                // the park detail screen.
                if (parkNameView.getTag() == null || TextUtils.isEmpty(parkNameView.getTag().toString())) {
                    return;
                }
                startActivity(ParkDetailActivity.createIntent(this,
                    Long.valueOf(parkNameView.getTag().toString())));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impromptu_order_detail_layout);
        // Views must exist before initTradeNo, since loadOrderDetail reads emptyLayout.
        initViews();
        initTradeNo();
    }

    private void initTradeNo() {

        tradeNo = getIntent().getStringExtra("tradeNo");
        loadOrderDetail();
    }

    private void initViews() {
        setTitle("订单详情");
        refreshLayout = (RefreshLayout) findViewById(R.id.layout_refresh);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The reload is posted 100 ms later rather than run directly inside the refresh
                // callback.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadOrderDetail();
                    }
                }, 100);
            }
        });
        parkNameView = (TextView) findViewById(R.id.tv_name);
        spaceView = (TextView) findViewById(R.id.tv_space);
        plateView = (TextView) findViewById(R.id.tv_plate);
        // The detail entry of the shared layout is hidden on this screen.
        findViewById(R.id.tv_detail).setVisibility(View.GONE);

        enterDateView = (TextView) findViewById(R.id.tv_enter_date);
        parkingTimeView = (TextView) findViewById(R.id.tv_parking_time);
        endDateView = (TextView) findViewById(R.id.tv_end_date);
        endDateLayout = (View) findViewById(R.id.layout_end_date);

        orderAmountView = (TextView) findViewById(R.id.tv_order_amount);
        discountView = (TextView) findViewById(R.id.tv_discount);
        discountLayout = (View) findViewById(R.id.layout_discount);
        payActuallyView = (TextView) findViewById(R.id.tv_pay_actually);
        payActuallyLayout = (View) findViewById(R.id.layout_pay_actually);
        paidView = (TextView) findViewById(R.id.tv_paid);
        paidLayout = findViewById(R.id.layout_paid);
        payLastTimeView = (TextView) findViewById(R.id.tv_pay_last_time);
        payLastTimeLayout = findViewById(R.id.layout_pay_last_time);
        discountChooseView = (TextView) findViewById(R.id.tv_discount_choose);
        discountChooseLayout = findViewById(R.id.layout_discount_choose);
        // The empty string tag means no coupon selection and keeps getTag non-null for the
        // calculation calls.
        discountChooseView.setTag("");
        discountChooseLayout.setOnClickListener(this);
        endTimeFreeView = (TextView) findViewById(R.id.tv_end_time_free);
        endTimeFreeLayout = findViewById(R.id.layout_end_time_free);
        payView = (TextView) findViewById(R.id.tv_pay);
        payButton = (Button) findViewById(R.id.btn_pay);
        payLayout = findViewById(R.id.layout_pay);
        payButton.setOnClickListener(this);

        tipView = (TextView) findViewById(R.id.tv_tip);
        discountTipView = (TextView) findViewById(R.id.tv_discount_tip);

        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        // Shown at start as the first-load placeholder; tapping it retries the load.
        emptyLayout.setVisibility(View.VISIBLE);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderDetail();
            }
        });
    }

    @Override
    public void onRequestError(String urlTag, int errorCode, String errorMessage, String errorExplain, Object... params) {

        super.onRequestError(urlTag, errorCode, errorMessage, errorExplain, params);
        if (ApiEndpoints.impromptuDetailUrl.equals(urlTag)) {
            // Before the first bind the error goes into the empty layout; afterwards it is only a
            // toast, so loaded data stays visible.
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.showError(formatText(errorMessage, errorExplain, "获取数据失败"));
            } else {
                ToastUtils2.showToast(OrderDetailActivity.this, formatText(errorMessage, errorExplain, "获取数据失败"));
            }
            // Stops the pull-to-refresh indicator on both error and success.
            refreshLayout.finishRefresh();
        } else if (ApiEndpoints.impromptuCalculateV3Url.equals(urlTag)) {
            // Background recalculations fail silently; only a user-started payment shows the
            // error.
            boolean startPay = Boolean.valueOf(params[0].toString());
            if (startPay) {
                ToastUtils2.showToast(OrderDetailActivity.this, formatText(errorMessage, errorExplain, "获取支付数据失败，支付失败"));
            }
        } else if (ApiEndpoints.v3OrderPayBalanceUrl.equals(urlTag)) {
            ToastUtils2.showToast(OrderDetailActivity.this, formatText(errorMessage, errorExplain, "订单支付失败"));
        }
    }

    @Override
    public void onRequestSuccess(String urlTag, String jsonResult, Object... params) {

        super.onRequestSuccess(urlTag, jsonResult, params);
        if (ApiEndpoints.impromptuDetailUrl.equals(urlTag)) {
            OrderInfo info = JsonUtils.fromJson(jsonResult, OrderInfo.class);
            // A reply without a trade number counts as a failure, like an unparsable one.
            if (info != null && !TextUtils.isEmpty(info.tradeNo)) {
                emptyLayout.setVisibility(View.GONE);
                bindOrderInfo(info);
            } else {
                if (emptyLayout.getVisibility() == View.VISIBLE) {
                    emptyLayout.showError("获取数据失败");
                } else {
                    ToastUtils2.showToast(OrderDetailActivity.this, "获取数据失败");
                }
            }
            refreshLayout.finishRefresh();
        } else if (ApiEndpoints.impromptuCalculateV3Url.equals(urlTag)) {
            ImpromptuCalculateInfo info = JsonUtils.fromJson(jsonResult, ImpromptuCalculateInfo.class);
            boolean startPay = Boolean.valueOf(params[0].toString());
            // The park id of the order is needed to open PayActivity, so calculation replies
            // arriving before the order has loaded are dropped.
            if (info != null && orderInfo != null && orderInfo.spaceInfo != null) {
                showCalculateInfo(info);
                if (startPay) {
                    // Same formula as showCalculateInfo but not clamped: total 1000, discount 200,
                    // paid 300 gives 500 to pay.
                    int paidAmount = info.totalAmount
                        - info.discountAmount
                        - info.paidAmount;
                    // A zero total ends here with a notice, before the zero-remaining check.
                    if (info.totalAmount == 0) {
                        ToastUtils2.showToast(OrderDetailActivity.this, "订单不需要支付！");
                        return;
                    }
                    // A nonzero total with nothing left to pay goes to the balance endpoint
                    // instead of the payment screen.
                    if (paidAmount == 0) {
                        submitFreePayment(paidAmount);
                        return;
                    }
                    startActivityForResult(PayActivity.createIntentWithPark(OrderDetailActivity.this,
                            PayActivity.SCENE_ORDER_PAY, paidAmount, this.tradeNo,
                            orderInfo.spaceInfo.parkId),
                        REQUEST_PAY);
                }
            } else {
                if (startPay) {
                    ToastUtils2.showToast(OrderDetailActivity.this, "获取支付数据失败，支付失败");
                }
            }
        } else if (ApiEndpoints.v3OrderPayBalanceUrl.equals(urlTag)) {
            // The reload starts at once; confirming or cancelling the dialog then calls
            // onPaySuccess, which reloads again.
            resultChanged = true;
            loadOrderDetail();
            DialogHelper.createMessageDialog(OrderDetailActivity.this, "提示", "订单支付成功",
                "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        onPaySuccess();
                    }
                }, "", null, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        onPaySuccess();
                    }
                });
        }
    }
}
