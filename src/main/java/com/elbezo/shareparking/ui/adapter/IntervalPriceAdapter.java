/*
 * Renders read-only pricing rows, each pairing a time interval with its unit price and an optional
 * cap. Rows whose nightDay is 1 show a fixed "other periods" label instead of times. Other rows
 * show start-end and add the next-day marker when the end is not before the start, as in
 * 22:00-次日07:00. The price text comes from AppHelper.formatUnitPrice, followed by either the cap
 * in yuan or a no-cap note.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.IntervalPriceInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.List;

public class IntervalPriceAdapter extends BaseListAdapter{

	public IntervalPriceAdapter(Context context, List<IntervalPriceInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.share_interval_price_item, null);
		TextView intervalView = (TextView) view.findViewById(R.id.tv_interval);
		TextView priceView = (TextView) view.findViewById(R.id.tv_price);
		IntervalPriceInfo item = (IntervalPriceInfo) getItem(position);
		// 时间
		String start = item.validFrom;
		String end = item.validTo;
		start = TextUtils.isEmpty(start) ? "" : (start.length()>5?start.substring(0,5):start);
		end = TextUtils.isEmpty(end) ? "" : (end.length()>5?end.substring(0,5):end);
		// nightDay 1 marks the catch-all row. Any other value is shown as an explicit time range.
		if (1 != item.nightDay) {
			StringBuffer sb = new StringBuffer(start);
			sb.append("-");
			if (!DateTimeUtils.isBeforeWithPattern(start, end, "HH:mm")) {
				sb.append("次日");
			}
			sb.append(end);
			intervalView.setText(sb.toString());
		}else{
			intervalView.setText("其余时段");
		}
		// 价格
		StringBuffer sb = new StringBuffer();
		// A cappedAmount of 0 or less is treated as no cap.
		if (item.cappedAmount > 0) {
			sb.append(AppHelper.formatUnitPrice(item.unitMinute, item.spacePrice, true,false)).append("(").append(AppHelper.formatYuanString(item.cappedAmount)).append("元封顶)");
		}else{
			sb.append(AppHelper.formatUnitPrice(item.unitMinute, item.spacePrice, true,false)).append("(无封顶)");
		}
		priceView.setText(sb.toString());
		// 如果为第一项，底部加大
		if (position == 0) {
			int dp2px = DensityUtils2.dpToPx(context, 3.5f);
			view.setPadding(0, 0, 0, dp2px);
		}
		// 如果为最后一项，顶部加大
		if (position == getItems().size() - 1) {
			int dp2px = DensityUtils2.dpToPx(context, 3.5f);
			view.setPadding(0, dp2px, 0, 0);
		}
		return view;
	}
}
