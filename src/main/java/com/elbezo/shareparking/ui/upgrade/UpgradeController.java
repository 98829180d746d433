/*
 * Runs an in-app upgrade: it shows an update prompt, and on confirmation it queues a download with
 * the shared DownloadManager, shows a progress dialog fed by download status callbacks, and
 * reports dismissal or completion to an optional UpgradeListener. Both constructors turn their
 * input into one UpdateState held in updateInfo. The downloadId set by enqueueDownload is then
 * used by cancelDownload and getDownloadedFilePath. The force-update flag picks the button labels
 * and decides whether cancelling a dialog stops the flow.
 */
package com.elbezo.shareparking.ui.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.downloader.DownloadListener;
import com.elbezo.shareparking.utils.downloader.DownloadManager;

/**
 * APP的版本升级入口
 */
public class UpgradeController implements DownloadListener {

    private static final String TAG = "b";

    /**
     * 升级所需的数据模型
     */
    private UpdateState updateInfo;

    /**
     * 界面上下文
     */
    private Context context;
    /**
     * 数据下载进度条
     */
    private ProgressDialog progressDialog;

    /**
     * 下载管理中的标识ID
     */
    private String downloadId;
    /**
     * 下载流程的状态监听
     */
    private UpgradeListener listener;

    /**
     * Uses the given UpdateState as the upgrade data directly, without building a new one.
     */
    public UpgradeController(Context ct, UpdateState info) {
        this.context = ct;
        setUpgradeData(info);
    }

    /**
     * Builds a fresh UpdateState from the server-side UpgradeInfo.
     */
    public UpgradeController(Context ct, UpgradeInfo info) {
        this.context = ct;
        setUpgradeData(info);
    }

    /**
     * The listener is optional, and every callback site checks it for null before calling it.
     */
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Adds prompt fields (title, description, force flag) to a download task, and exposes setters
     * for the finished, progress and tag fields inherited from DownloadTask.
     */
    public static class UpdateState extends DownloadManager.DownloadTask {

        private String title;
        private String description;
        private boolean forceUpdate;

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        /**
         * 设置升级说明
         */
        public void setDescription(String description) {
            this.description = description;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setForceUpdate(boolean isForce) {
            this.forceUpdate = isForce;
        }
    }

    /**
     * Uses the id stored by the most recent enqueueDownload call.
     */
    private void cancelDownload() {
        DownloadManager.getInstance().cancelTask(downloadId);
    }

    private void startUpdate() {
        // When UpgradeChecker reports isDownloaded as true, no dialog or task is created, and only
        // a toast is shown.
        if (!UpgradeChecker.getInstance().isDownloaded()) {
            try {
                showProgressDialog();
                enqueueDownload();
            } catch (Exception ex) {
                ex.printStackTrace();
                // An exception from creating the dialog or queueing the task is caught here and
                // shown to the user with its message.
                ToastUtils2.showToast(this.context, "下载新包失败:" + ex.getMessage());
            }
        } else {
            ToastUtils2.showToast(this.context, "新包已经在后台下载中...");
        }
    }

    private String getDownloadedFilePath() {
        return DownloadManager.getInstance().getFilePath(this.downloadId);
    }

    /**
     * Takes Object so both constructors can share this code; for an argument of any other type,
     * updateInfo is left unchanged.
     */
    private void setUpgradeData(Object info) {
        if (info instanceof UpgradeInfo) {
            UpgradeInfo bean = (UpgradeInfo) info;
            final String title = "发现新版本（" + bean.versionName + "）";
            updateInfo = new UpdateState();
            updateInfo.setTitle(title);
            updateInfo.setDescription(bean.description);
            updateInfo.url = bean.downloadurl;
            // Only a force value of exactly 1 marks a forced update; for example, 0 or 2 both give
            // an optional update.
            updateInfo.setForceUpdate(1 == bean.force);
            updateInfo.setFinished(true);
        } else if (info instanceof UpdateState) {
            updateInfo = (UpdateState) info;
        }
    }

    private void updateProgress(int progress) {
        // Progress updates are dropped while the dialog is absent or hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    private void showProgressDialog() {
        // A forced update gets an empty background-download label and an exit label on the
        // negative button; an optional update gets a background label and a cancel-download label.
        String positiveText = !updateInfo.isForceUpdate() ? "后台下载" : "";
        String negativeText = updateInfo.isForceUpdate() ? "退出应用" : "取消下载";
        String title = TextUtils.isEmpty(updateInfo.getTitle()) ? "版本更新" : updateInfo.getTitle();
        this.progressDialog = DialogHelper.createProgressDialog(context, 1, title, "", positiveText, null, negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button always stops the download and reports the force
                        // flag, so the listener can decide whether to exit.
                        cancelDownload();
                        if (listener != null) {
                            listener.onUpdateDismissed(updateInfo.isForceUpdate());
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or outside cancellation stops the download only for a forced
                        // update; for an optional update, the download keeps running after the
                        // dialog closes.
                        if (updateInfo.isForceUpdate()) {
                            cancelDownload();
                            if (listener != null) {
                                listener.onUpdateDismissed(updateInfo.isForceUpdate());
                            }
                        }
                    }
                });
    }

    /**
     * 添加到下载队列中
     */
    private void enqueueDownload() {
        DownloadManager dm = DownloadManager.getInstance();
        // Copies only the download fields into a plain DownloadTask, so the manager never holds
        // the UpdateState itself.
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask();
        task.url = updateInfo.url;
        task.progress = updateInfo.progress;
        task.tag = updateInfo.tag;
        task.finished = updateInfo.finished;

        // The callback is registered after addTask returns the id but before startTask, so status
        // changes from the started task reach this controller.
        downloadId = dm.addTask(context, task); // 添加进下载队列中
        dm.putCallback(downloadId, this); // 设置下载状态回调
        dm.startTask(downloadId);

        // Records the download id with UpgradeChecker.
        UpgradeChecker.getInstance().saveFilePath(downloadId);
    }

    @Override
    public void onStatusChanged(int status, String message, int progress) {
        // A loading status only moves the progress bar; every other status ends the flow by
        // closing the dialog and notifying the listener.
        if (status == STATUS_LOADING) {
            updateProgress(progress);
        } else {
            if (status == STATUS_ERROR) {
                ToastUtils2.showToast(context, message);
            } else if (status == STATUS_CANCELLED) {
                ToastUtils2.showToast(context, "下载取消");
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // 通知下载结束（成功、失败或取消）
            if (listener != null) {
                // Success is reported only for STATUS_OK, but the file path is looked up for error
                // and cancel outcomes too.
                listener.onDownloadFinished(status == STATUS_OK, getDownloadedFilePath());
            }
        }
    }

    /**
     * 显示对话框
     */
    public final void showUpdateDialog() {
        // The label also acts as the force marker read by the cancel listener below.
        final String cancelText = updateInfo.isForceUpdate() ? "退出应用" : "以后再说";

        DialogHelper.createMessageDialog(this.context,
                updateInfo.getTitle(),
                updateInfo.description,
                "立即更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts the download flow, which may only show a toast if
                        // UpgradeChecker reports a finished download.
                        startUpdate();
                    }
                },
                cancelText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onUpdateDismissed(updateInfo.isForceUpdate());
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the prompt is reported only for a forced update; an optional
                        // prompt closes silently without notifying the listener.
                        if ("退出应用".equals(cancelText)) {
                            ToastUtils2.showToast(context, "取消更新，退出应用");
                            if (listener != null) {
                                listener.onUpdateDismissed(updateInfo.isForceUpdate());
                            }
                        }
                    }
                });
    }
}
