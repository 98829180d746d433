/*
 * Initializes the CSJ ad platform at most once per process. It reads the app id from XCAdSDK's
 * media config, passes it to AdPlatformLoaderFactory.initSDK, and relays the outcome to the
 * caller's InitCallback. The static initSuccess flag is the shared state: the factory's success
 * callback sets it, getInitSuccess reads it, and setInitSuccess can force it either way, which
 * XCAdHolder.enablePlatform does. Once the flag is true, later initSdk calls return at once and
 * invoke no callback.
 */
package com.weltalin.ad.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import app.ad.config.MediaConfig;
import com.weltalin.ad.sdk.application.XCAdSDK;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.ErrorEnum;
import com.weltalin.ad.sdk.interfaces.AdPlatformLoaderFactory;
import com.weltalin.ad.sdk.interfaces.InitCallback;
import com.weltalin.ad.sdk.util.GsonUtils;
import com.weltalin.ad.sdk.util.Log;

public class CsjSdkInitializer {

    /**
     * Set to true only by the success callback or by setInitSuccess; a failure reported by the
     * factory leaves it unchanged.
     */
    private static boolean initSuccess = false;

    private static final boolean ENABLED = true;

    private static void initPlatform(final Context activity, final InitCallback initCallback) {
        final AdPlatformEnum typeEnum = AdPlatformEnum.PLATFORM_CSJ;
        // Returns silently without calling initCallback, so a repeat caller learns the state from
        // getInitSuccess rather than from a callback.
        if (initSuccess) return;
        try {
            String initSdkId = XCAdSDK.getMediaWebVO().getAppId(typeEnum);
            // "-1" means the platform account is not configured
            if (MediaConfig.DEFAULT_VALUE.equals(initSdkId)) {
                Log.d(String.format("未配置%s账号到新年广告平台", typeEnum.getId()));
                // The not-configured case also ends without any callback, unlike the empty-id case
                // below.
                return;
            }
            // Reached only when the id is null or empty, which is reported to the caller as
            // ERR_INIT_INVALID_ARG.
            if (TextUtils.isEmpty(initSdkId)) {
                ErrorEnum errorEnum = ErrorEnum.ERR_INIT_INVALID_ARG;
                Log.d(String.format("%s初始化失败：" + GsonUtils.gsonString(errorEnum.rsp(typeEnum, null)), typeEnum.getId()));
                if (initCallback != null) {
                    initCallback.fail(typeEnum, errorEnum.getId(), errorEnum.getName());
                }
                return;
            }
            AdPlatformLoaderFactory.initSDK(AdPlatformEnum.PLATFORM_CSJ, initSdkId, activity, new InitCallback() {
                @Override
                public void success() {
                    initSuccess = true;
                    Log.d(String.format("%sSDK初始化完成：成功", typeEnum.getId()));
                    if (initCallback != null) {
                        initCallback.success();
                    }
                }

                @Override
                public void fail(AdPlatformEnum typeEnum, int code, String msg) {
                    Log.d(String.format("%sSDK初始化失败：" + code + "：" + msg, typeEnum.getId()));
                    if (initCallback != null) {
                        initCallback.fail(typeEnum, code, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(String.format("%sSDK初始化完成：失败：platform" + e.getMessage(), typeEnum.getId()));
            if (initCallback != null) {
                initCallback.fail(typeEnum, ErrorEnum.ERR_INIT_THIRD_SDK.getId(), e.getMessage());
            }
        }
    }

    public static boolean getInitSuccess() {
        return initSuccess;
    }

    public static void initSdk(final Context activity, final InitCallback initCallback) {
        initPlatform(activity, initCallback);
    }

    public static void setInitSuccess(boolean initSuccess) {
        CsjSdkInitializer.initSuccess = initSuccess;
    }
}
