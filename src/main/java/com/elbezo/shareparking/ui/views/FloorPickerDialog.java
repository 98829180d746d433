/*
 * Shows a bottom-anchored dialog with a single wheel listing the floors passed to setFloors.
 * Confirm looks up the floor at the wheel's current index and passes it to the listener, while
 * cancel only notifies. The dialog always closes before the listener is called.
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
import com.elbezo.shareparking.model.FloorInfo;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.views.wheel.AbstractWheelAdapter;
import com.elbezo.shareparking.views.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class FloorPickerDialog implements View.OnClickListener {

	private class FloorAdapter extends AbstractWheelAdapter<FloorInfo> {
		public FloorAdapter(FloorInfo[] items) {
			// Passes the item count along with the array, so the wheel's length matches the floor
			// list.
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

	public interface FloorDialogListener {
		public void onCancel();

		public void onConfirm(FloorInfo info);
	}

	private static final int VISIBLE_ITEMS = 5;
	private Context context;
	private Dialog dialog;
	private WheelView floorWheel;
	/**
	 * Holds the list given to setFloors itself, not a copy, and getFloors returns that same list.
	 */
	private List<FloorInfo> floors = new ArrayList<FloorInfo>();
	private FloorDialogListener listener;

	public FloorPickerDialog(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_wheels, null);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_sure).setOnClickListener(this);
		// Only wv0 of the shared wheel layout is used; the other four are hidden.
		floorWheel = (WheelView) view.findViewById(R.id.wv0);
		view.findViewById(R.id.wv1).setVisibility(View.GONE);
		view.findViewById(R.id.wv2).setVisibility(View.GONE);
		view.findViewById(R.id.wv3).setVisibility(View.GONE);
		view.findViewById(R.id.wv4).setVisibility(View.GONE);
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
	 * A null list from setFloors is swapped for an empty one, so later isEmpty and get calls have
	 * a list to work on.
	 */
	private void updateAdapter() {
		if (floors == null) {
			floors = new ArrayList<FloorInfo>();
		}
		FloorAdapter adapter = new FloorAdapter(
				floors.toArray(new FloorInfo[floors.size()]));
		floorWheel.setAdapter(adapter);
		// Row 0 is selected only when there is a floor, since an empty wheel has no row to select.
		if (floors.size() > 0){
			floorWheel.setCurrentItem(0);
		}
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public List<FloorInfo> getFloors() {
		return floors;
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Replaces the floor list and rebuilds the wheel right away, so the wheel always shows the
	 * current list.
	 */
	public void setFloors(List<FloorInfo> floors) {
		this.floors = floors;
		updateAdapter();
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
			if (null != this.listener && !floors.isEmpty()) {
				// An empty floor list is skipped, since index 0 is then out of range.
				FloorInfo info =floors.get(floorWheel.getCurrentItem());
				this.listener.onConfirm(info);
			}
			break;
		default:
			break;
		}
	}

	public void setOnDialogClickListener(FloorDialogListener listener) {
		this.listener = listener;
	}

}
