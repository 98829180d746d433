/*
 * Presents every integer from minValue to maxValue inclusive as a wheel item. The item text uses
 * an optional String.format pattern, or plain Integer.toString when no pattern is given.
 */
package com.elbezo.shareparking.views.wheel;

public class NumericWheelAdapter2 implements WheelAdapter {

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    protected int minValue;
    protected int maxValue;

    // format
    protected String format;

    public NumericWheelAdapter2() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter2(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter2(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // For example, 0 to 9 gives 10 items.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // For a range of -5 to 12, the larger absolute value 12 has 2 digits, and one more is
        // added for the minus sign, giving 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }

    @Override
    public String getItem(int index) {
        // Indexes outside the range return null rather than throwing.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }
}
