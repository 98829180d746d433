/*
 * Draws an animated bar chart of BarItem values on a solid background, with one bar per item, its
 * value above it and its date label below it. setData fixes the item count and the largest value.
 * onSizeChanged splits the width into equal slots from that count. onDraw scales each bar against
 * the largest value and a height limit that grows every frame, so the bars rise over successive
 * redraws; refresh restarts that rise from zero.
 */
package com.elbezo.shareparking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 
 * 对数据条形图
 *
 */
public class BarChartView extends View{
	
	 private Paint mPaint1, mPaint2, mPaint3, mPaint4;// 条形  白色文字  蓝色文字  最后一个条形
	 private int mWidth = 0;
	 private int mHeight = 0;
	 private ArrayList<BarItem> mDatas = new ArrayList<BarItem>();

	 /**
	  * Largest item value, never below 0 because the search starts from 0; each bar's height is
	  * value / mMaxValue of the current limit.
	  */
	 private float mMaxValue;
	 private float mTextHeight;
	 /**
	  * Height currently given to a bar at mMaxValue; onDraw raises it each frame and refresh
	  * resets it to 0.
	  */
	 private float maxBarHeight;
	 private float mBarWidth;
	 /**
	  * Number of equal horizontal slots; it stays 7 until setData replaces it with the list size.
	  */
	 private int mBarNums = 7;
	 private Rect mRect = new Rect();
	 private float mItemSpace;
	 public static class BarItem {
	  
	  /**
	   * 条形上的数据值
	   */
	  public float value;
	  /**
	   * 条形下的说明文字
	   */
	  public String date;
	 }
	 
	 public BarChartView(Context context) {
	  this(context, null);
	 }
	 
	 public BarChartView(Context context, AttributeSet attrs) {
	  this(context, attrs, 0);
	 }
	 
	 public BarChartView(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);
	  init();
	 }
	 
	 private void init() {
	  mPaint1 = new Paint();
	  mPaint1.setColor(Color.parseColor("#81C2E8"));
	  mPaint1.setStrokeWidth(50);
	  mPaint1.setStyle(Paint.Style.STROKE);
	  mPaint1.setAntiAlias(true);
	  
	  mPaint2 = new Paint();
	  mPaint2.setColor(Color.parseColor("#FFFFFF"));
	  mPaint2.setAntiAlias(true);
	  mPaint3 = new Paint();
	  mPaint3.setColor(Color.parseColor("#81C2E8"));
	  mPaint3.setAntiAlias(true);
	  
	  mPaint4 = new Paint();
	  mPaint4.setColor(Color.parseColor("#FFFFFF"));
	  mPaint4.setStrokeWidth(50);
	  mPaint4.setStyle(Paint.Style.STROKE);
	  mPaint4.setAntiAlias(true);
	 }
	 public  void refresh(){
		 maxBarHeight=0;
		 this.invalidate();
	 }
	 /**
	  * Call this before the view is laid out: onSizeChanged reads mBarNums only when the size
	  * changes, so a later call keeps the old slot width.
	  */
	 public void setData(ArrayList<BarItem> datas) {
	  mDatas = datas;
	  mBarNums = mDatas.size();
	  mMaxValue = 0;
	  for (BarItem item : mDatas) {
	   mMaxValue = Math.max(mMaxValue, item.value);
	  }
	 }
	 
	 @Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	  if (w != oldw || h != oldh) {
	   mHeight = h;
	   mWidth = w;
	   // Each item gets an equal slot, half bar and half gap; for example w = 700 with 7 items
	   // gives itemWidth 100, a bar stroke of 50 and a text size of 25.
	   float itemWidth = mWidth * 1.0f / (1.0f * mBarNums);
	   mBarWidth =  (itemWidth) / 2.0f;
	   mItemSpace = itemWidth / 2.0f;
	   mPaint1.setStrokeWidth(mBarWidth);
	   mPaint4.setStrokeWidth(mBarWidth);
	   mPaint2.setTextSize(mBarWidth / 2.0f);
	   mPaint3.setTextSize(mBarWidth / 2.0f);
	   Rect bounds = new Rect();
	   // The height of a sample string serves as the single text-line height used for every
	   // vertical offset in onDraw.
	   mPaint2.getTextBounds("test", 0, "test".length(), bounds);
	   mTextHeight = bounds.height();
	  }
	 }
	 
	 @Override
	 protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);
	  canvas.drawColor(Color.parseColor("#0185D0"));
	  for (int i = 0; i < mDatas.size(); i++) {
	   BarItem item = mDatas.get(i);
	   float value = item.value;
	   String date = item.date;
	   String str = value + "";
	   // Centre of slot i; with mBarWidth 50, item 2 sits at 2*100 + 50 = 250.
	   float valueX = i * mBarWidth*2+ mBarWidth;
	   float valueY = mHeight - (value / (mMaxValue * 1.0f)) * maxBarHeight;
	   mPaint2.getTextBounds(date, 0, date.length(), mRect);
	   canvas.drawText(date, valueX - mRect.width() / 2f, mHeight - mTextHeight / 2f, mPaint2);
	   mPaint2.getTextBounds(str, 0, str.length(), mRect);
	   // Bars start two text lines above the bottom, leaving room for the date, and their value
	   // text sits half a line above the bar top; the last bar uses its own paints.
	   if(i==mDatas.size()-1){
		   canvas.drawLine(valueX, mHeight - mTextHeight  * 2f, valueX, valueY- mTextHeight * 2f, mPaint4);
		   canvas.drawText(str, valueX - mRect.width() / 2f, valueY - mTextHeight * 2f - mTextHeight / 2, mPaint2);
		   
	   }else{
		   canvas.drawLine(valueX, mHeight - mTextHeight  * 2f, valueX, valueY- mTextHeight * 2f, mPaint1);
		   canvas.drawText(str, valueX - mRect.width() / 2f, valueY - mTextHeight * 2f - mTextHeight / 2, mPaint3);
	   }
	  }
	  // The limit grows by one fortieth of the height left after four text lines and is capped
	  // there; for example height 400 and text height 10 give a cap of 360, reached after 40
	  // frames of 9 each.
	  maxBarHeight+=(mHeight - mTextHeight * 4)/40; 
	  if(maxBarHeight+(mHeight - mTextHeight * 4)/40>mHeight - mTextHeight * 4){
		  maxBarHeight= mHeight - mTextHeight * 4;  
	  }
	  if(maxBarHeight<=mHeight - mTextHeight * 4)
		 this.invalidate();
	  
	 }
	 
}
