/*
 * Keeps one notification per download, identified by the hash of its file id, on a low-importance
 * channel. showStartNotification must run before any update, because it creates the builder that
 * onProgress and updateNotification reuse. The builder is a single field, so a later start
 * replaces it for every download. progressMap remembers the last percent shown for each file so
 * that repeated OK updates are skipped, and entries are cleared on cancel or completion. Tapping
 * sends DownloadReceiver a broadcast whose action matches the current state.
 */
package com.elbezo.shareparking.utils.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.elbezo.shareparking.R;

import java.util.HashMap;

public final class DownloadNotifier {

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Context context;

    private long startTime = 0;
    private static final String CHANNEL_ID = "1";
    private static final String CHANNEL_NAME = "name";

    /**
     * Maps a file id to the last percent shown; used to drop OK updates that would not move the
     * bar forward.
     */
    private final HashMap<String, Integer> progressMap = new HashMap<String, Integer>();

    public DownloadNotifier(Context context) {
        this.context = context;
        startTime = System.currentTimeMillis();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void cancelNotification(String fileid) {
        this.notificationManager.cancel(getNotificationID(fileid));
        progressMap.remove(fileid);
    }

    public void showStartNotification(String fileid) {
        DownloadManager.DownloadTask task = DownloadManager.getInstance().getTask(fileid);
        int progress = 0;
        if (task != null) {
            progress = task.progress;
        }
        if (progress == 0) {
            progress = R.mipmap.icon;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            this.builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            this.builder = new NotificationCompat.Builder(context);
        }
        this.builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), progress);
        this.builder.setLargeIcon(icon);
        this.builder.setContentTitle(context.getResources().getString(R.string.app_name));
        this.builder.setVibrate(new long[]{0});
        Intent intent = new Intent(this.context, DownloadReceiver.class);
        intent.setAction(DownloadReceiver.ACTION_LOADING);
        // FLAG_UPDATE_CURRENT makes repeated calls with the same action reuse one PendingIntent
        // and replace its extras.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.builder.setContentIntent(pIntent);
        this.builder.setProgress(100, 0, true);

        Notification noti = builder.build();
        // FLAG_NO_CLEAR keeps the in-progress notification from being swiped away.
        noti.flags = Notification.FLAG_NO_CLEAR;
        this.notificationManager.notify(getNotificationID(fileid), noti);

    }

    /**
     * Progress reports use STATUS_OK, so they pass through the no-advance check in
     * updateNotification.
     */
    public void onProgress(String fileid, int progress) {
        updateNotification(fileid, progress, DownloadListener.STATUS_OK);
    }

    public void updateNotification(String fileid, int progress, int status) {
        // A cancelled notification has already been removed by cancelNotification, so this returns
        // without posting it again.
        if (status == DownloadListener.STATUS_CANCELLED) {
            return;
        }
        if (progressMap.containsKey(fileid)) {
            // Skips OK updates that do not exceed the last value shown, such as a second 0 after
            // the first; error updates always pass.
            if (progress <= progressMap.get(fileid) && status == DownloadListener.STATUS_OK) {
                return;
            }
        }
        progressMap.put(fileid, progress);
        String contentText = null;
        int flag = Notification.FLAG_NO_CLEAR;

        // On error the bar stays at the last percent, and the notification becomes dismissible and
        // sends ACTION_ERROR when tapped.
        if (status == DownloadListener.STATUS_ERROR) {
            Intent intent = new Intent(this.context, DownloadReceiver.class);
            intent.setAction(DownloadReceiver.ACTION_ERROR);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            this.builder.setContentIntent(pIntent);

            contentText = "下载失败";
            flag = Notification.FLAG_AUTO_CANCEL;
        } else {
            // Below 100 only the text and bar change; the content intent set earlier stays
            // attached.
            if (progress < 100) {
                contentText = "下载进度：" + progress + "%";
            } else {
                // Clearing the entry at 100 means a later download with the same id starts with no
                // recorded progress.
                progressMap.remove(fileid);
                Intent intent = new Intent(context, DownloadReceiver.class);
                intent.setAction(DownloadReceiver.ACTION_COMPLETE);
                // Carries the file path so that DownloadReceiver can open the file when the
                // notification is tapped.
                intent.putExtra(DownloadReceiver.EXTRA_FILEPATH, DownloadManager.getInstance().getFilePath(fileid));
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                this.builder.setContentIntent(pIntent);

                contentText = "下载完成";
                flag = Notification.FLAG_AUTO_CANCEL;
            }
        }
        this.builder.setContentText(contentText);
        this.builder.setProgress(100, progress, false);
        Notification noti = builder.build();
        noti.flags = flag;

        this.notificationManager.notify(getNotificationID(fileid), noti);
    }

    /**
     * String.hashCode is stable for equal strings, so start, progress and cancel all address the
     * same notification; different ids with equal hashes would share one.
     */
    private int getNotificationID(String fileid) {
        return fileid.hashCode();
    }
}
