/*
 * Offers a three-column day, hour and minute picker, bounded by optional start and end times given
 * as yyyy-MM-dd HH:mm text. The inherited wheelYear, wheelMonth and wheelDay fields hold the day,
 * hour and minute columns, and the last two wheels are hidden. initDateRange parses the bounds and
 * the preset, and populateDays fills the day column once. populateHours and populateMinutes
 * rebuild the later columns from the current day and hour, clamping the remembered hour and minute
 * into the new range. Change listeners rerun that chain, and getSelectedValue joins the three
 * picks back into yyyy-MM-dd HH:mm.
 */
package com.elbezo.shareparking.views.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elbezo.shareparking.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期+时间的wheel
 */
public class DateTimeWheelDialog extends BaseWheelDialog {
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	// 时间以yyyy-MM-dd HH:mm格式传入
	private Date startDate, endDate, selectedDate;
	private String startDateText, endDateText, selectedDateText;
	private int startHour, endHour, selectedHour;
	private int startMinute, endMinute, selectedMinute;
	/**
	 * Step between the offered minutes; the four-argument constructor passes 15.
	 */
	private int minuteInterval = 15;
	private int selectedDateIndex = 0;
	/**
	 * -1 means the user has not picked yet, so populateHours and populateMinutes fall back to
	 * selectedHour and selectedMinute from the preset.
	 */
	private int selectedHourValue = -1, selectedMinuteValue = -1;

	/**
	 * 时间可选日期
	 */
	private List<String> dateValues = new ArrayList<String>();

	public DateTimeWheelDialog(Context context, String startDate, String endDate, String selectedDate) {
		this(context, startDate, endDate, selectedDate, 15);
	}

	public DateTimeWheelDialog(Context context, String startDate, String endDate, String selectedDate,
							   int minuteInterval) {
		super(context);
		this.minuteInterval = minuteInterval;
		// initDateRange must run before initWheels, which reads every range field it sets.
		initDateRange(startDate, endDate, selectedDate);
		addListeners(startDate, endDate);
		initWheels();
	}

