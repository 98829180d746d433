/*
 * Formats numbers and decimal strings for display, checks input formats with whole-string regular
 * expressions, and reads or rewrites URL query parameters through android.net.Uri. Many methods
 * are aliases that forward to format, formatAmount, formatDecimalString, getParam or isPostcode.
 */
package com.elbezo.shareparking.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Random;

/**
 * Number display, simple input checks and URL query parameters.
 */
public class NumberUtils {

    /** At most two decimals, trailing zeros dropped: 1.50 gives "1.5", 2.0 gives "2". */
    public static String format(double value) {
        // A new DecimalFormat is made per call because the class is not thread-safe. It uses the
        // default locale and half-even rounding: 0.125 gives "0.12".
        return new DecimalFormat("0.##").format(value);
    }

    public static String formatNumber(double value) {
        return format(value);
    }

    public static String formatDecimal(double value) {
        return format(value);
    }

    public static String formatCount(double value) {
        return format(value);
    }

    public static String formatPercent(double value) {
        return format(value);
    }

    /** Money: always two decimals, 3 gives "3.00". */
    public static String formatAmount(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    public static String formatMoney(double value) {
        // Forwards to format, so 3 gives "3". formatAmount and formatMoney(String) give "3.00".
        return format(value);
    }

    public static String formatPrice(double value) {
        return format(value);
    }

    /** A decimal string with its trailing zeros dropped: "5.00" gives "5", "2.50" gives "2.5". */
    public static String formatDecimalString(String value) {
        if (TextUtils.isEmpty(value)) {
            // Null or empty gives "0". Any other text that is not a plain decimal makes BigDecimal
            // throw NumberFormatException.
            return "0";
        }
        // toPlainString avoids exponent notation: "100" strips to 1E+2 but prints as "100".
        return new BigDecimal(value).stripTrailingZeros().toPlainString();
    }

    public static String formatAmountString(String value) {
        return formatDecimalString(value);
    }

    /** Money: always two decimals, "300.0" gives "300.00". */
    public static String formatMoney(String value) {
        // Goes through a double: "300.0" becomes "300", then 300.0, then "300.00"; an empty string
        // gives "0.00".
        return formatAmount(Double.parseDouble(formatDecimalString(value)));
    }

    /** The number with leading zeros up to width digits: padNumber(7, 2) gives "07". */
    public static String padNumber(int value, int width) {
        StringBuilder sb = new StringBuilder(String.valueOf(value));
        // A value that already has width digits or more is returned unchanged.
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** A random string of the given number of digits. */
    public static String generateId(int length) {
        // Leading zeros are possible, and a length of 0 or less gives an empty string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static boolean isValidPhone(String phone) {
        // Accepts an 11-digit mobile number, or a landline written as 0, two or three more digits,
        // an optional hyphen, then 7 or 8 digits, such as 010-12345678.
        return phone != null && phone.matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isPostcode(String postcode) {
        return postcode != null && postcode.matches("\\d{6}");
    }

    public static boolean isValidPostCode(String postcode) {
        return isPostcode(postcode);
    }

    /** The value of a query parameter of the URL, or null. */
    public static String getParam(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // getQueryParameter decodes the value and returns the first one when the name repeats. A
        // missing name gives null.
        return Uri.parse(url).getQueryParameter(name);
    }

    public static String getQueryParameter(String url, String name) {
        return getParam(url, name);
    }

    /** The URL with the parameter set to the value, replacing an earlier value of it. */
    public static String setParam(String url, String name, String value) {
        // A null url makes Uri.parse throw.
        Uri uri = Uri.parse(url);
        // clearQuery drops every parameter, and the others are added back in their order with all
        // their values, so only name is replaced and it moves to the end: ?b=2&a=1 with b=3 gives
        // ?a=1&b=3.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!key.equals(name)) {
                for (String v : uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, v);
                }
            }
        }
        builder.appendQueryParameter(name, value);
        return builder.build().toString();
    }
}
