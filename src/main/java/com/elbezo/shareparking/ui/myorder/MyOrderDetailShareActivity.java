/*
 * Shows one order of a parking-space owner, fetched by trade number. onCreate inflates the layout,
 * initViews caches the views and sets which rows are fixed as shown or hidden, and initData reads
 * tradeNo from the intent and has loadOrderDetail post it. The reply, tagged with the endpoint
 * URL, comes back through onRequestSuccess or onRequestError, and a parsed OrderDetail is written
 * into the views by bindOrderDetail. bindOrderDetail also copies autoStartTime into a field, which
 * onBackPressed forwards to the owner order list when the screen was opened from a push.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.OrderDetail;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.EmptyLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyOrderDetailShareActivity extends BaseActivity {
    /**
     * Copied from the order when it is bound; it stays at the int default 0 until a reply is
     * bound, so a back press from a push before loading ends forwards 0.
     */
    private int autoStartTime;

    private String tradeNo;

    private TextView tvName;
    private TextView tvSpace;
    private TextView tvPlate;
    private TextView tvEnterDateActual;
    private TextView tvEndDateActual;
    private TextView tvExtra;
    private TextView tvAmount;
    private TextView tvTip;

    private View layoutEndDate;
    private View layoutAmount;

    private EmptyLayout emptyLayout;

    public static Intent createIntent(Context cxt, String tradeNo) {
        Intent intent = new Intent(cxt, MyOrderDetailShareActivity.class);
        intent.putExtra("tradeNo", tradeNo);
        return intent;
    }

    /**
     * Same intent as createIntent plus the isFromPush marker, which makes onBackPressed open the
     * owner order list instead of returning to the previous screen.
     */
    public static Intent createPushIntent(Context cxt, String tradeNo) {
        Intent intent = createIntent(cxt, tradeNo);
        intent.putExtra("isFromPush",true);
        return intent;
    }

    private void bindOrderDetail(OrderDetail orderDetail)
    {
        this.autoStartTime = orderDetail.autoStartTime;
        // 车牌
        tvPlate.setText(orderDetail.plateNo);

        // 从车位信息
        OrderDetail.SpaceInfo spaceInfo = orderDetail.spaceInfo;
        // With no spaceInfo, both name and space keep whatever text the layout gives them.
        if(spaceInfo != null)
        {
            // 车位信息
            tvName.setText(spaceInfo.parkName);
            // The real space code is shown only when availableStartTime is positive; otherwise the
            // fixed temporary-space label is shown.
            if(orderDetail.availableStartTime > 0)
            {
                tvSpace.setText(orderDetail.spaceInfo.spaceCode);
            }
            else
            {
                tvSpace.setText("临停车位");
            }
        }

        // 入场时间
        int bookType = orderDetail.bookType;
        // For bookType 8 the entry time is never blank: it starts as createdDate plus
        // autoStartTime taken as minutes (15 gives 15*60*1000 = 900000 ms later) and is replaced
        // by actuallyStartTime once that is positive.
        if(8 == bookType)
        {
            long enterTime = orderDetail.createdDate+orderDetail.autoStartTime*60*1000;
            if(orderDetail.actuallyStartTime > 0)
            {
                enterTime = orderDetail.actuallyStartTime;
            }

            tvEnterDateActual.setText(DateTimeUtils.formatDateTime(new Date(enterTime))
            );
        }
        else
        {
            // Other book types show a blank entry time until a positive actuallyStartTime exists.
            String strEnterDate = "";
            if (orderDetail.actuallyStartTime > 0) {
                strEnterDate = DateTimeUtils.formatDateTime(new Date(orderDetail.actuallyStartTime));
            }
            tvEnterDateActual.setText(strEnterDate);
        }

        final int flags = orderDetail.flags;
        // Either bit is enough: flags 0x10, 0x20 or 0x30 count as ended, while 0x08 alone does
        // not.
        boolean isEnd = (16 == (0x10 & flags))
                || (32 == (0x20 & flags));
        // 标志位 0x10 或 0x20：显示金额及离场时间
        if (isEnd)
        {
            layoutAmount.setVisibility(View.VISIBLE);
            tvAmount.setText("￥"+ AppHelper.formatYuan(orderDetail.ownerIncome));
            // The tip row appears only for a positive income; an income of 0 still shows the
            // amount row, with the tip hidden.
            if(orderDetail.ownerIncome > 0){
                tvTip.setVisibility(View.VISIBLE);
            }else{
                tvTip.setVisibility(View.GONE);
            }

            // The end-time row is shown for every ended order, but its text is blank unless
            // actuallyEndTime is positive.
            layoutEndDate.setVisibility(View.VISIBLE);
            // 离场时间
            tvEndDateActual.setText(orderDetail.actuallyEndTime>0?DateTimeUtils.formatDateTime(new Date(orderDetail.actuallyEndTime)):"");

            // 展示出租人的收益
        } else {
            // An order not yet ended shows only plate, space and entry time; amount, tip and end
            // time are all hidden.
            layoutAmount.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);

            layoutEndDate.setVisibility(View.GONE);
        }
    }

    private void initData() {
        setTitle("订单详情");

        Intent intent = getIntent();
        tradeNo = intent.getStringExtra("tradeNo");
        loadOrderDetail();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 记录
        findViewById(R.id.tv_detail).setVisibility(View.GONE);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvSpace = (TextView) findViewById(R.id.tv_space);
        tvPlate = (TextView) findViewById(R.id.tv_plate);

        findViewById(R.id.layout_enterdate_actual).setVisibility(View.VISIBLE);
        layoutEndDate = findViewById(R.id.layout_enddate_actual);
        layoutAmount = findViewById(R.id.layout_amount);

        tvEnterDateActual = (TextView) findViewById(R.id.tv_enterdate_actual);
        tvEndDateActual = (TextView) findViewById(R.id.tv_enddate_actual);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvTip.setVisibility(View.GONE);

        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
    }

    /**
     * An empty or missing tradeNo returns before showLoading, so no request is sent and the empty
     * layout keeps its initial state.
     */
    protected void loadOrderDetail() {
        if (TextUtils.isEmpty(tradeNo)) {
            return;
        }
        emptyLayout.showLoading();
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("tradeNo", tradeNo);
        // The endpoint URL doubles as the request tag, which the two callbacks compare against to
        // pick out this reply.
        sendRequestWithoutTip(ApiEndpoints.v3OwnerOrderGetUrl, payload);
    }

    @Override
    public void onBackPressed() {
        // From a push, the owner order list is opened with the stored autoStartTime and this
        // screen is finished, so back does not lead to whatever was under the push.
        if(getIntent().getBooleanExtra("isFromPush",false))
        {
            startActivity(MyOrderShareActivity.createAutoStartIntent(this,this.autoStartTime));
            finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_detail_share_layout);
        // initViews must run before initData, because initData starts the load, which calls
        // showLoading on emptyLayout.
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String tag, int statusCode,
                               String responseString, String errorMessage, Object... params) {
        super.onRequestError(tag, statusCode, responseString, errorMessage, params);
        if (ApiEndpoints.v3OwnerOrderGetUrl.equals(tag)) {
            // The empty layout shows the text built by formatText from the reply and error
            // message, with a fixed load-failure text as the last argument.
            emptyLayout.showError(formatText(responseString, errorMessage, "获取订单数据失败"));
        }
    }

    @Override
    public void onRequestSuccess(String tag, String jsonString, Object... params) {
        super.onRequestSuccess(tag, jsonString, params);
        if (ApiEndpoints.v3OwnerOrderGetUrl.equals(tag)) {
            OrderDetail orderDetail = JsonUtils.fromJson(jsonString, OrderDetail.class);
            // A body that JsonUtils cannot turn into an OrderDetail is handled like a failed
            // request; the empty layout is hidden only after a successful parse.
            if (orderDetail != null) {
                emptyLayout.setVisibility(View.GONE);
                bindOrderDetail(orderDetail);
            } else {
                emptyLayout.showError("获取订单数据失败");
            }
        }
    }
}
