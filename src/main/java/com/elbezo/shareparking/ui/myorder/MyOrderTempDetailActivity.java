/*
 * Shows the payment details of one temporary parking order. newIntent passes prepayId and tradeNo
 * to the screen. onCreate binds the views, reads those extras and sends the detail request.
 * onRequestSuccess parses the reply into OrderTempDetail and hands it to showDetail, which fills
 * the text fields, builds a numbered tip list and decides which buttons show. The invoice button
 * sends a second request, and a non-empty reply to it is opened in a web screen. Both request
 * callbacks tell the two requests apart by comparing the url with the endpoint constants.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.OrderTempDetail;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.impromptuOrder.OrderListActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.WarmTipView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderTempDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView plateText;
    private TextView parkNameText;
    private TextView enterTimeText;
    private TextView durationText;
    private TextView amountText;
    private TextView ticketText;
    private TextView payTypeText;
    private TextView payTimeText;
    private TextView tradeNoText;
    private TextView payActuallyText;

    private Button orderButton;
    private Button invoiceButton;

    private WarmTipView warmTipView;
    private EmptyLayout emptyLayout;
    private Space spaceBtn;

    /**
     * Both values are read from the launching Intent in initData and sent as parameters of the
     * detail request.
     */
    private String prepayId;
    private String tradeNo;

    /**
     * The extra keys set here must match the keys initData reads back.
     */
    public static Intent newIntent(Context context, String prepayId, String tradeNo) {
        Intent intent = new Intent(context, MyOrderTempDetailActivity.class);
        intent.putExtra("prepayId", prepayId);
        intent.putExtra("tradeNo", tradeNo);
        return intent;
    }

    /**
     * Sends the request without a progress tip and puts the empty layout into its loading state;
     * the reply arrives in onRequestSuccess or onRequestError.
     */
    private void requestDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        params.put("prepayId", prepayId);
        sendRequestWithoutTip(ApiEndpoints.tempOrderDetailPath, params);
        emptyLayout.showLoading();
    }

    /**
     * Returns at once on null, so a failed request leaves the fields as laid out. All times are
     * epoch milliseconds, and a value of 0 or less counts as absent and is shown as empty text.
     */
    private void showDetail(OrderTempDetail data) {
        if (data == null)
            return;

        plateText.setText(data.carNo);
        parkNameText.setText(data.parkName);
        enterTimeText.setText(data.enterTime > 0?DateTimeUtils.formatDateTime(new Date(data.enterTime)):"");
        // Once the car has left, the duration runs from entry to leaveTime; while it is still
        // parked (leaveTime 0 or less), it runs up to the app's current time from MyApplication.
        if (data.leaveTime > 0 && data.enterTime > 0)
            durationText.setText(DateTimeUtils.formatDurationText(data.leaveTime, data.enterTime));
        else if (data.enterTime > 0)
            durationText.setText(DateTimeUtils.formatDurationText(MyApplication.getInstance().getCurrentTime(), data.enterTime));
        else
            durationText.setText("");
        amountText.setText("￥" + AppHelper.formatYuanString(data.totalAmount));
        List<OrderTempDetail.Coupon> coupons = data.coupons;
        StringBuffer stringBuffer = new StringBuffer();
        // Coupon names are joined with no separator, e.g. two coupons named A and B show as AB;
        // with no coupons the field shows the fixed text 无.
        if (null != coupons && coupons.size() > 0) {
            for (int i = 0; i < data.coupons.size(); i++) {
                stringBuffer.append(data.coupons.get(i).couponName);
            }
        }
        ticketText.setText(TextUtils.isEmpty(stringBuffer.toString())?"无":stringBuffer.toString());
        payTimeText.setText(data.paymentTime > 0?DateTimeUtils.formatDateTime(new Date(data.paymentTime)):"");
        tradeNoText.setText(data.tradeNo);
        payActuallyText.setText("￥" + AppHelper.formatYuanString(data.paidAmount));
        StringBuffer buffer = new StringBuffer();
        // The tip text is HTML. Tip 1 gives the payment time plus expireDayNum days, and Calendar
        // carries the date across month ends, e.g. paid on 28 January with 7 days gives 4
        // February.
        if (data.expireDayNum > 0 && data.paymentTime > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(data.paymentTime));
            calendar.add(Calendar.DAY_OF_MONTH, data.expireDayNum);
            buffer.append("<font color=\"#ee5859\">1.</font>");
            buffer.append(getString(R.string.myorder_temp_warm_tip1, DateTimeUtils.formatDateTime(calendar.getTime())));
        }

        if (!TextUtils.isEmpty(data.parkName)) {
            // The park tip is numbered 1. when no expiry tip came before it, and otherwise goes on
            // a new line as 2.
            buffer.append(TextUtils.isEmpty(buffer.toString()) ? "1." : "<br/>2.");
            // The suffix 车场 is appended to the park name unless the name already contains it.
            buffer.append(getString(R.string.myorder_temp_warm_tip2, data.parkName.contains("车场") ? data.parkName : (data.parkName + "车场")));
        }

        warmTipView.setContent(buffer.toString());
        // The invoiceAccessible check two lines down runs after this one, so it alone decides the
        // button's final visibility.
        invoiceButton.setVisibility(data.paidAmount > 0 ? View.VISIBLE : View.GONE);
        // The link to the order list shows only while the car has not left (leaveTime 0 or less).
        orderButton.setVisibility(data.leaveTime > 0 ? View.GONE : View.VISIBLE);
        invoiceButton.setVisibility(1 == data.invoiceAccessible ? View.VISIBLE : View.GONE);

        // Any payType code other than 1, 2, 3, 5 or 8, including 0, keeps this default label.
        String payType = "余额";
        if (data.payType == 1) {
            payType = "微信";
        } else if (data.payType == 2) {
            payType = "支付宝";
        } else if (data.payType == 3) {
            payType = "网付通";
        } else if (data.payType == 5) {
            payType = "停车票";
        } else if (data.payType == 8) {
            payType = "ETC支付";
        }
        payTypeText.setText(payType);

        // The spacer between the two buttons shows only when both are visible, so this must run
        // after both visibilities are set.
        if (invoiceButton.getVisibility() == View.VISIBLE && orderButton.getVisibility() == View.VISIBLE) {
            spaceBtn.setVisibility(View.VISIBLE);
        } else {
            spaceBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after initViews, because requestDetail uses emptyLayout.
     */
    private void initData() {
        setTitle("缴费详情");
        prepayId = getIntent().getStringExtra("prepayId");
        tradeNo = getIntent().getStringExtra("tradeNo");
        requestDetail();
    }

    private void initViews() {
        plateText = (TextView) findViewById(R.id.tv_plate);
        parkNameText = (TextView) findViewById(R.id.tv_park_name);
        enterTimeText = (TextView) findViewById(R.id.tv_enter_time);
        durationText = (TextView) findViewById(R.id.tv_duration);
        amountText = (TextView) findViewById(R.id.tv_amount);
        ticketText = (TextView) findViewById(R.id.tv_ticket);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        tradeNoText = (TextView) findViewById(R.id.tv_tradeno);
        payActuallyText = (TextView) findViewById(R.id.tv_pay_actually);

        orderButton = (Button) findViewById(R.id.btn_order);
        invoiceButton = (Button) findViewById(R.id.btn_invoice);

        warmTipView = (WarmTipView) findViewById(R.id.layout_warm_tip);
        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);

        invoiceButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        spaceBtn = (Space) findViewById(R.id.space_btn);
    }

    /**
     * The tradeNo parameter is filled from prepayId. The reply is handled in onRequestSuccess,
     * which opens it in the web screen.
     */
    public void requestInvoice() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("tradeNo", prepayId);
        sendRequest(ApiEndpoints.v3InvoiceRequestGenUrl, params, "获取开票数据中");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invoice:
                requestInvoice();
                break;
            case R.id.btn_order:
                // Opens the order list with launch id 5.
                startActivity(OrderListActivity.createIntentWithLaunchId(this, 5));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_temp_detail_layout);
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String url, int errorNo, String strMsg, String rawResult, Object... args) {
        super.onRequestError(url, errorNo, strMsg, rawResult, args);
        // A failed detail request shows the first non-empty text among the message, the raw result
        // and a default on the empty layout; a failed invoice request only shows a toast.
        if (ApiEndpoints.tempOrderDetailPath.equals(url)) {
            emptyLayout.showError(AppHelper.firstNotEmpty(strMsg, rawResult, "获取数据失败"));
            showDetail(null);
        } else if (ApiEndpoints.v3InvoiceRequestGenUrl.equals(url)) {
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(strMsg, rawResult, "获取数据失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String responseString, Object... args) {
        super.onRequestSuccess(url, responseString, args);
        if (ApiEndpoints.tempOrderDetailPath.equals(url)) {
            OrderTempDetail data = JsonUtils.parseObject(responseString, OrderTempDetail.class);
            // A reply that parses to null shows the error state, and showDetail then returns
            // without changing anything.
            if (data != null) {
                emptyLayout.setVisibility(View.GONE);
            } else
                emptyLayout.showError("获取数据失败");
            showDetail(data);
        } else if (ApiEndpoints.v3InvoiceRequestGenUrl.equals(url)) {
            // A non-empty reply string is passed to the web screen as the page to load.
            if (!TextUtils.isEmpty(responseString)) {
                startActivity(WebActivity.createIntent(this, responseString, "领取电子发票"));
            } else {
                ToastUtils2.showToast(this, "获取数据失败");
            }
        }
    }
}
