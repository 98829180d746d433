package com.elbezo.shareparking.views.wheel;

/**
 * Wheel adapter interface
 * There are methods that should be implemented to use the wheel with different data source
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 *
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 *
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * Gets maximum item length.
	 *
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
