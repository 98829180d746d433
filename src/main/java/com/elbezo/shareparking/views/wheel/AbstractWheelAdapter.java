/*
 * Supplies WheelView with an array's items: the count is the array length, each text is the
 * element's toString, and the maximum length is the value given, or DEFAULT_LENGTH if none is
 * given.
 */
package com.elbezo.shareparking.views.wheel;

/**
 * Wheel adapter over an array; each item shows as its toString(). Subclasses may show another
 * text for an item by overriding getItem.
 */
public class AbstractWheelAdapter<T> implements WheelAdapter {
	/** The default maximum length: the wheel then measures the items itself */
	public static final int DEFAULT_LENGTH = -1;

	/**
	 * The array is kept as given, so later changes to its elements show on the wheel's next draw.
	 */
	protected T[] items;
	private int length;

	public AbstractWheelAdapter(T[] items) {
		this(items, DEFAULT_LENGTH);
	}

	/**
	 * @param length the maximum item length
	 */
	public AbstractWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An index outside the array gives null, which WheelView skips when drawing.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
