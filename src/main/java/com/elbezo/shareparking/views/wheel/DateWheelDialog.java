/*
 * Offers a year, month and day picker bounded by optional start and end dates in yyyy-MM-dd form,
 * defaulting to ten years either side of the current year. initDateRange fixes the limits and the
 * preset. populateWheels then fills the years, then the months for the shown year, then the days
 * for the shown month. Changing the year rebuilds both months and days, and changing the month
 * rebuilds the days. Each rebuild clamps the remembered month or day into the new range and stores
 * what is shown.
 */
package com.elbezo.shareparking.views.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elbezo.shareparking.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期wheel
 */
public class DateWheelDialog extends BaseWheelDialog {
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	// 时间以yyyy-MM-dd格式传入
	private int minYear, maxYear;

	// 这个是默认值
	private int selectedYear, selectedMonth, selectedDay;

	// 考虑到可以传入开始和结束日期，需要单独判断
	private int startMonth = 1, endMonth = 12, startDay = 1, endDay = -1;

	// 当日期滚动的时候要反选，就需要将选中的月份记录下来，以供设置天的时候使用
	private int selectedMonthValue = -1, selectedDayValue = -1;

	/**
	 * 
	 * 初始化datetimepicker
	 * 
	 * @param context
	 * @param startDate
	 *            开始日期--yyyy-MM-dd格式
	 * @param endDate
	 *            结束日期--yyyy-MM-dd格式
	 * @param selectedDate
	 *            已经选中的日期--yyyy-MM-dd格式
	 */
	public DateWheelDialog(Context context, String startDate, String endDate, String selectedDate) {
		super(context);
		initDateRange(startDate, endDate, selectedDate);
		addListeners();
		populateWheels();
	}

	/**
	 * 初始化日期范围
	 */
	private void initDateRange(String startDate, String endDate, String selectedDate) {
		Calendar c = Calendar.getInstance();
		minYear = c.get(Calendar.YEAR) - 10;
		maxYear = c.get(Calendar.YEAR) + 10;

		Date tempStartDate = null;
		if (!TextUtils.isEmpty(startDate)) {
			c.setTime(DateTimeUtils.parseDate(startDate, DATE_PATTERN));
			tempStartDate = c.getTime();
			minYear = c.get(Calendar.YEAR);
			startMonth = c.get(Calendar.MONTH) + 1;
			startDay = c.get(Calendar.DAY_OF_MONTH);
		}

		if (!TextUtils.isEmpty(endDate)) {
			c.setTime(DateTimeUtils.parseDate(endDate, DATE_PATTERN));
			// An end date earlier than the start is replaced by the start, which leaves a one-day
			// range.
			if (tempStartDate != null && c.getTime().before(tempStartDate)) {
				c.setTime(tempStartDate);
			}
			maxYear = c.get(Calendar.YEAR);
			endMonth = c.get(Calendar.MONTH) + 1;
			endDay = c.get(Calendar.DAY_OF_MONTH);
		}

		if (TextUtils.isEmpty(selectedDate)) {
			// 获取当前日期的文本形式
			selectedDate = DateTimeUtils.formatNow(DATE_PATTERN);
		}
		c.setTime(DateTimeUtils.parseDate(selectedDate, DATE_PATTERN));
		selectedYear = c.get(Calendar.YEAR);
		selectedMonth = c.get(Calendar.MONTH) + 1;
		selectedDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 更新日期
	 */
	private void updateDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		// Year items start at minYear, so minYear plus the position gives the year. Month
		// positions map to months 1 to 12 unless this is minYear.
		int yearval = minYear + yearWheel.getCurrentItem();
		int monthVal = monthWheel.getCurrentItem() + 1;

		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the year and month, so a current day such as the 31st cannot
		// roll the calendar into the next month when a shorter month is set.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, yearval);
		calendar.set(Calendar.MONTH, monthVal - 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		int start = 1, end = maxDays;
		if (minYear == yearval) {
			// 当期是最小年
			int sMonth = startMonth;
			// In minYear the month wheel starts at startMonth, so position 2 with startMonth 3 is
			// month 5.
			monthVal = monthWheel.getCurrentItem() + sMonth;
			calendar.set(Calendar.MONTH, monthVal - 1);

			// 月份也是最小月
			if (monthVal == sMonth) {
				start = startDay;
			}
			maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			end = maxDays;
		}

		if (maxYear == yearval) {
			// 当期是最大年
			int eMonth = endMonth;
			end = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

			// 月份也是最大月份
			if (monthVal == eMonth) {
				// endDay applies only when it is positive and below the month's length; otherwise
				// the month's last day is the end.
				if (endDay > 0 && endDay < maxDays) {
					end = endDay;
				} else {
					end = maxDays;
				}
			}
		}

		// 中间年份随意
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(start, end);
		dayWheel.setAdapter(numericWheelAdapter);

		int day = selectedDayValue == -1 ? selectedDay : selectedDayValue;

		// Clamp example: for days 10 to 30, a remembered 5 selects item 0 (day 10), and a
		// remembered 31 selects the last item (day 30).
		if (day < start) {
			dayWheel.setCurrentItem(0);
		} else if (day > end) {
			dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1);
		} else {
			dayWheel.setCurrentItem(day - start);
		}

		// 当day更新后，要重置下selectedDay
		selectedDayValue = dayWheel.getCurrentItem() + start;
	}

