/*
 * A ViewPager that takes a one-finger gesture from its children only after the finger has moved
 * more than 280 pixels sideways from where it went down; multi-finger events use the stock
 * interception.
 */
package com.elbezo.shareparking.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewpager extends ViewPager
{
	// 按下时的横坐标
	private float downX = 0;

	public MyViewpager(Context context)
	{
		super(context);
	}

	public MyViewpager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		int pointCount = ev.getPointerCount();
		if (pointCount > 1)
		{
			return super.onInterceptTouchEvent(ev);
		}
		else
		{
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					float moveX = ev.getX();
					// Down at 100 and moving to 390 gives 290, so paging takes over; moving to 300
					// gives 200, which falls through.
					if (moveX - downX > 280 || moveX - downX < -280)
					{// 可向viewpager滑动的最小距离
						
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
			}
		}
		// 剩余事件交给自身类处理
		return super.onInterceptTouchEvent(ev);
	}
}
