/*
 * Collects stateless helpers that the screens call directly: cent and yuan conversion and
 * formatting, quarter-hour rounding and checks of rent and share times, week-day and fee texts,
 * location and address texts, and small lists kept in the preferences (search history, recent
 * spaces, a one-time tip). Texts reach the user through toasts, dialogs and returned strings, and
 * money is passed around as whole cents, turned into yuan only for display or input. The
 * recent-space methods work together: loadLatestSpaceList gives a list bound to the signed-in
 * number, recordRecentSpace edits and saves it, and getRecentSpaceSummary merges it.
 */
package com.elbezo.shareparking.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.model.BannerInfo;
import com.elbezo.shareparking.model.CacheSpaceList;
import com.elbezo.shareparking.model.ListingTimes;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.model.SearchInfo;
import com.elbezo.shareparking.ui.WebActivity;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the screens: money and time texts, the location and city, banners and the
 * analytics events.
 */
public class AppHelper {

    /**
     * One pattern serves the rounding and the rent check, so times made by ceilQuarterDate or
     * floorQuarterString are read back by checkRentDates in the same form.
     */
    private static final String QUARTER_PATTERN = "yyyy-MM-dd HH:mm";

    /** Reports the click to the analytics under the event named by the string resource. */
    public static void trackEvent(Context context, int eventNameId, Map<String, String> extras) {
        MobclickAgent.onEvent(context, context.getString(eventNameId), extras);
    }

    /** Cents as yuan: 1250 gives 12.5. */
    public static double centsToYuan(int cents) {
        // Dividing by 100.0 keeps the fen: an integer division would turn 1250 into 12.
        return cents / 100.0;
    }

    /** Yuan as typed ("12.5") in cents ("1250"), the unit the server takes amounts in. */
    public static String formatPriceString(String yuan) {
        // Null or empty input counts as zero rather than failing; any other text that is not a
        // number throws NumberFormatException from BigDecimal.
        if (TextUtils.isEmpty(yuan)) {
            return "0";
        }
        // Rounds half up to whole cents: "12.345" becomes 1234.5 and then "1235", and "12.5"
        // becomes "1250".
        return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils2.showToast(context, "已复制");
    }

