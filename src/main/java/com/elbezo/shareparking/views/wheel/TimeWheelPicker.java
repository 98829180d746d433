/*
 * Shows an hour and minute picker with 24 zero-padded hours and minutes in steps of stepMinutes.
 * The other wheels are hidden, and the wheels start at the "HH:mm" value passed in, or at the
 * current time when none is given. getSelectedValue returns the chosen labels joined as "HH:mm".
 */
package com.elbezo.shareparking.views.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elbezo.shareparking.utils.DateTimeUtils;

import java.util.Calendar;

public class TimeWheelPicker extends BaseWheelDialog {
    // 原始数据
    private int selectedHour;// 初始时
    private int selectedMinute;// 初始分

    // 时间单位步长
    private int stepMinutes;// 分钟步长, 默认1

    public TimeWheelPicker(Context context) {
        this(context, null);
    }

    public TimeWheelPicker(Context context, String sTime) {
        this(context, sTime, 1);
    }

    public TimeWheelPicker(Context context, String sTime, int stepMinutes) {
        super(context);
        this.stepMinutes = stepMinutes;
        parseInitialTime(sTime);
        hideExtraWheels();
        setupWheels();
    }

    private void parseInitialTime(String sTime) {
        Calendar calendar = Calendar.getInstance();
        // 初始化时间
        if (!TextUtils.isEmpty(sTime)) {
            // Only the hour and minute of the parsed value are read below.
            calendar.setTime(DateTimeUtils.parseDate(sTime, "HH:mm"));
        }
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);
    }

    private void hideExtraWheels() {
        wheelYear.setVisibility(View.GONE);
        wheelMonth.setVisibility(View.GONE);
        wheelDay.setVisibility(View.GONE);
    }

    private void setupWheels() {
        // init hours
        int startHour = 0;
        int endHour = 23;
        // The hour labels are padded to two digits, so index i always means hour i.
        int h = endHour - startHour + 1;
        String[] hourList = new String[h];
        for (int i = startHour; i <= endHour; i++) {
            hourList[i - startHour] = i > 9 ? String.valueOf(i) : "0" + i;
        }
        wheelHour.setAdapter(new AbstractWheelAdapter<String>(hourList));
        wheelHour.setCurrentItem(selectedHour - startHour);

        // init minutes
        int startMinute = 0;
        int endMinute = 60;
        // Sixty minutes divided by the step gives the number of items, so 60 itself is never
        // listed. With step 15 there are 4 items: 00, 15, 30 and 45.
        int minuteTotal = (endMinute - startMinute) / stepMinutes;
        String[] minuteList = new String[minuteTotal];
        for (int i = 0; i < minuteTotal; i++) {
            minuteList[i] = startMinute + i * stepMinutes > 9 ? String.valueOf(startMinute + i * stepMinutes)
                    : "0" + (startMinute + i * stepMinutes);
        }
        wheelMinute.setAdapter(new AbstractWheelAdapter<String>(minuteList));
        // Integer division picks the step at or below the initial minute. For example, 37 with
        // step 15 gives index 2, which shows "30".
        wheelMinute.setCurrentItem((selectedMinute - startMinute) / stepMinutes);
    }

    @Override
    protected String getSelectedValue() {
        // 获取当前选择的时间信息
        String hour = wheelHour.getAdapter().getItem(wheelHour.getCurrentItem());
        String minute = wheelMinute.getAdapter().getItem(wheelMinute.getCurrentItem());

        // 格式化数据
        return new StringBuffer().append(hour).append(":").append(minute).toString();
    }
}
