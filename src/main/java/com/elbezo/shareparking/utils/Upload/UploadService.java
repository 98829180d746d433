/*
 * Compresses images to WebP and uploads them to Alibaba Cloud OSS, with progress shown in one
 * notification per batch. onStartCommand hands a "files" list to enqueueUploads, which records
 * each item in uploadTasks and calls requestOssToken to fetch temporary credentials. On success,
 * initOssClient builds a client and compressImages converts the files on a worker thread, posting
 * each result to UploadHandler, which calls startOssUpload. Upload callbacks set each task's
 * status (0 not started, 2 compressing, 4 failed, 5 done), and reportTaskProgress derives the
 * notification state from the whole batch.
 */
package com.elbezo.shareparking.utils.Upload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elbezo.shareparking.AppConfig;
import com.elbezo.shareparking.api.ApiCallback;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.OSSInfo;
import com.elbezo.shareparking.utils.AppPaths;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.WebpConverter;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadService extends Service {
    /**
     * Created with the service, so it is bound to the looper of the constructing thread, which is
     * the main thread for a framework-created Service. Compression results are therefore handled
     * there, in the order they were posted.
     */
    private UploadHandler handler = new UploadHandler(this);

    private UploadNotifier progressNotifier;

    private OSSClient ossClient;
    /**
     * etcRequested and etcNum remember the last ETC number sent by submitEtcNum, so repeated
     * uploads for the same number trigger only one update request.
     */
    private boolean etcRequested = false;
    private String etcNum;

    /**
     * The outer key is the spaceId string and the inner key the ossObjectKey. Entries are read and
     * written by enqueueUploads, the compression thread, UploadHandler and the OSS callbacks.
     */
    private HashMap<String,HashMap<String,UploadInfo>> uploadTasks = new HashMap<>();

    /**
     * Static with a WeakReference, so queued messages do not keep the service strongly reachable;
     * the calls below assume the service is still alive when a message arrives.
     */
    private static class UploadHandler extends  Handler {

        private WeakReference<UploadService> serviceRef;

        public UploadHandler(UploadService service) {
            serviceRef = new WeakReference<UploadService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                //compress complete, start upload.
                if (null != msg.getData()) {
                    Bundle bundle = msg.getData();
                    UploadInfo uploadInfo = (UploadInfo)bundle.getSerializable("uploadInfo");
                    boolean inProgress = bundle.getBoolean("inProgress");
                    boolean compressFail = bundle.getBoolean("compressFail");
                    if (null == uploadInfo) {
                        return;
                    }
                    // compressFail arrives only on the last image of a batch in which nothing
                    // compressed, giving notification state 6. inProgress arrives only with the
                    // first successful compression and moves the notification to state 3 at 0%.
                    if (compressFail) {
                        serviceRef.get().updateNotification(uploadInfo.spaceId, 6, 0, null);
                    } else if (inProgress) {
                        serviceRef.get().updateNotification(uploadInfo.spaceId, 3, 0, null);
                    }

                    // A failed compression leaves compressLocalPath empty. The task is then marked
                    // failed (4) without an upload and is counted the next time reportTaskProgress
                    // runs for this batch.
                    if (!TextUtils.isEmpty(uploadInfo.compressLocalPath)) {
                        serviceRef.get().startOssUpload(uploadInfo.spaceId, uploadInfo.compressLocalPath, uploadInfo.ossObjectKey, uploadInfo.photoType, uploadInfo.userId);
                    }else {
                        serviceRef.get().uploadTasks.get(String.valueOf(uploadInfo.spaceId)).get(uploadInfo.ossObjectKey).uploadStatus = 4;
                    }
                }
            }
        }
    }

    /**
     * Deletes the task's compressed file, ignoring any error, then scans the batch. Any status of
     * 0 or below keeps the batch open, failed tasks are reset to 0 and listed, and done tasks are
     * counted. Because failures are reset to 0, a later report for the same batch treats it as
     * still open.
     */
    private void reportTaskProgress(String spaceId, String taskKey) {
        HashMap<String, UploadInfo> hashMap = uploadTasks.get(String.valueOf(spaceId));
        UploadInfo uploadInfo = hashMap.get(taskKey);
        try {
            AppPaths.deleteFile(new File(uploadInfo.compressLocalPath));
        } catch (Exception e) {

        }
        boolean isComplete = true;
        int doneCount = 0;
        ArrayList<UploadInfo> failUploadTasks = new ArrayList<>();
        for (Map.Entry<String, UploadInfo> entry : hashMap.entrySet()) {
            UploadInfo info = entry.getValue();
            if (info.uploadStatus <= 0) {
                isComplete = false;
            }
            if (info.uploadStatus == 4) {
                info.uploadStatus = 0;
                failUploadTasks.add(info);
            } else if (info.uploadStatus == 5) {
                doneCount++;
            }
        }
        // Progress divides before it multiplies, so it rounds down in steps: with 3 tasks and 2
        // done, 100 / 3 = 33 and 33 * 2 = 66. With 4 tasks, 3 done and 1 failed, the batch is
        // complete and state 4 is shown at 75 with the failed task listed.
        if (isComplete && failUploadTasks.size() > 0) {
            updateNotification(spaceId, 4, 100/ hashMap.size() * doneCount, failUploadTasks);
        } else if (isComplete && doneCount == hashMap.size()) {
            // State 5 is reached only when every task is done, and updateNotification cancels the
            // notification for it.
            updateNotification(spaceId, 5, 100, null);
        } else {
            updateNotification(spaceId, 3, 100 / hashMap.size() * doneCount, null);
        }
    }

    /**
     * Runs under the service lock. All items are assumed to share the first item's spaceId, since
     * only that one keys the batch. An item reusing an existing ossObjectKey replaces the earlier
     * entry, and every item starts at status 0.
     */
    private void enqueueUploads(ArrayList<UploadInfo> uploadInfos) {
        synchronized (this) {
            if (null != uploadInfos && uploadInfos.size() > 0) {
                HashMap<String, UploadInfo> imageTaskCache = new HashMap<>();
                for (int i = 0; i < uploadInfos.size(); i++) {
                    UploadInfo uploadInfo = uploadInfos.get(i);
                    String key = uploadInfo.ossObjectKey;
                    uploadInfo.uploadStatus = 0;//not start
                    imageTaskCache.put(key, uploadInfo);
                }
                String spaceId = uploadInfos.get(0).spaceId;
                // A second batch for a spaceId already present is merged into its tracking map.
                if (!uploadTasks.containsKey(String.valueOf(spaceId))) {
                    uploadTasks.put(String.valueOf(spaceId), imageTaskCache);
                } else {
                    uploadTasks.get(String.valueOf(spaceId)).putAll(imageTaskCache);
                }
                //开始发通知
                updateNotification(spaceId, 1, 0, null);
                // Only the items in this call go on to credentials, compression and upload;
                // entries merged from an earlier call continue on their own chain.
                requestOssToken(uploadInfos);

            }
        }
    }

    /**
     * Requires a non-empty list, because the first item's spaceId names the notification. Statuses
     * are set to 2 and state 2 is shown on the calling thread before a new thread compresses the
     * files one by one.
     */
    private void compressImages(final ArrayList<UploadInfo> uploadSequeue) {
        for (int i = 0; i < uploadSequeue.size(); i++) {
            UploadInfo uploadInfo = uploadSequeue.get(i);
            uploadInfo.uploadStatus = 2;//start compress
        }

        //开始压缩通知
        updateNotification(uploadSequeue.get(0).spaceId, 2, 0, null);
        LogUtils.print("compress==>");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int compressType = 0;//0:no image compressed yet, 1:at least one image compressed
                for (int i = 0; i < uploadSequeue.size(); i++) {
                    UploadInfo uploadInfo = uploadSequeue.get(i);
                    String srcPath = uploadInfo.fileLocalPath;
                    // fileLocalPath must contain "/": "/sdcard/DCIM/a.jpg" splits into the
                    // directory "/sdcard/DCIM" and the name "a.jpg", while a path without a slash
                    // makes substring(0, -1) throw on the worker thread.
                    String srcDirectory = srcPath.substring(0, srcPath.lastIndexOf("/"));
                    String srcFileName = srcPath.substring(srcPath.lastIndexOf("/")+1);
                    String disFileName = uploadInfo.compressName;
                    String compressDirectory = AppConfig.compressDir;
                    File storageDir = new File(compressDirectory);
                    if (!storageDir.exists()) {
                        storageDir.mkdirs();
                    }
                    // An empty or null result means conversion failed; the handler then marks the
                    // task failed instead of uploading it.
                    String compressPath = WebpConverter.convertToWebp(srcDirectory, srcFileName, compressDirectory, disFileName);
                    uploadInfo.compressLocalPath = compressPath;
                    // The tracked map entry is updated too. The check guards against the entry
                    // being missing, and after a later batch reuses the key the entry may be a
                    // different object.
                    if (uploadTasks.get(String.valueOf(uploadInfo.spaceId)) != null && uploadTasks.get(String.valueOf(uploadInfo.spaceId)).get(uploadInfo.ossObjectKey) != null) {
                        uploadTasks.get(String.valueOf(uploadInfo.spaceId)).get(uploadInfo.ossObjectKey).compressLocalPath = compressPath;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("uploadInfo", uploadInfo);
                    // compressType changes once, on the first non-empty result. Example with 3
                    // images where only the second compresses: message 1 has no flags, message 2
                    // has inProgress and message 3 has none. If all 3 fail, only message 3 carries
                    // compressFail.
                    if (compressType == 0) {
                        if (!TextUtils.isEmpty(compressPath)) {
                            compressType = 1;
                            bundle.putBoolean("inProgress", true);
                        }
                    }
                    if (compressType == 0 && i == uploadSequeue.size() - 1) {
                        bundle.putBoolean("compressFail", true);//压缩失败
                    }
                    // One message is sent per image, so the handler starts each upload as soon as
                    // its file is ready.
                    Message message = handler.obtainMessage(1);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

            }
        }).start();
    }

    /**
     * Skips the request when the same non-empty number was already sent. The flag is set before
     * the response arrives, so a failed request also suppresses later requests for that number.
     * Success posts MessageEvent(14).
     */
    private void submitEtcNum(String etcNum) {
        if (etcRequested && !TextUtils.isEmpty(this.etcNum) && this.etcNum.equals(etcNum)) {
            return;
        }
        etcRequested = true;
        this.etcNum = etcNum;
        Map<String, String> map = new HashMap<>();
        map.put("etcNum", etcNum);
        UrlHelper.request(this, ApiEndpoints.v3EtcUpdateStateUrl, map, new ApiCallback() {
            @Override
            public void onSuccess(String method, String result, Object... objects) {
                EventBus.getDefault().post(new MessageEvent(14));
            }

            @Override
            public void onFailure(String method, int statusCode, String error, String result, Object... objects) {

            }
        });
    }

    /**
     * Fetches temporary OSS credentials before any compression. If the response does not parse or
     * the request fails, the whole list is reported as failed under state 4 and its tasks stay at
     * status 0.
     */
    private void requestOssToken(final ArrayList<UploadInfo> uploadSequeue) {
        LogUtils.print("doRequestGetTTSToken==>");
        UrlHelper.request(this, ApiEndpoints.aliossStsTokenUrl, null, new ApiCallback() {
            @Override
            public void onSuccess(String method, String result, Object... objects) {
                OSSInfo tts = JsonUtils.fromJson(result, OSSInfo.class);
                if (tts != null) {
                    initOssClient(tts);
                    compressImages(uploadSequeue);
                } else {
                    updateNotification(uploadSequeue.get(0).spaceId, 4, 0, uploadSequeue);//fail
                    ToastUtils2.showToast(UploadService.this, "上传图片失败");
                }
            }

            @Override
            public void onFailure(String method, int statusCode, String error, String result, Object... objects) {
                updateNotification(uploadSequeue.get(0).spaceId, 4, 0, uploadSequeue);
                ToastUtils2.showToast(UploadService.this, "上传图片失败");
            }
        });
    }

    /**
     * For ETC photo types 4 and 5 the spaceId field carries the ETC number, so that value is
     * submitted; other types need nothing further.
     */
    private void handlePhotoCallback(int photoType, String spaceOrEtc) {
        if ((4 == photoType || 5 == photoType)) {
            submitEtcNum(spaceOrEtc);
        }
    }

    /**
     * Picks the server URL that OSS calls after the upload: type 3 gives the feedback URL, 4 and 5
     * the ETC URL, and any other type the general image URL.
     */
    private String getCallbackUrl(int type) {
        String callbackUrl = ApiEndpoints.ossImagesUrl;
        if (3 == type) {
            //评价反馈图片
            callbackUrl = ApiEndpoints.feedbackImagesUrl;
        } else if (5 == type || 4 == type) {
            //etc图片,配置
            callbackUrl = ApiEndpoints.etcImagesUrl;
        }
        LogUtils.info("info==>callbackUrl==>"+callbackUrl);
        return callbackUrl;
    }

    /**
     * Each batch builds a new client that replaces the previous one. The provider returns a token
     * built from this response's fields on every call, so later calls cannot obtain fresher
     * credentials.
     */
    private void initOssClient(final OSSInfo ossInfo) {

        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken oSSFederationToken = new OSSFederationToken(ossInfo.accessKeyId, ossInfo.accessKeySecret,
                        ossInfo.securityToken, ossInfo.expiration);
                return oSSFederationToken;
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSSLog.enableLog();
        ossClient = new OSSClient(getApplicationContext(), UrlHelper.ossEndpoint("oss-cn-shenzhen.aliyuncs.com"), credentialProvider, conf);
    }

    /**
     * Each batch gets its own notification id, the hash of its spaceId text; a null spaceId hashes
     * as "null". State 5 cancels the notification and state 1 only makes sure the notifier exists.
     * showProgress runs only when the notifier is first created, so later batches go straight to
     * updateStatus.
     */
    private void updateNotification(String spaceId, int operateType, int progress, ArrayList<UploadInfo> failUploadTasks) {
        if (operateType == 5) {
            if (null != progressNotifier) {
                progressNotifier.cancel(String.valueOf(spaceId).hashCode());
            }
        } else {
            if (null == progressNotifier) {
                progressNotifier = new UploadNotifier(this);
                progressNotifier.showProgress(String.valueOf(spaceId).hashCode());
            }
            if (operateType != 1) {
                progressNotifier.updateStatus(String.valueOf(spaceId).hashCode(), progress, operateType, failUploadTasks);
            }
        }
    }

    /**
     * Uploads one compressed file under the given key to the bucket chosen by photoType, marked as
     * WebP. A Content-MD5 header is added when it can be computed and is left unset on any error.
     * OSS then calls the server URL, filling the ${...} placeholders from the object and the x:
     * variables.
     */
    private void startOssUpload(final String spaceId, String compressPath, String key, final int photoType, final String userId) {
        LogUtils.info("bucket name==>"+UploadBucket.getBucketName(photoType));
        PutObjectRequest put = new PutObjectRequest(UploadBucket.getBucketName(photoType), key, compressPath);

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("image/webp");
        try {
            String md5Key = BinaryUtil.calculateBase64Md5(compressPath);
            metadata.setContentMD5(md5Key);
        } catch (Exception e) {

        }
        put.setMetadata(metadata);
        put.setIsAuthorizationRequired(true);
        LogUtils.info("spaceId===>"+spaceId);
        LogUtils.info("photoType===>"+photoType);
        if (3 == photoType) {
            //评价反馈上传回调
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    // Inside these double-brace initializers, put(...) is the map's own method,
                    // not the request variable named put.
                    put("callbackUrl", getCallbackUrl(photoType));
                    put("callbackBodyType", "application/json");
                    put("callbackBody", "{\"bucket\":${bucket},\"object\":${object},\"etag\":${etag},\"size\":${size}," +
                            "\"mimeType\":${mimeType},\"imageInfo.height\":${imageInfo.height}," +
                            "\"imageInfo.width\":${imageInfo.width},\"imageInfo.format\":${imageInfo.format}," +
                            "\"feedbackId\":${x:feedbackId}}");
                }
            });
            // For feedback photos, spaceId carries the feedback id.
            put.setCallbackVars(new HashMap<String, String>() {
                {
                    put("x:feedbackId", String.valueOf(spaceId));
                }
            });
        } else if (4 == photoType || 5 == photoType) {
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", getCallbackUrl(photoType));
                    put("callbackBodyType", "application/json");
                    put("callbackBody", "{\"bucket\":${bucket},\"object\":${object},\"etag\":${etag},\"size\":${size}," +
                            "\"mimeType\":${mimeType},\"imageInfo.height\":${imageInfo.height}," +
                            "\"imageInfo.width\":${imageInfo.width},\"imageInfo.format\":${imageInfo.format}," +
                            "\"etcNum\":${x:etcNum},\"type\":${x:type},\"userId\":${x:userId}}");
                }
            });
            // x:type is "2" for photoType 4 and "1" for photoType 5; spaceId carries the ETC
            // number here.
            put.setCallbackVars(new HashMap<String, String>() {
                {
                    put("x:etcNum", String.valueOf(spaceId));
                    put("x:userId", userId);
                    put("x:type", 4 == photoType ? "2":"1");
                }
            });
        } else {
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", getCallbackUrl(photoType));
                    put("callbackBodyType", "application/json");
                    put("callbackBody", "{\"bucket\":${bucket},\"object\":${object},\"etag\":${etag},\"size\":${size}," +
                            "\"mimeType\":${mimeType},\"imageInfo.height\":${imageInfo.height}," +
                            "\"imageInfo.width\":${imageInfo.width},\"imageInfo.format\":${imageInfo.format}," +
                            "\"spaceId\":${x:spaceId},\"type\":${x:type},\"url\":${x:url}}");
                }
            });
            // For all other types, the object key also serves as the url variable.
            put.setCallbackVars(new HashMap<String, String>() {
                {
                    put("x:spaceId", String.valueOf(spaceId));
                    put("x:type", String.valueOf(photoType));
                    put("x:url", key);
                }
            });
        }
        LogUtils.info("vars===>"+put.getCallbackVars().toString());
        // 设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogUtils.info("PutObject==>" + "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // 异步上传
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.info("PutObject==》" + "UploadSuccess");
                LogUtils.info("ETag==》" + result.getETag());
                LogUtils.info("RequestId==》" + result.getRequestId());
                // Marks the task done and, for ETC types, submits the number before the batch
                // report is made.
                if (uploadTasks != null && uploadTasks.get(spaceId) != null && uploadTasks.get(spaceId).get(key) != null) {
                    uploadTasks.get(String.valueOf(spaceId)).get(key).uploadStatus = 5;
                    int photoType = uploadTasks.get(String.valueOf(spaceId)).get(key).photoType;
                    handlePhotoCallback(photoType, spaceId);
                }
                reportTaskProgress(spaceId, key);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                LogUtils.d("error==>"+serviceException + "\n" + clientExcepion);
                // Marks the task failed (4) so the batch report lists it among the failed tasks.
                if (uploadTasks != null && uploadTasks.get(spaceId) != null && uploadTasks.get(spaceId).get(key) != null) {
                    uploadTasks.get(String.valueOf(spaceId)).get(key).uploadStatus = 4;
                }
                reportTaskProgress(spaceId, key);
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null intent comes from a sticky restart and is ignored. Only the action "start" with a
     * non-empty "files" list enqueues work. START_STICKY asks the system to recreate the service
     * if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == intent) {
            return Service.START_STICKY;
        }
        ArrayList<UploadInfo> uploadSequeue = (ArrayList<UploadInfo>)intent.getSerializableExtra("files");

        if (uploadSequeue != null && uploadSequeue.size() > 0 && "start".equals(intent.getAction())) {
            enqueueUploads(uploadSequeue);
        }
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
