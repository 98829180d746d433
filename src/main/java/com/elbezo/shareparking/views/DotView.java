/*
 * Custom view that sizes itself to fit num circles of 3dp radius, spaced three radii apart, plus
 * padding, and draws them centred in whatever size it gets. setNum sets the count and setSelected
 * moves the highlight. Only setNum changes the measured size, so only it requests a new layout.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of page dots under a pager: num dots, the selected one in the selected colour.
 */
public class DotView extends View {
    private static final int NORMAL_COLOR = 0xFFCCCCCC;

    private int num;
    private int selected;
    private int selectedColor = 0xFF666666;
    private final float radius;
    private final float gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // The gap is the space between the edges of neighbouring dots, not between their centres.
        gap = radius * 3;
    }

    public void setNum(int num) {
        this.num = num;
        // A selection past the new count goes back to the first dot: shrinking from 5 to 3 dots
        // with dot 4 selected highlights dot 0.
        if (selected >= num) {
            selected = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Overloads View.setSelected(boolean) rather than overriding it. There is no range check, so a
     * negative or too-large position leaves every dot in the normal colour.
     */
    public void setSelected(int position) {
        this.selected = position;
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes 2r and each pair of neighbours one gap. With 4 dots, r = 6px and a gap of
        // 18px, the row is 48 + 54 = 102px before padding; zero dots leaves only the padding.
        int width = (int) (num * radius * 2 + Math.max(0, num - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent imposes an exact size or a smaller
        // maximum.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = num * radius * 2 + Math.max(0, num - 1) * gap;
        // Starts at the centre of the first dot so the whole row sits in the middle of the view's
        // full width.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < num; i++) {
            paint.setColor(i == selected ? selectedColor : NORMAL_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
