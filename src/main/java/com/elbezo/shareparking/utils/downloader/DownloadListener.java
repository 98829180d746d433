/*
 * Callback for download status changes, with the codes 200 ok, 300 loading, 400 cancelled and 500
 * error.
 */
package com.elbezo.shareparking.utils.downloader;

public interface DownloadListener {
	public  int STATUS_OK=200;
	public int STATUS_LOADING=300;
	public int STATUS_CANCELLED=400;
	public int STATUS_ERROR=500;
	public void onStatusChanged(int status, String msg, int progress);
}