	private void initDateRange(String startDate, String endDate, String selectedDate) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);

		// A string shorter than the 16-character pattern counts as absent and is replaced by the
		// current year's bounds.
		if (!TextUtils.isEmpty(startDate) && startDate.length() >= DATE_TIME_PATTERN.length()) {
			this.startDate = DateTimeUtils.parseDate(startDate, DATE_TIME_PATTERN);
			c.setTime(this.startDate);
			startHour = c.get(Calendar.HOUR_OF_DAY);
			startMinute = c.get(Calendar.MINUTE);
			startDateText = DATE_FORMAT.format(c.getTime());
		} else {
			this.startDate = DateTimeUtils.parseDateTime(year + "-01-01 00:00");
			// This default text is not in yyyy-MM-dd form, so it matches no dateValues entry. As a
			// result, no start-day hour or minute limit is applied, and startHour and startMinute
			// stay 0.
			startDateText = year + "年01月01日";
		}

		if (!TextUtils.isEmpty(endDate) && endDate.length() >= DATE_TIME_PATTERN.length()) {
			this.endDate = DateTimeUtils.parseDate(endDate, DATE_TIME_PATTERN);
			c.setTime(this.endDate);
			endHour = c.get(Calendar.HOUR_OF_DAY);
			endMinute = c.get(Calendar.MINUTE);
			endDateText = DATE_FORMAT.format(c.getTime());
		} else {
			// The default end is the last minute of the current year.
			this.endDate = DateTimeUtils.parseDateTime(year + "-12-31 23:59");
			endDateText = year + "年12月31日";
			endHour = 23;
			endMinute = 59;

		}

		if (TextUtils.isEmpty(selectedDate)) {
			// With no selected date, the start date (given or defaulted) is used.
			this.selectedDate = this.startDate;
		} else {
			this.selectedDate = DateTimeUtils.parseDate(selectedDate, DATE_TIME_PATTERN);
		}
		c.setTime(this.selectedDate);
		selectedHour = c.get(Calendar.HOUR_OF_DAY);
		selectedMinute = c.get(Calendar.MINUTE);
		selectedDateText = DATE_FORMAT.format(c.getTime());
	}

	OnWheelChangedListener daySelectedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Hours are rebuilt first because populateMinutes reads the hour wheel's current item.
			populateHours();
			populateMinutes();
		}
	};
	OnWheelChangedListener hourSelectedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Minutes are rebuilt for the new hour before that hour is recorded as the user's
			// pick.
			populateMinutes();
			selectedHourValue = Integer.valueOf(wheel.getAdapter().getItem(wheel.getCurrentItem()));
		}
	};
	OnWheelChangedListener minuteSelectedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The adapter item turns a position into its minute; for example, item 2 of a
			// 15-minute wheel starting at 15 gives 45.
			selectedMinuteValue = Integer.valueOf(wheel.getAdapter().getItem(wheel.getCurrentItem()));
		}
	};

	/**
	 * 填充日期
	 */
	private void populateDays() {
		// Today and tomorrow in yyyy-MM-dd form, compared against each generated day to choose a
		// relative label instead of a month-day one.
		Calendar today = Calendar.getInstance();
		String todayText = DATE_FORMAT.format(today.getTime());
		today.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrowText = DATE_FORMAT.format(today.getTime());

		Date temp;
		String[] days = new String[0];

		List<String> tempList = new ArrayList<String>();

		Calendar c = Calendar.getInstance();
		c.setTime(this.startDate);
		// Stepping from midnight keeps the last day even when the end time of day is earlier than
		// the start's. For example, start day 1 at 18:00 and end day 3 at 08:00 still list day 3,
		// because its midnight is not after the end.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		temp = c.getTime();
		while (!temp.after(this.endDate)) {
			c.setTime(temp);
			String tempText = DATE_FORMAT.format(c.getTime());
			if (tempText.equals(todayText)) {
				tempList.add("今天");
			} else if (tempText.equals(tomorrowText)) {
				tempList.add("明天");
			} else {
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				// Other days show a two-digit month and day with unit characters.
				tempList.add((month > 9 ? month : "0" + month) + "月" + (day > 9 ? day : "0" + day) + "日");
			}
			// dateValues is only appended to here, and initWheels is this method's only caller.
			dateValues.add(tempText);

			// If no day matches the preset, selectedDateIndex stays 0 and the first day is shown.
			if (this.selectedDateText.equals(tempText)) {
				this.selectedDateIndex = tempList.size() - 1;
			}

			c.add(Calendar.DAY_OF_MONTH, 1);
			temp = c.getTime();
		}

		days = tempList.toArray(days);
		AbstractWheelAdapter<String> dayAdapter = new AbstractWheelAdapter<String>(days);
		wheelYear.setAdapter(dayAdapter);

		wheelYear.setCurrentItem(this.selectedDateIndex);
	}

	/**
	 * 填充小时
	 */
	private void populateHours() {
		String day = "";

		if (dateValues.size() > wheelYear.getCurrentItem()) {
			day = dateValues.get(wheelYear.getCurrentItem());
		}

		if (TextUtils.isEmpty(day)) {
			return;
		}

		int start = 0, end = 23;
		if (this.startDateText.equals(day) && this.startHour >= 0) {
			start = this.startHour;
			// 59 / minuteInterval * minuteInterval is the last slot in an hour. With an interval
			// of 15 that is 45, so a start at 50 past the hour leaves no slot, and the first
			// offered hour moves to the next one.
			if (this.startMinute > 59 / minuteInterval * minuteInterval) {
				start++;
			}
		}
		if (this.endDateText.equals(day) && this.endHour < 24) {
			end = this.endHour;
		}

		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(start, end);
		wheelMonth.setAdapter(hourAdapter);

		// Clamp example: for hours 9 to 23, a remembered 7 selects item 0 (hour 9), and a
		// remembered hour above 23 selects the last item.
		int selectedHour = this.selectedHourValue == -1 ? this.selectedHour : this.selectedHourValue;

		if (selectedHour < start) {
			wheelMonth.setCurrentItem(0);
		} else if (selectedHour > end) {
			wheelMonth.setCurrentItem(wheelMonth.getAdapter().getItemsCount() - 1);
		} else {
			wheelMonth.setCurrentItem(selectedHour - start);
		}

		// -----修正下selectedHourValue------
		this.selectedHourValue = wheelMonth.getCurrentItem() + start;
	}

	/**
	 * 按间隔填充分钟
	 */
	private void populateMinutes() {
		String day = "";
		if (dateValues.size() > wheelYear.getCurrentItem()) {
			day = dateValues.get(wheelYear.getCurrentItem());
		}
		// 日期不合法则退出
		if (TextUtils.isEmpty(day)) {
			return;
		}

		int hourValue = 0;
		if (wheelMonth.getAdapter() != null && wheelMonth.getAdapter().getItemsCount() > wheelMonth.getCurrentItem()) {
			String str = wheelMonth.getAdapter().getItem(wheelMonth.getCurrentItem());
			hourValue = Integer.parseInt(str);
		}

		int minStart = 0, minEnd = 59;

		// Minute limits apply only on the start or end day at exactly the start or end hour; every
		// other hour offers 0 to 59 before rounding.
		if (this.startDateText.equals(day) && hourValue == this.startHour && this.startMinute >= 0) {
			minStart = this.startMinute;
		}

		if (this.endDateText.equals(day) && hourValue == this.endHour && this.endMinute < 60) {
			minEnd = this.endMinute;
		}
		// The start rounds up and the end rounds down to the interval. For example, 7 and 50 with
		// an interval of 15 give 15 and 45, so size is (45-15)/15+1 = 3 items: 15, 30, 45.
		minStart = (int) Math.ceil((double) minStart / (double) minuteInterval) * minuteInterval;
		minEnd = minEnd / minuteInterval * minuteInterval;

		int size = (minEnd - minStart) / minuteInterval + 1;
		String[] items = new String[size];
		int item = 0;
		for (int i = 0; i < size; i++) {
			item = minuteInterval * i + minStart;
			items[i] = item > 9 ? String.valueOf(item) : "0" + item;
		}

		// -----生成分钟adapter-----
		AbstractWheelAdapter<String> adapter = new AbstractWheelAdapter<String>(items);
		wheelDay.setAdapter(adapter);

		int selectedMinute = this.selectedMinuteValue == -1 ? this.selectedMinute : this.selectedMinuteValue;
		if (selectedMinute < minStart) {
			wheelDay.setCurrentItem(0);
		} else if (selectedMinute > minEnd) {
			wheelDay.setCurrentItem(wheelDay.getAdapter().getItemsCount() - 1);
		} else {
			// The position is the slot count from minStart, so a minute between slots rounds down;
			// for example, 40 on a wheel from 15 by 15 gives item 1, minute 30.
			wheelDay.setCurrentItem((selectedMinute - minStart) / minuteInterval);
		}
		// -----修正下minuteSelected----
		String value = wheelDay.getAdapter().getItem(wheelDay.getCurrentItem());
		// Stores the shown minute; "05" parses to 5.
		this.selectedMinuteValue = (int) Double.parseDouble(value);
	}

	/**
	 * 添加监听事件
	 */
	private void addListeners(String startDate, String endDate) {
		boolean hasRange = true;
		// Listeners are attached only when at least one bound is given. With neither bound, moving
		// the day or hour wheel does not rebuild the later columns.
		if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
			hasRange = false;
		}
		if (hasRange) {
			wheelYear.addChangingListener(daySelectedListener);
			wheelMonth.addChangingListener(hourSelectedListener);
			wheelDay.addChangingListener(minuteSelectedListener);
		}
	}

	private void initWheels() {
		populateDays();
		populateHours();
		populateMinutes();
	}

	@Override
	protected void initViews(View root) {
		super.initViews(root);
		// The day column's items carry their own wording, so its unit label is cleared; the second
		// and third wheels are relabeled as hour and minute.
		wheelYear.setLabel("");
		wheelMonth.setLabel("时");
		wheelDay.setLabel("分");

		wheelHour.setVisibility(View.GONE);
		wheelMinute.setVisibility(View.GONE);
	}

	@Override
	protected String getFriendlyText() {
		String dateFriendlyText = "";
		String hourFriendlyText = "";
		String minuteFriendlyText = "";
		if (wheelYear.getAdapter() != null && wheelYear.getAdapter().getItemsCount() > wheelYear.getCurrentItem()) {
			dateFriendlyText = wheelYear.getAdapter().getItem(wheelYear.getCurrentItem());
		}

		if (wheelMonth.getAdapter() != null && wheelMonth.getAdapter().getItemsCount() > wheelMonth.getCurrentItem()) {
			hourFriendlyText = wheelMonth.getAdapter().getItem(wheelMonth.getCurrentItem());
		}

		if (wheelDay.getAdapter() != null && wheelDay.getAdapter().getItemsCount() > wheelDay.getCurrentItem()) {
			minuteFriendlyText = wheelDay.getAdapter().getItem(wheelDay.getCurrentItem());
		}
		// Returns empty when any column has no item; otherwise it returns the day label plus
		// HH:mm.
		if (TextUtils.isEmpty(dateFriendlyText) || TextUtils.isEmpty(hourFriendlyText)
				|| TextUtils.isEmpty(minuteFriendlyText)) {
			return "";
		}
		return dateFriendlyText + " " + hourFriendlyText + ":" + minuteFriendlyText;
	}

	@Override
	protected String getSelectedValue() {
		// Uses dateValues rather than the shown label, so the result is a real yyyy-MM-dd date. It
		// is joined as yyyy-MM-dd HH:mm, or is empty if any part is missing.
		String day = "";
		if (dateValues.size() > wheelYear.getCurrentItem()) {
			day = dateValues.get(wheelYear.getCurrentItem());
		}

		String hour = "";
		if (wheelMonth.getAdapter() != null && wheelMonth.getAdapter().getItemsCount() > wheelMonth.getCurrentItem()) {
			hour = wheelMonth.getAdapter().getItem(wheelMonth.getCurrentItem());
		}

		String minute = "";
		if (wheelDay.getAdapter() != null && wheelDay.getAdapter().getItemsCount() > wheelDay.getCurrentItem()) {
			minute = wheelDay.getAdapter().getItem(wheelDay.getCurrentItem());
		}
		if (TextUtils.isEmpty(day) || TextUtils.isEmpty(hour) || TextUtils.isEmpty(minute)) {
			return "";
		}
		return day + " " + hour + ":" + minute;
	}
}
