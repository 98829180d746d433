/*
 * Builds a TimeWheelPicker from the initial time and minute step, and turns its cancel and sure
 * callbacks into this Listener. Each callback is tagged with the view id given to the constructor,
 * so one listener can serve several time fields.
 */
package com.elbezo.shareparking.views.dialog;

import android.app.Dialog;
import android.content.Context;

import com.elbezo.shareparking.views.wheel.BaseWheelDialog;
import com.elbezo.shareparking.views.wheel.TimeWheelPicker;

/**
 * Hour and minute picker for a time field: the listener hears which field (its view id) it was
 * opened for, and the picked "HH:mm".
 */
public class TimePickerDialog {

	public interface Listener {
		void onCancel(Dialog dialog, int viewId);

		void onConfirm(Dialog dialog, int viewId, String newValue);
	}

	private final TimeWheelPicker picker;
	private final int viewId;

	public TimePickerDialog(Context context, int viewId, String time, int stepMinutes) {
		this.viewId = viewId;
		this.picker = new TimeWheelPicker(context, time, stepMinutes);
	}

	public void setOnDialogClickListener(final Listener listener) {
		picker.setOnDialogClickListener(new BaseWheelDialog.OnDialogClickListener() {
			@Override
			public void onCancel(Dialog dialog) {
				listener.onCancel(dialog, viewId);
			}

			@Override
			public void onSure(Dialog dialog, String value) {
				// The picker's value is passed on unchanged as newValue.
				listener.onConfirm(dialog, viewId, value);
			}
		});
	}

	public void show() {
		picker.show();
	}
}
