/*
 * Renders the confirmation list of interval prices. Each IntervalPriceInfo row shows a busy-day or
 * idle-day label, the interval and the entered price. Unlike the other interval adapters, it
 * prints start-end without a next-day marker. nightDay rows show the "other periods" label and
 * hide the day type.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.IntervalPriceInfo;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.List;

public class IntervalPriceConfirmAdapter extends BaseListAdapter{

	public IntervalPriceConfirmAdapter(Context context,
			List<IntervalPriceInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.share_interval_price_confirm_item, null);
		TextView typeView = (TextView) view.findViewById(R.id.tv_day_type);
		TextView intervalView = (TextView) view.findViewById(R.id.tv_interval);
		TextView priceView = (TextView) view.findViewById(R.id.tv_price);
		IntervalPriceInfo item = (IntervalPriceInfo) getItem(position);
		// 时间
		String start = item.validFrom;
		String end = item.validTo;
		start = TextUtils.isEmpty(start) ? "" : (start.length()>5?start.substring(0,5):start);
		end = TextUtils.isEmpty(end) ? "" : (end.length()>5?end.substring(0,5):end);
		// 日期类型
		typeView.setText(1 == item.type ? "忙日" :"闲日");
		if (1 != item.nightDay) {
			intervalView.setText(start+"-"+end);
			typeView.setVisibility(View.VISIBLE);
		}else{
			intervalView.setText("其余时段");
			// INVISIBLE keeps the label's width, so the interval column stays aligned with the
			// other rows.
			typeView.setVisibility(View.INVISIBLE);
		}
		// 价格
		priceView.setText(TextUtils.isEmpty(item.input)?"0":(item.input + "元"));
		// 如果为第一项，底部加大
		if (position == 0) {
			int dp2px = DensityUtils2.dpToPx(context, 5);
			view.setPadding(0, 0, 0, dp2px);
		}
		// 如果为最后一项，顶部加大
		if (position == getItems().size() - 1) {
			int dp2px = DensityUtils2.dpToPx(context, 5);
			view.setPadding(0, dp2px, 0, 0);
		}
		return view;
	}
	
}
