/*
 * Runs device checks before work starts; the download check tests the network first and storage
 * second, so only the first missing one is toasted.
 */
package com.elbezo.shareparking.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Checks on the device before work that needs it.
 */
public class Device {

	/**
	 * A download needs a network and storage to write to; when one is missing the user is told
	 * and false is returned.
	 */
	public static boolean judgeDownloadEnable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network gives null, which counts as offline, just like a
		// network that is still connecting.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			ToastUtil.showToastOfShort(context, "网络不给力，请检查网络设置");
			return false;
		}
		// Only the fully mounted state passes; a card that is mounted read-only or absent stops
		// the download.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ToastUtil.showToastOfShort(context, "存储卡不可用，无法下载");
			return false;
		}
		return true;
	}
}
