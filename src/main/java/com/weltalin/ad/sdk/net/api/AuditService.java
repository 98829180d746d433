/*
 * Client for the material-audit server. It lazily builds its own AuditApi proxy with a
 * bearer-token interceptor and chains the audit steps as callbacks. A check request comes first:
 * state 0 leads straight to a metadata submit under the id the server returned, and any other
 * state is reported at once. Submit, refresh and upload each pass the server's state to the
 * caller's consumer, log a mismatch against the state expected for that step, and then run the
 * optional follow-up runnable. Failures are only logged, so neither the consumer nor the runnable
 * runs on error.
 */
package com.weltalin.ad.sdk.net.api;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.weltalin.ad.sdk.SdkBuildConfig;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.net.payloads.AuditResultWithResources;
import com.weltalin.ad.sdk.net.payloads.AuditResultWithState;
import com.weltalin.ad.sdk.net.payloads.CheckRequestBody;
import com.weltalin.ad.sdk.net.payloads.MetaRequestBody;
import com.weltalin.ad.sdk.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 广告审核工具
 */

public class AuditService extends RequestHelper {

    private static final int TIMEOUT_SECONDS = 5;

    // 审核服务器的baseUrl
    private static String baseUrl = "http://192.168.31.116/api/";

    private static final Interceptor UNUSED_INTERCEPTOR = null;

    /**
     * Cached proxy. setBaseUrl clears it so that the next getAuditApi call rebuilds it with the
     * new address.
     */
    private volatile static AuditApi sAuditApi;

    public static int BUFFER_SIZE = 1024;

    // 每次发起审核调用时必须提供该值
    public static String authToken = "";

    /**
     * The new address is used only by the next proxy that is built. While the backend.url system
     * property is set it is not used at all, because getAuditApi prefers that property.
     */
    public static void setBaseUrl(String url) {
        sAuditApi = null;
        baseUrl = url;
    }

