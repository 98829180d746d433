/*
 * Draws a speed-test animation sized to its background bitmap: once started, a white point on each
 * side of center swings out and back while a row of green points grows outward on both sides. A
 * background thread wakes every 100 ms, steps the shared index and green count, and requests a
 * redraw; onDraw reads those fields to place the bitmaps. onMeasure must run before drawing, since
 * it derives the offsets and step sizes from the width.
 */
package com.elbezo.shareparking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.util.TestSpeed4;

public class SpeedTestAnim extends View
{
	private Bitmap animBg = null;
	private Bitmap animRight = null;
	private Bitmap animLeft = null;
	private Bitmap animGreen = null;
	private int animWidth = 0;
	private int animHeight = 0;
	public boolean isStart = false;
	private int animRightWidthHelf = 0;
	private int animLeftWidthHelf = 0;
	public static final int defaultWidth = 480;
	public static final int defaultHeight = 800;
	private float animSkewingLeft = 0;// 倾斜量
	private float animSkewingRight = 0;// 倾斜量
	private float animSkewingTop = 0;// 倾斜量
	private float animRightfix = 0f;// X轴修正量
	private float ainmRightQuantity = 0f;// 每个绿点增加
	private float animLeftFix = 0f;// X轴修正量
	private float ainmLeftQuantity = 0f;// 每个绿点增加
	private int index = 0;
	public boolean isStartCountTime = false;
	private int countTime = 0;
	public int greenIndex = 1;
	private Thread drawThread = null;

	public SpeedTestAnim(Context context)
	{
		super(context);
		animBg = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.speed_test_anim)).getBitmap();
		animRight = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.speed_test_anim_white_point)).getBitmap();
		animLeft = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.speed_test_anim_white_point)).getBitmap();
		animGreen = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.speed_test_anim_green_point)).getBitmap();
		animWidth = animBg.getWidth();
		animHeight = animBg.getHeight();
		animRightWidthHelf = animRight.getWidth() / 2;
		animLeftWidthHelf = animLeft.getWidth() / 2;
		drawThread = new Thread(new DrawThread());
		drawThread.start();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Detaching interrupts the loop thread, so a reattached view needs a fresh one.
		if (drawThread.isInterrupted() || !drawThread.isAlive())
		{
			drawThread = new Thread(new DrawThread());
			drawThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		drawThread.interrupt();
		super.onDetachedFromWindow();
	}

	private class DrawThread implements Runnable
	{
		public void run()
		{
			boolean isAdd = true;
			// The index bounces between 0 and 13: at either end it turns back even when not
			// started, otherwise it steps only while started.
			while (!Thread.currentThread().isInterrupted())
			{
				try
				{
					if (index > 12)
					{
						isAdd = false;
						index -= 1;
					} else if (index < 1)
					{
						isAdd = true;
						index += 1;
					} else if (isStart)
					{
						if (isAdd)
						{
							index += 1;
						} else
						{
							index -= 1;
						}
					}

					Thread.sleep(100);

					// 计时期间每10帧点亮一个绿点
					if (isStartCountTime)
					{
						countTime++;
						// Every 10 ticks, about one second, one more green point lights; with a
						// timeLength of 15 the ticks at 10 and 20 are skipped, so points light at
						// 30, 40, 50 and so on. Counting stops once greenIndex passes 13.
						if (countTime % 10 == 0)
						{
							if (TestSpeed4.timeLength == 15)
							{
								if (countTime < 32)
								{
									if (countTime % 15 == 0)
									{
										greenIndex++;
									}
								} else
								{
									greenIndex++;
								}
							} else
							{
								greenIndex++;
							}
							if (greenIndex > 13)
							{
								isStartCountTime = false;
							}
						}
					}

				} catch (Exception e)
				{
					// Sleep throws when interrupted and clears the flag, so it is set again here
					// to end the loop.
					Thread.currentThread().interrupt();
				}
				// Runs on the worker thread, so the posting form of invalidate is used.
				postInvalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		if (isStart)
		{
			canvas.drawBitmap(animGreen, animWidth / 2 - animGreen.getWidth()
					/ 2 + animSkewingTop, 0, null);
			// Each green point is mirrored: the i-th sits i steps left of the left anchor and i
			// steps right of the right one.
			for (int i = 0; i < greenIndex; i++)
			{
				canvas.drawBitmap(animGreen, animLeftFix - i * ainmLeftQuantity
						- animSkewingTop, 0, null);
				canvas.drawBitmap(animGreen, animRightfix + i
						* ainmRightQuantity + animSkewingTop, 0, null);
			}
			canvas.drawBitmap(animLeft, animLeftFix - index * ainmLeftQuantity,
					0, null);
			canvas.drawBitmap(animRight, animRightfix + index
					* ainmRightQuantity, 0, null);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(animWidth, animHeight);
		// Example: a 373-pixel-wide background gives ratio 1, skews of 4 and 1, and a step of half
		// the white point's width plus 4 pixels per index.
		float helfW = animWidth / 2;
		float ratio = animWidth / 373f;
		animSkewingLeft = 4 * ratio;
		animSkewingRight = 4 * ratio;
		animSkewingTop = 1 * ratio;
		animRightfix = helfW - animRightWidthHelf;
		animLeftFix = helfW - animLeftWidthHelf + animSkewingLeft / 2;
		ainmRightQuantity = animRightWidthHelf + animSkewingRight;
		ainmLeftQuantity = animLeftWidthHelf + animSkewingLeft;
	}

	public boolean isStart()
	{
		return isStart;
	}

	public void setStart(boolean isStart)
	{
		this.isStart = isStart;
		// Starting or stopping shrinks the green row back to one point.
		greenIndex = 1;
	}
}
