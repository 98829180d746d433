/*
 * Shows a bottom-sheet picker of months for renewing a monthly rental. setDetail must run before
 * show: it appends up to twelve month tiles, each tagged with its month's last day as yyyy-MM-dd,
 * enables those at or after the current rental end, and selects the first enabled one as the
 * default. Taps move the selectedStart/selectedEnd range, limited by crossEnd when cross-month
 * choice is on, and setSelectedRange can preset it. Confirm turns the range into a start day and
 * an end day for the listener.
 */
package com.elbezo.shareparking.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.MonthRentDetail;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.views.GridRadioGroup;

import java.util.Calendar;
import java.util.Date;

/**
 * 包月租期选择框
 *
 */
public class MonthRentChooseDialog implements View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private GridRadioGroup monthGroup;
	private MonthRentChooseListener listener;
	private LayoutInflater inflater;
	/**
	 * selectedStart and selectedEnd are tile tags (month-end dates) that bound the inclusive
	 * highlighted range. Both stay null until setDetail finds an enabled tile or setSelectedRange
	 * runs.
	 */
	private String selectedStart;
	private String selectedEnd;
	/**
	 * The latest tag that a cross-month tap inside the range may trim selectedEnd to. setDetail
	 * sets it, and confirm reports nothing while it is empty.
	 */
	private String crossEnd;
	/**
	 * The current rental's end date, parsed in setDetail; confirm derives the renewal start day
	 * from it.
	 */
	private Date endDate;
	/**
	 * True only when the order's flag is 1 and its end date is before today's server date;
	 * otherwise taps move only the end.
	 */
	private boolean isCrossMonth;
	/**
	 * Tag of the default tile. A selection starting after it shows the renewal tip and is reported
	 * as a renewal.
	 */
	private String baseMonth;
	private TextView renewalTipView;

	View.OnClickListener monthClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabled tiles, months before the rental end, ignore taps.
			if (!v.isEnabled()) {
				return;
			}
			// 单月不修改，跨月多选
			String day = v.getTag().toString();
			int childCount = monthGroup.getChildCount();

			// A tap before the range moves the start, and a tap after it moves the end. A tap
			// inside the range trims the end to that tile if it lies before crossEnd; otherwise
			// the range collapses to that one tile. Example: with tiles 2 to 4 selected, tapping 1
			// selects 1 to 4, and then tapping 5 selects 1 to 5.
			if (isCrossMonth) {
				if (compareDay(day,selectedStart) || compareDay(selectedEnd,day)) {//点的是首末
					if (compareDay(day,selectedStart)) {//与开始比
						selectedStart = day;
					} else if (compareDay(selectedEnd,day)) {//与结束比
						selectedEnd = day;
					}
				} else if (compareDay(crossEnd,day)){
					selectedEnd = day;
				} else{
					selectedStart = day;
					selectedEnd = day;
				}
			} else {
				// Without cross-month choice only the end follows the tap; the start stays where
				// setDetail or setSelectedRange put it.
				selectedEnd = day;
			}
			// Re-highlights every tile: a tile is selected exactly when its tag is neither before
			// selectedStart nor after selectedEnd, so both ends count as inside.
			for (int i = 0; i < childCount; i++) {
				View child = monthGroup.getChildAt(i);
				String month = child.getTag().toString();
				if ( compareDay(month,selectedStart) || compareDay(selectedEnd,month)) {
					child.setSelected(false);
				} else {
					child.setSelected(true);
				}
			}

			if (compareDay(baseMonth,selectedStart)) {
				renewalTipView.setVisibility(View.VISIBLE);
			} else {
				renewalTipView.setVisibility(View.GONE);
			}

		}

	};


	/**
	 * Argument order matters: every caller passes the candidate earlier date first, as the
	 * parameter names show.
	 */
	private boolean compareDay(String small,String big){
		return DateTimeUtils.isBeforeWithPattern(small,big,"yyyy-MM-dd");
	}

	/**
	 * 包月租期选择框
	 *
	 * @param context
	 */
	public MonthRentChooseDialog(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.month_rent_choose_month_layout, null);// 获取布局
		View choiceView = contentView.findViewById(R.id.tv_cancel);
		choiceView.setOnClickListener(this);
		choiceView = contentView.findViewById(R.id.btn);
		choiceView.setOnClickListener(this);
		monthGroup = (GridRadioGroup) contentView.findViewById(R.id.layout_months);
		this.renewalTipView = (TextView) contentView.findViewById(R.id.tv_renewal_tip);

		// 对话框
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(contentView);// 把布局添加到对话框
		Window window = dialog.getWindow();// 获取对窗口对象
		WindowManager.LayoutParams lp = window.getAttributes();// 获取窗口参数对象
		window.setGravity(Gravity.BOTTOM);// 设置显示位置
		int[] size = ScreenUtils.getScreenSize(context);
		lp.width = size[0];// 设置宽度
		window.setAttributes(lp);// 设置生效
        window.setWindowAnimations(R.style.dialog_bottom_animation);
		this.inflater = LayoutInflater.from(context);

	}

	public void dismiss() {
		dialog.dismiss();
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Sets the enabled state on the view and its direct children only and leaves deeper
	 * descendants unchanged; monthClickListener checks the tile's own flag.
	 */
	private void setChildrenEnabled(View parent,boolean enable) {
		parent.setEnabled(enable);
		if (parent instanceof ViewGroup) {
			ViewGroup parentGroup = (ViewGroup) parent;
			for (int i = 0; i < parentGroup.getChildCount(); i++) {
				parentGroup.getChildAt(i).setEnabled(enable);
			}
		}
	}

	public void setSelectedRange(String start, String end) {
		// 根据传递的时间内，选择对应开始end ，需要注意！！开始day获取对应月的最后一天
		Date date = DateTimeUtils.parseDateOrDefault(start, "yyyy-MM-dd", null);
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			StringBuilder sb = new StringBuilder();
			String month = DateTimeUtils.formatDate(cal.getTime(), "yyyy-MM-");
			sb.append(month).append(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			start = sb.toString();
		} else {
			start = "";
		}

		if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
			return;
		}

		selectedStart = start;
		selectedEnd = end;
		for (int i = 0; i < monthGroup.getChildCount(); i++) {
			View child = monthGroup.getChildAt(i);
			String month = child.getTag().toString();
			// Only enabled tiles are updated; disabled ones keep their current selected state.
			if (child.isEnabled()) {
				// 在这两月之间的
				if ((compareDay(selectedStart,month)
						&& compareDay(month,selectedEnd))
						|| selectedStart.equals(month)
						|| selectedEnd.equals(month)) {
					child.setSelected(true);
				} else {
					child.setSelected(false);
				}
			}

		}
	}

	/**
	 * 设置订单情况
	 *
	 * @param info
	 */
	public void setDetail(MonthRentDetail info) {
		// Tiles are appended to monthGroup without clearing it, so defaultIndex and the last-child
		// lookup below depend on the group holding only the tiles from this call.
		if (info == null || TextUtils.isEmpty(info.endDate)) {
			return;
		}

		// 初始化新的包月选择列表
		Date end = DateTimeUtils.parseDateOrDefault(info.endDate,
				"yyyy-MM-dd", null);
		if (end != null) {
			endDate = end;
			isCrossMonth = 1 == info.isCrossMonth;

			Calendar endCal = Calendar.getInstance();
			endCal.setTime(end);
			String endMonth = DateTimeUtils.formatDate(endCal.getTime(),"yyyy-MM");

			Calendar curCal = Calendar.getInstance();
			Date curDate = new Date(MyApplication.getInstance().getServerTime());
			curCal.setTime(curDate);
			String curMonth = DateTimeUtils.formatDate(curCal.getTime(),"yyyy-MM");
			String curDay = DateTimeUtils.formatDate(curCal.getTime(),"yyyy-MM-dd");
			// Cross-month choice stays on only while the rental end is before today's server date;
			// an order still running can only move the end.
			if (info.isCrossMonth == 1 && !compareDay(info.endDate,curDay)){
				isCrossMonth = false;//不能跨月
			}

			// curCal now points at the first of the current month and is the base for both the
			// upper bound and crossEnd.
			curCal.set(Calendar.DAY_OF_MONTH,curCal.getActualMinimum(Calendar.DAY_OF_MONTH));
			Calendar calStart = Calendar.getInstance();
			calStart.setTime(new Date(MyApplication.getInstance().getServerTime()));

			if (DateTimeUtils.isBeforeWithPattern(curMonth,endMonth,"yyyy-MM")){//到期时间大于当前月份，开始时间为下月一号
				calStart.add(Calendar.MONTH, 1);
			} else if (endCal.get(Calendar.DAY_OF_MONTH) < endCal.getActualMaximum(Calendar.DAY_OF_MONTH)){//本月-31号，开始时间等于到期时间
				calStart.setTime(end);
			}else{//本月末一天，开始时间为下月1号
				// Shifts endCal itself; endMonth was formatted earlier and is not affected.
				endCal.add(Calendar.MONTH,1);
				calStart.setTime(endCal.getTime());
			}
			calStart.set(Calendar.DAY_OF_MONTH, calStart.getActualMinimum(Calendar.DAY_OF_MONTH));


			Calendar maxCal = Calendar.getInstance();
			// Sets the upper bound. If the end month is before the current month, the bound is the
			// end plus extendMonthNum months; otherwise it is the current month plus
			// extendMonthNumFromNow minus one, so a value of 3 covers the current month and the
			// next two. The day is then reset to 1 so only months count.
			if (DateTimeUtils.isBeforeWithPattern(endMonth,curMonth,"yyyy-MM")) {//过期了
				maxCal.setTime(end);
				calStart.set(Calendar.DAY_OF_MONTH, calStart.getActualMinimum(Calendar.DAY_OF_MONTH));
				maxCal.add(Calendar.MONTH,info.extendMonthNum);//可续费最大月数
			} else {
				maxCal.setTime(curCal.getTime());
				calStart.set(Calendar.DAY_OF_MONTH, calStart.getActualMinimum(Calendar.DAY_OF_MONTH));
				maxCal.add(Calendar.MONTH,info.extendMonthNumFromNow-1);//可选月数
			}
			maxCal.set(Calendar.DAY_OF_MONTH,maxCal.getActualMinimum(Calendar.DAY_OF_MONTH));

			LogUtils.debug("maxCal==>"+ DateTimeUtils.formatDateTime(maxCal.getTime()));
			int count = 0;
			int defaultIndex = -1;
			String startMonth = DateTimeUtils.formatDate(calStart.getTime(),"yyyy-MM");
			String maxMonthStr = DateTimeUtils.formatDate(maxCal.getTime(),"yyyy-MM");
			// Adds one tile per month from the start month through the bound month, at most 12.
			// Example: if the end is partway through the current month and extendMonthNumFromNow
			// is 3, the start and bound span the current month and the next two, giving three
			// tiles; the first is enabled and becomes the default.
			while (!DateTimeUtils.isBeforeWithPattern(maxMonthStr,startMonth,"yyyy-MM") && count < 12) {

				LogUtils.debug("cal===>"+ DateTimeUtils.formatDateTime(calStart.getTime()));
				View monthEntryLayout = inflater
						.inflate(R.layout.month_rent_month_item,
								null);
				TextView tvYear = (TextView) monthEntryLayout
						.findViewById(R.id.tv_year);
				TextView tvMonth = (TextView) monthEntryLayout
						.findViewById(R.id.tv_month);
				int month = calStart.get(Calendar.MONTH) + 1;
				StringBuilder sb = new StringBuilder();
				// The tag is the month's last day in yyyy-MM-dd form, matching the strings that
				// setSelectedRange and compareDay work with.
				String monthDate = DateTimeUtils.formatDate(calStart.getTime(), "yyyy-MM-");
				sb.append(monthDate).append(calStart.getActualMaximum(Calendar.DAY_OF_MONTH));

				// 月份
				tvMonth.setText(month + "月");
				// Only January tiles show the year, marking where the year turns over.
				if (month == 1) {
					tvYear.setText(calStart.get(Calendar.YEAR) + "年");
					tvYear.setVisibility(View.VISIBLE);
				} else {
					tvYear.setVisibility(View.GONE);
				}
				// 日期
				monthEntryLayout.setTag(sb.toString());

				// Every tile starts disabled and unselected; the checks below decide its final
				// enabled state.
				setChildrenEnabled(monthEntryLayout,false);
				monthEntryLayout.setSelected(false);
				monthEntryLayout.setOnClickListener(monthClickListener);
				monthGroup.addView(monthEntryLayout);


				String calMonth = DateTimeUtils.formatDate(calStart.getTime(),"yyyy-MM");
				// Months before the end month stay disabled. The end month is enabled only when
				// the end is not its last day, and later months are enabled. The first enabled
				// tile becomes defaultIndex.
				if (DateTimeUtils.isBeforeWithPattern(calMonth,endMonth,"yyyy-MM")) {//不可选
					setChildrenEnabled(monthEntryLayout,false);
				} else if (calMonth.equals(endMonth)){//在当月内
					if (endCal.get(Calendar.DAY_OF_MONTH) >= endCal.getActualMaximum(Calendar.DAY_OF_MONTH)){//当月末一天，不可选
						setChildrenEnabled(monthEntryLayout,false);
					}else {
						//当月不是末一天，可选
						setChildrenEnabled(monthEntryLayout,true);
						if (defaultIndex<0){
							defaultIndex = count;
						}
					}
				} else {
					//可选
					setChildrenEnabled(monthEntryLayout,true);
					if (defaultIndex<0){
						defaultIndex = count;
					}
				}

				count++;

				calStart.add(Calendar.MONTH,1);
				startMonth = DateTimeUtils.formatDate(calStart.getTime(),"yyyy-MM");
			}

			// If no tile is enabled, the selection fields stay unset and confirm reports nothing.
			if (defaultIndex>=0){

				View monthEntryLayout = monthGroup.getChildAt(defaultIndex);

				monthEntryLayout.setSelected(true);
				this.selectedStart = monthEntryLayout.getTag().toString();
				this.selectedEnd = monthEntryLayout.getTag().toString();

				baseMonth = selectedStart;

				// Flag 0 limits crossEnd to the default tile. Flag 1 sets it to the last day of
				// the month crossNum months after the current one (a negative value counts as 0),
				// pulled back to the last tile's tag if that is earlier. Both branches read
				// info.isCrossMonth, not the adjusted field, so crossEnd is set even when taps run
				// in single-month mode. Any other flag leaves it unset.
				if (info.isCrossMonth == 0){
					if (monthGroup.getChildCount() > defaultIndex){
						this.crossEnd = monthGroup.getChildAt(defaultIndex).getTag().toString();//只能选一个月
					}
				}else if (1 == info.isCrossMonth){
					if (monthGroup.getChildCount() > defaultIndex){//如果当前至少又可选月
						View lastChild = monthGroup.getChildAt(monthGroup.getChildCount()-1);
						String endDay = lastChild.getTag().toString();
						//根据设置的跨月数，确定最大跨月日期
						int crossInt = info.crossNum<0?0:info.crossNum;
						curCal.add(Calendar.MONTH,crossInt);
						crossEnd = DateTimeUtils.formatDate(curCal.getTime(),"yyyy-MM-") + curCal.getActualMaximum(Calendar.DAY_OF_MONTH);//跨月日期
						if (compareDay(endDay,crossEnd)){
							crossEnd = endDay;//可选项结束日期小于最大跨月日，则取可选项;
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				dismiss();
				if (listener != null) {
					listener.onCancel();
				}
				break;
			case R.id.btn:
				// The dialog closes before the checks, so confirming an incomplete selection just
				// closes it without a callback.
				dismiss();
				if (listener != null && !TextUtils.isEmpty(this.selectedStart) && !TextUtils.isEmpty(this.selectedEnd) && !TextUtils.isEmpty(this.crossEnd) && !TextUtils.isEmpty(this.baseMonth)) {
					Calendar cal =  Calendar.getInstance();

					Date start = DateTimeUtils.parseDateOrDefault(this.selectedStart, "yyyy-MM-dd", null);
					if (start == null || endDate == null) {
						return;
					}
					cal.setTime(start);

					String endMonth  = DateTimeUtils.formatDate(endDate,"yyyy-MM");//原到期月
					String startMonth  = DateTimeUtils.formatDate(cal.getTime(),"yyyy-MM");//续费选中的开始月
					String newStartTime ;
					// If the chosen first month is the month the rental ends in, the renewal
					// starts the day after endDate, zero-padded (day 5 becomes 05). That tile is
					// enabled only when endDate is not its month's last day, so the next day stays
					// in the same month. Otherwise the renewal starts on the first of the chosen
					// month.
					if (endMonth.equals(startMonth)){
						//原到期月=开始月，续费时间 = 原到期日+1
						cal.setTime(endDate);
						cal.add(Calendar.DAY_OF_MONTH,1);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						newStartTime = startMonth+"-"+ (day>9 ? day :  "0" + day);
					}else {//当前月份的1号
						newStartTime = startMonth+"-"+"01";
					}
					// The end passed on is the last selected tile's month-end tag; the flag is
					// true when the range starts after the default tile.
					listener.onConfirm(newStartTime, this.selectedEnd,compareDay(baseMonth,selectedStart));
				}
				break;
		}
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void setOnDialogClickListener(MonthRentChooseListener listener) {
		this.listener = listener;
	}

	/**
	 * 选择时间回调监听
	 *
	 */
	public interface MonthRentChooseListener {

		/**
		 * 取消
		 */
		public void onCancel();

		/**
		 * 确定
		 *
		 * @param start
		 * @param end
		 *
		 */
		public void onConfirm(String start, String end,boolean isRenewal);

	}

}
