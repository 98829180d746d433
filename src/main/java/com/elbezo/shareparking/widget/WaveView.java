/*
 * Draws a circular liquid gauge: two phase-shifted waves fill a circle and are moved down so the
 * surface sits at the shown level. startAnim posts a UI-thread loop that advances the wave phase,
 * rebuilds both paths and invalidates; each onDraw then moves the shown level one percent toward
 * the target set by setProgress. When the level arrives, a stop is scheduled two seconds later
 * that cancels the loop. onMeasure supplies all size-based geometry, so it must run before
 * drawing.
 */
package com.elbezo.shareparking.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

	public final int DEFAULT_ABOVE_WAVE_ALPHA = 90;
	public final int DEFAULT_BLOW_WAVE_ALPHA = 50;

	private final int COLOR_BLUE = 0xff6cc8ef;
	private final int COLOR_RED = 0xffdc0062;

	public static final int ANIM_NO = 0;
	public static final int ANIM_RUNNING = 1;
	public static final int ANIM_STOPPING = 2;
	private int mAnimState = ANIM_NO;

	private RefreshProgressRunnable mRefreshProgressRunnable;

	private float mMaxRight;
	private float mRadius;// 半径

	private float mCenterX;
	private float mCenterY;

	/**
	 * view宽
	 */
	private int mWidth;

	/**
	 * view高
	 */
	private int mHeight;

	/**
	 * view绘图区左坐标
	 */
	private int mLeft;

	/**
	 * view绘图区右坐标
	 */
	private int mRight;

	/**
	 * view绘图区下坐标
	 */
	private int mBottom;

	// 波形采样点的横向间隔
	private final float X_SPACE = 20;

	private float mWaveMultiple = 1.8f;

	/**
	 * 波浪长度，ω=2π/T
	 */
	private float mWaveLength;

	/**
	 * 波浪高度（振幅）
	 */
	private int mWaveHeight = 24;

	/**
	 * 波浪移动速度
	 */
	private float mWaveHz = 0.09f;

	/** 2倍圆周率 */
	private final double PI2 = 2 * Math.PI;

	/**
	 * 振幅周期
	 */
	private double omega;
	/**
	 * 吹气波变量
	 */
	private float mBlowOffset;

	/**
	 * 顶波变量
	 */
	private float mAboveOffset = 0;

	/**
	 * 最终显示的液位进度
	 */
	private int mProgress = 0;

	/**
	 * 液位变化值
	 */
	private final int PROGRESS_INC = 1;

	/**
	 * 记录刷新过程中液位显示的进度
	 */
	private int mStartProgress = 0;

	private Paint mPaint;

	private Paint mCirclePaint;

	private Paint mClipPaint;

	/***
	 * 上层波纹画笔
	 */
	private Paint mAboveWavePaint;

	/**
	 * 底层波纹画笔
	 */
	private Paint mBlowWavePaint;

	private Path mClipPath;

	/**
	 * 上层波纹
	 */
	private Path mAboveWavePath;

	/**
	 * 底层波纹
	 */
	private Path mBlowWavePath;

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mClipPaint = new Paint();
		mClipPaint.setAntiAlias(true);
		mClipPaint.setStyle(Paint.Style.FILL);

		mAboveWavePaint = new Paint();
		mAboveWavePaint.setColor(COLOR_BLUE);
		mAboveWavePaint.setStyle(Paint.Style.FILL);
		mAboveWavePaint.setAntiAlias(true);

		mBlowWavePaint = new Paint();
		mBlowWavePaint.setColor(COLOR_BLUE);
		mBlowWavePaint.setAlpha(DEFAULT_BLOW_WAVE_ALPHA);
		mBlowWavePaint.setStyle(Paint.Style.FILL);
		mBlowWavePaint.setAntiAlias(true);

		mClipPath = new Path();
		mClipPath.setFillType(Path.FillType.EVEN_ODD);

		mAboveWavePath = new Path();
		mBlowWavePath = new Path();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		mLeft = 0;
		mRight = mWidth;
		mBottom = mHeight;
		mMaxRight = mRight + X_SPACE;// +X_SPACE 是为了避免view调用onlayout时出行空边界
		// Example: a 200-pixel-wide view gets a wavelength of 360 pixels and omega of about 0.0175
		// radians per pixel, so just over half a cycle is visible.
		mWaveLength = mWidth * mWaveMultiple;
		omega = PI2 / mWaveLength;
		mBlowOffset = mWaveHeight * 2;// 开始时错位
		// Half the shorter side, so the circle fits: 300 by 200 gives a radius of 100.
		mRadius = mWidth > mHeight ? mHeight / 2f : mWidth / 2f;
		mCenterX = mWidth / 2f;
		mCenterY = mHeight / 2f;
		Shader shader = new RadialGradient(mCenterX, mCenterY, mRadius,
				new int[] { 0x44000000, 0x22000000 }, null, Shader.TileMode.MIRROR);
		mCirclePaint.setShader(shader);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClipPath.reset();
		mClipPath
				.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);

		canvas.clipPath(mClipPath);

		// 按进度下移画布，使液面停在对应高度
		canvas.translate(0, mBottom * 1.0f * (100 - mStartProgress) / 100);
		canvas.drawPath(mAboveWavePath, mAboveWavePaint);
		canvas.drawPath(mBlowWavePath, mBlowWavePaint);
		// At full level the shift is zero and the area above the wave line would stay empty, so
		// the whole clipped circle is flooded with the wave colour.
		if (mStartProgress >= 100) {
			canvas.drawColor(mAboveWavePaint.getColor());
		}

		// The shown level moves one percent per frame, so going from 0 to 60 takes 60 frames.
		if (mStartProgress > mProgress) {
			mStartProgress--;
		} else if (mStartProgress < mProgress) {
			mStartProgress++;
		} else if (mAnimState != ANIM_STOPPING) {
			mAnimState = ANIM_STOPPING;
			removeCallbacks(mStopAnimRunnable);
			postDelayed(mStopAnimRunnable, 2000);
		}
	}

	/**
	 * Samples both waves every 20 pixels from 0 to one spacing past the right edge, closing each
	 * down to the bottom corners; with amplitude 24, y runs from 0 to 48, so crests stay inside
	 * the top. The lower wave uses cosine of the same phase, a quarter cycle ahead.
	 */
	private void calculatePath() {
		mAboveWavePath.reset();
		mBlowWavePath.reset();

		getWaveOffset();

		float y = 0;
		mAboveWavePath.moveTo(mLeft, mBottom);
		for (float x = 0; x <= mMaxRight; x += X_SPACE) {
			y = (float) (mWaveHeight * Math.sin(omega * x + mAboveOffset) + mWaveHeight);
			mAboveWavePath.lineTo(x, y);
		}// mWaveHeight +是为了 波形在mWidth 不被截取
		mAboveWavePath.lineTo(mRight, mBottom);

		mBlowWavePath.moveTo(mLeft, mBottom);
		for (float x = 0; x <= mMaxRight; x += X_SPACE) {
			y = (float) (mWaveHeight * Math.cos(omega * x + mAboveOffset) + mWaveHeight);
			mBlowWavePath.lineTo(x, y);
		}
		mBlowWavePath.lineTo(mRight, mBottom);
	}

	/**
	 * 描述:获取曲线偏移量
	 */
	private void getWaveOffset() {
		if (mBlowOffset > Float.MAX_VALUE) {
			mBlowOffset = 0;
		} else {
			mBlowOffset += mWaveHz;
		}

		if (mAboveOffset > Float.MAX_VALUE) {
			mAboveOffset = 0;
		} else {
			mAboveOffset += mWaveHz;
		}
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 * @param color
	 * @param blowAlpha
	 */
	public void setProgress(int progress, int color, int blowAlpha) {
		this.mProgress = progress > 100 ? 100 : progress;
		// Restarting the shown level at 0 makes the gauge fill up from empty after each call.
		this.mStartProgress = 0;
		mAboveWavePaint.setColor(color);
		mBlowWavePaint.setColor(color);
		// setColor also overwrites alpha, so the lower wave's alpha must be applied after it.
		mBlowWavePaint.setAlpha(blowAlpha);
	}

	public synchronized void startAnim() {
		mAnimState = ANIM_RUNNING;
		// Removing the pending refresh first keeps a single loop running across repeated calls.
		removeCallbacks(mRefreshProgressRunnable);
		mRefreshProgressRunnable = new RefreshProgressRunnable();
		post(mRefreshProgressRunnable);
	}

	public synchronized void stopAnim() {
		removeCallbacks(mRefreshProgressRunnable);
	}

	private Runnable mStopAnimRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs two seconds after the level settles; a startAnim in between sets the state back
			// to running, so the loop survives.
			if (mAnimState == ANIM_STOPPING) {
				stopAnim();
			}
		}
	};

	private class RefreshProgressRunnable implements Runnable {

		public void run() {
			synchronized (WaveView.this) {
				long start = System.currentTimeMillis();

				calculatePath();
				invalidate();

				// Aims at one frame per 16 ms by subtracting the time spent: 5 ms of work
				// schedules the next run after 11 ms, and overruns repost at once.
				long gap = 16 - (System.currentTimeMillis() - start);
				WaveView.this.postDelayed(this, gap < 0 ? 0 : gap);
			}

		}

	}
}
