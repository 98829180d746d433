/*
 * Keeps an in-memory registry of download tasks and per-task listeners, and forwards start and
 * cancel requests to DownLoadService as intents that carry the task id under "fileid" with the
 * action "start" or "cancel". addTask checks the URL, derives a file name and a path under the
 * download directory, stores the task under a generated id and returns that id. startTask then
 * asks the service to run the task. The service can read task details and listeners back by id
 * through the getters. Tasks live in an instance map of the single shared instance, while
 * listeners live in a static map.
 */
package com.elbezo.shareparking.utils.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elbezo.shareparking.utils.AppPaths;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.NumberUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 存放下载相关信息的容器
 */

public class DownloadManager {


    /**
     * The holder class is loaded only on the first getInstance call, so the class loader creates
     * the instance lazily and exactly once.
     */
    private static class SingletonHolder {
        static final DownloadManager INSTANCE = new DownloadManager();
    }
    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    /**
     * 保存下载任务列表，key是任务的fileId，value是任务
     */
    private Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * 保存下载回调函数，key是此函数对应的下载任务的fileId,value是回调函数
     */
    private static Map<String, DownloadListener> callbacks = new HashMap<>();

    /**
     * Overwritten by every addTask call and used by startTask and cancelTask to start the service.
     * It stays null until addTask runs, so startTask must come after addTask, and cancelTask sends
     * nothing before that.
     */
    private Context context;//service start需要的

    /**
     * 仅仅是下载任务的信息保存在这里，具体的下载由DownLoadService完成
     */
    public static class DownloadTask {
        public String url;// 下载链接
        public String fileName;// 下载后保存的名字
        public String filePath;
        public boolean paused = true;// 是否暂停下载
        public boolean finished = false;// 是否已下载完成
        public int progress = 0;// 下载完成进度
        public String tag = "";//下载箱标签
    }

    /**
     * 取消下载任务，会从回调列表中清除掉这些任务
     *
     * @param fileId 需要取消的下载任务的id
     */
    public void cancelTask(String fileId) {
        // A null or empty id returns before any state changes.
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        // The task is marked paused and its listener is dropped before the service is told, so
        // isDownloading turns false at once. The task itself stays in the map; only cancelAll
        // removes entries.
        setPaused(fileId, true);
        //清空对应的callback
        removeCallback(fileId);
        LogUtils.print("delete task==>");

        Intent intent;
        // Without a context from an earlier addTask no cancel intent goes out, but the local pause
        // and listener removal above still happen.
        if(context!=null){
            intent = new Intent(context, DownLoadService.class);
            LogUtils.print("startService==>"+fileId);
            intent.putExtra("fileid",fileId);
            intent.setAction("cancel");
            context.startService(intent);
        }
    }

    /**
     * 取消所有下载任务
     */
    public void cancelAll() {
        // Entries are removed through the iterator so the map can shrink during the loop.
        // cancelTask changes only the task's paused flag and the listener map, never tasks itself.
        Iterator<Map.Entry<String, DownloadTask>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadTask> entry = iterator.next();
            String key = entry.getKey();
            cancelTask(key);
            iterator.remove();
        }
    }

    /**
     * 此处要注意，调用此方法仅仅会添加任务至任务队列，并不会立即下载
     *
     * @param task 下载任务
     * @return 任务ID fileID
     */
    public String addTask(Context context,DownloadTask task) {
        this.context = context;
        String urlString = task.url;
        // url is the only field checked; the other fields of the passed task are overwritten below
        // or kept as given.
        if (urlString == null) {
            throw new NullPointerException("urlString is null");
        }
        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();
        if (scheme == null
                || (!scheme.equals("http") && !scheme.equals("https"))) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: "+urlString);
        }
        String fileId = NumberUtils.generateId(5);
        if (urlString.indexOf("=")>0) {
            task.fileName = urlString.split("=")[urlString.split("=").length - 1];
        } else {
            task.fileName = urlString.split("/")[urlString.split("/").length - 1];
        }

        // Creates the download directory when it is absent; the path stored next points into it.
        File folder = new File(AppPaths.DOWNLOAD_DIR);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Two URLs that end in the same name produce the same filePath.
        task.filePath = AppPaths.DOWNLOAD_DIR + "/"+task.fileName;
        // The task is only stored here; nothing downloads until startTask is called with the
        // returned id.
        tasks.put(fileId, task);
        return fileId;
    }

    /**
     * 开始下载，此方法调用后会根据fileid在任务列表中加载对应的下载项，
     * 然后就会接收进度，可以通过putCallback方法设置回调事件
     */
    public void startTask(String fileId) {
        // The start intent is sent first and the paused flag is cleared after it. An unknown id
        // still sends the intent, but setPaused then ignores it.
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra("fileid",fileId);
        intent.setAction("start");
        context.startService(intent);
        setPaused(fileId,false);
    }

    /**
     * 获取下载任务
     */
    public DownloadTask getTask(String fileId) {
        if (tasks == null) {
            return null;
        }
        return tasks.get(fileId);
    }

    /**
     * 获取下载文件的名称
     * 仅为名字，后缀会带上
     */
    public String getFileName(String fileId) {
        // For an unknown id the name, path and url getters return "" rather than null.
        if (tasks.get(fileId) == null) {
            return "";
        }
        return tasks.get(fileId).fileName;
    }

    /**
     * 获取下载文件的路径
     */
    public String getFilePath(String fileId) {
        if (tasks.get(fileId) == null) {
            return "";
        }
        return tasks.get(fileId).filePath;
    }

    /**
     * Returns null when no listener has been registered for the id.
     */
    public DownloadListener getCallback(String fileId) {
        return callbacks.get(fileId);
    }

    /**
     * 获取下载任务的链接
     */
    public String getUrl(String fileId) {
        if (tasks.get(fileId) == null) {
            return "";
        }
        return tasks.get(fileId).url;
    }

    /**
     * 清空下载任务和回调
     */
    public void clearAll() {
        // Empties both maps without sending anything to the service.
        tasks.clear();
        callbacks.clear();
    }

    /**
     * 判断任务是否正在下载
     */
    public boolean isDownloading(String fileId) {
        if (tasks.get(fileId) == null) {
            return false;
        }
        return !tasks.get(fileId).paused;
    }

    /**
     * 为下载任务注册callback回调
     */
    public void putCallback(String fileId, DownloadListener callback) {
        // Each id holds one listener, so putting again replaces the previous one.
        callbacks.put(fileId, callback);
    }

    /**
     * 删除fileid所指定的下载任务的回调
     */
    public void removeCallback(String fileId) {
        callbacks.remove(fileId);
    }

    /**
     * 设置暂停
     */
    public void setPaused(String fileId,boolean paused){
        if(tasks.get(fileId)==null)return;
        tasks.get(fileId).paused = paused;
    }
}
