/*
 * Lets the user set a price for each interval within a given range. The price can be typed with at
 * most two decimals, or stepped by ten cents with the minus and plus buttons. The range bounds
 * come from formatting priceRangeFrom and priceRangeTo and are held as whole cents, so every check
 * compares rounded long values. Each text change is copied into the item's input field, which is
 * how entered prices reach callers through getItems.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.IntervalPriceInfo;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.utils.DecimalInputFilter;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;

import java.util.List;

public class IntervalPriceEditAdapter extends BaseListAdapter<IntervalPriceInfo>{
	
	public IntervalPriceEditAdapter(Context context, List<IntervalPriceInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.share_interval_price_edit_item, null);
		TextView intervalView = (TextView) view.findViewById(R.id.tv_interval);
		final EditText inputView = (EditText) view.findViewById(R.id.et_input);
		View reduceView = view.findViewById(R.id.tv_reduce);
		View addView = view.findViewById(R.id.tv_add);
		
		// 设置只能输入两位小数
		inputView.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
		
		IntervalPriceInfo item = (IntervalPriceInfo) getItem(position);
		String start = item.validFrom;
		String end = item.validTo;
		start = TextUtils.isEmpty(start) ? "" : (start.length()>5?start.substring(0,5):start);
		end = TextUtils.isEmpty(end) ? "" : (end.length()>5?end.substring(0,5):end);
		StringBuffer sb = new StringBuffer();
		if (1 != item.nightDay) {
			sb.append(start).append("-").append(end).append(" ");
		}else{
			sb.append("其余时段 ");
		}
		// Both strings are parsed below with Double.valueOf, so formatUnitPrice must return plain
		// numbers here, or building the row throws NumberFormatException.
		String str1 = AppHelper.formatUnitPrice(item.unitMinute,	item.priceRangeFrom, false, false);
		String str2 = AppHelper.formatUnitPrice(item.unitMinute,	item.priceRangeTo, false, false);
		sb.append("(").append(str1).append("-").append(str2).append("元/").append(item.unitMinute).append("分钟)");
		intervalView.setText(sb.toString());
		inputView.setText(item.input);
		// Bounds are held in cents, so "1.50" becomes 150.
		final long low = Math.round(Double.valueOf(str1)*100);
		final long high = Math.round(Double.valueOf(str2)*100);
		reduceView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text that fails to parse, including an empty field, leaves val at 0, so the step
				// starts from 0 cents.
				double val = 0.0f;
				try {
					String trim = inputView.getText().toString().trim();
					val = Double.valueOf(trim);
				} catch (Exception e) {
				}
				long currentPrice = Math.round(val*100);
				// With bounds of 100 and 300 cents, 2.50 gives 250, so 240 passes both checks and
				// 2.40 is shown. 1.05 gives 95, which is below 100, so only the toast appears.
				if (currentPrice - 10 < low ) {
					ToastUtils2.showToast(context, "不能低于最低价格");
				}else{
					// A typed value above the range, such as 3.50 giving 340, is pulled down to
					// the upper bound instead of stepping by ten cents.
					if (currentPrice - 10 > high) {
						//超过最大值则设置为最大值
						inputView.setText(NumberUtils.formatAmount(ArithUtils.divide2(high, 100, 2)));
					}else{
						inputView.setText(NumberUtils.formatAmount(ArithUtils.divide2(currentPrice - 10, 100, 2)));
					}
				}
			}
		});
		addView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float val = 0.0f;
				try {
					String trim = inputView.getText().toString().trim();
					val = Float.valueOf(trim);
				} catch (Exception e) {
				}
				long currentPrice = Math.round(val*100);
				// With an upper bound of 300, 2.95 gives 305 and is refused. A typed value below
				// the range is simply raised by ten cents.
				if (currentPrice + 10 > high ) {
					ToastUtils2.showToast(context, "不能高于最高价格");
				}else{
					inputView.setText(NumberUtils.formatAmount(ArithUtils.divide2(currentPrice + 10, 100, 2)));
				}
			}
		});
		// The watcher is added after the initial setText, so filling the field from item.input
		// does not fire it. Button steps do fire it because they set the text.
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				((IntervalPriceInfo) getItems().get(position)).input = s.toString();
			}
		});
		return view;
	}
	
}
