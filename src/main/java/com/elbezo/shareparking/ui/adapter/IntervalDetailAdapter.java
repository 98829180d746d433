/*
 * Renders a read-only list of time intervals, inflating a fresh row for each position for the
 * ListLayout BaseListAdapter. Each row cuts both times to their first five characters. The end
 * time gets a next-day prefix when it is not before the start. Only the first row shows the
 * section title, and only the first and last rows get extra padding.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ListingTimes;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.List;

public class IntervalDetailAdapter extends BaseListAdapter{

	public IntervalDetailAdapter(Context context, List<ListingTimes> list) {
		super(context, list);
	}

	@Override
	public View getView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.share_interval_detail_item, null);
		TextView startView = (TextView) view.findViewById(R.id.tv_start);
		TextView endView = (TextView) view.findViewById(R.id.tv_end);
		TextView titleView = (TextView) view.findViewById(R.id.tv_interval_title);
		if (position == 0) {
			titleView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the title's space, so every row's time columns line
			// up with the first row.
			titleView.setVisibility(View.INVISIBLE);
		}
		ListingTimes item = (ListingTimes) getItem(position);
		String start = item.startTimeStr;
		String end = item.endTimeStr;
		// Keeps "HH:mm" from longer values, so "08:30:00" becomes "08:30". Null or empty becomes
		// "".
		start = TextUtils.isEmpty(start) ? "" : (start.length()>5?start.substring(0,5):start);
		end = TextUtils.isEmpty(end) ? "" : (end.length()>5?end.substring(0,5):end);
		if (DateTimeUtils.isBeforeWithPattern(start, end, "HH:mm")) {
			endView.setText(end);
		}else{
			endView.setText("次日"+end);
		}
		startView.setText(start);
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