    public static AuditApi getAuditApi() {
        if (sAuditApi != null) {
            return sAuditApi;
        }

        // Double-checked with the volatile field: a thread that waited here sees the proxy the
        // first thread built and does not build another.
        synchronized (AuditApi.class) {
            if (sAuditApi == null) {

                Interceptor interceptor = chain -> addAuthHeaders(chain);


                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.retryOnConnectionFailure(true)
                        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .addNetworkInterceptor(interceptor);
                // The pass-through interceptor is added only when SdkBuildConfig.enabled is true;
                // it forwards the request unchanged.
                if (SdkBuildConfig.enabled) {
                    builder.addNetworkInterceptor(it -> logRequest(it));
                }
                // When backend.url is set, "/api/" is appended so that relative endpoint paths
                // such as ad/{id} resolve under /api/; Retrofit needs a base ending in a slash for
                // that.
                sAuditApi = new Retrofit.Builder().baseUrl(System.getProperty("backend.url") != null ? System.getProperty("backend.url") + "/api/" : baseUrl)
                        .client(builder.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(AuditApi.class);
            }
        }

        return sAuditApi;
    }

    /**
     * authToken is read on every request, so a changed token takes effect without rebuilding the
     * proxy.
     */
    private static Response addAuthHeaders(Interceptor.Chain chain) throws IOException {
        final String authorization = "Bearer " + authToken;
        Request request = chain.request().newBuilder().header("Authorization", authorization)
                .header("version", "1.0.0")
                .build();
        return chain.proceed(request);
    }

    private static Response logRequest(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }

    /**
     * 预检查指定广告类型、指定广告源是否允许提交审核操作，若允许则开始提交该广告类型的审核信息。
     *
     * @param source      广告源类型
     * @param type        广告类型
     * @param adMeta      广告结构体
     * @param stateAction 服务器反馈
     */
    public static void checkAndSubmit(@NonNull AdPlatformEnum source, @NonNull String type, @NonNull
            Object adMeta, @NonNull Consumer<AuditResultWithState> stateAction) {
        checkAndSubmitWithCallback(source, type, adMeta, stateAction, null);
    }

    /**
     * 预检查指定广告类型、指定广告源是否允许提交审核操作，若允许则开始提交该广告类型的审核信息。
     *
     * @param source   广告源类型
     * @param type     广告类型
     * @param adMeta   广告结构体
     * @param doNotify 服务器反馈
     * @param runnable 后续操作
     */
    public static void checkAndSubmitWithCallback(@NonNull AdPlatformEnum source, @NonNull String type,
                                                  @NonNull Object adMeta, @NonNull Consumer<AuditResultWithState> doNotify,
                                                  @Nullable Runnable runnable) {
        // The platform is sent by its enum constant name, together with the type string.
        final CheckRequestBody body = new CheckRequestBody(source.name(), type);
        // No observeOn is applied, so this callback runs on the io scheduler thread that made the
        // call. Any UI work in doNotify or runnable must switch to the main thread itself.
        subscribeIo(getAuditApi().checkResources(body), it -> {
            switch (it.state()) {
                // The runnable is handed on, so on this path it runs only after the submit reply,
                // not after this check.
                case 0:
                    //状态为0时，立刻去提交广告元数据操作。
                    submitMetaWithCallback(it.id(), adMeta, doNotify, runnable);
                    break;
                case 4:
                    //状态为4时，返回资源信息。
                    final AuditResultWithResources withResources = unwrapResources(it);
                    // The check result is passed on as it is, because unwrapResources returns its
                    // argument unchanged.
                    doNotify.accept(withResources);
                    if (runnable != null) {
                        runnable.run();
                    }
                    break;
                default:
                    //如果不是以上两种状态，则直接返回对应的审核状态即可。
                    doNotify.accept(it);
                    if (runnable != null) {
                        runnable.run();
                    }
                    break;
            }
        });
    }

    /**
     * 仅从服务器提取对应资源的审核信息。
     *
     * @param resourceId 需要刷新审核信息的资源id
     * @param doNotify   服务器对于审核操作的反馈
     */
    public static void prepareUpload(long resourceId, @NonNull Consumer<AuditResultWithState> doNotify) {
        prepareUploadWithCallback(resourceId, doNotify, null);
    }

    /**
     * 仅从服务器提取对应资源的审核信息。
     *
     * @param resourceId 需要刷新审核信息的资源id
     * @param doNotify   服务器对于审核操作的反馈
     * @param runnable   用户提供的后续操作
     */
    public static void prepareUploadWithCallback(long resourceId, @NonNull Consumer<AuditResultWithState> doNotify,
                                                 @Nullable Runnable runnable) {
        Log.dp(String.format("准备上传素材：%s", resourceId));
        // A refresh is expected to answer with state 5.
        subscribeIo(getAuditApi().refreshAudit(resourceId), it -> handleStateFive(doNotify, runnable, it));
    }

    /**
     * 提交广告的元数据，并且监听服务器的反馈信息。
     *
     * @param id       服务器端分配的广告素材id。
     * @param adMeta   当前广告的广告元数据。
     * @param doNotify 服务器反馈
     */
    public static void submitMeta(long id, @NonNull Object adMeta, @NonNull Consumer<AuditResultWithState> doNotify) {
        submitMetaWithCallback(id, adMeta, doNotify, null);
    }

    /**
     * 提交广告的元数据，并且监听服务器的反馈信息。
     *
     * @param id       服务器端分配的广告素材id。
     * @param adMeta   当前广告的广告元数据。
     * @param doNotify 服务器反馈
     * @param runnable 用户提供的后续操作
     */
    public static void submitMetaWithCallback(long id, @NonNull Object adMeta,
                                              @NonNull Consumer<AuditResultWithState> doNotify, @Nullable
                                                      Runnable runnable) {
        final MetaRequestBody body = new MetaRequestBody(adMeta);
        // A metadata submit is expected to answer with state 1.
        subscribeIo(getAuditApi().submitAdMeta(id, body), it -> handleStateOne(doNotify, runnable, it));
    }

    /**
     * 提交用户创作的素材，服务器的响应通过 doNotify 返回。
     *
     * @param id       服务器端分配的广告素材id。
     * @param file     提交的创作素材
     * @param doNotify 服务器反馈
     */
    public static void uploadFile(long id, @NonNull File file, @NonNull Consumer<AuditResultWithState> doNotify) {
        uploadFileWithCallback(id, file, doNotify, null);
    }

    /**
     * 提交用户创作的素材，服务器的响应通过 doNotify 返回。
     *
     * @param id       服务器端分配的广告素材id。
     * @param file     提交的创作素材
     * @param doNotify 服务器反馈
     * @param runnable 用户提供的后续操作
     */
    public static void uploadFileWithCallback(long id, @NonNull File file, @NonNull Consumer<AuditResultWithState> doNotify, @Nullable Runnable runnable) {
        Log.dp("正在上传素材：" + id);
        // The extension comes from the file's URI string. For example, clip.mp4 gives mp4, which
        // MimeTypeMap maps to video/mp4.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toString());
        final String mimeType;
        if (extension != null && !extension.isEmpty()) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            // 给定一个未知类型，让服务端自己去判定处理。
            mimeType = "application/octet-stream";
        }
        // This second fallback covers extensions MimeTypeMap does not know, for which it returns
        // null, so the body always has a media type.
        final RequestBody body = RequestBody.create(MediaType.parse(mimeType != null ? mimeType : "application/octet-stream"), file);
        // Uploads go through the single scheduler, so they run one after another on one shared
        // thread, while the other audit calls use the io pool.
        subscribeSingle(getAuditApi().uploadResource(id, body), it -> handleStateFiveUpload(doNotify, runnable, it));
    }

    private static void handleStateOne(Consumer<AuditResultWithState> doNotify, Runnable runnable,
                                       AuditResultWithState state) throws Exception {
        dispatchState(1, state, doNotify, runnable);
    }

    private static void handleStateFive(Consumer<AuditResultWithState> doNotify, Runnable runnable,
                                        AuditResultWithState state) throws Exception {
        dispatchState(5, state, doNotify, runnable);
    }

    private static void handleStateFiveUpload(Consumer<AuditResultWithState> doNotify, Runnable runnable,
                                              AuditResultWithState state) throws Exception {
        dispatchState(5, state, doNotify, runnable);
    }

    /**
     * Shared last step of submit, refresh and upload: a state other than the expected one is only
     * logged, never treated as a failure. Example: an upload answered with state 3 logs expected 5
     * and current 3, then still calls doNotify and then runnable.
     */
    private static void dispatchState(int expected, @NonNull AuditResultWithState state,
                                      @NonNull Consumer<AuditResultWithState> doNotify, @Nullable Runnable runnable) {
        if (state.state() != expected) {
            Log.dp(String.format(Locale.US, "审核状态异常：应为： %d，当前审核状态为：%d", expected, state.state()));
        }
        doNotify.accept(state);
        if (runnable != null) {
            runnable.run();
        }
    }

    private static AuditResultWithResources unwrapResources(AuditResultWithResources withResources) {
        return withResources;
    }
}
