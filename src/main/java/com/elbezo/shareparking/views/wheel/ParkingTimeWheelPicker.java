/*
 * Builds a single-wheel list of parking start times, from 15 minutes after now up to preTimes
 * minutes after now. The first entry carries a free label and the later ones a guarantee amount.
 * The wheel pre-selects the entry that exactly matches beginParkingTime, or the first entry when
 * none matches. getSelectedValue turns the chosen label back into a "yyyy-MM-dd HH:mm" string.
 */
package com.elbezo.shareparking.views.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elbezo.shareparking.utils.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ParkingTimeWheelPicker extends BaseWheelDialog {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    private int stepMinutes = 15;

    public ParkingTimeWheelPicker(Context context, String beginParkingTime, int preTimes, String freeTimes) {
        super(context);
        populateItems(beginParkingTime, preTimes, freeTimes);
    }

    private Date calculateNextHalf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Rounds the minute up to the next multiple of stepMinutes. For example, 22 becomes 30,
        // and 50 becomes 60, which lenient Calendar turns into the next hour's :00.
        float f = (float) (calendar.get(Calendar.MINUTE)) / stepMinutes;
        int number = ((int) Math.ceil(f)) * (stepMinutes);
        calendar.set(Calendar.MINUTE, number);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private void populateItems(String beginParkingTime, int preTimes, String freeTimes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, preTimes);
        Date endDate = calendar.getTime();
        calendar.add(Calendar.MINUTE, -preTimes);
        calendar.add(Calendar.MINUTE, stepMinutes);
        Date beginDate = calendar.getTime();
        // If preTimes is less than stepMinutes the end is raised to the start, so the list always
        // holds at least one entry.
        endDate = (endDate.getTime() < beginDate.getTime()) ? beginDate : endDate;
        SimpleDateFormat sf = new SimpleDateFormat(DATE_TIME_PATTERN);
        Date selectedDate = null;
        try {
            // An unparseable time leaves selectedDate null, so firstItem stays 0.
            selectedDate = sf.parse(beginParkingTime);
        } catch (Exception e) {
        }
        ArrayList<String> dates = new ArrayList<>();
        int firstItem = 0;
        calendar.setTime(beginDate);
        Date current = beginDate;
        // The loop includes the end time. With now at 10:07 the start is 10:22, the next entry
        // jumps to 10:30, and later entries follow every 15 minutes.
        while (endDate.before(current) == false) {
            String str = AppHelper.formatRelativeTime(current.getTime());
            // 第一个时间点免费
            if (beginDate.compareTo(current) == 0) {
                dates.add(str + "  免费");
            } else {
                dates.add(str + "  担保￥" + freeTimes);
            }
            if (selectedDate != null && selectedDate.compareTo(current) == 0) {
                firstItem = dates.size() - 1;
            }
            // The next quarter is worked out from beginDate each pass, but it is only used right
            // after the first entry.
            Date nextQuarter = calculateNextHalf(beginDate);
            // 第一个时间点之后对齐到整刻钟
            if (beginDate.compareTo(current) == 0 && beginDate.compareTo(nextQuarter) != 0) {
                calendar.setTime(nextQuarter);
            } else {
                calendar.add(Calendar.MINUTE, stepMinutes);
            }
            current = calendar.getTime();
        }
        String[] yearItems = new String[dates.size()];
        yearItems = dates.toArray(yearItems);
        wheelYear.setAdapter(new AbstractWheelAdapter<String>(yearItems));
        wheelYear.setCurrentItem(firstItem);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        wheelYear.setLabel("");
        // Only the year wheel is shown; it holds the whole time labels.
        wheelMonth.setVisibility(View.GONE);
        wheelDay.setVisibility(View.GONE);
        wheelHour.setVisibility(View.GONE);
        wheelMinute.setVisibility(View.GONE);
    }

    @Override
    protected String getFriendlyText() {
        String text = wheelYear.getAdapter().getItem(wheelYear.getCurrentItem());
        return TextUtils.isEmpty(text) ? "" : text;
    }

    @Override
    protected String getSelectedValue() {
        String text = getFriendlyText();
        // Cuts off the text from the last space, which removes the price suffix, and trim then
        // removes the leftover space.
        text = text.substring(0, text.lastIndexOf(" ")).trim();
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        String strToday = datetimeFormat.format(c.getTime());
        c.add(Calendar.DATE, 1);
        String strTomorrow = datetimeFormat.format(c.getTime());
        // The relative words for today and tomorrow are replaced with the matching yyyy-MM-dd
        // date, and a month/day label gets the current year added.
        if (text.contains("今天")) {
            text = text.replace("今天", strToday);
        } else if (text.contains("明天")) {
            text = text.replace("明天", strTomorrow);
        } else if (text.contains("月")) {
            text = year + "-" + text.replace("月", "-").replace("日", "");
        }
        return text;
    }
}
