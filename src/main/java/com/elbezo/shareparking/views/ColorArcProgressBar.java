/*
 * Draws a circular progress ring: a full background circle, a gradient arc covering the progress
 * fraction, and either the numeric value or a title and content text in the centre. Progress maps
 * to an angle through degreeScale (360 / maxValue), which setMaxValues sets. setProgress then
 * clamps the value and stores currentSweep = progress * degreeScale. For that reason setMaxValues
 * has to run before setProgress. onDraw recomputes the ring geometry from the measured size on
 * every pass. Setters update fields and call invalidate, and setContentColor also changes the
 * paint, because the paints are built only once in initPaints.
 */
package com.elbezo.shareparking.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elbezo.shareparking.R;

public class ColorArcProgressBar extends View {
    private Paint arcPaint;
    private Paint progressPaint;
    private Paint valuePaint;
    private Paint titlePaint;
    /**
     * Always exactly four entries: readAttributes replaces the array with four colors, and
     * setProgressColors overwrites these four slots in place.
     */
    private int[] progressColors = {Color.GREEN, Color.RED, Color.RED, Color.RED};
    /**
     * Field initializers run after View's constructor, so getContext() inside dpToPx already has a
     * context here.
     */
    private float progressWidth = dpToPx(10);
    private int arcColor = Color.BLACK;
    private float arcWidth = dpToPx(5);
    private boolean showValue = true;
    private float progress = 0;
    private float maxValue = 100;
    private float titleTextSize = dpToPx(13);
    private float valueTextSize = dpToPx(28);
    private int titleColor = Color.parseColor("#999999");
    private int valueColor = Color.BLACK;
    private RectF arcRect;
    /**
     * Only used by onMeasure for wrap-content sizing before the first draw; onDraw overwrites it
     * with the size that fits.
     */
    private int diameter = 500;

    private PaintFlagsDrawFilter drawFilter;
    private SweepGradient sweepGradient;
    private Matrix gradientMatrix;

    // 进度起始角度和扫过的角度
    private float startAngle = 270;
    /**
     * Canvas angles run clockwise from 3 o'clock, so 270 starts the ring at the top, and 360 makes
     * the background a full circle.
     */
    private float sweepAngle = 360;
    // 当前进度扫过的角度
    private float currentSweep = 0;
    private float spareFloat;
    // 中心点Y坐标
    private float centerY;
    // 中心点X坐标
    private float centerX;

    private ValueAnimator animator;

    private int animationDuration = 1000;

    // 每单位进度对应的角度
    private float degreeScale;

    private String title;
    private String content;

    public ColorArcProgressBar(Context context) {
        // This constructor skips readAttributes, so degreeScale is set here from the default
        // maxValue.
        super(context, null);

        initPaints();
        setMaxValues(maxValue);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Attributes are read before initPaints so the paints pick up the XML widths and colors;
        // the invalidate inside setProgress does not draw, so it runs before the paints exist
        // without trouble.
        readAttributes(context, attrs);

        initPaints();
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);

