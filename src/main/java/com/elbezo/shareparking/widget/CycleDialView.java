/*
 * Draws a progress ring inside a square centred in the view, with a large number and its unit in
 * the middle and up to three smaller text lines around it, over a background colour chosen by a
 * single flag. setData stores the texts, a target angle and that flag, which also picks one of two
 * palettes for the paints. onDraw then grows the progress arc toward the target by a fixed step
 * per frame, calling invalidate until it arrives. onSizeChanged must run before onDraw, because it
 * creates the bounding rect and sets every text size. refresh restarts the animation from zero
 * without changing the data.
 */
package com.elbezo.shareparking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elbezo.shareparking.R;

public class CycleDialView extends View {

	/**
	 * Default stroke width
	 */
	private float mStrokeWidth = 15;
	
	/**
	 * Dial scan angle on single increment.
	 */
	private static final float SWEEP_INC = 360f / 100;
	
	/**
	 * The width of the view.
	 */
	private int mWidth;
	
	/**
	 * The height of the view.
	 */
	private int mHeight;
	
	/**
	 * The bounding rect of the scan dial.
	 */
	private RectF mRectF;
	
	/**
	 * Current angle of the scan dial.
	 */
	private float mSweep;
	
	/**
	 * Target scan angle of the dial.
	 */
	private float mAngle;
	
	/**
	 * Text to display in the scan dial.
	 */
	private String mText1;
	
	private String mText2;
	
	private String mText3;
	
	private String mText4;
	
	private String mUnit;
	
	/**
	 * The paint used to draw the scan dial.
	 */
	private Paint mPaint1;
	
	private Paint mPaint2;
	
	private Paint mPaint3;

	private Paint mPaint4;
	
	private Paint mPaint5;
	
	private Paint mPaint6;
	
	private Paint mPaint7;
	
	private Paint mPaint8;
	
	private Rect mRect1;
	
	private Rect mRect2;
	
	private Rect mRect3;

	private Rect mRect4;
	
	private Rect mRect5;
	
	private boolean mIsEnough;
	
	public CycleDialView(Context context) {
		this(context, null);
	}
	
	public CycleDialView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CycleDialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The resource value replaces the default of 15 and serves as the stroke of both arcs and
		// as the amount subtracted from the side before the text sizes are derived.
		mStrokeWidth = getContext().getResources().getDimension(R.dimen.network_dial_strokewidth);
			
		mPaint1 = new Paint();
		mPaint1.setColor(Color.parseColor("#FFFFFF"));
		mPaint1.setStrokeWidth(mStrokeWidth);
		mPaint1.setStyle(Paint.Style.STROKE);
		mPaint1.setAntiAlias(true);
		
		mPaint2 = new Paint();
		mPaint2.setColor(Color.parseColor("#006CAB"));
		// This paint draws the full background ring, one pixel thinner than the progress arc drawn
		// over it.
		mPaint2.setStrokeWidth(mStrokeWidth-1);
		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setAntiAlias(true);
		
		mPaint3 = new Paint();
		mPaint3.setColor(Color.parseColor("#000000"));
		mPaint3.setStrokeWidth(0);
		mPaint3.setStyle(Paint.Style.STROKE);
		mPaint3.setAntiAlias(true);
		
		mPaint4 = new Paint();
		mPaint4.setColor(Color.parseColor("#FFFFFF"));
		mPaint4.setAntiAlias(true);
		
		mPaint5= new Paint();
		mPaint5.setColor(Color.parseColor("#FFFFFF"));
		mPaint5.setAntiAlias(true);
		
		mPaint6= new Paint();
		mPaint6.setColor(Color.parseColor("#6FC8F4"));
		mPaint6.setAntiAlias(true);

		//套餐外流量文字颜色
		mPaint7 = new Paint();
		mPaint7.setColor(Color.parseColor("#FFEE00"));
		mPaint7.setAntiAlias(true);

		mPaint8 = new Paint();
		mPaint8.setColor(Color.parseColor("#FFFFFF"));
		mPaint8.setAntiAlias(true);
		
