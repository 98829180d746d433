/*
 * Keeps one shared checker that asks the server whether a newer app version exists and reports the
 * answer to a single listener. setListener must be called before checkUpdate; otherwise
 * checkUpdate returns without doing anything. checkUpdate stores the context, then either reports
 * a dismissal when the stored download key is active or starts a request, unless one is already
 * pending. UpgradeController calls saveFilePath when it enqueues a download, which sets the key
 * that isDownloaded queries, and reset clears the key, the pending flag and the listener.
 */
package com.elbezo.shareparking.ui.upgrade;

import android.content.Context;

import com.elbezo.shareparking.api.ApiCallback;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.utils.AppInfo;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.utils.downloader.DownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查版本更新
 */
public class UpgradeChecker {
    private static final String TAG = "c";
    private static final boolean DEBUG = true;

    private String downloadKey;
    private boolean checking = false;
    private Context context;
    private UpgradeListener listener;

    /**
     * 获取保存的更新文件路径
     */
    private String getSavedFilePath() {
        return PreferenceUtils.getString2(context, "upgradeFilepath");
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once.
     */
    private static class SingletonHolder {
        static final UpgradeChecker INSTANCE = new UpgradeChecker();
    }

    public static final UpgradeChecker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UpgradeChecker() {
    }

    private void requestUpgradeInfo() {
        final int currentVersionCode = AppInfo.getVersionCode();

        Map<String, String> params = new HashMap<>();
        params.put("appVersionCode", "" + currentVersionCode);

        // Set before the request and cleared in both callbacks, so checkUpdate starts no second
        // request while one is pending.
        checking = true;
        UrlHelper.request(context, ApiEndpoints.versionUpdateUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(String url, String dataString, Object... extra) {
                UpgradeInfo info = JsonUtils.fromJson(dataString, UpgradeInfo.class);
                if (info != null) {
                    // Only a strictly higher server code counts: installed 12 with server 13
                    // reports true, while server 12 reports false and still passes the info.
                    if (currentVersionCode < info.versionCode) { // 可用更新
                        if (listener != null) {
                            listener.onUpdateChecked(true, info);
                        }
                    } else if (listener != null) {
                        listener.onUpdateChecked(false, info);
                    }
                } else { // 未找到版本更新信息
                    if (listener != null) {
                        listener.onUpdateChecked(false, null);
                    }
                }
                checking = false;
            }

            @Override
            public void onFailure(String url, int errorCode, String errorMsg, String dataString, Object... extra) {
                if (listener != null) {
                    listener.onUpdateChecked(false, null);
                }
                checking = false;
            }
        });
    }

    /**
     * 启动检查更新
     */
    public void checkUpdate(Context context) {
        this.context = context;

        if (listener == null) {
            return;
        }

        // An active download short-circuits the check and reports a non-forced dismissal.
        if (isDownloaded()) {
            if (listener != null) {
                listener.onUpdateDismissed(false);
            }
        } else if (!isChecking()) {
            requestUpgradeInfo();
        }
    }

    public void reset() {
        this.downloadKey = null;
        this.checking = false;
        this.listener = null;
    }

    /**
     * 升级数据已下载
     */
    public boolean isDownloaded() {
        return DownloadManager.getInstance().isDownloading(this.downloadKey);
    }

    /**
     * 是否正在检查中
     */
    public boolean isChecking() {
        return checking;
    }

    /**
     * 保存升级文件保存路径
     */
    public void saveFilePath(String downloadKey) {
        this.downloadKey = downloadKey;
        // Stores this download's file path in preferences under "upgradeFilepath", the key that
        // getSavedFilePath reads.
        PreferenceUtils.putString(context, "upgradeFilepath",
                DownloadManager.getInstance().getFilePath(downloadKey));
    }

    /**
     * 状态回调设置
     */
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }
}
