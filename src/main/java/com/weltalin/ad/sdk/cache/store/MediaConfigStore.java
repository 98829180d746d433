/*
 * Persists one MediaConfig as a Gson JSON string under a single SharedPreferences key and reads it
 * back. Both directions print and swallow exceptions, so a failure shows up only as a skipped save
 * or a null result.
 */
package com.weltalin.ad.sdk.cache.store;

import android.text.TextUtils;

import com.weltalin.ad.sdk.application.XCAdSDKApp;
import com.weltalin.ad.sdk.util.GsonUtils;
import com.weltalin.ad.sdk.util.SPUtils;

import app.ad.config.MediaConfig;

public class MediaConfigStore {

    private static MediaConfigStore instance;

    private MediaConfigStore() {

    }

    public static MediaConfigStore getInstance() {
        if (instance == null) {
            instance = new MediaConfigStore();
        }
        return instance;
    }

    /**
     * 保存MediaConfig对象的Json到SharedPreferences
     */
    public void saveConfig(MediaConfig config) {
        try {
            // A null config returns early and leaves any previously saved JSON in place.
            if (config == null) return;
            String jsonStr = GsonUtils.gsonString(config);
            SPUtils.put(XCAdSDKApp.getInstance(), "key_media_config", jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从SharedPreferences取出MediaConfig对象的Json
     */
    public MediaConfig loadConfig() {
        try {
            String jsonStr = (String) SPUtils.get(XCAdSDKApp.getInstance(), "key_media_config", null);
            // A missing or empty value returns null before parsing, and any parse error also
            // returns null through the catch below.
            if (TextUtils.isEmpty(jsonStr)) return null;
            return GsonUtils.gsonToBean(jsonStr, MediaConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