		mRect1 = new Rect();
		mRect2 = new Rect();
		mRect3 = new Rect();
		mRect4 = new Rect();
		mRect5 = new Rect();
		// Default data makes every text field non-null before the first onDraw, which calls
		// length() on each of them.
		setData("0","当月剩余  0%","套餐内已用:0M", "流量告急", "  M", true, 0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The rect and text sizes are rebuilt only when the size really changed.
		if(w != oldw || h != oldh) {
			this.mWidth = w;
			this.mHeight = h;
			
			// The side is the shorter dimension, and the rect is centred and inset 10 px on every
			// edge; for w=400, h=300 the side is 300 and the rect is (60, 10, 340, 290).
			float width = Math.min(mWidth, mHeight);
			
			float left = mWidth/2f - width/2f + 10;
			float top = mHeight/2f - width/2f + 10;
			float right = left + width - 20;
			float bottom = top + width - 20;
			
			this.mRectF = new RectF(left, top, right, bottom);
			
			// The number is sized at a fifth of side minus stroke, all other texts at a twelfth;
			// with side 300 and stroke 15 these are 57 and 23.75.
			float paint4TextSize = (width-mStrokeWidth)/5f;
			float paint5TextSize = (width-mStrokeWidth)/12f;
			
			this.mPaint4.setTextSize(paint4TextSize);
			this.mPaint5.setTextSize(paint5TextSize);
			this.mPaint6.setTextSize(paint5TextSize);
			this.mPaint7.setTextSize(paint5TextSize);
			this.mPaint8.setTextSize(paint5TextSize);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The same flag that chose the palette in setData chooses the background here.
		if(mIsEnough){
			canvas.drawColor(Color.parseColor("#0185D0"));
		}else{
			canvas.drawColor(Color.parseColor("#C20001"));
		}
		
		// Bounds are measured on every frame because setData can replace the texts between frames.
		this.mPaint4.getTextBounds(this.mText1, 0, this.mText1.length(), mRect1);
		this.mPaint5.getTextBounds(this.mText2, 0, this.mText2.length(), mRect2);
		this.mPaint6.getTextBounds(this.mText3, 0, this.mText3.length(), mRect3);
		this.mPaint7.getTextBounds(this.mText4, 0, this.mText4.length(), mRect4);
		this.mPaint8.getTextBounds(this.mUnit, 0, this.mUnit.length(), mRect5);
		
		float centerX = mRectF.left + mRectF.width() / 2;
		float centerY = mRectF.top + mRectF.height() / 2;
	
		canvas.drawArc(mRectF, 0, 360, false, mPaint2);
		// The progress arc starts at -90 degrees, the top of the circle, and sweeps clockwise by
		// the current mSweep.
		canvas.drawArc(mRectF, -90, mSweep, false, mPaint1);
		
		// Number and unit are centred as a pair: the number starts at centerX - (w1 + w5)/2 and
		// the unit at centerX + (w1 - w5)/2, exactly where the number ends; a baseline at centerY
		// + h1/2 centres the number vertically.
		canvas.drawText(this.mText1, centerX - mRect1.width()/2f-mRect5.width()/2f, centerY + mRect1.height()/2f, mPaint4);
		canvas.drawText(this.mUnit, centerX + (mRect1.width() - mRect5.width())/2f, centerY + mRect1.height()/2f, mPaint8);
		// mText2 sits one number-height above the centre, and the warning text below sits two
		// number-heights above it.
		canvas.drawText(this.mText2, centerX - mRect2.width()/2f, centerY - mRect1.height(), mPaint5);
		// centerY is an absolute coordinate, so the drop below the centre is half of centerY and
		// grows with the rect's top offset.
		canvas.drawText(this.mText3, centerX - mRect3.width()/2f, centerY + centerY/2, mPaint6);

		// The warning text is shown only in the not-enough state.
		if(!mIsEnough){
			canvas.drawText(this.mText4, centerX - mRect4.width()/2f, centerY - mRect1.height()*2, mPaint7);
		}

		// Each frame adds one step, clamped to mAngle, so a 180 degree target is reached after 50
		// frames; if mAngle is below mSweep the arc stays as it is until refresh.
		if(mSweep < mAngle) {
			mSweep = mSweep + SWEEP_INC >= mAngle ? mAngle : (mSweep + SWEEP_INC);
			invalidate();
		}
		
	}
	
	public void refresh() {
		this.mSweep = 0;
		invalidate();
	}
	
	/**
	 * A percent of 0 to 100 maps to degrees, e.g. 25 gives 90. mSweep is not reset and no redraw
	 * is requested here, so callers follow with refresh to animate from zero.
	 */
	public void setData(String mText1, String mText2, String mText3, String mText4, String mUnit, boolean mIsEnough, float percent) {
		this.mText1 = mText1;
		this.mText2 = mText2;
		this.mText3 = mText3;
		this.mText4 = mText4;
		this.mAngle = SWEEP_INC * percent;
		this.mUnit = mUnit;
		this.mIsEnough = mIsEnough;
		
		// The two palettes differ only in the background ring and the mText3 colour; every other
		// paint gets the same colour in both branches.
		if(mIsEnough){
			this.mPaint1.setColor(Color.parseColor("#FFFFFF"));
			this.mPaint2.setColor(Color.parseColor("#006CAB"));
			this.mPaint3.setColor(Color.parseColor("#000000"));
			this.mPaint4.setColor(Color.parseColor("#FFFFFF"));
			this.mPaint5.setColor(Color.parseColor("#FFFFFF"));
			this.mPaint6.setColor(Color.parseColor("#84BEEC"));
			this.mPaint7.setColor(Color.parseColor("#FFEE00"));
			this.mPaint8.setColor(Color.parseColor("#FFFFFF"));
		}else{
			this.mPaint1.setColor(Color.parseColor("#FFFFFF"));
			this.mPaint2.setColor(Color.parseColor("#9B0101"));
			this.mPaint3.setColor(Color.parseColor("#000000"));
			this.mPaint4.setColor(Color.parseColor("#FFFFFF"));
			this.mPaint5.setColor(Color.parseColor("#FFFFFF"));
			this.mPaint6.setColor(Color.parseColor("#E37B7C"));
			this.mPaint7.setColor(Color.parseColor("#FFEE00"));
			this.mPaint8.setColor(Color.parseColor("#FFFFFF"));

		}
		
	}
	
}
