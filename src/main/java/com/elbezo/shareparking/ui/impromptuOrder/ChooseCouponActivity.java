/*
 * Lets the user pick parking coupons for an impromptu order identified by a trade number and
 * returns the choice to the caller as an activity result. On creation it requests the coupon list
 * and a fee calculation in parallel. The list response is marked against the incoming selection
 * and shown, while every selection change (tapping a coupon via selectCoupon, or the no-coupon
 * header row) triggers a new calculation whose response refreshes the payable and discount
 * amounts. The ids of the last requested calculation are what the submit button hands back.
 */
package com.elbezo.shareparking.ui.impromptuOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.old_BaseRecyclerListActivity;
import com.elbezo.shareparking.model.ChooseParkCouponInfo;
import com.elbezo.shareparking.model.ChooseParkCouponList;
import com.elbezo.shareparking.model.ImpromptuCalculateInfo;
import com.elbezo.shareparking.ui.adapter.ChooseCouponParkListAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.views.recyclerView.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCouponActivity extends old_BaseRecyclerListActivity implements View.OnClickListener{
    /**
     * Request code callers can use when starting this screen for a result; nothing in this class
     * reads it.
     */
    public static final int REQUEST_CHOOSE_COUPON = 11;

    private ChooseCouponParkListAdapter parkListAdapter;
    private String couponIds;
    /**
     * Set on every calculation request, before the response arrives, so submit returns the last
     * requested selection even if that calculation failed.
     */
    private String selectedCouponIds;// 返回
    private String tradeNo;
    private View layoutNoUseCoupon;
    private CheckBox cbNoUse;
    private TextView tvTotalFee;
    private TextView tvDiscount;
    private String couponCodes;

    /**
     * parkId is not used while choosing; it is only read back from the launching intent and echoed
     * in the result on submit.
     */
    public static Intent newIntent(Context context, String couponId,
            String tradeNo, long parkId,String couponCodes) {
        Intent intent = new Intent(context, ChooseCouponActivity.class);
        intent.putExtra("couponIds", couponId);
        intent.putExtra("tradeNo", tradeNo);
        intent.putExtra("parkId", parkId);
        intent.putExtra("couponCodes",couponCodes);
        return intent;
    }

    /**
     * Without a trade number there is nothing to list, so no request is made and the list stays
     * empty. Also runs on each load-more footer.
     */
    private void loadCouponList() {
        if (TextUtils.isEmpty(tradeNo))
            return;

        Map<String, String> params = getRequestParams();
        params.put("tradeNo", tradeNo);
        sendRequestWithoutTip(ApiEndpoints.impromptuNewCouponListByPlateUrl, params);
    }

    /**
     * Uses a fresh map rather than getRequestParams(), unlike the list request. ids may be a
     * bracketed id list, an empty string or the literal "no-coupon".
     */
    private void requestCalculate(String ids) {
        selectedCouponIds = ids;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", tradeNo);
        params.put("couponIds", ids);
        sendRequestWithoutTip(ApiEndpoints.impromptuCalculateV3Url, params);
    }

    /**
     * Pre-selection precedence: a bracketed couponIds wins, then comma-separated couponCodes, then
     * the "no-coupon" sentinel. If none applies, items keep the isSelected value from the server.
     * On page 1 the adapter is replaced, and later pages are appended.
     */
    private void showCoupons(List<ChooseParkCouponInfo> list) {
        if (list == null)
            list = new ArrayList<ChooseParkCouponInfo>();

        String[] selectedIds = null;
        // Strips the first and last characters and splits the rest, e.g. "[3,7]" gives ids "3" and
        // "7". "[]" yields one empty string that matches nothing, so every item becomes
        // deselected.
        if (!TextUtils.isEmpty(couponIds) && couponIds.contains("[")
                && couponIds.contains("]")) {
            selectedIds = couponIds.substring(1, couponIds.length() - 1).split(
                    ",");
        }
        String[] codes = null;
        // Only consulted when couponIds gave no bracketed list. Because of the else-if order,
        // non-empty codes override a "no-coupon" couponIds.
        if(!TextUtils.isEmpty(couponCodes)){
            codes = couponCodes.split(",");
        }

        // 如果是优惠券的话，默认选中
        if (selectedIds != null && selectedIds.length > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                boolean isFound = false;
                // Each id is compared as a string against the item id, so "3" matches id 3; items
                // with no matching id are explicitly set to 0.
                for (int j = 0; j < selectedIds.length; j++) {
                    if (selectedIds[j].equals(String.valueOf(list.get(i).id))) {
                        isFound = true;
                        list.get(i).isSelected = 1;
                    }
                }
                if (!isFound)
                    list.get(i).isSelected = 0;
            }
        }else if(codes!=null && codes.length > 0){
            for (int i=0,size=list.size();i<size;i++){
                boolean isFound = false;
                for(int j=0;j<codes.length;j++){
                    if(codes[j].equals(String.valueOf(list.get(i).code))) {
                        isFound = true;
                        list.get(i).isSelected = 1;
                    }
                }
                if (!isFound) {
                    list.get(i).isSelected = 0;
                }
            }
        }else if ("no-coupon".equals(couponIds)) {
            cbNoUse.setChecked(true);
            for (int i=0,size=list.size();i<size;i++){
                list.get(i).isSelected = 0;
            }
        }

        if (1 == currentPage) {
            parkListAdapter.replaceItems(list);
        } else {
            parkListAdapter.addItems(list);
        }
    }

    /**
     * Shows total minus already paid as the fee, e.g. totalAmount 1000 and paidAmount 300 format
     * 700, followed by the yuan sign.
     */
    private void showAmounts(ImpromptuCalculateInfo info) {
        tvTotalFee.setText(AppHelper.formatYuan(info.totalAmount
                - info.paidAmount)
                + "元");
        tvDiscount.setText(AppHelper.formatYuan(info.discountAmount)
                + "元");
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration(
                (int) (MyApplication.getInstance().getResources()
                        .getDimension(R.dimen.spacing_vertical)));
    }

    /**
     * Paging hook: every time the base list shows its loading footer, the next coupon page is
     * fetched with the same trade number.
     */
    @Override
    protected void showLoadingFooter() {
        super.showLoadingFooter();
        loadCouponList();
    }

    /**
     * The header holds the no-coupon row. cbNoUse is assigned here, and showCoupons, selectCoupon
     * and onClick all dereference it.
     */
    private void initHeader() {
        View header = LayoutInflater.from(this).inflate(
                R.layout.choose_coupon_header, null);
        layoutNoUseCoupon = header.findViewById(R.id.layout_nouse_coupon);
        layoutNoUseCoupon.setOnClickListener(this);
        cbNoUse = (CheckBox)layoutNoUseCoupon.findViewById(R.id.cb);
        addHeaderView(header);
    }

    private void initViews() {
        tvTotalFee = (TextView) findViewById(R.id.tv_total_fee);
        tvDiscount = (TextView) findViewById(R.id.tv_discount);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private void initData() {
        setTitle("选择停车票");
        couponIds = getIntent().getStringExtra("couponIds");
        tradeNo = getIntent().getStringExtra("tradeNo");
        couponCodes = getIntent().getStringExtra("couponCodes");
        parkListAdapter = new ChooseCouponParkListAdapter(this);
        setListAdapter2(parkListAdapter);
        initHeader();
        loadCouponList();
        // Initial fee uses the incoming coupon ids, or an empty string when none were passed.
        requestCalculate(TextUtils.isEmpty(couponIds) ? "" : couponIds);
    }

    /**
     * Empty ids mean nothing is chosen, so the no-coupon box is ticked and the sentinel
     * "no-coupon" is sent instead of an empty list.
     */
    public void selectCoupon(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            cbNoUse.setChecked(false);
        } else {
            cbNoUse.setChecked(true);
            ids = "no-coupon";
        }
        requestCalculate(ids);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            Intent intent = new Intent();
            intent.putExtra("couponIds", selectedCouponIds);
            // totalCount comes from the base list class and is set from the list response's total.
            intent.putExtra("total", totalCount);
            intent.putExtra("tradeNo", tradeNo);
            // Defaults to 0 if the launching intent carried no parkId.
            intent.putExtra("parkId",getIntent().getLongExtra("parkId", 0));
            setResult(RESULT_OK, intent);
            finish();
            break;
        case R.id.layout_nouse_coupon:
            // Acts only when the box is unticked. Tapping an already ticked row does nothing, so
            // it cannot be unticked here; picking a coupon through selectCoupon unticks it.
            if (!cbNoUse.isChecked()) {
                cbNoUse.setChecked(true);
                if (cbNoUse.isChecked()) {
                    for (int i=0;i<parkListAdapter.getItemCount();i++){
                        parkListAdapter.getItems().get(i).isSelected = 0;
                    }
                    parkListAdapter.notifyDataSetChanged();
                }
                requestCalculate("no-coupon");
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_coupon_layout);
        initViews();
        // initViews must run first because responses triggered by initData write into the views it
        // looks up.
        initData();
    }

    @Override
    public void onRequestError(String url, int errorCode, String errorString,
            String api, Object... args) {
        super.onRequestError(url, errorCode, errorString, api, args);
        // A failed list load is rendered as an empty first page, clearing any previous items.
        if (ApiEndpoints.impromptuNewCouponListByPlateUrl.equals(url)) {
            showCoupons(null);
        }
    }

    @Override
    public void onRequestSuccess(String url, String response, Object... args) {
        super.onRequestSuccess(url, response, args);
        if (ApiEndpoints.impromptuNewCouponListByPlateUrl.equals(url)) {
            ChooseParkCouponList list = JsonUtils.parseObject(response,
                    ChooseParkCouponList.class);
            // A null, missing or empty list falls to the empty-state branch with its message;
            // otherwise the server total drives paging.
            if (list != null && list.list != null && list.list.size() != 0) {
                totalCount = list.total;
                showCoupons(list.list);
                updateList(list.total, MODE_REFRESH,null);
            } else {
                showCoupons(null);
                updateList(0, MODE_EMPTY, "暂无可用停车票");
            }
        } else if (ApiEndpoints.impromptuCalculateV3Url.equals(url)) {
            ImpromptuCalculateInfo info = JsonUtils.parseObject(response,
                    ImpromptuCalculateInfo.class);
            // An unparsable calculation response leaves the previous amounts on screen.
            if (info != null) {
                showAmounts(info);
            }
        }
    }
}
