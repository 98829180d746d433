/*
 * Draws a dial gauge: a 240° ring of white and coloured arcs with dashed tick marks, nine scale
 * labels, a unit string, a number string and a needle bitmap rotated about the view centre. The
 * size is fixed by the constructor, and every drawn offset is scaled by ratio, which onMeasure
 * derives from the width. Callers set a target angle with setGoal. A background thread, started on
 * attach and interrupted on detach, eases the shared angle toward that goal and posts redraws.
 * resetNeed snaps the needle back to the start and halts that easing through isStop.
 */
package com.elbezo.shareparking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.DensityUtils2;

import java.util.Random;

/**
 * 
 * 中间仪表盘的自定义视图
 *
 */
public class BeadplateMiddle extends View {
	/**
	 * 指针的图片
	 */
	private Bitmap mBitmap = null;
	/**
	 * x坐标
	 */
	private int x = 0;
	/**
	 * y坐标
	 */
	private int y = 0;
	
	/**
	 * 控件的宽度
	 */
	private int width = 0;
	/**
	 * 控件的高度
	 */
	private int height = 0;
	/**
	 * 最小的角度
	 */
	public static final float minAngle = -120;
	/**
	 * 最大的角度
	 */
	public static final float maxAngle = 120;
	/**
	 * 指针转动的角度
	 */
	private float angle = minAngle;
	private Canvas canvas;
	public Context context;
	/**
	 * 单位
	 */
	private String unit = "";
	/**
	 * 改变后的数据
	 */
	private String number = "0.00";
	/**
	 * 最大数据值
	 */
	public float maxValue = 0;
	private float unitTextSize = 0;
	private float skewingUnitTextSize = 0;
	private float numberTextSize = 0;
	private float skewingNumberTextSize = 0;
	private float scaleTextSize = 0;
	/**
	 * Static, so every instance shares it; the last view measured sets it for all of them.
	 */
	public static float ratio = 0;//比例
	/**
	 * 是否可以改变
	 */
	boolean isChange = false;
	/**
	 * 显示的刻度
	 */
	private String[] valueArr;

	/**
	 * Target angle that the drawing thread moves angle toward; setGoal changes it, and the thread
	 * may nudge it by a random amount.
	 */
	private float goal = angle;
	private Drawable dra;
	private int screenWidth;
	/**
	 * While set, the drawing thread skips its random nudge of goal.
	 */
	public boolean isOver = false;
	/**
	 * While set, the drawing thread leaves angle unchanged; resetNeed sets it and only a caller
	 * can clear it.
	 */
	public boolean isStop = false;
	private Thread drawThread;

