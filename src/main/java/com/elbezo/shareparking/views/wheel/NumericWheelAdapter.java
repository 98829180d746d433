/*
 * Lists integers from minValue upward as text, padding values up to 9 with a leading 0.
 */
package com.elbezo.shareparking.views.wheel;

/**
 * 对NumericWheelAdapter2进行包装，1-9的数字前加"0"
 */
public class NumericWheelAdapter extends NumericWheelAdapter2 {

	public NumericWheelAdapter(int minValue, int maxValue) {
		super(minValue, maxValue, null);
	}

	@Override
	public String getItem(int index) {
		// Index 4 from minValue 1 gives "05"; an out-of-range index gives null.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return value > 9 ? String.valueOf(value) : "0" + String.valueOf(value);
		}
		return null;
	}
}
