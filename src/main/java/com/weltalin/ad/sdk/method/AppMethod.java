/*
 * Returns one device identifier: the system's ANDROID_ID, or else a random value saved in
 * preferences so that later calls return the same one.
 */
package com.weltalin.ad.sdk.method;

import android.provider.Settings;
import android.text.TextUtils;

import com.weltalin.ad.sdk.application.XCAdSDK;
import com.weltalin.ad.sdk.util.SPUtils;

import java.util.UUID;

/**
 * 设备相关方法
 */
public class AppMethod {

    /**
     * 设备唯一标识：系统的 ANDROID_ID；取不到时用首次生成并保存在本地的随机标识
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(XCAdSDK.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = (String) SPUtils.get(XCAdSDK.getApp(), "key_device_id", null);
            if (TextUtils.isEmpty(id)) {
                // A UUID without its dashes, 32 hexadecimal characters.
                id = UUID.randomUUID().toString().replace("-", "");
                SPUtils.put(XCAdSDK.getApp(), "key_device_id", id);
            }
        }
        return id;
    }
}
