/*
 * Loads one coupon by the id passed in the launching Intent and renders its name, validity dates,
 * usage condition and the parks where it applies. loadCoupon shows the loading state of
 * emptyLayout and sends the request. onRequestSuccess hides that layout and calls showCoupon only
 * when the parsed coupon has a positive id, and otherwise shows an error in it. Tapping
 * emptyLayout retries the request, so a failed load can be repeated without leaving the screen.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.CouponInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.views.EmptyLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponDetailActivity extends BaseActivity
{

    private TextView nameView;
    private TextView limitView;
    private TextView dateView;

    private TextView limitTitleView;
    private TextView limitDetailView;

    private EmptyLayout emptyLayout;

    /**
     * Read from the "id" extra in initData, which defaults to 0 when the extra is missing.
     */
    private long couponId;

    public static Intent createIntent(Context context, long couponId)
    {
        Intent it = new Intent(context, CouponDetailActivity.class);

        it.putExtra("id", couponId);

        return it;
    }

    /**
     * Each call, including retries from tapping emptyLayout, switches emptyLayout back to loading
     * before sending the id as a string parameter.
     */
    private void loadCoupon()
    {
        emptyLayout.showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("id", "" + couponId);

        sendRequestWithoutTip(ApiEndpoints.couponDetailUrl, params);
    }

    private void showCoupon(CouponInfo retModel)
    {
        String startTime = retModel.startDate;
        String endTime = retModel.endDate;

        // Dates longer than 10 characters are cut to their first 10 characters, and shorter or
        // empty values are shown as they are.
        if (!TextUtils.isEmpty(startTime) && startTime.length() > 10)
        {
            startTime = startTime.substring(0, 10);
        }

        if (!TextUtils.isEmpty(endTime) && endTime.length() > 10)
        {
            endTime = endTime.substring(0, 10);
        }

        dateView.setText("有效期：" + startTime + " 至 " + endTime);

        //限制描述
        long threshold = retModel.thresholdAmount;
        // The condition text defaults to the no-threshold wording and the color defaults to
        // orange. A type other than 1, 2 or 3 keeps both defaults and leaves nameView unchanged.
        String rangeString = "无门槛";

        int color = MyApplication.getInstance().getResources().getColor(R.color.coupon_orange);

        // Type 2 is a fixed-amount voucher. With a threshold, the condition reads as
        // spend-threshold, get-discountAmount-off.
        if (2 == retModel.type)
        {
            color = MyApplication.getInstance().getResources().getColor(R.color.coupon_orange);

            //减少金额
            String reduceMoney = AppHelper.formatYuanString(retModel.discountAmount);
            nameView.setText(reduceMoney + "元代金券");

            if (threshold > 0)
            {
                String thresholdMoney = AppHelper.formatYuanString(threshold);

                rangeString = "满" + thresholdMoney + "元减" + reduceMoney + "元";
            }
        }
        else if (1 == retModel.type)
        {
            color = MyApplication.getInstance().getResources().getColor(R.color.coupon_red);
            // discountRate is divided by 10, so a rate of 85 shows as 8.5 in the coupon name.
            String rateString = String.valueOf(ArithUtils.divide2(retModel.discountRate, 10d, 1));
            nameView.setText(rateString + "折折扣券");

            // The threshold and the cap are joined with a full-width comma only when both are
            // present. If neither is positive, the buffer stays empty and the default text is
            // kept.
            StringBuffer buffer = new StringBuffer();
            if (threshold > 0)
            {
                String rangeOneString = AppHelper.formatYuanString(threshold);
                buffer.append("满" + rangeOneString + "元可用");
            }
            if (retModel.highest > 0)
            {
                if (threshold > 0)
                {
                    buffer.append("，");
                }
                String rangeTwoString = AppHelper.formatYuanString(retModel.highest);
                buffer.append("最高减" + rangeTwoString + "元");
            }

            if (!TextUtils.isEmpty(buffer.toString()))
            {
                rangeString = buffer.toString();
            }
        }
        else if (3 == retModel.type)
        {
            color = MyApplication.getInstance().getResources().getColor(R.color.coupon_blue);
            // freeTime and the threshold are divided by 60, so a freeTime of 90 shows as 1.5
            // hours.
            String hourString = NumberUtils.formatNumber(ArithUtils.divide2(retModel.freeTime, 60d, 2));
            nameView.setText(hourString + "小时免时券");

            if (threshold > 0)
            {
                String thresholdString = NumberUtils.formatNumber(ArithUtils.divide2(threshold, 60d, 2));
                rangeString = "满" + thresholdString + "小时减" + hourString + "小时";
            }
        }

        limitView.setText(rangeString);
        nameView.setTextColor(color);
        limitView.setTextColor(color);


        //使用范围
        if (retModel.rangeType == 0)
        {
            limitDetailView.setText("全国车场通用");
        }
        else
        {
            StringBuffer parksString = new StringBuffer();

            List<CouponInfo.ParkInfo> parkList = retModel.parkList;
            List<CouponInfo.CityInfo> cityList = retModel.cityList;

            int parkCount = parkList == null ? 0 : parkList.size();
            int cityCount = cityList == null ? 0 : cityList.size();

            // Each city is shown as its name followed by the parks suffix, and cities are
            // separated by full-width commas.
            for (int i = 0; i < cityCount; i++)
            {
                CouponInfo.CityInfo cityTemp = cityList.get(i);
                if (i != 0)
                {
                    parksString.append("，");
                }

                parksString.append(cityTemp.cityName);
                parksString.append("车场");
            }

            for (int i = 0; i < parkCount; i++)
            {
                CouponInfo.ParkInfo parkTemp = parkList.get(i);

                // The first park needs a leading comma only when cities were already written. For
                // example, cities A and B with park P give "A车场，B车场，P".
                if (i == 0 && cityCount > 0)
                {
                    parksString.append("，");
                }
                else if (i != 0)
                {
                    parksString.append("，");
                }

                parksString.append(parkTemp.parkName);
            }

            limitDetailView.setText(parksString.toString());
        }
    }

    private void initData()
    {
        setTitle("优惠券详情");

        couponId = getIntent().getLongExtra("id", 0);

        loadCoupon();
    }

    private void initViews()
    {
        nameView = (TextView) findViewById(R.id.tv_name);
        limitView = (TextView) findViewById(R.id.tv_limit);
        dateView = (TextView) findViewById(R.id.tv_date);

        limitTitleView = (TextView) findViewById(R.id.tv_limit_title);
        limitDetailView = (TextView) findViewById(R.id.tv_limit_detail);

        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);

        emptyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadCoupon();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coupon_detail_layout);

        initViews();
        initData();
    }

    @Override
    public void onRequestSuccess(String apiUrl, String json, Object... payload)
    {
        super.onRequestSuccess(apiUrl, json, payload);

        CouponInfo retModel = JsonUtils.fromJson(json, CouponInfo.class);

        // A coupon whose id is 0 or missing is treated as a failed load even though the request
        // succeeded.
        if (retModel != null && retModel.id > 0)
        {
            emptyLayout.setVisibility(View.GONE);

            showCoupon(retModel);
        }
        else
        {
            emptyLayout.showError("获取数据失败");
        }
    }

    @Override
    public void onRequestError(String apiUrl, int errorCode, String errorMsg, String extraMsg,
            Object... payload)
    {
        super.onRequestError(apiUrl, errorCode, errorMsg, extraMsg, payload);

        // The error text comes from the server's messages, with the generic failure text as the
        // fallback.
        this.emptyLayout.showError(formatText(errorMsg, extraMsg, "获取数据失败"));
    }
}
