/*
 * Builds a bottom-anchored, full-width dialog around an inflated layout that holds two buttons and
 * up to five WheelView columns. Subclasses supply the chosen value through getSelectedValue. The
 * constructor inflates getLayoutResId, lets initViews bind the views, and then wraps them in a
 * Dialog. Confirm and cancel taps both dismiss the dialog, then notify whichever of the two
 * listener kinds are set.
 */
package com.elbezo.shareparking.views.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elbezo.shareparking.R;

public abstract class BaseWheelDialog {
	protected Context context;
	protected Dialog dialog;

	protected WheelView wheelYear;
	protected WheelView wheelMonth;
	protected WheelView wheelDay;

	protected WheelView wheelHour;
	protected WheelView wheelMinute;

	protected OnDialogClickListener dialogClickListener;
	protected OnDialogFriendlyListener friendlyListener;

	public BaseWheelDialog(Context context) {
		this.context = context;

		// getLayoutResId and initViews are overridable and run here, inside the base constructor,
		// so a subclass override runs before that subclass's own field initializers have been
		// applied.
		View view = LayoutInflater.from(context).inflate(getLayoutResId(), null);
		initViews(view);

		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(view);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// The width is set to the default display's width so the sheet spans the screen.
		lp.width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		window.setAttributes(lp);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 初始化wheel
	 */
	protected void initViews(View root) {
		// Ids wv0 to wv4 fill the five wheel fields in that order. A layout may lack either button
		// or any wheel: a missing button gets no listener, and a missing wheel stays null and is
		// skipped when labels are set.
		View cancel = root.findViewById(com.elbezo.shareparking.R.id.tv_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(cancelListener);
		}
		View sure = root.findViewById(com.elbezo.shareparking.R.id.tv_sure);
		if (sure != null) {
			sure.setOnClickListener(sureListener);
		}
		wheelYear = (WheelView) root.findViewById(com.elbezo.shareparking.R.id.wv0);
		wheelMonth = (WheelView) root.findViewById(com.elbezo.shareparking.R.id.wv1);
		wheelDay = (WheelView) root.findViewById(com.elbezo.shareparking.R.id.wv2);

		wheelHour = (WheelView) root.findViewById(com.elbezo.shareparking.R.id.wv3);
		wheelMinute = (WheelView) root.findViewById(com.elbezo.shareparking.R.id.wv4);

		if (wheelYear != null) {
			wheelYear.setLabel("年");
		}
		if (wheelMonth != null) {
			wheelMonth.setLabel("月");
		}
		if (wheelDay != null) {
			wheelDay.setLabel("日");
		}

		if (wheelHour != null) {
			wheelHour.setLabel("时");
		}
		if (wheelMinute != null) {
			wheelMinute.setLabel("分");
		}
	}

	/**
	 * 取消
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onCancelClick();
		}
	};

	/**
	 * 确定
	 */
	View.OnClickListener sureListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onSureClick();
		}
	};

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * 得到已选择显示文字
	 */
	protected String getFriendlyText() {
		// By default the friendly text is the raw selected value; a subclass may replace it with a
		// display form.
		return getSelectedValue();
	}

	/**
	 * 得到已选择
	 */
	protected abstract String getSelectedValue();

	protected void onCancelClick() {
		dismiss();
		if (dialogClickListener != null) {
			dialogClickListener.onCancel(dialog);
		}
		if (friendlyListener != null) {
			friendlyListener.onCancel(dialog);
		}
	}

	protected void onSureClick() {
		// The dialog is dismissed before the callbacks run, and getSelectedValue is read after
		// dismissal. When both listeners are set, each receives the value, and the friendly one
		// also receives getFriendlyText.
		dismiss();
		if (dialogClickListener != null) {
			dialogClickListener.onSure(dialog, getSelectedValue());
		}
		if (friendlyListener != null) {
			friendlyListener.onSure(dialog, getSelectedValue(), getFriendlyText());
		}
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void setOnDialogClickListener(OnDialogClickListener ddl) {
		this.dialogClickListener = ddl;
	}

	public void setOnDialogFriendlyListener(OnDialogFriendlyListener ddl) {
		this.friendlyListener = ddl;
	}

	/**
	 * 
	 * 回调事件
	 * 
	 */
	public interface OnDialogClickListener {
		public void onCancel(Dialog dialog);

		public void onSure(Dialog dialog, String value);
	}

	/**
	 * 
	 * 回调事件 增加了友好显示
	 * 
	 */
	public interface OnDialogFriendlyListener {
		public void onCancel(Dialog dialog);

		public void onSure(Dialog dialog, String value, String friendlyValue);
	}

	public int getLayoutResId() {
		return R.layout.dialog_wheels;
	}
}
