package com.elbezo.shareparking.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * @Description EditText过滤器
 */
public class EditTextFilters {
    /**
     * @param inputMaxLength 最大长度
     * @param decimalNum     小数点
     * @Description 限制输入长度和小数点
     */
    public static void applyInputLimits(final EditText et, int inputMaxLength, int decimalNum) {
        // These filters replace any filters already on the field. The length limit runs before the
        // decimal filter.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(inputMaxLength);
        filters[1] = new DecimalDigitsFilter(decimalNum);
        et.setFilters(filters);
    }

    /**
     * @Description 限制小数点位数
     */
    static class DecimalDigitsFilter implements InputFilter {

        private int decimalDigits = 1;

        public DecimalDigitsFilter(int decimalDigits) {
            this.decimalDigits = decimalDigits;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 删除等特殊字符，直接返回
            if ("".equals(source.toString())) {
                return null;
            }
            // The check applies only when the cursor is after the dot, and looks at the decimal part already typed.
            // For example, with decimalDigits 2 and existing text "12.34", diff is 2+1-2=1, so one
            // character is cut from the end of the inserted text. A single typed character then
            // becomes empty and is rejected.
            String dValue = dest.toString();
            String[] splitArray = dValue.split("[.]");
            // Text without a dot, or ending in a dot such as "12.", splits into one part and
            // passes without limit.
            if (splitArray.length > 1 && dstart > dValue.indexOf('.')) {
                String dotValue = splitArray[1];
                int diff = dotValue.length() + 1 - decimalDigits;
                if (diff > 0) {
                    return source.subSequence(start, Math.max(start, end - diff));
                }
            }
            return null;
        }
    }

}
