/*
 * Fetches the park's interval price rules from the server and shows them as busy and free lists
 * with an editable price per interval, plus cap summaries. It then validates the entered prices
 * before moving on to confirmation. onCreate hides the price sections, and initIntent reads the
 * ReleaseSpaceInfo and sends the request. onRequestSuccess parses the reply and hands it to
 * bindPriceList, which creates an adapter for each non-empty type. submitPrices reads the edited
 * inputs back from those adapters and converts them to whole hundredths. It checks each one
 * against its range, stores the JSON prices and the edited items on releaseInfo, and opens
 * ShareConfirmActivity.
 */
package com.elbezo.shareparking.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.IntervalPriceInfo;
import com.elbezo.shareparking.model.ParkPriceList;
import com.elbezo.shareparking.model.ReleaseSpaceInfo;
import com.elbezo.shareparking.ui.adapter.IntervalPriceEditAdapter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.WarmTipView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * des: 设置区间单价
 */
public class ShareSetPriceActivity extends BaseActivity implements View.OnClickListener {

    private ReleaseSpaceInfo releaseInfo;

    private WarmTipView tipView;
    private ListLayout busyList;
    private ListLayout freeList;
    private TextView busyCapText;
    private TextView freeCapText;

    private View busyTitle;
    private View freeTitle;
    private View priceDivider;

    private IntervalPriceEditAdapter busyAdapter;
    private IntervalPriceEditAdapter freeAdapter;
    private List<IntervalPriceInfo> intervalPrices;

    private boolean isPreRelease;

    public static Intent createIntent(Context context, ReleaseSpaceInfo data, boolean isPreRelease) {
        Intent intent = new Intent(context, ShareSetPriceActivity.class);
        intent.putExtra("releaseInfo", data);
        intent.putExtra("isPreRelease", isPreRelease);
        return intent;
    }

