/*
 * Shows a five-wheel year/month/day/hour/minute picker whose choices are limited to an optional
 * "yyyy-MM-dd HH:mm" minimum and maximum, with minutes in steps of stepMinutes. The constructor
 * first parses the bounds and the initial value into fields, then attaches listeners, then fills
 * the wheels from left to right. Each update method reads the wheels to its left to work out its
 * own range, rebuilds its adapter and clamps the remembered value into that range. The listeners
 * rerun the updates for every wheel to the right of the one that moved, so the picked* fields
 * carry choices across rebuilds.
 */
package com.elbezo.shareparking.views.wheel;

import android.content.Context;
import android.text.TextUtils;

import com.elbezo.shareparking.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

public class DateTimeWheelPicker extends BaseWheelDialog {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    // 原始数据
    private int selectedYear;// 初始年
    private int selectedMonth;// 初始月
    private int selectedDay;// 初始日
    private int selectedHour;// 初始时
    private int selectedMinute;// 初始分
    // 时间单位步长
    private int stepMinutes = 1; // 分钟步长, 默认1
    // 最小时间范围
    private int startYear;// 起始年份
    /**
     * With the defaults of month 1, day 1, hour 0 and minute 0, the only lower limit is startYear,
     * ten years before the current year.
     */
    private int startMonth = 1;// 起始月份, 默认1
    private int startDay = 1;// 起始日期, 默认1
    private int startHour = 0; // 起始小时, 默认0
    private int startMinute = 0; // 起始分钟, 默认0
    // 最大时间范围
    private int endYear;// 结束年份，默认当前+10年
    private int endMonth = 12;// 结束月份，默认12
    /**
     * -1 means no maximum was given, so updateDays never cuts the month short and updateHours
     * never matches an end day.
     */
    private int endDay = -1;// 结束日期，默认-1
    private int endHour = 23; // 结束小时, 23
    private int endMinute = 59; // 结束分钟, 59
    // 当前选择的时间信息
    private int pickedMonth = -1; // 选择的月份
    private int pickedDay = -1; // 选择的日期
    private int pickedHour = -1; // 选择的小时
    private int pickedMinute = -1; // 选择的分钟

    public DateTimeWheelPicker(Context context) {
        this(context, null);
    }

    public DateTimeWheelPicker(Context context, String sDateTime) {
        this(context, null, null, sDateTime, 1);
    }

    public DateTimeWheelPicker(Context context, String minTime, String maxTime, String sDateTime) {
        this(context, minTime, maxTime, sDateTime, 1);
    }

    /**
     * parseInitialDates must run before initWheels, because every adapter range and starting index
     * is built from the fields it sets.
     */
    public DateTimeWheelPicker(Context context, String minTime, String maxTime, String sDateTime, int stepMinutes) {
        super(context);
        this.stepMinutes = stepMinutes;
        parseInitialDates(minTime, maxTime, sDateTime);
        addListeners(minTime, maxTime);
        initWheels();
    }

