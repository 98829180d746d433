/*
 * Lets the user edit the per-interval prices of a parking space. onCreate builds the views and
 * then fetches the park's price rules. The reply fills separate busy-day and free-day lists,
 * seeding each row from prices passed in the intent, or else from the top of the row's allowed
 * range. Saving checks every row, turns the rows into a JSON array of id and price in hundredths,
 * posts it, and on success returns the accepted rows to the caller. Network results arrive through
 * onRequestSuccess and onRequestError, which tell load and save apart by URL.
 */
package com.elbezo.shareparking.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.IntervalPriceInfo;
import com.elbezo.shareparking.model.ParkPriceList;
import com.elbezo.shareparking.ui.adapter.IntervalPriceEditAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.WarmTipView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PricesEditActivity extends BaseActivity {

    private WarmTipView tipView;
    private ListLayout busyList;
    private ListLayout freeList;
    private TextView busyCapView;
    private TextView freeCapView;
    /**
     * Each adapter stays null until a reply contains rows of that kind, and buildPricesJson treats
     * null as an empty section.
     */
    private IntervalPriceEditAdapter busyAdapter;
    private IntervalPriceEditAdapter freeAdapter;
    /**
     * Read from the "id" extra and sent as spaceId when saving.
     */
    private long spaceId;
    /**
     * Used only to fetch the price rules.
     */
    private long parkId;
    /**
     * Starts as the caller's selection and pre-fills rows by id. buildPricesJson replaces it with
     * the rows it has checked, and finishWithResult returns it.
     */
    private ArrayList<IntervalPriceInfo> intervalPrices;
    private View busyTitleView, freeTitleView;
    private View dividerView;

    /**
     * The extra keys must match the ones read in initData.
     */
    public static Intent newIntent(Context mContext, long spaceId, long parkId, ArrayList<IntervalPriceInfo> prices) {
        Intent intent = new Intent(mContext, PricesEditActivity.class);
        intent.putExtra("id", spaceId);
        intent.putExtra("parkId", parkId);
        intent.putExtra("prices", prices);
        return intent;
    }


    private void finishWithResult() {
        Intent intent = new Intent();
        // At this point intervalPrices holds the rows checked by the save that just succeeded.
        intent.putExtra("data", intervalPrices);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void savePrices() {
        String prices = buildPricesJson();
        // An empty string only comes back when a row failed the range check, because a valid
        // result is at least "[]", and the toast has already been shown.
        if (TextUtils.isEmpty(prices)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("prices", prices);
        params.put("spaceId", spaceId + "");
        sendRequest(ApiEndpoints.listingPriceEditUrl, params, "数据保存中");
    }


    private void loadPriceDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", parkId + "");
        // The request shows no progress tip, and the reply is handled in onRequestSuccess.
        sendRequestWithoutTip(ApiEndpoints.spaceParkPriceUrl, params);
    }

    /**
     * Checks busy rows, then free rows. Each input is parsed, with blank or unparsable text
     * counting as 0, rounded to two decimals, written back to the row and multiplied by 100. A row
     * is accepted only when that value lies within priceRangeFrom..priceRangeTo, both ends
     * included. The first out-of-range row stops its section and makes the method return "" after
     * a toast. For example, input 12.5 becomes 1250, which is accepted for a range of 1000..2000.
     */
    private String buildPricesJson() {
        JsonArray priceArray = new JsonArray();
        ArrayList<IntervalPriceInfo> newPriceInfos = new ArrayList<>();
        boolean flag = true;
        if (busyAdapter != null && busyAdapter.getItems() != null &&
                busyAdapter.getItems().size() > 0) {
            int bl = busyAdapter.getItems().size();
            for (int i = 0; i < bl; i++) {
                IntervalPriceInfo temp = busyAdapter.getItems().get(i);
                String inputStr = TextUtils.isEmpty(temp.input) ? "0" : temp.input;
                double input = 0;
                try {
                    input = Double.valueOf(inputStr);
                } catch (Exception e) {

                }

                input = ArithUtils.round(input, 2);
                // The rounded text is written back even if a later row fails the check.
                busyAdapter.getItems().get(i).input = String.valueOf(input);

                long tempPrice = Math.round(input * 100);
                if (tempPrice >= temp.priceRangeFrom && tempPrice <= temp.priceRangeTo) {
                    JsonObject priceObj = new JsonObject();
                    priceObj.addProperty("parkPriceId", temp.id);
                    priceObj.addProperty("price", tempPrice);//转成低位表示
                    priceArray.add(priceObj);
                    // spacePrice is set on the adapter's own row object, so the list and
                    // newPriceInfos share it.
                    temp.spacePrice = tempPrice;
                    newPriceInfos.add(temp);
                } else {
                    flag = false;
                    break;
                }
            }
        }
        // This section still runs after a busy row has failed, but its result is thrown away by
        // the flag check below.
        if (freeAdapter != null && freeAdapter.getItems() != null &&
                freeAdapter.getItems().size() > 0) {
            int fl = freeAdapter.getItems().size();
            for (int i = 0; i < fl; i++) {
                IntervalPriceInfo temp = freeAdapter.getItems().get(i);
                String inputStr = TextUtils.isEmpty(temp.input) ? "0" : temp.input;
                double input = 0;
                try {
                    input = Double.valueOf(inputStr);
                } catch (Exception e) {

                }

                input = ArithUtils.round(input, 2);
                freeAdapter.getItems().get(i).input = String.valueOf(input);

                long tempPrice = Math.round(input * 100);
                if (tempPrice >= temp.priceRangeFrom && tempPrice <= temp.priceRangeTo) {
                    JsonObject priceObj = new JsonObject();
                    priceObj.addProperty("parkPriceId", temp.id);
                    priceObj.addProperty("price", tempPrice);//转成低位表示
                    priceArray.add(priceObj);
                    temp.spacePrice = tempPrice;
                    newPriceInfos.add(temp);
                } else {
                    flag = false;
                    break;
                }
            }
        }

        if (!flag) {
            ToastUtils2.showToast(this, "设置价格必须在指定价格范围内");
            return "";
        }
        // Only reached when every row is in range, so the caller never gets a rejected price.
        intervalPrices = newPriceInfos;//更新选中的值
        return priceArray.toString();
    }

    /**
     * For each rule row, restores the caller's earlier price by matching id, falling back to
     * priceRangeTo when there is none or it is not positive. It formats that price into the
     * editable input and files the row by type: 1 is busy, 0 is free, and any other type is
     * dropped. For caps, the last row seen for each type and nightDay wins. For example, a busy
     * row with nightDay 1 and cappedAmount 3000 sets busyNightCap to 3000.
     */
    private void showPriceList(ParkPriceList priceList) {
        showWarmTip(priceList.busyDay, priceList.freeDay);
        if (priceList.price != null && priceList.price.size() > 0) {
            int ll = priceList.price.size();
            List<IntervalPriceInfo> busyPrices = new ArrayList();
            List<IntervalPriceInfo> freePrices = new ArrayList();
            long busyNightCap = 0, busyDayCap = 0;
            long freeNightCap = 0, freeDayCap = 0;

            for (int i = 0; i < ll; i++) {
                IntervalPriceInfo temp = priceList.price.get(i);
                if (intervalPrices != null && intervalPrices.size() > 0) {
                    int price_index = intervalPrices.size();
                    for (int k = 0; k < price_index; k++) {
                        // Linear search for each row, where the first entry with the same id wins.
                        if (temp.id == intervalPrices.get(k).id) {
                            temp.spacePrice = intervalPrices.get(k).spacePrice;
                            break;
                        }
                    }
                }
                // Rows with no saved price show the top of their allowed range.
                if (temp.spacePrice <= 0) {
                    temp.spacePrice = temp.priceRangeTo;
                }
                temp.input = AppHelper.formatUnitPrice(temp.unitMinute, temp.spacePrice, false, false);
                if (1 == temp.type) {
                    busyPrices.add(temp);
                    if (1 == temp.nightDay) {
                        busyNightCap = temp.cappedAmount;
                    } else {
                        busyDayCap = temp.cappedAmount;
                    }
                } else if (temp.type == 0) {
                    freePrices.add(temp);
                    if (1 == temp.nightDay) {
                        freeNightCap = temp.cappedAmount;
                    } else {
                        freeDayCap = temp.cappedAmount;
                    }
                }
            }

            // An empty section hides its list and title, and its adapter is left unchanged.
            if (busyPrices.size() > 0) {
                busyAdapter = new IntervalPriceEditAdapter(this, busyPrices);
                busyList.setAdapter(busyAdapter);
                busyList.setVisibility(View.VISIBLE);
                busyTitleView.setVisibility(View.VISIBLE);
            } else {
                busyList.setVisibility(View.GONE);
                busyTitleView.setVisibility(View.GONE);
            }

            if (freePrices.size() > 0) {
                freeAdapter = new IntervalPriceEditAdapter(this, freePrices);
                freeList.setAdapter(freeAdapter);
                freeList.setVisibility(View.VISIBLE);
                freeTitleView.setVisibility(View.VISIBLE);
            } else {
                freeList.setVisibility(View.GONE);
                freeTitleView.setVisibility(View.GONE);
            }

            // The divider only appears when both sections are visible.
            if (freePrices.size() > 0 && busyPrices.size() > 0) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }

            busyCapView.setText(AppHelper.formatCapText(busyDayCap, busyNightCap));
            freeCapView.setText(AppHelper.formatCapText(freeDayCap, freeNightCap));
        } else {
            // A reply with no rows only shows a toast, so the sections keep their previous
            // visibility.
            ToastUtils2.showToast(this, "获取数据失败");
        }
    }

    private void showWarmTip(List<Integer> busyDay, List<Integer> freeDay) {
        String tip = AppHelper.formatBusyAndIdle(busyDay, freeDay);
        // The tip is hidden whenever the formatter returns empty text.
        if (TextUtils.isEmpty(tip)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setContent(tip);
        }
    }

    private void initData() {
        setTitle("价格设置");
        spaceId = getIntent().getLongExtra("id", 0);
        parkId = getIntent().getLongExtra("parkId", 0);
        // This may be null when the caller passed no prices, and showPriceList then uses the range
        // tops.
        intervalPrices = (ArrayList<IntervalPriceInfo>) getIntent().getSerializableExtra("prices");
        loadPriceDetail();
    }

    private void initViews() {
        tipView = (WarmTipView) findViewById(R.id.tv_tip);
        busyList = (ListLayout) findViewById(R.id.layout_busy_list);
        freeList = (ListLayout) findViewById(R.id.layout_free_list);
        busyCapView = (TextView) findViewById(R.id.tv_busy_cap);
        freeCapView = (TextView) findViewById(R.id.tv_free_cap);
        freeList.setShowDivider(false);
        busyList.setShowDivider(false);

        busyTitleView = findViewById(R.id.layout_busy_title);
        freeTitleView = findViewById(R.id.layout_free_title);
        dividerView = findViewById(R.id.divider_price);

        // Everything stays hidden until the price reply decides what to show.
        busyTitleView.setVisibility(View.GONE);
        freeTitleView.setVisibility(View.GONE);
        busyList.setVisibility(View.GONE);
        freeList.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_edit_price_layout);
        initViews();
        // Runs after initViews, because initData starts the request whose reply writes into those
        // views.
        initData();
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_save;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the save item triggers validation and posting, and super's result is returned for
        // every item.
        if (item.getItemId() == R.id.action_save) {
            savePrices();
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onRequestError(String url, int code, String msg, String errorResponse, Object... args) {
        super.onRequestError(url, code, msg, errorResponse, args);
        // A load failure shows the first non-empty text among msg, errorResponse and the fallback,
        // while a save failure always shows a fixed message.
        if (ApiEndpoints.spaceParkPriceUrl.equals(url)) {
            ToastUtils2.showToast(this, AppHelper.firstNotEmpty(msg, errorResponse, "获取数据失败"));
        } else if (ApiEndpoints.listingPriceEditUrl.equals(url)) {
            ToastUtils2.showToast(this, "保存失败");
        }
    }

    @Override
    public void onRequestSuccess(String url, String responseString, Object... args) {
        super.onRequestSuccess(url, responseString, args);
        if (ApiEndpoints.spaceParkPriceUrl.equals(url)) {
            ParkPriceList priceList = JsonUtils.fromJson(responseString, ParkPriceList.class);
            // A reply that does not parse into ParkPriceList gives null and the load-failure
            // toast.
            if (priceList != null) {
                showPriceList(priceList);
            } else {
                ToastUtils2.showToast(PricesEditActivity.this, "获取数据失败");
            }
        } else if (ApiEndpoints.listingPriceEditUrl.equals(url)) {
            ToastUtils2.showToast(PricesEditActivity.this, "保存成功");
            // The screen closes only after the server confirms the save, so a failed save leaves
            // the user's edits in place.
            finishWithResult();
        }
    }
}
