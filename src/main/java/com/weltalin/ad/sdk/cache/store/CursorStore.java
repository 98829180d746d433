/*
 * Stores integer cursors in SharedPreferences through SPUtils, one per key string. The value -1 is
 * both the default for an unset key and the value every reset writes, so a reset key and a
 * never-set key read the same.
 */
package com.weltalin.ad.sdk.cache.store;

import com.weltalin.ad.sdk.application.XCAdSDKApp;
import com.weltalin.ad.sdk.enums.AdType;
import com.weltalin.ad.sdk.util.SPUtils;

public class CursorStore {

    private static CursorStore instance;

    private CursorStore() {

    }

    public static CursorStore getInstance() {
        if (instance == null) {
            instance = new CursorStore();
        }
        return instance;
    }

    public int getCursor(String cursorType) {
        // The default is an Integer, so the cast to int relies on the value stored under this key
        // also being an integer.
        return (int) SPUtils.get(XCAdSDKApp.getInstance(),
                cursorType, -1);
    }

    public void setCursor(String cursorType, int cursor) {
        SPUtils.put(XCAdSDKApp.getInstance(), cursorType, cursor);
    }

    public void resetAllCursors() {
        // Only these six keys are reset; a cursor stored under any other key keeps its value.
        String[] cursorTypes = new String[]{
                "key_splash_cursor",
                "key_interstitial_cursor",
                "key_reward_cursor",
                "key_full_screen_cursor",
                "key_banner_cursor",
                "key_feed_cursor"
        };
        for (String cursorType : cursorTypes) {
            SPUtils.put(XCAdSDKApp.getInstance(), cursorType, -1);
        }
    }

    public void resetCursor(String cursorType) {
        SPUtils.put(XCAdSDKApp.getInstance(), cursorType, -1);
    }

    public void resetCursorForType(AdType adType, String key) {
        // 暂为预留api
    }
}