    private void parseInitialDates(String minTime, String maxTime, String sDateTime) {
        Calendar calendar = Calendar.getInstance();
        // These defaults stand unless minTime or maxTime replace them, giving a 21-year range
        // centred on the current year.
        startYear = calendar.get(Calendar.YEAR) - 10;
        endYear = calendar.get(Calendar.YEAR) + 10;
        Date dateStart = null; // 开始时间
        // 初始化开始时间
        if (!TextUtils.isEmpty(minTime)) { // 自定义了开始时间
            calendar.setTime(DateTimeUtils.parseDate(minTime, DATE_TIME_PATTERN));
            // Round the minimum up to a step multiple, rolling into the next hour when needed.
            int roundedMinute = (int) Math.ceil((double) calendar.get(Calendar.MINUTE) / (double) stepMinutes) * stepMinutes;
            // Adding the difference through Calendar lets the overflow carry into the hour. With
            // step 15, 10:07 becomes 10:15, and 10:50 rounds to 60 and becomes 11:00.
            calendar.add(Calendar.MINUTE, roundedMinute - calendar.get(Calendar.MINUTE));
            dateStart = calendar.getTime();
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH) + 1;
            startDay = calendar.get(Calendar.DAY_OF_MONTH);
            startHour = calendar.get(Calendar.HOUR_OF_DAY);
            startMinute = calendar.get(Calendar.MINUTE);
        }
        // 初始化结束时间
        if (!TextUtils.isEmpty(maxTime)) { // 自定义了结束时间
            calendar.setTime(DateTimeUtils.parseDate(maxTime, DATE_TIME_PATTERN));
            // A maximum earlier than the rounded minimum is raised to the minimum, so the range
            // always holds at least one moment.
            if (dateStart != null) {
                Date dateEnd = calendar.getTime();
                if (dateEnd.before(dateStart)) {
                    calendar.setTime(dateStart);
                }
            }
            endYear = calendar.get(Calendar.YEAR);
            endMonth = calendar.get(Calendar.MONTH) + 1;
            endDay = calendar.get(Calendar.DAY_OF_MONTH);
            endHour = calendar.get(Calendar.HOUR_OF_DAY);
            endMinute = calendar.get(Calendar.MINUTE);
        }
        // 初始化用户当前选择时间
        if (TextUtils.isEmpty(sDateTime)) {
            // With no initial value the current time is used, formatted and then parsed again, so
            // it goes through the same path as a given string.
            sDateTime = DateTimeUtils.formatDate(new Date(), DATE_TIME_PATTERN);
        }
        calendar.setTime(DateTimeUtils.parseDate(sDateTime, DATE_TIME_PATTERN));
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);
    }

    private void addListeners(String minTime, String maxTime) {
        wheelYear.addChangingListener(yearListener);
        wheelMonth.addChangingListener(monthListener);
        // Day, hour and minute listeners are always attached so the picked values are kept when
        // the wheels to their left are rebuilt.
        wheelDay.addChangingListener(dayListener);
        wheelHour.addChangingListener(hourListener);
        wheelMinute.addChangingListener(minuteListener);
    }

    private void initWheels() {
        // The order matters, since each call reads the current items of the wheels already filled
        // to its left.
        initYears(wheelYear);
        updateMonths(wheelYear, wheelMonth);
        updateDays(wheelYear, wheelMonth, wheelDay);
        updateHours(wheelYear, wheelMonth, wheelDay, wheelHour);
        updateMinutes(wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute);
    }

    private void initYears(WheelView wheelYear) {
        wheelYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
        wheelYear.setCurrentItem(selectedYear - startYear);
    }

    private void updateMonths(WheelView wheelYear, WheelView wheelMonth) {
        int year = startYear + wheelYear.getCurrentItem();
        int startMonth = 1;
        int endMonth = 12;
        // Months are limited only in the first and last years. Every year in between offers 1 to
        // 12.
        if (this.startYear == year) {
            startMonth = this.startMonth;
        }
        if (this.endYear == year) {
            endMonth = this.endMonth;
        }
        wheelMonth.setAdapter(new NumericWheelAdapter(startMonth, endMonth));
        // 保持上一次选择的月份, 默认选择初始月份
        int month = pickedMonth == -1 ? selectedMonth : pickedMonth;
        // A remembered month outside the range snaps to the nearest end. For example, month 3 in a
        // start year whose startMonth is 5 selects index 0, which is May.
        if (month < startMonth) { // 小于最小月份
            wheelMonth.setCurrentItem(0);
        } else if (month > endMonth) { // 大于最大月份
            wheelMonth.setCurrentItem(wheelMonth.getAdapter().getItemsCount() - 1);
        } else {
            wheelMonth.setCurrentItem(month - startMonth); // 保持选择日期
        }
        pickedMonth = wheelMonth.getCurrentItem() + startMonth;
    }

    private void updateDays(WheelView wheelYear, WheelView wheelMonth, WheelView wheelDay) {
        int year = startYear + wheelYear.getCurrentItem();
        int month = wheelMonth.getCurrentItem() + 1;
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month changes, so that a current date such as the 31st
        // does not roll a shorter month forward into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        int startDay = 1;
        // Gives the length of the month; for February 2024 it is 29.
        int endDay = calendar.getActualMaximum(Calendar.DATE);
        if (this.startYear == year) { // 当前年份为最小年份，设置最小天数
            // In the start year the month wheel begins at startMonth, so the real month is
            // startMonth plus the index, not the index plus 1.
            month = this.startMonth + wheelMonth.getCurrentItem();
            calendar.set(Calendar.MONTH, month - 1);
            startDay = month == this.startMonth ? this.startDay : 1;
            endDay = calendar.getActualMaximum(Calendar.DATE);
        }
        if (this.endYear == year && this.endMonth == month) {
            endDay = calendar.getActualMaximum(Calendar.DATE);
            // The end day only shortens the last month when a maximum was given, meaning endDay is
            // positive and falls before the month's last day.
            if (this.endDay > 0 && this.endDay < endDay) {
                endDay = this.endDay;
            }
        }
        // 填充天数列表
        wheelDay.setAdapter(new NumericWheelAdapter(startDay, endDay));
        // 保持上一次选择的日期, 默认选择初始日期
        int day = pickedDay == -1 ? selectedDay : pickedDay;
        if (day < startDay) { // 当前天数比最小天数小
            wheelDay.setCurrentItem(0);
        } else if (day > endDay) { // 当前天数比最大天数大
            wheelDay.setCurrentItem(wheelDay.getAdapter().getItemsCount() - 1);
        } else {
            wheelDay.setCurrentItem(day - startDay); // 保持选择日期
        }
        pickedDay = wheelDay.getCurrentItem() + startDay;
    }

    private void updateHours(WheelView wheelYear, WheelView wheelMonth, WheelView wheelDay, WheelView wheelHour) {
        // Values come from the item labels rather than the indexes, because the month and day
        // wheels may not start at 1.
        int year = (int) Double.parseDouble(wheelYear.getAdapter().getItem(wheelYear.getCurrentItem()));
        int month = (int) Double.parseDouble(wheelMonth.getAdapter().getItem(wheelMonth.getCurrentItem()));
        int day = (int) Double.parseDouble(wheelDay.getAdapter().getItem(wheelDay.getCurrentItem()));
        // 最小时间
        int startHour = 0;
        // The hour floor applies only on the exact start day; every other day starts at 0.
        if (year == this.startYear && month == this.startMonth && day == this.startDay) {
            if (this.startHour >= 0) { // 自定义了最小时间
                startHour = this.startHour;
            }
        }
        // 最大时间
        int endHour = 23;
        // When no maximum was given endDay is -1, so this never matches and every day runs to 23.
        if (year == this.endYear && month == this.endMonth && day == this.endDay) {
            if (this.endHour < 24) { // 自定义了最大时间
                endHour = this.endHour;
            }
        }
        // 设置小时列表
        wheelHour.setAdapter(new NumericWheelAdapter(startHour, endHour));
        // 保持上一次选择的小时, 默认选择当前小时
        int hour = pickedHour == -1 ? selectedHour : pickedHour;
        if (hour < startHour) {
            wheelHour.setCurrentItem(0);
        } else if (hour > endHour) {
            wheelHour.setCurrentItem(wheelHour.getAdapter().getItemsCount() - 1);
        } else {
            wheelHour.setCurrentItem(hour - startHour);
        }
        pickedHour = wheelHour.getCurrentItem() + startHour;
    }

    private void updateMinutes(WheelView wheelYear, WheelView wheelMonth, WheelView wheelDay, WheelView wheelHour, WheelView wheelMinute) {
        int year = (int) Double.parseDouble(wheelYear.getAdapter().getItem(wheelYear.getCurrentItem()));
        int month = (int) Double.parseDouble(wheelMonth.getAdapter().getItem(wheelMonth.getCurrentItem()));
        int day = (int) Double.parseDouble(wheelDay.getAdapter().getItem(wheelDay.getCurrentItem()));
        int hour = (int) Double.parseDouble(wheelHour.getAdapter().getItem(wheelHour.getCurrentItem()));
        int startMinute = 0;
        if (year == this.startYear && month == this.startMonth && day == this.startDay && hour == this.startHour) {
            if (this.startMinute >= 0) { // 自定义了最小时间
                startMinute = this.startMinute;
            }
        }
        int endMinute = 59;
        if (year == this.endYear && month == this.endMonth && day == this.endDay && hour == this.endHour) {
            if (this.endMinute < 60) { // 自定义了最大时间
                endMinute = this.endMinute;
            }
        }
        // The bounds are aligned to the step. With step 15, a floor of 7 rises to 15 and a ceiling
        // of 59 drops to 45.
        startMinute = (int) Math.ceil((double) startMinute / (double) stepMinutes) * stepMinutes;
        endMinute = endMinute / stepMinutes * stepMinutes;
        // Continuing the example, (45 - 15) / 15 + 1 gives 3 items: 15, 30 and 45.
        int minuteTotal = (endMinute - startMinute) / stepMinutes + 1;
        String[] minuteList = new String[minuteTotal];
        for (int i = 0; i < minuteTotal; i++) {
            int num = startMinute + i * stepMinutes;
            // Labels are padded to two digits, so 5 shows as "05".
            minuteList[i] = num > 9 ? String.valueOf(num) : "0" + num;
        }
        wheelMinute.setAdapter(new AbstractWheelAdapter<String>(minuteList));
        // 记住原来的
        int minute = pickedMinute == -1 ? selectedMinute : pickedMinute;
        if (minute < startMinute) {
            wheelMinute.setCurrentItem(0);
        } else if (minute > endMinute) {
            wheelMinute.setCurrentItem(wheelMinute.getAdapter().getItemsCount() - 1);
        } else {
            // Integer division picks the step at or below the remembered minute. For example, 40
            // with a floor of 15 gives (40 - 15) / 15 = 1, which shows "30".
            wheelMinute.setCurrentItem((minute - startMinute) / stepMinutes);
        }
        try {
            // Reading the shown label back keeps pickedMinute on a real step value. Any parse
            // failure leaves the previous value in place.
            pickedMinute = (int) Double.parseDouble(wheelMinute.getAdapter().getItem(wheelMinute.getCurrentItem()));
        } catch (Exception ignored) {

        }
    }

    @Override
    protected String getSelectedValue() {
        // Joins the raw labels of all five wheels into "year-month-day hour:minute", and falls
        // back to "00" when the minute label is empty.
        String year = wheelYear.getAdapter().getItem(wheelYear.getCurrentItem());
        String month = wheelMonth.getAdapter().getItem(wheelMonth.getCurrentItem());
        String day = wheelDay.getAdapter().getItem(wheelDay.getCurrentItem());
        String hour = wheelHour.getAdapter().getItem(wheelHour.getCurrentItem());
        String minute = wheelMinute.getAdapter().getItem(wheelMinute.getCurrentItem());
        // 格式化数据
        return new StringBuffer().append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(TextUtils.isEmpty(minute) ? "00" : minute).toString();
    }

    /**
     * The year is not stored, because every update method reads it straight from the wheel.
     */
    OnWheelChangedListener yearListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateMonths(wheelYear, wheelMonth);
            updateDays(wheelYear, wheelMonth, wheelDay);
            updateHours(wheelYear, wheelMonth, wheelDay, wheelHour);
            updateMinutes(wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute);
        }
    };

    OnWheelChangedListener monthListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateDays(wheelYear, wheelMonth, wheelDay);
            updateHours(wheelYear, wheelMonth, wheelDay, wheelHour);
            updateMinutes(wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute);
            // The month is stored after the wheels to its right have been rebuilt, taken from the
            // label the wheel now shows.
            pickedMonth = Integer.valueOf((String) wheel.getAdapter().getItem(wheel.getCurrentItem()));
        }
    };

    OnWheelChangedListener dayListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateHours(wheelYear, wheelMonth, wheelDay, wheelHour);
            updateMinutes(wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute);
            pickedDay = Integer.valueOf((String) wheel.getAdapter().getItem(wheel.getCurrentItem()));
        }
    };

    OnWheelChangedListener hourListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateMinutes(wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute);
            pickedHour = Integer.valueOf((String) wheel.getAdapter().getItem(wheel.getCurrentItem()));
        }
    };

    OnWheelChangedListener minuteListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Only the minute is stored here, because no wheel depends on it.
            pickedMinute = Integer.valueOf((String) wheel.getAdapter().getItem(wheel.getCurrentItem()));
        }
    };
}
