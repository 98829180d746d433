/*
 * Handles download broadcasts from DownLoadService and from notification taps. A complete action
 * opens the file at the path extra through AppInfo.openFile, and an error action shows a toast.
 * Loading and any other action are ignored.
 */
package com.elbezo.shareparking.utils.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.AppInfo;
import com.elbezo.shareparking.utils.ToastUtils2;

public class DownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_COMPLETE = "elbezo.download.action.complete";
    public static final String ACTION_ERROR = "elbezo.download.action.error";
    public static final String ACTION_LOADING = "elbezo.download.action.loading";
    public static final String ACTION_CANCEL = "elbezo.download.action.cancel";
    public static final String EXTRA_FILEPATH = "download_filepath";
    public static final String EXTRA_ERROR_MSG = "extra_error_msg";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_COMPLETE.equals(intent.getAction())) {
            AppInfo.openFile(context, intent.getStringExtra(EXTRA_FILEPATH));
        } else if (ACTION_LOADING.equals(intent.getAction())) {
            // nothing to do while the download is running
        } else if (ACTION_ERROR.equals(intent.getAction())) {
            // The text is the app name plus a fixed suffix, whatever EXTRA_ERROR_MSG holds.
            ToastUtils2.showToast(context, context.getString(R.string.app_name) + "下载失败");
        }
    }
}
