/*
 * Plots flow values as a polyline with a dot and a value label at each point. setFlowItems stores
 * the list and formats each item's label. onMeasure turns the values into pixel points in mPoints,
 * scaled against the largest value, and onDraw connects those points and labels them, with the
 * last label in a highlight colour. Points are computed only during measuring, so new items appear
 * in their places after the next layout pass.
 */
package com.elbezo.shareparking.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class FlowStatisticsView extends View {

    private int mHeight;
    private int mWidth;

    /**
     * Dot radius, a fortieth of the width's half (width/80); label text is twice this size, and it
     * also pads the plotting area.
     */
    private int mRadius;

    private int mLineColor = 0xFFF9B72A;
    private Paint mPaint;

    private int mCircleColor = 0xFFF9B72A;
    private Paint mCirclePaint;

    private int mTextColor = 0xff999999;
    private int mLastTextColor = 0xFFFF993A;
    private Paint mTextPaint;
    private Rect mTextBounds = new Rect();
    
    private int mBackgroundColor = 0xfff8f8f8;
    private int mLineWidth = 5;
    private Path mPath;

    private ArrayList<FlowItem> mFlowItems = new ArrayList<>();
    private ArrayList<Point> mPoints = new ArrayList<>();

    public FlowStatisticsView(Context context) {
        this(context, null);
    }

    public FlowStatisticsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowStatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setPathEffect(null);
        mPaint.setColor(mLineColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineWidth);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mPath = new Path();
    }

    /**
     * A null list is ignored and the previous items are kept; otherwise the given list itself is
     * stored, and no layout or redraw is requested.
     */
    public void setFlowItems(ArrayList<FlowItem> flowItems) {
        if(flowItems == null){
            return;
        }
        this.mFlowItems = flowItems;
        
        // For example 12.34 becomes "12.3m"; items must pass through here, because onMeasure and
        // onDraw read flowText.
        for (FlowItem flowItem : mFlowItems){
            //  默认单位用M(兆),保留一位小数
            flowItem.flowText =String.format("%.1fm", flowItem.flow);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();
        mRadius = mWidth /80;
        mTextPaint.setTextSize(mRadius * 2);
        
        int heightMargin = mHeight /10;
        int textWidth = 0;
        int textHeight = 0;
        float max = 0;
        // Only the first and last labels are measured, since they sit at the horizontal edges;
        // textWidth keeps the wider of the two, and textHeight keeps whichever was measured last.
        for (int i= 0;i < mFlowItems.size();i++) {
            FlowItem flowItem = mFlowItems.get(i);
            if(flowItem.flow > max){
                max = flowItem.flow;
            }
            if(i == 0 || i == mFlowItems.size() - 1){
                mTextPaint.getTextBounds(flowItem.flowText, 0, flowItem.flowText.length(), mTextBounds);
                if(mTextBounds.width() > textWidth){
                    textWidth = mTextBounds.width();
                }
                textHeight = mTextBounds.height();
            }
        }
        textWidth += mRadius;
        textHeight += heightMargin + mRadius;
        
        // The step is a sixth of the usable width, so seven points (i = 0 to 6) span it; startX
        // reserves half the label width so the first label's left half fits; further items
        // continue right at the same step.
        int drawableW = mWidth - textWidth;
        int drawableH = mHeight - mRadius - textHeight;
        int leng = drawableW / 6;
        int startX = textWidth / 2;
        // A zero maximum becomes 1 to avoid dividing by zero, which puts every point on the bottom
        // line.
        if (0 == max) {
            max = 1;
        } 

        mPoints.clear();
        // y is measured up from the bottom: height minus the value scaled into drawableH, minus
        // the radius and 10; with mHeight 400 and drawableH 300, the maximum value lands at 80 and
        // zero at 380.
        for (int i = 0; i < mFlowItems.size(); i++) {
            FlowItem flowItem = mFlowItems.get(i);
            //这里10是调整折线与横轴的距离
            int y = (int) (mHeight - (flowItem.flow / max * drawableH) - mRadius)-10;
            Point point = new Point(leng * i + startX, y);
            mPoints.add(point);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line width is restored on every draw because the dot pass below sets it to 1.
        mPaint.setStrokeWidth(mLineWidth);
        mPath.reset();
        for (int i = 0; i < mPoints.size(); i++) {
            Point p = mPoints.get(i);
            if(i == 0){
                // mPath is rebuilt from the current points on every redraw.
                mPath.moveTo(p.x,p.y);
            }else {
                mPath.lineTo(p.x, p.y);
            }
        }
        canvas.drawPath(mPath,mPaint);
        
        //绘制点
        mPaint.setStrokeWidth(1);
        // The colour is reset because the previous pass left it at mLastTextColor for the final
        // label.
        mTextPaint.setColor(mTextColor);

        for (int i = 0; i < mPoints.size() && i < mFlowItems.size(); i++) {
            Point p = mPoints.get(i);
            // Indexes mFlowItems in parallel with mPoints, up to the shorter of the two lists
            // between measure and draw.
            FlowItem flowItem = mFlowItems.get(i);
            canvas.drawCircle(p.x, p.y, mRadius, mCirclePaint);
            mTextPaint.getTextBounds(flowItem.flowText, 0, flowItem.flowText.length(), mTextBounds);
            if(i == mPoints.size() - 1){
                mTextPaint.setColor(mLastTextColor);
            }
            // Each label is centred horizontally over its dot, with its baseline two radii above
            // the dot's centre.
            canvas.drawText(flowItem.flowText, p.x- mTextBounds.width() / 2, p.y - mRadius * 2,mTextPaint);
        }
    }
    
    /**
     * Holds one raw value and its label; flowText stays null until setFlowItems fills it.
     */
    public static class FlowItem {
        float flow;

        String flowText;

        public FlowItem() {
        }

        public FlowItem(float flow) {
            this.flow = flow;
        }
    }
}
