/*
 * Renders park price rows from PriceInfo, each showing a time range and a unit price with an
 * optional cap. The end gets a next-day marker whenever isBeforeWithPattern does not report the
 * start as before it. The price text starts from AppHelper.formatUnitPrice, and a cap in yuan is
 * appended only when one is set.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.PriceInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class ParkPriceAdapter extends BaseListAdapter{


	public ParkPriceAdapter(Context context, List<PriceInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.park_price_item, null);
		TextView timeView = (TextView) view.findViewById(R.id.tv_time);
		TextView priceView = (TextView) view.findViewById(R.id.tv_price);
		PriceInfo item = (PriceInfo) getItem(position);
		String start = item.startTime;
		start = TextUtils.isEmpty(start)?"":(start.length()>5?start.substring(0,5):"");
		String end = item.endTime;
		end = TextUtils.isEmpty(end)?"":(end.length()>5?end.substring(0,5):"");
		if (DateTimeUtils.isBeforeWithPattern(start, end, "HH:mm")) {
			timeView.setText(start+" - "+end);
		}else{
			timeView.setText(start+" - 次日"+end);
		}
		new DecimalFormat("0.00");
		StringBuffer sb = new StringBuffer(AppHelper.formatUnitPrice(item.unitMinutes, item.unitPrice, true, true));
		if (item.highestPrice > 0) {
			// highestPrice is in cents, so 1500 becomes 15.0 before formatting. A value of 0 or
			// less adds no cap text.
			sb.append("(").append(NumberUtils.formatAmount(item.highestPrice/100.0)).append("元封顶)");
		}
		priceView.setText(sb.toString());
		return view;
	}

	
}