	/**
	 * 更新月份
	 */
	private void updateMonths(WheelView yearWheel, WheelView monthWheel) {
		int yearValue = minYear + yearWheel.getCurrentItem();
		int start = 1;
		int end = 12;
		if (minYear == yearValue) {
			start = startMonth;
		}
		if (maxYear == yearValue) {
			end = endMonth;
		}
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(start, end);
		monthWheel.setAdapter(numericWheelAdapter1);

		// The same clamp applies to months: in minYear with startMonth 6, a remembered month 3
		// shows month 6.
		int month = selectedMonthValue == -1 ? selectedMonth : selectedMonthValue;
		if (month < start) {
			monthWheel.setCurrentItem(0);
		} else if (month > end) {
			monthWheel.setCurrentItem(monthWheel.getAdapter().getItemsCount() - 1);
		} else {
			monthWheel.setCurrentItem(month - start);
		}

		// 当selectedMonth更新后，要重置下selectedMonth
		selectedMonthValue = monthWheel.getCurrentItem() + start;
	}

	/**
	 * 年份改变
	 */
	OnWheelChangedListener yearChangeListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// 更新年份，月份会变化
			updateMonths(wheelYear, wheelMonth);
			// 更新月份，天数会变化
			updateDays(wheelYear, wheelMonth, wheelDay);
		}
	};

	/**
	 * 月份改变
	 */
	OnWheelChangedListener monthChangeListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// 更新月份
			updateDays(wheelYear, wheelMonth, wheelDay);
			// This is recorded after updateDays, which has already kept selectedDayValue in range.
			selectedMonthValue = Integer.valueOf(wheel.getAdapter().getItem(wheel.getCurrentItem()));
		}
	};

	/**
	 * 日期改变
	 */
	OnWheelChangedListener dayChangeListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			selectedDayValue = Integer.valueOf(wheel.getAdapter().getItem(wheel.getCurrentItem()));
		}
	};

	private void addListeners() {
		wheelYear.addChangingListener(yearChangeListener);
		wheelMonth.addChangingListener(monthChangeListener);
		wheelDay.addChangingListener(dayChangeListener);
	}

	private void populateWheels() {
		// 填充年份
		populateYears(wheelYear);
		// 填充月份
		updateMonths(wheelYear, wheelMonth);
		// 填充日期
		updateDays(wheelYear, wheelMonth, wheelDay);
	}

	/**
	 * 填充年份
	 */
	private void populateYears(WheelView wheel_year) {
		// 年份适配器
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(minYear, maxYear);
		wheel_year.setAdapter(yearAdapter);
		// There is one year per item from minYear, so the preset year's offset from minYear is its
		// position.
		wheel_year.setCurrentItem(selectedYear - minYear);
	}

	@Override
	protected void initViews(View root) {
		super.initViews(root);

		wheelHour.setVisibility(View.GONE);
		wheelMinute.setVisibility(View.GONE);
	}

	@Override
	protected String getSelectedValue() {
		String year = wheelYear.getAdapter().getItem(wheelYear.getCurrentItem());
		String month = wheelMonth.getAdapter().getItem(wheelMonth.getCurrentItem());
		String day = wheelDay.getAdapter().getItem(wheelDay.getCurrentItem());
		StringBuffer sb = new StringBuffer();
		// NumericWheelAdapter zero-pads single digits, so the result takes yyyy-MM-dd form for
		// four-digit years.
		sb.append(year).append("-").append(month).append("-").append(day);
		return sb.toString();
	}
}
