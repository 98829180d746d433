/*
 * Shows one monthly-rent plan for purchase and hands the chosen plan to the payment screen. The
 * caller builds the launch intent with newIntent. onCreate binds the views, then initData reads
 * the extras back, fills the price and validity views through showPlanInfo, and asks the server to
 * check the plan. The server reply decides whether the buy button is enabled. A click on that
 * button runs buyPackage, which passes the plan, the start time worked out in showPlanInfo and the
 * payment flags to PayActivity.
 */
package com.elbezo.shareparking.ui.monthRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.MonthRentPlanInfo;
import com.elbezo.shareparking.ui.PayActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.WarmTipView;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder;
import com.elbezo.shareparking.views.textLinkBuilder.TextLinkBuilder2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月租套餐购买页面
 */
public class MonthRentPackageActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.tv_price_origin)
    TextView tvPriceOrigin;
    @BindView(R.id.tv_discount)
    TextView tvDiscount;
    @BindView(R.id.tv_price_actual)
    TextView tvPriceActual;
    @BindView(R.id.tv_valid)
    TextView tvValid;
    @BindView(R.id.cb)
    CheckBox cb;
    @BindView(R.id.btn)
    Button btn;
    @BindView(R.id.tipview)
    WarmTipView tipview;

    /**套餐*/
    private MonthRentPlanInfo planInfo;
    /**开始时间*/
    private long startTime;
    /**月租Id*/
    private long monthRentId;
    /**月租结束时间*/
    private String endDate;

    /**
     * Packs the values the screen needs into extras. The keys here must match the ones initData
     * and buyPackage read back, including the spelling monthrentId. extendMonthNum and the two
     * payment flags are not read until buyPackage.
     */
    public static Intent newIntent(Context context, MonthRentPlanInfo planInfo, long monthRentId,
                                   String endDate, int extendMonthNum, boolean isTlPayWechat, boolean isTlPayAliPay){
        Intent intent = new Intent(context,MonthRentPackageActivity.class);
        intent.putExtra("info",planInfo);
        intent.putExtra("monthrentId",monthRentId);
        intent.putExtra("endDate",endDate);
        intent.putExtra("extendMonthNum",extendMonthNum);
        intent.putExtra("isTlPayWechat",isTlPayWechat);
        intent.putExtra("isTlPayAliPay",isTlPayAliPay);
        return intent;
    }

    private void requestPlanDetail(){
        // With no plan in the extras there is nothing to check, so no request is sent and neither
        // request callback changes the button.
        if (planInfo == null){
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("monthRentId",String.valueOf(monthRentId));
        params.put("planId",String.valueOf(planInfo.getId()));
        // The reply arrives in onRequestSuccess or onRequestError, matched by this URL, and either
        // enables or disables the buy button.
        sendRequest(ApiEndpoints.v3CheckMonthRentPlanUrl,params,"获取数据中");
    }

    /**购买套餐*/
    private void buyPackage(){
        // Buying is refused without a plan or without the agreement box ticked; each case only
        // shows a toast.
        if (planInfo == null){
            ToastUtils2.showToast(this,"获取数据失败");
            return;
        }
        if (!cb.isChecked()){
            ToastUtils2.showToast(this,"请勾选同意购买须知相关内容");
            return;
        }
        // These extras fall back to 0 and false when the caller did not set them.
        int monthNum = getIntent().getIntExtra("extendMonthNum",0);
        boolean isTlPayWechat = getIntent().getBooleanExtra("isTlPayWechat",false);
        boolean isTlPayAliPay = getIntent().getBooleanExtra("isTlPayAliPay",false);
        // startTime was set by showPlanInfo during initData, so it is the day after the old term
        // ends.
        startActivity(PayActivity.createMonthRentIntent(this,planInfo.getPrice(),startTime,monthRentId,planInfo.getId(),
                monthNum,isTlPayWechat,isTlPayAliPay));
    }

    /**展示套餐信息*/
    private void showPlanInfo(){
        if (planInfo == null){
            return;
        }
        // Prices are held in cents. The discount is cost price minus price before conversion, so a
        // cost price of 30000 and a price of 25000 show 5000 cents converted to yuan.
        tvMonth.setText(planInfo.getExtendMonthNum() + "个月");
        tvPriceOrigin.setText(AppHelper.centsToYuan(planInfo.getCostPrice()) + "元");
        tvPriceActual.setText(AppHelper.centsToYuan(planInfo.getPrice()) + "元");
        tvDiscount.setText(AppHelper.centsToYuan(planInfo.getCostPrice() - planInfo.getPrice()) + "元");
        Date endDt = DateTimeUtils.parseDate(endDate,"yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDt);
        cal.add(Calendar.DAY_OF_MONTH,1);//原有到期时间的下一天开始
        // startTime keeps this start day as milliseconds since the epoch and is what buyPackage
        // sends to PayActivity.
        startTime = cal.getTime().getTime();
        String startDate = DateTimeUtils.formatDate(cal.getTime(),"yyyy-MM-dd");
        // The new term ends on the last day of a calendar month: move to the 1st of the start
        // month, add one month less than the plan length, then jump to that month's last day. For
        // an old term ending mid-month and a 3-month plan, the start is the next day and the end
        // is the last day of the second month after the start month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, planInfo.getExtendMonthNum() - 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH)); //一个月的最后一天
        // This local endDate is the end of the new term and hides the field, which still holds the
        // old term's end.
        String endDate = DateTimeUtils.formatDate(cal.getTime(),"yyyy-MM-dd");

        tvValid.setText(startDate + " 至 " + endDate);
        tipview.setContent(planInfo.getDescription());
        //设置点击提示
        List<TextLinkBuilder> textLinkBuilders = new ArrayList<>();
        // Turns the hotline number in the tip text into a link without underline that opens the
        // dialer with the same number.
        textLinkBuilders.add(new TextLinkBuilder("400-000-0000")
                .setUnderlined(false)
                .setOnClickListener(new TextLinkBuilder.LinkClickListener() {
                    @Override
                    public void onClick(String tag_value) {
                        AppHelper.dialPhone(MonthRentPackageActivity.this, "400-000-0000");
                    }
                }));
        // Applies the links to the tip's content view, after setContent has put the plan
        // description there.
        TextLinkBuilder2 builder = TextLinkBuilder2.on(tipview.getContentView());
        builder.addLinks(textLinkBuilders);
        builder.build();
    }

    private void initData(){
        setTitle("套餐购买");
        // The extras must be read before showPlanInfo and requestPlanDetail, which both return
        // early when planInfo is null. A missing monthrentId becomes 0.
        planInfo = (MonthRentPlanInfo) getIntent().getSerializableExtra("info");
        endDate = getIntent().getStringExtra("endDate");
        monthRentId = getIntent().getLongExtra("monthrentId",0);
        showPlanInfo();
        requestPlanDetail();
    }

    @OnClick({R.id.btn})
    @Override
    public void onClick(View v) {
        // Only the buy button is routed here, through the click binding.
        switch (v.getId()){
            case R.id.btn:
                buyPackage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthrent_pakage_layout);
        // Binding has to happen before initData, which writes to the bound views.
        ButterKnife.bind(this);
        initData();
    }

    @Override
    public void onRequestError(String url, int code, String message, String errorDetail, Object... requestTag) {
        super.onRequestError(url, code, message, errorDetail, requestTag);
        // Replies to other requests are left to the base class. For the plan check, the button
        // shows the first non-empty of message, errorDetail or a fixed fallback, and it is
        // disabled so it can no longer start a purchase.
        if (ApiEndpoints.v3CheckMonthRentPlanUrl.equals(url)){
            String hint = AppHelper.firstNotEmpty(message, errorDetail, "无法购买，获取数据失败");
            btn.setText(hint);
            btn.setEnabled(false);
        }
    }

    @Override
    public void onRequestSuccess(String url, String body, Object... requestTag) {
        super.onRequestSuccess(url, body, requestTag);
        if (ApiEndpoints.v3CheckMonthRentPlanUrl.equals(url)){
            // A passed check enables the button and labels it with the plan price converted from
            // cents.
            btn.setText("立即购买" + AppHelper.centsToYuan(planInfo.getPrice()) + "元，购买套餐");
            btn.setEnabled(true);
        }
    }
}
