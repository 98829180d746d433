/*
 * Renders a price table of time ranges, unit prices and caps, and always yields at least one row.
 * The constructor replaces a null or empty list with one placeholder PriceInfo whose id is "-1",
 * and getView draws that placeholder as a blank row. When showUpperBound is set, each price gets a
 * "≤" prefix.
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
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PriceTableAdapter extends BaseListAdapter{
	private boolean showUpperBound = false;

	public PriceTableAdapter(Context context, List<PriceInfo> list,boolean showUpperBound) {
		super(context, list);
		// The replacement happens after super(), so items is assigned on the next line to make the
		// placeholder list the one that getView reads.
		if (list == null || list.size() == 0) {
			list = new ArrayList<PriceInfo>();
			list.add(new PriceInfo("-1"));
		}
		items = list;
		this.showUpperBound = showUpperBound;
	}

	@Override
	public View getView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.park_prices_table_item, null);
		TextView timeView = (TextView) view.findViewById(R.id.tv_time);
		TextView priceView = (TextView) view.findViewById(R.id.tv_price);
		TextView highestPriceView = (TextView) view.findViewById(R.id.tv_highestPrice);
		PriceInfo item = (PriceInfo) getItem(position);
		// "-1" is the id given to the placeholder built in the constructor.
		if ("-1".equals(item.id)) {
			//占位项
			timeView.setText("");
			priceView.setText("");
			highestPriceView.setText("");
		}else{
			String start = item.startTime;
			start = TextUtils.isEmpty(start)?"":(start.length()>5?start.substring(0,5):"");
			String end = item.endTime;
			end = TextUtils.isEmpty(end)?"":(end.length()>5?end.substring(0,5):"");
			if (DateTimeUtils.isBeforeWithPattern(start, end, "HH:mm")) {
				timeView.setText(start+"-"+end);
			}else{
				timeView.setText(start+"-次日"+end);
			}
			priceView.setText((showUpperBound?"≤":"") +AppHelper.formatUnitPrice(item.unitMinutes, item.unitPrice, false, true));
			int highestPrice = item.highestPrice;
			// A cap of 0 or less shows the no-cap text. Otherwise the cents are divided by 100, so
			// 1500 shows the text of 15.0 as divide2 returns it.
			if (highestPrice <= 0) {
				highestPriceView.setText("无封顶");
			}else{
				String highestPriceText = String.valueOf(ArithUtils.divide2(highestPrice, 100, 2));
				highestPriceView.setText(highestPriceText);
			}
		}
		return view;
	}
	
}
