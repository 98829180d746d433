package com.elbezo.shareparking.thirdparty.pulltorefresh.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elbezo.shareparking.R;

/**
 *  circle View
 */
public class CircleView extends View{
	private Resources resources;
	/** background image */
	private Bitmap bg = null;

	/** hightlights background image*/
	private Bitmap bg2 = null;

	/** hightlights background or concave background */
	private boolean isLight = false;

	/** background width */
	private int bgWidth = 0;

	/** background height */
	private int bgHeight = 0;

	/** circle radius */
	private int circleRadius = 0;

	/** circle width*/
	private int circleLineSize = 2;

	/** Arc angle */
	private float circleAngle = 0;

	/** rotation degrees */
	private float degrees = 0;

	private int margin = 10;

	private boolean isPlayAnimation;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resources = context.getResources();
		bg = BitmapFactory.decodeResource(resources, R.drawable.loading_bg);
		bg2 = BitmapFactory.decodeResource(resources, R.drawable.loading_progress);
		bgWidth = bg.getWidth();
		bgHeight = bg.getHeight();
		if(bgWidth>bgHeight){//Take a wider background image is the radius
			this.circleRadius = bgWidth;
		}else{
			this.circleRadius = bgHeight;
		}
		margin = this.circleRadius / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size ignores the measure specs and comes only from the background bitmap, margin and
		// stroke; a 40x40 bitmap gives margin 10 and 40+20+4 = 64 px each way.
		this.setMeasuredDimension(bgWidth + margin * 2 + circleLineSize
				* 2, bgHeight + margin * 2 + circleLineSize * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint pt = new Paint();
		pt.setColor(Color.parseColor("#0085d0"));
		pt.setAntiAlias(true);
		pt.setStyle(Paint.Style.STROKE);
		pt.setStrokeWidth(circleLineSize);
		int circleSize = margin * 2 + circleLineSize;

		// Past 10 degrees a fixed 350-degree arc is drawn starting at the rotation angle;
		// otherwise the sweep follows circleAngle from 0.
		if (degrees > 10) {// above 10 degrees draw the rotating arc
			canvas.drawArc(new RectF(circleLineSize, circleLineSize, circleRadius
					+ circleSize, circleRadius + circleSize), degrees, 350,
					false, pt);
		} else {
			canvas.drawArc(new RectF(circleLineSize, circleLineSize, circleRadius
					+ circleSize, circleRadius + circleSize), 0, circleAngle,
					false, pt);
		}

		if (isLight) {
			canvas.drawBitmap(bg2, circleLineSize + margin, circleLineSize
					+ margin, pt);
		} else {
			canvas.drawBitmap(bg, circleLineSize + margin, circleLineSize + margin, pt);

		}

		if(isPlayAnimation){ // while animating, each draw advances the rotation and requests the next draw
			addDegrees();
		}
	}

	/**
	 * Sets the arc angle; below 350 degrees the normal background is shown
	 *
	 * @param angle
	 */
	public void setAngle(float angle) {
		this.circleAngle = angle;
		// Only clears the highlight; reaching 350 never sets it.
		if(circleAngle < 350){
			this.isLight = false;
		}
		invalidate();
	}

	/**
	 * Set the current rotation degrees
	 *
	 * @param degrees
	 */
	public void setDegrees(float degrees) {
		// No invalidate here; the new angle and highlighted bitmap appear on the next draw.
		this.isLight = true;
		this.degrees = degrees;
	}

	/**
	 * Sets the flag so each later onDraw schedules another; the loop stops only through reset().
	 */
	public void startAnimation(){
		addDegrees();
		this.isPlayAnimation = true;
	}

	/**
	 * Increase 5 degrees and redraw, which keeps the animation running
	 */
	private synchronized void addDegrees() {
		if (this.degrees >= Integer.MAX_VALUE) {
			this.degrees = 0;
		} else {
			this.degrees += 5;// increasing the 5 degrees

		}
		invalidate();
		this.isLight = true;
	}

	/**
	 * Nothing is redrawn here; the cleared state shows on the next draw.
	 */
	public void reset(){
		this.circleAngle = 0;
		this.degrees = 0;
		this.isLight = false;
		this.isPlayAnimation = false;
	}

	public float getDegrees() {
		return degrees;
	}


}
