/*
 * Shows a bottom-anchored dialog with three linked wheels for province, city and district, all
 * read through CityDao by parent id, with provinces being the entries whose parent id is 1. When a
 * wheel stops scrolling, the wheels below it are rebuilt: a province change reloads cities and
 * then districts, and a city change reloads districts only. The constructor fills all three wheels
 * before the dialog exists, so show() can be called at once. Confirm passes the entry under each
 * wheel to the listener, or null where a wheel's list is empty.
 */
package com.elbezo.shareparking.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.db.CityDao;
import com.elbezo.shareparking.model.CityInfo;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.views.wheel.AbstractWheelAdapter;
import com.elbezo.shareparking.views.wheel.OnWheelChangedListener;
import com.elbezo.shareparking.views.wheel.OnWheelScrollListener;
import com.elbezo.shareparking.views.wheel.WheelView;

/**
 * Acts as the click listener for both buttons and the scroll listener for all three wheels, so
 * each callback branches on the view or wheel id.
 */
public class CityPickerDialog implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	public interface OnCityPickListener {
		public void onPicked(CityInfo province, CityInfo city,
				CityInfo districtInfo);
	}

	private class CityInfoAdapter extends AbstractWheelAdapter<CityInfo> {

		/**
		 * Constructor
		 * 
		 * @param items
		 *            the items
		 */
		public CityInfoAdapter(CityInfo[] items) {
			super(items);
		}

		/**
		 * Returns the entry at a wheel position, or null when the position is outside the array;
		 * for an empty list, position 0 gives null.
		 */
		public CityInfo getCityAt(int number) {
			if (number >= 0 && number < items.length) {
				return items[number];
			}
			return null;
		}

		/**
		 * Supplies the text a wheel shows for a row, which is the entry's name, or null outside
		 * the array.
		 */
		@Override
		public String getItem(int index) {
			if (index >= 0 && index < items.length) {
				return items[index].getName();
			}
			return null;
		}
	}

	private static final int VISIBLE_ITEMS = 5;
	private Context context;
	private Dialog dialog;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;

	/**
	 * Each adapter is replaced whenever its wheel is reloaded, so onClick always reads the lists
	 * currently on screen.
	 */
	private CityInfoAdapter provinceAdapter;
	private CityInfoAdapter cityAdapter;
	private CityInfoAdapter districtAdapter;
	private OnCityPickListener pickListener;

	public CityPickerDialog(Context context) {
		this.context = context;
		// The layout holds five wheels, wv0 to wv4; this dialog uses the first three and hides the
		// other two.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_wheels, null);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_sure).setOnClickListener(this);
		provinceWheel = (WheelView) view.findViewById(R.id.wv0);
		cityWheel = (WheelView) view.findViewById(R.id.wv1);
		districtWheel = (WheelView) view.findViewById(R.id.wv2);
		view.findViewById(R.id.wv3).setVisibility(View.GONE);
		view.findViewById(R.id.wv4).setVisibility(View.GONE);
		// Loads provinces and the first cascade as well as registering listeners, so the wheels
		// already have data here.
		addScrollListeners();
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// Makes the window as wide as the screen, with the dialog sitting at the bottom.
		int[] size = ScreenUtils.getScreenSize(context);
		lp.width = size[0];
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialog_bottom_animation);
	}

	private void addScrollListeners() {
		provinceWheel.addScrollingListener(this);
		cityWheel.addScrollingListener(this);
		districtWheel.addScrollingListener(this);
		loadProvinces();
		updateAdapters(provinceWheel);
	}

	/**
	 * Reloads the city wheel with the children of the selected province and moves it back to row
	 * 0.
	 */
	private void updateCityAdapter() {
		CityInfo parent = provinceAdapter.getCityAt(provinceWheel
				.getCurrentItem());
		CityInfo[] cityArray = queryCities(parent.getId());
		cityAdapter = new CityInfoAdapter(cityArray);
		cityWheel.setAdapter(cityAdapter);
		cityWheel.setCurrentItem(0);
	}

	/**
	 * A null parent means the city list is empty, so districts become an empty array instead of
	 * being queried.
	 */
	private void updateDistrictAdapter() {
		CityInfo parent = cityAdapter.getCityAt(cityWheel.getCurrentItem());
		CityInfo[] children = parent == null ? new CityInfo[0] : queryCities(parent.getId());
		districtAdapter = new CityInfoAdapter(children);
		districtWheel.setAdapter(districtAdapter);
		districtWheel.setCurrentItem(0);
	}

	/**
	 * Wheel ids select how far the cascade runs; a scroll on wv2 matches no case and reloads
	 * nothing.
	 */
	private void updateAdapters(WheelView wheel) {
		switch (wheel.getId()) {
		case R.id.wv0:
			updateCityAdapter();
			// falls through: a new city list also needs new districts
		case R.id.wv1:
			updateDistrictAdapter();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	/**
	 * Works on scroll end rather than on each value change, so the database is queried once per
	 * gesture.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		updateAdapters(wheel);
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	/**
	 * The filter is built from the id, for example parentId 12 gives "where parent_id = 12".
	 */
	public CityInfo[] queryCities(int parentId) {
		CityDao dao = CityDao.getInstance(context);
		return dao.queryCities("where parent_id = " + parentId);
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void loadProvinces() {
		CityInfo[] list = queryCities(1);
		provinceAdapter = new CityInfoAdapter(list);
		provinceWheel.setAdapter(provinceAdapter);
		provinceWheel.setCurrentItem(0);
	}

	public void setOnPickListener(OnCityPickListener pickListener) {
		this.pickListener = pickListener;
	}

	public void show() {
		if (null != dialog) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismissDialog();
			break;
		case R.id.tv_sure:
			if (null != this.pickListener) {
				// Each value comes from getCityAt, so a wheel over an empty list reports null.
				this.pickListener.onPicked(
						provinceAdapter.getCityAt(provinceWheel
								.getCurrentItem()),
						cityAdapter.getCityAt(cityWheel.getCurrentItem()),
						districtAdapter.getCityAt(districtWheel
								.getCurrentItem()));
			}
			dismissDialog();
			break;
		default:
			break;
		}
	}

}
