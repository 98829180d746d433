/*
 * Initializes the KS ad platform with the app id from XCAdSDK's media config through
 * AdPlatformLoaderFactory.initSDK. It forwards the result to the caller's InitCallback and records
 * it in the static initSuccess flag. There is no early return on initSuccess and no try/catch, so
 * every initSdk call repeats the config lookup and the factory call, and exceptions reach the
 * caller. XCAdHolder reads and overrides the flag through getInitSuccess and setInitSuccess.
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

public class KsSdkInitializer {

    private static boolean initSuccess = false;

    private static final boolean ENABLED = true;

    private static void initPlatform(final Context activity, final InitCallback initCallback) {
        final AdPlatformEnum typeEnum = AdPlatformEnum.PLATFORM_KS;
        String initSdkId = XCAdSDK.getMediaWebVO().getAppId(typeEnum);
        // A not-configured id returns without calling initCallback, so the caller gets neither
        // success nor fail.
        if (MediaConfig.DEFAULT_VALUE.equals(initSdkId)) {
            Log.d(String.format("未配置%s账号到新年广告平台", typeEnum.getId()));
            return;
        }
        // Only a null or empty id gets here and is reported as ERR_INIT_INVALID_ARG.
        if (TextUtils.isEmpty(initSdkId)) {
            ErrorEnum errorEnum = ErrorEnum.ERR_INIT_INVALID_ARG;
            Log.d(String.format("%s初始化失败：" + GsonUtils.gsonString(errorEnum.rsp(typeEnum, null)), typeEnum.getId()));
            if (initCallback != null) {
                initCallback.fail(typeEnum, errorEnum.getId(), errorEnum.getName());
            }
            return;
        }
        AdPlatformLoaderFactory.initSDK(AdPlatformEnum.PLATFORM_KS, initSdkId, activity, new InitCallback() {
            @Override
            public void success() {
                // The flag is set even when initCallback is null, but the success line is logged
                // only when a callback exists.
                initSuccess = true;
                if (initCallback != null) {
                    Log.d(String.format("%sSDK初始化完成：成功", typeEnum.getId()));
                    initCallback.success();
                }
            }

            @Override
            public void fail(AdPlatformEnum typeEnum, int code, String msg) {
                // A failure clears the flag, so a failed later call undoes an earlier success or
                // an override from setInitSuccess(true).
                initSuccess = false;
                if (initCallback != null) {
                    Log.d(String.format("%sSDK初始化失败：" + code + "：" + msg, typeEnum.getId()));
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
        KsSdkInitializer.initSuccess = initSuccess;
    }
}