        initPaints();
    }

    // 自定义属性处理
    private void readAttributes(Context context, AttributeSet attrs){
        // Indices are positions in the ColorArcProgressBar styleable array; index 5 is the first
        // gradient color, and indices 6–8 default to it, so a single color gives a flat ring.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorArcProgressBar);
        int color1 = a.getColor(5, Color.GREEN);
        progressColors = new int[]{color1, a.getColor(6, color1), a.getColor(7, color1), a.getColor(8, color1)};
        progressWidth = a.getDimension(9, dpToPx(10));
        arcWidth = a.getDimension(1, dpToPx(2));
        arcColor = a.getColor(0, Color.BLACK);
        showValue = a.getBoolean(10, true);
        progress = a.getFloat(4, 0);
        maxValue = a.getFloat(3, 100);
        title = a.getString(11);
        content = a.getString(2);
        // Max is set before progress so clamping and the sweep use the XML max: max 200 and
        // progress 50 give degreeScale 1.8 and a 90° arc.
        setMaxValues(maxValue);
        setProgress(progress);
        a.recycle();
    }

    // dp转px
    private int dpToPx(float dpValue) {
        // Rounds half away from zero: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * this.getContext().getResources().getDisplayMetrics().density + ((dpValue >= 0) ? 1 : -1) * 0.5f);
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcWidth);
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(Color.GREEN);

        valuePaint = new Paint();
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(valueColor);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(titleColor);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        // Applied to the canvas in onDraw so arcs and text are drawn with anti-aliasing and bitmap
        // filtering.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        gradientMatrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // When the width is not exact, the view asks for the stroke plus the default diameter,
            // for example 20 + 500 = 520 px.
            width = (int) (progressWidth + diameter);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = (int) (progressWidth + diameter);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 400×300 view with a 20 px stroke gives diameter 280, rect 10..290 and centre 150, so
        // the stroke, centred on the rect edge, stays inside the smaller side.
        diameter = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight()) - (int) progressWidth;

        arcRect = new RectF();
        arcRect.top = progressWidth / 2;
        arcRect.left = progressWidth / 2;
        arcRect.right = diameter + progressWidth / 2;
        arcRect.bottom = diameter + progressWidth / 2;
        centerX = (diameter + progressWidth) / 2;
        centerY = (diameter + progressWidth) / 2;

        // 抗锯齿
        canvas.setDrawFilter(drawFilter);

        // 画背景
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);

        // 颜色渐变的圆环
        gradientMatrix.setRotate(180, centerX, centerY);
        // SweepGradient starts at 3 o'clock; the 180° rotation about the centre moves its start to
        // 9 o'clock, and the colors are spread evenly around the circle.
        sweepGradient = new SweepGradient(centerX, centerY, progressColors, null);
        sweepGradient.setLocalMatrix(gradientMatrix);

        progressPaint.setShader(sweepGradient);
        canvas.drawArc(arcRect, startAngle, currentSweep, false, progressPaint);


        if(showValue){
            // Rounds to a whole number, so 42.6 shows as "43"; the baseline is lowered by a third
            // of the text size to centre it roughly.
            String progressStr = String.format("%.0f", progress);
            // 画当前进度
            canvas.drawText(progressStr, centerX, centerY + valueTextSize / 3, valuePaint);
        }else{
            if(!TextUtils.isEmpty(title)){
                Rect rect = new Rect();
                titlePaint.getTextBounds(title, 0, title.length(), rect);
                // The title's baseline is raised by its descent plus 15 dp, so it sits above the
                // centre line.
                canvas.drawText(title, centerX, centerY - rect.bottom - dpToPx(15), titlePaint);
            }
            if(!TextUtils.isEmpty(content)){
                Rect rect = new Rect();
                valuePaint.getTextBounds(content, 0, content.length(), rect);
                // The bounds' top is negative, so subtracting it puts the top of the content text
                // at the centre line.
                canvas.drawText(content, centerX, centerY - rect.top, valuePaint);
            }
        }

    }

    // 参数设置接口
    // 设置最大值
    public void setMaxValues(float maxValues){
        this.maxValue = maxValues;
        // Only the scale changes: an existing progress keeps its old sweep until setProgress is
        // called again. A max of 0 gives an infinite scale.
        degreeScale = (float)sweepAngle / maxValues;
    }

    // 设置进度值
    public void setProgress(float progress){
        // Clamped to [0, maxValue], so with max 100 a value of 130 becomes 100 and sweeps 360°.
        if(progress > maxValue){
            progress = maxValue;
        }
        if(progress < 0){
            progress = 0;
        }
        this.progress = progress;
        currentSweep = progress * degreeScale;
        invalidate();
    }
    public void setContent(String content){
        this.content = content;
        invalidate();
    }

    public void setContentColor(int color){
        this.valueColor = color;
        // The paint is updated too, because initPaints reads valueColor only once.
        valuePaint.setColor(color);
        invalidate();
    }

    // 设置进度渐变色
    public void setProgressColors(int... colors){
        // Extra colors are ignored and missing slots take the first color, so (RED, BLUE) gives
        // RED, BLUE, RED, RED; an empty call changes nothing.
        final int size = colors.length;
        if(size < 1){
            return;
        }
        for(int i = 0; i < this.progressColors.length; ++ i ){
            if(i < size){
                progressColors[i] = colors[i];
            }else{
                progressColors[i] = colors[0];
            }
        }
        invalidate();
    }

    public void setText(String title ,String content){
        this.title = title;
        this.content = content;
        invalidate();
    }

    public void setTitleString(String title){
        this.title = title;
        invalidate();
    }

}
