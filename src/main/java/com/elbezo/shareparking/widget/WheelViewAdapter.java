package com.elbezo.shareparking.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {

	/**
	 * Gets view which represents the wheel item.
	 * 
	 * @param itemCode
	 *            the value of the required item
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the item view
	 */
	View getItem(int itemCode, View convertView, ViewGroup parent);

	/**
	 * Gets view which represents an empty item
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Returns count of wheel items which can be displayed by a wheel view.
	 * @return the count of wheel view items
	 */
	int getItemsCount();

	/**
	 * Lower bound of item values. getItem receives an item value (itemCode), which is not
	 * necessarily a position.
	 */
	int getMinValue();

	/**
	 * Upper bound of item values, paired with getMinValue.
	 */
	int getMaxValue();

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the observer to register
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that is called when changes happen to the data
	 * used by this adapter.
	 * 
	 * @param observer
	 *            the observer to remove
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
