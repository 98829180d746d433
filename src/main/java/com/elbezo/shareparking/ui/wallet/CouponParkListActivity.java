/*
 * Follows the same paging pattern as the plain coupon list, against the temporary-parking coupon
 * endpoint. resetPage sends the request with the base class's parameters after the base reset. A
 * reply on page 1 replaces the adapter's items and later pages append to them. An empty or
 * unparsable reply empties the list only on page 1 and shows the empty message.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseRecyclerListActivity;
import com.elbezo.shareparking.model.CouponParkList;
import com.elbezo.shareparking.ui.adapter.CouponParkListAdapter;
import com.elbezo.shareparking.utils.JsonUtils;

/**
 * The user's parking-lot coupons (for paying temporary parking), page by page.
 */
public class CouponParkListActivity extends BaseRecyclerListActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CouponParkListActivity.class);
    }

    private CouponParkListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("停车场优惠券");
        adapter = new CouponParkListAdapter(this);
        setListAdapter(adapter, false);
        autoRefresh();
    }

    @Override
    public void resetPage() {
        super.resetPage();
        // Called after super.resetPage, so the parameters carry the reset page.
        sendRequestWithoutTip(ApiEndpoints.impromptuCouponListUrl, getRequestParams());
    }

    @Override
    public void onRequestSuccess(String apiName, String result, Object... args) {
        super.onRequestSuccess(apiName, result, args);
        if (ApiEndpoints.impromptuCouponListUrl.equals(apiName)) {
            CouponParkList coupons = JsonUtils.fromJson(result, CouponParkList.class);
            if (coupons == null || coupons.list == null || coupons.list.isEmpty()) {
                // A later page with nothing in it keeps the rows already shown, so only page 1
                // clears.
                if (currentPage == 1) {
                    adapter.clearItems();
                }
                updateList(0, MODE_EMPTY, "暂无停车场优惠券");
            } else {
                if (currentPage == 1) {
                    adapter.replaceItems(coupons.list);
                } else {
                    adapter.addItems(coupons.list);
                }
                // Only a reply with items passes the server total; the empty branch always passes
                // 0.
                updateList(coupons.total, MODE_REFRESH, null);
            }
        }
    }
}
