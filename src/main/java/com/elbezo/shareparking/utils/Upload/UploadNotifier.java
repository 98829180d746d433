/*
 * Shows and updates one upload notification per id on a low-importance channel. showProgress must
 * run before updateStatus, because it creates the builder that updateStatus later changes. The
 * builder is a single field, so every id uses whichever builder the latest showProgress call made.
 * On an upload or compression failure, updateStatus attaches a PendingIntent that starts
 * UploadService again with the failed files, so tapping the notification retries the upload.
 */
package com.elbezo.shareparking.utils.Upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elbezo.shareparking.R;

import java.util.ArrayList;

public final class UploadNotifier{

	private NotificationManager notificationManager;
	private Context context;
	private NotificationCompat.Builder builder;
	private static final String CHANNEL_ID="1";
	private static final String CHANNEL_NAME="name";

	public UploadNotifier(Context context){
		this.context = context;
		this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O; low importance with vibration off keeps the frequent
		// progress updates silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
			channel.enableVibration(false);
			channel.setVibrationPattern(new long []{ 0 });
			notificationManager.createNotificationChannel(channel);
		}
	}

	public void cancel(int id){
		this.notificationManager.cancel(id);
	}

	/**
	 * Creates a fresh builder and posts an indeterminate progress bar that cannot be swiped away;
	 * the builder is kept so updateStatus can change it.
	 */
	public void showProgress(int id){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			this.builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		}else{
			this.builder = new NotificationCompat.Builder(context);
		}
		this.builder.setSmallIcon(android.R.drawable.stat_sys_upload);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
		this.builder.setLargeIcon(icon);
		this.builder.setContentTitle(context.getResources().getString(R.string.app_name));
		this.builder.setProgress(100, 0, true);
		this.builder.setVibrate(new long[] {0});
		Notification noti = builder.build();
		// Assigning the field instead of OR-ing replaces any flags that build() set, leaving only
		// FLAG_NO_CLEAR.
		noti.flags = Notification.FLAG_NO_CLEAR;
		this.notificationManager.notify(id, noti);
	}

	/**
	 * Status 4 is an upload error, 6 a compression error and 2 a compression in progress.
	 */
	public void updateStatus(int id, int progress, int status, ArrayList<UploadInfo> files){
		// Needs the builder from showProgress. Every branch below ends in one notify that carries
		// FLAG_AUTO_CANCEL.
		String contentText;

		// Failures freeze the bar at the last progress. For an upload failure the text depends on
		// progress: 40 gives the partial-failure text, 0 gives the full-failure text.
		if(status == 4 || status == 6){
			if(status == 6){
				contentText = "图片压缩失败，点击重试";
			} else {
				contentText = (progress > 0) ? "部分图片上传失败，点击重试" : "上传失败,点击重试";
			}
			this.builder.setProgress(100, progress, false);
			if(files != null && files.size() > 0){
				Intent intent = new Intent(context,UploadService.class);
				intent.putExtra("files", files);
				intent.setAction("start");

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one matching PendingIntent and
				// replaces its extras with the latest files list.
				PendingIntent pIntent = PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				this.builder.setContentIntent(pIntent);
			}
		}else if(status == 2){
			contentText = "图片压缩中...";
		} else{
			// At 100 or more only the text changes, so the bar keeps whatever value it last had.
			if(progress >= 100){
				contentText = "上传完成";
			}else{
				contentText = "上传进度：" + progress + "%";
				this.builder.setProgress(100, progress, false);
			}
		}
		this.builder.setContentText(contentText);

		this.builder.setChannelId(CHANNEL_ID);
		Notification noti = builder.build();
		// Replacing FLAG_NO_CLEAR with FLAG_AUTO_CANCEL makes the updated notification dismissible
		// and removes it once tapped.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		this.notificationManager.notify(id, noti);
	}

}
