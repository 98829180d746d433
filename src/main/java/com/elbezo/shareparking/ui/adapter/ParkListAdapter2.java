/*
 * Renders one row per parking lot with its name, distance, short address, unit price and
 * free-space count. The price comes from the first non-rest price entry and falls back to 15
 * minutes at price 0. Lots whose service status is not 1 hide the price and show a not-open label.
 * Rows for closed or full lots are disabled.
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

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ParkInfo;
import com.elbezo.shareparking.model.PriceInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ParkListAdapter2 extends BaseListAdapter<ParkInfo> {

	public ParkListAdapter2(Context context, List<ParkInfo> parks) {
		super(context, parks);
	}

	@Override
	public View getView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.park_list_item, null);
		TextView nameView = (TextView) view.findViewById(R.id.tv_name);
		TextView distanceView = (TextView) view.findViewById(R.id.tv_distance);
		TextView numberView = (TextView) view.findViewById(R.id.tv_numbers);
		TextView numberNameView = (TextView) view.findViewById(R.id.tv_numbers_title);
		TextView priceView = (TextView) view.findViewById(R.id.tv_price);
		TextView priceUnitView = (TextView) view.findViewById(R.id.tv_price_unit);
		TextView addressView = (TextView) view.findViewById(R.id.tv_address);
		TextView notOpen = (TextView) view.findViewById(R.id.tv_notopen);
		TextView tvPriceUnit = (TextView) view.findViewById(R.id.tv_price_unit1);
		View layoutUnitPrice = view.findViewById(R.id.layout_unit_price);
		ParkInfo park = items.get(position);
		// Null or empty names and addresses show as empty text.
		nameView.setText(TextUtils.isEmpty(park.name) ? "" : park.name);
		distanceView.setText(AppHelper.formatDistance(park.distance));
		addressView.setText(TextUtils.isEmpty(park.shortAddress) ? "" : park.shortAddress);

        // Defaults used when the park has no prices or every entry is a rest period.
        int unitMinutes = 15;
        int unitPrice = 0;
        boolean foundNoRestTimePrice = false;
        ArrayList<PriceInfo> prices = park.prices;
        int priceNum = (prices != null) ? prices.size() : 0;
        int t = 0;

        // Scans in list order and stops at the first entry whose isRest is 0, so a later entry
        // never overrides it. For example, entries with isRest 1, 0, 0 pick the second.
        while (!foundNoRestTimePrice && (t < priceNum)) {
            PriceInfo pi = park.prices.get(t);
            if (pi.isRest == 0) {
                foundNoRestTimePrice = true;
                unitMinutes = pi.unitMinutes;
                unitPrice = pi.unitPrice;
            }
            t++;
        }

        boolean includeSign = false;
        boolean includeZero = false;
        String priceStr = AppHelper.formatUnitPrice(unitMinutes, unitPrice, includeSign, includeZero);
        // The span covers the dot to the end of the string, and start > 0 needs a dot that is not
        // the first character. For a string like "2.5", start is 1 and ".5" is drawn at 20dp.
        // Without a dot the plain string is used.
        int start = priceStr.indexOf(".");
        if (start > 0) {
            SpannableString spanStr = new SpannableString(priceStr);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(20, true);
            spanStr.setSpan(span, start, priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceView.setText(spanStr);
        } else {
            priceView.setText(priceStr);
        }

        // The unit label uses the minutes of the chosen price entry, or 15 when none matched.
        priceUnitView.setText("每" + unitMinutes + "分钟");

		// The space count is written only for open lots. For other statuses the count view keeps
		// whatever the layout holds.
		if (1 == park.parkServiceStatus) {
			numberView.setText(park.availableSpaces + "个");
			priceView.setVisibility(View.VISIBLE);
			priceUnitView.setVisibility(View.VISIBLE);
			layoutUnitPrice.setVisibility(View.VISIBLE);
			notOpen.setVisibility(View.GONE);
		} else {
			priceView.setVisibility(View.GONE);
			priceUnitView.setVisibility(View.GONE);
			layoutUnitPrice.setVisibility(View.GONE);
			notOpen.setVisibility(View.VISIBLE);
		}

		// 空位或禁用状态
		boolean nonAvailable = 1 != park.parkServiceStatus || park.availableSpaces <= 0;
		// A lot is unavailable when its status is not 1 or it has zero or fewer free spaces. Both
		// branches set the enabled state of every text view explicitly.
		if (nonAvailable) {
			priceView.setEnabled(false);
			priceUnitView.setEnabled(false);
			tvPriceUnit.setEnabled(false);
			nameView.setEnabled(false);
			distanceView.setEnabled(false);
			numberView.setEnabled(false);
			numberNameView.setEnabled(false);
			addressView.setEnabled(false);
		} else {
			priceView.setEnabled(true);
			priceUnitView.setEnabled(true);
			tvPriceUnit.setEnabled(true);
			nameView.setEnabled(true);
			distanceView.setEnabled(true);
			numberView.setEnabled(true);
			numberNameView.setEnabled(true);
			addressView.setEnabled(true);
		}

		return view;
	}

}
