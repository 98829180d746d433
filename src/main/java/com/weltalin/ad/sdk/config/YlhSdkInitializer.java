/*
 * Initializes the YLH ad platform at most once per process with the app id from XCAdSDK's media
 * config. It passes the id to AdPlatformLoaderFactory.initSDK and relays the outcome to the
 * caller's InitCallback. The static initSuccess flag is set only on success, gates later calls,
 * and is read or overwritten by XCAdHolder through getInitSuccess and setInitSuccess. There is no
 * try/catch, so exceptions from the config lookup or the factory reach the caller.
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

public class YlhSdkInitializer {

    private static boolean initSuccess = false;

    private static void initPlatform(final Context activity, final InitCallback initCallback) {
        final AdPlatformEnum typeEnum = AdPlatformEnum.PLATFORM_YLH;
        // After a success, repeat calls return here without invoking initCallback.
        if (initSuccess) return;
        String initSdkId = XCAdSDK.getMediaWebVO().getAppId(typeEnum);
        if (MediaConfig.DEFAULT_VALUE.equals(initSdkId)) {
            Log.d(String.format("未配置%s账号到新年广告平台", typeEnum.getId()));
            // A not-configured id returns silently; only a null or empty id reaches the
            // ERR_INIT_INVALID_ARG path below.
            return;
        }
        if (TextUtils.isEmpty(initSdkId)) {
            ErrorEnum errorEnum = ErrorEnum.ERR_INIT_INVALID_ARG;
            Log.d(String.format("%s初始化失败：" + GsonUtils.gsonString(errorEnum.rsp(typeEnum, null)), typeEnum.getId()));
            if (initCallback != null) {
                initCallback.fail(typeEnum, errorEnum.getId(), errorEnum.getName());
            }
            return;
        }
        AdPlatformLoaderFactory.initSDK(AdPlatformEnum.PLATFORM_YLH, initSdkId, activity, new InitCallback() {
            @Override
            public void success() {
                // The flag is set before logging and before the callback, so getInitSuccess
                // already reads true inside the caller's success handler.
                initSuccess = true;
                Log.d(String.format("%sSDK初始化完成：成功", typeEnum.getId()));
                if (initCallback != null) {
                    initCallback.success();
                }
            }

            @Override
            public void fail(AdPlatformEnum typeEnum, int code, String msg) {
                // The log line omits the code and msg, which are still forwarded unchanged, and
                // the flag is left as it was.
                Log.d(String.format("%sSDK初始化失败：fail", typeEnum.getId()));
                if (initCallback != null) {
                    initCallback.fail(typeEnum, code, msg);
                }
            }
        });
    }

    public static boolean getInitSuccess() {
        return initSuccess;
    }

    public static void initSdk(final Context activity, final InitCallback initCallback) {
        initPlatform(activity, initCallback);
    }

    public static void setInitSuccess(boolean initSuccess) {
        YlhSdkInitializer.initSuccess = initSuccess;
    }
}
