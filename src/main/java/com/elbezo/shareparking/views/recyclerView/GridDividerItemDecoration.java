/*
 * getItemOffsets reserves room at the right and bottom of every cell, and onDraw fills exactly
 * that room with the paint. The widths in both methods must therefore match. Every cell gets both
 * lines, including the cells in the last column and the last row.
 */
package com.elbezo.shareparking.views.recyclerView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines of one colour between the cells of a grid: a vertical line of the given width right of
 * each cell and a horizontal line of the given height below it.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int verticalLineWidth;
    private final int horizontalLineHeight;
    private final Paint paint = new Paint();

    public GridDividerItemDecoration(int verticalLineWidth, int horizontalLineHeight, int color) {
        this.verticalLineWidth = verticalLineWidth;
        this.horizontalLineHeight = horizontalLineHeight;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, verticalLineWidth, horizontalLineHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins are added so the lines are drawn just outside the cell's margins, which is
            // where the offsets reserved the room.
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // The vertical strip runs below the cell's bottom edge, so it also fills the corner
            // where the two lines meet. For example, a bottom of 200 with a line height of 2 gives
            // a strip down to 202.
            canvas.drawRect(right, top, right + verticalLineWidth, bottom + horizontalLineHeight, paint);
            canvas.drawRect(left, bottom, right, bottom + horizontalLineHeight, paint);
        }
    }
}
