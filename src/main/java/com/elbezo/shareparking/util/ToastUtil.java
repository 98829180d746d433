/*
 * Shows toast messages through one shared Toast, built from the application context when the class
 * first loads. Each call resets that Toast's duration and text and shows it again, so a new
 * message replaces the visible one instead of queueing behind it. The Context overloads ignore
 * their context and delegate to the context-free ones.
 */
package com.elbezo.shareparking.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.elbezo.shareparking.SpsApplication;

public class ToastUtil{
	/**
	 * Created in the static initializer, so the application context must be ready the first time
	 * this class is used.
	 */
	private static Toast sToast = Toast.makeText(SpsApplication.getAppContext(),"",Toast.LENGTH_SHORT);

	public static void showToastOfShort(Context context, String str) {
		showToastOfShort(str);
	}

	public static void showToastOfShort(String str) {
		sToast.setDuration(Toast.LENGTH_SHORT);
		sToast.setText(str);
		sToast.show();
	}

	public static void showToastOfLong(Context context, String str) {
		showToastOfLong(str);
	}

	public static void showToastOfLong(String str) {
		sToast.setDuration(Toast.LENGTH_LONG);
		sToast.setText(str);
		sToast.show();
	}

    /**
     * 
     * @param str
     * @param delay:进入以后拖延多长时间再去显示toast，单位为毫秒
     */
	public static  void showToatOfLong2Delay(final String str, final int delay){
		// new Handler() binds to the calling thread's Looper, so the caller must be on a thread
		// that has one, such as the main thread.
		Handler handler =new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sToast.setDuration(Toast.LENGTH_LONG);
				sToast.setText(str);
				sToast.show();
			}
		}, delay);
		
	}
	public static void showToastOfShort(Context context, int strId) {

		showToastOfShort(strId);
	}

	public static void showToastOfShort(int strId) {

		sToast.setDuration(Toast.LENGTH_SHORT);
		// strId is resolved as a string resource by Toast.setText.
		sToast.setText(strId);
		sToast.show();
	}

	public static void showToastOfLong(Context context, int strId) {

       showToastOfLong(strId);

	}

	public static void showToastOfLong(int strId) {

		sToast.setDuration(Toast.LENGTH_LONG);
		sToast.setText(strId);
		sToast.show();

	}
}
