/*
 * RadioGroup that arranges its children in a grid with a fixed number of columns. onMeasure gives
 * every child the same exact width, measures its natural height, and sums the height of each row's
 * tallest child plus vertical gaps and padding. onLayout uses the same width formula and places
 * children left to right, starting a new row every columnCount children. Rows are spaced by
 * verticalSpacing, and each child is aligned to the bottom of its row. Spacing comes from XML
 * attributes, or from dp defaults converted at construction.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.elbezo.shareparking.R;

public class GridRadioGroup extends RadioGroup {
    private float verticalSpacing = 20;
    private float horizontalSpacing = 12;
    private int screenWidth = DEFAULT_WIDTH;
    private int columnCount = 3;
    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HORIZONTAL_SPACING = 10;
    private static final int DEFAULT_VERTICAL_SPACING = 15;

    public GridRadioGroup(Context context) {
        this(context, null);
    }



    public GridRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        screenWidth = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The dp defaults are converted to px first, for example 30 and 20 px at density 2, and
        // the XML attributes below override them when present.
        verticalSpacing = DEFAULT_VERTICAL_SPACING * (context.getResources().getDisplayMetrics().density);//获取间距
        horizontalSpacing = DEFAULT_HORIZONTAL_SPACING * (context.getResources().getDisplayMetrics().density);
        //XmL和代码应该使用一致的单位.
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.GridRadioGroup, 0, 0);
        // 水平间距，读取不到时使用缺省值
        horizontalSpacing = a.getDimension(1, horizontalSpacing);
        // 垂直间距
        verticalSpacing = a.getDimension(2, verticalSpacing);
        // 列数
        columnCount = a.getInt(0, 3);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        int childCount = getChildCount();
        int rowNo = 0;
        float totalWidth = right - left - getPaddingRight() - getPaddingLeft();
        // columnCount must be at least 1, or the integer division throws. A 720 px width with no
        // padding, 3 columns and 20 px spacing gives (720 - 40) / 3 = 226 px per cell.
        int singleWidth = (int) (totalWidth - ( columnCount - 1) * horizontalSpacing) / columnCount;
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int heigth = view.getMeasuredHeight();
            int viewRight = childLeft + singleWidth;
            // The first child of a row resets x to the left padding, moves down by the previous
            // row's height plus the spacing (except on the first row), and takes its height from
            // the row's tallest child.
            if (i % columnCount == 0) {
                viewRight = getPaddingLeft() + singleWidth;
                if (rowNo > 0) {
                    childTop += rowHeight + (int) verticalSpacing;
                }
                rowHeight = getRowHeight(i);
                rowNo++;
            }
            // Each row is as tall as its tallest child.
            int viewBottom = childTop + rowHeight;
            // Each child is bottom-aligned: its top is the row bottom minus its own height, so
            // shorter children sit low in the row.
            view.layout(viewRight - singleWidth, viewBottom - heigth,
                    viewRight, viewBottom);
            // The next column starts one spacing to the right of this cell's right edge.
            childLeft = (int) (viewRight + horizontalSpacing);
        }
    }

    private int getRowHeight(int start) {
        int max = 0;
        // The end is clamped for a partial last row: 7 children in 3 columns with start 6 scan
        // only child 6.
        int end = Math.min(start + columnCount, getChildCount());
        for (int j = start; j < end; j++) {
            max = Math.max(max, getChildAt(j).getMeasuredHeight());
        }
        return max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        float totalWidth = sizeWidth - getPaddingRight() - getPaddingLeft();
        // Same cell-width formula as onLayout, so the measured width and the placed width of each
        // child match.
        int singleWidth = (int) (totalWidth - horizontalSpacing * ( columnCount - 1)) /  columnCount;
        int height = 0;
        int rowNo = 0;
        int rowHeight = 0;
        int rowsHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // A height spec of 0 is UNSPECIFIED, so each child reports its natural height at the
            // fixed cell width.
            view.measure(MeasureSpec.makeMeasureSpec(singleWidth,
                    MeasureSpec.EXACTLY), 0);
            int heigth = view.getMeasuredHeight();
            if (i % columnCount == 0) {
                rowNo++;
                rowHeight = 0;
            }
            // Only the growth over the row's current tallest child is added, so heights 40, 60, 50
            // in one row add 40, then 20, totalling 60.
            if (heigth > rowHeight) {
                rowsHeight += heigth - rowHeight;
                rowHeight = heigth;
            }

            // Each row is as tall as its tallest child, with no gap after the last row; with no
            // children the height is 0.
            height = rowsHeight + (rowNo - 1) * (int) verticalSpacing + getPaddingTop() + getPaddingBottom();
        }
        // The width is always the spec size, whatever its mode; for example two rows of 60 and 50
        // with 30 px spacing give 140 plus padding.
        setMeasuredDimension(sizeWidth, height);
    }
}
