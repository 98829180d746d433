/*
 * Converts between date-time strings in the yyyy-MM-dd HH:mm:ss pattern, Date objects and epoch
 * milliseconds, and renders spans and moments as clock strings or Chinese labels with 今天, 明天, 年, 月
 * and 日. Formatters and Calendars are created inside each call, so none is shared between calls.
 * Span methods subtract two instants and peel off days, hours, minutes and seconds in turn by
 * integer division with the DateUtils millisecond constants. Label methods read today's fields
 * from Calendar.getInstance() before moving that same Calendar to the target time. Most parse
 * failures are caught and mapped to an empty string, zero, false, the current time or a caller
 * default, depending on the method.
 */
package com.elbezo.shareparking.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.elbezo.shareparking.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类，可以转换时间格式，可以转换成中文时间串，也可以计算时间间隔 MM-dd HH:mm:ss
 */
public class DateTimeUtils {
    private static final String TAG = "f0";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    private DateTimeUtils() {
        // no instance
    }

    public static String toDateString(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";

		}

		// A full yyyy-MM-dd HH:mm:ss value is 19 characters; anything shorter is handed back
		// unchanged without parsing, so input already in yyyy-MM-dd form passes straight through.
		if (time.length() < 19) {
			return time;

		}

		SimpleDateFormat whole = new SimpleDateFormat(DATE_TIME_PATTERN);
		SimpleDateFormat date = new SimpleDateFormat(DATE_PATTERN);
		try {
			// Parses with the full pattern and reformats with the date-only pattern, dropping the
			// time part; a long string that fails to parse yields an empty string.
			return date.format(whole.parse(time));

		} catch (Exception e) {
			return "";

		}

	}

    public static String nowDateTime() {
        return formatDateTime(new Date());
    }

    public static String formatNow(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String formatDuration(long now, long before) {
        long span = now - before;
        // A zero or negative span, as when before is later than now, is shown as 00:00:00 rather
        // than as negative parts.
        if (span <= 0) {
            return "00:00:00";
        }

        // Hours are not reduced modulo 24: a span of 90,061,000 ms gives hour 25, minute 1, second
        // 1, because each step subtracts the whole units already taken.
        long hour = span / DateUtils.HOUR_IN_MILLIS;
        span -= hour * DateUtils.HOUR_IN_MILLIS;
        long minute = span / DateUtils.MINUTE_IN_MILLIS;
        span -= minute * DateUtils.MINUTE_IN_MILLIS;
        long second = span / DateUtils.SECOND_IN_MILLIS;
        return new StringBuffer().append(NumberUtils.padNumber((int) hour, 2)).append(":")
                .append(NumberUtils.padNumber((int) minute, 2)).append(":").append(NumberUtils.padNumber((int) second, 2))
                .toString();
    }

    /**
     * Parses both strings with the full pattern and splits bigParam minus smallParam into days,
     * hours, minutes and seconds; the day count and 天 appear only when at least one whole day has
     * passed, so 26 hours 5 minutes gives day 1, then hour 2, minute 5, second 0. A parse failure
     * is swallowed and leaves the empty string.
     */
    public static String formatSpanWithDays(String bigParam, String smallParam) {
        String rst = "";
        SimpleDateFormat sdfDateTime =
                new SimpleDateFormat(DATE_TIME_PATTERN);
        try {
            Date bigDate = sdfDateTime.parse(bigParam);
            Date smallDate = sdfDateTime.parse(smallParam);
            long span = bigDate.getTime() - smallDate.getTime();
            long day = span / DateUtils.DAY_IN_MILLIS;
            span -= (day * DateUtils.DAY_IN_MILLIS);
            long hour = span / DateUtils.HOUR_IN_MILLIS;
            span -= hour * DateUtils.HOUR_IN_MILLIS;
            long minute = span / DateUtils.MINUTE_IN_MILLIS;
            span -= minute * DateUtils.MINUTE_IN_MILLIS;
            long second = span / DateUtils.SECOND_IN_MILLIS;
            StringBuffer sb = new StringBuffer();
            if (day > 0) {
                sb.append(day).append("天 ");
            }
            sb.append(NumberUtils.padNumber((int) hour, 2)).append(":").append(NumberUtils.padNumber((int) minute, 2))
                    .append(":").append(NumberUtils.padNumber((int) second, 2));
            rst = sb.toString();
        } catch (Exception ex) {
        }
        return rst;
    }

    /**
     * Same parsing and splitting as formatSpanWithDays but with no day unit, so hours keep growing
     * past 24: 26 hours 5 minutes gives hour 26, minute 5, second 0. A parse failure returns the
     * empty string.
     */
    public static String formatHoursSpan(String bigParam, String smallParam) {
        String rst = "";
        SimpleDateFormat sdfDateTime =
                new SimpleDateFormat(DATE_TIME_PATTERN);
        try {
            Date bigDate = sdfDateTime.parse(bigParam);
            Date smallDate = sdfDateTime.parse(smallParam);
            long span = bigDate.getTime() - smallDate.getTime();
            long hour = span / DateUtils.HOUR_IN_MILLIS;
            span -= hour * DateUtils.HOUR_IN_MILLIS;
            long minute = span / DateUtils.MINUTE_IN_MILLIS;
            span -= minute * DateUtils.MINUTE_IN_MILLIS;
            long second = span / DateUtils.SECOND_IN_MILLIS;
            StringBuffer sb = new StringBuffer();
            sb.append(NumberUtils.padNumber((int) hour, 2)).append(":").append(NumberUtils.padNumber((int) minute, 2))
                    .append(":").append(NumberUtils.padNumber((int) second, 2));
            rst = sb.toString();
        } catch (Exception ex) {
        }
        return rst;
    }

    public static String formatDateTimeCompact(String param) {
        try {
            SimpleDateFormat sdfDateTime =
                    new SimpleDateFormat(DATE_TIME_PATTERN);
            Date date = sdfDateTime.parse(param);
            Calendar desc = Calendar.getInstance();
            // The current year must be read before setTime below reuses this Calendar for the
            // parsed value; the year prefix is added only when the two differ.
            int nowY = desc.get(Calendar.YEAR);
            desc.setTime(date);
            int year = desc.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1 for display.
            int month = desc.get(Calendar.MONTH) + 1;
            int day = desc.get(Calendar.DAY_OF_MONTH);
            int hour = desc.get(Calendar.HOUR_OF_DAY);
            int minute = desc.get(Calendar.MINUTE);
            StringBuffer sb = new StringBuffer();
            if (nowY != year) {
                sb.append(year);
                sb.append("年");
            }
            sb.append(month);
            sb.append("月");
            sb.append(day);
            sb.append("日 ");
            // Hour and minute are zero-padded by hand to two digits while month and day are not,
            // so hour 9 minute 5 renders as 09:05 but month 4 stays 4 rather than 04.
            sb.append(hour < 10 ? ("0" + hour) : hour);
            sb.append(":");
            sb.append(minute < 10 ? ("0" + minute) : minute);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatDayLabel(String param) {
        try {
            SimpleDateFormat sdfDateTime =
                    new SimpleDateFormat(DATE_TIME_PATTERN);
            Date date = sdfDateTime.parse(param);
            Calendar desc = Calendar.getInstance();
            int toY = desc.get(Calendar.YEAR);
            int toM = desc.get(Calendar.MONTH) + 1;
            int toD = desc.get(Calendar.DAY_OF_MONTH);
            // Adding one day to the current instant lets Calendar roll over month and year ends,
            // so tomorrow's fields are right on the last day of a month; they are captured before
            // setTime reuses this Calendar.
            desc.add(Calendar.DAY_OF_MONTH, 1);
            int nextDayYear = desc.get(Calendar.YEAR);
            int nextDayMonth = desc.get(Calendar.MONTH)+1;
            int nextDayDate = desc.get(Calendar.DAY_OF_MONTH);
            desc.setTime(date);
            int year = desc.get(Calendar.YEAR);
            int month = desc.get(Calendar.MONTH) + 1;
            int day = desc.get(Calendar.DAY_OF_MONTH);
            int hour = desc.get(Calendar.HOUR_OF_DAY);
            int minute = desc.get(Calendar.MINUTE);
            StringBuffer sb = new StringBuffer();
            // Matching is on year, month and day only, so any time today gets 今天 and any time
            // tomorrow gets 明天; other days fall back to month and day, with the year only when it
            // differs from the current one.
            if(toY==year && toM==month && toD==day){
                sb.append("今天 ");
            }else if(nextDayYear==year && nextDayMonth==month && nextDayDate==day){
                sb.append("明天 ");
            }else{
                if (toY != year) {
                    sb.append(year);
                    sb.append("年");
                }
                sb.append(month);
                sb.append("月");
                sb.append(day);
                sb.append("日 ");
            }
            sb.append(hour < 10 ? ("0" + hour) : hour);
            sb.append(":");
            sb.append(minute < 10 ? ("0" + minute) : minute);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same day matching as formatDayLabel but for epoch milliseconds: today shows only the clock
     * time, tomorrow shows 明天 followed by a space only when preSpace is true, and other days show
     * month and day with the year added only when it differs from now and preYear is true. The
     * month-day branch always ends in a space whatever preSpace says.
     */
    public static String formatTimeLabel(long t, boolean preYear, boolean preSpace) {
        try {
            Date date = new Date(t);
            Calendar desc = Calendar.getInstance();
            int toY = desc.get(Calendar.YEAR);
            int toM = desc.get(Calendar.MONTH) + 1;
            int toD = desc.get(Calendar.DAY_OF_MONTH);
            desc.add(Calendar.DAY_OF_MONTH, 1);
            int nextDayYear = desc.get(Calendar.YEAR);
            int nextDayMonth = desc.get(Calendar.MONTH)+1;
            int nextDayDate = desc.get(Calendar.DAY_OF_MONTH);
            desc.setTime(date);
            int year = desc.get(Calendar.YEAR);
            int month = desc.get(Calendar.MONTH) + 1;
            int day = desc.get(Calendar.DAY_OF_MONTH);
            int hour = desc.get(Calendar.HOUR_OF_DAY);
            int minute = desc.get(Calendar.MINUTE);
            StringBuffer sb = new StringBuffer();
            if(toY==year && toM==month && toD==day){
                // 今天只显示时间
            }else if(nextDayYear==year && nextDayMonth==month && nextDayDate==day){
                sb.append("明天").append(preSpace ? " " : "");
            }else{
                if (toY != year && preYear) {
                    sb.append(year);
                    sb.append("年");
                }
                sb.append(month);
                sb.append("月");
                sb.append(day);
                sb.append("日 ");
            }
            sb.append(hour < 10 ? ("0" + hour) : hour);
            sb.append(":");
            sb.append(minute < 10 ? ("0" + minute) : minute);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatSmartTime(long time) {
        // Zero and negative timestamps are treated as absent and yield an empty string.
        if (time <= 0) {
            return "";
        }

        try {
            Calendar desc = Calendar.getInstance();

            int toY = desc.get(Calendar.YEAR);
            int toM = desc.get(Calendar.MONTH) + 1;
            int toD = desc.get(Calendar.DAY_OF_MONTH);

            desc.setTime(new Date(time));

            int year = desc.get(Calendar.YEAR);
            int month = desc.get(Calendar.MONTH) + 1;
            int day = desc.get(Calendar.DAY_OF_MONTH);

            // 今天
            if (toY == year && toM == month && toD == day) {
                return formatDate(new Date(time), "HH:mm");
            }

            // 本年
            if (toY == year) {
                // Unlike the hand-built labels above, these SimpleDateFormat patterns zero-pad
                // month and day, and there is no 明天 case: a time tomorrow in the same year takes
                // the MM月dd日 HH:mm form.
                return formatDate(new Date(time), "MM月dd日 HH:mm");
            }

            // 其他
            return formatDateTime(new Date(time));

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the whole hours from startime to descTime on a clock face, reading both as HH:mm,
     * ignoring dates and truncating minutes. A null argument throws from length() before the try
     * block, while an unparseable one is caught and yields 0.
     */
    public static long getHoursBetween(String descTime, String startime) {
        long hours = 0;
        // Only the first five characters are kept, so a value such as 08:30:00 is cut to 08:30 to
        // fit the HH:mm parser.
        if(descTime.length()>5){
            descTime = descTime.substring(0, 5);
        }
        if(startime.length()>5){
            startime = startime.substring(0, 5);
        }
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("HH:mm");
        try {
            Date descDate = sdfDateTime.parse(descTime);
            Date startDate = sdfDateTime.parse(startime);
            long span = descDate.getTime() - startDate.getTime();
            // Example: descTime 01:30 and startime 22:00 give a negative span; moving the end one
            // day forward makes it 3.5 hours, returned as 3.
            if(span <0 ){
                //如果终点时间小于起始时间，表示已过一天
                Calendar desc = Calendar.getInstance();
                desc.setTime(descDate);
                desc.add(Calendar.DAY_OF_MONTH, 1);
                span = desc.getTimeInMillis()-startDate.getTime();
                long day = span / DateUtils.DAY_IN_MILLIS;
                span -= (day * DateUtils.DAY_IN_MILLIS);
                long hour = span / DateUtils.HOUR_IN_MILLIS;
                hours = day*24+hour;
            }else{
                long day = span / DateUtils.DAY_IN_MILLIS;
                span -= (day * DateUtils.DAY_IN_MILLIS);
                // Example: 08:00 to 10:45 is 2 hours 45 minutes and returns 2; equal times return
                // 0.
                long hour = span / DateUtils.HOUR_IN_MILLIS;
                hours = day*24+hour;
            }
        } catch (Exception ex) {
        }
        return hours;
    }

    /**
     * 获取服务器时间
     */
    public static String formatServerTime(String pattern){
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // The instant comes from MyApplication.getInstance().getServerTime() as milliseconds
        // rather than from the device clock, and the pattern is applied in the device's default
        // time zone.
        return sdf.format(new Date(MyApplication.getInstance().getServerTime()));
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, DATE_TIME_PATTERN);
    }

    /**
     * A new SimpleDateFormat per call means no formatter is shared between threads; an invalid
     * pattern makes the constructor throw IllegalArgumentException, which is not caught here.
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 比较A,B时间差
     */
    public static long getMillisBetween(String afterStr, String beforeStr) {
        SimpleDateFormat sdfDateTime = new SimpleDateFormat(DATE_TIME_PATTERN);
        try {
            Date afterDate = sdfDateTime.parse(afterStr);
            Date beforeDate = sdfDateTime.parse(beforeStr);
            long after = afterDate.getTime();
            long before = beforeDate.getTime();
            // Positive when afterStr is later; a parse failure also returns 0, so it cannot be
            // told apart from two equal times.
            return (after - before);

        } catch (Exception ex) {
            return 0;

        }

    }

    /**
     * Builds text from only the nonzero units, so 90 seconds gives 1分30秒. When the second part is
     * zero, 钟 is appended instead, turning exactly 2 minutes into 2分钟; a zero or negative span has
     * no positive unit and yields just 钟.
     */
    public static String formatDurationText(long now, long before) {
        long span = now - before;
        long day = span / DateUtils.DAY_IN_MILLIS;
        span -= (day * DateUtils.DAY_IN_MILLIS);
        long hour = span / DateUtils.HOUR_IN_MILLIS;
        span -= hour * DateUtils.HOUR_IN_MILLIS;
        long minute = span / DateUtils.MINUTE_IN_MILLIS;
        span -= minute * DateUtils.MINUTE_IN_MILLIS;
        long second = span / DateUtils.SECOND_IN_MILLIS;
        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day).append("天");
        }
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (minute > 0) {
            sb.append(minute).append("分");
        }
        if (second > 0) {
            sb.append(second).append("秒");
        } else {
            sb.append("钟");
        }
        return sb.toString();
    }

    public static boolean isBefore(String date, String afterDate) {
        return isBeforeWithPattern(date, afterDate, DATE_TIME_PATTERN);
    }

    /**
     * Both strings must parse with the pattern; if either fails, or the two times are equal, the
     * result is false. Null as the default keeps a failed parse from being compared as the current
     * time, which is what parseDate would substitute.
     */
    public static boolean isBeforeWithPattern(String date, String afterDate, String pattern) {
        Date self = parseDateOrDefault(date, pattern, null);
        Date other = parseDateOrDefault(afterDate, pattern, null);
        if ((self != null) && (other != null)) {
            return self.before(other);
        }

        return false;
    }

    public static Date parseDateTime(String dateTime) {
        return parseDate(dateTime, DATE_TIME_PATTERN);
    }

    public static Date parseDate(String date, String pattern) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            return dateFormat.parse(date);

        } catch (Exception e) {
            LogUtils.d("" + e.toString());

            // A failed parse is logged and replaced by the current time, so callers cannot detect
            // it; parseDateOrDefault lets the caller choose the fallback instead.
            return new Date();
        }
    }

    public static Date parseDateOrDefault(String date, String pattern, Date def) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            return dateFormat.parse(date);

        } catch (Exception e) {
            LogUtils.d("" + e.toString());

            return def;
        }
    }
}