    /**
     * Uses releaseInfo.parkId, so releaseInfo must already be read from the intent. The reply is
     * routed by URL to onRequestSuccess or onRequestError.
     */
    private void loadPriceList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", releaseInfo.parkId + "");//当前车场的唯一标识id
        sendRequestWithoutTip(ApiEndpoints.spaceParkPriceUrl, params);
    }

    private void bindPriceList(ParkPriceList data) {
        // The description is shown even when the price list turns out to be empty.
        showDescription(data.busyDay, data.freeDay);//总描述

        // With a null or empty list, nothing below runs. The sections stay hidden as initViews
        // left them, and intervalPrices keeps that value for submitPrices.
        intervalPrices = data.price;
        if (null != intervalPrices && intervalPrices.size() > 0) {
            List<IntervalPriceInfo> busyData = new ArrayList<IntervalPriceInfo>();
            List<IntervalPriceInfo> freeData = new ArrayList<IntervalPriceInfo>();
            //保存白天、黑夜的封顶价
            long busyDayCap = 0;//忙碌白天封顶价
            long busyNightCap = 0;//忙碌晚上封顶价
            long freeDayCap = 0;//空闲白天封顶价
            long freeNightCap = 0;//空闲晚上封顶价

            for (int i = 0; i < data.price.size(); i++) {
                IntervalPriceInfo info = data.price.get(i);
                // Each input is pre-filled from priceRangeTo, so a row the user never edits
                // submits the highest allowed price.
                info.input = AppHelper.formatUnitPrice(info.unitMinute, info.priceRangeTo,false, false);//默认最大值
                // Type 1 goes to the busy list and type 0 to the free list; any other type is
                // shown in neither. nightDay 1 fills the night cap and any other value fills the
                // day cap. When several rows share a type and a nightDay, the last one's
                // cappedAmount wins.
                if (1 == info.type) {//忙碌
                    busyData.add(info);
                    if (1 == info.nightDay) {
                        busyNightCap = info.cappedAmount;
                    } else {
                        busyDayCap = info.cappedAmount;
                    }
                } else if (0 == info.type) {//空闲
                    freeData.add(info);
                    if (1 == info.nightDay) {
                        freeNightCap = info.cappedAmount;
                    } else {
                        freeDayCap = info.cappedAmount;
                    }
                }
            }
            // An adapter is created only when its list has rows. Otherwise it stays null, and
            // submitPrices and the list collection below check for that.
            if (busyData.size() > 0) {
                busyAdapter = new IntervalPriceEditAdapter(this, busyData);
                busyList.setAdapter(busyAdapter);
                busyList.setVisibility(View.VISIBLE);
                busyTitle.setVisibility(View.VISIBLE);
            } else {
                busyList.setVisibility(View.GONE);
                busyTitle.setVisibility(View.GONE);
            }
            if (freeData.size() > 0) {
                freeAdapter = new IntervalPriceEditAdapter(this, freeData);
                freeList.setAdapter(freeAdapter);
                freeTitle.setVisibility(View.VISIBLE);
                freeList.setVisibility(View.VISIBLE);
            } else {
                freeTitle.setVisibility(View.GONE);
                freeList.setVisibility(View.GONE);
            }
            // The divider is shown only when both sections are visible.
            if (freeData.size() > 0 && busyData.size() > 0) {
                priceDivider.setVisibility(View.VISIBLE);
            } else {
                priceDivider.setVisibility(View.GONE);
            }
            busyCapText.setText(AppHelper.formatCapText(busyDayCap, busyNightCap));//显示封顶价
            freeCapText.setText(AppHelper.formatCapText(freeDayCap, freeNightCap));//显示封顶价
        }
    }

    /**
     * An empty description hides the tip. Its content is later passed to the confirmation screen,
     * so what is shown here is also what gets passed on.
     */
    private void showDescription(List<Integer> busyHours, List<Integer> idleHours) {
        String des = AppHelper.formatBusyAndIdle(busyHours, idleHours);
        if (TextUtils.isEmpty(des)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setContent(des);
        }
    }

    @Override
    public void onRequestSuccess(String requestUrl, String content, Object... datas) {
        super.onRequestSuccess(requestUrl, content, datas);
        if (ApiEndpoints.spaceParkPriceUrl.equals(requestUrl)) {
            ParkPriceList data = JsonUtils.fromJson(content, ParkPriceList.class);
            // A reply that JsonUtils cannot turn into a ParkPriceList leaves the screen unfilled
            // and shows a failure toast.
            if (null != data) {
                bindPriceList(data);
            } else {
                ToastUtils2.showToast(this, "获取数据失败");
            }
        }
    }

    @Override
    public void onRequestError(String requestUrl, int errorType, String errorString, String errorContent, Object... datas) {
        super.onRequestError(requestUrl, errorType, errorString, errorContent, datas);
        if (ApiEndpoints.spaceParkPriceUrl.equals(requestUrl)) {
            // The toast shows errorString, or errorContent if that is empty, or the fixed failure
            // text.
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(errorString, errorContent, "获取数据失败"));
        }
    }

    private void initIntent() {
        isPreRelease = getIntent().getBooleanExtra("isPreRelease", false);
        releaseInfo = (ReleaseSpaceInfo) getIntent().getSerializableExtra("releaseInfo");
        if (isPreRelease) {
            setTitle("预发布车位");
        } else {
            setTitle("发布车位");
        }
        // The request is sent only after releaseInfo has been read, because loadPriceList depends
        // on it.
        loadPriceList();
    }

    private void submitPrices() {
        // intervalPrices is still null until a successful, parsable reply has been bound, so
        // submitting before that is refused.
        if (null == intervalPrices) {
            ToastUtils2.showToast(this, "获取数据失败");
            return;
        }
        JsonArray prices = new JsonArray();

        boolean isNormal = true;
        //忙碌区间
        if (null != busyAdapter && null != busyAdapter.getItems() && busyAdapter.getItems().size() > 0) {
            LogUtils.log("busy==>" + busyAdapter.getItems().size());
            for (int i = 0, size = busyAdapter.getItems().size(); i < size; i++) {
                IntervalPriceInfo bean = busyAdapter.getItems().get(i);
                // An empty input counts as 0, and text that does not parse leaves price at 0
                // through the empty catch.
                String input = TextUtils.isEmpty(bean.input) ? "0" : bean.input;
                double price = 0;
                try {
                    price = Double.valueOf(input);
                } catch (Exception e) {
                }
                // The rounded value is written back into the item, so the list handed to the
                // confirmation screen carries the normalised text. For example, input "8.5" is
                // stored as "8.5" and becomes inputAmount 850.
                price = ArithUtils.round(price, 2);
                busyAdapter.getItems().get(i).input = String.valueOf(price);
                long inputAmount = Math.round(price * 100);
                LogUtils.log("inputAmount:" + inputAmount);
                // The range bounds are compared in the same hundredths as inputAmount. The first
                // out-of-range busy row stops this loop, but the free loop below still runs before
                // the abort check.
                if (inputAmount < bean.priceRangeFrom || inputAmount > bean.priceRangeTo) {
                    //设置错误
                    isNormal = false;
                    break;
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("parkPriceId", bean.id);
                obj.addProperty("price", inputAmount);
                prices.add(obj);
            }
        }

        //空闲区间
        if (null != freeAdapter && null != freeAdapter.getItems() && freeAdapter.getItems().size() > 0) {
            // The free rows go through the same parsing, rounding, write-back and range check as
            // the busy rows.
            for (int i = 0, size = freeAdapter.getItems().size(); i < size; i++) {
                IntervalPriceInfo bean = freeAdapter.getItems().get(i);
                String input = TextUtils.isEmpty(bean.input) ? "0" : bean.input;
                double price = 0;
                try {
                    price = Double.valueOf(input);
                } catch (Exception e) {
                }
                price = ArithUtils.round(price, 2);
                freeAdapter.getItems().get(i).input = String.valueOf(price);
                long inputAmount = Math.round(price * 100);
                if (inputAmount < bean.priceRangeFrom || inputAmount > bean.priceRangeTo) {
                    //设置错误
                    isNormal = false;
                    break;
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("parkPriceId", bean.id);
                obj.addProperty("price", inputAmount);
                prices.add(obj);
            }
        }
        // An out-of-range price aborts here, before releaseInfo is modified, although the rounded
        // inputs have already been written back into the adapters.
        if (!isNormal) {
            ToastUtils2.showToast(this, "设置价格必须在指定价格范围内");
            return;
        }

        // The edited items are collected with busy rows first, then free rows, skipping any type
        // whose adapter was never created.
        ArrayList<IntervalPriceInfo> intervalPriceList = new ArrayList<>();
        if (null != busyAdapter) {
            intervalPriceList.addAll(busyAdapter.getItems());
        }
        if (null != freeAdapter) {
            intervalPriceList.addAll(freeAdapter.getItems());
        }
        releaseInfo.intervalPriceList = intervalPriceList;
        // prices holds one object per interval, with parkPriceId and the price in hundredths,
        // serialised to a JSON array string.
        releaseInfo.prices = prices.toString();
        LogUtils.log("releaseinfo--before==>" + releaseInfo.toString());
        startActivity(ShareConfirmActivity.newIntent(this, releaseInfo, tipView.getContent(), isPreRelease));
    }

    /**
     * This screen highlights step 2. All price sections start hidden, and bindPriceList reveals
     * them once data arrives.
     */
    private void initViews() {
        findViewById(R.id.tv_step0).setSelected(false);
        findViewById(R.id.tv_step1).setSelected(false);
        findViewById(R.id.tv_step2).setSelected(true);
        findViewById(R.id.tv_step3).setSelected(false);

        findViewById(R.id.tv_step0_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_step1_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_step2_title).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_step3_title).setVisibility(View.INVISIBLE);

        tipView = (WarmTipView) findViewById(R.id.tv_tip);
        busyList = (ListLayout) findViewById(R.id.layout_busy_list);
        freeList = (ListLayout) findViewById(R.id.layout_free_list);
        busyCapText = (TextView) findViewById(R.id.tv_busy_cap);
        freeCapText = (TextView) findViewById(R.id.tv_free_cap);
        freeList.setShowDivider(false);
        busyList.setShowDivider(false);

        busyTitle = findViewById(R.id.layout_busy_title);
        freeTitle = findViewById(R.id.layout_free_title);
        priceDivider = findViewById(R.id.divider_price);

        busyTitle.setVisibility(View.GONE);
        freeTitle.setVisibility(View.GONE);
        busyList.setVisibility(View.GONE);
        freeList.setVisibility(View.GONE);
        priceDivider.setVisibility(View.GONE);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_set_price_layout);
        initViews();
        initIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn://下一步
                submitPrices();
                break;
        }
    }
}
