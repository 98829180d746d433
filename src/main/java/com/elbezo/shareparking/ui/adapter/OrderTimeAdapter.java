/*
 * Lists order time entries as title and value rows. A value that contains the service-fee text
 * turns into a link: it gets the service-fee icon on its left and the primary color. Tapping it
 * records a tracking event and opens the extra-charge page in WebActivity.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.model.OrderTimeInfo;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.List;

public class OrderTimeAdapter extends BaseListAdapter<OrderTimeInfo> {

	public OrderTimeAdapter(Context context, List<OrderTimeInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position) {
		View view = getInflater().inflate(R.layout.home_order_time_item, null);
		OrderTimeInfo item = getItem(position);

		((TextView) view.findViewById(R.id.tv_title)).setText(item.title);
		TextView valueView = (TextView) view.findViewById(R.id.tv_value);
		valueView.setText(item.value);
		// The isEmpty check keeps a null value from reaching contains. Rows without the "服务费" text
		// keep plain styling and get no click listener.
		if (!TextUtils.isEmpty(item.value) && item.value.contains("服务费")) {
			valueView.setCompoundDrawablesWithIntrinsicBounds(MyApplication.getAppContext().getResources().getDrawable(R.mipmap.ic_service_fee_question), null, null, null);
			valueView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.colorPrimary));
			// The listener uses the adapter's context both to track the tap and to start the
			// activity, with a fixed page title.
			valueView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.trackEvent(context, R.string.btn_home_overtime_service_charge, null);
					context.startActivity(WebActivity.createIntent(context, ApiEndpoints.additionalChargePageUrl, "停车超时额外服务费"));
				}
			});
		}

		return view;
	}
}
