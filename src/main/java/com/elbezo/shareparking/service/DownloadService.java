/*
 * onStartCommand reads the title and url from the intent and starts one worker thread. On that
 * thread, download streams the file into AppPaths.DOWNLOAD_DIR and broadcasts progress at most
 * every 300 ms, plus once at the end. It then sends a complete or a failure broadcast. The
 * main-thread handler then opens the finished file, or skips that on failure, and stops the
 * service. While downloadThread is set, later starts of this instance are ignored.
 */
package com.elbezo.shareparking.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elbezo.shareparking.utils.AppInfo;
import com.elbezo.shareparking.utils.AppPaths;
import com.elbezo.shareparking.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads a new version of the app ("download_url", shown as "download_title") into the
 * download folder, telling the screens how far it got with VERSION_UPDATE broadcasts, and opens
 * the file for installing when it is complete. One download at a time.
 */
public class DownloadService extends Service {
    /**
     * Receivers filter on this action. They then read "download_complete", "download_failure" or
     * the progress extras.
     */
    public static final String ACTION_VERSION_UPDATE = "com.kingpoint.gmcchh.VERSION_UPDATE";
    private static final long MIN_BROADCAST_INTERVAL_MS = 300;

    /**
     * Bound to the main looper, so openFile and stopSelf run on the main thread rather than on the
     * worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread downloadThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and a download already running both return without doing anything.
        // START_NOT_STICKY tells the system not to restart the service after it has been killed.
        if (intent == null || downloadThread != null) {
            return START_NOT_STICKY;
        }
        final String title = intent.getStringExtra("download_title");
        final String url = intent.getStringExtra("download_url");
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("download " + title + ": " + url);
                // Blocks until the download ends; it runs on the worker thread, so the main thread
                // is not held.
                final File file = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            AppInfo.openFile(DownloadService.this, file.getAbsolutePath());
                        }
                        // Runs after success and after failure alike, so the service never
                        // outlives its one download.
                        stopSelf();
                    }
                });
            }
        });
        downloadThread.start();
        return START_NOT_STICKY;
    }

    /**
     * @return the downloaded file, or null when the download failed (a failure broadcast is sent)
     */
    private File download(String url) {
        HttpURLConnection connection = null;
        try {
            File folder = new File(AppPaths.DOWNLOAD_DIR);
            // Whether mkdirs succeeds is not checked. If the folder cannot be made,
            // FileOutputStream throws and the failure path runs.
            folder.mkdirs();
            // Takes the last path segment of the url: a url ending in /app.apk gives "app.apk". A
            // url ending in "/" gives an empty name, so "update.apk" is used. A null url throws
            // here and is reported as a failure.
            String name = url.substring(url.lastIndexOf('/') + 1);
            File file = new File(folder, name.isEmpty() ? "update.apk" : name);
            // A file of the same name is overwritten when FileOutputStream opens it below.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any status other than 200 becomes an IOException, so the failure broadcast is sent.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length. sendProgress then reports 0 percent and
            // "--" as the size.
            long total = connection.getContentLength();
            long received = 0;
            // Starting at 0 makes the first chunk always broadcast.
            long lastBroadcast = 0;
            byte[] buffer = new byte[8192];
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    received += len;
                    long now = System.currentTimeMillis();
                    // Throttles the progress broadcasts to at most about three a second, however
                    // quickly the 8 KB chunks arrive.
                    if (now - lastBroadcast >= MIN_BROADCAST_INTERVAL_MS) {
                        lastBroadcast = now;
                        sendProgress(received, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Always sent after the loop, so receivers see the final count, which is 100 percent
            // when the length is known.
            sendProgress(received, total);
            Intent complete = new Intent(ACTION_VERSION_UPDATE);
            complete.putExtra("download_complete", true);
            sendBroadcast(complete);
            return file;
        } catch (Exception e) {
            LogUtils.log("download failed: " + e);
            Intent failure = new Intent(ACTION_VERSION_UPDATE);
            failure.putExtra("download_failure", true);
            sendBroadcast(failure);
            return null;
        } finally {
            // Runs on every path, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void sendProgress(long received, long total) {
        // The multiplication happens in long, so large files cannot overflow. Example: 5242880
        // bytes received of 20971520 gives 524288000 / 20971520 = 25.
        int progress = total > 0 ? (int) (received * 100 / total) : 0;
        Intent intent = new Intent(ACTION_VERSION_UPDATE);
        intent.putExtra("download_recived", formatSize(received));
        intent.putExtra("download_size", total > 0 ? formatSize(total) : "--");
        intent.putExtra("download_percent", progress + "%");
        intent.putExtra("download_max", 100);
        intent.putExtra("download_progress", progress);
        sendBroadcast(intent);
    }

    private static String formatSize(long bytes) {
        // Locale.US keeps the dot as the decimal separator. Example: 1572864 bytes gives "1.50M".
        return String.format(Locale.US, "%.2fM", bytes / (1024f * 1024f));
    }
}
