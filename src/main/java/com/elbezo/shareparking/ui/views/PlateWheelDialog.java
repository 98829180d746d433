/*
 * Shows a bottom-anchored dialog with two wheels, a plate abbreviation and a city under it.
 * setPlateCodes turns a flat list of codes into abbreviation entries, each with its own cities,
 * and fills both wheels. When the abbreviation wheel stops scrolling, the city wheel is rebuilt,
 * and scrolls of the city wheel change nothing. Confirm closes the dialog and passes the selected
 * pair to the listener, using empty objects where a wheel index has no entry.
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
import com.elbezo.shareparking.model.AbbreviateInfo;
import com.elbezo.shareparking.model.AbbreviateInfo.City;
import com.elbezo.shareparking.model.PlateCodeModel;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.views.wheel.AbstractWheelAdapter;
import com.elbezo.shareparking.views.wheel.OnWheelChangedListener;
import com.elbezo.shareparking.views.wheel.OnWheelScrollListener;
import com.elbezo.shareparking.views.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class PlateWheelDialog implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	private class CityNameAdapter extends AbstractWheelAdapter<City> {

		public CityNameAdapter(City[] items) {
			// Passes the array length as the item count, so the wheel shows exactly these cities.
			super(items, items.length);
		}

		@Override
		public String getItem(int index) {
			if (index >= 0 && index < items.length) {
				return items[index].name;
			}
			return null;
		}
	}

	private class PlateAdapter extends AbstractWheelAdapter<AbbreviateInfo> {
		/**
		 * Constructor
		 * 
		 * @param items
		 *            the items
		 */
		public PlateAdapter(AbbreviateInfo[] items) {
			super(items, items.length);
		}

		@Override
		public String getItem(int index) {
			if (index >= 0 && index < items.length) {
				return items[index].name;
			}
			return null;
		}
	}

	public interface PlateDialogListener {
		public void onCancel();

		public void onConfirm(AbbreviateInfo info, City city);
	}

	private static final int VISIBLE_ITEMS = 5;
	private Context context;
	private Dialog dialog;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	/**
	 * The third wheel is hidden in the constructor and never filled.
	 */
	private WheelView unusedWheel;
	/**
	 * Replaced by setPlateCodes; it starts empty, so confirm works before any codes arrive.
	 */
	private List<AbbreviateInfo> plateCodes = new ArrayList<AbbreviateInfo>();
	private PlateDialogListener listener;

	public PlateWheelDialog(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_wheels, null);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_sure).setOnClickListener(this);
		provinceWheel = (WheelView) view.findViewById(R.id.wv0);
		cityWheel = (WheelView) view.findViewById(R.id.wv1);
		unusedWheel = (WheelView) view.findViewById(R.id.wv2);
		view.findViewById(R.id.wv3).setVisibility(View.GONE);
		view.findViewById(R.id.wv4).setVisibility(View.GONE);
		unusedWheel.setVisibility(View.GONE);
		addScrollListeners();
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		int[] size = ScreenUtils.getScreenSize(context);
		lp.width = size[0];
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialog_bottom_animation);
	}

	/**
	 * Top-level codes have parentId 0, and any other code is added as a city to the top-level
	 * entry with the matching id. A parent is searched only among entries already added, so for
	 * input [5/0, 51/5, 60/6, 6/0] (id/parent) 51 goes under 5, while 60 is dropped because 6
	 * comes after it.
	 */
	private List<AbbreviateInfo> buildPlateCodeList(
			List<PlateCodeModel> codeList) {
		List<AbbreviateInfo> plateList = new ArrayList<AbbreviateInfo>();
		for (int i = 0; i < codeList.size(); i++) {
			PlateCodeModel codeModel = codeList.get(i);
			if (codeModel.parentId == 0) {
				plateList.add(new AbbreviateInfo(codeModel.id, codeModel.name,
						new ArrayList<AbbreviateInfo.City>()));
			} else {
				int parentSize = plateList.size();
				for (int j = 0; j < parentSize; j++) {
					AbbreviateInfo parentPlateCode = plateList.get(j);
					if (parentPlateCode.id == codeModel.parentId) {
						parentPlateCode.cityList
								.add(new AbbreviateInfo.City(codeModel.id,
										codeModel.name));
					}
				}
			}
		}
		return plateList;
	}

	private void addScrollListeners() {
		provinceWheel.addScrollingListener(this);
		cityWheel.addScrollingListener(this);
	}

	/**
	 * Only the abbreviation wheel triggers a reload, which always starts the new city list at row
	 * 0.
	 */
	private void updateCities(WheelView wheel) {
		switch (wheel.getId()) {
		case R.id.wv0:
			if (plateCodes.size() > 0) {
				AbbreviateInfo item = plateCodes.get(provinceWheel
						.getCurrentItem());
				setCityAdapter(item.cityList, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the cities into an array for the adapter, and selects a row only when the list is
	 * long enough, so an empty list sets no row.
	 */
	private void setCityAdapter(List<City> list, int defaultSelectIndex) {
		int size = list.size();
		City[] items = new City[size];
		for (int i = 0; i < size; i++) {
			items[i] = list.get(i);
		}
		CityNameAdapter adapter = new CityNameAdapter(items);
		cityWheel.setAdapter(adapter);

		if (size > defaultSelectIndex) {
			cityWheel.setCurrentItem(defaultSelectIndex);
		}
	}

	/**
	 * An empty code list returns early, so the wheels keep whatever they showed before.
	 */
	private void initWheels() {
		if (plateCodes.size() <= 0) {
			return;
		}
		provinceWheel.addScrollingListener(this);
		cityWheel.addScrollingListener(this);
		int selectIndex = 0;
		int size = plateCodes.size();
		setProvinceAdapter(plateCodes, selectIndex);
		// Runs after setProvinceAdapter so that the city list matches the abbreviation just
		// selected.
		updateCities(provinceWheel);
	}

	/**
	 * Any entry whose name equals the fixed string below replaces the given default index, and the
	 * last such entry wins.
	 */
	private void setProvinceAdapter(List<AbbreviateInfo> list,
			int defaultSelectIndex) {
		int size = list.size();
		AbbreviateInfo[] items = new AbbreviateInfo[size];
		for (int i = 0; i < size; i++) {
			items[i] = list.get(i);
			if ("粤".equals(list.get(i).name)) {
				defaultSelectIndex = i;
			}
		}
		PlateAdapter adapter = new PlateAdapter(items);
		provinceWheel.setAdapter(adapter);
		// The index is checked against the size, so an empty list selects no row.
		if (size > defaultSelectIndex) {
			provinceWheel.setCurrentItem(defaultSelectIndex);
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		updateCities(wheel);
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Rebuilds the grouped list from scratch on every call, so the new codes fully replace the old
	 * ones.
	 */
	public void setPlateCodes(List<PlateCodeModel> plateCodeModels) {
		this.plateCodes = buildPlateCodeList(plateCodeModels);
		initWheels();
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
			if (null != this.listener) {
				this.listener.onCancel();
			}
			break;
		case R.id.tv_sure:
			dismissDialog();
			if (null != this.listener) {
				AbbreviateInfo info =null;
				// An index past the list gives an empty AbbreviateInfo, so the listener never gets
				// null.
				if(plateCodes.size()>provinceWheel.getCurrentItem()){
					info = plateCodes.get(provinceWheel.getCurrentItem());
				}else {
					info = new AbbreviateInfo();
				}
				City city = new AbbreviateInfo.City();
				if(null!=info&&null!=info.cityList&&info.cityList.size()>cityWheel.getCurrentItem()){
					// Stays an empty City when the chosen province has no city at the current
					// index.
					city = info.cityList.get(cityWheel.getCurrentItem());
				}
				this.listener.onConfirm(info,city);
			}
			break;
		default:
			break;
		}
	}

	public void setOnDialogClickListener(PlateDialogListener listener) {
		this.listener = listener;
	}

}
