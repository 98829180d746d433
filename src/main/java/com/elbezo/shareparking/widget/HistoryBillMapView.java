/*
 * Draws a ring chart of six shares. setAllValue scales the six amounts into degrees that add up to
 * 360 and posts a redraw. onDraw paints them as consecutive wedges starting at 0 degrees, then
 * covers the middle with a white disk so that only a ring remains. onMeasure keeps the view
 * square.
 */
package com.elbezo.shareparking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HistoryBillMapView extends View {

	/** 月占用时间占比 */
	private float monthValue;
	/**
	 * Each colour goes with the value field above it, and those values hold degrees rather than
	 * fractions.
	 */
	private int month = Color.parseColor("#0085d0");
	/** 通信费用占比 */
	private float communicationValue;
	private int communication = Color.parseColor("#6eff78");
	/** 停车费用占比 */
	private float collectionValue;
	private int collection = Color.parseColor("#fff000");
	/**
	 * This field receives setAllValue's collection argument, while collectionValue receives
	 * collectivePay.
	 */
	private float replenishValue;
	private int replenish = Color.parseColor("#ff1800");
	private float collectionPayValue;
	private int collectionPay = Color.parseColor("#ff00ea");
	/** 其他费用占比 */
	private float otherValue;
	private int other = Color.parseColor("#00deff");

	public HistoryBillMapView(Context context) {
		super(context);
	}

	public HistoryBillMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		// The side is the smaller dimension, but a zero height keeps the full width.
		if (width > height && height > 0) {
			width = height;
		}
		this.setMeasuredDimension(width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width > height) {
			width = height;
		}
		// The wedges fill a square from 0.1 to 0.9 of the side; for side 500 this is (50, 50, 450,
		// 450).
		height = (int) (width * 0.9);
		width = width - height;
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		RectF r = new RectF(width, width, height, height);// 圆弧的外接矩形
		// startAngle is an int, so each compound += truncates, e.g. 45.7 becomes 45, and later
		// wedges start at whole degrees.
		int startAngle = 0;
		// A wedge under one degree is rounded up to one so a tiny share stays visible, while zero
		// stays zero; the stored field is overwritten.
		if (monthValue < 1) {
			monthValue = (float) Math.ceil(monthValue);
		}
		paint.setColor(month);
		canvas.drawArc(r, 0, monthValue, true, paint);
		startAngle += monthValue;

		if (communicationValue < 1) {
			communicationValue = (float) Math.ceil(communicationValue);
		}
		paint.setColor(communication);
		canvas.drawArc(r, startAngle, communicationValue, true, paint);
		startAngle += communicationValue;

		if (collectionValue < 1) {
			collectionValue = (float) Math.ceil(collectionValue);
		}
		paint.setColor(collection);
		canvas.drawArc(r, startAngle, collectionValue, true, paint);
		startAngle += collectionValue;

		if (replenishValue < 1) {
			replenishValue = (float) Math.ceil(replenishValue);
		}
		paint.setColor(replenish);
		canvas.drawArc(r, startAngle, replenishValue, true, paint);
		startAngle += replenishValue;
		
		if (collectionPayValue < 1) {
			collectionPayValue = (float) Math.ceil(collectionPayValue);
		}
		paint.setColor(collectionPay);
		canvas.drawArc(r, startAngle, collectionPayValue, true, paint);
		startAngle += collectionPayValue;
		
		if (otherValue < 1) {
			otherValue = (float) Math.ceil(otherValue);
		}
		paint.setColor(other);
		canvas.drawArc(r, startAngle, otherValue, true, paint);
		startAngle += otherValue;
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		paint.setColor(Color.WHITE);
		// The centre disk is inset by a quarter of the wedge square's side; for side 500 that is
		// 100, giving (150, 150, 350, 350). A white source under SCREEN stays white, so the middle
		// is covered.
		int arcWidth = (height - width) / 4;
		canvas.drawArc(new RectF(width + arcWidth, width + arcWidth, height - arcWidth,
				height - arcWidth), 0f, 360f, false, paint);
	}

	public void setAllValue(float month,float communication, float collectivePay, float collection, 
			float collectionPay,float other) {
		// angleValue is degrees per unit: a sum of 100 gives 3.6, so a month of 30 becomes 108
		// degrees; if every argument is zero, the scale is infinite and each share becomes NaN.
		float countValue = month + communication + collectivePay
				+ collection+collectionPay+ other;
		float angleValue = (float) 360 / countValue;
		this.monthValue = month * angleValue;
		this.communicationValue = communication * angleValue;
		this.collectionValue = collectivePay * angleValue;
		this.replenishValue = collection * angleValue;
		this.collectionPayValue = collectionPay * angleValue;
		this.otherValue = other * angleValue;

		// postInvalidate lets this be called from a thread other than the UI thread.
		this.postInvalidate();
	}
}
