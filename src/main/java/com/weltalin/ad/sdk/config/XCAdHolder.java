/*
 * Dispatches per-platform calls to the matching static initializer for CSJ, YLH, KS, Sigmob and
 * Mintegral, so callers can query or override initialization state by AdPlatformEnum alone.
 */
package com.weltalin.ad.sdk.config;

import com.weltalin.ad.sdk.application.XCAdSDKApp;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.util.ToastUtils;

public class XCAdHolder {

    /**
     * Writes the platform's initSuccess flag directly. Passing true makes CSJ, YLH, Sigmob and
     * Mintegral skip their next initSdk call, and passing false lets it run again. A null typeEnum
     * throws NullPointerException from the switch.
     */
    public static void enablePlatform(AdPlatformEnum typeEnum, boolean enabled) {
        switch (typeEnum) {
            case PLATFORM_CSJ:
                CsjSdkInitializer.setInitSuccess(enabled);
                break;
            case PLATFORM_YLH:
                YlhSdkInitializer.setInitSuccess(enabled);
                break;
            case PLATFORM_KS:
                KsSdkInitializer.setInitSuccess(enabled);
                break;
            case PLATFORM_SIGMOB:
                SigmobSdkInitializer.setInitSuccess(enabled);
                break;
            case PLATFORM_MINTEGRAL:
                MintegralSdkInitializer.setInitSuccess(enabled);
                break;
            // Any other platform only shows a toast through the application instance, and no flag
            // changes.
            default:
                ToastUtils.showToast(XCAdSDKApp.getInstance(), String.format("未识别的平台：%s", typeEnum.getId()));
                break;
        }
    }

    /**
     * Compares by reference, so a null typeEnum falls through without an exception.
     */
    public static boolean isInitSuccess(AdPlatformEnum typeEnum) {
        if (typeEnum == AdPlatformEnum.PLATFORM_CSJ) {
            return CsjSdkInitializer.getInitSuccess();
        } else if (typeEnum == AdPlatformEnum.PLATFORM_YLH) {
            return YlhSdkInitializer.getInitSuccess();
        } else if (typeEnum == AdPlatformEnum.PLATFORM_KS) {
            return KsSdkInitializer.getInitSuccess();
        } else if (typeEnum == AdPlatformEnum.PLATFORM_SIGMOB) {
            return SigmobSdkInitializer.getInitSuccess();
        } else if (typeEnum == AdPlatformEnum.PLATFORM_MINTEGRAL) {
            return MintegralSdkInitializer.getInitSuccess();
        }
        // Unknown platforms and null both report false.
        return false;
    }
}
