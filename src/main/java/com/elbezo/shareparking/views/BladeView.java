/*
 * Draws a vertical index bar of equal-height letter slots and turns touches into letter
 * selections. dispatchTouchEvent maps the touch's y position to a slot. When the slot changes, it
 * reports the letter to the listener, shows it in the optional tip view, and records it in
 * currentIndex. onDraw then highlights that slot. Lifting the finger clears the highlight, removes
 * the background and hides the tip view.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.DensityUtils2;

public class BladeView extends View {
	/**
	 * Touch mapping and drawing both split the height into LETTERS.length slots, so changing this
	 * array changes both together.
	 */
	public static String[] LETTERS = new String[] { "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private Paint paint = new Paint();
	/**
	 * -1 means no slot is highlighted; ACTION_UP resets it to this value.
	 */
	private int currentIndex = -1;
	private OnTouchingLetterChangedListener listener;
	private TextView tipView;

	public BladeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BladeView(Context context) {
		super(context);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float Y = event.getY();// 点击y坐标
		final int oldIndex = currentIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// With height 540 and 27 letters, y=45 gives 45/540*27 = 2.25, truncated to 2 ("C"). A y
		// slightly above the view, such as -10, gives -0.5, which truncates to 0 ("A"). A y below
		// the view gives 27 or more, which the range check drops.
		final int index = (int) (Y / getHeight() * LETTERS.length);// 点击项的index

		switch (action) {
		// Only ACTION_UP ends the selection.
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));// 透明色
			currentIndex = -1;
			invalidate();
			if (tipView != null) {
				tipView.setVisibility(View.INVISIBLE);
			}
			break;

		// Every other action, including DOWN, MOVE and CANCEL, lands here and sets the pressed
		// background.
		default:
			setBackgroundResource(R.mipmap.index_bg);
			// The listener fires only when the slot changes, so dragging within one letter reports
			// it once.
			if (oldIndex != index) {// 重新点击
				if (index >= 0 && index < LETTERS.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[index]);
					}
					if (tipView != null) {
						tipView.setText(LETTERS[index]);
						tipView.setVisibility(VISIBLE);
					}
					currentIndex = index;
					invalidate();
				}
			}

			break;
		}
		// Returning true without calling super means events are handled entirely here and never
		// reach onTouchEvent.
		return true;
	}

	/**
	 * 渲染view
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();// 获取对应高度
		int width = getWidth();// 获取对应宽度
		// Integer division leaves any remainder as empty space below the last letter.
		int singleHeight = height / LETTERS.length;// 获取每一个字母的高度

		for (int i = 0; i < LETTERS.length; i++) {

			paint.setColor(Color.parseColor("#3190e8"));
			paint.setTypeface(Typeface.DEFAULT_BOLD); // 字体样式
			paint.setAntiAlias(true); // 抗锯齿
			paint.setTextSize(DensityUtils2.dp2px(getContext(), 11.0F));
			// 选中的状态
			if(i==currentIndex)
			{
				paint.setColor(Color.parseColor("#303F9F"));
				paint.setFakeBoldText(true);//真实有效得粗体.

			}

			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;

			// The baseline sits at the bottom of slot i, so slot 0 with singleHeight 20 draws at
			// y=20.
			float yPos = singleHeight *i+singleHeight;


			canvas.drawText(LETTERS[i], xPos, yPos, paint);


			// The reset stops the selected color and fake bold from leaking into later letters,
			// which is why each pass sets the paint up again.
			paint.reset();// 重置画笔



		}
	}

	/**
	 * 设置接口
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 回调接口
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public void setTextView(TextView mTextDialog) {
		this.tipView = mTextDialog;
	}
}
