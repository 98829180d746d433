/*
 * Initializes the Sigmob ad platform once, needing both an app id and an app key from XCAdSDK's
 * media config, and starts it with AdPlatformLoaderFactory.initSDK using the app id. Results go to
 * the caller's InitCallback and to the static initSuccess flag. That flag blocks repeat calls once
 * true, is cleared on a reported failure, and can be read or forced by XCAdHolder. Config and
 * empty-value checks run before the factory call, so a bad configuration never reaches initSDK.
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

public class SigmobSdkInitializer {

    private static boolean initSuccess = false;
    private static final boolean ENABLED = true;

    private static void initPlatform(final Context activity, final InitCallback initCallback) {
        final AdPlatformEnum typeEnum = AdPlatformEnum.PLATFORM_SIGMOB;
        // Once the flag is true, whether from success or setInitSuccess(true), the call returns
        // here with no callback.
        if (initSuccess) return;
        try {
            String initSdkId = XCAdSDK.getMediaWebVO().getAppId(typeEnum);
            String initKey = XCAdSDK.getMediaWebVO().getAppKey(typeEnum);
            // A DEFAULT_VALUE in either the id or the key is treated as not configured; it returns
            // silently and takes priority over the emptiness check.
            if (MediaConfig.DEFAULT_VALUE.equals(initSdkId) || MediaConfig.DEFAULT_VALUE.equals(initKey)) {
                Log.d(String.format("未配置%s账号到新年广告平台", typeEnum.getId()));
                return;
            }
            // A null or empty id or key is reported as ERR_INIT_INVALID_ARG.
            if (TextUtils.isEmpty(initSdkId) || TextUtils.isEmpty(initKey)) {
                ErrorEnum errorEnum = ErrorEnum.ERR_INIT_INVALID_ARG;
                Log.d(String.format("%s初始化失败：" + GsonUtils.gsonString(errorEnum.rsp(typeEnum, null)), typeEnum.getId()));
                if (initCallback != null) {
                    initCallback.fail(typeEnum, errorEnum.getId(), errorEnum.getName());
                }
                return;
            }
            AdPlatformLoaderFactory.initSDK(typeEnum, initSdkId, activity, new InitCallback() {
                @Override
                public void success() {
                    initSuccess = true;
                    if (initCallback != null) {
                        initCallback.success();
                    }
                }

                @Override
                public void fail(AdPlatformEnum typeEnum, int code, String msg) {
                    // A failure resets the flag so a later initSdk call tries again, and the
                    // platform code is replaced by ERR_INIT_THIRD_SDK's id.
                    initSuccess = false;
                    if (initCallback != null) {
                        initCallback.fail(typeEnum, ErrorEnum.ERR_INIT_THIRD_SDK.getId(), msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(String.format("%sSDK初始化完成：失败：" + e.getMessage(), typeEnum.getId()));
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
        SigmobSdkInitializer.initSuccess = initSuccess;
    }
}
