/*
 * Shows the details of an order after its payment succeeded, fetched by the trade number passed in
 * the intent. onCreate sets the layout, initViews caches the views and hides the order block, and
 * initData reads tradeNo and sends the detail request. The response reaches onRequestSuccess or
 * onRequestError, which call showOrderInfo; it picks one of three display states from the order's
 * flag bits and fills the matching views. initViews must run before initData, since the response
 * handlers write to the cached views. The stored tradeNo is also used by the share button to build
 * the share page URL.
 */
package com.elbezo.shareparking.ui.impromptuOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.OrderInfo;
import com.elbezo.shareparking.ui.setting.ShareActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private String tradeNo;
    private TextView tvPlate, tvParkName, tvEnterTime, tvPaid, tvTip, tvTipDes, tvLastPayTime, tvParkingTime;
    private View layoutEnterTime, layoutPaid, layoutLastPayTime, layoutParkingTime, layoutOrder;
    private static final int STATE_PARKED = 1, STATE_FREE_PERIOD = 2, STATE_OVERDUE = 3;

    public static Intent createIntent(Context context, String tradeNo) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("tradeNo", tradeNo);
        return intent;
    }

    private void loadOrder(String tradeNo) {
        // With no trade number, no request is sent and the order block stays hidden from
        // initViews.
        if (TextUtils.isEmpty(tradeNo)) {
            ToastUtils2.showToast(this, "获取数据失败");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("tradeNo", tradeNo);
        sendRequestWithoutTip(ApiEndpoints.impromptuDetailUrl, map);
    }

    /**
     * Each state sets every row's visibility, so calling it twice, as the free-period branch does
     * before switching to overdue, leaves only the second state's layout; an unknown state changes
     * nothing.
     */
    private void showStateView(int state) {
        if (STATE_PARKED == state) {
            layoutEnterTime.setVisibility(View.VISIBLE);
            layoutParkingTime.setVisibility(View.GONE);
            layoutPaid.setVisibility(View.GONE);
            layoutLastPayTime.setVisibility(View.GONE);
            tvTipDes.setVisibility(View.GONE);
            tvTip.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.text_dark_gary));
        } else if (STATE_FREE_PERIOD == state) {
            tvTipDes.setVisibility(View.VISIBLE);
            tvTipDes.setText("如没按时出场，系统将继续计费");
            layoutPaid.setVisibility(View.VISIBLE);
            layoutParkingTime.setVisibility(View.VISIBLE);
            layoutLastPayTime.setVisibility(View.GONE);
            layoutEnterTime.setVisibility(View.GONE);
            tvTip.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.red));
            tvTipDes.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.red));
        } else if (STATE_OVERDUE == state) {
            tvTipDes.setVisibility(View.VISIBLE);
            tvTipDes.setText("请先补缴停车费后再出场");
            layoutLastPayTime.setVisibility(View.VISIBLE);
            layoutPaid.setVisibility(View.GONE);
            layoutParkingTime.setVisibility(View.GONE);
            layoutEnterTime.setVisibility(View.GONE);
            tvTip.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.red));
            tvTipDes.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.red));
        }
    }

    private void showOrderInfo(OrderInfo info) {
        // Used with null for both request errors and unusable responses, hiding the whole order
        // block.
        if (info == null) {
            layoutOrder.setVisibility(View.GONE);
        } else {
            layoutOrder.setVisibility(View.VISIBLE);

            tvPlate.setText(info.plateNo);
            tvParkName.setText(info.spaceInfo == null
                    || TextUtils.isEmpty(info.spaceInfo.parkName) ? "" : info.spaceInfo.parkName);

            int status = info.flags;
            // Bit 32 is tested first and bit 8 only when 32 is unset; with neither bit, the plate
            // and park name show but the state rows keep their layout defaults.
            if (32 == (status & 32)) {
                // The free-period layout is shown first and may be replaced by the overdue one
                // below; if impromptuPaidInfo is null it stays with unchanged tip texts.
                showStateView(STATE_FREE_PERIOD);
                if (info.impromptuPaidInfo != null) {
                    // Milliseconds between the current time, formatted into the same date-time
                    // string form, and the last pay time string.
                    long intervalDis = DateTimeUtils.getMillisBetween(DateTimeUtils.formatDateTime(new Date(MyApplication.getTimeProvider().getCurrentTime())),
                            info.impromptuPaidInfo.lastPayTime);
                    // parkFreeTime is in minutes: with 15 the limit is 15 × 60 × 1000 = 900000 ms,
                    // and any longer gap since the last payment counts as overdue.
                    if (intervalDis > info.parkFreeTime * 60 * 1000) {
                        showStateView(STATE_OVERDUE);
                        tvLastPayTime.setText(info.impromptuPaidInfo.lastPayTime);
                        tvTip.setText("超过免费出场时间");
                    } else {
                        tvPaid.setText(AppHelper.formatYuanString(info.impromptuPaidInfo.paidFee) + "元");
                        tvParkingTime.setText(DateTimeUtils.formatDurationText(MyApplication.getTimeProvider().getCurrentTime(), info.actuallyStartTime));
                        if (!TextUtils.isEmpty(info.impromptuPaidInfo.lastPayTime)) {
                            // The leave-by time is lastPayTime plus parkFreeTime − 1 minutes, e.g.
                            // paid at 10:00 with 15 free minutes gives 10:14, one minute before
                            // the overdue threshold.
                            String time = DateTimeUtils.formatSmartTime(DateTimeUtils.parseDateTime(info.impromptuPaidInfo.lastPayTime).getTime()
                                    + ((info.parkFreeTime - 1) * 60 * 1000));
                            tvTip.setText("请在" + time + "前离场");
                        } else {
                            tvTip.setText("");
                        }
                    }
                }
            }
            //是否已停车
            else if (8 == (status & 8)) {
                // Parked but not in a free period: show the entry time and how long the car has
                // been parked so far.
                showStateView(STATE_PARKED);
                tvEnterTime.setText(DateTimeUtils.formatDateTime(new Date(info.actuallyStartTime)));
                tvTip.setText("已停放" + DateTimeUtils.formatDurationText(MyApplication.getTimeProvider().getCurrentTime(), info.actuallyStartTime));
            }

        }
    }

    private void initData() {
        setTitle("支付成功");
        tradeNo = getIntent().getStringExtra("tradeNo");
        loadOrder(tradeNo);
    }

    private void initViews() {
        tvPlate = (TextView) findViewById(R.id.tv_plate);
        tvParkName = (TextView) findViewById(R.id.tv_park_name);
        tvEnterTime = (TextView) findViewById(R.id.tv_enter_time);
        layoutEnterTime = findViewById(R.id.layout_enter_time);
        tvPaid = (TextView) findViewById(R.id.tv_paid);
        layoutPaid = findViewById(R.id.layout_paid);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvTipDes = (TextView) findViewById(R.id.tv_tip_des);
        tvLastPayTime = (TextView) findViewById(R.id.tv_last_pay_time);
        layoutLastPayTime = findViewById(R.id.layout_last_pay_time);
        tvParkingTime = (TextView) findViewById(R.id.tv_parking_time);
        layoutParkingTime = findViewById(R.id.layout_parking_time);
        layoutOrder = findViewById(R.id.layout_order);
        layoutOrder.setVisibility(View.GONE);

        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            //分享
            String url = UrlHelper.buildUrl(ApiEndpoints.otherPaySharePageUrl + tradeNo);
            startActivity(ShareActivity.createIntentWithComment(this, "好友在共享停车帮你支付了停车费用",
                    "我用共享停车帮你支付了停车费用，方便快捷，快来体验吧~",
                    url, null, false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.impromptu_pay_success_layout);
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String url, int statusCode, String errorCode, String errorMsg, Object... args) {
        // The base handler runs first; only detail-request errors are handled here, with a toast
        // and a hidden order block.
        super.onRequestError(url, statusCode, errorCode, errorMsg, args);
        if (ApiEndpoints.impromptuDetailUrl.equals(url)) {
            ToastUtils2.showToast(this, formatText(errorCode, errorMsg, "获取数据失败"));
            showOrderInfo(null);
        }
    }

    @Override
    public void onRequestSuccess(String url, String res, Object... args) {
        super.onRequestSuccess(url, res, args);
        if (ApiEndpoints.impromptuDetailUrl.equals(url)) {
            OrderInfo info = JsonUtils.parseObject(res, OrderInfo.class);
            // A parsed order without a trade number is treated the same as a failed parse.
            if (info != null && !TextUtils.isEmpty(info.tradeNo)) {
                showOrderInfo(info);
            } else {
                showOrderInfo(null);
                ToastUtils2.showToast(this, "获取数据失败");
            }
        }
    }
}
