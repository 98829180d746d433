/*
 * Initializes the Mintegral ad platform once, requiring both an app id and an app key in XCAdSDK's
 * media config, then calls AdPlatformLoaderFactory.initSDK with the app id. The outcome is stored
 * in the static initSuccess flag, which short-circuits later calls once true and is exposed to
 * XCAdHolder through the getter and setter. Every failure that reaches initCallback carries
 * ERR_INIT_THIRD_SDK's id, except missing arguments, which carry ERR_INIT_INVALID_ARG.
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

public class MintegralSdkInitializer {

    private static boolean initSuccess = false;

    private static final boolean ENABLED = true;

    private static void initPlatform(final Context activity, final InitCallback initCallback) {
        final AdPlatformEnum typeEnum = AdPlatformEnum.PLATFORM_MINTEGRAL;
        // After a success or an override to true, the call returns here and no callback runs.
        if (initSuccess) return;
        try {
            String initSdkId = XCAdSDK.getMediaWebVO().getAppId(typeEnum);
            String initKey = XCAdSDK.getMediaWebVO().getAppKey(typeEnum);
            // Either value equal to DEFAULT_VALUE counts as not configured and returns with no
            // callback. This test runs before the emptiness test, so a DEFAULT_VALUE id with an
            // empty key still ends here silently.
            if (MediaConfig.DEFAULT_VALUE.equals(initSdkId) || MediaConfig.DEFAULT_VALUE.equals(initKey)) {
                Log.d(String.format("未配置%s账号到新年广告平台", typeEnum.getId()));
                return;
            }
            // A null or empty id or key fails with ERR_INIT_INVALID_ARG; for example, a valid id
            // with an empty key ends here.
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
                    initSuccess = false;
                    if (initCallback != null) {
                        // The platform's own code is replaced by ERR_INIT_THIRD_SDK's id, and only
                        // msg is passed through.
                        initCallback.fail(typeEnum, ErrorEnum.ERR_INIT_THIRD_SDK.getId(), msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The log wording follows the current flag value, but the callback below always
            // receives a failure.
            Log.d(String.format("%sSDK初始化完成：" + (initSuccess ? "成功" : "失败") + "：" + e.getMessage(), typeEnum.getId()));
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
        MintegralSdkInitializer.initSuccess = initSuccess;
    }
}