	/* 重写构造 */
	public BeadplateMiddle(Context context, int width, int height, int screenWidth) {
		super(context);
		this.context = context;
		this.screenWidth = screenWidth;
		mBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.speed_needle)).getBitmap();
		// The needle thread runs while the view is attached to a window.
		this.width = width;
		this.height = height;
		this.x = width / 2;
		this.y = height / 2;
		dra = new BitmapDrawable(mBitmap);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts at most one thread per attachment; onDetachedFromWindow nulls the field so a
		// later attach starts a fresh one.
		if (drawThread == null) {
			drawThread = new Thread(new DrawThread());
			drawThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (drawThread != null) {
			drawThread.interrupt();
			drawThread = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: the view always takes the size given to the constructor.
		setMeasuredDimension(width, height);
		// All hard-coded offsets below are multiplied by this factor, so a width of 490 draws them
		// at face value.
		ratio = (float) width / 490;
		unitTextSize = DensityUtils2.sp2px(context, 18);
		skewingUnitTextSize = ratio * 190;
		numberTextSize = DensityUtils2.sp2px(context, 36);
		skewingNumberTextSize = ratio * 150;
		scaleTextSize = DensityUtils2.sp2px(context, 18);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		// 画布的画笔
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(ratio * 5);
		mPaint.setStyle(Paint.Style.STROKE);
		RectF mRectF = new RectF();
		mRectF.left = ratio * 17;
		mRectF.top = ratio * 17;
		mRectF.right = width - ratio * 17;
		mRectF.bottom = width - ratio * 17;
		// drawArc angles run clockwise from 3 o'clock, so 150 + 120 covers the left half up to the
		// top, and the next arc continues from 269.8 to about 30, giving a 240° ring open at the
		// bottom.
		canvas.drawArc(mRectF, 150, 120, false, mPaint);

		mPaint.setColor(Color.parseColor("#8fc31f"));
		mPaint.setStrokeWidth(ratio * 5);
		canvas.drawArc(mRectF, 269.8f, 121, false, mPaint);

		canvas.save();
		canvas.restore();
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(ratio * 28);
		// A short dash followed by a long gap turns the thick stroke into separate tick marks
		// spaced along the arc.
		PathEffect effects = new DashPathEffect(new float[] { ratio * 3,
				ratio * 110 }, 0);
		mPaint.setPathEffect(effects);
		mRectF.left = ratio * 29;
		mRectF.top = ratio * 29;
		mRectF.right = width - ratio * 29;
		mRectF.bottom = width - ratio * 29;
		canvas.drawArc(mRectF, 150, 1, false, mPaint);
		mPaint.setColor(Color.parseColor("#8fc31f"));
		canvas.drawArc(mRectF, 390, 1, false, mPaint);

		canvas.save();
		canvas.restore();
		mRectF.left = ratio * 34;
		mRectF.top = ratio * 34;
		mRectF.right = width - ratio * 34;
		mRectF.bottom = width - ratio * 34;
		mPaint.setStrokeWidth(ratio * 18);

		effects = new DashPathEffect(
				new float[] { ratio * 2, ratio * 108 }, 0);
		mPaint.setPathEffect(effects);
		mPaint.setColor(Color.WHITE);
		canvas.drawArc(mRectF, 180, 91, false, mPaint);
		mPaint.setColor(Color.parseColor("#8fc31f"));
		canvas.drawArc(mRectF, 300, 61, false, mPaint);
		canvas.save();
		canvas.restore();

		Paint mPaint2 = new Paint();
		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setColor(Color.parseColor("#E40077"));
		mPaint2.setStrokeWidth(ratio * 5);
		mRectF.left = ratio * 28;
		mRectF.top = ratio * 28;
		mRectF.right = width - ratio * 28;
		mRectF.bottom = width - ratio * 28;
		canvas.drawArc(mRectF, 363.6f, 23, false, mPaint2);
		canvas.save();
		canvas.restore();

		Paint mPaint3 = new Paint();
		mPaint3.setColor(Color.parseColor("#ffffff"));
		mPaint3.setTextSize(unitTextSize);
		canvas.drawText(unit, x - (mPaint3.measureText(unit)/2), y + skewingUnitTextSize, mPaint3);
		canvas.save();
		mPaint3.setTextSize(numberTextSize);
		canvas.drawText(number, x - (mPaint3.measureText(number) / 2), y + skewingNumberTextSize,
				mPaint3);
		canvas.save();
		// 画刻度
		Paint mPaint4 = new Paint();
		mPaint4.setAntiAlias(true);
		mPaint4.setDither(true);
		mPaint4.setStrokeCap(Paint.Cap.ROUND);
		mPaint4.setStyle(Paint.Style.FILL);
		// Indexes 0 through 8 are read, so any non-empty array must hold at least nine labels; a
		// null or empty array draws none.
		if (valueArr != null && valueArr.length > 0) {
			mPaint4.setColor(Color.parseColor("#ffffff"));
			mPaint4.setTextSize(scaleTextSize);
			canvas.drawText(valueArr[0], x - ratio * 172, y + ratio * 98, mPaint4);
			canvas.drawText(valueArr[1], x - ratio * 196, y + ratio * 12, mPaint4);
			canvas.drawText(valueArr[2], x - ratio * 168, y + ratio * -86, mPaint4);
			canvas.drawText(valueArr[3], x - ratio * 100, y + ratio * -148, mPaint4);
			canvas.drawText(valueArr[4], x - mPaint4.measureText(valueArr[4]) / 2, y + ratio * -174, mPaint4);
			canvas.drawText(valueArr[5], x + ratio * 94 - (mPaint4.measureText(valueArr[5]) / 2), y + ratio * -146, mPaint4);
			canvas.drawText(valueArr[6], x + ratio * 152 - (mPaint4.measureText(valueArr[6]) / 2), y + ratio * -88, mPaint4);
			canvas.drawText(valueArr[7], x +ratio * 178 -(mPaint4.measureText(valueArr[7]) / 2), y + ratio * 12, mPaint4);
			canvas.drawText(valueArr[8], x + ratio * 150 -(mPaint4.measureText(valueArr[8]) / 2), y + ratio * 98, mPaint4);
			canvas.save();
		}
		/* 画指针的图片 */
		dra.setBounds(0, 0, width, height);
		// The needle drawable fills the whole view and is turned about the centre, so angle -120
		// to 120 spans the same 240° as the ring.
		canvas.rotate(angle, x, y);
		dra.draw(canvas);
		canvas.save();
		canvas.restore();
	}

	/**
	 * 重置指针的位置
	 */
	public void resetNeed() {
		// 将指针的值恢复到初始值
		angle = -120;
		isStop = true;
		number = "0.00";
		// 重绘制控件
		invalidate();
	}

	/**
	 * Returns the target angle, which may differ from the value last passed to setGoal after the
	 * thread's random nudge.
	 */
	public float getGoal() {
		return goal;
	}

	/**
	 * isChange allows the drawing thread one random nudge of this goal once the needle comes
	 * within 2° of it.
	 */
	public void setGoal(float s) {
		isChange = true;
		goal = s;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String s) {
		number = s;
	}

	public String[] getValueArr() {
		return valueArr;
	}

	/**
	 * The last label is parsed as maxValue; a non-numeric, empty or null array is logged and
	 * leaves maxValue unchanged, while the array is still stored.
	 */
	public void setValueArr(String[] valueArr) {
		try {
			maxValue = Float.parseFloat(valueArr[valueArr.length - 1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.valueArr = valueArr;
	}

	/* 转动指针的线程 */
	private class DrawThread implements Runnable {
		@Override
		public void run() {
			Random mRandom = new Random();
			while (!Thread.currentThread().isInterrupted()) {
				// Each pass moves angle a twentieth of the remaining distance every 20 ms; from
				// -120 toward goal 60 the first step is 180 / 20 = 9, giving -111.
				float cishu = goal - angle;
				if (Math.abs(cishu) < 2.0f && cishu != 0 && isChange && !isOver) {
					cishu = mRandom.nextInt(10);
					// Values 6 to 9 (four chances in ten) raise the goal; the rest lower it, and
					// both directions are clamped to ±120.
					if (mRandom.nextInt(10) > 5) {
						goal += cishu;
						if (goal > 120)
							goal = 120;
					} else {
						goal -= cishu;
						if (goal < -120)
							goal = -120;
					}
					isChange = false;
				}
				try {
					if (isStop) {
						continue;
					}
					angle += (goal - angle) / 20;
					Thread.sleep(20);
				} catch (Exception e) {
					// Sleep throws when interrupted and clears the flag, so the flag is set again
					// here to end the loop.
					Thread.currentThread().interrupt();
				}

				// Called from the background thread, so the redraw is posted to the UI thread
				// rather than invalidated directly.
				postInvalidate();
			}
		}

	}

	/**
	 * 图片放大缩小
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public  static Bitmap zoomImg(Bitmap bm, float newWidth, float newHeight) {
		// Scales each axis independently; a 100×50 bitmap asked for 200×100 gets factors 2 and 2,
		// and the filter flag smooths the result.
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0,0, width, height, matrix, true);
	}
}
