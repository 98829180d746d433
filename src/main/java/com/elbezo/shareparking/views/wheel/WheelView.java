/*
 * Shows the adapter's items as rows centred on currentItem and turns them by touch. A drag reaches
 * doScroll straight from the gesture listener. A fling starts the Scroller, and flingRunnable,
 * posted every FRAME_MS, passes the Scroller's movement to doScroll as deltas. doScroll and
 * justify share scrollingOffset and currentItem: doScroll trades each whole item height of offset
 * for a change of current item. justify runs when a drag is released or a fling ends; it snaps the
 * offset to zero and closes the turn, so scrolling listeners hear one start and one finish.
 */
package com.elbezo.shareparking.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the adapter's items with the current one in the middle between two
 * lines, and an optional label after it. Dragging or flinging turns the wheel; it always comes to
 * rest on an item. Changing listeners hear every change of the current item, scrolling listeners
 * the start and the end of a turn.
 */
public class WheelView extends View {
	/**
	 * Sets the measured height to five rows; onDraw paints one more row on each side so rows
	 * sliding in are drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/** Time between two steps of a fling */
	private static final long FRAME_MS = 16;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private WheelAdapter adapter;
	private int currentItem;
	private String label;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * 2.2 times the text size, truncated: with 54 px text a row is 118 px.
	 */
	private final int itemHeight;

	/** Offset of the items from their rest position, in pixels; positive when dragged down */
	private int scrollingOffset;
	/**
	 * True from the first drag or fling of a turn until justify; it limits the started and
	 * finished calls to one each per turn.
	 */
	private boolean isScrollingPerformed;
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * The Scroller position already passed to doScroll, so each fling step moves only by the
	 * change since the previous step.
	 */
	private int lastScrollY;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		itemHeight = (int) (textSize * 2.2f);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter starts at rest, and currentItem is pulled back to the last item if it lies
		// past the new count; with an empty adapter it becomes 0. Changing listeners are not told
		// of this.
		scrollingOffset = 0;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item; an index outside the adapter is ignored.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0 || index < 0 || index >= adapter.getItemsCount()
				|| index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// The offset is cleared so the new item sits on the centre; doScroll restores its own
		// offset after this call.
		scrollingOffset = 0;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five rows plus vertical padding: with 118 px rows and no padding that is 590 px, unless
		// the parent's spec limits it.
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		// The width does not depend on the item texts.
		int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Ascent is negative and descent positive, so half their sum, negated, moves the baseline
		// down until the text's middle sits on the row's centre.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// With five visible items, i runs from -3 to 3.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Example: height 590, row 118, offset 30 and i = -1 put the row's centre at 295 - 118
			// + 30 = 207, before the baseline shift.
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			// Only the row at i = 0 takes the current colour, even while a drag has moved it
			// halfway out.
			itemPaint.setColor(i == 0 ? CURRENT_TEXT_COLOR : TEXT_COLOR);
			canvas.drawText(text, centerX, y, itemPaint);
			if (i == 0 && label != null) {
				itemPaint.setTextAlign(Paint.Align.LEFT);
				// The label is left-aligned just after the centred text, at half the text's width
				// right of centre plus an eighth of a row. The alignment is then set back so the
				// next rows stay centred.
				canvas.drawText(label, centerX + itemPaint.measureText(text) / 2 + itemHeight / 8f, y, itemPaint);
				itemPaint.setTextAlign(Paint.Align.CENTER);
			}
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed while the view is disabled or has no adapter, so nothing below gets
		// them, and this path never reaches doScroll with a null adapter.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking the vertical drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The detector returns true on a release that flings, and the fling then ends in justify
		// itself. A plain drag release returns false and is justified here, unless a fling is
		// still running.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling stops it and its pending step. The turn stays open, so the
			// next drag continues it without another started call.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				removeCallbacks(flingRunnable);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous y minus the new one, so it is negated to make a downward
			// drag positive, like scrollingOffset.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The fling may travel at most the whole list's height either way; doScroll clamps at
			// the ends anyway.
			int maxY = itemHeight * (adapter == null ? 0 : adapter.getItemsCount());
			// Starting at 0 makes getCurrY the distance from where the fling began, which matches
			// lastScrollY being reset to 0.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxY, maxY);
			postDelayed(flingRunnable, FRAME_MS);
			return true;
		}
	};

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// When the Scroller stops, justify snaps to an item and ends the turn.
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_MS);
			} else {
				justify();
			}
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Moves the items by delta pixels; whole item heights move the current item, which stops at
	 * the first and the last.
	 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero. Example: row 100, currentItem 5 and offset 250
		// give target 3; after clamping, the offset keeps only the remainder, 250 - 200 = 50.
		int target = currentItem - scrollingOffset / itemHeight;
		target = Math.max(0, Math.min(count - 1, target));
		scrollingOffset -= (currentItem - target) * itemHeight;
		// at the ends the wheel turns no more than half an item past the last one
		if (target == 0) {
			scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
		}
		if (target == count - 1) {
			scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
		}
		if (target != currentItem) {
			// setCurrentItem clears the offset, so the remainder is carried across the call;
			// listeners hear each change as it happens during the drag.
			int offset = scrollingOffset;
			setCurrentItem(target);
			scrollingOffset = offset;
		}
		invalidate();
	}

	/**
	 * Brings the wheel to rest on the nearest item and ends the turn.
	 */
	private void justify() {
		// Past half a row the wheel finishes the step: with row 100, offset 70 gives doScroll(30),
		// offset 100 and the previous item, while -70 gives doScroll(-30) and the next item.
		// Within half a row the current item stays and the offset is simply dropped.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
		// Only a turn that startScrolling opened reports finishing, so a tap alone tells scrolling
		// listeners nothing.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
