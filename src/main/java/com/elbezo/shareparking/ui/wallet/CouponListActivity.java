/*
 * BaseRecyclerListActivity drives the paging. This class sends the coupon request from resetPage
 * using the base class's getRequestParams, and merges each reply into the adapter according to
 * currentPage. Page 1 replaces the items and later pages append to them. An empty or unparsable
 * reply clears the list only on page 1.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerListActivity;
import com.elbezo.shareparking.model.CouponList;
import com.elbezo.shareparking.ui.adapter.CouponListAdapter;
import com.elbezo.shareparking.utils.JsonUtils;

/**
 * The user's coupons that can still be used, page by page.
 */
public class CouponListActivity extends BaseRecyclerListActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CouponListActivity.class);
    }

    private CouponListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("优惠券");
        adapter = new CouponListAdapter(this, 0);
        setListAdapter(adapter, false);
        autoRefresh();
    }

    @Override
    public void resetPage() {
        super.resetPage();
        // The base resetPage runs before the request is built, so getRequestParams reflects the
        // reset page.
        sendRequestWithoutTip(ApiEndpoints.couponNewListUrl, getRequestParams());
    }

    @Override
    public void onRequestSuccess(String apiName, String result, Object... args) {
        super.onRequestSuccess(apiName, result, args);
        if (ApiEndpoints.couponNewListUrl.equals(apiName)) {
            CouponList coupons = JsonUtils.fromJson(result, CouponList.class);
            if (coupons == null || coupons.list == null || coupons.list.isEmpty()) {
                // Only page 1 clears, so an empty later page keeps the coupons already loaded.
                if (currentPage == 1) {
                    adapter.clearItems();
                }
                // An empty reply reports a total of 0 with the empty mode and its message.
                updateList(0, MODE_EMPTY, "暂无可用优惠券");
            } else {
                if (currentPage == 1) {
                    adapter.replaceItems(coupons.list);
                } else {
                    adapter.addItems(coupons.list);
                }
                // A filled reply passes the server's total with the refresh mode and no message.
                updateList(coupons.total, MODE_REFRESH, null);
            }
        }
    }
}