    /** The time rounded up to the next quarter hour, as "yyyy-MM-dd HH:mm". */
    public static String ceilQuarterDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Exactness is judged before the seconds are cleared, so 10:15:20 counts as past the
        // quarter and moves to 10:30, while 10:15:00.000 stays.
        boolean exact = calendar.get(Calendar.SECOND) == 0 && calendar.get(Calendar.MILLISECOND) == 0
                && calendar.get(Calendar.MINUTE) % 15 == 0;
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (!exact) {
            int minute = calendar.get(Calendar.MINUTE);
            // Adds what is left to the next quarter: 10:07 gets 15 - 7 = 8 minutes and becomes
            // 10:15; 23:50 rolls over into the next day.
            calendar.add(Calendar.MINUTE, 15 - minute % 15);
        }
        return new SimpleDateFormat(QUARTER_PATTERN, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * A "yyyy-MM-dd HH:mm" time rounded down to its quarter hour; an empty or unreadable text is
     * returned unchanged.
     */
    public static String floorQuarterString(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return dateTime;
        }
        SimpleDateFormat format = new SimpleDateFormat(QUARTER_PATTERN, Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(dateTime));
            // Integer division drops to the quarter: minute 44 gives 44 / 15 * 15 = 30.
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 15 * 15);
            return format.format(calendar.getTime());
        } catch (Exception e) {
            return dateTime;
        }
    }

    /**
     * The start and end of a rent period when both are set and the end comes after the start;
     * otherwise a toast says what is wrong and null is returned.
     */
    public static String[] checkRentDates(Context context, String start, String end) {
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            ToastUtils2.showToast(context, "请选择开始和结束时间");
            return null;
        }
        if (!DateTimeUtils.isBeforeWithPattern(start, end, QUARTER_PATTERN)) {
            ToastUtils2.showToast(context, "结束时间必须晚于开始时间");
            return null;
        }
        // The texts are returned as given, not reformatted.
        return new String[]{start, end};
    }

    /**
     * True when every daily time slot ends after it starts and no two slots overlap; otherwise a
     * toast says what is wrong.
     */
    public static boolean checkShareTimeSlots(Context context, String startDate, String endDate, List<ListingTimes> slots) {
        // Holds the slots already accepted, each as start and end minutes of the day.
        List<int[]> ranges = new ArrayList<>();
        for (ListingTimes slot : slots) {
            int from = minutesOfDay(slot.startTimeStr);
            int to = minutesOfDay(slot.endTimeStr);
            // Rejects unreadable times (-1) and empty or reversed slots; a slot past midnight such
            // as 22:00-02:00 fails too, since 120 <= 1320.
            if (from < 0 || to < 0 || to <= from) {
                ToastUtils2.showToast(context, "共享时段的结束时间必须晚于开始时间");
                return false;
            }
            for (int[] range : ranges) {
                // Half-open overlap test: 08:00-12:00 and 12:00-14:00 only touch and pass (720 <
                // 720 is false), while 11:00-13:00 against 08:00-12:00 fails.
                if (from < range[1] && range[0] < to) {
                    ToastUtils2.showToast(context, "共享时段不能重叠");
                    return false;
                }
            }
            ranges.add(new int[]{from, to});
        }
        // An empty slot list passes.
        return true;
    }

    private static int minutesOfDay(String time) {
        try {
            String[] parts = time.split(":");
            // "08:30" gives 8 * 60 + 30 = 510; hours and minutes are not range-checked, so "25:00"
            // gives 1500.
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (Exception e) {
            // Null text, a missing colon or non-digits all end here as -1, which
            // checkShareTimeSlots rejects.
            return -1;
        }
    }

    /** The slots as "08:00-12:00,14:00-18:00". */
    public static String joinListingTimes(List<ListingTimes> slots) {
        List<String> parts = new ArrayList<>();
        for (ListingTimes slot : slots) {
            parts.add(slot.startTimeStr + "-" + slot.endTimeStr);
        }
        return TextUtils.join(",", parts);
    }

    /** The count-down shown on the button that asks for an SMS code: 60 seconds. */
    public static SmsCountDownTimer createVerifyCodeTimer(TextView codeView) {
        return new SmsCountDownTimer(60000, 1000, codeView);
    }

    /**
     * Index 0 is Monday, matching day numbers 1 to 7 through day - 1 in dayName.
     */
    private static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * Week days (1 Monday to 7 Sunday) as text, runs of three or more joined: [1,2,3,4,5] gives
     * "周一至周五", [6,7] gives "周六、周日". With label the text starts with prefix.
     */
    private static String formatDays(List<Integer> days, boolean label, String prefix) {
        if (days == null || days.isEmpty()) {
            return "";
        }
        // Sorts a copy, so the caller's list keeps its order.
        List<Integer> sorted = new ArrayList<>(days);
        java.util.Collections.sort(sorted);
        List<String> parts = new ArrayList<>();
        int i = 0;
        while (i < sorted.size()) {
            int j = i;
            // The right side is int arithmetic, so the Integer is unboxed and compared by value;
            // duplicates break a run, since 1 is not 1 + 1.
            while (j + 1 < sorted.size() && sorted.get(j + 1) == sorted.get(j) + 1) {
                j++;
            }
            // Only runs of three or more collapse: [1,2,3,5] gives 周一至周三、周五, while [1,2] stays
            // 周一、周二.
            if (j - i >= 2) {
                parts.add(dayName(sorted.get(i)) + "至" + dayName(sorted.get(j)));
            } else {
                for (int k = i; k <= j; k++) {
                    parts.add(dayName(sorted.get(k)));
                }
            }
            i = j + 1;
        }
        String text = TextUtils.join("、", parts);
        return label ? prefix + text : text;
    }

    private static String dayName(int day) {
        // Numbers outside 1 to 7 are shown as digits instead of failing.
        return day >= 1 && day <= 7 ? WEEK_DAYS[day - 1] : String.valueOf(day);
    }

    public static String formatBusyDays(List<Integer> days, boolean label) {
        return formatDays(days, label, "忙时：");
    }

    public static String formatIdleDays(List<Integer> days, boolean label) {
        return formatDays(days, label, "闲时：");
    }

    /** "忙时：周一至周五；闲时：周六、周日", leaving out an empty part; "" when both are empty. */
    public static String formatBusyAndIdle(List<Integer> busyDays, List<Integer> idleDays) {
        List<String> parts = new ArrayList<>();
        String busy = formatBusyDays(busyDays, true);
        if (!TextUtils.isEmpty(busy)) {
            parts.add(busy);
        }
        String idle = formatIdleDays(idleDays, true);
        if (!TextUtils.isEmpty(idle)) {
            parts.add(idle);
        }
        return TextUtils.join("；", parts);
    }

    /** The day and night caps (cents) as text; a cap of 0 means none. */
    public static String formatCapText(long dayCap, long nightCap) {
        List<String> parts = new ArrayList<>();
        // Only positive caps are shown: 2000 and 0 give 白天封顶20元; both zero or less give 不封顶.
        if (dayCap > 0) {
            parts.add("白天封顶" + formatYuanString(dayCap) + "元");
        }
        if (nightCap > 0) {
            parts.add("夜间封顶" + formatYuanString(nightCap) + "元");
        }
        return parts.isEmpty() ? "不封顶" : TextUtils.join("，", parts);
    }

    /** Tells once, on the first booking screen, that shared spaces charge for overtime. */
    public static void showShareFeeTipOnce(Context context) {
        if (PreferenceUtils.getBooleanOrDefault(context, "shareFeeTipShown", false)) {
            return;
        }
        // The flag is saved before the dialog shows, so the tip is not shown again even if the
        // dialog is dismissed at once.
        PreferenceUtils.putBoolean(context, "shareFeeTipShown", true);
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("共享车位请在可停时间内离场，超时停放将加收超时服务费。")
                .setPositiveButton("我知道了", null)
                .show();
    }

    /**
     * The state of a shared space from its flag bits: the highest bit that is set (0 for none).
     * The end states 128, 256 and 512 keep the published bit 1 beside them, so a published space
     * that expired gives 129, one waiting to be released 257 and an invalid one 513.
     */
    public static int highestModeBit(int flags) {
        int highest = Integer.highestOneBit(flags);
        // The published bit is kept only beside the end states: flags 129 give 128 | 1 = 129,
        // flags 130 give 128, flags 6 give 4 and 0 gives 0.
        return highest >= 128 ? highest | (flags & 1) : highest;
    }

    /** The name of a listing type: 1 by week days or excluded dates, 2 by time slots, 4 all day. */
    public static String formatSpaceShareType(int listType) {
        switch (listType) {
            case 1:
                return "按星期发布";
            case 2:
                return "按时段发布";
            case 4:
                return "全天发布";
            default:
                // Any other type, including 3, gives an empty name.
                return "";
        }
    }

    /** The name of a wallet record's type (1 to 9, as the records carry them). */
    public static String formatTransactionType(int type) {
        switch (type) {
            case 1:
                return "车位入账";
            case 2:
                return "支付车位费";
            case 3:
                return "系统赠送";
            case 4:
                return "余额提现";
            case 5:
                return "提现失败到账";
            case 6:
                return "保证金入账";
            case 7:
                return "账户申请待审核";
            case 8:
                return "账户申请审核失败";
            case 9:
                return "账户申请审核通过";
            default:
                return "其他";
        }
    }

    /** Opens the banner's target page; a banner without one does nothing. */
    public static void handleBannerClick(Context context, BannerInfo bannerInfo) {
        if (bannerInfo == null || TextUtils.isEmpty(bannerInfo.jumpAddress)) {
            return;
        }
        context.startActivity(WebActivity.createIntent(context, bannerInfo.jumpAddress, bannerInfo.title));
    }

    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed and the user still
        // places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a context that is not an activity start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The first text that is not empty, else the last one. */
    public static String firstNotEmpty(String first, String second, String defaultText) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        if (!TextUtils.isEmpty(second)) {
            return second;
        }
        return defaultText;
    }

    /** A plate number with a middle dot after the region: "粤B12345" gives "粤B·12345". */
    public static String insertMiddleDot(String plateNo) {
        // Texts of two characters or fewer, and null, come back unchanged; the dot always goes
        // after the second character.
        if (plateNo == null || plateNo.length() <= 2) {
            return plateNo;
        }
        return plateNo.substring(0, 2) + "·" + plateNo.substring(2);
    }

    /** Cents as yuan with two decimals: 1234 gives "12.34". */
    public static String formatYuan(long cents) {
        // movePointLeft gives scale 2, which setScale(2) keeps: 5 gives "0.05", 100 gives "1.00",
        // -150 gives "-1.50".
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2).toPlainString();
    }

    public static String formatYuan(Long cents) {
        // A null amount shows as "0.00".
        return formatYuan(cents == null ? 0L : cents.longValue());
    }

    /** Cents as yuan without trailing zeros: 5000 gives "50", 1250 gives "12.5". */
    public static String formatYuanString(long cents) {
        return NumberUtils.formatDecimalString(formatYuan(cents));
    }

    /**
     * The price (in cents) of one unit as yuan: with includeZero two decimals are kept, else
     * trailing zeros are dropped; with includeSign a "￥" leads.
     */
    public static String formatUnitPrice(int unitMinutes, long price, boolean includeSign, boolean includeZero) {
        // includeZero picks the two-decimal form: 500 gives "5.00" with it and "5" without.
        String yuan = includeZero ? formatYuan(price) : formatYuanString(price);
        return includeSign ? "￥" + yuan : yuan;
    }

    /** "今天 08:30", "明天 08:30", or "12-24 08:30" for other days. */
    public static String formatRelativeTime(long millis) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        // Today comes from the current time of MyApplication, replacing the clock time the new
        // Calendar started with.
        today.setTimeInMillis(MyApplication.getInstance().getCurrentTime());
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
        // Days are compared by day of the year, which holds only within one year; 31 December
        // against 1 January differs in year and falls through to the MM-dd form.
        int days = dayIndex(target) - dayIndex(today);
        if (target.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (days == 0) {
                return "今天 " + time;
            } else if (days == 1) {
                return "明天 " + time;
            } else if (days == -1) {
                return "昨天 " + time;
            }
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    private static int dayIndex(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /** Meters as "850m" below a kilometre, else "1.2km". */
    public static String formatDistance(double meters) {
        if (meters < 1000) {
            // Below a kilometre the meters are cut, not rounded: 999.9 gives "999m".
            return (int) meters + "m";
        }
        // Rounds to tenths of a kilometre: 1234 m gives round(12.34) = 12, so 1.2; 1250 m gives
        // 13, so 1.3.
        return NumberUtils.format(Math.round(meters / 100) / 10.0) + "km";
    }

    /** The address without the province and city it starts with. */
    public static String stripCityPrefix(String province, String city, String address) {
        if (address == null) {
            return "";
        }
        String result = address;
        // Only a leading province is removed, then a city that leads what remains, so an address
        // starting with the city alone still loses it.
        if (!TextUtils.isEmpty(province) && result.startsWith(province)) {
            result = result.substring(province.length());
        }
        if (!TextUtils.isEmpty(city) && result.startsWith(city)) {
            result = result.substring(city.length());
        }
        return result;
    }

    public static String formatAddress(String province, String city, String address) {
        return stripCityPrefix(province, city, address);
    }

    /** True when the last fix succeeded. */
    public static boolean isLocationAvailable() {
        AMapLocation location = MyApplication.getInstance().getLocation();
        return location != null && location.getErrorCode() == 0;
    }

    /** True when the user is located in the chosen city. */
    public static boolean isCurrentLocationCity() {
        AMapLocation location = MyApplication.getInstance().getLocation();
        MainCityInfo city = MyApplication.getInstance().getCityInfo();
        // Matches by containment: a located city 深圳市 matches the short name 深圳.
        return location != null && location.getErrorCode() == 0 && city != null
                && !TextUtils.isEmpty(city.shortName) && !TextUtils.isEmpty(location.getCity())
                && location.getCity().contains(city.shortName);
    }

    /** The located address, or a hint that there is none. */
    public static String describeLocation(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return "定位失败";
        }
        return stripCityPrefix(location.getProvince(), location.getCity(), location.getAddress());
    }

    public static String getLocationErrorMessage(AMapLocation location) {
        // No stored location yet is shown as still locating; any location passed in is reported as
        // a failure.
        if (location == null) {
            return "正在定位，请稍后";
        }
        return "定位失败，请检查定位权限是否开启";
    }

    /** Remembers the last search, which the parking lists start from. */
    /** Puts the search in front of the history that the search screen lists (ten are kept, no repeats). */
    public static void saveSearchInfo(SearchInfo searchInfo) {
        Context context = MyApplication.getAppContext();
        // The history is a JSON list in the preferences; when parsing gives null, an empty list is
        // started.
        List<SearchInfo> history = JsonUtils.parseList(PreferenceUtils.getString(context, "searchHistory"), SearchInfo.class);
        if (history == null) {
            history = new ArrayList<>();
        }
        // Walks backwards so removing an entry does not shift the ones still to check; every entry
        // with the same search text goes.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(history.get(i).getSearch(), searchInfo.getSearch())) {
                history.remove(i);
            }
        }
        history.add(0, searchInfo);
        // After the new entry goes first, the oldest ones beyond ten are cut from the end.
        while (history.size() > 10) {
            history.remove(history.size() - 1);
        }
        PreferenceUtils.putString(context, "searchHistory", JsonUtils.toJson(history));
    }

    /** The spaces the signed-in user viewed or booked lately, kept per mobile number. */
    public static CacheSpaceList loadLatestSpaceList(Context context) {
        String phone = LoginUtils.getMobile(context);
        CacheSpaceList list = JsonUtils.fromJson(PreferenceUtils.getString2(context, "recentSpaces"), CacheSpaceList.class);
        // A cache saved for another number, or any cache when no number is signed in, is replaced
        // by an empty one for the current number.
        if (list == null || phone == null || !phone.equals(list.phone)) {
            list = new CacheSpaceList(phone);
        }
        // Both lists are made non-null so recordRecentSpace and getRecentSpaceSummary can use them
        // without checks.
        if (list.browse == null) {
            list.browse = new ArrayList<>();
        }
        if (list.order == null) {
            list.order = new ArrayList<>();
        }
        return list;
    }

    /** Adds the space in front of the viewed (or, with ordered, the booked) ones; ten are kept. */
    public static void recordRecentSpace(Context context, CacheSpaceList list, long spaceId, boolean ordered) {
        // Edits the list passed in and then saves all of it, so the caller's object and the stored
        // copy stay the same.
        List<String> ids = ordered ? list.order : list.browse;
        String id = String.valueOf(spaceId);
        // Removing by value first moves a repeated id to the front instead of listing it twice.
        ids.remove(id);
        ids.add(0, id);
        while (ids.size() > 10) {
            ids.remove(ids.size() - 1);
        }
        PreferenceUtils.putString(context, "recentSpaces", JsonUtils.toJson(list));
    }

    /** The booked, then the viewed space ids, comma-separated. */
    public static String getRecentSpaceSummary(Context context) {
        CacheSpaceList list = loadLatestSpaceList(context);
        // Booked ids lead, and a viewed id that is already booked is not repeated: order [3,1] and
        // browse [1,2] give "3,1,2".
        List<String> ids = new ArrayList<>(list.order);
        for (String id : list.browse) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return TextUtils.join(",", ids);
    }
}
