/*
 * Wraps an Android Dialog around an inflated layout whose title, message, custom-content and
 * button sections all start hidden. Each setter shows its section, fills it and returns this, so
 * calls can be chained before show, which attaches the root view and displays the dialog. Each of
 * the three buttons dismisses the dialog before calling its listener, unless its flag was added
 * through setButtonNotDismiss. The rounded style is chosen only in the two-argument constructor,
 * because init reads mAngle while building the layout.
 */
package com.elbezo.shareparking.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.DensityUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  详情:自定义弹出的对话框
 * 
 */
public class CustomAlertDialog {
	/**
	 * 对话框
	 */
	private Dialog mAlertDialog;
	/**
	 * Activity对象
	 */
	private Activity mActivity;
	/**
	 * 对话框整个布局View
	 */
	private View mRootView;
	/**
	 * 对话框的边角样式(为FILLET时使用圆角背景)
	 */
	private DialogAngle mAngle;
	/**
	 * 对话框容器
	 */
	private LinearLayout mParentPanel;
	/**
	 * 标题的模板
	 */
	private View mTitleTemlpate;
	/**
	 * 标题的图片
	 */
	private ImageView mTitleIcon;
	/**
	 * 标题的内容
	 */
	private TextView mTitleText;
	/**
	 * 标题
	 */
	private View mTopPanel;
	/**
	 * 中间内容
	 */
	private View mContentPanel;
	/**
	 * 中间内容信息
	 */
	private TextView mMessage;
	/**
	 * Version text line inside the content panel, hidden in the layout until setVersionMess shows
	 * it.
	 */
	private TextView mVersionMess;
	/**
	 * 底部按钮
	 */
	private View mButtonPanel, mButtonContainer1, mButtonContainer2,
			mButtonContainer3;
	/**
	 * 底部按钮:右、左、中
	 */
	private Button mButton1, mButton2, mButton3;
	/**
	 * 自定义的容器
	 */
	private View mCustomPanel;
	/**
	 * 自定的布局
	 */
	private FrameLayout mCustomContainer;

	/**
	 * Buttons whose clicks leave the dialog open; it is read at click time, so flags may be added
	 * before or after the button is set, and duplicates have no effect.
	 */
	private List<DialogButtonNotDismiss> mNotDismissList;

	/**
	 * mAngle must be assigned before init, which reads it to choose the rounded background.
	 */
	public CustomAlertDialog(Activity activity, DialogAngle angle) {
		this.mActivity = activity;
		this.mAngle = angle;
		init(activity);
	}

	public CustomAlertDialog(Activity activity) {
		this.mActivity = activity;
		// mAngle stays null here, so init keeps the layout's default background and padding.
		init(activity);
	}

	/**
	 * 初始化各个控件
	 * 
	 * @param activity
	 */
	@SuppressWarnings("deprecation")
	private void init(Activity activity) {
		mAlertDialog = new Dialog(activity, R.style.CustomDialogTheme);
		mRootView = LayoutInflater.from(activity).inflate(
				R.layout.alert_dialog_custom, null);
		mParentPanel = (LinearLayout) mRootView.findViewById(R.id.parentPanel);

		mTitleTemlpate = mRootView.findViewById(R.id.title_template);
		mTitleIcon = (ImageView) mRootView.findViewById(R.id.icon);
		mTitleText = (TextView) mRootView.findViewById(R.id.title);
		mTopPanel = mRootView.findViewById(R.id.topPanel);
		mTopPanel.setVisibility(View.GONE);
		mTitleIcon.setVisibility(View.GONE);

		mContentPanel = mRootView.findViewById(R.id.contentPanel);
		mMessage = (TextView) mRootView.findViewById(R.id.message);
		mVersionMess = (TextView) mRootView.findViewById(R.id.version_mess);

		mButtonPanel = mRootView.findViewById(R.id.buttonPanel);
		mButtonPanel.setVisibility(View.GONE);
		mButtonContainer1 = mRootView.findViewById(R.id.button_container_1);
		mButtonContainer2 = mRootView.findViewById(R.id.button_container_2);
		mButtonContainer3 = mRootView.findViewById(R.id.button_container_3);
		mButtonContainer1.setVisibility(View.GONE);
		mButtonContainer2.setVisibility(View.GONE);
		mButtonContainer3.setVisibility(View.GONE);
		mButton1 = (Button) mRootView.findViewById(R.id.button1);
		mButton2 = (Button) mRootView.findViewById(R.id.button2);
		mButton3 = (Button) mRootView.findViewById(R.id.button3);

		mCustomPanel = mRootView.findViewById(R.id.customPanel);
		mCustomPanel.setVisibility(View.GONE);
		mCustomContainer = (FrameLayout) mRootView.findViewById(R.id.custom);

		// The rounded style swaps the background and adds 12 dp of padding on every side,
		// converted to pixels for this activity.
		if (mAngle != null && mAngle == DialogAngle.FILLET) {
			mParentPanel.setBackgroundResource(R.drawable.dialog_fillet_bg);
			
			int padding = DensityUtils2.dp2px(mActivity, 12);
			
			mParentPanel.setPadding(padding, padding, padding, padding);
		}
		mNotDismissList = new ArrayList<DialogButtonNotDismiss>();
	}

