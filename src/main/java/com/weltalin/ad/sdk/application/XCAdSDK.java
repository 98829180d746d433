/*
 * Entry point of the ad SDK. It stores the application and config, then loads the media config
 * either from local storage or from the server, and only after that starts each ad platform
 * initializer. State is held in static fields that the rest of the SDK reads through the getters,
 * so init must run before they return non-null values. A cached config whose media id matches the
 * app id lets startup go on at once while a fresh copy is fetched in the background. With no
 * usable cache, startup waits for the network result.
 */
package com.weltalin.ad.sdk.application;

import android.app.Application;
import android.content.Context;

import com.weltalin.ad.sdk.R;
import com.weltalin.ad.sdk.SdkBuildConfig;
import com.weltalin.ad.sdk.config.CsjSdkInitializer;
import com.weltalin.ad.sdk.config.MintegralSdkInitializer;
import com.weltalin.ad.sdk.config.SigmobSdkInitializer;
import com.weltalin.ad.sdk.enums.AdEventSign;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.ErrorEnum;
import com.weltalin.ad.sdk.cache.store.CursorStore;
import com.weltalin.ad.sdk.cache.store.MediaConfigStore;
import com.weltalin.ad.sdk.interfaces.InitCallback;
import com.weltalin.ad.sdk.method.AppMethod;
import com.weltalin.ad.sdk.net.ApiResponse;
import com.weltalin.ad.sdk.net.api.AdService;
import com.weltalin.ad.sdk.net.netdector.NetworkUtils;
import com.weltalin.ad.sdk.subscriber.ErrorListener;
import com.weltalin.ad.sdk.util.GsonUtils;
import com.weltalin.ad.sdk.util.Log;

import app.ad.config.MediaConfig;
import app.ad.report.BehaviorEvent;

/**
 * 广告联盟SDK主文件
 */
public class XCAdSDK {

    /**
     * Set by init and returned by getApp(). XCAdSDKApp.getInstance() also hands it out.
     */
    private static Application app;

    /**
     * Current media config. It comes from local storage or the server during init, and
     * setMediaWebVO can replace it.
     */
    private static MediaConfig mediaWebVO;

    /**
     * The config passed to init. XCAdSDKApp.isDebug/isTest dereference it, so those calls fail
     * with a null pointer before init.
     */
    private static XCAdSDKConfig config;

    public static Application getApp() {
        return app;
    }

    public static XCAdSDKConfig getConfig() {
        return config;
    }

    public static MediaConfig getMediaWebVO() {
        return mediaWebVO;
    }

    public static String getSDKName(Context context) {
        return context.getString(R.string.xc_ad_sdk_name);
    }

    public static int getVersionCode() {
        return SdkBuildConfig.versionCode;
    }

    public static String getVersionName() {
        return SdkBuildConfig.versionName;
    }

    /**
     * sdk初始化方法
     *
     * @param config   配置信息
     * @param callback 初始化结果回调
     */
    public static void init(final Application app, final XCAdSDKConfig config, final InitCallback callback) {
        // Validation runs before any static field is set, so a rejected config leaves earlier
        // state unchanged.
        if (config == null) {
            throw new IllegalArgumentException("参数不能为null");
        } else if (config.isTest()) {
            throw new IllegalArgumentException("测试环境已不对外开放，请使用正式环境");
        }
        // These assignments come before the initializers and network calls because that code reads
        // app and config through the static getters.
        XCAdSDK.app = app;
        XCAdSDK.config = config;
        // 重置所有游标
        CursorStore.getInstance().resetAllCursors();
        Log.dp(String.format("设备唯一标识：%s", AppMethod.getDeviceId()));

        // 读取本地存储的媒体配置信息
        MediaConfig loadMediaConfig = MediaConfigStore.getInstance().loadConfig();

        if (loadMediaConfig != null && loadMediaConfig.getMediaId() == config.getAppId()) {
            mediaWebVO = loadMediaConfig;
            // The initializers run before success() is reported, and before the APP_OPEN event and
            // the refresh request.
            initSDK(callback);
            if (callback != null) {
                callback.success();
            }
            // 上报一个感应事件
            AdService.trackDailyBehavior(BehaviorEvent.create(AdEventSign.APP_OPEN));
            // 重新获取媒体配置信息并保存到本地
            AdService.fetchMediaConfig(config.getAppId(), new ErrorListener<ApiResponse<MediaConfig>>() {
                @Override
                public void onError(ApiResponse apiResponse) {
                    Log.ep(String.format("更新配置信息失败：%s", GsonUtils.gsonString(apiResponse)));
                }

                @Override
                public void onNext(ApiResponse<MediaConfig> apiResponse) {
                    Log.ep(String.format("更新配置信息成功：%s", GsonUtils.gsonString(apiResponse)));
                    MediaConfigStore.getInstance().saveConfig(apiResponse.getData());
                }
            });
        } else {
            AdService.fetchMediaConfig(config.getAppId(), new ErrorListener<ApiResponse<MediaConfig>>() {
                @Override
                public void onNext(ApiResponse<MediaConfig> apiResponse) {
                    // With no usable cache, the platform SDKs start only after this response
                    // arrives, and the config is saved first so the next launch can use the fast
                    // path.
                    mediaWebVO = apiResponse.getData();
                    MediaConfigStore.getInstance().saveConfig(mediaWebVO);
                    initSDK(callback);
                    if (callback != null) {
                        callback.success();
                    }
                    // 上报一个感应事件
                    AdService.trackDailyBehavior(BehaviorEvent.create(AdEventSign.APP_OPEN));
                }

                @Override
                public void onError(ApiResponse apiResponse) {
                    Log.ep(String.format("获取配置信息失败：%s", GsonUtils.gsonString(apiResponse)));
                    if (callback != null) {
                        // With a connection, a failure is reported as the generic ERR_INIT_DY_SDK
                        // error. Without one, the server response's own code and message go
                        // through unchanged.
                        if (NetworkUtils.isConnected(app)) {
                            callback.fail(AdPlatformEnum.PLATFORM_DY, ErrorEnum.ERR_INIT_DY_SDK.getId(),
                                    ErrorEnum.ERR_INIT_DY_SDK.getName());
                        } else {
                            callback.fail(AdPlatformEnum.PLATFORM_DY, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
                        }
                    }
                }
            });

        }
    }

    // sdk初始化
    private static void initSDK(final InitCallback callback) {
        // Starts each platform initializer in turn with the same application and callback. The
        // order is CSJ, YLH, KS, Sigmob, Mintegral.
        CsjSdkInitializer.initSdk(app, callback);
        com.weltalin.ad.sdk.config.YlhSdkInitializer.initSdk(app, callback);
        com.weltalin.ad.sdk.config.KsSdkInitializer.initSdk(app, callback);
        SigmobSdkInitializer.initSdk(app, callback);
        MintegralSdkInitializer.initSdk(app, callback);
    }

    /**
     * Replaces the in-memory config only. It does not save it to MediaConfigStore.
     */
    public static void setMediaWebVO(MediaConfig mediaWebVO) {
        XCAdSDK.mediaWebVO = mediaWebVO;
    }
}
