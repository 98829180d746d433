/*
 * Renders one row per parking space with its name, distance and lot name, plus the unit price that
 * applies at the current time of day. It also shows the time until which the space can be used
 * and, if renting has not begun, how long until it starts. Each price entry's daily start and end
 * times are placed on today's date and compared with the time manager's current time.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.PriceInfo;
import com.elbezo.shareparking.model.SpaceInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.Date;
import java.util.List;

public class SpaceListAdapter extends BaseListAdapter<SpaceInfo> {

	public SpaceListAdapter(Context context, List<SpaceInfo> spaces) {
		super(context, spaces);
	}

	@Override
	public View getView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.space_list_item, null);
		TextView nameView = (TextView) view.findViewById(R.id.tv_name);
		TextView distanceView = (TextView) view.findViewById(R.id.tv_distance);
		TextView nearestView = (TextView) view.findViewById(R.id.tv_nearest);
		TextView bigView = (TextView) view.findViewById(R.id.tv_big);
		TextView elecView = (TextView) view.findViewById(R.id.tv_elec);
		TextView priceView = (TextView) view.findViewById(R.id.tv_price);
		TextView priceUnitView = (TextView) view.findViewById(R.id.tv_price_unit);
		TextView parkName = ((TextView) view.findViewById(R.id.tv_park_name));
		TextView tvPriceUnit = (TextView) view.findViewById(R.id.tv_price_unit1);
		View layoutUnitPrice = view.findViewById(R.id.layout_unit_price);
		TextView startTime = ((TextView) view.findViewById(R.id.tv_start_time));
		TextView endTime = ((TextView) view.findViewById(R.id.tv_end_time));

		SpaceInfo space = items.get(position);
		nameView.setText(TextUtils.isEmpty(space.spaceName) ? "" : space.spaceName);
		distanceView.setText(AppHelper.formatDistance(space.distance));
		parkName.setText(!TextUtils.isEmpty(space.parkName) ? space.parkName : "");

		// Fallback of 15 minutes at price 0 when no entry covers the current time.
		int unitMinutes = 15;
		int unitPrice = 0;
		List<PriceInfo> prices = space.price;

		// 用户当前时间
		int priceLen = (prices == null) ? 0 : prices.size();
		// There is no break, so each matching entry overwrites the one before and the last entry
		// whose window contains now wins. Entries missing a start or end time are skipped. So are
		// entries whose times fail to parse, since the null default is returned then.
		for (int i = 0; i < priceLen; i++) {
			PriceInfo priceInfo = space.price.get(i);
			if (TextUtils.isEmpty(priceInfo.startTime) || TextUtils.isEmpty(priceInfo.endTime)) {
				continue;
			}
			Date now = new Date(MyApplication.getTimeManager().getCurrentTime());
			String pre = DateTimeUtils.formatNow("yyyy-MM-dd ");
			Date startDate = DateTimeUtils.parseDateOrDefault(pre + priceInfo.startTime, "yyyy-MM-dd HH:mm:ss", null);
			Date endDate = DateTimeUtils.parseDateOrDefault(pre + priceInfo.endTime, "yyyy-MM-dd HH:mm:ss", null);
			if ((startDate != null) && (endDate != null)) {
				// A normal window has start before end and matches when now is in [start, end).
				// For example, 08:00:00 to 20:00:00 matches at 12:00 but not at 20:00. A window
				// that crosses midnight (start after end) matches when now is at or after start or
				// before end, so 22:00:00 to 06:00:00 matches at 23:00 and 05:00. Equal start and
				// end times match neither branch.
				if (startDate.before(endDate) && (!now.before(startDate)) && now.before(endDate)) {
					// startDate-now-endDate
					unitMinutes = priceInfo.unitMinutes;
					unitPrice = priceInfo.unitPrice;
				} else if (startDate.after(endDate) && (!now.before(startDate) || now.before(endDate))) {
					// now-endDate-startDate|startDate-now
					unitMinutes = priceInfo.unitMinutes;
					unitPrice = priceInfo.unitPrice;
				}
			}
		}

		boolean includeSign = false;
		boolean includeZero = false;
		// As with the lot list, the part from the first dot onward is drawn at 20dp.
		String priceStr = AppHelper.formatUnitPrice(unitMinutes, unitPrice, includeSign, includeZero);
		int start = priceStr.indexOf(".");
		if (start > 0) {
			SpannableString spanStr = new SpannableString(priceStr);
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(20, true);
			spanStr.setSpan(span, start, priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			priceView.setText(spanStr);
		} else {
			priceView.setText(priceStr);
		}

		// 可停至时间
		String tmpDay = DateTimeUtils.formatTimeLabel(space.rentEndTime, false, false);
		// The rent end time becomes a label through formatTimeLabel and gets the "可停至" prefix.
		endTime.setText("可停至" + tmpDay);

		// 可租开始时间在当前时间之后,显示此文案。
		if (space.rentStartTime > MyApplication.getTimeManager().getCurrentTime()) {
			startTime.setVisibility(View.VISIBLE);
			long timeSpace = space.rentStartTime - MyApplication.getTimeManager().getCurrentTime();

			String timeSpaceStr = null;
			// A wait under one hour is shown as whole minutes rounded up, so 90,000 ms gives
			// ceil(1.5) = 2 minutes. A wait of an hour or more shows the formatted start time
			// label instead.
			if (timeSpace < 60 * 60 * 1000) {
				// 小于1小时，显示多少分钟
				int startMinute = (int) Math.ceil(timeSpace / (60.0 * 1000.0));
				timeSpaceStr = startMinute + "分钟";
			} else {
				timeSpaceStr = DateTimeUtils.formatTimeLabel(space.rentStartTime, false, false);
			}
			startTime.setText("(" + timeSpaceStr + "后可用)");
		} else {
			// Spaces that can already be rented hide the start label.
			startTime.setVisibility(View.GONE);
		}

		// The unit label reuses the minutes of the matched price entry, or 15 if none matched.
		priceUnitView.setText("每" + unitMinutes + "分钟");

		return view;
	}

}
