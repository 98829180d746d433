package com.elbezo.shareparking.ui.upgrade;

/**
 * 升级回调通知
 */
public interface UpgradeListener {

    /**
     * 升级信息检查完成通知
     */
    void onUpdateChecked(boolean isAvailable, UpgradeInfo info);

    /**
     * 下载结束通知<br/>
     * <b>filePath为下载文件存储地址</b>
     */
    void onDownloadFinished(boolean isSuccess, String filePath);

    /**
     * 升级流程被取消或结束时通知
     */
    void onUpdateDismissed(boolean isForce);
}
