/*
 * Runs each requested download on its own DownloadThread, which streams the URL that
 * DownloadManager holds for a file id into that id's local path. Worker threads drive
 * DownloadNotifier directly and send status snapshots to a main-thread Handler. The Handler
 * forwards each snapshot to the listener registered in DownloadManager and broadcasts completion
 * or error to DownloadReceiver. On any status other than loading it drops the callback and marks
 * the task paused. Intents carry a "fileid" extra with the action "start" or "cancel".
 */
package com.elbezo.shareparking.utils.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownLoadService extends Service {
    /**
     * One buffer of this size is allocated for each running download.
     */
    public static final int BUFFER_SIZE = 1024 * 100 * 8;// 800K

    private DownloadNotifier notifier;
    private Handler handler;

    /**
     * Maps a file id to its latest thread so a "cancel" intent can flag it; a repeated start for
     * the same id overwrites the entry.
     */
    private Map<String, DownloadThread> tasks = new HashMap<String, DownloadThread>();

    private static final String TAG = "DownLoadService";

    public DownLoadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Snapshot of one status report, passed from a worker thread to the handler as Message.obj.
     */
    private class DownloadState {
        String fileId;
        int status;
        String errorMsg;
        int progress;

        @Override
        public String toString() {
            return "ObserverData [fileid=" + fileId + ", status="
                    + status + ", errorMsg=" + errorMsg + ", progress="
                    + progress + "]";
        }
    }

    /**
     * Posts a what=1 message so that listener calls and broadcasts run on the handler's thread,
     * not on the worker.
     */
    private void sendStatus(String fileId, int status, String errorMsg, int progress) {
        DownloadState data = new DownloadState();
        data.fileId = fileId;
        data.status = status;
        data.errorMsg = errorMsg;
        data.progress = progress;

        Message msg = new Message();
        msg.what = 1;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    private void sendProgress(String fileId, int progress) {
        sendStatus(fileId, DownloadListener.STATUS_LOADING, "", progress);
    }

    /**
     * One download per instance; run() always finishes with exactly one final status report.
     */
    public class DownloadThread extends Thread {
        /**
         * Checked before each read, so a cancel takes effect only after the current buffer has
         * been written.
         */
        private boolean cancelled = false;
        private String fileId;

        public DownloadThread(String fileid) {
            this.fileId = fileid;
        }

        private boolean isCancelled() {
            return this.cancelled;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            InputStream in = null;
            FileOutputStream out = null;

            String errorMsg = null;
            // last progress that was reported
            int progress = 0;
            // Stays STATUS_ERROR unless the stream is read to its end or cancelled, so a non-200
            // reply or an exception reports an error.
            int status = DownloadListener.STATUS_ERROR;
            try {
                String urlStr = DownloadManager.getInstance().getUrl(fileId);

                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.connect();

                // Only an exact 200 counts as success; any other code, including other 2xx codes,
                // produces a message that contains the code.
                if (conn.getResponseCode() == 200) {
                    // Switches the notification from indeterminate to a determinate 0% bar before
                    // any data arrives.
                    notifier.onProgress(fileId, 0);
                    in = conn.getInputStream();
                    out = new FileOutputStream(DownloadManager.getInstance().getFilePath(fileId));
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n;
                    // getContentLength returns -1 when the length is unknown; the percent below
                    // then comes out negative and no progress is reported.
                    int total = conn.getContentLength();
                    int cur = 0;
                    while (!isCancelled() && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        cur += n;
                        // Float division avoids truncating to 0: for example, cur 300000 of total
                        // 1000000 gives 30.
                        int percent = (int) (((float) cur / total) * 100);
                        // Reports only after the percent has risen by at least 2 points. After 28,
                        // a value of 29 is skipped and 30 is sent, which limits notification and
                        // handler traffic.
                        if ((percent - progress) >= 2) {
                            progress = percent;
                            notifier.onProgress(fileId, percent);
                            sendProgress(fileId, percent);
                        }
                    }
                    // Removes the notification when cancelled; the later updateNotification call
                    // ignores STATUS_CANCELLED, so the notification is not posted again.
                    if (isCancelled()) {
                        notifier.cancelNotification(fileId);
                    }
                    out.flush();
                    // OK whenever the stream ended without a cancel; the progress sent with it is
                    // the last reported value, which can be below 100.
                    status = isCancelled() ? DownloadListener.STATUS_CANCELLED : DownloadListener.STATUS_OK;
                } else {
                    errorMsg = "下载失败（" + conn.getResponseCode() + "）";
                }
                conn.disconnect();

            } catch (MalformedURLException e) {
                errorMsg = e.getMessage();
                LogUtils.d(e.toString());
            } catch (IOException e) {
                errorMsg = e.getMessage();
                LogUtils.d(e.toString());
            } finally {
                // The nested finally blocks close the input stream even if closing the output
                // stream throws, and the status reports below run on every path.
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    LogUtils.log(e.toString());
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                        LogUtils.log(e.toString());
                    }
                }
                // Reached after success, cancel, HTTP error or exception alike, so the notifier
                // and listener always get a final status.
                notifier.updateNotification(fileId, progress, status);
                sendStatus(fileId, status, errorMsg, progress);
            }
        }
    }

    /**
     * Drops only the listener held by DownloadManager; the thread entry in tasks is left in place.
     */
    private void releaseTask(String fileId) {
        DownloadManager.getInstance().removeCallback(fileId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notifier = new DownloadNotifier(this);

        // Created in onCreate, so it binds to the looper of the main thread, where a service's
        // onCreate runs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    ToastUtils2.showToast(DownLoadService.this, "网络异常，下载无法进行");
                }

                DownloadState data = (DownloadState) msg.obj;
                if (null != data) {

                    DownloadListener listener = DownloadManager.getInstance().getCallback(data.fileId);
                    if (null != listener) {
                        listener.onStatusChanged(data.status, data.errorMsg, data.progress);
                    }

                    // DownloadReceiver opens the file on ACTION_COMPLETE, so this broadcast opens
                    // the downloaded file as soon as it finishes.
                    if (data.status == DownloadListener.STATUS_OK) {
                        Intent intent = new Intent(DownLoadService.this, DownloadReceiver.class);
                        intent.setAction(DownloadReceiver.ACTION_COMPLETE);
                        intent.putExtra(DownloadReceiver.EXTRA_FILEPATH, DownloadManager.getInstance().getFilePath(data.fileId));
                        sendBroadcast(intent);
                    }

                    switch (data.status) {
                        case DownloadListener.STATUS_LOADING:
                            break;
                        // There is no break, so after broadcasting the error control falls into
                        // default. Errors, cancels and successes all release the callback and mark
                        // the task paused; only loading does not.
                        case DownloadListener.STATUS_ERROR:
                            Intent intent = new Intent(DownLoadService.this, DownloadReceiver.class);
                            intent.setAction(DownloadReceiver.ACTION_ERROR);
                            intent.putExtra(DownloadReceiver.EXTRA_ERROR_MSG, data.errorMsg);
                            sendBroadcast(intent);
                        default:
                            releaseTask(data.fileId);
                            DownloadManager.getInstance().setPaused(data.fileId, true);
                            LogUtils.log(data.toString());
                            break;
                    }
                }

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * START_STICKY lets the system recreate the service with a null intent, which is ignored, as
     * is an intent with an empty or missing fileid.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == intent) {
            return Service.START_STICKY;
        }

        String fileid = intent.getStringExtra("fileid");
        LogUtils.print("downloadservice====>" + intent.getAction());
        if (TextUtils.isEmpty(fileid)) {
            return Service.START_STICKY;
        }
        // Flags the thread and removes the notification at once; the thread notices at its next
        // read and then reports STATUS_CANCELLED.
        if ("cancel".equals(intent.getAction())) {
            DownloadThread task = tasks.get(fileid);
            if (task != null) {
                task.cancel();
            }
            notifier.cancelNotification(fileid);
        } else if ("start".equals(intent.getAction())) {
            DownloadThread thread = new DownloadThread(fileid);
            // the notification the thread updates is shown before the thread starts
            notifier.showStartNotification(fileid);
            thread.start();
            tasks.put(fileid, thread);
        }
        return Service.START_STICKY;
    }
}