	/**
	 * 设置按钮点击后不关闭对话框
	 * 
	 * @param b
	 */
	public void setButtonNotDismiss(DialogButtonNotDismiss b) {
		mNotDismissList.add(b);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 * @return
	 */
	public CustomAlertDialog setTitle(String title) {
		mTopPanel.setVisibility(View.VISIBLE);
		mTitleText.setText(title);
		return this;
	}

	/**
	 * 设置标题
	 * 
	 * @param resid
	 * @return
	 */
	public CustomAlertDialog setTitle(int resid) {
		return setTitle(mActivity.getResources().getString(resid));
	}

	/**
	 * 设置版本信息
	 * 
	 * @param message
	 * @return
	 */
	public CustomAlertDialog setVersionMess(String message) {
		// Showing the content panel hides the custom panel, so whichever of setMessage,
		// setVersionMess or setConentView runs last decides which one is visible.
		mContentPanel.setVisibility(View.VISIBLE);
		mCustomPanel.setVisibility(View.GONE);

		mVersionMess.setVisibility(View.VISIBLE);
		mVersionMess.setText("当前版本为:" + message);
		return this;
	}

	/**
	 * 设置中间内容
	 * 
	 * @param message
	 * @return
	 */
	public CustomAlertDialog setMessage(String message) {
		mContentPanel.setVisibility(View.VISIBLE);
		mCustomPanel.setVisibility(View.GONE);

		mMessage.setText(message);
		return this;
	}

	/**
	 * 设置中间内容
	 * 
	 * @param resid
	 * @return
	 */
	public CustomAlertDialog setMessage(int resid) {
		return setMessage(mActivity.getResources().getString(resid));
	}

	/**
	 * 设置底部左边按钮
	 * 
	 * @param leftText
	 * @return
	 */
	public CustomAlertDialog setLeftButton(String leftText,
			final OnClickListener listener) {
		// The left button is mButton2 in container 2; the right one is mButton1 and the middle one
		// is mButton3.
		mButtonPanel.setVisibility(View.VISIBLE);
		mButtonContainer2.setVisibility(View.VISIBLE);
		mButton2.setText(leftText);
		mButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first and the listener runs after it; a null listener just
				// closes the dialog.
				if (!mNotDismissList
						.contains(DialogButtonNotDismiss.LEFT_BUTTON_NOT_DISMISS))
					mAlertDialog.dismiss();
				if (listener != null)
					listener.onClick();
			}
		});
		return this;
	}

	/**
	 * 设置底部左边按钮
	 * 
	 * @param resid
	 * @return
	 */
	public CustomAlertDialog setLeftButton(int resid,
			final OnClickListener listener) {
		return setLeftButton(mActivity.getResources().getString(resid),
				listener);
	}

	/**
	 * 设置底部中间按钮
	 * 
	 * @param centerText
	 * @return
	 */
	public CustomAlertDialog setMiddleButton(String centerText,
			final OnClickListener listener) {
		mButtonPanel.setVisibility(View.VISIBLE);
		mButtonContainer3.setVisibility(View.VISIBLE);
		mButton3.setText(centerText);
		mButton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mNotDismissList
						.contains(DialogButtonNotDismiss.MIDDLE_BUTTON_NOT_DISMISS))
					mAlertDialog.dismiss();
				if (listener != null)
					listener.onClick();
			}
		});
		return this;
	}

	/**
	 * 设置底部中间按钮
	 * 
	 * @param resid
	 * @return
	 */
	public CustomAlertDialog setMiddleButton(int resid,
			final OnClickListener listener) {
		return setMiddleButton(mActivity.getResources().getString(resid),
				listener);
	}

	/**
	 * 设置底部右边按钮
	 * 
	 * @param rightText
	 * @return
	 */
	public CustomAlertDialog setRightButton(String rightText,
			final OnClickListener listener) {
		mButtonPanel.setVisibility(View.VISIBLE);
		mButtonContainer1.setVisibility(View.VISIBLE);
		mButton1.setText(rightText);
		mButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mNotDismissList
						.contains(DialogButtonNotDismiss.RIGHT_BUTTON_NOT_DISMISS))
					mAlertDialog.dismiss();
				if (listener != null)
					listener.onClick();
			}
		});
		return this;
	}
	
	/**
	 * 获取右边按钮view
	 * 
	 * @return
	 */
	public Button getRightButtonView() {
		// Reveals the right button without setting text or a listener, so the caller configures
		// the returned Button.
		mButtonPanel.setVisibility(View.VISIBLE);
		mButtonContainer1.setVisibility(View.VISIBLE);
		
		return mButton1;
	}
	
	/**
	 * 隐藏底部右边按钮
	 */
	public void dismissRightButtonView() {
		// Hides the whole button panel, which also hides the left and middle buttons if they were
		// shown.
		mButtonPanel.setVisibility(View.GONE);
		mButtonContainer1.setVisibility(View.GONE);
		
	}
	
	/**
	 * 设置底部右边按钮
	 * 
	 * @param resid
	 * @return
	 */
	public CustomAlertDialog setRightButton(int resid,
			final OnClickListener listener) {
		return setRightButton(mActivity.getResources().getString(resid),
				listener);
	}

	/**
	 * 设置标题前面的图标(更换图标)
	 * 
	 * @param iconResid
	 * @return
	 */
	public CustomAlertDialog setIcon(int iconResid) {
		mTitleIcon.setVisibility(View.VISIBLE);
		mTitleIcon.setBackgroundResource(iconResid);
		return this;
	}

	/**
	 * 展示对话框
	 */
	public void show() {
		try {
			// The root view is attached here rather than in init, so every setter call made before
			// show is already reflected when it appears.
			mAlertDialog.setContentView(mRootView);
			mAlertDialog.show();
		} catch (Exception e) {
			// Any exception from showing is printed and swallowed, and the call returns without
			// the dialog on screen.
			e.printStackTrace();
		}
	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		mAlertDialog.dismiss();
	}

	/**
	 * 对话框消失监听
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		// This fires for every dismissal, including those caused by the buttons' automatic
		// dismiss.
		mAlertDialog.setOnDismissListener(listener);
	}

	/**
	 * 设置自定义内容部分
	 * 
	 * @param view
	 * @return
	 */
	public CustomAlertDialog setConentView(View view) {
		// Each call adds another child to the container, and views from earlier calls stay in it.
		mContentPanel.setVisibility(View.GONE);
		mCustomPanel.setVisibility(View.VISIBLE);
		mCustomContainer.addView(view);
		return this;
	}

	/**
	 * 设置按back键盘是否能取消
	 * 
	 * @param flag
	 * @return
	 */
	public CustomAlertDialog setCancelable(boolean flag) {
		mAlertDialog.setCancelable(flag);
		return this;
	}

	/**
	 * 设置触摸外部是否能取消
	 * 
	 * @param flag
	 * @return
	 */
	public CustomAlertDialog setCanceledOnTouchOutside(boolean flag) {
		mAlertDialog.setCanceledOnTouchOutside(flag);
		return this;
	}

	/**
	 * 获取当前的Dialog
	 * 
	 * @return
	 */
	public Dialog getAlertDialog() {
		return mAlertDialog;
	}

	/**
	 * Click callback with no arguments, used by the three button setters.
	 */
	public interface OnClickListener {
		public void onClick();
	}

	/**
	 * Passed to the two-argument constructor; only FILLET changes the background.
	 */
	public enum DialogAngle {
		DEFAULT, FILLET
	}

	/**
	 * Each value exempts one button from the automatic dismiss on click.
	 */
	public enum DialogButtonNotDismiss {
		LEFT_BUTTON_NOT_DISMISS, MIDDLE_BUTTON_NOT_DISMISS, RIGHT_BUTTON_NOT_DISMISS
	}

}
