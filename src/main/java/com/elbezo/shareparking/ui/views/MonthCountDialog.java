/*
 * Shows a bottom-anchored dialog, as wide as the screen, with one wheel of month-count labels, and
 * hides the other four wheels of the shared wheel layout. The constructor builds the view and
 * fills the wheel with a single entry. setCount rebuilds the labels and the adapter. The confirm
 * button passes the label at the wheel's current index to the listener, and both buttons dismiss
 * the dialog before calling the listener if one is set.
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
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.views.wheel.AbstractWheelAdapter;
import com.elbezo.shareparking.views.wheel.WheelView;

/**
 * 包月租期选择框
 *
 */
public class MonthCountDialog implements View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private WheelView wheelView;
	private MonthCountListener listener;
	/**
	 * Holds the labels the wheel shows and confirm reads; its starting length of 1 means a fresh
	 * dialog offers only the first label.
	 */
	private String[] items = new String[1];
	private static final int DEFAULT_COUNT = 5;



	/**
	 * 包月租期选择框
	 *
	 * @param context
	 */
	public MonthCountDialog(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.dialog_wheels, null);// 获取布局
		View choiceView = contentView.findViewById(R.id.tv_cancel);
		choiceView.setOnClickListener(this);

		choiceView = contentView.findViewById(R.id.tv_sure);
		choiceView.setOnClickListener(this);
		wheelView = (WheelView) contentView
				.findViewById(R.id.wv0);
		contentView.findViewById(R.id.wv1).setVisibility(View.GONE);
		contentView.findViewById(R.id.wv2).setVisibility(View.GONE);
		contentView.findViewById(R.id.wv3).setVisibility(View.GONE);
		contentView.findViewById(R.id.wv4).setVisibility(View.GONE);

		initWheel();

		// 对话框
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(contentView);// 把布局添加到对话框
		Window window = dialog.getWindow();// 获取对窗口对象
		WindowManager.LayoutParams lp = window.getAttributes();// 获取窗口参数对象
		window.setGravity(Gravity.BOTTOM);// 设置显示位置
		int[] size = ScreenUtils.getScreenSize(context);
		// The width is the first element of ScreenUtils.getScreenSize, so the bottom sheet spans
		// the screen.
		lp.width = size[0];// 设置宽度
		window.setAttributes(lp);// 设置生效
        window.setWindowAnimations(R.style.dialog_bottom_animation);//底部动画

	}

	private void initWheel() {
		// Fills every slot with its one-based position plus the month suffix, so a length of 3
		// gives 1个月, 2个月, 3个月. Each call sets a fresh adapter and resets the wheel to the first
		// entry.
		for (int i = 0,count = items.length; i < count; i++) {
			items[i] = (i + 1) + "个月";
		}

		StringWheelAdapter adapter = new StringWheelAdapter(items);
		wheelView.setAdapter(adapter);
		wheelView.setCurrentItem(0);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Replaces the labels with count entries and rebuilds the wheel. Zero leaves an empty array
	 * that confirm skips, and a negative count throws NegativeArraySizeException when the array is
	 * created.
	 */
	public void setCount(int count) {
		items = new String[count];

		initWheel();
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			dismiss();
			if (listener != null) {
				listener.onCancel();
			}
			break;
		case R.id.tv_sure:
			dismiss();
			if (listener != null && items.length>0) {
				// Passes the label text itself, not a number, so choosing the second entry sends
				// 2个月.
				String result = items[wheelView.getCurrentItem()];
				listener.onConfirm(result);
			}
			break;
		}
	}

	public void setOnDialogClickListener(MonthCountListener listener) {
		this.listener = listener;
	}

	/**
	 * 选择时间回调监听
	 *
	 */
	public interface MonthCountListener {

		/**
		 * 取消
		 */
		public void onCancel();

		/**
		 * 确定
		 *
		 * @param count
		 */
		public void onConfirm(String count);

	}

	private class StringWheelAdapter extends AbstractWheelAdapter<String> {

		public StringWheelAdapter(String[] items) {
			super(items, items.length);
		}

		@Override
		public String getItem(int index) {
			// An out-of-range index gives null instead of throwing.
			if (index >= 0 && index < items.length) {
				return items[index];
			}
			return null;
		}
	}

}
