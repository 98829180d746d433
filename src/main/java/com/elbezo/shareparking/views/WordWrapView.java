/*
 * Flow layout that places children left to right and wraps to a new row when the next child would
 * pass the right padding. onMeasure measures each child at its own preferred size and finds the
 * total height. onLayout repeats the same wrapping to place the children, taking row positions
 * from each child's height and the vertical spacing.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elbezo.shareparking.R;

public class WordWrapView extends ViewGroup {

	public WordWrapView(Context context) {
		this(context, null);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Pixel defaults, kept when the layout gives no spacing attributes; attribute index 0 is
	 * horizontal and 1 is vertical.
	 */
	private float verticalSpacing = 20;
	private float horizontalSpacing = 20;

	public WordWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.WordWrapView);
		horizontalSpacing = a.getDimension(0, horizontalSpacing);
		verticalSpacing = a.getDimension(1, verticalSpacing);
		a.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = r - l;
		int right = width - getPaddingRight();
		int lineCount = 1;
		int rightSide = getPaddingLeft();
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();
			int righter = rightSide + childWidth;
			int textTop;
			// With left padding 10, right edge 300, child width 100 and spacing 20, children span
			// 10 to 110 and 130 to 230. The third would end at 350, so it wraps to 10 to 110.
			if (righter > right) {
				righter = getPaddingLeft() + childWidth;
				lineCount += 1;
			}

			// textTop holds the child's bottom edge and textBottom its top: height 40, spacing 20
			// and top padding 10 on the second row give 110 and 70.
			textTop = childHeight * lineCount + ((int) verticalSpacing)
					* (lineCount - 1) + getPaddingTop();
			int textBottom = textTop - childHeight;
			int textRight = righter;
			int textLeft = textRight - childWidth;
			childView.layout(textLeft, textBottom, textRight, textTop);
			rightSide = (int) (righter + horizontalSpacing);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthLimit = widthSize - getPaddingLeft() - getPaddingRight();
		int count = getChildCount();
		int rightSide = 0;
		int lineCount = 1;
		int heightTotoal = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// caculate the Measure after the view maybe not Added to UI
			child.measure(0, 0);
			int viewWidth = child.getMeasuredWidth();
			int viewHeight = child.getMeasuredHeight();
			int righter = rightSide + viewWidth;
			if (righter > widthLimit) {
				rightSide = viewWidth;
				lineCount += 1;
			} else {
				rightSide = righter;
			}

			// add the horizontal space between every view.
			rightSide += horizontalSpacing;
			// The total is the lowest child bottom; for example 3 lines of 40px with 20px
			// spacing give 160 plus padding.
			heightTotoal = Math.max(heightTotoal, viewHeight * lineCount + ((int) verticalSpacing)
					* (lineCount - 1) + getPaddingTop() + getPaddingBottom());

		}

		setMeasuredDimension(widthSize, heightTotoal);

	}

}
