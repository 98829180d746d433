/*
 * Draws a looping loading bar. The view inflates custom_loading and animates the ClipDrawable of
 * its iv_progress image. While the window is visible, a Timer fires every 15 ms on its own thread
 * and sends a what-291 message to a Handler on the view's thread. That handler raises the drawable
 * level by 100 and wraps it to 0 at MAX_PROGRESS, so one sweep takes 100 ticks, about 1.5 s.
 * Hiding the window cancels the timer.
 */
package com.elbezo.shareparking.thirdparty.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elbezo.shareparking.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义 刷新加载进度条
 */
public class CustomClipLoading extends FrameLayout {

	private Timer mTimer;

	/**
	 * ClipDrawable levels run from 0 (nothing drawn) to 10000 (fully drawn).
	 */
	private static final int MAX_PROGRESS = 10000;// 最大等级
	
	private boolean isFirstStart = true;	// 标识，是否刚开启定时器，首次刷新时将进度归零

	private ClipDrawable mClipDrawable;

	public CustomClipLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomClipLoading(Context context) {
		this(context, null);
	}

	public CustomClipLoading(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_loading, null);

		addView(view);

		// 初始化ProgressBar中的ClipDrawable
		ImageView imageView = (ImageView) findViewById(R.id.iv_progress);
		// The custom_loading layout must give iv_progress a ClipDrawable, or this cast throws.
		mClipDrawable = (ClipDrawable) imageView.getDrawable();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch(visibility) {
		case View.VISIBLE:
			startTimer();
			break;
		case View.INVISIBLE:
		case View.GONE:
			stopTimer();
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				int mProgress = mClipDrawable.getLevel();
				// The first tick after a start drops any leftover level to 0, so each start begins
				// from an empty bar.
				if (isFirstStart && mProgress != 0) {
					isFirstStart = false;
					mProgress = 0;
				}	
				mProgress = mProgress + 100;
				// For example 9900 + 100 = 10000 wraps to 0, so the level 10000 itself is never
				// set.
				if (mProgress >= MAX_PROGRESS) {
					mProgress = 0;
				}
				mClipDrawable.setLevel(mProgress);
			}
		}
	};
	
	// 启动定时器，循环推进进度条
	private void startTimer() {
		isFirstStart = true;
		
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread; the drawable is only changed inside handleMessage on
				// the handler's thread.
				Message msg = handler.obtainMessage();
				msg.what = 291;
				handler.sendMessage(msg);
			}
		}, 0, 15);
	}
	
	// 停止定时器
	private void stopTimer() {
		if(mTimer != null)
			mTimer.cancel();	
	}
}
